/*
 * Builds a withdrawal screen with three accordion panels: two payout gateways at indexes 0 and 1,
 * and the pending requests at index 2. It talks to the rest of the app only through broadcasts.
 * onResume registers two receivers and sends the first goto request. Each JSON reply comes back
 * through broadcastReceiver, readMessage parses it into shared fields and sends the next request,
 * so the withdraw, fe_user_withdraw_skrill and fe_user_withdraw_bank replies are handled strictly
 * in turn. After the third reply, the panels are rebuilt on the UI thread from dataArray,
 * dataArrayBank, prelievoFondiArray, accountSkrill and the holder name. The send and cancel
 * buttons post save requests, and the reply to any save removes the fragment.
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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.Adapter.AccordionViewAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.AccordionView;
import it.drasator.hitstars.Object.AmountEditText;
import it.drasator.hitstars.Object.CustomNumberPicker;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be MainActivity, because the back button and the save replies cast getActivity()
 * to it to call removeFragmentFromStack.
 */
public class LevyFundsFragment extends Fragment {

    /**
     * Root view that sideAnimation slides and fades for entry and exit.
     */
    private RelativeLayout mContainer;
    private ListView prelievoListView;
    /**
     * The order is fixed and used by index everywhere: 0 is the first gateway panel, 1 the bank
     * panel, 2 the pending requests panel.
     */
    private List<AccordionView> accordionList = new ArrayList<>();
    private CustomProgressDialog progress;
    private int viewWidth;

    /**
     * Pending requests taken from the page_value array of the first reply; read only while
     * prelievoFondiIsEmpty is false.
     */
    private JSONArray prelievoFondiArray;
    /**
     * Set true when the first reply has page_value as JSON null; if the key is absent, the
     * previous value is kept.
     */
    private boolean prelievoFondiIsEmpty = false;
    /**
     * Gateway entries as objects with id and content, sorted by numeric id; entry 0 feeds panel 0
     * and entry 1 feeds the bank panel.
     */
    private JSONArray dataArray;
    /**
     * Stored bank references in the same id and content form, sorted by id; picker position i
     * shows entry i, so pickerId indexes this array directly.
     */
    private JSONArray dataArrayBank;

    /**
     * Becomes true once the second reply has a non-null page_value; it switches panel 0 from the
     * explanatory text to the account, amount and send rows.
     */
    private boolean isSkrill = false;
    /**
     * Account value copied from the second reply's page_value and sent as skrill_account in the
     * first gateway's save request.
     */
    private String  accountSkrill = "";
    /**
     * Amount field of panel 0; replaced on each rebuild, and the send listener is bound to the
     * instance on screen.
     */
    private AmountEditText skrillAmount;

    /**
     * Latest picker made by createPicker; its own button listeners read it back.
     */
    private CustomNumberPicker picker;
    /**
     * False after the first confirmed choice; later choices clear and rebuild panel 1 instead of
     * appending detail rows again.
     */
    private boolean firstTime = true;
    /**
     * Chosen picker position: 0 selects the manual entry fields, and any other value selects the
     * stored reference at that index of dataArrayBank.
     */
    private int pickerId = 0;
    /**
     * Names shown by the picker, rebuilt by createPicker in dataArrayBank order so that positions
     * match.
     */
    private List<String> pickerList  = new ArrayList<>();
    /**
     * Manual entry fields; generateFullBonificoAccordion recreates them, and the send button reads
     * them only when pickerId is 0.
     */
    private EditText swiftEdit;
    private EditText bankNameEdit;
    private EditText iban;
    private EditText indirizzo;
    /**
     * Holder name parts from the third reply's acchold data, shown together as lastName then name.
     */
    private String lastName;
    private String name;

    /**
     * Row height reserved for the picker: date_picker_height plus half of it. For example, 100 px
     * gives 150, and the row is added with 30 more, so 180.
     */
    private int pickerHeight;
    /**
     * Last set started by sideAnimation, kept so the back button can attach an end listener to it.
     */
    private AnimatorSet set;

