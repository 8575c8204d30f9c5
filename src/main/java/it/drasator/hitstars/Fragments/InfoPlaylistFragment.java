/*
 * Shows the details of one session as label/value rows, filled from the fragment's argument
 * bundle. onCreateView inflates the layout, keeps the arguments and starts InfoPlaylistTask. Its
 * doInBackground fills the shared fields: screen metrics, the two Roboto typefaces and the child
 * views. onPostExecute then uses those fields to style the title, wire the back button and append
 * rows through generateRow. When gameId is "sportVinciTu" and a barCode is present, a page is
 * loaded in the WebView; otherwise a RAKE row is added instead.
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
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.R;

public class InfoPlaylistFragment extends Fragment {

    /**
     * Inflated root; the task finds every child view inside it, so it must be set before the task
     * starts.
     */
    View view;
    Bundle bundle;
    /**
     * Filled in doInBackground; generateRow reads widthPixels from it, so rows can only be built
     * after that step.
     */
    DisplayMetrics metrics;
    Typeface robotoBold, robotoRegular;
    TextView title;
    LinearLayout playlist;
    ImageButton backButton;
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_info_playlist, null);
        bundle = getArguments();
        // Started only after view and bundle are assigned, because the task reads both. The view
        // is returned at once and the rows appear later, when onPostExecute runs.
        new InfoPlaylistTask().execute();
        return view;
    }

    private class InfoPlaylistTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Carico i font dall'asset
            robotoBold = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_roboto_bold));
            robotoRegular = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_roboto_regular));

            // Lookups are stored in fields so onPostExecute and generateRow can use them once the
            // task is done.
            title = (TextView) view.findViewById(R.id.info_playlist_title);
            playlist = (LinearLayout) view.findViewById(R.id.info_playlist_list);
            webView = (WebView) view.findViewById(R.id.vincitu_webview);
            backButton = (ImageButton) view.findViewById(R.id.info_playlist_back_button);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            title.setTypeface(robotoBold);
            // Popping goes through MainActivity.removeFragmentFromStack, so the host activity must
            // be a MainActivity or the cast fails.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).removeFragmentFromStack();
                }
            });

            generateRow("ID SESSIONE", bundle.getString("idSessione"));
            generateRow("CODICE SESSIONE AAMS", bundle.getString("codiceSessioneAams"));
            generateRow("CODICE BIGLIETTO AAMS", bundle.getString("codiceBigliettoAams"));
            generateRow("INIZIO SESSIONE", bundle.getString("inizioSessione"));
            generateRow("FINE SESSIONE", bundle.getString("fineSessione"));
            generateRow("IMPORTO INGRESSO", "\u20ac " + bundle.getString("importoIngresso"));
            generateRow("IMPORTO USCITA", "\u20ac " + bundle.getString("importoUscita"));
            generateRow("VOLUME", "\u20ac " + bundle.getString("volume"));
            generateRow("VINTO", "\u20ac " + bundle.getString("vinto"));

            // gameId must be present in the arguments, since equals is called on it directly. The
            // barCode check runs second and only gates the web page.
            if ((bundle.getString("gameId").equals("sportVinciTu")) && (bundle.getString("barCode")!= null)) {

                // The URL is the base from HelperClass followed by a fixed page path, with the
                // barcode passed as a query parameter.
                String urlWebViewVinciTu = HelperClass.getUrlBollettaVinciTu() + "holder.aspx?page=print&barcode=" + bundle.getString("barCode") + "&print=false&st=1&fg=1";

                // Visibility is changed only in this branch; otherwise the WebView keeps whatever
                // state the layout gives it.
                webView.setVisibility(View.VISIBLE);

                // DOM storage and JavaScript are enabled before loadUrl, so the page is loaded
                // with both active.
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(urlWebViewVinciTu);

            }
            else {
                // Added only when no web page is shown, so RAKE is always the last row.
                generateRow("RAKE", "\u20ac " + bundle.getString("rake"));
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Builds one horizontal row, with the label on the left and the value on the right. Both cells
     * get a base width of widthPixels / 10 and a weight of 1.0, so leftover row width is split
     * evenly. On a 1080 px screen each cell starts at 108 px.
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
        // The padding values are raw pixels, not dp.
        linearLayout.setPadding(10, 10, 10, 10);
        textViewLabel.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels / 10, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textViewValue.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels / 10, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textViewLabel.setGravity(Gravity.CENTER_VERTICAL);
        textViewValue.setGravity(Gravity.CENTER_VERTICAL);
        // The row is attached straight to the container, so calling this again adds duplicates
        // rather than replacing rows.
        playlist.addView(linearLayout);
    }
}
