package it.drasator.hitstars;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.classic.ijkplayer.VideoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Fragments.ClassificaHistoryFragment;
import it.drasator.hitstars.Fragments.GameFragment;
import it.drasator.hitstars.Fragments.HTML5GameFragment;
import it.drasator.hitstars.Fragments.InfoPromoFragment;
import it.drasator.hitstars.Fragments.PrivilegeFragment;
import it.drasator.hitstars.Fragments.PromoFragment;
import it.drasator.hitstars.Fragments.RankingFragment;
import it.drasator.hitstars.Fragments.RulesFragment;
import it.drasator.hitstars.Object.SlidingMenuObject;
import it.drasator.hitstars.Object.TopBarNavigation;
import it.drasator.hitstars.Object.WirexLobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveAndPromoTest {

    /**
     * The title of the Wirex tile in the games lobby, which openWirex and the pending-session test
     * tap.
     */
    private static final String WIREX = "LIVE ROULETTE E PUNTOBANCO";

    /**
     * Set by every test; stop dereferences it, so a test that never creates an AppRun would fail
     * in stop.
     */
    private AppRun app;
    /** The activities the app started over MainActivity, the newest first. */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /**
     * Set by next when it stops MainActivity behind the first started activity, and cleared by
     * backToMain once MainActivity is resumed.
     */
    private boolean mainStopped;
    /** Puts back what the test changed in the stand-in's data. */
    private final List<Runnable> undo = new ArrayList<>();

    @After
    public void stop() {
        // The newest activities go first, because started keeps the most recent at index 0.
        for (ActivityController<? extends Activity> c : started) {
            c.pause().stop().destroy();
        }
        if (mainStopped) {
            // MainActivity is resumed again here so that AppRun.stop can pause, stop and destroy
            // it like an activity that is on screen.
            app.controller.restart().resume();
        }
        app.stop();
        for (Runnable r : undo) {
            r.run();
        }
    }

    // ------------------------------------------------------------------ 18 live tables

    @Test
    public void phoneWirexLobbyShowsLimitsAndClosedTablesAndATableOpensItsVideo() throws Exception {
        // Marks the perla11 device as not opened for this test, so the puntobanco side shows no
        // limit, is drawn at half opacity and a tap on it starts nothing.
        setData(live().getJSONObject("wirex_opened"), "perla11", false);
        WirexLobby lobby = openWirex("luca.verdi", "Verdi!2019");
        TextView rouletteMoney = lobby.findViewById(R.id.lobby_roulette_money);
        // With more than one roulette limit, the lobby first shows the lowest one.
        assertEquals("Puntata min € 1 - max € 500", rouletteMoney.getText().toString());
        TextView puntobancoMoney = lobby.findViewById(R.id.lobby_puntobanco_money);
        assertFalse(puntobancoMoney.getText().toString().contains("€"));
        assertEquals(0.5f, puntobancoMoney.getAlpha(), 0);
        lobby.getPuntobancoLobby().performClick();
        AppRun.settle();
        // The closed table's tap leaves no started activity, even after a second of the app's
        // clock.
        assertNull(shadowOf(app.activity).peekNextStartedActivity());

        // More steps the roulette limit from 1–500 to 5–2000, and the gameId that the table then
        // sends ends in perla012 rather than perla011.
        lobby.getRouletteMore().performClick();
        assertEquals("Puntata min € 5 - max € 2000", rouletteMoney.getText().toString());
        lobby.getRouletteLobby().performClick();
        VideoActivity video = next(VideoActivity.class).get();
        assertEquals(stand("/live/video/perla01"), videoUri(video));
        // %3D and %26 are the URL-encoded = and &, so the page URL carries
        // utenteOriginatingUId=103 and gameId=perla012.
        assertTrue(video.getIntent().getStringExtra("pageUrl").endsWith("utenteOriginatingUId%3D103%26gameId%3Dperla012"));
    }

    @Test
    public void oneRouletteLimitLeavesMoreOffAndATapOpensItsTable() throws Exception {
        // Leaves one limit per table: perla01 for roulette at 1–500 and perla11 for puntobanco at
        // 2–1000.
        setData(live(), "wirex_tables", new JSONArray("[{\"deviceName\": \"perla01\", \"gameId\": \"perla011\", \"min\": 1, \"max\": 500},"
                + " {\"deviceName\": \"perla11\", \"gameId\": \"perla111\", \"min\": 2, \"max\": 1000}]"));
        WirexLobby lobby = openWirex("luca.verdi", "Verdi!2019");
        assertFalse(lobby.getRouletteMore().isEnabled());
        // A real touch is used rather than performClick, which would fire even on the disabled
        // button; the limit must stay at 1–500.
        touch(lobby.getRouletteMore());
        assertEquals("Puntata min € 1 - max € 500", ((TextView) lobby.findViewById(R.id.lobby_roulette_money)).getText().toString());
        lobby.getRouletteLobby().performClick();
        assertTrue(next(VideoActivity.class).get().getIntent().getStringExtra("pageUrl").endsWith("utenteOriginatingUId%3D103%26gameId%3Dperla011"));
    }

    @Test
    public void pendingWirexSessionAsksToContinueAndContinueOpensTheLeftTable() throws Exception {
        openWirex("mario.rossi", "Password1!");
        AppRun.waitFor(() -> dialogTitled("Live Roulette Pro") != null);
        AlertDialog dialog = dialogTitled("Live Roulette Pro");
        assertTrue(dialog.isShowing());
        assertEquals("Continua a giocare", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Chiudi", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VideoActivity video = next(VideoActivity.class).get();
        assertEquals(stand("/live/video/perla01"), videoUri(video));
        // Continuing opens the left (roulette) table for mario.rossi, whose id in the URL is 101.
        assertTrue(video.getIntent().getStringExtra("pageUrl").endsWith("utenteOriginatingUId%3D101%26gameId%3Dperla012"));
    }

    @Test
    public void closingThePendingWirexSessionEndsItForTheNextVisit() throws Exception {
        // Gives user 103 a ticket on perla111 for this test, which makes the lobby ask about a
        // pending Puntobanco session.
        setData(live().getJSONObject("wirex_tickets"), "103", new JSONArray().put("perla111"));
        openWirex("luca.verdi", "Verdi!2019");
        AppRun.waitFor(() -> dialogTitled("Puntobanco") != null);
        // The negative button is Chiudi, which ends the session.
        dialogTitled("Puntobanco").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertFalse(dialogTitled("Puntobanco").isShowing());

        // HTML5GameFragment is built as an activity by next, and it is the newest entry in
        // started.
        HTML5GameFragment game = (HTML5GameFragment) started.get(0).get();
        // The exit button finishes the game activity; backToMain asserts that before it destroys
        // it.
        game.findViewById(R.id.load_exit_button).performClick();
        backToMain();
        // Only one Wirex game activity is started per visit, so the lobby of this second visit
        // comes from a fresh next call.
        tapGame(WIREX);
        WirexLobby lobby = next(HTML5GameFragment.class).get().findViewById(R.id.html5_wirex_lobby);
        // The tables' answer is in once the limit text shows a euro sign.
        AppRun.waitFor(() -> ((TextView) lobby.findViewById(R.id.lobby_roulette_money)).getText().toString().contains("€"));
        // The open-tables request follows the tables' answer: half a second for its answer.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            AppRun.idle();
        }
        // dialogTitled returns the last Puntobanco dialog shown; if the second visit had raised a
        // new one, it would still be showing.
        assertFalse(dialogTitled("Puntobanco").isShowing());
    }

    @Test
    public void theTappedLiveGamesStreamsReachTheVideoNotTheLastLiveGamesOfTheList() throws Exception {
        AppRun.standIn();
        // The games are copied through their JSON text so that setData keeps the unchanged array
        // for the undo step.
        JSONArray games = new JSONArray(AppRun.standIn.data().getJSONArray("games").toString());
        // A second live game, placed after the Wirex one, whose link_play and link_fan lead to
        // pb01 and pb11 instead of perla01 and perla11.
        games.put(new JSONObject("{\"id\": 231, \"name\": \"Puntobanco Live\", \"thumbnail\": \"wirex_pb.png\", \"is_mobile\": 1,"
                + " \"category\": {\"id\": 4, \"name\": \"Live\"}, \"family\": {\"id\": 6, \"name\": \"Casinò live\"},"
                + " \"ext_product_id\": 8, \"ext_game_id\": \"wirex_pb\", \"link_play\": \"{base}/live/video/pb01\","
                + " \"link_fan\": \"{base}/live/video/pb11\", \"sort\": 12, \"promo_sort\": 0, \"latest_sort\": 0,"
                + " \"ext_third_part\": 7, \"ratio\": \"16:9\"}"));
        setData(AppRun.standIn.data(), "games", games);
        // The next start downloads the lobby again, now with a second live game after the tapped one.
        HelperClass.setArrayImageGame(null);
        // Clears the lobby again after the test, so the next test downloads the games from the
        // restored data.
        undo.add(() -> HelperClass.setArrayImageGame(null));
        WirexLobby lobby = openWirex("luca.verdi", "Verdi!2019");
        lobby.getPuntobancoLobby().performClick();
        // The puntobanco tap must play the tapped game's perla11 stream, not pb11 from the live
        // game added last.
        assertEquals(stand("/live/video/perla11"), videoUri(next(VideoActivity.class).get()));
    }

    @Test
    public void blackjackLobbyListsItsTablesAndATapOpensOne() throws Exception {
        // The blackjack lobby is reached from the phone's menu, after logging in as luca.verdi.
        app = new AppRun();
        app.login("luca.verdi", "Verdi!2019");
        openFromMenu("Giochi");
        tapGame("BLACKJACK LIVE");
        HTML5GameFragment game = next(HTML5GameFragment.class).get();
        GridView tables = game.findViewById(R.id.html5_new_medialive_bj_lobby);
        assertEquals(View.VISIBLE, tables.getVisibility());
        assertEquals(3, tables.getAdapter().getCount());
        assertEquals("[VIP, Limiti: € 25 - € 2500, Aperto 24 ore su 24]", AppRun.texts(tables.getAdapter().getView(0, null, tables)).toString());
        assertEquals("[Venezia, Limiti: € 1 - € 200, Aperto dalle 18:00 alle 4:00]", AppRun.texts(tables.getAdapter().getView(2, null, tables)).toString());
        // a closed table's row, recycled for an open one, shows it at full opacity again
        View recycled = tables.getAdapter().getView(0, tables.getAdapter().getView(2, null, tables), tables);
        // Row 0 reuses row 2's view, which was built for a closed table, and must show it at full
        // opacity.
        assertEquals(1f, recycled.findViewById(R.id.wirex_bj_lobby_image).getAlpha(), 0f);

        WebView page = game.findViewById(R.id.html5_webview);
        // A tap on row 2, the closed table, loads no page even after a second of the app's clock.
        tables.performItemClick(tables.getAdapter().getView(2, null, tables), 2, 2);
        AppRun.settle();
        assertNull(shadowOf(page).getLastLoadedUrl());
        tables.performItemClick(tables.getAdapter().getView(0, null, tables), 0, 0);
        AppRun.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(stand("/game/N386.html")));
        // Once a table is open, the web page replaces the grid of tables.
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, tables.getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletWirexLobbyOpensATablesVideo() throws Exception {
        // On a tablet openWirex skips the menu, because the games lobby is already in the left
        // pane.
        WirexLobby lobby = openWirex("luca.verdi", "Verdi!2019");
        // The puntobanco table perla11 shows its only limit, 2–1000.
        assertEquals("Puntata min € 2 - max € 1000", ((TextView) lobby.findViewById(R.id.lobby_puntobanco_money)).getText().toString());
        lobby.getPuntobancoLobby().performClick();
        VideoActivity video = next(VideoActivity.class).get();
        assertEquals(stand("/live/video/perla11"), videoUri(video));
        assertTrue(video.getIntent().getStringExtra("pageUrl").endsWith("utenteOriginatingUId%3D103%26gameId%3Dperla111"));
    }

    // ------------------------------------------------------------------ 19 promotions

    @Test
    public void phonePromotionsListTheCurrentOnesAndOneOpensWithItsImage() {
        app = new AppRun();
        // Hot Hit is the menu entry that opens the promotions list.
        openFromMenu("Hot Hit");
        assertTrue(app.fragmentIn(R.id.left_side) instanceof PromoFragment);
        RecyclerView list = app.activity.findViewById(R.id.promo_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("[CASINÒ, BONUS DI BENVENUTO, Scade il 31/12/2099]", row(list, 0).toString());
        assertEquals("[HITSTARS, GIRI GRATIS, Scade il 31/12/2099]", row(list, 2).toString());

        // Tapping a row replaces the list in the left pane with that promotion's details.
        tap(list, "BONUS DI BENVENUTO");
        assertTrue(app.fragmentIn(R.id.left_side) instanceof InfoPromoFragment);
        assertEquals("Bonus di benvenuto", ((TextView) app.activity.findViewById(R.id.info_promo_title)).getText().toString());
        TextView info = app.activity.findViewById(R.id.info_promo);
        assertTrue(info.getText().toString().contains("bonus del 100%"));
        // The promotion's text carries exactly one inline image.
        ImageSpan[] images = ((Spanned) info.getText()).getSpans(0, info.getText().length(), ImageSpan.class);
        assertEquals(1, images.length);
        // Waits until that span's drawable has a non-zero width.
        AppRun.waitFor(() -> images[0].getDrawable().getBounds().width() > 0);
    }

    // ------------------------------------------------------------------ 20 tournaments

    @Test
    public void phoneTournamentsListWithStatusAndARankingPagesForwardAndBack() {
        app = new AppRun();
        openFromMenu("Classifica");
        assertTrue(app.fragmentIn(R.id.left_side) instanceof RankingFragment);
        RecyclerView list = app.activity.findViewById(R.id.ranking_recycler);
        // The adapter is set only after the tournaments' answer arrives, so the test waits for it.
        AppRun.waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());
        // The first two texts of each row are the name and the status; any further texts are left
        // unchecked.
        assertEquals("[Poker d'estate, Programmato]", row(list, 0).subList(0, 2).toString());
        assertEquals("[Torneo di primavera, In corso]", row(list, 1).subList(0, 2).toString());
        assertEquals("[Roulette Cup, Annullato]", row(list, 2).subList(0, 2).toString());
        assertEquals("[Slot Mania, Terminato]", row(list, 3).subList(0, 2).toString());

        tap(list, "Torneo di primavera");
        assertTrue(app.fragmentIn(R.id.left_side) instanceof ClassificaHistoryFragment);
        RecyclerView ranking = app.activity.findViewById(R.id.classifica_list);
        AppRun.waitFor(() -> ranking.getAdapter().getItemCount() == 25);
        assertEquals("[1, giocatore01, 157, 500]", row(ranking, 0).toString());
        ViewGroup pages = app.activity.findViewById(R.id.pagination_layout);
        // The pagination strip shows one numbered button per page.
        assertEquals("[1, 2]", AppRun.texts(pages).toString());

        pageButton(pages, "2").performClick();
        AppRun.waitFor(() -> ranking.getAdapter().getItemCount() == 15);
        // Page 2 starts at position 26 and ends at 40.
        assertEquals("26", row(ranking, 0).get(0));
        assertEquals("40", row(ranking, 14).get(0));
        pageButton(pages, "1").performClick();
        AppRun.waitFor(() -> ranking.getAdapter().getItemCount() == 25);
        assertEquals("[1, giocatore01, 157, 500]", row(ranking, 0).toString());
    }

    @Test
    public void aRankingSlidesInWhenItOpens() {
        app = new AppRun();
        openFromMenu("Classifica");
        RecyclerView list = app.activity.findViewById(R.id.ranking_recycler);
        AppRun.waitFor(() -> list.getAdapter() != null);
        // Scrolls row 1 into view, so that its view holder exists before it is clicked.
        row(list, 1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Task by task until the ranking is shown: its slide has just begun (AppRun.settle would end it).
        View ranking = null;
        // Runs at most 100 tasks and stops as soon as the ranking's layout is in the view tree,
        // before its slide has ended.
        for (int i = 0; i < 100 && ranking == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            ranking = app.activity.findViewById(R.id.classifica_layout);
        }
        // Partly transparent at this point means the slide has begun but not finished.
        assertTrue(ranking.getAlpha() < 1);
        AppRun.settle();
        assertEquals(1, ranking.getAlpha(), 0);
    }

    @Test
    public void aRankingReloadedOnComingBackToTheAppHighlightsItsFirstPage() {
        app = new AppRun();
        openFromMenu("Classifica");
        RecyclerView list = app.activity.findViewById(R.id.ranking_recycler);
        AppRun.waitFor(() -> list.getAdapter() != null);
        tap(list, "Torneo di primavera");
        RecyclerView ranking = app.activity.findViewById(R.id.classifica_list);
        AppRun.waitFor(() -> ranking.getAdapter().getItemCount() == 25);
        ViewGroup pages = app.activity.findViewById(R.id.pagination_layout);
        pageButton(pages, "2").performClick();
        AppRun.waitFor(() -> ranking.getAdapter().getItemCount() == 15);

        // The app goes to the background while the second page is shown, and then comes back.
        app.controller.pause().stop();
        AppRun.settle();
        app.controller.restart().resume();
        // Coming back reloads the ranking, which goes back to the first page of 25 players.
        AppRun.waitFor(() -> ranking.getAdapter().getItemCount() == 25);
        assertEquals("1", row(ranking, 0).get(0));
        // The current page's button is drawn in the Orange color and the other button is not.
        int orange = app.activity.getResources().getColor(R.color.Orange);
        assertEquals(orange, ((TextView) pageButton(pages, "1")).getCurrentTextColor());
        assertNotEquals(orange, ((TextView) pageButton(pages, "2")).getCurrentTextColor());
    }

    // ------------------------------------------------------------------ 21 rules, privilege

    @Test
    public void phoneRulesAndPrivilegeTabsLoadTheirPages() {
        app = new AppRun();
        openFromMenu("Regolamento");
        assertTrue(app.fragmentIn(R.id.left_side) instanceof RulesFragment);
        // The rules tab loads the URL held in the terms_conditions_url string resource.
        assertEquals(app.activity.getString(R.string.terms_conditions_url),
                shadowOf((WebView) app.activity.findViewById(R.id.rules_webview)).getLastLoadedUrl());

        openFromMenu("Privilege Club");
        assertTrue(app.fragmentIn(R.id.left_side) instanceof PrivilegeFragment);
        WebView page = app.activity.findViewById(R.id.privilege_webview);
        assertEquals(app.activity.getString(R.string.privilege_url), shadowOf(page).getLastLoadedUrl());
        View club = app.activity.findViewById(R.id.club_button);
        // Club switches the same web view to the club page and marks its own button as selected,
        // while privilege_button is unselected.
        club.performClick();
        AppRun.settle();
        assertEquals(app.activity.getString(R.string.club_url), shadowOf(page).getLastLoadedUrl());
        assertTrue(club.isSelected());
        assertFalse(app.activity.findViewById(R.id.privilege_button).isSelected());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletTopBarOpensPromotionsTournamentsRulesAndPrivilege() {
        app = new AppRun();
        // On a tablet the top bar replaces the sliding menu; each of its buttons puts its screen
        // in the left pane and marks itself as selected.
        TopBarNavigation bar = app.activity.getTopBarNavigation();
        bar.getHothitButton().performClick();
        AppRun.settle();
        RecyclerView promos = app.activity.findViewById(R.id.promo_list);
        // In this layout the promotion's details also open in the left pane.
        tap(promos, "GIRI GRATIS");
        assertTrue(app.fragmentIn(R.id.left_side) instanceof InfoPromoFragment);
        assertEquals("Giri gratis", ((TextView) app.activity.findViewById(R.id.info_promo_title)).getText().toString());

        bar.getRankButton().performClick();
        AppRun.settle();
        RecyclerView list = app.activity.findViewById(R.id.ranking_recycler);
        AppRun.waitFor(() -> list.getAdapter() != null);
        tap(list, "Slot Mania");
        assertTrue(app.fragmentIn(R.id.left_side) instanceof ClassificaHistoryFragment);
        assertTrue(bar.getRankButton().isSelected());

        bar.getRulesButton().performClick();
        AppRun.settle();
        assertTrue(app.fragmentIn(R.id.left_side) instanceof RulesFragment);
        assertTrue(bar.getRulesButton().isSelected());

        bar.getPrivilegeButton().performClick();
        AppRun.settle();
        assertTrue(app.fragmentIn(R.id.left_side) instanceof PrivilegeFragment);
        assertTrue(bar.getPrivilegeButton().isSelected());
        assertFalse(bar.getRulesButton().isSelected());
        // Tavoli loads its page in the privilege web view.
        app.activity.findViewById(R.id.tavoli_button).performClick();
        assertEquals(app.activity.getString(R.string.tavoli_url),
                shadowOf((WebView) app.activity.findViewById(R.id.privilege_webview)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app, logs in, taps the Wirex game and waits for its lobby's tables. */
    private WirexLobby openWirex(String user, String password) {
        // Every call creates a new AppRun, which is assigned to the app field that stop relies on.
        app = new AppRun();
        app.login(user, password);
        // On a phone the games lobby is opened from the menu; on a tablet it is already in the
        // left pane.
        if (!HelperClass.isDualPane()) {
            openFromMenu("Giochi");
        }
        tapGame(WIREX);
        WirexLobby lobby = next(HTML5GameFragment.class).get().findViewById(R.id.html5_wirex_lobby);
        assertEquals(View.VISIBLE, lobby.getVisibility());
        TextView rouletteMoney = lobby.findViewById(R.id.lobby_roulette_money);
        // The roulette limit text gains a euro sign only once the tables' answer has arrived.
        AppRun.waitFor(() -> rouletteMoney.getText().toString().contains("€"));
        return lobby;
    }

    private static JSONObject live() throws Exception {
        AppRun.standIn();
        return AppRun.standIn.data().getJSONObject("live");
    }

    /** Changes the stand-in's data for this test only. */
    private void setData(JSONObject where, String key, Object value) throws Exception {
        // Without an old value, opt returns null, and the undo step then only removes the key.
        Object old = where.opt(key);
        // The data object is locked for the put, as it is for the undo step's remove and put.
        synchronized (AppRun.standIn.data()) {
            where.put(key, value);
        }
        undo.add(() -> {
            synchronized (AppRun.standIn.data()) {
                where.remove(key);
                // A key that was absent before the test stays absent after it.
                if (old != null) {
                    try {
                        where.put(key, old);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
    }

    /** Phone: opens the sliding menu from the top cell and taps the entry with that text. */
    private void openFromMenu(String text) {
        // The menu image in the top cell slides the menu open.
        app.activity.findViewById(R.id.sliding_menu_image).performClick();
        AppRun.settle();
        ViewGroup menu = app.activity.findViewById(R.id.sliding_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Only SlidingMenuObject children count as entries, and an entry is matched by any of
            // its visible texts.
            if (menu.getChildAt(i) instanceof SlidingMenuObject && AppRun.texts(menu.getChildAt(i)).contains(text)) {
                menu.getChildAt(i).performClick();
                AppRun.settle();
                return;
            }
        }
        fail("no menu entry " + text);
    }

    /** Taps the lobby's game with that title. */
    private void tapGame(String title) {
        // Requires the games lobby to be in the left pane; openWirex and the blackjack test open
        // it first.
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);
        tap((RecyclerView) app.activity.findViewById(R.id.game_grid_view), title);
    }

    /** Scrolls the list to the row and returns its texts. */
    private static List<String> row(RecyclerView list, int position) {
        // Scrolling and idling lets the list lay the row out, so that its view holder can be
        // found.
        list.scrollToPosition(position);
        AppRun.idle();
        return AppRun.texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Taps the list's row that shows the text. */
    private static void tap(RecyclerView list, String text) {
        // Each row is scrolled into view and read in turn, and the first row showing the text is
        // tapped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (row(list, i).contains(text)) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                AppRun.settle();
                return;
            }
        }
        fail("no row " + text);
    }

    /**
     * Waits for the activity the app starts next and builds it from that intent, as the phone
     * would; MainActivity is paused and stopped behind the first one.
     */
    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        // Waits until the app has started an activity, then takes its intent off the queue, so the
        // next call sees the following one.
        AppRun.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Only the first activity stops MainActivity; later ones stack on top of it without
        // stopping it again.
        if (started.isEmpty()) {
            app.controller.pause().stop();
            mainStopped = true;
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Inserted at index 0 to keep the newest first, which stop and the pending-session test
        // rely on.
        started.add(0, controller);
        return controller;
    }

    /** The activities over MainActivity have finished: MainActivity comes back, as on the phone. */
    private void backToMain() {
        for (ActivityController<? extends Activity> c : started) {
            // Each activity must have finished by itself before it is torn down here.
            assertTrue(c.get().isFinishing());
            c.pause().stop().destroy();
        }
        started.clear();
        app.controller.restart().resume();
        mainStopped = false;
        AppRun.settle();
    }

    /** The last shown alert with that title (the progress dialogs are alerts too). */
    private static AlertDialog dialogTitled(String title) {
        // The loop keeps the last match, so an earlier dialog with the same title is overwritten;
        // it returns null when none was shown.
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf makes a missing title the text null, which matches no title used
            // here.
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /** The stream the player's VideoView plays. */
    private static String videoUri(VideoActivity video) {
        // The video activity's content view holds a root layout whose first child is the
        // VideoView.
        ViewGroup root = (ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf((VideoView) root.getChildAt(0)).getVideoURIString();
    }

    /** An address of the stand-in's HTTP server. */
    private static String stand(String path) {
        return "http://127.0.0.1:" + (AppRun.standIn.port() + 1) + path;
    }

    /** A finger's tap on the view: unlike performClick, a disabled view ignores it. */
    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up at (1, 1) inside the view, 50 ms apart, make one tap; settle then runs what
        // it triggered.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.settle();
    }

    private static View pageButton(ViewGroup pages, String text) {
        // The pagination layout's first child is the strip of page buttons, each a TextView
        // showing its page number.
        ViewGroup strip = (ViewGroup) pages.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((TextView) strip.getChildAt(i)).getText().toString().equals(text)) {
                return strip.getChildAt(i);
            }
        }
        // Fails the test when no button shows that page number.
        throw new AssertionError("no page " + text);
    }
}
