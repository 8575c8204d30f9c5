/*
 * Groups a game's ids, names and image path as public fields, with a Bitmap field to hold its
 * picture.
 */
package it.drasator.hitstars.Object;

import android.graphics.Bitmap;

public class GameViewController {

    public String titleGame;
    public int gameId;
    public int familyId;
    public int product_id;
    public int categoryId;
    public String gameName;
    public String gameImg;
    public String ext_game_id;
    public String familyName;
    public boolean hidden;
    public Bitmap gameImage;
}
