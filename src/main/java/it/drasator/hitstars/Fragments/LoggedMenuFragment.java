/*
 * Builds the logged-in account menu. After inflation it reads the signed-in user from HelperClass
 * and fills in the username, the last-access line and a combined balance. It also updates the
 * activity's top bar, which is a TopBarNavigation in dual-pane mode and a TopBarNavigationCell
 * otherwise. A RecyclerView lists three rows, each holding the fragment it opens; a row tap, or
 * the game entry in single-pane mode, fades the menu out and then asks MainActivity to show that
 * fragment in the pane that fits the layout mode. Logout goes through a confirmation dialog and
 * resets the top bar, and while resumed the fragment listens for a broadcast that closes its
 * progress dialog.
 */
package it.drasator.hitstars.Fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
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
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.Object.TopBarNavigation;
import it.drasator.hitstars.Object.TopBarNavigationCell;
import it.drasator.hitstars.Object.User;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's row listener, so every row tap arrives in onClick(Fragment) carrying the
 * fragment stored in that row.
 */
public class LoggedMenuFragment extends Fragment implements ArrowRowViewAdapter.OnRowClickListener
{
    /**
     * The container's size is captured in onCreateView and used as the slide distance for the
     * entry animation.
     */
    private int viewHeight;
    private int viewWidth;
    private RelativeLayout mContainer;
    /**
     * Only one of these two top bar references is assigned, chosen by HelperClass.isDualPane();
     * the other stays null, so any code that uses them must branch on the same mode.
     */
    private TopBarNavigation topBarNavigation;
    private TopBarNavigationCell topBarNavigationCell;

    /**
     * Created in onViewCreated, which runs before onResume registers the receiver below, so the
     * receiver always finds it set.
     */
    private CustomProgressDialog progress;
    private NumberFormat formatter;

