/*
 * Fills a ThemeManager with one of three built-in colour schemes for the messaging screens,
 * drawer, popups, dialogs, form fields and lists. Each public theme method first calls
 * applySharedDefaults, which registers every component style and points it at SHARED_ colour keys.
 * It then records header information, gives hex values to the setting keys named in the private
 * static fields, and sets the divider colour. Colours are reached by name through a chain: a
 * component names a SHARED_ alias, the alias names a setting key from a field, and only the
 * setting holds a hex value. The three themes differ only in header text, setting values and
 * divider colour, and each returns the instance it was given.
 */
package uk.co.beltavex.smartmessenger.menu;

import android.graphics.Color;
import android.graphics.Typeface;

import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * Theme definitions for "Smart Messenger"
 */
public final class ThemeDefinitions {

    // Settings.
    // --------------------------------------------------------------------------------------------

    /** menubar.primary.a */
    private static String menubarPrimaryA = "SHARED_menubar_primary_A";

    /** menubar.primary.b */
    private static String menubarPrimaryB = "SHARED_menubar_primary_B";

    /** menubar.primary.text */
    private static String menubarPrimaryText = "SHARED_menubar_primary_text";

    /** menubar.secondary */
    private static String menubarSecondary = "SHARED_menubar_secondary";

    /** menubar.secondary.text */
    private static String menubarSecondaryText = "SHARED_menubar_secondary_text";

    /** feedback.color */
    private static String feedback = "SHARED_feedback";

    /** primary color text A */
    private static String primaryTextA = "SHARED_primary_text_A";

    /** primary color text B */
    private static String primaryTextB = "SHARED_primary_text_B";

    /** primary color background */
    private static String primaryBackground = "SHARED_primary_background";

    /** primary accent color */
    private static String accentPrimary = "SHARED_accent_primary";

    /** secondary color text A */
    private static String secondaryTextA = "SHARED_secondary_text_A";

    /** secondary color text B */
    private static String secondaryTextB = "SHARED_secondary_text_B";

    /** secondary color background */
    private static String secondaryBackground = "SHARED_secondary_background";

    /** secondary accent color */
    private static String accentSecondary = "SHARED_accent_secondary";

    /** chatA text A */
    private static String chatATextA = "SHARED_chatA_text_A";

    /** chatA text B */
    private static String chatATextB = "SHARED_chatA_text_B";

    /** chatA color */
    private static String chatAColor = "SHARED_chatA_color";

    /** chatB text A */
    private static String chatBTextA = "SHARED_chatB_text_A";

    /** chatB text B */
    private static String chatBTextB = "SHARED_chatB_text_B";

    /** chatB color */
    private static String chatBColor = "SHARED_chatB_color";

    /** shade.darkest */
    private static String shadeDarkest = "SHARED_shade_darkest";

    /** shade.dark */
    private static String shadeDark = "SHARED_shade_dark";

    /** shade.mid */
    private static String shadeMid = "SHARED_shade_mid";

    /** shade.light */
    private static String shadeLight = "SHARED_shade_light";

    /** shade.lightest */
    private static String shadeLightest = "SHARED_shade_lightest";

    /** shadow color */
    private static String shadow = "SHARED_shadow";

    /**
     * Applies the "Android L Blue Grey" theme.
     * 
     * @param theme the theme to fill
     * @return the same theme
     */
    public static ThemeManager themeBlueGrey(ThemeManager theme) {

        // This call must come first. The defaults write SHARED_divideMain as #ffaaaa, and this
        // method writes the same key again near its end, so moving this call later would make the
        // defaults' value the last one written. The defaults also only name the setting keys that
        // the lines below fill, so every alias exists before its target gets a colour.
        applySharedDefaults(theme);

        // Header information.
        theme.setThemeInfo("Android L Blue Grey", "THEME_ANDROID_L_BLUEGREY", "Android L Theme Blue Grey (BETA)", "Alex Morgan",
                Long.toString(System.currentTimeMillis()), "l-bluegrey");

        // UI Components - General.
        theme.addSettingEntry("UI Bars Content", "");
        // Each setColorSetting gives a field's key a hex colour, a label and an empty string.
        // These are the keys that applySharedDefaults used as alias targets. For example,
        // SHARED_topmenu and SHARED_bottommenu both name menubarPrimaryA, and SYSTEM_STATUSBAR and
        // SYSTEM_NAVBAR name those two aliases, so this one value reaches the top bar, the bottom
        // bar and both system bar entries.
        theme.setColorSetting(menubarPrimaryA, "#384248", "Primary A", "");
        // Primary B reaches the info bar through SHARED_infobarprimary and the field title strip
        // through SHARED_fieldtitlecontainer. Here it equals Primary A, so in this theme those
        // strips match the menu bars.
        theme.setColorSetting(menubarPrimaryB, "#384248", "Primary B", "");
        // Text and icon colour for the primary bars. SHARED_defaultIconFilter takes it, and the
        // _DEFAULT icon filter multiplies icons by it. The menu bar text, info bar text and field
        // titles use it too.
        theme.setColorSetting(menubarPrimaryText, "#efefef", "Primary Text/Icon", "");
        // Accent A feeds SHARED_TextHighlightSide, the popup title colour and
        // SHARED_highlightActionNormal. That last alias colours the active value trigger and the
        // state-A border and title of summary rows.
        theme.setColorSetting(accentPrimary, "#00bcd4", "Accent A", "");

        // UI Components - Side Components.
        theme.addSettingEntry("UI Bars Drawer", "");
        // The drawer menu colour is also the popup menu background (SHARED_PopupBG) and the dialog
        // background (SHARED_dialogbg), so changing it here recolours all three.
        theme.setColorSetting(menubarSecondary, "#253036", "Drawer Menu", "");
        // Drawer text colour, reused for drawer button icons, popup button text and icons, and the
        // dialog title, message and button colours.
        theme.setColorSetting(menubarSecondaryText, "#efefef", "Text", "");
        // Accent B becomes SHARED_menubarhighlight. That alias fills active menu bar buttons and
        // the second layer of the active drawer and popup button backgrounds.
        theme.setColorSetting(accentSecondary, "#00bcd4", "Accent B", "");

        // Feedback.
        theme.addSettingEntry("Touch Feedback", "");
        // The feedback key is passed by name into the touch-feedback arrays and the switch
        // settings array in the defaults, so this colour reaches every entry that lists it.
        theme.setColorSetting(feedback, "#00bcd4", "Accent Feedback", "");

        // Main Content.
        theme.addSettingEntry("Primary Content", "");
        // The defaults use Text Primary (primaryTextA) for general text, field descriptions and
        // normal edit text. They use Text Secondary (primaryTextB) for labels, values, editor icon
        // tint and active edit text.
        theme.setColorSetting(primaryTextA, "#666666", "Text Primary", "");
        theme.setColorSetting(primaryTextB, "#333333", "Text Secondary", "");
        // Background for the main screen, the slider panel (SHARED_sliderbg) and the fill inside
        // each edit-text box. Because of that, edit fields take the same colour as whichever
        // background the theme sets here.
        theme.setColorSetting(primaryBackground, "#fafafa", "Background", "");

        // Side Content.
        theme.addSettingEntry("Drawer Content", "");
        // Drawer text A is also SHARED_highlightnone, and drawer text B colours secondary drawer
        // rows through SHARED_TextSecondarySide.
        theme.setColorSetting(secondaryTextA, "#dddddd", "Text Primary", "");
        theme.setColorSetting(secondaryTextB, "#efefef", "Text Secondary", "");
        // Drawer list background, reaching SLIDER_LISTVIEW_BG through SHARED_sliderlistbg.
        theme.setColorSetting(secondaryBackground, "#191919", "Background", "");

        // Chat Bubbles.
        theme.addSettingEntry("Chat", "");
        // The chat A keys apply when a chat row is in VISUAL_STATE_A: the bubble, main text and
        // small text switch to them. Rows in the default state use the chat B set below.
        theme.setColorSetting(chatATextA, "#ffffff", "ChatA Text A", "");
        theme.setColorSetting(chatATextB, "#e0e0e0", "ChatA Text B", "");
        // The bubble fill. SHARED_COMPONENT_06 uses it for both gradient colours and for its
        // border, so the bubble draws as one flat rounded shape.
        theme.setColorSetting(chatAColor, "#626466", "ChatA BG", "");
        theme.setColorSetting(chatBTextA, "#ffffff", "ChatB Text A", "");
        theme.setColorSetting(chatBTextB, "#e0e0e0", "ChatB Text B", "");
        // Bubble fill for default-state chat rows, reached through SHARED_chatcontainerB and
        // SHARED_COMPONENT_07.
        theme.setColorSetting(chatBColor, "#333333", "ChatB BG", "");

        // UI Components - Global.
        theme.addSettingEntry("Shadow", "");
        // The shadow key feeds the drawer drop-shadow gradient, which runs from this colour to
        // transparent. MAIN_MENUBAR_SHADOW takes the same key as its string value.
        theme.setColorSetting(shadow, "#66000000", "Shadow", "");
        // The faded underline and the list separator gradients both end on SHARED_divideMain, so
        // this value becomes the line under rows. It replaces the #ffaaaa written by the defaults
        // only because it comes after the applySharedDefaults call.
        theme.setSharedColor("SHARED_divideMain", "#66000000");

        // Settings Completed
        return theme;
    }

