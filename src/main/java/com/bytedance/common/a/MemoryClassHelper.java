/*
 * Reports the large-heap memory class in megabytes from ActivityManager, or -1 below API level 11.
 */
package com.bytedance.common.a;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

public class MemoryClassHelper {
    static boolean initialized = false;


    @TargetApi(11)
    static class LargeMemoryApi {
        public static int getLargeMemoryClass(ActivityManager am) {
            return am.getLargeMemoryClass();
        }
    }

    public static int getLargeMemoryClass(ActivityManager am) { // 获取最大内存
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                return LargeMemoryApi.getLargeMemoryClass(am);
            } catch (Throwable t) {
                // Any Throwable from the call also maps to -1.
                return -1;
            }
        }
        return -1;
    }
}
