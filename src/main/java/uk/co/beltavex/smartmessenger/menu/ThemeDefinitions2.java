/*
 * Fills one ThemeManager with every entry a complete app theme needs: colours, gradients, layered
 * drawables, backgrounds, text formats, sizes, animations and list-row layouts, all stored under
 * string keys. buildSimpleOrangeTheme is the entry point. It first hands the manager to
 * applySharedStyles, which lays down the widget styles in terms of named shared keys, and then
 * assigns the orange palette that those names lead to. Most styles reach a real colour only
 * through a chain of key names, so one palette change moves every widget that points at it. The
 * two methods share the private static key strings, so both must use the exact same names. The
 * same manager instance is changed in place and returned.
 */
package uk.co.beltavex.smartmessenger.menu;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * Holds only static members. Callers go through buildSimpleOrangeTheme, which passes its manager
 * to the private applySharedStyles.
 */
public final class ThemeDefinitions2 {

    /**
     * Expects a non-null manager, because applySharedStyles calls it at once. Returns the same
     * instance it was given, now filled. Shared styles come first and the palette second, so the
     * palette keys the styles name already exist by the time this method returns.
     */
    public static ThemeManager buildSimpleOrangeTheme(ThemeManager themeManager) {
        // applySharedStyles returns its argument unchanged, so this assignment keeps the same
        // object. Many entries it writes point at role keys such as menubarPrimaryTextKey, and
        // those role keys only receive their targets further down in this method.
        themeManager = applySharedStyles(themeManager);
        // The last-but-one argument is the current time in milliseconds, formatted as a decimal
        // string. Each build therefore gets a different value in that slot, even when every colour
        // is the same.
        themeManager.setThemeInfo("Simple Deep Orange", "THEME_SIMPLE_ORANGE", "A minimal very simple theme for customizing", "Jordan Sample", Long.toString(System.currentTimeMillis()), "simple-ORANGE");

        // All five colours are the same #462b0e and sit at stops 0, 0.25, 0.5, 0.75 and 1, so the
        // gradient draws one flat colour across its whole length.
        themeManager.setShaderGradientColors("SHARED_COMPONENT_12", "LGRAD_TYPE_FIT_HEIGHT", new int[]{1},
                new int[]{Color.parseColor("#462b0e"), Color.parseColor("#462b0e"), Color.parseColor("#462b0e"), Color.parseColor("#462b0e"), Color.parseColor("#462b0e"),},
                new float[]{0f, 0.25f, 0.5f, 0.75f, 1f}, "TILE_CLAMP", null);

        // applySharedStyles has already set MAIN_BACKGROUND to SHARED_mainbackground, which itself
        // points at primaryBackgroundKey. This later call names primaryBackgroundKey directly.
        // Both paths end at SHARED_p1, which is #ff5722.
        themeManager.setBackground("MAIN_BACKGROUND", primaryBackgroundKey, "VALUE_COLOR");

        // A labelled entry placed just before the palette colour settings that follow.
        themeManager.addSettingEntry("UI Bars Content", "");
        // Each palette key gets a hex value and a label. These are the colours the rest of the
        // theme derives from. Chain for the top bar: MAIN_MENUBAR_TOP uses SHARED_menuTOP, that
        // gradient uses menubarPrimaryAKey, which points at SHARED_p1, which is #ff5722 here.
        themeManager.setColorSetting(primaryPaletteAKey, "#ff5722", "Primary A", "");
        themeManager.setColorSetting(primaryPaletteBKey, "#dd2c00", "Primary B", "");
        themeManager.setColorSetting(contentPaletteAKey, "#ffffff", "Content A", "");
        themeManager.setColorSetting(contentPaletteBKey, "#dcdcdc", "Content B", "");
        themeManager.setColorSetting(dividePaletteKey, "#666666", "Divide A", "");
        themeManager.setColorSetting(accentPaletteKey, "#ff4081", "Accent A", "");

        // Role keys name palette keys, not colours, so several roles can share one palette entry.
        // menubarPrimaryTextKey, primaryTextAKey, secondaryTextAKey and menubarSecondaryTextKey
        // all lead to SHARED_c1, which is #ffffff.
        themeManager.setSharedColor(menubarPrimaryAKey, primaryPaletteAKey);
        themeManager.setSharedColor(menubarPrimaryBKey, primaryPaletteBKey);
        themeManager.setSharedColor(menubarPrimaryTextKey, contentPaletteAKey);

        // accentPrimaryKey, accentSecondaryKey and feedbackKey all point at SHARED_a1 (#ff4081),
        // so highlights, active menu bar buttons and touch feedback share one accent.
        themeManager.setSharedColor(accentPrimaryKey, accentPaletteKey);
        // SHARED_menuDivide is the edge stop in both the SHARED_menuTOP and SHARED_menuBOTTOM
        // gradients, so through SHARED_d1 it draws the #666666 line on the menu bars.
        themeManager.setSharedColor("SHARED_menuDivide", dividePaletteKey);

        // The secondary bar reads SHARED_p2 (#dd2c00). Through menubarSecondaryKey this colour
        // also reaches the slider menu bar, popup and dialog backgrounds.
        themeManager.setSharedColor(menubarSecondaryKey, primaryPaletteBKey);
        themeManager.setSharedColor(menubarSecondaryTextKey, contentPaletteAKey);

        themeManager.setSharedColor(accentSecondaryKey, accentPaletteKey);

        // feedbackKey is the colour slot in the PROPERTY_ACTION_FEEDBACK arrays that
        // applySharedStyles builds for the slider, menu bar and popup buttons.
        themeManager.setSharedColor(feedbackKey, accentPaletteKey);

        themeManager.setSharedColor(primaryTextAKey, contentPaletteAKey);
        themeManager.setSharedColor(primaryTextBKey, contentPaletteBKey);
        // Through SHARED_sliderbg and SHARED_mainbackground, the slider and the main screen both
        // end on SHARED_p1, #ff5722.
        themeManager.setSharedColor(primaryBackgroundKey, primaryPaletteAKey);

        themeManager.setSharedColor(secondaryTextAKey, contentPaletteAKey);
        themeManager.setSharedColor(secondaryTextBKey, contentPaletteBKey);
        // The slider list background follows this key through SHARED_sliderlistbg, so it ends on
        // SHARED_p2, #dd2c00.
        themeManager.setSharedColor(secondaryBackgroundKey, primaryPaletteBKey);

        // Chat bubble colours are set as settings directly, not through the palette keys. Changing
        // Primary A or B therefore leaves bubbles alone. Bubble A is #283593 and bubble B is
        // #333333, both with #ffffff main text and #e0e0e0 secondary text.
        themeManager.setColorSetting(chatATextAKey, "#ffffff", "ChatA Text A", "");
        themeManager.setColorSetting(chatATextBKey, "#e0e0e0", "ChatA Text B", "");
        themeManager.setColorSetting(chatAColorKey, "#283593", "ChatA BG", "");

        themeManager.setColorSetting(chatBTextAKey, "#ffffff", "ChatB Text A", "");
        themeManager.setColorSetting(chatBTextBKey, "#e0e0e0", "ChatB Text B", "");
        themeManager.setColorSetting(chatBColorKey, "#333333", "ChatB BG", "");

        themeManager.addSettingEntry("Shadow", "");
        // #22000000 is black at alpha 0x22, which is 34 of 255, about 13% opacity.
        // SHARED_slidershadow and the MAIN_MENUBAR_SHADOW entry both name shadowKey.
        themeManager.setColorSetting(shadowKey, "#22000000", "Shadow", "");

        // The faded underline and list separator gradients in applySharedStyles name
        // SHARED_divideMain as a key, and the key's value is given only here: white at alpha 0x22.
        themeManager.setSharedColor("SHARED_divideMain", "#22ffffff");

        // The same instance that came in, now holding shared styles, palette and theme info.
        return themeManager;
    }

    /**
     * Key names shared by both methods. Java runs static field initializers when the class is
     * initialized, before either static method body runs, so placing them after the method does no
     * harm. Renaming one changes the stored key everywhere it is used in this file.
     */
    private static String menubarPrimaryAKey = "SHARED_menubar_primary_A";
    private static String menubarPrimaryBKey = "SHARED_menubar_primary_B";
    private static String menubarPrimaryTextKey = "SHARED_menubar_primary_text";

    private static String menubarSecondaryKey = "SHARED_menubar_secondary";
    private static String menubarSecondaryTextKey = "SHARED_menubar_secondary_text";

    private static String feedbackKey = "SHARED_feedback";

    private static String primaryTextAKey = "SHARED_primary_text_A";
    private static String primaryTextBKey = "SHARED_primary_text_B";
    private static String primaryBackgroundKey = "SHARED_primary_background";

    private static String accentPrimaryKey = "SHARED_accent_primary";

    private static String secondaryTextAKey = "SHARED_secondary_text_A";
    private static String secondaryTextBKey = "SHARED_secondary_text_B";
    private static String secondaryBackgroundKey = "SHARED_secondary_background";

    private static String accentSecondaryKey = "SHARED_accent_secondary";

    /**
     * Chat bubble keys. Text A, text B and the background colour for each of the two bubble
     * styles, as given values in buildSimpleOrangeTheme.
     */
    private static String chatATextAKey = "SHARED_chatA_text_A";
    private static String chatATextBKey = "SHARED_chatA_text_B";
    private static String chatAColorKey = "SHARED_chatA_color";

    private static String chatBTextAKey = "SHARED_chatB_text_A";
    private static String chatBTextBKey = "SHARED_chatB_text_B";
    private static String chatBColorKey = "SHARED_chatB_color";

