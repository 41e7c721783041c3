/*
 * Lifecycle callbacks keep two pieces of static state. One is a weak reference to the last resumed
 * activity, cleared when that same activity pauses. The other is a count of started activities,
 * used by isInBackground. Each resume is also passed on to ActivityTracker. Neither value changes
 * unless this class is registered as the application's lifecycle callbacks.
 */
package com.gallavik.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 记录当前前台页面，并把每次 resume 交给 ActivityTracker
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * A weak reference, so a tracked activity can still be garbage-collected; getCurrentActivity
     * returns null between a pause and the next resume.
     */
    private static WeakReference<Activity> sCurrent = new WeakReference<>(null);
    /**
     * Zero means background, which is also the state before any activity has started.
     */
    private static int sStarted = 0;

    public static Activity getCurrentActivity() {
        return sCurrent.get();
    }

    public static boolean isInBackground() {
        return sStarted <= 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStarted++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sCurrent = new WeakReference<>(activity);
        ActivityTracker.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Identity check: if another activity resumed before this one paused, that other activity
        // stays current.
        if (sCurrent.get() == activity) {
            sCurrent = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStarted--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
