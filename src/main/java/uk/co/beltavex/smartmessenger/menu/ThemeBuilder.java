/*
 * Fills a ThemeManager with the keys, colours, drawables, sizes and layouts for a set of
 * photo-backed themes. Each public builder first runs applySharedStyles, either directly or
 * through addPhotoRoadTheme. It then sets its own theme info, a MAIN_BACKGROUND bitmap and a
 * five-stop gradient, and returns the same manager. applySharedStyles works in stages: it
 * registers user-editable colour settings under the static key strings, defines SHARED_ aliases
 * that name those keys, builds reusable gradients and layered drawables from the aliases, and
 * finally styles named UI elements by key. An element therefore reaches its colour through a chain
 * of element, then alias, then setting key, then default. Changing one setting reaches every alias
 * that names it.
 */
package uk.co.beltavex.smartmessenger.menu;

import android.graphics.Color;

import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * Every member is static and the fields are only read, so the builders keep no state between
 * calls. All output goes into the ThemeManager argument, and each builder returns that same
 * instance so calls can be chained.
 */
public final class ThemeBuilder {

	/**
	 * Keys for the top-bar colour settings. Each string serves twice: once as the key passed to
	 * setColorSetting, and once as the value of setSharedColor aliases. MAIN_MENUBAR_TOP also
	 * spells out the value of menubarPrimaryA as a literal instead of using the field, so changing
	 * this string means changing that literal too.
	 */
	private static String menubarPrimaryA = "SHARED_menubar_primary_A";
	private static String menubarPrimaryB = "SHARED_menubar_primary_B";
	private static String menubarPrimaryText = "SHARED_menubar_primary_text";
	private static String menubarSecondary = "SHARED_menubar_secondary";
	private static String menubarSecondaryText = "SHARED_menubar_secondary_text";
	
	/**
	 * Key for the touch-feedback colour. It goes, after a number string, into the
	 * PROPERTY_ACTION_FEEDBACK arrays of the slider button, the menubar and the popup button.
	 */
	private static String feedback = "SHARED_feedback";
	
	/**
	 * Keys for the primary content colours. accentPrimary is reused widely: by the side-list
	 * highlight text, the popup title and SHARED_highlightActionNormal, which colours the selected
	 * image borders and value triggers.
	 */
	private static String primaryTextA = "SHARED_primary_text_A";
	private static String primaryTextB = "SHARED_primary_text_B";
	private static String primaryBackground = "SHARED_primary_background";
	private static String accentPrimary = "SHARED_accent_primary";
	
	/**
	 * Keys for the drawer content colours. The side-list text aliases and SHARED_sliderlistbg
	 * resolve through these.
	 */
	private static String secondaryTextA = "SHARED_secondary_text_A";
	private static String secondaryTextB = "SHARED_secondary_text_B";
	private static String secondaryBackground = "SHARED_secondary_background";
	private static String accentSecondary = "SHARED_accent_secondary";
	
	/**
	 * Keys for the two chat bubble palettes. Chat rows use the B palette in their normal state,
	 * and VISUAL_STATE_A switches both the bubble and its texts to the A palette.
	 */
	private static String chatATextA =	"SHARED_chatA_text_A";
	private static String chatATextB =	"SHARED_chatA_text_B";
	private static String chatAColor =	"SHARED_chatA_color";
	private static String chatBTextA =	"SHARED_chatB_text_A";
	private static String chatBTextB =	"SHARED_chatB_text_B";
	private static String chatBColor =	"SHARED_chatB_color";
	
	/**
	 * Only shadeOverlayShade is registered as a user setting. The other five shades are set only
	 * as fixed shared colours, running from #000000 to #ffffff, so they are not listed among the
	 * settings; the pager and the checkbox text read them.
	 */
	private static String shadeOverlayShade = "SHARED_shadeOverlayShade";
	private static String shadeDarkest = "SHARED_shade_darkest";
	private static String shadeDark = "SHARED_shade_dark";
	private static String shadeMid = "SHARED_shade_mid";
	private static String shadeLight = "SHARED_shade_light";
	private static String shadeLightest = "SHARED_shade_lightest";
	
	/**
	 * Key for the shadow colour setting. It feeds SHARED_slidershadow and is also stored as the
	 * string value of MAIN_MENUBAR_SHADOW.
	 */
	private static String shadow = "SHARED_shadow";
	
	
	
	/**
	 * Builds the waves theme on top of the whole road theme. addPhotoRoadTheme runs the shared
	 * styles and sets the road info, bitmap and gradient first. This method then issues
	 * setThemeInfo, setBackgroundBitmap and setShaderGradientColors again for the same keys with
	 * its own values. What the waves theme shows therefore depends on ThemeManager keeping the
	 * later value for a repeated key.
	 */
	public static ThemeManager addPhotoWavesTheme(ThemeManager tm) {
		
		// base upon photo road
		addPhotoRoadTheme(tm);
		
		// theme details
		tm.setThemeInfo("Photo Waves", "THEME_PHOTO_WAVES", "", "Sam Fletcher", Long.toString(System.currentTimeMillis()), "photo-waves");
		
		// main background
		tm.setBackgroundBitmap("MAIN_BACKGROUND", "http://themes.example/_app/resources/themes/backgrounds/bg_photo_wave.png", "SHARED_COMPONENT_12", "VALUE_SHADER_GRADIENT_LINEAR");
		// The colours and positions are paired by index. Five stops at 0, 0.25, 0.5, 0.75 and 1
		// are evenly spaced, so the third colour sits at half the height and each neighbouring
		// pair covers a quarter. Color.parseColor runs here, while the theme is built, and throws
		// IllegalArgumentException on a malformed literal, which stops the whole build.
		tm.setShaderGradientColors("SHARED_COMPONENT_12", "LGRAD_TYPE_FIT_HEIGHT", 
				new int[]{1}, 
				new int[]{
						Color.parseColor("#07427e"),
						Color.parseColor("#4a80bf"),
						Color.parseColor("#647a91"),
						Color.parseColor("#1a2930"),
						Color.parseColor("#0e171a")}, 
						new float[]{0f,0.25f,0.5f,0.75f,1f}, "TILE_CLAMP", null);
		
		// Returns the instance that was passed in, not a copy, so the caller's manager already
		// holds every change made above.
		return tm;
	}
	
	
	/**
	 * Applies the shared styles directly rather than through addPhotoRoadTheme, so unlike the
	 * waves theme no road info or road bitmap is set before its own values.
	 */
	public static ThemeManager addPhotoNightGrassTheme(ThemeManager tm) {
		
		// Must come before the MAIN_BACKGROUND bitmap call below. applySharedStyles also sets
		// MAIN_BACKGROUND, as a plain colour, and the bitmap is meant to be the later of the two
		// calls for that key.
		applySharedStyles(tm);
		
		// theme details
		tm.setThemeInfo("Photo Night Grass", "THEME_PHOTO_NIGHTGRASS", "", "Sam Fletcher", Long.toString(System.currentTimeMillis()), "photo-nightgrass");
		
		// main background
		tm.setBackgroundBitmap("MAIN_BACKGROUND", "http://themes.example/_app/resources/themes/backgrounds/bg_photo_nightgrass.png", "SHARED_COMPONENT_12", "VALUE_SHADER_GRADIENT_LINEAR");
		// Holds the same five colours and stops as the waves gradient, but as separate literals,
		// so editing one theme's gradient does not change the other.
		tm.setShaderGradientColors("SHARED_COMPONENT_12", "LGRAD_TYPE_FIT_HEIGHT", 
				new int[]{1}, 
				new int[]{
						Color.parseColor("#07427e"),
						Color.parseColor("#4a80bf"),
						Color.parseColor("#647a91"),
						Color.parseColor("#1a2930"),
						Color.parseColor("#0e171a")}, 
						new float[]{0f,0.25f,0.5f,0.75f,1f}, "TILE_CLAMP", null);
		
		// Returns the same manager so the caller can chain further calls.
		return tm;
	}
	
	
	/**
	 * The base photo theme, and the only one of the three with a non-empty description.
	 * addPhotoWavesTheme calls it first and then repeats its info and background calls with waves
	 * values, so anything added here also lands in the waves theme.
	 */
	public static ThemeManager addPhotoRoadTheme(ThemeManager tm) {
		
		// Runs first so the bitmap set for MAIN_BACKGROUND below comes after the plain colour that
		// applySharedStyles gives the same key.
		applySharedStyles(tm);
		
		// theme details
		tm.setThemeInfo("Photo Road", "THEME_PHOTO_ROAD", "This is a photo, of a road", "Sam Fletcher", Long.toString(System.currentTimeMillis()), "photo-road");
		
		// main background
		tm.setBackgroundBitmap("MAIN_BACKGROUND", "http://themes.example/_app/resources/themes/backgrounds/bg_photo_road.png", "SHARED_COMPONENT_12", "VALUE_SHADER_GRADIENT_LINEAR");
		// Same stop layout as the other two themes, with five colours at quarter steps from 0 to
		// 1, but with warmer road colours. SHARED_COMPONENT_12 is the shader key named in the
		// setBackgroundBitmap call just above.
		tm.setShaderGradientColors("SHARED_COMPONENT_12", "LGRAD_TYPE_FIT_HEIGHT", 
				new int[]{1}, 
				new int[]{
						Color.parseColor("#5f758a"),
						Color.parseColor("#5a5c5d"),
						Color.parseColor("#65594a"),
						Color.parseColor("#886740"),
						Color.parseColor("#744b23")}, 
						new float[]{0f,0.25f,0.5f,0.75f,1f}, "TILE_CLAMP", null);
		
		// Returns the same manager, which addPhotoWavesTheme relies on when it calls this method
		// before adding its own values.
		return tm;
	}
	
	
	
		
	
