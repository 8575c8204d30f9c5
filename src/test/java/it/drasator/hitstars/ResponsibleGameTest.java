/*
 * Robolectric tests for the responsible-gaming menu and its five screens: deposit limit,
 * self-exclusion, account closure, operations list and logins list. Each test calls start, which
 * logs in as mario.rossi and opens row 2 of the logged menu, then reaches a screen with openRow.
 * Saves go through save: pick an option, type the password, confirm the dialog and wait for the
 * server's toast. keep copies the account before a test, and stop copies back only the keys in
 * SAVED. pane() picks the right or left pane from HelperClass.isDualPane, so the same steps work
 * on phone and tablet layouts. progressUp checks that no CustomProgressDialog is left showing
 * after a request.
 */
package it.drasator.hitstars;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Fragments.AccessListFragment;
import it.drasator.hitstars.Fragments.AccountClosureFragment;
import it.drasator.hitstars.Fragments.AccountSuspensionFragment;
import it.drasator.hitstars.Fragments.AutolimitationFragment;
import it.drasator.hitstars.Fragments.LoggedMenuFragment;
import it.drasator.hitstars.Fragments.OperationListFragment;
import it.drasator.hitstars.Fragments.ResponsibleGameFragment;
import it.drasator.hitstars.Object.CustomDatePicker;
import it.drasator.hitstars.Object.CustomNumberPicker;
import it.drasator.hitstars.Object.CustomProgressDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResponsibleGameTest {

    /**
     * Only these keys are restored in stop; a change a test makes to any other key of
     * mario.rossi's account carries over to later tests.
     */
    private static final String[] SAVED = {"wlimit", "exclusion", "closed", "closure_payment"};

    private AppRun app;
    private JSONObject before;

    @Before
    public void keep() throws Exception {
        AppRun.standIn();
        // Converting to a string and parsing it back gives a separate copy, so later puts on the
        // live account do not change before.
        before = new JSONObject(AppRun.standIn.game().account("mario.rossi").toString());
    }

    /** Gives the shared stand-in's account back what these tests' saves changed. */
    @After
    public void stop() throws Exception {
        app.stop();
        JSONObject account = AppRun.standIn.game().account("mario.rossi");
        for (String key : SAVED) {
            // When before lacks a key, opt returns null, and org.json's put with null removes the
            // key, so the key is absent again as it was.
            account.put(key, before.opt(key));
        }
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        start();
        // screens[i] and backs[i] belong to menu row i; the two arrays must stay in the same order
        // as the menu.
        Class<?>[] screens = {AutolimitationFragment.class, AccountSuspensionFragment.class, AccountClosureFragment.class,
                OperationListFragment.class, AccessListFragment.class};
        int[] backs = {R.id.autolimitation_back_button, R.id.autoesclusion_back_button, R.id.closure_back_button,
                R.id.operation_list_back_button, R.id.access_list_back_button};
        for (int i = 0; i < screens.length; i++) {
            View screen = openRow(i);
            assertTrue(screens[i].isInstance(app.fragmentIn(pane())));
            AppRun.settle();
            // Waits for the screen's progress dialog to close before tapping back.
            AppRun.waitFor(() -> !progressUp());
            screen.findViewById(backs[i]).performClick();
            AppRun.waitFor(() -> app.fragmentIn(pane()) instanceof ResponsibleGameFragment);
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletOpensTheScreensInTheRightPane() {
        start();
        View screen = openRow(4);
        AppRun.waitFor(() -> rows(screen, R.id.access_list) > 0);
        assertTrue(app.fragmentIn(R.id.right_side) instanceof AccessListFragment);
        assertFalse(progressUp());
    }

    @Test
    public void depositLimitSetIsShownWhenReopened() {
        start();
        View screen = openRow(0);
        TextView limit = screen.findViewById(R.id.deposit_limit_text);
        AppRun.waitFor(() -> limit.length() > 0);
        // The seeded weekly limit is 500.
        assertEquals("Il tuo limite di ricarica settimanale attuale è: € 500", limit.getText().toString());
        save(screen, R.id.autolimitation_picker_layout, "250", R.id.autolimitation_password, "Password1!", R.id.autolimitation_send_request);
        assertEquals("Limite di deposito settimanale impostato a € 250", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.autolimitation_back_button).performClick();
        // The reopened screen reads the limit again, so showing 250 proves the save reached the
        // account.
        View again = openRow(0);
        TextView shown = again.findViewById(R.id.deposit_limit_text);
        AppRun.waitFor(() -> shown.length() > 0);
        assertEquals("Il tuo limite di ricarica settimanale attuale è: € 250", shown.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsTheLimit() {
        start();
        View screen = openRow(0);
        AppRun.waitFor(() -> ((TextView) screen.findViewById(R.id.deposit_limit_text)).length() > 0);
        // A wrong password must show the server's own message and leave the stored limit at 500.
        save(screen, R.id.autolimitation_picker_layout, "1000", R.id.autolimitation_password, "sbagliata", R.id.autolimitation_send_request);
        assertEquals("Password non corretta", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.autolimitation_back_button).performClick();
        TextView shown = openRow(0).findViewById(R.id.deposit_limit_text);
        AppRun.waitFor(() -> shown.length() > 0);
        assertEquals("Il tuo limite di ricarica settimanale attuale è: € 500", shown.getText().toString());
    }

    @Test
    public void selfExclusionIsShownWhenReopened() {
        start();
        View screen = openRow(1);
        TextView header = screen.findViewById(R.id.autoesclusion_header_text);
        // The picker is added to its container only after the screen's data arrives, so the test
        // waits for the child before reading the header.
        AppRun.waitFor(() -> ((ViewGroup) screen.findViewById(R.id.autoesclusion_picker_container)).getChildCount() > 0);
        assertTrue(header.getText().toString().startsWith("Puoi autoescluderti"));
        save(screen, R.id.autoesclusion_picker_container, "30 giorni", R.id.autoesclusion_password, "Password1!", R.id.autoesclusion_send_request);
        assertEquals("Autoesclusione attivata: 30 giorni", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.autoesclusion_back_button).performClick();
        View again = openRow(1);
        TextView shown = again.findViewById(R.id.autoesclusion_header_text);
        AppRun.waitFor(() -> shown.getText().toString().startsWith("Il tuo conto"));
        // After the save, the header switches from the offer text to the active-exclusion text,
        // quoting the chosen period.
        assertTrue(shown.getText().toString().startsWith("Il tuo conto di gioco è autoescluso localmente per il periodo \"30 giorni\""));
    }

    @Test
    public void accountClosureClosesTheProgressAndShowsTheResult() {
        start();
        View screen = openRow(2);
        TextView header = screen.findViewById(R.id.closure_header_text);
        // The closure header is filled in from the account's personal data, so its text shows that
        // the load has finished.
        AppRun.waitFor(() -> header.getText().toString().contains("Io Mario Rossi, nato a Roma (RM) il 10/12/1985"));
        save(screen, R.id.closure_picker_layout, "Bonifico bancario", R.id.closure_password, "Password1!", R.id.closure_send_request);
        assertEquals("Richiesta di chiusura del conto registrata", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.closure_back_button).performClick();
        View operations = openRow(3);
        AppRun.waitFor(() -> rows(operations, R.id.operation_list) > 0);
        // The closure request is then listed as the newest operation.
        assertEquals("Chiusura conto", firstRowText(operations, R.id.operation_list, R.id.operation_list_type_text));
    }

    @Test
    public void operationsListedAndFilteredByType() {
        start();
        View screen = openRow(3);
        AppRun.waitFor(() -> rows(screen, R.id.operation_list) > 0);
        // Unfiltered, the newest operation is a Login.
        assertEquals("Login", firstRowText(screen, R.id.operation_list, R.id.operation_list_type_text));
        screen.findViewById(R.id.operation_list_filtro_button).performClick();
        AppRun.settle();
        screen.findViewById(R.id.operation_list_type_button).performClick();
        AppRun.settle();
        ViewGroup filters = screen.findViewById(R.id.operation_list_filtri_layout);
        // Tapping the type button adds a picker as the last child of the filter layout.
        choose((CustomNumberPicker) filters.getChildAt(filters.getChildCount() - 1), "Cambio password");
        find(screen, R.id.operation_list_find_button);
        // Waits until the first row is no longer Login and no request is running, then checks that
        // it is the chosen type.
        AppRun.waitFor(() -> !progressUp() && !"Login".equals(firstRowText(screen, R.id.operation_list, R.id.operation_list_type_text)));
        assertEquals("Cambio password", firstRowText(screen, R.id.operation_list, R.id.operation_list_type_text));
        assertEquals("Filtro attivo", ((TextView) screen.findViewById(R.id.operation_list_filter_text)).getText().toString());
    }

    @Test
    public void loginsListedAndFilteredByDate() {
        start();
        View screen = openRow(4);
        AppRun.waitFor(() -> rows(screen, R.id.access_list) > 0);
        // The newest login row shows "---" as its end date.
        assertEquals("---", firstRowText(screen, R.id.access_list, R.id.access_list_date_end_text));
        filterDates(screen, R.id.access_list_filtro_button, R.id.access_list_filtri_layout, R.id.access_list_date_start_button,
                R.id.access_list_date_end_button, "2024-01-05", "2024-01-10");
        find(screen, R.id.access_list_find_button);
        // Between 5 and 10 January 2024 there are two logins, and the first row is the later one,
        // on 10 January.
        AppRun.waitFor(() -> rows(screen, R.id.access_list) == 2);
        assertEquals("10/01/2024 20:50:00", firstRowText(screen, R.id.access_list, R.id.access_list_date_start_text));
    }

    @Test
    public void emptyPageShowsItsMessageAndClosesTheProgress() {
        start();
        View operations = openRow(3);
        emptyPage(operations, R.id.operation_list, R.id.operation_list_filtro_button, R.id.operation_list_filtri_layout,
                R.id.operation_list_date_start_button, R.id.operation_list_date_end_button, R.id.operation_list_find_button,
                R.id.operation_list_date_text, "Nessuna operazione trovata");
        operations.findViewById(R.id.operation_list_back_button).performClick();
        View logins = openRow(4);
        emptyPage(logins, R.id.access_list, R.id.access_list_filtro_button, R.id.access_list_filtri_layout,
                R.id.access_list_date_start_button, R.id.access_list_date_end_button, R.id.access_list_find_button,
                R.id.access_list_date_start_text, "Nessun accesso trovato");
    }

    @Test
    public void filterAppliedOnALaterPageShowsItsFirstPage() {
        start();
        View operations = openRow(3);
        AppRun.waitFor(() -> rows(operations, R.id.operation_list) > 0);
        // Moves to page two first, so the filter is applied from a later page.
        secondPage(operations);
        filterDates(operations, R.id.operation_list_filtro_button, R.id.operation_list_filtri_layout,
                R.id.operation_list_date_start_button, R.id.operation_list_date_end_button, "2024-01-01", "2024-01-31");
        find(operations, R.id.operation_list_find_button);
        // 23 rows for January shows that the filtered result starts from its own first page, not
        // from the page that was open.
        AppRun.waitFor(() -> rows(operations, R.id.operation_list) == 23);
        assertFalse(progressUp());
        operations.findViewById(R.id.operation_list_back_button).performClick();
        View logins = openRow(4);
        AppRun.waitFor(() -> rows(logins, R.id.access_list) > 0);
        secondPage(logins);
        filterDates(logins, R.id.access_list_filtro_button, R.id.access_list_filtri_layout,
                R.id.access_list_date_start_button, R.id.access_list_date_end_button, "2024-01-05", "2024-01-10");
        find(logins, R.id.access_list_find_button);
        AppRun.waitFor(() -> rows(logins, R.id.access_list) == 2);
        assertFalse(progressUp());
    }

    @Test
    public void menuTappedTwiceOpensOneScreenAndLeavesOnce() {
        start();
        AppRun.settle();
        RecyclerView menu = app.fragmentIn(pane()).getView().findViewById(R.id.responsabile_game_listview);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        // shortly runs only the work due in the next 100 ms, so the second tap comes without a
        // full settle in between. The first row's screen must be the one shown.
        shortly(100);
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppRun.settle();
        assertTrue(app.fragmentIn(pane()) instanceof AutolimitationFragment);
        app.fragmentIn(pane()).getView().findViewById(R.id.autolimitation_back_button).performClick();
        AppRun.waitFor(() -> app.fragmentIn(pane()) instanceof ResponsibleGameFragment);
        AppRun.settle();
        View back = app.fragmentIn(pane()).getView().findViewById(R.id.resp_game_back_button);
        back.performClick();
        shortly(100);
        // Two back taps 100 ms apart must leave the logged menu showing, not go back further.
        back.performClick();
        AppRun.settle();
        assertTrue(app.fragmentIn(pane()) instanceof LoggedMenuFragment);
    }

    @Test
    public void operationsLeftDuringTheirEntryAskNothing() {
        start();
        AppRun.settle();
        RecyclerView menu = app.fragmentIn(pane()).getView().findViewById(R.id.responsabile_game_listview);
        menu.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Goes back 400 ms into the list's entry, while its load may still be running. The menu
        // must return with no progress dialog left open.
        shortly(400);
        assertTrue(app.fragmentIn(pane()) instanceof OperationListFragment);
        app.fragmentIn(pane()).getView().findViewById(R.id.operation_list_back_button).performClick();
        AppRun.settle();
        assertTrue(app.fragmentIn(pane()) instanceof ResponsibleGameFragment);
        assertFalse(progressUp());
    }

    @Test
    public void sendWithoutAChosenLimitAsksNothing() {
        start();
        View screen = openRow(0);
        AppRun.waitFor(() -> ((TextView) screen.findViewById(R.id.deposit_limit_text)).length() > 0);
        ((EditText) screen.findViewById(R.id.autolimitation_password)).setText("Password1!");
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.autolimitation_send_request).performClick();
        AppRun.settle();
        // Without a chosen limit, sending must not open a confirmation dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void accountClosureRequestsStayInTheApp() {
        start();
        List<Intent> requests = new ArrayList<>();
        BroadcastReceiver sent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts carrying a closure extra are counted; other customService
                // broadcasts are ignored.
                if (intent.hasExtra("closure")) {
                    requests.add(intent);
                }
            }
        };
        RuntimeEnvironment.getApplication().registerReceiver(sent, new IntentFilter("customService"));
        View screen = openRow(2);
        TextView header = screen.findViewById(R.id.closure_header_text);
        AppRun.waitFor(() -> header.getText().toString().contains("Io Mario Rossi"));
        save(screen, R.id.closure_picker_layout, "Bonifico bancario", R.id.closure_password, "Password1!", R.id.closure_send_request);
        RuntimeEnvironment.getApplication().unregisterReceiver(sent);
        // The closure save must send exactly two such broadcasts, and each must be addressed to
        // this app's own package.
        assertEquals(2, requests.size());
        for (Intent request : requests) {
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), request.getPackage());
        }
    }

    @Test
    public void emptyPageEmptiesTheShownList() {
        start();
        View operations = openRow(3);
        emptyPage(operations, R.id.operation_list, R.id.operation_list_filtro_button, R.id.operation_list_filtri_layout,
                R.id.operation_list_date_start_button, R.id.operation_list_date_end_button, R.id.operation_list_find_button,
                R.id.operation_list_date_text, "Nessuna operazione trovata");
        AppRun.settle();
        assertEquals(0, ((RecyclerView) operations.findViewById(R.id.operation_list)).getChildCount());
        // An empty page must also clear the page buttons, not just the rows.
        assertEquals(0, ((ViewGroup) operations.findViewById(R.id.pagination_layout)).getChildCount());
        operations.findViewById(R.id.operation_list_back_button).performClick();
        View logins = openRow(4);
        emptyPage(logins, R.id.access_list, R.id.access_list_filtro_button, R.id.access_list_filtri_layout,
                R.id.access_list_date_start_button, R.id.access_list_date_end_button, R.id.access_list_find_button,
                R.id.access_list_date_start_text, "Nessun accesso trovato");
        AppRun.settle();
        assertEquals(0, ((RecyclerView) logins.findViewById(R.id.access_list)).getChildCount());
        assertEquals(0, ((ViewGroup) logins.findViewById(R.id.pagination_layout)).getChildCount());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app and logs in as the stand-in's plain account: the logged menu is shown. */
    private void start() {
        app = new AppRun();
        app.login();
        AppRun.settle();
        // Row 2 of the logged menu opens the responsible-gaming menu.
        tapRow(app.fragmentIn(pane()).getView(), R.id.logged_body_layout, 2);
        AppRun.waitFor(() -> app.fragmentIn(pane()) instanceof ResponsibleGameFragment);
    }

    private int pane() {
        return HelperClass.isDualPane() ? R.id.right_side : R.id.left_side;
    }

    /** Taps the menu's row and waits for its screen. */
    private View openRow(int row) {
        // Waits for the menu first, because the back tap just before may still be switching
        // screens.
        AppRun.waitFor(() -> app.fragmentIn(pane()) instanceof ResponsibleGameFragment);
        tapRow(app.fragmentIn(pane()).getView(), R.id.responsabile_game_listview, row);
        // Returns once the pane holds anything other than the menu, which is the opened screen.
        AppRun.waitFor(() -> !(app.fragmentIn(pane()) instanceof ResponsibleGameFragment));
        return app.fragmentIn(pane()).getView();
    }

    private static void tapRow(View root, int listId, int row) {
        AppRun.settle();
        RecyclerView list = root.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled and settled before the lookup.
        list.scrollToPosition(row);
        AppRun.settle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        AppRun.settle();
    }

    private static int rows(View screen, int listId) {
        // Counts the adapter's items, not the laid-out children, so rows beyond the visible area
        // are included.
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    private static String firstRowText(View screen, int listId, int textId) {
        AppRun.settle();
        RecyclerView list = screen.findViewById(listId);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(textId)).getText().toString();
    }

    /** Picks the option, types the password, sends and confirms; waits for the server's message. */
    private static void save(View screen, int pickerLayoutId, String option, int passwordId, String password, int sendId) {
        choose((CustomNumberPicker) ((ViewGroup) screen.findViewById(pickerLayoutId)).getChildAt(0), option);
        ((EditText) screen.findViewById(passwordId)).setText(password);
        screen.findViewById(sendId).performClick();
        // The toast is cleared after the send tap but before the confirmation, so the wait below
        // sees only the toast from the server's reply.
        ShadowToast.reset();
        // Assumes that send opened an alert dialog; a send that opens none would fail here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(progressUp());
    }

    private static void choose(CustomNumberPicker picker, String option) {
        // The edit button is tapped only when it is visible, to open the picker.
        if (picker.getEditButton().getVisibility() == View.VISIBLE) {
            picker.getEditButton().performClick();
            AppRun.settle();
        }
        // The option must match a displayed value exactly; otherwise indexOf gives -1.
        picker.getPicker().setValue(Arrays.asList(picker.getPicker().getDisplayedValues()).indexOf(option));
        picker.getConfirmButton().performClick();
        AppRun.settle();
    }

    /** Opens the filter panel and picks both dates (yyyy-MM-dd). */
    private static void filterDates(View screen, int filterId, int filtersId, int fromId, int toId, String from, String to) {
        screen.findViewById(filterId).performClick();
        AppRun.settle();
        chooseDate(screen, filtersId, fromId, from);
        chooseDate(screen, filtersId, toId, to);
    }

    private static void chooseDate(View screen, int filtersId, int buttonId, String date) {
        screen.findViewById(buttonId).performClick();
        AppRun.settle();
        ViewGroup filters = screen.findViewById(filtersId);
        // The date button has just added its picker as the last child of the filter layout.
        CustomDatePicker picker = (CustomDatePicker) filters.getChildAt(filters.getChildCount() - 1);
        String[] ymd = date.split("-");
        // The month is converted to zero-based, so "2024-01-05" becomes updateDate(2024, 0, 5).
        picker.getPicker().updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        picker.getConfirmButton().performClick();
        AppRun.settle();
    }

    private static void find(View screen, int findId) {
        screen.findViewById(findId).performClick();
        AppRun.settle();
    }

    /** Taps the second page's button and waits for its rows. */
    private static void secondPage(View screen) {
        // The first child of the pagination layout holds the page buttons, and child 1 is page
        // two.
        ViewGroup pages = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.pagination_layout)).getChildAt(0);
        assertTrue(pages.getChildCount() > 1);
        pages.getChildAt(1).performClick();
        AppRun.waitFor(() -> !progressUp());
    }

    /**
     * Filters a year of rows (more than a page), then picks dates with no rows and taps the second
     * page, which asks for the new dates: the list's message is shown and the progress closes.
     */
    private static void emptyPage(View screen, int listId, int filterId, int filtersId, int fromId, int toId, int findId,
                                  int dateId, String message) {
        AppRun.waitFor(() -> rows(screen, listId) > 0);
        // A whole year of 2024 fills more than one page, so a second page button exists.
        filterDates(screen, filterId, filtersId, fromId, toId, "2024-01-01", "2024-12-31");
        find(screen, findId);
        // The first row's date contains "/2024 " only once the year filter's result is shown.
        AppRun.waitFor(() -> firstRowText(screen, listId, dateId).contains("/2024 "));
        // The new dates are picked without tapping find, so only the page-two tap sends them.
        chooseDate(screen, filtersId, fromId, "2020-01-01");
        chooseDate(screen, filtersId, toId, "2020-01-31");
        ShadowToast.reset();
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.pagination_layout)).getChildAt(0)).getChildAt(1).performClick();
        // Checked right after the tap, before any waiting, so the request is still running.
        assertTrue(progressUp());
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(progressUp());
    }

    /** Runs the main thread's work due within the next milliseconds of the app's clock, and no further (AppRun.idle runs a second). */
    private static void shortly(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Example: with millis 100 and an app clock at 1000, tasks due at or before 1100 run; the
        // loop stops when getNextScheduledTaskTime gives 0 (nothing queued) or a later time.
        long end = SystemClock.uptimeMillis() + millis, next;
        while ((next = looper.getNextScheduledTaskTime().toMillis()) != 0 && next <= end) {
            looper.runOneTask();
        }
    }

    private static boolean progressUp() {
        // A dialog can be in the shown list and yet be hidden, so isShowing is checked as well.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
