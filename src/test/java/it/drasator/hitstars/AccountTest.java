/*
 * Robolectric tests of the login path on a phone layout and on a tablet layout chosen by sw600dp
 * landscape qualifiers. Each test drives the app through AppRun, then checks which fragment sits
 * in left_side or right_side and whether HelperClass.getLogged() reads 1 (logged in) or 0. Each
 * test builds its own AppRun, and the @After method stops it. Two tests check that a LoginFragment
 * already on screen, with text typed in it, is kept rather than replaced while the app later
 * updates or reconnects.
 */
package it.drasator.hitstars;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Fragments.GameFragment;
import it.drasator.hitstars.Fragments.LoggedMenuFragment;
import it.drasator.hitstars.Fragments.LoginFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AppRun app;

    @After
    public void stop() {
        // Runs after every test and uses app without a check, so each test must assign app first.
        app.stop();
    }

    @Test
    public void phoneLogsInToTheLoggedMenu() {
        app = new AppRun();
        app.login();
        assertEquals(1, HelperClass.getLogged());
        assertTrue(app.fragmentIn(R.id.left_side) instanceof LoggedMenuFragment);
    }

    /**
     * With the tablet qualifiers the lobby stays in left_side and the logged menu opens in
     * right_side, where the phone uses left_side alone.
     */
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

    @Test
    public void loginOpenedBeforeTheHomesUpdateStays() {
        app = new AppRun(false);
        LoginFragment login = app.openLogin();
        ((EditText) login.getView().findViewById(R.id.username_edit_text)).setText("mario.rossi");
        // Ten idle seconds give the home's update time to run; the same LoginFragment instance and
        // its typed username must survive it.
        AppRun.idleFor(Duration.ofSeconds(10));
        assertSame(login, app.fragmentIn(R.id.left_side));
        assertEquals("mario.rossi", ((EditText) login.getView().findViewById(R.id.username_edit_text)).getText().toString());
    }

    /** A login typed while the app reconnects after a drop: its form stays, and it logs in. */
    private void loginTypedAfterADropLogsIn(int pane) {
        app = new AppRun();
        app.login();
        AppRun.standIn.dropConnections();
        // Waits until the drop has logged the app out and put the lobby back in left_side before a
        // new login is opened.
        AppRun.waitFor(() -> HelperClass.getLogged() == 0 && app.fragmentIn(R.id.left_side) instanceof GameFragment);
        // Cleared so that the wait below sees the flag only once the service has set it again
        // after reconnecting.
        HelperClass.setInitAppBoolean(false);
        LoginFragment login = app.openLogin();
        ((EditText) login.getView().findViewById(R.id.username_edit_text)).setText("mario.rossi");
        ((EditText) login.getView().findViewById(R.id.password_edit_text)).setText("Password1!");
        AppRun.waitFor(HelperClass::isInitAppBoolean); // the service has reconnected and told the app
        // The form's pane differs: left_side on the phone, right_side on the tablet.
        assertSame(login, app.fragmentIn(pane));
        login.getView().findViewById(R.id.login_button).performClick();
        AppRun.waitFor(() -> app.fragmentIn(pane) instanceof LoggedMenuFragment);
        assertEquals(1, HelperClass.getLogged());
    }

    @Test
    public void phoneLoginTypedAfterADropLogsIn() {
        loginTypedAfterADropLogsIn(R.id.left_side);
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletLoginTypedAfterADropLogsIn() {
        loginTypedAfterADropLogsIn(R.id.right_side);
    }
}
