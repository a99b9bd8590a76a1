/*
 * Keeps a single shared set of string-keyed theme tables (colours, pixel sizes, resource ids,
 * gradients, layered drawables, text styles, paddings, margins and view properties) and applies
 * them to Android views. The setters store values and, through addOperation, add an operation name
 * to the list for that theme key in operationsByKey. applyTheme and applyThemeAlternate choose a
 * primary key and a fallback key, partly through the themeLinks aliases, and applyOperations runs
 * each recorded operation in a fixed order, building drawables on the way. Colour values may be
 * SHARED_ keys, which are followed through sharedColors until a hex string is reached. exportTheme
 * turns the tables into Gson JSON inside a DataMap and importTheme merges them back, but pixel
 * dimensions and resource ids are not part of that data, so setDeviceDimensions and setResourceId
 * have to fill them in separately.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.drawables.ShaderGradientDrawable;
import uk.co.beltavex.androidlibrary.drawables.StateSelectorDrawable;
import uk.co.beltavex.androidlibrary.event.ApnPickerCancelEvent;
import uk.co.beltavex.androidlibrary.event.ThemeLinkItem;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.Element;
import uk.co.beltavex.androidlibrary.model.SlideConfig;
import uk.co.beltavex.androidlibrary.views.HoldButton;
import uk.co.beltavex.androidlibrary.views.RangeSlider;
import uk.co.beltavex.androidlibrary.views.SlideToggle;
import uk.co.beltavex.androidlibrary.views.TouchImageButton;
import uk.co.beltavex.androidlibrary.views.TouchIndicatorView;
import uk.co.beltavex.androidlibrary.views.view_item_collections;
import uk.co.beltavex.smartmessenger.R;

/**
 * All theme state sits in instance maps of the single shared object, while the two drawable caches
 * are static and so are shared by every instance, including one installed with setInstance.
 */
public final class ThemeManager {
    /**
     * Created lazily by getInstance; setInstance can swap it out, and every static helper still
     * reads the same static caches.
     */
    private static ThemeManager instance = null;
    /**
     * The feedback mode strings are plain public statics; getFeedbackMode just returns whichever
     * string was last set, and nothing in this class branches on it.
     */
    public static String feedbackModeNormalHighlight = "FEEDBACK_MODE_NORMAL_HIGHLIGHT";
    public static String feedbackModeAndroidL = "FEEDBACK_MODE_ANDROID_L";
    /**
     * LOOKUP structured cache
     */
    private static WeakHashMap<String, SoftReference<Drawable>> drawableCache = new WeakHashMap();
    /**
     * The keys are Strings held weakly and the values are SoftReferences, so an entry can
     * disappear when its key String is no longer referenced elsewhere or under memory pressure. A
     * miss here is therefore an ordinary case. createDrawableByType writes to this cache after
     * building each drawable.
     */
    private static WeakHashMap<String, SoftReference<Drawable>> themeDrawableCache = new WeakHashMap();
    /**
     * Hex colour strings in the form Color.parseColor accepts, usable anywhere a colour key is
     * expected because parseColor passes strings not starting with SHARED_ straight through.
     */
    public static String blackColor = "#000000";
    public static String transparentColor = "#00000000";
    public static String lightGreyColor = "#d3d3d3";
    public static String darkGreyColor = "#3d3d3d";
    public static String whiteColor = "#ffffff";
    /**
     * Seventeen resource key names exposed as a public constant; the array reference is final but
     * its elements can still be reassigned by any caller.
     */
    public static final String[] resourceKeys = {
            "RES_ITEM_A",
            "RES_ITEM_B",
            "RES_ITEM_C",
            "RES_ITEM_D",
            "RES_ITEM_E",
            "RES_ITEM_F",
            "RES_IMAGE_A",
            "RES_IMAGE_B",
            "RES_BUTTON_A",
            "RES_BUTTON_B",
            "RES_CELL_BACKGROUND",
            "RES_INDICATOR_A",
            "RES_INDICATOR_B",
            "RES_CONTAINER_A",
            "RES_CONTAINER_B",
            "RES_CONTAINER_C",
            "RES_COLLECTION_A"
    };
    public int selectedIndex;
    /**
     * Settings rows keyed by their insertion index as a decimal string ("0", "1", ...), each value
     * a JSON object with key, type, title and desc; buildSettingsScreen reads the keys back in
     * index order, so the numbering must stay gap-free.
     */
    private Map<String, String> settingsEntries = new HashMap();
    /**
     * Defaults to the Android L mode string until setFeedbackMode changes it; clearAll does not
     * reset it.
     */
    private String feedbackMode = feedbackModeAndroidL;
    private Map<String, String> presets = new HashMap();
    /**
     * Pixel sizes keyed by names such as DIMEN_10, filled by setDeviceDimensions; getDimension
     * reports a miss as -1, while resolveDimension and getDimensionOrZero report it as 0.
     */
    private Map<String, Integer> dimensions = new HashMap();
    private Map<String, Float> floats = new HashMap();
    /**
     * Forward and reverse resource maps are written together by setResourceId, so a name can be
     * found from an id and an id from a name.
     */
    private Map<String, Integer> resourceIds = new HashMap();
    private Map<Integer, String> resourceNames = new HashMap();
    /**
     * Each value is a pair of colour key and filter name, in that order, read as index 0 and index
     * 1 by the icon and drawable filtering code.
     */
    private Map<String, String[]> iconFilterColors = new HashMap();
    /**
     * Filter pairs under composite keys: sharedKey+themeKey or sharedKey for plain backgrounds,
     * themeKey+stateKey+sharedKey for state backgrounds, and themeKey+"BITMAP_FILTER" for bitmaps.
     */
    private Map<String, String[]> drawableFilterColors = new HashMap();
    /**
     * Keys are the theme key joined directly to a property name, for example "ROW" +
     * "PROPERTY_SIZE_WIDTH"; values are dimension names looked up in dimensions.
     */
    private Map<String, String> dimensionReferences = new HashMap<>();
    /**
     * Maps SHARED_ colour keys either to a hex string or to another SHARED_ key;
     * resolveSharedValue follows at most five such steps.
     */
    private Map<String, String> sharedColors = new HashMap();
    private Map<String, String> layoutLinks = new HashMap();
    /**
     * Two-level mapping: view key, then resource key, then target resource key; the inner maps are
     * created on first use.
     */
    private Map<String, Map<String, String>> listViewMapResKeys = new HashMap();
    private Map<String, ArrayList<String>> visualStateElements = new HashMap();
    private Map<String, String> animationRefs = new HashMap();
    private Map<String, Long> animationTimes = new HashMap();
    /**
     * Alias table from one theme key to another. Readers follow only one step, so a link that
     * points to another linked key is not followed further.
     */
    private Map<String, String> themeLinks = new HashMap();
    private Map<String, String[]> operationMargins = new HashMap();
    /**
     * The four layer tables are parallel lists per drawable key: index i in drawablePadding,
     * layerIdents, layerTypes and layerViewPadding all describe the same layer, and
     * addDrawableLayer appends to all four together.
     */
    private Map<String, ArrayList<String[]>> drawablePadding = new HashMap();
    private Map<String, ArrayList<String>> layerIdents = new HashMap();
    private Map<String, ArrayList<String>> layerTypes = new HashMap();
    private Map<String, ArrayList<Integer>> layerViewPadding = new HashMap();
    /**
     * Holds a summed padding per layered drawable key, written the first time createLayerDrawable
     * builds that key and then reused on later builds instead of being recomputed.
     */
    private Map<String, int[]> layerTotalPadding = new HashMap();
    private Map<String, String> textSizes = new HashMap<>();
    /**
     * Shadow settings are stored as [radius, dx, dy] and passed in that order to setShadowLayer;
     * the colour key is held separately in textShadowColors.
     */
    private Map<String, float[]> textShadows = new HashMap<>();
    private Map<String, String> textShadowColors = new HashMap<>();
    private Map<String, String> textColors = new HashMap<>();
    /**
     * Typeface style integers passed to setTypeface, and gravity integers passed to setGravity.
     */
    private Map<String, Integer> textTypes = new HashMap();
    private Map<String, Integer> textAlignments = new HashMap();
    /**
     * Keys are a prefix joined to STATE_ACTIVE or STATE_NORMAL; the values are colour keys or hex
     * strings.
     */
    private Map<String, String> textColorStates = new HashMap();
    private Map<String, Integer> intValues = new HashMap();
    private Map<String, Float> floatValues = new HashMap();
    private Map<String, Long> longValues = new HashMap();
    private Map<String, String> stringValues = new HashMap();
    private Map<String, Integer> operationAlignments = new HashMap();
    private Map<String, String> alignmentTypes = new HashMap();
    private Map<String, String[]> operationPaddings = new HashMap();
    /**
     * Property tables are keyed by themeKey+propertyKey, while propertyActionLists keeps, for each
     * theme key, the property keys in the order they were registered so applyProperties can replay
     * them.
     */
    private Map<String, String> propertyTypes = new HashMap();
    private Map<String, String> propertyStrings = new HashMap();
    private Map<String, float[]> floatArrays = new HashMap();
    private Map<String, int[]> intArrayProperties = new HashMap();
    private Map<String, String[]> stringArrayProperties = new HashMap();
    private Map<String, ArrayList<String>> propertyActionLists = new HashMap();
    /**
     * State backgrounds are keyed by theme key joined to a state name (STATE_ACTIVE, STATE_NORMAL
     * or STATE_SELECTED); the value table holds the drawable key and the type table holds its
     * VALUE_ type.
     */
    private Map<String, String> stateBackgroundValues = new HashMap();
    private Map<String, String> stateBackgroundTypes = new HashMap();
    /**
     * The shader gradient tables (gradientTypes, positions, coords, dimens and their refs, tile
     * modes, corners, and the ByKey colour tables) describe linear gradients built by
     * createShaderDrawable, with "Refs" tables holding key names that are resolved when the
     * drawable is built.
     */
    private Map<String, float[]> gradientColorPositions = new HashMap();
    private Map<String, float[]> gradientCoords = new HashMap();
    private Map<String, int[]> gradientDimens = new HashMap();
    private Map<String, String[]> gradientDimensRefs = new HashMap();
    private Map<String, String> gradientTileModes = new HashMap();
    private Map<String, String> gradientTypes = new HashMap();
    /**
     * Literal corner radii in pixels; when gradientCornerRefs also has the key, the ref version
     * takes precedence in createShaderDrawable.
     */
    private Map<String, float[]> gradientCorners = new HashMap();
    private Map<String, String[]> gradientCornerRefs = new HashMap();
    private Map<String, int[]> gradientColors = new HashMap();
    private Map<String, String[]> gradientColorRefs = new HashMap();
    /**
     * The component gradient tables (types, colours, strokes, radii and metrics) describe
     * GradientDrawable backgrounds built by createGradientDrawable; a "Refs" entry for a key
     * switches that build to resolving colours and sizes at build time.
     */
    private Map<String, String> componentGradientTypes = new HashMap();
    /**
     * Radial gradients read this as [radius, centerX, centerY].
     */
    private Map<String, float[]> gradientMetrics = new HashMap();
    /**
     * Literal strokes are [width in pixels, ARGB colour]; the ref form is [dimension key, colour
     * key].
     */
    private Map<String, int[]> gradientStrokes = new HashMap();
    private Map<String, String[]> gradientStrokeRefs = new HashMap();
    private Map<String, Float> gradientRadii = new HashMap();
    private Map<String, String> gradientRadiusRefs = new HashMap();
    /**
     * Maps a theme key to the shared key of its background; the VALUE_ type for that pair sits in
     * dataValueTypes under themeKey+sharedKey.
     */
    private Map<String, String> operationBackgrounds = new HashMap();
    private Map<String, String> operationBackgroundBitmaps = new HashMap();
    private Map<String, String> dataValueTypes = new HashMap();
    /**
     * Central table: for each theme key, the list of operation names that applyOperations checks
     * with contains to decide what to apply.
     */
    private Map<String, ArrayList<String>> operationsByKey = new HashMap();
    /**
     * These two shader colour tables are package-private rather than private; they are exported,
     * imported and cleared with the rest.
     */
    Map<String, int[]> gradientColorsByKey = new HashMap();
    Map<String, String[]> gradientColorRefsByKey = new HashMap();
    private String themeName = "";
    private String themeKey = "";
    private String themeAuthor = "";
    private String themeDesc = "";
    private String themeUpdated = "";
    private String themeUuid = "";
    /**
     * Multiplies every text size applied by applyTextStyle; it is neither exported nor reset by
     * clearAll.
     */
    private float textScale = 1;

    /**
     * Replaces the shared instance; passing null makes the next getInstance call create a new,
     * empty manager.
     */
    public static void setInstance(ThemeManager instance) {
        ThemeManager.instance = instance;
    }

    /**
     * Creates the instance on first use, and every later call returns that same object until
     * setInstance replaces it.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }

        return instance;
    }

    /**
     * True once at least one settings row has been recorded by the settings setters or by an
     * import.
     */
    public final boolean hasSettings() {
        return settingsEntries != null && settingsEntries.size() > 0;
    }

    /**
     * Stores the row with a random id from AppHelpers.randomId(12) and the literal type string
     * "null", so buildSettingItem takes its last branch and the row is hidden.
     */
    public final void addSettingEntry(String title, String desc) {
        putSettingEntry(net.simonvt.menudrawer.AppHelpers.randomId(12), "null", title, desc);
    }

    /**
     * Uses the current map size as the new index key, so rows are numbered in insertion order. The
     * row is stored as a JSON string because the map holds Strings, which also lets it go through
     * export and import unchanged.
     */
    private void putSettingEntry(String key, String type, String title, String desc) {
        DataMap record = new DataMap();
        record.put("key", key);
        record.put("type", type);
        record.put("title", title);
        record.put("desc", desc);
        settingsEntries.put(Integer.toString(settingsEntries.size()), record.toJsonObject());
    }

    public final String getFeedbackMode() {
        return feedbackMode;
    }

    public final void setFeedbackMode(String feedbackMode) {
        this.feedbackMode = feedbackMode;
    }

    /**
     * Returns null when there are no rows. Otherwise it builds a SlideConfig labelled with the
     * theme key: a leading ApnPickerCancelEvent item, one Element per row in index order, then two
     * fixed hidden fields (a RESET marker and a reset button carrying a confirmation Toast2).
     */
    public final SlideConfig buildSettingsScreen() {
        if (settingsEntries == null || settingsEntries.size() == 0) {
            return null;
        }
        SlideConfig settings = new SlideConfig();
        settings.enabled = true;
        settings.visible = true;
        settings.setLabel(getThemeKey());
        settings.items.add(new ApnPickerCancelEvent());

        // Reads rows by index key, from "0" up to size-1; this relies on the keys being exactly
        // that range, which the three row setters keep by always using the current size as the
        // next key.
        for (int i = 0; i < settingsEntries.size(); i++) {
            DataMap data = DataMap.fromJson(settingsEntries.get(Integer.toString(i)));
            String key = data.getString("key");
            String type = data.getString("type");
            String title = data.getString("title");
            String desc = data.getString("desc");
            Element setting = buildSettingItem(key, title, desc, type);
            settings.addField(setting);
        }

        // These fixed trailing fields are added after every theme row, whatever the rows contain.
        Element reset = new Element();
        reset.setHintText("RESET");
        reset.markHidden(true);
        reset.setStartIndex(568567001);
        settings.addField(reset);

        Element resetButton = new Element();
        resetButton.setKey("reset_defaults");
        resetButton.markHidden(true);
        resetButton.setHintText("Reset Theme");
        resetButton.setValue("Clear Settings");
        resetButton.setStartIndex(568568312);
        // The confirmation text is assembled when the screen is built, so it names the theme that
        // is current at that moment.
        Toast2 toast2 = new Toast2();
        toast2.type = 1;
        toast2.color = 34698723;
        toast2.positiveLabel = "Clear Theme Settings";
        toast2.negativeLabel = "This will clear all custom theme settings for " + getThemeName();
        toast2.iconName = "ICON_CIRCLE_INFO";
        toast2.dismissable = false;
        // Carries the current theme key with an empty value, followed by a cancel action, as the
        // two actions of the confirmation.
        ThemeLinkItem resetThemeLinkItem = new ThemeLinkItem();
        resetThemeLinkItem.key = getThemeKey();
        resetThemeLinkItem.value = "";
        toast2.actions.add(resetThemeLinkItem);
        toast2.actions.add(new ApnPickerCancelEvent());
        resetButton.setTagObject(toast2);
        settings.addField(resetButton);
        return settings;
    }

    /**
     * The type string decides the row kind. A type containing VALUE_COLOR (a substring match) gets
     * a colour row whose value is the resolved shared colour; a type exactly equal to VALUE_BITMAP
     * gets a bitmap row whose value is the resolved path. Any other type, such as the "null" from
     * addSettingEntry, becomes hidden.
     */
    private Element buildSettingItem(String key, String title, String desc, String type) {
        Element setting = new Element();
        setting.setKey(key);
        setting.setHintText(title);
        setting.setSuffix(desc);
        setting.setFocusable(true);

        if (type.contains("VALUE_COLOR")) {
            setting.setStartIndex(56934345);
            setting.setFormat("DIMEN_200");
            setting.setPriority(45689696);
            // Shows the end of the SHARED_ chain, so a colour key such as SHARED_COLOR_01 linked
            // to "#ff0000" displays "#ff0000"; a broken chain shows "NULL".
            setting.setValue(resolveSharedValue(key));
        } else if (type.contentEquals("VALUE_BITMAP")) {
            setting.setStartIndex(873424682);
            setting.setFormat("DIMEN_200");
            setting.setPriority(45689696);
            // A bitmap row shows the string value behind the bitmap's shared key, or that key
            // itself when no string value has been set.
            setting.setValue(resolveBitmapPath(key));
        } else {
            setting.markHidden(true);
            setting.setStartIndex(568567001);
        }

        return setting;
    }

    /**
     * Overwrites any earlier value for the key; values are raw pixels and are never scaled again
     * here.
     */
    public final void setDimension(String key, int value) {
        dimensions.put(key, value);
    }

    /**
     * Registers the device sizes the themes name, in pixels: DIMEN_n is n dp, DIMEN_FONT_n is n sp,
     * DIMEN_MATCH and DIMEN_WRAP are the layout constants. Themes carry no sizes of their own, so
     * this runs for the screen's metrics once a theme is in place.
     */
    public final void setDeviceDimensions(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int[] sizes = {0, 1, 2, 4, 5, 6, 8, 10, 15, 20, 25, 30, 40, 50, 75, 80, 100, 150, 200};
        for (int size : sizes) {
            // Sizes are rounded to the nearest pixel, for example at density 1.5 DIMEN_1 becomes 2
            // (1.5 rounds up) and DIMEN_5 becomes 8 (7.5 rounds up); at density 2 DIMEN_15 becomes
            // 30.
            setDimension("DIMEN_" + size, Math.round(size * metrics.density));
        }
        int[] fonts = {6, 8, 10, 12, 14, 16, 18, 20};
        for (int font : fonts) {
            // Font sizes use scaledDensity, so they follow the user's font size setting as well as
            // screen density: DIMEN_FONT_14 at scaledDensity 2 becomes 28 px.
            setDimension("DIMEN_FONT_" + font, Math.round(font * metrics.scaledDensity));
        }
        // MATCH_PARENT is stored as -1 and WRAP_CONTENT as -2, so DIMEN_MATCH gives the same value
        // that getDimension returns for an unknown key; applyDimensions treats both as valid
        // non-zero sizes.
        setDimension("DIMEN_MATCH", ViewGroup.LayoutParams.MATCH_PARENT);
        setDimension("DIMEN_WRAP", ViewGroup.LayoutParams.WRAP_CONTENT);
        setDimension("DIMEN_BUTTON_HEIGHT_NORMAL", Math.round(48 * metrics.density));
        setDimension("DIMEN_BUTTON_WIDTH_SMALL", Math.round(48 * metrics.density));
        // Fixed button and dialog sizes in dp converted the same way: at density 2,
        // DIMEN_BUTTON_WIDTH_NORMAL is 192 px and DIMEN_DIALOG_WIDTH is 600 px.
        setDimension("DIMEN_BUTTON_WIDTH_NORMAL", Math.round(96 * metrics.density));
        setDimension("DIMEN_BUTTON_WIDTH_LARGE", Math.round(144 * metrics.density));
        setDimension("DIMEN_SWITCH_HEIGHT", Math.round(32 * metrics.density));
        setDimension("DIMEN_SWITCH_WIDTH", Math.round(64 * metrics.density));
        setDimension("DIMEN_DIALOG_WIDTH", Math.round(300 * metrics.density));
    }

