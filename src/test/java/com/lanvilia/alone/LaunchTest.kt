/*
 * Runs the app's start from the launch screen. launchToAgreement brings up the agreement dialog
 * with storage permission denied, the agree helper or the cancel button answers it, and openGame
 * follows the started intent into MainActivity to check the engine's two start scripts.
 */
package com.lanvilia.alone

import android.content.pm.PackageManager
import com.engine.openglesengine.base.GlobalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun agreeingReachesMainActivityWithTheStartScripts() {
        val (launch, dialog) = launchToAgreement()
        println("agreement dialog: " + dialog.titleView!!.text)
        assertEquals("欢迎来到少年宋慈", dialog.titleView!!.text.toString())

        // Agreeing must still reach the game when the storage request is denied.
        val next = agree(launch, dialog, PackageManager.PERMISSION_DENIED)
        assertTrue(launch.isFinishing)

        val (main, engine) = openGame(next)
        println("activity reached: " + main.javaClass.name)
        engine.scripts.forEachIndexed { i, script -> println("engine script ${i + 1}: " + script.trim()) }
        val mainJs = main.assets.open("js/main.js").bufferedReader().readLines().joinToString("") { it + "\n" }
        // The engine first runs main.js, read line by line with each line ending in a newline, and
        // then startRun with the screen size.
        assertEquals(listOf(mainJs, "startRun(${GlobalData.screenWidth}, ${GlobalData.screenHeight})"), engine.scripts)
        assertTrue(GlobalData.screenWidth > 0)
    }

    @Test
    fun decliningTheAgreementClosesLaunchActivity() {
        val (launch, dialog) = launchToAgreement()
        dialog.cancelButton!!.performClick()
        assertTrue(launch.isFinishing)
        // Declining closes the screen before any permission is requested.
        assertEquals(null, shadowOf(launch).lastRequestedPermission)
    }
}
