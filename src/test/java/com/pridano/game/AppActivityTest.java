/*
 * Robolectric tests that start AppActivity from the package's launcher intent and judge it by what
 * it writes: SDK calls, analytics setup and scripts sent to the game are read back as log lines
 * grouped by tag. Static state shared with the activity, meaning the sign-in flag and the SDK's
 * test switches, is reset before each test. Any activity still held in controller is paused,
 * stopped and destroyed after each test. Payment and ad switches are set after launch because the
 * SDK reads them when the call is made, while the sign-in refusal is set before launch so the
 * start-up sign-in also fails.
 */
package com.pridano.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dreamsky.model.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Holds the activity under test for destroy(); tests that tear it down themselves set it to
     * null so the teardown does not run twice.
     */
    private ActivityController<AppActivity> controller;

    /**
     * Static fields can carry over from one test to the next, so each test starts signed out,
     * unpaid, with sign-in accepted and ads on.
     */
    @Before
    public void reset() {
        AppActivity.isLogin = false;
        AppUtils.testPaid = false;
        AppUtils.testLoginRefused = false;
        AppUtils.testAdsOff = false;
    }

    @After
    public void destroy() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Launches AppActivity as Android does: the manifest's launcher intent. */
    private AppActivity launch() {
        // The intent is resolved from the manifest's launcher entry, so the test also checks that
        // AppActivity is what the launcher starts; setup() then drives it through create, start
        // and resume.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pridano.game");
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Returns the message text of every line logged under the tag, in logging order, or an empty
     * list if there are none.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** What reached the game's script. */
    private static List<String> script() {
        // The bridge logs each evalString call under this tag, so the list holds the scripts in
        // the order they were sent.
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    @Test
    public void startSignsInAndSetsTheSdkUp() {
        AppActivity activity = launch();
        assertTrue(activity.getApplication() instanceof MyApplication);
        assertSame(activity, AppActivity.activity);
        assertTrue(AppActivity.isLogin);
        // A non-zero result of the mask means the keep-screen-on window flag is set.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // get(0) throws if analytics setup logged nothing, which also fails the test.
        assertTrue(logs("TalkingDataGA").get(0).contains("channel=dream"));
        // containsAll ignores order and extra lines, so this checks only that each setup call
        // happened.
        assertTrue(logs("AppUtils").containsAll(List.of("initial", "initChargeCallback", "initBackDownCallback",
                "onCreate", "initAdBuyCallback", "googleLogin")));
        Object view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof Cocos2dxGLSurfaceView);
        // Reads the view's private EGL config chooser by reflection to check the requested surface
        // format: RGB 5-6-5, no alpha, 16-bit depth and 8-bit stencil.
        Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
        for (String[] size : new String[][] {{"mRedSize", "5"}, {"mGreenSize", "6"}, {"mBlueSize", "5"},
                {"mAlphaSize", "0"}, {"mDepthSize", "16"}, {"mStencilSize", "8"}}) {
            // The cast makes String.valueOf take the Object overload, so the field's boxed value
            // becomes text whatever its type; size[0] names the failing field in the message.
            assertEquals(size[0], size[1], String.valueOf((Object) ReflectionHelpers.getField(chooser, size[0])));
        }
    }

    @Test
    public void secondInstanceFinishesAndOnlyTheLiveOneClearsTheStatic() {
        AppActivity first = launch();
        // A second instance is built while the first is live and must mark itself finishing during
        // setup.
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        // Destroying the finishing second instance must leave the shared static pointing at the
        // first.
        assertSame(first, AppActivity.activity);
        controller.pause().stop().destroy();
        controller = null;
        // Only the live instance clears the static when destroyed.
        assertNull(AppActivity.activity);
    }

    @Test
    public void lifecycleReachesTheSdk() {
        AppActivity activity = launch();
        // Request 7 and result 1 must reach the SDK unchanged, logged as "onActivityResult 7 1".
        activity.onActivityResult(7, 1, null);
        controller.pause().stop().destroy();
        controller = null;
        List<String> sdk = logs("AppUtils");
        assertTrue(sdk.containsAll(List.of("onStart", "onResume", "onActivityResult 7 1", "onPause", "onStop", "onDestroy")));
    }

    @Test
    public void payDreamWhenSignedInAnswersUnpaid() {
        launch();
        // paySMS returns false and sends no script, since the script list ends up holding only
        // payDream's callback.
        assertFalse(AppActivity.paySMS("p1", "o1", "coins", 6));
        assertTrue(AppActivity.payDream("p1", "o1", "coins", 6));
        // The first argument 0 marks the order unpaid, because billing answers unpaid while
        // testPaid is false.
        assertEquals(List.of("__payCallback(0,'o1','')"), script());
    }

    @Test
    public void pay3rdPaidReachesTheScriptWithTheOrderEscaped() {
        launch();
        AppUtils.testPaid = true;
        assertTrue(AppActivity.pay3rd("p1", "o'1", "coins", 6));
        // The quote in the order id reaches the script as backslash-quote, so the script's
        // single-quoted string is not cut short: o'1 becomes o\'1.
        assertEquals(List.of("__payCallback(1,'o\\'1','')"), script());
    }

    @Test
    public void payDreamSignsInFirstAndReportsARefusal() {
        AppUtils.testLoginRefused = true;
        launch();
        assertFalse(AppActivity.isLogin);
        // The start-up sign-in was refused, so this call signs in again, is refused again and
        // reports the order unpaid with a non-empty failure message.
        AppActivity.payDream("p1", "o1", "coins", 6);
        AppUtils.testLoginRefused = false;
        // With refusal cleared, this call's sign-in succeeds and the order is reported unpaid with
        // an empty message.
        AppActivity.payDream("p1", "o2", "coins", 6);
        assertTrue(AppActivity.isLogin);
        assertEquals(List.of("__payCallback(0,'o1','登录失败')", "__payCallback(0,'o2','')"), script());
    }

    @Test
    public void rewardedVideo() {
        launch();
        assertFalse(AppActivity.callVideoAvidly());
        assertTrue(AppActivity.callVideoDream());
        // assertEquals checks order too: success comes before quit, and callVideoAvidly sent
        // nothing.
        assertEquals(List.of("Ad.successCallback();", "Ad.quitCallback();"), script());
    }

    @Test
    public void rewardedVideoNotReadyFails() {
        launch();
        AppUtils.testAdsOff = true;
        AppActivity.callVideoDream();
        // With ads off, only the fail callback reaches the script, with no success or quit.
        assertEquals(List.of("Ad.failCallback();"), script());
    }

    @Test
    public void otherAdsAndMoreAppsReachTheSdk() {
        launch();
        assertTrue(AppActivity.callInterstitial());
        assertTrue(AppActivity.callFbAd());
        assertTrue(AppActivity.callAdmob());
        AppActivity.moreApp();
        assertTrue(logs("AppUtils").containsAll(List.of("would show an interstitial ad",
                "would show a Facebook ad", "would show an AdMob ad", "would show more apps")));
    }

    @Test
    public void cloudSaveUploadsAndRestoresTheUploadedText() throws Exception {
        AppActivity activity = launch();
        // Nothing is uploaded yet, so the restore reports false with empty text.
        AppActivity.fetchStore();
        File save = new File(activity.getFilesDir(), "save.json");
        // The saved text holds both double and single quotes to check escaping in the restore
        // script.
        Files.write(save.toPath(), "{\"gold\":'9'}".getBytes(StandardCharsets.UTF_8));
        AppActivity.uploadStore(save.getPath());
        // Changing the local file after upload proves the restore returns the uploaded copy, not
        // the current file.
        Files.write(save.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        AppActivity.fetchStore();
        AppActivity.reloadStore();
        // Each double quote becomes backslash-double-quote and each single quote
        // backslash-single-quote, so {"gold":'9'} is sent as {\"gold\":\'9\'}; fetch and reload
        // must both send it.
        String restored = "kit.restoreSaveDataCb(true,'{\\\"gold\\\":\\'9\\'}');";
        assertEquals(List.of("kit.restoreSaveDataCb(false,'');", "kit.uploadSaveDataCb(true);", restored, restored),
                script());
    }

    @Test
    public void uploadOfAMissingFileFails() {
        AppActivity activity = launch();
        AppActivity.uploadStore(new File(activity.getFilesDir(), "missing.json").getPath());
        // Copying a missing file fails, so the upload callback gets false.
        assertEquals(List.of("kit.uploadSaveDataCb(false);"), script());
    }

    @Test
    public void appInfo() {
        launch();
        assertEquals("dream", AppActivity.getMyChannelName());
        assertEquals("free", AppActivity.getMySubChannelName());
        assertEquals("com.pridano.game", AppActivity.getMyPackageName());
        assertEquals(0, AppActivity.getSimType());
    }

    @Test
    public void exitAsksAndCancelKeepsTheGame() {
        AppActivity activity = launch();
        AppActivity.exitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(dialog).getTitle().toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Running the main looper's pending work lets the dismissal finish before the dialog state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertSame(activity, AppActivity.activity);
    }

    @Test
    public void deviceIdIsCappedAndHidesTheSharedOrMissingValue() {
        AppActivity activity = launch();
        // Forty characters long; only the first 32 are expected back.
        String id = "0123456789abcdef0123456789abcdef01234567";
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        assertEquals(id.substring(0, 32), AppActivity.getDeviceId_2());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // This exact id and a null id both give an empty string.
        assertEquals("", AppActivity.getDeviceId_2());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("", AppActivity.getDeviceId_2());
    }

    @Test
    public void dexCrcIsTheApkEntrysCrcOrNull() throws Exception {
        AppActivity activity = launch();
        CRC32 crc = new CRC32();
        try (ZipFile apk = new ZipFile(activity.getPackageCodePath());
             InputStream in = apk.getInputStream(apk.getEntry("AndroidManifest.xml"))) {
            // ZipFile decompresses the entry, so this is the CRC-32 of its content, the same value
            // the zip stores for the entry.
            crc.update(in.readAllBytes());
        }
        // getValue gives the unsigned 32-bit CRC as a long, so the expected text is a non-negative
        // decimal number.
        assertEquals(Long.toString(crc.getValue()), AppActivity.getDexCrc("AndroidManifest.xml"));
        // A name with no entry in the APK gives null.
        assertNull(AppActivity.getDexCrc("classes9.dex"));
    }
}
