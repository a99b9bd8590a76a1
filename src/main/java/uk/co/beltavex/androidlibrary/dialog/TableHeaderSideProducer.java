/*
 * Side variant of RecordListFragment2 that refreshes on matching RefreshEvents and produces the
 * DefaultContainer from getPendingState, which Otto delivers to each subscriber of that type when
 * it registers.
 */
package uk.co.beltavex.androidlibrary.dialog;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import uk.co.beltavex.androidlibrary.event.DefaultContainer;
import uk.co.beltavex.androidlibrary.event.RefreshEvent;

public final class TableHeaderSideProducer extends RecordListFragment2 {


    @Override
    @Subscribe
    public void invalidateData(RefreshEvent event){
        refreshIfMatching(event);
    }


    @Produce
    public DefaultContainer produceTableHeaderInfoSide(){

        return getPendingState();
    }
}