    /**
     * Applies the "Android L Indigo Light" theme.
     * 
     * @param theme the theme to fill
     * @return the same theme
     */
    public static ThemeManager themeIndigoLight(ThemeManager theme) {

        // Same order as in the other themes: the defaults run first so that the divider colour set
        // at the end of this method is the last one written.
        applySharedDefaults(theme);

        // Header information.
        theme.setThemeInfo("Android L Indigo Light", "THEME_ANDROID_L_INDIGO_LIGHT", "Android L Theme Indigo Light (BETA)", "Alex Morgan",
                Long.toString(System.currentTimeMillis()), "l-indigo-light");

        // UI Components - General.
        theme.addSettingEntry("UI Bars Content", "");
        // Unlike Blue Grey, Primary A and Primary B differ here. The top and bottom bars take
        // Primary A, while the info bar and field title strips take Primary B.
        theme.setColorSetting(menubarPrimaryA, "#304ffe", "Primary A", "");
        theme.setColorSetting(menubarPrimaryB, "#7986cb", "Primary B", "");
        theme.setColorSetting(menubarPrimaryText, "#efefef", "Primary Text/Icon", "");
        // Accent A and the feedback colour are the same value in this theme, so highlighted text
        // and press feedback match.
        theme.setColorSetting(accentPrimary, "#ff4081", "Accent A", "");

        // UI Components - Side Components.
        theme.addSettingEntry("UI Bars Drawer", "");
        // This single value is the drawer, popup and dialog background.
        theme.setColorSetting(menubarSecondary, "#252525", "Drawer Menu", "");
        theme.setColorSetting(menubarSecondaryText, "#efefef", "Text", "");
        theme.setColorSetting(accentSecondary, "#ff80ab", "Accent B", "");

        // Feedback.
        theme.addSettingEntry("Touch Feedback", "");
        theme.setColorSetting(feedback, "#ff4081", "Accent Feedback", "");

        // Main Content.
        theme.addSettingEntry("Primary Content", "");
        theme.setColorSetting(primaryTextA, "#666666", "Text Primary", "");
        theme.setColorSetting(primaryTextB, "#333333", "Text Secondary", "");
        // White main background, which also fills every edit box through SHARED_mainbackground.
        theme.setColorSetting(primaryBackground, "#ffffff", "Background", "");

        // Side Content.
        theme.addSettingEntry("Drawer Content", "");
        theme.setColorSetting(secondaryTextA, "#dddddd", "Text Primary", "");
        theme.setColorSetting(secondaryTextB, "#efefef", "Text Secondary", "");
        theme.setColorSetting(secondaryBackground, "#191919", "Background", "");

        // Chat Bubbles.
        theme.addSettingEntry("Chat", "");
        theme.setColorSetting(chatATextA, "#ffffff", "ChatA Text A", "");
        theme.setColorSetting(chatATextB, "#e0e0e0", "ChatA Text B", "");
        // The chat A bubble gets its own colour, separate from the bar colours. The chat text keys
        // keep the same values as in the other themes.
        theme.setColorSetting(chatAColor, "#283593", "ChatA BG", "");
        theme.setColorSetting(chatBTextA, "#ffffff", "ChatB Text A", "");
        theme.setColorSetting(chatBTextB, "#e0e0e0", "ChatB Text B", "");
        theme.setColorSetting(chatBColor, "#333333", "ChatB BG", "");

        // UI Components - Global.
        theme.addSettingEntry("Shadow", "");
        theme.setColorSetting(shadow, "#66000000", "Shadow", "");
        theme.setSharedColor("SHARED_divideMain", "#66000000");

        // Settings Completed
        return theme;
    }

    /**
     * Applies the "Android L Indigo Dark" theme.
     * 
     * @param theme the theme to fill
     * @return the same theme
     */
    public static ThemeManager themeIndigoDark(ThemeManager theme) {

        applySharedDefaults(theme);

        // Header information.
        theme.setThemeInfo("Android L Indigo Dark", "THEME_ANDROID_L_INDIGO_DARK", "Android L Theme Indigo Dark (BETA)", "Alex Morgan",
                Long.toString(System.currentTimeMillis()), "l-indigo-dark");

        // UI Components - General.
        theme.addSettingEntry("UI Bars Content", "");
        // Same Primary A as Indigo Light. Primary B is a dark grey here, so among the bar colours
        // only the info bar and field title strips change between the two indigo themes.
        theme.setColorSetting(menubarPrimaryA, "#304ffe", "Primary A", "");
        theme.setColorSetting(menubarPrimaryB, "#282828", "Primary B", "");
        theme.setColorSetting(menubarPrimaryText, "#efefef", "Primary Text/Icon", "");
        theme.setColorSetting(accentPrimary, "#ff4081", "Accent A", "");

        // UI Components - Side Components.
        theme.addSettingEntry("UI Bars Drawer", "");
        theme.setColorSetting(menubarSecondary, "#252525", "Drawer Menu", "");
        theme.setColorSetting(menubarSecondaryText, "#efefef", "Text", "");
        theme.setColorSetting(accentSecondary, "#ff80ab", "Accent B", "");

        // Feedback.
        theme.addSettingEntry("Touch Feedback", "");
        theme.setColorSetting(feedback, "#ff4081", "Accent Feedback", "");

        // Main Content.
        theme.addSettingEntry("Primary Content", "");
        // The dark variant swaps the primary content colours to light text on a dark background.
        // Edit boxes darken with it, since their fill is SHARED_mainbackground.
        theme.setColorSetting(primaryTextA, "#dddddd", "Text Primary", "");
        theme.setColorSetting(primaryTextB, "#efefef", "Text Secondary", "");
        theme.setColorSetting(primaryBackground, "#222222", "Background", "");

        // Side Content.
        theme.addSettingEntry("Drawer Content", "");
        theme.setColorSetting(secondaryTextA, "#dddddd", "Text Primary", "");
        theme.setColorSetting(secondaryTextB, "#efefef", "Text Secondary", "");
        theme.setColorSetting(secondaryBackground, "#191919", "Background", "");

        // Chat Bubbles.
        theme.addSettingEntry("Chat", "");
        theme.setColorSetting(chatATextA, "#ffffff", "ChatA Text A", "");
        theme.setColorSetting(chatATextB, "#e0e0e0", "ChatA Text B", "");
        theme.setColorSetting(chatAColor, "#283593", "ChatA BG", "");
        theme.setColorSetting(chatBTextA, "#ffffff", "ChatB Text A", "");
        theme.setColorSetting(chatBTextB, "#e0e0e0", "ChatB Text B", "");
        theme.setColorSetting(chatBColor, "#333333", "ChatB BG", "");

        // UI Components - Global.
        theme.addSettingEntry("Shadow", "");
        theme.setColorSetting(shadow, "#66000000", "Shadow", "");
        // A translucent white divider instead of the translucent black of the light themes, so row
        // underlines stay visible on the dark background.
        theme.setSharedColor("SHARED_divideMain", "#44ffffff");

        // Settings Completed
        return theme;
    }

