/*
 * Robolectric tests that click navigation controls and check which fragment class then sits in a
 * container. The phone test drives the sliding menu and the account button. The tablet test, under
 * a large landscape configuration, drives the top bar and checks each page button's selected and
 * enabled state, then logs in and opens the right-side panels. Each test must assign app, since
 * the @After method stops it.
 */
package it.drasator.hitstars;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.drasator.hitstars.Fragments.GameFragment;
import it.drasator.hitstars.Fragments.LoggedMenuFragment;
import it.drasator.hitstars.Fragments.LoginFragment;
import it.drasator.hitstars.Fragments.MyMoneyFragment;
import it.drasator.hitstars.Fragments.PrivilegeFragment;
import it.drasator.hitstars.Fragments.PromoFragment;
import it.drasator.hitstars.Fragments.RankingFragment;
import it.drasator.hitstars.Fragments.RulesFragment;
import it.drasator.hitstars.Object.TopBarButton;
import it.drasator.hitstars.Object.TopBarNavigation;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Created anew by each test and stopped after it.
     */
    private AppRun app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Reads the container only after AppRun.settle(), so the returned class is the fragment shown
     * once the click's work has settled.
     */
    private Class<?> open(android.view.View entry, int containerId) {
        entry.performClick();
        AppRun.settle();
        return app.fragmentIn(containerId).getClass();
    }

    /** Opens the page with its button, which alone is then marked and untappable, whatever page was shown before. */
    private void openPage(TopBarNavigation bar, TopBarButton button, Class<?> page) {
        assertEquals(page, open(button, R.id.left_side));
        // The coin and account layouts are not in this list, so their state is not checked.
        for (TopBarButton other : new TopBarButton[]{bar.getGameButton(), bar.getPrivilegeButton(), bar.getHothitButton(), bar.getRulesButton(), bar.getRankButton()}) {
            assertEquals(other == button, other.isSelected());
            assertEquals(other != button, other.isEnabled());
        }
    }

    @Test
    public void phoneMenuOpensEachScreenAndTheAccountButtonTheLogin() {
        app = new AppRun();
        ViewGroup menu = app.activity.findViewById(R.id.sliding_menu);
        Class<?>[] screens = {GameFragment.class, PrivilegeFragment.class, PromoFragment.class, RulesFragment.class, RankingFragment.class};
        // Walks backwards, from child 4 (RankingFragment) to child 0 (GameFragment), and child i
        // of the menu must match screens[i]. The menu is reopened each round because choosing an
        // entry hides it.
        for (int i = screens.length - 1; i >= 0; i--) {
            app.activity.findViewById(R.id.sliding_menu_image).performClick();
            assertEquals(ViewGroup.VISIBLE, menu.getVisibility());
            assertEquals(screens[i], open(menu.getChildAt(i), R.id.left_side));
            assertEquals(ViewGroup.GONE, menu.getVisibility());
        }
        // No login has happened in this test, so the account button leads to LoginFragment.
        assertEquals(LoginFragment.class, open(app.activity.findViewById(R.id.account_cell_button), R.id.left_side));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletTopBarOpensEachScreenAndMarksItsButton() {
        app = new AppRun();
        TopBarNavigation bar = app.activity.getTopBarNavigation();
        // Hothit is reopened after Privilege, Rules and Game, so leaving each of those pages is
        // checked too.
        openPage(bar, bar.getPrivilegeButton(), PrivilegeFragment.class);
        openPage(bar, bar.getHothitButton(), PromoFragment.class);
        openPage(bar, bar.getRulesButton(), RulesFragment.class);
        openPage(bar, bar.getHothitButton(), PromoFragment.class);
        openPage(bar, bar.getRankButton(), RankingFragment.class);
        openPage(bar, bar.getGameButton(), GameFragment.class);
        openPage(bar, bar.getHothitButton(), PromoFragment.class);
        openPage(bar, bar.getRankButton(), RankingFragment.class);
        openPage(bar, bar.getGameButton(), GameFragment.class);

        // After login, the coin and account panels are expected in right_side, while the pages
        // above go to left_side.
        app.login();
        assertEquals(MyMoneyFragment.class, open(bar.getCoinLayout(), R.id.right_side));
        assertEquals(LoggedMenuFragment.class, open(bar.getAccountLayout(), R.id.right_side));
    }
}
