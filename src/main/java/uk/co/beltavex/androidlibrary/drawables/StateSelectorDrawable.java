package uk.co.beltavex.androidlibrary.drawables;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;

/**
 * A StateListDrawable whose state drawables each carry their own colour filter. A filter is
 * {colour, filter name}: the colour is a hex value or a SHARED_ key, and the name is one of the
 * FILTER_ modes ThemeManager knows, with MULTIPLY for any other. The first matching entry wins,
 * so the active state has to be added before the default one.
 */
public final class StateSelectorDrawable extends StateListDrawable {
	private final String	themeKey;

	public StateSelectorDrawable(final String themeKey) {
		super();
		this.themeKey = themeKey;
	}

	public final void addActiveState(final int[] states, final Drawable drawable, final String[] filter) {
		addFilteredState(states, drawable, filter);
	}

	public final void addDefaultState(final int[] states, final Drawable drawable, final String[] filter) {
		addFilteredState(states, drawable, filter);
	}

	/**
	 * A null drawable adds no entry. A null filter adds the drawable unfiltered.
	 */
	private void addFilteredState(final int[] states, final Drawable drawable, final String[] filter) {
		if (drawable == null) {
			return;
		}
		if (filter != null) {
			// Both states may come from the same resource. mutate() gives this one its own state,
			// so its filter does not reach the other.
			drawable.mutate();
			drawable.setColorFilter(ThemeManager.getInstance().parseColor(filter[0]), ThemeManager.toPorterDuffMode(filter[1]));
		}
		addState(states, drawable);
	}
}
