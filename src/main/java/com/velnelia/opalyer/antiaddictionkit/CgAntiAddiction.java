/*
 * Process-wide configuration hub for the anti-addiction kit. The app fills it once through chained
 * setters at start, and kit code reads it back later: NetRequestManager reports pages and calls
 * the check callback, and DataReportManager reads gindex and channel. It also holds the activity
 * that dialogs attach to, by weak reference, so a finished activity can still be collected and
 * reading it may give null. Getters return whatever was last set, with no checks and no copies.
 */
package com.velnelia.opalyer.antiaddictionkit;

import android.app.Activity;
import android.content.Context;

import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult;
import com.velnelia.opalyer.antiaddictionkit.util.AntiAddictionCheckCallback;
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;

/**
 * The kit's settings, chosen once by the app, and the activity the kit's dialogs show on.
 */
public class CgAntiAddiction {

    /**
     * Hears the kit's page events: "4"/"5" for registration, "6"/"7" for direct login.
     */
    public interface PageCallback {
        /**
         * entryFunction is null except for page 4, where NetRequestManager passes the registration
         * mode.
         */
        void onPage(String pageType, String entryFunction);
    }

    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final CgAntiAddiction instance = new CgAntiAddiction();

    private String gameName;
    private boolean needFullScreen;
    private boolean needAntiAddiction;
    private String channelName;
    private String sourceGindex;
    private PageCallback pageCallback;
    private int screenOrientation;
    private int sourcePlatFrom;
    private int viewStyle;
    private int gameWidth;
    private int gameHeight;
    private AntiAddictionCheckCallback callback;
    /**
     * Starts as an empty reference rather than null, so callers can call get() before any activity
     * is set and receive null.
     */
    private WeakReference<Activity> activityWeakReference = new WeakReference<>(null);

    public static CgAntiAddiction getInstance() {
        return instance;
    }

    /**
     * Each setter returns this, so setup can be chained in one expression.
     */
    public CgAntiAddiction setGameName(String gameName) {
        this.gameName = gameName;
        return this;
    }

    public CgAntiAddiction setFullScreen(boolean needFullScreen) {
        this.needFullScreen = needFullScreen;
        return this;
    }

    public boolean isNeedFullScreen() {
        return needFullScreen;
    }

    public CgAntiAddiction setNeedAntiAddiction(boolean needAntiAddiction) {
        this.needAntiAddiction = needAntiAddiction;
        return this;
    }

    public boolean isNeedAntiAddiction() {
        return needAntiAddiction;
    }

    public CgAntiAddiction setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public String getChannelName() {
        return channelName;
    }

    public CgAntiAddiction setSourceGindex(String sourceGindex) {
        this.sourceGindex = sourceGindex;
        return this;
    }

    public String getSourceGindex() {
        return sourceGindex;
    }

    public CgAntiAddiction setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
        return this;
    }

    /**
     * Passes a page event on to the app's page callback, if one is set.
     */
    public void reportPage(String pageType, String entryFunction) {
        // Without a callback, page events are dropped silently.
        if (pageCallback != null) {
            pageCallback.onPage(pageType, entryFunction);
        }
    }

    public CgAntiAddiction setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        return this;
    }

    public CgAntiAddiction setSourcePlatFrom(int sourcePlatFrom) {
        this.sourcePlatFrom = sourcePlatFrom;
        return this;
    }

    public CgAntiAddiction setViewStyle(int viewStyle) {
        this.viewStyle = viewStyle;
        return this;
    }

    public CgAntiAddiction setGameWidth(int gameWidth) {
        this.gameWidth = gameWidth;
        return this;
    }

    public CgAntiAddiction setGameHeight(int gameHeight) {
        this.gameHeight = gameHeight;
        return this;
    }

    public CgAntiAddiction setCallback(AntiAddictionCheckCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Null until setCallback runs; launchLogin calls continuePlay on it for users who may play.
     */
    public AntiAddictionCheckCallback getCallback() {
        return callback;
    }

    /**
     * Each call replaces the reference; launchLogin sets it after a successful login.
     */
    public void setActivity(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    public WeakReference<Activity> getActivityWeakReference() {
        return activityWeakReference;
    }

    /**
     * The kit user's server uid, or "" when no user is saved.
     */
    public String getUserId(Context context) {
        // Reads the JSON user saved by launchLogin; SharePreferenceUtil returns null for a missing
        // or unparseable entry.
        LoginResult user = SharePreferenceUtil.INSTANCE.getUserInfo(context);
        return user == null || user.getUid() == null ? "" : user.getUid();
    }
}
