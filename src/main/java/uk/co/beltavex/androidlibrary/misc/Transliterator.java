package uk.co.beltavex.androidlibrary.misc;

public final class Transliterator {
	
	/*
	 * Greek characters first, then accented Latin characters.
	 * Each character in sourceChars is replaced by the character at the same
	 * position in targetChars; the final sigma is mapped like sigma.
	 */
	
	private static String sourceChars = "αβγδεζηθικλμνξοπρσςτυφχψω" +
		"άέήίόύώϊϋΐΰ" + "ΑΒΕΖΗΙΚΜΝΟΡΤΥΧ" + "ΆΈΉΊΌΏΪΫ" +
		"ŰűŐőąćęłńśźżĄĆĘŁŃŚŹŻÀÂÃÈÊÌÎÒÕÙÛâãêîõúûçěščřžďťňáíéóýůĚŠČŘŽĎŤŇÁÉÍÓÝÚŮŕĺľôŔĹĽÔÏïëË"; 
	private static String targetChars = "AB\u0393\u0394EZH\u0398IK\u039BMN\u039eO\u03A0P\u03A3\u03A3TY\u03A6X\u03A8\u03A9" +
		"AEHIOY\u03A9IYIY" + 
		"ABEZHIKMNOPTYX" + 
		"AEHIO\u03A9IY" + 
		"\u00DC\u00FC\u00D6\u00F6" + 
		"acelnszzACELNSZZ" + 
		"AAAEEIIOOUUaaeiou" + 
		"ucescrzdtn" + 
		"aieoyuESCRZDTN" + 
		"AEIOYUUrlloRLLOIieE";

	  public static String transliterate(String str) {
		int i = 0;
		for (i=0; i<sourceChars.length(); i++) str = str.replaceAll(sourceChars.substring(i, i+1), targetChars.substring(i, i+1));
		return str;
	}
}
