/*
 * Rebuilds the wizard's content area as an APN picker. It clears the area, hides progress, and
 * turns the cancel button into a picker cancel. Then it adds one full-width button for each entry
 * in apnResults, with dividers between them. Each button carries its DataMap under TAG_CLICK and
 * uses the wizard's shared click handler. It touches views, so it must run on the UI thread.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

final class ShowApnPickerTask implements Runnable {
    private MmsSetupFragment wizard;

    ShowApnPickerTask(MmsSetupFragment wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void run() {
        this.wizard.contentLayout.removeAllViews();
        this.wizard.subTitleView.setText("Pick APN settings");
        this.wizard.progressBar.setVisibility(View.GONE);
        this.wizard.contentLayout.setBackgroundColor(Color.parseColor("#44000000"));
        this.wizard.cancelButton.setText("Cancel");
        this.wizard.cancelButton.setOnClickListener(new CancelApnPickerClickListener(this));
        View divider = new View(this.wizard.context);
        divider.setBackgroundColor(Color.WHITE);
        this.wizard.contentLayout.addView(divider);
        ThemeManager.getInstance().applyTheme(this.wizard.context, divider, "DIALOG_DIVIDER");
        // The layout params come from addView, so each view is added before it is sized. -1 is
        // MATCH_PARENT, and the height is 2 pixels.
        divider.getLayoutParams().width = -1;
        divider.getLayoutParams().height = 2;
        for (int i = 0; i < this.wizard.apnResults.size(); i++) {
            Button button = new Button(this.wizard.context);
            this.wizard.contentLayout.addView(button);
            ThemeManager.getInstance().applyTheme(this.wizard.context, button, "DIALOG_MESSAGE");
            ThemeManager.getInstance().applyTheme(this.wizard.context, button, "DIALOG_BUTTON");
            button.getLayoutParams().width = -1;
            button.getLayoutParams().height = -2;
            // For example, name N, mmsc M, proxy P, port 80 and type mms give the text
            // "N\nMMSC:M\nP:80:mms".
            button.setText(this.wizard.apnResults.get(i).getString("name") + "\nMMSC:"
                    + this.wizard.apnResults.get(i).getString("mmsc") + "\n"
                    + this.wizard.apnResults.get(i).getString("mmsproxy")
                    + ":" + this.wizard.apnResults.get(i).getString("mmsport")
                    + ":" + this.wizard.apnResults.get(i).getString("type"));
            button.setTag(R.id.TAG_CLICK, this.wizard.apnResults.get(i));
            button.setOnClickListener(this.wizard.clickHandler);
            // For 3 APNs, indexes 0 and 1 get a divider after them and index 2 does not. With no
            // results, only the top divider shows.
            if (i < this.wizard.apnResults.size() - 1) {
                divider = new View(this.wizard.context);
                divider.setBackgroundColor(Color.parseColor("#ffffff"));
                this.wizard.contentLayout.addView(divider);
                ThemeManager.getInstance().applyTheme(this.wizard.context, divider, "DIALOG_DIVIDER");
                divider.getLayoutParams().width = -1;
                divider.getLayoutParams().height = 2;
            }
        }
    }
}
