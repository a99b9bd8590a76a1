/*
 * Runs on the new thread that RecordListFragment.dispatchEventAsync starts, and turns one event
 * name into bus posts. If the fragment uses the side layout, it does nothing. If no data provider
 * is bound yet, the name goes into pendingEvents, which bindDataProvider later dispatches again,
 * oldest first. Otherwise each provider entry for the name in the fragment's current state is
 * posted. SQL operations first take the config's arg names and caption.
 */
package uk.co.beltavex.androidlibrary.dialog;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.ErrorMessage;
import uk.co.beltavex.androidlibrary.event.SqlOperation;

final class FragmentLoadTask implements Runnable {


    private RecordListFragment fragment;
    private String eventName;

    FragmentLoadTask(RecordListFragment fragment, String taskTag){
        this.fragment = fragment;
        this.eventName = taskTag;

    }

    @Override
    public void run() {

        if (fragment.sideLayout){

            //list view processes at event listener boundry
        } else if (fragment.dataProvider == null){
            // The name is only queued here; it is posted once bindDataProvider has set
            // dataProvider and dispatches the name again.
            fragment.pendingEvents.add(eventName);

        } else {

            final ArrayList pendingEvents = new ArrayList();

            if (eventName != null && fragment.dataProvider != null){
                fragment.dataProvider.getStateEntries(eventName, fragment.state);

                pendingEvents.addAll(fragment.dataProvider.getStateEntries(eventName, fragment.state));
            }

            if (pendingEvents.size() == 0){

                return;
            } else {

                for (Object msg: pendingEvents){


                    if (msg instanceof ErrorMessage){
                        ErrorMessage errorMessage = (ErrorMessage) msg;
                        // Unlike in BaseLoadTask, error messages are posted without setting their
                        // state.
                        BusProvider.getBus().post(errorMessage);
                    } else if (msg instanceof SqlOperation){

                        // SqlOperation takes the current config args as selectionArgs and the
                        // caption as selection.
                        SqlOperation sqlEvent = (SqlOperation) msg;
                        sqlEvent.selectionArgs = fragment.config.getArgNames();
                        sqlEvent.selection = fragment.config.getCaption();
                        BusProvider.getBus().post(sqlEvent);
                    } else {

                        BusProvider.getBus().post(msg);
                    }

                }
            }

        }
    }
}
