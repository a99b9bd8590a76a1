// Stand-in for the side-drawer library's sliding drawer, which the app calls by its obfuscated
// name; no registry serves these names. The drawer MenuDrawer.a(...) gives for o.BEHIND: the menu
// lies under the content, which slides aside to show it. Everything is in MenuDrawer.
package net.simonvt.menudrawer;

import android.content.Context;

public class q extends MenuDrawer {

    q(Context context, u position) {
        this(context, position, false);
    }

    q(Context context, u position, boolean overlay) {
        super(context, position, overlay);
    }
}