    /**
     * Returns -1 for an unknown key, unlike getDimensionOrZero and resolveDimension, which return
     * 0.
     */
    public final int getDimension(String key) {
        if (dimensions.containsKey(key)) {
            return dimensions.get(key);
        }
        return -1;
    }

    /**
     * Registering the same key again with a new id replaces the forward entry but leaves the old
     * id's reverse entry in resourceNames.
     */
    public final void setResourceId(String key, int resourceId) {
        resourceIds.put(key, Integer.valueOf(resourceId));
        resourceNames.put(Integer.valueOf(resourceId), key);
    }

    /**
     * Returns -1 when the key has never been registered; callers that pass the result straight to
     * Resources would get a resource-not-found error for that value.
     */
    public final int getResourceId(String key) {
        int resourceId = -1;

        if (resourceIds.containsKey(key)) {
            resourceId = resourceIds.get(key);
            return resourceId;
        }

        return resourceId;
    }

    /**
     * Falls back to the bundled missing_image drawable id, so a theme that names an unregistered
     * resource still yields a drawable id.
     */
    public final int getResourceIdOrDefault(String key) {
        int resourceId = getResourceId(key);

        if (resourceId == -1) {
            return R.drawable.missing_image;
        }
        return resourceId;
    }

    /**
     * Uses the same missing_image fallback as getResourceIdOrDefault and loads the drawable
     * through the single-argument Resources.getDrawable.
     */
    public final Drawable getDrawable2(Context context, String themeKey) {
        int resourceId = getResourceId(themeKey);

        if (resourceId == -1) {
            resourceId = R.drawable.missing_image;
        }

        Resources res = context.getResources();
        return res.getDrawable(resourceId);
    }

    /**
     * Stored as [colour, filter name]; getFilterFor looks this table up by resKey+themeKey,
     * themeKey, resKey, a linked key or "_DEFAULT".
     */
    public final void setIconFilterColors(String key, String hiliteColor, String filterName) {
        iconFilterColors.put(key, new String[]{hiliteColor, filterName});
    }

    private void putDrawableFilterColors(String key, String[] modes) {
        drawableFilterColors.put(key, modes);
    }

    private boolean hasDrawableFilterColors(String key) {
        return drawableFilterColors.containsKey(key);
    }

    /**
     * First treats the key as a string value naming a dimension (following one theme link), then
     * as a dimension name itself, and returns 0 when both miss. For example, with string value
     * TITLE_SIZE = "DIMEN_20" and DIMEN_20 = 40, both resolveDimension("TITLE_SIZE") and
     * resolveDimension("DIMEN_20") return 40.
     */
    public final int resolveDimension(String dimensionKey) {
        String resolvedKey = getStringValue(dimensionKey);

        if (resolvedKey != null) {
            if (dimensions.containsKey(resolvedKey)) {
                return dimensions.get(resolvedKey);
            }
        }

        if (dimensions.containsKey(dimensionKey)) {
            return dimensions.get(dimensionKey);
        }

        return 0;
    }

    /**
     * Returns 0 when the key is unknown. Gradient strokes, radii, corner refs and slider settings
     * use it, so a missing dimension yields zero width or radius rather than an error.
     */
    public final int getDimensionOrZero(String key) {
        if (dimensions.containsKey(key)) {
            return dimensions.get(key);
        }
        return 0;
    }

    /**
     * Registers OPERATION_DIMENSION so applyOperations will call applyDimensions for this key, and
     * stores the dimension name under the joined key; the return value is always 0.
     */
    public final int setDimensionReference(String key, String keyDimensionKey, String referenceKey) {
        if (key.contentEquals("COLLECTION_WIDGET_MULTI")) {
            DebugLog.getInstance().log(this, "", "");
        }

        addOperation(key, "OPERATION_DIMENSION");
        dimensionReferences.put(key + keyDimensionKey, referenceKey);
        return 0;
    }

    /**
     * Looks up the joined key, for example "ROW" + "PROPERTY_SIZE_WIDTH", then the named
     * dimension. A missing reference or dimension gives 0, which applyDimensions reads as "leave
     * as is", so a reference to DIMEN_0 cannot set a size of zero.
     */
    public final int getDimensionReference(String key, String keyDimensionKey) {
        if (key.contentEquals("COLLECTION_WIDGET_MULTI")) {
            DebugLog.getInstance().log(this, "", "");
        }

        int dimension = 0;
        String dimensionFieldKey = dimensionReferences.get(key + keyDimensionKey);

        if (dimensions.containsKey(dimensionFieldKey)) {
            dimension = dimensions.get(dimensionFieldKey);
        }

        return dimension;
    }

    /**
     * The value can be a hex string or another SHARED_ key; chains are followed at read time, so
     * changing an entry early in a chain changes every colour that leads to it.
     */
    public final void setSharedColor(String sharedKey, String colorValue) {
        sharedColors.put(sharedKey, colorValue);
    }

    /**
     * Stores the colour and also adds a VALUE_COLOR settings row, so buildSettingsScreen shows an
     * editable colour row for this shared key.
     */
    public final void setColorSetting(String sharedKey, String colorValue, String title, String desc) {
        setSharedColor(sharedKey, colorValue);
        DataMap record = new DataMap();
        record.put("key", sharedKey);
        record.put("type", "VALUE_COLOR");
        record.put("title", title);
        record.put("desc", desc);
        settingsEntries.put(Integer.toString(settingsEntries.size()), record.toJsonObject());
    }

    /**
     * Adds only a VALUE_BITMAP settings row; the bitmap path itself is read later through
     * operationBackgroundBitmaps and stringValues.
     */
    public final void setBitmapSetting(String sharedKey, String title, String desc) {
        DataMap record = new DataMap();
        record.put("key", sharedKey);
        record.put("type", "VALUE_BITMAP");
        record.put("title", title);
        record.put("desc", desc);
        settingsEntries.put(Integer.toString(settingsEntries.size()), record.toJsonObject());
    }

