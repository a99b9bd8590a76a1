// Stand-in for the side-drawer library's MenuDrawer, which the app calls by its obfuscated
// (ProGuard) member names; no registry serves these names, and the served library's public
// names differ. A small working drawer: a FrameLayout holding a content container and a menu
// container at the left or right side. Opening and closing are done by calls (no touch dragging):
// a BEHIND drawer (q) slides the content away from the menu lying under it, an OVERLAY drawer (z)
// slides the menu in over the content.
package net.simonvt.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuDrawer extends FrameLayout {

    private final u position;
    private final boolean overlay;
    private final FrameLayout contentContainer;
    private final FrameLayout menuContainer;

    private int menuSize;
    private boolean menuVisible;
    private Drawable dropShadow;
    private boolean dropShadowEnabled;
    private int dropShadowSize;
    private int maxAnimationDuration = 600;

    MenuDrawer(Context context, u position, boolean overlay) {
        super(context);
        this.position = position;
        this.overlay = overlay;
        this.menuSize = (int) (240 * getResources().getDisplayMetrics().density);

        contentContainer = new FrameLayout(context);
        menuContainer = new FrameLayout(context);
        LayoutParams menuParams = new LayoutParams(menuSize, LayoutParams.MATCH_PARENT,
                position == u.LEFT ? Gravity.LEFT : Gravity.RIGHT);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (overlay) {
            addView(contentContainer, contentParams);
            addView(menuContainer, menuParams);
        } else {
            addView(menuContainer, menuParams);
            addView(contentContainer, contentParams);
        }
        menuContainer.setVisibility(INVISIBLE);
        movingView().setTranslationX(closedOffset());
    }

    /**
     * Attaches a drawer to the activity: the drawer becomes the activity's content view and the
     * views already set as content move into its content container. OVERLAY gives a z, BEHIND a q.
     */
    public static MenuDrawer a(Activity activity, o type, u position) {
        MenuDrawer drawer = type == o.OVERLAY ? new z(activity, position) : new q(activity, position);

        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        List<View> oldContent = new ArrayList<View>();
        for (int i = 0; i < contentParent.getChildCount(); i++) {
            oldContent.add(contentParent.getChildAt(i));
        }
        contentParent.removeAllViews();

        activity.setContentView(drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (View view : oldContent) {
            drawer.contentContainer.addView(view, view.getLayoutParams());
        }
        return drawer;
    }

    /** Inflates a content layout into the content container, replacing what it held. */
    public void j(int layoutResId) {
        contentContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
    }

    /** Inflates a menu layout into the menu container, replacing what it held. */
    public void i(int layoutResId) {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
    }

    /** Sets the content view. */
    public void a(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    /** Sets the menu view. */
    public void b(View view) {
        menuContainer.removeAllViews();
        menuContainer.addView(view);
    }

    /** Sets the menu width in pixels. */
    public void a(int size) {
        menuSize = size;
        ViewGroup.LayoutParams params = menuContainer.getLayoutParams();
        params.width = size;
        menuContainer.setLayoutParams(params);
        movingView().animate().cancel();
        movingView().setTranslationX(menuVisible ? openOffset() : closedOffset());
        invalidate();
    }

    /** Sets the drop shadow drawn along the edge between the menu and the content. */
    public void a(Drawable drawable) {
        dropShadow = drawable;
        invalidate();
    }

    /** Enables or disables the drop shadow. */
    public void c(boolean enabled) {
        dropShadowEnabled = enabled;
        invalidate();
    }

    /** Sets the drop shadow width in pixels. */
    public void f(int size) {
        dropShadowSize = size;
        invalidate();
    }

    /** Sets the duration in ms of a full open or close animation. */
    public void g(int duration) {
        maxAnimationDuration = duration;
    }

    /** Sets the touch mode (1 bezel, 2 full screen); ignored, touch dragging is not done. */
    public void b(int mode) {
    }

    /** Sets the touch bezel size in pixels; ignored, touch dragging is not done. */
    public void c(int size) {
    }

    /** Returns whether the menu is open (or opening). */
    public boolean a() {
        return menuVisible;
    }

    /** Opens the menu. */
    public void a(boolean animate) {
        move(true, animate);
    }

    /** Closes the menu. */
    public void b(boolean animate) {
        move(false, animate);
    }

    /** Closes the menu with an animation. */
    public void n() {
        b(true);
    }

    /** Returns the content container. */
    public ViewGroup q() {
        return contentContainer;
    }

    /** Returns the menu container. */
    public ViewGroup r() {
        return menuContainer;
    }

    private View movingView() {
        return overlay ? menuContainer : contentContainer;
    }

    private float openOffset() {
        if (overlay) {
            return 0;
        }
        return position == u.LEFT ? menuSize : -menuSize;
    }

    private float closedOffset() {
        if (!overlay) {
            return 0;
        }
        return position == u.LEFT ? -menuSize : menuSize;
    }

    private void move(boolean open, boolean animate) {
        menuVisible = open;
        View moving = movingView();
        float target = open ? openOffset() : closedOffset();
        moving.animate().cancel();
        if (open) {
            menuContainer.setVisibility(VISIBLE);
        }
        float distance = Math.abs(target - moving.getTranslationX());
        if (animate && menuSize > 0 && distance > 0) {
            moving.animate()
                    .translationX(target)
                    .setDuration((long) (maxAnimationDuration * Math.min(1f, distance / menuSize)))
                    .setUpdateListener(animation -> invalidate())
                    .withEndAction(this::moveEnded);
        } else {
            moving.setTranslationX(target);
            moveEnded();
        }
    }

    private void moveEnded() {
        if (!menuVisible) {
            menuContainer.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!dropShadowEnabled || dropShadow == null || dropShadowSize <= 0
                || menuContainer.getVisibility() != VISIBLE) {
            return;
        }
        // The shadow lies on the moving view's edge that faces the other container, outside it.
        View moving = movingView();
        boolean rightEdge = overlay == (position == u.LEFT);
        int edge = (rightEdge ? moving.getRight() : moving.getLeft()) + (int) moving.getTranslationX();
        int left = rightEdge ? edge : edge - dropShadowSize;
        dropShadow.setBounds(left, 0, left + dropShadowSize, getHeight());
        dropShadow.draw(canvas);
    }
}
