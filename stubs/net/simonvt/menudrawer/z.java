// Stand-in for the side-drawer library's overlay drawer, which the app calls by its obfuscated
// name; no registry serves these names. The drawer MenuDrawer.a(...) gives for o.OVERLAY: the menu
// slides in over the content. Everything is in MenuDrawer.
package net.simonvt.menudrawer;

import android.content.Context;

public class z extends q {

    z(Context context, u position) {
        super(context, position, true);
    }
}
