/*
 * Builds a game filter panel from a layout: category buttons with icons and labels, a row of
 * filter labels, a search field, and a horizontal pager with its page control. init binds every
 * view, gives all labels a bold font and paints the six category labels with one shared vertical
 * color gradient. Callers reach the views through getters and wire behaviour themselves.
 * manageFilterButton switches the visible filter row based on the control's current page, and
 * filterAnimation resizes the whole panel.
 */
package it.drasator.hitstars.Object;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.R;

public class GameFilter extends LinearLayout {

    /**
     * Typed as ViewGroup, so the XML may use any container at this id.
     */
    ViewGroup layout;
    /**
     * other and all are the two filter rows that manageFilterButton shows or hides.
     */
    LinearLayout other;
    LinearLayout all;

    DisplayMetrics metrics;
    RelativeLayout slotButton;
    RelativeLayout tableButton;
    RelativeLayout cardButton;
    RelativeLayout liveButton;
    RelativeLayout latestButton;
    RelativeLayout promoButton;
    ImageView slotImage;
    ImageView tableImage;
    ImageView cardImage;
    ImageView liveImage;
    TextView slotText;
    TextView tableText;
    TextView cardText;
    TextView liveText;
    TextView latestText;
    TextView promoText;

    TextView filterAllText;
    TextView filterLiveText;
    TextView filterCasinoText;
    TextView filterSportText;
    TextView filterBingoText;
    TextView filterItalianiText;

    Typeface robotoBold;
    EditText editSearch;

    HorizontalPager pager;

    PagerControl control;

    public GameFilter(Context context) {
        super(context);
        init();
    }

