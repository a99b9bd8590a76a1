/*
 * Builds preset style objects for menu bars, sliders, popups and info bars from a numeric sort
 * code and a UI style name. createStyle picks a ClickActions by sort code and then by style name,
 * filling in value, description, opacity and two dimension names. It reads the feedback mode of
 * the shared ThemeManager instance to switch some codes to other sort orders and some values to
 * touch-feedback ones. createDivider returns a DividerStyle for popup dividers, and
 * createAnimation returns a PageConfig with a background title and fade-in/fade-out timing.
 * createStyle and createAnimation return null for style names they have no branch for.
 */
package uk.co.beltavex.androidlibrary.forms;

import android.graphics.Color;

import uk.co.beltavex.androidlibrary.event.DividerStyle;
import uk.co.beltavex.androidlibrary.model.ClickActions;
import uk.co.beltavex.androidlibrary.model.PageConfig;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

final public class StylePresets {

    public StylePresets(ThemeManager theme) {

    }

    /**
     * Outer branches select by sort code and inner ones by idx, and several codes share one branch
     * (595675, 346348921, 5464721, and also 799396421, 648458). For example, sort 4746832 with
     * UI_STYLE_POPUP matches no inner branch, so the method returns null. The sort order set
     * inside a branch is always replaced at the end by the final, possibly remapped, sort.
     */
    public static ClickActions createStyle(int sort, String idx) {

        // Stays null when no branch matches, and callers receive that null.
        ClickActions action = null;

        // Text presets: all four style names get description PRESET and opacity 0. Only action
        // bars and the info bar keep DIMEN_WRAP as the target name; slider and popup use
        // DIMEN_MATCH.
        if (sort == 5683457) {

            if ((idx == "UI_STYLE_ACTIONBAR_TOP") || (idx == "UI_STYLE_ACTIONBAR_BOTTOM")) {

                action = new ClickActions();
                action.setDescription("PRESET");
                action.setValue("MAIN_MENUBAR_TEXT");
                action.setSortOrder(sort);
                action.setOpacity(0);
                action.setNote("DIMEN_WRAP");
                action.setTargetName("DIMEN_WRAP");

            } else if (idx == "UI_STYLE_SLIDER") {

                action = new ClickActions();
                action.setDescription("PRESET");
                action.setValue("SLIDER_MENUBAR_TEXT");
                action.setSortOrder(sort);
                action.setOpacity(0);
                action.setNote("DIMEN_WRAP");
                action.setTargetName("DIMEN_MATCH");

            } else if (idx == "UI_STYLE_POPUP") {

                action = new ClickActions();
                action.setDescription("PRESET");
                action.setValue("MENUPOPUP_TITLE_TEXT");
                action.setSortOrder(sort);
                action.setOpacity(0);
                action.setNote("DIMEN_WRAP");
                action.setTargetName("DIMEN_MATCH");

            } else if (idx == "UI_STYLE_INFOBAR") {

                action = new ClickActions();
                action.setDescription("PRESET");
                action.setValue("INFOBAR_TEXT_1");
                action.setSortOrder(sort);
                action.setOpacity(0);
                action.setNote("DIMEN_WRAP");
                action.setTargetName("DIMEN_WRAP");
            }

        } else if (sort == 84596235) {

            // This branch does not look at idx, so every style name, including unknown ones, gets
            // the same object with no value or description.
            action = new ClickActions();
            action.setSortOrder(sort);
            action.setOpacity(0);
            action.setNote("DIMEN_WRAP");
            action.setTargetName("DIMEN_MATCH");

        } else if (sort == 374846) {

            // For this code and the next one, UI_STYLE_INFOBAR has no branch and yields null.
            if ((idx == "UI_STYLE_ACTIONBAR_TOP") || (idx == "UI_STYLE_ACTIONBAR_BOTTOM")) {

                action = new ClickActions();
                action.setSortOrder(sort);
                action.setOpacity(0);
                action.setNote("DIMEN_BUTTON_HEIGHT_NORMAL");
                action.setTargetName("DIMEN_BUTTON_HEIGHT_NORMAL");

            } else if (idx == "UI_STYLE_SLIDER") {

                action = new ClickActions();
                action.setSortOrder(sort);
                action.setOpacity(0);
                action.setNote("DIMEN_BUTTON_HEIGHT_NORMAL");
                action.setTargetName("DIMEN_WRAP");

            } else if (idx == "UI_STYLE_POPUP") {

                action = new ClickActions();
                action.setSortOrder(sort);
                action.setOpacity(0);
                action.setNote("DIMEN_BUTTON_HEIGHT_NORMAL");
                action.setTargetName("DIMEN_WRAP");
            }

        } else if (sort == 4692169) {

            // When the feedback mode equals feedbackModeAndroidL, this code is later remapped. For
            // example, UI_STYLE_POPUP ends with value MENUPOPUP_BUTTON, note
            // DIMEN_BUTTON_HEIGHT_NORMAL, target name DIMEN_BUTTON_WIDTH_LARGE and sort order
            // 45728688.
            if ((idx == "UI_STYLE_ACTIONBAR_TOP") || (idx == "UI_STYLE_ACTIONBAR_BOTTOM")) {

                action = new ClickActions();
                action.setSortOrder(sort);
                action.setValue("MAIN_MENUBAR_BUTTON");
                action.setOpacity(0);
                action.setNote("DIMEN_BUTTON_HEIGHT_NORMAL");
                action.setTargetName("DIMEN_BUTTON_WIDTH_NORMAL");

            } else if (idx == "UI_STYLE_SLIDER") {

                action = new ClickActions();
                action.setSortOrder(sort);
                action.setValue("SLIDER_MENUBAR_BUTTON");
                action.setOpacity(0);
                action.setNote("DIMEN_BUTTON_HEIGHT_NORMAL");
                action.setTargetName("DIMEN_MATCH");

            } else if (idx == "UI_STYLE_POPUP") {

                action = new ClickActions();
                action.setSortOrder(sort);
                action.setValue("MENUPOPUP_BUTTON");
                action.setOpacity(0);
                action.setNote("DIMEN_BUTTON_HEIGHT_NORMAL");
                action.setTargetName("DIMEN_BUTTON_WIDTH_LARGE");
            }

        } else if (sort == 4746832) {

            if ((idx == "UI_STYLE_ACTIONBAR_TOP") || (idx == "UI_STYLE_ACTIONBAR_BOTTOM")) {

                action = new ClickActions();
                action.setSortOrder(sort);
                action.setOpacity(1.0f);
                action.setNote("DIMEN_1");
                action.setTargetName("DIMEN_MATCH");

            } else if (idx == "UI_STYLE_SLIDER") {

                action = new ClickActions();
                action.setSortOrder(sort);
                action.setOpacity(1.0f);
                // The slider case swaps the note and target name of the action-bar case, so
                // DIMEN_1 moves from note to target name.
                action.setTargetName("DIMEN_1");
                action.setNote("DIMEN_MATCH");
            }

        } else if (sort == 34733534) {

            if ((idx == "UI_STYLE_ACTIONBAR_TOP") || (idx == "UI_STYLE_ACTIONBAR_BOTTOM")) {

                action = new ClickActions();
                action.setSortOrder(sort);
                action.setNote("DIMEN_MATCH");
                action.setTargetName("DIMEN_1");

            } else if (idx == "UI_STYLE_SLIDER") {

                action = new ClickActions();
                action.setSortOrder(sort);
                action.setDescription("VIEW_DIVIDER");
                action.setNote("DIMEN_1");
                action.setTargetName("DIMEN_MATCH");

            } else if (idx == "UI_STYLE_POPUP") {

                action = new ClickActions();
                action.setSortOrder(sort);
                action.setValue("MENUPOPUP_BUTTON_DIVIDER");
                action.setDescription("VIEW_DIVIDER");
                action.setNote("DIMEN_1");
                action.setTargetName("DIMEN_MATCH");
            }

        } else if ((sort == 595675) || (sort == 346348921) || (sort == 5464721)) {

            // No sort order or opacity is set here. The sort order comes from the final
            // setSortOrder call, which may carry the touch-feedback code 53658753.
            if ((idx == "UI_STYLE_ACTIONBAR_TOP") || (idx == "UI_STYLE_ACTIONBAR_BOTTOM")) {

                action = new ClickActions();
                action.setDescription("PRESET");
                action.setValue("MAIN_MENUBAR_BUTTON");
                action.setNote("DIMEN_BUTTON_HEIGHT_NORMAL");
                action.setTargetName("DIMEN_BUTTON_WIDTH_NORMAL");

            } else if (idx == "UI_STYLE_SLIDER") {

                action = new ClickActions();
                action.setDescription("PRESET");
                action.setValue("SLIDER_MENUBAR_BUTTON");
                action.setNote("DIMEN_WRAP");
                action.setTargetName("DIMEN_MATCH");

            } else if (idx == "UI_STYLE_POPUP") {

                action = new ClickActions();
                action.setDescription("PRESET");
                action.setValue("MENUPOPUP_BUTTON");
                action.setNote("DIMEN_BUTTON_HEIGHT_NORMAL");
                action.setTargetName("DIMEN_BUTTON_WIDTH_LARGE");
            }

        } else if ((sort == 799396421) || (sort == 648458)) {

            // All three style names produce the same EDITTEXT preset with opacity 1.
            if ((idx == "UI_STYLE_ACTIONBAR_TOP") || (idx == "UI_STYLE_ACTIONBAR_BOTTOM")) {

                action = new ClickActions();
                action.setDescription("PRESET");
                action.setValue("EDITTEXT");
                action.setNote("DIMEN_BUTTON_HEIGHT_NORMAL");
                action.setTargetName("DIMEN_MATCH");
                action.setOpacity(1f);

            } else if (idx == "UI_STYLE_SLIDER") {

                action = new ClickActions();
                action.setDescription("PRESET");
                action.setValue("EDITTEXT");
                action.setNote("DIMEN_BUTTON_HEIGHT_NORMAL");
                action.setTargetName("DIMEN_MATCH");
                action.setOpacity(1f);

            } else if (idx == "UI_STYLE_POPUP") {

                action = new ClickActions();
                action.setDescription("PRESET");
                action.setValue("EDITTEXT");
                action.setNote("DIMEN_BUTTON_HEIGHT_NORMAL");
                action.setTargetName("DIMEN_MATCH");
                action.setOpacity(1f);
            }
        }

        // In the theme's touch-feedback mode, text buttons switch to the touch-feedback presets
        if (((sort == 595675) || (sort == 346348921) || (sort == 5464721)) && (ThemeManager.getInstance().getFeedbackMode().contentEquals(ThemeManager.feedbackModeAndroidL))) {

            // The new code reaches the object only through the setSortOrder call near the end. For
            // example, sort 595675 with UI_STYLE_ACTIONBAR_TOP ends with value
            // TOUCHFEEDBACK_MENUBAR and sort order 53658753.
            sort = 53658753;

            if ((idx == "UI_STYLE_ACTIONBAR_TOP") || (idx == "UI_STYLE_ACTIONBAR_BOTTOM")) {

                action.setValue("TOUCHFEEDBACK_MENUBAR");

            } else if (idx == "UI_STYLE_SLIDER") {

                action.setValue("TOUCHFEEDBACK_SLIDER_BUTTON");

            } else if (idx == "UI_STYLE_POPUP") {

                action.setValue("TOUCHFEEDBACK_MENUPOPUP_BUTTON");
            }
        }

        // Button presets built from 4692169 take sort order 45728688 under the same feedback mode,
        // while the value set earlier stays as it is.
        if ((sort == 4692169) && (ThemeManager.getInstance().getFeedbackMode().contentEquals(ThemeManager.feedbackModeAndroidL))) {
            sort = 45728688;
        }

        // Runs after both remaps so that they reach the object. Without it, the remaps would
        // change only the local variable.
        if (action != null) {
            action.setSortOrder(sort);
        }

        // Only slider presets set useObjects, whatever sort code produced them.
        if ((idx == "UI_STYLE_SLIDER") && (action != null)) {
            action.useObjects = true;
        }

        return action;
    }

