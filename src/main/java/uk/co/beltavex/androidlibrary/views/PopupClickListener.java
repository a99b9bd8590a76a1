package uk.co.beltavex.androidlibrary.views;

import android.view.View;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.ClickActions;
import uk.co.beltavex.androidlibrary.event.Popup;
import uk.co.beltavex.androidlibrary.forms.StylePresets;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;

/**
 * Opens a popup for the list editor button with one action per special key. Each action posts
 * the special value for its key when clicked, and the clicked view is the popup target.
 */
final class PopupClickListener implements View.OnClickListener {
    private ListEditorView owner;

    PopupClickListener(ListEditorView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // show a popup with one action per special entry
        Popup e = new Popup();
        e.setId(34734756);
        e.setDimension("DIMEN_150");

        // get the string array
        ArrayList<String> specials = (ArrayList<String>) owner.definition.getSpecialKeys();
        for (String s : specials) {
            new StylePresets(ThemeManager.getInstance());
            ClickActions action = StylePresets.createStyle(346348921, "UI_STYLE_POPUP");
            action.setDescription(s);
            action.setDefaultHandler(owner.definition.getSpecialValueByKey(s));
            e.addAction(action);
        }

        e.anchor = view;
        uk.co.beltavex.androidlibrary.bus.BusProvider.getBus().post(e);
    }
}
