/*
 * Shows the details of one transaction as label/value rows in a ListView. onCreateView inflates
 * the layout, keeps the arguments and starts InfoTransactionTask. Its doInBackground fills the
 * metrics, typefaces and view fields, which onPostExecute and generateRow then read. generateRow
 * does not attach rows itself: it collects them in linearList, which is handed to an
 * InfoTransactionAdapter once all rows are built. The back button pops the fragment through
 * MainActivity.
 */
package it.drasator.hitstars.Fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.drasator.hitstars.Adapter.InfoTransactionAdapter;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.R;

import java.util.ArrayList;
import java.util.List;

public class InfoTransactionFragment extends Fragment {

    View view;
    Bundle bundle;
    DisplayMetrics metrics;
    Typeface robotoBold, robotoRegular;
    TextView title;
    ListView listView;
    /**
     * Created once per fragment instance, so its contents outlive a single view. Filled by
     * generateRow and read by the adapter.
     */
    List<LinearLayout> linearList = new ArrayList<>();
    ImageButton backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_info_transaction, null);
        bundle = getArguments();
        // Started only after view and bundle are assigned, since the task reads both. The list is
        // filled later, in onPostExecute.
        new InfoTransactionTask().execute();

        return view;
    }

    private class InfoTransactionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Must be set before generateRow runs, because each row's base width is derived from
            // widthPixels.
            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Carico i font dall'asset
            robotoBold = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_roboto_bold));
            robotoRegular = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_roboto_regular));

            title = (TextView) view.findViewById(R.id.info_transaction_title);
            listView = (ListView) view.findViewById(R.id.info_transaction_list);
            backButton = (ImageButton) view.findViewById(R.id.info_transaction_back_button);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            title.setTypeface(robotoBold);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).removeFragmentFromStack();
                }
            });
            // The view is built again on the same instance when it comes back from the back stack.
            linearList.clear();
            generateRow("ID TRANSAZIONE", bundle.getString("transactionId"));
            generateRow("DATA", bundle.getString("transactionDate"));
            generateRow("TRANSAZIONE", bundle.getString("transactionDetail"));
            generateRow("TIPOLOGIA", bundle.getString("transactionType"));
            generateRow("OPERAZIONE SU", bundle.getString("transactionWallet"));
            generateRow("RIFERIMENTO ESTERNO", bundle.getString("transactionExtRef"));
            generateRow("DESCRIZIONE", bundle.getString("transactionDescription"));
            generateRow("IMPORTO", "\u20ac " + bundle.getString("transactionAmount"));
            // Read with getDouble, unlike the other amounts. A missing key therefore yields
            // Bundle's default of 0.0 and shows "€ 0.0".
            generateRow("SALDO PRE TRANSIZIONE", "\u20ac " + bundle.getDouble("transactionPreAmount"));
            generateRow("SALDO POST TRANSIZIONE", "\u20ac " + bundle.getString("transactionPostAmount"));

            // A new adapter is set each time over the refilled list, so the ListView shows exactly
            // the ten rows built above.
            listView.setAdapter(new InfoTransactionAdapter(getContext(), linearList));
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Builds one horizontal row, with two cells each starting at widthPixels / 10 and weight 1.0.
     * On a 1080 px screen each starts at 108 px, and the leftover width is split evenly.
     */
    private void generateRow(String label, String value) {
        TextView textViewLabel = new TextView(getContext());
        textViewLabel.setText(label);
        textViewLabel.setTextSize(18);
        textViewLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        textViewLabel.setTypeface(robotoRegular);

        TextView textViewValue = new TextView(getContext());
        textViewValue.setText(value);
        textViewValue.setTextSize(18);
        textViewValue.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        textViewValue.setTypeface(robotoRegular);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.addView(textViewLabel);
        linearLayout.addView(textViewValue);
        linearLayout.setPadding(10, 10, 10, 10);
        textViewLabel.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels / 10, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textViewValue.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels / 10, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textViewLabel.setGravity(Gravity.CENTER_VERTICAL);
        textViewValue.setGravity(Gravity.CENTER_VERTICAL);
        // The row is only stored, not added to any parent; the ListView adapter decides where it
        // is displayed.
        linearList.add(linearLayout);
    }

}
