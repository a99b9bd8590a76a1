/*
 * Builds one complete colour theme by filling a ThemeManager with string-keyed entries: colours,
 * gradients, layered drawables, text formats, margins, paddings, sizes, links, animations and
 * list-row mappings. applyProTheme is the entry point. It first runs applyComponentStyles, which
 * wires the styled elements to shared colour keys, and then registers the user-editable colour
 * settings, the theme description and the background bitmap that those shared keys draw on. The
 * static fields hold setting key names. applyComponentStyles passes them as values, so a derived
 * entry names its source by key, while applyProTheme gives the same keys defaults and labels. Both
 * methods work only through the ThemeManager argument and hand that same instance back.
 */
package uk.co.beltavex.smartmessenger.menu;

import android.graphics.Color;

import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * All members are static, so nothing here needs an instance. Each key string below has two roles
 * that must stay spelled alike. It is the key of a colour setting in applyProTheme, and it is the
 * value of derived shared colours in applyComponentStyles. Renaming only one side leaves the
 * derived entries pointing at a key this file no longer fills.
 */
public final class ThemeStyles {
    /* THEME MODEL */

    // UI Bars Content
    private static String menubarPrimaryA = "SHARED_menubar_primary_A";
    /**
     * Feeds SHARED_infobarprimary and SHARED_fieldtitlecontainer, so the info bar and the field
     * title strips share one setting. Its default, #cc191944, has an alpha byte of cc, which is
     * 204 of 255, roughly 80% opaque.
     */
    private static String menubarPrimaryB = "SHARED_menubar_primary_B";
    /**
     * Read by the default icon filter, the menu bar text, the info bar text and the field titles,
     * so the one Primary Text/Icon setting recolours text and icons on both bars together.
     */
    private static String menubarPrimaryText = "SHARED_menubar_primary_text";
    // UI Bar Drawer
    private static String menubarSecondary = "SHARED_menubar_secondary";
    /**
     * Drives the slider button icon filter, the side menu bar text, the popup button text and
     * icons, and all three dialog colour keys. The Drawer Text setting therefore also restyles
     * popups and dialogs.
     */
    private static String menubarSecondaryText = "SHARED_menubar_secondary_text";

    // Touch Feedback
    private static String feedback = "SHARED_feedback";

    // Primary Content
    private static String primaryTextA = "SHARED_primary_text_A";
    /**
     * Becomes SHARED_TextPrimary, and also the field description, the embedded list text, the
     * normal field edit text and the active chat edit text colour.
     */
    private static String primaryTextB = "SHARED_primary_text_B";
    /**
     * Used for both SHARED_mainbackground and SHARED_sliderbg, so the main content and the slider
     * panel share the Primary Content background. The slider's list takes secondaryBackground
     * instead.
     */
    private static String primaryBackground = "SHARED_primary_background";
    // Accent A
    private static String accentPrimary = "SHARED_accent_primary";

    // Drawer Content
    private static String secondaryTextA = "SHARED_secondary_text_A";
    /**
     * Supplies SHARED_TextNormalSide for the unselected rows of the slide menu lists, and also
     * SHARED_highlightnone.
     */
    private static String secondaryTextB = "SHARED_secondary_text_B";
    /**
     * Only SHARED_sliderlistbg reads this key, and SLIDER_LISTVIEW_BG then shows it as a plain
     * colour.
     */
    private static String secondaryBackground = "SHARED_secondary_background";
    // Accent B
    private static String accentSecondary = "SHARED_accent_secondary";

    // Chat Primary
    private static String chatATextA = "SHARED_chatA_text_A";
    /**
     * The chatA keys appear only in the VISUAL_STATE_A variants of chat rows. The bubble colour
     * reaches them through SHARED_COMPONENT_06, and the text colour through
     * SHARED_TextPrimary_chatA and SHARED_Textsecondary_chatA.
     */
    private static String chatATextB = "SHARED_chatA_text_B";
    private static String chatAColor = "SHARED_chatA_color";
    // Chat Secondary
    private static String chatBTextA = "SHARED_chatB_text_A";
    /**
     * The chatB keys style the default state of chat rows: the bubble through SHARED_COMPONENT_07
     * and the text through the chatB text keys. A row takes the chatA set only in its alternate
     * visual state.
     */
    private static String chatBTextB = "SHARED_chatB_text_B";
    private static String chatBColor = "SHARED_chatB_color";

    // Background Color Mods
    private static String bgFilterMultiply = "SHARED_bg_filter_multiply";

    // Shades
    private static String shadeDarkest = "SHARED_shade_darkest";
    /**
     * The five shades get fixed values in applyComponentStyles and have no setColorSetting call,
     * so this file does not offer them as user settings. Per channel the ramp runs 00, 33, 78, aa,
     * ff, that is 0, 51, 120, 170 and 255.
     */
    private static String shadeDark = "SHARED_shade_dark";
    private static String shadeMid = "SHARED_shade_mid";
    /**
     * The pager reads shadeDark, shadeMid, shadeLight and shadeLightest. The checkbox texts read
     * shadeDarkest and shadeMid.
     */
    private static String shadeLight = "SHARED_shade_light";
    private static String shadeLightest = "SHARED_shade_lightest";

    // SHARED shadow
    private static String shadow = "SHARED_shadow";

    // STRING Values (Images)
    private static String stringBackground = "SHARED_STRING_BACKGROUND";

    /**
     * Fills the given ThemeManager with the whole theme and returns it. applyComponentStyles runs
     * first and already names SHARED_divideMain, SHARED_menuDivide and every setting key held in
     * the fields, and this method gives them values only afterwards. Each such key is therefore
     * referenced before it has a value here. Calls that land on a key applyComponentStyles already
     * wrote, such as MAIN_BACKGROUND, come after it in this order.
     */
    public static ThemeManager applyProTheme(ThemeManager theme) {


        // Apply General Styles
        applyComponentStyles(theme);

        // The last-but-one argument is System.currentTimeMillis rendered as decimal text. Each
        // call therefore records the moment this theme was built rather than a fixed value.
        theme.setThemeInfo("Custom Background Pro Style", "THEME_PRO_STYLE_CB", "A minimal stylish theme with ability to set custom background with filter",
                "Alex Morgan", Long.toString(System.currentTimeMillis()), "pro-style-cb");

        // Solid colour component gradient
        theme.setShaderGradientColors("SHARED_COMPONENT_12", "LGRAD_TYPE_FIT_HEIGHT", new int[] {
                1
        }, new int[] {
                Color.parseColor("#462b0e"),
                Color.parseColor("#462b0e"),
                Color.parseColor("#462b0e"),
                Color.parseColor("#462b0e"),
                Color.parseColor("#462b0e")
        }, new float[] {
                0.0f, 0.25f, 0.5f, 0.75f, 1.0f
        }, "TILE_CLAMP", null);

        // Background Image
        theme.setBackground("MAIN_BACKGROUND", stringBackground, "VALUE_BITMAP");
        // Stores the image location under stringBackground. That is the same key the previous
        // setBackground call named with VALUE_BITMAP, so the bitmap background and this string
        // value are tied together by sharing that key.
        theme.setStringValue(stringBackground, "http://themes.example/_app/resources/themes/backgrounds/bg_city_blur.png");
        // Offers the same key as a user setting labelled Background Image. As with every setting
        // call in this method, the final argument is an empty string.
        theme.setBitmapSetting(stringBackground, "Background Image", "");
        // Image Bitmap Filter
        theme.setBitmapFilterColors("MAIN_BACKGROUND", new String[] {
                bgFilterMultiply, "FILTER_MULTIPLY"
        });
        // The filter array pairs bgFilterMultiply with FILTER_MULTIPLY, and this call gives that
        // key a default and a label. If the mode multiplies channels as its name says, each
        // channel of the picture scales by 0x44/0xff, that is 68/255, about 0.27, which darkens
        // the image to roughly a quarter of its brightness.
        theme.setColorSetting(bgFilterMultiply, "#444444", "Filter Multiply", "");

        // Each addSettingEntry precedes the setColorSetting calls grouped under it in this
        // listing. Labels repeat between groups, for example Text Primary and Background, so only
        // the first argument, the key, tells two settings apart.
        theme.addSettingEntry("UI Bars Content", "");
        // Primary A and Primary B share the default #cc191944 but reach different places. A drives
        // the top and bottom menu colours and the menuTOP and menuBOTTOM gradients. B drives the
        // info bar and the field title container.
        theme.setColorSetting(menubarPrimaryA, "#cc191944", "Primary A", ""); // Main menus
        theme.setColorSetting(menubarPrimaryB, "#cc191944", "Primary B", ""); // Info bar and field titles
        theme.setColorSetting(menubarPrimaryText, "#fafafa", "Primary Text/Icon", ""); // Text and icons (Main menus and info bar)
        // Accent A becomes SHARED_highlightActionNormal, SHARED_TextHighlightSide and
        // SHARED_PopupTitleText, and it is also passed by key into the FIELD_SWITCH settings
        // array.
        theme.setColorSetting(accentPrimary, "#4797cc", "Accent A", ""); // Accent (highlights)
        // Written as a literal key rather than a field. menuTOP puts it at the last gradient stop
        // and menuBOTTOM at the first, so the two bars carry their divider at opposite ends. Its
        // default equals Accent A, but it is a separate setting.
        theme.setColorSetting("SHARED_menuDivide", "#4797cc", "Divider", "");

        theme.addSettingEntry("UI Bars Drawer", "");
        // Fills the slider menu bar background, the popup background through SHARED_PopupBG, and
        // the dialog background through SHARED_dialogbg.
        theme.setColorSetting(menubarSecondary, "#252525", "Drawer Menu", ""); // Slider Menu background
        theme.setColorSetting(menubarSecondaryText, "#efefef", "Text", ""); // Slider Menu text/icons
        // Accent B becomes SHARED_menubarhighlight. That key colours the active menu bar button,
        // and it is the flat fill of the INDEX_1 layers behind focused slider and popup items.
        theme.setColorSetting(accentSecondary, "#ff80ab", "Accent B", ""); // Highlight

        theme.addSettingEntry("Touch Feedback", "");
        // The feedback key is placed into the touch-feedback arrays of slider buttons, the menu
        // bar and popup buttons, so this one setting colours all three.
        theme.setColorSetting(feedback, "#4797cc", "Accent Feedback", ""); //Touch Feedback

        theme.addSettingEntry("Primary Content", "");
        theme.setColorSetting(primaryTextA, "#79bacc", "Text Primary", "");
        theme.setColorSetting(primaryTextB, "#fafafa", "Text Secondary", "");
        // Through SHARED_mainbackground this colour becomes the MAIN_BACKGROUND colour. The bitmap
        // background set earlier in this method then uses the same element key.
        theme.setColorSetting(primaryBackground, "#222222", "Background", ""); //Background (List/Content)

        theme.addSettingEntry("Drawer Content", "");
        theme.setColorSetting(secondaryTextA, "#dddddd", "Text Primary", ""); // Slider List text 1
        theme.setColorSetting(secondaryTextB, "#efefef", "Text Secondary", "");
        // Reaches the screen only through the slider list background.
        theme.setColorSetting(secondaryBackground, "#191919", "Background", ""); //Background (List drawer)

        theme.addSettingEntry("Chat", "");
        theme.setColorSetting(chatATextA, "#ffffff", "ChatA Text A", "");
        theme.setColorSetting(chatATextB, "#e0e0e0", "ChatA Text B", "");
        // The two bubble defaults differ, #283593 against #333333, while both chat states share
        // #ffffff and #e0e0e0 as their text defaults.
        theme.setColorSetting(chatAColor, "#283593", "ChatA BG", "");
        theme.setColorSetting(chatBTextA, "#ffffff", "ChatB Text A", "");
        theme.setColorSetting(chatBTextB, "#e0e0e0", "ChatB Text B", "");
        theme.setColorSetting(chatBColor, "#333333", "ChatB BG", "");

        theme.addSettingEntry("Shadow", "");
        // Alpha 00 makes the default fully transparent. The slider drop shadow and
        // MAIN_MENUBAR_SHADOW both read this key, so they start out invisible until a visible
        // colour is picked.
        theme.setColorSetting(shadow, "#00000000", "Shadow", "");

        // Divider Color
        theme.setSharedColor("SHARED_divideMain", "#22ffffff");

        // Returns the instance it received. applyComponentStyles also returns that same object,
        // which is why its return value can be ignored above.
        return theme;
    }

