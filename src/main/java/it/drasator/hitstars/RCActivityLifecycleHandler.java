/*
 * Tracks activity lifecycle events for the whole app. A synchronized set holds live activities,
 * and CustomService is stopped when the last one is destroyed outside a configuration change.
 * Counters of starts, stops, resumes and pauses back the static isApplicationVisible and
 * isApplicationInForeground checks. All state is static, so it is shared by every instance, and
 * each new instance replaces the stored context.
 */
package it.drasator.hitstars;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import it.drasator.hitstars.Connection.CustomService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RCActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static Context _context;
    /**
     * The counters only grow. The app counts as visible while starts exceed stops; for example, 3
     * starts and 2 stops means one activity is still started.
     */
    private static int resumed = 0;
    private static int paused = 0;
    private static int started = 0;
    private static int stopped = 0;
    private static Set<Activity> _activities = Collections.synchronizedSet(new HashSet<>());

    public RCActivityLifecycleHandler(Context context) {
        _context = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Entries are the activities themselves, so two live instances of one activity are two entries.
        _activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        _activities.remove(activity);
        // Once no tracked activity remains, CustomService is stopped, unless the activity is being
        // recreated (a rotation), since its new instance is created just after.
        if (_activities.isEmpty() && !activity.isChangingConfigurations()) {
            Intent intent = new Intent(_context, CustomService.class);
            _context.stopService(intent);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
        Log.w("test", "application is in foreground: " + (resumed > paused));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        //No-op
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
        Log.w("test", "application is visible: " + (started > stopped));
    }

    /**
     * Returns false before any activity has started, since both counters are then 0.
     */
    public static boolean isApplicationVisible() {
        return started > stopped;
    }

    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }
}
