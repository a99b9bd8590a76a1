// Stand-in for the side-drawer library's drawer type enum (MenuDrawer.Type), which the app calls
// by its obfuscated name; no registry serves these names. BEHIND slides the content away from a
// menu lying under it; OVERLAY slides the menu in over the content.
package net.simonvt.menudrawer;

public enum o {
    BEHIND,
    OVERLAY
}
