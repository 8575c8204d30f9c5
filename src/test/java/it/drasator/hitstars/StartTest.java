package it.drasator.hitstars;

import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Fragments.GameFragment;
import it.drasator.hitstars.Fragments.LoginFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppRun app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void phoneShowsTheLobbyWithTheServersGames() {
        app = new AppRun();
        assertFalse(HelperClass.isDualPane());
        assertNotNull(HelperClass.getToken());
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);
        assertEquals(9, ((RecyclerView) app.activity.findViewById(R.id.game_grid_view)).getAdapter().getItemCount());
        assertTrue(AppRun.texts(app.activity.getWindow().getDecorView()).contains("TESORO DEL FARAONE"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletShowsTheLobbyAndTheLogin() {
        app = new AppRun();
        assertTrue(HelperClass.isDualPane());
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);
        assertTrue(app.fragmentIn(R.id.right_side) instanceof LoginFragment);
        assertEquals(10, ((RecyclerView) app.activity.findViewById(R.id.game_grid_view)).getAdapter().getItemCount());
        assertTrue(AppRun.texts(app.activity.getWindow().getDecorView()).contains("BURRACO"));
    }
}
