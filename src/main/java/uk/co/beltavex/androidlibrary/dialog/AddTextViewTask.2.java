package uk.co.beltavex.androidlibrary.dialog;

import android.graphics.Color;
import android.widget.TextView;

final class AddTextViewTask implements Runnable {
    private MmsSetupFragment wizard;
    private String           text;

    AddTextViewTask(MmsSetupFragment wizard, String text) {
        this.wizard = wizard;
        this.text = text;
    }

    @Override
    public final void run() {
        // Each run replaces the infoView reference without removing the earlier view, so repeated
        // runs stack messages in contentLayout.
        wizard.infoView = new TextView(wizard.getActivity());
        wizard.infoView.setTextColor(Color.WHITE);
        wizard.infoView.setText(text);
        wizard.contentLayout.addView(wizard.infoView);
    }
}
