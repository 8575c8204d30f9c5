/*
 * Keeps the signed-in user's profile in static fields, so every User instance reads and writes one
 * shared copy. The constructor fills those fields from a JSON message, and the getters return
 * whatever the latest construction or setter left there. Keys absent from a message leave the
 * earlier value in place, so values from an older message can persist. saldoNetent changes only
 * through its setter.
 */
package it.drasator.hitstars.Object;

import org.json.JSONException;
import org.json.JSONObject;

public class User
{
    /**
     * Static like every field here, so constructing a second User overwrites what the first one
     * reported.
     */
    private static int logged;
    private static String lastName;
    private static String versionTerms;
    private static String lastAccess;
    private static String username;
    private static String name;
    private static String mailAddress;
    private static String wallets;
    private static int itGameAccountStatusId;
    private static int userStatusId;
    private static int userPlayerStatusId;
    private static int userVerifyId;
    private static int lang;

    private static String saldoNetent;

    /**
     * logged is overwritten on every call, but each other field is copied only when its key is
     * present. A JSONException, such as a "lang" value that cannot be read as an int, is printed
     * and ends parsing. Fields read before the failing key are already updated, and those checked
     * after it are not.
     */
    public User(int logged, JSONObject message)
    {
        try
        {
            User.logged = logged;
            if (message.has("last_name"))
            {
                User.lastName = message.getString("last_name");
            }
            if (message.has("version_terms"))
            {
                User.versionTerms = message.getString("version_terms");
            }
            if (message.has("last_access"))
            {
                User.lastAccess = message.getString("last_access");
            }
            if (message.has("username"))
            {
                User.username = message.getString("username");
            }
            if (message.has("name"))
            {
                User.name = message.getString("name");
            }
            if (message.has("mail_address"))
            {
                User.mailAddress = message.getString("mail_address");
            }
            if (message.has("wallets"))
            {
                User.wallets = message.getString("wallets");
            }

            if (message.has("it_game_account_status_id"))
            {
                User.itGameAccountStatusId = message.getInt("it_game_account_status_id");
            }

            if (message.has("user_status_id"))
            {
                User.userStatusId = message.getInt("user_status_id");
            }

            if (message.has("user_player_status_id"))
            {
                User.userPlayerStatusId = message.getInt("user_player_status_id");
            }

            if (message.has("user_verify_id"))
            {
                User.userVerifyId = message.getInt("user_verify_id");
            }

            if (message.has("lang"))
            {
                User.lang = message.getInt("lang");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public int getLogged()
    {
        return logged;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getVersionTerms()
    {
        return versionTerms;
    }

    public String getLastAccess()
    {
        return lastAccess;
    }

    public String getUsername()
    {
        return username;
    }

    public String getName()
    {
        return name;
    }

    public String getMailAddress()
    {
        return mailAddress;
    }

    public String getWallets()
    {
        return wallets;
    }

    /**
     * Writes the shared static, so the new value is seen through every User instance.
     */
    public void setWallets(String wallets)
    {
        User.wallets = wallets;
    }

    public int getItGameAccountStatusId() {
        return itGameAccountStatusId;
    }

    public int getUserStatusId() {
        return userStatusId;
    }

    public int getUserPlayerStatusId() {
        return userPlayerStatusId;
    }

    public int getUserVerifyId() {
        return userVerifyId;
    }

    public int getLang() {
        return lang;
    }

    /**
     * Stays null until setSaldoNetent is called, because the constructor never sets it.
     */
    public String getSaldoNetent() {
        return saldoNetent;
    }

    public void setSaldoNetent(String saldoNetent) {
        User.saldoNetent = saldoNetent;
    }
}
