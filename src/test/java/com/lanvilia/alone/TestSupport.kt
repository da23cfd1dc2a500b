/*
 * Shared steps for the Robolectric tests: they reach the game the way the app does, from
 * LaunchActivity through the agreement and the permission request into MainActivity, and they
 * drive time, taps and bridge messages. waitFor and idleFor run the main looper, and waitFor also
 * sleeps so that work on other threads, such as server requests, can finish. Kit state held in
 * statics, such as TimerUtil, the analytics events and the dialogs' show-once flags, is reset by
 * launchToAgreement and by GameServerRule.
 */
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
import com.velnelia.opalyer.antiaddictionkit.dialog.TimerUtil
import com.velnelia.opalyer.antiaddictionkit.util.ClickUtil
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import gameserver.GameServer
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/** Runs the main looper (and lets background work land) until block gives a value, for up to 10 s. */
fun <T> waitFor(block: () -> T?): T {
    // Measured in wall-clock time, because idle() runs the looper without moving this clock.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        block()?.let { return it }
        // Checked after block, so a value that is already there is returned even at the deadline.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** A tap on a kit button, a while after any earlier click so that ClickUtil's window lets it through. */
fun tap(view: View) {
    // Priming the window with a click of its own fixes the spacing, whatever clicked before.
    ClickUtil.isMultiClick()
    idleFor(600)
    view.performClick()
    idleFor(0)
}

/** Closes the kit's dialogs while this test's main looper still runs, so that their show-once flags clear. */
fun closeKitDialogs() {
    BaseDialog.clear()
    // The idle runs the posted dismiss messages that clear those flags.
    idleFor(0)
}

/**
 * Runs the main looper's tasks that fall due within the given time, moving its clock forward; 0
 * runs only those already due.
 */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** The launch screen up to its agreement dialog, on a device that has not granted storage yet. */
fun launchToAgreement(): Pair<LaunchActivity, UserAgreementDialog> {
    MobclickAgent.events.clear() // the kit's timer and the analytics of an earlier test, as a new process would have none
    // The timer is stopped before its fields are reset, so it cannot change count or dialog
    // afterwards.
    TimerUtil.stop()
    TimerUtil.flag = false
    TimerUtil.count = 120
    TimerUtil.dialog = null
    // Mounted external storage with an sdcard folder and both storage permissions denied, so the
    // launch screen has to ask for them.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    ShadowEnvironment.addExternalDir("sdcard")
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    // Two seconds of looper time let the launch screen show its agreement dialog.
    idleFor(2000)
    return launch to ShadowDialog.getLatestDialog() as UserAgreementDialog
}

/** Agrees, answers the permission request as the launch screen asked it, and gives the intent it starts. */
fun agree(launch: LaunchActivity, dialog: UserAgreementDialog, grants: Int = PackageManager.PERMISSION_GRANTED): Intent {
    dialog.confirmButton!!.performClick()
    val request = shadowOf(launch).lastRequestedPermission
    // The answer array is as long as the requested permissions, with every entry set to grants.
    launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { grants })
    // Reads started intents in order until MainActivity's, skipping any other screen started
    // before it.
    return generateSequence { shadowOf(launch).nextStartedActivity }.first { it.component?.className == MainActivity::class.java.name }
}

/** The game screen's controller, for its pause and resume. */
lateinit var gameController: ActivityController<MainActivity>

/** MainActivity as the launch screen starts it, once its engine view has both start scripts. */
fun openGame(intent: Intent): Pair<MainActivity, MySurfaceView> {
    gameController = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val main = gameController.get()
    // The engine view is added to game_fl later, so it is polled for, and then polled again until
    // both start scripts have run.
    val engine = waitFor { main.findViewById<FrameLayout>(R.id.game_fl).getChildAt(0) as MySurfaceView? }
    waitFor { engine.scripts.size.takeIf { it == 2 } }
    // Draining the started intents means later nextStartedActivity checks see only what the test
    // itself causes.
    while (shadowOf(main).nextStartedActivity != null) continue // what the launch screen started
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
    // The base URL is set only after start, when the bound port is known.
    HttpUtil.baseUrl = "http://127.0.0.1:${it.port}/"
}

/** The game server stand-in for one test; after it, the kit's dialogs are closed and the server stops. */
class GameServerRule : ExternalResource() {
    lateinit var server: GameServer

    override fun before() {
        server = startServer()
    }

    override fun after() {
        closeKitDialogs()
        server.stop()
    }
}

/** Sends one message through the bridge the app installed, as the game script does, and collects the replies. */
fun sendMessage(message: String): MutableList<JSONObject> {
    val replies = mutableListOf<JSONObject>()
    // The callback adds each reply as it arrives; the list is returned at once and fills later, so
    // callers wait on it with waitFor.
    SALInterface.getInstance().interaction!!.SAL_sendMessage(message) { replies.add(it) }
    return replies
}

/** Sets the server's clock to an instant with that day's holiday status, asks for it as the kit does, and waits until canPlay gives canPlay. */
fun GameServer.dateAt(instant: String, status: Int, canPlay: Boolean) {
    // The clock is in UTC but the day key is the date in GMT+8: 12:30Z is 20:30 on the same day
    // there, while 17:00Z would already fall under the next day's key.
    clock = Clock.fixed(Instant.parse(instant), ZoneOffset.UTC)
    days.clear()
    days[LocalDate.ofInstant(Instant.parse(instant), ZoneOffset.ofHours(8))] = status
    // getServiceDate asks the server for the date, and canPlay is polled until its answer matches.
    DateUtil.getServiceDate()
    waitFor { DateUtil.canPlay().takeIf { it == canPlay } }
}
