/*
 * Runs a single ad controller for one activity. Callers pass string commands through commonCall,
 * and these are queued on a Handler so that handleMsg later shows or hides a banner, loads or
 * shows an interstitial, opens an app or asks to quit. Ad adapters are built by reflection from
 * the AdRegistry class registered for a Ration's network type, and AdConfig supplies each Ration.
 * When an adapter reports a failure, a retry is scheduled 3 seconds later with the next Ration.
 * getInstance(Activity) must run first, and initload must run before showb, because setBannerPos
 * reads the banner container's layout params.
 */
package org.cocos2dx.lib.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.adapters.AdBannerAdapter;
import org.cocos2dx.lib.adapters.AdInstlAdapter;

@SuppressLint("NewApi")
public class FilterMgr {
    /**
     * The shared instance, set only by the first getInstance(Activity) call; getInstance() returns
     * null before that.
     */
    private static FilterMgr instance = null;

    private Activity activity = null;
    private RelativeLayout bannerLayout = null;
    private Handler handler = null;
    private AdConfig adConfig = null;
    /**
     * Gates every command in handleMsg; while false, adConfig stays null and all messages are
     * dropped.
     */
    private Boolean dateFlag = true;
    //记录控制banner位置的变量
    private String bannerPosKey = "";
    //广告adapter
    private AdBannerAdapter bannerAdapter = null;
    /**
     * Non-null while an interstitial is loading or loaded but not yet shown; loadInstlAdapter uses
     * this to allow one adapter at a time.
     */
    private AdInstlAdapter instlAdapter = null;
    //退出弹框
    private AlertDialog.Builder quitAlert = null;

    private FilterMgr() {
    }

    /**
     * Only the first call stores the activity and builds the handler; later calls ignore the
     * argument, so refreshActivity is the way to switch activities.
     */
    public static FilterMgr getInstance(Activity activity) {
        if (instance == null) {
            instance = new FilterMgr();
            instance.activity = activity;
            // A no-argument Handler binds to the looper of the calling thread, so every handleMsg
            // call, including the view changes, runs on that thread.
            instance.handler = new Handler() {
                public void handleMessage(Message msg) {
                    instance.handleMsg(msg);
                }
            };
            //判断是否过期
            Date now = new Date();
            String myString = "2015/11/9";
            //使用预定义的格式来创建对象，当然也可以根据情况自定
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", java.util.Locale.CHINA);
            try {
                Date expireDate = sdf.parse(myString);
                // Ads are enabled only once the fixed parsed date is earlier than the current
                // time; on or before that date the flag stays false.
                boolean flag = expireDate.before(now);
                if (flag == true) {
                    instance.dateFlag = true;
                    instance.adConfig = AdConfig.getInstance();
                } else {
                    instance.dateFlag = false;
                }
            } catch (ParseException e) {
                // A date that fails to parse enables ads rather than disabling them.
                instance.dateFlag = true;
                instance.adConfig = AdConfig.getInstance();
            }

        }
        return instance;
    }

    /**
     * Detaches the banner container from the previous activity before attaching a new one to this
     * activity. The quit dialog is built again for this activity.
     */
    public void refreshActivity(Activity newActivity) {
        if (bannerLayout != null) {
            ViewGroup vg = (ViewGroup) (bannerLayout.getParent());
            vg.removeView(bannerLayout);
            bannerLayout = null;
        }
        activity = newActivity;
        quitAlert = null;
        // Unlike initload, this does not schedule firstloadf, so no interstitial preload starts
        // for the new activity.
        bannerLayout = new RelativeLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        activity.addContentView(bannerLayout, params);
    }


    public static FilterMgr getInstance() {
        return instance;
    }

    /* get method */

    public Activity getActivity() {
        return activity;
    }

    public RelativeLayout getBannerLayout() {
        return bannerLayout;
    }

    public ViewGroup getBannerView() {
        return bannerAdapter.getBannerView();
    }


