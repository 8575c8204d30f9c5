/*
 * These Robolectric tests drive the real activity through an AppRun, tapping views and then
 * polling with AppRun.waitFor until the server's replies have changed the screen, so most
 * assertions follow a wait rather than a direct call. Each test that starts the app keeps its
 * AppRun in the app field, which the @After method stops. The two push tests build
 * MyFirebaseMessagingService directly instead. The private helpers find a sign-up input by the
 * label text of its form row and a recovery input by its accordion row index, so renaming a label
 * or reordering rows in the app breaks them. Tablet tests run under a dual-pane qualifier and look
 * in right_side where phone tests look in left_side.
 */
package it.drasator.hitstars;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Fragments.GameFragment;
import it.drasator.hitstars.Fragments.LoggedMenuFragment;
import it.drasator.hitstars.Fragments.LoginFragment;
import it.drasator.hitstars.Fragments.RecoveryDataFragment;
import it.drasator.hitstars.Fragments.SignupEndFragment;
import it.drasator.hitstars.Fragments.SignupFragment;
import it.drasator.hitstars.Object.AccordionView;
import it.drasator.hitstars.Object.CodiceFiscaleView;
import it.drasator.hitstars.Object.CustomDatePicker;
import it.drasator.hitstars.Object.CustomNumberPicker;
import it.drasator.hitstars.Object.DinamicView;
import it.drasator.hitstars.Object.TopBarNavigation;
import it.drasator.hitstars.Object.TopBarNavigationCell;
import it.drasator.hitstars.PushNotification.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log out, sign up, recover the credentials, the push service. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    /**
     * Set only by tests that start the app; JUnit builds a new instance for each test, so a value
     * never carries over from one test to the next.
     */
    private AppRun app;

    @After
    public void stop() {
        // The push-message test never creates an AppRun, so app is still null when this runs after
        // it.
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void phoneLogsOutToTheLoginScreen() {
        app = new AppRun();
        app.login();
        logOut();
        // logOut already waited for getLogged to reach 0, so this only confirms that it stayed
        // there once the screen settled.
        assertEquals(0, HelperClass.getLogged());
        // On a phone the single pane, left_side, switches to the login form; the tablet test below
        // finds the lobby kept there instead.
        assertTrue(app.fragmentIn(R.id.left_side) instanceof LoginFragment);
        TopBarNavigationCell topBar = (TopBarNavigationCell) app.activity.findViewById(R.id.top_bar_navigation);
        // The coin text is hidden with INVISIBLE, not removed with GONE, and the phone's greeting
        // differs from the tablet's "Benvenuto, accedi".
        assertEquals(View.INVISIBLE, topBar.getCoinText().getVisibility());
        assertEquals("Ciao, accedi", topBar.getWelcomeText().getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletLogsOutToTheLoginBesideTheLobby() {
        app = new AppRun();
        app.login();
        logOut();
        // In dual pane the lobby stays in left_side and the login form takes right_side.
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);
        assertTrue(app.fragmentIn(R.id.right_side) instanceof LoginFragment);
        TopBarNavigation topBar = app.activity.getTopBarNavigation();
        assertEquals("Benvenuto, accedi", topBar.getWelcomeText().getText().toString());
        // The account button must also lose its selected state after log out.
        assertFalse(topBar.getAccountButton().isSelected());
    }

    @Test
    public void phoneSignsUpInItalyAndTheNewAccountLogsIn() throws Exception {
        app = new AppRun();
        // Every later lookup starts from this root view and goes through the page ListView ids
        // signup_page_1 to signup_page_6.
        View form = openSignup(R.id.left_side);

        text(form, R.id.signup_page_1, "Nome", "Anna");
        text(form, R.id.signup_page_1, "Cognome", "Neri");
        // With only the two names filled, the next button stays disabled; nextEnabled sleeps and
        // idles first, so the form's check has run before the button is read.
        assertFalse(nextEnabled(form));
        date(field(form, R.id.signup_page_1, "Data di nascita"), 1990, 4, 12);
        field(form, R.id.signup_page_1, "Sesso").findViewById(R.id.female_button).performClick();
        // The province and municipality options load after the previous choice, which is why
        // choose waits until the option shows in the picker.
        choose(field(form, R.id.signup_page_1, "Nazione di nascita"), "Italia");
        choose(field(form, R.id.signup_page_1, "Provincia di nascita"), "Firenze");
        choose(field(form, R.id.signup_page_1, "Comune di nascita"), "Firenze");
        CodiceFiscaleView fiscalCode = (CodiceFiscaleView) field(form, R.id.signup_page_1, "Codice fiscale");
        // The app fills the code itself after the choices above, so the test waits for non-empty
        // text before matching it.
        AppRun.waitFor(() -> fiscalCode.getCodiceFiscale().getText().length() > 0);
        // The pattern fixes the first fifteen characters and accepts any capital letter as the
        // sixteenth.
        assertTrue(fiscalCode.getCodiceFiscale().getText().toString().matches("NRENNA90E52D612[A-Z]"));
        // The check button must be tapped; only then does next find the page button enabled.
        fiscalCode.getCheckCodice().performClick();
        next(form);

        // Pages 2 to 6 are filled by the shared helpers, each followed by next; fields are reached
        // by page id and label, so a page need not be visible to be set.
        contacts(form, "anna.neri@example.it");
        next(form);
        credentials(form, "anna.neri90");
        next(form);

        // A residence in Italy needs country, province and municipality before the address fields.
        choose(field(form, R.id.signup_page_4, "Nazione di residenza"), "Italia");
        choose(field(form, R.id.signup_page_4, "Provincia di residenza"), "Milano");
        choose(field(form, R.id.signup_page_4, "Comune di residenza"), "Rho");
        residence(form);
        next(form);
        document(form);
        next(form);
        consents(form);
        // On the last page this next sends the whole form.
        next(form);

        // The end screen only appears after the server's reply, hence the wait.
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof SignupEndFragment);
        // The account stored on the server holds the residence municipality under remunic, showing
        // that the page 4 choice was sent.
        assertEquals("Rho", AppRun.standIn.game().account("anna.neri90").getString("remunic"));
        // The end button leads back to the login form; logging in with the username and the fixed
        // password from credentials proves the new account works.
        app.activity.findViewById(R.id.signup_end_button).performClick();
        AppRun.idle();
        View login = app.fragmentIn(R.id.left_side).getView();
        ((EditText) login.findViewById(R.id.username_edit_text)).setText("anna.neri90");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("Anna2020!x");
        login.findViewById(R.id.login_button).performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof LoggedMenuFragment);
        // The logged menu's title shows the username of the account now logged in.
        assertEquals("anna.neri90", ((TextView) app.activity.findViewById(R.id.logged_menu_title)).getText().toString());
    }

    @Test
    public void phoneBirthInItalyNeedsItsMunicipalityAndTheProvinceCanChangeAfterTheAppReturns() throws Exception {
        app = new AppRun();
        View form = openSignup(R.id.left_side);
        app.controller.pause().stop().restart().resume(); // the user leaves the app and comes back

        // The same fields are filled after the pause and resume as before it, to check the form
        // still reacts.
        text(form, R.id.signup_page_1, "Nome", "Anna");
        text(form, R.id.signup_page_1, "Cognome", "Neri");
        date(field(form, R.id.signup_page_1, "Data di nascita"), 1990, 4, 12);
        field(form, R.id.signup_page_1, "Sesso").findViewById(R.id.female_button).performClick();
        choose(field(form, R.id.signup_page_1, "Nazione di nascita"), "Italia");
        CodiceFiscaleView fiscalCode = (CodiceFiscaleView) field(form, R.id.signup_page_1, "Codice fiscale");
        fiscalCode.getCodiceFiscale().setText("NRENNA90E52D612X"); // typed, before any municipality
        fiscalCode.getCheckCodice().performClick();
        // The code is typed and checked while no birth municipality is chosen, so next must stay
        // disabled.
        assertFalse(nextEnabled(form));

        // Choosing a province and municipality, then switching province, checks that the
        // municipality list is replaced after the switch.
        choose(field(form, R.id.signup_page_1, "Provincia di nascita"), "Roma");
        choose(field(form, R.id.signup_page_1, "Comune di nascita"), "Tivoli"); // the last of its four
        choose(field(form, R.id.signup_page_1, "Provincia di nascita"), "Firenze"); // three municipalities
        choose(field(form, R.id.signup_page_1, "Comune di nascita"), "Firenze");
        // Only with a municipality that fits the checked code does the form let the user go on;
        // waitFor keeps calling nextEnabled, which sleeps 150 ms each time.
        AppRun.waitFor(() -> nextEnabled(form));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletSignupBornAbroadIsRefusedOnceThenAccepted() throws Exception {
        app = new AppRun();
        // On the tablet the form opens in right_side, beside the lobby.
        View form = openSignup(R.id.right_side);

        text(form, R.id.signup_page_1, "Nome", "Paolo");
        text(form, R.id.signup_page_1, "Cognome", "Conti");
        date(field(form, R.id.signup_page_1, "Data di nascita"), 1987, 2, 2);
        choose(field(form, R.id.signup_page_1, "Nazione di nascita"), "Francia");
        // With a birth country other than Italia the province picker's button is disabled, so page
        // 1 has no province or municipality.
        assertFalse(field(form, R.id.signup_page_1, "Provincia di nascita").findViewById(R.id.number_picker_button).isEnabled());
        CodiceFiscaleView fiscalCode = (CodiceFiscaleView) field(form, R.id.signup_page_1, "Codice fiscale");
        // The app fills the code for a birth abroad too; again only the last character is left
        // open.
        AppRun.waitFor(() -> fiscalCode.getCodiceFiscale().getText().length() > 0);
        assertTrue(fiscalCode.getCodiceFiscale().getText().toString().matches("CNTPLA87C02Z110[A-Z]"));
        fiscalCode.getCheckCodice().performClick();
        next(form);
        contacts(form, "paolo.conti@example.fr");
        next(form);
        // mario.rossi already exists on the server (the recovery test below gets that username
        // back), so the first send is refused.
        credentials(form, "mario.rossi");
        next(form);
        // For a residence abroad only the country is chosen before the address fields.
        choose(field(form, R.id.signup_page_4, "Nazione di residenza"), "Francia");
        residence(form);
        next(form);
        document(form);
        next(form);
        consents(form);
        next(form);

        // The refusal arrives as a toast, and the sign-up form stays open with its data.
        AppRun.waitFor(() -> "Username già registrato".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.fragmentIn(R.id.right_side) instanceof SignupFragment);
        // Three taps on previous go back from page 6 to page 3: 6 to 5, 5 to 4, 4 to 3.
        for (int i = 0; i < 3; i++) {
            form.findViewById(R.id.previous_page_text).performClick();
        }
        // Only the username changes; every other field keeps its value from the first try.
        text(form, R.id.signup_page_3, "Username", "paolo.conti87");
        // Four taps on next go 3 to 4, 4 to 5, 5 to 6, then send.
        for (int i = 0; i < 4; i++) {
            next(form);
        }
        AppRun.waitFor(() -> app.fragmentIn(R.id.right_side) instanceof SignupEndFragment);
        // For a birth abroad the server stores bicity as EE rather than a municipality.
        assertEquals("EE", AppRun.standIn.game().account("paolo.conti87").getString("bicity"));
        // The lobby stays in left_side throughout the tablet sign-up.
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);
    }

    @Test
    public void phoneRecoversTheUsernameAndThePasswordWithTheSecretAnswer() {
        app = new AppRun();
        // The recovery link on the login screen opens RecoveryDataFragment in the same pane.
        app.openLogin().getView().findViewById(R.id.recovery_password_text).performClick();
        AppRun.settle();
        assertTrue(app.fragmentIn(R.id.left_side) instanceof RecoveryDataFragment);
        ListView list = (ListView) app.activity.findViewById(R.id.recovery_listview);
        // The adapter is set later; its item 0 is the username section and item 1 the password
        // section.
        AppRun.waitFor(() -> list.getAdapter() != null);

        // Username recovery takes a fiscal code as its identifier, plus the secret question and
        // answer.
        recover((AccordionView) list.getAdapter().getItem(0), "RSSMRA85T10H501O", "Nome del tuo primo animale domestico", "Fido");
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Il tuo username è mario.rossi"));

        AccordionView password = (AccordionView) list.getAdapter().getItem(1);
        // This first password try uses the wrong answer.
        recover(password, "giulia.bianchi", "Città di nascita di tua madre", "Roma");
        // The toast count is awaited, not a non-null text, because the text of the latest toast is
        // already set by the username reply.
        AppRun.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("I dati inseriti non corrispondono a nessun conto", ShadowToast.getTextOfLatestToast());
        ((EditText) row(password, 2)).setText("Milano");
        // Only the answer is changed before sending again; the identifier and question set by
        // recover stay in place.
        row(password, 3).performClick();
        AppRun.waitFor(() -> ShadowToast.shownToastCount() == 3);
        // The reply shows the email address only in part, so just its start is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ti abbiamo inviato le istruzioni per reimpostare la password a g***@"));
    }

    @Test
    public void recoveryShowsItsSectionsOnceAfterTheScreenTurnsOffAndOn() {
        app = new AppRun();
        app.openLogin().getView().findViewById(R.id.recovery_password_text).performClick();
        AppRun.settle();
        ListView list = (ListView) app.activity.findViewById(R.id.recovery_listview);
        AppRun.waitFor(() -> list.getAdapter() != null);
        AccordionView username = (AccordionView) list.getAdapter().getItem(0);
        // Pausing and resuming must not build the section's rows a second time.
        app.controller.pause().resume();
        long end = System.currentTimeMillis() + 3000;
        // The wait ends early if a sixth row appears, or after three seconds, so the count below
        // is checked either way.
        AppRun.waitFor(() -> username.getAccordionBodyLayout().getChildCount() > 5 || System.currentTimeMillis() > end);
        assertEquals(5, username.getAccordionBodyLayout().getChildCount());

        // Recovery must still work through the rows found after the resume.
        recover(username, "RSSMRA85T10H501O", "Nome del tuo primo animale domestico", "Fido");
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Il tuo username è mario.rossi"));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheApp() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "hitstars");
        bundle.putString("title", "Bonus del weekend");
        bundle.putString("body", "Ricarica oggi: 20 euro in più per te");
        // The service is created and called directly with a RemoteMessage built from the bundle;
        // no AppRun is started here.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 0, so the service must post it with that id.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Bonus del weekend", shadowOf(notification).getContentTitle().toString());
        assertEquals("Ricarica oggi: 20 euro in più per te", shadowOf(notification).getContentText().toString());
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newPushTokenReachesInitAppAfterARestart() throws Exception {
        // nanoTime makes the token differ from any saved by an earlier run, so only this value can
        // pass the check.
        String token = "fcm-" + System.nanoTime();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
        HelperClass.setPushTokenAndroid(null); // the app's process restarts: only what it saved is left
        app = new AppRun();
        // Starting the app sends device info to the server, and it must carry the token that
        // onNewToken saved.
        assertEquals(token, AppRun.standIn.game().lastDeviceInfo().getString("pushToken"));
    }

    // ------------------------------------------------------------------ log out

    private void logOut() {
        // The logout button asks for confirmation; idle lets the dialog show before
        // ShadowAlertDialog hands back the latest one.
        app.activity.findViewById(R.id.logout_button).performClick();
        AppRun.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Log out finishes after the server's reply; settle then lets the next fragment change end
        // before callers check the panes.
        AppRun.waitFor(() -> HelperClass.getLogged() == 0);
        AppRun.settle();
    }

    // ------------------------------------------------------------------ sign up

    /** Taps the login screen's sign-up button and waits for the form; returns its view. */
    private View openSignup(int pane) {
        app.openLogin().getView().findViewById(R.id.signup_button).performClick();
        AppRun.waitFor(() -> app.fragmentIn(pane) instanceof SignupFragment);
        // The fragment is looked up again because the wait only checks its type.
        return app.fragmentIn(pane).getView();
    }

    /** The input of the form row whose label is the given text. */
    private static View field(View form, int pageId, String label) {
        ListView page = (ListView) form.findViewById(pageId);
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            DinamicView row = (DinamicView) page.getAdapter().getItem(i);
            // Each adapter item is the row view itself; a row matches when its body has more than
            // one child and the first is a label with this exact text. Rows with a single child
            // have no input and are skipped.
            if (row.getBodyLayout().getChildCount() > 1 && ((TextView) row.getBodyLayout().getChildAt(0)).getText().toString().equals(label)) {
                return row.getBodyLayout().getChildAt(1);
            }
        }
        // A missing label fails the test here rather than returning null to the caller.
        throw new AssertionError("no field " + label);
    }

    private static void text(View form, int pageId, String label, String value) {
        ((EditText) field(form, pageId, label)).setText(value);
    }

    /** Opens the picker, turns it to the option and confirms, once the options have arrived. */
    private static void choose(View view, String option) {
        CustomNumberPicker picker = (CustomNumberPicker) view;
        // Options may arrive after the view exists, so the wait covers both a null array and a
        // list still missing the option.
        AppRun.waitFor(() -> picker.getPicker().getDisplayedValues() != null && Arrays.asList(picker.getPicker().getDisplayedValues()).contains(option));
        // The picker opens through the edit button, and the new value is only kept once confirm is
        // tapped.
        picker.getEditButton().performClick();
        picker.getPicker().setValue(Arrays.asList(picker.getPicker().getDisplayedValues()).indexOf(option));
        picker.getConfirmButton().performClick();
        AppRun.idle();
    }

    private static void date(View view, int year, int month, int day) {
        CustomDatePicker picker = (CustomDatePicker) view;
        picker.getEditButton().performClick();
        // The date is set on the inner picker between opening it and confirming it.
        picker.getPicker().updateDate(year, month, day);
        picker.getConfirmButton().performClick();
        AppRun.idle();
    }

    private static boolean nextEnabled(View form) throws InterruptedException {
        // The sleep gives the form's checks time to post their work, and idle runs it, before the
        // button's state is read.
        Thread.sleep(150);
        AppRun.idle();
        return form.findViewById(R.id.next_page_text).isEnabled();
    }

    /** Taps the next page (or, on the last, send) once the form's check lets it. */
    private static void next(View form) {
        // On the last page the same button sends the form.
        AppRun.waitFor(() -> nextEnabled(form));
        form.findViewById(R.id.next_page_text).performClick();
        AppRun.idle();
    }

    private static void contacts(View form, String email) {
        text(form, R.id.signup_page_2, "email", email);
        text(form, R.id.signup_page_2, "Ripeti email", email);
        text(form, R.id.signup_page_2, "Cellulare", "3331234567");
    }

    private static void credentials(View form, String username) {
        text(form, R.id.signup_page_3, "Username", username);
        // The nickname comes from the username length: anna.neri90 and mario.rossi both have 11
        // characters and give Giocatore11.
        text(form, R.id.signup_page_3, "nickname", "Giocatore" + username.length());
        // The same password goes in both fields, so the repeat check passes; the phone sign-up
        // logs in with it later.
        text(form, R.id.signup_page_3, "Password", "Anna2020!x");
        text(form, R.id.signup_page_3, "Ripeti Password", "Anna2020!x");
        choose(field(form, R.id.signup_page_3, "Domanda segreta"), "Nome del tuo primo animale domestico");
        text(form, R.id.signup_page_3, "Risposta segreta", "Birba");
        // The option must match the picker's text exactly, currency sign and space included.
        choose(field(form, R.id.signup_page_3, "Limite di deposito settimanale"), "€ 250");
    }

    private static void residence(View form) {
        text(form, R.id.signup_page_4, "Indirizzo", "Via Roma");
        text(form, R.id.signup_page_4, "Numero civico", "12");
        // These address values serve both the Italian and the foreign residence.
        text(form, R.id.signup_page_4, "CAP", "20017");
    }

    private static void document(View form) {
        choose(field(form, R.id.signup_page_5, "Tipo documento"), "Patente di guida");
        text(form, R.id.signup_page_5, "Numero documento", "U1A2B3C4D");
        choose(field(form, R.id.signup_page_5, "Emesso da"), "Prefettura");
        date(field(form, R.id.signup_page_5, "Data rilascio"), 2019, 5, 3);
        // The expiry date is ten years after the issue date.
        date(field(form, R.id.signup_page_5, "Data scadenza"), 2029, 5, 3);
        text(form, R.id.signup_page_5, "Luogo rilascio", "Milano");
    }

    /** Accepts the contract, the conditions and the privacy notice (the three rows after the bonus code). */
    private static void consents(View form) {
        ListView page = (ListView) form.findViewById(R.id.signup_page_6);
        // Row 0 is skipped; in rows 1 to 3 the tap goes to the button with id male_button, the
        // same id as in the Sesso row.
        for (int i = 1; i <= 3; i++) {
            ((DinamicView) page.getAdapter().getItem(i)).findViewById(R.id.male_button).performClick();
        }
    }

    // ------------------------------------------------------------------ recovery

    /** The input of the accordion's row (0 identifier, 1 question, 2 answer, 3 send button). */
    private static View row(AccordionView accordion, int index) {
        ViewGroup row = (ViewGroup) accordion.getAccordionBodyLayout().getChildAt(index);
        // Rows 0 to 2 hold a label and then an input, so the input is child 1; row 3 holds only
        // the send button, at child 0. For example row(a, 2) gives the answer EditText and row(a,
        // 3) the button.
        return row.getChildAt(index == 3 ? 0 : 1);
    }

    private static void recover(AccordionView accordion, String identifier, String question, String answer) {
        // Tapping the top opens the section; idle lets it expand before its rows are read.
        accordion.getAccordionTop().performClick();
        AppRun.idle();
        ((EditText) row(accordion, 0)).setText(identifier);
        choose(row(accordion, 1), question);
        ((EditText) row(accordion, 2)).setText(answer);
        // Only taps send; callers wait for the toast that brings the server's answer.
        row(accordion, 3).performClick();
    }
}
