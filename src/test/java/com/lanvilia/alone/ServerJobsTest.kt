/*
 * Checks the app's server-backed jobs end to end. Messages sent through the script bridge with
 * sendMessage run the login, register, log upload and real-name flows against the rule's server,
 * and the tests compare the replies, saved preferences, analytics events and the server's own
 * records. The rule starts a server before each test and, after it, closes the kit's dialogs and
 * stops the server, so each test begins with a new server and no open kit dialog.
 */
package com.lanvilia.alone

import android.content.Context
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanvilia.alone.util.LogFileUtil
import com.lanvilia.alone.util.PreferenceStore
import com.umeng.analytics.MobclickAgent
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameTipDialog
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil
import com.xiaomi.gamecenter.sdk.MiCommplatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate
import java.time.Period
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    @get:Rule
    val serverRule = GameServerRule()
    private val server get() = serverRule.server

    /**
     * Reads the age saved under SdkLoginHelper.userAgeKey, giving -1 when none is saved.
     */
    private fun savedAge(context: Context) =
        context.getSharedPreferences("MX_PREFERENCE_STORE", Context.MODE_PRIVATE).getInt(SdkLoginHelper.userAgeKey, -1)

    @Test
    fun storeLoginConfirmedByTheServerAnswersStatus1() {
        val (main, _) = startGame()
        val replies = sendMessage("""{"type":"callLoginOnlyInterface"}""")
        // Status "1" means the store login succeeded; the server's user for the saved Mx ID must
        // have the age that was saved locally.
        assertEquals("1", waitFor { replies.firstOrNull() }.getString("status"))
        val user = server.user(SdkLoginHelper.getSavedUserIdMx(main))!!
        assertEquals(user.age, savedAge(main))
        assertTrue(SdkLoginHelper.getSavedUserId(main).isNotEmpty())

        // callLogin with a picture path first shows the entry view; the reply comes only after the
        // entry button is tapped, and then the view hides.
        val again = sendMessage("""{"type":"callLogin","data":{"loginPicPath":"logo.png"}}""")
        assertEquals(View.VISIBLE, waitFor { main.findViewById<View>(R.id.rl_entry_view).visibility.takeIf { it == View.VISIBLE } })
        main.findViewById<ImageView>(R.id.img_entry_game).performClick()
        assertEquals("1", waitFor { again.firstOrNull() }.getString("status"))
        assertEquals(View.GONE, waitFor { main.findViewById<View>(R.id.rl_entry_view).visibility.takeIf { it == View.GONE } })
    }

    @Test
    fun storeFailureAnswersStatus2WithTheToast() {
        val (main, _) = startGame()
        // This login code makes the store login fail.
        MiCommplatform.getInstance().loginCode = -12
        val replies = sendMessage("""{"type":"callLoginOnlyInterface"}""")
        // A failed login answers status "2", shows the failure toast and saves no Mx user ID.
        assertEquals("2", waitFor { replies.firstOrNull() }.getString("status"))
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast())
        assertEquals("", SdkLoginHelper.getSavedUserIdMx(main))
    }

    @Test
    fun deviceAndUserLogsInARandomUserOrAnswersTheSavedOne() {
        val (main, _) = startGame()
        val replies = sendMessage("""{"type":"getDeviceAndUser"}""")
        // The first call logs in a new user: the saved name matches the server's record, and the
        // kit reports the same user ID.
        val uid = waitFor { replies.firstOrNull() }.getString("userId")
        assertEquals(server.user(uid)!!.userName, SdkLoginHelper.getSavedUserName(main))
        assertEquals(uid, CgAntiAddiction.getInstance().getUserId(main))

        // The second call is read with single() and no wait, so the saved user must be answered
        // synchronously.
        val saved = sendMessage("""{"type":"getDeviceAndUser"}""")
        assertEquals(uid, saved.single().getString("userId"))
    }

    @Test
    fun registrationAnswersTheNewUser() {
        val (main, _) = startGame()
        val replies = sendMessage("""{"type":"callRegisterOnlyInterface","data":{"wIndex":"803531"}}""")
        val reply = waitFor { replies.firstOrNull() }
        // Registration answers status true, a user name and the saved password, and passes wIndex
        // to the kit as sourceGindex.
        assertTrue(reply.getBoolean("status"))
        assertTrue(reply.getString("userName").isNotEmpty())
        assertEquals(SdkLoginHelper.getSavedPassword(main), reply.getString("password"))
        assertEquals("803531", CgAntiAddiction.getInstance().sourceGindex)
    }

    @Test
    fun logLinesAreUploadedAndTheCacheDeleted() {
        val (main, _) = startGame()
        val upload = main.findViewById<TextView>(R.id.tv_upload_log)
        // With no lines cached, an upload sends nothing to the server.
        upload.performClick()
        Thread.sleep(300)
        idleFor(0)
        assertTrue(server.logs.isEmpty())

        // Each sendSalLog appends its detailLog, then a space and a newline, to salLogCache.txt in
        // the external cache folder.
        SdkLoginHelper.saveUserId(main, "777")
        sendMessage("""{"type":"sendSalLog","detailLog":"line one"}""")
        sendMessage("""{"type":"sendSalLog","detailLog":"line two"}""")
        val cache = File(main.externalCacheDir, "salLogCache.txt")
        assertEquals("line one \nline two \n", cache.readText())
        // The upload posts the cached text as one log, shows a feedback dialog that includes the
        // uid, and deletes the cache file.
        upload.performClick()
        assertEquals("line one \nline two \n", waitFor { server.logs.firstOrNull() })
        val feedback = waitFor { ShadowAlertDialog.getLatestAlertDialog() }
        assertTrue(shadowOf(feedback).message.contains("uid: 777"))
        assertFalse(cache.exists())

        LogFileUtil.writeLog(main, "saved")
        // writeLog's file under folder 1 of external storage is polled with waitFor rather than
        // read straight after the call.
        assertEquals("saved", waitFor { File(Environment.getExternalStorageDirectory(), "1/muxi_log.txt").takeIf { it.exists() } }.readText())
    }

    @Test
    fun realNameCertificationStoresTheAgeAndGoesOn() {
        startGame()
        val replies = sendMessage("""{"type":"getDeviceAndUser"}""")
        val uid = waitFor { replies.firstOrNull() }.getString("userId")
        // A user without certification gets the real-name dialog after getDeviceAndUser.
        val dialog = ShadowDialog.getLatestDialog() as RealNameTipDialog
        dialog.getEditText1()!!.setText("张三")
        dialog.getEditText2()!!.setText("11010120000101123X")
        tap(dialog.findViewById<TextView>(R.id.positive))
        // The start_game_event shows that certification let the game go on.
        waitFor { MobclickAgent.events.firstOrNull { it.second["progress_name"] == "start_game_event" } }
        val user = SharePreferenceUtil.getUserInfo(dialog.context)!!
        // The expected age is the whole years from the stored birthday to today in GMT+8.
        assertEquals(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now(ZoneOffset.ofHours(8))).years, user.age)
        assertEquals("2000-01-01", user.birthday)
        // The server's record for the user holds the same age.
        assertEquals(user.age, server.user(uid)!!.age)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun realNameServerErrorToasts() {
        startGame()
        val replies = sendMessage("""{"type":"getDeviceAndUser"}""")
        waitFor { replies.firstOrNull() }
        val dialog = ShadowDialog.getLatestDialog() as RealNameTipDialog
        // With the server stopped the certification request fails, so the error toast appears and
        // the dialog stays open for another try.
        server.stop()
        dialog.getEditText1()!!.setText("张三")
        dialog.getEditText2()!!.setText("11010120000101123X")
        tap(dialog.findViewById<TextView>(R.id.positive))
        assertEquals("实名失败", waitFor { ShadowToast.getTextOfLatestToast() })
        assertTrue(dialog.isShowing)
    }

    @Test
    fun holidayCheckSetsThePlayWindow() {
        // Status 1 makes a Monday evening playable and status 2 makes a Saturday evening not; with
        // status 0 the Saturday window is open at 20:30 and closed at 21:00.
        server.dateAt("2026-12-14T12:30:00Z", 1, true) // Monday 20:30 in GMT+8, a holiday
        server.dateAt("2026-12-19T12:30:00Z", 2, false) // Saturday 20:30, a working day
        server.dateAt("2026-12-19T12:30:00Z", 0, true) // Saturday 20:30
        server.dateAt("2026-12-19T13:00:00Z", 0, false) // Saturday 21:00
    }
}
