package uk.co.beltavex.androidlibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import uk.co.beltavex.ads.AdsFragment;

/**
 * Builds the screen fragments named by a FRAGMENT_TYPE_* name and places them in their
 * containers. Every fragment gets the same arguments: TAG (its state key), STATE, ISWINDOW,
 * PARENTVIEWID (the container) and STATEINDEX.
 */
public final class FragmentFactory {

	private Context context;
	private boolean isWindow;

	public FragmentFactory(Context context, boolean isWindow) {
		this.context = context;
		this.isWindow = isWindow;
	}

	/**
	 * Returns null for a type with no fragment class here.
	 */
	public final Fragment createFragment(String tag, String type, int containerId, String state) {
		Bundle args = new Bundle();
		args.putString("TAG", tag);
		args.putString("STATE", state);
		args.putBoolean("ISWINDOW", isWindow);
		args.putInt("PARENTVIEWID", containerId);
		args.putInt("STATEINDEX", 0);

		Fragment fragment = null;
		if (type.equals("FRAGMENT_TYPE_MENU")) {
			fragment = ScreenFragment.newInstance(args);
		} else if (type.equals("FRAGMENT_TYPE_FRAGMENTPAGER")) {
			fragment = PagerFragment.newInstance(args);
		} else if (type.equals("FRAGMENT_TYPE_EDITOR")) {
			fragment = EditorFragment.newInstance(args);
		} else if (type.equals("FRAGMENT_TYPE_LISTVIEW_CURSOR") || type.equals("FRAGMENT_TYPE_LISTVIEW_CURSOR_SIDE")) {
			fragment = RecordListFragment2.newInstance(args);
		} else if (type.equals("FRAGMENT_TYPE_LISTVIEW_REMOTE")) {
			// a list the web service answers, loaded through intent_service_getdata
			fragment = RecordListFragment.newInstance(args);
		} else if (type.equals("FRAGMENT_TYPE_CHATBAR")) {
			fragment = ChatFragment.newInstance(args);
		} else if (type.equals("FRAGMENT_TYPE_MMS_WIZARD")) {
			fragment = MmsSetupFragment.newInstance(args);
		} else if (type.equals("FRAGMENT_TYPE_ADS")) {
			fragment = AdsFragment.newInstance(args);
		}
		return fragment;
	}

	public final void addFragment(FragmentTransaction transaction, String tag, String type, int containerId, String state) {
		Fragment fragment = createFragment(tag, type, containerId, state);
		if (fragment != null) {
			transaction.add(containerId, fragment, tag);
		}
	}

	public final void replaceFragment(FragmentTransaction transaction, String tag, String type, int containerId, String state) {
		Fragment fragment = createFragment(tag, type, containerId, state);
		if (fragment != null) {
			transaction.replace(containerId, fragment, tag);
		}
	}
}