    /**
     * Treats the key as a string value (one theme link step allowed) and parses that value. A key
     * with no string value passes null to parseColor, which throws; the exception is caught here,
     * so the result is RED. A value that is present but cannot be parsed yields BLACK from
     * parseColor.
     */
    public final int getColor(String key) {
        if (key.contentEquals("SHARED_COLOR_07")) {
            DebugLog.getInstance().log(this, "", "");
        }

        int color = Color.RED;
        String value = getStringValue(key);

        try {
            color = parseColor(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return color;
    }

    /**
     * Follows chained SHARED_ colour keys (at most five steps) to their value.
     */
    private String resolveSharedValue(String colorKey) {
        String sharedKey = colorKey;
        // Values that already start with '#' are returned unchanged without any lookup.
        if (!colorKey.startsWith("#")) {
            int failsafe = 0;
            // Each step replaces the key with its mapped value. The loop stops once the value no
            // longer starts with SHARED_ or after five steps, in which case the key still starting
            // with SHARED_ is returned. Example: SHARED_A -> SHARED_B -> "#ff0000" returns
            // "#ff0000" after two steps.
            while (colorKey.startsWith("SHARED_") && failsafe < 5) {
                failsafe++;
                String key = sharedColors.get(colorKey);
                if (key == null) {
                    // A missing link returns the literal "NULL", which Color.parseColor rejects,
                    // so parseColor turns a broken chain into black.
                    return "NULL";
                }
                colorKey = key;
            }
        } else {
            return sharedKey;
        }
        return colorKey;
    }

    /**
     * Follows any SHARED_ chain, then parses with Color.parseColor, which accepts #RRGGBB,
     * #AARRGGBB and a few colour names. Any failure yields black. A null argument throws at the
     * first contentEquals, before the try block; getColor relies on that to give its RED result.
     */
    public final int parseColor(String color) {
        if (color.contentEquals("SHARED_COLOR_07")) {
            DebugLog.getInstance().log(this, "", "");
        }

        if (color.startsWith("SHARED_")) {
            color = resolveSharedValue(color);
        }

        try {
            int parsedColor = Color.parseColor(color);
            return parsedColor;
        } catch (Exception e) {
            // unparseable colours fall back to black
        }

        return Color.BLACK;
    }

    /**
     * A layout link, if present, redirects the key before the resource lookup; without a link the
     * key itself is looked up. If neither gives a registered id, the bundled row_error layout id
     * is returned.
     */
    public final int getLayoutId(String themeKey) {
        int layoutId = -1;
        String tempKey = layoutLinks.get(themeKey);

        if (tempKey == null && resourceIds.containsKey(themeKey)) {
            layoutId = resourceIds.get(themeKey);
            return layoutId;
        } else if (resourceIds.containsKey(tempKey)) {
            layoutId = resourceIds.get(tempKey);
            return layoutId;
        }

        if (layoutId == -1) {
            layoutId = R.layout.row_error;
            return layoutId;
        }
        return layoutId;
    }

    public final void setLayoutLink(String themeKey, String layoutKey) {
        layoutLinks.put(themeKey, layoutKey);
    }

    /**
     * Creates the inner map for a view key on first use; a later mapping for the same view and
     * resource key overwrites the earlier one.
     */
    public final void setResKeyMapping(String viewKey, String resKey, String targetResKey) {
        if (!listViewMapResKeys.containsKey(viewKey)) {
            listViewMapResKeys.put(viewKey, new HashMap());
        }
        listViewMapResKeys.get(viewKey).put(resKey, targetResKey);
    }

    /**
     * Returns null when either the view key or the resource key has no mapping.
     */
    public final String getResKeyMapping(String viewKey, String resKey) {
        if (listViewMapResKeys.containsKey(viewKey) && listViewMapResKeys.get(viewKey).containsKey(resKey)) {
            return listViewMapResKeys.get(viewKey).get(resKey);
        }
        return null;
    }

    /**
     * Appends without checking, so the same state can be listed more than once;
     * hasVisualStateElement only asks whether it is present.
     */
    public final void addVisualStateElement(String themeKey, String state) {
        if (!visualStateElements.containsKey(themeKey)) {
            visualStateElements.put(themeKey, new ArrayList());
        }
        visualStateElements.get(themeKey).add(state);
    }

    public final boolean hasVisualStateElement(String themeKey, String visualState) {
        return visualStateElements.containsKey(themeKey) && visualStateElements.get(themeKey).contains(visualState);
    }

    /**
     * The animation key is a resource key, turned into an id by getAnimationResId only when it is
     * read.
     */
    public final void setAnimation(String themeKey, String animationKey, long duration) {
        animationRefs.put(themeKey, animationKey);
        animationTimes.put(themeKey, Long.valueOf(duration));
    }

    /**
     * Follows one theme link. Returns 0 when the key has no animation, and -1 when an animation
     * key is recorded but never registered with setResourceId.
     */
    public final int getAnimationResId(String themeKey) {
        String resolvedKey = themeKey;
        if (themeLinks.containsKey(resolvedKey)) {
            resolvedKey = themeLinks.get(resolvedKey);
        }
        if (!animationRefs.containsKey(resolvedKey)) {
            return 0;
        }
        return getResourceId(animationRefs.get(resolvedKey));
    }

    /**
     * Follows one theme link and returns 2000 when no time was recorded for the resolved key.
     */
    public final long getAnimationTime(String themeKey) {
        String resolvedKey = themeKey;
        if (themeLinks.containsKey(resolvedKey)) {
            resolvedKey = themeLinks.get(resolvedKey);
        }
        long animTime = 2000;
        if (animationTimes.containsKey(resolvedKey)) {
            if (animationTimes.containsKey(resolvedKey)) {
                animTime = animationTimes.get(resolvedKey).longValue();
            }
        }
        return animTime;
    }

    /**
     * Links replace any earlier target for themeKey1; every reader follows only one step, so
     * themeKey2 should carry the data directly.
     */
    public final void setThemeLink(String themeKey1, String themeKey2) {
        if (themeKey2.contentEquals("DIALOG_TITLE")) {
            DebugLog.getInstance().log(this, "", "");
        }

        themeLinks.put(themeKey1, themeKey2);
    }

    /**
     * The four dimension names are in left, top, right, bottom order, matching setMargins;
     * OPERATION_MARGIN makes applyOperations apply them.
     */
    public final void setMargin(String themeKey, String[] marginKeys) {
        addOperation(themeKey, "OPERATION_MARGIN");
        operationMargins.put(themeKey, marginKeys);
    }

    /**
     * Returns null when no margins are recorded, and all zeros when any named dimension is
     * unknown. Fewer than four names leave the remaining entries at 0; more than four overflow the
     * array. Example: [DIMEN_10, DIMEN_0, DIMEN_10, DIMEN_5] at density 2 gives [20, 0, 20, 10].
     */
    public final int[] getMargin(String themeKey) {
        if (operationMargins.containsKey(themeKey)) {
            String[] marginKeys = operationMargins.get(themeKey);
            int[] dimenArr = new int[4];

            for (int i = 0; i < marginKeys.length; i++) {
                if (!dimensions.containsKey(marginKeys[i])) {
                    return new int[]{0, 0, 0, 0};
                }
                dimenArr[i] = dimensions.get(marginKeys[i]);
            }

            return dimenArr;
        }

        return null;
    }

    /**
     * Appends one layer to all four parallel lists, so layers stack in call order with the first
     * at the bottom of the LayerDrawable. viewPadding 1 counts the layer's padding toward the
     * key's total padding. layerPadding is either four dimension names or a single element, and
     * for VALUE_RESOURCE layers a single element means the resource's own padding is used.
     */
    public final void addDrawableLayer(String themeKey, String sharedKey, String layerType, String[] layerPadding, int viewPadding) {
        if (!layerViewPadding.containsKey(themeKey)) {
            layerViewPadding.put(themeKey, new ArrayList());
        }
        layerViewPadding.get(themeKey).add(viewPadding);

        if (!layerIdents.containsKey(themeKey)) {
            layerIdents.put(themeKey, new ArrayList());
        }
        layerIdents.get(themeKey).add(sharedKey);

        if (!drawablePadding.containsKey(themeKey)) {
            drawablePadding.put(themeKey, new ArrayList());
        }
        drawablePadding.get(themeKey).add(layerPadding);

        if (!layerTypes.containsKey(themeKey)) {
            layerTypes.put(themeKey, new ArrayList());
        }
        layerTypes.get(themeKey).add(layerType);
    }

    /**
     * Only four-value paddings are converted; others keep their place as zero-filled arrays of the
     * same length. Each referenced dimension key must be registered, because the stored Integer
     * is unboxed.
     */
    private ArrayList<int[]> getLayerPaddings(String drawableKey) {
        ArrayList<int[]> paddings = new ArrayList();

        ArrayList<String[]> dpArray = drawablePadding.get(drawableKey);
        if (dpArray != null) {
            Iterator localIterator = dpArray.iterator();
            while (localIterator.hasNext()) {
                String[] dPadding = (String[]) localIterator.next();

                // Example: [DIMEN_4, DIMEN_4, DIMEN_0, DIMEN_0] at density 2 becomes [8, 8, 0, 0].
                if (dPadding.length == 4) {
                    paddings.add(new int[]{
                            dimensions.get(dPadding[0]),
                            dimensions.get(dPadding[1]),
                            dimensions.get(dPadding[2]),
                            dimensions.get(dPadding[3])
                    });
                } else {
                    // A single-name padding becomes a one-element zero array, which
                    // createLayerDrawable recognises by its length of 1.
                    paddings.add(new int[dPadding.length]);
                }
            }
        }

        return paddings;
    }

    /**
     * Registers OPERATION_TEXT_FORMATTING. Shadow settings are kept only when both the array and
     * the colour are given, and the other nullable arguments are skipped when null. The size key
     * is stored even when null, so textSizes can contain a key mapped to null, which
     * applyTextStyle checks for.
     */
    public final void setTextFormatting(String themeKey, String textSize, String textColor, float[] shadowSettings, String shadowColor, Integer textType, Integer textAlignment) {
        addOperation(themeKey, "OPERATION_TEXT_FORMATTING");
        if ((shadowSettings != null) && (shadowColor != null)) {
            textShadows.put(themeKey, shadowSettings);
            textShadowColors.put(themeKey, shadowColor);
        }
        if (textType != null) {
            textTypes.put(themeKey, textType);
        }
        if (textColor != null) {
            textColors.put(themeKey, textColor);
        }
        if (textAlignment != null) {
            textAlignments.put(themeKey, textAlignment);
        }
        textSizes.put(themeKey, textSize);
    }

    /**
     * Stores the active and normal colour keys under prefix+STATE_ACTIVE and prefix+STATE_NORMAL;
     * applyTextColorStates acts only when both are present.
     */
    public final void setTextStates(String keyPrefix, String stateDefaultColorKey, String stateActiveColorKey) {
        addOperation(keyPrefix, "OPERATION_TEXT_STATE");
        textColorStates.put(keyPrefix + "STATE_ACTIVE", stateActiveColorKey);
        textColorStates.put(keyPrefix + "STATE_NORMAL", stateDefaultColorKey);
    }

    /**
     * Parses the stored colour key for prefix+state; a missing entry returns CYAN rather than a
     * parse fallback.
     */
    public final int getTextColorState(String prefix, String state) {
        if (textColorStates.containsKey(prefix + state)) {
            return parseColor(textColorStates.get(prefix + state));
        }
        return Color.CYAN;
    }

    public final void setIntValue(String key, int value) {
        if (intValues.containsKey(key)) {
            intValues.remove(key);
        }
        intValues.put(key, Integer.valueOf(value));
    }

    /**
     * Returns the value for the key, or else the value stored under the key's linked theme key, or
     * else null; the caller must check for null before unboxing.
     */
    public final Integer getIntValue(String key) {
        if (intValues.get(key) != null) {
            return intValues.get(key);
        } else if (intValues.containsKey(themeLinks.get(key))) {
            return intValues.get(themeLinks.get(key));
        }
        return null;
    }

    public final void setFloatValue(String key, float value) {
        floatValues.put(key, Float.valueOf(value));
    }

    /**
     * Same lookup as getIntValue, with null on a miss; getIconDrawable unboxes ICON_SCALEFACTOR
     * from here, so that value must be set before any icon is built.
     */
    private Float getFloatValue(String key) {
        if (floatValues.get(key) != null) {
            return floatValues.get(key);
        } else if (floatValues.containsKey(themeLinks.get(key))) {
            return floatValues.get(themeLinks.get(key));
        }
        return null;
    }

    public final void setLongValue(String key, long value) {
        longValues.put(key, Long.valueOf(value));
    }

    /**
     * Same lookup as getIntValue, but a miss returns 0 rather than null.
     */
    public final Long getLongValue(String key) {
        if (longValues.get(key) != null) {
            return longValues.get(key);
        } else if (longValues.containsKey(themeLinks.get(key))) {
            return longValues.get(themeLinks.get(key));
        }
        return Long.valueOf(0);
    }

    public final void setStringValue(String stringKey, String value) {
        if (stringValues.containsKey(stringKey)) {
            stringValues.remove(stringKey);
        }
        stringValues.put(stringKey, value);
    }

    /**
     * A key without a link makes themeLinks.get return null, and containsKey(null) is false in a
     * map without a null key, so the second branch then misses and null is returned.
     */
    public final String getStringValue(String stringKey) {
        if (stringValues.get(stringKey) != null) {
            return stringValues.get(stringKey);
        } else if (stringValues.containsKey(themeLinks.get(stringKey))) {
            return stringValues.get(themeLinks.get(stringKey));
        }
        return null;
    }

    /**
     * Empties the theme tables and both static drawable caches, including dimensions and resource
     * ids, so setDeviceDimensions and resource registration must run again. The theme name, key,
     * author, description, dates, feedback mode, text scale and selectedIndex are left as they
     * are.
     */
    public final void clearAll() {
        drawableCache.clear();
        themeDrawableCache.clear();
        sharedColors.clear();
        presets.clear();
        drawableFilterColors.clear();
        propertyStrings.clear();
        settingsEntries.clear();
        resourceNames.clear();
        listViewMapResKeys.clear();
        visualStateElements.clear();
        drawablePadding.clear();
        layerViewPadding.clear();
        textAlignments.clear();
        textColorStates.clear();
        intValues.clear();
        operationAlignments.clear();
        operationPaddings.clear();
        operationMargins.clear();
        iconFilterColors.clear();
        propertyActionLists.clear();
        intArrayProperties.clear();
        stringArrayProperties.clear();
        gradientDimens.clear();
        gradientDimensRefs.clear();
        gradientColorsByKey.clear();
        gradientColorRefsByKey.clear();
        layerTotalPadding.clear();
        gradientColors.clear();
        gradientColorRefs.clear();
        gradientStrokes.clear();
        gradientStrokeRefs.clear();
        floatArrays.clear();
        gradientColorPositions.clear();
        gradientCoords.clear();
        gradientCornerRefs.clear();
        gradientCorners.clear();
        gradientMetrics.clear();
        textShadows.clear();
        gradientRadii.clear();
        gradientRadiusRefs.clear();
        floatValues.clear();
        floats.clear();
        textTypes.clear();
        dimensions.clear();
        resourceIds.clear();
        animationTimes.clear();
        longValues.clear();
        operationsByKey.clear();
        layerIdents.clear();
        layerTypes.clear();
        themeLinks.clear();
        animationRefs.clear();
        layoutLinks.clear();
        alignmentTypes.clear();
        propertyTypes.clear();
        stateBackgroundValues.clear();
        stateBackgroundTypes.clear();
        gradientTileModes.clear();
        gradientTypes.clear();
        componentGradientTypes.clear();
        operationBackgrounds.clear();
        operationBackgroundBitmaps.clear();
        dataValueTypes.clear();
        dimensionReferences.clear();
        textShadowColors.clear();
        textColors.clear();
        textSizes.clear();
        stringValues.clear();
    }

    /**
     * Each non-empty table is turned into a JSON string with Gson and stored under its own ts_ or
     * tc_ name inside an inner DataMap, which goes out as a JSON object under theme_data.
     * dimensions, floats, resourceIds and resourceNames are not written. The name strings here,
     * including the spelling "ts_text_aligment", must match importTheme exactly.
     */
    public final DataMap exportTheme() {
        Gson gson = new Gson();
        DataMap exportMap = new DataMap();
        DataMap theme = new DataMap();
        theme.put("theme_name", themeName);
        theme.put("theme_author", themeAuthor);
        theme.put("theme_desc", themeDesc);
        theme.put("theme_key", themeKey);
        theme.put("theme_updated", themeUpdated);
        theme.put("theme_uuid", themeUuid);

        if ((sharedColors != null) && (sharedColors.size() > 0)) {
            // Serialising with the raw Map class makes Gson write each value by its runtime type,
            // so arrays and lists become JSON arrays that the typed tokens in importTheme can read
            // back.
            theme.put("ts_shared_colors", gson.toJson(sharedColors, Map.class));
        }
        if ((settingsEntries != null) && (settingsEntries.size() > 0)) {
            theme.put("ts_settings", gson.toJson(settingsEntries, Map.class));
        }
        if ((presets != null) && (presets.size() > 0)) {
            theme.put("ts_presets", gson.toJson(presets, Map.class));
        }
        if ((listViewMapResKeys != null) && (listViewMapResKeys.size() > 0)) {
            theme.put("ts_lv_map_res_key", gson.toJson(listViewMapResKeys, Map.class));
        }
        if ((visualStateElements != null) && (visualStateElements.size() > 0)) {
            theme.put("ts_vstate_elements", gson.toJson(visualStateElements, Map.class));
        }
        if ((drawablePadding != null) && (drawablePadding.size() > 0)) {
            theme.put("tc_drawable_padding", gson.toJson(drawablePadding, Map.class));
        }
        if ((layerViewPadding != null) && (layerViewPadding.size() > 0)) {
            theme.put("tc_drawable_layer_viewpadding", gson.toJson(layerViewPadding, Map.class));
        }
        if ((textAlignments != null) && (textAlignments.size() > 0)) {
            theme.put("ts_text_aligment", gson.toJson(textAlignments, Map.class));
        }
        if ((textColorStates != null) && (textColorStates.size() > 0)) {
            theme.put("ts_text_color_states", gson.toJson(textColorStates, Map.class));
        }
        if ((intValues != null) && (intValues.size() > 0)) {
            theme.put("ts_values_int", gson.toJson(intValues, Map.class));
        }
        if ((operationAlignments != null) && (operationAlignments.size() > 0)) {
            theme.put("ts_operation_alignments", gson.toJson(operationAlignments, Map.class));
        }
        if ((operationPaddings != null) && (operationPaddings.size() > 0)) {
            theme.put("ts_operation_padding", gson.toJson(operationPaddings, Map.class));
        }
        if ((operationMargins != null) && (operationMargins.size() > 0)) {
            theme.put("ts_operation_margins", gson.toJson(operationMargins, Map.class));
        }
        if ((iconFilterColors != null) && (iconFilterColors.size() > 0)) {
            theme.put("ts_icon_filter_colors", gson.toJson(iconFilterColors, Map.class));
        }
        if ((propertyActionLists != null) && (propertyActionLists.size() > 0)) {
            theme.put("ts_operation_properties_actions_list", gson.toJson(propertyActionLists, Map.class));
        }
        if ((intArrayProperties != null) && (intArrayProperties.size() > 0)) {
            theme.put("ts_operation_properties_intarray", gson.toJson(intArrayProperties, Map.class));
        }
        if ((stringArrayProperties != null) && (stringArrayProperties.size() > 0)) {
            theme.put("ts_operation_properties_stringarray", gson.toJson(stringArrayProperties, Map.class));
        }
        if ((gradientDimens != null) && (gradientDimens.size() > 0)) {
            theme.put("ts_component_shader_gradient_linear_dimens", gson.toJson(gradientDimens, Map.class));
        }
        if ((gradientDimensRefs != null) && (gradientDimensRefs.size() > 0)) {
            theme.put("ts_component_shader_gradient_linear_dimens_ref", gson.toJson(gradientDimensRefs, Map.class));
        }
        if ((gradientColorRefsByKey != null) && (gradientColorRefsByKey.size() > 0)) {
            theme.put("ts_component_shader_gradient_linear_color_refs", gson.toJson(gradientColorRefsByKey, Map.class));
        }
        if ((gradientColorsByKey != null) && (gradientColorsByKey.size() > 0)) {
            theme.put("ts_component_shader_gradient_linear_colors", gson.toJson(gradientColorsByKey, Map.class));
        }
        if ((layerTotalPadding != null) && (layerTotalPadding.size() > 0)) {
            theme.put("tc_drawable_layer_total_padding", gson.toJson(layerTotalPadding, Map.class));
        }
        if ((gradientColorRefs != null) && (gradientColorRefs.size() > 0)) {
            theme.put("ts_component_gradient_color_refs", gson.toJson(gradientColorRefs, Map.class));
        }
        if ((gradientColors != null) && (gradientColors.size() > 0)) {
            theme.put("ts_component_gradient_colors", gson.toJson(gradientColors, Map.class));
        }
        if ((gradientStrokes != null) && (gradientStrokes.size() > 0)) {
            theme.put("ts_component_gradient_strokes", gson.toJson(gradientStrokes, Map.class));
        }
        if ((gradientStrokeRefs != null) && (gradientStrokeRefs.size() > 0)) {
            theme.put("ts_component_gradient_stroke_refs", gson.toJson(gradientStrokeRefs, Map.class));
        }
        if ((floatArrays != null) && (floatArrays.size() > 0)) {
            theme.put("ts_operation_properties_floatarray", gson.toJson(floatArrays, Map.class));
        }
        if ((gradientColorPositions != null) && (gradientColorPositions.size() > 0)) {
            theme.put("ts_component_shader_gradient_linear_colors_pos", gson.toJson(gradientColorPositions, Map.class));
        }
        if ((gradientCoords != null) && (gradientCoords.size() > 0)) {
            theme.put("ts_component_shader_gradient_linear_coords", gson.toJson(gradientCoords, Map.class));
        }
        if ((gradientCornerRefs != null) && (gradientCornerRefs.size() > 0)) {
            theme.put("ts_component_shader_gradient_linear_corner_refs", gson.toJson(gradientCornerRefs, Map.class));
        }
        if ((gradientCorners != null) && (gradientCorners.size() > 0)) {
            theme.put("ts_component_shader_gradient_linear_corners", gson.toJson(gradientCorners, Map.class));
        }
        if ((gradientMetrics != null) && (gradientMetrics.size() > 0)) {
            theme.put("ts_component_gradient_metrics", gson.toJson(gradientMetrics, Map.class));
        }
        if ((textShadows != null) && (textShadows.size() > 0)) {
            theme.put("ts_text_shadows", gson.toJson(textShadows, Map.class));
        }
        if ((gradientRadii != null) && (gradientRadii.size() > 0)) {
            theme.put("ts_component_gradient_radius", gson.toJson(gradientRadii, Map.class));
        }
        if ((gradientRadiusRefs != null) && (gradientRadiusRefs.size() > 0)) {
            theme.put("ts_component_gradient_radius_ref", gson.toJson(gradientRadiusRefs, Map.class));
        }
        if ((floatValues != null) && (floatValues.size() > 0)) {
            theme.put("ts_values_float", gson.toJson(floatValues, Map.class));
        }
        if ((textTypes != null) && (textTypes.size() > 0)) {
            theme.put("ts_text_type", gson.toJson(textTypes, Map.class));
        }
        if ((animationTimes != null) && (animationTimes.size() > 0)) {
            theme.put("ts_animation_time", gson.toJson(animationTimes, Map.class));
        }
        if ((longValues != null) && (longValues.size() > 0)) {
            theme.put("ts_values_long", gson.toJson(longValues, Map.class));
        }
        if ((operationsByKey != null) && (operationsByKey.size() > 0)) {
            theme.put("ts_data_operations_list", gson.toJson(operationsByKey, Map.class));
        }
        if ((layerIdents != null) && (layerIdents.size() > 0)) {
            theme.put("tc_drawable_layer_idents", gson.toJson(layerIdents, Map.class));
        }
        if ((layerTypes != null) && (layerTypes.size() > 0)) {
            theme.put("tc_drawable_layer_types", gson.toJson(layerTypes, Map.class));
        }
        if ((themeLinks != null) && (themeLinks.size() > 0)) {
            theme.put("ts_theme_links", gson.toJson(themeLinks, Map.class));
        }
        if ((animationRefs != null) && (animationRefs.size() > 0)) {
            theme.put("ts_animation_ref", gson.toJson(animationRefs, Map.class));
        }
        if ((layoutLinks != null) && (layoutLinks.size() > 0)) {
            theme.put("ts_layout_links", gson.toJson(layoutLinks, Map.class));
        }
        if ((alignmentTypes != null) && (alignmentTypes.size() > 0)) {
            theme.put("ts_operation_alignments_types", gson.toJson(alignmentTypes, Map.class));
        }
        if ((propertyTypes != null) && (propertyTypes.size() > 0)) {
            theme.put("ts_operation_properties_types", gson.toJson(propertyTypes, Map.class));
        }
        if ((stateBackgroundValues != null) && (stateBackgroundValues.size() > 0)) {
            theme.put("ts_state_background_values", gson.toJson(stateBackgroundValues, Map.class));
        }
        if ((stateBackgroundTypes != null) && (stateBackgroundTypes.size() > 0)) {
            theme.put("ts_state_background_types", gson.toJson(stateBackgroundTypes, Map.class));
        }
        if ((gradientTileModes != null) && (gradientTileModes.size() > 0)) {
            theme.put("ts_component_shader_gradient_linear_tilemode", gson.toJson(gradientTileModes, Map.class));
        }
        if ((gradientTypes != null) && (gradientTypes.size() > 0)) {
            theme.put("ts_component_shader_gradient_linear_type", gson.toJson(gradientTypes, Map.class));
        }
        if ((componentGradientTypes != null) && (componentGradientTypes.size() > 0)) {
            theme.put("ts_component_gradient_types", gson.toJson(componentGradientTypes, Map.class));
        }
        if ((operationBackgrounds != null) && (operationBackgrounds.size() > 0)) {
            theme.put("ts_operation_data_backgrounds", gson.toJson(operationBackgrounds, Map.class));
        }
        if ((operationBackgroundBitmaps != null) && (operationBackgroundBitmaps.size() > 0)) {
            theme.put("ts_operation_data_backgrounds_bitmaps", gson.toJson(operationBackgroundBitmaps, Map.class));
        }
        if ((dataValueTypes != null) && (dataValueTypes.size() > 0)) {
            theme.put("ts_data_value_types", gson.toJson(dataValueTypes, Map.class));
        }
        if ((dimensionReferences != null) && (dimensionReferences.size() > 0)) {
            theme.put("ts_operation_dimension_references", gson.toJson(dimensionReferences, Map.class));
        }
        if ((textShadowColors != null) && (textShadowColors.size() > 0)) {
            theme.put("ts_text_shadow_color", gson.toJson(textShadowColors, Map.class));
        }
        if ((textColors != null) && (textColors.size() > 0)) {
            theme.put("ts_text_color", gson.toJson(textColors, Map.class));
        }
        if ((textSizes != null) && (textSizes.size() > 0)) {
            theme.put("ts_text_size", gson.toJson(textSizes, Map.class));
        }
        if ((stringValues != null) && (stringValues.size() > 0)) {
            theme.put("ts_values_string", gson.toJson(stringValues, Map.class));
        }
        if ((drawableFilterColors != null) && (drawableFilterColors.size() > 0)) {
            theme.put("ts_drawable_filter_colors", gson.toJson(drawableFilterColors, Map.class));
        }
        if ((propertyStrings != null) && (propertyStrings.size() > 0)) {
            theme.put("ts_operation_properties_strings", gson.toJson(propertyStrings, Map.class));
        }

        // The header fields are repeated at the top level because importTheme reads them from
        // there, not from theme_data.
        exportMap.put("theme_name", theme.getString("theme_name"));
        exportMap.put("theme_author", theme.getString("theme_author"));
        exportMap.put("theme_desc", theme.getString("theme_desc"));
        exportMap.put("theme_key", theme.getString("theme_key"));
        exportMap.put("theme_updated", theme.getString("theme_updated"));
        exportMap.put("theme_uuid", theme.getString("theme_uuid"));
        exportMap.put("theme_data", theme.toJsonObject());
        return exportMap;
    }

    /**
     * Merges into the existing tables rather than replacing them. Map tables use putAll, so
     * imported keys win and other keys stay. List tables are appended to, so importing the same
     * data twice doubles each list. Run clearAll first for a clean load. A table missing from
     * theme_data gives a null JSON string, and Gson returns null for it, so that table is skipped.
     */
    public final void importTheme(DataMap data) {
        // Cached drawables are dropped first so that nothing built from the previous data is
        // returned after the import.
        drawableCache.clear();
        themeDrawableCache.clear();
        Gson gson = new Gson();
        DataMap theme = new DataMap();
        theme.parseJson(data.getString("theme_data"));
        this.themeName = data.getString("theme_name");
        this.themeAuthor = data.getString("theme_author");
        this.themeDesc = data.getString("theme_desc");
        this.themeUpdated = data.getString("theme_updated");
        this.themeKey = data.getString("theme_key");
        this.themeUuid = data.getString("theme_uuid");

        // Each token's getType supplies the full generic map type, which Gson needs to build typed
        // values such as Long, float[] or ArrayList<String> instead of its default number and list
        // types.
        Type strMapType = new StringMapToken(this).getType();
        HashMap<String, String> importTextColorStates = gson.fromJson(theme.getString("ts_text_color_states"), strMapType);
        if (textColorStates == null) {
            textColorStates = new HashMap();
        }
        if (importTextColorStates != null) {
            textColorStates.putAll(importTextColorStates);
        }

        HashMap<String, String> importSharedColors = gson.fromJson(theme.getString("ts_shared_colors"), strMapType);
        if (sharedColors == null) {
            sharedColors = new HashMap();
        }
        if (importSharedColors != null) {
            sharedColors.putAll(importSharedColors);
        }

        HashMap<String, String> importGradientRadiusRefs = gson.fromJson(theme.getString("ts_component_gradient_radius_ref"), strMapType);
        if (gradientRadiusRefs == null) {
            gradientRadiusRefs = new HashMap();
        }
        if (importGradientRadiusRefs != null) {
            gradientRadiusRefs.putAll(importGradientRadiusRefs);
        }

        // Settings rows merge by index key: with three existing rows and two imported ones, keys
        // "0" and "1" are overwritten and the size stays 3, so the next row added is numbered "3".
        HashMap<String, String> importSettingEntries = gson.fromJson(theme.getString("ts_settings"), strMapType);
        if (settingsEntries == null) {
            settingsEntries = new HashMap();
        }
        if (importSettingEntries != null) {
            settingsEntries.putAll(importSettingEntries);
        }

        HashMap<String, String> importedPresets = gson.fromJson(theme.getString("ts_presets"), strMapType);
        if (presets == null) {
            presets = new HashMap();
        }
        if (importedPresets != null) {
            presets.putAll(importedPresets);
        }

        HashMap<String, String> importedThemeLinks = gson.fromJson(theme.getString("ts_theme_links"), strMapType);
        if (themeLinks == null) {
            themeLinks = new HashMap();
        }
        if (importedThemeLinks != null) {
            themeLinks.putAll(importedThemeLinks);
        }

        HashMap<String, String> importedAnimRefs = gson.fromJson(theme.getString("ts_animation_ref"), strMapType);
        if (animationRefs == null) {
            animationRefs = new HashMap();
        }
        if (importedAnimRefs != null) {
            animationRefs.putAll(importedAnimRefs);
        }

        HashMap<String, String> importLayouts = gson.fromJson(theme.getString("ts_layout_links"), strMapType);
        if (layoutLinks == null) {
            layoutLinks = new HashMap();
        }
        if (importLayouts != null) {
            layoutLinks.putAll(importLayouts);
        }

        HashMap<String, String> importedAlignTypes = gson.fromJson(theme.getString("ts_operation_alignments_types"), strMapType);
        if (alignmentTypes == null) {
            alignmentTypes = new HashMap();
        }
        if (importedAlignTypes != null) {
            alignmentTypes.putAll(importedAlignTypes);
        }

        HashMap<String, String> importedPropertyTypes = gson.fromJson(theme.getString("ts_operation_properties_types"), strMapType);
        if (propertyTypes == null) {
            propertyTypes = new HashMap();
        }
        if (importedPropertyTypes != null) {
            propertyTypes.putAll(importedPropertyTypes);
        }

        HashMap<String, String> importedStateBackVals = gson.fromJson(theme.getString("ts_state_background_values"), strMapType);
        if (stateBackgroundValues == null) {
            stateBackgroundValues = new HashMap();
        }
        if (importedStateBackVals != null) {
            stateBackgroundValues.putAll(importedStateBackVals);
        }

        HashMap<String, String> importedStateBackTypes = gson.fromJson(theme.getString("ts_state_background_types"), strMapType);
        if (stateBackgroundTypes == null) {
            stateBackgroundTypes = new HashMap();
        }
        if (importedStateBackTypes != null) {
            stateBackgroundTypes.putAll(importedStateBackTypes);
        }

        HashMap<String, String> importedTileModes = gson.fromJson(theme.getString("ts_component_shader_gradient_linear_tilemode"), strMapType);
        if (gradientTileModes == null) {
            gradientTileModes = new HashMap();
        }
        if (importedTileModes != null) {
            gradientTileModes.putAll(importedTileModes);
        }

        HashMap<String, String> importedGradTypes = gson.fromJson(theme.getString("ts_component_shader_gradient_linear_type"), strMapType);
        if (gradientTypes == null) {
            gradientTypes = new HashMap();
        }
        if (importedGradTypes != null) {
            gradientTypes.putAll(importedGradTypes);
        }

        HashMap<String, String> importedCompGradienTypes = gson.fromJson(theme.getString("ts_component_gradient_types"), strMapType);
        if (componentGradientTypes == null) {
            componentGradientTypes = new HashMap();
        }
        if (importedCompGradienTypes != null) {
            componentGradientTypes.putAll(importedCompGradienTypes);
        }

        HashMap<String, String> importedBgKeys = gson.fromJson(theme.getString("ts_operation_data_backgrounds"), strMapType);
        if (operationBackgrounds == null) {
            operationBackgrounds = new HashMap();
        }
        if (importedBgKeys != null) {
            operationBackgrounds.putAll(importedBgKeys);
        }

        HashMap<String, String> importedBgBitmaps = gson.fromJson(theme.getString("ts_operation_data_backgrounds_bitmaps"), strMapType);
        if (operationBackgroundBitmaps == null) {
            operationBackgroundBitmaps = new HashMap();
        }
        if (importedBgBitmaps != null) {
            operationBackgroundBitmaps.putAll(importedBgBitmaps);
        }

        HashMap<String, String> importedDataValueTypes = gson.fromJson(theme.getString("ts_data_value_types"), strMapType);
        if (dataValueTypes == null) {
            dataValueTypes = new HashMap();
        }
        if (importedDataValueTypes != null) {
            dataValueTypes.putAll(importedDataValueTypes);
        }

        HashMap<String, String> importZeQeesRefs = gson.fromJson(theme.getString("ts_operation_dimension_references"), strMapType);
        if (dimensionReferences == null) {
            dimensionReferences = new HashMap();
        }
        if (importZeQeesRefs != null) {
            dimensionReferences.putAll(importZeQeesRefs);
        }

        HashMap<String, String> importTextShadowColor = gson.fromJson(theme.getString("ts_text_shadow_color"), strMapType);
        if (textShadowColors == null) {
            textShadowColors = new HashMap();
        }
        if (importTextShadowColor != null) {
            textShadowColors.putAll(importTextShadowColor);
        }

        HashMap<String, String> importTextColor = gson.fromJson(theme.getString("ts_text_color"), strMapType);
        if (textColors == null) {
            textColors = new HashMap();
        }
        if (importTextColor != null) {
            textColors.putAll(importTextColor);
        }

        HashMap<String, String> importTextSize = gson.fromJson(theme.getString("ts_text_size"), strMapType);
        if (textSizes == null) {
            textSizes = new HashMap();
        }
        if (importTextSize != null) {
            textSizes.putAll(importTextSize);
        }

        HashMap<String, String> importStringValues = gson.fromJson(theme.getString("ts_values_string"), strMapType);
        if (stringValues == null) {
            stringValues = new HashMap();
        }
        if (importStringValues != null) {
            stringValues.putAll(importStringValues);
        }

        HashMap<String, String> importPropertyStrings = gson.fromJson(theme.getString("ts_operation_properties_strings"), strMapType);
        if (propertyStrings == null) {
            propertyStrings = new HashMap();
        }
        if (importPropertyStrings != null) {
            propertyStrings.putAll(importPropertyStrings);
        }

        Type strListMapType = new StringListMapToken(this).getType();
        // Operation lists are appended without the duplicate check that addOperation makes;
        // applyOperations only tests contains, so repeated names have no extra effect.
        HashMap<String, ArrayList<String>> importOperations = gson.fromJson(theme.getString("ts_data_operations_list"), strListMapType);
        if (operationsByKey == null) {
            operationsByKey = new HashMap();
        }
        if (importOperations != null) {
            Iterator localIterator30 = importOperations.keySet().iterator();
            while (localIterator30.hasNext()) {
                String entryKey = (String) localIterator30.next();
                if (!operationsByKey.containsKey(entryKey)) {
                    operationsByKey.put(entryKey, new ArrayList<>());
                }
                operationsByKey.get(entryKey).addAll(importOperations.get(entryKey));
            }
        }

        // The layer lists must be appended together so that index i still refers to the same layer
        // in all four parallel tables; an existing key with layers already present gets the
        // imported layers after them.
        HashMap<String, ArrayList<String>> importLayerIdents = gson.fromJson(theme.getString("tc_drawable_layer_idents"), strListMapType);
        if (layerIdents == null) {
            layerIdents = new HashMap();
        }
        if (importLayerIdents != null) {
            Iterator localIterator31 = importLayerIdents.keySet().iterator();
            while (localIterator31.hasNext()) {
                String entryKey = (String) localIterator31.next();
                if (!layerIdents.containsKey(entryKey)) {
                    layerIdents.put(entryKey, new ArrayList<>());
                }
                layerIdents.get(entryKey).addAll(importLayerIdents.get(entryKey));
            }
        }

        HashMap<String, ArrayList<String>> importLayerTypes = gson.fromJson(theme.getString("tc_drawable_layer_types"), strListMapType);
        if (layerTypes == null) {
            layerTypes = new HashMap();
        }
        if (importLayerTypes != null) {
            Iterator localIterator32 = importLayerTypes.keySet().iterator();
            while (localIterator32.hasNext()) {
                String entryKey = (String) localIterator32.next();
                if (!layerTypes.containsKey(entryKey)) {
                    layerTypes.put(entryKey, new ArrayList<>());
                }
                layerTypes.get(entryKey).addAll(importLayerTypes.get(entryKey));
            }
        }

        // Long-valued tables: animation times and long values, decoded as Long through the
        // dedicated token.
        Type longMapType = new LongMapToken(this).getType();
        HashMap<String, Long> importAnimTimes = gson.fromJson(theme.getString("ts_animation_time"), longMapType);
        if (animationTimes == null) {
            animationTimes = new HashMap();
        }
        if (importAnimTimes != null) {
            animationTimes.putAll(importAnimTimes);
        }

        HashMap<String, Long> importLongValues = gson.fromJson(theme.getString("ts_values_long"), longMapType);
        if (longValues == null) {
            longValues = new HashMap();
        }
        if (importLongValues != null) {
            longValues.putAll(importLongValues);
        }

        Type floatMapType = new FloatMapToken(this).getType();
        HashMap<String, Float> importGradientRadii = gson.fromJson(theme.getString("ts_component_gradient_radius"), floatMapType);
        if (gradientRadii == null) {
            gradientRadii = new HashMap();
        }
        if (importGradientRadii != null) {
            gradientRadii.putAll(importGradientRadii);
        }

        HashMap<String, Float> importFloatValues = gson.fromJson(theme.getString("ts_values_float"), floatMapType);
        if (floatValues == null) {
            floatValues = new HashMap();
        }
        if (importFloatValues != null) {
            floatValues.putAll(importFloatValues);
        }

        // Integer-valued tables such as text type and alignment; the JSON name "ts_text_aligment"
        // matches the one written by exportTheme.
        Type intMapType = new IntMapToken(this).getType();
        HashMap<String, Integer> importTextTypes = gson.fromJson(theme.getString("ts_text_type"), intMapType);
        if (textTypes == null) {
            textTypes = new HashMap();
        }
        if (importTextTypes != null) {
            textTypes.putAll(importTextTypes);
        }

        HashMap<String, Integer> importTextAlign = gson.fromJson(theme.getString("ts_text_aligment"), intMapType);
        if (textAlignments == null) {
            textAlignments = new HashMap();
        }
        if (importTextAlign != null) {
            textAlignments.putAll(importTextAlign);
        }

        HashMap<String, Integer> importIntValues = gson.fromJson(theme.getString("ts_values_int"), intMapType);
        if (intValues == null) {
            intValues = new HashMap();
        }
        if (importIntValues != null) {
            intValues.putAll(importIntValues);
        }

        HashMap<String, Integer> importOperationAlignments = gson.fromJson(theme.getString("ts_operation_alignments"), intMapType);
        if (operationAlignments == null) {
            operationAlignments = new HashMap();
        }
        if (importOperationAlignments != null) {
            operationAlignments.putAll(importOperationAlignments);
        }

        Type floatArrayMapType = new FloatArrayMapToken(this).getType();
        HashMap<String, float[]> importFloatArraysProperties = gson.fromJson(theme.getString("ts_operation_properties_floatarray"), floatArrayMapType);
        if (floatArrays == null) {
            floatArrays = new HashMap();
        }
        if (importFloatArraysProperties != null) {
            floatArrays.putAll(importFloatArraysProperties);
        }

        HashMap<String, float[]> importColorPositions = gson.fromJson(theme.getString("ts_component_shader_gradient_linear_colors_pos"), floatArrayMapType);
        if (gradientColorPositions == null) {
            gradientColorPositions = new HashMap();
        }
        if (importColorPositions != null) {
            gradientColorPositions.putAll(importColorPositions);
        }

        HashMap<String, float[]> importGradCoords = gson.fromJson(theme.getString("ts_component_shader_gradient_linear_coords"), floatArrayMapType);
        if (gradientCoords == null) {
            gradientCoords = new HashMap();
        }
        if (importGradCoords != null) {
            gradientCoords.putAll(importGradCoords);
        }

        HashMap<String, float[]> importGradCorners = gson.fromJson(theme.getString("ts_component_shader_gradient_linear_corners"), floatArrayMapType);
        if (gradientCorners == null) {
            gradientCorners = new HashMap();
        }
        if (importGradCorners != null) {
            gradientCorners.putAll(importGradCorners);
        }

        HashMap<String, float[]> importGradMetrics = gson.fromJson(theme.getString("ts_component_gradient_metrics"), floatArrayMapType);
        if (gradientMetrics == null) {
            gradientMetrics = new HashMap();
        }
        if (importGradMetrics != null) {
            gradientMetrics.putAll(importGradMetrics);
        }

        HashMap<String, float[]> importTextShadows = gson.fromJson(theme.getString("ts_text_shadows"), floatArrayMapType);
        if (textShadows == null) {
            textShadows = new HashMap();
        }
        if (importTextShadows != null) {
            textShadows.putAll(importTextShadows);
        }

        Type intArrayMapType = new IntArrayMapToken(this).getType();
        HashMap<String, int[]> importIntArraysProperties = gson.fromJson(theme.getString("ts_operation_properties_intarray"), intArrayMapType);
        if (intArrayProperties == null) {
            intArrayProperties = new HashMap();
        }
        if (importIntArraysProperties != null) {
            intArrayProperties.putAll(importIntArraysProperties);
        }

        HashMap<String, int[]> importDimens = gson.fromJson(theme.getString("ts_component_shader_gradient_linear_dimens"), intArrayMapType);
        if (gradientDimens == null) {
            gradientDimens = new HashMap();
        }
        if (importDimens != null) {
            gradientDimens.putAll(importDimens);
        }

        // The shader gradient colours come back into gradientColorsByKey from the same JSON name
        // that exportTheme wrote for that table.
        HashMap<String, int[]> importGradColors = gson.fromJson(theme.getString("ts_component_shader_gradient_linear_colors"), intArrayMapType);
        if (gradientColorsByKey == null) {
            gradientColorsByKey = new HashMap();
        }
        if (importGradColors != null) {
            gradientColorsByKey.putAll(importGradColors);
        }

        HashMap<String, int[]> importTotalPaddings = gson.fromJson(theme.getString("tc_drawable_layer_total_padding"), intArrayMapType);
        if (layerTotalPadding == null) {
            layerTotalPadding = new HashMap();
        }
        if (importTotalPaddings != null) {
            layerTotalPadding.putAll(importTotalPaddings);
        }

        HashMap<String, int[]> importGradientColors = gson.fromJson(theme.getString("ts_component_gradient_colors"), intArrayMapType);
        if (gradientColors == null) {
            gradientColors = new HashMap();
        }
        if (importGradientColors != null) {
            gradientColors.putAll(importGradientColors);
        }

        HashMap<String, int[]> importGradientStrokes = gson.fromJson(theme.getString("ts_component_gradient_strokes"), intArrayMapType);
        if (gradientStrokes == null) {
            gradientStrokes = new HashMap();
        }
        if (importGradientStrokes != null) {
            gradientStrokes.putAll(importGradientStrokes);
        }

        Type strArrayMapType = new StringArrayMapToken(this).getType();
        HashMap<String, String[]> importStringArraysProperties = gson.fromJson(theme.getString("ts_operation_properties_stringarray"), strArrayMapType);
        if (stringArrayProperties == null) {
            stringArrayProperties = new HashMap();
        }
        if (importStringArraysProperties != null) {
            stringArrayProperties.putAll(importStringArraysProperties);
        }

        HashMap<String, String[]> importGradCornerRefs = gson.fromJson(theme.getString("ts_component_shader_gradient_linear_corner_refs"), strArrayMapType);
        if (gradientCornerRefs == null) {
            gradientCornerRefs = new HashMap();
        }
        if (importGradCornerRefs != null) {
            gradientCornerRefs.putAll(importGradCornerRefs);
        }

        HashMap<String, String[]> gradientColorRefsImports = gson.fromJson(theme.getString("ts_component_shader_gradient_linear_color_refs"), strArrayMapType);
        if (gradientColorRefsByKey == null) {
            gradientColorRefsByKey = new HashMap();
        }
        if (gradientColorRefsImports != null) {
            gradientColorRefsByKey.putAll(gradientColorRefsImports);
        }

        HashMap<String, String[]> gradientStrokeRefsImports = gson.fromJson(theme.getString("ts_component_gradient_stroke_refs"), strArrayMapType);
        if (gradientStrokeRefs == null) {
            gradientStrokeRefs = new HashMap();
        }
        if (gradientStrokeRefsImports != null) {
            gradientStrokeRefs.putAll(gradientStrokeRefsImports);
        }

        HashMap<String, String[]> gradientDimenRefsImports = gson.fromJson(theme.getString("ts_component_shader_gradient_linear_dimens_ref"), strArrayMapType);
        if (gradientDimensRefs == null) {
            gradientDimensRefs = new HashMap();
        }
        if (gradientDimenRefsImports != null) {
            gradientDimensRefs.putAll(gradientDimenRefsImports);
        }

        HashMap<String, String[]> importGradientColorRefs = gson.fromJson(theme.getString("ts_component_gradient_color_refs"), strArrayMapType);
        if (gradientColorRefs == null) {
            gradientColorRefs = new HashMap();
        }
        if (importGradientColorRefs != null) {
            gradientColorRefs.putAll(importGradientColorRefs);
        }

        HashMap<String, String[]> importPaddings = gson.fromJson(theme.getString("ts_operation_padding"), strArrayMapType);
        if (operationPaddings == null) {
            operationPaddings = new HashMap();
        }
        if (importPaddings != null) {
            operationPaddings.putAll(importPaddings);
        }

        HashMap<String, String[]> importMargins = gson.fromJson(theme.getString("ts_operation_margins"), strArrayMapType);
        if (operationMargins == null) {
            operationMargins = new HashMap();
        }
        if (importMargins != null) {
            operationMargins.putAll(importMargins);
        }

        HashMap<String, String[]> importIconFilterColors = gson.fromJson(theme.getString("ts_icon_filter_colors"), strArrayMapType);
        if (iconFilterColors == null) {
            iconFilterColors = new HashMap();
        }
        if (importIconFilterColors != null) {
            iconFilterColors.putAll(importIconFilterColors);
        }

        HashMap<String, String[]> importDrawFilterColors = gson.fromJson(theme.getString("ts_drawable_filter_colors"), strArrayMapType);
        if (drawableFilterColors == null) {
            drawableFilterColors = new HashMap();
        }
        if (importDrawFilterColors != null) {
            drawableFilterColors.putAll(importDrawFilterColors);
        }

        // Two string-list tables are decoded with this second token and appended per key in the
        // same way as the operation lists.
        Type strListMapTypeAlt = new StringListMapAltToken(this).getType();
        HashMap<String, ArrayList<String>> importPropertyActionLists = gson.fromJson(theme.getString("ts_operation_properties_actions_list"), strListMapTypeAlt);
        if (propertyActionLists == null) {
            propertyActionLists = new HashMap();
        }
        if (importPropertyActionLists != null) {
            Iterator localIterator18 = importPropertyActionLists.keySet().iterator();
            while (localIterator18.hasNext()) {
                String entryKey = (String) localIterator18.next();
                if (!propertyActionLists.containsKey(entryKey)) {
                    propertyActionLists.put(entryKey, new ArrayList<>());
                }
                propertyActionLists.get(entryKey).addAll(importPropertyActionLists.get(entryKey));
            }
        }

        HashMap<String, ArrayList<String>> importVisualStateElements = gson.fromJson(theme.getString("ts_vstate_elements"), strListMapTypeAlt);
        if (visualStateElements == null) {
            visualStateElements = new HashMap();
        }
        if (importVisualStateElements != null) {
            Iterator localIterator19 = importVisualStateElements.keySet().iterator();
            while (localIterator19.hasNext()) {
                String entryKey = (String) localIterator19.next();
                if (!visualStateElements.containsKey(entryKey)) {
                    visualStateElements.put(entryKey, new ArrayList<>());
                }
                visualStateElements.get(entryKey).addAll(importVisualStateElements.get(entryKey));
            }
        }

        // Per-layer view padding flags are decoded as Integer lists so that createLayerDrawable's
        // comparison with 1 unboxes them.
        Type intListMapType = new IntListMapToken(this).getType();
        HashMap<String, ArrayList<Integer>> importLayerViewPadding = gson.fromJson(theme.getString("tc_drawable_layer_viewpadding"), intListMapType);
        if (layerViewPadding == null) {
            layerViewPadding = new HashMap();
        }
        if (importLayerViewPadding != null) {
            Iterator localIterator20 = importLayerViewPadding.keySet().iterator();
            while (localIterator20.hasNext()) {
                String entryKey = (String) localIterator20.next();
                if (!layerViewPadding.containsKey(entryKey)) {
                    layerViewPadding.put(entryKey, new ArrayList<>());
                }
                layerViewPadding.get(entryKey).addAll(importLayerViewPadding.get(entryKey));
            }
        }

        // Layer padding lists hold String arrays, decoded through their own token and appended per
        // key alongside the other layer lists.
        Type strListArrayMapType = new StringArrayListMapToken(this).getType();
        HashMap<String, ArrayList<String[]>> importDrawPadding = gson.fromJson(theme.getString("tc_drawable_padding"), strListArrayMapType);
        if (drawablePadding == null) {
            drawablePadding = new HashMap();
        }
        if (importDrawPadding != null) {
            Iterator localIterator21 = importDrawPadding.keySet().iterator();
            while (localIterator21.hasNext()) {
                String entryKey = (String) localIterator21.next();
                if (!drawablePadding.containsKey(entryKey)) {
                    drawablePadding.put(entryKey, new ArrayList<>());
                }
                drawablePadding.get(entryKey).addAll(importDrawPadding.get(entryKey));
            }
        }

        // Nested resource-key mappings merge entry by entry into the inner maps; a null or empty
        // imported inner map is skipped and does not create an empty entry.
        Type strStrMapType = new NestedStringMapToken(this).getType();
        HashMap<String, Map<String, String>> importResKeys = gson.fromJson(theme.getString("ts_lv_map_res_key"), strStrMapType);
        if (listViewMapResKeys == null) {
            listViewMapResKeys = new HashMap();
        }
        if (importResKeys != null) {
            Iterator localIterator22 = importResKeys.keySet().iterator();
            while (localIterator22.hasNext()) {
                String entryKey = (String) localIterator22.next();
                Map<String, String> valueMap = importResKeys.get(entryKey);
                if ((valueMap != null) && (valueMap.size() > 0)) {
                    if (!listViewMapResKeys.containsKey(entryKey)) {
                        listViewMapResKeys.put(entryKey, new HashMap());
                    }

                    Iterator localIterator17 = valueMap.keySet().iterator();
                    while (localIterator17.hasNext()) {
                        String valueKey = (String) localIterator17.next();
                        listViewMapResKeys.get(entryKey).put(valueKey, valueMap.get(valueKey));
                    }
                }
            }
        }
    }

    /**
     * Creates the list on first use and adds each operation name at most once per key; the order
     * of the list has no effect, because applyOperations checks operations in its own fixed order.
     */
    private void addOperation(String opKey, String operationName) {
        if (!operationsByKey.containsKey(opKey)) {
            operationsByKey.put(opKey, new ArrayList());
        }
        if (!operationsByKey.get(opKey).contains(operationName)) {
            operationsByKey.get(opKey).add(operationName);
        }
    }

    public final boolean hasOperations() {
        return operationsByKey != null && operationsByKey.size() > 0;
    }

    /**
     * Registers OPERATION_BACKGROUND_BITMAP and records the shared key whose string value is the
     * image path.
     */
    public final void setBackgroundBitmap(String themeKey, String sharedKey, String bitmapFilterName, String hex) {
        addOperation(themeKey, "OPERATION_BACKGROUND_BITMAP");
        operationBackgroundBitmaps.put(themeKey, sharedKey);
        if ((bitmapFilterName != null) && (hex != null)) {
            setBackground(themeKey, bitmapFilterName, hex);
        }
    }

    /**
     * Stored as [colour key, filter name] under themeKey+"BITMAP_FILTER", where
     * applyBitmapBackground looks for it.
     */
    public final void setBitmapFilterColors(String themeKey, String[] filterColors) {
        drawableFilterColors.put(themeKey + "BITMAP_FILTER", filterColors);
    }

    /**
     * For VALUE_BITMAP both background operations are added, and applyOperations then takes its
     * bitmap branch. For other types the shared key and type are stored. Example: ("ROW",
     * "SHARED_COLOR_01", "VALUE_COLOR") stores ROW -> SHARED_COLOR_01 and "ROWSHARED_COLOR_01" ->
     * VALUE_COLOR, and applyBackground then sets the parsed colour.
     */
    public final void setBackground(String themeKey, String sharedKey, String valueType) {
        if (valueType.contentEquals("VALUE_BITMAP")) {
            setBackgroundBitmap(themeKey, sharedKey, null, null);
            addOperation(themeKey, "OPERATION_BACKGROUND");
        } else {
            addVisualStateBackground(themeKey);
            addOperation(themeKey, "OPERATION_BACKGROUND");
            operationBackgrounds.put(themeKey, sharedKey);
            dataValueTypes.put(themeKey + sharedKey, valueType);
        }
    }

    /**
     * Keys containing VISUAL_STATE are split on ':'; with at least three parts the first part is
     * recorded as having the state ":" + second part. Example: "BUTTON:VISUAL_STATE_A:X" records
     * ":VISUAL_STATE_A" for "BUTTON".
     */
    private void addVisualStateBackground(String key) {
        if (key.contains("VISUAL_STATE")) {
            String[] classKeyState = key.split(":");
            if (classKeyState.length > 2) {
                addVisualStateElement(classKeyState[0], ":" + classKeyState[1]);
            }
        }
    }

    /**
     * Stores the gradient by reference: colour keys, an optional [dimension key, colour key]
     * stroke and an optional radius dimension key, all resolved each time createGradientDrawable
     * runs.
     */
    public final void setGradientBackground(String key, String gradientType, String[] colorKeys, float[] colorStops, String[] strokeColorThickness, String radiusKey) {
        componentGradientTypes.put(key, gradientType);
        gradientColorRefs.put(key, colorKeys);
        if (strokeColorThickness != null) {
            gradientStrokeRefs.put(key, strokeColorThickness);
        }

        if (radiusKey != null) {
            gradientRadiusRefs.put(key, radiusKey);
        }
    }

    /**
     * Stores literal ARGB colours, a [width, colour] stroke and an optional corner radius in
     * pixels; the stroke entry is stored even when null, and the drawable builder checks for that.
     */
    public final void setGradientBackgroundStops(String key, String gradientType, int[] colors, float[] colorStops, int[] strokeColorThickness, Float cornerRadius) {
        componentGradientTypes.put(key, gradientType);
        gradientColors.put(key, colors);
        gradientStrokes.put(key, strokeColorThickness);

        if (cornerRadius != null) {
            gradientRadii.put(key, cornerRadius);
        }
    }

    private Drawable createGradientDrawable(String themeKey) {
        Drawable drawable;

        // An unknown key gives a solid red drawable rather than null, so the failure shows on
        // screen.
        if (!componentGradientTypes.containsKey(themeKey)) {
            drawable = new ColorDrawable(Color.RED);
        } else {
            String gradientType = componentGradientTypes.get(themeKey);
            GradientDrawable gd = null;
            boolean isLinearDimenRefs = false;
            int[] colors;

            // Colour refs take precedence over literal colours, and when they are used, the stroke
            // and radius are also taken from the ref tables, not the literal ones.
            if (gradientColorRefs.containsKey(themeKey)) {
                String[] colorReferences = gradientColorRefs.get(themeKey);
                colors = new int[colorReferences.length];
                isLinearDimenRefs = true;
                for (int i = 0; i < colorReferences.length; i++) {
                    colors[i] = parseColor(colorReferences[i]);
                }
            } else {
                colors = gradientColors.get(themeKey);
            }

            // Recognises five type names; the four linear types map directly to GradientDrawable
            // orientations, and radial also starts from TL_BR before switching the gradient type.
            if (gradientType.contentEquals("GRADIENT_TB")) {
                gd = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
            } else if (gradientType.contentEquals("GRADIENT_LR")) {
                gd = new GradientDrawable(Orientation.LEFT_RIGHT, colors);
            } else if (gradientType.contentEquals("GRADIENT_BL_TR")) {
                gd = new GradientDrawable(Orientation.BL_TR, colors);
            } else if (gradientType.contentEquals("GRADIENT_TL_BR")) {
                gd = new GradientDrawable(Orientation.TL_BR, colors);
            } else if (gradientType.contentEquals("GRADIENT_RADIAL")) {
                gd = new GradientDrawable(Orientation.TL_BR, colors);
                gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                float[] metrics = gradientMetrics.get(themeKey);
                // The metrics are [radius, centerX, centerY], with the centre given as fractions
                // of the bounds, and they must be present for a radial key.
                gd.setGradientRadius(metrics[0]);
                gd.setGradientCenter(metrics[1], metrics[2]);
            }

            if (themeKey.startsWith("SHARED")) {
                DebugLog.getInstance().log(this, "", "");
            }

            drawable = gd;
            if (isLinearDimenRefs) {
                if (gradientStrokeRefs.containsKey(themeKey)) {
                    String[] strokeValues = gradientStrokeRefs.get(themeKey);
                    // Unknown stroke or radius dimension names resolve to 0, giving no visible
                    // stroke or square corners.
                    gd.setStroke(getDimensionOrZero(strokeValues[0]), parseColor(strokeValues[1]));
                }

                if (gradientRadiusRefs.containsKey(themeKey)) {
                    gd.setCornerRadius(getDimensionOrZero(gradientRadiusRefs.get(themeKey)));
                }
            } else {
                if (gradientStrokes.get(themeKey) != null) {
                    int[] strokes = gradientStrokes.get(themeKey);
                    gd.setStroke(strokes[0], strokes[1]);
                }

                if (gradientRadii.get(themeKey) != null) {
                    gd.setCornerRadius(gradientRadii.get(themeKey));
                }
            }
        }

        return drawable;
    }

    /**
     * Colours come from refs or literals as in createGradientDrawable, but the stroke and radius
     * always come from the literal tables; returns null when the key has no colours at all.
     */
    public final GradientDrawable createGradient(String themeKey, Orientation orientation) {
        int[] colors;

        if (gradientColorRefs.containsKey(themeKey)) {
            String[] colorReferences = gradientColorRefs.get(themeKey);
            colors = new int[colorReferences.length];

            for (int i = 0; i < colorReferences.length; i++) {
                colors[i] = parseColor(colorReferences[i]);
            }
        } else {
            colors = gradientColors.get(themeKey);
        }

        GradientDrawable gd = null;
        if (colors != null) {
            gd = new GradientDrawable(orientation, colors);

            if (gradientStrokes.get(themeKey) != null) {
                int[] strokes = gradientStrokes.get(themeKey);
                gd.setStroke(strokes[0], strokes[1]);
            }

            if (gradientRadii.get(themeKey) != null) {
                gd.setCornerRadius(gradientRadii.get(themeKey));
            }
        }

        return gd;
    }

    /**
     * Shader gradient by reference: dimension keys for the stops, colour keys and stop positions
     * are kept, and the tile mode name must be one of TILE_CLAMP, TILE_MIRROR or TILE_REPEAT to
     * get a tile mode.
     */
    public final void setShaderGradient(String themeKey, String gradientType, String[] presetkeys, String[] colorKeys, float[] colorStops, String tileType, String[] positionPresets) {
        gradientTypes.put(themeKey, gradientType);
        gradientDimensRefs.put(themeKey, presetkeys);
        gradientColorPositions.put(themeKey, colorStops);
        gradientColorRefsByKey.put(themeKey, colorKeys);
        gradientTileModes.put(themeKey, tileType);
    }

    /**
     * Literal variant: the dimens are raw pixel values and the colours ARGB ints, used in place of
     * the ref tables.
     */
    public final void setShaderGradientColors(String themeKey, String gradientType, int[] dimensInts, int[] colors, float[] colorStops, String tilingMode, float[] cornerRadii) {
        gradientTypes.put(themeKey, gradientType);
        gradientDimens.put(themeKey, dimensInts);
        gradientColorPositions.put(themeKey, colorStops);
        gradientColorsByKey.put(themeKey, colors);
        gradientTileModes.put(themeKey, tilingMode);
    }

    /**
     * Literal variant that also records start and end coordinates and corner radii;
     * LGRAD_TYPE_NORMAL prefers these coordinates over gradientDimens.
     */
    public final void setShaderGradientCoords(String themeKey, String gradientType, float[] dimensInts, int[] colors, float[] colorStops, String tileType, float[] cornerRadii) {
        gradientTypes.put(themeKey, gradientType);
        gradientColorPositions.put(themeKey, colorStops);
        gradientCoords.put(themeKey, dimensInts);
        gradientColorsByKey.put(themeKey, colors);
        gradientTileModes.put(themeKey, tileType);
        gradientCorners.put(themeKey, cornerRadii);
    }

    /**
     * Returns the gradient line [x0, y0, x1, y1] for a given size; the key must have a type
     * recorded. Halves use integer division: GLOSS at height 101 gives [0, 0, 0, 50]. NORMAL uses
     * stored coords, then literal dimens, then zeros. Unknown types give a zero-length line.
     */
    float[] computeGradientCoords(String themeKey, int width, int height) {
        String gradientType = gradientTypes.get(themeKey);
        float[] dimensInts;

        if (gradientType.contentEquals("LGRAD_TYPE_GLOSS")) {
            dimensInts = new float[]{0, 0, 0, height / 2};
        } else if (gradientType.contentEquals("LGRAD_TYPE_HIGHLIGHT_SOLID")) {
            dimensInts = new float[]{0, 0, 0, height};
        } else if (gradientType.contentEquals("LGRAD_TYPE_HIGHLIGHT_SOLID_HORIZONTAL")) {
            dimensInts = new float[]{0, 0, width, 0};
        } else if (gradientType.contentEquals("LGRAD_TYPE_SHADOW")) {
            dimensInts = new float[]{0, 0, 0, height};
        } else if (gradientType.contentEquals("LGRAD_TYPE_FIT_WIDTH")) {
            dimensInts = new float[]{0, 0, width, 0};
        } else if (gradientType.contentEquals("LGRAD_TYPE_FIT_WIDTH_HALF")) {
            dimensInts = new float[]{0, 0, width / 2, 0};
        } else if (gradientType.contentEquals("LGRAD_TYPE_FIT_HEIGHT")) {
            dimensInts = new float[]{0, 0, 0, height};
        } else if (gradientType.contentEquals("LGRAD_TYPE_FIT_HEIGHT_HALF")) {
            dimensInts = new float[]{0, 0, 0, height / 2};
        } else if (gradientType.contentEquals("LGRAD_TYPE_FIT_BOTH")) {
            dimensInts = new float[]{0, 0, width, height};
        } else if (gradientType.contentEquals("LGRAD_TYPE_NORMAL")) {
            if (gradientCoords.containsKey(themeKey)) {
                dimensInts = gradientCoords.get(themeKey);
            } else if (gradientDimens.get(themeKey) != null) {
                int[] intValues = gradientDimens.get(themeKey);
                dimensInts = new float[intValues.length];

                for (int i = 0; i < intValues.length; i++) {
                    if (intValues[i] == 0) {
                        dimensInts[i] = 0f;
                    } else {
                        dimensInts[i] = intValues[i];
                    }
                }
            } else {
                dimensInts = new float[]{0, 0, 0, 0};
            }
        } else {
            dimensInts = new float[]{0, 0, 0, 0};
        }

        return dimensInts;
    }

    /**
     * Rewrites the first two and last two entries of the stored stop array in place, so the shared
     * array, and later exports, hold the values from the most recent size. Example:
     * HIGHLIGHT_SOLID with a dimension of 4 px and height 100 gives val 0.04, so the stops become
     * [0.04, 0.04, ..., 0.96, 0.96]; SHADOW gives [0, 0.04, ..., 0.96, 1].
     */
    float[] adjustGradientStops(String themeKey, int width, int height) {
        String gradientType = gradientTypes.get(themeKey);
        float[] colorStops = gradientColorPositions.get(themeKey);
        int[] dimensRef;

        // Dimension refs take precedence over literal dimens; an unknown ref name resolves to 0,
        // making val 0. A height or width of 0 makes 1f/0 infinite, so the stops become infinite
        // or NaN.
        if (gradientDimensRefs.containsKey(themeKey)) {
            String[] references = gradientDimensRefs.get(themeKey);
            dimensRef = new int[references.length];
            for (int i = 0; i < references.length; i++) {
                dimensRef[i] = getDimensionOrZero(references[i]);
            }
        } else {
            dimensRef = gradientDimens.get(themeKey);
        }

        if (gradientType.equals("LGRAD_TYPE_HIGHLIGHT_SOLID")) {
            float val = 1f / height * dimensRef[0];
            colorStops[0] = val;
            colorStops[1] = val;
            colorStops[(colorStops.length - 2)] = (1f - val);
            colorStops[(colorStops.length - 1)] = (1f - val);
        } else if (gradientType.equals("LGRAD_TYPE_HIGHLIGHT_SOLID_HORIZONTAL")) {
            float val = 1f / width * dimensRef[0];
            colorStops[0] = val;
            colorStops[1] = val;
            colorStops[(colorStops.length - 2)] = (1f - val);
            colorStops[(colorStops.length - 1)] = (1f - val);
        } else if (gradientType.equals("LGRAD_TYPE_SHADOW")) {
            float val = 1f / height * dimensRef[0];
            colorStops[0] = 0f;
            colorStops[1] = val;
            colorStops[(colorStops.length - 2)] = (1f - val);
            colorStops[(colorStops.length - 1)] = 1f;
        }

        return colorStops;
    }

    private Drawable createShaderDrawable(String themeKey) {
        Drawable drawable;

        // No tile mode recorded means the key is not a shader gradient, and the red default
        // drawable is returned.
        if (gradientTileModes.get(themeKey) == null) {
            drawable = defaultDrawable();
        } else {
            String configuredTileMode = gradientTileModes.get(themeKey);
            TileMode tileMode = null;
            if (configuredTileMode.contentEquals("TILE_CLAMP")) {
                tileMode = TileMode.CLAMP;
            } else if (configuredTileMode.contentEquals("TILE_MIRROR")) {
                tileMode = TileMode.MIRROR;
            } else if (configuredTileMode.contentEquals("TILE_REPEAT")) {
                tileMode = TileMode.REPEAT;
            }

            // The fixed type builds a ShaderGradientDrawable from the literal dimens, colours and
            // positions; every other type uses a PaintDrawable with a RectShape whose
            // ShaderFactory is created for this key and tile mode.
            if (gradientTypes.get(themeKey).contentEquals("LGRAD_TYPE_FIXED")) {
                int[] dimensions = gradientDimens.get(themeKey);
                float[] positions = gradientColorPositions.get(themeKey);
                float[] coords = gradientCoords.get(themeKey);
                int[] colors = gradientColorsByKey.get(themeKey);
                String gradientType = gradientTypes.get(themeKey);
                if (coords != null) {
                    LinearGradient lg = new LinearGradient(coords[0], coords[1], coords[2], coords[3], colors, positions, tileMode);
                }
                drawable = new ShaderGradientDrawable(dimensions, colors, positions, tileMode);
            } else {
                GradientShaderFactory gradientShaderFactory = new GradientShaderFactory(this, themeKey, tileMode);
                PaintDrawable paint = new PaintDrawable();
                paint.setShape(new RectShape());
                paint.setShaderFactory(gradientShaderFactory);

                // Corner refs win over literal corners. One radius is uniform. Four radii are
                // expanded to the eight x,y values setCornerRadii needs, in top-left, top-right,
                // bottom-right, bottom-left order. Example: [DIMEN_10, DIMEN_0, DIMEN_10, DIMEN_0]
                // at density 2 gives [20, 20, 0, 0, 20, 20, 0, 0].
                if (gradientCornerRefs.containsKey(themeKey)) {
                    String[] radiusRefs = gradientCornerRefs.get(themeKey);
                    float[] radii = new float[radiusRefs.length];
                    for (int i = 0; i < radiusRefs.length; i++) {
                        radii[i] = getDimensionOrZero(radiusRefs[i]);
                    }

                    if (radii.length == 1) {
                        paint.setCornerRadius(radii[0]);
                    } else if (radii.length == 4) {
                        paint.setCornerRadii(new float[]{
                                radii[0], radii[0],
                                radii[1], radii[1],
                                radii[2], radii[2],
                                radii[3], radii[3]
                        });
                    } else {
                        // Any other count is passed through as is, and the platform reads it as
                        // the eight per-corner values.
                        paint.setCornerRadii(radii);
                    }
                } else if (gradientCorners.containsKey(themeKey)) {
                    float[] radii = gradientCorners.get(themeKey);

                    if (radii.length == 1) {
                        paint.setCornerRadius(radii[0]);
                    } else {
                        paint.setCornerRadii(radii);
                    }
                }

                ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                shapeDrawable.setShaderFactory(gradientShaderFactory);
                drawable = paint;
            }
        }

        return drawable;
    }

    private static Drawable defaultDrawable() {
        return new ColorDrawable(Color.RED);
    }

    /**
     * Registers OPERATION_BACKGROUND_STATES and stores the shared key and type under
     * themeKey+stateKey. A filter is stored only when both colour and mode are given, under
     * themeKey+stateKey+sharedKey, the same three-part key createStateDrawable looks up.
     */
    public final void setStateBackground(String themeKey, String stateKey, String sharedKey, String type, String filterColor, String porterDuffMode) {
        addOperation(themeKey, "OPERATION_BACKGROUND_STATES");
        stateBackgroundValues.put(themeKey + stateKey, sharedKey);
        stateBackgroundTypes.put(themeKey + stateKey, type);

        if (filterColor != null && porterDuffMode != null) {
            putDrawableFilterColors(themeKey + stateKey + sharedKey, new String[]{
                    filterColor,
                    porterDuffMode
            });
        }
    }

    public final void setStateBackgroundSimple(String themeKey, String stateKey, String sharedKey, String valueType) {
        setStateBackground(themeKey, stateKey, sharedKey, valueType, null, null);
    }

    /**
     * Uses setBackground on API 16 and later and the older setBackgroundDrawable below that.
     */
    @SuppressLint("NewApi")
    private void applyStateBackground(Context context, View view, String themeKeyWithState) {
        StateListDrawable drawable = (StateListDrawable) createStateDrawable(context, view, themeKeyWithState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Picks the state specs from the view class, testing EditText before the generic case and
     * ToggleButton, HoldButton and TouchImageButton before Button and ImageButton. It then builds
     * the active and normal drawables and wraps them in a StateSelectorDrawable when either state
     * has a filter, or in a StateListDrawable otherwise.
     */
    public final Drawable createStateDrawable(Context context, View view, String themeKey) {
        int[] STATE_ACTIVE;
        int[] STATE_DEFAULT;
        if (themeKey.contentEquals("FIELD_EDITTEXT")) {
            DebugLog.getInstance().log(this, "", "");
        }

        if (view instanceof EditText) {
            STATE_ACTIVE = new int[]{
                    android.R.attr.state_focused
            };
            STATE_DEFAULT = new int[]{
                    android.R.attr.state_enabled
            };
        } else if (view instanceof ToggleButton) {
            STATE_ACTIVE = new int[]{
                    android.R.attr.state_checked
            };
            // WILD_CARD matches any state, so an unchecked ToggleButton always falls back to the
            // default drawable.
            STATE_DEFAULT = StateSet.WILD_CARD;
        } else if ((view instanceof HoldButton) || (view instanceof TouchImageButton)) {
            STATE_ACTIVE = new int[]{
                    android.R.attr.state_checked
            };
            STATE_DEFAULT = new int[]{
                    android.R.attr.state_enabled
            };
        } else if ((view instanceof Button) || (view instanceof ImageButton)) {
            STATE_ACTIVE = new int[]{
                    android.R.attr.state_pressed
            };
            STATE_DEFAULT = new int[]{
                    android.R.attr.state_enabled
            };
        } else {
            STATE_ACTIVE = new int[]{android.R.attr.state_pressed};
            STATE_DEFAULT = new int[]{android.R.attr.state_enabled};
        }

        String sharedKeyDefault = "";
        String sharedKeyActive = "";
        Drawable drawableDefault = null;
        Drawable drawableActive = null;
        boolean colorFilters = false;

        if (stateBackgroundValues.get(themeKey + "STATE_ACTIVE") != null) {
            sharedKeyActive = stateBackgroundValues.get(themeKey + "STATE_ACTIVE");
            // The value and type tables are written together by setStateBackground, so a stored
            // value comes with a type; an unrecognised type leaves the drawable null.
            String typeActive = stateBackgroundTypes.get(themeKey + "STATE_ACTIVE");

            if (typeActive.contentEquals("VALUE_RESOURCE")) {
                drawableActive = context.getResources().getDrawable(getResourceId(sharedKeyActive));
            } else if (typeActive.contentEquals("VALUE_GRADIENT")) {
                drawableActive = createGradientDrawable(sharedKeyActive);
            } else if (typeActive.contentEquals("VALUE_COLOR")) {
                drawableActive = createColorDrawable(sharedKeyActive);
            } else if (typeActive.contentEquals("VALUE_SHADER_GRADIENT_LINEAR")) {
                drawableActive = createDrawableByType(context, sharedKeyActive, "VALUE_SHADER_GRADIENT_LINEAR", null);
            } else if (typeActive.contentEquals("VALUE_LAYERED_DRAWABLE")) {
                drawableActive = createLayerDrawable(context, sharedKeyActive);
            }
        }

        if (stateBackgroundValues.get(themeKey + "STATE_NORMAL") != null) {
            sharedKeyDefault = stateBackgroundValues.get(themeKey + "STATE_NORMAL");
            String typeDefault = stateBackgroundTypes.get(themeKey + "STATE_NORMAL");

            if (typeDefault.contentEquals("VALUE_RESOURCE")) {
                drawableDefault = context.getResources().getDrawable(getResourceId(sharedKeyDefault));
            } else if (typeDefault.contentEquals("VALUE_GRADIENT")) {
                drawableDefault = createGradientDrawable(sharedKeyDefault);
            } else if (typeDefault.contentEquals("VALUE_COLOR")) {
                drawableDefault = createColorDrawable(sharedKeyDefault);
            } else if (typeDefault.contentEquals("VALUE_SHADER_GRADIENT_LINEAR")) {
                drawableDefault = createDrawableByType(context, sharedKeyDefault, "VALUE_SHADER_GRADIENT_LINEAR", null);
            } else if (typeDefault.contentEquals("VALUE_LAYERED_DRAWABLE")) {
                drawableDefault = createLayerDrawable(context, sharedKeyDefault);
            }
        }

        StateSelectorDrawable stateDrawable = null;
        StateListDrawable stateListDrawable = null;
        String[] filtersDefault = null;
        String[] filtersActive = null;

        if (hasDrawableFilterColors(themeKey + "STATE_NORMAL" + sharedKeyDefault)) {
            colorFilters = true;
            filtersDefault = drawableFilterColors.get(themeKey + "STATE_NORMAL" + sharedKeyDefault);
            // Resolves a SHARED_ filter colour and writes the result back into the stored array,
            // so later calls and exports see the hex value instead of the shared key.
            if (filtersDefault[0].startsWith("SHARED_")) {
                filtersDefault[0] = resolveSharedValue(filtersDefault[0]);
            }
        }
        if (hasDrawableFilterColors(themeKey + "STATE_ACTIVE" + sharedKeyActive)) {
            colorFilters = true;
            filtersActive = drawableFilterColors.get(themeKey + "STATE_ACTIVE" + sharedKeyActive);
            if (filtersActive[0].startsWith("SHARED_")) {
                filtersActive[0] = resolveSharedValue(filtersActive[0]);
            }
        }

        if (colorFilters) {
            stateDrawable = new StateSelectorDrawable(themeKey);
            stateDrawable.addActiveState(STATE_ACTIVE, drawableActive, filtersActive);
            stateDrawable.addDefaultState(STATE_DEFAULT, drawableDefault, filtersDefault);
        } else {
            stateListDrawable = new StateListDrawable();
            // A StateListDrawable uses the first state set that matches, so the active state is
            // added before the default one.
            stateListDrawable.addState(STATE_ACTIVE, drawableActive);
            stateListDrawable.addState(STATE_DEFAULT, drawableDefault);
        }

        return colorFilters ? stateDrawable : stateListDrawable;
    }

    /**
     * Tries the given key first and falls back to the LISTVIEW_SELECTOR states when none of its
     * three states is defined, returning null if that is empty too. The NORMAL drawable is added
     * for state_single and the SELECTED drawable for state_activated, after the pressed entry.
     */
    public final Drawable createSelectorDrawable(Context context, String themeKey) {
        int[] STATE_ACTIVE = new int[]{
                android.R.attr.state_pressed
        };
        int[] STATE_DEFAULT = new int[]{
                android.R.attr.state_activated
        };
        int[] STATE_SELECTED = new int[]{
                android.R.attr.state_single
        };
        Drawable drawableActive = getStateDrawable(context, themeKey, "STATE_ACTIVE");
        Drawable drawableDefault = getStateDrawable(context, themeKey, "STATE_NORMAL");
        Drawable drawableSelected = getStateDrawable(context, themeKey, "STATE_SELECTED");
        StateListDrawable stateListDrawable = new StateListDrawable();

        if ((drawableActive == null) && (drawableDefault == null) && (drawableSelected == null)) {
            drawableActive = getStateDrawable(context, "LISTVIEW_SELECTOR", "STATE_ACTIVE");
            drawableDefault = getStateDrawable(context, "LISTVIEW_SELECTOR", "STATE_NORMAL");
            drawableSelected = getStateDrawable(context, "LISTVIEW_SELECTOR", "STATE_SELECTED");
        }

        if ((drawableActive == null) && (drawableDefault == null) && (drawableSelected == null)) {
            stateListDrawable = null;
        } else {
            if (drawableActive != null) {
                stateListDrawable.addState(STATE_ACTIVE, drawableActive);
            }
            if (drawableDefault != null) {
                stateListDrawable.addState(STATE_SELECTED, drawableDefault);
            }
            if (drawableSelected != null) {
                stateListDrawable.addState(STATE_DEFAULT, drawableSelected);
            }
        }
        return stateListDrawable;
    }

    /**
     * Returns null when either the value or the type for theme+state is missing, or when the type
     * is not one of the five it knows.
     */
    private Drawable getStateDrawable(Context context, String theme, String stateKey) {
        String sharedKeyDefault = stateBackgroundValues.get(theme + stateKey);
        String typeDefault = stateBackgroundTypes.get(theme + stateKey);
        if ((typeDefault != null) && (sharedKeyDefault != null)) {
            if (typeDefault.contentEquals("VALUE_RESOURCE")) {
                return context.getResources().getDrawable(getResourceId(sharedKeyDefault));
            } else if (typeDefault.contentEquals("VALUE_GRADIENT")) {
                return createGradientDrawable(sharedKeyDefault);
            } else if (typeDefault.contentEquals("VALUE_COLOR")) {
                return createColorDrawable(sharedKeyDefault);
            } else if (typeDefault.contentEquals("VALUE_SHADER_GRADIENT_LINEAR")) {
                return createDrawableByType(context, sharedKeyDefault, "VALUE_SHADER_GRADIENT_LINEAR", null);
            } else if (typeDefault.contentEquals("VALUE_LAYERED_DRAWABLE")) {
                return createLayerDrawable(context, sharedKeyDefault);
            }
        }

        return null;
    }

    /**
     * Appends the property key to the theme's replay list (a second call with the same key adds it
     * again and it is applied twice) and records its value type under themeKey+propertyKey.
     */
    private void addPropertyType(String themeKey, String propertyKey, String propertyType) {
        if (!propertyActionLists.containsKey(themeKey)) {
            propertyActionLists.put(themeKey, new ArrayList());
        }
        propertyActionLists.get(themeKey).add(propertyKey);
        propertyTypes.put(themeKey + propertyKey, propertyType);
    }

    public final void setStringArrayProperty(String themeKey, String[] keys, String propertyKey) {
        addOperation(themeKey, "OPERATION_PROPERTY");
        addPropertyType(themeKey, propertyKey, "STRING_ARRAY");
        stringArrayProperties.put(themeKey + propertyKey, keys);
    }

    /**
     * Integers are stored as one-element arrays in the int array table, which applyProperty reads
     * back as dimens[0].
     */
    public final void setIntProperty(String themeKey, int value, String propertyKey) {
        addOperation(themeKey, "OPERATION_PROPERTY");
        addPropertyType(themeKey, propertyKey, "INT");
        intArrayProperties.put(themeKey + propertyKey, new int[]{
                value
        });
    }

    public final void setStringProperty(String themeKey, String propertyValue, String propertyKey) {
        addOperation(themeKey, "OPERATION_PROPERTY");
        addPropertyType(themeKey, propertyKey, "STRING");
        propertyStrings.put(themeKey + propertyKey, propertyValue);
    }

    /**
     * Replays the properties in registration order; the list exists for any key that carries
     * OPERATION_PROPERTY, because only addPropertyType registers that operation and it always
     * creates the list.
     */
    private void applyProperties(Context context, View view, String themeKey) {
        ArrayList<String> props = propertyActionLists.get(themeKey);

        for (int i = 0; i < props.size(); i++) {
            String property = props.get(i);
            String type = propertyTypes.get(themeKey + property);
            applyProperty(view, themeKey, property);
        }
    }

    /**
     * Each property name has its own branch, which also checks the view class; a property whose
     * view does not match is skipped without error. Array layouts: FEEDBACK is [delay, colour],
     * and SEEKBAR and SWITCH settings are four colour keys followed by a dimension name.
     */
    private void applyProperty(View view, String themeKey, String property) {
        if (themeKey.contentEquals("FIELD_SEEKBAR")) {
            DebugLog.getInstance().log(this, "", "");
        }

        if (property.equals("PROPERTY_ACTION_IMAGEBORDER_COLOR")) {
            String colorStr = propertyStrings.get(themeKey + property);

            if (colorStr != null) {
                if (view instanceof RoundedImageView) {
                    int color = parseColor(colorStr);
                    ((RoundedImageView) view).setBorderColor(color);
                }
            }
        } else if (property.equals("PROPERTY_ACTION_IMAGEBORDER_WIDTH")) {
            int[] dimens = intArrayProperties.get(themeKey + property);
            if (view instanceof RoundedImageView) {
                ((RoundedImageView) view).setBorderWidth((float) dimens[0]);
            }
        } else if (property.equals("PROPERTY_ACTION_IMAGEBORDER_ROUNDED")) {
            int[] dimens = intArrayProperties.get(themeKey + property);
            if (view instanceof RoundedImageView) {
                ((RoundedImageView) view).setCornerRadius((float) dimens[0]);
            }
        } else if (property.equals("PROPERTY_GRIDVIEW_WIDTH_NUM")) {
            int[] dimens = intArrayProperties.get(themeKey + property);
            if (view instanceof GridView) {
                ((GridView) view).setNumColumns(dimens[0]);
            }
        } else if (property.equals("PROPERTY_CELL_SPACING")) {
            int[] dimens = intArrayProperties.get(themeKey + property);
            if (view instanceof GridView) {
                ((GridView) view).setHorizontalSpacing(dimens[0]);
                ((GridView) view).setVerticalSpacing(dimens[0]);
            }
        } else if (property.equals("PROPERTY_ACTION_FEEDBACK")) {
            String[] values = stringArrayProperties.get(themeKey + property);
            if ((view instanceof HoldButton) || (view instanceof TouchIndicatorView)) {
                if (view instanceof HoldButton) {
                    ((HoldButton) view).getRenderer().setDelay(values[0]);
                    ((HoldButton) view).getRenderer().setColor(parseColor(values[1]));
                } else if (view instanceof TouchIndicatorView) {
                    ((TouchIndicatorView) view).getRenderer().setDelay(values[0]);
                    ((TouchIndicatorView) view).getRenderer().setColor(parseColor(values[1]));
                }
            }
        } else if (property.equals("PROPERTY_ACTION_TEXT_MAX_LINES")) {
            int[] dimens = intArrayProperties.get(themeKey + property);
            if (view instanceof TextView) {
                // A max-lines value of 0 leaves the TextView's current setting in place.
                if (dimens[0] != 0) {
                    ((TextView) view).setMaxLines(dimens[0]);
                }
            }
        } else if (property.equals("PROPERTY_ACTION_TEXT_ELIPSIS")) {
            int[] dimens = intArrayProperties.get(themeKey + property);
            if (view instanceof TextView) {
                // An ellipsis value of 1 truncates at the end and 2 at the start; any other value
                // changes nothing.
                if (dimens[0] == 1) {
                    ((TextView) view).setEllipsize(TextUtils.TruncateAt.END);
                } else if (dimens[0] == 2) {
                    ((TextView) view).setEllipsize(TextUtils.TruncateAt.START);
                }
            }
        } else if (property.equals("PROPERTY_ACTION_SEEKBAR_SETTINGS")) {
            String[] values = stringArrayProperties.get(themeKey + property);
            if (view instanceof RangeSlider) {
                ((RangeSlider) view).getTrack().setColors(parseColor(values[0]), parseColor(values[1]), parseColor(values[2]), parseColor(values[3]), getDimensionOrZero(values[4]));
            }
        } else if (property.equals("PROPERTY_ACTION_SWITCH_SETTINGS")) {
            String[] values = stringArrayProperties.get(themeKey + property);
            if (view instanceof SlideToggle) {
                ((SlideToggle) view).getRenderer().setColors(parseColor(values[0]), parseColor(values[1]), parseColor(values[2]), parseColor(values[3]), getDimensionOrZero(values[4]));
            }
        }
    }

    /**
     * Does nothing when no margins are recorded. The margins apply only when the view's
     * LayoutParams are Linear, Relative or Frame layout params, and setLayoutParams is called
     * again so the parent lays out the change.
     */
    public final void applyMargins(View view, String themeKey) {
        if (getMargin(themeKey) == null) {
            DebugLog.getInstance().log(this, "", "");
        } else {
            if (themeKey.contentEquals("FIELD_INFO")) {
                DebugLog.getInstance().log(this, "", "");
            }

            int[] margins = getMargin(themeKey);
            view.getParent();
            ViewGroup.LayoutParams params = view.getLayoutParams();

            if ((params instanceof LinearLayout.LayoutParams)) {
                ((LinearLayout.LayoutParams) params).setMargins(margins[0], margins[1], margins[2], margins[3]);
                view.setLayoutParams((LinearLayout.LayoutParams) params);
            } else if ((params instanceof RelativeLayout.LayoutParams)) {
                ((RelativeLayout.LayoutParams) params).setMargins(margins[0], margins[1], margins[2], margins[3]);
                view.setLayoutParams((RelativeLayout.LayoutParams) params);
            } else if ((params instanceof FrameLayout.LayoutParams)) {
                ((FrameLayout.LayoutParams) params).setMargins(margins[0], margins[1], margins[2], margins[3]);
                view.setLayoutParams((FrameLayout.LayoutParams) params);
            }
        }
    }

    /**
     * The dimension names are in left, top, right, bottom order; OPERATION_PADDING makes
     * applyOperations call applyPadding, and the return value is always 0.
     */
    public final int setPadding(String key, String[] dimenRefs) {
        addOperation(key, "OPERATION_PADDING");
        operationPaddings.put(key, dimenRefs);
        return 0;
    }

    /**
     * Works like getMargin but returns zeros instead of null when nothing is recorded; any unknown
     * dimension name also makes the whole result zeros.
     */
    public final int[] getPadding2(String key) {
        if (operationPaddings.containsKey(key)) {
            String[] padPresets = operationPaddings.get(key);
            int[] dimenArr = new int[4];

            for (int i = 0; i < padPresets.length; i++) {
                if (!dimensions.containsKey(padPresets[i])) {
                    return new int[]{
                            0, 0, 0, 0
                    };
                } else {
                    dimenArr[i] = dimensions.get(padPresets[i]);
                }
            }
            return dimenArr;
        }

        return new int[]{0, 0, 0, 0};
    }

    /**
     * Returns the stored array itself, not a copy, so writing to the result changes the cached
     * total; an unknown key gets a new zero array.
     */
    public final int[] getLayerTotalPadding(String key) {
        return layerTotalPadding.containsKey(key) ? layerTotalPadding.get(key) : new int[]{
                0, 0, 0, 0
        };
    }

    /**
     * Adds the explicit padding and the layer total padding: [8, 8, 8, 8] plus [4, 2, 4, 2] gives
     * [12, 10, 12, 10]. Totals are keyed by the layered drawable's key, so they add here only when
     * that key equals the theme key. It runs after the background steps in applyOperations because
     * setBackground replaces a view's padding with the drawable's.
     */
    private void applyPadding(View view, String themeKey) {
        if (themeKey.contentEquals("FIELD_BACKGROUND")) {
            DebugLog.getInstance().log(this, "", "");
        }

        int[] dimensions = new int[4];
        int[] padding;
        if (operationPaddings.get(themeKey) != null) {
            padding = getPadding2(themeKey);
            dimensions[0] += padding[0];
            dimensions[1] += padding[1];
            dimensions[2] += padding[2];
            dimensions[3] += padding[3];
        }

        if (layerTotalPadding.get(themeKey) != null) {
            padding = layerTotalPadding.get(themeKey);
            dimensions[0] += padding[0];
            dimensions[1] += padding[1];
            dimensions[2] += padding[2];
            dimensions[3] += padding[3];
        }

        if (view != null) {
            view.setPadding(dimensions[0], dimensions[1], dimensions[2], dimensions[3]);
        }
    }

    /**
     * The view type string picks which LayoutParams class applyAlignment casts to, and the integer
     * is a rule verb or a Gravity value for that class.
     */
    public final void setAlignment(String themeKey, Integer alignType, String viewType) {
        addOperation(themeKey, "OPERATION_ALIGNMENT");
        operationAlignments.put(themeKey, alignType);
        alignmentTypes.put(themeKey, viewType);
    }

    /**
     * The view's LayoutParams must match the recorded type; otherwise the cast fails and the
     * exception is caught in applyThemeAlternate. Setting rule 9 first clears rule 11 and the
     * reverse, so re-theming a view from one to the other does not leave both rules set.
     */
    private void applyAlignment(View view, String themeKey) {
        String alignType = alignmentTypes.get(themeKey);
        Integer alignValue = operationAlignments.get(themeKey);
        if (alignType.equals("UNIT_ALIGN_RELATIVE")) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (alignValue == 9) {
                params.addRule(11, 0);
            } else if (alignValue == 11) {
                params.addRule(9, 0);
            }
            params.addRule(alignValue);
            view.setLayoutParams(params);
        } else if (alignType.equals("UNIT_ALIGN_FRAME")) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

            // Only the five single gravities are copied; a combined value such as LEFT|TOP matches
            // none of them and leaves the gravity unchanged.
            if (alignValue == Gravity.LEFT) {
                params.gravity = Gravity.LEFT;
            } else if (alignValue == Gravity.RIGHT) {
                params.gravity = Gravity.RIGHT;
            } else if (alignValue == Gravity.TOP) {
                params.gravity = Gravity.TOP;
            } else if (alignValue == Gravity.BOTTOM) {
                params.gravity = Gravity.BOTTOM;
            } else if (alignValue == Gravity.CENTER) {
                params.gravity = Gravity.CENTER;
            }

            view.setLayoutParams(params);
        } else if (alignType.equals("UNIT_ALIGN_VIEWGROUP")) {

        }
    }

    /**
     * Builds each layer through createDrawableByType, so layers can themselves be layered
     * drawables; a key with no layers yields a solid blue drawable. The total padding is worked
     * out once per key and then cached. Insets are cumulative: layer paddings [2,2,2,2], [0,0,0,0]
     * and [4,4,4,4] give insets of 2, 2 and 6 on every side.
     */
    private Drawable createLayerDrawable(Context context, String drawableKey) {
        ArrayList<Drawable> drawableList = new ArrayList();
        ArrayList<String> layerValues = layerIdents.get(drawableKey);
        ArrayList<String> layerDrawableTypes = layerTypes.get(drawableKey);
        ArrayList<int[]> layerPaddings = getLayerPaddings(drawableKey);
        ArrayList<Integer> viewPadding = layerViewPadding.get(drawableKey);
        Drawable drawable;

        if (layerValues == null) {
            drawable = new ColorDrawable(Color.BLUE);
        } else {
            int i;
            for (i = 0; i < layerValues.size(); i++) {
                Drawable layerDrawable = createDrawableByType(context, layerValues.get(i), layerDrawableTypes.get(i), layerPaddings.get(i));
                drawableList.add(layerDrawable);
            }

            i = 0;
            Drawable[] drawableArr = new Drawable[drawableList.size()];
            while (i < drawableList.size()) {
                drawableArr[i] = drawableList.get(i);
                i++;
            }

            if (!layerTotalPadding.containsKey(drawableKey)) {
                int[] padding = new int[4];

                for (i = 0; i < drawableList.size(); i++) {
                    // Only layers whose view padding flag is 1 count toward the total; flagged
                    // layered-drawable layers add zeros because dp stays a new zero array.
                    if (viewPadding.get(i) == 1) {
                        int[] dp = new int[4];
                        String type = layerDrawableTypes.get(i);

                        if (type.equals("VALUE_RESOURCE")) {
                            int[] dpX = layerPaddings.get(i);
                            dp = dpX;
                            if (dpX.length == 1) {
                                // take the padding built into the resource itself
                                dp = new int[4];
                                Rect defaultPadding = new Rect();
                                drawableList.get(i).getPadding(defaultPadding);
                                dp[0] = defaultPadding.left;
                                dp[1] = defaultPadding.top;
                                dp[2] = defaultPadding.right;
                                dp[3] = defaultPadding.bottom;
                                // The padding read from the resource replaces the one-element
                                // placeholder in this call's list, so the inset loop below can use
                                // its four values.
                                layerPaddings.remove(i);
                                layerPaddings.add(i, dp);
                            }
                        } else if (type.equals("VALUE_SHADER_GRADIENT_LINEAR") || type.equals("VALUE_GRADIENT") || type.equals("VALUE_COLOR")) {
                            dp = layerPaddings.get(i);
                        }
                        padding[0] += dp[0];
                        padding[1] += dp[1];
                        padding[2] += dp[2];
                        padding[3] += dp[3];
                    }
                }

                layerTotalPadding.put(drawableKey, padding);
            }

            LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
            drawable = layerDrawable;

            // each layer is inset by the accumulated padding of itself and all layers below it
            for (i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                int[] innerPadding = new int[]{
                        0, 0, 0, 0
                };

                for (int y = i; y >= 0; y--) {
                    int[] layerPadding = layerPaddings.get(y);
                    if ((layerPadding != null) && (layerPadding.length == 4)) {
                        innerPadding[0] += layerPadding[0];
                        innerPadding[1] += layerPadding[1];
                        innerPadding[2] += layerPadding[2];
                        innerPadding[3] += layerPadding[3];
                    }
                }

                layerDrawable.setLayerInset(i, innerPadding[0], innerPadding[1], innerPadding[2], innerPadding[3]);
            }
        }

        return drawable;
    }

    /**
     * Follows one theme link and reports whether the resolved key has any operation or a cached
     * layer padding total.
     */
    public final boolean hasBackgroundOrPadding(String themeKeyOriginal) {
        String themeKey = themeKeyOriginal;
        if (themeLinks.containsKey(themeKeyOriginal)) {
            themeKey = themeLinks.get(themeKeyOriginal);
        }
        return operationsByKey.containsKey(themeKey) || layerTotalPadding.containsKey(themeKey);
    }

    /**
     * Passes a null alternate state, which string concatenation turns into "null", so the
     * alternate lookups test keys such as "BUTTONnull"; the result is always true, whatever was
     * applied.
     */
    public final boolean applyTheme(Context context, View view, String themeKey) {
        applyThemeAlternate(context, view, themeKey, null);
        return true;
    }

    /**
     * Chooses the keys in this order: operations for themeKey+state (fallback themeKey); a link
     * for themeKey+state (fallback themeKey's link, or themeKey); operations for themeKey (no
     * fallback); a link for themeKey (primary and fallback both the link target). If none match it
     * returns false. Any exception thrown while applying is printed and swallowed, and true is
     * still returned.
     */
    public final boolean applyThemeAlternate(Context context, View view, String themeKey, String alternateState) {
        boolean applied = false;

        if (themeKey != null) {
            if (themeKey.contains("TOUCHFEEDBACK_SLIDER_BUTTON")) {
                DebugLog.getInstance().log(this, "", "");
            }

            String primaryKey = null;
            String alternateKey = themeKey;

            if (operationsByKey.containsKey(themeKey + alternateState)) {
                primaryKey = themeKey + alternateState;
                alternateKey = themeKey;
            } else if (themeLinks.containsKey(themeKey + alternateState)) {
                primaryKey = themeLinks.get(themeKey + alternateState);
                if (themeLinks.containsKey(themeKey)) {
                    alternateKey = themeLinks.get(themeKey);
                }
            } else if (operationsByKey.containsKey(themeKey)) {
                primaryKey = themeKey;
                alternateKey = null;
            } else if (themeLinks.containsKey(themeKey + alternateState)) {
                primaryKey = themeLinks.get(themeKey + alternateState);
                if (themeLinks.containsKey(themeKey)) {
                    alternateKey = themeLinks.get(themeKey);
                }
            } else if (themeLinks.containsKey(themeKey)) {
                primaryKey = themeLinks.get(themeKey);

                if (themeLinks.containsKey(themeKey)) {
                    alternateKey = themeLinks.get(themeKey);
                }
            } else {
                return applied;
            }

            try {
                applyOperations(context, view, primaryKey, alternateKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            applied = true;
        }

        return applied;
    }

    /**
     * Each kind of operation is applied from the primary key when that key records it, and
     * otherwise from the fallback key. The fixed order matters: the state background runs after
     * the plain background and replaces it, and padding runs after both because setting a
     * background resets padding.
     */
    private void applyOperations(Context context, View view, String themeKey, String themeKeyBackup) {
        boolean hasBackup = false;

        if (themeKey.startsWith("FIELD_EDITTEXT")) {
            DebugLog.getInstance().log(this, "", "");
        }

        if (view instanceof view_item_collections) {
            DebugLog.getInstance().log(this, "", "");
        }

        if (themeKey.endsWith("MAIN_BACKGROUND")) {
            DebugLog.getInstance().log(this, "", "");
        }

        // An empty fallback string counts as no fallback.
        if ((themeKeyBackup != null) && (themeKeyBackup.length() > 0)) {
            hasBackup = true;
        }

        // A link on the primary key overrides the fallback passed in by the caller.
        if (themeLinks.containsKey(themeKey)) {
            themeKeyBackup = themeLinks.get(themeKey);
            hasBackup = true;
        }

        if (operationsByKey.containsKey(themeKey) && operationsByKey.get(themeKey).contains("OPERATION_BACKGROUND")) {
            if (operationsByKey.get(themeKey).contains("OPERATION_BACKGROUND_BITMAP")) {
                applyBitmapBackground(context, view, themeKey);
            } else {
                applyBackground(context, view, themeKey);
            }
        } else if (hasBackup && operationsByKey.containsKey(themeKeyBackup) && operationsByKey.get(themeKeyBackup).contains("OPERATION_BACKGROUND")) {
            if (operationsByKey.get(themeKeyBackup).contains("OPERATION_BACKGROUND_BITMAP")) {
                applyBitmapBackground(context, view, themeKeyBackup);
            } else {
                applyBackground(context, view, themeKeyBackup);
            }
        }

        DebugLog.getInstance().log(this, "SM_THEME", "setTheme:alternate:" + themeKeyBackup);
        if (themeKey.equals("MAIN_MENUBAR_TOP")) {
            DebugLog.getInstance().log(this, "", "");
        }

        if (operationsByKey.containsKey(themeKey) && operationsByKey.get(themeKey).contains("OPERATION_TEXT_FORMATTING")) {
            // Button, EditText and ToggleButton are all TextView subclasses, so the cast holds for
            // every class listed.
            if (((view instanceof TextView)) || ((view instanceof Button)) || ((view instanceof EditText)) || ((view instanceof ToggleButton))) {
                applyTextStyle((TextView) view, themeKey);
            }
        } else if (hasBackup && operationsByKey.containsKey(themeKeyBackup) && operationsByKey.get(themeKeyBackup).contains("OPERATION_TEXT_FORMATTING")) {
            if (((view instanceof TextView)) || ((view instanceof Button)) || ((view instanceof EditText)) || ((view instanceof ToggleButton))) {
                applyTextStyle((TextView) view, themeKeyBackup);
            }
        }

        if (operationsByKey.containsKey(themeKey) && operationsByKey.get(themeKey).contains("OPERATION_TEXT_STATE")) {
            applyTextColorStates(view, themeKey);
        } else if (hasBackup && operationsByKey.containsKey(themeKeyBackup) && operationsByKey.get(themeKeyBackup).contains("OPERATION_TEXT_STATE")) {
            applyTextColorStates(view, themeKeyBackup);
        }

        if (operationsByKey.containsKey(themeKey) && operationsByKey.get(themeKey).contains("OPERATION_BACKGROUND_STATES")) {
            applyStateBackground(context, view, themeKey);
        } else if (hasBackup && operationsByKey.containsKey(themeKeyBackup) && operationsByKey.get(themeKeyBackup).contains("OPERATION_BACKGROUND_STATES")) {
            applyStateBackground(context, view, themeKeyBackup);
        }

        if ((operationsByKey.containsKey(themeKey) && operationsByKey.get(themeKey).contains("OPERATION_PADDING")) || layerTotalPadding.containsKey(themeKey)) {
            applyPadding(view, themeKey);
        } else if (hasBackup && (operationsByKey.containsKey(themeKeyBackup) && operationsByKey.get(themeKeyBackup).contains("OPERATION_PADDING") || layerTotalPadding.containsKey(themeKeyBackup))) {
            applyPadding(view, themeKeyBackup);
        }

        if (operationsByKey.containsKey(themeKey) && operationsByKey.get(themeKey).contains("OPERATION_PROPERTY")) {
            applyProperties(context, view, themeKey);
        } else if (hasBackup && operationsByKey.containsKey(themeKeyBackup) && operationsByKey.get(themeKeyBackup).contains("OPERATION_PROPERTY")) {
            applyProperties(context, view, themeKeyBackup);
        }

        if (operationsByKey.containsKey(themeKey) && operationsByKey.get(themeKey).contains("OPERATION_ALIGNMENT")) {
            applyAlignment(view, themeKey);
        } else if (hasBackup && operationsByKey.containsKey(themeKeyBackup) && operationsByKey.get(themeKeyBackup).contains("OPERATION_ALIGNMENT")) {
            applyAlignment(view, themeKeyBackup);
        }

        if (operationsByKey.containsKey(themeKey) && operationsByKey.get(themeKey).contains("OPERATION_MARGIN")) {
            applyMargins(view, themeKey);
        } else if (hasBackup && operationsByKey.containsKey(themeKeyBackup) && operationsByKey.get(themeKeyBackup).contains("OPERATION_MARGIN")) {
            applyMargins(view, themeKeyBackup);
        }

        if (operationsByKey.containsKey(themeKey) && operationsByKey.get(themeKey).contains("OPERATION_DIMENSION")) {
            applyDimensions(view, themeKey);
        } else if (hasBackup && operationsByKey.containsKey(themeKeyBackup) && operationsByKey.get(themeKeyBackup).contains("OPERATION_DIMENSION")) {
            applyDimensions(view, themeKeyBackup);
        }
    }

    /**
     * Width and height are each changed only when their resolved reference is non-zero.
     * DIMEN_MATCH (-1) and DIMEN_WRAP (-2) pass that test and so can set MATCH_PARENT or
     * WRAP_CONTENT, but a reference resolving to 0 cannot set a zero size.
     */
    private void applyDimensions(View view, String themeKey) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();

            if ((params instanceof LinearLayout.LayoutParams)) {
                if (getDimensionReference(themeKey, "PROPERTY_SIZE_WIDTH") != 0) {
                    ((LinearLayout.LayoutParams) params).width = getDimensionReference(themeKey, "PROPERTY_SIZE_WIDTH");
                }

                if (getDimensionReference(themeKey, "PROPERTY_SIZE_HEIGHT") != 0) {
                    ((LinearLayout.LayoutParams) params).height = getDimensionReference(themeKey, "PROPERTY_SIZE_HEIGHT");
                }

                view.setLayoutParams((LinearLayout.LayoutParams) params);
            } else if ((params instanceof RelativeLayout.LayoutParams)) {
                if (getDimensionReference(themeKey, "PROPERTY_SIZE_WIDTH") != 0) {
                    ((RelativeLayout.LayoutParams) params).width = getDimensionReference(themeKey, "PROPERTY_SIZE_WIDTH");
                }

                if (getDimensionReference(themeKey, "PROPERTY_SIZE_HEIGHT") != 0) {
                    ((RelativeLayout.LayoutParams) params).height = getDimensionReference(themeKey, "PROPERTY_SIZE_HEIGHT");
                }

                view.setLayoutParams((RelativeLayout.LayoutParams) params);
            } else if ((params instanceof FrameLayout.LayoutParams)) {
                if (getDimensionReference(themeKey, "PROPERTY_SIZE_WIDTH") != 0) {
                    ((FrameLayout.LayoutParams) params).width = getDimensionReference(themeKey, "PROPERTY_SIZE_WIDTH");
                }

                if (getDimensionReference(themeKey, "PROPERTY_SIZE_HEIGHT") != 0) {
                    ((FrameLayout.LayoutParams) params).height = getDimensionReference(themeKey, "PROPERTY_SIZE_HEIGHT");
                }

                view.setLayoutParams((FrameLayout.LayoutParams) params);
            }
        }
    }

    /**
     * Maps the theme key to its bitmap shared key when one is recorded, then to that key's string
     * value; without a string value the key itself is returned as the path.
     */
    private String resolveBitmapPath(String key) {
        String sharedKey = key;
        if (operationBackgroundBitmaps.containsKey(key)) {
            sharedKey = operationBackgroundBitmaps.get(key);
        }

        return resolveStringValue(sharedKey);
    }

    /**
     * Applies any plain background recorded for the key first, then loads the image path into
     * ImageView targets only. Picasso fits the image to the view, centres it inside, and hands the
     * filter pair to the load callback.
     */
    private void applyBitmapBackground(Context context, View view, String themeKey) {
        applyBackground(context, view, themeKey);
        String bitmapPath = resolveBitmapPath(themeKey);
        String[] filters = drawableFilterColors.get(themeKey + "BITMAP_FILTER");
        // A filter colour not starting with '#' is treated as a shared key and resolved, and the
        // result is written back into the stored array.
        if ((filters != null) && (!filters[0].startsWith("#"))) {
            filters[0] = resolveSharedValue(filters[0]);
        }

        if ((view instanceof ImageView)) {
            Picasso.with(context)
                    .load(bitmapPath)
                    .fit()
                    .centerInside()
                    .into((ImageView) view, new ImageLoadCallback(this, filters, view));
        }
    }

    @SuppressLint("NewApi")
    public final void applyBackground(Context context, View view, String themeKey) {
        // Needs both a shared key and a type for the pair; if either is missing the view keeps its
        // current background.
        if (view != null) {
            String sharedKey = operationBackgrounds.get(themeKey);
            String type = dataValueTypes.get(themeKey + sharedKey);

            if ((sharedKey != null) && (type != null)) {
                Drawable drawable = null;

                if (type.equals("VALUE_RESOURCE")) {
                    // A filter recorded under sharedKey+themeKey takes precedence over one under
                    // sharedKey alone; with neither, the plain resource id is used.
                    if (drawableFilterColors.containsKey(sharedKey + themeKey)) {
                        view.setBackground(getFilteredDrawable(context, sharedKey, themeKey));
                    } else if (drawableFilterColors.containsKey(sharedKey)) {
                        view.setBackground(getFilteredDrawable(context, sharedKey, null));
                    } else {
                        view.setBackgroundResource(getResourceId(sharedKey));
                    }
                } else if (type.equals("VALUE_9PATCH")) {
                    NinePatchDrawable patchDrawable;

                    if (drawableFilterColors.containsKey(sharedKey + themeKey)) {
                        patchDrawable = getFilteredNinePatch(context, sharedKey, themeKey);
                    } else if (drawableFilterColors.containsKey(sharedKey)) {
                        patchDrawable = getFilteredNinePatch(context, sharedKey, null);
                    } else {
                        // The VALUE_9PATCH type requires the registered resource to be a
                        // nine-patch, because it is cast directly to NinePatchDrawable.
                        patchDrawable = (NinePatchDrawable) context.getResources().getDrawable(getResourceId(sharedKey));
                    }

                    view.setBackground(patchDrawable);
                } else if (type.equals("VALUE_COLOR")) {
                    view.setBackgroundColor(parseColor(sharedKey));
                } else {

                    if (type.equals("VALUE_GRADIENT")) {
                        drawable = createDrawableByType(context, sharedKey, type, null);
                    } else if (type.equals("VALUE_SHADER_GRADIENT_LINEAR")) {
                        drawable = createDrawableByType(context, sharedKey, type, null);
                    } else if (type.equals("VALUE_LAYERED_DRAWABLE")) {
                        drawable = createDrawableByType(context, sharedKey, type, null);
                    }

                    // An unrecognised type, or one that fails to build a drawable, falls back to
                    // solid red.
                    if (drawable == null) {
                        drawable = new ColorDrawable(Color.RED);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(drawable);
                    } else {
                        view.setBackgroundDrawable(drawable);
                    }
                }
            }

        }
    }

    /**
     * Looks up the cache under resKey or resKey+themeKey. The try block covers the gap between
     * containsKey and get, when a weak key can be collected and get returns null, so a miss of
     * that kind falls through to a reload. A hit returns the same Drawable object as the earlier
     * call.
     */
    private Drawable getFilteredDrawable(Context context, String resKey, String themeKey) {
        String key = resKey;
        if (themeKey != null) {
            key = resKey + themeKey;
        }

        Drawable dr;
        try {
            if (drawableCache.containsKey(key)) {
                dr = drawableCache.get(key).get();
                if (dr != null) {
                    return dr;
                }
            }
        } catch (Exception e) {


        }

        dr = context.getResources().getDrawable(getResourceId(resKey));
        String[] hiliteArr = drawableFilterColors.get(key);

        if (hiliteArr == null) {
            hiliteArr = iconFilterColors.get(0);
        }

        if (hiliteArr != null) {
            // mutate gives this drawable its own state, so the colour filter does not spread to
            // other drawables loaded from the same resource.
            dr.mutate();
            int hiliteColor = parseColor(hiliteArr[0]);
            // FILTER_SIMPLE_COLORMATRIX uses colorMatrixForColor; any other name goes through
            // toPorterDuffMode.
            if (hiliteArr[1].equals("FILTER_SIMPLE_COLORMATRIX")) {
                dr.setColorFilter(new ColorMatrixColorFilter(colorMatrixForColor(hiliteColor)));
            } else {
                dr.setColorFilter(hiliteColor, toPorterDuffMode(hiliteArr[1]));
            }
        }

        drawableCache.put(key, new SoftReference(dr));
        return dr;
    }

    /**
     * Maps FILTER_ names to PorterDuff modes; an unknown name gives MULTIPLY, and a null name
     * throws.
     */
    public static PorterDuff.Mode toPorterDuffMode(String mode) {
        PorterDuff.Mode porterDuffMode = PorterDuff.Mode.MULTIPLY;

        if (mode.equals("FILTER_MULTIPLY")) {
            porterDuffMode = PorterDuff.Mode.MULTIPLY;
        } else if (mode.equals("FILTER_ADD")) {
            porterDuffMode = PorterDuff.Mode.ADD;
        } else if (mode.equals("FILTER_DARKEN")) {
            porterDuffMode = PorterDuff.Mode.DARKEN;
        } else if (mode.equals("FILTER_LIGHTEN")) {
            porterDuffMode = PorterDuff.Mode.LIGHTEN;
        } else if (mode.equals("FILTER_OVERLAY")) {
            porterDuffMode = PorterDuff.Mode.OVERLAY;
        } else if (mode.equals("FILTER_SCREEN")) {
            porterDuffMode = PorterDuff.Mode.SCREEN;
        } else if (mode.equals("FILTER_SRC")) {
            porterDuffMode = PorterDuff.Mode.SRC;
        } else if (mode.equals("FILTER_SRC_OVER")) {
            porterDuffMode = PorterDuff.Mode.SRC_OVER;
        } else if (mode.equals("FILTER_SRC_IN")) {
            porterDuffMode = PorterDuff.Mode.SRC_IN;
        } else if (mode.equals("FILTER_SRC_ATOP")) {
            porterDuffMode = PorterDuff.Mode.SRC_ATOP;
        } else if (mode.equals("FILTER_XOR")) {
            porterDuffMode = PorterDuff.Mode.XOR;
        }

        return porterDuffMode;
    }

    /**
     * Uses the same cache keys as getFilteredDrawable; the cast of a cached entry is inside the
     * try, so an entry of another drawable class is reloaded instead. Unlike toPorterDuffMode, an
     * unknown filter name here leaves the drawable unfiltered.
     */
    private NinePatchDrawable getFilteredNinePatch(Context context, String resKey, String themeKey) {
        String key = resKey;

        if (themeKey != null) {
            key = resKey + themeKey;
        }

        try {
            if (drawableCache.containsKey(key)) {
                Drawable cachedDrawable = drawableCache.get(key).get();
                if (cachedDrawable != null) {
                    return (NinePatchDrawable) cachedDrawable;
                }
            }
        } catch (Exception e) {

        }

        NinePatchDrawable dr = (NinePatchDrawable) context.getResources().getDrawable(getResourceId(resKey));
        String[] drawableArr = drawableFilterColors.get(key);
        if (drawableArr == null) {
            drawableArr = iconFilterColors.get(0);
        }

        if (drawableArr != null) {
            dr.mutate();
            int drawableFilterColor = parseColor(drawableArr[0]);
            if (drawableArr[1].equals("FILTER_SIMPLE_COLORMATRIX")) {
                dr.setColorFilter(new ColorMatrixColorFilter(colorMatrixForColor(drawableFilterColor)));
            } else if (drawableArr[1].equals("FILTER_MULTIPLY")) {
                dr.setColorFilter(drawableFilterColor, PorterDuff.Mode.MULTIPLY);
            } else if (drawableArr[1].equals("FILTER_ADD")) {
                dr.setColorFilter(drawableFilterColor, PorterDuff.Mode.ADD);
            } else if (drawableArr[1].equals("FILTER_DARKEN")) {
                dr.setColorFilter(drawableFilterColor, PorterDuff.Mode.DARKEN);
            } else if (drawableArr[1].equals("FILTER_LIGHTEN")) {
                dr.setColorFilter(drawableFilterColor, PorterDuff.Mode.LIGHTEN);
            } else if (drawableArr[1].equals("FILTER_OVERLAY")) {
                dr.setColorFilter(drawableFilterColor, PorterDuff.Mode.OVERLAY);
            } else if (drawableArr[1].equals("FILTER_SCREEN")) {
                dr.setColorFilter(drawableFilterColor, PorterDuff.Mode.SCREEN);
            } else if (drawableArr[1].equals("FILTER_SRC")) {
                dr.setColorFilter(drawableFilterColor, PorterDuff.Mode.SRC);
            } else if (drawableArr[1].equals("FILTER_SRC_OVER")) {
                dr.setColorFilter(drawableFilterColor, PorterDuff.Mode.SRC_OVER);
            } else if (drawableArr[1].equals("FILTER_SRC_IN")) {
                dr.setColorFilter(drawableFilterColor, PorterDuff.Mode.SRC_IN);
            } else if (drawableArr[1].equals("FILTER_SRC_ATOP")) {
                dr.setColorFilter(drawableFilterColor, PorterDuff.Mode.SRC_ATOP);
            } else if (drawableArr[1].equals("FILTER_XOR")) {
                dr.setColorFilter(drawableFilterColor, PorterDuff.Mode.XOR);
            }
        }

        drawableCache.put(key, new SoftReference(dr));
        NinePatchDrawable ninePatchDrawable = dr;
        return ninePatchDrawable;
    }

    /**
     * Returns null for keys without a registered resource. The bounds become the intrinsic size
     * times ICON_SCALEFACTOR, for example 48x48 at 0.5 gives 24x24. getDrawable on the
     * ScaleDrawable returns the same inner drawable, so the result is the original drawable with
     * those bounds. The filter comes from getFilterFor.
     */
    public final Drawable getIconDrawable(Context context, String key, String filterKey) {
        Drawable drawable = null;

        if (resourceIds.containsKey(key)) {
            if (!resourceIds.containsKey(key)) {
                drawable = context.getResources().getDrawable(R.drawable.missing_image);
            } else {
                drawable = context.getResources().getDrawable(resourceIds.get(key));
                drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * getFloatValue("ICON_SCALEFACTOR")), (int) (drawable.getIntrinsicHeight() * getFloatValue("ICON_SCALEFACTOR")));
                ScaleDrawable sd = new ScaleDrawable(drawable, 0, getFloatValue("ICON_SCALEFACTOR"), getFloatValue("ICON_SCALEFACTOR"));
                drawable = sd.getDrawable();

                String[] hiliteArr = getFilterFor(key, filterKey);
                if (hiliteArr == null) {
                    hiliteArr = iconFilterColors.get(0);
                }

                if (hiliteArr != null) {
                    drawable.mutate();
                    int drawableFilterColor = parseColor(hiliteArr[0]);
                    if (hiliteArr[1].equals("FILTER_SIMPLE_COLORMATRIX")) {
                        drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrixForColor(drawableFilterColor)));
                    } else if (hiliteArr[1].equals("FILTER_MULTIPLY")) {
                        drawable.setColorFilter(drawableFilterColor, PorterDuff.Mode.MULTIPLY);
                    } else if (hiliteArr[1].equals("FILTER_ADD")) {
                        drawable.setColorFilter(drawableFilterColor, PorterDuff.Mode.ADD);
                    } else if (hiliteArr[1].equals("FILTER_DARKEN")) {
                        drawable.setColorFilter(drawableFilterColor, PorterDuff.Mode.DARKEN);
                    } else if (hiliteArr[1].equals("FILTER_LIGHTEN")) {
                        drawable.setColorFilter(drawableFilterColor, PorterDuff.Mode.LIGHTEN);
                    } else if (hiliteArr[1].equals("FILTER_OVERLAY")) {
                        drawable.setColorFilter(drawableFilterColor, PorterDuff.Mode.OVERLAY);
                    } else if (hiliteArr[1].equals("FILTER_SCREEN")) {
                        drawable.setColorFilter(drawableFilterColor, PorterDuff.Mode.SCREEN);
                    } else if (hiliteArr[1].equals("FILTER_SRC")) {
                        drawable.setColorFilter(drawableFilterColor, PorterDuff.Mode.SRC);
                    } else if (hiliteArr[1].equals("FILTER_SRC_OVER")) {
                        drawable.setColorFilter(drawableFilterColor, PorterDuff.Mode.SRC_OVER);
                    } else if (hiliteArr[1].equals("FILTER_SRC_IN")) {
                        drawable.setColorFilter(drawableFilterColor, PorterDuff.Mode.SRC_IN);
                    } else if (hiliteArr[1].equals("FILTER_SRC_ATOP")) {
                        drawable.setColorFilter(drawableFilterColor, PorterDuff.Mode.SRC_ATOP);
                    } else if (hiliteArr[1].equals("FILTER_XOR")) {
                        drawable.setColorFilter(drawableFilterColor, PorterDuff.Mode.XOR);
                    }
                }
            }
        }

        return drawable;
    }

    /**
     * Each output channel takes the red input channel scaled by the matching component of the target colour.
     */
    private static float[] colorMatrixForColor(int targetColor) {
        // Example: for #80FF0000, r = 1, g = 0, b = 0 and a is about 0.502. A white pixel becomes
        // red at about half alpha, and a black pixel becomes fully transparent, since every output
        // channel depends only on input red.
        float r = Color.red(targetColor) / 255F;
        float g = Color.green(targetColor) / 255F;
        float b = Color.blue(targetColor) / 255F;
        float a = Color.alpha(targetColor) / 255F;
        return new float[]{
                r, 0.0F, 0.0F, 0.0F, 0.0F,
                g, 0.0F, 0.0F, 0.0F, 0.0F,
                b, 0.0F, 0.0F, 0.0F, 0.0F,
                a, 0.0F, 0.0F, 0.0F, 0.0F
        };
    }

    /**
     * Search order: resKey+themeKey, themeKey, resKey, themeKey's link target, then "_DEFAULT",
     * and null when none is found. For example, with only "_DEFAULT" set, every icon gets the
     * default pair.
     */
    private String[] getFilterFor(String resKey, String themeKey) {
        String[] filters;
        if (iconFilterColors.containsKey(resKey + themeKey)) {
            filters = iconFilterColors.get(resKey + themeKey);
        } else if (iconFilterColors.containsKey(themeKey)) {
            filters = iconFilterColors.get(themeKey);
        } else if (iconFilterColors.containsKey(resKey)) {
            filters = iconFilterColors.get(resKey);
        } else {
            if (themeLinks.containsKey(themeKey)) {
                String key3 = themeLinks.get(themeKey);
                if (iconFilterColors.containsKey(key3)) {
                    filters = iconFilterColors.get(key3);
                    return filters;
                }
            }

            String[] arrFinal = null;
            if (iconFilterColors.containsKey("_DEFAULT")) {
                arrFinal = iconFilterColors.get("_DEFAULT");
            }
            filters = arrFinal;
        }
        return filters;
    }

    /**
     * Unlike getStringValue, this follows no theme link, and it returns the key itself rather than
     * null when there is no value.
     */
    private String resolveStringValue(String key) {
        String value = key;
        if (stringValues.containsKey(key)) {
            value = stringValues.get(key);
        }
        return value;
    }

    private Drawable getResourceDrawable(Context context, String sharedKey) {
        return context.getResources().getDrawable(getResourceId(sharedKey));
    }

    private Drawable createColorDrawable(String sharedKey) {
        return new ColorDrawable(parseColor(sharedKey));
    }

    /**
     * Dispatches on the five VALUE_ types, returns null for any other, and records each built
     * drawable in the static cache under its shared key.
     */
    private Drawable createDrawableByType(Context context, String sharedKey, String type, int[] padding) {
        Drawable layerDrawable = null;

        if (type.equals("VALUE_COLOR")) {
            layerDrawable = createColorDrawable(sharedKey);
        } else if (type.equals("VALUE_RESOURCE")) {
            layerDrawable = getResourceDrawable(context, sharedKey);
        } else if (type.equals("VALUE_GRADIENT")) {
            layerDrawable = createGradientDrawable(sharedKey);
        } else if (type.equals("VALUE_SHADER_GRADIENT_LINEAR")) {
            layerDrawable = createShaderDrawable(sharedKey);
        } else if (type.equals("VALUE_LAYERED_DRAWABLE")) {
            layerDrawable = createLayerDrawable(context, sharedKey);
        }

        if (layerDrawable != null) {
            themeDrawableCache.put(sharedKey, new SoftReference(layerDrawable));
        }

        return layerDrawable;
    }

    /**
     * Needs both colours; the active colour is listed first because ColorStateList picks the first
     * matching state set. TextViews other than buttons get the same list for their hint colour as
     * well.
     */
    private void applyTextColorStates(View view, String themeKey) {
        if (textColorStates.containsKey(themeKey + "STATE_ACTIVE") && textColorStates.containsKey(themeKey + "STATE_NORMAL")) {
            int[] STATE_ACTIVE;
            int[] STATE_DEFAULT;

            if ((view instanceof EditText)) {
                STATE_ACTIVE = new int[]{
                        android.R.attr.state_focused
                };
                STATE_DEFAULT = new int[]{
                        android.R.attr.state_enabled
                };
            } else if ((view instanceof ToggleButton)) {
                STATE_ACTIVE = new int[]{
                        android.R.attr.state_checked
                };
                STATE_DEFAULT = StateSet.WILD_CARD;
            } else if ((view instanceof Button) || (view instanceof ImageButton)) {
                STATE_ACTIVE = new int[]{
                        android.R.attr.state_pressed
                };
                STATE_DEFAULT = new int[]{
                        android.R.attr.state_enabled
                };
            } else {
                STATE_ACTIVE = new int[]{android.R.attr.state_pressed};
                STATE_DEFAULT = new int[]{android.R.attr.state_enabled};
            }
            ColorStateList colors = new ColorStateList(new int[][]{STATE_ACTIVE, STATE_DEFAULT}, new int[]{parseColor(textColorStates.get(themeKey + "STATE_ACTIVE")), parseColor(textColorStates.get(themeKey + "STATE_NORMAL"))});

            if ((view instanceof ToggleButton)) {
                ((ToggleButton) view).setTextColor(colors);
            } else if ((view instanceof Button)) {
                ((Button) view).setTextColor(colors);
            } else if ((view instanceof TextView)) {
                ((TextView) view).setTextColor(colors);
                ((TextView) view).setHintTextColor(colors);
            }
        }
    }

    /**
     * Applies whichever parts are recorded. Size is in pixels, the named dimension times
     * textScale, and the name must be registered because the Integer is unboxed: DIMEN_FONT_14 at
     * 28 px with scale 1.25 gives 35 px. Shadows use [radius, dx, dy] and the colour key.
     */
    private void applyTextStyle(TextView view, String themeKey) {
        if (textTypes.get(themeKey) != null) {
            // A null family with a style selects the default typeface in that style.
            view.setTypeface(null, textTypes.get(themeKey));
        }

        if (textColors.containsKey(themeKey)) {
            view.setTextColor(parseColor(textColors.get(themeKey)));
            view.setLinkTextColor(parseColor(textColors.get(themeKey)));
        }

        if (textSizes.containsKey(themeKey)) {
            String sizeKey = textSizes.get(themeKey);
            if (sizeKey != null) {
                float textSize = dimensions.get(sizeKey) * textScale;
                view.setTextSize(0, textSize);
            }
        }

        if (textShadows.get(themeKey) != null) {
            float[] shadowSettings = textShadows.get(themeKey);
            String shadowColorKey = textShadowColors.get(themeKey);
            view.setShadowLayer(shadowSettings[0], shadowSettings[1], shadowSettings[2], parseColor(shadowColorKey));
        }

        if (textAlignments.containsKey(themeKey)) {
            view.setGravity(textAlignments.get(themeKey));
        }
    }

    public final String getThemeName() {
        return themeName;
    }

    /**
     * The parameters arrive in the order name, key, desc, author, which differs from the field
     * order below; exportTheme writes these values back out as theme_ fields.
     */
    public final void setThemeInfo(String name, String key, String desc, String author, String updated, String uuid) {
        themeName = name;
        themeKey = key;
        themeAuthor = author;
        themeDesc = desc;
        themeUpdated = updated;
        themeUuid = uuid;
    }

    public final String getThemeKey() {
        return themeKey;
    }

    /**
     * Returns [left, top, right, bottom] for Linear, Relative or Frame layout params, and zeros
     * for any other params, including none at all.
     */
    public static int[] getViewMargins(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int[] margins = new int[4];

        if ((params instanceof LinearLayout.LayoutParams)) {
            margins[0] = ((LinearLayout.LayoutParams) params).leftMargin;
            margins[1] = ((LinearLayout.LayoutParams) params).topMargin;
            margins[2] = ((LinearLayout.LayoutParams) params).rightMargin;
            margins[3] = ((LinearLayout.LayoutParams) params).bottomMargin;
        } else if ((params instanceof RelativeLayout.LayoutParams)) {
            margins[0] = ((RelativeLayout.LayoutParams) params).leftMargin;
            margins[1] = ((RelativeLayout.LayoutParams) params).topMargin;
            margins[2] = ((RelativeLayout.LayoutParams) params).rightMargin;
            margins[3] = ((RelativeLayout.LayoutParams) params).bottomMargin;
        } else if ((params instanceof FrameLayout.LayoutParams)) {
            margins[0] = ((FrameLayout.LayoutParams) params).leftMargin;
            margins[1] = ((FrameLayout.LayoutParams) params).topMargin;
            margins[2] = ((FrameLayout.LayoutParams) params).rightMargin;
            margins[3] = ((FrameLayout.LayoutParams) params).bottomMargin;
        }

        return margins;
    }

    /**
     * Keys starting with SHARED_STRING_ become string values and other SHARED_ keys become shared
     * colours; keys without the prefix are ignored. The SHARED_STRING_ test must come first
     * because those keys also start with SHARED_.
     */
    public final void loadSharedValues(DataMap dataMap) {
        for (String entryKey : dataMap.getKeys()) {
            String value = dataMap.getString(entryKey);

            if (entryKey.startsWith("SHARED_STRING_")) {
                stringValues.put(entryKey, value);
            } else if (entryKey.startsWith("SHARED_")) {
                sharedColors.put(entryKey, value);
            }
        }

    }

    /**
     * Applies only to text styled after this call; views already styled keep their size until
     * applyTextStyle runs on them again.
     */
    public final void setTextScale(float textScale) {
        this.textScale = textScale;
    }
}