    /**
     * Closes the progress dialog when the "broadcastDismissProgress" action arrives; it does
     * nothing if the dialog is not showing.
     */
    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(progress.isShowing())
            {
                progress.dismiss();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* get View size */
        viewHeight = container.getHeight();
        // getHeight and getWidth return 0 if the container has not been laid out yet; in that case
        // the entry slide starts from no offset and only the fade is visible.
        viewWidth = container.getWidth();

        return inflater.inflate(R.layout.logged_menu_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In dual pane the top bar login button is switched on here, and the logout handler
        // switches it off again.
        if(HelperClass.isDualPane())
        {
            ((MainActivity)this.getActivity()).enableTopBarLoginButton(true);
        }

        /* custom progress dialog */
        progress = new CustomProgressDialog(getContext());
        // Touching outside the dialog does not close it, so it stays up until the dismiss
        // broadcast arrives.
        progress.setCanceledOnTouchOutside(false);

        /* logged user */
        final User user = new User(HelperClass.getLogged(), HelperClass.getUser());

        mContainer = (RelativeLayout) view.findViewById(R.id.logged_menu_container);
        // Must run after mContainer is found, because the animators target that view.
        enterAnimation();

        // The game entry exists only in the single-pane layout, where the menu and the game share
        // the left pane.
        if(!HelperClass.isDualPane())
        {
            TextView gameText = (TextView) view.findViewById(R.id.gioco_text);
            gameText.setTypeface(Typeface.DEFAULT_BOLD);
            gameText.getPaint().setShader(FontsOverride.goldShader(getContext()));

            RelativeLayout gameLayout = (RelativeLayout) view.findViewById(R.id.game_menu_layout);
            gameLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    sideAnimation(new GameFragment());
                    // Clears the account highlight, because the game fragment takes the menu's
                    // place in the same pane.
                    topBarNavigationCell.setAccountButtonSelected(false);
                }
            });
        }

        /* last access text */
        TextView lastAccess = (TextView) view.findViewById(R.id.last_access);

        /* logged user */
        TextView username = (TextView) view.findViewById(R.id.logged_menu_title);

        TextView note = (TextView) view.findViewById(R.id.logged_menu_text);

        lastAccess.setTypeface(Typeface.DEFAULT);
        username.setTypeface(Typeface.DEFAULT);
        note.setTypeface(Typeface.DEFAULT);
        note.setMovementMethod(new ScrollingMovementMethod());

        // The "#0.00" pattern always shows two decimals with at least one integer digit; the
        // separator depends on the default locale at construction time, which the replace below
        // evens out.
        formatter = new DecimalFormat("#0.00");
        double saldoReale = 0.0;
        try
        {
            // The combined balance sums balance_currency from the "real" and "real_nd" wallets;
            // for example 12.5 + 3.0 gives 15.5.
            JSONObject saldi     = new JSONObject(user.getWallets().toString());
            double saldo_games   = saldi.getJSONObject("real").getDouble("balance_currency");
            double saldo_sport   = saldi.getJSONObject("real_nd").getDouble("balance_currency");

            saldoReale = saldo_games + saldo_sport;
        }
        catch (JSONException e)
        {
            // If either wallet or field is missing, the sum is never assigned and the balance
            // shows as € 0.00.
            e.printStackTrace();
        }

        if(HelperClass.isDualPane())
        {
            topBarNavigation = (TopBarNavigation) getActivity().findViewById(R.id.top_bar_navigation);
            topBarNavigation.getWelcomeText().setText("Ciao, "+user.getUsername());
        }
        else
        {
            /* top bar navigation */
            topBarNavigationCell = (TopBarNavigationCell) getActivity().findViewById(R.id.top_bar_navigation);
            topBarNavigationCell.getCoinText().setVisibility(View.VISIBLE);
            // With a balance of 15.5 the formatter yields "15,50" or "15.50" depending on locale,
            // and the replace turns either into "€ 15.50".
            topBarNavigationCell.getCoinText().setText("€ " + formatter.format(saldoReale).replace(',', '.'));
            topBarNavigationCell.getWelcomeText().setText("Ciao, " + user.getUsername());

            /* set account selected */
            if(!topBarNavigationCell.isAccountSelected())
            {
                topBarNavigationCell.setAccountButtonSelected(true);
            }
        }

        // Token [1] is the time part of a "date time" string and is appended verbatim below; it
        // assumes a space separates the date from the time.
        String[] lastAccessSplit = user.getLastAccess().split(" ");

        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
            // The stored value must match yyyy-MM-dd HH:mm:ss; on a ParseException the label keeps
            // its layout text.
            Date data = sdf.parse(user.getLastAccess());

            // Setting the process-wide default locale makes the next SimpleDateFormat produce
            // Italian weekday and month names; it also changes the default for number and date
            // formats created later in the app.
            Locale.setDefault(Locale.ITALIAN);
            sdf = new SimpleDateFormat("EEEE dd MMMM yyyy");
            String dataStringa = sdf.format(data);
            // The result reads as the full Italian weekday, a two-digit day, the month name and
            // the year, followed by the raw time token from the split.
            lastAccess.setText("ULTIMO ACCESSO: "+ dataStringa + " " +lastAccessSplit[1]);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        username.setText(user.getUsername());

        ImageView logoutButton = (ImageView) view.findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the "Conferma" button signs out; "Annulla" just closes the dialog and
                // leaves all state as it is.
                new AlertDialog.Builder(getContext()).setTitle(getString(R.string.logout)).setMessage(getString(R.string.close_app)).setNegativeButton("Annulla", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.dismiss();
                    }
                }).setPositiveButton("Conferma", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        /* logout */
                        ((MainActivity)LoggedMenuFragment.this.getActivity()).sendSignOutIntent();

                        if(HelperClass.isDualPane())
                        {
                            // Dual-pane reset: hides the coin button, restores the welcome prompt,
                            // disables the login button and returns the account icon, arrow and
                            // text colors to their unselected state.
                            topBarNavigation.setCoinButtonVisibility(View.INVISIBLE);
                            topBarNavigation.getWelcomeText().setText("Benvenuto, accedi");
                            ((MainActivity) LoggedMenuFragment.this.getActivity()).enableTopBarLoginButton(false);

                            topBarNavigation.getAccountButton().setImageResource(R.drawable.account_logo);
                            topBarNavigation.getAccountArrow().setImageResource(R.drawable.account_arrow);
                            topBarNavigation.getAccountText().setTextColor(getResources().getColor(R.color.White));
                            topBarNavigation.getWelcomeText().setTextColor(getResources().getColor(R.color.White));
                            topBarNavigation.getAccountButton().setSelected(false);
                        }
                        else
                        {
                            // Single-pane reset: restores the welcome prompt, hides the balance
                            // and clears the account highlight.
                            topBarNavigationCell.getWelcomeText().setText("Ciao, accedi");
                            topBarNavigationCell.getCoinText().setVisibility(View.INVISIBLE);

                            /* set account non selected */
                            topBarNavigationCell.setAccountButtonSelected(false);
                        }
                    }
                }).show();
            }
        });

        /* adapter menu section */
        List<Fragment> fragmentList = new ArrayList<>();
        // The fragments, icons and two string arrays are parallel lists read by the same index, so
        // row i pairs fragment i with icon i, name i and subtext i.
        fragmentList.add(new ProfileFragment());
        fragmentList.add(new CreditFragment());
        fragmentList.add(new ResponsibleGameFragment());

        int[] arrowIcon = {R.drawable.account_logo, R.drawable.coin_logo, R.drawable.logo_aams};

        String[] nameList = getResources().getStringArray(R.array.logged_menu_text);
        String[] nameSubtextList = getResources().getStringArray(R.array.logged_menu_subtext);

        List<ArrowRowView> rowArrowList = new ArrayList<>();
        // The loop runs fragmentList.size() times, which is three, so both string arrays need at
        // least three entries and the icon array must keep the same order.
        for(int i = 0; i < fragmentList.size(); i++)
        {
            ArrowRowView arrowRowView = new ArrowRowView();
            arrowRowView.setFragment(fragmentList.get(i));
            arrowRowView.setText(nameList[i]);
            arrowRowView.setSubtext(nameSubtextList[i]);
            arrowRowView.setDrawable(ContextCompat.getDrawable(getContext(), arrowIcon[i]));
            rowArrowList.add(arrowRowView);
        }

        ArrowRowViewAdapter itemAdapter = new ArrowRowViewAdapter(getContext(), rowArrowList);
        // Rows report taps back to this fragment, which turns them into a fade-out followed by a
        // fragment swap.
        itemAdapter.setOnRowClickListener(this);

        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.logged_body_layout);
        // The list always has the same three rows, so a fixed size is declared.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(itemAdapter);
    }

    /**
     * Shows the promo message at most once, and only before a fixed cutoff instant. It compares
     * today's day of the month with the third dash-separated field of lastAccessDate; for example,
     * a last-access day of 03 and a current day of 05 gives 5 > 3, so MainActivity is asked for
     * the message and HelperClass records that it was shown. Any exception (parse, number format
     * or index) is caught and only printed.
     */
    private void showPromoNatale2018(String lastAccessDate)
    {
        try
        {
            SimpleDateFormat sdfEndDate = new SimpleDateFormat();
            sdfEndDate.applyPattern("yyyy-MM-dd HH:mm:ss");
            Date data = sdfEndDate.parse("2018-12-25 23:59:59");
            long endDate = data.getTime();
            long currentDate = System.currentTimeMillis();

            if(currentDate < endDate)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String currentDay = sdf.format(Calendar.getInstance().getTime());
                currentDay = currentDay.split("-")[0];

                // Only the day numbers are compared, with no month or year, so the check looks at
                // the day field alone.
                int current = Integer.valueOf(currentDay);
                int last = Integer.valueOf(lastAccessDate.split("-")[2]);

                if(current > last && !HelperClass.isShowPromoNatale2018())
                {
                    ((MainActivity) getActivity()).requestMessagePromoNatale2018();
                    HelperClass.setShowPromoNatale2018(true);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(Fragment fragment) {
        // The row's stored fragment is passed on unchanged, so a tap shows exactly the fragment
        // built for that row in onViewCreated.
        sideAnimation(fragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void enterAnimation()
    {
        // Plays the slide and the fade together for 500 ms at a constant speed; with viewHeight
        // 1200 the menu moves down from translationY -1200 to 0 while alpha goes from 0 to 1.
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, View.TRANSLATION_Y, -viewHeight, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer ,"alpha" ,0f ,1f);
        animationAlpha.setDuration(500);
        animationAlpha.setInterpolator(new LinearInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animation, animationAlpha);
        set.start();
    }

    private void sideAnimation(final Fragment fragment)
    {
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, View.TRANSLATION_X, 0, -viewWidth);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", 1f, 0f);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());
        // The set plays the 300 ms fade; the listener's onAnimationEnd swaps in the new fragment
        // only after the menu is fully transparent.
        AnimatorSet set = new AnimatorSet();
        set.play(animationAlpha);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // In single pane the fragment replaces the menu in left_side; in dual pane it goes
                // to right_side and the menu stays on the left.
                if(!HelperClass.isDualPane())
                {
                    ((MainActivity) getActivity()).showFragment(fragment, R.id.left_side, false);
                }
                else
                {
                    ((MainActivity) getActivity()).showFragment(fragment, R.id.right_side, false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so the two calls always come in
        // pairs and the receiver only acts while the fragment is in the foreground.
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
    }
}
