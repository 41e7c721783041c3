/*
 * Checks whether the game expects an expansion file and whether that file is present in the app's
 * obb directory; init only logs the first check.
 */
package com.gallavik.game;

import android.content.Context;

import com.gallavik.Config;
import com.gallavik.Xlab;
import com.gallavik.hcrzzrr.BuildConfig;
import com.gallavik.utils.LogUtils;

import java.io.File;

/**
 * 游戏 SDK：初始化与扩展文件（obb）检查
 */
public class GameSDK {
    private static final String TAG = "GameSDK.";

    public static void init(Context context) {
        LogUtils.d(TAG + "init,checkObb=" + checkObb());
    }

    /**
     * 游戏是否带扩展文件：清单 meta-data AS_NEED_OBB 为 "true"，本包没有
     */
    public static boolean checkObb() {
        // Putting the constant first in equals makes a missing value read as false.
        return "true".equals(Config.getId("AS_NEED_OBB"));
    }

    /**
     * 扩展文件是否已在应用的 obb 目录中
     */
    public static boolean checkObbEnd() {
        Context context = Xlab.getContext();
        // The file name follows the pattern main.<versionCode>.<package>.obb; for version code 12
        // it is main.12.<package>.obb.
        File obb = new File(context.getObbDir(),
                "main." + BuildConfig.VERSION_CODE + "." + context.getPackageName() + ".obb");
        LogUtils.d(TAG + "checkObbEnd," + obb + " exists=" + obb.exists());
        return obb.exists();
    }
}
