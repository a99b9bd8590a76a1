/*
 * Fills a ThemeManager with one complete theme through two static methods that share only the key
 * strings declared at the top of the class. populateProStyleTheme calls populateSharedStyles
 * first, then adds the theme info, a few raw styles and the user-editable colour entries, each
 * with a default hex colour and a label. populateSharedStyles maps shared colour keys onto those
 * editable keys and fixed colours, builds gradients, layered drawables and state backgrounds from
 * them, and then styles each named item (menu bars, drawer, popups, dialogs, fields, list rows,
 * chat bubbles) by key. Most values are themselves key strings naming another entry, so an item
 * reaches a concrete colour through one or more links. The shared styles name editable keys whose
 * entries are only added after populateSharedStyles returns. All state lives in the ThemeManager
 * passed in, which both methods return.
 */
package uk.co.beltavex.smartmessenger.menu;

import android.graphics.Color;

import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

import static uk.co.beltavex.androidlibrary.style.theme.ThemeManager.blackColor;
import static uk.co.beltavex.androidlibrary.style.theme.ThemeManager.darkGreyColor;
import static uk.co.beltavex.androidlibrary.style.theme.ThemeManager.lightGreyColor;
import static uk.co.beltavex.androidlibrary.style.theme.ThemeManager.transparentColor;
import static uk.co.beltavex.androidlibrary.style.theme.ThemeManager.whiteColor;

/**
 * Builds the "Pro Style Minimal" theme: the user editable colour scheme, the shared colours
 * and the default styles of every themed item, all stored as string keyed values in a ThemeManager.
 */
public final class ThemeStyles2 {
    //SHARED COLORS
    private static String menubarPrimaryA = "SHARED_menubar_primary_A";//main color
    /**
     * Second menu bar key. Here it backs only the info bar and the field title container
     * (SHARED_infobarprimary and SHARED_fieldtitlecontainer), while menubarPrimaryA backs the top
     * and bottom bars and their gradients.
     */
    private static String menubarPrimaryB = "SHARED_menubar_primary_B";//alteratives
    /**
     * One editable colour drives the default icon filter, the menu bar text, the info bar text and
     * the field titles, so editing "Primary Text/Icon" recolours all four.
     */
    private static String menubarPrimaryText = "SHARED_menubar_primary_text";
    /**
     * Drawer menu colour, reused as the popup background and the dialog background through
     * SHARED_slidermenubg, SHARED_PopupBG and SHARED_dialogbg.
     */
    private static String menubarSecondary = "SHARED_menubar_secondary";
    /**
     * Feeds the drawer button icon filter and text, the popup button text and icons, and every
     * dialog text and button colour, so one setting controls all of them.
     */
    private static String menubarSecondaryText = "SHARED_menubar_secondary_text";
    /**
     * Read directly by the three touch feedback properties for the drawer button, the menu bar and
     * the popup button; no shared colour points at it.
     */
    private static String feedback = "SHARED_feedback";

    /**
     * Primary text A backs SHARED_TextPrimary, the field descriptions, embedded list titles,
     * normal field edit text and active chat edit text.
     */
    private static String primaryTextA = "SHARED_primary_text_A";
    /**
     * Primary text B backs secondary text, field labels and values, the editor and field list icon
     * filters, active field edit text and normal chat edit text. The field and chat edit texts use
     * A and B in opposite states.
     */
    private static String primaryTextB = "SHARED_primary_text_B";
    /**
     * Used twice in this file: MAIN_BACKGROUND names it directly, and SHARED_mainbackground and
     * SHARED_sliderbg point at it.
     */
    private static String primaryBackground = "SHARED_primary_background";
    /**
     * Accent used for highlighted side list text, popup titles, SHARED_highlightActionNormal and
     * one entry of the switch settings array.
     */
    private static String accentPrimary = "SHARED_accent_primary";

    /**
     * Drawer content text colours: A becomes SHARED_TextNormalSide and SHARED_highlightnone, and B
     * becomes SHARED_TextSecondarySide.
     */
    private static String secondaryTextA = "SHARED_secondary_text_A";
    private static String secondaryTextB = "SHARED_secondary_text_B";
    /**
     * Only SHARED_sliderlistbg points at this key, so it colours the drawer's list area and
     * nothing else.
     */
    private static String secondaryBackground = "SHARED_secondary_background";
    /**
     * Becomes SHARED_menubarhighlight, which is both a shared colour and the name of a gradient
     * background. It fills the active state of the menu bar button and the top layers of the
     * active drawer and popup buttons.
     */
    private static String accentSecondary = "SHARED_accent_secondary";

    /**
     * Chat A keys feed the VISUAL_STATE_A variants of chat rows: bubble SHARED_COMPONENT_06, text
     * A and text B.
     */
    private static String chatATextA = "SHARED_chatA_text_A";
    private static String chatATextB = "SHARED_chatA_text_B";
    /**
     * Used as both the fill and the border colour of SHARED_COMPONENT_06, so the border of a chat
     * A bubble matches its fill.
     */
    private static String chatAColor = "SHARED_chatA_color";

    /**
     * Chat B keys feed the default, non-VISUAL_STATE_A look of chat rows: bubble
     * SHARED_COMPONENT_07 and its two texts.
     */
    private static String chatBTextA = "SHARED_chatB_text_A";
    private static String chatBTextB = "SHARED_chatB_text_B";
    private static String chatBColor = "SHARED_chatB_color";

    /**
     * Five fixed greys set in populateSharedStyles with no user setting behind them; the pager and
     * the checkbox text states read them.
     */
    private static String shadeDarkest = "SHARED_shade_darkest";
    private static String shadeDark = "SHARED_shade_dark";
    private static String shadeMid = "SHARED_shade_mid";
    private static String shadeLight = "SHARED_shade_light";
    private static String shadeLightest = "SHARED_shade_lightest";

    /**
     * Editable shadow colour used by the drawer drop shadow (SHARED_slidershadow) and stored as
     * the MAIN_MENUBAR_SHADOW value.
     */
    private static String shadow = "SHARED_shadow";

    /**
     * Populates the "Pro Style Minimal" theme: the shared styles, the theme info
     * and the colour entries the user can edit.
     *
     * @param tm the theme manager to add the values to
     * @return the theme manager passed in
     */
    public static ThemeManager populateProStyleTheme(ThemeManager tm) {

        // Adds every shared and item style before the theme info and colour settings. Those styles
        // name keys such as menubarPrimaryA whose setColorSetting entries are only added further
        // down; the returned reference is the same tm, so it is not kept.
        populateSharedStyles(tm);

        //REQUIRED - DEFINE THEME_INFO
        tm.setThemeInfo("Pro Style Minimal",                  //theme NAME
                "THEME_PRO_STYLE",                                      //theme REFERENCE (no spaces)
                "A minimal stylish theme",                            //theme DESCRIPTION (shown to user)
                "Jordan Smith",                                       //artist (displayed to user)
                Long.toString(System.currentTimeMillis()),            //creation date
                "pro-style");                                     //default background


        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //RAW STYLES:

        tm.setShaderGradientColors(
                "SHARED_COMPONENT_12",
                "LGRAD_TYPE_FIT_HEIGHT",
                new int[]{1},
                new int[]{
                        Color.parseColor("#462b0e"),
                        Color.parseColor("#462b0e"),
                        Color.parseColor("#462b0e"),
                        Color.parseColor("#462b0e"),
                        Color.parseColor("#462b0e")},
                new float[]{0, 0.25f, 0.5f, 0.75f, 1},
                "TILE_CLAMP",
                null);

        // Points MAIN_BACKGROUND straight at the editable background key as a plain colour.
        // populateSharedStyles also sets this item, to SHARED_mainbackground, and that key points
        // at the same primaryBackground, so both paths end at one setting.
        tm.setBackground("MAIN_BACKGROUND", primaryBackground, "VALUE_COLOR");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //USER COLOR SCHEME:

        tm.addSettingEntry("UI Bars Content", ""); //normal

        // Each call passes the key, the default colour string, the label and an empty fourth
        // argument. Headings from addSettingEntry and their colour settings are added in call
        // order, heading first.
        tm.setColorSetting(menubarPrimaryA, "#191919" ,"Primary A", "");
        // Same default as Primary A, so the info bar and field title container match the top and
        // bottom bars until the user edits the two apart.
        tm.setColorSetting(menubarPrimaryB,"#191919","Primary B", "");
        // Default for the key behind the menu bar text, info bar text, default icon filter and
        // field titles.
        tm.setColorSetting(menubarPrimaryText,"#34aadc","Primary Text/Icon", "");
        // Placed under the bars heading, but in this file accentPrimary colours mostly content:
        // side list highlights, popup titles, field highlights and the switch.
        tm.setColorSetting(accentPrimary,"#ff4081","Accent A", "");
        // SHARED_menuDivide is a literal key with no field. The menuTOP and menuBOTTOM gradients
        // use it as their edge colour, so this setting is where that line's colour is chosen.
        tm.setColorSetting("SHARED_menuDivide","#34aadc","Divider", "");


        // Second heading; its settings cover the drawer menu and everything that borrows drawer
        // colours, such as popups and dialogs.
        tm.addSettingEntry("UI Bars Drawer", ""); //normal
        // Drawer menu colour; through the shared keys it also fills the popup and dialog
        // backgrounds.
        tm.setColorSetting(menubarSecondary,"#252525","Drawer Menu", "");
        tm.setColorSetting(menubarSecondaryText,"#efefef","Text", "");
        // Accent B becomes SHARED_menubarhighlight, the active fill for the menu bar, drawer and
        // popup buttons.
        tm.setColorSetting(accentSecondary,"#ff80ab","Accent B", "");
        tm.addSettingEntry("Touch Feedback",""); //normal
        // Default for the feedback key that the three PROPERTY_ACTION_FEEDBACK arrays carry.
        tm.setColorSetting(feedback,"#ff4081","Accent Feedback", "");


        tm.addSettingEntry("Primary Content",""); //normal
        // Text Primary for the main content; it backs SHARED_TextPrimary and several field and
        // embedded list colours.
        tm.setColorSetting(primaryTextA,"#ffffff","Text Primary", "");
        // An eight-digit string, which Color.parseColor reads as alpha followed by red, green and
        // blue, so secondary text is a partly transparent version of the primary white.
        tm.setColorSetting(primaryTextB,"#aaffffff", "Text Secondary","");
        // Main content background, reached by MAIN_BACKGROUND both directly and through
        // SHARED_mainbackground.
        tm.setColorSetting(primaryBackground,"#222222","Background", "");

        tm.addSettingEntry("Drawer Content", ""); //normal
        // Drawer content texts; A is the normal side list text, and B is only reached through
        // SHARED_TextSecondarySide.
        tm.setColorSetting(secondaryTextA,"#dddddd","Text Primary", "");
        tm.setColorSetting(secondaryTextB,"#efefef", "Text Secondary","");
        // Drawer list background via SHARED_sliderlistbg.
        tm.setColorSetting(secondaryBackground,"#191919","Background", "");


        tm.addSettingEntry("Chat",""); //normal
        // Chat A settings colour rows in VISUAL_STATE_A: text A, then the smaller text B, then the
        // bubble.
        tm.setColorSetting(chatATextA,"#ffffff","ChatA Text A", "");
        tm.setColorSetting(chatATextB,"#e0e0e0","ChatA Text B", "");
        tm.setColorSetting(chatAColor,"#283593","ChatA BG", "");
        // Chat B settings colour rows in their default state, with the same defaults as chat A
        // except the bubble colour.
        tm.setColorSetting(chatBTextA,"#ffffff","ChatB Text A", "");
        tm.setColorSetting(chatBTextB,"#e0e0e0","ChatB Text B", "");
        tm.setColorSetting(chatBColor,"#333333","ChatB BG", "");

        tm.addSettingEntry("Shadow",""); //normal
        // The default has alpha zero, so the drawer shadow gradient and the menu bar shadow start
        // without any visible colour until the user sets one.
        tm.setColorSetting(shadow,"#00000000","Shadow", "");

        // A fixed shared colour, not a user setting. The fadedUnderline and listViewSepDefault
        // gradients end in it, so summary row underlines and side list separators both take this
        // value.
        tm.setSharedColor("SHARED_divideMain", "#22ffffff");

        // Returns the same instance it was given, now holding the shared styles, theme info and
        // colour settings.
        return tm;
    }