    /* open method */

    public Boolean commonCall(String callType, String callArg, int luaFunc) {
        Bundle bundle = new Bundle();
        bundle.putString("msgtype1", callType);
        bundle.putString("msgtype2", callArg);
        Message msg = new Message();
        msg.setData(bundle);
        // Returns true only when callType is one of the six public commands; matches needs the
        // whole string to match, so "showb " is rejected, and the internal types such as
        // firstloadf can't be sent from here.
        Boolean b = false;
        logInfo("commonCall  key1  " + callType + "    key2     " + callArg);
        if (callType.matches("initload")) {
            // These messages keep what = 0, so removeMessages, which works on string hash codes,
            // never cancels them.
            handler.sendMessageDelayed(msg, 50);
            b = true;
        } else if (callType.matches("showb")) {
            handler.sendMessageDelayed(msg, 50);
            b = true;
        } else if (callType.matches("hideb")) {
            handler.sendMessageDelayed(msg, 50);
            b = true;
        } else if (callType.matches("showf")) {
            handler.sendMessageDelayed(msg, 50);
            b = true;
        } else if (callType.matches("openapp")) {
            handler.sendMessageDelayed(msg, 50);
            b = true;
        } else if (callType.matches("quit")) {
            handler.sendMessageDelayed(msg, 50);
            b = true;
        }

        return b;
    }

    private void handleMsg(Message msg) {
        Bundle bundle = msg.getData();
        String msgType = bundle.getString("msgtype1");
        String msgArg = bundle.getString("msgtype2");
        // Every branch below relies on adConfig, which is set only when dateFlag is true.
        if (dateFlag) {
            if (msgType.matches("initload")) {
                initload();
            } else if (msgType.matches("showb")) {
                //记录控制banner位置的key值
                bannerPosKey = msgArg;
                // showb replaces any current banner, because newBannerAdapter removes the old
                // adapter's view first.
                Ration ration = adConfig.getBannerRation();
                if (isAdShow(ration.getKey2())) {
                    newBannerAdapter(ration);
                    setBannerPos(bannerPosKey);

                }
            } else if (msgType.matches("hideb")) {
                if (bannerAdapter != null) {
                    // The adapter is marked INVISIBLE before removal, so a failure it reports
                    // afterwards won't queue a retry in failBannerAd.
                    bannerAdapter.setAdVisible(View.INVISIBLE);
                    removeBannerAdapter();
                }
                // Cancels a pending banner retry so a hidden banner doesn't come back 3 seconds
                // later.
                removeMessages("failbannerdelay");
            } else if (msgType.matches("showf")) {
                showInstlAdapter();
            } else if (msgType.matches("openapp")) {
                openApp(msgType, msgArg);
            } else if (msgType.matches("quit")) {
                quitAlert();
            } else if (msgType.matches("firstloadf")) {
                firstloadInstlAdapter();
            } else if (msgType.matches("failbannerdelay")) {
                delayFailBannerAd();
            } else if (msgType.matches("failinstldelay")) {
                delayFailInstlAd();
            }
        }
    }

    /* initload */

    private void initload() {
        bannerLayout = new RelativeLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The container is added with FrameLayout params, which setBannerPos later casts and
        // updates.
        activity.addContentView(bannerLayout, params);
        // Preloads the first interstitial 3 seconds after setup.
        delaySendMsg("firstloadf", 3);
    }