    /**
     * The five shade keys get fixed greys in applySharedStyles, from #000000 through #333333,
     * #787878 and #aaaaaa to #ffffff, and they do not depend on the palette. The pager colours and
     * the checkbox toggle text use them.
     */
    private static String shadeDarkestKey = "SHARED_shade_darkest";
    private static String shadeDarkKey = "SHARED_shade_dark";
    private static String shadeMidKey = "SHARED_shade_mid";
    private static String shadeLightKey = "SHARED_shade_light";
    private static String shadeLightestKey = "SHARED_shade_lightest";

    /**
     * Holds the shadow colour. SHARED_slidershadow and MAIN_MENUBAR_SHADOW refer to it by name.
     */
    private static String shadowKey = "SHARED_shadow";

    /**
     * The six palette keys. They, the chat keys and shadowKey are the ones buildSimpleOrangeTheme
     * gives values with setColorSetting; role keys only point at them.
     */
    private static String primaryPaletteAKey = "SHARED_p1";
    private static String primaryPaletteBKey = "SHARED_p2";
    private static String contentPaletteAKey = "SHARED_c1";
    private static String contentPaletteBKey = "SHARED_c2";
    private static String accentPaletteKey = "SHARED_a1";
    private static String dividePaletteKey = "SHARED_d1";


