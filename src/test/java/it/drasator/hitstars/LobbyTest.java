/*
 * Robolectric tests that drive the lobby through AppRun: the latest, promo, provider and live
 * filters, the search box, launching games on phone and tablet layouts, and the nickname prompt
 * shown before a launch. Each test builds a fresh AppRun, may log in, and reads the grid through
 * games() and tile(), which scroll the RecyclerView so that every position gets bound. A launch is
 * followed by openGame(), which takes the started Intent from the main activity's shadow and
 * builds the HTML5GameFragment activity by hand. closeGame() undoes that and brings the main
 * activity back. The @After hook closes any game left open, stops the app and puts back a nickname
 * that the nickname test changed in the account data it shares with later tests.
 */
package it.drasator.hitstars;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Fragments.GameFragment;
import it.drasator.hitstars.Fragments.HTML5GameFragment;
import it.drasator.hitstars.Fragments.LoginFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    private AppRun app;
    /**
     * The game screen's controller. openGame() sets it and closeGame() clears it, so it is
     * non-null only while a test leaves a game open.
     */
    private ActivityController<HTML5GameFragment> game;
    /** The stand-in's accounts live as long as the JVM: the nickname test gives luca.verdi's back. */
    private String lucaNickname;

    /**
     * The game activity is torn down before the app it was started from. The nickname is written
     * back last, so the next test in the same JVM sees the account as it was.
     */
    @After
    public void stop() throws Exception {
        if (game != null) {
            game.pause().stop().destroy();
        }
        app.stop();
        // Only the nickname test sets this field, so every other test skips the write-back.
        if (lucaNickname != null) {
            AppRun.standIn.game().account("luca.verdi").put("nickname", lucaNickname);
        }
    }

    // ---- job 15: the lobby

    @Test
    public void latestPromoAndSearchPickAndOrderTheGames() {
        app = new AppRun();
        View lobby = app.fragmentIn(R.id.left_side).getView();
        lobby.findViewById(R.id.filtro_latest_layout).performClick();
        // The latest filter gives four titles in this order, so the test checks the order as well
        // as which games appear.
        assertEquals(Arrays.asList("TESORO DEL FARAONE", "STELLA CADENTE", "ROULETTE EUROPEA", "LIVE ROULETTE E PUNTOBANCO"), games());

        lobby.findViewById(R.id.filtro_promo_layout).performClick();
        assertEquals(Arrays.asList("FRUTTI D'ORO", "STELLA CADENTE", "SCOPONE", "BLACKJACK LIVE"), games());

        // Tapping promo a second time turns that filter off, so the search runs over the whole
        // list. A lowercase "jack" matching uppercase titles shows that the match ignores case.
        lobby.findViewById(R.id.filtro_promo_layout).performClick();
        ((EditText) lobby.findViewById(R.id.filtro_ricerca)).setText("jack");
        assertEquals(Arrays.asList("BLACKJACK CLASSICO", "BLACKJACK LIVE"), games());
    }

    @Test
    public void emptyingTheSearchBoxShowsEveryGameAgain() {
        app = new AppRun();
        // The unfiltered titles are captured before any search, for comparison once the box is
        // empty again.
        List<String> all = games();
        EditText search = app.fragmentIn(R.id.left_side).getView().findViewById(R.id.filtro_ricerca);
        search.setText("nessun gioco");
        assertEquals(0, games().size());
        // Setting the text to empty in one step must bring back the full list in its first order.
        search.setText("");
        assertEquals(all, games());

        search.setText("Scopa");
        // Deleting one character at a time goes through every shorter text down to empty, not only
        // a single change to "".
        while (search.length() > 0) {
            search.getText().delete(search.length() - 1, search.length());
        }
        assertEquals(all, games());
    }

    @Test
    public void providerPageAndCategoryButtonsFilterTheGames() {
        app = new AppRun();
        View lobby = app.fragmentIn(R.id.left_side).getView();
        View pager = lobby.findViewById(R.id.pager);
        // Each swipe moves the provider pager one page on: the first swipe leaves one game and the
        // second leaves three.
        swipeLeft(pager);
        assertEquals(Arrays.asList("TESORO DEL FARAONE"), games());
        swipeLeft(pager);
        assertEquals(Arrays.asList("FRUTTI D'ORO", "BLACKJACK LIVE", "BACCARAT LIVE"), games());

        // A provider page shows the extra filter row, and its live filter narrows that provider's
        // three games to one.
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.other_filter_layout).getVisibility());
        lobby.findViewById(R.id.filtro_live_layout).performClick();
        assertEquals(Arrays.asList("FRUTTI D'ORO"), games());
    }

    @Test
    public void funSwitchTouchedFirstKeepsTheGamesMarksThemDemoAndLaunchesInFunMode() {
        app = new AppRun();
        app.login();
        // The fun switch is touched before anything else in the lobby. The grid keeps its 9 games,
        // and the first tile shows its demo image.
        lobby().getView().findViewById(R.id.no_credit_switch).performClick();
        assertEquals(9, games().size());
        RecyclerView grid = app.activity.findViewById(R.id.game_grid_view);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.game_demo_image).getVisibility());

        tap("TESORO DEL FARAONE");
        openGame();
        WebView page = game.get().findViewById(R.id.html5_webview);
        // The WebView gets its URL after the activity is set up, so the check polls until a URL
        // has been loaded.
        AppRun.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The fun launch expects mode=2 in the URL, where the ordinary launch in the phone test
        // expects mode=1.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/game/101.html?mode=2"));
    }

    // ---- job 16: launching a game

    @Test
    public void loggedOutLaunchAsksToLogIn() {
        app = new AppRun();
        // No login was done, so the tap must open the login screen with a toast and start no
        // activity.
        tap("TESORO DEL FARAONE");
        assertEquals("Attenzione. Per lanciare il gioco devi prima aver effettuato il login", ShadowToast.getTextOfLatestToast());
        assertTrue(app.fragmentIn(R.id.left_side) instanceof LoginFragment);
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void phoneLaunchShowsTheGamePageAndExitReturnsToTheLobby() {
        app = new AppRun();
        app.login();
        lobby();
        tap("TESORO DEL FARAONE");
        openGame();
        WebView page = game.get().findViewById(R.id.html5_webview);
        AppRun.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/game/101.html?mode=1"));
        // While the game is open, the account's open_products list on the server holds "4".
        assertTrue(openProducts("mario.rossi").contains("4"));

        // The device info is kept by reference so the wait below can tell when the server has
        // taken a newer one, that is, when the exit has reached it, before open products are
        // checked.
        Object deviceInfo = AppRun.standIn.game().lastDeviceInfo();
        game.get().findViewById(R.id.load_exit_button).performClick();
        closeGame();
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);
        assertEquals(9, games().size());
        AppRun.waitFor(() -> AppRun.standIn.game().lastDeviceInfo() != deviceInfo);
        // "[]" means the list is present but empty. An absent list would print as "null" through
        // String.valueOf.
        assertEquals("[]", openProducts("mario.rossi"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletLaunchShowsTheGamePageAndBackReturnsToTheLobby() {
        app = new AppRun();
        app.login();
        tap("STELLA CADENTE");
        openGame();
        WebView page = game.get().findViewById(R.id.html5_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/game/103.html?mode=1"));

        Object deviceInfo = AppRun.standIn.game().lastDeviceInfo();
        // On the tablet layout the system back on the game screen closes it, where the phone test
        // uses the exit button.
        game.get().onBackPressed();
        closeGame();
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);
        assertEquals(10, games().size());
        AppRun.waitFor(() -> AppRun.standIn.game().lastDeviceInfo() != deviceInfo);
        assertEquals("[]", openProducts("mario.rossi"));
    }

    @Test
    public void gameWithoutDataClosesTheProgressAndStaysInTheLobby() {
        app = new AppRun();
        app.login();
        lobby();
        // The tile is clicked without tap(), which would idle first, so the progress dialog can
        // still be seen showing before the load fails.
        tile("BLACKJACK CLASSICO").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Il gioco è momentaneamente non disponibile", ShadowToast.getTextOfLatestToast());
        // The failed load must close the progress dialog as well as show the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    // ---- job 17: the nickname asked at launch

    @Test
    public void nicknameAskedAtLaunchIsCheckedSentAndTheGameOpens() {
        app = new AppRun();
        // The current nickname is saved before login so that stop() can restore it whatever
        // happens below.
        lucaNickname = AppRun.standIn.game().account("luca.verdi").optString("nickname");
        app.login("luca.verdi", "Verdi!2019");
        lobby();
        tap("SCOPONE");
        View panel = app.activity.findViewById(R.id.nickname);
        AppRun.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        EditText nickname = panel.findViewById(R.id.nickname_edit_text);
        View confirm = panel.findViewById(R.id.conferma);
        // Validation runs on each change of the text: this value keeps the confirm button disabled
        // and sets an error on the field.
        nickname.setText("luca_v");
        assertFalse(confirm.isEnabled());
        assertNotNull(nickname.getError());
        // An accepted value enables confirm and clears the error.
        nickname.setText("Luca2019");
        assertTrue(confirm.isEnabled());
        assertNull(nickname.getError());

        confirm.performClick();
        // Confirming hides the panel, and the game then starts. The server's account must hold the
        // new nickname.
        assertEquals(View.GONE, panel.getVisibility());
        openGame();
        assertEquals("Luca2019", AppRun.standIn.game().account("luca.verdi").optString("nickname"));
        WebView page = game.get().findViewById(R.id.html5_webview);
        AppRun.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/game/120.html"));
    }

    // ---- helpers

    /** The products of the games the server holds open for the account. */
    private static String openProducts(String username) {
        // optJSONArray gives null when the key is missing, and String.valueOf turns that into
        // "null", so an empty list and a missing one can be told apart.
        return String.valueOf(AppRun.standIn.game().account(username).optJSONArray("open_products"));
    }

    /** The titles of the grid, in order (scrolling through it). */
    private List<String> games() {
        // The settle runs first so that filter and search changes still pending on the main thread
        // reach the adapter before it is read.
        AppRun.settle();
        RecyclerView grid = app.fragmentIn(R.id.left_side).getView().findViewById(R.id.game_grid_view);
        List<String> titles = new ArrayList<>();
        // The loop runs over the adapter count, not the grid's children, because a RecyclerView
        // binds only the rows on screen. tile() scrolls each position into view.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) tile(grid, i).findViewById(R.id.game_name)).getText().toString());
        }
        return titles;
    }

    /** The tile at the position, scrolled into view. */
    private static View tile(RecyclerView grid, int position) {
        // The grid scrolls only when the position has no bound holder. After 50 ms of idling the
        // layout has bound it, and if it is still null the next line fails with a
        // NullPointerException.
        if (grid.findViewHolderForAdapterPosition(position) == null) {
            grid.scrollToPosition(position);
            AppRun.idleFor(Duration.ofMillis(50));
        }
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the game's tile in the grid. */
    private void tap(String title) {
        tile(title).performClick();
        // The idle lets the work the click posted run before the test checks its result.
        AppRun.idle();
    }

    /** The game's tile in the grid, scrolled into view. */
    private View tile(String title) {
        RecyclerView grid = app.fragmentIn(R.id.left_side).getView().findViewById(R.id.game_grid_view);
        // This is a linear scan in adapter order that returns the first tile whose name equals the
        // title exactly. It fails with an AssertionError when no tile matches.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View tile = tile(grid, i);
            if (((TextView) tile.findViewById(R.id.game_name)).getText().toString().equals(title)) {
                return tile;
            }
        }
        throw new AssertionError("no game " + title);
    }

    /** A finger swipe from right to left across the provider pager. */
    private void swipeLeft(View pager) {
        // Four events share one down time and are spaced 10 ms apart, moving at mid height from
        // 80% to 20% of the width, so the pager reads a leftward drag and turns to the next page.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * 0.6f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.4f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
        // The settle lets the pager finish snapping to its page and the grid refresh for that
        // provider.
        AppRun.settle();
    }

    /** The lobby from the phone's sliding menu (on a tablet it stays beside the account pane). */
    private GameFragment lobby() {
        // On a dual-pane layout the lobby already sits in left_side. On a phone the sliding menu
        // is opened, and its first child is tapped to show the lobby.
        if (!HelperClass.isDualPane()) {
            app.activity.findViewById(R.id.sliding_menu_image).performClick();
            AppRun.settle();
            ((android.view.ViewGroup) app.activity.findViewById(R.id.sliding_menu)).getChildAt(0).performClick();
            AppRun.settle();
        }
        Fragment lobby = app.fragmentIn(R.id.left_side);
        assertTrue(lobby instanceof GameFragment);
        return (GameFragment) lobby;
    }

    /** Waits for the app to start the game screen and starts it from that intent, as the phone does. */
    private void openGame() {
        // A one-element array lets the lambda hand the Intent out, since captured locals must be
        // effectively final.
        Intent[] started = new Intent[1];
        AppRun.waitFor(() -> {
            // Each poll settles first, so the launch that the click posted can run and start the
            // activity.
            AppRun.settle();
            started[0] = shadowOf(app.activity).getNextStartedActivity();
            return started[0] != null;
        });
        assertEquals(HTML5GameFragment.class.getName(), started[0].getComponent().getClassName());
        // The main activity is paused, the game is created, started and resumed, and then the main
        // activity is stopped. This is the order the system uses when a new screen covers an old
        // one.
        app.controller.pause();
        game = Robolectric.buildActivity(HTML5GameFragment.class, started[0]).setup();
        app.controller.stop();
    }

    /** The game screen finished: the lobby comes back, as on the phone. */
    private void closeGame() {
        // The game must have finished itself. The main activity then restarts and resumes before
        // the game is destroyed, the order used when returning to a covered screen.
        assertTrue(game.get().isFinishing());
        app.controller.restart().resume();
        game.pause().stop().destroy();
        game = null;
        AppRun.settle();
    }
}
