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
import it.drasator.hitstars.Object.TopBarNavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private AppRun app;

    @After
    public void stop() {
        app.stop();
    }

    private Class<?> open(android.view.View entry, int containerId) {
        entry.performClick();
        AppRun.settle();
        return app.fragmentIn(containerId).getClass();
    }

    @Test
    public void phoneMenuOpensEachScreenAndTheAccountButtonTheLogin() {
        app = new AppRun();
        ViewGroup menu = app.activity.findViewById(R.id.sliding_menu);
        Class<?>[] screens = {GameFragment.class, PrivilegeFragment.class, PromoFragment.class, RulesFragment.class, RankingFragment.class};
        for (int i = screens.length - 1; i >= 0; i--) {
            app.activity.findViewById(R.id.sliding_menu_image).performClick();
            assertEquals(ViewGroup.VISIBLE, menu.getVisibility());
            assertEquals(screens[i], open(menu.getChildAt(i), R.id.left_side));
            assertEquals(ViewGroup.GONE, menu.getVisibility());
        }
        assertEquals(LoginFragment.class, open(app.activity.findViewById(R.id.account_cell_button), R.id.left_side));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletTopBarOpensEachScreenAndMarksItsButton() {
        app = new AppRun();
        TopBarNavigation bar = app.activity.getTopBarNavigation();
        assertEquals(PrivilegeFragment.class, open(bar.getPrivilegeButton(), R.id.left_side));
        assertTrue(bar.getPrivilegeButton().isSelected());
        assertEquals(PromoFragment.class, open(bar.getHothitButton(), R.id.left_side));
        assertEquals(RulesFragment.class, open(bar.getRulesButton(), R.id.left_side));
        assertEquals(RankingFragment.class, open(bar.getRankButton(), R.id.left_side));
        assertEquals(GameFragment.class, open(bar.getGameButton(), R.id.left_side));
        assertTrue(bar.getGameButton().isSelected());
        assertFalse(bar.getPrivilegeButton().isSelected());

        app.login();
        assertEquals(MyMoneyFragment.class, open(bar.getCoinLayout(), R.id.right_side));
        assertEquals(LoggedMenuFragment.class, open(bar.getAccountLayout(), R.id.right_side));
    }
}
