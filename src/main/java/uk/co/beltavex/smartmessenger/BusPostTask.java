package uk.co.beltavex.smartmessenger;

import uk.co.beltavex.androidlibrary.bus.BusProvider;

/**
 * Posts the given object to the app bus when run. Null data posts nothing.
 */
final class BusPostTask implements Runnable {

	private Object data = null;
	
	BusPostTask(final SM_launch launchActivity, final Object data) {
		
		this.data = data;
	}
	
	@Override
	public final void run() {
		
		if(data != null){ //if the data isn't null, then post the object to the bus
			
			BusProvider.getBus().post(this.data);
		}
	}

}
