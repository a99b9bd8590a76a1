package uk.co.beltavex.androidlibrary.misc;

/**
 * Holds no state; the public constructor passes fixed defaults to a private constructor that
 * stores none of them.
 */
public final class Settings2 {

	public Settings2() {
		this("", "", "0", true, true, false, false, false, false, false, "", "", true, 3, "", null);
	}
	
	private Settings2(String string, String string2, String string3, boolean flag,
			boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7,
			String string4, String string5, boolean flag8, int j, String string6, String object) {
	}
}
