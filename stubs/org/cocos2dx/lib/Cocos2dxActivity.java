// Stand-in for the Cocos2d-x engine's activity: no native engine and no GL thread, only what the
// game shell calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Cocos2d-x nests the GL view in a layout; here it is the content view itself.
        setContentView(onCreateView());
    }

    public static Context getContext() {
        return sContext;
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void setKeepScreenOn(boolean value) {
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // No GL thread here: the runnable runs at once on the caller's thread.
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
