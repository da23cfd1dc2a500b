package com.lanvilia.alone

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.LaunchActivity
import com.engine.openglesengine.main.MySurfaceView
import com.engine.sal.SALInterface
import com.ralmevio.UserAgreementDialog
import com.umeng.analytics.MobclickAgent
import com.velnelia.opalyer.antiaddictionkit.dialog.BaseDialog
import com.velnelia.opalyer.antiaddictionkit.util.ClickUtil
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import gameserver.GameServer
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/** Runs the main looper (and lets background work land) until block gives a value, for up to 10 s. */
fun <T> waitFor(block: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        block()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** A tap on a kit button, a while after any earlier click so that ClickUtil's window lets it through. */
fun tap(view: View) {
    ClickUtil.isMultiClick()
    idleFor(600)
    view.performClick()
}

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** The launch screen up to its agreement dialog, on a device that has not granted storage yet. */
fun launchToAgreement(): Pair<LaunchActivity, UserAgreementDialog> {
    BaseDialog.clear() // the kit's dialogs and the analytics of an earlier test, as a new process would have none
    MobclickAgent.events.clear()
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    ShadowEnvironment.addExternalDir("sdcard")
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    idleFor(2000)
    return launch to ShadowDialog.getLatestDialog() as UserAgreementDialog
}

/** Agrees, answers the permission request as the launch screen asked it, and gives the intent it starts. */
fun agree(launch: LaunchActivity, dialog: UserAgreementDialog, grants: Int = PackageManager.PERMISSION_GRANTED): Intent {
    dialog.confirmButton!!.performClick()
    val request = shadowOf(launch).lastRequestedPermission
    launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { grants })
    return generateSequence { shadowOf(launch).nextStartedActivity }.first { it.component?.className == MainActivity::class.java.name }
}

/** MainActivity as the launch screen starts it, once its engine view has both start scripts. */
fun openGame(intent: Intent): Pair<MainActivity, MySurfaceView> {
    val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    val engine = waitFor { main.findViewById<FrameLayout>(R.id.game_fl).getChildAt(0) as MySurfaceView? }
    waitFor { engine.scripts.size.takeIf { it == 2 } }
    return main to engine
}

/** The app's own start, from the launch screen to the game. */
fun startGame(): Pair<MainActivity, MySurfaceView> {
    val (launch, dialog) = launchToAgreement()
    return openGame(agree(launch, dialog))
}

/** The game server stand-in on a free loopback port, with the app's server setting pointed at it. */
fun startServer(): GameServer = GameServer(0).also {
    it.start()
    HttpUtil.baseUrl = "http://127.0.0.1:${it.port}/"
}

/** Sends one message through the bridge the app installed, as the game script does, and collects the replies. */
fun sendMessage(message: String): MutableList<JSONObject> {
    val replies = mutableListOf<JSONObject>()
    SALInterface.getInstance().interaction!!.SAL_sendMessage(message) { replies.add(it) }
    return replies
}
