// Stand-in for the side-drawer library's Position enum, kept here because the served library's
// other classes have different (non-obfuscated) names from the ones the app calls. Only the
// sides the app uses.
package net.simonvt.menudrawer;

public enum Position {
    LEFT,
    RIGHT
}
