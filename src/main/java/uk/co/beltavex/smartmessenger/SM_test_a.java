/*
 * Sets up a window that draws under translucent status and navigation bars, with a red status bar.
 * It then attaches an overlay MenuDrawer sliding in from the right. Both the drawer menu and the
 * main content are plain colored views filling their parent.
 */
package uk.co.beltavex.smartmessenger;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class SM_test_a extends FragmentActivity {

	private MenuDrawer mMenuDrawer;

	/**
	 * setStatusBarColor exists only from Lollipop, so the annotation marks this method as needing
	 * that API level.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	// These parameters replace the window's attributes, letting the layout extend into the status
	// and navigation bar areas, which are made translucent.
	WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	this.getWindow().setAttributes(params);
	
	
	
	
	// The ARGB value 0xffff0000 is opaque red.
	this.getWindow().setStatusBarColor(0xffff0000);
	
	mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.RIGHT); 

	View menu1 = new View(this);
	menu1.setBackgroundColor(Color.parseColor("#445588"));
	menu1.setLayoutParams(new android.view.ViewGroup.LayoutParams(
			android.view.ViewGroup.LayoutParams.MATCH_PARENT,
			android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	
	mMenuDrawer.setMenuView(menu1);

	
	View menu2 = new View(this);
	menu2.setBackgroundColor(Color.parseColor("#994455"));
	menu2.setLayoutParams(new android.view.ViewGroup.LayoutParams(
			android.view.ViewGroup.LayoutParams.MATCH_PARENT,
			android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	
	mMenuDrawer.setContentView(menu2);
	
	// The width of the drawer's menu panel is set here; the content view keeps the full window.
	mMenuDrawer.setMenuSize(600);
	
	

	
	
	}
	
}
