package it.drasator.hitstars;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import it.drasator.hitstars.Connection.CustomService;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Fragments.LoginFragment;
import stub.StandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its start under Robolectric against the stand-in in stubs/, doing the phone's
 * part and no more: it creates CustomService when the app asks for it, gives the contacts query a
 * provider and lets the main thread run while the app waits on the network.
 */
public class AppRun {

    static StandIn standIn;

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final List<ServiceController<CustomService>> services = new ArrayList<>();

    /** One stand-in for the whole JVM; the app reads its address once, when HelperClass loads. */
    public static synchronized String standIn() {
        if (System.getProperty("hitstars.server") == null) {
            standIn = StandIn.start(0);
            System.setProperty("hitstars.server", standIn.address());
        }
        return System.getProperty("hitstars.server");
    }

    /** Starts the app and waits for init_app's reply and the CMS games, then for the home. */
    public AppRun() {
        this(true);
    }

    /** As above; without the home, returns once the games have arrived, before the home's update. */
    public AppRun(boolean home) {
        standIn();
        HelperClass.setLogged(0);
        HelperClass.setInitAppBoolean(false);
        HelperClass.setToken(null);
        ShadowToast.reset();
        Robolectric.setupContentProvider(Profile.class, ContactsContract.AUTHORITY);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        startServices();
        waitFor(() -> HelperClass.getToken() != null && HelperClass.getArrayImageGame() != null);
        if (home) {
            idleFor(Duration.ofSeconds(10));
        }
    }

    /** Creates each service the app started, as the phone would. */
    public void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        idle();
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(CustomService.class.getName())) {
                services.add(Robolectric.buildService(CustomService.class, intent).create().startCommand(0, 1));
            }
        }
        idle();
    }

    /**
     * The phone's part when a screen goes back with startActivity(MainActivity): as the manifest's
     * launch mode asks, the running MainActivity gets the intent (singleTask) or a new one starts.
     * Returns the MainActivity then on screen.
     */
    public MainActivity returnTo(Intent intent) throws Exception {
        if (activity.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            controller.newIntent(intent);
            return activity;
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public void stop() {
        controller.pause().stop().destroy();
        for (ServiceController<CustomService> service : services) {
            service.destroy();
        }
        standIn.stop();
        endConnectionThreads();
        // every test starts from the stand-in's data file, on the address the app has read
        standIn = StandIn.start(standIn.port());
    }

    /**
     * A phone ends the app's process at last; here the threads that the destroyed services leave
     * retrying their connection are interrupted (their wait gives up), so they neither reach the
     * next test's stand-in nor report to its service. Done once none has run for a second.
     */
    private void endConnectionThreads() {
        try {
            java.lang.reflect.Field thread = CustomService.class.getDeclaredField("t");
            thread.setAccessible(true);
            long end = System.currentTimeMillis() + 10000, quiet = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < quiet && System.currentTimeMillis() < end) {
                for (ServiceController<CustomService> service : services) {
                    Thread t = (Thread) thread.get(service.get());
                    if (t != null && t.isAlive()) {
                        t.interrupt();
                        quiet = System.currentTimeMillis() + 1000;
                    }
                }
                idle();
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the main thread run what the app's threads and the network posted to it, and the frames
     * that follow, each moving the app's clock on by a frame: for at most one second of that clock,
     * the app's longest animation, since one that never ends (the progress dialog's roulette, the
     * sign-up form's fade started again every 100 ms) keeps the main thread busy for ever. What
     * the server answers is waited for with waitFor.
     */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 1000, wallEnd = System.currentTimeMillis() + 60000;
        while (!looper.isIdle() && SystemClock.uptimeMillis() < end) {
            if (System.currentTimeMillis() > wallEnd) {
                fail("the main thread was still busy after 60 s");
            }
            looper.runOneTask();
        }
    }

    /** Moves the app's clock on by the duration, running the main thread's work as it comes due. */
    public static void idleFor(Duration duration) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + duration.toMillis();
        do {
            long next = looper.getNextScheduledTaskTime().toMillis();
            long to = next == 0 || next > end ? end : next;
            if (to > SystemClock.uptimeMillis()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(to - SystemClock.uptimeMillis()));
            }
            idle();
        } while (SystemClock.uptimeMillis() < end);
    }

    /** Lets animations and delayed work of the main thread run for a second of the app's clock. */
    public static void settle() {
        idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main thread until the condition holds, for at most 60 seconds (a busy 2-core machine draws the long sign-up form slowly). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** The login screen: the right pane on a tablet, the account button of the top cell on a phone. */
    public LoginFragment openLogin() {
        if (!HelperClass.isDualPane()) {
            activity.findViewById(R.id.account_cell_button).performClick();
            idle();
        }
        return (LoginFragment) fragmentIn(HelperClass.isDualPane() ? R.id.right_side : R.id.left_side);
    }

    /** Types the credentials into the login screen and taps its button; waits for the server's answer. */
    public void login(String username, String password) {
        View login = openLogin().getView();
        ((EditText) login.findViewById(R.id.username_edit_text)).setText(username);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> HelperClass.getLogged() == 1 || ShadowToast.shownToastCount() > toasts);
    }

    /** Logs in as the stand-in's plain account. */
    public void login() {
        login("mario.rossi", "Password1!");
    }

    public Fragment fragmentIn(int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The texts of the visible views under the root, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The phone owner's profile, which CustomService reads for init_app. */
    public static class Profile extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Mario Rossi"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
