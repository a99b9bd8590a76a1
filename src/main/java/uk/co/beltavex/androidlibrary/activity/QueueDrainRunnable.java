/*
 * Posts each entry of the holder's fieldResults to the bus in list order, removing the head after
 * it is posted, until the list is empty.
 */
package uk.co.beltavex.androidlibrary.activity;

import uk.co.beltavex.androidlibrary.bus.BusProvider;

final class QueueDrainRunnable implements Runnable {

	private AppBaseActivity holder;

	QueueDrainRunnable(
			AppBaseActivity holder) {
		this.holder = holder;
	}

	@Override
	public final void run() {
		while (holder.fieldResults.size() > 0) {
			BusProvider.getBus().post(holder.fieldResults.get(0));
			holder.fieldResults.remove(0);
		}
	}

}
