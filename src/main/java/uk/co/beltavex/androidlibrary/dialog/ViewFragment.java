/*
 * Renders one page described by the registry entry for its tag, either by inflating a theme layout
 * and binding the input record through DataListAdapter or by building item views into a
 * LinearLayout. Each FragmentRegistry event rebuilds the page through refreshViews, and each
 * Container event swaps in a new input record and re-renders. Bus events arrive only between
 * onResume and onPause. Clicks on built views go to onClick, which shows a toast or reposts them
 * as UiState events.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.beltavex.androidlibrary.adapter.DataListAdapter;
import uk.co.beltavex.androidlibrary.event.Container;
import uk.co.beltavex.androidlibrary.event.UiState;
import uk.co.beltavex.androidlibrary.model.ClickActions;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.PageConfig;
import uk.co.beltavex.androidlibrary.model.ViewConfig;
import uk.co.beltavex.androidlibrary.forms.ViewBuilder;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.bus.BusProvider;

public final class ViewFragment extends Fragment implements View.OnClickListener {
	
	private PageConfig pageInfo;
	private ViewConfig viewInfo;
	private DataListAdapter viewAdapter;
	
	private Context context;
	private Activity activity;
	private Bundle arguments;

	private ViewGroup container,contentView;
	private String fragmentName;

	private int orientation;

	private FragmentRegistry appData;

	/**
	 * Starts empty, replaced by Container events and refilled from the saved bundle in
	 * onCreateView.
	 */
	private DataMap inputRecord = new DataMap();

	private String tag;
	private String state;

	private ViewBuilder viewBuilder;
	
	/**
	 * Only written to and read from the saved bundle here.
	 */
	private int viewmapTag;
	
	public ViewFragment() {
		new HashMap<String,View>();
	}
	
	public static ViewFragment newInstance(Bundle args) {
		ViewFragment fragment = new ViewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		if (arguments != null) {
			tag = arguments.getString("TAG");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (this.activity == null)
			this.activity = getActivity();
		if (this.context == null)
			this.context = getActivity();

		this.container = new FrameLayout(context);
		this.container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		if (savedInstanceState != null)
			restoreState(savedInstanceState);

		return this.container;
	}
	
	@Override
	public void onResume() {
		BusProvider.getBus().register(this);
		super.onResume();
	}

	/**
	 * Unlike PagerFragment, every registry post rebuilds the page.
	 */
	@Subscribe
	public void receiveAppData(FragmentRegistry args) { 
		appData = args;  
		
		refreshViews();
	}

	/**
	 * Needs pageInfo from refreshViews, so a Container event before the first registry event
	 * fails. A listener in the page config wins over the event's handler; dirty pages rebind the
	 * existing layout while others are rebuilt.
	 */
	@Subscribe
	public void receiveRecordInfo(Container args) {
		inputRecord = args.getItem();
		if (pageInfo.getListener()==null) viewInfo = args.getHandler();
		else viewInfo=pageInfo.getListener();
		if (pageInfo.dirty) showViews();
		else buildViews();
	}

	/**
	 * Works in the default state on every call: clears the container, then for dirty pages
	 * inflates the theme layout named by the page subtitle and binds it, otherwise builds views
	 * into a LinearLayout whose orientation comes from the page count, 0 giving horizontal and any
	 * other value vertical.
	 */
	private void refreshViews() {
		// Falls back to the fragment's own tag when no TAG argument was given.
		if (this.tag==null||this.tag.length()==0) tag = getTag();
		state=":STATE_DEFUALT";
		container.removeAllViews();
		pageInfo = appData.findFragment(tag).getNamedItem(":STATE_DEFUALT");
		this.fragmentName = pageInfo.getTitle();
		viewInfo=pageInfo.getListener(); 
		if (pageInfo.dirty) {
			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(
		      Context.LAYOUT_INFLATER_SERVICE);
			contentView = (ViewGroup) mInflater.inflate(ThemeManager.getInstance().getIntValue(pageInfo.getSubtitle()), null,false);
			container.addView(contentView);
			showViews();
		}
		else {
			contentView=new LinearLayout(this.context);
			contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			this.orientation = pageInfo.getCount();
			if( this.orientation==0) { 
				((LinearLayout) contentView).setOrientation(LinearLayout.HORIZONTAL);
			}
			else ((LinearLayout) contentView).setOrientation(LinearLayout.VERTICAL);
			
			this.container.addView(contentView);
			buildViews();
			// Backgrounds are applied only on the built-view path, keyed by the page title.
			applyBackground();
		} 
	}
	
	/**
	 * The adapter is created once, so a later viewInfo change does not reach it; each call rebinds
	 * contentView to the current input record.
	 */
	private void showViews() {
		if (viewAdapter==null) viewAdapter = new DataListAdapter(appData, getActivity(),viewInfo);
		viewAdapter.bindView(contentView, inputRecord);
	}
	
	/**
	 * Also subscribes to Container but does nothing; receiveRecordInfo does the handling.
	 */
	@Subscribe
	public void setViewInfoFromTable(Container args) {} 
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		outState.putInt("_currentViewmapTag", viewmapTag);
		if (inputRecord!=null) {
			outState.putString("_inputRecord", inputRecord.toJsonObject());
		}
		
		super.onSaveInstanceState(outState);
	}

	private void restoreState(Bundle args) {
		
		viewmapTag = args.getInt("_currentViewmapTag");
		String data=args.getString("_inputRecord"); 
		if (data!=null) {
			if (inputRecord==null) inputRecord = new DataMap();
			inputRecord.parseJson(data);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		BusProvider.getBus().unregister(this);
		super.onPause();
	}

	/**
	 * Uses the first item group of the current state. An item with a non-empty tag and a non-empty
	 * record value for it gets that value as its description before its view is built, e.g. tag
	 * "title" with record title "x" gives description "x". The builder is made once, with the
	 * fragment name at that time, and this fragment is each view's click listener.
	 */
	private void buildViews() {
		ArrayList<ClickActions> palette=new ArrayList<ClickActions>();
		if (viewBuilder == null)
			viewBuilder = new ViewBuilder(getActivity(), appData.getName(),
					fragmentName);
		palette = appData.findFragment(tag).getNamedItem(this.state).getItems(0);
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < palette.size(); i++) {
			if (palette.get(i).getTag()!=null&&palette.get(i).getTag().length()>0) {
				if (inputRecord!=null&&inputRecord.getString(palette.get(i).getTag()).length()>0) {
					String key = palette.get(i).getTag();
					String s = inputRecord.getString(key);
					palette.get(i).setDescription(s);
				}
			}
			views.add(viewBuilder.createView(palette.get(i), this, null));
		}
		addViews(views);
	}

	private void addViews(ArrayList<View> mTempViews) {
		// Clearing first keeps repeated builds from stacking duplicate views.
		contentView.removeAllViews();
		
		for (View v : mTempViews) { 
			contentView.addView(v);
		}
	}

	private void applyBackground() {
		ThemeManager.getInstance().applyBackground(getActivity(), this.container, pageInfo.getTitle());
	}
	
	/**
	 * Every view using this listener must carry a UiState tag. CALLBACK_STATE shows a toast;
	 * CALLBACK_MENU, CALLBACK_ACTION, CALLBACK_GLOBAL and CALLBACK_APP post a new UiState with the
	 * same name and key plus the clicked view; other names do nothing.
	 */
	public void onClick(View view) {
		UiState tagObj=(UiState)view.getTag();
		if ("CALLBACK_STATE".equals(tagObj.name)) { 
			Toast.makeText(getActivity(), "fragment_menu."+tagObj.name, Toast.LENGTH_SHORT).show();
		}
		else if ("CALLBACK_MENU".equals(tagObj.name)) {
			UiState event = new UiState();
			event.name=tagObj.name;
			event.key=tagObj.key;
			event.view = view;
			BusProvider.getBus().post(event);
		}
		else if ("CALLBACK_ACTION".equals(tagObj.name)) {
			UiState event = new UiState();
			event.name=tagObj.name;
			event.key=tagObj.key;
			event.view=view;
			BusProvider.getBus().post(event);
		}
		else if ("CALLBACK_GLOBAL".equals(tagObj.name)) {
			UiState event = new UiState();
			event.name=tagObj.name;
			event.key=tagObj.key;
			event.view=view;
			BusProvider.getBus().post(event);
		}
		else if ("CALLBACK_APP".equals(tagObj.name)) {
			UiState event = new UiState();
			event.name=tagObj.name;
			event.key=tagObj.key;
			event.view = view;
			BusProvider.getBus().post(event);
		}
		
		
	}
}