    /**
     * Writes the theme's structure: shared colour aliases, gradients, layered drawables, widget
     * backgrounds and text, animations and list-row mappings, mostly by naming other keys rather
     * than colours. It returns the instance it was passed and expects it to be non-null.
     * buildSimpleOrangeTheme calls it before setting the palette the names lead to.
     */
    private static ThemeManager applySharedStyles(ThemeManager themeManager) {
        // A grey scale set as literal colours. Only the pager, checkbox text and the shade-based
        // entries below read it.
        themeManager.setSharedColor(shadeDarkestKey, "#000000");
        themeManager.setSharedColor(shadeDarkKey, "#333333");
        themeManager.setSharedColor(shadeMidKey, "#787878");
        themeManager.setSharedColor(shadeLightKey, "#aaaaaa");
        themeManager.setSharedColor(shadeLightestKey, "#ffffff");

        // Chain for the default icon tint: SHARED_defaultIconFilter names menubarPrimaryTextKey,
        // which names SHARED_c1, which is #ffffff in the orange theme. The _DEFAULT icon filter
        // below multiplies icons by it.
        themeManager.setSharedColor("SHARED_defaultIconFilter", menubarPrimaryTextKey);


        // The top and bottom menus share menubarPrimaryAKey, so both follow Primary A.
        themeManager.setSharedColor("SHARED_topmenu", menubarPrimaryAKey);
        themeManager.setSharedColor("SHARED_bottommenu", menubarPrimaryAKey);
        // Ends at SHARED_a1 through accentSecondaryKey. The same name is also used below as a
        // gradient key; the value type passed with it, such as VALUE_GRADIENT, tells the two
        // apart.
        themeManager.setSharedColor("SHARED_menubarhighlight", accentSecondaryKey);
        themeManager.setSharedColor("SHARED_MenuBartext", menubarPrimaryTextKey);
        themeManager.setSharedColor("SHARED_InfoBarText", menubarPrimaryTextKey);
        themeManager.setSharedColor("SHARED_infobarprimary", menubarPrimaryBKey);

        themeManager.setSharedColor("SHARED_sliderbg", primaryBackgroundKey);
        themeManager.setSharedColor("SHARED_slidershadow", shadowKey);

        themeManager.setSharedColor("SHARED_sliderlistbg", secondaryBackgroundKey);
        themeManager.setSharedColor("SHARED_sliderbuttonfilter", menubarSecondaryTextKey);
        themeManager.setSharedColor("SHARED_SideMenuBarText", menubarSecondaryTextKey);
        themeManager.setSharedColor("SHARED_slidermenubg", menubarSecondaryKey);
        // A bevel set used by the slider button gradients. #55ffffff is white at alpha 85/255,
        // about 33%, the middle is transparent, and #55000000 is black at the same alpha.
        themeManager.setSharedColor("SHARED_sidebuttonhigh", "#55ffffff");
        themeManager.setSharedColor("SHARED_sidebuttonmid", ThemeManager.transparentColor);
        themeManager.setSharedColor("SHARED_sidebuttonlow", "#55000000");

        themeManager.setSharedColor("SHARED_chatcontainerA", chatAColorKey);
        themeManager.setSharedColor("SHARED_TextPrimary_chatA", chatATextAKey);
        themeManager.setSharedColor("SHARED_Textsecondary_chatA", chatATextBKey);
        themeManager.setSharedColor("SHARED_chatcontainerB", chatBColorKey);
        themeManager.setSharedColor("SHARED_TextPrimary_chatB", chatBTextAKey);
        themeManager.setSharedColor("SHARED_Textsecondary_chatB", chatBTextBKey);

        themeManager.setSharedColor("SHARED_TextNormalSide", secondaryTextAKey);
        themeManager.setSharedColor("SHARED_TextSecondarySide", secondaryTextBKey);
        themeManager.setSharedColor("SHARED_TextHighlightSide", accentPrimaryKey);

        // Popup title text follows the primary accent, while popup buttons and their icons follow
        // the secondary bar text, #ffffff through SHARED_c1.
        themeManager.setSharedColor("SHARED_PopupTitleText", accentPrimaryKey);
        themeManager.setSharedColor("SHARED_PopupBG", menubarSecondaryKey);
        themeManager.setSharedColor("SHARED_PopupButtonText", menubarSecondaryTextKey);
        themeManager.setSharedColor("SHARED_PopupButtonIcon", menubarSecondaryTextKey);
        // Same 33% white, transparent, 33% black bevel as the slider buttons, kept under separate
        // keys so popup buttons can change without touching slider buttons.
        themeManager.setSharedColor("SHARED_PopupButtonhigh", "#55ffffff");
        themeManager.setSharedColor("SHARED_PopupButtonmid", ThemeManager.transparentColor);
        themeManager.setSharedColor("SHARED_PopupButtonlow", "#55000000");

        // Header text colours are literals, so the header stays light grey whatever palette is
        // set.
        themeManager.setSharedColor("SHARED_headerText", "#efefef");
        themeManager.setSharedColor("SHARED_headerTextsecondary", "#aaaaaa");

        // Pager chain example: SHARED_PagerBG to shadeDarkKey to #333333, the indicator to
        // #787878, active text #ffffff and normal text #aaaaaa.
        themeManager.setSharedColor("SHARED_PagerBG", shadeDarkKey);
        themeManager.setSharedColor("SHARED_PagerIndicator", shadeMidKey);
        themeManager.setSharedColor("SHARED_PagerTextActive", shadeLightestKey);
        themeManager.setSharedColor("SHARED_PagerTextNormal", shadeLightKey);

        // Main screen background follows the primary background role, while the main list itself
        // is transparent so that background shows through it.
        themeManager.setSharedColor("SHARED_mainbackground", primaryBackgroundKey);
        themeManager.setSharedColor("SHARED_mainlistbg", ThemeManager.transparentColor);
        themeManager.setSharedColor("SHARED_editorbuttoncolor", primaryTextBKey);
        themeManager.setSharedColor("SHARED_fieldlistbuttoncolor", primaryTextBKey);
        themeManager.setSharedColor("SHARED_TextPrimary", primaryTextAKey);
        themeManager.setSharedColor("SHARED_Textsecondary", primaryTextBKey);
        themeManager.setSharedColor("SHARED_highlightActionNormal", accentPrimaryKey);
        themeManager.setSharedColor("SHARED_highlightnone", secondaryTextAKey);


        // Field title bars take Primary B (#dd2c00) with menu bar text on top. Labels and values
        // use text B (#dcdcdc) and descriptions use text A (#ffffff).
        themeManager.setSharedColor("SHARED_fieldtitlecontainer", menubarPrimaryBKey);
        themeManager.setSharedColor("SHARED_fieldtitle", menubarPrimaryTextKey);
        themeManager.setSharedColor("SHARED_fieldlabel", primaryTextBKey);
        themeManager.setSharedColor("SHARED_fielddesc", primaryTextAKey);
        themeManager.setSharedColor("SHARED_fieldvalue", primaryTextBKey);
        themeManager.setSharedColor("SHARED_TextNormalEmbeded", primaryTextAKey);
        themeManager.setSharedColor("SHARED_TextsecondaryEmbeded", primaryTextBKey);
        // #22000000 fill (about 13% black) and #55000000 border colour (about 33% black), which
        // SHARED_COMPONENT_05 combines for field list containers.
        themeManager.setSharedColor("SHARED_fieldListContainer", "#22000000");
        themeManager.setSharedColor("SHARED_fieldListContainerBorder", "#55000000");

        // Checkbox text: checked maps to shadeDarkestKey (#000000), unchecked to shadeMidKey
        // (#787878), through the FIELD_CHECKBOX_TEXT text states set later.
        themeManager.setSharedColor("SHARED_fieldToggleOnText", shadeDarkestKey);
        themeManager.setSharedColor("SHARED_fieldToggleOffText", shadeMidKey);
        themeManager.setSharedColor("SHARED_fieldEditText", primaryTextAKey);
        themeManager.setSharedColor("SHARED_fieldEditTextActive", primaryTextBKey);
        // Chat edit text swaps the field pairing: normal uses text B and active uses text A, while
        // field edit text is normal on A and active on B.
        themeManager.setSharedColor("SHARED_chatEditText", primaryTextBKey);
        themeManager.setSharedColor("SHARED_chatEditTextActive", primaryTextAKey);

        themeManager.setSharedColor("SHARED_dialogbuttoncolor", menubarSecondaryTextKey);
        themeManager.setSharedColor("SHARED_dialogtexttitle", menubarSecondaryTextKey);
        themeManager.setSharedColor("SHARED_dialogtextmessage", menubarSecondaryTextKey);
        themeManager.setSharedColor("SHARED_dialogbg", menubarSecondaryKey);


        // Four colours pair with four stops. From 0 to 0.5 it is transparent to transparent; the
        // two stops at 0.5 meet; from 0.5 to 1 it runs from transparent to SHARED_divideMain. So
        // only the far half of the length shows any colour.
        themeManager.setShaderGradient("SHARED_fadedUnderline", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[]{"DIMEN_1"}, new String[]{
                ThemeManager.transparentColor,
                ThemeManager.transparentColor,
                ThemeManager.transparentColor,
                "SHARED_divideMain"}, new float[]{0, 0.5f, 0.5f, 1}, "TILE_CLAMP", null);

        // Names the separator gradient that the next call defines. This cell background is the
        // only LISTVIEW_DEFAULT entry written in this method, and the many lists that link to
        // LISTVIEW_DEFAULT below pick it up.
        themeManager.setBackground("LISTVIEW_DEFAULT:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");

        // Same colours and stops as SHARED_fadedUnderline, under its own key, so list separators
        // and summary underlines can be changed apart.
        themeManager.setShaderGradient("SHARED_listViewSepDefault", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[]{"DIMEN_1"}, new String[]{
                ThemeManager.transparentColor,
                ThemeManager.transparentColor,
                ThemeManager.transparentColor,
                "SHARED_divideMain"}, new float[]{0, 0.5f, 0.5f, 1}, "TILE_CLAMP", null);

        // The top bar holds menubarPrimaryAKey until the last stop, where SHARED_menuDivide sits
        // at 1. SHARED_menuBOTTOM puts the divide at 0 instead, so the two bars are mirror images
        // with the divide line on opposite edges.
        themeManager.setShaderGradient("SHARED_menuTOP", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[]{"DIMEN_1"}, new String[]{
                menubarPrimaryAKey,
                menubarPrimaryAKey,
                menubarPrimaryAKey,
                "SHARED_menuDivide"}, new float[]{0, 0.5f, 0.5f, 1}, "TILE_CLAMP", null);

        themeManager.setShaderGradient("SHARED_menuBOTTOM", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[]{"DIMEN_1"}, new String[]{
                "SHARED_menuDivide",
                menubarPrimaryAKey,
                menubarPrimaryAKey,
                menubarPrimaryAKey}, new float[]{0, 0.5f, 0.5f, 1}, "TILE_CLAMP", null);

        // Menu bar and slider icons are multiplied by their colour. Editor, field, list-button and
        // dialog icons go through FILTER_SIMPLE_COLORMATRIX with their own colour keys.
        themeManager.setIconFilterColors("_DEFAULT", "SHARED_defaultIconFilter", "FILTER_MULTIPLY");
        themeManager.setIconFilterColors("SLIDER_MENUBAR_BUTTON", "SHARED_sliderbuttonfilter", "FILTER_MULTIPLY");

        themeManager.setIconFilterColors("EDITOR", "SHARED_editorbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
        themeManager.setIconFilterColors("FIELD_LISTVIEW_BUTTON", "SHARED_fieldlistbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
        themeManager.setIconFilterColors("FIELD_BUTTON", "SHARED_editorbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
        themeManager.setIconFilterColors("DIALOG", "SHARED_dialogbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");

        // Both fill colours are the same key, so the top-to-bottom gradient is flat. The array
        // after the null pairs DIMEN_1 with #88000000, black at alpha 136/255.
        themeManager.setGradientBackground("SHARED_menubarhighlight", "GRADIENT_TB",
                new String[]{"SHARED_menubarhighlight", "SHARED_menubarhighlight"}, null,
                new String[]{"DIMEN_1", "#88000000"},
                null);

        // Stops are 0, 1, 1, 1. The highlight fades from sidebuttonhigh at 0 to sidebuttonmid at
        // 1, and the extra mid and low stops at 1 fall on the same end point. This is the normal
        // state of a slider menu button.
        themeManager.setShaderGradient("SHARED_COMPONENT_GRADIENT_0", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[]{"DIMEN_1"}, new String[]{
                "SHARED_sidebuttonhigh",
                "SHARED_sidebuttonmid",
                "SHARED_sidebuttonmid",
                "SHARED_sidebuttonlow"}, new float[]{0f, 1f, 1f, 1f}, "TILE_CLAMP", null);

        // A two-layer drawable. Each addDrawableLayer call names the parent and a layer key of the
        // form parent:INDEX_n, and a separate gradient call fills that layer key. Layer 0 repeats
        // the normal bevel, and layer 1 is the flat menu bar highlight, used for the active state
        // of slider buttons.
        themeManager.addDrawableLayer("SHARED_COMPONENT_GRADIENT_1", "SHARED_COMPONENT_GRADIENT_1:INDEX_0",
                "VALUE_SHADER_GRADIENT_LINEAR", new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 0);
        themeManager.setShaderGradient("SHARED_COMPONENT_GRADIENT_1:INDEX_0", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[]{"DIMEN_1"}, new String[]{
                "SHARED_sidebuttonhigh",
                "SHARED_sidebuttonmid",
                "SHARED_sidebuttonmid",
                "SHARED_sidebuttonlow"}, new float[]{0f, 1f, 1f, 1f}, "TILE_CLAMP", null);
        themeManager.addDrawableLayer("SHARED_COMPONENT_GRADIENT_1", "SHARED_COMPONENT_GRADIENT_1:INDEX_1",
                "VALUE_SHADER_GRADIENT_LINEAR", new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 0);
        // All four stops are SHARED_menubarhighlight, so this layer is one flat accent colour.
        themeManager.setShaderGradient("SHARED_COMPONENT_GRADIENT_1:INDEX_1", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[]{"DIMEN_1"}, new String[]{
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight"}, new float[]{0f, 1f, 1f, 1f}, "TILE_CLAMP", null);


        // The normal popup button background. It has the same stop layout as
        // SHARED_COMPONENT_GRADIENT_0 but uses the popup bevel keys.
        themeManager.setShaderGradient("SHARED_COMPONENT_GRADIENT_3", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[]{"DIMEN_1"}, new String[]{
                "SHARED_PopupButtonhigh",
                "SHARED_PopupButtonmid",
                "SHARED_PopupButtonmid",
                "SHARED_PopupButtonlow"}, new float[]{0f, 1f, 1f, 1f}, "TILE_CLAMP", null);

        // The active popup button, built like SHARED_COMPONENT_GRADIENT_1: popup bevel on INDEX_0
        // and flat highlight on INDEX_1, in that order.
        themeManager.addDrawableLayer("SHARED_COMPONENT_GRADIENT_4", "SHARED_COMPONENT_GRADIENT_4:INDEX_0",
                "VALUE_SHADER_GRADIENT_LINEAR", new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 0);
        themeManager.setShaderGradient("SHARED_COMPONENT_GRADIENT_4:INDEX_0", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[]{"DIMEN_1"}, new String[]{
                "SHARED_PopupButtonhigh",
                "SHARED_PopupButtonmid",
                "SHARED_PopupButtonmid",
                "SHARED_PopupButtonlow"}, new float[]{0f, 1f, 1f, 1f}, "TILE_CLAMP", null);
        themeManager.addDrawableLayer("SHARED_COMPONENT_GRADIENT_4", "SHARED_COMPONENT_GRADIENT_4:INDEX_1",
                "VALUE_SHADER_GRADIENT_LINEAR", new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 0);
        themeManager.setShaderGradient("SHARED_COMPONENT_GRADIENT_4:INDEX_1", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[]{"DIMEN_1"}, new String[]{
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight",
                "SHARED_menubarhighlight"}, new float[]{0f, 1f, 1f, 1f}, "TILE_CLAMP", null);

        // Field list container: flat SHARED_fieldListContainer fill, with
        // SHARED_fieldListContainerBorder in the array after the null and DIMEN_4 as the last
        // argument.
        themeManager.setGradientBackground("SHARED_COMPONENT_05", "GRADIENT_TB",
                new String[]{"SHARED_fieldListContainer", "SHARED_fieldListContainer"}, null,
                new String[]{"DIMEN_1", "SHARED_fieldListContainerBorder"},
                "DIMEN_4");

        // Bubble backgrounds. 06 uses chat A and 07 uses chat B. The second colour array repeats
        // the fill key, so the paired colour matches the fill. Both take DIMEN_20 as the last
        // argument.
        themeManager.setGradientBackground("SHARED_COMPONENT_06", "GRADIENT_TB",
                new String[]{"SHARED_chatcontainerA", "SHARED_chatcontainerA"}, null,
                new String[]{"DIMEN_1", "SHARED_chatcontainerA"},
                "DIMEN_20");

        themeManager.setGradientBackground("SHARED_COMPONENT_07", "GRADIENT_TB",
                new String[]{"SHARED_chatcontainerB", "SHARED_chatcontainerB"}, null,
                new String[]{"DIMEN_1", "SHARED_chatcontainerB"},
                "DIMEN_20");

        // Checkbox drawable for the unchecked state. Layer 0 is a shader from #22000000 to
        // #22999999, both at alpha 34/255. Layer 1 is a gradient filled with
        // SHARED_fieldSwitchOffBG. SHARED_COMPONENT_09 below is built the same way with the On key
        // and serves the checked state.
        themeManager.addDrawableLayer("SHARED_COMPONENT_08", "SHARED_COMPONENT_08:INDEX_0",
                "VALUE_SHADER_GRADIENT_LINEAR", new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 0);
        themeManager.setShaderGradientCoords("SHARED_COMPONENT_08:INDEX_0",
                "LGRAD_TYPE_FIT_HEIGHT", new float[]{0f, 0f, 0f, 0f}, new int[]{Color.parseColor("#22000000"), Color.parseColor("#22999999")},
                new float[]{0f, 1f}, "TILE_CLAMP", new float[]{102f});

        themeManager.addDrawableLayer("SHARED_COMPONENT_08", "SHARED_COMPONENT_08:INDEX_1",
                "VALUE_GRADIENT", new String[]{"DIMEN_1", "DIMEN_1", "DIMEN_1", "DIMEN_1"}, 0);
        themeManager.setGradientBackground("SHARED_COMPONENT_08:INDEX_1", "GRADIENT_TB",
                new String[]{"SHARED_fieldSwitchOffBG", "SHARED_fieldSwitchOffBG",}, null,
                new String[]{"DIMEN_1", "#55555555"},
                "DIMEN_100");

        themeManager.addDrawableLayer("SHARED_COMPONENT_09", "SHARED_COMPONENT_09:INDEX_0",
                "VALUE_SHADER_GRADIENT_LINEAR", new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 0);
        themeManager.setShaderGradientCoords("SHARED_COMPONENT_09:INDEX_0",
                "LGRAD_TYPE_FIT_HEIGHT", new float[]{0f, 0f, 0f, 0f}, new int[]{Color.parseColor("#22000000"), Color.parseColor("#22999999")},
                new float[]{0f, 1f}, "TILE_CLAMP", new float[]{102f});
        themeManager.addDrawableLayer("SHARED_COMPONENT_09", "SHARED_COMPONENT_09:INDEX_1",
                "VALUE_GRADIENT", new String[]{"DIMEN_1", "DIMEN_1", "DIMEN_1", "DIMEN_1"}, 0);
        themeManager.setGradientBackground("SHARED_COMPONENT_09:INDEX_1", "GRADIENT_TB",
                new String[]{"SHARED_fieldSwitchOnBG", "SHARED_fieldSwitchOnBG",}, null,
                new String[]{"DIMEN_1", "#55555555"},
                "DIMEN_100");

        // A bevel built from literal colours rather than shared keys: 33% white, transparent,
        // transparent, 33% black, on the same 0, 1, 1, 1 stops.
        themeManager.setShaderGradient("SHARED_COMPONENT_10", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[]{"DIMEN_1"}, new String[]{
                "#55ffffff",
                ThemeManager.transparentColor,
                ThemeManager.transparentColor,
                "#55000000"}, new float[]{0f, 1f, 1f, 1f}, "TILE_CLAMP", null);

        // Popups for menus and fields both grow from the centre when they open and fade when they
        // close. Only the first number differs, 250 against 200.
        themeManager.setAnimation("MENUPOPUPIN", "ANIMATION_POPUP_FROMCENTER_IN", 250);
        themeManager.setAnimation("MENUPOPUPOUT", "ANIMATION_FADE_OUT", 200);

        themeManager.setAnimation("FIELD_POPUPIN", "ANIMATION_POPUP_FROMCENTER_IN", 200);
        themeManager.setAnimation("FIELD_POPUPOUT", "ANIMATION_FADE_OUT", 200);

        // Color.parseColor packs #99000000 into one ARGB int: alpha 153/255, about 60% black.
        // Because the top bit is set, the stored int is negative, -1728053248.
        themeManager.setIntValue("POPUP_FADER", Color.parseColor("#99000000"));
        themeManager.setAnimation("POPUP_FADERIN", "ANIMATION_FADE_IN", 100);
        themeManager.setAnimation("POPUP_FADEROUT", "ANIMATION_FADE_OUT", 100);
        // The slider delay is stored with setLongValue and the slider maximum with setIntValue.
        // Whatever reads them must ask for the matching type.
        themeManager.setLongValue("ANIMATION_SLIDER_DELAY", 300);
        themeManager.setIntValue("ANIMATION_SLIDER_MAXTIME", 250);

        themeManager.setBackground("PAGER_BACKGROUND", "SHARED_PagerBG", "VALUE_COLOR");
        // These values are key names, not colours. The pager resolves, for example,
        // SHARED_PagerTextActive through shadeLightestKey to #ffffff.
        themeManager.setStringValue("PAGER_TEXTCOLOR_SELECTED", "SHARED_PagerTextActive");
        themeManager.setStringValue("PAGER_TEXTCOLOR_UNSELECTED", "SHARED_PagerTextNormal");
        themeManager.setStringValue("PAGER_LINE_COLOR", "SHARED_PagerIndicator");
        themeManager.setStringValue("PAGER_STYLE_LINE_HEIGHT", "DIMEN_1");
        themeManager.setStringValue("PAGER_STYLE_INDICATOR_HEIGHT", "DIMEN_2");
        themeManager.setStringValue("PAGER_STYLE_INDICATOR_PADDING", "DIMEN_4");
        themeManager.setIntValue("PAGER_TYPE_FOOTER", 0);
        themeManager.setIntValue("PAGER_TYPE_POSITION", 1);

        // The popup activity borrows the main background and the menu bar shadow entry through
        // theme links instead of its own values.
        themeManager.setThemeLink("MAIN_POPUP_ACTIVITY", "MAIN_BACKGROUND");
        themeManager.setThemeLink("MAIN_POPUP_ACTIVITY_CONTENT", "MAIN_MENUBAR_SHADOW");

        themeManager.setThemeLink("TOUCHFEEDBACK_SLIDER_BUTTON", "SLIDER_MENUBAR_BUTTON");
        // A feedback array holds a number as text and a colour key. Slider and popup buttons use
        // "100" and the menu bar "200", all with feedbackKey, which is #ff4081. The bottom menu
        // reuses the menu bar entry through a link.
        themeManager.setStringArrayProperty("TOUCHFEEDBACK_SLIDER_BUTTON",
                new String[]{"100", feedbackKey},
                "PROPERTY_ACTION_FEEDBACK");

        themeManager.setStringArrayProperty("TOUCHFEEDBACK_MENUBAR",
                new String[]{"200", feedbackKey},
                "PROPERTY_ACTION_FEEDBACK");

        themeManager.setThemeLink("TOUCHFEEDBACK_BOTTOMMENU", "TOUCHFEEDBACK_MENUBAR");

        themeManager.setThemeLink("TOUCHFEEDBACK_MENUPOPUP_BUTTON", "MENUPOPUP_BUTTON");
        themeManager.setStringArrayProperty("TOUCHFEEDBACK_MENUPOPUP_BUTTON",
                new String[]{"100", feedbackKey},
                "PROPERTY_ACTION_FEEDBACK");

        // MAIN_BACKGROUND is given again in buildSimpleOrangeTheme after this method returns,
        // there with primaryBackgroundKey directly.
        themeManager.setBackground("MAIN_BACKGROUND", "SHARED_mainbackground", "VALUE_COLOR");
        themeManager.setBackground("MAIN_LISTVIEW_BG", "SHARED_mainlistbg", "VALUE_COLOR");
        themeManager.setBackground("SLIDER_LISTVIEW_BG", "SHARED_sliderlistbg", "VALUE_COLOR");

        // Top and bottom bars use the SHARED_menuTOP and SHARED_menuBOTTOM gradients, each with
        // VALUE_SHADER_GRADIENT_LINEAR so the key is read as a linear shader.
        themeManager.setBackground("MAIN_MENUBAR_TOP", "SHARED_menuTOP", "VALUE_SHADER_GRADIENT_LINEAR");

        // The arguments are a font size key, a colour key, two nulls and a Typeface style. Other
        // calls below fill the two middle slots for header text.
        themeManager.setTextFormatting("MAIN_MENUBAR_TEXT", "DIMEN_FONT_16", "SHARED_MenuBartext", null, null, Typeface.NORMAL, null);
        themeManager.setDimensionReference("MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        themeManager.setDimensionReference("MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_NORMAL");
        // Only the active state gets a background here, the flat SHARED_menubarhighlight gradient,
        // and the link below supplies the button's text style.
        themeManager.setStateBackgroundSimple("MAIN_MENUBAR_BUTTON", "STATE_ACTIVE", "SHARED_menubarhighlight", "VALUE_GRADIENT");
        themeManager.setThemeLink("MAIN_MENUBAR_BUTTON", "MAIN_MENUBAR_TEXT");

        themeManager.setBackground("INFOBAR_BACKGROUND", "SHARED_infobarprimary", "VALUE_COLOR");
        themeManager.setMargin("INFOBAR_TEXT_1", new String[]{"DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
        themeManager.setTextFormatting("INFOBAR_TEXT_1", "DIMEN_FONT_14", "SHARED_InfoBarText", null, null, null, null);

        themeManager.setBackground("MAIN_MENUBAR_BOTTOM", "SHARED_menuBOTTOM", "VALUE_SHADER_GRADIENT_LINEAR");

        themeManager.setMargin("CHATBAR_EDITTEXT", new String[]{"DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"});
        themeManager.setPadding("CHATBAR_EDITTEXT", new String[]{"DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"});
        // The chat bar edit text uses ThemeManager's built-in grey and white constants rather than
        // shared keys, so it does not follow the palette. Normal and active states tint the same
        // edit-text drawable by multiply.
        themeManager.setTextFormatting("CHATBAR_EDITTEXT", "DIMEN_FONT_16", ThemeManager.lightGreyColor, null, null, null, null);
        themeManager.setTextStates("CHATBAR_EDITTEXT", ThemeManager.lightGreyColor, ThemeManager.whiteColor);
        themeManager.setStateBackground("CHATBAR_EDITTEXT", "STATE_NORMAL", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", ThemeManager.lightGreyColor, "FILTER_MULTIPLY");
        themeManager.setStateBackground("CHATBAR_EDITTEXT", "STATE_ACTIVE", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", ThemeManager.whiteColor, "FILTER_MULTIPLY");
        themeManager.setDimensionReference("DIALOG", "PROPERTY_SIZE_WIDTH", "DIMEN_DIALOG_WIDTH");
        themeManager.setBackground("DIALOG", "SHARED_dialogbg", "VALUE_COLOR");
        themeManager.setPadding("DIALOG_TITLE", new String[]{"DIMEN_4", "DIMEN_4", "DIMEN_4", "DIMEN_4"});
        themeManager.setTextFormatting("DIALOG_TITLE", "DIMEN_FONT_20", "SHARED_dialogtexttitle", null, null, Typeface.BOLD, null);
        themeManager.setPadding("DIALOG_MESSAGE", new String[]{"DIMEN_4", "DIMEN_4", "DIMEN_4", "DIMEN_4"});
        themeManager.setTextFormatting("DIALOG_MESSAGE", "DIMEN_FONT_14", "SHARED_dialogtextmessage", null, null, Typeface.NORMAL, null);
        // Dialog buttons inherit the menu bar button's look through the link and then set their
        // own height and width keys.
        themeManager.setThemeLink("DIALOG_BUTTON", "MAIN_MENUBAR_BUTTON");
        themeManager.setDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        themeManager.setDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_NORMAL");

        // The string value is the name of the shadow key, and the size comes from DIMEN_8.
        themeManager.setStringValue("MAIN_MENUBAR_SHADOW", shadowKey);
        themeManager.setDimensionReference("MAIN_MENUBAR_SHADOW", "PROPERTY_SIZE", "DIMEN_8");
        themeManager.setThemeLink("EDITTEXT", "FIELD_EDITTEXT");

        themeManager.setTextFormatting("SLIDER_MENUBAR_TEXT", "DIMEN_FONT_10", "SHARED_SideMenuBarText", null, null, Typeface.NORMAL, null);

        themeManager.setBackground("SLIDER_BACKGROUND", "SHARED_sliderbg", "VALUE_COLOR");
        themeManager.setBackground("SLIDER_MENUBAR_BACKGROUND", "SHARED_slidermenubg", "VALUE_COLOR");
        themeManager.setTextFormatting("SLIDER_MENUBAR_BUTTON", "DIMEN_FONT_12", "SHARED_SideMenuBarText", null, null, Typeface.NORMAL, null);
        // Slider buttons use a single shader in the normal state and the two-layer drawable when
        // active. The value type must match how each key was built above.
        themeManager.setStateBackgroundSimple("SLIDER_MENUBAR_BUTTON", "STATE_NORMAL", "SHARED_COMPONENT_GRADIENT_0", "VALUE_SHADER_GRADIENT_LINEAR");
        themeManager.setStateBackgroundSimple("SLIDER_MENUBAR_BUTTON", "STATE_ACTIVE", "SHARED_COMPONENT_GRADIENT_1", "VALUE_LAYERED_DRAWABLE");

        themeManager.setStringValue("SLIDER_DIVIDE_DROPSHADOW_SIZE", "DIMEN_10");
        // A left-to-right fade from the shadow colour to transparent, about 13% black to nothing.
        // Its size, DIMEN_10, is given on the line above.
        themeManager.setGradientBackground("SLIDER_DIVIDE_DROPSHADOW", "GRADIENT_LR",
                new String[]{"SHARED_slidershadow", ThemeManager.transparentColor}, null, null, null);

        themeManager.setTextFormatting("MENUPOPUP_TITLE_TEXT", "DIMEN_FONT_12", "SHARED_PopupTitleText", null, null, Typeface.BOLD, null);
        // The popup background names its own key as a layered drawable. Its layers are a
        // DRAWABLE_SHADOW_LIGHT resource, then a gradient in SHARED_PopupBG with DIMEN_20 in the
        // fourth slot of its size array.
        themeManager.setBackground("MENUPOPUP_BACKGROUND_BG", "MENUPOPUP_BACKGROUND_BG", "VALUE_LAYERED_DRAWABLE");
        themeManager.addDrawableLayer("MENUPOPUP_BACKGROUND_BG", "DRAWABLE_SHADOW_LIGHT", "VALUE_RESOURCE", new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 1);
        themeManager.addDrawableLayer("MENUPOPUP_BACKGROUND_BG", "MENUPOPUP_BACKGROUND_BG:INDEX_1",
                "VALUE_GRADIENT", new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_20"}, 1);
        themeManager.setGradientBackground("MENUPOPUP_BACKGROUND_BG:INDEX_1", "GRADIENT_TB",
                new String[]{"SHARED_PopupBG", "SHARED_PopupBG",}, null,
                new String[]{"DIMEN_1", ThemeManager.darkGreyColor},
                "DIMEN_0");
        themeManager.setTextFormatting("MENUPOPUP_BUTTON", "DIMEN_FONT_12", "SHARED_PopupButtonText", null, null, Typeface.NORMAL, null);
        themeManager.setStateBackgroundSimple("MENUPOPUP_BUTTON", "STATE_NORMAL", "SHARED_COMPONENT_GRADIENT_3", "VALUE_SHADER_GRADIENT_LINEAR");
        themeManager.setStateBackgroundSimple("MENUPOPUP_BUTTON", "STATE_ACTIVE", "SHARED_COMPONENT_GRADIENT_4", "VALUE_LAYERED_DRAWABLE");

        // Fields get DIMEN_15 in the first and third slots and nothing in the other two.
        themeManager.setPadding("FIELD_BACKGROUND", new String[]{"DIMEN_15", "DIMEN_0", "DIMEN_15", "DIMEN_0"});
        themeManager.setMargin("FIELD_TITLE_CONTAINER", new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_1"});
        themeManager.setBackground("FIELD_TITLE_CONTAINER", "SHARED_fieldtitlecontainer", "VALUE_COLOR");

        themeManager.setPadding("FIELD_TITLE", new String[]{"DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5"});
        themeManager.setTextFormatting("FIELD_TITLE", "DIMEN_FONT_16", "SHARED_fieldtitle", null, null, Typeface.NORMAL, null);

        themeManager.setPadding("FIELD_LABEL", new String[]{"DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_2"});
        themeManager.setTextFormatting("FIELD_LABEL", "DIMEN_FONT_16", "SHARED_fieldlabel", null, null, Typeface.NORMAL, null);

        themeManager.setPadding("FIELD_INFO", new String[]{"DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5"});
        themeManager.setTextFormatting("FIELD_INFO", "DIMEN_FONT_10", "SHARED_fielddesc", null, null, null, null);

        themeManager.setPadding("FIELD_VALUE", new String[]{"DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5"});
        themeManager.setTextFormatting("FIELD_VALUE", "DIMEN_FONT_12", "SHARED_fieldvalue", null, null, null, null);

        themeManager.setThemeLink("FIELD_POPUP_DIVIDER", "MENUPOPUP_BUTTON_DIVIDER");
        themeManager.setDimensionReference("FIELD_POPUP_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");

        // Field popups reuse the menu popup's background, foreground and button styles through
        // links, so one change covers both kinds of popup.
        themeManager.setThemeLink("FIELD_POPUP_BG", "MENUPOPUP_BACKGROUND_BG");
        themeManager.setThemeLink("FIELD_POPUP_FG", "MENUPOPUP_BACKGROUND_FG");
        themeManager.setThemeLink("FIELD_POPUP_BUTTON", "MENUPOPUP_BUTTON");

        // Field buttons copy the menu bar button and then use DIMEN_BUTTON_WIDTH_SMALL for width.
        themeManager.setThemeLink("FIELD_BUTTON", "MAIN_MENUBAR_BUTTON");
        themeManager.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        themeManager.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_SMALL");


        themeManager.setThemeLink("FIELD_POPUP_DIVIDER", "MENUPOPUP_BUTTON_DIVIDER");
        themeManager.setDimensionReference("FIELD_POPUP_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");

        themeManager.setThemeLink("FIELD_POPUP_BG", "MENUPOPUP_BACKGROUND_BG");
        themeManager.setThemeLink("FIELD_POPUP_FG", "MENUPOPUP_BACKGROUND_FG");
        themeManager.setThemeLink("FIELD_POPUP_BUTTON", "MENUPOPUP_BUTTON");

        // Field edit text goes from SHARED_fieldEditText (#ffffff) when normal to
        // SHARED_fieldEditTextActive (#dcdcdc) when active, for both the text and the multiplied
        // edit-text drawable.
        themeManager.setMargin("FIELD_EDITTEXT", new String[]{"DIMEN_0", "DIMEN_10", "DIMEN_0", "DIMEN_10"});
        themeManager.setPadding("FIELD_EDITTEXT", new String[]{"DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"});
        themeManager.setTextFormatting("FIELD_EDITTEXT", "DIMEN_FONT_12", "SHARED_fieldEditText", null, null, null, null);
        themeManager.setTextStates("FIELD_EDITTEXT", "SHARED_fieldEditText", "SHARED_fieldEditTextActive");
        themeManager.setStateBackground("FIELD_EDITTEXT", "STATE_NORMAL", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", "SHARED_fieldEditText", "FILTER_MULTIPLY");
        themeManager.setStateBackground("FIELD_EDITTEXT", "STATE_ACTIVE", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", "SHARED_fieldEditTextActive", "FILTER_MULTIPLY");

        themeManager.setThemeLink("FIELD_BUTTON", "MAIN_MENUBAR_BUTTON");
        themeManager.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        themeManager.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_SMALL");

        // A one-unit black line between field list rows, set with a ThemeManager constant.
        themeManager.setBackground("FIELD_LISTVIEW_DIVIDER", ThemeManager.blackColor, "VALUE_COLOR");
        themeManager.setDimensionReference("FIELD_LISTVIEW_DIVIDER", "PROPERTY_SIZE_HEIGHT", "DIMEN_1");
        // The line between a dialog's title, content and buttons (MessageDialog2, the passcode form).
        themeManager.setBackground("DIALOG_DIVIDER", ThemeManager.blackColor, "VALUE_COLOR");
        themeManager.setDimensionReference("DIALOG_DIVIDER", "PROPERTY_SIZE_HEIGHT", "DIMEN_1");
        // The mark over a selected row (DataListAdapter): a see-through tint that leaves its texts readable.
        themeManager.setBackground("LISTVIEW_SELECTEDSTATE_SELECTED", "#664081ff", "VALUE_COLOR");

        // FIELD_CONTAINER and FIELD_IMAGE_CONTAINER link to this entry, so the three share one
        // fill, border and DIMEN_10 margins.
        themeManager.setBackground("FIELD_LISTVIEW_CONTAINER", "SHARED_COMPONENT_05", "VALUE_GRADIENT");
        themeManager.setMargin("FIELD_LISTVIEW_CONTAINER", new String[]{"DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"});

        themeManager.setThemeLink("FIELD_LISTVIEW_BUTTON", "MAIN_MENUBAR_BUTTON");
        themeManager.setThemeLink("FIELD_CONTAINER", "FIELD_LISTVIEW_CONTAINER");
        themeManager.setThemeLink("FIELD_IMAGE_CONTAINER", "FIELD_LISTVIEW_CONTAINER");

        themeManager.setPadding("FIELD_VALUETRIGGER", new String[]{"DIMEN_25", "DIMEN_5", "DIMEN_25", "DIMEN_5"});
        themeManager.setTextFormatting("FIELD_VALUETRIGGER", "DIMEN_FONT_12", "SHARED_fieldEditText", null, null, Typeface.BOLD, null);
        // The same resource drawable is tinted by state. Normal uses SHARED_fieldvalue, which
        // leads through primaryTextBKey to #dcdcdc. Active uses SHARED_highlightActionNormal,
        // which leads through accentPrimaryKey to #ff4081.
        themeManager.setStateBackground("FIELD_VALUETRIGGER", "STATE_NORMAL",
                "DRAWABLE_VALUETRIGGER_NORMAL", "VALUE_RESOURCE",
                "SHARED_fieldvalue", "FILTER_MULTIPLY");
        themeManager.setStateBackground("FIELD_VALUETRIGGER", "STATE_ACTIVE",
                "DRAWABLE_VALUETRIGGER_NORMAL", "VALUE_RESOURCE",
                "SHARED_highlightActionNormal", "FILTER_MULTIPLY");

        themeManager.setMargin("FIELD_SWITCH", new String[]{"DIMEN_10", "DIMEN_0", "DIMEN_10", "DIMEN_0"});
        themeManager.setDimensionReference("FIELD_SWITCH", "PROPERTY_SIZE_HEIGHT", "DIMEN_SWITCH_HEIGHT");
        themeManager.setDimensionReference("FIELD_SWITCH", "PROPERTY_SIZE_WIDTH", "DIMEN_SWITCH_WIDTH");
        // Four colour entries and a dimension key. In this switch array only the fourth entry
        // comes from the palette; the seekbar array below uses literal colours only.
        themeManager.setStringArrayProperty("FIELD_SWITCH",
                new String[]{"#777777", "#555555", "#555555", accentPrimaryKey, "DIMEN_2"},
                "PROPERTY_ACTION_SWITCH_SETTINGS");

        themeManager.setDimensionReference("FIELD_SEEKBAR", "PROPERTY_SIZE_HEIGHT", "DIMEN_SWITCH_HEIGHT");
        themeManager.setDimensionReference("FIELD_SEEKBAR", "PROPERTY_SIZE_WIDTH", "DIMEN_MATCH");
        themeManager.setStringArrayProperty("FIELD_SEEKBAR",
                new String[]{"#777777", "#2199ba", "#555555", "#34aadc", "DIMEN_2"},
                "PROPERTY_ACTION_SEEKBAR_SETTINGS");

        // Text state arguments are normal first, active second: off text then on text.
        themeManager.setTextStates("FIELD_CHECKBOX_TEXT", "SHARED_fieldToggleOffText", "SHARED_fieldToggleOnText");
        themeManager.setMargin("FIELD_CHECKBOX", new String[]{"DIMEN_10", "DIMEN_0", "DIMEN_10", "DIMEN_0"});

        // The checkbox is a square, DIMEN_30 on each side.
        themeManager.setDimensionReference("FIELD_CHECKBOX", "PROPERTY_SIZE_HEIGHT", "DIMEN_30");
        themeManager.setDimensionReference("FIELD_CHECKBOX", "PROPERTY_SIZE_WIDTH", "DIMEN_30");

        // Unchecked and checked use the two layered components built above, so the value type must
        // be VALUE_LAYERED_DRAWABLE.
        themeManager.setStateBackgroundSimple("FIELD_CHECKBOX", "STATE_NORMAL", "SHARED_COMPONENT_08", "VALUE_LAYERED_DRAWABLE");
        themeManager.setStateBackgroundSimple("FIELD_CHECKBOX", "STATE_ACTIVE", "SHARED_COMPONENT_09", "VALUE_LAYERED_DRAWABLE");


        // - MESSAGESUMMARY

        themeManager.setLayoutLink("LISTVIEW_MESSAGES_SUMMARY:LAYOUT", "LAYOUT_ITEM_SUMMARY_A");
        // The list-row pattern: a layout link, styles keyed as LIST:PART, and setResKeyMapping
        // tying each resource slot to a :PART suffix under the list key.
        themeManager.setBackground("LISTVIEW_MESSAGES_SUMMARY:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        themeManager.setPadding("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", new String[]{"DIMEN_5", "DIMEN_15", "DIMEN_0", "DIMEN_15"});
        // Border width 2 and rounded 200 are set for the plain and the VISUAL_STATE_A image alike.
        // Only the colour changes: SHARED_TextPrimary (#ffffff) in the plain state and
        // SHARED_highlightActionNormal (#ff4081) in state A.
        themeManager.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        themeManager.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A:VISUAL_STATE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        themeManager.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        themeManager.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A:VISUAL_STATE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        themeManager.setStringProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", "SHARED_TextPrimary", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        themeManager.setStringProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A:VISUAL_STATE_A", "SHARED_highlightActionNormal", "PROPERTY_ACTION_IMAGEBORDER_COLOR");

        // Registers :IMAGE_A as taking part in visual states. In these list blocks, each part that
        // has a :VISUAL_STATE_A variant is registered in the same way.
        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":IMAGE_A");
        themeManager.setDimensionReference("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_75");
        themeManager.setDimensionReference("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_75");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_IMAGE_A", ":IMAGE_A");

        themeManager.setMargin("LISTVIEW_MESSAGES_SUMMARY:CONTAINER_A", new String[]{"DIMEN_0", "DIMEN_10", "DIMEN_10", "DIMEN_0"});
        themeManager.setPadding("LISTVIEW_MESSAGES_SUMMARY:CONTAINER_A", new String[]{"DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_10"});
        // The summary container uses the faded underline, so each row shows the divide colour only
        // along the far half of the underline gradient.
        themeManager.setBackground("LISTVIEW_MESSAGES_SUMMARY:CONTAINER_A", "SHARED_fadedUnderline", "VALUE_SHADER_GRADIENT_LINEAR");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_CONTAINER_A", ":CONTAINER_A");

        themeManager.setPadding("LISTVIEW_MESSAGES_SUMMARY:TEXT_A", new String[]{"DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2"});
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_A", "DIMEN_FONT_14", "SHARED_TextPrimary", null, null, Typeface.NORMAL, null);
        // In state A the title keeps size 14 but turns italic and takes the accent colour.
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_A:VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_highlightActionNormal", null, null, Typeface.ITALIC, null);
        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_A");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_A", ":TEXT_A");

        themeManager.setPadding("LISTVIEW_MESSAGES_SUMMARY:TEXT_B", new String[]{"DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2"});
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_B", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_B:VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_TextPrimary", null, null, null, null);
        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_B");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_B", ":TEXT_B");

        themeManager.setPadding("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", new String[]{"DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2"});
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_C:VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_TextPrimary", null, null, Typeface.BOLD, null);
        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_C");
        // Text C is given 0 for max lines and 1 for ellipsis. It changes to bold primary text in
        // state A.
        themeManager.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", 0, "PROPERTY_ACTION_TEXT_MAX_LINES");
        themeManager.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", 1, "PROPERTY_ACTION_TEXT_ELIPSIS");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_C", ":TEXT_C");

        // ------------ MESSSUMMARYSIDE

        themeManager.setLayoutLink("LISTVIEW_MESSAGES_SUMMARY_SIDE:LAYOUT", "LAYOUT_ITEM_HORIZ_2");
        // Side rows leave DIMEN_1 in the second and fourth slots and use the list separator
        // gradient as their cell background.
        themeManager.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE:CELL_BACKGROUND", new String[]{"DIMEN_0", "DIMEN_1", "DIMEN_0", "DIMEN_1"});
        themeManager.setBackground("LISTVIEW_MESSAGES_SUMMARY_SIDE:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        themeManager.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_A", new String[]{"DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"});
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_A", "DIMEN_FONT_14", "SHARED_TextNormalSide", null, null, Typeface.NORMAL, null);
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_A:VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextHighlightSide", null, null, Typeface.BOLD, null);
        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY_SIDE", ":TEXT_A");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_ITEM_A", ":TEXT_A");

        themeManager.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_B", new String[]{"DIMEN_0", "DIMEN_10", "DIMEN_10", "DIMEN_10"});
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_B", "DIMEN_FONT_10", "SHARED_TextNormalSide", null, null, null, null);
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_B:VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_TextHighlightSide", null, null, null, null);
        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY_SIDE", ":TEXT_B");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_ITEM_B", ":TEXT_B");

        // The person bar takes whatever MAIN_MENUBAR_TOP resolves to, which is the top bar
        // gradient.
        themeManager.setThemeLink("PERSONBAR_BACKGROUND", "MAIN_MENUBAR_TOP");

        // -- headerview
        themeManager.setLayoutLink("HEADERVIEW_CHAT:LAYOUT", "LAYOUT_ROW_ADV_HORIZONTAL_2_IMG");

        themeManager.setPadding("HEADERVIEW_CHAT:IMAGE_A", new String[]{"DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2"});
        // The header image border colour is given as a packed int, #45000000, about 27% black. The
        // summary list instead passes a colour key name through setStringProperty.
        themeManager.setIntProperty("HEADERVIEW_CHAT:IMAGE_A", 1, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        themeManager.setIntProperty("HEADERVIEW_CHAT:IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        themeManager.setIntProperty("HEADERVIEW_CHAT:IMAGE_A", Color.parseColor("#45000000"), "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        themeManager.setDimensionReference("HEADERVIEW_CHAT:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        themeManager.setDimensionReference("HEADERVIEW_CHAT:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_HEIGHT_NORMAL");

        themeManager.setBackground("HEADERVIEW_CHAT:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
        themeManager.setPadding("HEADERVIEW_CHAT:TEXT_A", new String[]{"DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
        // All four header texts share SHARED_headerText and the same float triple and #88000000
        // colour. Only the size key differs: 16, 14, 12 and 12.
        themeManager.setTextFormatting("HEADERVIEW_CHAT:TEXT_A", "DIMEN_FONT_16", "SHARED_headerText",
                new float[]{2f, 0f, -2f}, "#88000000", Typeface.NORMAL, null);
        themeManager.setPadding("HEADERVIEW_CHAT:TEXT_B", new String[]{"DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
        themeManager.setTextFormatting("HEADERVIEW_CHAT:TEXT_B", "DIMEN_FONT_14", "SHARED_headerText",
                new float[]{2f, 0f, -2f}, "#88000000", Typeface.NORMAL, null);

        themeManager.setPadding("HEADERVIEW_CHAT:TEXT_C", new String[]{"DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
        themeManager.setTextFormatting("HEADERVIEW_CHAT:TEXT_C", "DIMEN_FONT_12", "SHARED_headerText",
                new float[]{2f, 0f, -2f}, "#88000000", Typeface.NORMAL, null);

        themeManager.setPadding("HEADERVIEW_CHAT:TEXT_D", new String[]{"DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
        themeManager.setTextFormatting("HEADERVIEW_CHAT:TEXT_D", "DIMEN_FONT_12", "SHARED_headerText",
                new float[]{2f, 0f, -2f}, "#88000000", Typeface.NORMAL, null);


        // Several resource slots can share one style. Here B, C and D all map to :TEXT_B.
        themeManager.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_A", ":TEXT_A");
        themeManager.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_B", ":TEXT_B");
        themeManager.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_C", ":TEXT_B");
        themeManager.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_D", ":TEXT_B");
        themeManager.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_E", ":TEXT_C");
        themeManager.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_F", ":TEXT_D");

        themeManager.setResKeyMapping("HEADERVIEW_CHAT", "RES_IMAGE_A", ":IMAGE_A");
        themeManager.setResKeyMapping("HEADERVIEW_CHAT", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        /// -------------- msm chat

        themeManager.setLayoutLink("LISTVIEW_MESSAGES_CHAT:LAYOUT", "LAYOUT_ROW_ADV_CHAT_EX");

        // The chat row cell is transparent with DIMEN_4 in its second and fourth margin slots,
        // spacing the bubbles apart.
        themeManager.setMargin("LISTVIEW_MESSAGES_CHAT:CELL_BACKGROUND", new String[]{"DIMEN_0", "DIMEN_4", "DIMEN_0", "DIMEN_4"});
        themeManager.setBackground("LISTVIEW_MESSAGES_CHAT:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");

        themeManager.setPadding("LISTVIEW_MESSAGES_CHAT:CONTAINER_B", new String[]{"DIMEN_4", "DIMEN_4", "DIMEN_4", "DIMEN_4"});
        themeManager.setBackground("LISTVIEW_MESSAGES_CHAT:CONTAINER_B", "SHARED_COMPONENT_07", "VALUE_GRADIENT");
        // Plain bubbles draw chat B (#333333) and state A bubbles draw chat A (#283593). The two
        // text parts below switch between the chat B and chat A text keys in the same way.
        themeManager.setBackground("LISTVIEW_MESSAGES_CHAT:CONTAINER_B:VISUAL_STATE_A", "SHARED_COMPONENT_06", "VALUE_GRADIENT");
        themeManager.setMargin("LISTVIEW_MESSAGES_CHAT:CONTAINER_B", new String[]{"DIMEN_0", "DIMEN_15", "DIMEN_0", "DIMEN_0"});
        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":CONTAINER_B");

        // Mirrored placement. The plain container aligns to the parent's right with DIMEN_50 in
        // its first padding slot. State A aligns left and moves DIMEN_50 to the third slot, so the
        // two bubble kinds sit on opposite sides with the wide gap on the other edge.
        themeManager.setPadding("LISTVIEW_MESSAGES_CHAT:CONTAINER_A", new String[]{"DIMEN_50", "DIMEN_0", "DIMEN_5", "DIMEN_4"});
        themeManager.setAlignment("LISTVIEW_MESSAGES_CHAT:CONTAINER_A", RelativeLayout.ALIGN_PARENT_RIGHT, "UNIT_ALIGN_RELATIVE");
        themeManager.setPadding("LISTVIEW_MESSAGES_CHAT:CONTAINER_A:VISUAL_STATE_A", new String[]{"DIMEN_5", "DIMEN_0", "DIMEN_50", "DIMEN_4"});
        themeManager.setAlignment("LISTVIEW_MESSAGES_CHAT:CONTAINER_A:VISUAL_STATE_A", RelativeLayout.ALIGN_PARENT_LEFT, "UNIT_ALIGN_RELATIVE");

        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":CONTAINER_A");

        // The chat image borrows the header image's border settings through the link, then sets
        // its own padding and DIMEN_75 square size.
        themeManager.setThemeLink("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "HEADERVIEW_CHAT:IMAGE_A");
        themeManager.setPadding("LISTVIEW_MESSAGES_CHAT:IMAGE_A", new String[]{"DIMEN_4", "DIMEN_15", "DIMEN_6", "DIMEN_0"});
        themeManager.setDimensionReference("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_75");
        themeManager.setDimensionReference("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_75");

        themeManager.setPadding("LISTVIEW_MESSAGES_CHAT:TEXT_A", new String[]{"DIMEN_10", "DIMEN_2", "DIMEN_10", "DIMEN_2"});
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_A", "DIMEN_FONT_14", "SHARED_TextPrimary_chatB", null, null, null, null);
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_A:VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextPrimary_chatA", null, null, null, null);
        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_A");

        themeManager.setPadding("LISTVIEW_MESSAGES_CHAT:TEXT_B", new String[]{"DIMEN_10", "DIMEN_2", "DIMEN_10", "DIMEN_2"});
        // Time-style text at DIMEN_FONT_8, switching between the chat B and chat A secondary keys,
        // #e0e0e0 in both.
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_B", "DIMEN_FONT_8", "SHARED_Textsecondary_chatB", null, null, null, null);
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_B:VISUAL_STATE_A", "DIMEN_FONT_8", "SHARED_Textsecondary_chatA", null, null, null, null);
        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_B");

        themeManager.setPadding("LISTVIEW_MESSAGES_CHAT:TEXT_C", new String[]{"DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2"});
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_C", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
        // Text C has the same style in both states, but it is still registered so state handling
        // covers it.
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_C:VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_C");

        // Slot B maps to :TEXT_C, and D, E and F map to :TEXT_B.
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_A", ":TEXT_A");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_B", ":TEXT_C");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_C", ":TEXT_C");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_D", ":TEXT_B");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_E", ":TEXT_B");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_F", ":TEXT_B");

        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_IMAGE_A", ":IMAGE_A");
        // Both image slots share the :IMAGE_A style.
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_IMAGE_B", ":IMAGE_A");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CONTAINER_A", ":CONTAINER_A");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CONTAINER_B", ":CONTAINER_B");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");
        // The pictures in a message's bubble (view_item_collections).
        themeManager.setDimensionReference("COLLECTION_WIDGET_MULTI", "PROPERTY_SIZE_WIDTH", "DIMEN_150");
        themeManager.setDimensionReference("COLLECTION_WIDGET_MULTI", "PROPERTY_SIZE_HEIGHT", "DIMEN_100");

        // ----- chat side
        themeManager.setLayoutLink("LISTVIEW_MESSAGES_CHAT_SIDE:LAYOUT", "LAYOUT_ITEM_HORIZ_2_IMG");
        // The side list image is a DIMEN_40 square with the same border width, rounding and colour
        // rules as the summary list.
        themeManager.setMargin("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", new String[]{"DIMEN_10", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
        themeManager.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", new String[]{"DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
        themeManager.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        themeManager.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A:VISUAL_STATE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        themeManager.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        themeManager.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A:VISUAL_STATE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        themeManager.setStringProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", "SHARED_TextPrimary", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        themeManager.setStringProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A:VISUAL_STATE_A", "SHARED_highlightActionNormal", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_CHAT_SIDE", ":IMAGE_A");
        themeManager.setDimensionReference("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_40");
        themeManager.setDimensionReference("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_40");

        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_IMAGE_A", ":IMAGE_A");

        themeManager.setBackground("LISTVIEW_MESSAGES_CHAT_SIDE:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");

        themeManager.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_A", new String[]{"DIMEN_5", "DIMEN_10", "DIMEN_5", "DIMEN_5"});
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_A", "DIMEN_FONT_12", "SHARED_TextNormalSide", null, null, Typeface.NORMAL, null);
        // In state A the side text grows from DIMEN_FONT_12 to 14 and turns bold in the accent
        // colour.
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_A:VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextHighlightSide", null, null, Typeface.BOLD, null);
        themeManager.addVisualStateElement("LISTVIEW_MESSAGES_CHAT_SIDE", ":TEXT_A");

        // Text B here has no visual state variant and is not registered, so it keeps one style.
        themeManager.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_B", "DIMEN_FONT_10", "SHARED_TextNormalSide", null, null, null, null);
        themeManager.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_B", new String[]{"DIMEN_5", "DIMEN_10", "DIMEN_5", "DIMEN_5"});

        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_ITEM_A", ":TEXT_A");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_ITEM_B", ":TEXT_B");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_IMAGE_A", ":IMAGE_A");
        themeManager.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        // -------- other list views
        themeManager.setLayoutLink("LISTVIEW_THEMES:LAYOUT", "LAYOUT_ROW_ADV_6_IMG");
        // Theme list images are DIMEN_200 high and DIMEN_100 wide.
        themeManager.setDimensionReference("LISTVIEW_THEMES:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_200");
        themeManager.setDimensionReference("LISTVIEW_THEMES:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_100");
        themeManager.setResKeyMapping("LISTVIEW_THEMES", "RES_IMAGE_A", ":IMAGE_A");

        // These lists link to LISTVIEW_DEFAULT, whose one entry here is the separator cell
        // background, and each sets its own layout.
        themeManager.setThemeLink("LISTVIEW_THEMES", "LISTVIEW_DEFAULT");
        themeManager.setLayoutLink("LISTVIEW_MESSAGEBOXES:LAYOUT", "LAYOUT_ROW_ADV_4");
        themeManager.setThemeLink("LISTVIEW_MESSAGEBOXES", "LISTVIEW_DEFAULT");
        themeManager.setLayoutLink("LISTVIEW_FILTERS:LAYOUT", "LAYOUT_ITEM_QUAD_4");
        themeManager.setThemeLink("LISTVIEW_FILTERS", "LISTVIEW_DEFAULT");

        themeManager.setLayoutLink("LISTVIEW_PEOPLE_PHONES:LAYOUT", "LAYOUT_ITEM_VERT_3_IMG");
        themeManager.setTextFormatting("LISTVIEW_PEOPLE_PHONES:TEXT_A", "DIMEN_FONT_16", "SHARED_TextPrimary", null, null, null, null);
        themeManager.setPadding("LISTVIEW_PEOPLE_PHONES:TEXT_A", new String[]{"DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2"});
        themeManager.setTextFormatting("LISTVIEW_PEOPLE_PHONES:TEXT_B", "DIMEN_FONT_12", "SHARED_TextPrimary", null, null, null, null);
        themeManager.setPadding("LISTVIEW_PEOPLE_PHONES:TEXT_B", new String[]{"DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2"});
        themeManager.setTextFormatting("LISTVIEW_PEOPLE_PHONES:TEXT_C", "DIMEN_FONT_12", "SHARED_TextPrimary", null, null, null, null);
        themeManager.setPadding("LISTVIEW_PEOPLE_PHONES:TEXT_C", new String[]{"DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2"});

        themeManager.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_A", ":TEXT_A");
        themeManager.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_B", ":TEXT_B");
        themeManager.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_C", ":TEXT_C");

        // Transparent cell, so the list background shows behind each phone row.
        themeManager.setBackground("LISTVIEW_PEOPLE_PHONES:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");

        themeManager.setThemeLink("LISTVIEW_PEOPLE_PHONES", "LISTVIEW_DEFAULT");

        themeManager.setLayoutLink("LISTVIEW_PEOPLE:LAYOUT", "LAYOUT_ROW_ADV_VERTICAL_2_IMG");
        themeManager.setThemeLink("LISTVIEW_PEOPLE", "LISTVIEW_DEFAULT");
        themeManager.setLayoutLink("LISTVIEW_ACTIONS:LAYOUT", "LAYOUT_ROW_ADV_6");
        themeManager.setThemeLink("LISTVIEW_ACTIONS", "LISTVIEW_DEFAULT");
        themeManager.setLayoutLink("LISTVIEW_SCHEDULE_SMS:LAYOUT", "LAYOUT_ROW_ADV_4");
        themeManager.setThemeLink("LISTVIEW_SCHEDULE_SMS", "LISTVIEW_DEFAULT");


        // ROW EMBEDED
        themeManager.setLayoutLink("LISTVIEW_EMBEDED:LAYOUT", "LAYOUT_ROW_ADV_6");
        // Embedded rows clear both the background and the foreground to transparent.
        themeManager.setBackground("LISTVIEW_EMBEDED:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
        themeManager.setBackground("LISTVIEW_EMBEDED:CELL_FOREGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
        themeManager.setTextFormatting("LISTVIEW_EMBEDED:TEXT_A", "DIMEN_FONT_20", "SHARED_TextNormalEmbeded", null, null, null, null);
        themeManager.setPadding("LISTVIEW_EMBEDED:TEXT_A", new String[]{"DIMEN_10", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
        themeManager.setTextFormatting("LISTVIEW_EMBEDED:TEXT_B", "DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded", null, null, null, null);
        themeManager.setPadding("LISTVIEW_EMBEDED:TEXT_B", new String[]{"DIMEN_15", "DIMEN_0", "DIMEN_10", "DIMEN_5"});
        themeManager.setTextFormatting("LISTVIEW_EMBEDED:TEXT_C", "DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded", null, null, null, null);
        themeManager.setPadding("LISTVIEW_EMBEDED:TEXT_C", new String[]{"DIMEN_15", "DIMEN_0", "DIMEN_10", "DIMEN_5"});
        themeManager.setTextFormatting("LISTVIEW_EMBEDED:TEXT_D", "DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded", null, null, null, null);
        themeManager.setPadding("LISTVIEW_EMBEDED:TEXT_D", new String[]{"DIMEN_15", "DIMEN_0", "DIMEN_10", "DIMEN_5"});

        // Slots B, C and D share :TEXT_B, and E and F share :TEXT_D. No slot maps to :TEXT_C,
        // though it is styled above.
        themeManager.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_A", ":TEXT_A");
        themeManager.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_B", ":TEXT_B");
        themeManager.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_C", ":TEXT_B");
        themeManager.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_D", ":TEXT_B");
        themeManager.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_E", ":TEXT_D");
        themeManager.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_F", ":TEXT_D");
        themeManager.setResKeyMapping("LISTVIEW_EMBEDED", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        themeManager.setThemeLink("LISTVIEW_EMBEDED", "LISTVIEW_DEFAULT");

        themeManager.setLayoutLink("LISTVIEW_EMOTICONS:LAYOUT", "LAYOUT_ROW_ADV_IMG");

        themeManager.setThemeLink("LISTVIEW_EMOTICONS", "LISTVIEW_DEFAULT");


        // ANIMATION

        themeManager.setIntValue("ANIMATION_POPUP_ANIM_IN", R.anim.anim_menu_fade_in);
        // Each animation entry is an R.anim resource id stored as an int, with a separate long for
        // its time. Popup times are 200 in and 175 out; fader times are 500 in and 200 out.
        themeManager.setLongValue("ANIMATION_POPUP_TIME_IN", 200);

        themeManager.setIntValue("ANIMATION_POPUP_ANIM_OUT", R.anim.anim_menu_fade_out);
        themeManager.setLongValue("ANIMATION_POPUP_TIME_OUT", 175);

        themeManager.setIntValue("ANIMATION_FADER_ANIM_IN", R.anim.anim_fade_in);
        themeManager.setLongValue("ANIMATION_FADER_TIME_IN", 500);

        themeManager.setIntValue("ANIMATION_FADER_ANIM_OUT", R.anim.anim_fade_out);
        themeManager.setLongValue("ANIMATION_FADER_TIME_OUT", 200);

        // The same instance buildSimpleOrangeTheme passed in, to which it then adds the palette
        // and theme info.
        return themeManager;
    }


}
