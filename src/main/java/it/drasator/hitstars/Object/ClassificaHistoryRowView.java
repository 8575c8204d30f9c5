package it.drasator.hitstars.Object;

/**
 * Row model for one entry of a past ranking: the position text, the username,
 * the points won and the bonus amount. The two numbers are ints and start at 0; the strings stay
 * null until set.
 */
public class ClassificaHistoryRowView {

    private String position;
    private String username;
    private int win;
    private int bonus;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getWin() {
        return win;
    }

    public void setWin(int win) {
        this.win = win;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
}
