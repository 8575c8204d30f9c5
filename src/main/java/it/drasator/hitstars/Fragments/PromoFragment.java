/*
 * Shows the promotions that are running right now as a clickable list and opens a detail fragment
 * for the one tapped. On view creation it builds the adapter over promoViewList, then refills that
 * list from the promo JSON array held by HelperClass, keeping only entries whose start and end
 * timestamps bracket the current time. setPromoAttribute copies fields from each JSON object into
 * a PromoView, and refreshAdapter pushes the rebuilt list to the adapter. In dual-pane mode the
 * layout slides and fades in, and a tap also resets the top bar's selected look before the detail
 * fragment is shown.
 */
package it.drasator.hitstars.Fragments;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.Adapter.PromoViewAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.PromoView;
import it.drasator.hitstars.Object.TopBarNavigation;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PromoFragment extends Fragment implements PromoViewAdapter.OnPromoClickListener {

    /**
     * The adapter is built over this same list, and createPromoList clears and refills it, so the
     * adapter must exist before the list is filled.
     */
    private List<PromoView> promoViewList = new ArrayList<>();
    private PromoViewAdapter adapter;
    private RelativeLayout promoLayout;
    /**
     * Read from the container in onCreateView; enterAnimation starts the layout this many pixels
     * above its resting place, so a container with zero height gives a fade without a slide.
     */
    private int viewHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHeight = container.getHeight();
        return inflater.inflate(R.layout.fragment_promo, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        promoLayout = view.findViewById(R.id.promo_layout);
        // In dual-pane mode the fragment animates in and the activity's top bar login button is
        // disabled while promotions are shown.
        if (HelperClass.isDualPane()) {
            enterAnimation();
            ((MainActivity) getActivity()).enableTopBarLoginButton(false);
        }

        adapter = new PromoViewAdapter(getContext(), promoViewList);
        adapter.setOnPromoClickListener(this);
        RecyclerView promoList = view.findViewById(R.id.promo_list);
        // Item changes never resize the RecyclerView itself, so it can skip a relayout when the
        // adapter is notified.
        promoList.setHasFixedSize(true);
        promoList.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        promoList.addItemDecoration(decoration);
        promoList.setAdapter(adapter);

        TextView title = view.findViewById(R.id.promo_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // The gold shader paints the title glyphs, so the bold typeface is set first to give it
        // thicker strokes to fill.
        title.getPaint().setShader(FontsOverride.goldShader(getContext()));
        // onViewCreated already runs on the main thread, so runOnUiThread executes createPromoList
        // at once, after the adapter is attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createPromoList();
            }
        });
    }

    /**
     * Each entry's startdate and enddate are parsed and compared with the current time; a parse or
     * JSON error drops only that entry. When the promo array is null the list stays empty.
     */
    private void createPromoList() {
        promoViewList.clear();
        if (HelperClass.getJsonPromo() != null) {
            for (int k = 0; k < HelperClass.getJsonPromo().length(); k++) {
                try {
                    PromoView promoView = new PromoView();
                    // The pattern carries no time zone, so the timestamps are read as device-local
                    // time.
                    SimpleDateFormat sdfDate = new SimpleDateFormat();
                    sdfDate.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
                    Date startDate = sdfDate.parse(HelperClass.getJsonPromo().getJSONObject(k).getString("startdate"));
                    long startDateValue = startDate.getTime();
                    Date endDate = sdfDate.parse(HelperClass.getJsonPromo().getJSONObject(k).getString("enddate"));
                    long endDateValue = endDate.getTime();
                    // Both comparisons are strict: a promo whose start equals the current
                    // millisecond is skipped, and an entry whose end is not after its start never
                    // appears.
                    if (System.currentTimeMillis() > startDateValue && System.currentTimeMillis() < endDateValue) {
                        setPromoAttribute(HelperClass.getJsonPromo().getJSONObject(k), promoView);
                        promoViewList.add(promoView);
                    }
                } catch (Exception e) {
                    // Only this promo is dropped; the later ones are still read.
                    e.printStackTrace();
                }
            }
        }
        // Called even when there is no promo data, so the adapter is told to show the emptied
        // list.
        refreshAdapter();
    }

    private void refreshAdapter() {
        adapter.setList(promoViewList);
        adapter.notifyDataSetChanged();
    }

    /**
     * The tapped promo's content, name and description go to InfoPromoFragment as arguments under
     * the keys infoPromo, titlePromo and descriptionPromo, and MainActivity shows it in the
     * left_side container.
     */
    @Override
    public void onItemClick(PromoViewAdapter.ViewHolder holder, PromoView item) {
        // In dual-pane mode the top bar's coin, account and logo controls are set back to their
        // unselected look, since the detail screen belongs to none of them.
        if (HelperClass.isDualPane()) {
            TopBarNavigation topBarNavigation = getActivity().findViewById(R.id.top_bar_navigation);
            disableLeftButton(topBarNavigation);
            disableRightButton(topBarNavigation);
            topBarNavigation.getTopBarLogo().setSelected(false);
        }
        Fragment infoFragment = new InfoPromoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("infoPromo", item.getContent());
        bundle.putString("titlePromo", item.getName());
        bundle.putString("descriptionPromo", item.getDescription());
        infoFragment.setArguments(bundle);
        ((MainActivity) getActivity()).showFragment(infoFragment, R.id.left_side, false);
    }

    /**
     * Each key is copied only when present; a missing key leaves that PromoView field untouched.
     * Any exception, such as a wrong type or an unparsable end date, stops copying at that point:
     * earlier fields stay set, later ones stay unset, and the caller still adds the promo.
     */
    public void setPromoAttribute(JSONObject jsonObject, PromoView promoView) {
        try {
            if (jsonObject.has("category")) {
                if (jsonObject.getJSONObject("category").has("id"))
                    promoView.setCategoryId(jsonObject.getJSONObject("category").getInt("id"));
            }
            // With no category object the name falls back to a fixed default; with a category that
            // lacks a name, the name is left unset.
            if (jsonObject.has("category")) {
                if (jsonObject.getJSONObject("category").has("name"))
                    promoView.setCategoryName(jsonObject.getJSONObject("category").getString("name"));
            } else {
                promoView.setCategoryName("HITSTARS");
            }
            // The end date is turned from the ISO-style pattern into a day/month/year string for
            // display, dropping the time.
            if (jsonObject.has("enddate")) {
                String endDateText = jsonObject.getString("enddate");
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date date = formatter.parse(endDateText);
                SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
                promoView.setEndDate(newFormat.format(date));
            }
            // Unlike the end date, the start date is stored in its raw server form.
            if (jsonObject.has("startdate"))
                promoView.setStartDate(jsonObject.getString("startdate"));
            if (jsonObject.has("image"))
                promoView.setImage(jsonObject.getString("image"));
            if (jsonObject.has("id"))
                promoView.setPromotionId(jsonObject.getInt("id"));
            if (jsonObject.has("name"))
                promoView.setName(jsonObject.getString("name"));
            if (jsonObject.has("thumbnail"))
                promoView.setThumbnail(jsonObject.getString("thumbnail"));
            if (jsonObject.has("content"))
                promoView.setContent(jsonObject.getString("content"));
            if (jsonObject.has("description"))
                promoView.setDescription(jsonObject.getString("description"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enterAnimation() {
        // Moves from -viewHeight to 0 on the Y axis while the alpha goes from 0 to 1; both last
        // 300 ms with a linear curve and start together.
        ObjectAnimator animation = ObjectAnimator.ofFloat(promoLayout, "translationY", -viewHeight, 0);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(promoLayout, "alpha", 0f, 1f);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animation, animationAlpha);
        set.start();
    }

    public void disableLeftButton(TopBarNavigation topBarNavigation) {
    }

    /**
     * Sets the coin and account controls back to their plain images, white text and deselected
     * layouts.
     */
    public void disableRightButton(TopBarNavigation topBarNavigation) {
        topBarNavigation.getCoinButton().setImageResource(R.drawable.coin_logo);
        topBarNavigation.getAccountButton().setImageResource(R.drawable.account_logo);
        topBarNavigation.getAccountArrow().setImageResource(R.drawable.account_arrow);
        topBarNavigation.getCoinStaticText().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        topBarNavigation.getWelcomeText().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        topBarNavigation.getAccountText().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        topBarNavigation.getCoinLayout().setSelected(false);
        topBarNavigation.getAccountLayout().setSelected(false);
    }

}
