/*
 * Shows a set of child pages in a ViewPager with a TitlePageIndicator, built only after registry
 * data arrives on the event bus. onCreate reads the TAG, STATE and ISWINDOW arguments, and
 * onCreateView creates the root FrameLayout and pager. The first accepted registry event runs
 * setupPager, which styles the indicator and attaches the adapter. Edited values gather in record
 * and mergedRecord, from Link events and from EditorFragment pages, and record is written to and
 * read back from the saved-state bundle.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Random;

import uk.co.beltavex.androidlibrary.adapter.ContactPagerAdapter;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.androidlibrary.event.ApnPickerCancelEvent;
import uk.co.beltavex.androidlibrary.event.Flag;
import uk.co.beltavex.androidlibrary.event.Link;
import uk.co.beltavex.androidlibrary.event.Named;
import uk.co.beltavex.androidlibrary.event.PageSelectEvent;
import uk.co.beltavex.androidlibrary.event.RecordRestoreEvent;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.FragmentState;
import uk.co.beltavex.androidlibrary.model.RegistryHolder;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

public final class PagerFragment extends Fragment {
	/**
	 * Stays null until the first accepted registry event; setupPager, the action handler and both
	 * listeners read it after that.
	 */
	FragmentRegistry appData;
	/**
	 * Created on first use; record collects each page's current values and mergedRecord each
	 * page's original values, both through SqlUtils.merge.
	 */
	private DataMap			record, mergedRecord;
	
	TitlePageIndicator 		titleIndicator;
	ViewPager 				viewPager;
	private ContactPagerAdapter pagerAdapter;
	
	private FrameLayout 	rootLayout;
	
	private Context 		context;
	private Activity 		activity;
	
	private Bundle 			arguments;
	/**
	 * Keys this pager in the registry and filters Link and ActionEvent2 events; stays null when no
	 * arguments are given.
	 */
	String 					tag;
	/**
	 * Used with tag to look up a slot size; replaced by the STATE argument when present and by
	 * Named events.
	 */
	private String 			state=":STATE_DEFUALT";
	
	private ArrayList<FragmentState> pages=new ArrayList<FragmentState>();
	/**
	 * Set by PagerLayoutListener after its first pass so the indicator params, pager padding and
	 * LayoutEvent are applied once.
	 */
	boolean 				layoutApplied=false;
	
	/**
	 * Page to show: 0 at first, read from the saved bundle on restore and set by PagerPageListener
	 * on each selection.
	 */
	int 					pageIndex=0;
	
	private boolean 		restored=false;
	
	private SqlUtils 		recordMerger;
	private boolean 		isWindow;
	

	public PagerFragment() {
		new DataMap();
	}

	public static PagerFragment newInstance(Bundle args) {
		PagerFragment fragment = new PagerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		arguments = getArguments();
		if (arguments != null) {
			tag = arguments.getString("TAG");
			state=arguments.getString("STATE", state);
			isWindow=arguments.getBoolean("ISWINDOW");
		}
	}

	/**
	 * Accepted only for non-window pagers and only once; later registry posts are ignored so the
	 * pager is never built twice.
	 */
	@Subscribe
	public void receiveAppData(FragmentRegistry args) {
		if (!isWindow) if (appData==null) {
			appData = args;
			setupPager();
		}
	}

	@Subscribe
	public void receiveAppData(RegistryHolder holder) {
		if (isWindow) if (appData==null) {
			appData = holder.registry;
			setupPager();
		}
	}

	@Subscribe
	public void receiveData(Link args) {
		if (tag != null && tag.contentEquals(args.subtitle)) {
			mergeRecords(args.secondary, args.tertiary);	
		}
	}

	/**
	 * Folds the first map into record and the second into mergedRecord, creating both on first
	 * use.
	 */
	private void mergeRecords(DataMap args, DataMap args2) {
		if (record==null) record = new DataMap();
		if (mergedRecord==null) mergedRecord = new DataMap();
		if (recordMerger==null) recordMerger = new SqlUtils(getActivity());
		record = SqlUtils.merge(record, args);
		mergedRecord = SqlUtils.merge(mergedRecord, args2);
	}

	/**
	 * Walks every adapter position, finds each live page by the pager id and index, and merges the
	 * current and original records of each EditorFragment; pages not yet created come back null
	 * and other fragment types are skipped.
	 */
	private void collectPageRecords() {
		if (recordMerger == null)
			recordMerger = new SqlUtils(getActivity());
		if (record == null)
			record = new DataMap();
		if (mergedRecord == null)
			mergedRecord = new DataMap();
		if (pagerAdapter != null) {
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				Fragment f = pagerAdapter.findPageFragment(viewPager.getId(), i);
				if (f != null) {
					if (f instanceof EditorFragment) {
						DataMap pageRecord = ((EditorFragment) f).getRecord();
						if (pageRecord != null) {
							record = SqlUtils.merge(record, pageRecord);
						}
						DataMap pageOriginal = ((EditorFragment) f).getOriginalRecord();
						if (pageOriginal!=null) mergedRecord = SqlUtils.merge(mergedRecord, pageOriginal);
					}
				}
			}
		}
	}

	@Subscribe
	public void receiveAction(ActionEvent2 event) {
		// A null target reaches every pager; otherwise the tag must equal the target or start with
		// it, so target "edit" matches tags "edit" and "editor" but not "myedit".
		if (event.target == null || (tag != null && (event.target.contentEquals(tag)
				|| tag.startsWith(event.target)))) {
			if (event.action.equals("PAGER_INDEX")) {
				viewPager.setCurrentItem(event.index);
			}
			else {
				if (event.action.equals("EDITOR_RECORD_SET_MERGE")) {
				
				}
				else {
					if (event.action.equals("EDITOR_RECORD_SAVE")) {
						// Needs the registry loaded and flagged as having a pager; before the
						// registry arrives the action is dropped.
						if (appData != null && appData.hasPager) saveRecord();
					}
					else {
						if (event.action.equals("PREFRENCES_RECORD_SAVE")) {
							if (appData != null && appData.hasPager) saveAndPublish();
						}
					}
				}
			}
		}
	}

	/**
	 * Only refreshes record and mergedRecord from the pages; nothing is stored or posted here.
	 */
	private void saveRecord() {
		collectPageRecords();
	}

	/**
	 * Collects first so the stored record includes the latest page edits, stores it with
	 * SecurePreferences.putPurchase, then posts an ApnPickerCancelEvent.
	 */
	private void saveAndPublish() {
		collectPageRecords();
		SecurePreferences.getInstance().putPurchase(record);
		Flag flag = new Flag();
		BusProvider.getBus().post(new ApnPickerCancelEvent());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (activity == null)
			activity = getActivity();
		if (context == null)
			context = getActivity();

		rootLayout = new FrameLayout(getActivity().getApplicationContext());
		viewPager = new ViewPager(getActivity().getApplicationContext());
		viewPager.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The pager gets a random id in 0..9999998, seeded from the clock, or keeps its saved id
		// when restored. findPageFragment relies on this same id to locate pages.
		Random ran = new Random(System.currentTimeMillis());
		viewPager.setId(savedInstanceState != null && savedInstanceState.containsKey("_pagerId")
				? savedInstanceState.getInt("_pagerId") : ran.nextInt(9999999));
		rootLayout.addView(viewPager);

		// onActivityCreated calls restoreState again with the same bundle, so a saved record is
		// parsed and a RecordRestoreEvent posted from both calls.
		if (savedInstanceState != null) restoreState(savedInstanceState);
		
		rootLayout.setPadding(0, 0, 0, 0);
		return rootLayout;

	}
	
	@Subscribe
	public void receiveState(Named args) {
		if (state!=args.getName()) {
			state=args.getName();
		}
	}
	
	@Override
	public void onResume() {
		// Registration here and removal in onPause limit event delivery to the resumed period.
		BusProvider.getBus().register(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		BusProvider.getBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState!=null) restoreState(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pages and the indicator must exist before setupAdapter, which attaches both to the pager.
	 * The menu is set only when record's JSON is longer than two characters, so {} is skipped
	 * while {"a":1} (seven characters) is passed on.
	 */
	private void setupPager() { 
		if (record!=null) if (record.toJsonObject().length()>2) appData.setMenu(record);
			
		pages = appData.findFragment(tag).getChildren();
		
		setupIndicator();

		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values; the root layout params change
		// only when the registry has a slot for tag and state, given as width then height.
		Integer vals[] = { -1, -2 };
		if (appData.hasSlot(tag, state)) {
			vals = appData.getSlot(tag, state);
			rootLayout.setLayoutParams(new FrameLayout.LayoutParams(vals[0], vals[1]));
		}

		setupAdapter();
	}

	/**
	 * Each style attribute takes the registry value when it has one and otherwise the theme value
	 * under the same key. The indicator is added after the pager, so the FrameLayout draws it over
	 * the pages.
	 */
	private void setupIndicator() {
		titleIndicator = new TitlePageIndicator(getActivity());
		ThemeManager.getInstance().applyBackground(getActivity(), titleIndicator, "PAGER_BACKGROUND");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		titleIndicator.setLayoutParams(params);
		rootLayout.addView(titleIndicator);
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new PagerLayoutListener(this));
		

		if (appData.getValue("PAGER_TEXT_SIZE")!=null) {
			titleIndicator.setTextSize(ThemeManager.getInstance().getDimensionOrZero(appData.getValue("PAGER_TEXT_SIZE")));
			
		}
		else titleIndicator.setTextSize(ThemeManager.getInstance().resolveDimension("PAGER_TEXT_SIZE"));
		
		if (appData.getValue("PAGER_TEXTCOLOR_SELECTED")!=null) {
			titleIndicator.setSelectedColor(ThemeManager.getInstance().parseColor(appData.getValue("PAGER_TEXTCOLOR_SELECTED")));
		}
		else titleIndicator.setSelectedColor(ThemeManager.getInstance().getColor("PAGER_TEXTCOLOR_SELECTED"));
		
		if (appData.getValue("PAGER_TEXTCOLOR_UNSELECTED")!=null) {
			titleIndicator.setTextColor(ThemeManager.getInstance().parseColor(appData.getValue("PAGER_TEXTCOLOR_UNSELECTED")));
		}
		else titleIndicator.setTextColor(ThemeManager.getInstance().getColor("PAGER_TEXTCOLOR_UNSELECTED"));

		
		if (appData.getValue("PAGER_LINE_COLOR")!=null) {
			titleIndicator.setFooterColor(ThemeManager.getInstance().parseColor(appData.getValue("PAGER_LINE_COLOR")));
		}
		else titleIndicator.setFooterColor(ThemeManager.getInstance().getColor("PAGER_LINE_COLOR"));
		
		if (appData.getValue("PAGER_STYLE_LINE_HEIGHT")!=null) {
			titleIndicator.setFooterLineHeight(ThemeManager.getInstance().resolveDimension(appData.getValue("PAGER_STYLE_LINE_HEIGHT")));
		}
		else titleIndicator.setFooterLineHeight(ThemeManager.getInstance().resolveDimension("PAGER_STYLE_LINE_HEIGHT"));
		
		if (appData.getValue("PAGER_STYLE_INDICATOR_PADDING")!=null) {
			titleIndicator.setFooterIndicatorPadding(ThemeManager.getInstance().resolveDimension(appData.getValue("PAGER_STYLE_INDICATOR_PADDING")));
		}
		else titleIndicator.setFooterIndicatorPadding(ThemeManager.getInstance().resolveDimension("PAGER_STYLE_INDICATOR_PADDING"));
		
		if (appData.getValue("PAGER_STYLE_INDICATOR_HEIGHT")!=null) {
			titleIndicator.setFooterIndicatorHeight(ThemeManager.getInstance().resolveDimension(appData.getValue("PAGER_STYLE_INDICATOR_HEIGHT")));
		}
		else titleIndicator.setFooterIndicatorHeight(ThemeManager.getInstance().resolveDimension("PAGER_STYLE_INDICATOR_HEIGHT"));
		
		// Line position and footer style switch whenever either source has the key, whatever its
		// value.
		if (ThemeManager.getInstance().getIntValue("PAGER_TYPE_POSITION")!=null||appData.getValue("PAGER_TYPE_POSITION")!=null) {
			titleIndicator.setLinePosition(TitlePageIndicator.LinePosition.Bottom);
		}
		
		if (ThemeManager.getInstance().getIntValue("PAGER_TYPE_FOOTER")!=null||appData.getValue("PAGER_TYPE_FOOTER")!=null) titleIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
	}

	private void setupAdapter() {
		pagerAdapter = new ContactPagerAdapter(getActivity(),
				getChildFragmentManager(), pages, isWindow);
		viewPager.setAdapter(pagerAdapter);

		// Keeps the registry index for this tag as the offscreen limit; with -1 every other page
		// stays alive, for example 3 for 4 pages. For an empty list the result falls below
		// ViewPager's minimum and is raised to 1.
		if (appData.getIndex(tag)!=-1) viewPager.setOffscreenPageLimit(appData.getIndex(tag));
		else viewPager.setOffscreenPageLimit(pages.size() - 1);

		// Bound after setAdapter because the indicator needs the pager's adapter to be set.
		titleIndicator.setViewPager(viewPager);
		titleIndicator.setOnPageChangeListener(new PagerPageListener(this));

		selectPage();
	}

	/**
	 * Runs from setupAdapter and on each selection; pageIndex must lie within pages or get throws,
	 * which a restored index beyond a shorter page list would cause. Posts a PageSelectEvent with
	 * no fields set.
	 */
	void selectPage() {
		FragmentState page = pages.get(pageIndex);
		String tag = getTag();
		PageSelectEvent event = new PageSelectEvent();
		viewPager.setCurrentItem(pageIndex);
		BusProvider.getBus().post(event);
	}
	
	/**
	 * Saves the pager index, its id so onCreateView reuses it and findPageFragment keeps finding
	 * the same pages, the pager's own state, the record freshly collected from the pages, and
	 * isWindow.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {

		if (viewPager != null) {
			int viewPagerIndex = viewPager.getCurrentItem();
			outState.putInt("_pagerIndex", viewPagerIndex);
			outState.putInt("_pagerId", viewPager.getId());
			Parcelable viewPagerState = viewPager.onSaveInstanceState();
			outState.putParcelable("_viewPager", viewPagerState);
		}

		collectPageRecords();
		if (record != null)
			outState.putString("_RECORD", record.toJsonObject());

		outState.putBoolean("_isWindow", isWindow);
		super.onSaveInstanceState(outState);
	}

	
	/**
	 * pageIndex falls back to 0 when absent; the saved JSON is parsed into the current record, or
	 * a new one, and broadcast in a RecordRestoreEvent.
	 */
	private void restoreState(Bundle args) {
		restored=true;
		pageIndex = args.getInt("_pagerIndex");
		String data=args.getString("_RECORD");
		if (data!=null) {
			if (record==null) record = new DataMap();
			record.parseJson(data);
			RecordRestoreEvent restoreEvent = new RecordRestoreEvent();
			restoreEvent.record = record;
			BusProvider.getBus().post(restoreEvent);
		}
		
		// Overrides the ISWINDOW argument; a missing key gives false.
		isWindow=args.getBoolean("_isWindow"); 
		if (args.getParcelable("_viewPager") != null) {
			args.getParcelable("_viewPager");
		}

	}

}
