// Stand-in for the side-drawer library's drawer position enum, which the app calls by its
// obfuscated name; no registry serves these names. Only the sides the app uses.
package net.simonvt.menudrawer;

public enum u {
    LEFT,
    RIGHT
}
