/*
 * Serializable bean for one table's id, name, smartbet flag, player count, opening times and bet
 * limits. Unlike MedialiveBJHolder it has no image id, and it derives the stored name by splitting
 * on spaces instead of hyphens.
 */
package it.drasator.hitstars.Object;

import java.io.Serializable;

public class NewMedialiveBJHolder implements Serializable {

    private int gameId;
    private String gameName;
    private boolean smartbetActive;
    private int playersNum;
    private String openedFrom;
    private String openedTo;
    /**
     * Both limits are stored as given; nothing here checks that limMin is below limMax.
     */
    private float limMax;
    private float limMin;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    /**
     * Keeps only the second space-separated word. Input with no space throws, because name[1] does
     * not exist. "Blackjack Vegas" becomes "Perla", and "Blackjack Uno Due" becomes "Uno", so any
     * later words are dropped.
     */
    public void setGameName(String gameName) {
        String[] name = gameName.split(" ");

        if(name[1].equals("Vegas")) {
            this.gameName = "Perla";
        } else {
            this.gameName = name[1];
        }
    }

    public boolean isSmartbetActive() {
        return smartbetActive;
    }

    public void setSmartbetActive(boolean smartbetActive) {
        this.smartbetActive = smartbetActive;
    }

    public int getPlayersNum() {
        return playersNum;
    }

    public void setPlayersNum(int playersNum) {
        this.playersNum = playersNum;
    }

    public String getOpenedFrom() {
        return openedFrom;
    }

    public void setOpenedFrom(String openedFrom) {
        this.openedFrom = openedFrom;
    }

    public String getOpenedTo() {
        return openedTo;
    }

    public void setOpenedTo(String openedTo) {
        this.openedTo = openedTo;
    }

    public float getLimMax() {
        return limMax;
    }

    public void setLimMax(float limMax) {
        this.limMax = limMax;
    }

    public float getLimMin() {
        return limMin;
    }

    public void setLimMin(float limMin) {
        this.limMin = limMin;
    }
}
