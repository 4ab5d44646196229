package ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts from the app's assets: one Typeface per asset path, and replacing a default font of the
 * whole app with an asset font.
 */
public class FontUtils {

    private static final String TAG = "FontUtils";
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * The Typeface of an asset font ("fonts/x.ttf"), read once and then kept.
     */
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }

    /**
     * Makes the asset font the one the app gets for the given font: a static Typeface field of that
     * name (DEFAULT, SANS_SERIF, SERIF, MONOSPACE) is replaced; any other name is added to the
     * system font families, so views whose fontFamily is that name use it.
     */
    @SuppressWarnings("unchecked")
    public static void setDefaultFont(Context context, String fontName, String assetPath) {
        Typeface typeface = getTypeface(context, assetPath);
        try {
            Field field = Typeface.class.getDeclaredField(fontName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException e) {
            try {
                Field mapField = Typeface.class.getDeclaredField("sSystemFontMap");
                mapField.setAccessible(true);
                Map<String, Typeface> fontMap = (Map<String, Typeface>) mapField.get(null);
                if (fontMap != null) {
                    Map<String, Typeface> newMap = new HashMap<>(fontMap);
                    newMap.put(fontName, typeface);
                    newMap.put(fontName.toLowerCase(), typeface);
                    mapField.set(null, newMap);
                }
            } catch (ReflectiveOperationException | RuntimeException ex) {
                Log.w(TAG, ex);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, e);
        }
    }
}