    /**
     * Apply Component to Theme-Styles references
     */
    private static ThemeManager applyComponentStyles(ThemeManager theme) {

        // Shades
        theme.setSharedColor(shadeDarkest, "#000000");
        // shadeDark also reaches the pager background through SHARED_PagerBG.
        theme.setSharedColor(shadeDark, "#333333");
        theme.setSharedColor(shadeMid, "#787878");
        theme.setSharedColor(shadeLight, "#aaaaaa");
        theme.setSharedColor(shadeLightest, "#ffffff");

        // All default icon picture colors
        theme.setSharedColor("SHARED_defaultIconFilter", menubarPrimaryText);

        // Main Menu
        theme.setSharedColor("SHARED_topmenu", menubarPrimaryA);
        // Top and bottom menus both read Primary A, while the menu bar highlight comes from Accent
        // B (accentSecondary), not Accent A.
        theme.setSharedColor("SHARED_bottommenu", menubarPrimaryA);
        theme.setSharedColor("SHARED_menubarhighlight", accentSecondary);
        theme.setSharedColor("SHARED_MenuBartext", menubarPrimaryText);

        // Info Bar
        theme.setSharedColor("SHARED_InfoBarText", menubarPrimaryText);
        // The info bar is the one bar surface fed by Primary B rather than Primary A.
        theme.setSharedColor("SHARED_infobarprimary", menubarPrimaryB);

        // Slide Menu
        theme.setSharedColor("SHARED_sliderbg", primaryBackground);
        // Carries the Shadow setting into SLIDER_DIVIDE_DROPSHADOW, where it is the opaque-side
        // colour of the left-to-right fade.
        theme.setSharedColor("SHARED_slidershadow", shadow);
        theme.setSharedColor("SHARED_sliderlistbg", secondaryBackground);
        // The slider button icons are tinted by this key through FILTER_MULTIPLY in the icon
        // filter calls further down.
        theme.setSharedColor("SHARED_sliderbuttonfilter", menubarSecondaryText);
        theme.setSharedColor("SHARED_SideMenuBarText", menubarSecondaryText);
        theme.setSharedColor("SHARED_slidermenubg", menubarSecondary);
        // In #55ffffff the alpha is 0x55, 85 of 255, about one third opaque white. mid is fully
        // transparent and low is the same one-third alpha in black. The slider button gradients
        // take them in the order high, mid, mid, low.
        theme.setSharedColor("SHARED_sidebuttonhigh", "#55ffffff");
        theme.setSharedColor("SHARED_sidebuttonmid", ThemeManager.transparentColor);
        theme.setSharedColor("SHARED_sidebuttonlow", "#55000000");

        // Chat
        theme.setSharedColor("SHARED_chatcontainerA", chatAColor);
        // The chat keys only copy the setting values, so bubble gradients and text formats can
        // name SHARED_ keys instead of the setting fields.
        theme.setSharedColor("SHARED_TextPrimary_chatA", chatATextA);
        theme.setSharedColor("SHARED_Textsecondary_chatA", chatATextB);
        theme.setSharedColor("SHARED_chatcontainerB", chatBColor);
        theme.setSharedColor("SHARED_TextPrimary_chatB", chatBTextA);
        theme.setSharedColor("SHARED_Textsecondary_chatB", chatBTextB);

        // Summary View (Slide Menu)
        theme.setSharedColor("SHARED_TextNormalSide", secondaryTextA);
        theme.setSharedColor("SHARED_TextSecondarySide", secondaryTextB);
        // Selected side-menu rows use Accent A, while their normal rows use Drawer Text Primary.
        theme.setSharedColor("SHARED_TextHighlightSide", accentPrimary);

        // Popup Menu
        theme.setSharedColor("SHARED_PopupTitleText", accentPrimary);
        // Popups share the drawer menu colour and drawer text, so popup and slider always match
        // unless these lines point elsewhere.
        theme.setSharedColor("SHARED_PopupBG", menubarSecondary);
        theme.setSharedColor("SHARED_PopupButtonText", menubarSecondaryText);
        theme.setSharedColor("SHARED_PopupButtonIcon", menubarSecondaryText);
        // These hold the same values as the side-button trio but are separate keys, so popup
        // buttons can be restyled alone. They feed SHARED_COMPONENT_GRADIENT_3 and the INDEX_0
        // layer of SHARED_COMPONENT_GRADIENT_4.
        theme.setSharedColor("SHARED_PopupButtonhigh", "#55ffffff");
        theme.setSharedColor("SHARED_PopupButtonmid", ThemeManager.transparentColor);
        theme.setSharedColor("SHARED_PopupButtonlow", "#55000000");

        // Embedded Header View (Main Menu)
        theme.setSharedColor("SHARED_headerText", "#efefef");
        theme.setSharedColor("SHARED_headerTextsecondary", "#aaaaaa");

        // Pager
        theme.setSharedColor("SHARED_PagerBG", shadeDark);
        // The pager settings later store these key names through setStringValue, so pager colours
        // follow the shade entries rather than literals.
        theme.setSharedColor("SHARED_PagerIndicator", shadeMid);
        theme.setSharedColor("SHARED_PagerTextActive", shadeLightest);
        theme.setSharedColor("SHARED_PagerTextNormal", shadeLight);

        // Content //Lists
        theme.setSharedColor("SHARED_mainbackground", primaryBackground);
        // A transparent list background lets whatever lies beneath the list, colour or bitmap,
        // show through without a tint of its own.
        theme.setSharedColor("SHARED_mainlistbg", ThemeManager.transparentColor);
        // Editor and field-list button colours both start from Primary Text Secondary. They tint
        // the EDITOR, FIELD_BUTTON and FIELD_LISTVIEW_BUTTON icons.
        theme.setSharedColor("SHARED_editorbuttoncolor", primaryTextB);
        theme.setSharedColor("SHARED_fieldlistbuttoncolor", primaryTextB);
        theme.setSharedColor("SHARED_TextPrimary", primaryTextA);
        theme.setSharedColor("SHARED_Textsecondary", primaryTextB);
        // Active-state highlight for the value trigger background and for the image border and
        // first text line of summary rows in their alternate state.
        theme.setSharedColor("SHARED_highlightActionNormal", accentPrimary);
        theme.setSharedColor("SHARED_highlightnone", secondaryTextA);

        // Fields
        theme.setSharedColor("SHARED_fieldtitlecontainer", menubarPrimaryB);
        // Field titles use the menu bar text colour on a Primary B strip, so they read like the
        // info bar.
        theme.setSharedColor("SHARED_fieldtitle", menubarPrimaryText);
        theme.setSharedColor("SHARED_fieldlabel", primaryTextB);
        theme.setSharedColor("SHARED_fielddesc", primaryTextA);
        theme.setSharedColor("SHARED_fieldvalue", primaryTextB);
        theme.setSharedColor("SHARED_TextNormalEmbeded", primaryTextA);
        theme.setSharedColor("SHARED_TextsecondaryEmbeded", primaryTextB);
        // #22000000 is alpha 0x22, 34 of 255, about 13% black. The border key at #55000000 is
        // about 33% black. Both feed SHARED_COMPONENT_05, the field-list container gradient.
        theme.setSharedColor("SHARED_fieldListContainer", "#22000000");
        theme.setSharedColor("SHARED_fieldListContainerBorder", "#55000000");
        // FIELD_CHECKBOX_TEXT receives these two keys in off-then-on order: mid grey when off,
        // black when on.
        theme.setSharedColor("SHARED_fieldToggleOnText", shadeDarkest);
        theme.setSharedColor("SHARED_fieldToggleOffText", shadeMid);
        // Field edit text uses A when normal and B when active. The chat edit keys on the next
        // lines reverse that pair.
        theme.setSharedColor("SHARED_fieldEditText", primaryTextA);
        theme.setSharedColor("SHARED_fieldEditTextActive", primaryTextB);
        theme.setSharedColor("SHARED_chatEditText", primaryTextB);
        theme.setSharedColor("SHARED_chatEditTextActive", primaryTextA);

        // Dialog Boxes
        theme.setSharedColor("SHARED_dialogbuttoncolor", menubarSecondaryText);
        // All four dialog keys come from the drawer settings, so dialogs share the slider menu's
        // look.
        theme.setSharedColor("SHARED_dialogtexttitle", menubarSecondaryText);
        theme.setSharedColor("SHARED_dialogtextmessage", menubarSecondaryText);
        theme.setSharedColor("SHARED_dialogbg", menubarSecondary);

        // Setup common themeing colors

        // Faded Underline
        theme.setShaderGradient("SHARED_fadedUnderline", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] {
                "DIMEN_1"
        }, new String[] {
                ThemeManager.transparentColor,
                ThemeManager.transparentColor,
                ThemeManager.transparentColor,
                "SHARED_divideMain"
        }, new float[] {
                0.0f, 0.5f, 0.5f, 1.0f
        }, "TILE_CLAMP", null);

