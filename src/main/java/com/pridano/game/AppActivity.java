/*
 * Hosts the cocos2d-x game and bridges its script layer to the AppUtils SDK for payments, ads,
 * login, cloud saves and device details. onCreate registers one live instance in the static
 * activity field, starts TalkingData analytics and calls initSDK, which registers the payment, ad
 * and login callbacks. The pause, resume, start, stop, destroy and activity-result overrides
 * forward to AppUtils. Static bridge methods hop to the UI thread to call AppUtils, and results
 * return by evaluating script calls such as __payCallback or kit.restoreSaveDataCb on the GL
 * thread, with string arguments passed through escapeJsString. isLogin is shared between the
 * startup login and payDream.
 */
package com.pridano.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.dreamsky.model.AdBuyCallback;
import com.dreamsky.model.AppUtils;
import com.dreamsky.model.ArgCallback;
import com.dreamsky.model.ChargeCallback;
import com.dreamsky.model.LoginJsonCallback;
import com.dreamsky.model.ResultCallback;
import com.dreamsky.model.VoidCallback;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Channel tag passed to TalkingData in onCreate and returned to the script by
     * getMyChannelName.
     */
    public static String myChannel = "dream" ;
    /**
     * Only read by getMySubChannelName.
     */
    public static String mySubChannel = "free" ;
    /**
     * The single registered instance: null before the first onCreate and after its onDestroy. The
     * bridge methods that post to the UI thread dereference it without a null check, so they need
     * an instance created first.
     */
    public static AppActivity activity = null;
    /**
     * Set true by either login callback after a successful login and never reset here; payDream
     * uses it to choose between logging in first and paying at once.
     */
    public static boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second instance created while one is registered finishes itself at once, so the static
        // field keeps pointing at the first and SDK setup is not repeated.
        if (activity != null){
            finish();
            return;

        }

        activity  = this;

        // Keeps the display from dimming during play.
        setKeepScreenOn(true);
        //统计
        TalkingDataGA.sPlatformType = 1;
        TalkingDataGA.init(getApplicationContext(), "YOUR_TALKINGDATA_APP_ID", myChannel);

        initSDK();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the registered instance tears down AppUtils and clears the field; a duplicate
        // finished in onCreate also reaches here and must not null out the live one.
        if (activity == this) {
            AppUtils.onDestroy(this);
            activity = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.onStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.onStop(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppUtils.onActivityResult(this, requestCode, resultCode, data);
	}

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB565 with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
    }

    private void initSDK(){
        AppUtils.setLandscape(true);
        AppUtils.setDebugable(false);
        AppUtils.initial(this);

        //付费回调
        AppUtils.initChargeCallback(new ChargeCallback() {
            @Override
            public void callback(boolean paySuccess, String payID, String orderID) {
                Log.d("overwatch", "pay="+paySuccess+","+payID+","+orderID);
                // Converts the flag to the script's numeric status: success gives 1, failure 0.
                String status="0";
                if(paySuccess){
                    status="1";
                }
                // For a successful order a'b this builds __payCallback(1,'a\'b',''); escaping
                // keeps a quote in the id from ending the literal. The third argument stays empty
                // here, while payDream's login-failure branch fills it with a message.
                final String jsstr = "__payCallback("+status+",'"+ escapeJsString(orderID) + "','')";
                // evalString must run on the GL thread where the script engine lives, so the call
                // is queued there instead of running on the SDK's callback thread.
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(jsstr);
                    }
                });
            }
        });

        // Back-key callback is empty, so the SDK's back event triggers no game action.
        AppUtils.initBackDownCallback(new VoidCallback() {
            @Override
            public void callback() {

            }
        });
        AppUtils.onCreate(this);

        AppUtils.initAdBuyCallback(this, new AdBuyCallback() {
            @Override
            public void buyResultCallback(int num) {
                Log.d("overwatch", "buyResultCallback:"+num);

                // num is only logged; every completed ad purchase reports the same success to the
                // script.
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("Ad.successCallback();");
                    }
                });
            }

            @Override
            public void onContentDismiss() {
                Log.d("overwatch", "onContentDismiss");
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("Ad.quitCallback();");
                    }
                });
            }

            @Override
            public void onContentShow() {
                Log.d("overwatch", "onContentShow");
            }
        });

        // Startup login; a failure just leaves isLogin false, so payDream will try logging in
        // again before paying.
        AppUtils.googleLogin(this, true, new LoginJsonCallback() {
            @Override
            public void callback(boolean loginSuccess, String loginJson) {
                Log.d("overwatch", "login result:"+loginSuccess+" "+loginJson);
                if (loginSuccess) {
                    isLogin = true;
                }
            }
        });
    }

    public static boolean paySMS(String payID, String orderID, String msg, int rmb){
        Log.d("overwatch", "paySMS payid="+payID);
        return false;
    }

    /**
     * Returns true as soon as work is queued; the real outcome reaches the script later through
     * __payCallback, either from the charge callback registered in initSDK or from the
     * login-failure branch below.
     */
    public static boolean payDream(final String payID, final String orderID, final String msg, final int rmb){
        Log.d("overwatch", "payDream="+payID+","+msg);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When not logged in, a login is started and the payment is retried only after it
                // succeeds.
                if (!isLogin) {
                    Log.d("overwatch", "googleLogin");

                    AppUtils.googleLogin(activity, true, new LoginJsonCallback() {
                        @Override
                        public void callback(boolean loginSuccess, String loginJson) {
                            Log.d("overwatch", "login result:"+loginSuccess+" "+loginJson);
                            if(loginSuccess)
                            {
                                isLogin = true;
                                // Re-enters payDream with the same arguments; isLogin is now true,
                                // so that pass goes straight to startPay.
                                payDream(payID, orderID, msg, rmb);
                            }else{
                                activity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reports status 0 with a login-failed message, so the
                                        // script sees the order end instead of waiting for a
                                        // charge callback.
                                        Cocos2dxJavascriptJavaBridge.evalString("__payCallback(0,'"+escapeJsString(orderID)+"','登录失败')");
                                    }
                                });

                            }
                        }
                    });
                } else {
                    AppUtils.startPay(activity, payID, orderID);

                }
            }
        });
        return true;
    }

    public static boolean pay3rd(final String payID, final String orderID, final String msg, final int rmb){
        Log.d("overwatch", "pay3rd="+payID+","+msg);

        // Third-party payments go through the same login-then-pay flow as payDream.
        payDream(payID, orderID, msg, rmb);
        return true;
    }

    public static boolean callVideoAvidly(){
        return false;
    }

    public static boolean callVideoDream(){
        Log.d("overwatch", "callVideo");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When ad purchase is unavailable, the script is told through Ad.failCallback on
                // the GL thread.
                if(!AppUtils.isAdBuyEnabled()) {
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("overwatch", "callVideo fail");

                            Cocos2dxJavascriptJavaBridge.evalString("Ad.failCallback();");
                        }
                    });
                }
                AppUtils.startAdBuy();
            }
        });

        return true;
    }

    public static  boolean callInterstitial(){
        Log.d("overwatch", "callInterstitial");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AppUtils.startInterstitial();
            }
        });
        return true;
    }

    public static boolean callFbAd(){
        Log.d("overwatch", "callFbAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AppUtils.startFbAd();
            }
        });
        return true;
    }

    public static boolean callAdmob(){
        Log.d("overwatch", "callAdmob");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AppUtils.startAdmob();
            }
        });
        return true;
    }

    public static void moreApp(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.startMyMoreApp(activity);
            }
        });

    }

    public static void uploadStore(final String filePath){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("overwatch", "uploadStore:"+filePath);

                // The single path is wrapped in a one-element array for the upload call.
                AppUtils.uploadStore(activity, new String[]{filePath}, new ArgCallback<Boolean>() {
                    @Override
                    public void callback(final Boolean success) {

                        Log.d("overwatch", "uploadStore callback:"+success);

                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // success is spliced in unquoted, so the script receives true,
                                // false or null.
                                Cocos2dxJavascriptJavaBridge.evalString("kit.uploadSaveDataCb("+String.valueOf(success)+");");

                            }
                        });

                    }
                });

            }
        });

        return ;
    }

    public static void reloadStore() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.reloadStore(activity, new ResultCallback<String>() {
                    @Override
                    public void callback(final boolean success, final String result_text) {
                        Log.d("overwatch", "reloadStore callback:"+success+","+result_text);

                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // success is a primitive boolean, so it prints as true or false;
                                // result_text goes inside single quotes after escaping, and a null
                                // text arrives as 'null'.
                                Cocos2dxJavascriptJavaBridge.evalString("kit.restoreSaveDataCb("+success+",'"+escapeJsString(result_text)+"');");
                            }
                        });
                    }
                });

            }
        });

    }

    public static void fetchStore() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.fetchStore(activity, new ResultCallback<String>() {
                    @Override
                    public void callback(final boolean success, final String result_text) {
                        Log.d("overwatch", "fetchStore callback:"+success+","+result_text);

                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shares kit.restoreSaveDataCb with reloadStore, so the script
                                // cannot tell which request produced the result.
                                Cocos2dxJavascriptJavaBridge.evalString("kit.restoreSaveDataCb("+success+",'"+escapeJsString(result_text)+"');");
                            }
                        });
                    }
                });

            }
        });

    }

    /**
     * Makes text safe to place inside a quoted script string literal. A null input becomes the
     * text null through String.valueOf.
     */
    private static String escapeJsString(String s) {
        String v = String.valueOf(s);
        // Sixteen spare slots leave room for a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(v.length() + 16);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public static int getSimType() {
        return 0;
    }

    public static  String getMyChannelName(){
        return myChannel;
    }

    public static  String getMySubChannelName(){
        return mySubChannel;
    }

    public static  String getMyPackageName(){
        // Needs a live activity; there is no null check.
        return activity.getApplicationContext().getPackageName();
    }

    public static void exitGame() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built and shown on the UI thread, as Android requires.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("确认退出吗？");
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()  {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the whole process at once rather than finishing the activity, so
                        // the usual lifecycle callbacks are not relied on to run.
                        System.exit(0);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Returns ANDROID_ID capped at 32 characters, "" when it is missing or the shared value, and
     * "PRIDANO-NULL" if lookup throws.
     */
    public static String getDeviceId_2()
    {
        try {
            Context context = activity.getApplicationContext();
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // discard the well-known shared android_id value
            if ( "9774d56d682e549c".equals(androidId) || androidId == null )
            {
                androidId = "";
            }

            // A 40-character id keeps its first 32; an id of 32 or fewer characters is returned
            // unchanged.
            if ( androidId.length() >= 32 )
            {
                androidId = androidId.substring(0, 32);
            }

            return androidId;
        }
        catch(Exception e)
        {
            return "PRIDANO-NULL";
        }
    }

    /**
     * Looks up an entry in the installed APK by name and returns its stored CRC-32 as a decimal
     * string, or null when the entry is absent or the file cannot be opened.
     */
    public static String getDexCrc(String entryName) {
      // Uses the Cocos2dxActivity context rather than the activity field.
      Context context = AppActivity.getContext();

      String apk = context.getPackageCodePath();
      ZipFile zipfile = null;
      ZipEntry entry = null;

      String crc = null;

      try {
        zipfile = new ZipFile(apk);
        entry = zipfile.getEntry(entryName);
        if (entry != null) {
          // The CRC comes from the zip directory, so the entry's data is not read; a CRC of 0x1F,
          // for example, becomes "31".
          crc = Long.toString(entry.getCrc());
        }
      } catch (IOException ex) {
      } finally {
        // Closed in finally so the handle is released whether or not the lookup threw.
        if (zipfile != null) {
          try {
            zipfile.close();
          } catch (IOException ex) {
          }
        }
      }
        return crc;
    }

}
