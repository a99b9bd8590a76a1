/*
 * Posted with a delay by RecordListFragment.receiveTableEvent; when run, it dispatches
 * EVENT_SET_MASK: through the fragment's background load path.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class MaskDelayTask implements Runnable {
    private RecordListFragment fragment;

    MaskDelayTask(RecordListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void run() {

        fragment.dispatchEventAsync("EVENT_SET_MASK:");

    }
}
