/*
 * Hands each page selection to PagerFragment, storing the position in pageIndex before selectPage
 * shows it and posts a PageSelectEvent.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;

final class PagerPageListener extends SimpleOnPageChangeListener {

	private PagerFragment owner;

	PagerPageListener(PagerFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageSelected(int position) {
		owner.pageIndex = position;
		owner.selectPage();
	}

}
