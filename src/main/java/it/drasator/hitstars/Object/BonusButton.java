/*
 * Wraps a single Button inflated from a layout and turns its clicks into a callback that carries
 * an integer id. init runs from every constructor. It gives the button a vertical gradient
 * background, dark text and a bold typeface, then installs a click handler. That handler reads
 * bonusClickListener and id when the click happens, so both can be set after construction and take
 * effect on the next click.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import it.drasator.hitstars.R;

public class BonusButton extends RelativeLayout {

    int id;
    Button button;
    /**
     * Null means clicks are ignored; set through setBonusClickListener.
     */
    BonusClickListener bonusClickListener;
    Typeface robotoBold;

    public interface BonusClickListener {
        void bonusClickListener(int id);
    }


    /**
     * Rebuilds the background gradient on every resize, but width and height are ignored, so the
     * colours always span y from 0 to 100 pixels and CLAMP repeats the end colours outside that
     * band; the stops put shader1 at 28 pixels, shader2 at 67 and shader3 at 90.
     */
    ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
        @Override
        public Shader resize(int width, int height) {

            return new LinearGradient(0, 0, 0, 100, new int[]{ContextCompat.getColor(BonusButton.this.getContext(), R.color.shader0), ContextCompat.getColor(BonusButton.this.getContext(), R.color.shader1), ContextCompat.getColor(BonusButton.this.getContext(), R.color.shader2), ContextCompat.getColor(BonusButton.this.getContext(), R.color.shader3), ContextCompat.getColor(BonusButton.this.getContext(), R.color.shader4) }, new float[]{ 0, 0.28f, 0.67f, 0.90f, 1 }, Shader.TileMode.CLAMP);
        }
    };

    public BonusButton(Context context) {
        super(context);
        init();
    }

    /**
     * This is the constructor used by the layout inflater when a view
     * is instantiated by name.
     */
    public BonusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BonusButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflation must come first, because findViewById below looks up R.id.bonus_button among
        // the inflated children.
        inflate(getContext(), R.layout.bonus_button, this);

        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));

        button = (Button) findViewById(R.id.bonus_button);
        bonusClickListener = null;

        //shader
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        button.setBackground(p);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.AlphaBlack));

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // id is read at click time rather than captured, so a later setId changes what the
                // listener receives; before any setId it is 0.
                if(bonusClickListener != null)
                    bonusClickListener.bonusClickListener(id);
            }
        });
        button.setTypeface(robotoBold);
    }

    public void setBonusText(String bonusText){
        // Upper-cases with the default locale; a null bonusText throws NullPointerException.
        button.setText(bonusText.toUpperCase());
    }

    public Button getButton() {
        return button;
    }

    /**
     * Overrides View's id accessors, so the value read and written here is this class's own field,
     * the same one passed to the listener.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BonusClickListener getBonusClickListener() {
        return bonusClickListener;
    }

    public void setBonusClickListener(BonusClickListener bonusClickListener) {
        this.bonusClickListener = bonusClickListener;
    }
}
