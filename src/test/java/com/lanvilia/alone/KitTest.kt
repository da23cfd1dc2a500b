/*
 * Drives the anti-addiction kit inside a running game: each test either starts the app with
 * startGame or builds kit dialogs on an activity, then checks dialogs, toasts, started activities,
 * the process kill and the requests the server records. GameServerRule starts a new server before
 * each test, and after it closes the kit's dialogs and stops the server, so no test inherits an
 * open dialog. Tests that depend on the time first call dateAt, which fixes the server clock and
 * waits until the kit's canPlay agrees, before a pause and resume makes the kit check the play
 * time. Button presses go through tap so that the kit's click window lets them through.
 */
package com.lanvilia.alone

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Process
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanvilia.alone.util.LogViewerActivity
import com.umeng.analytics.MobclickAgent
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.data.DataHelper
import com.velnelia.opalyer.antiaddictionkit.dialog.AgeLimitTipDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.BaseDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameTipDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.SecretTipDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.TimerUtil
import com.velnelia.opalyer.antiaddictionkit.dialog.UserProtolTipDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.WhiteScreenDialog
import com.velnelia.opalyer.antiaddictionkit.util.ActivityManager
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.ClickUtil
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil
import com.velnelia.opalyer.antiaddictionkit.util.setOnUnMultiClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class KitTest {
    @get:Rule
    val serverRule = GameServerRule()
    /**
     * A getter rather than a stored value, because the rule assigns its server only in before(),
     * which runs after this class is constructed.
     */
    private val server get() = serverRule.server

    /**
     * Stores a kit login for uid 100001 with the given age, as the JSON the kit reads back; the
     * tests use 15 for a minor, 20 for an adult and 0 for a user without certification.
     */
    private fun saveKitUser(context: Context, age: Int) =
        SharePreferenceUtil.updateUserInfo(context, CgGsonUtil.toJson(LoginResult().apply { uid = "100001"; this.age = age }))

    /**
     * The main button of any kit dialog; the !! makes a layout without that id fail the test at
     * once.
     */
    private fun BaseDialog.positive() = findViewById<TextView>(R.id.positive)!!

    /**
     * Counts only limit tips that are still showing, because ShadowDialog keeps every dialog that
     * was ever shown, dismissed ones included.
     */
    private fun limitTipsShowing() = ShadowDialog.getShownDialogs().count { it is PlayLimitTipDialog && it.isShowing }

    @Test
    fun minorOutsidePlayTimeGetsTheLimitTipOnceAndItsButtonExits() {
        val (main, _) = startGame()
        // dateAt returns only once the kit's canPlay is false for this time, so the check that
        // follows cannot race the date request.
        server.dateAt("2026-12-14T02:00:00Z", 0, false) // Monday 10:00
        saveKitUser(main, 15)
        CgAntiAddiction.getInstance().setActivity(main)
        // The tip is expected only after this pause and resume, once the minor is saved and the
        // activity is set on the kit.
        gameController.pause().resume()
        val tip = waitFor { ShadowDialog.getLatestDialog() as? PlayLimitTipDialog }
        // Outside the play window the button's label is the one for leaving the game, unlike the
        // OK label expected inside the window.
        assertEquals("退出游戏", tip.positive().text.toString())
        // A second pause and resume, followed by a wait for background work, must not stack a
        // second tip, so exactly one stays showing.
        gameController.pause().resume()
        Thread.sleep(200)
        idleFor(0)
        assertEquals(1, limitTipsShowing())

        // The exit button both finishes the game screen and kills this process, which
        // ShadowProcess records instead of ending the test JVM.
        tap(tip.positive())
        assertTrue(main.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun adultOrUncertifiedUserGetsNoTipAndAnOpenOneCloses() {
        val (main, _) = startGame()
        server.dateAt("2026-12-14T02:00:00Z", 0, false)
        CgAntiAddiction.getInstance().setActivity(main)
        // Each pass opens a tip by hand and sets it as TimerUtil.dialog, which the kit is expected
        // to close once the saved user turns out to be an adult (20) or uncertified (0).
        for (age in listOf(20, 0)) {
            val open = PlayLimitTipDialog(main).build().also { it.show() }
            TimerUtil.dialog = open
            saveKitUser(main, age)
            gameController.pause().resume()
            // waitFor needs a non-null value, so takeIf turns a dialog that is still showing into
            // null, and the loop goes on until the dialog closes.
            waitFor { open.isShowing.takeIf { !it } }
        }
        assertEquals(0, limitTipsShowing())
    }

    @Test
    fun insidePlayTimeTheTipContinuesTheGame() {
        val (main, _) = startGame()
        // Here dateAt waits until canPlay is true, so the tip built below takes the inside-window
        // form.
        server.dateAt("2026-12-19T12:30:00Z", 0, true) // Saturday 20:30
        val replies = sendMessage("""{"type":"callLoginOnlyInterface"}""")
        // The login reply must arrive before the tip is built; tapping the tip's OK then completes
        // the game start and sends the second reply.
        waitFor { replies.firstOrNull() }
        val tip = PlayLimitTipDialog(main).build().also { it.show() }
        assertEquals("确定", tip.positive().text.toString())
        tap(tip.positive())
        // Exactly two replies: the login reply, then one with status "1" after the tap.
        assertEquals("1", replies.last().getString("status"))
        assertEquals(2, replies.size)
        // The start_game_event entry among the recorded analytics events shows that the tip let
        // the game start.
        assertTrue(MobclickAgent.events.any { it.second["progress_name"] == "start_game_event" })
        assertFalse(main.isFinishing)
    }

    @Test
    fun playWindowAndAgeRules() {
        // Each call returns only once canPlay matches its last argument, so these lines are the
        // assertions: on a holiday 20:30 is playable while the same hour on an ordinary Monday is
        // not, and on Friday 20:00 is inside the window while 19:59 is still outside it.
        server.dateAt("2026-12-14T12:30:00Z", 1, true) // Monday 20:30, a holiday
        server.dateAt("2026-12-14T12:30:00Z", 0, false) // the same time on an ordinary Monday
        server.dateAt("2026-12-18T12:00:00Z", 0, true) // Friday 20:00
        server.dateAt("2026-12-18T11:59:00Z", 0, false) // Friday 19:59

        // Midnight of the given day in the JVM's zone, which is the form handed to
        // DateUtil.getAge.
        fun date(y: Int, m: Int, d: Int) = Date.from(LocalDate.of(y, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant())
        // The expected ages fit a reference day equal to the Friday set above: a birthday on that
        // day counts the full year (26), a birthday one day later still gives 25, and a birth
        // after the reference day gives -1.
        assertEquals(26, DateUtil.getAge(date(2000, 12, 18)))
        assertEquals(25, DateUtil.getAge(date(2000, 12, 19)))
        assertEquals(-1, DateUtil.getAge(date(2027, 1, 1)))
    }

    @Test
    fun realNameChecksStopBadInputAndRepeatedTapsSendOneRequest() {
        val (main, _) = startGame()
        val dialog = RealNameTipDialog(main).build().also { it.show() }
        val cases = listOf(
            Triple("", "11010120000101123X", "姓名不能为空"),
            Triple("例 张三", "11010120000101123X", "出错，请填写真实有效信息"),
            Triple("张三", "", "身份证不能为空"),
            Triple("张三", "1101012000010112", "请输入18位身份证号"),
        )
        // Each case fills both fields, taps OK and expects the validation toast for its fault: an
        // empty name, a name the kit rejects as not real, an empty ID, and a 16-character ID where
        // 18 are required.
        for ((name, id, toast) in cases) {
            dialog.getEditText1()!!.setText(name)
            dialog.getEditText2()!!.setText(id)
            tap(dialog.positive())
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // Only the ID is set again; the name field still holds the valid name from the last case.
        dialog.getEditText2()!!.setText("11010120000101123X")
        // Both clicks are primed and spaced like tap, so the click window alone does not account
        // for the single request asserted below.
        ClickUtil.isMultiClick()
        idleFor(600)
        dialog.positive().performClick()
        ClickUtil.isMultiClick()
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        dialog.positive().performClick()
        // The dialog closing means the certification has finished.
        waitFor { dialog.isShowing.takeIf { !it } }
        // The server saw exactly one certification, carrying that ID.
        assertEquals(listOf("11010120000101123X"), server.certifications)
    }

    @Test
    fun ageTipButtonShowsAndClosesTheTip() {
        val (main, _) = startGame()
        // The age-tip image on the game screen opens an AgeLimitTipDialog, which becomes the
        // latest dialog.
        main.findViewById<ImageView>(R.id.img_tips)!!.performClick()
        val tip = ShadowDialog.getLatestDialog() as AgeLimitTipDialog
        assertTrue(tip.isShowing)
        tap(tip.positive())
        assertFalse(tip.isShowing)
        // BaseDialog.clear also closes a tip shown again after its button closed it; the rule's
        // cleanup relies on this.
        tip.show()
        BaseDialog.clear()
        assertFalse(tip.isShowing)
    }

    @Test
    fun eachTipShowsOnceAtATime() {
        val (main, _) = startGame()
        // Builders rather than dialogs, so that each pass can make two separate instances of the
        // same kit dialog type.
        val builders = listOf<() -> BaseDialog>(
            { PlayLimitTipDialog(main).build() }, { RealNameTipDialog(main).build() },
            { SecretTipDialog(main).build() }, { UserProtolTipDialog(main).build() },
        )
        for (build in builders) {
            val first = build().also { it.show() }
            // A second instance of a type that is already showing stays hidden.
            val second = build().also { it.show() }
            assertTrue(first.isShowing)
            assertFalse(second.isShowing)
            first.dismiss()
            // Dialog dismissal reaches its listeners through a posted message, so the idle lets
            // the show-once flag clear before the second instance is shown.
            idleFor(0)
            second.show()
            assertTrue(second.isShowing)
            second.dismiss()
        }
    }

    @Test
    fun privacyAndAgreementLinksOpenTheirPages() {
        val (main, _) = startGame()
        val links = listOf(
            SecretTipDialog(main).build() to ("《隐私政策》" to "https://privacy.example/#/Privacy?source=dlb&platform=xiaomi"),
            UserProtolTipDialog(main).build() to ("《用户协议》" to "https://service.example/#/Service"),
        )
        for ((dialog, link) in links) {
            dialog.show()
            val message = dialog.findViewById<TextView>(R.id.message)!!
            val text = message.text as Spanned
            // Exactly one clickable span, and it must cover the bracketed title; clicking it must
            // start an activity whose data is that page's address.
            val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
            assertEquals(link.first, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
            span.onClick(message)
            assertEquals(link.second, shadowOf(main).nextStartedActivity.dataString)
            dialog.dismiss()
        }
    }

    @Test
    fun overlaysStayUntilEveryShowIsDismissed() {
        val (main, _) = startGame()
        val progress = ProgressBarDialog(main)
        val white = WhiteScreenDialog(main)
        val overlays = listOf(
            Triple(progress::showProgress, progress::dismissProgress, progress),
            Triple(white::showProgress, white::dismissProgress, white),
        )
        // Each overlay counts its shows, so two shows need two dismisses: after the first dismiss
        // it is still showing, and after the second it is not.
        for ((show, dismiss, dialog) in overlays) {
            show()
            show()
            // idleFor(0) after each call runs whatever the overlay posts to the main thread before
            // its state is checked.
            idleFor(0)
            dismiss()
            idleFor(0)
            assertTrue(dialog.isShowing)
            dismiss()
            idleFor(0)
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun sharedUserGoesThroughTheProviderAndTheAccountFile() {
        val context = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("content://com.cg.CgAntiAddictionAuthority0/user")
        // Two inserts for the same uid through the kit's provider must leave one row holding the
        // later age, 16.
        for (age in listOf(15, 16)) {
            context.contentResolver.insert(uri, ContentValues().apply { put("uid", "100001"); put("userName", "u100001"); put("age", age) })
        }
        context.contentResolver.query(uri, null, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(16, it.getInt(it.getColumnIndexOrThrow("age")))
        }

        DataHelper.updateLoginResult(context, LoginResult().apply { uid = "100001"; age = 15 })
        // The read is polled with waitFor rather than made once straight after the update.
        assertEquals("100001", waitFor { DataHelper.getLoginResult(context) }.uid)
        // updateOrInsert with a different uid replaces what readConfig and getLoginResult both
        // return, here the newer user with age 16.
        DataHelper.updateOrInsert(context, CgGsonUtil.toJson(LoginResult().apply { uid = "100002"; age = 16 }))
        assertEquals(16, DataHelper.readConfig(context)!!.age)
        assertEquals("100002", DataHelper.getLoginResult(context)!!.uid)
    }

    @Test
    fun accountRequestsReportTheirPagesToAnalytics() {
        startGame()
        val registered = sendMessage("""{"type":"callRegisterOnlyInterface","data":{"wIndex":"803531"}}""")
        waitFor { registered.firstOrNull() }
        val loggedIn = sendMessage("""{"type":"getDeviceAndUser"}""")
        waitFor { loggedIn.firstOrNull() }
        // Events of type "1" are left out, so only the account page events are compared, in the
        // order they were sent.
        val pages = MobclickAgent.events.filter { it.first == "game_progress_event" && it.second["type"] != "1" }.map { it.second }
        // The register page (in random mode) and its success, then the direct login page and its
        // success, as types 4 to 7.
        assertEquals(
            listOf(
                mapOf("type" to "4", "progress_name" to "register_page_event", "mode" to "random"),
                mapOf("type" to "5", "progress_name" to "register_success_event"),
                mapOf("type" to "6", "progress_name" to "direct_login_page_event"),
                mapOf("type" to "7", "progress_name" to "direct_login_success_event"),
            ),
            pages,
        )
    }

    @Test
    fun activityListAndClickWindow() {
        val first = Robolectric.buildActivity(LogViewerActivity::class.java).setup().get()
        val second = Robolectric.buildActivity(LogViewerActivity::class.java).setup().get()
        ActivityManager.add(first)
        ActivityManager.add(second)
        // remove finishes the removed activity and clear finishes the rest; with one activity
        // left, isOnlyOneActivity is true.
        ActivityManager.remove(first)
        assertTrue(first.isFinishing)
        assertFalse(second.isFinishing)
        assertTrue(ActivityManager.isOnlyOneActivity())
        ActivityManager.clear()
        assertTrue(second.isFinishing)

        var clicks = 0
        val view = View(first)
        view.setOnUnMultiClickListener { clicks++ }
        // The tap passes the click window, but the performClick straight after it falls inside the
        // window and is dropped; the next tap, primed and 600 ms later, counts.
        tap(view)
        view.performClick()
        assertEquals(1, clicks)
        tap(view)
        assertEquals(2, clicks)
    }
}
