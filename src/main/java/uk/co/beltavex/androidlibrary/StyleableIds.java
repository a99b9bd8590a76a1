/*
 * Holds two public final arrays of attribute ids, built once in the static initializer when the
 * class is first loaded, alongside thirteen local arrays of the same kind. The ids are stored as
 * raw integers, so the order inside each array is the only index a lookup has.
 */
package uk.co.beltavex.androidlibrary;

public final class StyleableIds
{
  public static final int[] styleableSixth;
  public static final int[] styleableSeventh;

  static {
    int[] styleableFirst = { 2130771974, 2130771975, 2130771976 };

    int[] styleableSecond = { 16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907 };
    int[] styleableThird = { 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986 };

    int[] styleableFourth = { 2130771987, 2130771988 };
    int[] styleableFifth = { 16842948, 16842964, 2130771968, 2130771969, 2130771972, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993 };

    // Each static final field must be assigned exactly once in the static block, so these two are
    // assigned directly and not through a local variable.
    styleableSixth = new int[] { 2130771994, 2130771995, 2130771996, 2130771997, 2130771998 };
    styleableSeventh = new int[] { 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004 };

    int[] styleableEighth = { 16842964, 2130771968, 2130771969, 2130771971, 2130771972, 2130771973, 2130772005 };
    int[] styleableNinth = { 2130772006, 2130772007, 2130772008 };
    int[] styleableTenth = { 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024 };

    int[] styleableEleventh = { 16843037, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029 };
    int[] styleableTwelfth = { 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037 };

    int[] styleableThirteenth = { 16842901, 16842904, 16842964, 2130771971, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048 };

    int[] styleableFourteenth = { 16842964, 2130771971, 2130772049, 2130772050, 2130772051 };

    int[] styleableFifteenth = { 2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057 };
  }
}
