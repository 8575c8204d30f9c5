/*
 * Holds one table's id, name, active flag, player count, opening times, bet limits and image
 * resource id as a Serializable bean, so it can be passed between components. Every accessor
 * stores or returns its field unchanged, except setGameName, which rewrites the name it is given.
 */
package it.drasator.hitstars.Object;

import java.io.Serializable;

public class MedialiveBJHolder implements Serializable {

    private int gameId;
    private String gameName;
    private boolean isActive;
    private int players;
    private String openedFrom;
    private String openedTo;
    private float limMax;
    private float limMin;
    private int resImage;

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
     * Keeps only the text between the first and second hyphen. The input must contain a hyphen, or
     * name[1] does not exist and the call throws. Spaces beside the hyphen stay: "Tavolo - Vegas"
     * splits into "Tavolo " and " Vegas" and becomes "Perla", while "Tavolo - Roma" stores "
     * Roma".
     */
    public void setGameName(String gameName) {
        String[] name = gameName.split("-");

        if(name[1].equals(" Vegas")) {
            this.gameName = "Perla";
        } else {
            this.gameName = name[1];
        }
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getPlayers() {
        return players;
    }

    public void setPlayers(int players) {
        this.players = players;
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

    public int getResImage() {
        return resImage;
    }

    public void setResImage(int resImage) {
        this.resImage = resImage;
    }
}
