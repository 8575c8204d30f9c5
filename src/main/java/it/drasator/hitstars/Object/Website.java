/*
 * Reads a website's settings from one JSON object and its currency data from a second one. The
 * second object's system_currency holds a JSON object stored as a string. That string is parsed
 * and its keys are scanned for the one equal to the site's currency_id. Any JSONException is
 * printed.
 */
package it.drasator.hitstars.Object;

import org.json.JSONException;
import org.json.JSONObject;

public class Website
{
    public Website(JSONObject website, JSONObject websiteCurrency)
    {
        try
        {
            website.getString("name");
            website.getString("url");
            website.getString("template");
            website.getString("slogan");
            String currencyId = website.getString("currency_id");
            website.getString("product_type");

            // system_currency is text containing JSON, so it is parsed again into jObj.
            String systemCurrency = websiteCurrency.getString("system_currency");
            JSONObject jObj = new JSONObject(systemCurrency);

            // The loop looks for the key in system_currency that equals website's currency_id.
            for(int i = 0; i < jObj.length(); i++)
            {
                // names() lists jObj's keys, and index i runs from 0 to length minus 1.
                if (jObj.names().getString(i).equals(currencyId))
                {
                    jObj.get(jObj.names().getString(i)).toString();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
