/*
 * Robolectric tests of the engine's message bridge: messages go in as JSON text through
 * sendMessage, replies come back as JSONObjects, and the tests check Android side effects such as
 * started activities, dialogs, files and a killed process. Most tests first start the game, and
 * tearDown closes kit dialogs and resets the language to zh-CN, so one test's state does not carry
 * into the next.
 */
package com.lanvilia.alone

import android.app.Activity
import android.content.DialogInterface
import android.os.Process
import androidx.appcompat.app.AlertDialog
import com.TestActivity
import com.engine.openglesengine.base.GlobalData
import com.engine.sal.SALInterface
import com.lanvilia.alone.pay.ShopActivity
import com.lanvilia.alone.util.LocalizedMessages
import com.lanvilia.alone.util.PathUtil
import com.lanvilia.alone.web.WebActivity
import com.umeng.analytics.MobclickAgent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    /**
     * Read on each access; the !! fails the test at once if the engine has no interaction set.
     */
    private val bridge get() = SALInterface.getInstance().interaction!!

    @After
    fun tearDown() {
        closeKitDialogs()
        LocalizedMessages.setLanguage("zh-CN")
    }

    /**
     * Synchronous messages answer with exactly one reply; an unknown type still answers with a
     * msg, while text that is not JSON gets no reply at all.
     */
    @Test
    fun informationMessagesAnswerAtOnce() {
        startGame()
        assertEquals(306, sendMessage("""{"type":"getPlatformInformation"}""").single().getInt("getPlatformInformation"))
        assertEquals(1, sendMessage("""{"type":"getTerminalInformation"}""").single().getInt("getTerminalInformation"))
        // Tracking messages reply with an empty object.
        assertEquals("{}", sendMessage("""{"type":"googleBuryingPoint","point_code":"level","point_params":{"n":"1"}}""").single().toString())
        assertEquals("{}", sendMessage("""{"type":"achievementUnlocked","achievement":"first"}""").single().toString())
        assertEquals("falid", sendMessage("""{"type":"unknown"}""").single().getString("msg"))
        assertTrue(sendMessage("not json").isEmpty())
        assertEquals("ANDROID", bridge.SAL_getUserData().getString("platform"))
    }

    /**
     * The device locale maps to the game's language code, and US English reports zh-EN.
     */
    @Test
    fun languageFollowsTheDeviceAndTheGame() {
        startGame()
        val saved = Locale.getDefault()
        val expected = listOf(Locale.SIMPLIFIED_CHINESE to "zh-CN", Locale.TRADITIONAL_CHINESE to "zh-TW", Locale.KOREA to "ko", Locale.US to "zh-EN")
        // The default locale is global JVM state, so finally restores it even if an assertion
        // fails.
        try {
            for ((locale, language) in expected) {
                Locale.setDefault(locale)
                assertEquals(language, sendMessage("""{"type":"getLanguage"}""").single().getString("localLanguage"))
            }
        } finally {
            Locale.setDefault(saved)
        }
        // Setting the language switches LocalizedMessages to English text.
        sendMessage("""{"type":"language","data":"zh-EN"}""")
        assertEquals("Login Failed", LocalizedMessages.getMessage("KEY_OF_LOGIN_FAIL"))
    }

    /**
     * A reload with a new language stops the engine, starts TestActivity again, finishes the
     * current screen and switches messages to Korean.
     */
    @Test
    fun reloadByLanguageStopsTheEngineAndRestarts() {
        val (main, engine) = startGame()
        sendMessage("""{"type":"reloadbylanguage","data":"ko"}""")
        assertTrue(engine.stopped)
        assertEquals(TestActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        assertEquals("로그인 실패", LocalizedMessages.getMessage("KEY_OF_LOGIN_FAIL"))
    }

    /**
     * A url opens as given, a known target opens its fixed page, and an unknown target starts
     * nothing.
     */
    @Test
    fun jumpUrlOpensTheUrlOrTheFacebookPage() {
        val (main, _) = startGame()
        sendMessage("""{"type":"callJumpUrl","url":"https://game.example/news"}""")
        assertEquals("https://game.example/news", shadowOf(main).nextStartedActivity.dataString)
        sendMessage("""{"type":"callJumpUrl","target":"facebook"}""")
        assertEquals("https://www.facebook.com/examplegame/", shadowOf(main).nextStartedActivity.dataString)
        sendMessage("""{"type":"callJumpUrl","target":"twitter"}""")
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /**
     * Each page opens WebActivity for a result; the reply list stays empty until the result comes
     * back, which shows that sendMessage returns a live list filled later.
     */
    @Test
    fun agreementAndPrivacyPagesAnswerWhenTheyReturn() {
        val (main, _) = startGame()
        val pages = listOf(
            Triple("callOpenUserAgreement", "https://service.example/#/Service", "用户协议"),
            Triple("callOpenPrivacyPolicy", "https://privacy.example/#/Privacy?source=dlb&platform=xiaomi", "隐私政策"),
        )
        for ((type, url, title) in pages) {
            val replies = sendMessage("""{"type":"$type"}""")
            val started = shadowOf(main).nextStartedActivityForResult
            assertEquals(WebActivity::class.java.name, started.intent.component!!.className)
            assertEquals(url, started.intent.getStringExtra("url"))
            assertEquals(title, started.intent.getStringExtra("title"))
            assertTrue(replies.isEmpty())
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
            assertEquals("{}", replies.single().toString())
        }
    }

    /**
     * Closing the shop with its back button replies once; a second ShopActivity that is built and
     * destroyed adds no reply, so the answer goes out only once.
     */
    @Test
    fun mallAnswersOnceWhenTheShopCloses() {
        val (main, _) = startGame()
        val replies = sendMessage("""{"type":"callPlatformMall"}""")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ShopActivity::class.java.name, intent.component!!.className)
        val shop = Robolectric.buildActivity(ShopActivity::class.java, intent).setup()
        shop.get().findViewById<android.view.View>(R.id.img_back)!!.performClick()
        assertTrue(shop.get().isFinishing)
        shop.pause().stop().destroy()
        Robolectric.buildActivity(ShopActivity::class.java, intent).setup().pause().stop().destroy()
        assertEquals(listOf("{}"), replies.map { it.toString() })
    }

    /**
     * The event arrives asynchronously, so waitFor polls until it appears; event_name becomes the
     * event id and the remaining keys its parameters.
     */
    @Test
    fun mxumMessagesReachAnalytics() {
        startGame()
        val reply = sendMessage("""{"type":"mxum","data":{"event_name":"level_up","level":"3"}}""").single()
        assertEquals("success", reply.getString("msg"))
        val event = waitFor { MobclickAgent.events.firstOrNull { it.first == "level_up" } }
        assertEquals(mapOf("level" to "3"), event.second)
    }

    /**
     * The ad call returns the wIndex from its JSON argument, or empty text for input that is not
     * JSON, and later reports result true either way.
     */
    @Test
    fun rewardedAdAnswersAfterItCloses() {
        startGame()
        for ((adId, returned) in listOf("""{"wIndex":"w1","adType":"2"}""" to "w1", "not json" to "")) {
            val replies = mutableListOf<JSONObject>()
            assertEquals(returned, bridge.SAL_showADVideo(adId) { replies.add(it) })
            val reply = waitFor { replies.firstOrNull() }
            assertTrue(reply.getBoolean("result"))
        }
    }

    /**
     * errorCatch writes the message verbatim into one file under the resource path whose name
     * starts with error; exit finishes the activity asynchronously and then kills the process.
     */
    @Test
    fun errorsAreWrittenUnderTheResourcePathAndExitCloses() {
        val (main, _) = startGame()
        bridge.errorCatch("TypeError: x is undefined")
        val written = File(GlobalData.resPath).listFiles { file -> file.name.startsWith("error") }!!.single()
        assertEquals("TypeError: x is undefined", written.readText())

        bridge.SAL_exit()
        waitFor { main.isFinishing.takeIf { it } }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    /**
     * Opening the game appends _en to each save that lacks it, so save_1 becomes save_1_en with
     * its text kept; settings stays untouched, and a second open changes nothing.
     */
    @Test
    fun startRenamesOldSavesOnceAndTheBoughtChannelShowsNoExitDialog() {
        val (launch, dialog) = launchToAgreement()
        val intent = agree(launch, dialog)
        val saves = File(PathUtil.getSavePath(RuntimeEnvironment.getApplication()) + "/SaveLoad_1/").apply { mkdirs() }
        for (name in listOf("save_1", "auto_save_2", "save_3_en", "settings")) File(saves, name).writeText(name)
        val expected = listOf("auto_save_2_en", "save_1_en", "save_3_en", "settings")
        openGame(intent)
        assertEquals(expected, saves.list()!!.sorted())
        assertEquals("save_1", File(saves, "save_1_en").readText())
        // No AlertDialog appears during these starts.
        assertTrue(ShadowDialog.getShownDialogs().none { it is AlertDialog })
        openGame(intent)
        assertEquals(expected, saves.list()!!.sorted())
    }

    /**
     * Back opens an AlertDialog; its negative button keeps the game running, and only the positive
     * one finishes it and kills the process.
     */
    @Test
    fun backAsksTheStoreAndOnlyItsConfirmCloses() {
        val (main, _) = startGame()
        main.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleFor(0)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(0)
        assertTrue(main.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
