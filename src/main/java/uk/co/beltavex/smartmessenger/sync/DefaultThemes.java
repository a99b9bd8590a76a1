package uk.co.beltavex.smartmessenger.sync;

import android.content.Context;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.menu.ThemeDefinitions;
import uk.co.beltavex.smartmessenger.menu.ThemeBuilder;
import uk.co.beltavex.smartmessenger.menu.ThemeStyles;
import uk.co.beltavex.smartmessenger.menu.ThemeDefinitions2;
import uk.co.beltavex.smartmessenger.menu.ThemeStyles2;

/**
 * Builds the bundled themes and posts them for local saving as a single RECORD_SAVE operation on
 * the bus.
 */
public final class DefaultThemes {

    /**
     * Every entry gets the same treatment: state 1, a version range of 546 to 9999, a thumbnail
     * URL, and a key with "_00" appended. Adding a theme means repeating the block and keeping the
     * step order below.
     */
    public static void seedDefaultThemes(Context context){
        ArrayList<DataMap> themes = new ArrayList<DataMap>();

        ThemeManager themeBuilder = new ThemeManager();
        boolean isDebugBuild = BaseApplication.isDebugBuild();

        // One ThemeManager is shared by all themes. Clearing it first keeps the previous theme's
        // values, and its hasSettings result, from leaking into this one.
        themeBuilder.clearAll();
        DataMap entity = ThemeDefinitions.themeBlueGrey(themeBuilder).exportTheme();

        // Taken separately for each theme, so entries can differ by a few milliseconds.
        entity.put("theme_updated", Long.toString(System.currentTimeMillis()));
        // Built before the key gets its suffix, so the thumbnail uses the plain key. Key "k" gives
        // ".../k.png" while the stored key becomes "k_00".
        entity.put("theme_image", "http://themes.example/_app/resources/themes/thumbnails/" + entity.getString("theme_key") + ".png");
        entity.putInt("theme_state", 1);
        entity.putInt("theme_minversion", 546);
        entity.putInt("theme_maxversion", 9999);
        entity.put("theme_key", entity.getString("theme_key") + "_00");
        // Must follow the suffix step, since the uuid is the suffixed key.
        entity.put("theme_uuid", entity.getString("theme_key"));
        entity.put("theme_name", entity.getString("theme_name"));

        // Written only when the builder reports settings: 1 in debug builds, 0 otherwise. Themes
        // without settings get no theme_has_settings value at all.
        if (themeBuilder.hasSettings()){
            entity.putInt("theme_has_settings", (isDebugBuild) ? 1 : 0);
        }

        themes.add(entity);



        // Same steps as the first entry; clearAll has to stay first.
        themeBuilder.clearAll();
        entity = ThemeStyles.applyProTheme(themeBuilder).exportTheme();

        entity.put("theme_updated", Long.toString(System.currentTimeMillis()));
        entity.put("theme_image", "http://themes.example/_app/resources/themes/thumbnails/" + entity.getString("theme_key") + ".png");
        entity.putInt("theme_state", 1);
        entity.putInt("theme_minversion", 546);
        entity.putInt("theme_maxversion", 9999);
        entity.put("theme_key", entity.getString("theme_key") + "_00");
        entity.put("theme_uuid", entity.getString("theme_key"));
        entity.put("theme_name", entity.getString("theme_name"));

        if (themeBuilder.hasSettings()){
            entity.putInt("theme_has_settings", (isDebugBuild) ? 1 : 0);
        }

        themes.add(entity);



        themeBuilder.clearAll();
        entity = ThemeDefinitions2.buildSimpleOrangeTheme(themeBuilder).exportTheme();

        entity.put("theme_updated", Long.toString(System.currentTimeMillis()));
        entity.put("theme_image", "http://themes.example/_app/resources/themes/thumbnails/" + entity.getString("theme_key") + ".png");
        entity.putInt("theme_state", 1);
        entity.putInt("theme_minversion", 546);
        entity.putInt("theme_maxversion", 9999);
        entity.put("theme_key", entity.getString("theme_key") + "_00");
        entity.put("theme_uuid", entity.getString("theme_key"));
        entity.put("theme_name", entity.getString("theme_name"));

        if (themeBuilder.hasSettings()){
            entity.putInt("theme_has_settings", (isDebugBuild) ? 1 : 0);
        }

        themes.add(entity);



        themeBuilder.clearAll();
        entity = ThemeDefinitions.themeIndigoDark(themeBuilder).exportTheme();

        entity.put("theme_updated", Long.toString(System.currentTimeMillis()));
        entity.put("theme_image", "http://themes.example/_app/resources/themes/thumbnails/" + entity.getString("theme_key") + ".png");
        entity.putInt("theme_state", 1);
        entity.putInt("theme_minversion", 546);
        entity.putInt("theme_maxversion", 9999);
        entity.put("theme_key", entity.getString("theme_key") + "_00");
        entity.put("theme_uuid", entity.getString("theme_key"));
        entity.put("theme_name", entity.getString("theme_name"));

        if (themeBuilder.hasSettings()){
            entity.putInt("theme_has_settings", (isDebugBuild) ? 1 : 0);
        }

        themes.add(entity);



        themeBuilder.clearAll();
        entity = ThemeDefinitions.themeIndigoLight(themeBuilder).exportTheme();

        entity.put("theme_updated", Long.toString(System.currentTimeMillis()));
        entity.put("theme_image", "http://themes.example/_app/resources/themes/thumbnails/" + entity.getString("theme_key") + ".png");
        entity.putInt("theme_state", 1);
        entity.putInt("theme_minversion", 546);
        entity.putInt("theme_maxversion", 9999);
        entity.put("theme_key", entity.getString("theme_key") + "_00");
        entity.put("theme_uuid", entity.getString("theme_key"));
        entity.put("theme_name", entity.getString("theme_name"));

        if (themeBuilder.hasSettings()){
            entity.putInt("theme_has_settings", (isDebugBuild) ? 1 : 0);
        }

        themes.add(entity);



        themeBuilder.clearAll();
        entity = ThemeBuilder.addPhotoRoadTheme(themeBuilder).exportTheme();

        entity.put("theme_updated", Long.toString(System.currentTimeMillis()));
        entity.put("theme_image", "http://themes.example/_app/resources/themes/thumbnails/" + entity.getString("theme_key") + ".png");
        entity.putInt("theme_state", 1);
        entity.putInt("theme_minversion", 546);
        entity.putInt("theme_maxversion", 9999);
        entity.put("theme_key", entity.getString("theme_key") + "_00");
        entity.put("theme_uuid", entity.getString("theme_key"));
        entity.put("theme_name", entity.getString("theme_name"));

        if (themeBuilder.hasSettings()){
            entity.putInt("theme_has_settings", (isDebugBuild) ? 1 : 0);
        }

        themes.add(entity);



        themeBuilder.clearAll();
        entity = ThemeBuilder.addPhotoNightGrassTheme(themeBuilder).exportTheme();

        entity.put("theme_updated", Long.toString(System.currentTimeMillis()));
        entity.put("theme_image", "http://themes.example/_app/resources/themes/thumbnails/" + entity.getString("theme_key") + ".png");
        entity.putInt("theme_state", 1);
        entity.putInt("theme_minversion", 546);
        entity.putInt("theme_maxversion", 9999);
        entity.put("theme_key", entity.getString("theme_key") + "_00");
        entity.put("theme_uuid", entity.getString("theme_key"));
        entity.put("theme_name", entity.getString("theme_name"));

        if (themeBuilder.hasSettings()){
            entity.putInt("theme_has_settings", (isDebugBuild) ? 1 : 0);
        }

        themes.add(entity);



        themeBuilder.clearAll();
        entity = ThemeBuilder.addPhotoWavesTheme(themeBuilder).exportTheme();

        entity.put("theme_updated", Long.toString(System.currentTimeMillis()));
        entity.put("theme_image", "http://themes.example/_app/resources/themes/thumbnails/" + entity.getString("theme_key") + ".png");
        entity.putInt("theme_state", 1);
        entity.putInt("theme_minversion", 546);
        entity.putInt("theme_maxversion", 9999);
        entity.put("theme_key", entity.getString("theme_key") + "_00");
        entity.put("theme_uuid", entity.getString("theme_key"));
        entity.put("theme_name", entity.getString("theme_name"));

        if (themeBuilder.hasSettings()){
            entity.putInt("theme_has_settings", (isDebugBuild) ? 1 : 0);
        }

        themes.add(entity);



        themeBuilder.clearAll();
        entity = ThemeStyles2.populateProStyleTheme(themeBuilder).exportTheme();

        entity.put("theme_updated", Long.toString(System.currentTimeMillis()));
        entity.put("theme_image", "http://themes.example/_app/resources/themes/thumbnails/" + entity.getString("theme_key") + ".png");
        entity.putInt("theme_state", 1);
        entity.putInt("theme_minversion", 546);
        entity.putInt("theme_maxversion", 9999);
        entity.put("theme_key", entity.getString("theme_key") + "_00");
        entity.put("theme_uuid", entity.getString("theme_key"));
        entity.put("theme_name", entity.getString("theme_name"));

        if (themeBuilder.hasSettings()){
            entity.putInt("theme_has_settings", (isDebugBuild) ? 1 : 0);
        }

        themes.add(entity);

        SqlOperation sqlOperation = new SqlOperation();
        sqlOperation.operation = "RECORD_SAVE";
        SchemaFactory sf = new SchemaFactory(context);
        sqlOperation.listener = sf.createDbTable("DBTABLE_LOCAL_THEMES");

        // All nine entries go into this one operation.
        sqlOperation.records = themes;
        BusProvider.getBus().post(sqlOperation);
    }
}
