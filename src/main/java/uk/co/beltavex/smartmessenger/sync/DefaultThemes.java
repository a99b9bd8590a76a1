/*
 * Loads the user's chosen theme into the shared ThemeManager and seeds the local themes table with
 * the bundled themes. applyStoredTheme reads one row from the local themes table and imports it,
 * or falls back to the blue-grey definition. It then registers the resource ids that themes refer
 * to by string key. seedDefaultThemes builds each bundled theme on one private ThemeManager,
 * clearing it between themes, and exports each one to a DataMap. It stamps each DataMap with
 * catalogue fields and posts the whole list as one RECORD_SAVE operation on the event bus. Both
 * methods are static and keep no state of their own.
 */
package uk.co.beltavex.smartmessenger.sync;

import android.content.Context;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.menu.ThemeDefinitions;
import uk.co.beltavex.smartmessenger.menu.ThemeBuilder;
import uk.co.beltavex.smartmessenger.menu.ThemeStyles;
import uk.co.beltavex.smartmessenger.menu.ThemeDefinitions2;
import uk.co.beltavex.smartmessenger.menu.ThemeStyles2;

public final class DefaultThemes {

    /**
     * Loads the theme stored under THEME_KEY in the local themes table, or the first bundled theme
     * when none is stored, into the shared ThemeManager, then registers the device sizes and the
     * app's views, layouts and icons under the keys the themes name.
     */
    public static void applyStoredTheme(Context context) {
        SqliteTableHelper table = new SqliteTableHelper(context, new SchemaFactory(context).createDbTable("DBTABLE_LOCAL_THEMES"));
        // Searches the column named by the schema's extra field for the key saved in THEME_KEY. A
        // null result, whether nothing is saved or no row matches, leads to the fallback below.
        DataMap theme = table.findByColumn(table.getSchema().getExtra(), SecurePreferences.getString("THEME_KEY"));
        // The helper is opened for this one lookup and closed before any theme work, so no
        // database handle stays open while the ThemeManager is rebuilt.
        table.close();

        ThemeManager tm = ThemeManager.getInstance();
        // The manager is a shared singleton, so it is cleared first; otherwise values from a
        // previously applied theme would survive wherever the new one leaves a key unset.
        tm.clearAll();
        if (theme != null) {
            tm.importTheme(theme);
        } else {
            // The fallback writes the blue-grey definition straight into the manager, so a theme
            // is active even when no stored row exists yet.
            ThemeDefinitions.themeBlueGrey(tm);
        }
        tm.setDeviceDimensions(context);

        // In the order of ThemeManager.resourceKeys.
        int[] viewIds = {R.id.item_a, R.id.item_b, R.id.item_c, R.id.item_d, R.id.item_e, R.id.item_f, R.id.image_a, R.id.image_b,
                R.id.button_a, R.id.button_b, R.id.cell_background, R.id.indicator_a, R.id.indicator_b,
                R.id.container_a, R.id.container_b, R.id.container_c, R.id.collection_a};
        // Pairs view ids with resourceKeys by index. viewIds holds 17 entries, so resourceKeys
        // needs at least 17, and inserting a view in the middle shifts every later pairing. For
        // example, index 8 maps resourceKeys[8] to R.id.button_a.
        for (int i = 0; i < viewIds.length; i++) {
            tm.setResourceId(ThemeManager.resourceKeys[i], viewIds[i]);
        }

        // keys and ids are parallel arrays of 33 entries each: 14 layouts, then the app logo and
        // 18 icons. A key's resource is the id at the same index, so both arrays must be edited
        // together and in the same order.
        String[] keys = {"LAYOUT_ITEM_SUMMARY_A", "LAYOUT_ITEM_HORIZ_2", "LAYOUT_ITEM_HORIZ_2_IMG", "LAYOUT_ITEM_QUAD_4",
                "LAYOUT_ITEM_VERT_3_IMG", "LAYOUT_ROW_ADV_CHAT_EX", "LAYOUT_ROW_ADV_HORIZONTAL_2_IMG", "LAYOUT_ROW_ADV_VERTICAL_2_IMG",
                "LAYOUT_ROW_ADV_VERTICAL_4", "LAYOUT_ROW_ADV_IMG", "LAYOUT_ROW_ADV_4", "LAYOUT_ROW_ADV_4_IMG", "LAYOUT_ROW_ADV_6",
                "LAYOUT_ROW_ADV_6_IMG",
                "IMAGE_APPLOGO", "ICON_ARROW_LEFT", "ICON_ARROW_RIGHT", "ICON_CIRCLE_ERROR", "ICON_CIRCLE_INFO", "ICON_DOWNLOAD",
                "ICON_FILE", "ICON_FOLDER_OPEN", "ICON_MENUSIDE", "ICON_MSG_REPLY", "ICON_PENCIL", "ICON_PHONE", "ICON_PLUS",
                "ICON_SELECT_ALL", "ICON_SELECT_NONE", "ICON_TICK", "ICON_TRASH", "ICON_WARNING", "ICON_X"};
        int[] ids = {R.layout.item_summary_a, R.layout.item_horiz_2, R.layout.item_horiz_2_img, R.layout.item_quad_4,
                R.layout.item_vert_3_img, R.layout.row_adv_chat_ex, R.layout.row_adv_horizontal_2_img, R.layout.row_adv_vertical_2_img,
                R.layout.row_adv_vertical_4, R.layout.row_adv_img, R.layout.row_adv_4, R.layout.row_adv_4_img, R.layout.row_adv_6,
                R.layout.row_adv_6_img,
                R.drawable.ic_launcher, R.drawable.ic_arrow_left, R.drawable.ic_arrow_right, R.drawable.ic_circle_error,
                R.drawable.ic_circle_info, R.drawable.ic_download, R.drawable.ic_file, R.drawable.ic_folder_open,
                R.drawable.ic_menuside, R.drawable.ic_msg_reply, R.drawable.ic_pencil, R.drawable.ic_phone, R.drawable.ic_plus,
                R.drawable.ic_select_all, R.drawable.ic_select_none, R.drawable.ic_tick, R.drawable.ic_trash,
                R.drawable.ic_warning, R.drawable.ic_x};
        // The loop is driven by keys.length, so an ids array shorter than keys throws
        // ArrayIndexOutOfBoundsException, and an extra id at the end is never registered.
        for (int i = 0; i < keys.length; i++) {
            tm.setResourceId(keys[i], ids[i]);
        }
        // The text fields' and value buttons' backgrounds and the popup's shadow layer, which the
        // themes tint. Fields and value buttons are tinted with a text colour, so their backgrounds
        // are a line under a clear box and a clear box with a border; the shadow is the platform's.
        tm.setResourceId("DRAWABLE_EDITTEXT_NORMAL", R.drawable.edittext_underline);
        tm.setResourceId("DRAWABLE_VALUETRIGGER_NORMAL", R.drawable.valuetrigger_box);
        tm.setResourceId("DRAWABLE_SHADOW_LIGHT", android.R.drawable.dialog_holo_light_frame);
        // The animations the themes name for their popups and faders.
        tm.setResourceId("ANIMATION_FADE_IN", R.anim.anim_fade_in);
        tm.setResourceId("ANIMATION_FADE_OUT", R.anim.anim_fade_out);
        tm.setResourceId("ANIMATION_POPUP_FROMCENTER_IN", R.anim.anim_popup_fromcenter_in);
        // getIconDrawable scales every registered icon by this factor.
        tm.setFloatValue("ICON_SCALEFACTOR", 0.5f);
    }

