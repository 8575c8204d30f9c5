/*
 * Shows the player's balances as a list of collapsible accordion panels. On resume it registers a
 * receiver for "broadcastWallet" intents and broadcasts two "customService" requests, one for an
 * external balance and one for the mobile balance. When an intent with a "balanceTotal" extra
 * arrives, getData parses the JSON, rebuilds the panels, fills them with label/value rows, wires
 * the open/close handlers and dismisses the progress dialog opened in onViewCreated. The container
 * slides in from the right on creation and slides out before the fragment is removed, and the
 * shared fields viewWidth, set and the accordion list link these steps.
 */
package it.drasator.hitstars.Fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.Adapter.AccordionViewAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.ConstantsFlavor;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.AccordionView;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.Object.User;
import it.drasator.hitstars.R;
import it.drasator.hitstars.TypeFlavor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyFragment extends Fragment {

    private ListView moneyListView;
    /**
     * Panels in display order (balances, bonus, then club if present); a panel's index here is
     * also its ListView position, which the click handlers scroll to.
     */
    private List<AccordionView> accordionListController = new ArrayList<>();
    private RelativeLayout mContainer;
    private AccordionView saldiAccordion, bonusAccordion, clubAccordion;
    /**
     * Width of the parent container, read once in onCreateView and reused for the slide distance,
     * the measuring of rows and the half-width row columns.
     */
    private int viewWidth;
    /**
     * Most recent AnimatorSet started by sideAnimation; the back button reads it right after
     * starting the slide-out so it can attach an end listener.
     */
    private AnimatorSet set;
    /**
     * Shown in onViewCreated and dismissed only when getData or createView finishes or getData
     * fails to parse.
     */
    private CustomProgressDialog progress;

    /**
     * Balance amounts kept as the strings received; getData fills the first three, getDataUpdate
     * fills all of them before createView reads them.
     */
    private String saldoDisponibile, saldoPrelevabile, saldoNetent, cabonus, pklbonus, pkbonus, sgbonus, skillga, betexc, ca4bonus, ca2bonus, pklwbonus, pk1bonus,
            betexc1, ca1bonus, pk2bonus, ca3bonus, skillga1, sg1bonus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's current width becomes the slide distance and row width for the rest of the
        // fragment's life.
        viewWidth = container.getWidth();
        return inflater.inflate(R.layout.fragment_my_money,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In dual-pane layouts the activity's top bar coin button is enabled while this screen is
        // shown.
        if (HelperClass.isDualPane()) {
            ((MainActivity)getActivity()).enableTopBarCoinButton();
        }

        progress = new CustomProgressDialog(getContext());

        // Touching outside cannot close the dialog, so it stays up until balance data has been
        // parsed or parsing fails.
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        /**Pulire la lista degli accordion*/
        accordionListController.clear();

        mContainer = (RelativeLayout) view.findViewById(R.id.money_container);

        moneyListView = (ListView) view.findViewById(R.id.money_listview);

        TextView title = (TextView) view.findViewById(R.id.money_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);

        ImageView backButton = (ImageView) view.findViewById(R.id.money_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slide-out: translationX goes from 0 to -viewWidth and alpha from 1 to 0, so the
                // panel leaves to the left while fading.
                sideAnimation(0, -viewWidth, 1, 0);

                // Must come after sideAnimation, which replaces set; attaching earlier would put
                // the listener on the previous, already finished set.
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    // Only when the slide-out ends is the fragment popped through the activity, so
                    // the animation is visible before removal.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((MainActivity)getActivity()).removeFragmentFromStack();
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

        // Slide-in: from viewWidth to 0 with alpha from 0 to 1, entering from the right as it
        // fades in.
        sideAnimation(viewWidth, 0, 0, 1);

    }

    /**Setta tutti gli accordion, se clicco su di uno apre quello e chiude gli altri*/
    private void setAccordionController() {

        // One header click listener per panel, each capturing its own index in finalK, so this
        // must run after the list holds its final panels.
        for (int k = 0; k < accordionListController.size(); k++){

            final int finalK = k;
            accordionListController.get(k).getAccordionTop().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls the list so the clicked panel's position is selected before it
                    // expands or collapses.
                    moneyListView.setSelection(finalK);
                    moneyListView.isFocusableInTouchMode();

                    /**Prende l'accordion corrispondente alla posizione cliccata*/
                    if (accordionListController.get(finalK).isOpen()) {
                        // Collapse: animates the bottom part from its stored full height down to
                        // 0, restores the open icon and a white title, and clears the flag.
                        accordionAnimation(accordionListController.get(finalK).getAccordionBottom(), accordionListController.get(finalK).getAccordionBottomHeight(), 0);
                        accordionListController.get(finalK).getAccordionButton().setImageResource(R.drawable.accordion_button_open);
                        accordionListController.get(finalK).getTitle().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        accordionListController.get(finalK).setIsOpen(false);
                    }
                    else {
                        // Apre l'accordion
                        accordionAnimation(accordionListController.get(finalK).getAccordionBottom(), 0, accordionListController.get(finalK).getAccordionBottomHeight());
                        // The close icon and gold title mark a panel as open.
                        accordionListController.get(finalK).getAccordionButton().setImageResource(R.drawable.accordion_button_close);
                        accordionListController.get(finalK).getTitle().setTextColor(ContextCompat.getColor(getContext(), R.color.GoldColor));
                        // Chiudu tutti gli altri accordion
                        for (int j = 0; j < accordionListController.size(); j++) {
                            // The clicked panel is skipped so it is not collapsed while it is
                            // expanding.
                            if (j != finalK) {
                                if (accordionListController.get(j).isOpen()) {
                                    accordionAnimation(accordionListController.get(j).getAccordionBottom(), accordionListController.get(j).getAccordionBottomHeight(), 0);
                                    accordionListController.get(j).getAccordionButton().setImageResource(R.drawable.accordion_button_open);
                                    accordionListController.get(j).getTitle().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                                    accordionListController.get(j).setIsOpen(false);
                                }
                            }
                        }
                        // After this at most one panel is open. Example with three panels where 0
                        // is open: clicking 2 collapses 0, expands 2 and leaves 1 untouched.
                        accordionListController.get(finalK).setIsOpen(true);
                    }
                }
            });
        }
    }

    private void getData(String message) {

        // New panel objects are created on each reply, so a repeated reply replaces the old panels
        // instead of adding rows to them.
        saldiAccordion = new AccordionView(getContext(), getString(R.string.saldi));
        bonusAccordion = new AccordionView(getContext(), getString(R.string.saldi_bonus));
        // The club panel exists only in the HITSTARS flavor; every later use of clubAccordion sits
        // behind the same flavor check.
        if (ConstantsFlavor.type == TypeFlavor.HITSTARS) {
            clubAccordion = new AccordionView(getContext());
        }

        // Cleared before refilling so the list holds exactly two panels, or three in HITSTARS, in
        // the order the adapter shows them.
        accordionListController.clear();
        accordionListController.add(saldiAccordion);
        accordionListController.add(bonusAccordion);

        if (ConstantsFlavor.type == TypeFlavor.HITSTARS) {
            accordionListController.add(clubAccordion);
        }

        // The adapter gets the list before any rows exist; rows are added afterwards directly to
        // the panel views it displays.
        moneyListView.setAdapter(new AccordionViewAdapter(getContext(), accordionListController));

        // The bottom divider line is shown on whichever panel is last: the club panel in HITSTARS,
        // the bonus panel otherwise.
        if (ConstantsFlavor.type == TypeFlavor.HITSTARS) {
            clubAccordion.setTitle(getString(R.string.privilege_club));
            clubAccordion.getAccordionLineBottom().setVisibility(View.VISIBLE);
        } else {
            bonusAccordion.getAccordionLineBottom().setVisibility(View.VISIBLE);
        }

        // A User built from HelperClass state is used here only for the NetEnt balance, which is
        // not part of the reply.
        User userMoney = new User(HelperClass.getLogged(),HelperClass.getUser());

        try {
            // Expected shape is {"content":{"mobile_balance":{...}}}; any missing key throws
            // JSONException and skips straight to the catch.
            JSONObject json = new JSONObject(message);
            json = json.getJSONObject("content");
            json = json.getJSONObject("mobile_balance");

            this.saldoDisponibile = json.getString("balance_available");
            this.saldoPrelevabile = json.getString("balance_downloadable");

            // A null or empty NetEnt balance is shown as "0.00".
            if (userMoney.getSaldoNetent() == null || userMoney.getSaldoNetent().isEmpty()) {
                this.saldoNetent = "0.00";
            } else {
                this.saldoNetent = userMoney.getSaldoNetent();
            }
            // Passing false makes these plain white rows whose value is prefixed with "€ ".
            generateAccordionRow(saldiAccordion,"Saldo Disponibile",saldoDisponibile, false);
            generateAccordionRow(saldiAccordion,"Saldo Prelevabile",saldoPrelevabile, false);
            generateAccordionRow(saldiAccordion,getString(R.string.saldo_netent),saldoNetent, false);

            String bonus_balance;
            // "balance_bonus" is an object whose values each hold a "name" and a "wallet" array;
            // rows follow the order the key iterator returns.
            JSONObject saldi = json.getJSONObject("balance_bonus");

            Iterator<?> keysReg  = saldi.keys();

            // HASH BONUS GENERALI
            while( keysReg.hasNext() ) {
                String key = (String) keysReg.next();
                bonus_balance = saldi.getJSONObject(key).getString("name").toUpperCase();
                // Each group becomes a gold header row with its name uppercased and no amount.
                generateAccordionRow(bonusAccordion,bonus_balance,"",true);

                // Inserisco i vari wallet in bonus
                for (int i=0; i<saldi.getJSONObject(key).getJSONArray("wallet").length(); i++) {

                    String wallet_name;
                    String wallet_balance;
                    JSONObject wallet;

                    wallet = saldi.getJSONObject(key).getJSONArray("wallet").getJSONObject(i);
                    wallet_name = wallet.getString("name");
                    wallet_balance = wallet.getString("balance");
                    generateAccordionRow(bonusAccordion, wallet_name,wallet_balance,false);

                }
            }

            // The club panel gets the registration prompt instead of amounts.
            if (ConstantsFlavor.type == TypeFlavor.HITSTARS) {
                accordionNoPrivilege();
            }

            // Handlers are wired only once every panel is in the list, because
            // setAccordionController loops over the list as it is now.
            setAccordionController();
            progress.dismiss();

        } catch (JSONException e) {
            e.printStackTrace();
            // Dismissing here too keeps a malformed reply from leaving the screen blocked behind
            // the dialog.
            progress.dismiss();
        }

    }

    /**
     * Reads balances from the wallets stored on the User rather than from message, which is only
     * printed.
     */
    private void getDataUpdate(String message) {

        System.out.println("messageWalletUpdate = "+message);

        System.out.println("procedo con getDataUpdate");

        User userMoney = new User(HelperClass.getLogged(),HelperClass.getUser());

        try {

            JSONObject json_val = new JSONObject();
            // The wallets are turned into text and parsed again to get a JSONObject whose keys can
            // be iterated.
            JSONObject saldi = new JSONObject(userMoney.getWallets().toString());

            Iterator<?> keysReg  = saldi.keys();
            String key;

            // HASH BONUS GENERALI
            while( keysReg.hasNext() ) {

                key = (String) keysReg.next();
                // Only object-valued entries are kept, each reduced to its "balance_currency"
                // string, so json_val becomes a flat key-to-amount map. Example:
                // {"real":{"balance_currency":"10.00"}} becomes {"real":"10.00"}.
                if ( saldi.get(key) instanceof JSONObject ) {

                    json_val.put(key,saldi.getJSONObject(key).getString("balance_currency"));

                }

            }

            // Available balance is set to "0" and the withdrawable balance comes from the "real"
            // wallet.
            this.saldoDisponibile = "0";
            this.saldoPrelevabile = json_val.getString("real");

            if (userMoney.getSaldoNetent() == null || userMoney.getSaldoNetent().isEmpty()) {
                this.saldoNetent = "0.00";
            } else {
                this.saldoNetent = userMoney.getSaldoNetent();
            }

            // getString throws if a key is absent, so a wallet set missing any one of these keys
            // stops here and createView is not reached.
            cabonus = json_val.getString("cabonus"); /* Casino*/
            pklbonus = json_val.getString("pklbonus");/* Casino Live*/
            pkbonus = json_val.getString("pkbonus");/* Poker*/
            sgbonus = json_val.getString("sgbonus");

            // DETTAGLIO

            skillga = json_val.getString("skillga");
            betexc = json_val.getString("betexc");

            ca4bonus = json_val.getString("ca4bonus"); // Quartiere Park
            ca2bonus = json_val.getString("ca2bonus"); // Quartiere Perla
            pklwbonus = json_val.getString("pklwbonus"); // Casino Live Pro
            pk1bonus = json_val.getString("pk1bonus"); // Poker MTT
            betexc1 = json_val.getString("betexc1");

            ca1bonus = json_val.getString("ca1bonus"); // Media Live
            pk2bonus = json_val.getString("pk2bonus"); // Poker Cash
            ca3bonus = json_val.getString("ca3bonus"); // Quartiere Korona
            skillga1 = json_val.getString("skillga1");
            sg1bonus = json_val.getString("sg1bonus");

            System.out.println("getDataUpdate - BONUS0 cabonus "+ cabonus + " pklbonus "+ pklbonus + " pkbonus "+ pkbonus + " sgbonus "+ sgbonus);

            System.out.println("getDataUpdate - BONUS1 cabonus "+ cabonus + " pklbonus "+ pklbonus + " pkbonus "+ pkbonus + " sgbonus "+ sgbonus);

            System.out.println("getDataUpdate - BONUS2 skillga "+ skillga + " betexc "+ betexc);

            System.out.println("getDataUpdate - BONUS3 ca4bonus "+ ca4bonus + " ca2bonus "+ ca2bonus + " pklwbonus "+ pklwbonus + " pk1bonus "+ pk1bonus + " betexc1 "+ betexc1);

            System.out.println("getDataUpdate - BONUS4 ca1bonus "+ ca1bonus + " pk2bonus "+ pk2bonus + " ca3bonus  "+ ca3bonus + " skillga1 "+ skillga1+ " sg1bonus "+ sg1bonus);

            createView();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the panels like getData but with a fixed set of bonus rows read from the fields
     * filled by getDataUpdate.
     */
    private void createView() {

        // Built without a title; the titles are set below once the panels are in the list.
        saldiAccordion = new AccordionView(getContext());
        bonusAccordion = new AccordionView(getContext());
        if (ConstantsFlavor.type == TypeFlavor.HITSTARS) {
            clubAccordion = new AccordionView(getContext());
        }

        accordionListController.clear();
        accordionListController.add(saldiAccordion);
        accordionListController.add(bonusAccordion);

        if (ConstantsFlavor.type == TypeFlavor.HITSTARS) {
            accordionListController.add(clubAccordion);
        }

        moneyListView.setAdapter(new AccordionViewAdapter(getContext(), accordionListController));

        saldiAccordion.setTitle("SALDI");
        bonusAccordion.setTitle("SALDI BONUS");

        if (ConstantsFlavor.type == TypeFlavor.HITSTARS) {
            clubAccordion.setTitle(getString(R.string.privilege_club));
            clubAccordion.getAccordionLineBottom().setVisibility(View.VISIBLE);
        }

        DecimalFormat df = new DecimalFormat("#.##");

        generateAccordionRow(saldiAccordion,"Saldo Disponibile",df.format(saldoDisponibile),true);
        generateAccordionRow(saldiAccordion,"Saldo Prelevabile",saldoPrelevabile,true);
        generateAccordionRow(saldiAccordion,getString(R.string.saldo_netent),saldoNetent,true);

        // Rows passed true are gold group headers (casino, casino live, poker, bingo) and the
        // false rows beneath each are its sub-wallets with amounts.
        generateAccordionRow(bonusAccordion,getString(R.string.bonus_casino),cabonus,true);
        generateAccordionRow(bonusAccordion,getString(R.string.bonus_perla),ca2bonus,false); // Quartiere Perla
        generateAccordionRow(bonusAccordion,getString(R.string.bonus_korona),ca3bonus,false); // Quartiere Korona
        generateAccordionRow(bonusAccordion,getString(R.string.bonus_park),ca4bonus,false); // Quartiere Park

        generateAccordionRow(bonusAccordion,"Bonus Casino Live",pklbonus, true);
        generateAccordionRow(bonusAccordion,"Media Live",ca1bonus, false); // Quartiere Media Live
        generateAccordionRow(bonusAccordion,"Casino Live Pro",pklwbonus, false); // Casino Live Pro

        generateAccordionRow(bonusAccordion,"Bonus Poker",pkbonus, true); // Poker
        generateAccordionRow(bonusAccordion,"Poker Cash",pk2bonus, false); // Poker CASH
        generateAccordionRow(bonusAccordion,"Poker MTT",pk1bonus, false); // Poker MTT

        generateAccordionRow(bonusAccordion,"Bonus Bingo",sgbonus, true);

        // As in getData, the club panel gets the registration prompt only in HITSTARS.
        if (ConstantsFlavor.type == TypeFlavor.HITSTARS) {
            accordionNoPrivilege();
        }

        // Handlers are wired after the list is final, then the dialog is closed.
        setAccordionController();
        progress.dismiss();

    }

    /**
     * Builds one row as a horizontal pair of TextViews and appends it to the given panel. A header
     * row (isFamily true) has a gold label, no value text and padding on all sides; a detail row
     * has a white label, a "€ "-prefixed value, and padding only on the left and bottom.
     */
    private void generateAccordionRow(AccordionView accordion, String labelText, String valueText, boolean isFamily) {
        /**Creare le label per ogni accordion*/

        int textSize = 14;

        /**Label di sinistra*/
        TextView label = new TextView(getContext());
        if (isFamily) {
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.GoldColor));
        } else {
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        label.setText(labelText);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        label.setTypeface(Typeface.DEFAULT);

        /**Label di destra*/
        TextView value = new TextView(getContext());

        // Header rows leave the value empty, so valueText is not shown for them.
        if (!isFamily) {
            value.setText("€ " + valueText);
        }

        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        value.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        value.setTypeface(Typeface.DEFAULT);

        /**Linear Layout contenitore delle due label*/
        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(label);
        layout.addView(value);

        int padding = getResources().getDimensionPixelSize(R.dimen.padding);

        if (isFamily) {
            layout.setPadding(padding, padding, padding, padding);
        } else {
            layout.setPadding(padding, 0, 0, padding);
        }

        // Both columns share weight 1 with a base width of half the container. Example: with
        // viewWidth 1080 each column starts at 540 px.
        label.setLayoutParams(new LinearLayout.LayoutParams(viewWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        value.setLayoutParams(new LinearLayout.LayoutParams(viewWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        label.setGravity(Gravity.CENTER_VERTICAL);
        value.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        // Measured at most viewWidth wide with unconstrained height so its height is known before
        // it is attached and can be passed to the panel.
        layout.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        accordion.addViewToAccordion(layout, layout.getMeasuredHeight());
    }

    /**
     * Adds a centered description and a registration button to the club panel; it uses
     * clubAccordion, which exists only in HITSTARS, so it is called only behind that check.
     */
    private void accordionNoPrivilege() {
        /**Creare le label per il club privilegio quando non registrato*/

        int padding = getResources().getDimensionPixelSize(R.dimen.padding);

        int textSize = 14;

        /**Testo descrittivo del club*/
        TextView clubTextView = new TextView(getContext());
        // The description string is formatted with the club's name.
        clubTextView.setText(getString(R.string.my_money_privilege, getString(R.string.privilege_club)));
        clubTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        clubTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        clubTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        clubTextView.setPadding(padding, padding, padding, padding);

        clubTextView.setTypeface(Typeface.DEFAULT);

        // Measured the same way as rows so the panel receives the text's real height.
        clubTextView.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        clubAccordion.addViewToAccordion(clubTextView, clubTextView.getMeasuredHeight());

        /**ImageButton per la registrazione*/
        ImageButton regButton = new ImageButton(getContext());
        regButton.setImageResource(R.drawable.reg_button_selector);
        regButton.setBackgroundColor(Color.TRANSPARENT);
        regButton.setPadding(padding, padding, padding, padding);
        // Tapping opens PrivilegeFragment in the left_side container through the activity.
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showFragment(new PrivilegeFragment(),R.id.left_side,false);
            }
        });

        regButton.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        clubAccordion.addViewToAccordion(regButton, regButton.getMeasuredHeight());
    }

    /**
     * Animates a view's height between two pixel values over 700 ms with the default easing; each
     * frame writes the height into the layout params and calls requestLayout, since changing the
     * params alone does not trigger a new layout. Example 0 to 300: halfway through the height is
     * 150.
     */
    public void accordionAnimation(final View accordionBottom, int start, int end) {

        ValueAnimator va = ValueAnimator.ofInt(start, end);
        va.setDuration(700);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                accordionBottom.getLayoutParams().height = value.intValue();
                accordionBottom.requestLayout();
            }
        });
        va.start();

    }

    /**
     * Runs a horizontal translation and an alpha fade together for 300 ms at constant speed and
     * stores the set in the field so callers can attach listeners to it.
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
     * Builds a get_data request and hands it as a string extra to a "customService" broadcast
     * restricted to this app's package; the extra key matches the callback_id.
     */
    private void balanceNetent(){
        final JSONObject contentJson = new JSONObject();

        try {
            contentJson.put("action", "get_data");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "mobile");
            contentJson.put("content", getContentJson());
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "balanceNetent");
            String msg = contentJson.toString();
            Intent intentCustom = new Intent("customService");
            intentCustom.setPackage(getActivity().getPackageName());
            intentCustom.putExtra("balanceNetent", msg);
            getActivity().sendBroadcast(intentCustom);
            intentCustom.removeExtra("balanceNetent");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a one-element array: [{"type":"get_external_balance","data":{"product_id":4}}].
     */
    public JSONArray getContentJson(){
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj =  new JSONObject();
        JSONObject jsonInfo =  new JSONObject();
        try {
            jsonObj.put("type", "get_external_balance");
            jsonInfo.put("product_id", 4);
            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonContent;
    }

    /**
     * Same envelope as balanceNetent but for the "fe_user_player_dashboard" page; "balanceTotal"
     * is also the extra key the receiver below looks for.
     */
    private void balanceTotal(){
        final JSONObject contentJson = new JSONObject();

        try {
            contentJson.put("action", "get_data");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_player_dashboard");
            contentJson.put("content", getContentJsonBalance());
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "balanceTotal");
            String msg = contentJson.toString();
            Intent intentCustom = new Intent("customService");
            intentCustom.setPackage(getActivity().getPackageName());
            intentCustom.putExtra("balanceTotal", msg);
            getActivity().sendBroadcast(intentCustom);
            intentCustom.removeExtra("balanceTotal");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns [{"type":"mobile_balance","data":{}}], the same type name getData then reads under
     * "content".
     */
    public JSONArray getContentJsonBalance(){
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj =  new JSONObject();
        JSONObject jsonInfo =  new JSONObject();
        try {
            jsonObj.put("type", "mobile_balance");
            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonContent;
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so it is
     * caught here and in onDestroy, which may unregister a second time.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(broadcastWallet);
        } catch (Exception e){}
    }

    /**
     * The receiver is registered before the two requests go out so a reply cannot arrive while
     * nothing is listening.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(broadcastWallet, new IntentFilter("broadcastWallet"));
        ((MainActivity) getActivity()).sendInitAppIntent();
        balanceNetent();
        balanceTotal();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(broadcastWallet);
        } catch (Exception e){}
    }

    /**
     * Reacts only to "broadcastWallet" intents that carry a "balanceTotal" extra and hands that
     * string to getData; other extras are ignored here.
     */
    private BroadcastReceiver broadcastWallet = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && "broadcastWallet".equals(intent.getAction())) {
                    System.out.println("MyMoneyFragment.onReceive - broadcastWallet");

                    Bundle extras = intent.getExtras();

                    if (extras != null && extras.containsKey("balanceTotal")){
                        getData(extras.getString("balanceTotal"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