    private void setBannerPos(String dirKey) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerLayout.getLayoutParams();
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        // Any key not listed below, including an empty one, keeps bottom-center placement.
        int gravityNum = Gravity.CENTER|Gravity.BOTTOM;
        if (dirKey.matches("top")) {
            gravityNum = Gravity.CENTER|Gravity.TOP;
        } else if (dirKey.matches("topleft") || dirKey.matches("topleaft")) {
            gravityNum = Gravity.LEFT|Gravity.TOP;
        } else if (dirKey.matches("topright")) {
            gravityNum = Gravity.RIGHT|Gravity.TOP;
        } else if (dirKey.matches("bottom")) {
            gravityNum = Gravity.CENTER|Gravity.BOTTOM;
        } else if (dirKey.matches("bottomleft")) {
            gravityNum = Gravity.LEFT|Gravity.BOTTOM;
        } else if (dirKey.matches("bottomright")) {
            gravityNum = Gravity.RIGHT|Gravity.BOTTOM;
        }
        params.gravity = gravityNum;
        bannerLayout.setLayoutParams(params);
        bannerLayout.setVisibility(View.VISIBLE);
    }

    //loadBanner
    private void newBannerAdapter(Ration ration) {
        if (ration != null) {
            // Detaches the previous banner view before the new adapter is created, so only one
            // banner stays in the layout.
            removeBannerAdapter();
            Class<? extends AdBannerAdapter> bannerClass = null;
            try {
                bannerClass = AdRegistry.getInstance().getBannerClass(
                        ration.getNetworkType());
                Constructor<? extends AdBannerAdapter> constructor = bannerClass
                        .getConstructor();
                bannerAdapter = constructor.newInstance();
                bannerAdapter.rotateBanner(ration);
            } catch (Exception e) {
                // On any failure, from a missing class to an exception in rotateBanner, no adapter
                // is left, so failBannerAd won't schedule a retry for it.
                bannerAdapter = null;
            }
        }
    }

    private void removeBannerAdapter() {
        if (bannerAdapter != null) {
            ViewGroup bView = bannerAdapter.getBannerView();
            if (bView != null) {
                // The view is removed from whatever parent it was added to, which frees the
                // adapter for garbage collection.
                ViewGroup vg = (ViewGroup) (bView.getParent());
                vg.removeView(bView);
            }
            bannerAdapter = null;
        }
    }

    public void failBannerAd(String reason) {
        FilterMgr.logInfo(reason);
        // A retry is only queued while the banner is not hidden, and none once hideb has removed
        // the adapter.
        if (bannerAdapter != null && bannerAdapter.isAdVisible() != View.INVISIBLE) {
            delaySendMsg("failbannerdelay", 3);
        }
    }


    private void delayFailBannerAd() {
        // Retries use the next Ration from AdConfig instead of repeating the one that failed.
        Ration ration = adConfig.rollBannerNext();
        if (isAdShow(ration.getKey2())) {
            newBannerAdapter(ration);
            setBannerPos(bannerPosKey);
        }
    }

    //loadInstl
    private void firstloadInstlAdapter() {
        Ration ration = adConfig.getInstlRation();
        // Interstitials are checked with key3, while banners use key2.
        if (isAdShow(ration.getKey3())) {
            loadInstlAdapter(ration);
        }
    }


    private void loadInstlAdapter(Ration ration) {
        if (instlAdapter == null && ration != null) {
            Class<? extends AdInstlAdapter> instlClass;
            try {
                instlClass = AdRegistry.getInstance().getInstlClass(
                        ration.getNetworkType());
                Constructor<? extends AdInstlAdapter> constructor = instlClass
                        .getConstructor();
                instlAdapter = constructor.newInstance();
                instlAdapter.loadAdInstl(ration);
            } catch (Exception e) {
                instlAdapter = null;
            }
        }
    }

    private void showInstlAdapter() {
        if (instlAdapter == null) {
            Ration ration = adConfig.getInstlRation();
            if (isAdShow(ration.getKey3())) {
                loadInstlAdapter(ration);
            }
        } else {
            // If the ad isn't loaded yet, showf does nothing and keeps the adapter for a later
            // call.
            if (instlAdapter.isInstlLoaded()) {
                instlAdapter.showAdInstl();
                // Cleared before the preload, because loadInstlAdapter refuses to run while an
                // adapter is held.
                instlAdapter = null;
                Ration ration = adConfig.getInstlRation();
                if (isAdShow(ration.getKey3())) {
                    loadInstlAdapter(ration);
                }
            }
        }
    }

    public void failInstlAd(String reason) {
        FilterMgr.logInfo(reason);
        // Unlike banners, interstitial failures always schedule a retry.
        delaySendMsg("failinstldelay", 3);
    }


    private void delayFailInstlAd() {
        // Drops the failed adapter first; otherwise the guard in loadInstlAdapter would block the
        // retry.
        instlAdapter = null;
        Ration ration = adConfig.rollInstlNext();
        if (isAdShow(ration.getKey3())) {
            loadInstlAdapter(ration);
        }
    }

    private boolean isAdShow(String visibleKey) {
        // Only the exact string "false" hides an ad; any other value, including an empty one,
        // shows it.
        return !visibleKey.matches("false");
    }

    private void delaySendMsg(String msgStr, int delaySec) {
        // The string's hash code serves as the message id, so pending messages of one type can be
        // found and cancelled by name.
        int strWhat = msgStr.hashCode();
        Bundle bundle = new Bundle();
        bundle.putString("msgtype1", msgStr);
        bundle.putString("msgtype2", "");
        Message msg = new Message();
        msg.what = strWhat;
        msg.setData(bundle);
        // At most one message of a type is pending; two failBannerAd calls 1 second apart give one
        // retry, 3 seconds after the second.
        removeMessages(msgStr);
        handler.sendMessageDelayed(msg, delaySec * 1000);
    }

    private void removeMessages(String msgStr) {
        handler.removeMessages(msgStr.hashCode());
    }

    public static void logInfo(String info) {
        System.out.println("loginfo    " + info);
    }

    /**
     * check the network is alive
     */
    public static boolean isConnectInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // False when there is no active network, or when the active one is reported as
        // unavailable.
        return ni != null && ni.isAvailable();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Reports whether the keyguard currently restricts input, which is used as the sign of a
        // locked screen.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static boolean isDeviceForeign() {
        return false;
    }
    /*
     * 跳转到应用商店，打开应用
     */

    public void openApp(String msgType, String packageName) {
        // Asking to open the running app only shows a toast.
        if (packageName.matches(activity.getPackageName())) {
            Toast.makeText(activity, "亲，您正在打开该应用呢。", Toast.LENGTH_SHORT).show();
        } else {
            boolean installed = false;
            PackageManager pm = null;
            try {
                pm = activity.getPackageManager();
                // getPackageInfo throws NameNotFoundException for a package that isn't installed,
                // and that is the only install check used here.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            // Not installed opens the store details page through a market URI, if a store is there.
            // Installed launches the app's launch intent, if it has one.
            if (!installed) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                try {
                    activity.startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    logInfo("no app store for " + packageName);
                }
            } else {
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    activity.startActivity(intent);
                }
            }
        }
    }


    /* Quit alert  */

    public void quitAlert() {
        // The builder is configured once per activity and reused, while each call creates and
        // shows a new dialog.
        if (quitAlert == null) {
            quitAlert = new AlertDialog.Builder(activity);
            String title = "Quit";
            String desc = "Are you sure you want to quit?";
            String yesStr = "Yes";
            String noStr = "No";
            // Chinese system locales get Chinese texts; all other locales get English.
            if (activity.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                title = "退出";
                desc = "你确定要退出吗？";
                yesStr = "是";
                noStr = "否";
            }
            quitAlert.setTitle(title);
            quitAlert.setMessage(desc);
            quitAlert.setPositiveButton(yesStr, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 直接退出,无广告
                    System.exit(0);
                }
            });

            quitAlert.setNegativeButton(noStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // Each call builds a new dialog from the cached builder, so repeated quit commands can
        // stack dialogs.
        quitAlert.create().show();
    }

}