    /**
     * Builds nine bundled themes and hands them to the local themes table in a single bus post.
     * The method itself writes nothing to the database; the save happens wherever the posted
     * SqlOperation is handled. Each block below repeats the same steps for a different theme
     * builder, and every exported theme gets the same state and version bounds.
     */
    public static void seedDefaultThemes(Context context){
        ArrayList<DataMap> themes = new ArrayList<DataMap>();

        // A separate ThemeManager rather than ThemeManager.getInstance(), so seeding never
        // disturbs the theme currently applied through the shared instance.
        ThemeManager themeBuilder = new ThemeManager();
        // Read once and reused for every theme's theme_has_settings value.
        boolean isDebugBuild = BaseApplication.isDebugBuild();

        // Cleared before each builder so that one theme's values do not leak into the next export.
        // hasSettings below is read from this same manager and so reflects the theme just built.
        themeBuilder.clearAll();
        DataMap entity = ThemeDefinitions.themeBlueGrey(themeBuilder).exportTheme();

        // The current time in milliseconds, stored as a string, so all nine rows carry nearly the
        // same stamp.
        entity.put("theme_updated", Long.toString(System.currentTimeMillis()));
        // The thumbnail path uses theme_key before the _00 suffix is appended a few lines down.
        // For a key k, the image ends in k.png while theme_key and theme_uuid become k_00.
        entity.put("theme_image", "http://themes.example/_app/resources/themes/thumbnails/" + entity.getString("theme_key") + ".png");
        // theme_state and the min and max version values are fixed and identical for every bundled
        // theme.
        entity.putInt("theme_state", 1);
        entity.putInt("theme_minversion", 546);
        entity.putInt("theme_maxversion", 9999);
        entity.put("theme_key", entity.getString("theme_key") + "_00");
        // Must follow the suffix step, since it copies the already updated theme_key.
        entity.put("theme_uuid", entity.getString("theme_key"));
        entity.put("theme_name", entity.getString("theme_name"));

        // theme_has_settings is set only for themes whose builder reported settings: to 1 on debug
        // builds and 0 otherwise. Themes without settings get no value for it at all.
        if (themeBuilder.hasSettings()){
            entity.putInt("theme_has_settings", (isDebugBuild) ? 1 : 0);
        }

        themes.add(entity);



        // Same steps as the first block; only the builder that fills the manager differs.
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



        // The last of the nine themes. The list order here is the order in which the records are
        // handed to the save operation.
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

        // One RECORD_SAVE operation carries all nine records, with the local themes table
        // definition as its listener. This is the same schema name applyStoredTheme reads, so the
        // seeded rows are what its lookup searches.
        SqlOperation sqlOperation = new SqlOperation();
        sqlOperation.operation = "RECORD_SAVE";
        SchemaFactory sf = new SchemaFactory(context);
        sqlOperation.listener = sf.createDbTable("DBTABLE_LOCAL_THEMES");

        sqlOperation.records = themes;
        BusProvider.getBus().post(sqlOperation);
    }
}
