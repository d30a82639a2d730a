/*
 * Robolectric tests of FilterMgr, driven through commonCall. They use the stub network, where the
 * app key is the ad text, so a shown banner or interstitial is recognised by the text "key-one".
 * The test config holds three rations: the first loads, the second has "false" in key2 and key3,
 * and the third has an empty key and so fails. Each test resets the three singletons, starts
 * ExampleActivity, and then advances the paused main looper by hand, because retries and preloads
 * only run after delays.
 */
package org.cocos2dx.lib.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterMgrTest {
    private Activity activity = null;
    private FilterMgr filterMgr = null;

    @Before
    public void setUp() throws Exception {
        // the singletons outlive a test inside the sandbox
        for (Class<?> c : new Class<?>[] {FilterMgr.class, AdConfig.class, AdRegistry.class}) {
            // Setting the private static field to null makes getInstance build a new object.
            // Without this, cursors rolled and layouts made by an earlier test would carry over.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // setup() runs onCreate, whose initload call creates the FilterMgr instance that the next
        // line fetches.
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        filterMgr = FilterMgr.getInstance();
        // Runs the tasks that initload posted and that fall due within 100 ms, before the test
        // body starts.
        idle(100);
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; delayed work happens
     * only through this.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Every call here expects commonCall to accept the type, then runs the work it posted so the
     * assertions see the result.
     */
    private void call(String type, String arg) {
        assertTrue(filterMgr.commonCall(type, arg, 0));
        idle(100);
    }

    /**
     * The layout's first child is the stub BannerAd, and that banner's first child is the TextView
     * holding the app key. A null result means no banner is attached.
     */
    private String bannerText() {
        RelativeLayout layout = filterMgr.getBannerLayout();
        if (layout.getChildCount() == 0) {
            return null;
        }
        return ((TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /**
     * The banner layout's gravity inside the content FrameLayout encodes the position passed to
     * showb.
     */
    private int bannerGravity() {
        return ((FrameLayout.LayoutParams) filterMgr.getBannerLayout().getLayoutParams()).gravity;
    }

    /**
     * Returns null unless the latest dialog is still showing, so a dismissed interstitial does not
     * count.
     */
    private String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    @Test
    public void initloadAddsBannerLayoutThenPreloadsInterstitial() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, filterMgr.getBannerLayout().getParent());
        // After 3000 ms the preload has finished, so the very first showf shows the interstitial.
        // Compare showfShowsLoadedInterstitialThenLoadsNext, where only 100 ms has passed.
        idle(3000);
        call("showf", "");
        assertEquals("key-one", dialogText());
    }

    @Test
    public void showbShowsRationBannerAtPosition() {
        // "topleaft" is accepted and maps like "topleft", while "middle" maps to bottom centre.
        String[] keys = {"top", "topleft", "topleaft", "topright", "bottom", "bottomleft", "bottomright", "middle"};
        int[] gravities = {Gravity.CENTER | Gravity.TOP, Gravity.LEFT | Gravity.TOP, Gravity.LEFT | Gravity.TOP,
                Gravity.RIGHT | Gravity.TOP, Gravity.CENTER | Gravity.BOTTOM, Gravity.LEFT | Gravity.BOTTOM,
                Gravity.RIGHT | Gravity.BOTTOM, Gravity.CENTER | Gravity.BOTTOM};
        for (int i = 0; i < keys.length; i++) {
            call("showb", keys[i]);
            assertEquals(keys[i], gravities[i], bannerGravity());
            // the old banner is replaced, not stacked
            assertEquals(1, filterMgr.getBannerLayout().getChildCount());
            assertEquals("key-one", bannerText());
        }
    }

    @Test
    public void showbShowsNoBannerWhenKey2IsFalse() {
        // Moves the banner cursor to the second ration, whose key2 is "false".
        AdConfig.getInstance().rollBannerNext();
        call("showb", "top");
        assertNull(bannerText());
    }

    @Test
    public void failedBannerFailsOverToNextRationAtSamePosition() {
        // Two rolls land on the third ration, whose empty key makes the stub banner fail.
        AdConfig.getInstance().rollBannerNext();
        AdConfig.getInstance().rollBannerNext();
        call("showb", "topright");
        assertNull(bannerText());
        // Within 3000 ms the failure has rolled on, wrapping round to the first ration, and the
        // topright position is kept.
        idle(3000);
        assertEquals("key-one", bannerText());
        assertEquals(Gravity.RIGHT | Gravity.TOP, bannerGravity());
    }

    @Test
    public void hidebRemovesBannerAndCancelsRetry() {
        call("showb", "top");
        call("hideb", "");
        assertNull(bannerText());
        // The second half repeats with the failing third ration, so a retry is pending when hideb
        // runs.
        AdConfig.getInstance().rollBannerNext();
        AdConfig.getInstance().rollBannerNext();
        call("showb", "top");
        call("hideb", "");
        idle(4000);
        assertNull(bannerText());
        // a network's late failure after the hide queues no retry
        filterMgr.failBannerAd("late");
        idle(4000);
        assertNull(bannerText());
    }

    @Test
    public void showfShowsLoadedInterstitialThenLoadsNext() {
        // This showf comes only 100 ms after initload and shows nothing. After its own 100 ms
        // idle, the second showf finds an ad ready.
        call("showf", "");
        assertNull(dialogText());
        call("showf", "");
        assertEquals("key-one", dialogText());
        // A third showf after the dismissal shows again, so a new interstitial was loaded after
        // the first was shown.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        call("showf", "");
        assertEquals("key-one", dialogText());
    }

    @Test
    public void failedInterstitialFailsOverToNextRation() {
        // Starts on the third ration, whose empty key fails. The 3000 ms idle lets FilterMgr roll
        // round to the first ration and load it.
        AdConfig.getInstance().rollInstlNext();
        AdConfig.getInstance().rollInstlNext();
        call("showf", "");
        idle(3000);
        call("showf", "");
        assertEquals("key-one", dialogText());
    }

    @Test
    public void noInterstitialWhenKey3IsFalse() {
        // The second ration has "false" in key3, so no showf brings up a dialog, even after the
        // preload time.
        AdConfig.getInstance().rollInstlNext();
        idle(3000);
        call("showf", "");
        call("showf", "");
        assertNull(dialogText());
    }

    @Test
    public void openappToastsLaunchesOrOpensStore() {
        // When the package named is this app's own, the call only shows a toast.
        call("openapp", activity.getPackageName());
        assertEquals("亲，您正在打开该应用呢。", ShadowToast.getTextOfLatestToast());

        call("openapp", "com.example.absent");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.absent", store.getDataString());

        // An installed package with a launcher activity is started through that activity's
        // component.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        call("openapp", "com.example.game");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /**
     * Opens the quit dialog and checks its title, message and both button labels. It returns the
     * dialog so the caller can press a button.
     */
    private AlertDialog quitDialog(String title, String desc, String yes, String no) {
        call("quit", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(desc, dialogText());
        assertEquals(yes, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(no, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    @Test
    public void quitAsksInEnglishAndNoDismisses() {
        AlertDialog dialog = quitDialog("Quit", "Are you sure you want to quit?", "Yes", "No");
        // never Yes: it ends the process
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
    }

    /**
     * The zh qualifier sets the configuration locale, and all four dialog texts follow it.
     */
    @Test
    @Config(qualifiers = "zh")
    public void quitAsksInChinese() {
        quitDialog("退出", "你确定要退出吗？", "是", "否");
    }

    @Test
    public void refreshActivityMovesBannerLayout() {
        call("quit", "");
        // The 3000 ms idle lets the interstitial preload finish before the activity switch.
        idle(3000);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        filterMgr.refreshActivity(other);
        assertSame(other, filterMgr.getActivity());
        assertSame(other.findViewById(android.R.id.content), filterMgr.getBannerLayout().getParent());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The layout is detached from the old content view, which is left with no children.
        assertEquals(0, content.getChildCount());
        call("showb", "top");
        assertEquals("key-one", bannerText());
        // the quit dialog and the preloaded interstitial follow to the new activity
        for (String type : new String[] {"quit", "showf"}) {
            call(type, "");
            // A dialog's context wraps the activity it was built on, so the base context shows
            // which activity that was.
            assertSame(type, other, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        }
    }

    @Test
    public void commonCallRefusesOtherTypes() {
        // Records the next scheduled task time, so the check below proves the refused calls posted
        // nothing.
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // Each of these returns false, just as an unknown type does.
        for (String type : new String[] {"firstloadf", "failbannerdelay", "failinstldelay", "other"}) {
            assertFalse(type, filterMgr.commonCall(type, "", 0));
        }
        assertEquals(next, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void connectionAndScreenLock() {
        // Robolectric starts with an active network; setting it to null makes the check fail.
        assertTrue(FilterMgr.isConnectInternet(activity));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(FilterMgr.isConnectInternet(activity));

        // Restricted input mode on the keyguard counts as locked.
        assertFalse(FilterMgr.isScreenLocked(activity));
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setinRestrictedInputMode(true);
        assertTrue(FilterMgr.isScreenLocked(activity));
    }

    @Test
    public void rationsComeFromConfigAndCursorsWrap() {
        AdConfig config = AdConfig.getInstance();
        Ration first = config.getBannerRation();
        assertEquals(1, first.getNetworkType());
        assertEquals("key-one", first.getKey());
        // Each roll returns the new current ration: the second has key2 "false", the third has an
        // empty key, and the next roll wraps to the first.
        assertEquals("false", config.rollBannerNext().getKey2());
        assertEquals("", config.rollBannerNext().getKey());
        assertSame(first, config.rollBannerNext());
        // The interstitial cursor is separate and is still on the first ration after the three
        // banner rolls.
        assertSame(first, config.getInstlRation());
        assertEquals("false", config.rollInstlNext().getKey3());
    }
}
