/*
 * Shows one promotion. The title and description are plain text, while the info body is rendered
 * from HTML with images and tappable links. Everything runs synchronously in onCreateView, from
 * reading the arguments to setting the typefaces. On dual-pane layouts, the host MainActivity's
 * left and right buttons are disabled while this fragment is shown.
 */
package it.drasator.hitstars.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.URLImageParser;
import it.drasator.hitstars.R;

public class InfoPromoFragment extends Fragment {

    View view;
    Bundle bundle;
    DisplayMetrics metrics;
    TextView infoPromo, title, description;
    Typeface robotoBold;
    Typeface robotoRegular;
    String info, titlePromo, descriptionPromo;
    RelativeLayout promoLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_info_promo, null);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The casts require the host to be a MainActivity whenever dual-pane mode is on.
        if (HelperClass.isDualPane()) {
            ((MainActivity) getActivity()).disableLeftButton();
            ((MainActivity) getActivity()).disableRightButton();
        }
        // Carico i font dall'asset
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_roboto_bold));
        robotoRegular = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_roboto_regular));

        promoLayout = (RelativeLayout) view.findViewById(R.id.info_promo_layout);
        infoPromo = (TextView) view.findViewById(R.id.info_promo);
        title = (TextView) view.findViewById(R.id.info_promo_title);
        description = (TextView) view.findViewById(R.id.info_promo_description);
        bundle = getArguments();
        // The infoPromo argument is wrapped in a styled span. A missing key puts the literal text
        // "null" inside it, through string concatenation.
        info = "<span style=\"background-color: transparent!important; padding: 0px 5px!important; font-family: RobotoCondensed-Regular!important; font-size: 15; color:#FFF!important;\">" + bundle.getString("infoPromo") + "</span>";
        titlePromo = bundle.getString("titlePromo");
        descriptionPromo = bundle.getString("descriptionPromo");
        title.setText(titlePromo);
        description.setText(descriptionPromo);

        // Passed to Html.fromHtml as its image getter, so any img tags in the info are resolved by
        // this parser into the infoPromo TextView.
        URLImageParser imageParser = new URLImageParser(infoPromo, getContext());
        Spanned htmlSpan = Html.fromHtml(info, imageParser, null);
        infoPromo.setText(htmlSpan);
        // Without LinkMovementMethod, the links in the spanned text would be drawn but would not
        // respond to taps.
        infoPromo.setMovementMethod(LinkMovementMethod.getInstance());
        title.setTypeface(robotoBold);
        description.setTypeface(robotoBold);
        infoPromo.setTypeface(robotoRegular);

        return view;
    }
}
