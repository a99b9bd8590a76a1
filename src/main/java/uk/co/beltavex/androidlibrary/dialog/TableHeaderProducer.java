/*
 * Subclass of RecordListFragment2 that refreshes on matching RefreshEvents and, as an Otto
 * producer, gives each new Container subscriber the Container from getViewSettings.
 */
package uk.co.beltavex.androidlibrary.dialog;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import uk.co.beltavex.androidlibrary.event.Container;
import uk.co.beltavex.androidlibrary.event.RefreshEvent;

public final class TableHeaderProducer extends RecordListFragment2 {

    @Override
    @Subscribe
    public void invalidateData(RefreshEvent event){
        refreshIfMatching(event);
    }


    @Produce
    public Container produceTableHeaderInfo(){

        return getViewSettings();
    }
}