        // Default List Cell Background
        theme.setBackground("LISTVIEW_DEFAULT:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");
        // Default List Separator
        theme.setShaderGradient("SHARED_listViewSepDefault", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] {
                "DIMEN_1"
        }, new String[] {
                ThemeManager.transparentColor,
                ThemeManager.transparentColor,
                ThemeManager.transparentColor,
                "SHARED_divideMain"
        }, new float[] {
                0.0f, 0.5f, 0.5f, 1.0f
        }, "TILE_CLAMP", null);
        // Main Menu 01
        theme.setShaderGradient("SHARED_menuTOP", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] {
                "DIMEN_1"
        }, new String[] {
                menubarPrimaryA,
                menubarPrimaryA,
                menubarPrimaryA,
                "SHARED_menuDivide"
        }, new float[] {
                0.0f, 0.5f, 0.5f, 1.0f
        }, "TILE_CLAMP", null);
        // Main Menu 02
        theme.setShaderGradient("SHARED_menuBOTTOM", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] {
                "DIMEN_1"
        }, new String[] {
                "SHARED_menuDivide",
                menubarPrimaryA,
                menubarPrimaryA,
                menubarPrimaryA
        }, new float[] {
                0.0f, 0.5f, 0.5f, 1.0f
        }, "TILE_CLAMP", null);

        // Button Filters
        theme.setIconFilterColors("_DEFAULT", "SHARED_defaultIconFilter", "FILTER_MULTIPLY");
        // The slider button tint uses FILTER_MULTIPLY, while the editor, field and dialog buttons
        // use FILTER_SIMPLE_COLORMATRIX. Each call binds an element key to the shared colour key
        // that tints it.
        theme.setIconFilterColors("SLIDER_MENUBAR_BUTTON", "SHARED_sliderbuttonfilter", "FILTER_MULTIPLY");
        theme.setIconFilterColors("EDITOR", "SHARED_editorbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
        theme.setIconFilterColors("FIELD_LISTVIEW_BUTTON", "SHARED_fieldlistbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
        // FIELD_BUTTON reads SHARED_editorbuttoncolor, not the field-list key. Both currently hold
        // Primary Text Secondary, so the two only diverge if one key is given a different source.
        theme.setIconFilterColors("FIELD_BUTTON", "SHARED_editorbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
        theme.setIconFilterColors("DIALOG", "SHARED_dialogbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");

        // Menu bar highlight gradient
        theme.setGradientBackground("SHARED_menubarhighlight", "GRADIENT_TB", new String[] {
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight"
        }, null, new String[] {
                "DIMEN_1",
                "#88000000"
        }, null);

        // Component Gradient for slider button
        theme.setShaderGradient("SHARED_COMPONENT_GRADIENT_0", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] {
                "DIMEN_1"
        }, new String[] {
                "SHARED_sidebuttonhigh",
                "SHARED_sidebuttonmid",
                "SHARED_sidebuttonmid",
                "SHARED_sidebuttonlow"
        }, new float[] {
                0.0f, 1.0f, 1.0f, 1.0f
        }, "TILE_CLAMP", null);

        // Focussed Component Layer for Slider Menu Items
        theme.addDrawableLayer("SHARED_COMPONENT_GRADIENT_1", "SHARED_COMPONENT_GRADIENT_1:INDEX_0", "VALUE_SHADER_GRADIENT_LINEAR", new String[] {
                "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0",
        }, 0);
        // The concatenation builds the very key that the addDrawableLayer call above registered as
        // layer 0, so this gradient becomes that layer's content. Changing the suffix in only one
        // place disconnects the two. The stops repeat SHARED_COMPONENT_GRADIENT_0.
        theme.setShaderGradient("SHARED_COMPONENT_GRADIENT_1" + ":INDEX_0", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] {
                "DIMEN_1"
        }, new String[] {
                "SHARED_sidebuttonhigh",
                "SHARED_sidebuttonmid",
                "SHARED_sidebuttonmid",
                "SHARED_sidebuttonlow"
        }, new float[] {
                0.0f, 1.0f, 1.0f, 1.0f
        }, "TILE_CLAMP", null);

        // A second layer under the same parent, again with all four insets at DIMEN_0, so it
        // covers the same area as layer 0.
        theme.addDrawableLayer("SHARED_COMPONENT_GRADIENT_1", "SHARED_COMPONENT_GRADIENT_1:INDEX_1", "VALUE_SHADER_GRADIENT_LINEAR", new String[] {
                "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0",
        }, 0);
        // All four stops hold SHARED_menubarhighlight, so layer 1 is a flat Accent B fill. It is
        // stacked with the tinted layer 0 for the focused slider item.
        theme.setShaderGradient("SHARED_COMPONENT_GRADIENT_1" + ":INDEX_1", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] {
                "DIMEN_1"
        }, new String[] {
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight"
        }, new float[] {
                0.0f, 1.0f, 1.0f, 1.0f
        }, "TILE_CLAMP", null);


        // Component Gradient for Popup Menu
        theme.setShaderGradient("SHARED_COMPONENT_GRADIENT_3", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] {
                "DIMEN_1"
        }, new String[] {
                "SHARED_PopupButtonhigh",
                "SHARED_PopupButtonmid",
                "SHARED_PopupButtonmid",
                "SHARED_PopupButtonlow"
        }, new float[] {
                0.0f, 1.0f, 1.0f, 1.0f
        }, "TILE_CLAMP", null);

        // Focussed Component Layer for Popup Menu Items
        theme.addDrawableLayer("SHARED_COMPONENT_GRADIENT_4", "SHARED_COMPONENT_GRADIENT_4:INDEX_0", "VALUE_SHADER_GRADIENT_LINEAR", new String[] {
                "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0",
        }, 0);
        // Same two-layer build as the slider's focused item, but the base layer takes its colours
        // from the popup trio so popup buttons can differ.
        theme.setShaderGradient("SHARED_COMPONENT_GRADIENT_4" + ":INDEX_0", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] {
                "DIMEN_1"
        }, new String[] {
                "SHARED_PopupButtonhigh",
                "SHARED_PopupButtonmid",
                "SHARED_PopupButtonmid",
                "SHARED_PopupButtonlow"
        }, new float[] {
                0.0f, 1.0f, 1.0f, 1.0f
        }, "TILE_CLAMP", null);

        theme.addDrawableLayer("SHARED_COMPONENT_GRADIENT_4", "SHARED_COMPONENT_GRADIENT_4:INDEX_1", "VALUE_SHADER_GRADIENT_LINEAR", new String[] {
                "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0",
        }, 0);
        // As for the slider, the top layer is a flat Accent B fill made of four identical stops.
        theme.setShaderGradient("SHARED_COMPONENT_GRADIENT_4" + ":INDEX_1", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] {
                "DIMEN_1"
        }, new String[] {
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight"
        }, new float[] {
                0.0f, 1.0f, 1.0f, 1.0f
        }, "TILE_CLAMP", null);

        // Component Gradient for fieldlist Container
        theme.setGradientBackground("SHARED_COMPONENT_05", "GRADIENT_TB", new String[] {
                "SHARED_fieldListContainer",
                "SHARED_fieldListContainer"
        }, null, new String[] {
                "DIMEN_1",
                "SHARED_fieldListContainerBorder"
        }, "DIMEN_4");

        // Background Gradient for Chat A
        theme.setGradientBackground("SHARED_COMPONENT_06", "GRADIENT_TB", new String[] {
                "SHARED_chatcontainerA",
                "SHARED_chatcontainerA"
        }, null, new String[] {
                "DIMEN_1",
                "SHARED_chatcontainerA"
        }, "DIMEN_20");

        // Background Gradient for Chat B
        theme.setGradientBackground("SHARED_COMPONENT_07", "GRADIENT_TB", new String[] {
                "SHARED_chatcontainerB",
                "SHARED_chatcontainerB"
        }, null, new String[] {
                "DIMEN_1",
                "SHARED_chatcontainerB"
        }, "DIMEN_20");


        // Background for Checkbox Off
        theme.addDrawableLayer("SHARED_COMPONENT_08", "SHARED_COMPONENT_08:INDEX_0", "VALUE_SHADER_GRADIENT_LINEAR", new String[] {
                "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0",
        }, 0);
        // Two colours with two stops. At 0.0 the colour is black and at 1.0 it is #999999, both
        // with alpha 0x22, 34 of 255, about 13%. The colours here are ints from Color.parseColor,
        // where most other gradient calls pass colour keys as strings.
        theme.setShaderGradientCoords("SHARED_COMPONENT_08:INDEX_0", "LGRAD_TYPE_FIT_HEIGHT", new float[] {
                0.0f, 0.0f, 0.0f, 0.0f
        }, new int[] {
                Color.parseColor("#22000000"),
                Color.parseColor("#22999999")
        }, new float[] {
                0.0f, 1.0f
        }, "TILE_CLAMP", new float[] {
                102.0f
        });

        // Layer 1 is inset by DIMEN_1 on all four sides while layer 0 has zero insets. Its type
        // VALUE_GRADIENT matches the setGradientBackground call that defines it, just as layer 0's
        // VALUE_SHADER_GRADIENT_LINEAR matches a shader gradient. Elsewhere in this file the type
        // string follows the same rule.
        theme.addDrawableLayer("SHARED_COMPONENT_08", "SHARED_COMPONENT_08:INDEX_1", "VALUE_GRADIENT", new String[] {
                "DIMEN_1", "DIMEN_1", "DIMEN_1", "DIMEN_1",
        }, 0);
        // Fills from SHARED_fieldSwitchOffBG at both ends. #55555555 sits in the slot that holds
        // SHARED_fieldListContainerBorder in SHARED_COMPONENT_05, and DIMEN_100 takes the final
        // slot.
        theme.setGradientBackground("SHARED_COMPONENT_08:INDEX_1", "GRADIENT_TB", new String[] {
                "SHARED_fieldSwitchOffBG",
                "SHARED_fieldSwitchOffBG"
        }, null, new String[] {
                "DIMEN_1",
                "#55555555"
        }, "DIMEN_100");

        // Background for Checkbox On
        theme.addDrawableLayer("SHARED_COMPONENT_09", "SHARED_COMPONENT_09:INDEX_0", "VALUE_SHADER_GRADIENT_LINEAR", new String[] {
                "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0",
        }, 0);
        // Identical to the off-state base layer, so the two checkbox states share this base and
        // differ only in layer 1.
        theme.setShaderGradientCoords("SHARED_COMPONENT_09:INDEX_0", "LGRAD_TYPE_FIT_HEIGHT", new float[] {
                0.0f, 0.0f, 0.0f, 0.0f
        }, new int[] {
                Color.parseColor("#22000000"),
                Color.parseColor("#22999999")
        }, new float[] {
                0.0f, 1.0f
        }, "TILE_CLAMP", new float[] {
                102.0f
        });

        theme.addDrawableLayer("SHARED_COMPONENT_09", "SHARED_COMPONENT_09:INDEX_1", "VALUE_GRADIENT", new String[] {
                "DIMEN_1", "DIMEN_1", "DIMEN_1", "DIMEN_1",
        }, 0);
        // The only difference from the off state is the fill key, SHARED_fieldSwitchOnBG.
        theme.setGradientBackground("SHARED_COMPONENT_09:INDEX_1", "GRADIENT_TB", new String[] {
                "SHARED_fieldSwitchOnBG",
                "SHARED_fieldSwitchOnBG"
        }, null, new String[] {
                "DIMEN_1",
                "#55555555"
        }, "DIMEN_100");

        // Component Gradient 10
        theme.setShaderGradient("SHARED_COMPONENT_10", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] {
                "DIMEN_1"
        }, new String[] {
                "#55ffffff",
                ThemeManager.transparentColor,
                ThemeManager.transparentColor,
                "#55000000"
        }, new float[] {
                0.0f, 1.0f, 1.0f, 1.0f
        }, "TILE_CLAMP", null);

        /*
         * APPLY COMMON THEME
         */

        /*
         * Appearance
         */

        theme.setAnimation("MENUPOPUPIN", "ANIMATION_POPUP_FROMCENTER_IN", 250L);
        // The menu popup enters over 250 and leaves over 200, while field popups use 200 both
        // ways. The numbers are in whatever unit setAnimation expects.
        theme.setAnimation("MENUPOPUPOUT", "ANIMATION_FADE_OUT", 200L);
        theme.setAnimation("FIELD_POPUPIN", "ANIMATION_POPUP_FROMCENTER_IN", 200L);
        theme.setAnimation("FIELD_POPUPOUT", "ANIMATION_FADE_OUT", 200L);
        // Color.parseColor gives the int 0x99000000: alpha 153 of 255, about 60% black. As a Java
        // int this is -1728053248, because the alpha byte fills the sign bit.
        theme.setIntValue("POPUP_FADER", Color.parseColor("#99000000"));
        // The fader uses the shortest durations in this block, 100 in and 100 out.
        theme.setAnimation("POPUP_FADERIN", "ANIMATION_FADE_IN", 100L);
        theme.setAnimation("POPUP_FADEROUT", "ANIMATION_FADE_OUT", 100L);

        // Slider Menu animation time
        theme.setLongValue("ANIMATION_SLIDER_DELAY", 300L);
        // Slider Menu animation max time
        theme.setIntValue("ANIMATION_SLIDER_MAXTIME", 250);

        // Pager Settings
        theme.setBackground("PAGER_BACKGROUND", "SHARED_PagerBG", "VALUE_COLOR");
        // Pager values are key names rather than colours. Active text follows shadeLightest,
        // inactive text shadeLight and the line shadeMid.
        theme.setStringValue("PAGER_TEXTCOLOR_SELECTED", "SHARED_PagerTextActive");
        theme.setStringValue("PAGER_TEXTCOLOR_UNSELECTED", "SHARED_PagerTextNormal");
        theme.setStringValue("PAGER_LINE_COLOR", "SHARED_PagerIndicator");
        // Heights and padding are likewise given as dimension key names stored as strings.
        theme.setStringValue("PAGER_STYLE_LINE_HEIGHT", "DIMEN_1");
        theme.setStringValue("PAGER_STYLE_INDICATOR_HEIGHT", "DIMEN_2");
        theme.setStringValue("PAGER_STYLE_INDICATOR_PADDING", "DIMEN_4");
        theme.setIntValue("PAGER_TYPE_FOOTER", 0);
        theme.setIntValue("PAGER_TYPE_POSITION", 1);

        // Native Activities
        theme.setThemeLink("MAIN_POPUP_ACTIVITY", "MAIN_BACKGROUND");
        // Popup activities borrow MAIN_BACKGROUND, whose final value is the one applyProTheme sets
        // after this method returns, and the menu bar shadow entry.
        theme.setThemeLink("MAIN_POPUP_ACTIVITY_CONTENT", "MAIN_MENUBAR_SHADOW");

        // Touch Feedback (Slider AND Menu)
        theme.setThemeLink("TOUCHFEEDBACK_SLIDER_BUTTON", "SLIDER_MENUBAR_BUTTON");
        // The slider button feedback first links to SLIDER_MENUBAR_BUTTON and then gets an array
        // of a number written as text plus the feedback key. The menu bar uses 200 where slider
        // and popup buttons use 100.
        theme.setStringArrayProperty("TOUCHFEEDBACK_SLIDER_BUTTON", new String[] {
                "100",
                feedback
        }, "PROPERTY_ACTION_FEEDBACK");
        theme.setStringArrayProperty("TOUCHFEEDBACK_MENUBAR", new String[] {
                "200",
                feedback
        }, "PROPERTY_ACTION_FEEDBACK");
        // The bottom menu reuses the menu bar feedback through a link instead of its own array.
        theme.setThemeLink("TOUCHFEEDBACK_BOTTOMMENU", "TOUCHFEEDBACK_MENUBAR");
        theme.setThemeLink("TOUCHFEEDBACK_MENUPOPUP_BUTTON", "MENUPOPUP_BUTTON");
        theme.setStringArrayProperty("TOUCHFEEDBACK_MENUPOPUP_BUTTON", new String[] {
                "100",
                feedback
        }, "PROPERTY_ACTION_FEEDBACK");

        /*
         * Apply Shared Theme Core Values to components from configuration settings
         */

        // General Backgrounds
        theme.setBackground("MAIN_BACKGROUND", "SHARED_mainbackground", "VALUE_COLOR");
        // Lists draw the transparent shared colour, and the slider list draws the Drawer Content
        // background.
        theme.setBackground("MAIN_LISTVIEW_BG", "SHARED_mainlistbg", "VALUE_COLOR");
        theme.setBackground("SLIDER_LISTVIEW_BG", "SHARED_sliderlistbg", "VALUE_COLOR");

        // Main Menu Background
        theme.setBackground("MAIN_MENUBAR_TOP", "SHARED_menuTOP", "VALUE_SHADER_GRADIENT_LINEAR");
        // The menu bar text gets its font size and colour here, and MAIN_MENUBAR_BUTTON links to
        // this entry a few lines below.
        theme.setTextFormatting("MAIN_MENUBAR_TEXT", "DIMEN_FONT_16", "SHARED_MenuBartext", null, null, 0, null);
        theme.setDimensionReference("MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setDimensionReference("MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_NORMAL");
        // SHARED_menubarhighlight is used here as a VALUE_GRADIENT. That names the gradient
        // registered under the same key, whose fill colours are the shared colour of that key, so
        // one key serves both as a colour and as a gradient.
        theme.setStateBackgroundSimple("MAIN_MENUBAR_BUTTON", "STATE_ACTIVE", "SHARED_menubarhighlight", "VALUE_GRADIENT");
        theme.setThemeLink("MAIN_MENUBAR_BUTTON", "MAIN_MENUBAR_TEXT");

        // Info Bar
        theme.setBackground("INFOBAR_BACKGROUND", "SHARED_infobarprimary", "VALUE_COLOR");
        theme.setMargin("INFOBAR_TEXT_1", new String[] {
                "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"
        });
        // Info bar text uses font 14 with DIMEN_5 margins on all four sides.
        theme.setTextFormatting("INFOBAR_TEXT_1", "DIMEN_FONT_14", "SHARED_InfoBarText", null, null, null, null);

        // Bottom Menu Background
        theme.setBackground("MAIN_MENUBAR_BOTTOM", "SHARED_menuBOTTOM", "VALUE_SHADER_GRADIENT_LINEAR");

        // Chat bar EditText
        theme.setMargin("CHATBAR_EDITTEXT", new String[] {
                "DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"
        });
        theme.setPadding("CHATBAR_EDITTEXT", new String[] {
                "DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"
        });
        // The chat bar uses ThemeManager's fixed light grey and white instead of any setting key,
        // so it ignores the user's colour choices. The same pair tints its background drawable in
        // each state.
        theme.setTextFormatting("CHATBAR_EDITTEXT", "DIMEN_FONT_16", ThemeManager.lightGreyColor, null, null, null, null);
        theme.setTextStates("CHATBAR_EDITTEXT", ThemeManager.lightGreyColor, ThemeManager.whiteColor);
        // Edittext Drawable & Filter & Selected State
        theme.setStateBackground("CHATBAR_EDITTEXT", "STATE_NORMAL", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", ThemeManager.lightGreyColor,
                "FILTER_MULTIPLY");
        // The active state swaps to white for both the text and the drawable tint, with the same
        // drawable and filter as the normal state.
        theme.setStateBackground("CHATBAR_EDITTEXT", "STATE_ACTIVE", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", ThemeManager.whiteColor,
                "FILTER_MULTIPLY");

        // Dialog
        theme.setDimensionReference("DIALOG", "PROPERTY_SIZE_WIDTH", "DIMEN_DIALOG_WIDTH");
        // Dialog width comes from DIMEN_DIALOG_WIDTH, and the background is the drawer menu colour
        // via SHARED_dialogbg.
        theme.setBackground("DIALOG", "SHARED_dialogbg", "VALUE_COLOR");

        // Dialog Title
        theme.setPadding("DIALOG_TITLE", new String[] {
                "DIMEN_4", "DIMEN_4", "DIMEN_4", "DIMEN_4"
        });
        // Title at font 20 and message at font 14. Both take their colour from the drawer text
        // keys.
        theme.setTextFormatting("DIALOG_TITLE", "DIMEN_FONT_20", "SHARED_dialogtexttitle", null, null, 1, null);
        // Dialog Message
        theme.setPadding("DIALOG_MESSAGE", new String[] {
                "DIMEN_4", "DIMEN_4", "DIMEN_4", "DIMEN_4"
        });
        theme.setTextFormatting("DIALOG_MESSAGE", "DIMEN_FONT_14", "SHARED_dialogtextmessage", null, null, 0, null);
        // Dialog button
        theme.setThemeLink("DIALOG_BUTTON", "MAIN_MENUBAR_BUTTON");
        // DIALOG_BUTTON links to the menu bar button and then sets its own height and width with
        // the same dimension keys that button uses.
        theme.setDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_NORMAL");

        // Main Menu Drop Shadow
        theme.setStringValue("MAIN_MENUBAR_SHADOW", shadow);
        // The shadow element holds the Shadow setting's key as its value and DIMEN_8 as its size.
        theme.setDimensionReference("MAIN_MENUBAR_SHADOW", "PROPERTY_SIZE", "DIMEN_8");

        // EditText
        theme.setThemeLink("EDITTEXT", "FIELD_EDITTEXT");

        // Side menu text
        theme.setTextFormatting("SLIDER_MENUBAR_TEXT", "DIMEN_FONT_10", "SHARED_SideMenuBarText", null, null, 0, null);

        // Slider menu background and button
        theme.setBackground("SLIDER_BACKGROUND", "SHARED_sliderbg", "VALUE_COLOR");
        theme.setBackground("SLIDER_MENUBAR_BACKGROUND", "SHARED_slidermenubg", "VALUE_COLOR");
        theme.setTextFormatting("SLIDER_MENUBAR_BUTTON", "DIMEN_FONT_12", "SHARED_SideMenuBarText", null, null, 0, null);
        // Slider buttons use the plain high/mid/low shader in the normal state and the two-layer
        // drawable in the active state.
        theme.setStateBackgroundSimple("SLIDER_MENUBAR_BUTTON", "STATE_NORMAL", "SHARED_COMPONENT_GRADIENT_0", "VALUE_SHADER_GRADIENT_LINEAR");
        theme.setStateBackgroundSimple("SLIDER_MENUBAR_BUTTON", "STATE_ACTIVE", "SHARED_COMPONENT_GRADIENT_1", "VALUE_LAYERED_DRAWABLE");

        // Slider dropshadow
        theme.setStringValue("SLIDER_DIVIDE_DROPSHADOW_SIZE", "DIMEN_10");
        // Fades left to right from the Shadow setting to transparent. Its size key is stored on
        // the line before.
        theme.setGradientBackground("SLIDER_DIVIDE_DROPSHADOW", "GRADIENT_LR", new String[] {
                "SHARED_slidershadow",
                ThemeManager.transparentColor
        }, null, null, null);

        // Popup Menu
        theme.setTextFormatting("MENUPOPUP_TITLE_TEXT", "DIMEN_FONT_12", "SHARED_PopupTitleText", null, null, 1, null);
        // The background value names its own element key as a layered drawable. The layers added
        // next are attached under that same key.
        theme.setBackground("MENUPOPUP_BACKGROUND_BG", "MENUPOPUP_BACKGROUND_BG", "VALUE_LAYERED_DRAWABLE");
        // Background Base
        theme.addDrawableLayer("MENUPOPUP_BACKGROUND_BG", "DRAWABLE_SHADOW_LIGHT", "VALUE_RESOURCE", new String[] {
                "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"
        }, 1);
        // Background nest 1
        theme.addDrawableLayer("MENUPOPUP_BACKGROUND_BG", "MENUPOPUP_BACKGROUND_BG" + ":INDEX_1", "VALUE_GRADIENT", new String[] {
                "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_20"
        }, 1);
        // Layer 1 fills with the popup background and places ThemeManager's dark grey in the
        // second slot of the array that starts with DIMEN_1.
        theme.setGradientBackground("MENUPOPUP_BACKGROUND_BG" + ":INDEX_1", "GRADIENT_TB", new String[] {
                "SHARED_PopupBG",
                "SHARED_PopupBG"
        }, null, new String[] {
                "DIMEN_1",
                ThemeManager.darkGreyColor
        }, "DIMEN_0");

        // Button
        theme.setTextFormatting("MENUPOPUP_BUTTON", "DIMEN_FONT_12", "SHARED_PopupButtonText", null, null, 0, null);
        // Popup buttons use the same pattern as slider buttons: a shader in the normal state and a
        // layered drawable in the active state.
        theme.setStateBackgroundSimple("MENUPOPUP_BUTTON", "STATE_NORMAL", "SHARED_COMPONENT_GRADIENT_3", "VALUE_SHADER_GRADIENT_LINEAR");
        theme.setStateBackgroundSimple("MENUPOPUP_BUTTON", "STATE_ACTIVE", "SHARED_COMPONENT_GRADIENT_4", "VALUE_LAYERED_DRAWABLE");

        // Fields
        theme.setPadding("FIELD_BACKGROUND", new String[] {
                "DIMEN_15", "DIMEN_0", "DIMEN_15", "DIMEN_0"
        });
        theme.setMargin("FIELD_TITLE_CONTAINER", new String[] {
                "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_1"
        });
        // Title container uses Primary B, with DIMEN_1 in the fourth margin slot.
        theme.setBackground("FIELD_TITLE_CONTAINER", "SHARED_fieldtitlecontainer", "VALUE_COLOR");

        theme.setPadding("FIELD_TITLE", new String[] {
                "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5"
        });
        theme.setTextFormatting("FIELD_TITLE", "DIMEN_FONT_16", "SHARED_fieldtitle", null, null, 0, null);

        theme.setPadding("FIELD_LABEL", new String[] {
                "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_2"
        });
        theme.setTextFormatting("FIELD_LABEL", "DIMEN_FONT_16", "SHARED_fieldlabel", null, null, 0, null);

        theme.setPadding("FIELD_INFO", new String[] {
                "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5"
        });
        // Field info uses the smallest field font, 10, with the description colour.
        theme.setTextFormatting("FIELD_INFO", "DIMEN_FONT_10", "SHARED_fielddesc", null, null, null, null);

        theme.setPadding("FIELD_VALUE", new String[] {
                "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5"
        });
        theme.setTextFormatting("FIELD_VALUE", "DIMEN_FONT_12", "SHARED_fieldvalue", null, null, null, null);

        // Field popups link their divider, background, foreground and buttons to the MENUPOPUP_
        // entries, so restyling the menu popup carries over.
        theme.setThemeLink("FIELD_POPUP_DIVIDER", "MENUPOPUP_BUTTON_DIVIDER");
        theme.setDimensionReference("FIELD_POPUP_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setThemeLink("FIELD_POPUP_BG", "MENUPOPUP_BACKGROUND_BG");
        theme.setThemeLink("FIELD_POPUP_FG", "MENUPOPUP_BACKGROUND_FG");
        theme.setThemeLink("FIELD_POPUP_BUTTON", "MENUPOPUP_BUTTON");
        theme.setThemeLink("FIELD_BUTTON", "MAIN_MENUBAR_BUTTON");
        theme.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_SMALL");

        // Field outliers
        theme.setThemeLink("FIELD_POPUP_DIVIDER", "MENUPOPUP_BUTTON_DIVIDER");
        theme.setDimensionReference("FIELD_POPUP_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setThemeLink("FIELD_POPUP_BG", "MENUPOPUP_BACKGROUND_BG");
        theme.setThemeLink("FIELD_POPUP_FG", "MENUPOPUP_BACKGROUND_FG");
        theme.setThemeLink("FIELD_POPUP_BUTTON", "MENUPOPUP_BUTTON");

        // Text
        theme.setMargin("FIELD_EDITTEXT", new String[] {
                "DIMEN_0", "DIMEN_10", "DIMEN_0", "DIMEN_10"
        });
        theme.setPadding("FIELD_EDITTEXT", new String[] {
                "DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"
        });
        theme.setTextFormatting("FIELD_EDITTEXT", "DIMEN_FONT_12", "SHARED_fieldEditText", null, null, null, null);
        // Text states and background tint use the same two keys, normal then active.
        theme.setTextStates("FIELD_EDITTEXT", "SHARED_fieldEditText", "SHARED_fieldEditTextActive");
        // Edittext Drawable & Filter & Selected State
        theme.setStateBackground("FIELD_EDITTEXT", "STATE_NORMAL", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", "SHARED_fieldEditText",
                "FILTER_MULTIPLY");
        // The active tint reuses the normal drawable with the active text colour, so the underline
        // and the text change together.
        theme.setStateBackground("FIELD_EDITTEXT", "STATE_ACTIVE", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", "SHARED_fieldEditTextActive",
                "FILTER_MULTIPLY");

        // Button
        theme.setThemeLink("FIELD_BUTTON", "MAIN_MENUBAR_BUTTON");
        theme.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_SMALL");

        // Field List View
        theme.setBackground("FIELD_LISTVIEW_DIVIDER", ThemeManager.blackColor, "VALUE_COLOR");
        // A black divider one DIMEN_1 tall.
        theme.setDimensionReference("FIELD_LISTVIEW_DIVIDER", "PROPERTY_SIZE_HEIGHT", "DIMEN_1");
        // The line between a dialog's title, content and buttons (MessageDialog2, the passcode form).
        theme.setBackground("DIALOG_DIVIDER", ThemeManager.blackColor, "VALUE_COLOR");
        theme.setDimensionReference("DIALOG_DIVIDER", "PROPERTY_SIZE_HEIGHT", "DIMEN_1");
        // The mark over a selected row (DataListAdapter): a see-through tint that leaves its texts readable.
        theme.setBackground("LISTVIEW_SELECTEDSTATE_SELECTED", "#664081ff", "VALUE_COLOR");
        // Field list containers use the SHARED_COMPONENT_05 gradient. FIELD_CONTAINER and
        // FIELD_IMAGE_CONTAINER link to this entry just below.
        theme.setBackground("FIELD_LISTVIEW_CONTAINER", "SHARED_COMPONENT_05", "VALUE_GRADIENT");
        theme.setMargin("FIELD_LISTVIEW_CONTAINER", new String[] {
                "DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"
        });
        theme.setThemeLink("FIELD_LISTVIEW_BUTTON", "MAIN_MENUBAR_BUTTON");

        theme.setThemeLink("FIELD_CONTAINER", "FIELD_LISTVIEW_CONTAINER");
        theme.setThemeLink("FIELD_IMAGE_CONTAINER", "FIELD_LISTVIEW_CONTAINER");

        // Valuetrigger Field
        theme.setPadding("FIELD_VALUETRIGGER", new String[] {
                "DIMEN_25", "DIMEN_5", "DIMEN_25", "DIMEN_5"
        });
        // Value triggers use the field edit text colour with style argument 1.
        theme.setTextFormatting("FIELD_VALUETRIGGER", "DIMEN_FONT_12", "SHARED_fieldEditText", null, null, 1, null);
        // Text State
        theme.setStateBackground("FIELD_VALUETRIGGER", "STATE_NORMAL", "DRAWABLE_VALUETRIGGER_NORMAL", "VALUE_RESOURCE", "SHARED_fieldvalue",
                "FILTER_MULTIPLY");
        // In the active state the trigger drawable is tinted with Accent A through
        // SHARED_highlightActionNormal. In the normal state it uses the field value colour.
        theme.setStateBackground("FIELD_VALUETRIGGER", "STATE_ACTIVE", "DRAWABLE_VALUETRIGGER_NORMAL", "VALUE_RESOURCE", "SHARED_highlightActionNormal",
                "FILTER_MULTIPLY");

        // Switch
        theme.setMargin("FIELD_SWITCH", new String[] {
                "DIMEN_10", "DIMEN_0", "DIMEN_10", "DIMEN_0"
        });
        theme.setDimensionReference("FIELD_SWITCH", "PROPERTY_SIZE_HEIGHT", "DIMEN_SWITCH_HEIGHT");
        theme.setDimensionReference("FIELD_SWITCH", "PROPERTY_SIZE_WIDTH", "DIMEN_SWITCH_WIDTH");

        // The array mixes hex literals, the Accent A key and a dimension key, so its entries may
        // be literals or key names.
        theme.setStringArrayProperty("FIELD_SWITCH", new String[] {
                "#777777",
                "#555555",
                "#555555",
                accentPrimary,
                "DIMEN_2"
        }, "PROPERTY_ACTION_SWITCH_SETTINGS");
        // Seekbar
        theme.setDimensionReference("FIELD_SEEKBAR", "PROPERTY_SIZE_HEIGHT", "DIMEN_SWITCH_HEIGHT");
        theme.setDimensionReference("FIELD_SEEKBAR", "PROPERTY_SIZE_WIDTH", "DIMEN_MATCH");

        // Every colour here is a literal, so the seekbar does not follow any user colour setting.
        theme.setStringArrayProperty("FIELD_SEEKBAR", new String[] {
                "#777777",
                "#2199ba",
                "#555555",
                "#34aadc",
                "DIMEN_2"
        }, "PROPERTY_ACTION_SEEKBAR_SETTINGS");

        // Checkbox
        theme.setTextStates("FIELD_CHECKBOX_TEXT", "SHARED_fieldToggleOffText", "SHARED_fieldToggleOnText");

        theme.setMargin("FIELD_CHECKBOX", new String[] {
                "DIMEN_10", "DIMEN_0", "DIMEN_10", "DIMEN_0"
        });

        // The checkbox is square, DIMEN_30 on each side.
        theme.setDimensionReference("FIELD_CHECKBOX", "PROPERTY_SIZE_HEIGHT", "DIMEN_30");
        theme.setDimensionReference("FIELD_CHECKBOX", "PROPERTY_SIZE_WIDTH", "DIMEN_30");

        // The off and on states use the two layered drawables built above, SHARED_COMPONENT_08 and
        // SHARED_COMPONENT_09.
        theme.setStateBackgroundSimple("FIELD_CHECKBOX", "STATE_NORMAL", "SHARED_COMPONENT_08", "VALUE_LAYERED_DRAWABLE");
        theme.setStateBackgroundSimple("FIELD_CHECKBOX", "STATE_ACTIVE", "SHARED_COMPONENT_09", "VALUE_LAYERED_DRAWABLE");

        /*
         * LISTVIEW COMPONENT SETTINGS
         */

        // Message Summary
        theme.setLayoutLink("LISTVIEW_MESSAGES_SUMMARY:LAYOUT", "LAYOUT_ITEM_SUMMARY_A");
        theme.setBackground("LISTVIEW_MESSAGES_SUMMARY" + ":CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
        // Binds RES_CELL_BACKGROUND to the suffix of the element styled on the line before.
        // Element keys are the list key plus such a suffix.
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        // Image
        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY" + ":IMAGE_A", new String[] {
                "DIMEN_5", "DIMEN_15", "DIMEN_0", "DIMEN_15"
        });
        // Border width 2 and rounding 200 are repeated for VISUAL_STATE_A, so the alternate state
        // keeps the same shape and only the border colour changes.
        theme.setIntProperty("LISTVIEW_MESSAGES_SUMMARY" + ":IMAGE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        theme.setIntProperty("LISTVIEW_MESSAGES_SUMMARY" + ":IMAGE_A" + ":VISUAL_STATE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        theme.setIntProperty("LISTVIEW_MESSAGES_SUMMARY" + ":IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        theme.setIntProperty("LISTVIEW_MESSAGES_SUMMARY" + ":IMAGE_A" + ":VISUAL_STATE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        theme.setStringProperty("LISTVIEW_MESSAGES_SUMMARY" + ":IMAGE_A", "SHARED_TextPrimary", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        theme.setStringProperty("LISTVIEW_MESSAGES_SUMMARY" + ":IMAGE_A" + ":VISUAL_STATE_A", "SHARED_highlightActionNormal", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        // Each suffix given a :VISUAL_STATE_A variant in this file is also passed to
        // addVisualStateElement with its list key. A new variant should get the same call as its
        // siblings.
        theme.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":IMAGE_A");
        theme.setDimensionReference("LISTVIEW_MESSAGES_SUMMARY" + ":IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_75");
        theme.setDimensionReference("LISTVIEW_MESSAGES_SUMMARY" + ":IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_75");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_IMAGE_A", ":IMAGE_A");

        // Container (FADED UNDERLINE)
        theme.setMargin("LISTVIEW_MESSAGES_SUMMARY" + ":CONTAINER_A", new String[] {
                "DIMEN_0", "DIMEN_10", "DIMEN_10", "DIMEN_0"
        });
        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY" + ":CONTAINER_A", new String[] {
                "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_10"
        });
        // Row containers use the faded-underline shader: three transparent stops, then
        // SHARED_divideMain.
        theme.setBackground("LISTVIEW_MESSAGES_SUMMARY" + ":CONTAINER_A", "SHARED_fadedUnderline", "VALUE_SHADER_GRADIENT_LINEAR");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_CONTAINER_A", ":CONTAINER_A");

        // Text A
        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY" + ":TEXT_A", new String[] {
                "DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2"
        });
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY" + ":TEXT_A", "DIMEN_FONT_18", "SHARED_TextPrimary", null, null,
                0, null);
        // The alternate state keeps font 18 but switches to Accent A and passes 2 where the normal
        // state passes 0.
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY" + ":TEXT_A" + ":VISUAL_STATE_A", "DIMEN_FONT_18", "SHARED_highlightActionNormal", null, null,
                2, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_A", ":TEXT_A");

        // Text B
        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY" + ":TEXT_B", new String[] {
                "DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2"
        });
        // The second line is font 10 in the secondary text colour. In the alternate state it
        // switches to the primary text colour.
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY" + ":TEXT_B", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY" + ":TEXT_B" + ":VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_TextPrimary", null, null,
                null, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_B", ":TEXT_B");

        // Text C
        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY" + ":TEXT_C", new String[] {
                "DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2"
        });
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY" + ":TEXT_C", "DIMEN_FONT_14", "SHARED_Textsecondary", null, null, null, null);
        // The third line turns primary-coloured with style 1 in the alternate state.
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY" + ":TEXT_C" + ":VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextPrimary", null, null,
                1, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_C");
        theme.setIntProperty("LISTVIEW_MESSAGES_SUMMARY" + ":TEXT_C", 0, "PROPERTY_ACTION_TEXT_MAX_LINES");
        theme.setIntProperty("LISTVIEW_MESSAGES_SUMMARY" + ":TEXT_C", 1, "PROPERTY_ACTION_TEXT_ELIPSIS");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_C", ":TEXT_C");

        // Message Summary in Slide Menu
        theme.setLayoutLink("LISTVIEW_MESSAGES_SUMMARY_SIDE:LAYOUT", "LAYOUT_ITEM_HORIZ_2");
        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE" + ":CELL_BACKGROUND", new String[] {
                "DIMEN_0", "DIMEN_1", "DIMEN_0", "DIMEN_1"
        });
        // Side summary rows use SHARED_listViewSepDefault, the same separator gradient as
        // LISTVIEW_DEFAULT cells.
        theme.setBackground("LISTVIEW_MESSAGES_SUMMARY_SIDE" + ":CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE" + ":TEXT_A", new String[] {
                "DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"
        });
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE" + ":TEXT_A", "DIMEN_FONT_14", "SHARED_TextNormalSide", null, null, 0, null);
        // Selected side rows switch to the Accent A text colour with style 1.
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE" + ":TEXT_A" + ":VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextHighlightSide", null, null,
                1, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY_SIDE", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_ITEM_A", ":TEXT_A");

        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE" + ":TEXT_B", new String[] {
                "DIMEN_0", "DIMEN_10", "DIMEN_10", "DIMEN_10"
        });
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE" + ":TEXT_B", "DIMEN_FONT_10", "SHARED_TextNormalSide", null, null, null, null);
        // Only the colour changes between the two states. Font 10 and the null style stay the
        // same.
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE" + ":TEXT_B" + ":VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_TextHighlightSide", null, null, null, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY_SIDE", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_ITEM_B", ":TEXT_B");

        // Person Bar
        theme.setThemeLink("PERSONBAR_BACKGROUND", "MAIN_MENUBAR_TOP");

        // Chat Header View

        theme.setLayoutLink("HEADERVIEW_CHAT:LAYOUT", "LAYOUT_ROW_ADV_HORIZONTAL_2_IMG");

        theme.setPadding("HEADERVIEW_CHAT" + ":IMAGE_A", new String[] {
                "DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2"
        });
        // Border width 1 and rounding 200. The colour is an int from Color.parseColor: #45000000
        // has alpha 0x45, 69 of 255, about 27% black. List images instead pass a colour key
        // through setStringProperty.
        theme.setIntProperty("HEADERVIEW_CHAT" + ":IMAGE_A", 1, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        theme.setIntProperty("HEADERVIEW_CHAT" + ":IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        theme.setIntProperty("HEADERVIEW_CHAT" + ":IMAGE_A", Color.parseColor("#45000000"), "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        // Height and width both use DIMEN_BUTTON_HEIGHT_NORMAL, so the header image is square.
        theme.setDimensionReference("HEADERVIEW_CHAT" + ":IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setDimensionReference("HEADERVIEW_CHAT" + ":IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_HEIGHT_NORMAL");

        theme.setBackground("HEADERVIEW_CHAT" + ":CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");

        theme.setPadding("HEADERVIEW_CHAT" + ":TEXT_A", new String[] {
                "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"
        });
        // All four header texts use SHARED_headerText, the same three-float array and #88000000,
        // with font sizes 16, 14, 12 and 12.
        theme.setTextFormatting("HEADERVIEW_CHAT" + ":TEXT_A", "DIMEN_FONT_16", "SHARED_headerText", new float[] {
                2, 0, -2
        }, "#88000000", 0, null);

        theme.setPadding("HEADERVIEW_CHAT" + ":TEXT_B", new String[] {
                "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"
        });
        theme.setTextFormatting("HEADERVIEW_CHAT" + ":TEXT_B", "DIMEN_FONT_14", "SHARED_headerText", new float[] {
                2, 0, -2
        }, "#88000000", 0, null);

        theme.setPadding("HEADERVIEW_CHAT" + ":TEXT_C", new String[] {
                "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"
        });
        theme.setTextFormatting("HEADERVIEW_CHAT" + ":TEXT_C", "DIMEN_FONT_12", "SHARED_headerText", new float[] {
                2, 0, -2
        }, "#88000000", 0, null);

        theme.setPadding("HEADERVIEW_CHAT" + ":TEXT_D", new String[] {
                "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"
        });
        theme.setTextFormatting("HEADERVIEW_CHAT" + ":TEXT_D", "DIMEN_FONT_12", "SHARED_headerText", new float[] {
                2, 0, -2
        }, "#88000000", 0, null);

        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_A", ":TEXT_A");

        // The six RES_ITEM keys map onto four texts: A to TEXT_A; B, C and D to TEXT_B; E to
        // TEXT_C; F to TEXT_D.
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_B", ":TEXT_B");
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_C", ":TEXT_B");
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_D", ":TEXT_B");

        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_E", ":TEXT_C");
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_F", ":TEXT_D");

        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_IMAGE_A", ":IMAGE_A");
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        // Messages Chat View
        theme.setLayoutLink("LISTVIEW_MESSAGES_CHAT:LAYOUT", "LAYOUT_ROW_ADV_CHAT_EX");

        theme.setMargin("LISTVIEW_MESSAGES_CHAT" + ":CELL_BACKGROUND", new String[] {
                "DIMEN_0", "DIMEN_4", "DIMEN_0", "DIMEN_4"
        });
        theme.setBackground("LISTVIEW_MESSAGES_CHAT" + ":CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");

        // CONTAINER_B
        theme.setPadding("LISTVIEW_MESSAGES_CHAT" + ":CONTAINER_B", new String[] {
                "DIMEN_4", "DIMEN_4", "DIMEN_4", "DIMEN_4"
        });
        // The default bubble uses the chat B gradient and the alternate state the chat A gradient.
        // The text formats below switch in step with it.
        theme.setBackground("LISTVIEW_MESSAGES_CHAT" + ":CONTAINER_B", "SHARED_COMPONENT_07", "VALUE_GRADIENT");
        theme.setBackground("LISTVIEW_MESSAGES_CHAT" + ":CONTAINER_B" + ":VISUAL_STATE_A", "SHARED_COMPONENT_06", "VALUE_GRADIENT");
        theme.setMargin("LISTVIEW_MESSAGES_CHAT" + ":CONTAINER_B", new String[] {
                "DIMEN_0", "DIMEN_15", "DIMEN_0", "DIMEN_0"
        });

        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":CONTAINER_B");

        theme.setPadding("LISTVIEW_MESSAGES_CHAT" + ":CONTAINER_A", new String[] {
                "DIMEN_50", "DIMEN_0", "DIMEN_5", "DIMEN_4"
        });
        // Padding and alignment mirror between the two states. The first and third padding entries
        // swap, so the DIMEN_50 gap follows the alignment side.
        theme.setAlignment("LISTVIEW_MESSAGES_CHAT:CONTAINER_A", 11, "UNIT_ALIGN_RELATIVE"); // RelativeLayout.ALIGN_PARENT_RIGHT
        theme.setPadding("LISTVIEW_MESSAGES_CHAT" + ":CONTAINER_A" + ":VISUAL_STATE_A", new String[] {
                "DIMEN_5", "DIMEN_0", "DIMEN_50", "DIMEN_4"
        });
        theme.setAlignment("LISTVIEW_MESSAGES_CHAT:CONTAINER_A" + ":VISUAL_STATE_A", 9, "UNIT_ALIGN_RELATIVE"); // RelativeLayout.ALIGN_PARENT_LEFT
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":CONTAINER_A");

        // Links to the header image for its border settings, then overrides padding and sets its
        // own DIMEN_75 size.
        theme.setThemeLink("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "HEADERVIEW_CHAT:IMAGE_A");
        theme.setPadding("LISTVIEW_MESSAGES_CHAT" + ":IMAGE_A", new String[] {
                "DIMEN_4", "DIMEN_15", "DIMEN_6", "DIMEN_0"
        });
        theme.setDimensionReference("LISTVIEW_MESSAGES_CHAT" + ":IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_75");
        theme.setDimensionReference("LISTVIEW_MESSAGES_CHAT" + ":IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_75");

        theme.setPadding("LISTVIEW_MESSAGES_CHAT" + ":TEXT_A", new String[] {
                "DIMEN_10", "DIMEN_2", "DIMEN_10", "DIMEN_2"
        });
        // Message text uses chat B text in the default state and chat A text in the alternate
        // state, matching the bubble backgrounds.
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT" + ":TEXT_A", "DIMEN_FONT_14", "SHARED_TextPrimary_chatB", null, null, null, null);
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT" + ":TEXT_A" + ":VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextPrimary_chatA", null, null, null, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_A");

        theme.setPadding("LISTVIEW_MESSAGES_CHAT" + ":TEXT_B", new String[] {
                "DIMEN_10", "DIMEN_2", "DIMEN_10", "DIMEN_2"
        });
        // The secondary chat line is font 8, the smallest in this file, with colours switching
        // between chat B and chat A.
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT" + ":TEXT_B", "DIMEN_FONT_8", "SHARED_Textsecondary_chatB", null, null, null, null);
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT" + ":TEXT_B" + ":VISUAL_STATE_A", "DIMEN_FONT_8", "SHARED_Textsecondary_chatA", null, null, null, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_B");

        theme.setPadding("LISTVIEW_MESSAGES_CHAT" + ":TEXT_C", new String[] {
                "DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2"
        });
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT" + ":TEXT_C", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
        // Both states format TEXT_C identically, yet the suffix is still registered as a
        // visual-state element below.
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT" + ":TEXT_C" + ":VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_C");

        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_A", ":TEXT_A");
        // RES_ITEM_B and RES_ITEM_C share TEXT_C, and RES_ITEM_D through RES_ITEM_F share TEXT_B.
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_B", ":TEXT_C");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_C", ":TEXT_C");

        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_D", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_E", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_F", ":TEXT_B");

        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_IMAGE_A", ":IMAGE_A");
        // Both image keys map to the single IMAGE_A element.
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_IMAGE_B", ":IMAGE_A");

        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CONTAINER_A", ":CONTAINER_A");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CONTAINER_B", ":CONTAINER_B");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");
        // The pictures in a message's bubble (view_item_collections).
        theme.setDimensionReference("COLLECTION_WIDGET_MULTI", "PROPERTY_SIZE_WIDTH", "DIMEN_150");
        // Pictures inside a bubble use DIMEN_150 for width and DIMEN_100 for height.
        theme.setDimensionReference("COLLECTION_WIDGET_MULTI", "PROPERTY_SIZE_HEIGHT", "DIMEN_100");

        // Messages Chat View (Slide Menu)
        theme.setLayoutLink("LISTVIEW_MESSAGES_CHAT_SIDE:LAYOUT", "LAYOUT_ITEM_HORIZ_2_IMG");

        theme.setMargin("LISTVIEW_MESSAGES_CHAT_SIDE" + ":IMAGE_A", new String[] {
                "DIMEN_10", "DIMEN_5", "DIMEN_5", "DIMEN_5"
        });
        theme.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE" + ":IMAGE_A", new String[] {
                "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"
        });
        // Same border width, rounding and state-dependent colour as summary rows, but with a
        // DIMEN_40 square image.
        theme.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE" + ":IMAGE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        theme.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE" + ":IMAGE_A" + ":VISUAL_STATE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        theme.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE" + ":IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        theme.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE" + ":IMAGE_A" + ":VISUAL_STATE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        theme.setStringProperty("LISTVIEW_MESSAGES_CHAT_SIDE" + ":IMAGE_A", "SHARED_TextPrimary", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        theme.setStringProperty("LISTVIEW_MESSAGES_CHAT_SIDE" + ":IMAGE_A" + ":VISUAL_STATE_A", "SHARED_highlightActionNormal", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT_SIDE", ":IMAGE_A");
        theme.setDimensionReference("LISTVIEW_MESSAGES_CHAT_SIDE" + ":IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_40");
        theme.setDimensionReference("LISTVIEW_MESSAGES_CHAT_SIDE" + ":IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_40");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_IMAGE_A", ":IMAGE_A");

        theme.setBackground("LISTVIEW_MESSAGES_CHAT_SIDE" + ":CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");
        theme.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE" + ":TEXT_A", new String[] {
                "DIMEN_5", "DIMEN_10", "DIMEN_5", "DIMEN_5"
        });
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE" + ":TEXT_A", "DIMEN_FONT_12", "SHARED_TextNormalSide", null, null, 0, null);
        // The alternate state enlarges the first line from font 12 to 14 and switches to Accent A.
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE" + ":TEXT_A" + ":VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextHighlightSide", null, null,
                1, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT_SIDE", ":TEXT_A");

        // TEXT_B has no alternate-state variant, so it keeps the normal side text colour in both
        // states.
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE" + ":TEXT_B", "DIMEN_FONT_10", "SHARED_TextNormalSide", null, null, null, null);
        theme.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE" + ":TEXT_B", new String[] {
                "DIMEN_5", "DIMEN_10", "DIMEN_5", "DIMEN_5"
        });

        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_ITEM_A", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_ITEM_B", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_IMAGE_A", ":IMAGE_A");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        // Theme Listviews
        theme.setLayoutLink("LISTVIEW_THEMES:LAYOUT", "LAYOUT_ROW_ADV_6_IMG");
        // Theme previews are DIMEN_200 tall and DIMEN_100 wide. The list then links to
        // LISTVIEW_DEFAULT.
        theme.setDimensionReference("LISTVIEW_THEMES:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_200");
        theme.setDimensionReference("LISTVIEW_THEMES:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_100");
        theme.setResKeyMapping("LISTVIEW_THEMES", "RES_IMAGE_A", ":IMAGE_A");
        theme.setThemeLink("LISTVIEW_THEMES", "LISTVIEW_DEFAULT");

        // Messagebox Listviews
        theme.setLayoutLink("LISTVIEW_MESSAGEBOXES:LAYOUT", "LAYOUT_ROW_ADV_4");
        theme.setThemeLink("LISTVIEW_MESSAGEBOXES", "LISTVIEW_DEFAULT");

        // Filter Listviews
        theme.setLayoutLink("LISTVIEW_FILTERS:LAYOUT", "LAYOUT_ITEM_QUAD_4");
        theme.setThemeLink("LISTVIEW_FILTERS", "LISTVIEW_DEFAULT");
        // The rows of lists with no text keys of their own (rules, upgrades, ...) in the primary text colour.
        theme.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_A", ":TEXT_A");
        // LISTVIEW_DEFAULT sends all six RES_ITEM keys to TEXT_A, so any list linked to it shows
        // every text slot in one style.
        theme.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_B", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_C", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_D", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_E", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_F", ":TEXT_A");
        // The font argument is null, so this sets only the primary text colour.
        theme.setTextFormatting("LISTVIEW_DEFAULT:TEXT_A", null, "SHARED_TextPrimary", null, null, null, null);

        // People Phones Listviews
        theme.setLayoutLink("LISTVIEW_PEOPLE_PHONES:LAYOUT", "LAYOUT_ITEM_VERT_3_IMG");

        theme.setTextFormatting("LISTVIEW_PEOPLE_PHONES" + ":TEXT_A", "DIMEN_FONT_16", "SHARED_TextPrimary", null, null, null, null);
        theme.setPadding("LISTVIEW_PEOPLE_PHONES" + ":TEXT_A", new String[] {
                "DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2"
        });

        theme.setTextFormatting("LISTVIEW_PEOPLE_PHONES" + ":TEXT_B", "DIMEN_FONT_12", "SHARED_TextPrimary", null, null, null, null);
        theme.setPadding("LISTVIEW_PEOPLE_PHONES" + ":TEXT_B", new String[] {
                "DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2"
        });

        theme.setTextFormatting("LISTVIEW_PEOPLE_PHONES" + ":TEXT_C", "DIMEN_FONT_12", "SHARED_TextPrimary", null, null, null, null);
        theme.setPadding("LISTVIEW_PEOPLE_PHONES" + ":TEXT_C", new String[] {
                "DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2"
        });

        // Three text slots map one-to-one onto TEXT_A, TEXT_B and TEXT_C.
        theme.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_A", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_B", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_C", ":TEXT_C");

        theme.setBackground("LISTVIEW_PEOPLE_PHONES" + ":CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
        // The link to LISTVIEW_DEFAULT comes after this list's own entries.
        theme.setThemeLink("LISTVIEW_PEOPLE_PHONES", "LISTVIEW_DEFAULT");

        // People Account Listviews
        theme.setLayoutLink("LISTVIEW_PEOPLE:LAYOUT", "LAYOUT_ROW_ADV_VERTICAL_2_IMG");
        theme.setThemeLink("LISTVIEW_PEOPLE", "LISTVIEW_DEFAULT");

        // Action Listviews
        theme.setLayoutLink("LISTVIEW_ACTIONS:LAYOUT", "LAYOUT_ROW_ADV_6");
        theme.setThemeLink("LISTVIEW_ACTIONS", "LISTVIEW_DEFAULT");

        // Schedule Sms Listviews
        theme.setLayoutLink("LISTVIEW_SCHEDULE_SMS:LAYOUT", "LAYOUT_ROW_ADV_4");
        theme.setThemeLink("LISTVIEW_SCHEDULE_SMS", "LISTVIEW_DEFAULT");

        // Embeded Messages
        theme.setLayoutLink("LISTVIEW_EMBEDED:LAYOUT", "LAYOUT_ROW_ADV_6");

        theme.setBackground("LISTVIEW_EMBEDED" + ":CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
        theme.setBackground("LISTVIEW_EMBEDED" + ":CELL_FOREGROUND", ThemeManager.transparentColor, "VALUE_COLOR");

        // The first embedded line is font 20. The others are font 8 in the secondary embedded
        // colour.
        theme.setTextFormatting("LISTVIEW_EMBEDED" + ":TEXT_A", "DIMEN_FONT_20", "SHARED_TextNormalEmbeded", null, null, null, null);
        theme.setPadding("LISTVIEW_EMBEDED" + ":TEXT_A", new String[] {
                "DIMEN_10", "DIMEN_5", "DIMEN_5", "DIMEN_5"
        });

        theme.setTextFormatting("LISTVIEW_EMBEDED" + ":TEXT_B", "DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded", null, null, null, null);
        theme.setPadding("LISTVIEW_EMBEDED" + ":TEXT_B", new String[] {
                "DIMEN_15", "DIMEN_0", "DIMEN_10", "DIMEN_5"
        });

        theme.setTextFormatting("LISTVIEW_EMBEDED" + ":TEXT_C", "DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded", null, null, null, null);
        theme.setPadding("LISTVIEW_EMBEDED" + ":TEXT_C", new String[] {
                "DIMEN_15", "DIMEN_0", "DIMEN_10", "DIMEN_5"
        });

        theme.setTextFormatting("LISTVIEW_EMBEDED" + ":TEXT_D", "DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded", null, null, null, null);
        theme.setPadding("LISTVIEW_EMBEDED" + ":TEXT_D", new String[] {
                "DIMEN_15", "DIMEN_0", "DIMEN_10", "DIMEN_5"
        });

        // Embedded rows map A to TEXT_A, B to D onto TEXT_B, and E and F onto TEXT_D.
        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_A", ":TEXT_A");

        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_B", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_C", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_D", ":TEXT_B");

        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_E", ":TEXT_D");
        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_F", ":TEXT_D");

        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");
        theme.setThemeLink("LISTVIEW_EMBEDED", "LISTVIEW_DEFAULT");

        // Embeded Emoticons

        theme.setLayoutLink("LISTVIEW_EMOTICONS:LAYOUT", "LAYOUT_ROW_ADV_IMG");
        theme.setThemeLink("LISTVIEW_EMOTICONS", "LISTVIEW_DEFAULT");

        // Setup Animations
        theme.setIntValue("ANIMATION_POPUP_ANIM_IN", R.anim.anim_menu_fade_in);
        // Each animation is stored as an R.anim resource id int beside a long duration: popup 200
        // in and 175 out.
        theme.setLongValue("ANIMATION_POPUP_TIME_IN", 200L);
        theme.setIntValue("ANIMATION_POPUP_ANIM_OUT", R.anim.anim_menu_fade_out);
        theme.setLongValue("ANIMATION_POPUP_TIME_OUT", 175L);

        theme.setIntValue("ANIMATION_FADER_ANIM_IN", R.anim.anim_fade_in);
        // The fader runs 500 in and 200 out. These keys are separate from the POPUP_FADER
        // animations set earlier.
        theme.setLongValue("ANIMATION_FADER_TIME_IN", 500L);
        theme.setIntValue("ANIMATION_FADER_ANIM_OUT", R.anim.anim_fade_out);
        theme.setLongValue("ANIMATION_FADER_TIME_OUT", 200L);

        // Returns the same ThemeManager it received, which applyProTheme does not read.
        return theme;
    }

}
