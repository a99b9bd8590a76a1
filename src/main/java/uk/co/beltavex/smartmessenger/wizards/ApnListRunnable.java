/*
 * Replaces the MMS wizard dialog's progress state with a list of carrier APN configurations to
 * pick from. It hides the info text and progress bar, then adds a top divider and one themed
 * button per entry in carrierConfigs, with dividers only between buttons. Each button carries its
 * DataMap under TAG_CLICK and shares the dialog's clickListener, so the handler can read the
 * chosen settings back. It changes views, so it has to run on the UI thread.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * This runnable tidies up the APN dialog and builds the list of views to pick
 * from
 */
final class ApnListRunnable implements Runnable {

    /**
     * Source of the context, container, text views and carrierConfigs list used to build the
     * buttons.
     */
    private SM_mms_wizard_dialog dialog;

    /**
     * Create a new ApnListRunnable instance
     * 
     * @param dialog
     */
    ApnListRunnable(SM_mms_wizard_dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.titleText.setText("Pick APN settings");
        this.dialog.infoText.setVisibility(View.GONE);
        this.dialog.progressBar.setVisibility(View.GONE);

        View view = new View(this.dialog.context);
        view.setBackgroundColor(Color.parseColor("#22000000"));
        // The view is added before its layout params are read, because getLayoutParams returns
        // null until the view has a parent.
        this.dialog.container.addView(view);
        ThemeManager.getInstance().applyTheme(this.dialog.context, view,
                "DIALOG_DIVIDER");
        // Params are edited in place after theming; the height of 10 is in pixels.
        view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        view.getLayoutParams().height = 10;

        for (int i = 0; i < this.dialog.carrierConfigs.size(); i++) {
            // Carrier button
            Button b = new Button(this.dialog.context);
            this.dialog.container.addView(b);
            ThemeManager.getInstance().applyTheme(this.dialog.context, b,
                    "DIALOG_MESSAGE");
            ThemeManager.getInstance().applyTheme(this.dialog.context, b,
                    "DIALOG_BUTTON");
            b.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            b.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            // Label is name, MMSC, then proxy:port:type, e.g. name "A", mmsc "m", proxy "p", port
            // "80", type "mms" gives "A", "MMSC:m", "p:80:mms" on three lines.
            b.setText(this.dialog.carrierConfigs.get(i).getString("name")
                    + "\nMMSC:"
                    + this.dialog.carrierConfigs.get(i).getString("mmsc")
                    + "\n"
                    + this.dialog.carrierConfigs.get(i).getString("mmsproxy")
                    + ":"
                    + this.dialog.carrierConfigs.get(i).getString("mmsport")
                    + ":"
                    + this.dialog.carrierConfigs.get(i).getString("type"));
            // This tag is what ApnItemClickListener reads back on click.
            b.setTag(R.id.TAG_CLICK, this.dialog.carrierConfigs.get(i));
            b.setOnClickListener(this.dialog.clickListener);

            // Divider view
            if (i < this.dialog.carrierConfigs.size() - 1) {
                View brickView = new View(this.dialog.context);
                brickView.setBackgroundColor(Color.parseColor("#22000000"));
                this.dialog.container.addView(brickView);
                ThemeManager.getInstance().applyTheme(this.dialog.context, brickView,
                        "DIALOG_DIVIDER");
                brickView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                brickView.getLayoutParams().height = 10;
            }
        }
        // The dialog's own button is hidden while the list is shown.
        this.dialog.button.setVisibility(View.GONE);
    }

}
