package com.pridano.game;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Compares the process name to the package name, ignoring case. True when the name cannot be
     * found or lookup throws, so in doubt the process counts as the main one.
     */
    boolean isMainProcess() {
        boolean ret = true;
        try {
            String processName = getCurProcessName();
            if (!TextUtils.isEmpty(processName)) {
                String packageName = getPackageName();
                if (!packageName.equalsIgnoreCase(processName)) {
                    ret = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // 根据进程pid获取进程名字
    String getCurProcessName() {
        // Stays null when no running entry matches this pid; isMainProcess treats that as the main
        // process.
        String myProcessName = null;

        // Get current process-id
        final int myPid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        // This loop assumes the list is non-null; if the call returns null, the
        // NullPointerException here is caught in isMainProcess.
        List<RunningAppProcessInfo> allProcesses = activityManager
                .getRunningAppProcesses();
        for (RunningAppProcessInfo process : allProcesses) {
            if (process.pid == myPid) {
                myProcessName = process.processName;
                break;
            }
        }
        return myProcessName;
    }

}
