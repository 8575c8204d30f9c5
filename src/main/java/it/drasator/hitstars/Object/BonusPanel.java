/*
 * Builds a panel with a gradient-coloured congratulation heading and title, a subtitle, an info
 * line and a grid of bonus buttons. init inflates the layout, loads a bold and a regular asset
 * typeface, and paints both headings' text with a vertical gradient. It also sets the grid to 3 or
 * 4 columns according to HelperClass.isDualPane. The grid only gets items when setBonusAdapter
 * wraps a list in a BonusButtonAdapter, and setCreditBonus fills the title from a formatted string
 * resource.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.Adapter.BonusButtonAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.R;

import java.util.List;

public class BonusPanel extends RelativeLayout {

    TextView congratulation;
    TextView title;
    TextView subtitle;
    TextView info;
    GridView gridView;
    RelativeLayout panel;
    List<BonusButton> bonusButtonList;
    Typeface robotoBold;
    Typeface robotoRegular;

    /**
     * The list is kept in bonusButtonList, but the grid is filled only through setBonusAdapter;
     * the two AttributeSet constructors leave this field null.
     */
    public BonusPanel(Context context , List<BonusButton> bonusButtonList) {
        super(context);
        this.bonusButtonList = bonusButtonList;
        init();
    }

    /**
     * This is the constructor used by the layout inflater when a view
     * is instantiated by name.
     */
    public BonusPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BonusPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.bonus_panel, this);

        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));
        robotoRegular = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_regular));

        // Same gradient as BonusButton, with colours fixed over y 0 to 100 pixels of the text
        // paint and clamped outside; two separate Shader objects are built, one for each TextView
        // paint.
        Shader myShader = new LinearGradient(0, 0, 0, 100,
                new int[]{ContextCompat.getColor(getContext(), R.color.shader0), ContextCompat.getColor(getContext(), R.color.shader1), ContextCompat.getColor(getContext(), R.color.shader2), ContextCompat.getColor(getContext(), R.color.shader3), ContextCompat.getColor(getContext(), R.color.shader4)},
                new float[]{0, 0.28f, 0.67f, 0.90f, 1},
                Shader.TileMode.CLAMP);

        Shader shader = new LinearGradient(0, 0, 0, 100,
                new int[]{ContextCompat.getColor(getContext(), R.color.shader0), ContextCompat.getColor(getContext(), R.color.shader1), ContextCompat.getColor(getContext(), R.color.shader2), ContextCompat.getColor(getContext(), R.color.shader3), ContextCompat.getColor(getContext(), R.color.shader4)},
                new float[]{0, 0.28f, 0.67f, 0.90f, 1},
                Shader.TileMode.CLAMP);


        gridView = (GridView) findViewById(R.id.bonus_panel_grid);
        panel = (RelativeLayout) findViewById(R.id.bonus_panel);
        congratulation = (TextView) findViewById(R.id.bonus_panel_congratulation);
        title = (TextView) findViewById(R.id.bonus_panel_title);
        subtitle = (TextView) findViewById(R.id.bonus_panel_subtitle);
        info = (TextView) findViewById(R.id.bonus_panel_info);

        congratulation.setTypeface(robotoBold);
        title.setTypeface(robotoBold);
        subtitle.setTypeface(robotoBold);
        info.setTypeface(robotoRegular);

        // Only congratulation and title get a shader; subtitle and info are drawn with their plain
        // text colour.
        congratulation.getPaint().setShader(myShader);
        title.getPaint().setShader(shader);

        // The column count is chosen once at creation, so a later change in dual-pane state does
        // not reflow the grid.
        if (HelperClass.isDualPane())
            gridView.setNumColumns(4);
        else
            gridView.setNumColumns(3);

    }

    public GridView getGridView() {
        return gridView;
    }

    public void setBonusAdapter(List<BonusButton> bonusButtonList){
        // Each call installs a new adapter, replacing any previous one.
        gridView.setAdapter(new BonusButtonAdapter(getContext(), bonusButtonList));
    }

    public void setCreditBonus(String bonus){
        // bonus is the format argument of bonus_panel_title, so passing "50" puts 50 where the
        // resource's placeholder is.
        title.setText(getResources().getString(R.string.bonus_panel_title, bonus));
    }

    public RelativeLayout getPanel() {
        return panel;
    }

}
