/*
 * Runs once when the process starts, before any activity. It calls FontsOverride for the "DEFAULT"
 * and "DEFAULT_BOLD" names with the Roboto font strings, then registers RCActivityLifecycleHandler
 * for all activity lifecycle events.
 */
package it.drasator.hitstars;

import android.support.multidex.MultiDexApplication;

import it.drasator.hitstars.Util.FontsOverride;

public class HSApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        FontsOverride.setDefaultFont(this, "DEFAULT", getString(R.string.font_roboto_regular));
        FontsOverride.setDefaultFont(this, "DEFAULT_BOLD", getString(R.string.font_roboto_bold));

        registerActivityLifecycleCallbacks(new RCActivityLifecycleHandler(getApplicationContext()));
    }

}
