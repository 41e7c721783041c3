package com.gallavik.utils;

import com.gallavik.Callback;
import com.gallavik.Xlab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one asset by name into a directory, streaming it in 8 KB chunks. It calls the callback
 * only after a successful copy.
 */
public class AssetsUtils {
    private static final String TAG = "AssetsUtils.";

    /**
     * 把 assets 中的文件复制到应用专属外部存储，targetDir 为空时用默认目录
     */
    public static void copyFileToSD(String assetName, String targetDir, Callback done) {
        // Only null selects the app's external files directory. Any other value is used as a path
        // as given.
        File dir = targetDir == null ? Xlab.getContext().getExternalFilesDir(null) : new File(targetDir);
        File target = new File(dir, assetName);
        try (InputStream in = Xlab.getContext().getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            LogUtils.d(TAG + "copy " + assetName + " to " + target);
        } catch (Exception e) {
            LogUtils.e(TAG + "copy " + assetName + " error,e=" + e);
            return;
        }
        if (done != null) {
            done.callback();
        }
    }
}