    /**
     * Both branches build the same style, type 2342474 and width DIMEN_BUTTON_WIDTH_LARGE. Only
     * UI_STYLE_POPUP also sets gravity 19. This method never returns null.
     */
    public static DividerStyle createDivider(int sort, String idx) {

        DividerStyle action = null;

        if (idx == "UI_STYLE_POPUP") {
            action = new DividerStyle();
            action.setStyle("MENUPOPUP_BUTTON_DIVIDER");
            action.setType(2342474);
            action.setWidth("DIMEN_BUTTON_WIDTH_LARGE");
            Color.parseColor("#55000000");
            action.setGravity(19);
        } else {
            action = new DividerStyle();
            action.setStyle("MENUPOPUP_BUTTON_DIVIDER");
            action.setType(2342474);
            action.setWidth("DIMEN_BUTTON_WIDTH_LARGE");
            Color.parseColor("#55000000");
        }

        return action;
    }

    /**
     * Action-bar, slider and info-bar styles each get a PageConfig titled with their background
     * name, fade-in animation timed 200 and fade-out animation timed 100, and sort stored through
     * setCount. Other names, including UI_STYLE_POPUP, yield null.
     */
    public static PageConfig createAnimation(String idx, int sort) {

        PageConfig action = null;

        if ((idx == "UI_STYLE_ACTIONBAR_TOP") || (idx == "UI_STYLE_ACTIONBAR_BOTTOM")) {

            action = new PageConfig();

            // Top and bottom action bars share one branch and differ only in title.
            if (idx == "UI_STYLE_ACTIONBAR_TOP") {
                action.setTitle("MAIN_MENUBAR_TOP");
            } else {
                action.setTitle("MAIN_MENUBAR_BOTTOM");
            }

            action.setTiming(R.anim.anim_fade_in, 200L, R.anim.anim_fade_out, 100L);
            action.setCount(sort);

        } else if (idx == "UI_STYLE_SLIDER") {

            action = new PageConfig();
            action.setTitle("SLIDER_MENUBAR_BACKGROUND");
            // Only the slider preset sets this dimension pair.
            action.setText("DIMEN_MATCH", "DIMEN_WRAP");
            action.setTiming(R.anim.anim_fade_in, 200L, R.anim.anim_fade_out, 100L);
            action.setCount(sort);

        } else if (idx == "UI_STYLE_INFOBAR") {

            action = new PageConfig();
            action.setTitle("INFOBAR_BACKGROUND");
            action.setTiming(R.anim.anim_fade_in, 200L, R.anim.anim_fade_out, 100L);
            action.setCount(sort);
        }

        return action;
    }
}
