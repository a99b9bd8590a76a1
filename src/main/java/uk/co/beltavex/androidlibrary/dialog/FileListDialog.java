/*
 * Shows the file entries stored as JSON rows in one field of a database record in a dialog that
 * can't be cancelled, and lets the user download, open or inspect each file. The record, the field
 * names and the table come from the fragment arguments. The view is built only once a registry
 * arrives over the event bus, and it is rebuilt on each such event. Downloads run one at a time
 * through bus events: a status event starts a transfer, progress events update a per-item bar, and
 * completion writes that item's local path and starts the next queued position. When any path has
 * changed, the whole list is written back to the record's table through a bus operation when the
 * dialog pauses.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.activity.activity_imageviewer;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.event.ActionEvent;
import uk.co.beltavex.androidlibrary.event.Result;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.RegistryHolder;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

public final class FileListDialog extends DialogFragment implements View.OnClickListener {
	private String title;
	private boolean isWindow;
	private Bundle args;
	private TextView titleView;
	private FragmentRegistry appData;
	private DataMap record;
	private ArrayList<DataMap> items = new ArrayList<DataMap>();
	private String dataField;
	private String tableId;
	private String uuidField;
	private LinearLayout itemList;
	private FrameLayout rootLayout;
	private LinearLayout buttonBar;
	/**
	 * Maps each download both ways: destination path to item position (as an int), and position as
	 * a string to destination path; for position 2 it holds path→2 and "2"→path.
	 */
	private DataMap downloadTracker = new DataMap(); 
	/**
	 * Holds the destination path of the download in progress; a non-empty list means busy, so new
	 * requests go to the queue instead.
	 */
	private ArrayList<String> downloading = new ArrayList<String>();
	ScrollView scrollView;
	/**
	 * Scroll offset restored from saved state and applied by ScrollRestorer after the layout is
	 * built.
	 */
	int scrollPosition = 0;
	/**
	 * Progress bar for each item, keyed by the item's index in items, so progress events can find
	 * the bar for a tracked position.
	 */
	private SparseArray<ProgressBar> progressBars = new SparseArray<ProgressBar>();
	
	/**
	 * Set when an item's local path changes; onPause writes the rows back only when this is true.
	 */
	private boolean changed = false;
	/**
	 * Item positions waiting to download, served first in, first out.
	 */
	private ArrayList<Integer> downloadQueue = new ArrayList<Integer>();
	/**
	 * Guards against registering with the bus twice, since onResume runs on every resume but
	 * unregistering happens only in onDestroy.
	 */
	private boolean registered = false;
	
    /**
     * Callers supply the keys read in onCreate: "title", "data_field", "uuid_field", "record" (as
     * JSON), "tableID" and "ISWINDOW".
     */
    public static FileListDialog newInstance(Bundle args) {
    	FileListDialog fragment = new FileListDialog();
        fragment.setArguments(args);
        return fragment;
    }
  
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		this.setStyle(STYLE_NO_TITLE, 0);
		
		args = this.getArguments();
        title = args.getString("title");
        dataField = args.getString("data_field");
        uuidField = args.getString("uuid_field");
        record = DataMap.fromJson(args.getString("record"));
		tableId = args.getString("tableID");
		isWindow = args.getBoolean("ISWINDOW");
		
		// The file rows are the records nested under the configured data field of the record.
		items = record.getRecords(dataField);
		
		items.size();
		
		// Saved state is applied after the arguments, so its items and fields win over the
		// originals; the record itself is always re-read from the arguments.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
		
		// Back presses and outside touches don't close the dialog; the close button in the footer
		// is the only way out.
		setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root starts empty; buildLayout adds the content once a registry event arrives.
		rootLayout = new FrameLayout(getActivity().getBaseContext());
		
		// With immersive mode on (API 19 and up), the window is made non-focusable and copies the
		// activity's system UI flags so the dialog keeps the same bar state as the activity behind
		// it.
		if (Build.VERSION.SDK_INT >= 19) {
			if (SecurePreferences.getInstance().getBoolean("UI_IMMERSIVE_MODE", false) == true) {
				getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
    		}
		}
		return rootLayout;
	}
	
	/**
	 * When not shown as a window, the registry arrives directly; the isWindow flag picks which of
	 * the two event types this instance accepts.
	 */
	@Subscribe
	public void receiveAppData(FragmentRegistry registry) {
		if (isWindow == false) {
			appData = registry;
			refresh();
		}
	}
	
	/**
	 * In window mode the registry arrives wrapped in a holder and is handled the same way.
	 */
	@Subscribe
	public void receiveAppData(RegistryHolder holder) {
		if (isWindow == true) {
			appData = holder.registry;
			refresh();
		}
	}
	
	/**
	 * Handles download events whose title is a destination path stored in downloadTracker;
	 * priority 1 carries progress in the timeout field, priority 2 marks completion.
	 */
	@Subscribe
	public void receiveProgress(Session session) {
		if (downloadTracker.getInt(session.title) != -1) {
			ProgressBar progress = progressBars.get(downloadTracker.getInt(session.title));
			if (progress != null) {
				switch (session.priority) {
				case 1:
					progress.setVisibility(ProgressBar.VISIBLE);
					progress.setProgress(session.timeout);
					break;
				case 2:
					progress.setVisibility(ProgressBar.INVISIBLE);
					// On completion the item at the tracked position gets the destination path,
					// the busy marker is cleared, and the next queued position starts.
					updateItem(downloadTracker.getInt(session.title), downloadTracker.getString(Integer.toString(downloadTracker.getInt(session.title))));
					downloading.clear();
					processDownloadQueue();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Every key written here must match the one read back in restoreState, spelling included.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("items", SqlUtils.toJson2(items));
		outState.putIntegerArrayList("_downloadList", downloadQueue);
		outState.putInt("_initalScroll", scrollView.getScrollY());
		outState.putStringArrayList("_donwloading", downloading);
		outState.putString("_progressTracker", downloadTracker.toJsonObject());
		outState.putString("title", title);
		outState.putString("uuid_field", uuidField);
		outState.putString("data_field", dataField);
		outState.putString("tableID", tableId);
		outState.putBoolean("_isWindow", isWindow);	
		outState.putBoolean("_changed", changed);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Rebuilds download and display state from onSaveInstanceState; downloadQueue becomes null if
	 * its key is absent, which processDownloadQueue checks for.
	 */
	private void restoreState(Bundle savedState) {
		items = SqlUtils.fromJsonRows(savedState.getString("items"));
		downloadQueue = savedState.getIntegerArrayList("_downloadList");
		downloading = savedState.getStringArrayList("_donwloading");
		isWindow = savedState.getBoolean("_isWindow");
		scrollPosition = savedState.getInt("_initalScroll");
		String progressTracker = savedState.getString("_progressTracker");
		downloadTracker.parseJson(progressTracker);
		changed = savedState.getBoolean("_changed");
		title = savedState.getString("title");
		uuidField = savedState.getString("uuid_field");
		dataField = savedState.getString("data_field");
		tableId = savedState.getString("tableID");
		
	}
	  
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    
    @Override
    public void onPause() {  
    	// Posts a Result with code 1 on pause; onResume posts code 0.
    	Result result = new Result(1, true, null);
    	BusProvider.getBus().post(result);
    	
    	// Persists the edited rows: the whole items list is serialised back into the data field of
    	// the row identified by the record's uuid value.
    	if (changed == true) {
    		SqlOperation event = new SqlOperation();
        	event.operation = "RECORD_UPDATE_OR_INSERT";
        	event.tableId = tableId;
        	DataMap params = new DataMap();
        	params.put("uuid_field", record.getString(uuidField));
        	params.put("data_field", SqlUtils.toJson2(items));
        	event.params = params;
        	BusProvider.getBus().post(event);
    	}
    	
    	// Stays registered while paused, so download events still reach this dialog. It is
    	// unregistered in onDestroy.
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	if (registered == false) {
    		BusProvider.getBus().register(this);
    		registered = true;
    	}
    	Result result = new Result(0, true, null);
    	BusProvider.getBus().post(result);
    	super.onResume();
    }
    
    private void refresh() {
    	buildLayout();
    }
    
    private void buildLayout() {
    	// Clears any earlier build so repeated registry events don't stack copies of the content.
    	rootLayout.removeAllViews();
    	
    	LinearLayout mainContainer = new LinearLayout(getActivity());
    	mainContainer.setOrientation(LinearLayout.VERTICAL);
    	// Width comes from the theme's dialog width; height wraps the content.
    	FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(ThemeManager.getInstance().getDimensionReference("DIALOG", "PROPERTY_SIZE_WIDTH"), LayoutParams.WRAP_CONTENT);
    	mainContainer.setLayoutParams(mainParams);
    	rootLayout.addView(mainContainer);
    	
    	LinearLayout titleContainer = new LinearLayout(getActivity());
    	titleContainer.setOrientation(LinearLayout.HORIZONTAL);
    	LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	titleParams.weight = 0;
    	titleContainer.setLayoutParams(titleParams);
    	mainContainer.addView(titleContainer);
    	
		titleView = new TextView(getActivity());
		titleView.setText(title);
		titleContainer.addView(titleView);
		
		itemList = new LinearLayout(getActivity());
		itemList.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		itemList.setLayoutParams(layoutParams);
		
		scrollView = new ScrollView(getActivity());
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the list take the space left between the title and the button bar.
		scrollParams.weight = 1;
		scrollView.setLayoutParams(scrollParams);
		scrollView.addView(itemList);
		mainContainer.addView(scrollView);
		
		// The restore runs after this method returns, by which point addItemViews has filled the
		// list, so the saved offset has content to scroll into.
		scrollView.postDelayed(new ScrollRestorer(this), 100);
		
		addItemViews();
				
		buttonBar = new LinearLayout(getActivity());
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
    	LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	buttonParams.weight = 0;
    	buttonBar.setLayoutParams(buttonParams);
    	mainContainer.addView(buttonBar);
		
		ThemeManager.getInstance().applyTheme(getActivity(), rootLayout, "DIALOG");
		ThemeManager.getInstance().applyTheme(getActivity(), titleView, "DIALOG_TITLE");
		ThemeManager.getInstance().applyTheme(getActivity(), titleContainer, "DIALOG_TITLE_CONTAINER");
		
		addCloseButton();
    }
    
    /**
     * Adds one view per row in order, so each child index of itemList equals the row index;
     * updateItem relies on this to replace a row in place.
     */
    private void addItemViews() {
    	for (int i = 0; i < items.size(); i++) {
    		FileInfo fileInfo = new FileInfo();
    		fileInfo.fromJson(items.get(i).toJsonObject());
    		itemList.addView(createItemView(fileInfo, i));
    	}
    }
    
    /**
     * Builds one row: the file name, a thumbnail or file icon sized by the theme for images or
     * other files, a hidden progress bar registered under itemIndex, and the action buttons.
     */
    private View createItemView(FileInfo fileInfo, int itemIndex) {
    	LinearLayout outer = new LinearLayout(getActivity());
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    	outer.setLayoutParams(layoutParams);
    	outer.setOrientation(LinearLayout.VERTICAL);
    	
    	ThemeManager.getInstance().applyTheme(getActivity(), outer, "COLLECTION_CONTAINER_ITEMS");
    	
    	//add filename
    	View title = createInfoRow(fileInfo.fileName, "", Color.parseColor("#33000000"));
    	title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	outer.addView(title);
    	
    	//add image 
    	View imageView = createThumbnail(fileInfo);    	
    	int width = 0, height = 0;
    	
    	// A mime type starting with "image" (e.g. "image/png") selects the image sizes; any other
    	// type uses the file sizes.
    	if (fileInfo.mimeType.startsWith("image") == true) {
    		width = ThemeManager.getInstance().getDimensionReference("COLLECTION_ITEM_IMAGE", "PROPERTY_SIZE_WIDTH");
        	height = ThemeManager.getInstance().getDimensionReference("COLLECTION_ITEM_IMAGE", "PROPERTY_SIZE_HEIGHT");
    	} else {
    		width = ThemeManager.getInstance().getDimensionReference("COLLECTION_ITEM_FILE", "PROPERTY_SIZE_WIDTH");
        	height = ThemeManager.getInstance().getDimensionReference("COLLECTION_ITEM_FILE", "PROPERTY_SIZE_HEIGHT");
    	}
    	
    	LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, height);
    	imageParams.gravity = Gravity.CENTER;
    	imageView.setLayoutParams(imageParams);
    	outer.addView(imageView);
    	
    	if (fileInfo.mimeType.startsWith("image") == true) {
			ThemeManager.getInstance().applyTheme(getActivity(), imageView, "COLLECTION_SINGLE_IMAGE");
		} else {
			ThemeManager.getInstance().applyTheme(getActivity(), imageView, "COLLECTION_SINGLE_FILE");
		}
    	
    	ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
    	LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    	progressParams.setMargins(25, 0, 25, 0);
    	progressBar.setLayoutParams(progressParams);
    	progressBar.setVisibility(ProgressBar.INVISIBLE);
    	// Replaces any bar stored for this index, so progressBars points at the bar in the current
    	// view.
    	progressBars.put(itemIndex, progressBar);
    	outer.addView(progressBar);
    	
    	//add action bar
    	View actionButtons = createActionButtons(itemIndex, fileInfo);
    	LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	actionButtons.setLayoutParams(buttonParams);
    	buttonParams.gravity = Gravity.RIGHT;
    	outer.addView(actionButtons);
    	
    	return outer;
    }
    
    /**
     * Image thumbnails take their source from the local path first, then the remote thumbnail,
     * then the full remote URL; if all are empty no tag is set and loadImage draws nothing.
     */
    private View createThumbnail(FileInfo fileInfo) {
    	View imageView = new RoundedImageView(getActivity());
    	
    	if (fileInfo.mimeType.startsWith("image") == true) {
			if (fileInfo.localPath.length() > 0) {
				imageView.setTag(R.id.TAG_URI, fileInfo.localPath);
			} else if (fileInfo.remoteThumbUrl.length() > 0) {
				imageView.setTag(R.id.TAG_URI, fileInfo.remoteThumbUrl);
			} else if (fileInfo.remoteUrl.length() > 0) {
				imageView.setTag(R.id.TAG_URI, fileInfo.remoteUrl);
			}
			((ImageView) imageView).setScaleType(ScaleType.CENTER_INSIDE);
			loadImage(imageView);
		} else {
			((ImageView) imageView).setScaleType(ScaleType.CENTER_INSIDE);
			((ImageView) imageView).setImageDrawable(getActivity().getResources().getDrawable(ThemeManager.getInstance().getResourceIdOrDefault("ICON_FILE")));
		}
    	
    	return imageView;
    }
    
    private void loadImage(View view) {
		String finalValue = (String) view.getTag(R.id.TAG_URI);
		if (finalValue != null) {
			if (finalValue.startsWith(("/"))) {
				finalValue = "file://" + finalValue;
			}
			DebugLog.getInstance().log(this, "loadimage", "final value:" + finalValue);

			Picasso.with(getActivity()).load(finalValue).fit().centerInside().into( (ImageView) view);
		}
	}
    
    /**
     * The label takes the remaining width through weight 1, which pushes the value view to the
     * right edge.
     */
    private View createInfoRow(String label, String value, int backgroundColour) {
    	LinearLayout infoRow = new LinearLayout(getActivity());
    	infoRow.setOrientation(LinearLayout.HORIZONTAL);
    	infoRow.setBackgroundColor(backgroundColour);
    	
    	LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	infoRow.setLayoutParams(rowParams);
    	
    	TextView labelView = new TextView(getActivity());
    	LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		labelView.setLayoutParams(labelParams);
		labelView.setText(label);
		ThemeManager.getInstance().applyTheme(getActivity(), labelView, "DIALOG_MESSAGE");
		infoRow.addView(labelView);
		
		TextView valueView = new TextView(getActivity());
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		valueView.setLayoutParams(valueParams);
		valueView.setText(value);
		ThemeManager.getInstance().applyTheme(getActivity(), valueView, "DIALOG_MESSAGE");
		infoRow.addView(valueView);
		
    	return infoRow;
    }		
    
    /**
     * The download button, with a spacer after it, appears only when localOwnership isn't "yes";
     * the open button appears only when the local path is non-empty, whatever the ownership;
     * details always appears.
     */
    private View createActionButtons(int position, FileInfo fileInfo) {
    	LinearLayout buttonContainer = new LinearLayout(getActivity());
    	buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
    	
    	boolean mine = false;
    	boolean local = false;
    	
    	//check if the file is mine
    	if (fileInfo.localOwnership.contentEquals("yes")) {
    		mine = true;
    	}
    	
    	//check if the file has no local path
    	if (fileInfo.localPath.length() == 0) {
    		local = true;
    	}
    	
    	//if mine hide download button
    	if (mine == false) {
    		View download = createActionButton(position, 0, "ICON_DOWNLOAD");
    		buttonContainer.addView(download);
    		
    		//add spacer
    		View spacer = new View(getActivity());
    		spacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, 1));
    		buttonContainer.addView(spacer);
    	}
    	
    	if (mine == false) {
    		if (local == false) {
    			View open = createActionButton(position, 1, "ICON_FOLDER_OPEN");
        		buttonContainer.addView(open);
    		}
    	} else {
    		if (fileInfo.localPath.length() > 0) {
        		View open = createActionButton(position, 1, "ICON_FOLDER_OPEN");
        		buttonContainer.addView(open);
        	}
    	}
    	
    	View details = createActionButton(position, 2, "ICON_CIRCLE_INFO");
		buttonContainer.addView(details);
    	
    	return buttonContainer;
    }
    
    /**
     * Each button carries its row position and command code in view tags; onClick reads them back
     * to dispatch 0 download, 1 open, 2 details, 3 view image.
     */
    private View createActionButton(int position, int command, String icon) {
    	ImageButton button = new ImageButton(getActivity());
    	button.setImageDrawable(ThemeManager.getInstance().getIconDrawable(getActivity(), icon, "DIALOG"));
    	button.setScaleType(ScaleType.FIT_CENTER);
    	
    	int buttonWidth = ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH");
    	int buttonHeight = ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT");
    	LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
    	buttonParams.weight = 0;
    	button.setLayoutParams(buttonParams);
    	button.setTag(R.id.TAG_POSITION, position);
    	button.setTag(R.id.TAG_CMD, command);
    	button.setOnClickListener(this);
    	ThemeManager.getInstance().applyTheme(getActivity(), button, "FIELD_BUTTON");
        ThemeManager.getInstance().applyMargins(button, "FIELD_BUTTON");
    	return button;
    }
    
    private void addCloseButton() {
    	// Command 999 is the close code that onClick checks first.
    	addFooterButton(999, "ICON_X", buttonBar);
	}
	
	private void addFooterButton(int cmd, String icon, ViewGroup parent) {
		int buttonHeight = ThemeManager.getInstance().getDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_HEIGHT");
				
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
		params.weight = 1;
		if (getActivity() != null) {
			ImageButton button = new ImageButton(getActivity());
			button.setImageDrawable(ThemeManager.getInstance().getIconDrawable(getActivity(), icon, "DIALOG"));			
			button.setTag(R.id.TAG_CMD, 999);
			button.setLayoutParams(params);
			button.setOnClickListener(this);
			button.setScaleType(ScaleType.FIT_CENTER);
			parent.addView(button);
			ThemeManager.getInstance().applyTheme(getActivity(), button, "DIALOG_BUTTON");
		}
	}

	@Override
	public void onClick(View v) {
		// Footer buttons have no position tag, so the close code is tested before the position is
		// read.
		final int cmd = (Integer) v.getTag(R.id.TAG_CMD);
		if (cmd == 999) {
			dismiss();
		} else {
			int position = (Integer) v.getTag(R.id.TAG_POSITION);
			switch (cmd) {
			case 0:
				downloadFile(position);
				break;
			case 1:
				openFile(position);
				break;
			case 2:
				showDetails(position);
				break;
			case 3:
				viewImage(position);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Starts the download for a row, or queues its position if one is already running; names
	 * containing a ".." segment are refused before any path is built.
	 */
	private void downloadFile(int position) {
		String remoteUrl = items.get(position).getString("path_remote");
		String fileName = items.get(position).getString("filename");
		if (hasParentReference(fileName)) {
			showMessage("Download Failed", "The file name is not valid!");
			return;
		}
		// The destination is the external storage root, then the label from the registry, then the
		// file name, so appData must have arrived first.
		String localName = Environment.getExternalStorageDirectory() + appData.getLabel(4) + fileName;
		
		
		if (downloading.size() > 0) { //currently downloading something just add to queue
			if (downloadQueue.contains(position)) {
				Toast.makeText(getActivity(), "Already in queue!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "Added to download queue", Toast.LENGTH_SHORT).show();
				downloadQueue.add(position);
			}
		} else {
			// Marks the dialog busy until a completion event clears the list.
			downloading.add(localName); //add to track download
			
			StatusEvent event = new StatusEvent();
			event.uuid = net.simonvt.menudrawer.AppHelpers.randomId(24);
			event.source = getActivity().getClass().toString();
			event.status = 1;
			event.task = "TASK_DOWNLOAD_FILE";
			
			DataMap params = new DataMap();
			params.put("source", remoteUrl);
			params.put("destination", localName);
			
			event.params = params.toJsonObject();
			// The destination path serves as the event key and as the downloadTracker key, which
			// receiveProgress matches against the event title.
			event.key = localName;
			
			downloadTracker.putInt(localName, position);	
			downloadTracker.put(Integer.toString(position), localName); //allows tracking for a specific entry
			BusProvider.getBus().post(event);
		}
	}
	
	/**
	 * Splits on forward and back slashes and looks for a whole ".." segment: "a/../b" gives "a",
	 * "..", "b" and returns true, while "..b" or "a..b" return false; null returns false.
	 */
	private static boolean hasParentReference(String name) {
		if (name == null) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Takes the oldest queued position; it is removed after downloadFile returns, even if that
	 * call refused the name.
	 */
	private void processDownloadQueue() {
		if ((downloadQueue != null) && (downloadQueue.size() > 0)) {
			downloadFile(downloadQueue.get(0));
			downloadQueue.remove(0);
		}
	}
	
	/**
	 * Rewrites a row with a new local path, marks the list changed for onPause, and swaps in a
	 * freshly built view at the same index.
	 */
	private void updateItem(int position, String localPath) {
		changed = true;
		
		if (progressBars != null) {
			if (progressBars.get(position) != null) {
				progressBars.get(position).setVisibility(ProgressBar.INVISIBLE);
			}
		}
		
		FileInfo fileInfo = new FileInfo();
		fileInfo.fromMap(items.get(position));
		fileInfo.localPath = localPath;
		
		// The old bar is dropped from progressBars before createItemView registers the new view's
		// bar under the same index.
		if (progressBars != null) {
			if (progressBars.get(position) != null) {
				progressBars.remove(position);
			}
		}
		View itemView = createItemView(fileInfo, position);
		itemList.removeViewAt(position);
		itemList.addView(itemView, position);
		// The row map is updated last, from the FileInfo holding the new path.
		items.get(position).parseJson(fileInfo.toJson());
	}
	
	/**
	 * When the file is missing, the row's local path is cleared, so the rebuilt row no longer
	 * offers the open button.
	 */
	private boolean checkFileExists(int position, String path) {
		boolean status = false;
		if (new File(path).exists() == false) {
			showMessage("File Not Found", "There is no local path to the file!");
			updateItem(position, "");
		} else {
			status = true;
		}
		return status;
	}
	
	private void openFile(int position) {
		FileInfo fileInfo = new FileInfo();
		fileInfo.fromMap(items.get(position));
		if (checkFileExists(position, fileInfo.localPath) == true) {
			String path = fileInfo.localPath;
			// Uses the same file URI prefixing as loadImage, so the viewer receives a file URI
			// together with the row's mime type.
			if (path.startsWith("/")) {
				path = "file://" + path;
			}

			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(path), fileInfo.mimeType);

			// A failure to start, such as no app handling the type, is reported through a bus
			// toast carrying the exception message.
			try {
				getActivity().startActivity(intent);
			} catch (Exception e) {
				Toast2 toast = new Toast2();
				toast.type = 1;
				toast.color = 2948761;
				toast.positiveLabel = "ERROR";
				toast.negativeLabel = e.getMessage();
				toast.iconName = "ICON_CIRCLE_ERROR";
				toast.dismissable = false;
				BusProvider.getBus().post(toast);
			}
		}
	}
	
	/**
	 * Opens the built-in image viewer only for image rows whose local file exists, passing the row
	 * JSON, the path and the stored dimensions.
	 */
	private void viewImage(int position) {
		FileInfo fileInfo = new FileInfo();
		fileInfo.fromMap(items.get(position));
		
		if (checkFileExists(position, fileInfo.localPath) == true) {
			if (fileInfo.mimeType.startsWith("image") == true) {
				Intent intent = new Intent(getActivity(), activity_imageviewer.class);
				intent.putExtra("FILE", fileInfo.toJson());
				intent.putExtra("PATH", fileInfo.localPath);
				intent.putExtra("HEIGHT", fileInfo.height);
				intent.putExtra("WIDTH", fileInfo.width);
				getActivity().startActivity(intent);
			}
		}
	}
	
	/**
	 * Asks a subscriber to show the listed fields of the row with a single close action.
	 */
	private void showDetails(int position) {
		ActionEvent event = new ActionEvent();
		event.tableId = tableId;
		event.record = items.get(position);
		event.title = "File Details";
		
		event.fieldNames.add("driveID");
		event.fieldNames.add("filename");
		event.fieldNames.add("path_local");
		event.fieldNames.add("path_remote");
		event.fieldNames.add("mimeType");
		event.fieldNames.add("size");
		event.fieldNames.add("resX");
		event.fieldNames.add("resY");
		event.fieldNames.add("res");
		event.fieldNames.add("localOwnership");
		
		//build buttons
		event.buttonIcons.add("ICON_TICK");
		event.buttonActions.add("DIALOG_EVENT_CLOSE");
		
		BusProvider.getBus().post(event);
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the one-time registration in onResume.
		if (registered == true) {
			BusProvider.getBus().unregister(this);
			registered = false;
		}
		super.onDestroy();
	}
	
	/**
	 * Messages go over the bus as Toast2 events, not through Android toasts.
	 */
	private static void showMessage(String title, String message) {
		Toast2 toast = new Toast2();
		toast.type = 1;
		toast.color = 2948761;
		toast.positiveLabel = title;
		toast.negativeLabel = message;
		toast.iconName = "ICON_CIRCLE_INFO";
		toast.dismissable = false;
		BusProvider.getBus().post(toast);
	}
}