    /**
     * Applies the settings shared by all built-in themes.
     * 
     * @param theme the theme to fill
     * @return the same theme
     */
    private static ThemeManager applySharedDefaults(ThemeManager theme) {

        // Shared-Colors.
        theme.setSharedColor(shadeDarkest, "#000000");
        // The five shade levels are fixed greys that ignore the per-theme settings. The pager
        // colours and the checkbox text colours below read them.
        theme.setSharedColor(shadeDark, "#333333");
        theme.setSharedColor(shadeMid, "#787878");
        theme.setSharedColor(shadeLight, "#aaaaaa");
        theme.setSharedColor(shadeLightest, "#ffffff");

        // From here on, most value arguments are key names rather than colours. The fields hold
        // names such as SHARED_menubar_primary_text, so each alias points at a setting that the
        // calling theme method fills after this method returns.
        theme.setSharedColor("SHARED_defaultIconFilter", menubarPrimaryText);
        theme.setSharedColor("SHARED_topmenu", menubarPrimaryA);
        theme.setSharedColor("SHARED_bottommenu", menubarPrimaryA);
        // The menu bar highlight follows accent B, not accent A. Every active-state button fill in
        // this method ends at this alias.
        theme.setSharedColor("SHARED_menubarhighlight", accentSecondary);

        theme.setSharedColor("SHARED_MenuBartext", menubarPrimaryText);
        theme.setSharedColor("SHARED_InfoBarText", menubarPrimaryText);
        // The info bar uses Primary B, while both menu bars above use Primary A.
        theme.setSharedColor("SHARED_infobarprimary", menubarPrimaryB);

        theme.setSharedColor("SHARED_sliderbg", primaryBackground);
        theme.setSharedColor("SHARED_slidershadow", shadow);
        theme.setSharedColor("SHARED_sliderlistbg", secondaryBackground);
        theme.setSharedColor("SHARED_sliderbuttonfilter", menubarSecondaryText);
        theme.setSharedColor("SHARED_SideMenuBarText", menubarSecondaryText);
        // Drawer colours: the slider panel uses the main background, its list uses the secondary
        // background, and its menu bar, button filter and text follow the drawer bar settings.
        theme.setSharedColor("SHARED_slidermenubg", menubarSecondary);

        // Literal translucent white, transparent and translucent black.
        // SHARED_COMPONENT_GRADIENT_0 and the first layer of GRADIENT_1 read them in this high,
        // mid, mid, low order.
        theme.setSharedColor("SHARED_sidebuttonhigh", "#55ffffff");
        theme.setSharedColor("SHARED_sidebuttonmid", ThemeManager.transparentColor);
        theme.setSharedColor("SHARED_sidebuttonlow", "#55000000");

        // Chat bubble aliases. The containers feed the SHARED_COMPONENT_06 and 07 gradients, and
        // the text aliases feed the chat list text styles.
        theme.setSharedColor("SHARED_chatcontainerA", chatAColor);
        theme.setSharedColor("SHARED_TextPrimary_chatA", chatATextA);
        theme.setSharedColor("SHARED_Textsecondary_chatA", chatATextB);
        theme.setSharedColor("SHARED_chatcontainerB", chatBColor);
        theme.setSharedColor("SHARED_TextPrimary_chatB", chatBTextA);
        theme.setSharedColor("SHARED_Textsecondary_chatB", chatBTextB);

        theme.setSharedColor("SHARED_TextNormalSide", secondaryTextA);
        theme.setSharedColor("SHARED_TextSecondarySide", secondaryTextB);
        theme.setSharedColor("SHARED_TextHighlightSide", accentPrimary);

        // Popup menus reuse the drawer colours, with the title in accent A.
        theme.setSharedColor("SHARED_PopupTitleText", accentPrimary);
        theme.setSharedColor("SHARED_PopupBG", menubarSecondary);
        theme.setSharedColor("SHARED_PopupButtonText", menubarSecondaryText);
        theme.setSharedColor("SHARED_PopupButtonIcon", menubarSecondaryText);
        // Popup button colours, with the same literal values as the side button trio. GRADIENT_3
        // and the first layer of GRADIENT_4 read them.
        theme.setSharedColor("SHARED_PopupButtonhigh", "#55ffffff");
        theme.setSharedColor("SHARED_PopupButtonmid", ThemeManager.transparentColor);
        theme.setSharedColor("SHARED_PopupButtonlow", "#55000000");

        // Fixed header colours that are not tied to any theme setting. The chat header texts use
        // SHARED_headerText together with a text shadow.
        theme.setSharedColor("SHARED_headerText", "#efefef");
        theme.setSharedColor("SHARED_headerTextsecondary", "#aaaaaa");

        // The pager colours come from the fixed shades, so the pager looks the same in every
        // theme.
        theme.setSharedColor("SHARED_PagerBG", shadeDark);
        theme.setSharedColor("SHARED_PagerIndicator", shadeMid);
        theme.setSharedColor("SHARED_PagerTextActive", shadeLightest);
        theme.setSharedColor("SHARED_PagerTextNormal", shadeLight);

        theme.setSharedColor("SHARED_mainbackground", primaryBackground);
        // The main list background is transparent, so it adds no colour of its own over
        // MAIN_BACKGROUND.
        theme.setSharedColor("SHARED_mainlistbg", ThemeManager.transparentColor);

        // Both icon colours use primaryTextB. The colour-matrix icon filters for EDITOR,
        // FIELD_BUTTON and FIELD_LISTVIEW_BUTTON read these two aliases.
        theme.setSharedColor("SHARED_editorbuttoncolor", primaryTextB);
        theme.setSharedColor("SHARED_fieldlistbuttoncolor", primaryTextB);

        theme.setSharedColor("SHARED_TextPrimary", primaryTextA);
        theme.setSharedColor("SHARED_Textsecondary", primaryTextB);
        // SHARED_highlightActionNormal (accent A) is the state-A colour for summary titles and
        // avatar borders and the active tint of value triggers. SHARED_highlightnone takes drawer
        // text A.
        theme.setSharedColor("SHARED_highlightActionNormal", accentPrimary);
        theme.setSharedColor("SHARED_highlightnone", secondaryTextA);

        // The field title strip uses Primary B behind primary bar text. Labels and values use
        // primaryTextB, and descriptions use primaryTextA.
        theme.setSharedColor("SHARED_fieldtitlecontainer", menubarPrimaryB);
        theme.setSharedColor("SHARED_fieldtitle", menubarPrimaryText);
        theme.setSharedColor("SHARED_fieldlabel", primaryTextB);
        theme.setSharedColor("SHARED_fielddesc", primaryTextA);
        theme.setSharedColor("SHARED_fieldvalue", primaryTextB);

        theme.setSharedColor("SHARED_TextNormalEmbeded", primaryTextA);
        theme.setSharedColor("SHARED_TextsecondaryEmbeded", primaryTextB);

        // Literal translucent fill and border colours for the field list container gradient
        // SHARED_COMPONENT_05.
        theme.setSharedColor("SHARED_fieldListContainer", "#22000000");
        theme.setSharedColor("SHARED_fieldListContainerBorder", "#55000000");

        // Checkbox text colours. FIELD_CHECKBOX_TEXT passes Off then On to setTextStates, the same
        // first-normal, second-active order used for the edit texts.
        theme.setSharedColor("SHARED_fieldToggleOnText", shadeDarkest);
        theme.setSharedColor("SHARED_fieldToggleOffText", shadeMid);
        // Field edit text is primaryTextA normally and primaryTextB when active. The chat edit
        // text aliases use the reverse pairing.
        theme.setSharedColor("SHARED_fieldEditText", primaryTextA);
        theme.setSharedColor("SHARED_fieldEditTextActive", primaryTextB);
        theme.setSharedColor("SHARED_chatEditText", primaryTextB);
        theme.setSharedColor("SHARED_chatEditTextActive", primaryTextA);

        theme.setSharedColor("SHARED_dialogbuttoncolor", menubarSecondaryText);
        theme.setSharedColor("SHARED_dialogtexttitle", menubarSecondaryText);
        theme.setSharedColor("SHARED_dialogtextmessage", menubarSecondaryText);
        // Dialog colours follow the drawer settings: drawer text for buttons, title and message,
        // and the drawer colour for the background.
        theme.setSharedColor("SHARED_dialogbg", menubarSecondary);

        // System.
        theme.setStringValue("SYSTEM_NAVBAR", "SHARED_bottommenu");
        // These are string values that name shared colours, not colours. The status bar follows
        // SHARED_topmenu and the navigation bar follows SHARED_bottommenu, and both aliases lead
        // to Primary A.
        theme.setStringValue("SYSTEM_STATUSBAR", "SHARED_topmenu");

        // Divider.
        theme.setSharedColor("SHARED_divideMain", "#ffaaaa");
        // Faded underline: a shader gradient of four colours at stops 0, 0.5, 0.5 and 1. All of
        // them are transparent except the last, SHARED_divideMain. The CONTAINER_A of each summary
        // row uses it as its background. The divider colour written just above is replaced by each
        // theme method after this method returns.
        theme.setShaderGradient("SHARED_fadedUnderline", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] { "DIMEN_1" }, new String[] { ThemeManager.transparentColor, ThemeManager.transparentColor, ThemeManager.transparentColor, "SHARED_divideMain" }, new float[] { 0.0f, 0.5f, 0.5f, 1.0f }, "TILE_CLAMP", null);

