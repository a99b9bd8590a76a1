/*
 * For a Weight event, calls the fragment's postEventAsync with EVENT_SET_MASK: and then updates
 * the fragment's selection mask from the event's record.
 */
package uk.co.beltavex.androidlibrary.dialog;

import uk.co.beltavex.androidlibrary.event.Weight;

final class BaseMaskTask implements Runnable {
    private RecordListFragment2 fragment;
    private Weight event;

    BaseMaskTask(RecordListFragment2 fragment, Weight event){
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public final void run() {

        fragment.postEventAsync("EVENT_SET_MASK:");
        fragment.updateSelectionMask(event.record);

    }
}
