/*
 * Robolectric tests that log into the app and drive the profile, new-document, document-photo,
 * push-list and post-login alert screens, then assert on the texts and views in the live view
 * tree. Each test builds its own AppRun, logs in and moves through the app with taps. Before each
 * assertion it waits with AppRun.waitFor, settle or idle for the replies and posted work those
 * taps cause. The accounts reached through AppRun.standIn.game() outlive a single test, so start
 * and stop rewrite them from stubs/data.json around every test. Helpers at the end find views by
 * class, adapter class or click listener by walking the view tree depth first.
 */
package it.drasator.hitstars;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import it.drasator.hitstars.Adapter.PushAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Fragments.DocumentDataFragment;
import it.drasator.hitstars.Fragments.GameFragment;
import it.drasator.hitstars.Fragments.PhotoFragment;
import it.drasator.hitstars.Fragments.PrivacyGdprFragment;
import it.drasator.hitstars.Fragments.ProfileFragment;
import it.drasator.hitstars.Object.AccordionView;
import it.drasator.hitstars.Object.BonusButton;
import it.drasator.hitstars.Object.BonusPanel;
import it.drasator.hitstars.Object.ChangePasswordView;
import it.drasator.hitstars.Object.CustomDatePicker;
import it.drasator.hitstars.Object.CustomNumberPicker;
import it.drasator.hitstars.Object.DinamicView;
import it.drasator.hitstars.Object.PhotoContainer;
import it.drasator.hitstars.Object.ServicesTermsGdprView;
import it.drasator.hitstars.Object.ServicesTermsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Each test assigns this before anything else, because stop calls app.stop() without a null
     * check.
     */
    private AppRun app;

    @Before
    public void start() throws Exception {
        // Called before resetAccounts, which reads the accounts through AppRun.standIn.
        AppRun.standIn();
        // Resetting here as well as in stop means a test starts from the seeded accounts even if
        // an earlier test left changes behind.
        resetAccounts();
    }

    @After
    public void stop() throws Exception {
        // The app is stopped before the accounts are rewritten, so the app does not touch an
        // account while it is being restored.
        app.stop();
        resetAccounts();
    }

    @Test
    public void profileShowsFiveSectionsAndTheDocumentStatus() {
        app = new AppRun();
        app.login();
        ProfileFragment profile = openProfile(R.id.left_side, "mario.rossi");
        List<String> texts = AppRun.texts(profile.getView());
        for (String text : new String[]{"Account", "Verificato", "Contatti", "mario.rossi@example.it", "Dati anagrafici",
                "RSSMRA85T10H501O", "Residenza", "Via del Corso", "Documento", "AX1234567", "10/05/2032", "Verified"}) {
            assertTrue(text, texts.contains(text));
        }
        // The two buttons are the photo upload and the new document; in the tablet test,
        // luca.verdi's expired document leaves only one.
        assertEquals(2, documentButtons(profile).size());

        // one section open at a time
        ListView sections = (ListView) profile.getView().findViewById(R.id.profile_listview);
        // Positions 0 and 4 are the Account and Documento sections, in the order their headings
        // appear in the texts checked above.
        AccordionView account = (AccordionView) sections.getAdapter().getItem(0);
        AccordionView document = (AccordionView) sections.getAdapter().getItem(4);
        account.getAccordionTop().performClick();
        document.getAccordionTop().performClick();
        // Runs the work posted by both clicks before isOpen is read; opening the second section
        // must close the first.
        AppRun.settle();
        assertFalse(account.isOpen());
        assertTrue(document.isOpen());
    }

    @Test
    public void newDocumentIsSentAndTheProfileShowsIt() {
        app = new AppRun();
        app.login();
        // Index 1 is the new-document button; index 0 opens the photo screen, as the photo tests
        // use it.
        documentButtons(openProfile(R.id.left_side, "mario.rossi")).get(1).performClick();
        enterDocument(R.id.left_side);
        // enterDocument has already waited for the profile to come back, so these texts come from
        // the reloaded profile; the new passport shows as Pending.
        List<String> texts = AppRun.texts(app.fragmentIn(R.id.left_side).getView());
        for (String text : new String[]{"Passaporto", "Questura", "01/06/2023", "01/06/2033", "Napoli", "Pending"}) {
            assertTrue(text, texts.contains(text));
        }
    }

    @Test
    public void newDocumentFormStillChecksItsFieldsAfterTheAppReturns() {
        app = new AppRun();
        app.login();
        documentButtons(openProfile(R.id.left_side, "mario.rossi")).get(1).performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof DocumentDataFragment);
        // enterDocument taps send only once it is enabled, so this passes only if the form still
        // reacts to its filled fields after the pause, stop, restart and resume round trip.
        app.controller.pause().stop().restart().resume(); // the user leaves the app and comes back
        enterDocument(R.id.left_side);
        assertTrue(AppRun.texts(app.fragmentIn(R.id.left_side).getView()).contains("Pending"));
    }

    @Test
    public void documentTypeWithoutIssuersLeavesTheIssuerClosed() {
        app = new AppRun();
        app.login();
        documentButtons(openProfile(R.id.left_side, "mario.rossi")).get(1).performClick();
        AppRun.waitFor(() -> app.fragmentIn(R.id.left_side) instanceof DocumentDataFragment);
        ListView rows = (ListView) app.fragmentIn(R.id.left_side).getView().findViewById(R.id.document_page_5);
        // The type picker is row 1 and the issuer picker is row 3 of the form's list.
        choose((CustomNumberPicker) field(rows, 1), 3); // Porto d'armi, with no issuer
        CustomNumberPicker issuer = (CustomNumberPicker) field(rows, 3);
        // After a type with no issuers, the issuer picker must stay disabled and keep its
        // placeholder text.
        assertFalse(issuer.getEditButton().isEnabled());
        assertEquals("Scegli un'opzione", issuer.getEditButton().getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletExpiredDocumentIsReplacedBesideTheLobby() {
        app = new AppRun();
        // luca.verdi's seeded document is expired, so the profile reports the account as
        // unverified.
        app.login("luca.verdi", "Verdi!2019");
        ProfileFragment profile = openProfile(R.id.right_side, "luca.verdi");
        List<String> texts = AppRun.texts(profile.getView());
        assertTrue(texts.contains("Non verificato (documento scaduto)"));
        assertTrue(texts.contains("Expired"));
        List<View> buttons = documentButtons(profile);
        // With an expired document, only the new-document button is shown; there are no photo
        // buttons.
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        enterDocument(R.id.right_side);
        assertTrue(AppRun.texts(app.fragmentIn(R.id.right_side).getView()).contains("Pending"));
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);
    }

    @Test
    public void documentPhotosAreMergedAndSentAndALaterVisitTakesBothAgain() {
        app = new AppRun();
        app.login();
        ProfileFragment profile = openProfile(R.id.left_side, "mario.rossi");
        documentButtons(profile).get(0).performClick();
        // The photo screen is built as an activity from the intent the profile just started, so it
        // runs outside app.activity.
        PhotoFragment photo = Robolectric.buildActivity(PhotoFragment.class, shadowOf(app.activity).getNextStartedActivity()).setup().get();
        View send = photo.findViewById(R.id.send_document_image);
        takePhoto(photo, R.id.external_photo);
        // Send stays disabled until both sides, external and internal, have a photo.
        assertFalse(send.isEnabled());
        takePhoto(photo, R.id.internal_photo);
        assertTrue(send.isEnabled());
        send.performClick();
        // Waits for both conditions together, because the screen finishes and the toast appears
        // after the asynchronous send.
        AppRun.waitFor(() -> photo.isFinishing() && ShadowToast.showedToast("Foto del documento inviata"));
        assertEquals(MainActivity.class.getName(), shadowOf(photo).getNextStartedActivity().getComponent().getClassName());

        // A second visit opens a new photo screen. After one side is taken, send is still
        // disabled, so the first visit's photos are not carried over and both must be taken again.
        documentButtons(profile).get(0).performClick();
        PhotoFragment later = Robolectric.buildActivity(PhotoFragment.class, shadowOf(app.activity).getNextStartedActivity()).setup().get();
        takePhoto(later, R.id.external_photo);
        assertFalse(later.findViewById(R.id.send_document_image).isEnabled());
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedKeepsItsSideAndTheOtherPhoto() {
        app = new AppRun();
        app.login();
        documentButtons(openProfile(R.id.left_side, "mario.rossi")).get(0).performClick();
        // The controller is kept rather than just the activity, because the test needs recreate()
        // later.
        ActivityController<PhotoFragment> screen = Robolectric.buildActivity(PhotoFragment.class, shadowOf(app.activity).getNextStartedActivity()).setup();
        takePhoto(screen.get(), R.id.internal_photo);
        ((PhotoContainer) screen.get().findViewById(R.id.external_photo)).getBodyLayout().performClick();
        // The request code is read before recreate, so the result can be handed to the new
        // instance the way the system would deliver it.
        int requestCode = shadowOf(screen.get()).getNextStartedActivityForResult().requestCode;
        screen.recreate(); // the phone recreates the screen while the camera is in front
        screen.get().onActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // Send is enabled only if the internal photo taken before recreation survived and the
        // result landed on the external side.
        assertTrue(screen.get().findViewById(R.id.send_document_image).isEnabled());
    }

    @Test
    public void pushesOfTheLoginAreListedAndClosedOneByOne() {
        app = new AppRun();
        app.login();
        View screen = app.activity.getWindow().getDecorView();
        // The push list appears asynchronously after login. It is found by its PushAdapter,
        // because the logged menu is also a RecyclerView.
        AppRun.waitFor(() -> find(screen, RecyclerView.class, PushAdapter.class) != null);
        RecyclerView pushes = find(screen, RecyclerView.class, PushAdapter.class);
        // texts returns each push's title followed by its body, so four strings means two pushes.
        assertEquals(Arrays.asList("Benvenuto su HitStars", "Scopri i nuovi giochi della settimana",
                "Torneo di primavera", "Partecipa al torneo e vinci bonus fino a 500 euro"), AppRun.texts(pushes));
        pushes.getChildAt(0).findViewById(R.id.remove_push_button).performClick();
        AppRun.settle();
        // Closing the first push leaves only the second one's title and body.
        assertEquals(Arrays.asList("Torneo di primavera", "Partecipa al torneo e vinci bonus fino a 500 euro"), AppRun.texts(pushes));
        pushes.getChildAt(0).findViewById(R.id.remove_push_button).performClick();
        AppRun.settle();
        // After the last push is closed, the list is removed from the tree, not just left empty.
        assertNull(find(screen, RecyclerView.class, PushAdapter.class));
    }

    @Test
    public void pushesLeaveWithTheAccountAtLogout() {
        app = new AppRun();
        app.login();
        View screen = app.activity.getWindow().getDecorView();
        AppRun.waitFor(() -> find(screen, RecyclerView.class, PushAdapter.class) != null);
        app.activity.findViewById(R.id.logout_button).performClick();
        // Lets the confirmation dialog be shown before its positive button is looked up.
        AppRun.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // getLogged drops to 0 only once the logout has gone through.
        AppRun.waitFor(() -> HelperClass.getLogged() == 0);
        assertNull(find(screen, RecyclerView.class, PushAdapter.class));
    }

    @Test
    public void alertsAfterLoginAreAnsweredAndTheNextLoginHasNone() {
        app = new AppRun();
        // giulia.bianchi's seeded account brings all four post-login alerts.
        app.login("giulia.bianchi", "Giulia2018#");
        View screen = app.activity.getWindow().getDecorView();
        // Waits for all four alerts, because they need not appear at the same time.
        AppRun.waitFor(() -> find(screen, ServicesTermsGdprView.class, null) != null && find(screen, BonusPanel.class, null) != null
                && find(screen, ChangePasswordView.class, null) != null && find(screen, ServicesTermsView.class, null) != null);

        find(screen, ServicesTermsGdprView.class, null).getButton().performClick();
        AppRun.idle();
        View consents = app.fragmentIn(R.id.left_side).getView();
        assertTrue(app.fragmentIn(R.id.left_side) instanceof PrivacyGdprFragment);
        // In the comunicazioni group, the test taps male_button and ticks the email checkbox
        // before the final button returns to the game.
        consents.findViewById(R.id.comunicazioni).findViewById(R.id.male_button).performClick();
        ((CheckBox) consents.findViewById(R.id.comunicazioni).findViewById(R.id.checkbox_email)).setChecked(true);
        consents.findViewById(R.id.services_terms_gdpr_final_button).performClick();
        AppRun.idle();
        assertTrue(app.fragmentIn(R.id.left_side) instanceof GameFragment);

        find(screen, ServicesTermsView.class, null).getButton().performClick();
        AppRun.waitFor(() -> ShadowToast.showedToast("Condizioni di servizio accettate"));

        ChangePasswordView password = find(screen, ChangePasswordView.class, null);
        password.getNewPassword().setText("password");
        password.getConfirmPassword().setText("password");
        password.getButton().performClick();
        // "password" has no uppercase letter, digit or symbol, so the rule toast appears and the
        // view stays attached.
        assertEquals("La password deve avere da 8 a 24 caratteri, con almeno una maiuscola, una minuscola, un numero e un simbolo",
                ShadowToast.getTextOfLatestToast());
        assertTrue(password.isAttachedToWindow());
        // "Nuova2024!" is 10 characters long, with an uppercase letter, lowercase letters, digits
        // and a symbol, so it meets the rule quoted above.
        password.getNewPassword().setText("Nuova2024!");
        password.getConfirmPassword().setText("Nuova2024!");
        password.getButton().performClick();
        AppRun.waitFor(() -> ShadowToast.showedToast("Password modificata"));

        BonusPanel bonus = find(screen, BonusPanel.class, null);
        assertTrue(AppRun.texts(bonus).contains("Hai un bonus di € 20.00 da riscattare. Scegli dove usarlo:"));
        // Item 2 of the bonus grid is the poker button.
        BonusButton poker = (BonusButton) bonus.getGridView().getAdapter().getItem(2);
        assertEquals("BONUS POKER", poker.getButton().getText().toString());
        poker.getButton().performClick();
        AppRun.waitFor(() -> ShadowToast.showedToast("Bonus di € 20.00 accreditato: Bonus poker"));
        assertNull(find(screen, BonusPanel.class, null));

        // the next login, with the new password, brings no alert
        app.activity.sendSignOutIntent();
        AppRun.waitFor(() -> HelperClass.getLogged() == 0);
        app.login("giulia.bianchi", "Nuova2024!");
        assertEquals(1, HelperClass.getLogged());
        // Lets two seconds of wall-clock time pass, so an alert that arrives late would be in the
        // tree before its absence is asserted.
        long end = System.currentTimeMillis() + 2000;
        AppRun.waitFor(() -> System.currentTimeMillis() > end);
        for (Class<? extends View> alert : Arrays.asList(ServicesTermsGdprView.class, ServicesTermsView.class,
                ChangePasswordView.class, BonusPanel.class)) {
            assertNull(find(screen, alert, null));
        }
    }

    /** The stand-in's accounts as stubs/data.json seeds them, whatever the jobs changed. */
    private static void resetAccounts() throws Exception {
        // The path is relative to the working directory of the test run.
        JSONArray seeded = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8))
                .getJSONArray("accounts");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject account = AppRun.standIn.game().account(seeded.getJSONObject(i).getString("username"));
            for (Iterator<String> keys = seeded.getJSONObject(i).keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Only keys present in the seed are overwritten; a key that a test added and the
                // seed lacks stays on the account.
                account.put(key, seeded.getJSONObject(i).get(key));
            }
        }
    }

    /** The profile row of the logged menu, then the profile loaded from the server. */
    private ProfileFragment openProfile(int pane, String username) {
        ((RecyclerView) app.activity.findViewById(R.id.logged_body_layout)).getChildAt(0).performClick();
        AppRun.settle();
        // Waits for the username text as well as the fragment type, because the fragment can be
        // attached before the server's profile data fills it.
        AppRun.waitFor(() -> app.fragmentIn(pane) instanceof ProfileFragment
                && AppRun.texts(app.fragmentIn(pane).getView()).contains(username));
        return (ProfileFragment) app.fragmentIn(pane);
    }

    /** Fills the new document's form (a passport), sends it and waits for the profile to show it. */
    private void enterDocument(int pane) {
        AppRun.waitFor(() -> app.fragmentIn(pane) instanceof DocumentDataFragment);
        ListView rows = (ListView) app.fragmentIn(pane).getView().findViewById(R.id.document_page_5);
        choose((CustomNumberPicker) field(rows, 1), 2); // Passaporto
        ((EditText) field(rows, 2)).setText("YB9876543");
        CustomNumberPicker issuer = (CustomNumberPicker) field(rows, 3);
        // The issuer picker is opened and confirmed without turning it, so it keeps its first
        // value for a passport.
        issuer.getEditButton().performClick();
        issuer.getConfirmButton().performClick();
        CustomDatePicker from = (CustomDatePicker) field(rows, 4);
        // updateDate months start at zero, so (2023, 5, 1) is 1 June 2023 and shows as 01/06/2023,
        // as the new-document test expects.
        from.getPicker().updateDate(2023, 5, 1);
        from.getConfirmButton().performClick();
        CustomDatePicker to = (CustomDatePicker) field(rows, 5);
        to.getPicker().updateDate(2033, 5, 1);
        to.getConfirmButton().performClick();
        ((EditText) field(rows, 6)).setText("Napoli");
        TextView send = (TextView) app.fragmentIn(pane).getView().findViewById(R.id.next_page_text);
        AppRun.waitFor(send::isEnabled);
        send.performClick();
        // The tap counts as done only when the profile is back and lists the new document number.
        AppRun.waitFor(() -> app.fragmentIn(pane) instanceof ProfileFragment
                && AppRun.texts(app.fragmentIn(pane).getView()).contains("YB9876543"));
    }

    /** Opens the form's picker, turns it to the value and confirms. */
    private static void choose(CustomNumberPicker picker, int value) {
        picker.getEditButton().performClick();
        picker.getPicker().setValue(value);
        picker.getConfirmButton().performClick();
    }

    /** The input of a row of the document form. */
    private static View field(ListView rows, int row) {
        // Each row is a DinamicView; the input is the child at index 1 of its body layout.
        return ((DinamicView) rows.getAdapter().getItem(row)).getBodyLayout().getChildAt(1);
    }

    /** The document section's buttons: the photos (while the document can be verified) and the new document. */
    private static List<View> documentButtons(ProfileFragment profile) {
        List<View> buttons = new ArrayList<>();
        collectButtons(profile.getView(), buttons);
        return buttons;
    }

    private static void collectButtons(View view, List<View> buttons) {
        // ImageButton is a subclass of ImageView, so it is excluded by name; only plain ImageViews
        // with a click listener count. The walk is depth first in child order, so the callers'
        // indexes 0 and 1 follow the layout order.
        if (view instanceof ImageView && !(view instanceof ImageButton) && view.hasOnClickListeners()) {
            buttons.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    /** Taps the photo's frame and returns the camera's picture, as the phone does. */
    private static void takePhoto(PhotoFragment photo, int containerId) {
        ((PhotoContainer) photo.findViewById(containerId)).getBodyLayout().performClick();
        // Tapping the frame starts the camera intent, and the result is returned against that same
        // intent. The 64 by 48 bitmap goes in the "data" extra, where the camera's thumbnail
        // result is placed.
        Intent camera = shadowOf(photo).getNextStartedActivity();
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
    }

    /** The first view of the class under the root (with an adapter of the class, for a list). */
    private static <T extends View> T find(View view, Class<T> type, Class<?> adapter) {
        // When an adapter class is given, the view is cast to RecyclerView, so callers pass an
        // adapter only together with a RecyclerView type.
        if (type.isInstance(view) && (adapter == null || adapter.isInstance(((RecyclerView) view).getAdapter()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no view matches; the tests rely on this to assert that a view is gone.
        return null;
    }
}
