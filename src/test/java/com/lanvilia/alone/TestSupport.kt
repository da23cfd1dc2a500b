package com.lanvilia.alone

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.widget.FrameLayout
import com.LaunchActivity
import com.engine.openglesengine.main.MySurfaceView
import com.ralmevio.UserAgreementDialog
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

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** The launch screen up to its agreement dialog, on a device that has not granted storage yet. */
fun launchToAgreement(): Pair<LaunchActivity, UserAgreementDialog> {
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
