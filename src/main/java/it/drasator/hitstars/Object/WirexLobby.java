/*
 * Compound view that inflates a lobby layout with two game tiles, roulette and punto banco. Each
 * tile has a money button and a pair of less/more buttons. Every constructor calls init, which
 * finds the children, sets images, labels and a bold font, and after layout sizes each money
 * button to half its tile's width. setRouletteEnabled and setPuntobancoEnabled grey out one side,
 * setRouletteMoney and setPuntobancoMoney fill in the amounts, and the getters hand the child
 * views to the caller.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import it.drasator.hitstars.R;

public class WirexLobby extends LinearLayout
{
    WirexLobbyImage rouletteLobby, puntobancoLobby;
    Button rouletteMoney, puntobancoMoney;
    ImageButton rouletteLess, rouletteMore, puntobancoLess, puntobancoMore;
    Typeface robotoBold;

    /**
     * All three constructors delegate to init, so inflation happens whether the view is built in
     * code or from XML.
     */
    public WirexLobby(Context context)
    {
        super(context);
        init();
    }

    public WirexLobby(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public WirexLobby(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Inflating with this as root attaches the layout's children to this LinearLayout, and the
        // findViewById calls below depend on that.
        inflate(getContext(), R.layout.wirex_lobby, this);

        // Loads the font asset whose name comes from a string resource; createFromAsset throws if
        // that asset does not exist.
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));

        // The casts assume the layout declares these ids with these view types. A wrong type
        // throws ClassCastException, and a missing id leaves null that fails on first use.
        rouletteLobby = (WirexLobbyImage) findViewById(R.id.lobby_roulette);
        puntobancoLobby = (WirexLobbyImage) findViewById(R.id.lobby_puntobanco);
        rouletteMoney = (Button) findViewById(R.id.lobby_roulette_money);
        puntobancoMoney = (Button) findViewById(R.id.lobby_puntobanco_money);
        rouletteLess = (ImageButton) findViewById(R.id.lobby_roulette_less_button);
        rouletteMore = (ImageButton) findViewById(R.id.lobby_roulette_more_button);
        puntobancoLess = (ImageButton) findViewById(R.id.lobby_puntobanco_less_button);
        puntobancoMore = (ImageButton) findViewById(R.id.lobby_puntobanco_more_button);

        rouletteLobby.setImageResource(R.drawable.roulette_lobby_selector);
        rouletteLobby.setText(getResources().getString(R.string.live_roulette));
        puntobancoLobby.setImageResource(R.drawable.puntobanco_lobby_selector);
        puntobancoLobby.setText(getResources().getString(R.string.live_puntobanco));

        // Posted so it runs after the tile has been laid out, because getWidth() is still 0 during
        // init. Example: a tile 300 px wide gives a money button 150 px wide.
        rouletteLobby.post(new Runnable() {
            @Override
            public void run() {
                rouletteMoney.getLayoutParams().width = rouletteLobby.getWidth() / 2;
                rouletteMoney.requestLayout();
            }
        });

        puntobancoLobby.post(new Runnable() {
            @Override
            public void run() {
                puntobancoMoney.getLayoutParams().width = puntobancoLobby.getWidth() / 2;
                puntobancoMoney.requestLayout();
            }
        });

        rouletteMoney.setTypeface(robotoBold);
        puntobancoMoney.setTypeface(robotoBold);
    }

    /**
     * Disables the tile image and both less/more buttons, but only fades the money button rather
     * than disabling it. Example: false sets alpha 0.5, and true restores 1.0.
     */
    public void setRouletteEnabled(boolean enabled)
    {
        rouletteLobby.setImageEnabled(enabled);
        rouletteLess.setEnabled(enabled);
        rouletteLess.setClickable(enabled);
        rouletteMore.setEnabled(enabled);
        rouletteMore.setClickable(enabled);

        if (enabled)
        {
            rouletteMoney.setAlpha(1.0f);
        }
        else
        {
            rouletteMoney.setAlpha(0.5f);
        }
    }

    public void setPuntobancoEnabled(boolean enabled)
    {
        puntobancoLobby.setImageEnabled(enabled);
        puntobancoLess.setEnabled(enabled);
        puntobancoLess.setClickable(enabled);
        puntobancoMore.setEnabled(enabled);
        puntobancoMore.setClickable(enabled);

        if (enabled)
        {
            puntobancoMoney.setAlpha(1.0f);
        }
        else
        {
            puntobancoMoney.setAlpha(0.5f);
        }
    }

    /**
     * The two texts fill the wirex_lobby_money format string as its first and second arguments, in
     * that order.
     */
    public void setRouletteMoney(String rouletteLessText, String rouletteMoreText)
    {
        rouletteMoney.setText(getResources().getString(R.string.wirex_lobby_money, rouletteLessText, rouletteMoreText));
    }

    public void setPuntobancoMoney(String puntobancoLessText, String puntobancoMoreText)
    {
        puntobancoMoney.setText(getResources().getString(R.string.wirex_lobby_money, puntobancoLessText, puntobancoMoreText));
    }

    public ImageButton getRouletteLess() {
        return rouletteLess;
    }

    public ImageButton getRouletteMore() {
        return rouletteMore;
    }

    public ImageButton getPuntobancoLess() {
        return puntobancoLess;
    }

    public ImageButton getPuntobancoMore() {
        return puntobancoMore;
    }

    public WirexLobbyImage getRouletteLobby() {
        return rouletteLobby;
    }

    public WirexLobbyImage getPuntobancoLobby() {
        return puntobancoLobby;
    }
}