        // LISTVIEW_DEFAULT cells name SHARED_listViewSepDefault, which the next line defines.
        // Every list linked to LISTVIEW_DEFAULT refers to this same entry.
        theme.setBackground("LISTVIEW_DEFAULT:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");
        // Same stop positions as the faded underline, but the first colour is translucent white
        // and the middle two are fully transparent. The side summary rows and the side chat rows
        // also use it.
        theme.setShaderGradient("SHARED_listViewSepDefault", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] { "DIMEN_1" }, new String[] { "#44ffffff", "#00000000", "#00000000", "SHARED_divideMain" }, new float[] { 0.0f, 0.5f, 0.5f, 1.0f }, "TILE_CLAMP", null);

        // Icon filters: the _DEFAULT icons and the drawer button icons are multiplied by their
        // shared colour. Editor, field list, field button and dialog icons use a colour-matrix
        // filter with their own shared colour.
        theme.setIconFilterColors("_DEFAULT", "SHARED_defaultIconFilter", "FILTER_MULTIPLY");
        theme.setIconFilterColors("SLIDER_MENUBAR_BUTTON", "SHARED_sliderbuttonfilter", "FILTER_MULTIPLY");
        theme.setIconFilterColors("EDITOR", "SHARED_editorbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
        theme.setIconFilterColors("FIELD_LISTVIEW_BUTTON", "SHARED_fieldlistbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
        theme.setIconFilterColors("FIELD_BUTTON", "SHARED_editorbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
        theme.setIconFilterColors("DIALOG", "SHARED_dialogbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");

        // Registers a gradient under the same key as the shared colour SHARED_menubarhighlight.
        // Both of its ends use that colour, with a DIMEN_1 translucent black border.
        // MAIN_MENUBAR_BUTTON reads it for its active state as a VALUE_GRADIENT.
        theme.setGradientBackground("SHARED_menubarhighlight", "GRADIENT_TB", new String[] { "SHARED_menubarhighlight", "SHARED_menubarhighlight" }, null,
                new String[] { "DIMEN_1", "#88000000" }, null);

        // Normal drawer button background: four side-button colours at stops 0, 1, 1 and 1, with
        // the transparent mid colour listed twice.
        theme.setShaderGradient("SHARED_COMPONENT_GRADIENT_0", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] { "DIMEN_1" }, new String[] { "SHARED_sidebuttonhigh", "SHARED_sidebuttonmid",
                "SHARED_sidebuttonmid", "SHARED_sidebuttonlow" }, new float[] { 0.0f, 1.0f, 1.0f, 1.0f }, "TILE_CLAMP", null);
        // Active drawer button: a layered drawable with two entries, each named NAME:INDEX_n and
        // each defined by the setShaderGradient call right after it. Both layers have zero insets
        // and a last argument of 0. Layer 0 repeats the GRADIENT_0 pattern.
        theme.addDrawableLayer("SHARED_COMPONENT_GRADIENT_1", "SHARED_COMPONENT_GRADIENT_1:INDEX_0", "VALUE_SHADER_GRADIENT_LINEAR", new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0" }, 0);
        theme.setShaderGradient("SHARED_COMPONENT_GRADIENT_1:INDEX_0", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] { "DIMEN_1" }, new String[] { "SHARED_sidebuttonhigh",
                "SHARED_sidebuttonmid", "SHARED_sidebuttonmid", "SHARED_sidebuttonlow" }, new float[] { 0.0f, 1.0f, 1.0f, 1.0f }, "TILE_CLAMP", null);
        theme.addDrawableLayer("SHARED_COMPONENT_GRADIENT_1", "SHARED_COMPONENT_GRADIENT_1:INDEX_1", "VALUE_SHADER_GRADIENT_LINEAR", new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0" }, 0);
        // The second layer uses the highlight colour at all four stops, so it is a single solid
        // fill.
        theme.setShaderGradient("SHARED_COMPONENT_GRADIENT_1:INDEX_1", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] { "DIMEN_1" }, new String[] { "SHARED_menubarhighlight",
                "SHARED_menubarhighlight", "SHARED_menubarhighlight", "SHARED_menubarhighlight" }, new float[] { 0.0f, 1.0f, 1.0f, 1.0f }, "TILE_CLAMP", null);

        // Popup buttons repeat the drawer button pattern with the popup colours: GRADIENT_3 serves
        // the normal state and the two-layer GRADIENT_4 serves the active state.
        theme.setShaderGradient("SHARED_COMPONENT_GRADIENT_3", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] { "DIMEN_1" }, new String[] { "SHARED_PopupButtonhigh",
                "SHARED_PopupButtonmid", "SHARED_PopupButtonmid", "SHARED_PopupButtonlow" }, new float[] { 0.0f, 1.0f, 1.0f, 1.0f }, "TILE_CLAMP", null);
        theme.addDrawableLayer("SHARED_COMPONENT_GRADIENT_4", "SHARED_COMPONENT_GRADIENT_4:INDEX_0", "VALUE_SHADER_GRADIENT_LINEAR", new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0" }, 0);
        theme.setShaderGradient("SHARED_COMPONENT_GRADIENT_4:INDEX_0", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] { "DIMEN_1" }, new String[] { "SHARED_PopupButtonhigh",
                "SHARED_PopupButtonmid", "SHARED_PopupButtonmid", "SHARED_PopupButtonlow" }, new float[] { 0.0f, 1.0f, 1.0f, 1.0f }, "TILE_CLAMP", null);
        theme.addDrawableLayer("SHARED_COMPONENT_GRADIENT_4", "SHARED_COMPONENT_GRADIENT_4:INDEX_1", "VALUE_SHADER_GRADIENT_LINEAR", new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0" }, 0);
        theme.setShaderGradient("SHARED_COMPONENT_GRADIENT_4:INDEX_1", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] { "DIMEN_1" }, new String[] { "SHARED_menubarhighlight",
                "SHARED_menubarhighlight", "SHARED_menubarhighlight", "SHARED_menubarhighlight" }, new float[] { 0.0f, 1.0f, 1.0f, 1.0f }, "TILE_CLAMP", null);

        // Field list container: a flat SHARED_fieldListContainer fill with a DIMEN_1 border and
        // DIMEN_4 as the last argument. FIELD_LISTVIEW_CONTAINER uses it, and FIELD_CONTAINER and
        // FIELD_IMAGE_CONTAINER link to that key.
        theme.setGradientBackground("SHARED_COMPONENT_05", "GRADIENT_TB", new String[] { "SHARED_fieldListContainer", "SHARED_fieldListContainer" }, null, new String[] {
                "DIMEN_1", "SHARED_fieldListContainerBorder" }, "DIMEN_4");

        // Chat bubbles use the same chat colour for fill and border, with DIMEN_20 as the last
        // argument. COMPONENT_06 is chat A and COMPONENT_07 is chat B.
        theme.setGradientBackground("SHARED_COMPONENT_06", "GRADIENT_TB", new String[] { "SHARED_chatcontainerA", "SHARED_chatcontainerA" }, null, new String[] {
                "DIMEN_1", "SHARED_chatcontainerA" }, "DIMEN_20");
        theme.setGradientBackground("SHARED_COMPONENT_07", "GRADIENT_TB", new String[] { "SHARED_chatcontainerB", "SHARED_chatcontainerB" }, null, new String[] {
                "DIMEN_1", "SHARED_chatcontainerB" }, "DIMEN_20");

        // Checkbox off state. Layer 0 covers the whole box with a fitted-height gradient built
        // from two packed ARGB ints. Layer 1 is inset by DIMEN_1 on every side and filled by the
        // gradient background defined two lines below.
        theme.addDrawableLayer("SHARED_COMPONENT_08", "SHARED_COMPONENT_08:INDEX_0", "VALUE_SHADER_GRADIENT_LINEAR", new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0" }, 0);
        // Color.parseColor throws IllegalArgumentException on a malformed string. These literals
        // are therefore parsed when the defaults run, not when the checkbox is drawn.
        theme.setShaderGradientCoords("SHARED_COMPONENT_08:INDEX_0", "LGRAD_TYPE_FIT_HEIGHT", new float[] { 0, 0, 0, 0 }, new int[] { Color.parseColor("#22000000"), Color.parseColor("#22999999") },
                new float[] { 0, 1 }, "TILE_CLAMP", new float[] { 102 });
        theme.addDrawableLayer("SHARED_COMPONENT_08", "SHARED_COMPONENT_08:INDEX_1", "VALUE_GRADIENT", new String[] { "DIMEN_1", "DIMEN_1", "DIMEN_1", "DIMEN_1" }, 0);
        theme.setGradientBackground("SHARED_COMPONENT_08:INDEX_1", "GRADIENT_TB", new String[] { "SHARED_fieldSwitchOffBG", "SHARED_fieldSwitchOffBG" }, null, new String[] {
                "DIMEN_1", "#55555555" }, "DIMEN_100");

        // SHARED_COMPONENT_09.
        theme.addDrawableLayer("SHARED_COMPONENT_09", "SHARED_COMPONENT_09:INDEX_0", "VALUE_SHADER_GRADIENT_LINEAR", new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0" }, 0);
        // Identical to the first layer of COMPONENT_08. Only the inner layer's shared colour
        // differs, so the on and off checkboxes differ only in their inner fill.
        theme.setShaderGradientCoords("SHARED_COMPONENT_09:INDEX_0", "LGRAD_TYPE_FIT_HEIGHT", new float[] { 0, 0, 0, 0 }, new int[] { Color.parseColor("#22000000"), Color.parseColor("#22999999") },
                new float[] { 0, 1 }, "TILE_CLAMP", new float[] { 102 });
        theme.addDrawableLayer("SHARED_COMPONENT_09", "SHARED_COMPONENT_09:INDEX_1", "VALUE_GRADIENT", new String[] { "DIMEN_1", "DIMEN_1", "DIMEN_1", "DIMEN_1" }, 0);
        theme.setGradientBackground("SHARED_COMPONENT_09:INDEX_1", "GRADIENT_TB", new String[] { "SHARED_fieldSwitchOnBG", "SHARED_fieldSwitchOnBG" }, null, new String[] {
                "DIMEN_1", "#55555555" }, "DIMEN_100");

        theme.setShaderGradient("SHARED_COMPONENT_10", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] { "DIMEN_1" }, new String[] { "#55ffffff", ThemeManager.transparentColor, ThemeManager.transparentColor, "#55000000" },
                new float[] { 0.0f, 1.0f, 1.0f, 1.0f }, "TILE_CLAMP", null);

        // Popup menus and field popups open with the centre pop-in animation and close with a fade
        // out. Each call passes a key, an animation type name and an integer.
        theme.setAnimation("MENUPOPUPIN", "ANIMATION_POPUP_FROMCENTER_IN", 250);
        theme.setAnimation("MENUPOPUPOUT", "ANIMATION_FADE_OUT", 200);
        theme.setAnimation("FIELD_POPUPIN", "ANIMATION_POPUP_FROMCENTER_IN", 200);
        theme.setAnimation("FIELD_POPUPOUT", "ANIMATION_FADE_OUT", 200);

        // Stored as a packed int from Color.parseColor, so this entry holds a fixed colour value
        // rather than a key name like the shared colours.
        theme.setIntValue("POPUP_FADER", Color.parseColor("#99000000"));
        theme.setAnimation("POPUP_FADERIN", "ANIMATION_FADE_IN", 100);
        theme.setAnimation("POPUP_FADEROUT", "ANIMATION_FADE_OUT", 100);

        // Slider animation.
        theme.setLongValue("ANIMATION_SLIDER_DELAY", 300);
        // The two slider values use different types: the delay is stored with setLongValue and the
        // max time with setIntValue.
        theme.setIntValue("ANIMATION_SLIDER_MAXTIME", 250);

        // Pager.
        theme.setBackground("PAGER_BACKGROUND", "SHARED_PagerBG", "VALUE_COLOR");
        // The pager text and line colours are stored as key names of shared colours. The pager
        // background above is set as a colour background.
        theme.setStringValue("PAGER_TEXTCOLOR_SELECTED", "SHARED_PagerTextActive");
        theme.setStringValue("PAGER_TEXTCOLOR_UNSELECTED", "SHARED_PagerTextNormal");
        theme.setStringValue("PAGER_LINE_COLOR", "SHARED_PagerIndicator");

        // Dimensions.
        theme.setStringValue("PAGER_STYLE_LINE_HEIGHT", "DIMEN_1");
        // Pager line, indicator and padding sizes are dimension key names stored as strings.
        theme.setStringValue("PAGER_STYLE_INDICATOR_HEIGHT", "DIMEN_2");
        theme.setStringValue("PAGER_STYLE_INDICATOR_PADDING", "DIMEN_4");

        // Footer or Header (different style).
        theme.setIntValue("PAGER_TYPE_FOOTER", 0);
        theme.setIntValue("PAGER_TYPE_POSITION", 1);

        // Theme Overrides.
        theme.setThemeLink("MAIN_POPUP_ACTIVITY", "MAIN_BACKGROUND");
        // A link makes one key borrow another key's style. The popup activity takes
        // MAIN_BACKGROUND, its content takes the menu bar shadow, and the slider button feedback
        // takes the slider button style before its own feedback property is added.
        theme.setThemeLink("MAIN_POPUP_ACTIVITY_CONTENT", "MAIN_MENUBAR_SHADOW");
        theme.setThemeLink("TOUCHFEEDBACK_SLIDER_BUTTON", "SLIDER_MENUBAR_BUTTON");
        // Each feedback array holds a numeric string and the feedback field's key name, not a
        // colour. The menu bar and popup button entries use the same shape with different numbers.
        theme.setStringArrayProperty("TOUCHFEEDBACK_SLIDER_BUTTON", new String[] { "100", feedback }, "PROPERTY_ACTION_FEEDBACK");
        theme.setStringArrayProperty("TOUCHFEEDBACK_MENUBAR", new String[] { "200", feedback }, "PROPERTY_ACTION_FEEDBACK");
        theme.setThemeLink("TOUCHFEEDBACK_BOTTOMMENU", "TOUCHFEEDBACK_MENUBAR");
        theme.setThemeLink("TOUCHFEEDBACK_MENUPOPUP_BUTTON", "MENUPOPUP_BUTTON");
        theme.setStringArrayProperty("TOUCHFEEDBACK_MENUPOPUP_BUTTON", new String[] { "100", feedback }, "PROPERTY_ACTION_FEEDBACK");

        // Overriding main settings.
        theme.setBackground("MAIN_BACKGROUND", "SHARED_mainbackground", "VALUE_COLOR");
        theme.setBackground("MAIN_LISTVIEW_BG", "SHARED_mainlistbg", "VALUE_COLOR");
        // Main background, main list and drawer list backgrounds all come from shared colours as
        // plain colour values.
        theme.setBackground("SLIDER_LISTVIEW_BG", "SHARED_sliderlistbg", "VALUE_COLOR");

        // Top Menubar settings.
        theme.setBackground("MAIN_MENUBAR_TOP", "SHARED_menubar_primary_A", "VALUE_COLOR");
        // Top bar text uses DIMEN_FONT_16 in SHARED_MenuBartext at normal weight, with the
        // remaining arguments null. The top bar background on the line above names Primary A by
        // its literal key, the same string the menubarPrimaryA field holds.
        theme.setTextFormatting("MAIN_MENUBAR_TEXT", "DIMEN_FONT_16", "SHARED_MenuBartext", null, null, Typeface.NORMAL, null);
        theme.setDimensionReference("MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setDimensionReference("MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_NORMAL");
        // Active menu bar buttons take the SHARED_menubarhighlight gradient. Dialog, field and
        // field list buttons link to MAIN_MENUBAR_BUTTON and so share it.
        theme.setStateBackgroundSimple("MAIN_MENUBAR_BUTTON", "STATE_ACTIVE", "SHARED_menubarhighlight", "VALUE_GRADIENT");
        theme.setThemeLink("MAIN_MENUBAR_BUTTON", "MAIN_MENUBAR_TEXT");

        // InfoBar settings.
        theme.setBackground("INFOBAR_BACKGROUND", "SHARED_infobarprimary", "VALUE_COLOR");
        theme.setMargin("INFOBAR_TEXT_1", new String[] { "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5" });
        // Info bar text gets a DIMEN_5 margin on all sides and DIMEN_FONT_14 in the info bar text
        // colour, with a null weight.
        theme.setTextFormatting("INFOBAR_TEXT_1", "DIMEN_FONT_14", "SHARED_InfoBarText", null, null, null, null);

        // Bottom Menubar settings.
        theme.setBackground("MAIN_MENUBAR_BOTTOM", "SHARED_bottommenu", "VALUE_COLOR");

        // Overriding chat bar.
        theme.setMargin("CHATBAR_EDITTEXT", new String[] { "DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10" });
        // The chat bar edit text uses ThemeManager's fixed light grey and white constants, so it
        // does not change between themes: grey normally and white when active.
        theme.setPadding("CHATBAR_EDITTEXT", new String[] { "DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10" });
        theme.setTextFormatting("CHATBAR_EDITTEXT", "DIMEN_FONT_16", ThemeManager.lightGreyColor, null, null, null, null);
        theme.setTextStates("CHATBAR_EDITTEXT", ThemeManager.lightGreyColor, ThemeManager.whiteColor);
        // Both states use the same resource drawable, multiplied by that state's colour.
        theme.setStateBackground("CHATBAR_EDITTEXT", "STATE_NORMAL", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", ThemeManager.lightGreyColor, "FILTER_MULTIPLY");
        theme.setStateBackground("CHATBAR_EDITTEXT", "STATE_ACTIVE", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", ThemeManager.whiteColor, "FILTER_MULTIPLY");

        // Dialogs.
        theme.setDimensionReference("DIALOG", "PROPERTY_SIZE_WIDTH", "DIMEN_DIALOG_WIDTH");
        theme.setBackground("DIALOG", "SHARED_dialogbg", "VALUE_COLOR");

        theme.setPadding("DIALOG_TITLE", new String[] { "DIMEN_4", "DIMEN_4", "DIMEN_4", "DIMEN_4" });
        // Dialog title at DIMEN_FONT_20 bold and message at DIMEN_FONT_14 normal, both with
        // DIMEN_4 padding and drawer text colours.
        theme.setTextFormatting("DIALOG_TITLE", "DIMEN_FONT_20", "SHARED_dialogtexttitle", null, null, Typeface.BOLD, null);

        theme.setPadding("DIALOG_MESSAGE", new String[] { "DIMEN_4", "DIMEN_4", "DIMEN_4", "DIMEN_4" });
        theme.setTextFormatting("DIALOG_MESSAGE", "DIMEN_FONT_14", "SHARED_dialogtextmessage", null, null, Typeface.NORMAL, null);

        // Dialog buttons take the menu bar button style by link, then set their own height and
        // width references. FIELD_BUTTON follows the same pattern below, with a small width.
        theme.setThemeLink("DIALOG_BUTTON", "MAIN_MENUBAR_BUTTON");
        theme.setDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_NORMAL");

        // The shadow field's key name is stored as a string value, and the size is DIMEN_10. The
        // popup activity content links to this key.
        theme.setStringValue("MAIN_MENUBAR_SHADOW", shadow);
        theme.setDimensionReference("MAIN_MENUBAR_SHADOW", "PROPERTY_SIZE", "DIMEN_10");

        // EditText.
        theme.setThemeLink("EDITTEXT", "FIELD_EDITTEXT");

        // Drawer menu bar text uses DIMEN_FONT_10 and drawer buttons use DIMEN_FONT_12, both in
        // the side menu text colour.
        theme.setTextFormatting("SLIDER_MENUBAR_TEXT", "DIMEN_FONT_10", "SHARED_SideMenuBarText", null, null, Typeface.NORMAL, null);
        theme.setBackground("SLIDER_BACKGROUND", "SHARED_sliderbg", "VALUE_COLOR");
        theme.setBackground("SLIDER_MENUBAR_BACKGROUND", "SHARED_slidermenubg", "VALUE_COLOR");

        theme.setTextFormatting("SLIDER_MENUBAR_BUTTON", "DIMEN_FONT_12", "SHARED_SideMenuBarText", null, null, Typeface.NORMAL, null);
        // Drawer buttons use the plain GRADIENT_0 shader normally and the two-layer GRADIENT_1
        // when active. The last argument names which kind of entry is read.
        theme.setStateBackgroundSimple("SLIDER_MENUBAR_BUTTON", "STATE_NORMAL", "SHARED_COMPONENT_GRADIENT_0", "VALUE_SHADER_GRADIENT_LINEAR");
        theme.setStateBackgroundSimple("SLIDER_MENUBAR_BUTTON", "STATE_ACTIVE", "SHARED_COMPONENT_GRADIENT_1", "VALUE_LAYERED_DRAWABLE");

        // The drop shadow beside the drawer has size DIMEN_100 and a gradient from the shadow
        // colour to transparent, with no border or last-argument value.
        theme.setStringValue("SLIDER_DIVIDE_DROPSHADOW_SIZE", "DIMEN_100");
        theme.setGradientBackground("SLIDER_DIVIDE_DROPSHADOW", "GRADIENT_LR", new String[] { "SHARED_slidershadow", ThemeManager.transparentColor }, null, null, null);

        // Popup Menu Stuff.
        theme.setTextFormatting("MENUPOPUP_TITLE_TEXT", "DIMEN_FONT_12", "SHARED_PopupTitleText", null, null, Typeface.BOLD, null);

        // The popup background names itself as its layered drawable. The two addDrawableLayer
        // calls below add its layers in order.
        theme.setBackground("MENUPOPUP_BACKGROUND_BG", "MENUPOPUP_BACKGROUND_BG", "VALUE_LAYERED_DRAWABLE");

        // Layer 0 is the DRAWABLE_SHADOW_LIGHT resource with zero insets. Both popup layers pass 1
        // as the last argument, where the button layers pass 0.
        theme.addDrawableLayer("MENUPOPUP_BACKGROUND_BG", "DRAWABLE_SHADOW_LIGHT", "VALUE_RESOURCE", new String[] { "DIMEN_0", "DIMEN_0",
                "DIMEN_0", "DIMEN_0" }, 1);
        // Layer 1 is inset by DIMEN_20 on the fourth side only. It is filled by the gradient
        // registered next: the popup colour with a DIMEN_1 dark grey border.
        theme.addDrawableLayer("MENUPOPUP_BACKGROUND_BG", "MENUPOPUP_BACKGROUND_BG:INDEX_1", "VALUE_GRADIENT", new String[] { "DIMEN_0", "DIMEN_0",
                "DIMEN_0", "DIMEN_20" }, 1);

        theme.setGradientBackground("MENUPOPUP_BACKGROUND_BG:INDEX_1", "GRADIENT_TB", new String[] { "SHARED_PopupBG", "SHARED_PopupBG" }, null, new String[] { "DIMEN_1",
                ThemeManager.darkGreyColor }, "DIMEN_0");

        // Menu Button.
        theme.setTextFormatting("MENUPOPUP_BUTTON", "DIMEN_FONT_12", "SHARED_PopupButtonText", null, null, Typeface.NORMAL, null);
        // Popup buttons mirror the drawer buttons, using the GRADIENT_3 shader normally and the
        // layered GRADIENT_4 when active.
        theme.setStateBackgroundSimple("MENUPOPUP_BUTTON", "STATE_NORMAL", "SHARED_COMPONENT_GRADIENT_3", "VALUE_SHADER_GRADIENT_LINEAR");
        theme.setStateBackgroundSimple("MENUPOPUP_BUTTON", "STATE_ACTIVE", "SHARED_COMPONENT_GRADIENT_4", "VALUE_LAYERED_DRAWABLE");

        // Field Stuff.
        theme.setPadding("FIELD_BACKGROUND", new String[] { "DIMEN_15", "DIMEN_0", "DIMEN_15", "DIMEN_0" });
        // The field title container gets a DIMEN_1 margin on the fourth side only and the Primary
        // B strip colour.
        theme.setMargin("FIELD_TITLE_CONTAINER", new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_1" });
        theme.setBackground("FIELD_TITLE_CONTAINER", "SHARED_fieldtitlecontainer", "VALUE_COLOR");
        theme.setPadding("FIELD_TITLE", new String[] { "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5" });
        theme.setTextFormatting("FIELD_TITLE", "DIMEN_FONT_16", "SHARED_fieldtitle", null, null, Typeface.NORMAL, null);

        theme.setPadding("FIELD_LABEL", new String[] { "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_2" });
        // Field label, info and value texts each use their own shared colour and font size, with
        // DIMEN_5 padding on the second side.
        theme.setTextFormatting("FIELD_LABEL", "DIMEN_FONT_16", "SHARED_fieldlabel", null, null, Typeface.NORMAL, null);
        theme.setPadding("FIELD_INFO", new String[] { "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5" });
        theme.setTextFormatting("FIELD_INFO", "DIMEN_FONT_10", "SHARED_fielddesc", null, null, null, null);
        theme.setPadding("FIELD_VALUE", new String[] { "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5" });
        theme.setTextFormatting("FIELD_VALUE", "DIMEN_FONT_12", "SHARED_fieldvalue", null, null, null, null);

        // Field Popup.
        theme.setThemeLink("FIELD_POPUP_DIVIDER", "MENUPOPUP_BUTTON_DIVIDER");
        theme.setDimensionReference("FIELD_POPUP_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setThemeLink("FIELD_POPUP_BG", "MENUPOPUP_BACKGROUND_BG");
        theme.setThemeLink("FIELD_POPUP_FG", "MENUPOPUP_BACKGROUND_FG");
        theme.setThemeLink("FIELD_POPUP_BUTTON", "MENUPOPUP_BUTTON");

        // Field Button.
        theme.setThemeLink("FIELD_BUTTON", "MAIN_MENUBAR_BUTTON");
        theme.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_SMALL");

        // Field Popup.
        theme.setThemeLink("FIELD_POPUP_DIVIDER", "MENUPOPUP_BUTTON_DIVIDER");
        theme.setDimensionReference("FIELD_POPUP_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setThemeLink("FIELD_POPUP_BG", "MENUPOPUP_BACKGROUND_BG");
        theme.setThemeLink("FIELD_POPUP_FG", "MENUPOPUP_BACKGROUND_FG");
        theme.setThemeLink("FIELD_POPUP_BUTTON", "MENUPOPUP_BUTTON");

        // Field edit text: DIMEN_10 margins on the second and fourth sides, DIMEN_10 padding all
        // round, and DIMEN_FONT_12 in the normal edit colour.
        theme.setMargin("FIELD_EDITTEXT", new String[] { "DIMEN_0", "DIMEN_10", "DIMEN_0", "DIMEN_10" });
        theme.setPadding("FIELD_EDITTEXT", new String[] { "DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10" });
        theme.setTextFormatting("FIELD_EDITTEXT", "DIMEN_FONT_12", "SHARED_fieldEditText", null, null, null, null);

        theme.setTextStates("FIELD_EDITTEXT", "SHARED_fieldEditText", "SHARED_fieldEditTextActive");
        // Each state fills the field with the main background and underlines it with that state's
        // text colour, so the text reads on a dark dialog panel as on the screen's own background.
        theme.setShaderGradient("SHARED_fieldEditTextBox", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] { "DIMEN_1" }, new String[] { "SHARED_mainbackground", "SHARED_mainbackground", "SHARED_mainbackground", "SHARED_fieldEditText" }, new float[] { 0.0f, 0.5f, 0.5f, 1.0f }, "TILE_CLAMP", null);
        theme.setShaderGradient("SHARED_fieldEditTextBoxActive", "LGRAD_TYPE_HIGHLIGHT_SOLID", new String[] { "DIMEN_1" }, new String[] { "SHARED_mainbackground", "SHARED_mainbackground", "SHARED_mainbackground", "SHARED_fieldEditTextActive" }, new float[] { 0.0f, 0.5f, 0.5f, 1.0f }, "TILE_CLAMP", null);
        // The two states map to the shader gradients just defined. EDITTEXT links to
        // FIELD_EDITTEXT, so plain edit texts get the same boxes.
        theme.setStateBackgroundSimple("FIELD_EDITTEXT", "STATE_NORMAL", "SHARED_fieldEditTextBox", "VALUE_SHADER_GRADIENT_LINEAR");
        theme.setStateBackgroundSimple("FIELD_EDITTEXT", "STATE_ACTIVE", "SHARED_fieldEditTextBoxActive", "VALUE_SHADER_GRADIENT_LINEAR");

        theme.setThemeLink("FIELD_BUTTON", "MAIN_MENUBAR_BUTTON");
        theme.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_SMALL");

        // List dividers are solid black with height DIMEN_1.
        theme.setBackground("FIELD_LISTVIEW_DIVIDER", ThemeManager.blackColor, "VALUE_COLOR");
        theme.setDimensionReference("FIELD_LISTVIEW_DIVIDER", "PROPERTY_SIZE_HEIGHT", "DIMEN_1");
        // The line between a dialog's title, content and buttons (MessageDialog2, the passcode form).
        theme.setBackground("DIALOG_DIVIDER", ThemeManager.blackColor, "VALUE_COLOR");
        theme.setDimensionReference("DIALOG_DIVIDER", "PROPERTY_SIZE_HEIGHT", "DIMEN_1");
        // The mark over a selected row (DataListAdapter): a see-through tint that leaves its texts readable.
        theme.setBackground("LISTVIEW_SELECTEDSTATE_SELECTED", "#664081ff", "VALUE_COLOR");
        // Field list containers use the COMPONENT_05 gradient with DIMEN_10 margins all round.
        // Field containers and image containers take both through their links.
        theme.setBackground("FIELD_LISTVIEW_CONTAINER", "SHARED_COMPONENT_05", "VALUE_GRADIENT");
        theme.setMargin("FIELD_LISTVIEW_CONTAINER", new String[] { "DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10" });
        theme.setThemeLink("FIELD_LISTVIEW_BUTTON", "MAIN_MENUBAR_BUTTON");
        theme.setThemeLink("FIELD_CONTAINER", "FIELD_LISTVIEW_CONTAINER");
        theme.setThemeLink("FIELD_IMAGE_CONTAINER", "FIELD_LISTVIEW_CONTAINER");

        theme.setPadding("FIELD_VALUETRIGGER", new String[] { "DIMEN_25", "DIMEN_5", "DIMEN_25", "DIMEN_5" });
        theme.setTextFormatting("FIELD_VALUETRIGGER", "DIMEN_FONT_12", "SHARED_fieldEditText", null, null, Typeface.BOLD, null);
        // Both trigger states use the same resource drawable, multiplied by the field value colour
        // normally and by accent A when active.
        theme.setStateBackground("FIELD_VALUETRIGGER", "STATE_NORMAL", "DRAWABLE_VALUETRIGGER_NORMAL", "VALUE_RESOURCE", "SHARED_fieldvalue", "FILTER_MULTIPLY");
        theme.setStateBackground("FIELD_VALUETRIGGER", "STATE_ACTIVE", "DRAWABLE_VALUETRIGGER_NORMAL", "VALUE_RESOURCE", "SHARED_highlightActionNormal", "FILTER_MULTIPLY");

        theme.setMargin("FIELD_SWITCH", new String[] { "DIMEN_10", "DIMEN_0", "DIMEN_10", "DIMEN_0" });
        theme.setDimensionReference("FIELD_SWITCH", "PROPERTY_SIZE_HEIGHT", "DIMEN_SWITCH_HEIGHT");
        theme.setDimensionReference("FIELD_SWITCH", "PROPERTY_SIZE_WIDTH", "DIMEN_SWITCH_WIDTH");
        // Switch settings are five strings that mix literal colours, the feedback key name and
        // DIMEN_5. The seekbar below has the same layout, with a literal fourth colour in place of
        // the feedback key.
        theme.setStringArrayProperty("FIELD_SWITCH", new String[] { "#777777", "#77aa77", "#555555", feedback, "DIMEN_5" }, "PROPERTY_ACTION_SWITCH_SETTINGS");

        theme.setDimensionReference("FIELD_SEEKBAR", "PROPERTY_SIZE_HEIGHT", "DIMEN_SWITCH_HEIGHT");
        theme.setDimensionReference("FIELD_SEEKBAR", "PROPERTY_SIZE_WIDTH", "DIMEN_MATCH");
        theme.setStringArrayProperty("FIELD_SEEKBAR", new String[] { "#777777", "#77aa77", "#555555", "#99ff99", "DIMEN_5" }, "PROPERTY_ACTION_SEEKBAR_SETTINGS");

        theme.setTextStates("FIELD_CHECKBOX_TEXT", "SHARED_fieldToggleOffText", "SHARED_fieldToggleOnText");
        theme.setMargin("FIELD_CHECKBOX", new String[] { "DIMEN_10", "DIMEN_0", "DIMEN_10", "DIMEN_0" });
        theme.setDimensionReference("FIELD_CHECKBOX", "PROPERTY_SIZE_HEIGHT", "DIMEN_30");
        theme.setDimensionReference("FIELD_CHECKBOX", "PROPERTY_SIZE_WIDTH", "DIMEN_30");

        // Checkbox backgrounds are the layered COMPONENT_08 for the normal state and COMPONENT_09
        // for the active state, as built earlier.
        theme.setStateBackgroundSimple("FIELD_CHECKBOX", "STATE_NORMAL", "SHARED_COMPONENT_08", "VALUE_LAYERED_DRAWABLE");
        theme.setStateBackgroundSimple("FIELD_CHECKBOX", "STATE_ACTIVE", "SHARED_COMPONENT_09", "VALUE_LAYERED_DRAWABLE");

        // ListView - Messages - Summary.
        theme.setLayoutLink("LISTVIEW_MESSAGES_SUMMARY:LAYOUT", "LAYOUT_ITEM_SUMMARY_A");
        // The summary list has a transparent cell background, which the RES_CELL_BACKGROUND
        // mapping exposes. Each setResKeyMapping ties a layout resource name to a style suffix
        // under the list key.
        theme.setBackground("LISTVIEW_MESSAGES_SUMMARY:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", new String[] { "DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10" });
        // The avatar has border width 2 and rounding 200 in both the default and VISUAL_STATE_A
        // keys. Only the border colour changes by state: primary text normally and accent A in
        // state A.
        theme.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        theme.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A:VISUAL_STATE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        theme.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        theme.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A:VISUAL_STATE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        theme.setStringProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", "SHARED_TextPrimary", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        theme.setStringProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A:VISUAL_STATE_A", "SHARED_highlightActionNormal",
                "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        // Every element that gets a :VISUAL_STATE_A style in this method is also passed to
        // addVisualStateElement under its list key, as here.
        theme.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":IMAGE_A");
        theme.setDimensionReference("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_80");
        theme.setDimensionReference("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_80");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_IMAGE_A", ":IMAGE_A");

        theme.setMargin("LISTVIEW_MESSAGES_SUMMARY:CONTAINER_A", new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_10", "DIMEN_0" });
        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY:CONTAINER_A", new String[] { "DIMEN_0", "DIMEN_10", "DIMEN_0", "DIMEN_10" });
        // CONTAINER_A draws the faded underline, so each summary row ends in a SHARED_divideMain
        // line.
        theme.setBackground("LISTVIEW_MESSAGES_SUMMARY:CONTAINER_A", "SHARED_fadedUnderline", "VALUE_SHADER_GRADIENT_LINEAR");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_CONTAINER_A", ":CONTAINER_A");

        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY:TEXT_A", new String[] { "DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2" });
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_A", "DIMEN_FONT_20", "SHARED_TextPrimary", null, null, Typeface.NORMAL, null);
        // In state A, text A changes from primary text at normal weight to accent A in italics, at
        // the same DIMEN_FONT_20 size.
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_A:VISUAL_STATE_A", "DIMEN_FONT_20", "SHARED_highlightActionNormal", null,
                null, Typeface.ITALIC, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_A", ":TEXT_A");

        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY:TEXT_B", new String[] { "DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2" });
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_B", "DIMEN_FONT_10", "SHARED_TextPrimary", null, null, null, null);
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_B:VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_B", ":TEXT_B");

        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", new String[] { "DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2" });
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", "DIMEN_FONT_12", "SHARED_TextPrimary", null, null, null, null);
        // Text B and text C change to the secondary text colour in state A, and text C also turns
        // bold.
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_C:VISUAL_STATE_A", "DIMEN_FONT_12", "SHARED_Textsecondary", null, null,
                Typeface.BOLD, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_C");
        theme.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", 0, "PROPERTY_ACTION_TEXT_MAX_LINES");
        theme.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", 1, "PROPERTY_ACTION_TEXT_ELIPSIS");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_C", ":TEXT_C");

        // ListView - Messages - Summary - Side.
        theme.setLayoutLink("LISTVIEW_MESSAGES_SUMMARY_SIDE:LAYOUT", "LAYOUT_ITEM_HORIZ_2");
        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE:CELL_BACKGROUND", new String[] { "DIMEN_0", "DIMEN_1", "DIMEN_0", "DIMEN_1" });
        // Side summary cells use the separator gradient, with DIMEN_1 padding on the second and
        // fourth sides.
        theme.setBackground("LISTVIEW_MESSAGES_SUMMARY_SIDE:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_A", new String[] { "DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10" });
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_A", "DIMEN_FONT_14", "SHARED_TextNormalSide", null, null, Typeface.NORMAL, null);
        // Side row text A becomes bold in the side highlight colour for state A, and text B
        // changes colour only.
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_A:VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextHighlightSide", null, null,
                Typeface.BOLD, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY_SIDE", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_ITEM_A", ":TEXT_A");

        theme.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_B", new String[] { "DIMEN_0", "DIMEN_10", "DIMEN_10", "DIMEN_10" });
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_B", "DIMEN_FONT_10", "SHARED_TextNormalSide", null, null, null, null);
        theme.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_B:VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_TextHighlightSide", null, null,
                null, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY_SIDE", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_ITEM_B", ":TEXT_B");

        // Person bar and chat header.
        theme.setBackground("PERSONBAR_BACKGROUND", "SHARED_topmenu", "VALUE_COLOR");

        // Chat header image: border width 1, rounding 200, and a translucent black border passed
        // as a packed int. The summary rows instead pass a shared colour key as a string.
        theme.setLayoutLink("HEADERVIEW_CHAT:LAYOUT", "LAYOUT_ROW_ADV_HORIZONTAL_2_IMG");
        theme.setPadding("HEADERVIEW_CHAT:IMAGE_A", new String[] { "DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2" });
        theme.setIntProperty("HEADERVIEW_CHAT:IMAGE_A", 1, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        theme.setIntProperty("HEADERVIEW_CHAT:IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        theme.setIntProperty("HEADERVIEW_CHAT:IMAGE_A", Color.parseColor("#45000000"), "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        theme.setDimensionReference("HEADERVIEW_CHAT:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        theme.setDimensionReference("HEADERVIEW_CHAT:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_HEIGHT_NORMAL");

        theme.setBackground("HEADERVIEW_CHAT:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");

        theme.setPadding("HEADERVIEW_CHAT:TEXT_A", new String[] { "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5" });
        // All header texts share SHARED_headerText and a text shadow given as three floats and a
        // translucent black colour. Only the font size differs between A, B, C and D.
        theme.setTextFormatting("HEADERVIEW_CHAT:TEXT_A", "DIMEN_FONT_16", "SHARED_headerText", new float[] { 2, 0, -2 }, "#88000000",
                Typeface.NORMAL, null);

        theme.setPadding("HEADERVIEW_CHAT:TEXT_B", new String[] { "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5" });
        theme.setTextFormatting("HEADERVIEW_CHAT:TEXT_B", "DIMEN_FONT_14", "SHARED_headerText", new float[] { 2, 0, -2 }, "#88000000",
                Typeface.NORMAL, null);

        theme.setPadding("HEADERVIEW_CHAT:TEXT_C", new String[] { "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5" });
        theme.setTextFormatting("HEADERVIEW_CHAT:TEXT_C", "DIMEN_FONT_12", "SHARED_headerText", new float[] { 2, 0, -2 }, "#88000000",
                Typeface.NORMAL, null);

        theme.setPadding("HEADERVIEW_CHAT:TEXT_D", new String[] { "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5" });
        theme.setTextFormatting("HEADERVIEW_CHAT:TEXT_D", "DIMEN_FONT_12", "SHARED_headerText", new float[] { 2, 0, -2 }, "#88000000",
                Typeface.NORMAL, null);

        // Several resources share one style: items B, C and D all use TEXT_B, E uses TEXT_C, and F
        // uses TEXT_D.
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_A", ":TEXT_A");
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_B", ":TEXT_B");
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_C", ":TEXT_B");
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_D", ":TEXT_B");
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_E", ":TEXT_C");
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_F", ":TEXT_D");
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_IMAGE_A", ":IMAGE_A");
        theme.setResKeyMapping("HEADERVIEW_CHAT", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        // ListView - Messages - Chat.
        theme.setLayoutLink("LISTVIEW_MESSAGES_CHAT:LAYOUT", "LAYOUT_ROW_ADV_CHAT_EX");
        theme.setMargin("LISTVIEW_MESSAGES_CHAT:CELL_BACKGROUND", new String[] { "DIMEN_0", "DIMEN_4", "DIMEN_0", "DIMEN_4" });
        // Chat cells have a transparent background and a DIMEN_4 margin on the second and fourth
        // sides.
        theme.setBackground("LISTVIEW_MESSAGES_CHAT:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");

        theme.setPadding("LISTVIEW_MESSAGES_CHAT:CONTAINER_B", new String[] { "DIMEN_4", "DIMEN_4", "DIMEN_4", "DIMEN_4" });
        // The bubble container uses the chat B gradient by default and the chat A gradient in
        // VISUAL_STATE_A, with a DIMEN_15 margin on the second side.
        theme.setBackground("LISTVIEW_MESSAGES_CHAT:CONTAINER_B", "SHARED_COMPONENT_07", "VALUE_GRADIENT");
        theme.setBackground("LISTVIEW_MESSAGES_CHAT:CONTAINER_B:VISUAL_STATE_A", "SHARED_COMPONENT_06", "VALUE_GRADIENT");
        theme.setMargin("LISTVIEW_MESSAGES_CHAT:CONTAINER_B", new String[] { "DIMEN_0", "DIMEN_15", "DIMEN_0", "DIMEN_0" });
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":CONTAINER_B");

        // Relative alignment: 11 aligns to the parent's right, 9 to the parent's left.
        theme.setPadding("LISTVIEW_MESSAGES_CHAT:CONTAINER_A", new String[] { "DIMEN_50", "DIMEN_0", "DIMEN_5", "DIMEN_4" });
        // Default rows keep a DIMEN_50 gap on the first side. State-A rows move that gap to the
        // third side, so the two kinds of bubble sit on opposite edges.
        theme.setAlignment("LISTVIEW_MESSAGES_CHAT:CONTAINER_A", Integer.valueOf(11), "UNIT_ALIGN_RELATIVE");
        theme.setPadding("LISTVIEW_MESSAGES_CHAT:CONTAINER_A:VISUAL_STATE_A", new String[] { "DIMEN_5", "DIMEN_0", "DIMEN_50",
                "DIMEN_4" });
        theme.setAlignment("LISTVIEW_MESSAGES_CHAT:CONTAINER_A:VISUAL_STATE_A", Integer.valueOf(9), "UNIT_ALIGN_RELATIVE");
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":CONTAINER_A");

        // Chat avatars link to the header image style, which gives them its border, then override
        // padding and set the size to DIMEN_75.
        theme.setThemeLink("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "HEADERVIEW_CHAT:IMAGE_A");
        theme.setPadding("LISTVIEW_MESSAGES_CHAT:IMAGE_A", new String[] { "DIMEN_4", "DIMEN_15", "DIMEN_6", "DIMEN_0" });
        theme.setDimensionReference("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_75");
        theme.setDimensionReference("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_75");

        theme.setPadding("LISTVIEW_MESSAGES_CHAT:TEXT_A", new String[] { "DIMEN_10", "DIMEN_2", "DIMEN_10", "DIMEN_2" });
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_A", "DIMEN_FONT_14", "SHARED_TextPrimary_chatB", null, null, null, null);
        // Text A and text B switch from chat B to chat A colours in VISUAL_STATE_A. TEXT_C uses
        // SHARED_Textsecondary in both states.
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_A:VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextPrimary_chatA", null, null,
                null, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_A");

        theme.setPadding("LISTVIEW_MESSAGES_CHAT:TEXT_B", new String[] { "DIMEN_10", "DIMEN_2", "DIMEN_10", "DIMEN_2" });
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_B", "DIMEN_FONT_8", "SHARED_Textsecondary_chatB", null, null, null, null);
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_B:VISUAL_STATE_A", "DIMEN_FONT_8", "SHARED_Textsecondary_chatA", null, null,
                null, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_B");

        theme.setPadding("LISTVIEW_MESSAGES_CHAT:TEXT_C", new String[] { "DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2" });
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_C", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_C:VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null,
                null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_C");

        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_A", ":TEXT_A");

        // Items B and C map to TEXT_C, and D, E and F map to TEXT_B. Both image resources share
        // IMAGE_A.
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_B", ":TEXT_C");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_C", ":TEXT_C");

        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_D", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_E", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_F", ":TEXT_B");

        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_IMAGE_A", ":IMAGE_A");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_IMAGE_B", ":IMAGE_A");

        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CONTAINER_A", ":CONTAINER_A");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CONTAINER_B", ":CONTAINER_B");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");
        // The pictures in a message's bubble (view_item_collections).
        theme.setDimensionReference("COLLECTION_WIDGET_MULTI", "PROPERTY_SIZE_WIDTH", "DIMEN_150");
        theme.setDimensionReference("COLLECTION_WIDGET_MULTI", "PROPERTY_SIZE_HEIGHT", "DIMEN_100");

        // ListView - Messages - Chat - Side.
        theme.setLayoutLink("LISTVIEW_MESSAGES_CHAT_SIDE:LAYOUT", "LAYOUT_ITEM_HORIZ_2_IMG");

        // Side chat avatars are DIMEN_40 square, with the same border width, rounding and state
        // colours as the summary avatars.
        theme.setMargin("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", new String[] { "DIMEN_10", "DIMEN_5", "DIMEN_10", "DIMEN_5" });
        theme.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        theme.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A:VISUAL_STATE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        theme.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        theme.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A:VISUAL_STATE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        theme.setStringProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", "SHARED_TextPrimary", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        theme.setStringProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A:VISUAL_STATE_A", "SHARED_highlightActionNormal",
                "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT_SIDE", ":IMAGE_A");
        theme.setDimensionReference("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_40");
        theme.setDimensionReference("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_40");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_IMAGE_A", ":IMAGE_A");

        theme.setBackground("LISTVIEW_MESSAGES_CHAT_SIDE:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");
        theme.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_A", new String[] { "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5" });
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_A", "DIMEN_FONT_12", "SHARED_TextNormalSide", null, null, Typeface.NORMAL, null);
        // State A enlarges side chat text A from DIMEN_FONT_12 to DIMEN_FONT_14 and makes it bold
        // in the side highlight colour.
        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_A:VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextHighlightSide", null, null,
                Typeface.BOLD, null);
        theme.addVisualStateElement("LISTVIEW_MESSAGES_CHAT_SIDE", ":TEXT_A");

        theme.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_B", "DIMEN_FONT_10", "SHARED_TextNormalSide", null, null, null, null);
        theme.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_B", new String[] { "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5" });

        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_ITEM_A", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_ITEM_B", ":TEXT_B");
        // The side chat list maps its two texts, its image and its cell background, the last of
        // which uses the separator gradient.
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_IMAGE_A", ":IMAGE_A");
        theme.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        // ListView - Themes.
        theme.setLayoutLink("LISTVIEW_THEMES:LAYOUT", "LAYOUT_ROW_ADV_6_IMG");

        theme.setDimensionReference("LISTVIEW_THEMES:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_200");
        theme.setDimensionReference("LISTVIEW_THEMES:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_100");
        theme.setResKeyMapping("LISTVIEW_THEMES", "RES_IMAGE_A", ":IMAGE_A");
        // LISTVIEW_THEMES links to LISTVIEW_DEFAULT, whose text mappings and TEXT_A format are set
        // further down. Every list linked to it gets the same text colour.
        theme.setThemeLink("LISTVIEW_THEMES", "LISTVIEW_DEFAULT");

        theme.setLayoutLink("LISTVIEW_MESSAGEBOXES:LAYOUT", "LAYOUT_ROW_ADV_4");
        theme.setThemeLink("LISTVIEW_MESSAGEBOXES", "LISTVIEW_DEFAULT");

        // ListView - Filters.
        theme.setLayoutLink("LISTVIEW_FILTERS:LAYOUT", "LAYOUT_ITEM_QUAD_4");
        theme.setThemeLink("LISTVIEW_FILTERS", "LISTVIEW_DEFAULT");
        // The rows of lists with no text keys of their own (rules, upgrades, ...) in the primary text colour.
        theme.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_A", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_B", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_C", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_D", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_E", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_F", ":TEXT_A");
        // The font size argument is null here; the colour argument is SHARED_TextPrimary.
        theme.setTextFormatting("LISTVIEW_DEFAULT:TEXT_A", null, "SHARED_TextPrimary", null, null, null, null);

        // ListView - People - Phones.
        theme.setLayoutLink("LISTVIEW_PEOPLE_PHONES:LAYOUT", "LAYOUT_ITEM_VERT_3_IMG");

        // Phone rows use DIMEN_FONT_16 for text A and DIMEN_FONT_12 for B and C, all in the
        // primary text colour with equal padding.
        theme.setTextFormatting("LISTVIEW_PEOPLE_PHONES:TEXT_A", "DIMEN_FONT_16", "SHARED_TextPrimary", null, null, null, null);
        theme.setPadding("LISTVIEW_PEOPLE_PHONES:TEXT_A", new String[] { "DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2" });

        theme.setTextFormatting("LISTVIEW_PEOPLE_PHONES:TEXT_B", "DIMEN_FONT_12", "SHARED_TextPrimary", null, null, null, null);
        theme.setPadding("LISTVIEW_PEOPLE_PHONES:TEXT_B", new String[] { "DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2" });

        theme.setTextFormatting("LISTVIEW_PEOPLE_PHONES:TEXT_C", "DIMEN_FONT_12", "SHARED_TextPrimary", null, null, null, null);
        theme.setPadding("LISTVIEW_PEOPLE_PHONES:TEXT_C", new String[] { "DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2" });

        theme.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_A", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_B", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_C", ":TEXT_C");
        theme.setBackground("LISTVIEW_PEOPLE_PHONES:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");

        theme.setThemeLink("LISTVIEW_PEOPLE_PHONES", "LISTVIEW_DEFAULT");

        theme.setLayoutLink("LISTVIEW_PEOPLE:LAYOUT", "LAYOUT_ROW_ADV_VERTICAL_2_IMG");
        theme.setThemeLink("LISTVIEW_PEOPLE", "LISTVIEW_DEFAULT");

        theme.setLayoutLink("LISTVIEW_ACTIONS:LAYOUT", "LAYOUT_ROW_ADV_6");
        theme.setThemeLink("LISTVIEW_ACTIONS", "LISTVIEW_DEFAULT");

        theme.setLayoutLink("LISTVIEW_SCHEDULE_SMS:LAYOUT", "LAYOUT_ROW_ADV_4");
        theme.setThemeLink("LISTVIEW_SCHEDULE_SMS", "LISTVIEW_DEFAULT");

        // LISTVIEW_EMBEDED sets its own transparent cell background and foreground and its own
        // text styles, then also links to LISTVIEW_DEFAULT below.
        theme.setLayoutLink("LISTVIEW_EMBEDED:LAYOUT", "LAYOUT_ROW_ADV_6");

        theme.setBackground("LISTVIEW_EMBEDED:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
        theme.setBackground("LISTVIEW_EMBEDED:CELL_FOREGROUND", ThemeManager.transparentColor, "VALUE_COLOR");

        // Embedded rows use the embedded text aliases: primaryTextA at DIMEN_FONT_20 for the title
        // and primaryTextB at DIMEN_FONT_8 for the rest.
        theme.setTextFormatting("LISTVIEW_EMBEDED:TEXT_A", "DIMEN_FONT_20", "SHARED_TextNormalEmbeded", null, null, null, null);
        theme.setPadding("LISTVIEW_EMBEDED:TEXT_A", new String[] { "DIMEN_10", "DIMEN_5", "DIMEN_5", "DIMEN_5" });

        theme.setTextFormatting("LISTVIEW_EMBEDED:TEXT_B", "DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded", null, null, null, null);
        theme.setPadding("LISTVIEW_EMBEDED:TEXT_B", new String[] { "DIMEN_15", "DIMEN_0", "DIMEN_10", "DIMEN_5" });

        theme.setTextFormatting("LISTVIEW_EMBEDED:TEXT_C", "DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded", null, null, null, null);
        theme.setPadding("LISTVIEW_EMBEDED:TEXT_C", new String[] { "DIMEN_15", "DIMEN_0", "DIMEN_10", "DIMEN_5" });

        theme.setTextFormatting("LISTVIEW_EMBEDED:TEXT_D", "DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded", null, null, null, null);
        theme.setPadding("LISTVIEW_EMBEDED:TEXT_D", new String[] { "DIMEN_15", "DIMEN_0", "DIMEN_10", "DIMEN_5" });

        // Items B, C and D all map to TEXT_B, and E and F map to TEXT_D.
        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_A", ":TEXT_A");
        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_B", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_C", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_D", ":TEXT_B");
        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_E", ":TEXT_D");
        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_F", ":TEXT_D");
        theme.setResKeyMapping("LISTVIEW_EMBEDED", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        theme.setThemeLink("LISTVIEW_EMBEDED", "LISTVIEW_DEFAULT");

        theme.setLayoutLink("LISTVIEW_EMOTICONS:LAYOUT", "LAYOUT_ROW_ADV_IMG");
        theme.setThemeLink("LISTVIEW_EMOTICONS", "LISTVIEW_DEFAULT");

        // Animations.
        theme.setIntValue("ANIMATION_POPUP_ANIM_IN", R.anim.anim_menu_fade_in);
        // Each popup and fader animation pairs an int resource id from R.anim with a long time
        // value, using separate resources and times for in and out.
        theme.setLongValue("ANIMATION_POPUP_TIME_IN", 200);
        theme.setIntValue("ANIMATION_POPUP_ANIM_OUT", R.anim.anim_menu_fade_out);
        theme.setLongValue("ANIMATION_POPUP_TIME_OUT", 175);
        theme.setIntValue("ANIMATION_FADER_ANIM_IN", R.anim.anim_fade_in);
        theme.setLongValue("ANIMATION_FADER_TIME_IN", 500);
        theme.setIntValue("ANIMATION_FADER_ANIM_OUT", R.anim.anim_fade_out);
        theme.setLongValue("ANIMATION_FADER_TIME_OUT", 200);
        return theme;
    }
}
