/*
 * Compound view that inflates a layout holding five lobby tiles, finds each one by id and gives
 * all five the same drawable. Callers change a tile's look through the setBJ*Enabled methods,
 * which forward to the tile's inner image. They fetch a tile through its getter to attach
 * listeners or change it further. Every constructor runs init, so the tiles are found before any
 * setter or getter can be reached.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.drasator.hitstars.R;

public class MedialiveBJLobby extends LinearLayout {

    /**
     * Filled in init. Each id must resolve in the inflated layout, since init calls
     * setImageResource on the result straight away.
     */
    MedialiveBJLobbyImage BJ1Lobby;
    MedialiveBJLobbyImage BJ2Lobby;
    MedialiveBJLobbyImage BJ3Lobby;
    MedialiveBJLobbyImage BJ4Lobby;
    MedialiveBJLobbyImage BJ5Lobby;

    public MedialiveBJLobby(Context context) {
        super(context);
        init();
    }

    public MedialiveBJLobby(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MedialiveBJLobby(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflation must come first: inflate attaches the layout's children to this view, and only
     * after that can findViewById locate the tiles.
     */
    private void init() {
        inflate(getContext(), R.layout.medialive_bj_lobby, this);

        BJ1Lobby = (MedialiveBJLobbyImage)findViewById(R.id.lobby_bj_1);
        BJ1Lobby.setImageResource(R.drawable.roulette_lobby_selector);

        BJ2Lobby = (MedialiveBJLobbyImage)findViewById(R.id.lobby_bj_2);
        BJ2Lobby.setImageResource(R.drawable.roulette_lobby_selector);

        BJ3Lobby = (MedialiveBJLobbyImage)findViewById(R.id.lobby_bj_3);
        BJ3Lobby.setImageResource(R.drawable.roulette_lobby_selector);

        BJ4Lobby = (MedialiveBJLobbyImage)findViewById(R.id.lobby_bj_4);
        BJ4Lobby.setImageResource(R.drawable.roulette_lobby_selector);

        BJ5Lobby = (MedialiveBJLobbyImage)findViewById(R.id.lobby_bj_5);
        BJ5Lobby.setImageResource(R.drawable.roulette_lobby_selector);
    }

    /**
     * Changes only the enabled state of the first tile's inner image, not the tile frame itself;
     * the other four setters behave the same way for their tiles.
     */
    public void setBJ1Enabled(boolean enabled) {
        BJ1Lobby.setImageEnabled(enabled);
    }

    public void setBJ2Enabled(boolean enabled) {
        BJ2Lobby.setImageEnabled(enabled);
    }

    public void setBJ3Enabled(boolean enabled) {
        BJ3Lobby.setImageEnabled(enabled);
    }

    public void setBJ4Enabled(boolean enabled) {
        BJ4Lobby.setImageEnabled(enabled);
    }

    public void setBJ5Enabled(boolean enabled) {
        BJ5Lobby.setImageEnabled(enabled);
    }

    public MedialiveBJLobbyImage getBJ1Lobby() {
        return BJ1Lobby;
    }

    public MedialiveBJLobbyImage getBJ2Lobby() {
        return BJ2Lobby;
    }

    public MedialiveBJLobbyImage getBJ3Lobby() {
        return BJ3Lobby;
    }

    public MedialiveBJLobbyImage getBJ4Lobby() {
        return BJ4Lobby;
    }

    public MedialiveBJLobbyImage getBJ5Lobby() {
        return BJ5Lobby;
    }
}
