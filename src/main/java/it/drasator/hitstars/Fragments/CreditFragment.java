/*
 * Shows the credit menu, a list whose rows pair each title from the credit_row string array with
 * the fragment at the same index. The container slides in from the right on entry. A row tap first
 * fades the container out, and only when that animation ends hands the row's fragment to
 * MainActivity.showFragment. The fragment goes to the right pane in dual pane and to the left pane
 * otherwise.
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

public class CreditFragment extends Fragment implements ArrowRowViewAdapter.OnRowClickListener {

    /**
     * Width of the parent in onCreateView, the distance the container slides in from.
     */
    private RelativeLayout mContainer;
    private int viewWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewWidth = container.getWidth();

        return inflater.inflate(R.layout.fragment_credit, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mContainer = (RelativeLayout) view.findViewById(R.id.credit_container);
        sideAnimation();
        TextView title = (TextView) view.findViewById(R.id.credit_title);

        title.setTypeface(Typeface.DEFAULT_BOLD);

        // Order matters: row i gets fragments.get(i). credit_row must list titles in this order
        // and have at most five entries, or get throws IndexOutOfBoundsException.
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(new MyMoneyFragment());
        fragments.add(new AccountRechargeFragment ());
        fragments.add(new LevyFundsFragment());
        fragments.add(new TransactionHistoryFragment());
        fragments.add(new PlayListFragment());

        List<ArrowRowView> rowViewList = new ArrayList<>();
        String[] rowTitles = getResources().getStringArray(R.array.credit_row);
        for(int i=0; i<rowTitles.length; i++)
        {
            ArrowRowView row = new ArrowRowView();
            row.setText(rowTitles[i]);
            row.setFragment(fragments.get(i));
            rowViewList.add(row);
        }

        ArrowRowViewAdapter adapter = new ArrowRowViewAdapter(getContext(), rowViewList);
        // Row taps come back to onClick below, carrying that row's fragment.
        adapter.setOnRowClickListener(this);

        // Rows are separated by the divider drawable, drawn vertically between items.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.credit_listview);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.addItemDecoration(itemDecoration);
        listView.setAdapter(adapter);

        ImageView backButton = (ImageView) view.findViewById(R.id.credit_back_button);
        // Back leaves at once with no exit animation, unlike a row tap.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).removeFragmentFromStack();
            }
        });
    }

    /**
     * Starts the fade-out; the fragment is shown only once the fade ends.
     */
    @Override
    public void onClick(final Fragment fragment) {
        sideAnimationExit(fragment);
    }

    /**
     * Slides the container from viewWidth to 0 while fading it in, both over 300 ms with linear
     * timing.
     */
    private void sideAnimation()
    {
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationX", viewWidth, 0);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", 0, 1);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animation,animationAlpha);
        set.start();
    }

    private void sideAnimationExit(final Fragment fragment)
    {
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationX", 0, -viewWidth);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", 1, 0);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        final AnimatorSet set = new AnimatorSet();
        // The set plays only the fade, so the container goes transparent in place.
        set.play(animationAlpha);
        set.start();

        set.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        int resId;

                        // Chooses the right pane in dual pane and the left pane otherwise.
                        if(HelperClass.isDualPane())
                            resId = R.id.right_side;
                        else
                            resId = R.id.left_side;

                        // Back during the animation leaves this fragment without its activity.
                        if(getActivity() != null)
                            ((MainActivity)getActivity()).showFragment(fragment, resId, false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }
}
