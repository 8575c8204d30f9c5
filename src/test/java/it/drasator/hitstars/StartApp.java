package it.drasator.hitstars;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app under Robolectric against the stand-in and prints
 * what the screen shows once the lobby is loaded. -Dtablet=true starts it with the tablet layout.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        if (Boolean.getBoolean("tablet")) {
            RuntimeEnvironment.setQualifiers("sw600dp-w1280dp-h800dp-land");
        }
        AppRun app = new AppRun();
        System.out.println("Screen: " + AppRun.texts(app.activity.getWindow().getDecorView()));
        RecyclerView grid = app.activity.findViewById(R.id.game_grid_view);
        StringBuilder games = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            games.append("\n  ").append(((TextView) grid.getChildAt(i).findViewById(R.id.game_name)).getText());
        }
        System.out.println("Games in the lobby (" + grid.getAdapter().getItemCount() + "):" + games);
        app.stop();
    }
}
