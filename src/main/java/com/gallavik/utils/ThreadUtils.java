/*
 * Runs work on the main thread through one Handler bound to the main looper. It also repeats a
 * background task on its own single-thread scheduler and delivers each run's result or error back
 * on the main thread.
 */
package com.gallavik.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 主线程与定时任务工具
 */
public class ThreadUtils {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, synchronously. From any other thread it is
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * 后台单线程按固定频率执行 doInBackground，结果在主线程回调
     */
    public static <T> void executeBySingleAtFixRate(Task<T> task, long initialDelay, long period, TimeUnit unit) {
        ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
        pool.scheduleAtFixedRate(() -> {
            // A throw from doInBackground goes to onFail and the schedule keeps going. Without
            // this catch, one escaping throw would stop every later run of a fixed-rate task.
            try {
                T result = task.doInBackground();
                runOnUiThread(() -> task.onSuccess(result));
            } catch (Throwable t) {
                runOnUiThread(() -> task.onFail(t));
            }
        }, initialDelay, period, unit);
    }

    public abstract static class Task<T> {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);
    }
}