    //----------------------------------------------------------------------------
    //----------------------------------------------------------------------------


    /**
     * Populates the shared colours and the default styles of the theme.
     *
     * @param tm a themeManager to add the values to
     * @return the theme manager passed in with the styles added.
     */
    private static ThemeManager populateSharedStyles(ThemeManager tm) {

        // Fixed greys from darkest to lightest; the pager reads dark, mid, light and lightest, and
        // the checkbox text reads darkest and mid.
        tm.setSharedColor(shadeDarkest, "#000000");
        tm.setSharedColor(shadeDark, "#333333");
        tm.setSharedColor(shadeMid, "#787878");
        tm.setSharedColor(shadeLight, "#aaaaaa");
        tm.setSharedColor(shadeLightest, "#ffffff");

        //----------------------------------------------------------------------------
        //DEFAULTS

        tm.setSharedColor("SHARED_defaultIconFilter",menubarPrimaryText );

        //MENUBAR
        tm.setSharedColor("SHARED_topmenu", menubarPrimaryA);
        // Bottom menu uses the same key as the top menu, so both bars follow the single "Primary
        // A" setting.
        tm.setSharedColor("SHARED_bottommenu", menubarPrimaryA);
        // Drawer and popup buttons use this key as their active highlight, and a gradient
        // background of the same name is built from it further down.
        tm.setSharedColor("SHARED_menubarhighlight", accentSecondary);
        tm.setSharedColor("SHARED_MenuBartext", menubarPrimaryText);
        tm.setSharedColor("SHARED_InfoBarText", menubarPrimaryText);
        // Info bar uses Primary B rather than A, which lets it differ from the bars around it.
        tm.setSharedColor("SHARED_infobarprimary", menubarPrimaryB);

        //SLIDER
        tm.setSharedColor("SHARED_sliderbg", primaryBackground);//could be background instead
        // Read by the SLIDER_DIVIDE_DROPSHADOW gradient, which fades from this colour to
        // transparent.
        tm.setSharedColor("SHARED_slidershadow", shadow);//shadow around the slider drawer
        tm.setSharedColor("SHARED_sliderlistbg", secondaryBackground);
        // Colours the drawer button icons through the SLIDER_MENUBAR_BUTTON icon filter.
        tm.setSharedColor("SHARED_sliderbuttonfilter", menubarSecondaryText);
        tm.setSharedColor("SHARED_SideMenuBarText", menubarSecondaryText);

        // Drawer menu bar background, set on SLIDER_MENUBAR_BACKGROUND.
        tm.setSharedColor("SHARED_slidermenubg", menubarSecondary);

        // Fixed high, mid and low colours for the drawer button gradients, with a transparent
        // middle; they are not tied to any user setting.
        tm.setSharedColor("SHARED_sidebuttonhigh", "#55ffffff");
        tm.setSharedColor("SHARED_sidebuttonmid", transparentColor);
        tm.setSharedColor("SHARED_sidebuttonlow", "#55000000");

        //CHAT
        tm.setSharedColor("SHARED_chatcontainerA", chatAColor);
        // Chat A text keys, read by the VISUAL_STATE_A text formats of LISTVIEW_MESSAGES_CHAT.
        tm.setSharedColor("SHARED_TextPrimary_chatA", chatATextA);
        tm.setSharedColor("SHARED_Textsecondary_chatA", chatATextB);

        // Chat B container and text keys, read by the default state of LISTVIEW_MESSAGES_CHAT and
        // SHARED_COMPONENT_07.
        tm.setSharedColor("SHARED_chatcontainerB", chatBColor);
        tm.setSharedColor("SHARED_TextPrimary_chatB", chatBTextA);
        tm.setSharedColor("SHARED_Textsecondary_chatB", chatBTextB);

        //LISTVIEW COLORS
        tm.setSharedColor("SHARED_TextNormalSide",secondaryTextA);
        // Side list secondary and highlight colours; the highlight comes from accentPrimary rather
        // than from the drawer accent.
        tm.setSharedColor("SHARED_TextSecondarySide",secondaryTextB);
        tm.setSharedColor("SHARED_TextHighlightSide", accentPrimary);

        //POPUPMENU COLORS
        tm.setSharedColor("SHARED_PopupTitleText", accentPrimary);
        // Popup colours reuse the drawer menu colour and text, so popups match the drawer unless
        // these links change.
        tm.setSharedColor("SHARED_PopupBG", menubarSecondary);
        tm.setSharedColor("SHARED_PopupButtonText", menubarSecondaryText);
        tm.setSharedColor("SHARED_PopupButtonIcon", menubarSecondaryText);

        // Same values as the drawer button trio, under separate keys. Popup button gradients read
        // these, so either trio can change without touching the other.
        tm.setSharedColor("SHARED_PopupButtonhigh", "#55ffffff");
        tm.setSharedColor("SHARED_PopupButtonmid", transparentColor);
        tm.setSharedColor("SHARED_PopupButtonlow", "#55000000");

        //HEADERVIEW
        tm.setSharedColor("SHARED_headerText", "#efefef");
        // Header texts use fixed colours that no user setting reaches.
        tm.setSharedColor("SHARED_headerTextsecondary", "#aaaaaa");

        //PAGER COLORS
        tm.setSharedColor("SHARED_PagerBG", shadeDark);
        // Pager colours come only from the fixed grey shades.
        tm.setSharedColor("SHARED_PagerIndicator", shadeMid);
        tm.setSharedColor("SHARED_PagerTextActive", shadeLightest);
        tm.setSharedColor("SHARED_PagerTextNormal", shadeLight);

        //PRIMARY
        tm.setSharedColor("SHARED_mainbackground", primaryBackground);

        // The main list background is transparent, so the list adds no colour of its own over the
        // main background.
        tm.setSharedColor("SHARED_mainlistbg", transparentColor);
        // SHARED_editorbuttoncolor feeds the EDITOR and FIELD_BUTTON icon filters, and the next
        // key feeds FIELD_LISTVIEW_BUTTON; all follow Text Secondary.
        tm.setSharedColor("SHARED_editorbuttoncolor", primaryTextB);
        tm.setSharedColor("SHARED_fieldlistbuttoncolor", primaryTextB);
        tm.setSharedColor("SHARED_TextPrimary", primaryTextA);
        tm.setSharedColor("SHARED_Textsecondary", primaryTextB);
        // Accent used by the active value trigger, the state A image border and the state A title
        // of summary rows.
        tm.setSharedColor("SHARED_highlightActionNormal", accentPrimary);
        tm.setSharedColor("SHARED_highlightnone", secondaryTextA);

        // Field title container and title text follow the menu bar colours, not the content
        // colours.
        tm.setSharedColor("SHARED_fieldtitlecontainer", menubarPrimaryB);
        tm.setSharedColor("SHARED_fieldtitle", menubarPrimaryText) ;
        tm.setSharedColor("SHARED_fieldlabel", primaryTextB);
        tm.setSharedColor("SHARED_fielddesc", primaryTextA) ;
        tm.setSharedColor("SHARED_fieldvalue", primaryTextB);

        tm.setSharedColor("SHARED_TextNormalEmbeded",primaryTextA);
        tm.setSharedColor("SHARED_TextsecondaryEmbeded", primaryTextB);
        // Fixed partly transparent fill and border for SHARED_COMPONENT_05, the field list
        // container background.
        tm.setSharedColor("SHARED_fieldListContainer", "#22000000");
        tm.setSharedColor("SHARED_fieldListContainerBorder", "#55000000");
        // Checkbox text colours, used off then on by FIELD_CHECKBOX_TEXT.
        tm.setSharedColor("SHARED_fieldToggleOnText", shadeDarkest);
        tm.setSharedColor("SHARED_fieldToggleOffText", shadeMid);

        // Field edit text is Text Primary when normal and Text Secondary when active.
        tm.setSharedColor("SHARED_fieldEditText",primaryTextA);
        tm.setSharedColor("SHARED_fieldEditTextActive",primaryTextB);

        // The chat edit keys run the other way: Text Secondary when normal, Text Primary when
        // active.
        tm.setSharedColor("SHARED_chatEditText",primaryTextB);
        tm.setSharedColor("SHARED_chatEditTextActive",primaryTextA);

        // Every dialog colour derives from the drawer menu settings.
        tm.setSharedColor("SHARED_dialogbuttoncolor", menubarSecondaryText);
        tm.setSharedColor("SHARED_dialogtexttitle", menubarSecondaryText);
        tm.setSharedColor("SHARED_dialogtextmessage", menubarSecondaryText);
        tm.setSharedColor("SHARED_dialogbg", menubarSecondary);

        tm.setShaderGradient("SHARED_fadedUnderline", "LGRAD_TYPE_HIGHLIGHT_SOLID",
                new String[]{"DIMEN_1"}, //width
                new String[]{transparentColor, transparentColor, transparentColor, "SHARED_divideMain"}, //colors
                new float[]{0, 0.5f, 0.5f, 1}, //constraints
                "TILE_CLAMP",
                null); //rotation angle

        // Sets the default list cell background to the gradient built by the next call; the
        // SUMMARY_SIDE and CHAT_SIDE cells use the same key.
        tm.setBackground("LISTVIEW_DEFAULT:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");
        // Same arrays as fadedUnderline, under its own key. Colours pair with the stops in order:
        // the first three share positions 0 to 0.5, and only the fourth, SHARED_divideMain at 1,
        // has colour.
        tm.setShaderGradient("SHARED_listViewSepDefault", "LGRAD_TYPE_HIGHLIGHT_SOLID",
                new String[]{"DIMEN_1"}, //width
                new String[]{transparentColor, transparentColor, transparentColor, "SHARED_divideMain"}, //colors
                new float[]{0, 0.5f, 0.5f, 1}, //constraints
                "TILE_CLAMP",
                null); //rotation angle

        //----------------------------------------------------------------------------
        //MENUBAR:

        tm.setShaderGradient("SHARED_menuTOP", "LGRAD_TYPE_HIGHLIGHT_SOLID",
                new String[]{"DIMEN_1"}, //width
                new String[]{menubarPrimaryA, menubarPrimaryA, menubarPrimaryA, "SHARED_menuDivide"}, //colors
                new float[]{0, 0.5f, 0.5f, 1}, //constraints
                "TILE_CLAMP",
                null); //rotation angle

        // Mirror of menuTOP: the divider colour sits at the first stop instead of the last, so the
        // line is on the opposite edge from the top bar's line.
        tm.setShaderGradient("SHARED_menuBOTTOM", "LGRAD_TYPE_HIGHLIGHT_SOLID",
                new String[]{"DIMEN_1"}, //width
                new String[]{"SHARED_menuDivide", menubarPrimaryA, menubarPrimaryA, menubarPrimaryA}, //colors
                new float[]{0, 0.5f, 0.5f, 1}, //constraints
                "TILE_CLAMP",
                null); //rotation angle

        // The default and drawer button filters use FILTER_MULTIPLY, and the other four use
        // FILTER_SIMPLE_COLORMATRIX; each names a shared colour key set above.
        tm.setIconFilterColors("_DEFAULT", "SHARED_defaultIconFilter", "FILTER_MULTIPLY");
        tm.setIconFilterColors("SLIDER_MENUBAR_BUTTON", "SHARED_sliderbuttonfilter", "FILTER_MULTIPLY");
        // EDITOR and FIELD_BUTTON share SHARED_editorbuttoncolor, while FIELD_LISTVIEW_BUTTON uses
        // its own key with the same source colour.
        tm.setIconFilterColors("EDITOR", "SHARED_editorbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
        tm.setIconFilterColors("FIELD_LISTVIEW_BUTTON", "SHARED_fieldlistbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
        tm.setIconFilterColors("FIELD_BUTTON", "SHARED_editorbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
        tm.setIconFilterColors("DIALOG", "SHARED_dialogbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //BASIC SHAPES

        tm.setGradientBackground("SHARED_menubarhighlight", "GRADIENT_TB",
                new String[]{"SHARED_menubarhighlight", "SHARED_menubarhighlight"},
                null,
                new String[]{"DIMEN_1", "#88000000"},
                null);

        // Drawer button normal state. With stops {0, 1, 1, 1}, the high colour is alone at 0 and
        // the mid, mid and low colours all sit at 1.
        tm.setShaderGradient("SHARED_COMPONENT_GRADIENT_0", "LGRAD_TYPE_HIGHLIGHT_SOLID",
                new String[]{"DIMEN_1"}, //width
                new String[]{"SHARED_sidebuttonhigh", "SHARED_sidebuttonmid", "SHARED_sidebuttonmid", "SHARED_sidebuttonlow"}, //colors
                new float[]{0, 1, 1, 1}, //constraints
                "TILE_CLAMP",
                null); //rotation angle

        // Each addDrawableLayer call names the owner, the layer's value key (owner plus :INDEX_n
        // in the order added), its value type, four dimension keys and a final int. The call after
        // it builds the value under that layer key.
        tm.addDrawableLayer("SHARED_COMPONENT_GRADIENT_1", "SHARED_COMPONENT_GRADIENT_1:INDEX_0", "VALUE_SHADER_GRADIENT_LINEAR",
                new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 0);

        // Layer 0 repeats SHARED_COMPONENT_GRADIENT_0's colours and stops, so the active drawer
        // button starts from the normal look.
        tm.setShaderGradient("SHARED_COMPONENT_GRADIENT_1:INDEX_0", "LGRAD_TYPE_HIGHLIGHT_SOLID",
                new String[]{"DIMEN_1"}, //width
                new String[]{"SHARED_sidebuttonhigh", "SHARED_sidebuttonmid", "SHARED_sidebuttonmid", "SHARED_sidebuttonlow"}, //colors
                new float[]{0, 1, 1, 1}, //constraints
                "TILE_CLAMP",
                null); //rotation angle

        // Second layer of the active drawer button, added after index 0 so that its key ends in
        // :INDEX_1.
        tm.addDrawableLayer("SHARED_COMPONENT_GRADIENT_1", "SHARED_COMPONENT_GRADIENT_1:INDEX_1", "VALUE_SHADER_GRADIENT_LINEAR",
                new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 0);

        // Every stop is SHARED_menubarhighlight, so this layer is a single accentSecondary colour.
        tm.setShaderGradient("SHARED_COMPONENT_GRADIENT_1:INDEX_1", "LGRAD_TYPE_HIGHLIGHT_SOLID",
                new String[]{"DIMEN_1"}, //width
                new String[]{"SHARED_menubarhighlight", "SHARED_menubarhighlight", "SHARED_menubarhighlight", "SHARED_menubarhighlight"}, //colors
                new float[]{0, 1, 1, 1}, //constraints
                "TILE_CLAMP",
                null); //rotation angle

        // DRAWER BUTTON - selector:
        tm.setShaderGradient("SHARED_COMPONENT_GRADIENT_3", "LGRAD_TYPE_HIGHLIGHT_SOLID",
                new String[]{"DIMEN_1"}, //width
                new String[]{"SHARED_PopupButtonhigh", "SHARED_PopupButtonmid", "SHARED_PopupButtonmid", "SHARED_PopupButtonlow"}, //colors
                new float[]{0, 1, 1, 1}, //constraints
                "TILE_CLAMP",
                null); //rotation angle

        // Popup button active state, the same two-layer pattern as SHARED_COMPONENT_GRADIENT_1 but
        // built from the popup button trio.
        tm.addDrawableLayer("SHARED_COMPONENT_GRADIENT_4", "SHARED_COMPONENT_GRADIENT_4:INDEX_0", "VALUE_SHADER_GRADIENT_LINEAR",
                new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 0);

        // Base layer repeating SHARED_COMPONENT_GRADIENT_3, the popup button normal state.
        tm.setShaderGradient("SHARED_COMPONENT_GRADIENT_4:INDEX_0", "LGRAD_TYPE_HIGHLIGHT_SOLID",
                new String[]{"DIMEN_1"}, //width
                new String[]{"SHARED_PopupButtonhigh", "SHARED_PopupButtonmid", "SHARED_PopupButtonmid", "SHARED_PopupButtonlow"}, //colors
                new float[]{0, 1, 1, 1}, //constraints
                "TILE_CLAMP",
                null); //rotation angle

        // Index 1 layer key for the popup highlight; the call after it fills it.
        tm.addDrawableLayer("SHARED_COMPONENT_GRADIENT_4", "SHARED_COMPONENT_GRADIENT_4:INDEX_1", "VALUE_SHADER_GRADIENT_LINEAR",
                new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 0);

        // Solid highlight layer, identical to the drawer one, so active popup and drawer buttons
        // share the accent.
        tm.setShaderGradient("SHARED_COMPONENT_GRADIENT_4:INDEX_1", "LGRAD_TYPE_HIGHLIGHT_SOLID",
                new String[]{"DIMEN_1"}, //width
                new String[]{"SHARED_menubarhighlight", "SHARED_menubarhighlight", "SHARED_menubarhighlight", "SHARED_menubarhighlight"}, //colors
                new float[]{0, 1, 1, 1}, //constraints
                "TILE_CLAMP",
                null); //rotation angle

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //COMPONENTS:

        tm.setGradientBackground("SHARED_COMPONENT_05",  "GRADIENT_TB",
                new String[]{"SHARED_fieldListContainer", "SHARED_fieldListContainer"},
                null,
                new String[]{"DIMEN_1", "SHARED_fieldListContainerBorder"},
                "DIMEN_4" );

        // Chat A bubble, with fill and border from one key. The last argument is DIMEN_20 here,
        // against DIMEN_4 on the list container.
        tm.setGradientBackground("SHARED_COMPONENT_06",  "GRADIENT_TB",
                new String[]{"SHARED_chatcontainerA", "SHARED_chatcontainerA"},
                null,
                new String[]{"DIMEN_1", "SHARED_chatcontainerA"},
                "DIMEN_20" );

        // Chat B bubble, built the same way from SHARED_chatcontainerB.
        tm.setGradientBackground("SHARED_COMPONENT_07",  "GRADIENT_TB",
                new String[]{"SHARED_chatcontainerB", "SHARED_chatcontainerB"},
                null,
                new String[]{"DIMEN_1", "SHARED_chatcontainerB"},
                "DIMEN_20" );

        //FIELD_CHECKBOX
        tm.addDrawableLayer("SHARED_COMPONENT_08", "SHARED_COMPONENT_08:INDEX_0", "VALUE_SHADER_GRADIENT_LINEAR",
                new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 0);

        // Checkbox base layer. Unlike the key-based gradients, its two colours are parsed to ints
        // here, so no user setting changes them; the one-element final array holds the rotation
        // value 102.
        tm.setShaderGradientCoords("SHARED_COMPONENT_08:INDEX_0", "LGRAD_TYPE_FIT_HEIGHT",
                new float[]{0,0,0,0},
                new int[]{Color.parseColor("#22000000"), Color.parseColor("#22999999")}, //colors
                new float[]{0, 1}, //constraints
                "TILE_CLAMP",
                new float[]{102}); //rotation angle

        //fill
        tm.addDrawableLayer("SHARED_COMPONENT_08", "SHARED_COMPONENT_08:INDEX_1", "VALUE_GRADIENT",
                new String[]{"DIMEN_1", "DIMEN_1", "DIMEN_1", "DIMEN_1"}, 0);

        // Checkbox fill layer for the off state, with a fixed partly transparent border and
        // DIMEN_100 as its last argument.
        tm.setGradientBackground("SHARED_COMPONENT_08:INDEX_1", "GRADIENT_TB",
                new String[]{"SHARED_fieldSwitchOffBG", "SHARED_fieldSwitchOffBG"},
                null,
                new String[]{"DIMEN_1", "#55555555"},
                "DIMEN_100" );

        // Checkbox on state, built like SHARED_COMPONENT_08 except for the fill key in its second
        // layer.
        tm.addDrawableLayer("SHARED_COMPONENT_09", "SHARED_COMPONENT_09:INDEX_0", "VALUE_SHADER_GRADIENT_LINEAR",
                new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"}, 0);

        // Same fixed base as the off checkbox, so only the fill layer tells the two states apart.
        tm.setShaderGradientCoords("SHARED_COMPONENT_09:INDEX_0", "LGRAD_TYPE_FIT_HEIGHT",
                new float[]{0,0,0,0},
                new int[]{Color.parseColor("#22000000"), Color.parseColor("#22999999")}, //colors
                new float[]{0, 1}, //constraints
                "TILE_CLAMP",
                new float[]{102}); //rotation angle

        //fill
        tm.addDrawableLayer("SHARED_COMPONENT_09", "SHARED_COMPONENT_09:INDEX_1", "VALUE_GRADIENT",
                new String[]{"DIMEN_1", "DIMEN_1", "DIMEN_1", "DIMEN_1"}, 0);

        // On fill reads SHARED_fieldSwitchOnBG where the off fill reads SHARED_fieldSwitchOffBG.
        tm.setGradientBackground("SHARED_COMPONENT_09:INDEX_1", "GRADIENT_TB",
                new String[]{"SHARED_fieldSwitchOnBG", "SHARED_fieldSwitchOnBG"},
                null,
                new String[]{"DIMEN_1", "#55555555"},
                "DIMEN_100" );

        //----------------------------------------------------------------------------

        tm.setShaderGradient("SHARED_COMPONENT_10", "LGRAD_TYPE_HIGHLIGHT_SOLID",
                new String[]{"DIMEN_1"}, //width
                new String[]{"#55ffffff", transparentColor, transparentColor, "#55000000"}, //colors
                new float[]{0, 1, 1, 1}, //constraints
                "TILE_CLAMP",
                null); //rotation angle

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //ANIMATIONS:


        tm.setAnimation("MENUPOPUPIN", "ANIMATION_POPUP_FROMCENTER_IN", 250);    //in
        // The popup menu opens over 250 and closes over 200, in the same units as the other
        // animation times.
        tm.setAnimation("MENUPOPUPOUT", "ANIMATION_FADE_OUT", 200);                 //out

        // Field popups use the same in and out animations as the menu popup, with 200 for both.
        tm.setAnimation("FIELD_POPUPIN", "ANIMATION_POPUP_FROMCENTER_IN", 200);    //in
        tm.setAnimation("FIELD_POPUPOUT", "ANIMATION_FADE_OUT", 200);                 //out

        // The fader colour is stored as a parsed int, not as a key, so it stays fixed whatever the
        // user settings are.
        tm.setIntValue("POPUP_FADER", Color.parseColor("#99000000") );
        // The fader fades in and out over 100 each, faster than the popups it sits behind.
        tm.setAnimation("POPUP_FADERIN", "ANIMATION_FADE_IN", 100);             //in
        tm.setAnimation("POPUP_FADEROUT", "ANIMATION_FADE_OUT", 100);              //out

        // The drawer delay goes in as a long and its max time as an int, through two different
        // setters.
        tm.setLongValue("ANIMATION_SLIDER_DELAY", 300);
        tm.setIntValue("ANIMATION_SLIDER_MAXTIME", 250);

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //ITEMS:

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        // PAGER

        tm.setBackground("PAGER_BACKGROUND","SHARED_PagerBG", "VALUE_COLOR" );
        // Pager values are plain strings naming shared colours and dimension keys, not resolved
        // colours.
        tm.setStringValue("PAGER_TEXTCOLOR_SELECTED", "SHARED_PagerTextActive"  );
        tm.setStringValue("PAGER_TEXTCOLOR_UNSELECTED", "SHARED_PagerTextNormal" );  //DEFAULT NORMAL TEXT
        tm.setStringValue("PAGER_LINE_COLOR", "SHARED_PagerIndicator");
        tm.setStringValue("PAGER_STYLE_LINE_HEIGHT", "DIMEN_1");
        tm.setStringValue("PAGER_STYLE_INDICATOR_HEIGHT", "DIMEN_2");
        tm.setStringValue("PAGER_STYLE_INDICATOR_PADDING", "DIMEN_4");
        tm.setIntValue("PAGER_TYPE_FOOTER" ,0);
        tm.setIntValue("PAGER_TYPE_POSITION", 1);


        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //LINKAGES:

        tm.setThemeLink("MAIN_POPUP_ACTIVITY", "MAIN_BACKGROUND");
        // Popup activity content links to MAIN_MENUBAR_SHADOW, which is stored further down as the
        // shadow key with size DIMEN_8.
        tm.setThemeLink("MAIN_POPUP_ACTIVITY_CONTENT", "MAIN_MENUBAR_SHADOW");


        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //ACTIONS:

        tm.setThemeLink("TOUCHFEEDBACK_SLIDER_BUTTON","SLIDER_MENUBAR_BUTTON");
        // The drawer button's feedback links to SLIDER_MENUBAR_BUTTON and then gets a two-string
        // array: "100" and the feedback colour key.
        tm.setStringArrayProperty("TOUCHFEEDBACK_SLIDER_BUTTON", new String[]{"100", feedback}, "PROPERTY_ACTION_FEEDBACK");

        // The menu bar feedback uses "200" where the drawer and popup buttons use "100".
        tm.setStringArrayProperty("TOUCHFEEDBACK_MENUBAR",  new String[]{"200", feedback}, "PROPERTY_ACTION_FEEDBACK");
        // The bottom menu's feedback is a link, so it follows any change to TOUCHFEEDBACK_MENUBAR.
        tm.setThemeLink("TOUCHFEEDBACK_BOTTOMMENU", "TOUCHFEEDBACK_MENUBAR");

        // Popup button feedback follows the same link-then-property pattern as the drawer button.
        tm.setThemeLink("TOUCHFEEDBACK_MENUPOPUP_BUTTON","MENUPOPUP_BUTTON");
        tm.setStringArrayProperty("TOUCHFEEDBACK_MENUPOPUP_BUTTON", new String[]{"100", feedback}, "PROPERTY_ACTION_FEEDBACK");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //BACKGROUNDS:

        //MINIMAL BACKGROUNDS & LISTVIEWS
        tm.setBackground("MAIN_BACKGROUND","SHARED_mainbackground", "VALUE_COLOR"  );
        // The list backgrounds are plain colours from shared keys: transparent in the main view
        // and the drawer list colour in the drawer.
        tm.setBackground("MAIN_LISTVIEW_BG","SHARED_mainlistbg", "VALUE_COLOR"  );
        tm.setBackground("SLIDER_LISTVIEW_BG","SHARED_sliderlistbg", "VALUE_COLOR"  );

        //MINIMAL BUTTONS
        tm.setBackground("MAIN_MENUBAR_TOP", "SHARED_menuTOP", "VALUE_SHADER_GRADIENT_LINEAR" );
        // Menu bar text: DIMEN_FONT_16 in the menu bar text colour, with 0 in the style slot.
        tm.setTextFormatting("MAIN_MENUBAR_TEXT",  "DIMEN_FONT_16", "SHARED_MenuBartext", null, null, 0 , null);
        // Menu bar buttons take the normal button height and width; DIALOG_BUTTON and FIELD_BUTTON
        // link here but set their own sizes.
        tm.setDimensionReference("MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        tm.setDimensionReference("MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_NORMAL");
        // The active state names the gradient background built earlier under
        // SHARED_menubarhighlight, as shown by VALUE_GRADIENT rather than VALUE_COLOR.
        tm.setStateBackgroundSimple("MAIN_MENUBAR_BUTTON", "STATE_ACTIVE", "SHARED_menubarhighlight", "VALUE_GRADIENT");
        // Links the button to the menu bar text, so button labels share that text formatting.
        tm.setThemeLink("MAIN_MENUBAR_BUTTON", "MAIN_MENUBAR_TEXT");

        //MINIMAL BAR
        tm.setBackground("INFOBAR_BACKGROUND", "SHARED_infobarprimary", "VALUE_COLOR");
        // The info bar text has equal DIMEN_5 margins on all four sides and the info bar text
        // colour.
        tm.setMargin("INFOBAR_TEXT_1", new String[]{"DIMEN_5","DIMEN_5","DIMEN_5","DIMEN_5"});
        tm.setTextFormatting("INFOBAR_TEXT_1",  "DIMEN_FONT_14", "SHARED_InfoBarText", null, null, null , null);

        // The bottom bar uses the mirrored gradient, with the divider on the edge opposite the top
        // bar's.
        tm.setBackground("MAIN_MENUBAR_BOTTOM", "SHARED_menuBOTTOM", "VALUE_SHADER_GRADIENT_LINEAR" );

        //MINIMAL TEXTFIELDS
        tm.setMargin("CHATBAR_EDITTEXT", new String[]{"DIMEN_10","DIMEN_10","DIMEN_10","DIMEN_10"});
        // The chat bar edit text takes its colours from the library constants lightGreyColor and
        // whiteColor rather than from shared keys, so theme colour settings leave it unchanged.
        tm.setPadding("CHATBAR_EDITTEXT", new String[]{"DIMEN_10","DIMEN_10","DIMEN_10","DIMEN_10"});
        tm.setTextFormatting("CHATBAR_EDITTEXT",  "DIMEN_FONT_16", lightGreyColor, null, null, null , null);
        tm.setTextStates("CHATBAR_EDITTEXT", lightGreyColor, whiteColor);
        // Both states use the same DRAWABLE_EDITTEXT_NORMAL resource, tinted by multiply; only the
        // tint colour differs between normal and active.
        tm.setStateBackground("CHATBAR_EDITTEXT", "STATE_NORMAL",  "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", lightGreyColor, "FILTER_MULTIPLY");
        tm.setStateBackground("CHATBAR_EDITTEXT", "STATE_ACTIVE", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", whiteColor, "FILTER_MULTIPLY");


        //----------------------------------------------------------------------------
        //DIALOGMESSAGE

        tm.setDimensionReference("DIALOG", "PROPERTY_SIZE_WIDTH", "DIMEN_DIALOG_WIDTH");
        // Dialog size width is set by DIMEN_DIALOG_WIDTH and its background by the drawer menu
        // colour via SHARED_dialogbg.
        tm.setBackground("DIALOG", "SHARED_dialogbg", "VALUE_COLOR" );
        tm.setPadding("DIALOG_TITLE", new String[]{"DIMEN_4","DIMEN_4","DIMEN_4","DIMEN_4"});
        // The title is larger than the message (DIMEN_FONT_20 against DIMEN_FONT_14), and its
        // style slot is 1 against the message's 0.
        tm.setTextFormatting("DIALOG_TITLE",  "DIMEN_FONT_20", "SHARED_dialogtexttitle", null, null, 1 , null);
        tm.setPadding("DIALOG_MESSAGE", new String[]{"DIMEN_4","DIMEN_4","DIMEN_4","DIMEN_4"});
        tm.setTextFormatting("DIALOG_MESSAGE",  "DIMEN_FONT_14", "SHARED_dialogtextmessage", null, null, 0 , null);
        // Dialog buttons link to the menu bar button for states and text, then get the normal
        // button size set on their own key.
        tm.setThemeLink("DIALOG_BUTTON", "MAIN_MENUBAR_BUTTON");
        tm.setDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        tm.setDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_NORMAL");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //MINIMAL ELEMENT SHADOW OR ANOTHER

        tm.setStringValue("MAIN_MENUBAR_SHADOW", shadow);
        // The menu bar shadow is stored as the shadow key string with a DIMEN_8 size.
        tm.setDimensionReference("MAIN_MENUBAR_SHADOW", "PROPERTY_SIZE", "DIMEN_8" );

        // A plain EDITTEXT reuses the FIELD_EDITTEXT style set further down.
        tm.setThemeLink("EDITTEXT", "FIELD_EDITTEXT");




        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------

        tm.setTextFormatting("SLIDER_MENUBAR_TEXT", "DIMEN_FONT_10", "SHARED_SideMenuBarText", null, null, 0 , null);

        // Drawer background follows the main content background, and the drawer's menu bar follows
        // the drawer menu colour.
        tm.setBackground("SLIDER_BACKGROUND", "SHARED_sliderbg", "VALUE_COLOR");
        tm.setBackground("SLIDER_MENUBAR_BACKGROUND", "SHARED_slidermenubg", "VALUE_COLOR"  );

        // Drawer buttons use DIMEN_FONT_12 while the drawer menu bar text uses DIMEN_FONT_10, both
        // in the side menu text colour.
        tm.setTextFormatting("SLIDER_MENUBAR_BUTTON", "DIMEN_FONT_12", "SHARED_SideMenuBarText", null, null, 0 , null);

        // Normal drawer buttons use a single shader gradient, and active ones use the two-layer
        // stack.
        tm.setStateBackgroundSimple("SLIDER_MENUBAR_BUTTON", "STATE_NORMAL", "SHARED_COMPONENT_GRADIENT_0", "VALUE_SHADER_GRADIENT_LINEAR");
        tm.setStateBackgroundSimple("SLIDER_MENUBAR_BUTTON", "STATE_ACTIVE", "SHARED_COMPONENT_GRADIENT_1", "VALUE_LAYERED_DRAWABLE");

        //adds a basic shadow graphic to the right of the menu drawer
        tm.setStringValue("SLIDER_DIVIDE_DROPSHADOW_SIZE", "DIMEN_10");
        // A left-to-right gradient from the shadow colour to transparent, with its size taken from
        // SLIDER_DIVIDE_DROPSHADOW_SIZE.
        tm.setGradientBackground("SLIDER_DIVIDE_DROPSHADOW", "GRADIENT_LR",
                new String[]{"SHARED_slidershadow", transparentColor},
                null, null, null);


        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //MENU POPUP:


        tm.setTextFormatting("MENUPOPUP_TITLE_TEXT",  "DIMEN_FONT_12", "SHARED_PopupTitleText", null, null, 1, null);

        // The popup background is a layered drawable whose owner key is the item key itself, so
        // the layers added next attach to it.
        tm.setBackground("MENUPOPUP_BACKGROUND_BG", "MENUPOPUP_BACKGROUND_BG", "VALUE_LAYERED_DRAWABLE" );
        // First layer: the DRAWABLE_SHADOW_LIGHT resource with zero dimensions and a final int of
        // 1.
        tm.addDrawableLayer("MENUPOPUP_BACKGROUND_BG",  "DRAWABLE_SHADOW_LIGHT", "VALUE_RESOURCE",
                new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"},1);
        // Second layer: a gradient whose last dimension is DIMEN_20 while the rest are DIMEN_0.
        tm.addDrawableLayer("MENUPOPUP_BACKGROUND_BG", "MENUPOPUP_BACKGROUND_BG:INDEX_1", "VALUE_GRADIENT",
                new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_20"},1);
        // The popup fill comes from SHARED_PopupBG, with a DIMEN_1 border in the library's
        // darkGreyColor.
        tm.setGradientBackground("MENUPOPUP_BACKGROUND_BG:INDEX_1", "GRADIENT_TB",
                new String[]{"SHARED_PopupBG", "SHARED_PopupBG"},
                null,
                new String[]{"DIMEN_1", darkGreyColor},
                "DIMEN_0");

        // Popup buttons pair the single popup gradient for normal with the two-layer stack for
        // active.
        tm.setTextFormatting("MENUPOPUP_BUTTON",  "DIMEN_FONT_12", "SHARED_PopupButtonText", null,  null, 0, null);
        tm.setStateBackgroundSimple("MENUPOPUP_BUTTON", "STATE_NORMAL", "SHARED_COMPONENT_GRADIENT_3", "VALUE_SHADER_GRADIENT_LINEAR");
        tm.setStateBackgroundSimple("MENUPOPUP_BUTTON", "STATE_ACTIVE", "SHARED_COMPONENT_GRADIENT_4", "VALUE_LAYERED_DRAWABLE");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //EMBEDDED VIEW:

        tm.setPadding("FIELD_BACKGROUND", new String[]{"DIMEN_15", "DIMEN_0", "DIMEN_15", "DIMEN_0"});
        // The field title container's margins are DIMEN_0 except the last, DIMEN_1.
        tm.setMargin("FIELD_TITLE_CONTAINER", new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_1"});
        tm.setBackground("FIELD_TITLE_CONTAINER","SHARED_fieldtitlecontainer", "VALUE_COLOR");
        // Field title, label, info and value each get padding and text formatting, with fonts 16,
        // 16, 10 and 12.
        tm.setPadding("FIELD_TITLE", new String[]{"DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5"});
        tm.setTextFormatting("FIELD_TITLE",  "DIMEN_FONT_16", "SHARED_fieldtitle", null, null, 0, null);
        tm.setPadding("FIELD_LABEL", new String[]{"DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_2"});
        tm.setTextFormatting("FIELD_LABEL",  "DIMEN_FONT_16", "SHARED_fieldlabel", null, null, 0, null);
        tm.setPadding("FIELD_INFO", new String[]{"DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5"});
        tm.setTextFormatting("FIELD_INFO",  "DIMEN_FONT_10", "SHARED_fielddesc", null, null, null , null);
        tm.setPadding("FIELD_VALUE", new String[]{"DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5"});
        tm.setTextFormatting("FIELD_VALUE",  "DIMEN_FONT_12", "SHARED_fieldvalue", null, null, null, null);
        // Field popups link to the menu popup divider, background, foreground and button, so they
        // look like menu popups.
        tm.setThemeLink("FIELD_POPUP_DIVIDER", "MENUPOPUP_BUTTON_DIVIDER");
        tm.setDimensionReference("FIELD_POPUP_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        tm.setThemeLink("FIELD_POPUP_BG", "MENUPOPUP_BACKGROUND_BG");
        tm.setThemeLink("FIELD_POPUP_FG", "MENUPOPUP_BACKGROUND_FG");
        tm.setThemeLink("FIELD_POPUP_BUTTON", "MENUPOPUP_BUTTON");

        // Field buttons link to the menu bar button but take the small button width.
        tm.setThemeLink("FIELD_BUTTON", "MAIN_MENUBAR_BUTTON");
        tm.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        tm.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_SMALL");

        //SLIDER - COPY POPUP BUTTON STYLE
        tm.setThemeLink("FIELD_POPUP_DIVIDER", "MENUPOPUP_BUTTON_DIVIDER");
        tm.setDimensionReference("FIELD_POPUP_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        tm.setThemeLink("FIELD_POPUP_BG", "MENUPOPUP_BACKGROUND_BG");
        tm.setThemeLink("FIELD_POPUP_FG", "MENUPOPUP_BACKGROUND_FG");
        tm.setThemeLink("FIELD_POPUP_BUTTON", "MENUPOPUP_BUTTON");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------

        //FIELD TEXTWRITER
        tm.setMargin("FIELD_EDITTEXT", new String[]{"DIMEN_0","DIMEN_10","DIMEN_0","DIMEN_10"} );
        // Field edit text: equal DIMEN_10 padding, with margins of DIMEN_0 and DIMEN_10 in
        // alternating positions.
        tm.setPadding("FIELD_EDITTEXT", new String[]{"DIMEN_10","DIMEN_10","DIMEN_10","DIMEN_10"});
        tm.setTextFormatting("FIELD_EDITTEXT",  "DIMEN_FONT_12", "SHARED_fieldEditText", null, null, null, null);
        // Text states go normal then active, using the same keys as the background tints below.
        tm.setTextStates("FIELD_EDITTEXT", "SHARED_fieldEditText", "SHARED_fieldEditTextActive");
        // As in the chat bar, one drawable is multiply-tinted per state, but here with shared keys
        // that follow the user's text settings.
        tm.setStateBackground("FIELD_EDITTEXT", "STATE_NORMAL",  "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", "SHARED_fieldEditText", "FILTER_MULTIPLY");
        tm.setStateBackground("FIELD_EDITTEXT", "STATE_ACTIVE", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", "SHARED_fieldEditTextActive", "FILTER_MULTIPLY");

        //TEXT BUTTON
        tm.setThemeLink("FIELD_BUTTON", "MAIN_MENUBAR_BUTTON");
        tm.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        tm.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_SMALL");

        //----------------------------------------------------------------------------
        //LISTVIEW HORIZONTAL

        tm.setBackground("FIELD_LISTVIEW_DIVIDER", blackColor,"VALUE_COLOR");
        // The field list divider is a one-unit-high bar in the library's blackColor.
        tm.setDimensionReference("FIELD_LISTVIEW_DIVIDER", "PROPERTY_SIZE_HEIGHT", "DIMEN_1");
        // The line between a dialog's title, content and buttons (MessageDialog2, the passcode form).
        tm.setBackground("DIALOG_DIVIDER", blackColor, "VALUE_COLOR");
        tm.setDimensionReference("DIALOG_DIVIDER", "PROPERTY_SIZE_HEIGHT", "DIMEN_1");
        // The mark over a selected row (DataListAdapter): a see-through tint that leaves its texts readable.
        tm.setBackground("LISTVIEW_SELECTEDSTATE_SELECTED", "#664081ff", "VALUE_COLOR");
        // The field list container uses the SHARED_COMPONENT_05 gradient, with equal DIMEN_10
        // margins.
        tm.setBackground("FIELD_LISTVIEW_CONTAINER", "SHARED_COMPONENT_05", "VALUE_GRADIENT");
        tm.setMargin("FIELD_LISTVIEW_CONTAINER", new String[]{"DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"});
        // Field list buttons link to the menu bar button.
        tm.setThemeLink("FIELD_LISTVIEW_BUTTON", "MAIN_MENUBAR_BUTTON");

        // Field and image containers link to the list container, so all three share its background
        // and margins.
        tm.setThemeLink("FIELD_CONTAINER", "FIELD_LISTVIEW_CONTAINER");
        tm.setThemeLink("FIELD_IMAGE_CONTAINER", "FIELD_LISTVIEW_CONTAINER");

        //VALUEETRIGGER
        tm.setPadding("FIELD_VALUETRIGGER", new String[]{"DIMEN_25","DIMEN_5","DIMEN_25","DIMEN_5"});
        // The value trigger uses the field edit text colour in style 1, with wider DIMEN_25
        // padding in its first and third positions.
        tm.setTextFormatting("FIELD_VALUETRIGGER",  "DIMEN_FONT_12", "SHARED_fieldEditText", null, null, 1, null);
        // It multiply-tints the same resource in both states: field value colour normal, highlight
        // accent active.
        tm.setStateBackground("FIELD_VALUETRIGGER", "STATE_NORMAL",  "DRAWABLE_VALUETRIGGER_NORMAL", "VALUE_RESOURCE", "SHARED_fieldvalue", "FILTER_MULTIPLY");
        tm.setStateBackground("FIELD_VALUETRIGGER", "STATE_ACTIVE", "DRAWABLE_VALUETRIGGER_NORMAL", "VALUE_RESOURCE", "SHARED_highlightActionNormal", "FILTER_MULTIPLY");


        //SWITCH
        tm.setMargin("FIELD_SWITCH", new String[]{"DIMEN_10","DIMEN_0","DIMEN_10","DIMEN_0"});
        // The switch size comes from DIMEN_SWITCH_HEIGHT and DIMEN_SWITCH_WIDTH, with DIMEN_10
        // margins in the first and third positions.
        tm.setDimensionReference("FIELD_SWITCH", "PROPERTY_SIZE_HEIGHT", "DIMEN_SWITCH_HEIGHT");
        tm.setDimensionReference("FIELD_SWITCH", "PROPERTY_SIZE_WIDTH", "DIMEN_SWITCH_WIDTH");
        // The switch array holds four colours and a dimension, and its fourth colour is
        // accentPrimary.
        tm.setStringArrayProperty("FIELD_SWITCH", new String[]{"#777777", "#555555", "#555555", accentPrimary, "DIMEN_2"}, "PROPERTY_ACTION_SWITCH_SETTINGS");

        //SEEKBAR
        tm.setDimensionReference("FIELD_SEEKBAR", "PROPERTY_SIZE_HEIGHT", "DIMEN_SWITCH_HEIGHT");
        // The seekbar uses the switch height but a DIMEN_MATCH width.
        tm.setDimensionReference("FIELD_SEEKBAR", "PROPERTY_SIZE_WIDTH", "DIMEN_MATCH");
        // Every seekbar colour is a fixed hex string, so unlike the switch it ignores the theme's
        // colour settings.
        tm.setStringArrayProperty("FIELD_SEEKBAR", new String[]{"#777777", "#2199ba", "#555555", "#34aadc", "DIMEN_2"}, "PROPERTY_ACTION_SEEKBAR_SETTINGS");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //CHECKBOX

        tm.setTextStates("FIELD_CHECKBOX_TEXT", "SHARED_fieldToggleOffText", "SHARED_fieldToggleOnText");
        // The checkbox is square, DIMEN_30 by DIMEN_30.
        tm.setMargin("FIELD_CHECKBOX", new String[]{"DIMEN_10","DIMEN_0","DIMEN_10","DIMEN_0"});
        tm.setDimensionReference("FIELD_CHECKBOX", "PROPERTY_SIZE_HEIGHT", "DIMEN_30");
        tm.setDimensionReference("FIELD_CHECKBOX", "PROPERTY_SIZE_WIDTH", "DIMEN_30");
        // Normal and active states use the SHARED_COMPONENT_08 and SHARED_COMPONENT_09 layered
        // drawables, which differ only in their fill layer.
        tm.setStateBackgroundSimple("FIELD_CHECKBOX", "STATE_NORMAL", "SHARED_COMPONENT_08", "VALUE_LAYERED_DRAWABLE");
        tm.setStateBackgroundSimple("FIELD_CHECKBOX", "STATE_ACTIVE", "SHARED_COMPONENT_09", "VALUE_LAYERED_DRAWABLE");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //LISTVIEWS
        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //MESSAGE SUMMARY LISTVIEW

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //MESSAGES LISTVIEW - (SUMMARY | SPLIT) (CHAT | CHATLITE)

        tm.setLayoutLink("LISTVIEW_MESSAGES_SUMMARY:LAYOUT", "LAYOUT_ITEM_SUMMARY_A");

        // The summary list cell background is transparent, so rows show the main list background.
        tm.setBackground("LISTVIEW_MESSAGES_SUMMARY:CELL_BACKGROUND",transparentColor, "VALUE_COLOR" );

        // Maps the layout's RES_CELL_BACKGROUND slot to the ":CELL_BACKGROUND" suffix under this
        // list key.
        tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        // The summary image uses a border width of 2 and a rounding value of 200 in both states.
        tm.setPadding("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", new String[]{"DIMEN_5","DIMEN_15","DIMEN_0","DIMEN_15"});
        tm.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        // The state A variant repeats the width and rounding, so only the border colour changes
        // between states.
        tm.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A:VISUAL_STATE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");

        tm.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        tm.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A:VISUAL_STATE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");

        // The border colour is a key string set with setStringProperty: primary text normally, the
        // highlight accent in state A.
        tm.setStringProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", "SHARED_TextPrimary", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        tm.setStringProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A:VISUAL_STATE_A", "SHARED_highlightActionNormal", "PROPERTY_ACTION_IMAGEBORDER_COLOR");

        // Each element that has a VISUAL_STATE_A variant in this file is also registered under its
        // list key with addVisualStateElement.
        tm.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":IMAGE_A");
        // Summary images are DIMEN_75 square and map to the RES_IMAGE_A slot.
        tm.setDimensionReference("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_75" );
        tm.setDimensionReference("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_75" );
        tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_IMAGE_A", ":IMAGE_A");

        // The summary text container uses the fadedUnderline shader gradient, so each row's text
        // block ends in the divider colour.
        tm.setMargin("LISTVIEW_MESSAGES_SUMMARY:CONTAINER_A", new String[]{"DIMEN_0","DIMEN_10","DIMEN_10","DIMEN_0"});
        tm.setPadding("LISTVIEW_MESSAGES_SUMMARY:CONTAINER_A", new String[]{"DIMEN_0","DIMEN_5","DIMEN_0","DIMEN_10"});
        tm.setBackground("LISTVIEW_MESSAGES_SUMMARY:CONTAINER_A", "SHARED_fadedUnderline", "VALUE_SHADER_GRADIENT_LINEAR");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_CONTAINER_A", ":CONTAINER_A");

        tm.setPadding("LISTVIEW_MESSAGES_SUMMARY:TEXT_A", new String[]{"DIMEN_2","DIMEN_2","DIMEN_2","DIMEN_2"});
        // Title text is DIMEN_FONT_14 in primary text; in state A it changes to the accent colour
        // with style 2.
        tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_A",  "DIMEN_FONT_14", "SHARED_TextPrimary", null, null, 0, null);
        tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_A:VISUAL_STATE_A",  "DIMEN_FONT_14", "SHARED_highlightActionNormal", null, null, 2, null);
        tm.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_A");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_A", ":TEXT_A");

        tm.setPadding("LISTVIEW_MESSAGES_SUMMARY:TEXT_B", new String[]{"DIMEN_2","DIMEN_2","DIMEN_2","DIMEN_2"});
        // Text B switches from secondary to primary text colour in state A, keeping DIMEN_FONT_10.
        tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_B",  "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
        tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_B:VISUAL_STATE_A",  "DIMEN_FONT_10", "SHARED_TextPrimary", null, null, null, null);
        tm.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_B");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_B", ":TEXT_B");

        tm.setPadding("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", new String[]{"DIMEN_2","DIMEN_2","DIMEN_2","DIMEN_2"});
        tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_C",  "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
        // Text C does the same, and its state A style slot is 1.
        tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_C:VISUAL_STATE_A",  "DIMEN_FONT_10", "SHARED_TextPrimary", null, null, 1, null);
        tm.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_C");
        // The last text also gets max-lines and ellipsis int properties, set only on its normal
        // key.
        tm.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", 0, "PROPERTY_ACTION_TEXT_MAX_LINES");
        tm.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", 1, "PROPERTY_ACTION_TEXT_ELIPSIS");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_C", ":TEXT_C");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //SIDE

        //MESSAGES LISTVIEW - SUMMARY SIDE
        tm.setLayoutLink("LISTVIEW_MESSAGES_SUMMARY_SIDE:LAYOUT", "LAYOUT_ITEM_HORIZ_2");

        // Side summary cells use the shared separator gradient, with DIMEN_1 padding in the second
        // and fourth positions.
        tm.setPadding( "LISTVIEW_MESSAGES_SUMMARY_SIDE:CELL_BACKGROUND", new String[]{"DIMEN_0","DIMEN_1","DIMEN_0","DIMEN_1"} );
        tm.setBackground("LISTVIEW_MESSAGES_SUMMARY_SIDE:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");

        tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        tm.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_A", new String[]{"DIMEN_10","DIMEN_10","DIMEN_10","DIMEN_10"});
        // Side row title switches from the normal side colour to the side highlight in state A,
        // with style 1.
        tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_A",  "DIMEN_FONT_14", "SHARED_TextNormalSide", null, null, 0, null);
        tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_A:VISUAL_STATE_A",  "DIMEN_FONT_14", "SHARED_TextHighlightSide", null, null, 1, null);
        tm.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY_SIDE", ":TEXT_A");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_ITEM_A", ":TEXT_A");

        tm.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_B", new String[]{"DIMEN_0","DIMEN_10","DIMEN_10","DIMEN_10"});
        // Side row text B keeps DIMEN_FONT_10 and switches between the same two side colours.
        tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_B",  "DIMEN_FONT_10", "SHARED_TextNormalSide", null, null, null, null);
        tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_B:VISUAL_STATE_A",  "DIMEN_FONT_10", "SHARED_TextHighlightSide", null, null, null, null);
        tm.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY_SIDE", ":TEXT_B");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_ITEM_B", ":TEXT_B");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //HEADERVIEW - INFO (CHAT | PERSON)

        tm.setThemeLink("PERSONBAR_BACKGROUND", "MAIN_MENUBAR_TOP");

        //HEADER
        tm.setLayoutLink("HEADERVIEW_CHAT:LAYOUT", "LAYOUT_ROW_ADV_HORIZONTAL_2_IMG");

        // The header image has a border width of 1 and rounding of 200.
        tm.setPadding("HEADERVIEW_CHAT:IMAGE_A", new String[]{"DIMEN_2","DIMEN_2","DIMEN_2","DIMEN_2"});
        tm.setIntProperty("HEADERVIEW_CHAT:IMAGE_A", 1, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        tm.setIntProperty("HEADERVIEW_CHAT:IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        // Unlike the list images, this border colour is a parsed int passed through
        // setIntProperty, so it is fixed rather than a shared key.
        tm.setIntProperty("HEADERVIEW_CHAT:IMAGE_A", Color.parseColor("#45000000"), "PROPERTY_ACTION_IMAGEBORDER_COLOR");

        // The header image width uses the button height key, so the image is square.
        tm.setDimensionReference("HEADERVIEW_CHAT:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
        tm.setDimensionReference("HEADERVIEW_CHAT:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_HEIGHT_NORMAL"); //same as height
        // The header cell background is transparent, letting PERSONBAR_BACKGROUND, linked to the
        // top menu bar, show behind it.
        tm.setBackground("HEADERVIEW_CHAT:CELL_BACKGROUND", transparentColor, "VALUE_COLOR" );

        tm.setPadding("HEADERVIEW_CHAT:TEXT_A", new String[]{"DIMEN_5","DIMEN_5","DIMEN_5","DIMEN_5"});
        // The four header texts share one colour and differ only in font size. Each also passes
        // the same float array and a partly transparent colour in the fourth and fifth slots.
        tm.setTextFormatting("HEADERVIEW_CHAT:TEXT_A",  "DIMEN_FONT_16", "SHARED_headerText", new float[]{2,0,-2}, "#88000000", 0, null);

        tm.setPadding("HEADERVIEW_CHAT:TEXT_B", new String[]{"DIMEN_5","DIMEN_5","DIMEN_5","DIMEN_5"});
        tm.setTextFormatting("HEADERVIEW_CHAT:TEXT_B",  "DIMEN_FONT_14", "SHARED_headerText", new float[]{2,0,-2}, "#88000000", 0, null);

        tm.setPadding("HEADERVIEW_CHAT:TEXT_C", new String[]{"DIMEN_5","DIMEN_5","DIMEN_5","DIMEN_5"});
        tm.setTextFormatting("HEADERVIEW_CHAT:TEXT_C",  "DIMEN_FONT_12", "SHARED_headerText", new float[]{2,0,-2}, "#88000000", 0, null);

        tm.setPadding("HEADERVIEW_CHAT:TEXT_D", new String[]{"DIMEN_5","DIMEN_5","DIMEN_5","DIMEN_5"});
        tm.setTextFormatting("HEADERVIEW_CHAT:TEXT_D",  "DIMEN_FONT_12", "SHARED_headerText", new float[]{2,0,-2}, "#88000000", 0, null);

        //KEY MAPPING
        tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_A", ":TEXT_A");
        // Several slots share one style: RES_ITEM_B, C and D all map to ":TEXT_B", and E and F map
        // to ":TEXT_C" and ":TEXT_D".
        tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_B", ":TEXT_B");
        tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_C", ":TEXT_B");
        tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_D", ":TEXT_B");
        tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_E", ":TEXT_C");
        tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_F", ":TEXT_D");
        tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_IMAGE_A", ":IMAGE_A");
        tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------

        //CHAT
        // MESSAGES LISTVIEW - CHAT
        tm.setLayoutLink("LISTVIEW_MESSAGES_CHAT:LAYOUT", "LAYOUT_ROW_ADV_CHAT_EX");

        // Chat rows get a transparent cell with DIMEN_4 margins in the second and fourth
        // positions.
        tm.setMargin( "LISTVIEW_MESSAGES_CHAT:CELL_BACKGROUND", new String[]{"DIMEN_0","DIMEN_4","DIMEN_0","DIMEN_4"} );
        tm.setBackground("LISTVIEW_MESSAGES_CHAT:CELL_BACKGROUND", transparentColor, "VALUE_COLOR" );


        //FOREGROUND DISPLAY
        tm.setPadding("LISTVIEW_MESSAGES_CHAT:CONTAINER_B", new String[]{"DIMEN_4","DIMEN_4","DIMEN_4","DIMEN_4"});
        // The bubble container shows chat B by default and chat A in state A, so rows in state A
        // show the other party's colours.
        tm.setBackground("LISTVIEW_MESSAGES_CHAT:CONTAINER_B", "SHARED_COMPONENT_07","VALUE_GRADIENT");
        tm.setBackground("LISTVIEW_MESSAGES_CHAT:CONTAINER_B:VISUAL_STATE_A", "SHARED_COMPONENT_06","VALUE_GRADIENT");

        // The bubble has a DIMEN_15 margin in the second position in both states.
        tm.setMargin("LISTVIEW_MESSAGES_CHAT:CONTAINER_B", new String[]{"DIMEN_0","DIMEN_15","DIMEN_0","DIMEN_0"});
        tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":CONTAINER_B");

        // 11 = RelativeLayout.ALIGN_PARENT_RIGHT, 9 = RelativeLayout.ALIGN_PARENT_LEFT
        tm.setPadding("LISTVIEW_MESSAGES_CHAT:CONTAINER_A",  new String[]{"DIMEN_50","DIMEN_0","DIMEN_5","DIMEN_4"});
        // The default state aligns right with a DIMEN_50 first padding. State A swaps the first
        // and third paddings along with the alignment, which mirrors the row.
        tm.setAlignment("LISTVIEW_MESSAGES_CHAT:CONTAINER_A",  11, "UNIT_ALIGN_RELATIVE");
        tm.setPadding("LISTVIEW_MESSAGES_CHAT:CONTAINER_A:VISUAL_STATE_A",  new String[]{"DIMEN_5","DIMEN_0","DIMEN_50","DIMEN_4"});
        tm.setAlignment("LISTVIEW_MESSAGES_CHAT:CONTAINER_A:VISUAL_STATE_A",  9, "UNIT_ALIGN_RELATIVE");

        // Registered so the alignment and padding switch with the row's visual state.
        tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":CONTAINER_A");

        //IMAGE
        tm.setThemeLink("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "HEADERVIEW_CHAT:IMAGE_A");

        // Set on the chat key itself after linking it to the header image, with its own padding
        // and a DIMEN_75 size.
        tm.setPadding("LISTVIEW_MESSAGES_CHAT:IMAGE_A", new String[]{"DIMEN_4","DIMEN_15","DIMEN_6","DIMEN_0"});

        tm.setDimensionReference("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_75" );
        tm.setDimensionReference("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_75" ); //same as height

        //TEXT A
        tm.setPadding("LISTVIEW_MESSAGES_CHAT:TEXT_A", new String[]{"DIMEN_10","DIMEN_2","DIMEN_10","DIMEN_2"});
        // Bubble text A uses chat B colours normally and chat A colours in state A, matching the
        // bubble swap above.
        tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_A",  "DIMEN_FONT_14", "SHARED_TextPrimary_chatB", null, null, null, null);
        tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_A:VISUAL_STATE_A",  "DIMEN_FONT_14", "SHARED_TextPrimary_chatA", null, null, null, null);
        tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_A");

        //TEXT B
        tm.setPadding("LISTVIEW_MESSAGES_CHAT:TEXT_B", new String[]{"DIMEN_10","DIMEN_2","DIMEN_10","DIMEN_2"});
        // Text B is the smallest font in this file, DIMEN_FONT_8, in each chat's secondary colour.
        tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_B",  "DIMEN_FONT_8", "SHARED_Textsecondary_chatB", null, null, null, null);
        tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_B:VISUAL_STATE_A",  "DIMEN_FONT_8", "SHARED_Textsecondary_chatA",null, null, null, null);
        tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_B");

        //TEXT C
        tm.setPadding("LISTVIEW_MESSAGES_CHAT:TEXT_C", new String[]{"DIMEN_5","DIMEN_2","DIMEN_5","DIMEN_2"});
        // Text C uses the main secondary colour in both states, so it does not change with the
        // bubble.
        tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_C",  "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
        tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_C:VISUAL_STATE_A",  "DIMEN_FONT_10", "SHARED_Textsecondary",null, null, null, null);
        tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_C");

        //KEY MAPPING
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_A", ":TEXT_A");
        // RES_ITEM_B and C share ":TEXT_C", while D, E and F share the small ":TEXT_B".
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_B", ":TEXT_C");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_C", ":TEXT_C");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_D", ":TEXT_B");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_E", ":TEXT_B");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_F", ":TEXT_B");

        // Both image slots map to the one ":IMAGE_A" style.
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_IMAGE_A", ":IMAGE_A");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_IMAGE_B", ":IMAGE_A");

        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CONTAINER_A", ":CONTAINER_A");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CONTAINER_B", ":CONTAINER_B");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");
        // The pictures in a message's bubble (view_item_collections).
        tm.setDimensionReference("COLLECTION_WIDGET_MULTI", "PROPERTY_SIZE_WIDTH", "DIMEN_150");
        // Message pictures are DIMEN_150 wide by DIMEN_100 high.
        tm.setDimensionReference("COLLECTION_WIDGET_MULTI", "PROPERTY_SIZE_HEIGHT", "DIMEN_100");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------

        //MESSAGES LISTVIEW - CHAT_SIDE
        tm.setLayoutLink("LISTVIEW_MESSAGES_CHAT_SIDE:LAYOUT", "LAYOUT_ITEM_HORIZ_2_IMG");

        //IMAGE
        tm.setMargin("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", new String[]{"DIMEN_10","DIMEN_5","DIMEN_5","DIMEN_5"});
        // The side chat image uses equal DIMEN_5 padding and a larger DIMEN_10 first margin.
        tm.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", new String[]{"DIMEN_5","DIMEN_5","DIMEN_5","DIMEN_5"});
        tm.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
        // As with the summary image, state A repeats width and rounding, and only the border
        // colour changes.
        tm.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A:VISUAL_STATE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");

        tm.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
        tm.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A:VISUAL_STATE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");

        tm.setStringProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", "SHARED_TextPrimary", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
        tm.setStringProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A:VISUAL_STATE_A", "SHARED_highlightActionNormal", "PROPERTY_ACTION_IMAGEBORDER_COLOR");

        // The side chat image is DIMEN_40 square, smaller than the DIMEN_75 summary and chat
        // images.
        tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT_SIDE", ":IMAGE_A");
        tm.setDimensionReference("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_40" );
        tm.setDimensionReference("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_40" ); //same as height
        tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_IMAGE_A", ":IMAGE_A");

        // Side chat cells use the same separator gradient as the side summary cells.
        tm.setBackground("LISTVIEW_MESSAGES_CHAT_SIDE:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");

        tm.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_A", new String[]{"DIMEN_5","DIMEN_10","DIMEN_5","DIMEN_5"});
        // The side chat title grows from DIMEN_FONT_12 to DIMEN_FONT_14 in state A as well as
        // changing colour.
        tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_A",  "DIMEN_FONT_12", "SHARED_TextNormalSide", null, null, 0, null);
        tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_A:VISUAL_STATE_A",  "DIMEN_FONT_14", "SHARED_TextHighlightSide", null, null, 1, null);
        tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT_SIDE", ":TEXT_A");

        // Text B has no state variant and is not registered as a visual state element.
        tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_B",  "DIMEN_FONT_10", "SHARED_TextNormalSide", null, null, null, null);
        tm.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_B", new String[]{"DIMEN_5","DIMEN_10","DIMEN_5","DIMEN_5"});

        //KEY MAPPING
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_ITEM_A", ":TEXT_A");
        // Maps the side chat list's title, text, image and cell background slots.
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_ITEM_B", ":TEXT_B");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_IMAGE_A", ":IMAGE_A");
        tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //THEMES LISTVIEW

        tm.setLayoutLink("LISTVIEW_THEMES:LAYOUT", "LAYOUT_ROW_ADV_6_IMG");

        // Theme previews are DIMEN_200 high by DIMEN_100 wide.
        tm.setDimensionReference("LISTVIEW_THEMES:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_200" );
        tm.setDimensionReference("LISTVIEW_THEMES:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_100" );
        tm.setResKeyMapping("LISTVIEW_THEMES", "RES_IMAGE_A", ":IMAGE_A");

        // Everything else for theme rows comes from LISTVIEW_DEFAULT through this link.
        tm.setThemeLink("LISTVIEW_THEMES", "LISTVIEW_DEFAULT");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //MESSAGEBOX LISTVIEW

        tm.setLayoutLink("LISTVIEW_MESSAGEBOXES:LAYOUT", "LAYOUT_ROW_ADV_4");
        // Message box rows take only a layout of their own and link the rest to LISTVIEW_DEFAULT.
        tm.setThemeLink("LISTVIEW_MESSAGEBOXES", "LISTVIEW_DEFAULT");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //FILTER LISTVIEW

        tm.setLayoutLink("LISTVIEW_FILTERS:LAYOUT", "LAYOUT_ITEM_QUAD_4");
        // Filter rows take only a layout of their own and link the rest to LISTVIEW_DEFAULT.
        tm.setThemeLink("LISTVIEW_FILTERS", "LISTVIEW_DEFAULT");
        // The rows of lists with no text keys of their own (rules, upgrades, ...) in the primary text colour.
        tm.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_A", ":TEXT_A");
        // Each of the six slots points at ":TEXT_A", so every text in a default row gets one
        // style.
        tm.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_B", ":TEXT_A");
        tm.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_C", ":TEXT_A");
        tm.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_D", ":TEXT_A");
        tm.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_E", ":TEXT_A");
        tm.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_F", ":TEXT_A");
        // The font argument is null, so the default text style sets only the colour.
        tm.setTextFormatting("LISTVIEW_DEFAULT:TEXT_A", null, "SHARED_TextPrimary", null, null, null, null);

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //PEOPLE NUMBERS LISTVIEW

        tm.setLayoutLink("LISTVIEW_PEOPLE_PHONES:LAYOUT", "LAYOUT_ITEM_VERT_3_IMG");

        // People phone rows use DIMEN_FONT_16 for the first text and DIMEN_FONT_12 for the other
        // two, all in primary text colour.
        tm.setTextFormatting("LISTVIEW_PEOPLE_PHONES:TEXT_A" ,"DIMEN_FONT_16", "SHARED_TextPrimary" , null, null, null, null);
        tm.setPadding("LISTVIEW_PEOPLE_PHONES:TEXT_A", new String[]{"DIMEN_5","DIMEN_2","DIMEN_5","DIMEN_2"} );
        tm.setTextFormatting("LISTVIEW_PEOPLE_PHONES:TEXT_B" ,"DIMEN_FONT_12", "SHARED_TextPrimary" , null, null, null, null);
        tm.setPadding("LISTVIEW_PEOPLE_PHONES:TEXT_B", new String[]{"DIMEN_5","DIMEN_2","DIMEN_5","DIMEN_2"} );
        tm.setTextFormatting("LISTVIEW_PEOPLE_PHONES:TEXT_C" ,"DIMEN_FONT_12", "SHARED_TextPrimary" , null, null, null, null);
        tm.setPadding("LISTVIEW_PEOPLE_PHONES:TEXT_C", new String[]{"DIMEN_5","DIMEN_2","DIMEN_5","DIMEN_2"} );

        // Each phone slot maps to its own text element.
        tm.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_A", ":TEXT_A");
        tm.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_B", ":TEXT_B");
        tm.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_C", ":TEXT_C");


        tm.setBackground("LISTVIEW_PEOPLE_PHONES:CELL_BACKGROUND", transparentColor, "VALUE_COLOR");

        // The phone list also links to LISTVIEW_DEFAULT after setting its own texts and a
        // transparent cell.
        tm.setThemeLink("LISTVIEW_PEOPLE_PHONES", "LISTVIEW_DEFAULT");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //PEOPLE LISTVIEW

        tm.setLayoutLink("LISTVIEW_PEOPLE:LAYOUT", "LAYOUT_ROW_ADV_VERTICAL_2_IMG");
        // People, actions and scheduled lists each set only a layout and link the rest to
        // LISTVIEW_DEFAULT.
        tm.setThemeLink("LISTVIEW_PEOPLE", "LISTVIEW_DEFAULT");

        //----------------------------------------------------------------------------
        // ACTIONS LISTVIEW

        tm.setLayoutLink("LISTVIEW_ACTIONS:LAYOUT", "LAYOUT_ROW_ADV_6");
        tm.setThemeLink("LISTVIEW_ACTIONS", "LISTVIEW_DEFAULT");

        //----------------------------------------------------------------------------
        // SCHEDULED SMS LISTVIEW

        tm.setLayoutLink("LISTVIEW_SCHEDULE_SMS:LAYOUT", "LAYOUT_ROW_ADV_4");
        tm.setThemeLink("LISTVIEW_SCHEDULE_SMS", "LISTVIEW_DEFAULT");

        //----------------------------------------------------------------------------
        // EMBEDDED LISTVIEW

        tm.setLayoutLink("LISTVIEW_EMBEDED:LAYOUT", "LAYOUT_ROW_ADV_6");
        // Embedded list cells have a transparent background and foreground.
        tm.setBackground("LISTVIEW_EMBEDED:CELL_BACKGROUND",transparentColor,"VALUE_COLOR");
        tm.setBackground("LISTVIEW_EMBEDED:CELL_FOREGROUND",transparentColor,"VALUE_COLOR");

        // The embedded title uses DIMEN_FONT_20 in the embedded text colour, and the three smaller
        // texts use DIMEN_FONT_8 in the embedded secondary colour.
        tm.setTextFormatting("LISTVIEW_EMBEDED:TEXT_A" ,"DIMEN_FONT_20", "SHARED_TextNormalEmbeded" , null, null, null, null);
        tm.setPadding("LISTVIEW_EMBEDED:TEXT_A", new String[]{"DIMEN_10","DIMEN_5","DIMEN_5","DIMEN_5"});

        tm.setTextFormatting("LISTVIEW_EMBEDED:TEXT_B" ,"DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded" , null, null, null, null);
        tm.setPadding("LISTVIEW_EMBEDED:TEXT_B", new String[]{"DIMEN_15","DIMEN_0","DIMEN_10","DIMEN_5"});
        tm.setTextFormatting("LISTVIEW_EMBEDED:TEXT_C" ,"DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded" , null, null, null, null);
        tm.setPadding("LISTVIEW_EMBEDED:TEXT_C", new String[]{"DIMEN_15","DIMEN_0","DIMEN_10","DIMEN_5"});
        tm.setTextFormatting("LISTVIEW_EMBEDED:TEXT_D" ,"DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded" , null, null, null, null);
        tm.setPadding("LISTVIEW_EMBEDED:TEXT_D", new String[]{"DIMEN_15","DIMEN_0","DIMEN_10","DIMEN_5"});

        // B, C and D share ":TEXT_B", and E and F share ":TEXT_D", so ":TEXT_C" is styled but no
        // slot maps to it here.
        tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_A", ":TEXT_A");
        tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_B", ":TEXT_B");
        tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_C", ":TEXT_B");
        tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_D", ":TEXT_B");
        tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_E", ":TEXT_D");
        tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_F", ":TEXT_D");
        tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");

        // The embedded list still links to LISTVIEW_DEFAULT after its own settings.
        tm.setThemeLink("LISTVIEW_EMBEDED", "LISTVIEW_DEFAULT");

        //----------------------------------------------------------------------------
        // EMOTICONS LISTVIEW

        tm.setLayoutLink("LISTVIEW_EMOTICONS:LAYOUT", "LAYOUT_ROW_ADV_IMG");
        // Emoticon rows set only a layout and link the rest to LISTVIEW_DEFAULT.
        tm.setThemeLink("LISTVIEW_EMOTICONS", "LISTVIEW_DEFAULT");

        //----------------------------------------------------------------------------
        //----------------------------------------------------------------------------
        //POPUP AND FADER ANIMATIONS

        tm.setIntValue("ANIMATION_POPUP_ANIM_IN", R.anim.anim_menu_fade_in );
        // Popup animations are stored as R.anim resource ids through setIntValue, with their times
        // through setLongValue: 200 in and 175 out.
        tm.setLongValue("ANIMATION_POPUP_TIME_IN",  200);
        tm.setIntValue("ANIMATION_POPUP_ANIM_OUT", R.anim.anim_menu_fade_out );
        tm.setLongValue("ANIMATION_POPUP_TIME_OUT", 175);

        // Fader animations follow the same pattern: 500 in and 200 out.
        tm.setIntValue("ANIMATION_FADER_ANIM_IN", R.anim.anim_fade_in );
        tm.setLongValue("ANIMATION_FADER_TIME_IN",   500);
        tm.setIntValue("ANIMATION_FADER_ANIM_OUT", R.anim.anim_fade_out );
        tm.setLongValue("ANIMATION_FADER_TIME_OUT", 200);

        // Returns tm, which the caller already holds, so the return value adds nothing to what tm
        // itself contains.
        return tm;

    }

}
