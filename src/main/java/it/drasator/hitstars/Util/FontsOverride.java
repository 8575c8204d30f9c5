package it.drasator.hitstars.Util;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.Field;

import it.drasator.hitstars.R;

/**
 * App-wide font and text-colour helpers.
 */
public final class FontsOverride {

    private static final String TAG = "FontsOverride";

    private FontsOverride() {
    }

    /**
     * Loads the font at assetPath (a path inside the assets folder) and puts it in the static
     * Typeface field named staticTypefaceFieldName ("DEFAULT", "DEFAULT_BOLD", ...), so every later
     * use of that field (setTypeface(Typeface.DEFAULT_BOLD) and the like) gets this font. A missing
     * asset or a field that cannot be replaced leaves the system font in place.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String assetPath) {
        Typeface regular;
        try {
            regular = Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (RuntimeException e) {
            Log.w(TAG, "Font non trovato: " + assetPath, e);
            return;
        }
        replaceFont(staticTypefaceFieldName, regular);
    }

    private static void replaceFont(String staticTypefaceFieldName, Typeface newTypeface) {
        try {
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            Log.w(TAG, "Impossibile sostituire Typeface." + staticTypefaceFieldName, e);
        }
    }

    /**
     * The gold gradient used for titles: a vertical LinearGradient from y=0 to y=100 px through the
     * colours shader0..shader4 at stops 0, 0.28, 0.67, 0.9 and 1, clamped beyond. Set it on a
     * TextView's paint (getPaint().setShader(...)) and it replaces the plain text colour.
     * Each call returns a new instance.
     */
    public static Shader goldShader(Context context) {
        return new LinearGradient(0, 0, 0, 100,
                new int[]{ContextCompat.getColor(context, R.color.shader0),
                        ContextCompat.getColor(context, R.color.shader1),
                        ContextCompat.getColor(context, R.color.shader2),
                        ContextCompat.getColor(context, R.color.shader3),
                        ContextCompat.getColor(context, R.color.shader4)},
                new float[]{0, 0.28f, 0.67f, 0.90f, 1},
                Shader.TileMode.CLAMP);
    }
}
