/*
 * Static helpers about the running app. They cover foreground and launch checks through
 * ActivityManager, a device identifier and a device description string, window sizing from the
 * screen width, and switching FLAG_SECURE to block screenshots. The foreground check uses the
 * process importance list from API 21 on and falls back to the top running task on older releases.
 * For an activity, screenshot blocking attaches a headless PbLifecycleFragment whose resume and
 * stop callbacks add and clear the flag. For a fragment, it uses the fragment's own lifecycle
 * listener.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
* Activity及应用运行状态相关的工具类
* 
*/

public class PbActivityUtils {

    private PbActivityUtils() {
        // 工具类不允许实例化。
    }

    /**
     * 判断界面是否运行前台
     *
     * @param context
     * @return
     */
    public static boolean isRunningForeground(Context context) {
        // Only the single top task is fetched. Its package is compared with a fixed package
        // literal, not with context.getPackageName().
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        String packageName = componentInfo.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return packageName.equals("com.galrero.pbmobile");
    }

    /**
     * 判断进程是否运行前台
     *
     * @param context
     * @return
     */
    public static boolean isForeground(Context context) {
        // From API 21 the running process list is used, and older releases take the task branch
        // below.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                if (appProcesses == null) {
                    return false;
                }
                // Only the process whose name equals the package name is considered, so processes
                // with a suffix after the package name never count. A null context also gives
                // false.
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // The name of the process that this object is associated with.
                    if (appProcess.processName.equals(context.getPackageName())) {
                        // 获取当前进程运行状态
                        PbLog.d("process_im", " process importance" + appProcess.importance);
                        // Only IMPORTANCE_FOREGROUND counts, so a visible-but-covered or
                        // service-level process is reported as background.
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } else {
            // android 5.0以下通过任务栈判断
            return isRunningForeground(context);
        }
    }

    public static boolean isAppLaunched2(Context context) {
        // Unlike isForeground, this returns true when the main process appears in the list at all,
        // whatever its importance.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断栈顶任务的包名是否为本应用的包名.
     *
     * @param activity
     * @return 判断结果
     */
    public static boolean isTopActivity(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        // An empty task list gives false.
        if (tasksInfo.size() > 0) {
            // Returns true only when the top task's activity belongs to this app's package.
            if (activity.getPackageName().equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /***
     * 获得硬件信息
     */
    public static String getHardInfo(Context context) {
        String deviceID = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony device id comes first. If it is null or empty, ANDROID_ID is used instead,
        // with the serial appended when there is one; for example, ANDROID_ID "a1b2" and serial
        // "XYZ" give "a1b2XYZ".
        deviceID = tm.getDeviceId();
        if (deviceID == null || deviceID.isEmpty()) {
            String sId = Build.SERIAL;
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (sId != null && !sId.isEmpty()) {
                deviceID = deviceID + sId;
            }
        }

        // The fixed fallback is used only when neither the device id nor ANDROID_ID produced a
        // value.
        if (deviceID == null) {
            deviceID = "pobodefault";
        }

        return deviceID;
    }

    /**
     * 获得手机型号信息
     */
    public static String getPhoneInfo() {
        String info = "";
        // Builds one line of comma-separated "Key: value" pairs, in a fixed order, from the
        // android.os.Build fields.
        info += "Product: " + android.os.Build.PRODUCT;
        info += ", CPU_ABI: " + android.os.Build.CPU_ABI;
        info += ", TAGS: " + android.os.Build.TAGS;
        info += ", VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE;
        info += ", MODEL: " + Build.MODEL;
        info += ", SDK: " + android.os.Build.VERSION.SDK;
        info += ", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
        info += ", DEVICE: " + android.os.Build.DEVICE;
        info += ", DISPLAY: " + android.os.Build.DISPLAY;
        info += ", BRAND: " + android.os.Build.BRAND;
        info += ", BOARD: " + android.os.Build.BOARD;
        info += ", FINGERPRINT: " + android.os.Build.FINGERPRINT;
        info += ", ID: " + android.os.Build.ID;
        info += ", MANUFACTURER: " + android.os.Build.MANUFACTURER;
        info += ", USER: " + android.os.Build.USER;
        return info;
    }


    /**
     * 获取当前程序是否启动。
     *
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppLaunched(Context context) {
        // Collects the class names of every activity declared in the manifest, then checks up to
        // 1000 running tasks. The result is true as soon as one task's base activity is among
        // them, meaning some task was started from one of this app's activities.
        HashSet<String> activities = getActivityClassNames(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1000);
        Iterator iter = taskInfos.iterator();

        while (iter.hasNext()) {
            ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo) iter.next();
            if (activities.contains(taskInfo.baseActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static HashSet<String> getActivityClassNames(Context context) {
        HashSet<String> activityClassNames = new HashSet<String>();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null || packageInfo.activities == null) {
            return activityClassNames;
        }
        for (ActivityInfo activityInfo : packageInfo.activities) {
            activityClassNames.add(activityInfo.name);
        }
        return activityClassNames;
    }

    /**
     * @param context  上下文对象
     * @param window   需要设置的Window
     * @param widthP   宽度占屏幕宽度的比例，小于0表示保持默认
     * @param heightP  高度占屏幕宽度的比例，小于0表示保持默认
     */
    public static void setupWindowSize(Context context, Window window, float widthP, float heightP) {
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        // The display is fetched first, but a null window returns before anything changes.
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams p = window.getAttributes();
        Point point = new Point();
        d.getSize(point);
        int screenWidth = point.x;
        // Both dimensions are scaled from the screen width, and the cast truncates. For a
        // 1080-pixel-wide screen, widthP 0.8 gives 864 and heightP 0.5 gives 540. A negative ratio
        // keeps the window's current value.
        p.width = (widthP < 0) ? p.width : (int) (screenWidth * widthP);
        p.height = (heightP < 0) ? p.height : (int) (screenWidth * heightP);
        window.setAttributes(p);
    }

    /**
     * 设置让activity截屏失败
     *
     * @param activity activity
     */
    public static void screenSecureForActivity(@NonNull PbBaseActivity activity, boolean screenSecure) {

        // Passing false clears the flag at once and attaches no fragment.
        if (!screenSecure) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            return;
        }

        // Each call with true adds another headless fragment tagged "empty". Setting the listener
        // after commit works because commit only schedules the transaction.
        PbLifecycleFragment lifecycleFragment = new PbLifecycleFragment();
        activity.getFragmentManager()
                .beginTransaction()
                .add(lifecycleFragment, "empty")
                .commit();
        lifecycleFragment.setActivityLifeChangedListener(new PbInterfaceActivityLifeChanged() {
            @Override
            public void onActivityResume(Activity activity) {
                // The flag is on while the activity is resumed and cleared once it stops.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            @Override
            public void onActivityStop(Activity activity) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    public static void screenSecureForFragment(@NonNull PbBaseFragment fragment) {

        // The flag follows the boolean from the fragment's callback: true adds it and false clears
        // it. getActivity() must be non-null when the callback fires.
        fragment.setLifeChangedListenner(new PbInterfaceFragmentLifeChanged() {
            @Override
            public void onFragmentResumeChanged(boolean hidden) {
                if (hidden) {
                    fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });
    }
}
