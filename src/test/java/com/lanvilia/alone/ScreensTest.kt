/*
 * Checks single screens and helpers one at a time, mostly by building an activity with Robolectric
 * and reading its views, the intents it starts, its result code and its toasts. Time is moved with
 * idleFor, which runs the main looper's delayed work, or with ShadowSystemClock for code that
 * compares clock readings.
 */
package com.lanvilia.alone

import android.app.Activity
import android.content.Intent
import android.os.Process
import android.text.Spanned
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.TestActivity
import com.lanvilia.alone.analytics.Analytics
import com.lanvilia.alone.pay.ShopActivity
import com.lanvilia.alone.util.AppUtil
import com.lanvilia.alone.util.DeviceIdHolder
import com.lanvilia.alone.util.LocalizedMessages
import com.lanvilia.alone.util.LogViewerActivity
import com.lanvilia.alone.util.PreferenceStore
import com.lanvilia.alone.web.WebActivity
import com.ralmevio.LinkData
import com.ralmevio.LinkSpan
import com.ralmevio.UserAgreementDialog
import com.umeng.analytics.MobclickAgent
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
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Test
    fun shopListsWhatBillingGivesAndBackCloses() {
        val shop = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        idleFor(500)
        // The list holds whatever billing returned after half a second of looper time, which here
        // is nothing.
        assertEquals(0, shop.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter!!.itemCount)
        shop.findViewById<ImageView>(R.id.img_back)!!.performClick()
        assertTrue(shop.isFinishing)
    }

    @Test
    fun webPageLoadsItsUrlShowsItsTitleAndReturnsAResult() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("url", "https://service.example/#/Service").putExtra("title", "用户协议")
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("https://service.example/#/Service", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("用户协议", web.findViewById<TextView>(R.id.tv_webview_title)!!.text.toString())
        // The WebView must be set never to load insecure content into a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.findViewById<WebView>(R.id.web_view).settings.mixedContentMode)
        web.findViewById<ImageView>(R.id.iv_back_icon)!!.performClick()
        assertTrue(web.isFinishing)
        // The back icon finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
    }

    @Test
    fun logViewerShowsTheSummaryOrKeepsItsText() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LogViewerActivity::class.java).putExtra("log_summary", "3 errors")
        val withSummary = Robolectric.buildActivity(LogViewerActivity::class.java, intent).setup().get()
        // The log_summary extra replaces the text; without it the placeholder text of the layout
        // remains.
        assertEquals("3 errors", withSummary.findViewById<TextView>(R.id.text_log)!!.text.toString())
        val without = Robolectric.buildActivity(LogViewerActivity::class.java).setup().get()
        assertEquals("暂无日志", without.findViewById<TextView>(R.id.text_log)!!.text.toString())
    }

    @Test
    fun testScreenReopensItselfAfterTwoSeconds() {
        val screen = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        // At 1.9 s the screen is still open; the remaining 100 ms reach the 2 s mark, when it
        // starts a new instance of itself and finishes.
        idleFor(1900)
        assertFalse(screen.isFinishing)
        idleFor(100)
        assertEquals(TestActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val (launch, dialog) = launchToAgreement()
        val text = dialog.messageView!!.text as Spanned
        // Sorted by start position so that the spans are compared in the order they appear in the
        // message.
        val links = text.getSpans(0, text.length, LinkSpan::class.java).sortedBy { text.getSpanStart(it) }
        val expected = listOf(
            "《隐私政策》" to "https://privacy.example/#/Privacy?source=dlb&platform=xiaomi",
            "《小米隐私政策》" to launch.getString(R.string.privacy_content_url_xiaomi),
        )
        assertEquals(expected.map { it.first }, links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
        // Each link opens WebActivity with the page's address as the url extra and the bracketed
        // title as the title extra.
        for ((link, page) in links.zip(expected)) {
            link.onClick(dialog.messageView!!)
            val started = shadowOf(launch).nextStartedActivity
            assertEquals(WebActivity::class.java.name, started.component!!.className)
            assertEquals(page.second, started.getStringExtra("url"))
            assertEquals(page.first, started.getStringExtra("title"))
        }
        // The link's title does not occur in the two-character message and its address is empty,
        // so no LinkSpan may be set over the message.
        val missing = UserAgreementDialog(launch, "", listOf(LinkData("《儿童隐私政策》", "", 0)), "内容") {}
        assertEquals(0, (missing.messageView!!.text as Spanned).getSpans(0, 2, LinkSpan::class.java).size)
    }

    @Test
    fun analyticsEventMapAnswers() {
        val context = RuntimeEnvironment.getApplication()
        // sendEventMap takes event_name as the event id and passes the remaining entries as
        // attributes; without event_name, or with a value under it that is not a string, it
        // returns an error string.
        assertEquals("success", Analytics.sendEventMap(context, hashMapOf("event_name" to "share", "to" to "friends")))
        assertEquals("share" to mapOf("to" to "friends"), MobclickAgent.events.last())
        assertEquals("event_name is etmpty", Analytics.sendEventMap(context, hashMapOf("to" to "friends")))
        assertEquals("key error", Analytics.sendEventMap(context, hashMapOf("event_name" to 7)))
        Analytics.onPause(context)
        Analytics.onResume(context)
        // onPause and onResume record session calls named after MxApplication.
        assertEquals(listOf("pause MxApplication", "resume MxApplication"), MobclickAgent.sessions.takeLast(2))
    }

    @Test
    fun appUtilRules() {
        val map = AppUtil.parseJsonToMap("""{"type":"x","data":{"inner":{"goodId":"g1"},"gone":null,"word":"null"}}""")
        // findValue searches nested maps for the key; a JSON null and the string "null" both come
        // back as null, and text that is not JSON parses to null.
        assertEquals("g1", AppUtil.findValue<String>("goodId", map))
        assertNull(AppUtil.findValue<Any>("gone", map))
        assertNull(AppUtil.findValue<Any>("word", map))
        assertNull(AppUtil.parseJsonToMap("not json"))

        // Only the first call in a day answers true.
        assertTrue(AppUtil.isFirstEntryToday())
        assertFalse(AppUtil.isFirstEntryToday())
        // An unknown key gives an empty message.
        assertEquals("", LocalizedMessages.getMessage("KEY_OF_X"))

        val context = RuntimeEnvironment.getApplication()
        val picture = File(context.cacheDir, "logo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // cachePicture copies the file into antiCachePic under the app's external files folder and
        // returns the relative path; a blank path gives an empty string.
        assertEquals("antiCachePic/logo.png", AppUtil.cachePicture(context, picture.path))
        assertEquals(listOf<Byte>(1, 2, 3), File(context.getExternalFilesDir(null), "antiCachePic/logo.png").readBytes().toList())
        assertEquals("", AppUtil.cachePicture(context, " "))
    }

    @Test
    fun exitNeedsASecondPressWithinTwoSeconds() {
        val activity = Robolectric.buildActivity(LogViewerActivity::class.java).setup().get()
        // An hour's advance puts the clock well clear of any earlier press, so the next call
        // counts as a first press.
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        AppUtil.exitApp(activity, false)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // 2.1 s later is outside the 2 s window, so this press starts over as a first press.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100))
        AppUtil.exitApp(activity, false)
        assertFalse(activity.isFinishing)
        // 1.5 s after that falls inside the window, so the activity finishes and the process is
        // killed.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        AppUtil.exitApp(activity, false)
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun deviceIdComesFromTheStoreThenTheUserThenIsMadeAndKept() {
        val context = RuntimeEnvironment.getApplication()
        // The resolved ID is cached in the static deviceId field; setting it to null by reflection
        // makes each call resolve again.
        val cache = DeviceIdHolder::class.java.getDeclaredField("deviceId").apply { isAccessible = true }
        fun resolveAfresh(): String {
            cache.set(null, null)
            return DeviceIdHolder.resolveDeviceId(context)
        }
        // Order of sources: a stored key_device_id wins; when it is empty, the saved user ID is
        // used; when both are empty, a new ID is made, written back to key_device_id, and returned
        // again on the next fresh resolve.
        PreferenceStore.putString(context, "key_device_id", "stored")
        assertEquals("stored", resolveAfresh())
        PreferenceStore.putString(context, "key_device_id", "")
        SdkLoginHelper.saveUserId(context, "777")
        assertEquals("777", resolveAfresh())
        PreferenceStore.putString(context, "key_device_id", "")
        SdkLoginHelper.saveUserId(context, "")
        val made = resolveAfresh()
        assertTrue(made.isNotEmpty() && made != "777")
        assertEquals(made, PreferenceStore.getString(context, "key_device_id"))
        assertEquals(made, resolveAfresh())
    }
}
