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
import android.widget.Toast;

import it.drasator.hitstars.Adapter.AccordionViewAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.AccordionView;
import it.drasator.hitstars.Object.AmountEditText;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The deposit screen of the credit menu (CreditFragment's second row): one accordion per deposit
 * gateway of the page (minimum, amount, send). The server's reply to a deposit carries the payment
 * page's URL, which AccountRechargeWebViewFragment opens.
 */
public class AccountRechargeFragment extends Fragment {

    private RelativeLayout mContainer;
    private ListView rechargeListView;
    private TextView balanceText;
    private List<AccordionView> accordionList = new ArrayList<>();
    private CustomProgressDialog progress;
    private int viewWidth;
    private AnimatorSet set;

    private JSONArray dataArray;
    private String balance = "";
    private String alimit = "";
    private String accountSkrill = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewWidth = container.getWidth();
        return inflater.inflate(R.layout.fragment_account_recharge, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progress = new CustomProgressDialog(getContext());
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        mContainer = (RelativeLayout) view.findViewById(R.id.recharge_container);
        sideAnimation(viewWidth,0,0,1);

        rechargeListView = (ListView) view.findViewById(R.id.recharge_listview);
        balanceText = (TextView) view.findViewById(R.id.recharge_balance_text);

        TextView title = (TextView) view.findViewById(R.id.recharge_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);

        ImageButton backButton = (ImageButton) view.findViewById(R.id.recharge_back_button);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sideAnimation(0,-viewWidth,1,0);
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
    }

    private void createAccordionView(){
        balanceText.setText("Saldo: \u20ac " + balance + "\nLimite di ricarica settimanale: " + alimit);

        accordionList.clear();
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject gateway = dataArray.getJSONObject(i).getJSONObject("content");
                boolean isSkrill = dataArray.getJSONObject(i).getString("id").equals("1");
                AccordionView accordion = new AccordionView(getContext(), "Ricarica con " + gateway.getString("name"));
                accordionList.add(accordion);

                AmountEditText amount = new AmountEditText(getContext());
                generateAccordionRow(accordion, "Ricarica minima", "\u20ac " + gateway.getString("deposit_min"));
                if (isSkrill && !accountSkrill.equals("")) {
                    generateAccordionRow(accordion, "Account Skrill", accountSkrill);
                }
                generateAccordionViewRow(accordion, "Importo (\u20ac)", amount);
                generateSendRow(accordion, amount, dataArray.getJSONObject(i).getString("id"), isSkrill);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!accordionList.isEmpty()) {
            accordionList.get(accordionList.size()-1).getAccordionLineBottom().setVisibility(View.VISIBLE);
        }
        rechargeListView.setAdapter(new AccordionViewAdapter(getContext(), accordionList));
        setAccordionController();
        progress.dismiss();
    }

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

        layout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accordion.addViewToAccordion(layout,layout.getMeasuredHeight());
    }

    private void generateAccordionViewRow(AccordionView accordion, String labelText, View mView){
        TextView label = new TextView(getContext());
        label.setText(labelText);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        label.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        label.setTypeface(Typeface.DEFAULT);

        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(label);
        layout.addView(mView);
        int p = getResources().getDimensionPixelSize(R.dimen.padding);
        layout.setPadding(p,p,p,p);

        label.setLayoutParams(new LinearLayout.LayoutParams(viewWidth/2,
                LinearLayout.LayoutParams.WRAP_CONTENT,1));
        mView.setLayoutParams(new LinearLayout.LayoutParams(viewWidth/2,
                LinearLayout.LayoutParams.WRAP_CONTENT,1));

        layout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accordion.addViewToAccordion(layout,layout.getMeasuredHeight());
    }

    private void generateSendRow(AccordionView accordion, final AmountEditText amountEditText, final String gwId, final boolean isSkrill){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        ImageView image = new ImageView(getContext());
        image.setImageDrawable(getResources().getDrawable(R.drawable.send_request_button));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.show();
                String amount = amountEditText.getImporto().getText()+"."+amountEditText.getCentesimi().getText();
                sendRechargeIntent(dataRecharge(gwId, amount, isSkrill ? "sendDataSkrill" : "sendDataCreditCard"));
            }
        });
        image.setLayoutParams(params);

        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(image);
        int p = getResources().getDimensionPixelSize(R.dimen.padding);
        layout.setPadding(p,p,p,p);

        layout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accordion.addViewToAccordion(layout,layout.getMeasuredHeight());
    }

    private void sendRechargeIntent(String data){
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("recharge", data);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("recharge");
    }

    private String pageRequest(String page, String callbackId){
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try{
            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", page);
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", callbackId);

            msg = contentJson.toString();
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return msg;
    }

    private String dataRecharge(String gwId, String amount, String callbackId){
        JSONObject contentJson = new JSONObject();
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        String msg = "";
        try{
            jsonObj.put("type", "deposit_request");
            jsonInfo.put("gw_id", gwId);
            jsonInfo.put("amount", amount);
            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);

            contentJson.put("action", "save");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_player_deposit");
            contentJson.put("content", jsonContent);
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", callbackId);

            msg = contentJson.toString();
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return msg;
    }

    public void readMessage(String message, int type){
        try {
            JSONObject page = new JSONObject(message).getJSONObject("content").getJSONObject("page");
            JSONObject pageContent = page.getJSONObject(type == 0 ? "fe_user_player_deposit" : "fe_user_deposit_skrill");
            if (type == 0){
                dataArray = new JSONArray();
                JSONObject data = pageContent.getJSONObject("page_data").getJSONObject("gateway").getJSONObject("data");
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
                dataArray = LevyFundsFragment.getSortedList(dataArray,"id");

                JSONObject pageValue = pageContent.getJSONObject("page_value");
                balance = pageValue.getString("balance");
                alimit = pageValue.getString("alimit");
                sendRechargeIntent(pageRequest("fe_user_deposit_skrill", "rechargeSkrill"));
            }
            else if (type == 1){
                if (pageContent.has("page_value") && !pageContent.isNull("page_value")){
                    accountSkrill = pageContent.getJSONObject("page_value").optString("skrill_account");
                }
                createAccordionView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The payment page of the server's reply, in its own activity. */
    private void openPayment(String message){
        try {
            String url = new JSONObject(message).getJSONObject("content").getString("url");
            Intent intent = new Intent(getActivity(), AccountRechargeWebViewFragment.class);
            intent.putExtra("payUrl", url);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setAccordionController(){
        for (int k = 0; k < accordionList.size(); k++){
            final int finalK = k;

            accordionList.get(k).getAccordionTop().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rechargeListView.setSelection(finalK);

                    if(accordionList.get(finalK).isOpen()){
                        accordionAnimation(accordionList.get(finalK).getAccordionBottom(),accordionList.get(finalK).getAccordionBottomHeight(),0);
                        accordionList.get(finalK).getAccordionButton().setImageResource(R.drawable.accordion_button_open);
                        accordionList.get(finalK).getTitle().setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                        accordionList.get(finalK).setIsOpen(false);
                    }
                    else{
                        accordionAnimation(accordionList.get(finalK).getAccordionBottom(),0,accordionList.get(finalK).getAccordionBottomHeight());
                        accordionList.get(finalK).getAccordionButton().setImageResource(R.drawable.accordion_button_close);
                        accordionList.get(finalK).getTitle().setTextColor(ContextCompat.getColor(getContext(),R.color.GoldColor));

                        for (int j = 0; j < accordionList.size(); j++){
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

    public void accordionAnimation(final View v, int start, int end){
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        va.setDuration(700);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                v.getLayoutParams().height = value.intValue();
                v.requestLayout();
            }
        });
        va.start();
    }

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

    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(progress.isShowing()) progress.dismiss();
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if ( extras.containsKey("errorRecharge")){
                progress.dismiss();
                Toast.makeText(getContext(), extras.getString("errorRecharge"), Toast.LENGTH_LONG).show();
            }
            else if ( extras.containsKey("recharge")){
                readMessage(extras.getString("recharge"),0);
            }
            else if ( extras.containsKey("rechargeSkrill")){
                readMessage(extras.getString("rechargeSkrill"),1);
            }
            else if ( extras.containsKey("rechargeWebView")){
                progress.dismiss();
                openPayment(extras.getString("rechargeWebView"));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("broadcastRecharge"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));
        sendRechargeIntent(pageRequest("fe_user_player_deposit", "recharge"));
    }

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
}
