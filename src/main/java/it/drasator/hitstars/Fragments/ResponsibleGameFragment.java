/*
 * Shows a menu screen whose rows each open one of five related screens, sliding the screen in from
 * the right as it appears. viewWidth is captured in onCreateView and later drives both the
 * slide-in and the slide-out offsets. The back arrow slides and fades the screen out to the left,
 * then asks MainActivity to pop it. A row tap comes back through onClick, fades the screen out,
 * and then has MainActivity show the row's fragment in the right pane in dual-pane mode or the
 * left pane otherwise.
 */
package it.drasator.hitstars.Fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.Adapter.ArrowRowViewAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.ArrowRowView;
import it.drasator.hitstars.R;

import java.util.ArrayList;
import java.util.List;

public class ResponsibleGameFragment extends Fragment implements ArrowRowViewAdapter.OnRowClickListener {

    /**
     * Width of the parent container when the view was created, used as the horizontal travel
     * distance of the slide animations.
     */
    private int viewWidth;
    /**
     * Most recent set started by sideAnimation; each call replaces it, so the back handler
     * attaches its listener to the exit set it has just started.
     */
    private AnimatorSet set;
    /**
     * Root layout that is moved and faded; it must be found before the first sideAnimation call.
     */
    private RelativeLayout mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflation so onViewCreated can start the slide-in from this offset.
        viewWidth = container.getWidth();
        return inflater.inflate(R.layout.fragment_responsible_game, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainer = (RelativeLayout) view.findViewById(R.id.responsible_game_container);

        // Starts viewWidth pixels to the right and fully transparent, then moves to 0 and fades to
        // opaque over 300 ms.
        sideAnimation(viewWidth, 0, 0 ,1);

        TextView title = (TextView) view.findViewById(R.id.resp_game_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);

        // The order here must match the order of the title string array, because row i gets
        // fragments.get(i).
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new AutolimitationFragment());
        fragments.add(new AccountSuspensionFragment());
        fragments.add(new AccountClosureFragment());
        fragments.add(new OperationListFragment());
        fragments.add(new AccessListFragment());

        String[] rowTitles = getResources().getStringArray(R.array.responsible_game_row);
        List<ArrowRowView> rowViewList = new ArrayList<>();
        // The loop runs over the titles, so the array must hold no more than five entries or
        // fragments.get(i) throws; with fewer titles, the extra fragments get no row.
        for (int i = 0; i < rowTitles.length; i++) {
            ArrowRowView row = new ArrowRowView();
            row.setText(rowTitles[i]);
            row.setFragment(fragments.get(i));
            rowViewList.add(row);
        }
        ArrowRowViewAdapter adapter = new ArrowRowViewAdapter(getContext(), rowViewList);
        // Row taps come back to onClick(Fragment) with the fragment stored in the tapped row.
        adapter.setOnRowClickListener(this);

        // Draws the custom divider drawable between rows of the vertical list.
        final DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.responsabile_game_listview);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.addItemDecoration(decoration);
        listView.setAdapter(adapter);

        ImageView backButton = (ImageView) view.findViewById(R.id.resp_game_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the entry: moves from 0 to -viewWidth while fading from 1 to 0, which
                // also replaces the set field with the new set.
                sideAnimation(0, -viewWidth, 1, 0);
                // The listener is added after start, which still works because the end callback
                // only arrives on a later frame.
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A second tap's exit, or a row's fade, may end after this screen has gone.
                        if (isAdded()) ((MainActivity) getActivity()).removeFragmentFromStack();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });
    }

    /**
     * Called by the adapter when a row is tapped; the screen fades out before the row's fragment
     * is shown.
     */
    @Override
    public void onClick(Fragment fragment) {
        sideAnimationExit(fragment);
    }

    /**
     * Plays a translationX move and an alpha fade on mContainer together, both linear over 300 ms,
     * and stores the set so a caller can add a listener to it.
     */
    private void sideAnimation(int start, int end, int alphaStart, int alphaEnd) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationX", start, end);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", alphaStart, alphaEnd);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        set = new AnimatorSet();
        set.playTogether(animation, animationAlpha);
        set.start();
    }

    /**
     * Fades mContainer from opaque to transparent over 300 ms without moving it, then shows the
     * given fragment once the fade ends.
     */
    private void sideAnimationExit(final Fragment fragment) {
        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", 1, 0);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        // Local set shadows the field, so a row fade never replaces the set the back handler uses.
        AnimatorSet set = new AnimatorSet();
        set.play(animationAlpha);
        set.start();

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                int resId;
                // The target pane depends on the layout mode: right_side when two panes are shown,
                // left_side otherwise.
                if (HelperClass.isDualPane())
                    resId = R.id.right_side;
                else
                    resId = R.id.left_side;
                // Only the first fade to end while this screen is still shown opens its row.
                if (isAdded()) ((MainActivity) getActivity()).showFragment(fragment, resId, false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
}