    /**
     * Reads the container's width before inflating; viewWidth is both the slide distance and the
     * width every row is measured against, so it is zero if the container has not been laid out
     * yet. Inflating with a null root ignores the root layout parameters declared in the XML.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewWidth = container.getWidth();
        return inflater.inflate(R.layout.fragment_levy_funds, null);
    }

    /**
     * Shows a progress dialog that taps outside cannot close, and slides the container in. The
     * dialog stays up until the panels are built or a dismiss broadcast arrives. The three panels
     * are created empty here; their bodies are filled only after the third reply.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progress = new CustomProgressDialog(getContext());
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        mContainer = (RelativeLayout) view.findViewById(R.id.levy_funds_container);
        sideAnimation(viewWidth,0,0,1);

        prelievoListView = (ListView) view.findViewById(R.id.prelievo_listview);
        // Placeholder field; generateSkrillAccordion replaces it when panel 0 is built.
        skrillAmount = new AmountEditText(getContext());

        // Cleared first because onViewCreated runs again whenever the view is recreated, while
        // this list lives as long as the fragment instance.
        accordionList.clear();
        accordionList.add(new AccordionView(getContext(), getString(R.string.levy_funds_skrill)));
        accordionList.add(new AccordionView(getContext(), getString(R.string.levy_funds_bank)));
        accordionList.add(new AccordionView(getContext(),  getString(R.string.levy_funds)));
        // Only the last panel shows its bottom line.
        accordionList.get(accordionList.size()-1).getAccordionLineBottom().setVisibility(View.VISIBLE);

        TextView title = (TextView) view.findViewById(R.id.prelievo_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);

        ImageButton backButton = (ImageButton) view.findViewById(R.id.levy_funds_back_button);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The exit slide runs the other way, one width to the left while fading out.
                sideAnimation(0,-viewWidth,1,0);
                // The listener is added just after start, while the 300 ms set is still running,
                // so onAnimationEnd still fires and the fragment is popped when the slide ends.
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((MainActivity) getActivity()).removeFragmentFromStack();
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
        prelievoListView.setAdapter(new AccordionViewAdapter(getContext(), accordionList));

        // Integer halving drops an odd pixel: 101 gives 101 + 50 = 151.
        pickerHeight = (int) getResources().getDimension(R.dimen.date_picker_height) + (int) getResources().getDimension(R.dimen.date_picker_height) / 2;
    }

    /**
     * Rebuilds all three panel bodies in order, then hides the dialog. It needs readMessage to
     * have filled dataArray, dataArrayBank and the other fields, so it is only called after the
     * third reply.
     */
    private void createAccordionView(){
        generateSkrillAccordion();
        generateBonificoAccordion();
        generatePrelievoAccordion(prelievoFondiIsEmpty);
        progress.dismiss();
    }

