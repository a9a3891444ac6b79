// Stand-in for the publisher SDK (ads, billing, sign-in, cloud save); no service is reached.
// Setup, lifecycle and ad calls log a line each. Billing answers unpaid, and sign-in answers with a
// local player, unless a test's own call sets testPaid or testLoginRefused. The cloud save part is
// a small working replacement of its server: uploaded files are copied into a folder of the app's
// own storage, and a restore reads back the newest copy.
package com.dreamsky.model;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AppUtils {
    private static final String TAG = "AppUtils";

    // Set only by tests.
    public static boolean testPaid = false;
    public static boolean testLoginRefused = false;
    public static boolean testAdsOff = false;

    private static ChargeCallback chargeCallback;
    private static AdBuyCallback adBuyCallback;

    public static void setLandscape(boolean landscape) {
        Log.i(TAG, "setLandscape " + landscape);
    }

    public static void setDebugable(boolean debugable) {
        Log.i(TAG, "setDebugable " + debugable);
    }

    public static void initial(Activity activity) {
        Log.i(TAG, "initial");
    }

    public static void initChargeCallback(ChargeCallback callback) {
        chargeCallback = callback;
        Log.i(TAG, "initChargeCallback");
    }

    public static void initBackDownCallback(VoidCallback callback) {
        Log.i(TAG, "initBackDownCallback");
    }

    public static void initAdBuyCallback(Activity activity, AdBuyCallback callback) {
        adBuyCallback = callback;
        Log.i(TAG, "initAdBuyCallback");
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void googleLogin(Activity activity, boolean silent, LoginJsonCallback callback) {
        Log.i(TAG, "googleLogin");
        if (testLoginRefused) {
            callback.callback(false, "");
        } else {
            callback.callback(true, "{\"playerId\":\"local\",\"displayName\":\"Player\"}");
        }
    }

    public static void startPay(Activity activity, String payID, String orderID) {
        Log.i(TAG, "startPay " + payID + " " + orderID);
        chargeCallback.callback(testPaid, payID, orderID);
    }

    public static boolean isAdBuyEnabled() {
        return !testAdsOff;
    }

    public static void startAdBuy() {
        Log.i(TAG, "startAdBuy");
        if (!testAdsOff) {
            adBuyCallback.onContentShow();
            adBuyCallback.buyResultCallback(1);
            adBuyCallback.onContentDismiss();
        }
    }

    public static void startInterstitial() {
        Log.i(TAG, "would show an interstitial ad");
    }

    public static void startFbAd() {
        Log.i(TAG, "would show a Facebook ad");
    }

    public static void startAdmob() {
        Log.i(TAG, "would show an AdMob ad");
    }

    public static void startMyMoreApp(Activity activity) {
        Log.i(TAG, "would show more apps");
    }

    private static File saves(Activity activity) {
        return new File(activity.getFilesDir(), "cloud_save");
    }

    public static void uploadStore(Activity activity, String[] files, ArgCallback<Boolean> callback) {
        File dir = saves(activity);
        dir.mkdirs();
        boolean ok = true;
        try {
            for (String path : files) {
                File from = new File(path);
                Files.copy(from.toPath(), new File(dir, from.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            Log.w(TAG, "uploadStore", e);
            ok = false;
        }
        callback.callback(ok);
    }

    public static void reloadStore(Activity activity, ResultCallback<String> callback) {
        restore(activity, callback);
    }

    public static void fetchStore(Activity activity, ResultCallback<String> callback) {
        restore(activity, callback);
    }

    private static void restore(Activity activity, ResultCallback<String> callback) {
        File newest = null;
        File[] copies = saves(activity).listFiles();
        for (File copy : copies == null ? new File[0] : copies) {
            if (newest == null || copy.lastModified() > newest.lastModified()) {
                newest = copy;
            }
        }
        String text = null;
        if (newest != null) {
            try {
                text = new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Log.w(TAG, "restore", e);
            }
        }
        callback.callback(text != null, text == null ? "" : text);
    }
}