    public GameFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameFilter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.game_filter_layout, this);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // The font file name comes from a string resource and is loaded from the app's assets. The
        // loaded typeface is reused for all twelve labels.
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));

        layout = (ViewGroup)findViewById(R.id.game_setting_layout);
        other = (LinearLayout)findViewById(R.id.other_filter_layout);
        all = (LinearLayout)findViewById(R.id.all_filter_layout_sort);

        slotButton = (RelativeLayout)findViewById(R.id.filtro_slot_layout);
        tableButton = (RelativeLayout)findViewById(R.id.filtro_tavolo_layout);
        cardButton = (RelativeLayout)findViewById(R.id.filtro_carte_layout);
        liveButton = (RelativeLayout)findViewById(R.id.filtro_live_layout);
        latestButton = (RelativeLayout)findViewById(R.id.filtro_latest_layout);
        promoButton = (RelativeLayout)findViewById(R.id.filtro_promo_layout);

        slotImage = (ImageView)findViewById(R.id.filtro_slot);
        tableImage = (ImageView)findViewById(R.id.filtro_tavolo);
        cardImage = (ImageView)findViewById(R.id.filtro_carte);
        liveImage = (ImageView)findViewById(R.id.filtro_live);

        slotText = (TextView)findViewById(R.id.filtro_slot_text);
        tableText = (TextView)findViewById(R.id.filtro_tavolo_text);
        cardText = (TextView)findViewById(R.id.filtro_carte_text);
        liveText = (TextView)findViewById(R.id.filtro_live_text);
        latestText = (TextView)findViewById(R.id.filtro_latest_text);
        promoText = (TextView)findViewById(R.id.filtro_promo_text);

        filterAllText = (TextView)findViewById(R.id.filter_all_text_view);
        filterLiveText = (TextView)findViewById(R.id.filter_live_text_view);
        filterCasinoText = (TextView)findViewById(R.id.filter_casino_text_view);
        filterSportText = (TextView)findViewById(R.id.filter_sport_text_view);
        filterBingoText = (TextView)findViewById(R.id.filter_bingo_text_view);
        filterItalianiText = (TextView)findViewById(R.id.filter_italiani_text_view);

        editSearch = (EditText)findViewById(R.id.filtro_ricerca);

        pager = (HorizontalPager)findViewById(R.id.pager);

        control = (PagerControl)findViewById(R.id.control);

        pager.setCasinoPager(true);
        // Forces the inner layout to the full width of this panel, whatever width the XML gives
        // it. This needs the layout params created by inflation.
        layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The gradient runs vertically from y=0 to y=100 px in each label's own coordinates, with
        // five colors at stops 0, 0.28, 0.67, 0.9 and 1. CLAMP extends the end colors, so glyph
        // pixels below 100 px take the last color. For example, a pixel at y=50 falls between the
        // stops at 28 px and 67 px, so it blends the second and third colors.
        Shader myShader = new LinearGradient(0, 0, 0, 100,
                new int[]{ContextCompat.getColor(getContext(), R.color.shader0), ContextCompat.getColor(getContext(), R.color.shader1), ContextCompat.getColor(getContext(), R.color.shader2), ContextCompat.getColor(getContext(), R.color.shader3), ContextCompat.getColor(getContext(), R.color.shader4)},
                new float[]{0, (float) 0.28, (float) 0.67, (float) 0.9, 1}, Shader.TileMode.CLAMP);

        // The same shader object is set on all six paints, so every category label shows the same
        // color bands.
        slotText.getPaint().setShader(myShader);
        tableText.getPaint().setShader(myShader);
        cardText.getPaint().setShader(myShader);
        liveText.getPaint().setShader(myShader);
        latestText.getPaint().setShader(myShader);
        promoText.getPaint().setShader(myShader);
        slotText.setTypeface(robotoBold);
        tableText.setTypeface(robotoBold);
        cardText.setTypeface(robotoBold);
        liveText.setTypeface(robotoBold);
        latestText.setTypeface(robotoBold);
        promoText.setTypeface(robotoBold);

        filterAllText.setTypeface(robotoBold);
        filterLiveText.setTypeface(robotoBold);
        filterCasinoText.setTypeface(robotoBold);
        filterSportText.setTypeface(robotoBold);
        filterBingoText.setTypeface(robotoBold);
        filterItalianiText.setTypeface(robotoBold);

    }

    /**
     * Animates this panel's own height between two pixel values over 500 ms; for example, 0 to 400
     * opens it. The panel must already have layout params from its parent, and the height stays at
     * the target value when the animation ends.
     */
    public void filterAnimation(int from, int to){
        ValueAnimator va = ValueAnimator.ofInt(from,to);
        int mDuration = 500; //in millis
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Each frame writes the new height and requests layout so the parent measures and
                // redraws the panel.
                getLayoutParams().height = value;
                requestLayout();
            }
        });
        va.start();
    }

    public ViewGroup getLayout() {
        return layout;
    }

    /**
     * Visibilities are set only here, so this must be called again after each page change.
     */
    public void manageFilterButton(){
        // Page 0 shows the all row and removes the other row from layout, and page 2 does the
        // reverse. Any other page hides both with INVISIBLE, which keeps their space so the
        // panel's size does not change.
        if(control.getCurrentPage() == 0){
            other.setVisibility(GONE);
            all.setVisibility(VISIBLE);
        }
        else if(control.getCurrentPage() == 2){
            other.setVisibility(VISIBLE);
            all.setVisibility(GONE);
        }else{
            other.setVisibility(INVISIBLE);
            all.setVisibility(INVISIBLE);
        }
    }

    public RelativeLayout getSlotButton() {
        return slotButton;
    }

    public RelativeLayout getTableButton() {
        return tableButton;
    }

    public RelativeLayout getLiveButton() {
        return liveButton;
    }

    public RelativeLayout getCardButton() {
        return cardButton;
    }

    public RelativeLayout getLatestButton() {
        return latestButton;
    }

    public RelativeLayout getPromoButton() {
        return promoButton;
    }

    public ImageView getSlotImage() {
        return slotImage;
    }

    public ImageView getTableImage() {
        return tableImage;
    }

    public ImageView getCardImage() {
        return cardImage;
    }

    public ImageView getLiveImage() {
        return liveImage;
    }

    public TextView getLiveText() {
        return liveText;
    }

    public TextView getSlotText() {
        return slotText;
    }

    public TextView getTableText() {
        return tableText;
    }

    public TextView getCardText() {
        return cardText;
    }

    public TextView getLatestText() {
        return latestText;
    }

    public TextView getPromoText() {
        return promoText;
    }

    public HorizontalPager getPager() {
        return pager;
    }

    public PagerControl getControl() {
        return control;
    }

    public EditText getEditSearch() {
        return editSearch;
    }
}
