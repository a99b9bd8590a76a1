/*
 * Positions the indicator strip on global layout: its top margin is the WindowModeManager inset
 * for the registry name once this pager's registry entry is ready, and zero before. Only the first
 * pass applies the params, pads the pager by the indicator height when not ready, and posts a
 * LayoutEvent with state -1 and that height.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import uk.co.beltavex.androidlibrary.activity.WindowModeManager;
import uk.co.beltavex.androidlibrary.event.LayoutEvent;
import uk.co.beltavex.androidlibrary.bus.BusProvider;

final class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private PagerFragment owner;

	PagerLayoutListener(PagerFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onGlobalLayout() {
		int windowInset = WindowModeManager.getInstance().topInsetOf(
				owner.appData.getName());

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) owner.titleIndicator
				.getLayoutParams();
		params.setMargins(
				0,
				!owner.appData.findFragment(owner.tag).ready ? 0 : windowInset,
				0, 0);
		if (!owner.layoutApplied) {
			owner.titleIndicator.setLayoutParams(params);
			if (!owner.appData.findFragment(owner.tag).ready) owner.viewPager.setPadding(0, owner.titleIndicator.getHeight(), 0, 0);	
			LayoutEvent e = new LayoutEvent();
			e.state = -1;
			e.height = owner.titleIndicator.getHeight();
			BusProvider.getBus().post(e);
		}
		owner.layoutApplied = true;
	}

}
