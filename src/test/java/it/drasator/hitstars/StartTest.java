/*
 * These Robolectric tests cover the app's start-up and its connection handling against the server
 * object AppRun.standIn: the lobby loaded on phone and tablet, the version-check alert, and what
 * happens when the connection drops, the server stops or a login on another device closes the
 * session. startWithVersions edits the server's mobile_data before building AppRun and resets the
 * two version values in finally, so later tests see 153 and 1. dialogSaying then picks the
 * resulting alert out of every dialog shown so far. Every test sets app, which the @After method
 * stops.
 */
package it.drasator.hitstars;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Fragments.GameFragment;
import it.drasator.hitstars.Fragments.LoginFragment;
import stub.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // The adapter count is checked, not the grid's children, so games scrolled off screen
        // count too; the phone expects 9 and the tablet 10.
        assertEquals(9, ((RecyclerView) app.activity.findViewById(R.id.game_grid_view)).getAdapter().getItemCount());
        // texts gathers the text shown in the view tree, so a game name must be on screen in
        // capitals.
        assertTrue(AppRun.texts(app.activity.getWindow().getDecorView()).contains("TESORO DEL FARAONE"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletShowsTheLobbyAndTheLogin() {
        app = new AppRun();
        // The sw600dp landscape qualifier is what makes the app pick dual pane.
        assertTrue(HelperClass.isDualPane());
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);
        assertTrue(app.fragmentIn(R.id.right_side) instanceof LoginFragment);
        assertEquals(10, ((RecyclerView) app.activity.findViewById(R.id.game_grid_view)).getAdapter().getItemCount());
        assertTrue(AppRun.texts(app.activity.getWindow().getDecorView()).contains("BURRACO"));
    }

    /** Starts the app while the server asks for the given versions. */
    private AlertDialog startWithVersions(int latest, int required) throws Exception {
        // Calling AppRun.standIn() first lets the standIn field be used before any AppRun exists.
        AppRun.standIn();
        JSONObject versions = AppRun.standIn.data().getJSONObject("mobile_data");
        // The versions are put in before the app starts, so the app reads them during start-up.
        versions.put("s_and_vers", latest).put("s_and_req", required);
        try {
            app = new AppRun();
        } finally {
            // Reset to 153 and 1 whether or not the start throws.
            versions.put("s_and_vers", 153).put("s_and_req", 1);
        }
        // The version alert is found by the app name as its title or message.
        return dialogSaying(app.activity.getString(R.string.app_name));
    }

    /** The latest alert shown whose title or message is the text (the progress dialogs are alerts too). */
    private static AlertDialog dialogSaying(String text) {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title or message into the text null, so a dialog
            // without one never throws here.
            if (dialog instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                    || text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) {
                // Later matches overwrite earlier ones, so the most recent alert wins; with no
                // match the result is null, which the wait in
                // loginElsewhereSaysSoAndReturnsToLoggedOut relies on.
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    @Test
    public void newerVersionOffersTheUpdateLink() throws Exception {
        // Latest 154 with required 1 offers an optional update.
        AlertDialog dialog = startWithVersions(154, 1);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // The positive button must start a VIEW intent whose data is the server's s_and_link.
        Intent link = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(AppRun.standIn.data().getJSONObject("mobile_data").getString("s_and_link"), link.getDataString());
        // The negative button dismisses the alert.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void requiredVersionLocksTheApp() throws Exception {
        // Required equal to latest, both 154, forces the update: the alert can't be cancelled and
        // has no negative button.
        AlertDialog dialog = startWithVersions(154, 154);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app.activity).getNextStartedActivity().getAction());
        // The alert stays up after the link opens, so the app remains locked.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void emptySystemCurrencyStillOffersTheUpdate() throws Exception {
        AppRun.standIn();
        JSONObject website = AppRun.standIn.data().getJSONObject("website");
        JSONObject currency = website.getJSONObject("system_currency");
        // An empty system_currency object must not stop the update alert; the original object is
        // put back in finally.
        website.put("system_currency", new JSONObject());
        try {
            assertTrue(startWithVersions(154, 1).isShowing());
        } finally {
            website.put("system_currency", currency);
        }
    }

    @Test
    public void droppedConnectionReturnsToLoggedOut() {
        app = new AppRun();
        app.login();
        // After the drop, the wait needs both the logged-out state and the lobby in left_side.
        AppRun.standIn.dropConnections();
        AppRun.waitFor(() -> HelperClass.getLogged() == 0 && app.fragmentIn(R.id.left_side) instanceof GameFragment);
        assertEquals("Connessione con il server interrotta", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverUnreachableAfterADropShowsTheRetriesThenReturnsToLoggedOut() {
        app = new AppRun();
        app.login();
        // Stopping the server makes the reconnect attempts fail, which shows the retry toast.
        AppRun.standIn.stop();
        AppRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Impossibile contattare il server!"));
        // A new server on the same port lets the app reach it again, and even so the session ends.
        AppRun.standIn = StandIn.start(AppRun.standIn.port());
        AppRun.waitFor(() -> HelperClass.getLogged() == 0 && app.fragmentIn(R.id.left_side) instanceof GameFragment);
        assertEquals("Connessione con il server interrotta", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverBackAfterEveryRetryFailedIsReachedAgainAndTakesALogin() {
        app = new AppRun();
        app.login();
        AppRun.standIn.stop();
        // Here the server stays down until every retry has failed and the app has logged out.
        AppRun.waitFor(() -> HelperClass.getLogged() == 0 && app.fragmentIn(R.id.left_side) instanceof GameFragment);
        AppRun.standIn = StandIn.start(AppRun.standIn.port());
        // A non-null lastDeviceInfo shows the app reached the new server on its own before the
        // login is tried.
        AppRun.waitFor(() -> AppRun.standIn.game().lastDeviceInfo() != null);
        app.login();
        assertEquals(1, HelperClass.getLogged());
    }

    @Test
    public void turningThePhoneKeepsTheConnectionService() {
        app = new AppRun();
        // +land adds landscape to the current qualifiers, and configurationChange applies it to
        // the activity; no stopped service may be recorded.
        RuntimeEnvironment.setQualifiers("+land");
        app.controller.configurationChange();
        AppRun.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void loginElsewhereSaysSoAndReturnsToLoggedOut() {
        app = new AppRun();
        app.login();
        // The server pushes a close for the same username logged in elsewhere; the wait ends when
        // the alert with the logout message shows.
        AppRun.standIn.pushCloseConnectionNewUser("mario.rossi");
        AppRun.waitFor(() -> dialogSaying(app.activity.getString(R.string.logout_message_new_user)) != null);
        assertEquals(0, HelperClass.getLogged());
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);
    }
}