    /**
     * Empties panel 0 and resets its recorded height to 0 before adding rows, so rebuilding does
     * not stack duplicates. The rows come from dataArray entry 0: the fee with a percent sign, the
     * description and the minimum in euro. Any exception, such as dataArray not yet filled, is
     * printed and leaves the rows added so far.
     */
    private void generateSkrillAccordion(){
        accordionList.get(0).getAccordionBodyLayout().removeAllViews();
        accordionList.get(0).setAccordionBottomHeight(0);
        // The same instance goes to the amount row and to the send button, so the click reads what
        // the user typed.
        skrillAmount = new AmountEditText(getContext());
        try {
            generateImageBankRow(accordionList.get(0),getResources().getDrawable(R.drawable.skrill_image));
            generateAccordionRow(accordionList.get(0),"Costi per transazione",((JSONObject) dataArray.getJSONObject(0).get("content")).getString("cost_fixed")+"%");
            generateAccordionRow(accordionList.get(0),"Tempo previsto",((JSONObject) dataArray.getJSONObject(0).get("content")).getString("description"));
            generateAccordionRow(accordionList.get(0),"Prelievo minimo","\u20ac "+((JSONObject) dataArray.getJSONObject(0).get("content")).getString("withdraw_min"));
            if(isSkrill){
                generateAccordionRow(accordionList.get(0),"Account Skrill",accountSkrill);
                generateAccordionViewRow(accordionList.get(0),"Importo (\u20ac)", skrillAmount,false);
                generateImageAccordionRow(accordionList.get(0),skrillAmount, false);
            }
            else
                generateAccordionTextRow(accordionList.get(0),getString(R.string.levy_funds_text));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same reset-and-fill pattern as panel 0, with dataArray entry 1 and the fee shown in
     * euro. It adds the holder row and a picker row. Detail, amount and send rows are added only
     * after a choice is confirmed, by generateFullBonificoAccordion.
     */
    private void generateBonificoAccordion(){
        accordionList.get(1).getAccordionBodyLayout().removeAllViews();
        accordionList.get(1).setAccordionBottomHeight(0);
        accordionList.get(1).refreshDrawableState();
        try {
            generateImageBankRow(accordionList.get(1),getResources().getDrawable(R.drawable.bonifico_image));
            generateAccordionRow(accordionList.get(1),"Costi per transazione","\u20ac "+((JSONObject) dataArray.getJSONObject(1).get("content")).getString("cost_fixed"));
            generateAccordionRow(accordionList.get(1),"Tempo previsto",((JSONObject) dataArray.getJSONObject(1).get("content")).getString("description"));
            generateAccordionRow(accordionList.get(1),"Prelievo minimo","\u20ac "+((JSONObject) dataArray.getJSONObject(1).get("content")).getString("withdraw_min"));
            generateAccordionRow(accordionList.get(1),"Intestatario",lastName+" "+name);
            // createPicker runs before this row is added, so the start height it captures covers
            // only the image row and the four text rows above.
            generateAccordionViewRow(accordionList.get(1),"Riferimenti Bancari",createPicker(),true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also closes the dialog, so it is already gone when a confirmed choice rebuilds this
        // panel.
        progress.dismiss();
    }

    /**
     * Appends to panel 1 either read-only rows from the stored reference at pickerId or four blank
     * fields for manual entry, then the amount field and the send button. It does not clear the
     * panel, so the confirm handler clears it and rebuilds the base rows first on every choice
     * after the first.
     */
    private void generateFullBonificoAccordion(){
        accordionList.get(1).refreshDrawableState();

        // New fields on each call; the manual fields are kept in members so the send listener can
        // read them later.
        AmountEditText bonificoAmount = new AmountEditText(getContext());
        swiftEdit = new EditText(getContext());
        bankNameEdit = new EditText(getContext());
        iban = new EditText(getContext());
        indirizzo = new EditText(getContext());

        // Position 0 is manual entry; other positions map to the same index in dataArrayBank,
        // because the picker lists it in that order.
        if (pickerId != 0){
            try {
                JSONObject content = dataArrayBank.getJSONObject(pickerId).getJSONObject("content");
                generateAccordionRow(accordionList.get(1),"Codice swift",content.getString("swiftco"));
                generateAccordionRow(accordionList.get(1),"Nome Banca",content.getString("bkname"));
                generateAccordionRow(accordionList.get(1),"IBAN",content.getString("iban"));
                generateAccordionRow(accordionList.get(1),"Indirizzo",content.getString("address"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            generateAccordionViewRow(accordionList.get(1),"Codice swift",createEditText(swiftEdit),false);
            generateAccordionViewRow(accordionList.get(1),"Nome Banca",createEditText(bankNameEdit),false);
            generateAccordionViewRow(accordionList.get(1),"IBAN",createEditText(iban),false);
            generateAccordionViewRow(accordionList.get(1),"Indirizzo",createEditText(indirizzo),false);
        }

        generateAccordionViewRow(accordionList.get(1),"Importo (\u20ac)", bonificoAmount,false);
        // Passing true makes the send button build a gw_id 3 request from the bank fields.
        generateImageAccordionRow(accordionList.get(1),bonificoAmount, true);

        progress.dismiss();
    }

    /**
     * Adds a centered gray note. Measuring with at most viewWidth and an unspecified height lets
     * the text wrap to as many lines as it needs, and that height is what the panel records.
     */
    private void generateAccordionTextRow(AccordionView accordion,String labelText){
        TextView label = new TextView(getContext());
        label.setText(labelText);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        label.setTextColor(ContextCompat.getColor(getContext(),R.color.Gray));
        label.setTypeface(Typeface.DEFAULT);
        int p = getResources().getDimensionPixelSize(R.dimen.padding);
        label.setPadding(p,p,p,p);
        label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        label.measure(widthMeasureSpec, heightMeasureSpec);

        accordion.addViewToAccordion(label,label.getMeasuredHeight());
    }

    /**
     * Adds a label and value row. Both sides get half of viewWidth with weight 1, so spare width
     * is split equally, and both stay on one line. The row is measured before it is added because
     * the panel receives its height along with the view.
     */
    private void generateAccordionRow(AccordionView accordion, String labelText, String valueText){
        TextView label = new TextView(getContext());
        label.setText(labelText);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        label.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        label.setTypeface(Typeface.DEFAULT);
        label.setSingleLine(true);

        TextView value = new TextView(getContext());
        value.setText(valueText);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        value.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        value.setSingleLine(true);
        value.setTypeface(Typeface.DEFAULT);

        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(label);
        layout.addView(value);
        int p = getResources().getDimensionPixelSize(R.dimen.padding);
        layout.setPadding(p,p,p,p);

        label.setLayoutParams(new LinearLayout.LayoutParams(viewWidth/2,
                LinearLayout.LayoutParams.WRAP_CONTENT,1));
        value.setLayoutParams(new LinearLayout.LayoutParams(viewWidth/2,
                LinearLayout.LayoutParams.WRAP_CONTENT,1));
        label.setGravity(Gravity.CENTER_VERTICAL);
        value.setGravity(Gravity.CENTER_VERTICAL);

        layout.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        accordion.addViewToAccordion(layout,layout.getMeasuredHeight());
    }

    /**
     * Like generateAccordionRow, but the right half is a view the caller supplies: an amount
     * field, an edit text or the picker. For the picker, pickerHeight + 30 is passed instead of a
     * measured height, for example 180 px when date_picker_height is 100.
     */
    private void generateAccordionViewRow(AccordionView accordion, String labelText, View mView, boolean isPicker){
        TextView label = new TextView(getContext());
        label.setText(labelText);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        label.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        label.setTypeface(Typeface.DEFAULT);

        LinearLayout layout = new LinearLayout(getContext());
        layout.removeAllViews();
        layout.addView(label);
        layout.addView(mView);
        int p = getResources().getDimensionPixelSize(R.dimen.padding);
        layout.setPadding(p,p,p,p);

        label.setLayoutParams(new LinearLayout.LayoutParams(viewWidth/2,
                LinearLayout.LayoutParams.WRAP_CONTENT,1));
        // Replaces whatever layout params the passed view had, so it always takes the right half.
        mView.setLayoutParams(new LinearLayout.LayoutParams(viewWidth/2,
                LinearLayout.LayoutParams.WRAP_CONTENT,1));

        if (isPicker){
            accordion.addViewToAccordion(layout,pickerHeight+30);
        }
        else {
            layout.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            accordion.addViewToAccordion(layout,layout.getMeasuredHeight());
        }
    }

    /**
     * Adds a padded row holding only the given image, vertically centered; it heads each gateway
     * panel and each pending request.
     */
    private void generateImageBankRow(AccordionView accordion, Drawable resImage){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        ImageView image = new ImageView(getContext());
        image.setImageDrawable(resImage);
        image.setLayoutParams(params);

        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(image);
        int p = getResources().getDimensionPixelSize(R.dimen.padding);
        layout.setPadding(p,p,p,p);

        layout.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        accordion.addViewToAccordion(layout,layout.getMeasuredHeight());
    }

    /**
     * Adds a send button row. A click joins the whole and cents parts of the amount with a dot, so
     * 25 and 50 give 25.50. Panel 0 then sends a gw_id 1 request with accountSkrill; the bank
     * panel sends a gw_id 3 request with the bank fields.
     */
    private void generateImageAccordionRow(AccordionView accordion, AmountEditText amountEditText, boolean isBankAccordion){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        ImageView image = new ImageView(getContext());
        image.setImageDrawable(getResources().getDrawable(R.drawable.send_request_button));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String amount = amountEditText.getImporto().getText()+"."+amountEditText.getCentesimi().getText();
                    if(!isBankAccordion) {
                        sendSkrillDataLevyFunds("1", amount);
                        return;
                    }
                    // This read happens even when pickerId is 0, so dataArrayBank must have an
                    // entry at the chosen index; a JSONException here is printed and nothing is
                    // sent.
                    JSONObject content = dataArrayBank.getJSONObject(pickerId).getJSONObject("content");
                    // With manual entry, the values come from the four fields and the reference id
                    // sent is 0; otherwise every value, the id included, comes from the stored
                    // entry.
                    String swiftco = pickerId == 0 ? swiftEdit.getText().toString() : content.getString("swiftco");
                    String bankName = pickerId == 0 ? bankNameEdit.getText().toString() : content.getString("bkname");
                    String ibanString = pickerId == 0 ? iban.getText().toString() : content.getString("iban");
                    String address = pickerId == 0 ? indirizzo.getText().toString() : content.getString("address");
                    String idBank = pickerId == 0 ? "0" : content.getString("id");
                    sendDataLevyFunds("3", bankName, amount, swiftco, idBank, ibanString, address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        image.setLayoutParams(params);

        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(image);
        int p = getResources().getDimensionPixelSize(R.dimen.padding);
        layout.setPadding(p,p,p,p);

        layout.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        accordion.addViewToAccordion(layout,layout.getMeasuredHeight());
    }

    /**
     * Adds a centered button that sends a cancel_withdraw_request for the given transaction id.
     * The reply to that request pops the fragment rather than refreshing the list.
     */
    private void generateCancelAccordionRow(AccordionView accordion, final int id){
        int p = getResources().getDimensionPixelSize(R.dimen.padding);

        Button button = new Button(getContext());
        button.setBackgroundResource(R.drawable.gold_button);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        button.setPadding(p,p,p,p);
        button.setText(getString(R.string.delete_request));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("id_delete "+id);
                sendDeleteRequestLevyFunds(id);
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        button.setLayoutParams(params);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setPadding(p,p,p,p);
        layout.addView(button);

        layout.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        accordion.addViewToAccordion(layout,layout.getMeasuredHeight());
    }

    /**
     * Fills panel 2. With no requests it shows one message. Otherwise, for each request in
     * page_value order, it adds an image, gateway, date and amount rows, and a cancel button. The
     * parameter hides the field of the same name; createAccordionView passes that field in.
     */
    private void generatePrelievoAccordion(boolean prelievoFondiIsEmpty){
        accordionList.get(2).getAccordionBodyLayout().removeAllViews();
        accordionList.get(2).setAccordionBottomHeight(0);
        if (prelievoFondiIsEmpty){
            int p = getResources().getDimensionPixelSize(R.dimen.padding);
            TextView label = new TextView(getContext());
            label.setText(getString(R.string.no_levy_funds_request));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            label.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
            label.setTypeface(Typeface.DEFAULT);
            label.setPadding(p,p,p,p);
            label.setGravity(Gravity.CENTER_HORIZONTAL);

            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            label.measure(widthMeasureSpec, heightMeasureSpec);

            accordionList.get(2).addViewToAccordion(label,label.getMeasuredHeight());
        }
        else
        {
            try {
                for(int i=0; i<prelievoFondiArray.length(); i++){
                    JSONObject element = prelievoFondiArray.getJSONObject(i);
                    // An exact, case-sensitive match on the name picks skrill_image; any other
                    // name gets the bank image.
                    if (element.getString("name").equals("Skrill"))
                        generateImageBankRow(accordionList.get(2),getResources().getDrawable(R.drawable.skrill_image));
                    else
                        generateImageBankRow(accordionList.get(2),getResources().getDrawable(R.drawable.bonifico_image));

                    generateAccordionRow(accordionList.get(2),"Gateway",element.getString("name"));
                    generateAccordionRow(accordionList.get(2),"Data",element.getString("created_date"));
                    generateAccordionRow(accordionList.get(2),"Importo","\u20ac "+element.getString("amount"));

                    // getInt also accepts a numeric string. A missing or non-numeric
                    // transaction_id throws, and the catch below ends the loop, leaving the rows
                    // already added.
                    int id = element.getInt("transaction_id");
                    generateCancelAccordionRow(accordionList.get(2),id);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Styles the given field in place and returns it, so it can be passed inline while the caller
     * keeps its own reference.
     */
    private EditText createEditText(EditText editText){
        editText.setBackgroundResource(R.drawable.rounded_border_edit_text);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editText.setSingleLine(true);
        editText.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        return editText;
    }

    /**
     * Builds a picker of each bank reference's content name in dataArrayBank order; a missing name
     * ends the loop early, keeping the names before it. The edit button opens the picker only when
     * it is closed, and the confirm button acts only when it is open, so repeated taps do not run
     * the animation twice.
     */
    private CustomNumberPicker createPicker(){
        pickerList.clear();
        try{
            for(int i = 0; i< dataArrayBank.length(); i++){
                pickerList.add(dataArrayBank.getJSONObject(i).getJSONObject("content").getString("name"));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        String displayedValues[] = new String[pickerList.size()];
        pickerList.toArray(displayedValues);
        picker = new CustomNumberPicker(getContext(),displayedValues );

        picker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text);
        picker.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!picker.isOpen())
                {
                    picker.pickerAnimation();
                    picker.setIsOpen(true);
                }
            }
        });
        // Captured once per picker; on confirm, panel 1 animates from this height to its new
        // recorded height, growing to fit the rows added for the choice.
        final int startheight = accordionList.get(1).getAccordionBottomHeight();
        picker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( picker.isOpen()){
                    picker.pickerAnimation();
                    picker.getEditButton().setText(pickerList.get(picker.getPicker().getValue()));
                    picker.getEditButton().setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    picker.getEditButton().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // The picker value is an index into pickerList, which lines up with
                    // dataArrayBank.
                    pickerId = picker.getPicker().getValue();
                    // The first confirmation only appends rows. Later ones clear panel 1 and
                    // rebuild its base rows, which also creates a new picker, then append, so rows
                    // from the previous choice do not stay.
                    if(firstTime)
                        generateFullBonificoAccordion();
                    else{
                        accordionList.get(1).getAccordionBodyLayout().removeAllViews();
                        accordionList.get(1).setAccordionBottomHeight(0);
                        accordionList.get(1).refreshDrawableState();
                        generateBonificoAccordion();
                        generateFullBonificoAccordion();
                    }
                    firstTime = false;
                    accordionAnimation(accordionList.get(1).getAccordionBottom(),startheight,accordionList.get(1).getAccordionBottomHeight());
                    picker.setIsOpen(false);
                }
            }
        });
        return picker;
    }

    /**
     * Hides the dialog when a broadcastDismissProgress broadcast arrives, if it is still showing.
     */
    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(progress.isShowing()) progress.dismiss();
        }
    };

    /**
     * Routes each broadcastLevyFunds reply by which extra it has; the keys match the callback_id
     * values the request builders send. Three keys feed readMessage with types 0 to 2, and the two
     * save replies pop the fragment. Only the first key found is handled.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if ( extras.containsKey("levyFunds1")){
                readMessage(extras.getString("levyFunds1"),0);
            }
            else if ( extras.containsKey("levyFundsSkrill")){
                readMessage(extras.getString("levyFundsSkrill"),1);
            }
            else if ( extras.containsKey("levyFundsBank")){
                readMessage(extras.getString("levyFundsBank"),2);
            }
            else if ( extras.containsKey("deleteRequestLevyFunds")){
                ((MainActivity) getActivity()).removeFragmentFromStack();
            }
            else if ( extras.containsKey("sendDataBank")){
                ((MainActivity) getActivity()).removeFragmentFromStack();
            }
        }
    };

    /**
     * Registers both receivers before sending the first request, so its reply is not missed.
     * Because this runs on every resume, the chain of three requests and the panel rebuild repeat
     * each time the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("broadcastLevyFunds"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));
        sendLevyFundsIntent(0);
    }

    /**
     * Unregisters both receivers. A Receiver not registered failure is ignored, and any other
     * IllegalArgumentException is rethrown; if the first call throws, the second is skipped.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        }
        catch (IllegalArgumentException e){
            if (e.getMessage().contains("Receiver not registered")){}
            else{
                throw e;
            }
        }
    }

    /**
     * After a normal onPause, the first call fails with Receiver not registered, which is
     * swallowed here, so the second call is not reached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        }
        catch (IllegalArgumentException e){
            if (e.getMessage().contains("Receiver not registered")){}
            else{
                throw e;
            }
        }
    }

    /**
     * Sends one of the three read requests as the levyFunds extra of a customService broadcast
     * limited to this app's package. Type 0 is the withdraw page, 1 the fe_user_withdraw_skrill
     * page and 2 the bank page; any other value sends nothing.
     */
    private void sendLevyFundsIntent(int type){
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        switch (type){
            case 0:
                intentCustom.putExtra("levyFunds", levyFunds());
                getActivity().sendBroadcast(intentCustom);
                intentCustom.removeExtra("levyFunds");
                break;
            case 1:
                intentCustom.putExtra("levyFunds", levyFundsSkrill());
                getActivity().sendBroadcast(intentCustom);
                intentCustom.removeExtra("levyFunds");
                break;
            case 2:
                intentCustom.putExtra("levyFunds", levyFundsBank());
                getActivity().sendBroadcast(intentCustom);
                intentCustom.removeExtra("levyFunds");
                break;
        }
    }

    /**
     * Builds the goto request for fe_user_player_withdraw, with empty content and callback_id
     * levyFunds1, which broadcastReceiver routes to readMessage type 0. On a JSONException the
     * empty string is returned and sent anyway.
     */
    private String  levyFunds(){
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try{
            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_player_withdraw");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "levyFunds1");

            msg = contentJson.toString();
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Same shape as levyFunds, for fe_user_withdraw_skrill; it is answered under levyFundsSkrill
     * and read as type 1.
     */
    private String levyFundsSkrill(){
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try{
            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_withdraw_skrill");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "levyFundsSkrill");

            msg = contentJson.toString();
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Same shape again, for fe_user_withdraw_bank; it is answered under levyFundsBank and read as
     * type 2.
     */
    private String levyFundsBank(){
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try{
            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_withdraw_bank");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "levyFundsBank");

            msg = contentJson.toString();
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Sends the bank save request under the same levyFunds extra the read requests use; its reply
     * comes back under sendDataBank.
     */
    private void sendDataLevyFunds(String gwId, String bkName, String amount, String swiftco, String idBank, String ibanString, String address){
        String data = dataLevyFunds(gwId,bkName,amount,swiftco,idBank,ibanString,address);
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("levyFunds", data);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("levyFunds");
    }

    /**
     * A save action on fe_user_player_withdraw, whose content is the one-element array from
     * getContent.
     */
    private String dataLevyFunds(String gwId, String bkName, String amount, String swiftco, String idBank, String ibanString, String address){
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try{
            contentJson.put("action", "save");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_player_withdraw");
            contentJson.put("content", getContent(gwId,bkName,amount,swiftco,idBank,ibanString,address));
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "sendDataBank");

            msg = contentJson.toString();
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Wraps the form as one object with type withdraw_request and a data object. The reference id
     * goes out as bankrefe, 0 for manual entry, and the amount stays a string such as 25.50.
     */
    private JSONArray getContent( String gwId, String bkName, String amount, String swiftco, String idBank, String ibanString, String address){
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        try{
            jsonObj.put("type", "withdraw_request");

            jsonInfo.put("gw_id", gwId);
            jsonInfo.put("bkname", bkName);
            jsonInfo.put("amount", amount);
            jsonInfo.put("swiftco", swiftco);
            jsonInfo.put("bankrefe", idBank);
            jsonInfo.put("iban", ibanString);
            jsonInfo.put("address", address);

            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return jsonContent;
    }

    /**
     * Sends the first gateway's save; it shares the sendDataBank callback with the bank save, so
     * either reply pops the fragment.
     */
    private void sendSkrillDataLevyFunds(String gwId, String amount){
        String data = dataSkrillLevyFunds(gwId,amount);
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("levyFunds", data);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("levyFunds");
    }

    private String dataSkrillLevyFunds(String gwId, String amount){
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try{
            contentJson.put("action", "save");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_player_withdraw");
            contentJson.put("content", getSkrillContent(gwId,amount));
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "sendDataBank");

            msg = contentJson.toString();
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * The data has only gw_id, amount and the stored accountSkrill, which the second reply must
     * have filled.
     */
    private JSONArray getSkrillContent( String gwId, String amount){
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        try{
            jsonObj.put("type", "withdraw_request");

            jsonInfo.put("gw_id", gwId);
            jsonInfo.put("amount", amount);
            jsonInfo.put("skrill_account", accountSkrill);

            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return jsonContent;
    }

    /**
     * Unlike the other requests, the cancel goes out under its own deleteRequestLevyFunds extra,
     * and that is also the key of its reply.
     */
    private void sendDeleteRequestLevyFunds(int id){
        String data = deleteRequestLevyFunds(id);
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("deleteRequestLevyFunds", data);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("deleteRequestLevyFunds");
    }

    private String deleteRequestLevyFunds(int id){
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try{
            contentJson.put("action", "save");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_player_withdraw");
            contentJson.put("content", getDeleteRequestLevyFundsContent(id));
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "deleteRequestLevyFunds");

            msg = contentJson.toString();
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * The content is one object with type cancel_withdraw_request and data holding transaction_id
     * as a JSON number.
     */
    private JSONArray getDeleteRequestLevyFundsContent( int id){
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        try{
            jsonObj.put("type", "cancel_withdraw_request");

            jsonInfo.put("transaction_id", id);

            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return jsonContent;
    }

    /**
     * Parses one reply by type and moves the chain on. Type 0 fills the request list and
     * dataArray, then asks for the second page. Type 1 reads the account, then asks for the bank
     * page. Type 2 fills dataArrayBank and the holder, then builds the panels. A JSONException
     * anywhere, such as a missing key on a nested path, is printed and stops the chain, so the
     * panels are not built and the dialog stays up until a dismiss broadcast.
     */
    public void readMessage(String message, int type){
        try {
            if(type == 0){
                // Reset at the start so a repeated chain does not append duplicates.
                dataArray = new JSONArray();
                JSONObject jObj = new JSONObject(message);
                JSONObject content = new JSONObject(jObj.getJSONObject("content").toString());

                JSONObject page = new JSONObject(content.getJSONObject("page").toString());
                JSONObject feUserPlayerWithdraw = new JSONObject(page.getJSONObject("fe_user_player_withdraw").toString());
                JSONObject pageData = new JSONObject(feUserPlayerWithdraw.getJSONObject("page_data").toString());
                JSONObject gateway = new JSONObject(pageData.getJSONObject("gateway").toString());
                JSONObject data = new JSONObject(gateway.getJSONObject("data").toString());

                // page_value present but null means there are no pending requests; if it is
                // absent, the flag and array from earlier replies are kept.
                if (feUserPlayerWithdraw.has("page_value") && feUserPlayerWithdraw.isNull("page_value")){
                    prelievoFondiIsEmpty = true;
                }
                else if (feUserPlayerWithdraw.has("page_value") && !feUserPlayerWithdraw.isNull("page_value")){
                    prelievoFondiIsEmpty = false;
                    prelievoFondiArray = new JSONObject(feUserPlayerWithdraw.toString()).getJSONArray("page_value");
                    System.out.println("pageValue "+ prelievoFondiArray);
                }

                // Each object-valued key of gateway data becomes an entry with id set to the key
                // and content set to the value, so key 2 gives id 2; non-object values are
                // skipped.
                Iterator<?> keysDoc = data.keys();
                while( keysDoc.hasNext() ){
                    String key = (String)keysDoc.next();
                    if ( data.get(key) instanceof JSONObject ){
                        JSONObject json = new JSONObject();
                        json.put("id", key);
                        json.put("content",data.get(key));
                        dataArray.put(json);
                    }
                }
                //order dataArray
                dataArray = getSortedList(dataArray,"id");
                // The next request goes out only once dataArray is ready.
                sendLevyFundsIntent(1);
            }
            else if (type == 1){
                JSONObject jObj = new JSONObject(message);
                JSONObject content = new JSONObject(jObj.getJSONObject("content").toString());

                JSONObject page = new JSONObject(content.getJSONObject("page").toString());
                JSONObject feUserPlayerWithdraw = new JSONObject(page.getJSONObject("fe_user_withdraw_skrill").toString());
                JSONObject pageData = new JSONObject(feUserPlayerWithdraw.getJSONObject("page_data").toString());

                // Without a non-null page_value, accountSkrill and isSkrill keep their earlier
                // values and the chain goes on anyway.
                if (feUserPlayerWithdraw.has("page_value") && !feUserPlayerWithdraw.isNull("page_value")){
                    JSONObject pageValue = new JSONObject(feUserPlayerWithdraw.getJSONObject("page_value").toString());
                    JSONObject accordionPieno = new JSONObject();
                    Iterator<?> keysDoc = pageData.keys();
                    while( keysDoc.hasNext() ){
                        String key = (String)keysDoc.next();
                        // A key counts when page_data holds an object for it and page_value has a
                        // value for it; if several match, the last one iterated sets
                        // accountSkrill.
                        if ( pageData.get(key) instanceof JSONObject && pageValue.has(key)){
                            accordionPieno.put(((JSONObject) pageData.get(key)).getString("title"),pageValue.get(key));
                            accountSkrill = pageValue.getString(key);
                        }
                    }
                    isSkrill = true;
                }
                sendLevyFundsIntent(2);
            }
            else if (type == 2){
                // Reset before refilling, as with dataArray.
                dataArrayBank = new JSONArray();
                JSONObject jObj = new JSONObject(message);
                JSONObject content = new JSONObject(jObj.getJSONObject("content").toString());

                JSONObject page = new JSONObject(content.getJSONObject("page").toString());
                JSONObject feUserPlayerWithdraw = new JSONObject(page.getJSONObject("fe_user_withdraw_bank").toString());
                JSONObject pageData = new JSONObject(feUserPlayerWithdraw.getJSONObject("page_data").toString());
                JSONObject bankRefe = new JSONObject(pageData.getJSONObject("bankrefe").toString());
                JSONObject data = new JSONObject(bankRefe.getJSONObject("data").toString());

                Iterator<?> keysDoc = data.keys();
                while( keysDoc.hasNext() ){
                    String key = (String)keysDoc.next();
                    if ( data.get(key) instanceof JSONObject ){
                        JSONObject json = new JSONObject();
                        json.put("id", key);
                        json.put("content",data.get(key));
                        dataArrayBank.put(json);
                    }
                }
                // Sorting by id fixes the order the picker lists, which is what lets a picker
                // position index this array.
                dataArrayBank = getSortedList(dataArrayBank,"id");

                // acchold is optional; without it, name and lastName keep their earlier values.
                if (pageData.has("acchold") && !pageData.isNull("acchold")){
                    JSONObject acchold = new JSONObject(pageData.getJSONObject("acchold").toString());
                    JSONObject dataUser = new JSONObject(acchold.getJSONObject("data").toString());
                    name = dataUser.getString("name");
                    lastName = dataUser.getString("last_name");
                }
                // Header listeners are set before the panels are built; setOnClickListener
                // replaces earlier ones, so repeating the chain does not stack handlers.
                setAccordionController();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createAccordionView();
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new array of the same objects in ascending order of the integer at keySort. getInt
     * converts numeric strings, so ids 10, 2 and 3 sort as 2, 3, 10 rather than as text. If either
     * value is not numeric, the comparator logs it and treats the two as equal. Returns null only
     * if reading the input array throws.
     */
    public static JSONArray getSortedList(JSONArray array, final String keySort) {
        JSONArray resultArray = null;
        try {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    int valueReturn = 0;
                    try {
                        if ( lhs.getInt(keySort) > rhs.getInt(keySort)){
                            valueReturn = 1;
                        }
                        else if ( lhs.getInt(keySort) < rhs.getInt(keySort)) {
                            valueReturn = -1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return valueReturn;
                }

                // Only affects how this comparator compares with other objects, not the sort
                // itself.
                @Override
                public boolean equals(Object object) {
                    return false;
                }
            });

            resultArray = new JSONArray(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultArray;
    }

    /**
     * Gives each panel header a toggle. An open panel collapses from its recorded height to 0; a
     * closed one expands from 0 to that height while any other open panel collapses, so at most
     * one stays open. The button image and title color follow the state, and finalK copies the
     * loop index so each listener keeps its own panel.
     */
    private void setAccordionController(){
        for (int k = 0; k < accordionList.size(); k++){
            final int finalK = k;

            accordionList.get(k).getAccordionTop().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls the list to the tapped panel before animating.
                    prelievoListView.setSelection(finalK);
                    prelievoListView.isFocusableInTouchMode();

                    if(accordionList.get(finalK).isOpen()){ //se è aperto
                        accordionAnimation(accordionList.get(finalK).getAccordionBottom(),accordionList.get(finalK).getAccordionBottomHeight(),0);
                        accordionList.get(finalK).getAccordionButton().setImageResource(R.drawable.accordion_button_open);
                        accordionList.get(finalK).getTitle().setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                        accordionList.get(finalK).setIsOpen(false);
                    }
                    else{ //se è chiuso
                        accordionAnimation(accordionList.get(finalK).getAccordionBottom(),0,accordionList.get(finalK).getAccordionBottomHeight());
                        accordionList.get(finalK).getAccordionButton().setImageResource(R.drawable.accordion_button_close);
                        accordionList.get(finalK).getTitle().setTextColor(ContextCompat.getColor(getContext(),R.color.GoldColor));

                        for (int j = 0; j < accordionList.size(); j++){ //se ce ne è uno aperto, lo chiudo
                            if(j != finalK && accordionList.get(j).isOpen()){
                                accordionAnimation(accordionList.get(j).getAccordionBottom(),accordionList.get(j).getAccordionBottomHeight(),0);
                                accordionList.get(j).getAccordionButton().setImageResource(R.drawable.accordion_button_open);
                                accordionList.get(j).getTitle().setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                                accordionList.get(j).setIsOpen(false);
                            }
                        }
                        accordionList.get(finalK).setIsOpen(true);
                    }
                }
            });
        }
    }

    /**
     * Animates a view's layout height between two pixel values over 700 ms, setting the height and
     * requesting layout on every frame; 0 to 300 grows the body to 300 px. The view must already
     * have layout params, since they are written directly.
     */
    public void accordionAnimation(final View v, int start, int end){
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        int mDuration = 700; //in millis
        va.setDuration(mDuration);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {

                Integer value = (Integer) animation.getAnimatedValue();
                v.getLayoutParams().height = value.intValue();
                v.requestLayout();
            }
        });

        va.start();
    }
    /**
     * Runs a 300 ms linear slide along X and an alpha fade together, and keeps the set in the set
     * field. On entry the container moves from viewWidth to 0 with alpha 0 to 1; the back button
     * moves it from 0 to minus viewWidth with alpha 1 to 0.
     */
    private void sideAnimation(int start, int end, int alphaStart,int alphaEnd){
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationX", start,end);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", alphaStart,alphaEnd);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        set = new AnimatorSet();
        set.playTogether(animation, animationAlpha);
        set.start();
    }
}