	/**
	 * Registers everything the photo themes share. Calls run in stages: colour settings grouped
	 * under setting entries, shared colour aliases, reusable gradients and layered drawables,
	 * animations and element styles, list item designs, and finally animation resources. Later
	 * stages name earlier keys only by string, so a mistyped key still compiles. An element that
	 * links to another element can be declared before its target, as EDITTEXT is before
	 * FIELD_EDITTEXT.
	 */
	private static ThemeManager applySharedStyles(ThemeManager tm) {
		
		// define theme colors
		
		// (ui colors)
		tm.addSettingEntry("UI Bars Content", "");
		
		// Each addSettingEntry heads the setColorSetting calls that follow it up to the next
		// entry. Colours use the #RRGGBB or #AARRGGBB string form, so the two Primary values carry
		// an alpha byte of 0x99 and are partly see-through, while the text colour is opaque.
		tm.setColorSetting(menubarPrimaryA, "#99000000", "Primary A", "");
		// Primary B is the darker grey counterpart of Primary A. It feeds the info bar and the
		// field title container through aliases.
		tm.setColorSetting(menubarPrimaryB, "#99282828", "Primary B", "");
		tm.setColorSetting(menubarPrimaryText, "#efefef", "Primary Text/Icon", "");
		// Shares its default with feedback, but the two are separate keys, so a user can change
		// the accent without changing the touch feedback colour.
		tm.setColorSetting(accentPrimary, "#4081ff", "Accent A", "");
		
		tm.addSettingEntry("UI Bars Drawer", "");
		
		// The drawer menu colour is also the background of popups and dialogs through
		// SHARED_PopupBG and SHARED_dialogbg.
		tm.setColorSetting(menubarSecondary, "#252525", "Drawer Menu", "");
		tm.setColorSetting(menubarSecondaryText, "#efefef", "Text", "");
		// accentSecondary is what SHARED_menubarhighlight resolves to, so it colours the active
		// state of menubar, dialog, field and list buttons.
		tm.setColorSetting(accentSecondary, "#80abff", "Accent B", "");

		// Touch feedback gets its own entry with a single colour.
		tm.addSettingEntry("Touch Feedback", "");
		
		// Same default as accentPrimary, but read through its own key.
		tm.setColorSetting(feedback, "#4081ff", "Accent Feedback", "");

		// (content colors)
		tm.addSettingEntry("Primary Content", "");
		
		// The labels repeat under Primary Content and Drawer Content. The key string, not the
		// label, tells the two settings apart.
		tm.setColorSetting(primaryTextA, "#dddddd", "Text Primary", "");
		tm.setColorSetting(primaryTextB, "#efefef", "Text Secondary", "");
		// primaryBackground becomes SHARED_mainbackground and SHARED_sliderbg. MAIN_BACKGROUND
		// uses it as a colour until a photo theme sets a bitmap on that key.
		tm.setColorSetting(primaryBackground, "#222222", "Background", "");
		
		tm.addSettingEntry("Drawer Content", "");
		
		// Drawer text keys, read by the side-list alias SHARED_TextNormalSide and others.
		tm.setColorSetting(secondaryTextA, "#dddddd", "Text Primary", "");
		tm.setColorSetting(secondaryTextB, "#efefef", "Text Secondary", "");
		// Feeds SHARED_sliderlistbg, the background of the slider list view.
		tm.setColorSetting(secondaryBackground, "#191919", "Background", "");
		
		tm.addSettingEntry("Chat", "");
		
		// Chat A texts default to white and light grey, and the bubble colour below is partly
		// transparent.
		tm.setColorSetting(chatATextA, "#ffffff", "ChatA Text A", "");
		tm.setColorSetting(chatATextB, "#e0e0e0", "ChatA Text B", "");
		// The ed alpha byte leaves the bubble slightly see-through.
		tm.setColorSetting(chatAColor, "#ed283593", "ChatA BG", "");
		
		// Chat B uses the same text defaults as chat A, so only the bubble colour tells the two
		// apart until a user changes them.
		tm.setColorSetting(chatBTextA, "#ffffff", "ChatB Text A", "");
		tm.setColorSetting(chatBTextB, "#e0e0e0", "ChatB Text B", "");
		// Chat B bubble colour, used in a chat row's normal state.
		tm.setColorSetting(chatBColor, "#ed333333", "ChatB BG", "");
		
		tm.addSettingEntry("Content Shade", "");
		
		// Read directly by key through the shadeOverlayShade field, both as FIELD_BACKGROUND's
		// colour and as the fill of SHARED_COMPONENT_15.
		tm.setColorSetting(shadeOverlayShade, "#dd000000", "Shade", "");
		
		tm.addSettingEntry("Shadow", "");
		
		// Low-alpha black. It becomes the start colour of the slider's left-to-right drop shadow.
		tm.setColorSetting(shadow, "#33000000", "Shadow", "");
		
		// create aliases for colors
		
		tm.setSharedColor("SHARED_divideMain", "#88000000");
		
		// These greys are fixed shared colours, not settings, so users cannot change them.
		// Together with the literal SHARED_divideMain just above, they are the only aliases in
		// this run that hold hex values directly.
		tm.setSharedColor(shadeDarkest, "#000000");
		tm.setSharedColor(shadeDark, "#333333");
		tm.setSharedColor(shadeMid, "#787878");
		tm.setSharedColor(shadeLight, "#aaaaaa");
		tm.setSharedColor(shadeLightest, "#ffffff");
		
		// From here, most second arguments are setting keys rather than hex values, so each alias
		// follows whatever its setting holds. For example, SHARED_topmenu and SHARED_bottommenu
		// both resolve through menubarPrimaryA to its default #99000000.
		tm.setSharedColor("SHARED_defaultIconFilter", menubarPrimaryText);
		tm.setSharedColor("SHARED_topmenu", menubarPrimaryA);
		tm.setSharedColor("SHARED_bottommenu", menubarPrimaryA);
		
		
		// The same string later also names a gradient background built from this colour. Which of
		// the two a caller gets depends on the value-type argument: VALUE_GRADIENT for the button
		// state, and a plain colour reference inside the shader gradients.
		tm.setSharedColor("SHARED_menubarhighlight", accentSecondary);
		
		// Menubar and info bar texts both track the primary bar text setting.
		tm.setSharedColor("SHARED_MenuBartext", menubarPrimaryText);
		tm.setSharedColor("SHARED_InfoBarText", menubarPrimaryText);
		tm.setSharedColor("SHARED_infobarprimary", menubarPrimaryB);
		// The slider pane, its list and its menubar each resolve to a different setting, and its
		// shadow resolves to the shadow setting.
		tm.setSharedColor("SHARED_sliderbg", primaryBackground);
		tm.setSharedColor("SHARED_slidershadow", shadow);
		tm.setSharedColor("SHARED_sliderlistbg", secondaryBackground);
		tm.setSharedColor("SHARED_sliderbuttonfilter", menubarSecondaryText);
		tm.setSharedColor("SHARED_SideMenuBarText", menubarSecondaryText);
		tm.setSharedColor("SHARED_slidermenubg", menubarSecondary);
		// The high, mid and low trio feeds the four-stop side-button gradients, with mid used
		// twice. Mid is transparent, and high and low are literal semi-transparent white and
		// black, so they do not follow any setting.
		tm.setSharedColor("SHARED_sidebuttonhigh", "#55ffffff");
		tm.setSharedColor("SHARED_sidebuttonmid", ThemeManager.transparentColor);
		tm.setSharedColor("SHARED_sidebuttonlow", "#55000000");
		
		// These six aliases feed the bubble drawables SHARED_COMPONENT_06 and SHARED_COMPONENT_07
		// and the chat row texts.
		tm.setSharedColor("SHARED_chatcontainerA", chatAColor);
		tm.setSharedColor("SHARED_TextPrimary_chatA", chatATextA);
		tm.setSharedColor("SHARED_Textsecondary_chatA", chatATextB);
		tm.setSharedColor("SHARED_chatcontainerB", chatBColor);
		tm.setSharedColor("SHARED_TextPrimary_chatB", chatBTextA);
		tm.setSharedColor("SHARED_Textsecondary_chatB", chatBTextB);
		
		// The side list's highlight uses the primary accent, not the drawer accent.
		tm.setSharedColor("SHARED_TextNormalSide", secondaryTextA);
		tm.setSharedColor("SHARED_TextSecondarySide", secondaryTextB);
		tm.setSharedColor("SHARED_TextHighlightSide", accentPrimary);
		
		// Popup titles are coloured with the primary accent.
		tm.setSharedColor("SHARED_PopupTitleText", accentPrimary);
		
		// Popups take their background and text from the drawer menu settings, so they change
		// together with the drawer.
		tm.setSharedColor("SHARED_PopupBG", menubarSecondary);
		tm.setSharedColor("SHARED_PopupButtonText", menubarSecondaryText);
		tm.setSharedColor("SHARED_PopupButtonIcon", menubarSecondaryText);
		// Same literal values as the side-button trio, but kept as separate keys for the popup
		// button gradients.
		tm.setSharedColor("SHARED_PopupButtonhigh", "#55ffffff");
		tm.setSharedColor("SHARED_PopupButtonmid", ThemeManager.transparentColor);
		tm.setSharedColor("SHARED_PopupButtonlow", "#55000000");
		
		// Literal colours, not settings, used by every chat header text.
		tm.setSharedColor("SHARED_headerText", "#efefef");
		tm.setSharedColor("SHARED_headerTextsecondary", "#aaaaaa");
		
		// Pager colours come only from the fixed shades, so they do not change with user settings.
		tm.setSharedColor("SHARED_PagerBG", shadeDark);
		tm.setSharedColor("SHARED_PagerIndicator", shadeMid);
		tm.setSharedColor("SHARED_PagerTextActive", shadeLightest);
		tm.setSharedColor("SHARED_PagerTextNormal", shadeLight);
		
		// Resolves through primaryBackground. The photo themes then give MAIN_BACKGROUND a bitmap
		// in place of this colour.
		tm.setSharedColor("SHARED_mainbackground", primaryBackground);
		// Transparent, so the main background shows through the list.
		tm.setSharedColor("SHARED_mainlistbg", ThemeManager.transparentColor);
		tm.setSharedColor("SHARED_editorbuttoncolor", primaryTextB);
		tm.setSharedColor("SHARED_fieldlistbuttoncolor", primaryTextB);
		
		// Main text colours. SHARED_Textsecondary is also what LISTVIEW_DEFAULT's text resolves
		// to.
		tm.setSharedColor("SHARED_TextPrimary", primaryTextA);
		tm.setSharedColor("SHARED_Textsecondary", primaryTextB);
		tm.setSharedColor("SHARED_highlightActionNormal", accentPrimary);
		tm.setSharedColor("SHARED_highlightnone", secondaryTextA);
		
		// The field title bar uses the same colours as the info bar: menubarPrimaryB behind
		// menubarPrimaryText.
		tm.setSharedColor("SHARED_fieldtitlecontainer", menubarPrimaryB);
		tm.setSharedColor("SHARED_fieldtitle", menubarPrimaryText);
		tm.setSharedColor("SHARED_fieldlabel", primaryTextB);
		tm.setSharedColor("SHARED_fielddesc", primaryTextA);
		tm.setSharedColor("SHARED_fieldvalue", primaryTextB);
		
		
		// Text aliases for the embedded list view, both taken from the primary text settings.
		tm.setSharedColor("SHARED_TextNormalEmbeded", primaryTextA);
		tm.setSharedColor("SHARED_TextsecondaryEmbeded", primaryTextB);
		
		// Literal low-alpha black values. The border alias is the stroke colour of
		// SHARED_COMPONENT_05 and SHARED_COMPONENT_15.
		tm.setSharedColor("SHARED_fieldListContainer", "#22000000");
		tm.setSharedColor("SHARED_fieldListContainerBorder", "#55000000");
		
		// Checked text is the darkest shade and unchecked is the mid shade. FIELD_CHECKBOX_TEXT
		// receives these two keys with the off key first.
		tm.setSharedColor("SHARED_fieldToggleOnText", shadeDarkest);
		tm.setSharedColor("SHARED_fieldToggleOffText", shadeMid);
		
		// Field edit text runs from text A when normal to text B when active, and chat edit text
		// takes the same pair the other way round.
		tm.setSharedColor("SHARED_fieldEditText", primaryTextA);
		tm.setSharedColor("SHARED_fieldEditTextActive", primaryTextB);
		tm.setSharedColor("SHARED_chatEditText", primaryTextB);
		tm.setSharedColor("SHARED_chatEditTextActive", primaryTextA);
		
		// Dialog buttons, titles, messages and background all track the drawer menu settings.
		tm.setSharedColor("SHARED_dialogbuttoncolor", menubarSecondaryText);
		tm.setSharedColor("SHARED_dialogtexttitle", menubarSecondaryText);
		tm.setSharedColor("SHARED_dialogtextmessage", menubarSecondaryText);
		// Dialog background, read by DIALOG's VALUE_COLOR background.
		tm.setSharedColor("SHARED_dialogbg", menubarSecondary);
		
		
		
		
		
		// define re-usable components
		
		tm.setShaderGradient(
				"SHARED_fadedUnderline",
				"LGRAD_TYPE_HIGHLIGHT_SOLID",
				new String[] { "DIMEN_1" },
				new String[] { ThemeManager.transparentColor, ThemeManager.transparentColor, ThemeManager.transparentColor, "SHARED_divideMain" },
				new float[] { 0f, 0.5f, 0.5f, 1f },
				"TILE_CLAMP", null);
		
		// (skinned listview separator)
		tm.setBackground("LISTVIEW_DEFAULT:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");
		// Colours and positions are paired by index, and 0.5 appears twice, so two stops meet
		// there. The first half runs from #44ffffff to #88000000, and the second half from
		// #88000000 to SHARED_divideMain. The same layout in SHARED_fadedUnderline gives a
		// transparent first half. This gradient is also the cell background of the two side lists.
		tm.setShaderGradient("SHARED_listViewSepDefault",
				"LGRAD_TYPE_HIGHLIGHT_SOLID",
				new String[] { "DIMEN_1" },
				new String[] { "#44ffffff", "#88000000", "#88000000", "SHARED_divideMain" },
				new float[] { 0f, 0.5f, 0.5f, 1f },
				"TILE_CLAMP", null);
		
		
		// _DEFAULT and the slider button use FILTER_MULTIPLY, and the other four use
		// FILTER_SIMPLE_COLORMATRIX. EDITOR and FIELD_BUTTON share SHARED_editorbuttoncolor.
		tm.setIconFilterColors("_DEFAULT", "SHARED_defaultIconFilter", "FILTER_MULTIPLY");
		tm.setIconFilterColors("SLIDER_MENUBAR_BUTTON", "SHARED_sliderbuttonfilter", "FILTER_MULTIPLY");
		tm.setIconFilterColors("EDITOR", "SHARED_editorbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
		tm.setIconFilterColors("FIELD_LISTVIEW_BUTTON", "SHARED_fieldlistbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
		tm.setIconFilterColors("FIELD_BUTTON", "SHARED_editorbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");
		tm.setIconFilterColors("DIALOG", "SHARED_dialogbuttoncolor", "FILTER_SIMPLE_COLORMATRIX");

		// Both colour stops name the same key, so the fill is flat accentSecondary, with a DIMEN_1
		// stroke in #88000000. The gradient is stored under the same string as the colour it
		// reads.
		tm.setGradientBackground(
				"SHARED_menubarhighlight",
				"GRADIENT_TB", 
				new String[] { "SHARED_menubarhighlight", "SHARED_menubarhighlight" },
				null,
				new String[] { "DIMEN_1", "#88000000" },
				null);

		// Stops sit at 0, 1, 1 and 1, so the colour runs from high to mid across the whole span,
		// and the last two stops share the end point. This is the slider button's normal state.
		tm.setShaderGradient(
				"SHARED_COMPONENT_GRADIENT_0",
				"LGRAD_TYPE_HIGHLIGHT_SOLID",
				new String[] { "DIMEN_1" }, 
				new String[] { "SHARED_sidebuttonhigh", "SHARED_sidebuttonmid", "SHARED_sidebuttonmid", "SHARED_sidebuttonlow" },
				new float[] { 0f, 1f, 1f, 1f },
				"TILE_CLAMP", null);
		// Layer keys are the parent key plus :INDEX_n, added here in order 0 then 1. Each layer
		// has DIMEN_0 on all four sides. The first layer repeats gradient 0, and the second lays a
		// flat highlight over it.
		tm.addDrawableLayer("SHARED_COMPONENT_GRADIENT_1",
				"SHARED_COMPONENT_GRADIENT_1:INDEX_0",
				"VALUE_SHADER_GRADIENT_LINEAR",
				new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0", },
				0);

		// Same colours and stops as SHARED_COMPONENT_GRADIENT_0, so the active state keeps the
		// normal gradient underneath.
		tm.setShaderGradient("SHARED_COMPONENT_GRADIENT_1:INDEX_0", 
				"LGRAD_TYPE_HIGHLIGHT_SOLID",
				new String[] { "DIMEN_1" },
				new String[] { "SHARED_sidebuttonhigh", "SHARED_sidebuttonmid", "SHARED_sidebuttonmid", "SHARED_sidebuttonlow" },
				new float[] { 0f, 1f, 1f, 1f },
				"TILE_CLAMP", null);
		// Second layer of the active slider button, added after INDEX_0.
		tm.addDrawableLayer("SHARED_COMPONENT_GRADIENT_1",
				"SHARED_COMPONENT_GRADIENT_1:INDEX_1",
				"VALUE_SHADER_GRADIENT_LINEAR",
				new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0", },
				0);
		// All four stops name SHARED_menubarhighlight, so this layer is a flat accentSecondary
		// fill whatever the positions.
		tm.setShaderGradient("SHARED_COMPONENT_GRADIENT_1:INDEX_1", 
				"LGRAD_TYPE_HIGHLIGHT_SOLID",
				new String[] { "DIMEN_1" },
				new String[] { "SHARED_menubarhighlight", "SHARED_menubarhighlight", "SHARED_menubarhighlight", "SHARED_menubarhighlight" },
				new float[] { 0f, 1f, 1f, 1f },
				"TILE_CLAMP", null);

		// Normal state for popup buttons, with the same shape as gradient 0 but built from the
		// popup trio.
		tm.setShaderGradient(
				"SHARED_COMPONENT_GRADIENT_3",
				"LGRAD_TYPE_HIGHLIGHT_SOLID",
				new String[] { "DIMEN_1" }, 
				new String[] { "SHARED_PopupButtonhigh", "SHARED_PopupButtonmid", "SHARED_PopupButtonmid", "SHARED_PopupButtonlow" },
				new float[] { 0f, 1f, 1f, 1f },
				"TILE_CLAMP", null);
		// SHARED_COMPONENT_GRADIENT_4 mirrors gradient 1 for popup buttons: the popup gradient
		// first, then the flat highlight.
		tm.addDrawableLayer("SHARED_COMPONENT_GRADIENT_4",
				"SHARED_COMPONENT_GRADIENT_4:INDEX_0",
				"VALUE_SHADER_GRADIENT_LINEAR",
				new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0", },
				0);
		// Bottom layer of the popup active state, with the same values as
		// SHARED_COMPONENT_GRADIENT_3.
		tm.setShaderGradient("SHARED_COMPONENT_GRADIENT_4:INDEX_0", 
				"LGRAD_TYPE_HIGHLIGHT_SOLID",
				new String[] { "DIMEN_1" },
				new String[] { "SHARED_PopupButtonhigh", "SHARED_PopupButtonmid", "SHARED_PopupButtonmid", "SHARED_PopupButtonlow" },
				new float[] { 0f, 1f, 1f, 1f },
				"TILE_CLAMP", null);
		// Top layer of the popup active state.
		tm.addDrawableLayer("SHARED_COMPONENT_GRADIENT_4",
				"SHARED_COMPONENT_GRADIENT_4:INDEX_1",
				"VALUE_SHADER_GRADIENT_LINEAR",
				new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0", },
				0);
		// Flat highlight, so active popup and slider buttons share the same accent.
		tm.setShaderGradient("SHARED_COMPONENT_GRADIENT_4:INDEX_1", 
				"LGRAD_TYPE_HIGHLIGHT_SOLID",
				new String[] { "DIMEN_1" },
				new String[] { "SHARED_menubarhighlight", "SHARED_menubarhighlight", "SHARED_menubarhighlight", "SHARED_menubarhighlight" },
				new float[] { 0f, 1f, 1f, 1f },
				"TILE_CLAMP", null);
		
		// A flat #88000000 fill with a DIMEN_1 stroke in SHARED_fieldListContainerBorder and
		// DIMEN_5 as the final dimension. FIELD_LISTVIEW_CONTAINER uses it, and so, through links,
		// do FIELD_CONTAINER and FIELD_IMAGE_CONTAINER.
		tm.setGradientBackground(
				"SHARED_COMPONENT_05", 
				"GRADIENT_TB",
				new String[] { "#88000000", "#88000000" }, 
				null,
				new String[] { "DIMEN_1", "SHARED_fieldListContainerBorder" },
				"DIMEN_5");
		
		// The chat A bubble. Fill and stroke are the same alias, so the edge matches the fill.
		tm.setGradientBackground(
				"SHARED_COMPONENT_06",
				"GRADIENT_TB",
				new String[] { "SHARED_chatcontainerA", "SHARED_chatcontainerA" },
				null,
				new String[] { "DIMEN_1", "SHARED_chatcontainerA" },
				"DIMEN_20");
		// The chat B bubble, used in a chat row's normal state. It matches SHARED_COMPONENT_06
		// except for the alias.
		tm.setGradientBackground("SHARED_COMPONENT_07",
				"GRADIENT_TB",
				new String[] { "SHARED_chatcontainerB", "SHARED_chatcontainerB" },
				null,
				new String[] { "DIMEN_1", "SHARED_chatcontainerB" },
				"DIMEN_20");
		// Built from the shadeOverlayShade setting key, not an alias, with the field border
		// stroke. It is the background of the summary list's CONTAINER_A.
		tm.setGradientBackground(
				"SHARED_COMPONENT_15", 
				"GRADIENT_TB",
				new String[] { shadeOverlayShade, shadeOverlayShade }, 
				null,
				new String[] { "DIMEN_1", "SHARED_fieldListContainerBorder" }, 
				"DIMEN_20");

		// The unchecked checkbox drawable, in two layers. The bottom layer is a coordinate
		// gradient with no insets. The top layer is inset DIMEN_1 on each side and filled with
		// SHARED_fieldSwitchOffBG. SHARED_COMPONENT_09 is identical except for the On key, so the
		// two should be changed together.
		tm.addDrawableLayer("SHARED_COMPONENT_08",
				"SHARED_COMPONENT_08:INDEX_0", 
				"VALUE_SHADER_GRADIENT_LINEAR", new String[] {
						"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0", }, 0);
		// Unlike setShaderGradient, this call takes raw float coordinates and int colours instead
		// of key strings. The two-stop colours are fixed and follow no setting.
		tm.setShaderGradientCoords("SHARED_COMPONENT_08:INDEX_0", 
				"LGRAD_TYPE_FIT_HEIGHT", new float[] { 0f, 0f, 0f, 0f },
				new int[] { 0x22000000, 0x22999999 },
				new float[] { 0f, 1f }, "TILE_CLAMP", new float[] { 102f });
		// The top layer is a VALUE_GRADIENT, and the setGradientBackground call below defines it
		// under this layer key.
		tm.addDrawableLayer("SHARED_COMPONENT_08",
				"SHARED_COMPONENT_08:INDEX_1",
				"VALUE_GRADIENT", new String[] {
						"DIMEN_1", "DIMEN_1", "DIMEN_1", "DIMEN_1", }, 0);
		// A flat fill from one key, with a DIMEN_1 stroke in #55555555 and DIMEN_100 as the final
		// dimension.
		tm.setGradientBackground("SHARED_COMPONENT_08:INDEX_1", 
				"GRADIENT_TB", new String[] { "SHARED_fieldSwitchOffBG", "SHARED_fieldSwitchOffBG" },
				null,
				new String[] { "DIMEN_1", "#55555555" }, "DIMEN_100");

		// The checked checkbox drawable. It has the same layer layout as SHARED_COMPONENT_08.
		tm.addDrawableLayer("SHARED_COMPONENT_09",
				"SHARED_COMPONENT_09:INDEX_0", 
				"VALUE_SHADER_GRADIENT_LINEAR", new String[] {
						"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0", }, 0);
		// Same fixed colours and coordinates as the unchecked bottom layer.
		tm.setShaderGradientCoords("SHARED_COMPONENT_09:INDEX_0", 
				"LGRAD_TYPE_FIT_HEIGHT", new float[] { 0f, 0f, 0f, 0f },
				new int[] { 0x22000000, 0x22999999 },
				new float[] { 0f, 1f }, "TILE_CLAMP", new float[] { 102f });
		// Top layer, inset DIMEN_1 on every side like its unchecked twin.
		tm.addDrawableLayer("SHARED_COMPONENT_09",
				"SHARED_COMPONENT_09:INDEX_1", 
				"VALUE_GRADIENT", new String[] {
						"DIMEN_1", "DIMEN_1", "DIMEN_1", "DIMEN_1", }, 0);
		// Differs from the unchecked top layer only in SHARED_fieldSwitchOnBG.
		tm.setGradientBackground("SHARED_COMPONENT_09:INDEX_1", 
				"GRADIENT_TB", new String[] { "SHARED_fieldSwitchOnBG", "SHARED_fieldSwitchOnBG" },
				null,
				new String[] { "DIMEN_1", "#55555555" }, "DIMEN_100");

		
		// Same shape as the side-button gradient, but with literal colours in place of the trio
		// keys, so it does not follow those aliases.
		tm.setShaderGradient(
				"SHARED_COMPONENT_10",
				"LGRAD_TYPE_HIGHLIGHT_SOLID",
				new String[] { "DIMEN_1" }, 
				new String[] { "#55ffffff", ThemeManager.transparentColor, ThemeManager.transparentColor, "#55000000" },
				new float[] { 0f, 1f, 1f, 1f },
				"TILE_CLAMP", null);

		// ---------------------------------------------------------
		// definitions
		// ---------------------------------------------------------

		
		tm.setAnimation("MENUPOPUPIN", "ANIMATION_POPUP_FROMCENTER_IN", 250);
		// Popup and field animations come in in/out pairs, and the popup-in animation is slightly
		// longer than its fade-out.
		tm.setAnimation("MENUPOPUPOUT", "ANIMATION_FADE_OUT", 200);

		// Field popups use the same animation kinds as menu popups.
		tm.setAnimation("FIELD_POPUPIN", "ANIMATION_POPUP_FROMCENTER_IN", 200);
		tm.setAnimation("FIELD_POPUPOUT", "ANIMATION_FADE_OUT", 200);

		// Stored as an already parsed int rather than as a key, so the fader colour is fixed when
		// the theme is built and follows no setting.
		tm.setIntValue("POPUP_FADER", Color.parseColor("#99000000"));
		tm.setAnimation("POPUP_FADERIN", "ANIMATION_FADE_IN", 100);
		tm.setAnimation("POPUP_FADEROUT", "ANIMATION_FADE_OUT", 100);

		
		// The delay goes through setLongValue while the maximum time goes through setIntValue.
		tm.setLongValue("ANIMATION_SLIDER_DELAY", 300);
		tm.setIntValue("ANIMATION_SLIDER_MAXTIME", 250);

		
		// The pager background is a colour alias, while its text and line colours are stored as
		// key strings through setStringValue.
		tm.setBackground("PAGER_BACKGROUND", "SHARED_PagerBG", "VALUE_COLOR");
		tm.setStringValue("PAGER_TEXTCOLOR_SELECTED", "SHARED_PagerTextActive");
		tm.setStringValue("PAGER_TEXTCOLOR_UNSELECTED", "SHARED_PagerTextNormal");
		tm.setStringValue("PAGER_LINE_COLOR", "SHARED_PagerIndicator");
		// Line, indicator and padding sizes are dimension keys stored as strings.
		tm.setStringValue("PAGER_STYLE_LINE_HEIGHT", "DIMEN_1");
		tm.setStringValue("PAGER_STYLE_INDICATOR_HEIGHT", "DIMEN_2");
		tm.setStringValue("PAGER_STYLE_INDICATOR_PADDING", "DIMEN_4");
		tm.setIntValue("PAGER_TYPE_FOOTER", 0);
		tm.setIntValue("PAGER_TYPE_POSITION", 1);
		
		
		// The popup activity borrows MAIN_BACKGROUND, so in the photo themes it gets the photo
		// too, and its content borrows the menubar shadow.
		tm.setThemeLink("MAIN_POPUP_ACTIVITY", "MAIN_BACKGROUND");
		tm.setThemeLink("MAIN_POPUP_ACTIVITY_CONTENT", "MAIN_MENUBAR_SHADOW");
		
		// Each feedback array holds a number string followed by the feedback key: 100 for the
		// slider and popup buttons, 200 for the menubar.
		tm.setThemeLink("TOUCHFEEDBACK_SLIDER_BUTTON", "SLIDER_MENUBAR_BUTTON");
		tm.setStringArrayProperty("TOUCHFEEDBACK_SLIDER_BUTTON", new String[] { "100", feedback}, "PROPERTY_ACTION_FEEDBACK");
		tm.setStringArrayProperty("TOUCHFEEDBACK_MENUBAR", new String[]{"200", feedback}, "PROPERTY_ACTION_FEEDBACK");
		
		// The bottom menu has no array of its own and links to the menubar entry, so it uses the
		// 200 value.
		tm.setThemeLink("TOUCHFEEDBACK_BOTTOMMENU", "TOUCHFEEDBACK_MENUBAR");
		
		tm.setThemeLink("TOUCHFEEDBACK_MENUPOPUP_BUTTON", "MENUPOPUP_BUTTON");
		tm.setStringArrayProperty("TOUCHFEEDBACK_MENUPOPUP_BUTTON", new String[]{"100",feedback}, "PROPERTY_ACTION_FEEDBACK");
		
		// A colour background for MAIN_BACKGROUND. Each photo builder later sets a bitmap on the
		// same key.
		tm.setBackground("MAIN_BACKGROUND", "SHARED_mainbackground", "VALUE_COLOR"); 
		tm.setBackground("MAIN_LISTVIEW_BG", "SHARED_mainlistbg", "VALUE_COLOR");
		tm.setBackground("SLIDER_LISTVIEW_BG", "SHARED_sliderlistbg", "VALUE_COLOR");
		
		// Names the menubarPrimaryA value as a literal instead of through SHARED_topmenu.
		tm.setBackground("MAIN_MENUBAR_TOP", "SHARED_menubar_primary_A", "VALUE_COLOR");
		// Arguments are key, font dimension, colour key, an optional float triple with its colour,
		// an int and a trailing value. The int is 0 here, 1 in titles and state A side texts, and
		// null elsewhere.
		tm.setTextFormatting("MAIN_MENUBAR_TEXT", "DIMEN_FONT_16", "SHARED_MenuBartext", null, null, 0, null);
															
		// Button sizes are given by dimension keys, and the active state uses
		// SHARED_menubarhighlight as a VALUE_GRADIENT, which is the gradient defined earlier
		// rather than the colour alias.
		tm.setDimensionReference("MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
		tm.setDimensionReference("MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_NORMAL");
		tm.setStateBackgroundSimple("MAIN_MENUBAR_BUTTON", "STATE_ACTIVE", "SHARED_menubarhighlight", "VALUE_GRADIENT");
		// Buttons link to the menubar text so they share its formatting. DIALOG_BUTTON,
		// FIELD_BUTTON and FIELD_LISTVIEW_BUTTON link back to this button.
		tm.setThemeLink("MAIN_MENUBAR_BUTTON", "MAIN_MENUBAR_TEXT");
		
		// The info bar uses Primary B behind the primary bar text, with DIMEN_5 margins all round
		// its text.
		tm.setBackground("INFOBAR_BACKGROUND", "SHARED_infobarprimary", "VALUE_COLOR");
		tm.setMargin("INFOBAR_TEXT_1", new String[] { "DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5" });
		tm.setTextFormatting("INFOBAR_TEXT_1", "DIMEN_FONT_14", "SHARED_InfoBarText", null, null, null, null);
		
		tm.setBackground("MAIN_MENUBAR_BOTTOM", "SHARED_bottommenu", "VALUE_COLOR");
		
		
		
		// The chat input gets equal DIMEN_10 margins and padding on all four sides.
		tm.setMargin("CHATBAR_EDITTEXT", new String[]{"DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"});
		
		tm.setPadding("CHATBAR_EDITTEXT", new String[]{"DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"});
		
		// Uses ThemeManager's constant colours rather than settings, so user colour choices do not
		// reach the chat input. The text states pair light grey when normal with white when
		// active, matching the filter colours of the two background states below.
		tm.setTextFormatting("CHATBAR_EDITTEXT", "DIMEN_FONT_16", ThemeManager.lightGreyColor, null, null, null, null);
		
		tm.setTextStates("CHATBAR_EDITTEXT", ThemeManager.lightGreyColor, ThemeManager.whiteColor);
		
		// Both states use the same drawable resource, and only the FILTER_MULTIPLY colour changes
		// between them.
		tm.setStateBackground("CHATBAR_EDITTEXT", "STATE_NORMAL", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", ThemeManager.lightGreyColor, "FILTER_MULTIPLY");
		tm.setStateBackground("CHATBAR_EDITTEXT", "STATE_ACTIVE", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", ThemeManager.whiteColor, "FILTER_MULTIPLY");
		
		
		
		// The dialog width comes from a dimension key, and the background from the drawer-based
		// dialog alias.
		tm.setDimensionReference("DIALOG", "PROPERTY_SIZE_WIDTH", "DIMEN_DIALOG_WIDTH");
		tm.setBackground("DIALOG", "SHARED_dialogbg", "VALUE_COLOR");
		
		tm.setPadding("DIALOG_TITLE", new String[] { "DIMEN_4", "DIMEN_4", "DIMEN_4", "DIMEN_4" });
		// The title uses a larger font and 1 in the int slot. The message below uses 0.
		tm.setTextFormatting("DIALOG_TITLE", "DIMEN_FONT_20", "SHARED_dialogtexttitle", null, null, 1, null);
		
		tm.setPadding("DIALOG_MESSAGE", new String[] { "DIMEN_4", "DIMEN_4", "DIMEN_4", "DIMEN_4" });
		tm.setTextFormatting("DIALOG_MESSAGE", "DIMEN_FONT_14", "SHARED_dialogtextmessage", null, null, 0, null);
		
		// Links to the menubar button for its look, then restates the normal height and width for
		// the dialog.
		tm.setThemeLink("DIALOG_BUTTON", "MAIN_MENUBAR_BUTTON");

		tm.setDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
		tm.setDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_NORMAL");
		
		// The shadow key is stored as a string value, and its size as DIMEN_8.
		// MAIN_POPUP_ACTIVITY_CONTENT links here.
		tm.setStringValue("MAIN_MENUBAR_SHADOW", shadow);
		tm.setDimensionReference("MAIN_MENUBAR_SHADOW", "PROPERTY_SIZE", "DIMEN_8");
		

		// FIELD_EDITTEXT is styled further down. The link is resolved by name, so the order of the
		// calls does not matter here.
		tm.setThemeLink("EDITTEXT", "FIELD_EDITTEXT");
		
		// Slider text and buttons share the side menubar text colour, at font sizes 10 and 12.
		tm.setTextFormatting("SLIDER_MENUBAR_TEXT", "DIMEN_FONT_10", "SHARED_SideMenuBarText", null, null, 0, null);
		tm.setBackground("SLIDER_BACKGROUND", "SHARED_sliderbg", "VALUE_COLOR");
		tm.setBackground("SLIDER_MENUBAR_BACKGROUND", "SHARED_slidermenubg", "VALUE_COLOR");

		tm.setTextFormatting("SLIDER_MENUBAR_BUTTON", "DIMEN_FONT_12", "SHARED_SideMenuBarText", null, null, 0, null);
		// The normal state is a plain shader gradient, and the active state the two-layer
		// drawable, so the value types differ between the states.
		tm.setStateBackgroundSimple("SLIDER_MENUBAR_BUTTON", "STATE_NORMAL", "SHARED_COMPONENT_GRADIENT_0", "VALUE_SHADER_GRADIENT_LINEAR");
		tm.setStateBackgroundSimple("SLIDER_MENUBAR_BUTTON", "STATE_ACTIVE", "SHARED_COMPONENT_GRADIENT_1", "VALUE_LAYERED_DRAWABLE");

		// Runs left to right from the shadow colour to transparent. No stroke and no final
		// dimension are passed.
		tm.setStringValue("SLIDER_DIVIDE_DROPSHADOW_SIZE", "DIMEN_10");
		tm.setGradientBackground(
				"SLIDER_DIVIDE_DROPSHADOW", 
				"GRADIENT_LR",
				new String[] { "SHARED_slidershadow", ThemeManager.transparentColor },
				null, null, null);
		
		// Popup titles use the primary accent and 1 in the int slot.
		tm.setTextFormatting("MENUPOPUP_TITLE_TEXT", "DIMEN_FONT_12", "SHARED_PopupTitleText", null, null, 1, null);
		
		// The background names its own key as a layered drawable. The two addDrawableLayer calls
		// that follow supply its layers. FIELD_POPUP_BG links here.
		tm.setBackground("MENUPOPUP_BACKGROUND_BG", "MENUPOPUP_BACKGROUND_BG", "VALUE_LAYERED_DRAWABLE");
		
		// The first layer is a shadow drawable resource with no insets. Unlike the component
		// layers, which pass 0, both popup layers pass 1 as the last argument.
		tm.addDrawableLayer("MENUPOPUP_BACKGROUND_BG", "DRAWABLE_SHADOW_LIGHT", "VALUE_RESOURCE", new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0" }, 1);
		// The second layer is inset only on its fourth side, by DIMEN_20.
		tm.addDrawableLayer(
				"MENUPOPUP_BACKGROUND_BG",
				"MENUPOPUP_BACKGROUND_BG:INDEX_1", 
				"VALUE_GRADIENT",
				new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_20" }, 1);
		// A flat popup fill with a DIMEN_1 stroke in ThemeManager's dark grey and DIMEN_0 as the
		// final dimension.
		tm.setGradientBackground(
				"MENUPOPUP_BACKGROUND_BG:INDEX_1", 
				"GRADIENT_TB", 
				new String[] { "SHARED_PopupBG", "SHARED_PopupBG" }, 
				null, 
				new String[] { "DIMEN_1", ThemeManager.darkGreyColor }, 
				"DIMEN_0");
		
		// Popup buttons mirror the slider button: gradient 3 when normal and the two-layer
		// gradient 4 when active.
		tm.setTextFormatting("MENUPOPUP_BUTTON", "DIMEN_FONT_12", "SHARED_PopupButtonText", null, null, 0, null);
		tm.setStateBackgroundSimple("MENUPOPUP_BUTTON", "STATE_NORMAL", "SHARED_COMPONENT_GRADIENT_3", "VALUE_SHADER_GRADIENT_LINEAR");
		tm.setStateBackgroundSimple("MENUPOPUP_BUTTON", "STATE_ACTIVE", "SHARED_COMPONENT_GRADIENT_4", "VALUE_LAYERED_DRAWABLE");

		
		
		// Only the first and third padding entries are non-zero. The background reads the
		// shadeOverlayShade setting key directly.
		tm.setPadding("FIELD_BACKGROUND", new String[] { "DIMEN_15", "DIMEN_0", "DIMEN_15", "DIMEN_0" });
		tm.setBackground("FIELD_BACKGROUND", shadeOverlayShade, "VALUE_COLOR");
		
		// Only the fourth margin entry is set, to DIMEN_1, which keeps a one-unit gap against the
		// next element.
		tm.setMargin("FIELD_TITLE_CONTAINER", new String[] { "DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_1" });
		tm.setBackground("FIELD_TITLE_CONTAINER", "SHARED_fieldtitlecontainer", "VALUE_COLOR");
		
		tm.setPadding("FIELD_TITLE", new String[] { "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5" });
		// Titles take the primary bar text colour through SHARED_fieldtitle.
		tm.setTextFormatting("FIELD_TITLE", "DIMEN_FONT_16", "SHARED_fieldtitle", null, null, 0, null);
		
		tm.setPadding("FIELD_LABEL", new String[] { "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_2" });
		// Labels use primary text B at font size 16.
		tm.setTextFormatting("FIELD_LABEL", "DIMEN_FONT_16", "SHARED_fieldlabel", null, null, 0, null);

		tm.setPadding("FIELD_INFO", new String[] { "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5" });
		// Field info uses the smallest font here, 10, in primary text A.
		tm.setTextFormatting("FIELD_INFO", "DIMEN_FONT_10", "SHARED_fielddesc", null, null, null, null);

		tm.setPadding("FIELD_VALUE", new String[] { "DIMEN_0", "DIMEN_5", "DIMEN_0", "DIMEN_5" });
		// Values use primary text B at 12. The value trigger also tints its normal background with
		// this alias.
		tm.setTextFormatting("FIELD_VALUE", "DIMEN_FONT_12", "SHARED_fieldvalue", null, null, null, null);

		// Field popups reuse the menu popup divider, background, foreground and button by link,
		// and set only the button height.
		tm.setThemeLink("FIELD_POPUP_DIVIDER", "MENUPOPUP_BUTTON_DIVIDER");
		tm.setDimensionReference("FIELD_POPUP_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
		tm.setThemeLink("FIELD_POPUP_BG", "MENUPOPUP_BACKGROUND_BG");
		tm.setThemeLink("FIELD_POPUP_FG", "MENUPOPUP_BACKGROUND_FG");
		tm.setThemeLink("FIELD_POPUP_BUTTON", "MENUPOPUP_BUTTON");
		
		// Field buttons link to the menubar button and then take the small width instead of the
		// normal one.
		tm.setThemeLink("FIELD_BUTTON", "MAIN_MENUBAR_BUTTON");

		tm.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
		tm.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_SMALL");
		tm.setThemeLink("FIELD_POPUP_DIVIDER", "MENUPOPUP_BUTTON_DIVIDER");
		tm.setDimensionReference("FIELD_POPUP_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
		tm.setThemeLink("FIELD_POPUP_BG", "MENUPOPUP_BACKGROUND_BG");
		tm.setThemeLink("FIELD_POPUP_FG", "MENUPOPUP_BACKGROUND_FG");
		tm.setThemeLink("FIELD_POPUP_BUTTON", "MENUPOPUP_BUTTON");
		
		// Only the second and fourth margin entries are set, while the padding is DIMEN_10 on
		// every side.
		tm.setMargin("FIELD_EDITTEXT", new String[]{"DIMEN_0", "DIMEN_10", "DIMEN_0", "DIMEN_10"});
		tm.setPadding("FIELD_EDITTEXT", new String[]{"DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"});
		tm.setTextFormatting("FIELD_EDITTEXT", "DIMEN_FONT_12", "SHARED_fieldEditText", null, null, null, null);
		// Text states and background states use the same two keys in the same order, so the text
		// and the underline change colour together.
		tm.setTextStates("FIELD_EDITTEXT", "SHARED_fieldEditText", "SHARED_fieldEditTextActive");
		tm.setStateBackground("FIELD_EDITTEXT", "STATE_NORMAL", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", "SHARED_fieldEditText", "FILTER_MULTIPLY");
		tm.setStateBackground("FIELD_EDITTEXT", "STATE_ACTIVE", "DRAWABLE_EDITTEXT_NORMAL", "VALUE_RESOURCE", "SHARED_fieldEditTextActive", "FILTER_MULTIPLY");
		
		
		
		tm.setThemeLink("FIELD_BUTTON", "MAIN_MENUBAR_BUTTON");
		tm.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
		tm.setDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_WIDTH_SMALL");
		
		// A black divider whose height is given as DIMEN_1.
		tm.setBackground("FIELD_LISTVIEW_DIVIDER", ThemeManager.blackColor, "VALUE_COLOR");
		tm.setDimensionReference("FIELD_LISTVIEW_DIVIDER", "PROPERTY_SIZE_HEIGHT", "DIMEN_1");
		// The line between a dialog's title, content and buttons (MessageDialog2, the passcode form).
		tm.setBackground("DIALOG_DIVIDER", ThemeManager.blackColor, "VALUE_COLOR");
		tm.setDimensionReference("DIALOG_DIVIDER", "PROPERTY_SIZE_HEIGHT", "DIMEN_1");
		// The mark over a selected row (DataListAdapter): a see-through tint that leaves its texts readable.
		tm.setBackground("LISTVIEW_SELECTEDSTATE_SELECTED", "#664081ff", "VALUE_COLOR");
		
		// FIELD_CONTAINER and FIELD_IMAGE_CONTAINER link to this element, so its gradient and
		// DIMEN_10 margins also apply to them.
		tm.setBackground("FIELD_LISTVIEW_CONTAINER", "SHARED_COMPONENT_05", "VALUE_GRADIENT");
		tm.setMargin("FIELD_LISTVIEW_CONTAINER", new String[] { "DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10", });
		
		// Field list buttons take the menubar button's look by link, and are tinted through the
		// colour matrix filter set earlier.
		tm.setThemeLink("FIELD_LISTVIEW_BUTTON", "MAIN_MENUBAR_BUTTON");
		
		
		tm.setThemeLink("FIELD_CONTAINER", "FIELD_LISTVIEW_CONTAINER");
		tm.setThemeLink("FIELD_IMAGE_CONTAINER", "FIELD_LISTVIEW_CONTAINER");
		
		// Wide side padding of DIMEN_25 around a bold-slot value. The drawable is tinted with the
		// value colour when normal and with the primary accent when active.
		tm.setPadding("FIELD_VALUETRIGGER", new String[]{"DIMEN_25", "DIMEN_5", "DIMEN_25", "DIMEN_5"});
		tm.setTextFormatting("FIELD_VALUETRIGGER", "DIMEN_FONT_12", "SHARED_fieldEditText", null, null, 1, null);
		tm.setStateBackground("FIELD_VALUETRIGGER", "STATE_NORMAL", "DRAWABLE_VALUETRIGGER_NORMAL", "VALUE_RESOURCE", "SHARED_fieldvalue", "FILTER_MULTIPLY");
		tm.setStateBackground("FIELD_VALUETRIGGER", "STATE_ACTIVE", "DRAWABLE_VALUETRIGGER_NORMAL", "VALUE_RESOURCE", "SHARED_highlightActionNormal", "FILTER_MULTIPLY");
		
		
		// The switch size comes from dimension keys, with DIMEN_10 side margins.
		tm.setMargin("FIELD_SWITCH", new String[] { "DIMEN_10", "DIMEN_0", "DIMEN_10", "DIMEN_0" });
		tm.setDimensionReference("FIELD_SWITCH", "PROPERTY_SIZE_HEIGHT", "DIMEN_SWITCH_HEIGHT");
		tm.setDimensionReference("FIELD_SWITCH", "PROPERTY_SIZE_WIDTH", "DIMEN_SWITCH_WIDTH");
		// Five settings: four colour literals and a dimension key. FIELD_SEEKBAR receives the same
		// values as a separate literal, so changing one does not change the other.
		tm.setStringArrayProperty(
				"FIELD_SWITCH",
				new String[] { "#777777", "#77aa77", "#555555", "#99ff99", "DIMEN_5" },
				"PROPERTY_ACTION_SWITCH_SETTINGS");
		
		// The seekbar is as tall as the switch and its width is DIMEN_MATCH.
		tm.setDimensionReference("FIELD_SEEKBAR", "PROPERTY_SIZE_HEIGHT", "DIMEN_SWITCH_HEIGHT");
		tm.setDimensionReference("FIELD_SEEKBAR", "PROPERTY_SIZE_WIDTH", "DIMEN_MATCH");
		tm.setStringArrayProperty(
				"FIELD_SEEKBAR",
				new String[] { "#777777", "#77aa77", "#555555", "#99ff99", "DIMEN_5" },
				"PROPERTY_ACTION_SEEKBAR_SETTINGS");
		
		// The off key comes first and the on key second, which is the reverse of the alias order
		// used for the edit-text states.
		tm.setTextStates("FIELD_CHECKBOX_TEXT", "SHARED_fieldToggleOffText", "SHARED_fieldToggleOnText");
		
	
		// A 30 by 30 box. Its normal state is SHARED_COMPONENT_08 and its active state
		// SHARED_COMPONENT_09, both as layered drawables.
		tm.setMargin("FIELD_CHECKBOX", new String[] { "DIMEN_10", "DIMEN_0", "DIMEN_10", "DIMEN_0" });
		tm.setDimensionReference("FIELD_CHECKBOX", "PROPERTY_SIZE_HEIGHT", "DIMEN_30");
		tm.setDimensionReference("FIELD_CHECKBOX", "PROPERTY_SIZE_WIDTH", "DIMEN_30");

		tm.setStateBackgroundSimple("FIELD_CHECKBOX", "STATE_NORMAL", "SHARED_COMPONENT_08", "VALUE_LAYERED_DRAWABLE");
		tm.setStateBackgroundSimple("FIELD_CHECKBOX", "STATE_ACTIVE", "SHARED_COMPONENT_09", "VALUE_LAYERED_DRAWABLE");
		
		
		
		// message summary listview item design
		tm.setLayoutLink("LISTVIEW_MESSAGES_SUMMARY:LAYOUT", "LAYOUT_ITEM_SUMMARY_A");
		// A transparent cell lets the main background show. Each element styled under the
		// LISTVIEW_MESSAGES_SUMMARY prefix is tied to a RES_ key by setResKeyMapping.
		tm.setBackground("LISTVIEW_MESSAGES_SUMMARY:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");
		tm.setMargin("LISTVIEW_MESSAGES_SUMMARY:CELL_BACKGROUND", new String[]{"DIMEN_10", "DIMEN_5", "DIMEN_10", "DIMEN_5"});
		// Both states set width 2 and rounding 200, so only the border colour changes: #000000
		// normally and the primary accent in state A.
		tm.setMargin("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_10", "DIMEN_10"});
		tm.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
		tm.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A:VISUAL_STATE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
		tm.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
		tm.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A:VISUAL_STATE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
		tm.setStringProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", "#000000", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
		tm.setStringProperty("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A:VISUAL_STATE_A", "SHARED_highlightActionNormal", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
		// Every element in these list designs that has a :VISUAL_STATE_A variant is also passed to
		// addVisualStateElement, and CHAT_SIDE's TEXT_B, which has none, is not. A new state
		// variant needs the same call.
		tm.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":IMAGE_A");
		// The image is a DIMEN_50 square.
		tm.setDimensionReference("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_50");
		tm.setDimensionReference("LISTVIEW_MESSAGES_SUMMARY:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_50");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_IMAGE_A", ":IMAGE_A");
		
		// No margin, DIMEN_10 padding, and the shade gradient SHARED_COMPONENT_15 as its
		// background.
		tm.setMargin("LISTVIEW_MESSAGES_SUMMARY:CONTAINER_A", new String[]{"DIMEN_0", "DIMEN_0", "DIMEN_0", "DIMEN_0"});
		tm.setPadding("LISTVIEW_MESSAGES_SUMMARY:CONTAINER_A", new String[]{"DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"});
		tm.setBackground("LISTVIEW_MESSAGES_SUMMARY:CONTAINER_A", "SHARED_COMPONENT_15", "VALUE_GRADIENT");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_CONTAINER_A", ":CONTAINER_A");
		
		tm.setPadding("LISTVIEW_MESSAGES_SUMMARY:TEXT_A", new String[]{"DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2"}); 
		// State A keeps font 18 and switches the colour to the primary accent.
		tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_A", "DIMEN_FONT_18", "SHARED_TextPrimary", null, null, 0, null);
		tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_A:VISUAL_STATE_A", "DIMEN_FONT_18", "SHARED_highlightActionNormal", null, null, 0, null);
		tm.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_A");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_A", ":TEXT_A");

		tm.setPadding("LISTVIEW_MESSAGES_SUMMARY:TEXT_B", new String[]{"DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2"}); 
		// Font 10, switching from primary to secondary text in state A.
		tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_B", "DIMEN_FONT_10", "SHARED_TextPrimary", null, null, null, null);
		tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_B:VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
		tm.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_B");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_B", ":TEXT_B");
		
		tm.setPadding("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", new String[]{"DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2"}); 
		tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", "DIMEN_FONT_12", "SHARED_TextPrimary", null, null, null, null);
		// Unlike its normal format, the state A format passes 0 in the int slot.
		tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY:TEXT_C:VISUAL_STATE_A", "DIMEN_FONT_12", "SHARED_Textsecondary", null,  null, 0, null);
		tm.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY", ":TEXT_C");
		// TEXT_C is capped at 3 lines, with the ellipsis property set to 1.
		tm.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", 3, "PROPERTY_ACTION_TEXT_MAX_LINES");	
		tm.setIntProperty("LISTVIEW_MESSAGES_SUMMARY:TEXT_C", 1, "PROPERTY_ACTION_TEXT_ELIPSIS");		
		tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_ITEM_C", ":TEXT_C");
		
		
		// message summary side-menu listview item design
		tm.setLayoutLink("LISTVIEW_MESSAGES_SUMMARY_SIDE:LAYOUT", "LAYOUT_ITEM_HORIZ_2");
		// Side cells use the faded separator gradient with DIMEN_1 top and bottom padding.
		tm.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE:CELL_BACKGROUND", new String[]{"DIMEN_0", "DIMEN_1", "DIMEN_0", "DIMEN_1"});
		tm.setBackground("LISTVIEW_MESSAGES_SUMMARY_SIDE:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");
		
		tm.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_A", new String[]{"DIMEN_10", "DIMEN_10", "DIMEN_10", "DIMEN_10"}); 
		// State A changes the colour to the side highlight and the int slot from 0 to 1, while the
		// font stays 14.
		tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_A", "DIMEN_FONT_14", "SHARED_TextNormalSide", null, null, 0, null);
		tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_A:VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextHighlightSide", null, null, 1, null);
		tm.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY_SIDE", ":TEXT_A");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_ITEM_A", ":TEXT_A");
		
		tm.setPadding("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_B", new String[]{"DIMEN_0", "DIMEN_10", "DIMEN_10", "DIMEN_10"}); 
		// TEXT_B has no padding on its first side, and in state A its colour switches to the side
		// highlight.
		tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_B", "DIMEN_FONT_10", "SHARED_TextNormalSide", null, null, null, null);
		tm.setTextFormatting("LISTVIEW_MESSAGES_SUMMARY_SIDE:TEXT_B:VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_TextHighlightSide", null, null, null, null);
		tm.addVisualStateElement("LISTVIEW_MESSAGES_SUMMARY_SIDE", ":TEXT_B");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY_SIDE", "RES_ITEM_B", ":TEXT_B");
		
		
		// The person bar uses the top-menu alias, which resolves to menubarPrimaryA.
		tm.setBackground("PERSONBAR_BACKGROUND", "SHARED_topmenu", "VALUE_COLOR");
		
		// advanced messages
		tm.setLayoutLink("HEADERVIEW_CHAT:LAYOUT", "LAYOUT_ROW_ADV_HORIZONTAL_2_IMG");
		// The header image is a square that takes the normal button height for both sides.
		tm.setPadding("HEADERVIEW_CHAT:IMAGE_A", new String[]{"DIMEN_2", "DIMEN_2", "DIMEN_2", "DIMEN_2"}); 
		tm.setIntProperty("HEADERVIEW_CHAT:IMAGE_A", 1, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
		tm.setIntProperty("HEADERVIEW_CHAT:IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
		// The border colour is passed here as a parsed int through setIntProperty, whereas the
		// list images pass a key or hex string through setStringProperty.
		tm.setIntProperty("HEADERVIEW_CHAT:IMAGE_A", Color.parseColor("#45000000"), "PROPERTY_ACTION_IMAGEBORDER_COLOR");
		tm.setDimensionReference("HEADERVIEW_CHAT:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_BUTTON_HEIGHT_NORMAL");
		tm.setDimensionReference("HEADERVIEW_CHAT:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_BUTTON_HEIGHT_NORMAL");
		tm.setBackground("HEADERVIEW_CHAT:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
		
		tm.setPadding("HEADERVIEW_CHAT:TEXT_A", new String[]{"DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
		// Every header text shares the same float triple and #88000000 colour, and only the font
		// size changes: 16, 14, 12 and 12.
		tm.setTextFormatting("HEADERVIEW_CHAT:TEXT_A", "DIMEN_FONT_16", "SHARED_headerText", new float[]{2f,0f,-2f}, "#88000000", 0, null);
		
		tm.setPadding("HEADERVIEW_CHAT:TEXT_B", new String[]{"DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
		tm.setTextFormatting("HEADERVIEW_CHAT:TEXT_B", "DIMEN_FONT_14", "SHARED_headerText", new float[]{2f,0f,-2f}, "#88000000", 0, null);
		
		tm.setPadding("HEADERVIEW_CHAT:TEXT_C", new String[]{"DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
		tm.setTextFormatting("HEADERVIEW_CHAT:TEXT_C", "DIMEN_FONT_12", "SHARED_headerText", new float[]{2f,0f,-2f}, "#88000000", 0, null);
		
		
		tm.setPadding("HEADERVIEW_CHAT:TEXT_D", new String[]{"DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
		tm.setTextFormatting("HEADERVIEW_CHAT:TEXT_D", "DIMEN_FONT_12", "SHARED_headerText", new float[]{2f,0f,-2f}, "#88000000", 0, null);
		
		
		
		// RES_ITEM_B, C and D all map to TEXT_B, so those three items share one format, and E and
		// F map to TEXT_C and TEXT_D.
		tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_A", ":TEXT_A");
		tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_B", ":TEXT_B");
		tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_C", ":TEXT_B");
		tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_D", ":TEXT_B");
		tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_E", ":TEXT_C");
		tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_ITEM_F", ":TEXT_D");
		tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_IMAGE_A", ":IMAGE_A");
		
		tm.setResKeyMapping("HEADERVIEW_CHAT", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");
		
		// messages advanced
		tm.setLayoutLink("LISTVIEW_MESSAGES_CHAT:LAYOUT", "LAYOUT_ROW_ADV_CHAT_EX");
		
		// Cells are transparent, with DIMEN_4 on the second and fourth margin entries.
		tm.setMargin("LISTVIEW_MESSAGES_CHAT:CELL_BACKGROUND", new String[]{"DIMEN_0", "DIMEN_4", "DIMEN_0", "DIMEN_4"});
		tm.setBackground("LISTVIEW_MESSAGES_CHAT:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
		
		// The normal bubble is SHARED_COMPONENT_07, the B palette. State A swaps in
		// SHARED_COMPONENT_06, the A palette.
		tm.setPadding("LISTVIEW_MESSAGES_CHAT:CONTAINER_B", new String[]{"DIMEN_4", "DIMEN_4", "DIMEN_4", "DIMEN_4"});
		tm.setBackground("LISTVIEW_MESSAGES_CHAT:CONTAINER_B", "SHARED_COMPONENT_07", "VALUE_GRADIENT");
		tm.setBackground("LISTVIEW_MESSAGES_CHAT:CONTAINER_B:VISUAL_STATE_A", "SHARED_COMPONENT_06", "VALUE_GRADIENT");
		tm.setMargin("LISTVIEW_MESSAGES_CHAT:CONTAINER_B", new String[]{"DIMEN_0", "DIMEN_15", "DIMEN_0", "DIMEN_0"});
		tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":CONTAINER_B");
		
		// In state A the first and third padding entries swap between DIMEN_50 and DIMEN_5, and
		// the alignment value changes from 11 to 9. The wide padding and the alignment move
		// together.
		tm.setPadding("LISTVIEW_MESSAGES_CHAT:CONTAINER_A", new String[]{"DIMEN_50", "DIMEN_0", "DIMEN_5", "DIMEN_4"});
		tm.setAlignment("LISTVIEW_MESSAGES_CHAT:CONTAINER_A", 11, "UNIT_ALIGN_RELATIVE");
		tm.setPadding("LISTVIEW_MESSAGES_CHAT:CONTAINER_A:VISUAL_STATE_A", new String[]{"DIMEN_5", "DIMEN_0", "DIMEN_50", "DIMEN_4"});
		tm.setAlignment("LISTVIEW_MESSAGES_CHAT:CONTAINER_A:VISUAL_STATE_A", 9, "UNIT_ALIGN_RELATIVE");
		tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":CONTAINER_A");
		
		
		// The link brings in the header image's settings, and this element then sets its own
		// padding and a DIMEN_75 square.
		tm.setThemeLink("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "HEADERVIEW_CHAT:IMAGE_A");
		tm.setPadding("LISTVIEW_MESSAGES_CHAT:IMAGE_A", new String[]{"DIMEN_4", "DIMEN_15", "DIMEN_6", "DIMEN_0"});
		tm.setDimensionReference("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_75");
		tm.setDimensionReference("LISTVIEW_MESSAGES_CHAT:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_75");
		
		
		tm.setPadding("LISTVIEW_MESSAGES_CHAT:TEXT_A", new String[]{"DIMEN_10", "DIMEN_2", "DIMEN_10", "DIMEN_2"});
		// The text colour follows the bubble: chat B keys normally, chat A keys in state A.
		tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_A", "DIMEN_FONT_14", "SHARED_TextPrimary_chatB", null, null, null, null);
		tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_A:VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextPrimary_chatA", null, null, null, null);
		tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_A");
		
		tm.setPadding("LISTVIEW_MESSAGES_CHAT:TEXT_B", new String[]{"DIMEN_10", "DIMEN_2", "DIMEN_10", "DIMEN_2"});
		// Timestamp-size text at font 8, following the same B-to-A swap as TEXT_A.
		tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_B", "DIMEN_FONT_8", "SHARED_Textsecondary_chatB", null, null, null, null);
		tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_B:VISUAL_STATE_A", "DIMEN_FONT_8", "SHARED_Textsecondary_chatA", null, null, null, null);
		tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_B");
		
		tm.setPadding("LISTVIEW_MESSAGES_CHAT:TEXT_C",new String[]{"DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2"});
		// TEXT_C uses the same font and colour in both states, but is still registered as a visual
		// state element.
		tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_C", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
		tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT:TEXT_C:VISUAL_STATE_A", "DIMEN_FONT_10", "SHARED_Textsecondary", null, null, null, null);
		tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT", ":TEXT_C");
		
		// RES_ITEM_B and C map to TEXT_C, D to F map to TEXT_B, and both image keys map to
		// IMAGE_A.
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_A", ":TEXT_A");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_B", ":TEXT_C");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_C", ":TEXT_C");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_D", ":TEXT_B");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_E", ":TEXT_B");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_ITEM_F", ":TEXT_B");
		
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_IMAGE_A", ":IMAGE_A");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_IMAGE_B", ":IMAGE_A");
		
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CONTAINER_A", ":CONTAINER_A");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CONTAINER_B", ":CONTAINER_B");
		
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");
		// The pictures in a message's bubble (view_item_collections).
		tm.setDimensionReference("COLLECTION_WIDGET_MULTI", "PROPERTY_SIZE_WIDTH", "DIMEN_150");
		// Width and height are given as separate dimension keys, DIMEN_150 and DIMEN_100.
		tm.setDimensionReference("COLLECTION_WIDGET_MULTI", "PROPERTY_SIZE_HEIGHT", "DIMEN_100");
		
		
		// The side chat list uses a horizontal two-text-plus-image layout.
		tm.setLayoutLink("LISTVIEW_MESSAGES_CHAT_SIDE:LAYOUT", "LAYOUT_ITEM_HORIZ_2_IMG");
		
		// The image border keeps width 2 and rounding 200 in both states. Its colour changes from
		// primary text to the primary accent.
		tm.setMargin("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", new String[]{"DIMEN_10", "DIMEN_5", "DIMEN_10", "DIMEN_5"});
		tm.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
		tm.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A:VISUAL_STATE_A", 2, "PROPERTY_ACTION_IMAGEBORDER_WIDTH");
		tm.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
		tm.setIntProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A:VISUAL_STATE_A", 200, "PROPERTY_ACTION_IMAGEBORDER_ROUNDED");
		tm.setStringProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", "SHARED_TextPrimary", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
		tm.setStringProperty("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A:VISUAL_STATE_A", "SHARED_highlightActionNormal", "PROPERTY_ACTION_IMAGEBORDER_COLOR");
		tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT_SIDE", ":IMAGE_A");
		tm.setDimensionReference("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_40");
		tm.setDimensionReference("LISTVIEW_MESSAGES_CHAT_SIDE:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_40");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_SUMMARY", "RES_IMAGE_A", ":IMAGE_A");
		

		// Uses the same separator gradient as the side summary list.
		tm.setBackground("LISTVIEW_MESSAGES_CHAT_SIDE:CELL_BACKGROUND", "SHARED_listViewSepDefault", "VALUE_SHADER_GRADIENT_LINEAR");
		
		tm.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_A", new String[]{"DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"}); 
		tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_A", "DIMEN_FONT_12", "SHARED_TextNormalSide", null, null, 0, null);
		// State A changes the font from 12 to 14 and the int slot from 0 to 1.
		tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_A:VISUAL_STATE_A", "DIMEN_FONT_14", "SHARED_TextHighlightSide", null, null, 1, null);
		tm.addVisualStateElement("LISTVIEW_MESSAGES_CHAT_SIDE", ":TEXT_A");
		
		// TEXT_B has no state A variant and is not registered as a visual state element.
		tm.setTextFormatting("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_B", "DIMEN_FONT_10", "SHARED_TextNormalSide", null, null, null, null);
		tm.setPadding("LISTVIEW_MESSAGES_CHAT_SIDE:TEXT_B", new String[]{"DIMEN_5", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
		
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_ITEM_A", ":TEXT_A");
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_ITEM_B", ":TEXT_B");
		
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_IMAGE_A", ":IMAGE_A");
		
		tm.setResKeyMapping("LISTVIEW_MESSAGES_CHAT_SIDE", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");
		
		// Theme list images are DIMEN_200 high and DIMEN_100 wide, and the list then links to
		// LISTVIEW_DEFAULT.
		tm.setLayoutLink("LISTVIEW_THEMES:LAYOUT", "LAYOUT_ROW_ADV_6_IMG");
		tm.setDimensionReference("LISTVIEW_THEMES:IMAGE_A", "PROPERTY_SIZE_HEIGHT", "DIMEN_200");
		tm.setDimensionReference("LISTVIEW_THEMES:IMAGE_A", "PROPERTY_SIZE_WIDTH", "DIMEN_100");
		tm.setResKeyMapping("LISTVIEW_THEMES", "RES_IMAGE_A", ":IMAGE_A");
		
		
		// generic
		
		tm.setThemeLink("LISTVIEW_THEMES", "LISTVIEW_DEFAULT");
		
		// These lists get a layout and then a link to LISTVIEW_DEFAULT, which supplies their text
		// mapping and colour.
		tm.setLayoutLink("LISTVIEW_MESSAGEBOXES:LAYOUT", "LAYOUT_ROW_ADV_4");
		tm.setThemeLink("LISTVIEW_MESSAGEBOXES", "LISTVIEW_DEFAULT");
		
		tm.setLayoutLink("LISTVIEW_FILTERS:LAYOUT", "LAYOUT_ITEM_QUAD_4");
		tm.setThemeLink("LISTVIEW_FILTERS", "LISTVIEW_DEFAULT");
		// The rows of lists with no text keys of their own (rules, upgrades, ...) in the lighter text colour, which reads on the photos.
		tm.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_A", ":TEXT_A");
		// All six RES_ITEM keys map to the single TEXT_A element, so every text in a default row
		// shares one format.
		tm.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_B", ":TEXT_A");
		tm.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_C", ":TEXT_A");
		tm.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_D", ":TEXT_A");
		tm.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_E", ":TEXT_A");
		tm.setResKeyMapping("LISTVIEW_DEFAULT", "RES_ITEM_F", ":TEXT_A");
		// A null font passes only a colour, which resolves through SHARED_Textsecondary to
		// primaryTextB.
		tm.setTextFormatting("LISTVIEW_DEFAULT:TEXT_A", null, "SHARED_Textsecondary", null, null, null, null);

		// (custom style)
		tm.setLayoutLink("LISTVIEW_PEOPLE_PHONES:LAYOUT", "LAYOUT_ITEM_VERT_3_IMG");
		// Three text slots, one per RES_ITEM key, in primary text with DIMEN_5 and DIMEN_2
		// padding.
		tm.setTextFormatting("LISTVIEW_PEOPLE_PHONES:TEXT_A", "DIMEN_FONT_16", "SHARED_TextPrimary", null, null, null, null);
		tm.setPadding("LISTVIEW_PEOPLE_PHONES:TEXT_A", new String[]{"DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2"});
		tm.setTextFormatting("LISTVIEW_PEOPLE_PHONES:TEXT_B", "DIMEN_FONT_12", "SHARED_TextPrimary", null, null, null, null);
		tm.setPadding("LISTVIEW_PEOPLE_PHONES:TEXT_B", new String[]{"DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2"});
		tm.setTextFormatting("LISTVIEW_PEOPLE_PHONES:TEXT_C", "DIMEN_FONT_12", "SHARED_TextPrimary", null, null, null, null);
		tm.setPadding("LISTVIEW_PEOPLE_PHONES:TEXT_C", new String[]{"DIMEN_5", "DIMEN_2", "DIMEN_5", "DIMEN_2"});
		
		tm.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_A", ":TEXT_A");
		tm.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_B", ":TEXT_B");
		tm.setResKeyMapping("LISTVIEW_PEOPLE_PHONES", "RES_ITEM_C", ":TEXT_C");
		
		// A transparent cell. The list still links to LISTVIEW_DEFAULT.
		tm.setBackground("LISTVIEW_PEOPLE_PHONES:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
		
		tm.setThemeLink("LISTVIEW_PEOPLE_PHONES", "LISTVIEW_DEFAULT");
		
		
		
		// People, actions and scheduled SMS lists each take a layout and the default link.
		tm.setLayoutLink("LISTVIEW_PEOPLE:LAYOUT", "LAYOUT_ROW_ADV_VERTICAL_2_IMG");
		tm.setThemeLink("LISTVIEW_PEOPLE", "LISTVIEW_DEFAULT");
		
		tm.setLayoutLink("LISTVIEW_ACTIONS:LAYOUT", "LAYOUT_ROW_ADV_6");
		tm.setThemeLink("LISTVIEW_ACTIONS", "LISTVIEW_DEFAULT");
		
		tm.setLayoutLink("LISTVIEW_SCHEDULE_SMS:LAYOUT", "LAYOUT_ROW_ADV_4");
		tm.setThemeLink("LISTVIEW_SCHEDULE_SMS", "LISTVIEW_DEFAULT");
		
		// The embedded list is transparent both behind and in front of its cells.
		tm.setLayoutLink("LISTVIEW_EMBEDED:LAYOUT", "LAYOUT_ROW_ADV_6");
		
		tm.setBackground("LISTVIEW_EMBEDED:CELL_BACKGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
		tm.setBackground("LISTVIEW_EMBEDED:CELL_FOREGROUND", ThemeManager.transparentColor, "VALUE_COLOR");
		// The large first text uses the embedded text A alias, and the smaller texts use the
		// embedded text B alias at font 8.
		tm.setTextFormatting("LISTVIEW_EMBEDED:TEXT_A", "DIMEN_FONT_20", "SHARED_TextNormalEmbeded", null, null, null, null); 
		tm.setPadding("LISTVIEW_EMBEDED:TEXT_A", new String[]{"DIMEN_10", "DIMEN_5", "DIMEN_5", "DIMEN_5"});
		tm.setTextFormatting("LISTVIEW_EMBEDED:TEXT_B", "DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded", null, null, null, null);
		tm.setPadding("LISTVIEW_EMBEDED:TEXT_B", new String[]{"DIMEN_15", "DIMEN_0", "DIMEN_10", "DIMEN_5"}); 
		tm.setTextFormatting("LISTVIEW_EMBEDED:TEXT_C", "DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded", null, null, null, null);
		tm.setPadding("LISTVIEW_EMBEDED:TEXT_C", new String[]{"DIMEN_15", "DIMEN_0", "DIMEN_10", "DIMEN_5"});
		tm.setTextFormatting("LISTVIEW_EMBEDED:TEXT_D", "DIMEN_FONT_8", "SHARED_TextsecondaryEmbeded", null, null, null, null);
		tm.setPadding("LISTVIEW_EMBEDED:TEXT_D", new String[]{"DIMEN_15", "DIMEN_0", "DIMEN_10", "DIMEN_5"});
		
		// RES_ITEM_B to D map to TEXT_B, and E and F map to TEXT_D.
		tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_A", ":TEXT_A");
		tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_B", ":TEXT_B");
		tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_C", ":TEXT_B");
		tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_D", ":TEXT_B");
		tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_E", ":TEXT_D");
		tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_ITEM_F", ":TEXT_D");
		
		tm.setResKeyMapping("LISTVIEW_EMBEDED", "RES_CELL_BACKGROUND", ":CELL_BACKGROUND");
		
		tm.setThemeLink("LISTVIEW_EMBEDED", "LISTVIEW_DEFAULT");
		
		
		// Emoticon rows use an image-only row layout with the default link.
		tm.setLayoutLink("LISTVIEW_EMOTICONS:LAYOUT", "LAYOUT_ROW_ADV_IMG");
		tm.setThemeLink("LISTVIEW_EMOTICONS", "LISTVIEW_DEFAULT");
		
		
		// resources
		tm.setIntValue("ANIMATION_POPUP_ANIM_IN", R.anim.anim_menu_fade_in);
		// Each animation resource id from the app's R class is paired with a time set through
		// setLongValue: popup in 200 and out 175, fader in 500 and out 200.
		tm.setLongValue("ANIMATION_POPUP_TIME_IN", 200);
		tm.setIntValue("ANIMATION_POPUP_ANIM_OUT", R.anim.anim_menu_fade_out);
		tm.setLongValue("ANIMATION_POPUP_TIME_OUT", 175);
		tm.setIntValue("ANIMATION_FADER_ANIM_IN", R.anim.anim_fade_in);
		tm.setLongValue("ANIMATION_FADER_TIME_IN", 500);
		tm.setIntValue("ANIMATION_FADER_ANIM_OUT", R.anim.anim_fade_out);
		tm.setLongValue("ANIMATION_FADER_TIME_OUT", 200);
		
		// Returns the same manager, so the theme builders can continue on it after this call.
		return tm;
	}
	
	
}
