/*
 * Robolectric tests of the credit menu's screens: balances, deposits through the payment page,
 * withdrawals to a wallet or a bank account with their pending list and cancel, and the
 * transaction and session histories with paging, filters and detail screens, plus several
 * lifecycle cases. start() logs in and opens the credit menu in pane(), the right pane on tablets
 * and the left one on phones. openRow() opens a row: 0 balances, 1 deposit, 2 withdrawal, 3
 * transactions, 4 sessions. Helpers flatten adapter rows into texts and read a value as the text
 * after its label. Filter pickers are found as the last child of their filter layout after their
 * button is tapped. Waits poll through AppRun.waitFor and through progressUp(), which looks for a
 * CustomProgressDialog still showing.
 */
package it.drasator.hitstars;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Fragments.AccountRechargeFragment;
import it.drasator.hitstars.Fragments.AccountRechargeWebViewFragment;
import it.drasator.hitstars.Fragments.CreditFragment;
import it.drasator.hitstars.Fragments.InfoPlaylistFragment;
import it.drasator.hitstars.Fragments.InfoTransactionFragment;
import it.drasator.hitstars.Fragments.LevyFundsFragment;
import it.drasator.hitstars.Fragments.LoggedMenuFragment;
import it.drasator.hitstars.Fragments.MyMoneyFragment;
import it.drasator.hitstars.Fragments.PlayListFragment;
import it.drasator.hitstars.Fragments.TransactionHistoryFragment;
import it.drasator.hitstars.Object.AccordionView;
import it.drasator.hitstars.Object.AmountEditText;
import it.drasator.hitstars.Object.CustomDatePicker;
import it.drasator.hitstars.Object.CustomNumberPicker;
import it.drasator.hitstars.Object.CustomProgressDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    private AppRun app;

    @After
    public void stop() {
        // Every test assigns app, through start() or openFilter(), before anything can fail, so
        // stop() has an app to close.
        app.stop();
    }

    @Test
    public void myMoneyShowsTheAccountsBalances() throws Exception {
        start();
        View screen = openRow(0);
        ListView list = screen.findViewById(R.id.money_listview);
        // The wait needs both the adapter and the closed progress dialog, so the rows hold their
        // final values when they are read.
        AppRun.waitFor(() -> list.getAdapter() != null && !progressUp());
        JSONObject wallets = HelperClass.getUser().getJSONObject("wallets");
        double real = wallets.getJSONObject("real").getDouble("balance_currency");
        double notWithdrawable = wallets.getJSONObject("real_nd").getDouble("balance_currency");
        List<String> texts = items(list);
        // The available balance is the sum of the real and real_nd wallets, and the withdrawable
        // one is the real wallet alone. For example, real 100.00 and real_nd 15.50 give "€ 115.50"
        // and "€ 100.00".
        assertEquals("€ " + money(real + notWithdrawable), after(texts, "Saldo Disponibile"));
        assertEquals("€ " + money(real), after(texts, "Saldo Prelevabile"));
        assertEquals("€ 12.40", after(texts, "Saldo NetEnt"));
        assertTrue(texts.contains("BONUS CASINÒ"));
        assertEquals("€ 15.00", after(texts, "Bonus casinò"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletCreditMenuOpensItsFiveScreensInTheRightPane() {
        start();
        // screens and backs are parallel arrays indexed by credit-menu row, pairing each screen
        // with the id of its own back button.
        Class<?>[] screens = {MyMoneyFragment.class, AccountRechargeFragment.class, LevyFundsFragment.class,
                TransactionHistoryFragment.class, PlayListFragment.class};
        int[] backs = {R.id.money_back_button, R.id.recharge_back_button, R.id.levy_funds_back_button,
                R.id.transaction_history_back_button, R.id.playlist_back_button};
        for (int i = 0; i < screens.length; i++) {
            View screen = openRow(i);
            assertTrue(screens[i].isInstance(app.fragmentIn(R.id.right_side)));
            AppRun.waitFor(() -> !progressUp());
            screen.findViewById(backs[i]).performClick();
            // The loop waits for the credit menu to return before the next row, because openRow()
            // needs a CreditFragment in the pane.
            AppRun.waitFor(() -> app.fragmentIn(R.id.right_side) instanceof CreditFragment);
        }
    }

    @Test
    public void depositOpensThePaymentPageWhichEndsOnItsSuccessDialog() throws Exception {
        start();
        View screen = openRow(1);
        ListView list = screen.findViewById(R.id.recharge_listview);
        AppRun.waitFor(() -> list.getAdapter() != null);
        TextView balance = screen.findViewById(R.id.recharge_balance_text);
        // The balance text ends with the weekly deposit limit, and the amount parsed later comes
        // from its first "€ x.xx" match.
        assertTrue(balance.getText().toString().endsWith("Limite di ricarica settimanale: € 500"));
        List<String> texts = items(list);
        // The adapter's views are flattened in order, so the first nine texts cover the first
        // method's whole accordion: header, minimum, account, the amount field's label, separator
        // and currency. They end with the header of the card method.
        assertEquals(Arrays.asList("Ricarica con Skrill", "Ricarica minima", "€ 10.00", "Account Skrill", "mario.rossi@example.it",
                "Importo (€)", ",", "€", "Ricarica con Carta di credito"), texts.subList(0, 9));

        // The balance is captured before the deposit so the expected balance can be computed after
        // payment.
        String before = balance.getText().toString();
        // The toast shadow is reset so that toast() waits for the message from this deposit and
        // not an older one.
        ShadowToast.reset();
        String payUrl = deposit(list, 0, "25");
        assertEquals("Verrai indirizzato alla pagina di pagamento", toast());
        // The payment URL carries a reference, the amount with two decimals and the method name.
        assertTrue(payUrl.contains("/pay?ref=") && payUrl.endsWith("&amount=25.00&method=Skrill"));
        AlertDialog dialog = pay(payUrl, "conferma");
        assertEquals(app.activity.getString(R.string.payment_title_ok), shadowOf(dialog).getTitle().toString());
        // Balances are compared as two-decimal strings to avoid exact double equality. For
        // example, a start of 40.00 plus 25 expects "65.00".
        assertEquals(money(amountIn(before) + 25), money(reopenedBalance(screen)));
    }

    @Test
    public void refusedDepositShowsTheServersMessageAndALaterOneStillPays() throws Exception {
        start();
        View screen = openRow(1);
        ListView list = screen.findViewById(R.id.recharge_listview);
        AppRun.waitFor(() -> list.getAdapter() != null);
        String before = ((TextView) screen.findViewById(R.id.recharge_balance_text)).getText().toString();
        ShadowToast.reset();
        // Below the minimum the server refuses the request: the message comes back as a toast, the
        // progress closes and no payment page starts. peekNextStartedActivity leaves the queue
        // untouched.
        send(amounts(list, 1), "5");
        assertEquals("L'importo minimo di ricarica è € 10.00", toast());
        assertFalse(progressUp());
        assertNull(shadowOf(app.activity).peekNextStartedActivity());

        String payUrl = deposit(list, 1, "20");
        assertTrue(payUrl.endsWith("&amount=20.00&method=Carta"));
        // Following the page's cancel link ends on the error dialog, and the balance stays as it
        // was.
        AlertDialog dialog = pay(payUrl, "annulla");
        assertEquals(app.activity.getString(R.string.payment_title_error), shadowOf(dialog).getTitle().toString());
        assertEquals(money(amountIn(before)), money(reopenedBalance(screen)));
    }

    @Test
    public void skrillWithdrawalIsListedPendingAndCancelled() throws Exception {
        start();
        ListView list = levyFunds();
        // The pending requests are counted before sending, through the cancel buttons in the third
        // accordion.
        int pending = cancelButtons(list).size();
        ShadowToast.reset();
        send(amounts(list, 0), "10");
        assertEquals("Richiesta di prelievo di € 10.00 registrata", toast());
        // After a withdrawal request the app returns to the credit menu, so the screen has to be
        // opened again to see the new list.
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof CreditFragment);

        ListView again = levyFunds();
        List<Button> cancels = cancelButtons(again);
        assertEquals(pending + 1, cancels.size());
        List<String> texts = texts(again.getAdapter().getView(2, null, again));
        // In the flattened pending accordion the newest request comes last, and its amount is the
        // second-to-last text.
        assertEquals("€ 10.00", texts.get(texts.size() - 2));
        ShadowToast.reset();
        // The last cancel button belongs to the request just made. After cancelling, the count
        // returns to what it was at the start.
        cancels.get(cancels.size() - 1).performClick();
        assertEquals("Richiesta di prelievo annullata", toast());
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof CreditFragment);
        assertEquals(pending, cancelButtons(levyFunds()).size());
    }

    @Test
    public void bankWithdrawalsToASavedReferenceAndToATypedAccount() throws Exception {
        start();
        ListView list = levyFunds();
        List<String> bank = texts(list.getAdapter().getView(1, null, list));
        assertEquals("3-5 giorni lavorativi", after(bank, "Tempo previsto"));
        assertEquals("€ 20.00", after(bank, "Prelievo minimo"));
        assertEquals("Rossi Mario", after(bank, "Intestatario"));

        // Choosing a saved account in the bank picker fills the accordion with that account's
        // IBAN.
        choose(picker(list), "Conto Intesa");
        List<String> saved = texts(list.getAdapter().getView(1, null, list));
        assertEquals("IT60X0542811101000000123456", after(saved, "IBAN"));
        ShadowToast.reset();
        send(amounts(list, 1), "20");
        assertEquals("Richiesta di prelievo di € 20.00 registrata", toast());
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof CreditFragment);

        ListView again = levyFunds();
        choose(picker(again), "Nuovo conto");
        // A new account shows four typed fields, filled here in the order they appear in the
        // accordion body.
        List<EditText> fields = typedFields(amounts(again, 1).get(0));
        fields.get(0).setText("UNCRITMM");
        fields.get(1).setText("UniCredit");
        fields.get(2).setText("IT02L1234512345123456789012");
        fields.get(3).setText("Via Dante 5, Milano");
        ShadowToast.reset();
        send(amounts(again, 1), "25");
        assertEquals("Richiesta di prelievo di € 25.00 registrata", toast());
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof CreditFragment);

        ListView third = levyFunds();
        // The account typed for the second request is now offered in the picker as its bank name
        // followed by its IBAN.
        assertTrue(Arrays.asList(picker(third).getPicker().getDisplayedValues()).contains("UniCredit IT02L1234512345123456789012"));
        List<String> pending = texts(third.getAdapter().getView(2, null, third));
        assertEquals("€ 25.00", pending.get(pending.size() - 2));
        // The two new requests sit seven texts apart in the flattened pending list, with the newer
        // one last.
        assertEquals("€ 20.00", pending.get(pending.size() - 9));
    }

    @Test
    public void bankWithdrawalUnderTheMinimumSaysSo() throws Exception {
        start();
        ListView list = levyFunds();
        choose(picker(list), "Conto Intesa");
        ShadowToast.reset();
        send(amounts(list, 1), "5");
        assertEquals("L'importo richiesto è inferiore al minimo consentito", toast());
    }

    @Test
    public void transactionsLastPageShowsTheOldestAndItsDetail() {
        start();
        View screen = openRow(3);
        // The first page holds 25 rows, and more than one page button shows that more rows exist.
        AppRun.waitFor(() -> rows(screen, R.id.transaction_list) == 25);
        ViewGroup pages = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.pagination_layout)).getChildAt(0);
        assertTrue(pages.getChildCount() > 1);
        // The pagination layout's first child is the row of page buttons, so its last child opens
        // the last page, where the oldest rows are.
        pages.getChildAt(pages.getChildCount() - 1).performClick();
        AppRun.waitFor(() -> !progressUp());
        RecyclerView list = screen.findViewById(R.id.transaction_list);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(last) != null);
        View row = list.findViewHolderForAdapterPosition(last).itemView;
        // Only the first ten characters, the date part, are compared, so the time does not matter.
        assertEquals("03/01/2024", ((TextView) row.findViewById(R.id.transaction_date_text)).getText().toString().substring(0, 10));
        row.performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof InfoTransactionFragment);
        ListView detail = app.fragmentIn(R.id.left_side).getView().findViewById(R.id.info_transaction_list);
        AppRun.waitFor(() -> detail.getAdapter() != null);
        List<String> texts = items(detail);
        assertEquals("Ricarica con carta di credito", after(texts, "DESCRIZIONE"));
        assertEquals("€ 300.00", after(texts, "IMPORTO"));
        // The external reference is checked against a pattern rather than a fixed value, because
        // only its prefix and its date part are fixed.
        assertTrue(after(texts, "RIFERIMENTO ESTERNO").matches("PSP-\\d+-20240103"));
    }

    @Test
    public void transactionsFilteredByGroupThenTypeAndDatesFromALaterPage() {
        start();
        View screen = openRow(3);
        AppRun.waitFor(() -> rows(screen, R.id.transaction_list) == 25);
        // The filter is set while a later page is shown, so the search has to bring the screen
        // back to its first page of results.
        secondPage(screen, R.id.pagination_layout);
        screen.findViewById(R.id.filtro_button).performClick();
        frames();
        ViewGroup filters = screen.findViewById(R.id.transaction_filter_layout);
        screen.findViewById(R.id.transaction_button).performClick();
        frames();
        // Each filter button adds its picker as the last child of the filter layout. The group is
        // chosen before the type because the type list depends on the group.
        choose((CustomNumberPicker) filters.getChildAt(filters.getChildCount() - 1), "Prelievi");
        screen.findViewById(R.id.type_button).performClick();
        frames();
        choose((CustomNumberPicker) filters.getChildAt(filters.getChildCount() - 1), "Prelievo Skrill");
        chooseDate(screen, R.id.transaction_filter_layout, R.id.date_start_button, "2024-01-01");
        chooseDate(screen, R.id.transaction_filter_layout, R.id.date_end_button, "2024-12-31");
        screen.findViewById(R.id.trans_history_find_button).performClick();
        // Only one row matches, and the header shows that a filter is on.
        AppRun.waitFor(() -> rows(screen, R.id.transaction_list) == 1);
        assertEquals("Filtro attivo", ((TextView) screen.findViewById(R.id.transaction_filter_text)).getText().toString());
        View row = ((RecyclerView) screen.findViewById(R.id.transaction_list)).findViewHolderForAdapterPosition(0).itemView;
        // Withdrawals are listed with a negative amount.
        assertEquals("€ -20.00", ((TextView) row.findViewById(R.id.transaction_amount_text)).getText().toString());
        row.performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof InfoTransactionFragment);
        ListView detail = app.fragmentIn(R.id.left_side).getView().findViewById(R.id.info_transaction_list);
        AppRun.waitFor(() -> detail.getAdapter() != null);
        assertEquals("Prelievo Skrill", after(items(detail), "TRANSAZIONE"));
    }

    @Test
    public void transactionsTypeIsClearedByANewGroupAndTheFiltersByTheDetailsBack() {
        View screen = openFilter(3, R.id.transaction_list, R.id.filtro_button);
        pick(screen, R.id.transaction_filter_layout, R.id.transaction_button, "Prelievi");
        // The type is chosen after the group. Choosing a new group next must reset the type button
        // to its placeholder text.
        pick(screen, R.id.transaction_filter_layout, R.id.type_button, "Annullamento prelievo");
        pick(screen, R.id.transaction_filter_layout, R.id.transaction_button, "Bonus");
        screen.findViewById(R.id.trans_history_find_button).performClick();
        AppRun.waitFor(() -> rows(screen, R.id.transaction_list) == 1);
        // The search ran with the new group and no type, and returned one row.
        assertEquals("Tipo transazione", ((TextView) screen.findViewById(R.id.type_button)).getText().toString());

        // the detail's back rebuilds the screen with no filter chosen, and none applies
        pick(screen, R.id.transaction_filter_layout, R.id.type_button, "Accredito bonus");
        chooseDate(screen, R.id.transaction_filter_layout, R.id.date_start_button, "2024-01-01");
        chooseDate(screen, R.id.transaction_filter_layout, R.id.date_end_button, "2024-01-31");
        ((RecyclerView) screen.findViewById(R.id.transaction_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof InfoTransactionFragment);
        app.fragmentIn(R.id.left_side).getView().findViewById(R.id.info_transaction_back_button).performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof TransactionHistoryFragment);
        View again = app.fragmentIn(R.id.left_side).getView();
        // The rebuilt screen loads a full first page, with both the type and the start-date
        // buttons back to their placeholders.
        AppRun.waitFor(() -> rows(again, R.id.transaction_list) == 25);
        assertEquals("Tipo transazione", ((TextView) again.findViewById(R.id.type_button)).getText().toString());
        assertEquals("Data inizio", ((TextView) again.findViewById(R.id.date_start_button)).getText().toString());
        again.findViewById(R.id.filtro_button).performClick();
        frames();
        pick(again, R.id.transaction_filter_layout, R.id.transaction_button, "Ricariche");
        again.findViewById(R.id.trans_history_find_button).performClick();
        // The wait is for the count to change from 25, because the old page stays in the adapter
        // until the reply arrives.
        AppRun.waitFor(() -> rows(again, R.id.transaction_list) != 25);
        assertEquals(2, rows(again, R.id.transaction_list));
    }

    @Test
    public void sessionsPagedTheTappedOneShownInDetailAndItsBackClearsTheFilters() {
        start();
        View screen = openRow(4);
        // The sessions list has 25 rows on its first page and one on its second.
        AppRun.waitFor(() -> rows(screen, R.id.playlist_list) == 25);
        secondPage(screen, R.id.playlist_pagination_layout);
        AppRun.waitFor(() -> rows(screen, R.id.playlist_list) == 1);
        screen.findViewById(R.id.playlist_filtro_button).performClick();
        frames();
        chooseDate(screen, R.id.playlist_filter_layout, R.id.playlist_date_start_button, "2024-01-01");
        chooseDate(screen, R.id.playlist_filter_layout, R.id.playlist_date_end_button, "2024-01-31");
        screen.findViewById(R.id.playlist_filtro_button).performClick();
        frames();
        ((RecyclerView) screen.findViewById(R.id.playlist_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof InfoPlaylistFragment);
        View detail = app.fragmentIn(R.id.left_side).getView().findViewById(R.id.info_playlist_list);
        AppRun.waitFor(() -> texts(detail).contains("ID SESSIONE"));
        List<String> texts = texts(detail);
        // The detail rows are read by label, with the values taken from the session that was
        // tapped.
        assertEquals("M083007A", after(texts, "CODICE SESSIONE AAMS"));
        assertEquals("05/01/2024 21:00:00", after(texts, "INIZIO SESSIONE"));
        assertEquals("€ 15.00", after(texts, "IMPORTO INGRESSO"));

        // the detail's back rebuilds the screen with no filter chosen, and none applies
        app.fragmentIn(R.id.left_side).getView().findViewById(R.id.info_playlist_back_button).performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof PlayListFragment);
        View again = app.fragmentIn(R.id.left_side).getView();
        AppRun.waitFor(() -> rows(again, R.id.playlist_list) == 25);
        again.findViewById(R.id.playlist_filtro_button).performClick();
        frames();
        pick(again, R.id.playlist_filter_layout, R.id.playlist_product_button, "Casinò live");
        again.findViewById(R.id.playlist_find_button).performClick();
        AppRun.waitFor(() -> rows(again, R.id.playlist_list) != 25);
        // The product filter alone gives 6 sessions.
        assertEquals(6, rows(again, R.id.playlist_list));
    }

    @Test
    public void sessionsFilteredByProductAndGameFromALaterPage() {
        start();
        View screen = openRow(4);
        AppRun.waitFor(() -> rows(screen, R.id.playlist_list) == 25);
        secondPage(screen, R.id.playlist_pagination_layout);
        screen.findViewById(R.id.playlist_filtro_button).performClick();
        frames();
        ViewGroup filters = screen.findViewById(R.id.playlist_filter_layout);
        screen.findViewById(R.id.playlist_product_button).performClick();
        frames();
        // The product is chosen before the game because the game picker lists only that product's
        // games.
        choose((CustomNumberPicker) filters.getChildAt(filters.getChildCount() - 1), "Poker");
        screen.findViewById(R.id.playlist_game_button).performClick();
        frames();
        choose((CustomNumberPicker) filters.getChildAt(filters.getChildCount() - 1), "Texas Hold'em");
        screen.findViewById(R.id.playlist_find_button).performClick();
        AppRun.waitFor(() -> rows(screen, R.id.playlist_list) == 6);
        RecyclerView list = screen.findViewById(R.id.playlist_list);
        // A row's type text puts the game on the first line and the product on the second.
        assertEquals("Texas Hold'em\nPoker",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play_list_type_text)).getText().toString());
        assertFalse(progressUp());
    }

    @Test
    public void sessionsGameIsClearedByANewProduct() {
        View screen = openFilter(4, R.id.playlist_list, R.id.playlist_filtro_button);
        pick(screen, R.id.playlist_filter_layout, R.id.playlist_product_button, "Casinò NetEnt");
        pick(screen, R.id.playlist_filter_layout, R.id.playlist_game_button, "Gonzo's Quest");
        pick(screen, R.id.playlist_filter_layout, R.id.playlist_product_button, "Poker");
        // A new product clears the chosen game back to its placeholder, so the search matches the
        // same 6 sessions as the product alone.
        assertEquals("Gioco", ((TextView) screen.findViewById(R.id.playlist_game_button)).getText().toString());
        screen.findViewById(R.id.playlist_find_button).performClick();
        AppRun.waitFor(() -> rows(screen, R.id.playlist_list) == 6);
    }

    @Test
    public void emptyPagesShowTheirMessageAndCloseTheProgress() {
        start();
        View transactions = openRow(3);
        // The same empty-result case is run on both history screens, returning to the credit menu
        // between them.
        emptyPage(transactions, R.id.transaction_list, R.id.filtro_button, R.id.transaction_filter_layout, R.id.date_start_button,
                R.id.date_end_button, R.id.trans_history_find_button, R.id.pagination_layout, "Nessun movimento trovato");
        transactions.findViewById(R.id.transaction_history_back_button).performClick();
        View sessions = openRow(4);
        emptyPage(sessions, R.id.playlist_list, R.id.playlist_filtro_button, R.id.playlist_filter_layout, R.id.playlist_date_start_button,
                R.id.playlist_date_end_button, R.id.playlist_find_button, R.id.playlist_pagination_layout, "Nessuna sessione di gioco trovata");
    }

    @Test
    public void backDuringTheCreditMenusExitAnimationOpensNoScreen() {
        start();
        // Opening the first row is started and then interrupted by back at once.
        tapRow(app.fragmentIn(pane()).getView(), R.id.credit_listview, 0);
        app.activity.onBackPressed();
        AppRun.idleFor(Duration.ofMillis(500));
        // Half a second later the pane must hold the logged menu: the screen whose opening was
        // interrupted must not appear over it.
        assertTrue(app.fragmentIn(pane()) instanceof LoggedMenuFragment);
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletTransactionDetailShownAgainAfterMyMoneyListsEachFieldOnce() {
        start();
        View screen = openRow(3);
        AppRun.waitFor(() -> rows(screen, R.id.transaction_list) == 25);
        ((RecyclerView) screen.findViewById(R.id.transaction_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.right_side) instanceof InfoTransactionFragment);
        ListView detail = app.fragmentIn(R.id.right_side).getView().findViewById(R.id.info_transaction_list);
        AppRun.waitFor(() -> detail.getAdapter() != null);
        // The detail holds 10 rows.
        assertEquals(10, detail.getAdapter().getCount());
        // The coin opens the balances screen over the detail, and its back must show the detail
        // again with the same 10 rows and no field added twice.
        app.activity.findViewById(R.id.coin_layout).performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.right_side) instanceof MyMoneyFragment && !progressUp());
        app.fragmentIn(R.id.right_side).getView().findViewById(R.id.money_back_button).performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.right_side) instanceof InfoTransactionFragment);
        ListView again = app.fragmentIn(R.id.right_side).getView().findViewById(R.id.info_transaction_list);
        AppRun.waitFor(() -> again.getAdapter() != null);
        assertEquals(10, again.getAdapter().getCount());
    }

    @Test
    public void withdrawalScreenBackFromTheBackgroundBuildsItsAccordionsOnce() {
        start();
        ListView list = levyFunds();
        // The accordions are taken from the adapter and then checked again after the rebuild, as
        // the same objects.
        AccordionView skrill = (AccordionView) list.getAdapter().getView(0, null, list);
        AccordionView bank = (AccordionView) list.getAdapter().getView(1, null, list);
        List<String> skrillTexts = texts(skrill);
        int skrillHeight = skrill.getAccordionBottomHeight();
        int bankHeight = bank.getAccordionBottomHeight();
        View bankRow = bank.getAccordionBodyLayout().getChildAt(0);
        // Pausing and stopping, then restarting and resuming, is what a trip to the background
        // does to the activity.
        app.controller.pause().stop();
        app.controller.restart().resume();
        // A new first child in the bank body shows the rebuild has happened. Texts and heights
        // must then match the values from before, with no content added twice.
        AppRun.waitFor(() -> bank.getAccordionBodyLayout().getChildAt(0) != bankRow);
        assertEquals(skrillTexts, texts(skrill));
        assertEquals(skrillHeight, skrill.getAccordionBottomHeight());
        assertEquals(bankHeight, bank.getAccordionBottomHeight());
    }

    @Test
    public void sessionsDetailsBackMarksTheFirstPageItShows() {
        start();
        View screen = openRow(4);
        AppRun.waitFor(() -> rows(screen, R.id.playlist_list) == 25);
        secondPage(screen, R.id.playlist_pagination_layout);
        ((RecyclerView) screen.findViewById(R.id.playlist_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof InfoPlaylistFragment);
        app.fragmentIn(R.id.left_side).getView().findViewById(R.id.info_playlist_back_button).performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof PlayListFragment);
        View again = app.fragmentIn(R.id.left_side).getView();
        AppRun.waitFor(() -> rows(again, R.id.playlist_list) == 25);
        // Back from a session detail rebuilds the list at page one, so only the first page button
        // is marked.
        assertEquals(Arrays.asList(true, false), marked(again, R.id.playlist_pagination_layout));
    }

    @Test
    public void transactionsBackFromTheBackgroundMarkTheFirstPageTheyShow() {
        start();
        View screen = openRow(3);
        AppRun.waitFor(() -> rows(screen, R.id.transaction_list) == 25);
        secondPage(screen, R.id.pagination_layout);
        // Before going to the background the second page is the one marked.
        assertEquals(Arrays.asList(false, true), marked(screen, R.id.pagination_layout));
        app.controller.pause().stop();
        app.controller.restart().resume();
        AppRun.waitFor(() -> rows(screen, R.id.transaction_list) == 25);
        // On return the screen reloads its first page and moves the mark to it.
        assertEquals(Arrays.asList(true, false), marked(screen, R.id.pagination_layout));
    }

    @Test
    public void transactionsPageTappedUnderANewGroupWithOnePageShowsThatPage() {
        View screen = openFilter(3, R.id.transaction_list, R.id.filtro_button);
        chooseDate(screen, R.id.transaction_filter_layout, R.id.date_start_button, "2024-01-01");
        chooseDate(screen, R.id.transaction_filter_layout, R.id.date_end_button, "2024-12-31");
        ViewGroup pagination = screen.findViewById(R.id.pagination_layout);
        // The old button row is kept so that the wait can tell when pagination has been rebuilt
        // for the new dates.
        View firstPages = pagination.getChildAt(0);
        screen.findViewById(R.id.trans_history_find_button).performClick();
        AppRun.waitFor(() -> pagination.getChildCount() > 0 && pagination.getChildAt(0) != firstPages);
        ViewGroup yearPages = (ViewGroup) pagination.getChildAt(0);
        // A year of transactions gives two pages.
        assertEquals(2, yearPages.getChildCount());
        // The group is changed but not searched. Tapping page two then asks for it under the new
        // group, which has only one page, so the screen shows that page with its single button
        // marked.
        pick(screen, R.id.transaction_filter_layout, R.id.transaction_button, "Bonus");
        yearPages.getChildAt(1).performClick();
        AppRun.waitFor(() -> pagination.getChildCount() > 0 && pagination.getChildAt(0) != yearPages);
        assertEquals(Arrays.asList(true), marked(screen, R.id.pagination_layout));
        assertFalse(progressUp());
    }

    @Test
    public void emptyPagesLeaveNoRowOfTheOldPageShown() {
        start();
        View transactions = openRow(3);
        emptyPage(transactions, R.id.transaction_list, R.id.filtro_button, R.id.transaction_filter_layout, R.id.date_start_button,
                R.id.date_end_button, R.id.trans_history_find_button, R.id.pagination_layout, "Nessun movimento trovato");
        frames();
        // After the empty result neither old rows nor page buttons remain on screen.
        assertEquals(0, ((RecyclerView) transactions.findViewById(R.id.transaction_list)).getChildCount());
        assertEquals(0, ((ViewGroup) transactions.findViewById(R.id.pagination_layout)).getChildCount());
        transactions.findViewById(R.id.transaction_history_back_button).performClick();
        View sessions = openRow(4);
        emptyPage(sessions, R.id.playlist_list, R.id.playlist_filtro_button, R.id.playlist_filter_layout, R.id.playlist_date_start_button,
                R.id.playlist_date_end_button, R.id.playlist_find_button, R.id.playlist_pagination_layout, "Nessuna sessione di gioco trovata");
        frames();
        assertEquals(0, ((RecyclerView) sessions.findViewById(R.id.playlist_list)).getChildCount());
        assertEquals(0, ((ViewGroup) sessions.findViewById(R.id.playlist_pagination_layout)).getChildCount());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app, logs in as the stand-in's plain account and opens the credit menu. */
    private void start() {
        app = new AppRun();
        app.login();
        AppRun.waitFor(() -> app.fragmentIn(pane()) instanceof LoggedMenuFragment);
        tapRow(app.fragmentIn(pane()).getView(), R.id.logged_body_layout, 1);
        AppRun.waitFor(() -> app.fragmentIn(pane()) instanceof CreditFragment);
    }

    private int pane() {
        // On tablets the menus open in the right pane and on phones in the left one.
        return HelperClass.isDualPane() ? R.id.right_side : R.id.left_side;
    }

    /** Taps the credit menu's row and waits for its screen. */
    private View openRow(int row) {
        // The wait for the credit menu first lets a back tapped earlier finish. After the tap, the
        // wait for any other fragment catches the row's screen.
        AppRun.waitFor(() -> app.fragmentIn(pane()) instanceof CreditFragment);
        tapRow(app.fragmentIn(pane()).getView(), R.id.credit_listview, row);
        AppRun.waitFor(() -> !(app.fragmentIn(pane()) instanceof CreditFragment));
        return app.fragmentIn(pane()).getView();
    }

    private static void tapRow(View root, int listId, int row) {
        RecyclerView list = root.findViewById(listId);
        // The wait is for the row to be bound, because the list may not have laid out its rows
        // yet.
        AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Lets a few frames of the main thread run (layout, the start of animations). */
    private static void frames() {
        AppRun.idleFor(Duration.ofMillis(100));
    }

    /** Waits for the server's message (the app shows it after half a second). */
    private static String toast() {
        // A toast that is not null satisfies the wait, so callers reset ShadowToast first when an
        // older toast may still be there.
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static int rows(View screen, int listId) {
        // The count comes from the adapter, so it includes rows that are not bound on screen.
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    /** The visible texts of every row of the list's adapter, in order. */
    private static List<String> items(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds every row fresh, so rows off screen are
            // included too.
            texts.addAll(AppRun.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static List<String> texts(View view) {
        return AppRun.texts(view);
    }

    /** The text that follows the label (a row's value). */
    private static String after(List<String> texts, String label) {
        assertTrue(label + " in " + texts, texts.contains(label));
        // The value is the entry after the first occurrence of the label. The assertion message
        // lists every text to help when the label is missing.
        return texts.get(texts.indexOf(label) + 1);
    }

    private static String money(double value) {
        // Locale.ROOT fixes the decimal point as ".", as in "€ 12.40". For example, 25.0 formats
        // as "25.00".
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static double amountIn(String balanceText) {
        // The pattern takes the first euro amount with exactly two decimals. In "Saldo € 40.00 …
        // Limite: € 500" it finds 40.00 and skips the limit, which has no decimals.
        Matcher m = Pattern.compile("€ (-?\\d+\\.\\d\\d)").matcher(balanceText);
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    /**
     * The walk is depth-first in child order and includes the root, so the list follows on-screen
     * order.
     */
    private static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The amount fields of the list's accordion. */
    private static List<AmountEditText> amounts(ListView list, int accordion) {
        return find(list.getAdapter().getView(accordion, null, list), AmountEditText.class);
    }

    /** Types the amount (euros) into the last amount field and taps the send image in the row below it. */
    private static void send(List<AmountEditText> amounts, String euros) {
        // The last amount field in the accordion is used. Euros go into its whole part and "00"
        // into its cents.
        AmountEditText amount = amounts.get(amounts.size() - 1);
        amount.getImporto().setText(euros);
        amount.getCentesimi().setText("00");
        // The send image is the first child of the row that follows the amount's row in the
        // accordion body.
        View row = (View) amount.getParent();
        ViewGroup body = (ViewGroup) row.getParent();
        ((ViewGroup) body.getChildAt(body.indexOfChild(row) + 1)).getChildAt(0).performClick();
    }

    /** Sends a deposit from the accordion and returns the payment page the app opens. */
    private String deposit(ListView list, int accordion, String euros) {
        send(amounts(list, accordion), euros);
        // peek waits without taking the Intent off the queue, and getNextStartedActivity then
        // takes it, so it is not seen again later.
        AppRun.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(AccountRechargeWebViewFragment.class.getName(), intent.getComponent().getClassName());
        // The progress must already be closed when the payment page starts.
        assertFalse(progressUp());
        return intent.getStringExtra("payUrl");
    }

    /** Goes back to the credit menu and returns the balance the deposit screen shows when opened again. */
    private double reopenedBalance(View screen) {
        // The screen is left and then opened again, so the balance shown is reloaded rather than
        // the old text.
        screen.findViewById(R.id.recharge_back_button).performClick();
        TextView again = openRow(1).findViewById(R.id.recharge_balance_text);
        // The wait ends once the text is not empty, that is, when the balance has arrived.
        AppRun.waitFor(() -> again.length() > 0);
        return amountIn(again.getText().toString());
    }

    /**
     * Opens the payment page as the app does, follows its link (the phone's WebView asks the page's
     * client about each navigation, then loads it) and returns the result dialog after checking
     * that its button goes back to MainActivity.
     */
    private AlertDialog pay(String payUrl, String linkId) throws Exception {
        Intent intent = new Intent(app.activity, AccountRechargeWebViewFragment.class).putExtra("payUrl", payUrl);
        // The payment activity is built from the same Intent the app would start, and its WebView
        // must load the given URL.
        ActivityController<AccountRechargeWebViewFragment> page = Robolectric.buildActivity(AccountRechargeWebViewFragment.class, intent).setup();
        WebView webView = page.get().findViewById(R.id.recharge_webview);
        assertEquals(payUrl, shadowOf(webView).getLastLoadedUrl());
        String html;
        // The page is fetched straight from its URL. Scanner with the "\A" delimiter reads the
        // whole stream as one token.
        try (InputStream in = new URL(payUrl).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            html = s.useDelimiter("\\A").next();
        }
        // The link is found by its element id, and its href is resolved against the payment URL,
        // so relative links work.
        Matcher link = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        URL result = new URL(new URL(payUrl), link.group(1));
        // The WebView client is asked about the navigation as a WebView would ask. The result URL
        // is then opened so the server records that the link was followed.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, result.toString());
        result.openStream().close();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Once the result dialog shows, the WebView is hidden behind it.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // The positive button starts the main activity. returnTo hands that Intent back to the
        // running app, so its screen must still be there.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // back in the running app, its screen still there
        MainActivity shown = app.returnTo(shadowOf(page.get()).getNextStartedActivity());
        assertNotNull(shown.getSupportFragmentManager().findFragmentById(R.id.left_side));
        // The payment activity finishes itself and is then destroyed here.
        assertTrue(page.get().isFinishing());
        page.destroy();
        return dialog;
    }

    /** Opens the withdrawal screen and waits for its three accordions. */
    private ListView levyFunds() {
        ListView list = openRow(2).findViewById(R.id.prelievo_listview);
        // The bank accordion's "Intestatario" label appears only once the data has arrived, so
        // with the progress closed the screen is ready.
        AppRun.waitFor(() -> !progressUp() && items(list).contains("Intestatario"));
        return list;
    }

    /** The fields typed in the rows of the amount's accordion (one field per row). */
    private static List<EditText> typedFields(AmountEditText amount) {
        // The amount's row and its siblings form the accordion body. A row's second child counts
        // only when it is an EditText.
        ViewGroup body = (ViewGroup) ((View) amount.getParent()).getParent();
        List<EditText> fields = new ArrayList<>();
        for (int i = 0; i < body.getChildCount(); i++) {
            View field = ((ViewGroup) body.getChildAt(i)).getChildAt(1);
            if (field instanceof EditText) {
                fields.add((EditText) field);
            }
        }
        return fields;
    }

    private static List<Button> cancelButtons(ListView list) {
        // The third accordion lists the pending requests, with one Button per cancel.
        return find(list.getAdapter().getView(2, null, list), Button.class);
    }

    private static CustomNumberPicker picker(ListView list) {
        // The account picker is the first CustomNumberPicker in the bank accordion.
        return find(list.getAdapter().getView(1, null, list), CustomNumberPicker.class).get(0);
    }

    private static void choose(CustomNumberPicker picker, String option) {
        // A visible edit button means the picker is closed on an earlier choice, so it is opened
        // before a value is set.
        if (picker.getEditButton().getVisibility() == View.VISIBLE) {
            picker.getEditButton().performClick();
            frames();
        }
        // The value is the option's index among the displayed values, and confirm then applies it.
        picker.getPicker().setValue(Arrays.asList(picker.getPicker().getDisplayedValues()).indexOf(option));
        picker.getConfirmButton().performClick();
        frames();
    }

    /** Starts the app, opens the credit menu's row, waits for its first page and opens its filter. */
    private View openFilter(int row, int listId, int filterId) {
        // Tests that call this skip start(), because it starts the app itself.
        start();
        View screen = openRow(row);
        AppRun.waitFor(() -> rows(screen, listId) == 25);
        screen.findViewById(filterId).performClick();
        frames();
        return screen;
    }

    /** Taps the filter's button and chooses the option in the picker it opens. */
    private static void pick(View screen, int filtersId, int buttonId, String option) {
        screen.findViewById(buttonId).performClick();
        frames();
        ViewGroup filters = screen.findViewById(filtersId);
        choose((CustomNumberPicker) filters.getChildAt(filters.getChildCount() - 1), option);
    }

    private static void chooseDate(View screen, int filtersId, int buttonId, String date) {
        screen.findViewById(buttonId).performClick();
        frames();
        ViewGroup filters = screen.findViewById(filtersId);
        CustomDatePicker picker = (CustomDatePicker) filters.getChildAt(filters.getChildCount() - 1);
        String[] ymd = date.split("-");
        // The date is given as year-month-day. The month is lowered by one because
        // DatePicker.updateDate counts months from zero: month "12" becomes 11.
        picker.getPicker().updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        picker.getConfirmButton().performClick();
        frames();
    }

    /** Taps the second page's button and waits for its rows. */
    private static void secondPage(View screen, int paginationId) {
        ViewGroup pages = (ViewGroup) ((ViewGroup) screen.findViewById(paginationId)).getChildAt(0);
        // At least two page buttons must exist, and the second is tapped.
        assertTrue(pages.getChildCount() > 1);
        pages.getChildAt(1).performClick();
        // The progress closing marks the end of the page load.
        AppRun.waitFor(() -> !progressUp());
    }

    /**
     * Filters a year of rows (more than a page), then picks dates with no rows and taps the second
     * page, which asks for the new dates: the list's message is shown and the progress closes.
     */
    private static void emptyPage(View screen, int listId, int filterId, int filtersId, int fromId, int toId, int findId,
                                  int paginationId, String message) {
        AppRun.waitFor(() -> rows(screen, listId) == 25);
        screen.findViewById(filterId).performClick();
        frames();
        chooseDate(screen, filtersId, fromId, "2024-01-01");
        chooseDate(screen, filtersId, toId, "2024-12-31");
        ViewGroup pagination = screen.findViewById(paginationId);
        View firstPages = pagination.getChildAt(0);
        screen.findViewById(findId).performClick();
        // The wait is until the button row is replaced, meaning the year's pages have loaded.
        AppRun.waitFor(() -> pagination.getChildCount() > 0 && pagination.getChildAt(0) != firstPages);
        ShadowToast.reset();
        // The new dates are chosen but not searched. The page tap then asks for them and gets no
        // rows.
        chooseDate(screen, filtersId, fromId, "2020-01-01");
        chooseDate(screen, filtersId, toId, "2020-01-31");
        ((ViewGroup) pagination.getChildAt(0)).getChildAt(1).performClick();
        // The progress is checked straight after the tap, before any idling, so it must be showing
        // at that point.
        assertTrue(progressUp());
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(progressUp());
    }

    /** Whether each page button shown is marked as the page on screen (its text in orange). */
    private List<Boolean> marked(View screen, int paginationId) {
        ViewGroup pages = (ViewGroup) ((ViewGroup) screen.findViewById(paginationId)).getChildAt(0);
        int orange = ContextCompat.getColor(app.activity, R.color.Orange);
        List<Boolean> marked = new ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            // The page on screen is marked by the Orange colour on its button text.
            marked.add(((Button) pages.getChildAt(i)).getCurrentTextColor() == orange);
        }
        return marked;
    }

    private static boolean progressUp() {
        // getShownDialogs also returns dialogs that have since closed, so isShowing is checked as
        // well.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
