/*
 * Hides or shows one view given at construction; the context argument is not kept.
 */
package uk.co.beltavex.androidlibrary.bus;

import android.content.Context;
import android.view.View;

public final class ViewVisibility {

    private View view;

    public ViewVisibility(Context context, View partnerView) {
        view = partnerView;
    }

    public final void hide() {
        // GONE also frees the view's layout space, unlike INVISIBLE; invalidate requests a redraw.
        this.view.setVisibility(View.GONE);
        this.view.invalidate();
    }

    public final void show() {
        this.view.setVisibility(View.VISIBLE);
        this.view.invalidate();
    }

}
