/*
 * Turns one event name into bus posts for a RecordListFragment2. It looks up the entries that the
 * fragment's appData holds for that name in the fragment's current state, and posts each entry to
 * the shared bus. A side-list fragment posts nothing here. While appData is still null, the name
 * is added to pendingTags instead, so it is kept rather than lost.
 */
package uk.co.beltavex.androidlibrary.dialog;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.ErrorMessage;
import uk.co.beltavex.androidlibrary.event.SqlOperation;

final class BaseLoadTask implements Runnable {


    private RecordListFragment2 fragment;
    private String eventName;

    BaseLoadTask(RecordListFragment2 fragment, String taskTag){
        this.fragment = fragment;
        this.eventName = taskTag;

    }

    @Override
    public void run() {

        if (fragment.sideList){

            //list view processes at event listener boundry
        } else if (fragment.appData == null){
            // Nothing is posted on this path; the name only waits in pendingTags.
            fragment.pendingTags.add(eventName);

        } else {

            final ArrayList pendingEvents = new ArrayList();

            if (eventName != null && fragment.appData != null){
                fragment.appData.getStateEntries(eventName, fragment.currentState);

                pendingEvents.addAll(fragment.appData.getStateEntries(eventName, fragment.currentState));
            }

            // No entries for this name and state means there is nothing to post.
            if (pendingEvents.size() == 0){

                return;
            } else {

                // Each entry is posted once, in the order the registry returned it; the branches
                // differ only in which fields are overwritten before posting.
                for (Object msg: pendingEvents){


                    if (msg instanceof ErrorMessage){
                        ErrorMessage errorMessage = (ErrorMessage) msg;
                        // Error messages are stamped with the state they were looked up under, so
                        // a subscriber can tell which UI state raised them.
                        errorMessage.state = fragment.currentState;
                        BusProvider.getBus().post(errorMessage);
                    } else if (msg instanceof SqlOperation){

                        // SqlOperation takes the list config's args as selectionArgs and the
                        // caption as selection.
                        SqlOperation sqlEvent = (SqlOperation) msg;
                        sqlEvent.selectionArgs = fragment.listConfig.getArgNames();
                        sqlEvent.selection = fragment.listConfig.getCaption();
                        BusProvider.getBus().post(sqlEvent);
                    } else {

                        BusProvider.getBus().post(msg);
                    }

                }
            }

        }
    }
}
