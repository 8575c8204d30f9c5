package it.drasator.hitstars;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Fragments.GameFragment;
import it.drasator.hitstars.Fragments.LoggedMenuFragment;
import it.drasator.hitstars.Fragments.LoginFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AppRun app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void phoneLogsInToTheLoggedMenu() {
        app = new AppRun();
        app.login();
        assertEquals(1, HelperClass.getLogged());
        assertTrue(app.fragmentIn(R.id.left_side) instanceof LoggedMenuFragment);
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletLogsInBesideTheLobby() {
        app = new AppRun();
        app.login();
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);
        assertTrue(app.fragmentIn(R.id.right_side) instanceof LoggedMenuFragment);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() {
        app = new AppRun();
        app.login("mario.rossi", "sbagliata");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, HelperClass.getLogged());
        assertTrue(app.fragmentIn(R.id.left_side) instanceof LoginFragment);
    }
}
