/*
 * Builds pager pages from a list of FragmentState entries: the page count and titles come from the
 * list, and each page fragment is made by a FragmentFactory from the entry's key and tag name.
 * Pages that already exist can be found in the fragment manager by the tag the pager gives them.
 */
package uk.co.beltavex.androidlibrary.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.dialog.FragmentFactory;
import uk.co.beltavex.androidlibrary.model.FragmentState;

/**
 * Pager adapter for managing fragments
 */
public final class ContactPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private FragmentFactory pageFactory;

    private ArrayList<FragmentState> pages = new ArrayList<FragmentState>();

    /**
     * Constructor
     * @param ctx
     * @param fm
     * @param pages
     * @param asDialog
     */
    public ContactPagerAdapter(final Context ctx, final FragmentManager fm, final ArrayList<FragmentState> pages, final boolean asDialog) {
        super(fm);
        this.fragmentManager = fm;
        this.pageFactory = new FragmentFactory(ctx, asDialog);
        // The caller's list replaces the empty default list, so getCount and getPageTitle read
        // that same list.
        this.pages = pages;
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        return pages.get(position).getStateName();
    }

    /**
     * Find the current fragment from its key and current position
     * @param viewId
     * @param position
     * @return page fragment
     */
    public final Fragment findPageFragment(final int viewId, final int position) {
        return fragmentManager.findFragmentByTag(fragmentTag(viewId, position));
    }

    /**
     * This matches the tag FragmentPagerAdapter gives its fragments when item ids equal positions.
     * View 5 at position 2 is searched as "android:switcher:5:2".
     */
    private static String fragmentTag(final int viewId, final int position) {
        return "android:switcher:" + viewId + ":" + position;
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final Fragment getItem(final int position) {
        return this.createPage(position);
    }

    private Fragment createPage(final int position) {
        FragmentState state = this.pages.get(position);

        // Every page gets 0 and the same fixed state string; only the key and the tag name differ
        // between pages.
        return pageFactory.createFragment(state.getStateKey(), state.getTagName(), 0, ":STATE_DEFUALT");
    }
}
