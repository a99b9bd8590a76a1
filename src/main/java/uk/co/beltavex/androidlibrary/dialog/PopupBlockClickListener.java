package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.ActionEvent;
import uk.co.beltavex.androidlibrary.event.Toast2;

/**
 * on click , return the 'result' via the bus if required. so far as android user input,
 * the result if just blocking them from interacting with the background over the window only
 *
 */
final class PopupBlockClickListener
        implements
            android.view.View.OnClickListener {
/** the parent */
private PopupFragment	owner;

PopupBlockClickListener(PopupFragment owner) {
    super();
    this.owner = owner;
}

@SuppressWarnings("synthetic-access")
@Override
public void onClick(View v) {
    // The payload is posted only while a block is set and its flag is true. Toast2 and ActionEvent
    // payloads get type 2 first, and the same object is posted on every tap.
    if ((owner.clickBlock != null) && (owner.clickBlock.flag)) {
        if (owner.clickBlock.payload != null) {
            if (owner.clickBlock.payload instanceof Toast2) {
                ((Toast2) owner.clickBlock.payload).type = 2;
            } else {
                if (owner.clickBlock.payload instanceof ActionEvent) {
                    ((ActionEvent) owner.clickBlock.payload).state = 2;
                }
            }
            BusProvider.getBus().post(owner.clickBlock.payload);
        }
    }
}
};
