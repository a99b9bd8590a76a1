/*
 * Posts a deferred event to the shared bus when run: a BaseEvent with a non-null payload has the
 * payload posted in its place, any other BaseEvent is posted itself, and a null event does
 * nothing. A non-BaseEvent target makes the cast throw.
 */
package uk.co.beltavex.androidlibrary.activity;

import uk.co.beltavex.androidlibrary.event.BaseEvent;
import uk.co.beltavex.androidlibrary.bus.BusProvider;

final class DeferredPostRunnable implements Runnable {

	private Object target;

	DeferredPostRunnable(
			AppBaseActivity holder,
			Object event) {
		this.target = event;
	}

	@Override
	public final void run() {
		if (target != null) {

			if (((BaseEvent) target).payload != null) {
				// Post it
				BusProvider.getBus().post(((BaseEvent) target).payload);
			} else {
				BusProvider.getBus().post(target);
			}

		}
	}

}
