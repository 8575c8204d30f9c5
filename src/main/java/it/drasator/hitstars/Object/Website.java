package it.drasator.hitstars.Object;

import org.json.JSONException;
import org.json.JSONObject;

public class Website
{
    /**
     * A missing key or an invalid system_currency string throws JSONException, which is caught and
     * printed.
     */
    public Website(JSONObject websiteA, JSONObject websiteB)
    {
        try
        {
            websiteA.getString("name");
            websiteA.getString("url");
            websiteA.getString("template");
            websiteA.getString("slogan");
            String currencyId = websiteA.getString("currency_id");
            websiteA.getString("product_type");

            String systemCurrency = websiteB.getString("system_currency");
            JSONObject jObj = new JSONObject(systemCurrency);

            // The loop looks for the key in system_currency that equals websiteA's currency_id.
            for(int i = 0; i < jObj.length(); i++)
            {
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
