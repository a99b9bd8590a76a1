/*
 * Builds and runs a chat input bar. onCreateView returns an empty frame, and the bar is only
 * filled in once a registry event arrives on the Otto bus: a FragmentRegistry when not in window
 * mode, or a RegistryHolder when in it. The registry supplies the button layout for the current
 * state, and tagged views give the text field, the send button and the emoticon button. Clicks
 * look up action lists stored in view tags by state name, then either run them here or post them
 * to the bus; sending turns the typed text into an SMS or MMS save operation. Bus events only
 * arrive between onResume and onPause, and the unsent draft is stored per person_number in
 * SecurePreferences.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Map;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.MessageBuilder;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.androidlibrary.event.Container;
import uk.co.beltavex.androidlibrary.event.Link;
import uk.co.beltavex.androidlibrary.event.Named;
import uk.co.beltavex.androidlibrary.event.Rank;
import uk.co.beltavex.androidlibrary.event.SendActionEvent;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.Text;
import uk.co.beltavex.androidlibrary.model.ClickActions;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.PageConfig;
import uk.co.beltavex.androidlibrary.model.RegistryHolder;
import uk.co.beltavex.androidlibrary.forms.ViewBuilder;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

public final class ChatFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener{

	/**
	 * Set by whichever registry event matches windowMode; buildChatBar and sendMessage both read
	 * it, so neither can run before that event.
	 */
	private FragmentRegistry appData;
	private Context context;
	private Activity activity;
	private ViewGroup container;
	private ValueFormatter helper;
	/**
	 * Comes from a Container event, from saved state, or else from the registry menu. Its
	 * person_number keys the draft, and type DEV turns off all actions.
	 */
	private DataMap record;
	private EditText inputField;
	/**
	 * Text shown when the bar is built; when it is empty, the stored draft is loaded instead.
	 */
	private String currentText;
	private ImageButton sendButton;
	private ImageButton emoticonButton;
	private TextView counterView;
	/**
	 * Chooses which registry event builds the bar; the ISWINDOW argument overrides the saved value
	 * because onCreate reads arguments after restoring.
	 */
	private boolean windowMode = false;
	private boolean restrictKeyboard;
	private ViewBuilder buttonFactory; 
	/**
	 * The draft key is this prefix plus person_number, so number 0123 gives CHATBAR:DRAFT:0123.
	 */
	private static String draftKeyPrefix = "CHATBAR:DRAFT:";
	/**
	 * Current state name; it picks the button layout in buildChatBar and the action list used on
	 * each click.
	 */
	private String state;
	private String tag;
	private String menuKey;
	private Bundle arguments;
	/**
	 * True while the emoticon toggle is on; it is saved and restored with the instance state.
	 */
	private boolean emoticonShowing = false;
	
	/**
	 * Arguments may hold TAG, the key of this fragment's registry entry, and ISWINDOW; onCreate
	 * reads both.
	 */
	public static ChatFragment newInstance(Bundle args) {
		ChatFragment f = new ChatFragment();		
		f.setArguments(args);
		return f;
	}
	
	@Subscribe
	public void receiveRecordInfo(Container event){
		// Replaces the record used for the draft key and for sent actions; the bar is not rebuilt.
		record = event.getItem();
	}
	
	/**
	 * Only the text ACTION_OPENKEYBOARD reacts, and the input field must already be built;
	 * SHOW_IMPLICIT asks the input method to show without forcing it.
	 */
	@Subscribe
	public void receiveRecordInfo(Text event){
		
		if(event.text.contentEquals("ACTION_OPENKEYBOARD")){
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The instance and its fields outlive configuration changes, so a rebuilt view keeps the
		// record, state and draft text.
		setRetainInstance(true);
		
		// Restoring first lets the arguments below override the restored window flag.
		if(savedInstanceState != null)
			restoreState(savedInstanceState);
		
		arguments = getArguments();
		
		//read tag and window flag
		if(arguments != null){
			tag = arguments.getString("TAG");
			windowMode = arguments.getBoolean("ISWINDOW");
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A retained instance can be reattached to a new activity, so the cached activity and
		// context are refreshed on each view creation.
		if(activity != getActivity())
			activity = getActivity();		
		if(context != getActivity())
			context = getActivity();
		
		// A FrameLayout lets the character counter sit over the button row in the top right
		// corner.
		this.container = new FrameLayout(context); 
		LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.container.setLayoutParams(layoutParams); 
			
        // Each new view starts in the default state; buildChatBar also falls back to this name
        // when a state has no layout.
        state = ":STATE_DEFUALT";
        
        //everything is done in received app data event.
        
        return this.container;
    }
	
	@Subscribe
	public void receiveAppData(FragmentRegistry event){
		
		// Both handlers do the same work, and the flag lets only one of them build the bar: a
		// window instance ignores a plain FragmentRegistry, and the reverse.
		if(!windowMode){
			
			appData = event;
			if(record == null){
				record = appData.getMenu();
			}			
			addBottomMenuBar();			
			buildChatBar();			
			
		}		
	}
	
	@Subscribe
	public void receiveAppData(RegistryHolder event){
		
		if(windowMode){
			
			appData = event.registry;
			if(record == null){
				record = appData.getMenu();
			}			
			addBottomMenuBar();			
			buildChatBar();			
			
		}		
	}
	
	/**
	 * Handles chat actions posted on the bus: 1 toggles emoticons, 2 and 3 post a send action.
	 * Ignored for DEV records.
	 * @param event - the chat action
	 */
	@Subscribe
	public void receiveChatAction(Rank event){
		
		if(!record.getString("type").contentEquals("DEV")){
			
			if(event.value == 1)
				this.toggleEmoticons();
			else if(event.value == 2)
				this.postAction(0);
			else if(event.value == 3)
				this.postAction(1);		
		
			
		}
		
	}
	
	/**
	 * Unlike sendMessage, this leaves the text field and the draft as they are; the receiver gets
	 * the raw typed text, the record and its person_number.
	 */
	private void postAction(int actionType){
		
		DebugLog.getInstance().log(this, "sdsd", "sdsdfs");

		SendActionEvent event = new SendActionEvent();		
		event.action = actionType;		
		event.record = record;
		event.personNumber = record.getString("person_number"); 
		event.message = inputField.getText().toString();
		
		BusProvider.getBus().post(event);
		
	}
	
	@Subscribe
	public void receiveState(Named event){
		
		// Only the state name and the keyboard flag change here; the bar is not rebuilt, but later
		// clicks use the new state's action lists.
		state = event.getName();
		
		if(":STATE_EMOTICON".equals(event.getName())){
			restrictKeyboard = true;
		}else{
			restrictKeyboard = false;	
		}
		
		//hide the keyboard while the emoticon state is active
		if(":STATE_EMOTICON".equals(event.getName())){
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);			
			imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
			
		}else if(event.getName() == ":STATE_EMOTICON"){
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);			
			imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);			
		}
		
		if(event.getDefaultName() != null)
			event.getDefaultName().contentEquals(this.getTag());
		
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
			
		// Kept in the field too, so a retained instance still has the text without the bundle.
		if(inputField != null)
			currentText = inputField.getText().toString();
		
		if(inputField != null)
			outState.putString("_current_text", inputField.getText().toString());
		// These keys must match the ones read in restoreState.
		outState.putBoolean("restricKeyboard", restrictKeyboard);
		if(record != null)
			outState.putString("_record_input", record.toJsonObject());
		outState.putBoolean("_isWindow", windowMode);
		outState.putBoolean("emoticonShowing", emoticonShowing);
		
		super.onSaveInstanceState(outState);
		
	}
	
	private void restoreState(Bundle outState){
		
		currentText = outState.getString("_current_text");	
		restrictKeyboard = outState.getBoolean("restricKeyboard");
		windowMode = outState.getBoolean("_isWindow");
		// A saved record is used only when its JSON is longer than five characters, so a string
		// like {} keeps the current record.
		if(outState.getString("_record_input") != null && outState.getString("_record_input").length() > 5){
			
			DataMap temp = new DataMap();
			String tableData = outState.getString("_record_input");
			temp.parseJson(tableData);
			
			if(tableData != null && tableData.length() > 0)
				record = temp;
			
		}
		emoticonShowing = outState.getBoolean("emoticonShowing");
		
	}
	
	private void buildChatBar(){
		
		// Runs on every matching registry event, so old views are cleared before the row is
		// rebuilt.
		this.container.removeAllViews();
		
		// The factory is created once and reused on later rebuilds.
		if(buttonFactory == null)
			buttonFactory = new ViewBuilder(getActivity(), appData.getName(), menuKey);
		
		//menu layout
		LinearLayout menu = new LinearLayout(getActivity());
		menu.setOrientation(LinearLayout.HORIZONTAL);
		menu.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
		container.addView(menu);
		
		//get state layout
		PageConfig block = appData.findFragment(tag).getNamedItem(state);
		if(block == null)
			block = appData.findFragment(tag).getNamedItem(":STATE_DEFUALT");
		
		// Buttons come from item group 0 in order, each built with this fragment as its click and
		// long-click listener.
		ArrayList<ClickActions> buttons = block.getItems(0);
		menuKey = block.getTitle();
		
		for(ClickActions b : buttons){
			
				View buttonElement = buttonFactory.createView(b, this, this);
				menu.addView(buttonElement);
			
		}
		
		//get send button and emoticon button
		sendButton = (ImageButton)menu.findViewWithTag("CHAT_SEND");
		((LinearLayout.LayoutParams)sendButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		sendButton.setOnClickListener(this);
		sendButton.setOnLongClickListener(this);
		
		emoticonButton = (ImageButton)menu.findViewWithTag("CHAT_EMOTICON");
		if(emoticonButton != null){
			((LinearLayout.LayoutParams)emoticonButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
			emoticonButton.setOnClickListener(this);
		}
		
		//configure chat edit text.
		inputField = (EditText)menu.findViewWithTag("CHAT_TEXT");
		// Weight 1 lets the text field take the width left between the buttons.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		params.gravity = Gravity.CENTER_VERTICAL;
		inputField.setLayoutParams(params);
		
		// Text held in memory or restored wins; the stored draft is read only when none is held.
		if(currentText == null || currentText.length() == 0){
			SecurePreferences.getInstance();
			currentText = SecurePreferences.getString(draftKeyPrefix+record.getString("person_number"));			
		}
		
		if(currentText != null && currentText.length() > 0){
			
			inputField.setText(currentText);
			
			//ensure input text cursor is at end of chat message.
			inputField.setSelection(inputField.length());
			
		}
		
		// Plain text with capitalised sentences, multi-line so newlines can be typed and the field
		// grows.
		int inputType = InputType.TYPE_CLASS_TEXT;	
		inputType = inputType | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		inputType = inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		inputField.setInputType(inputType);
		
		// Stops the keyboard from using its full-screen extracted editor, for example in
		// landscape.
		inputField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		// Caps the height of the growing multi-line field at the themed dimension.
		inputField.setMaxHeight(ThemeManager.getInstance().resolveDimension("DIMEN_100"));
		
		SecurePreferences.getInstance();
		// The counter is added only when this preference is exactly 1.
		String characterCounter = SecurePreferences.getString("UI_SHOW_CHARACTERCOUNTER");
		if(characterCounter.contentEquals("1"))
			addCharacterCounter();
		
	}
	
	/**
	 * Overlays a small themed count, starting at 0, at the top right of the frame;
	 * CharacterCounter updates it after each edit.
	 */
	private void addCharacterCounter(){
		
		counterView = new TextView(getActivity());		
		ThemeManager.getInstance().applyTheme(getActivity(), counterView, "MAIN_MENUBAR_TEXT");
		counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getInstance().resolveDimension("DIMEN_FONT_6"));		
		FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pl.gravity = Gravity.TOP | Gravity.RIGHT;
		counterView.setLayoutParams(pl);
		inputField.getPaddingTop();
		counterView.setPadding(0, 2, 10, 0);
		counterView.setText("0");		
		container.addView(counterView);
		inputField.addTextChangedListener(new CharacterCounter(this, counterView));
		
	}
	
	@Override
	public void onPause(){
		
		//save preferences
		SecurePreferences.getInstance().putString(draftKeyPrefix+record.getString("person_number"), inputField.getText().toString());
		// Unregistering here and registering in onResume limits bus delivery to the resumed
		// period.
		BusProvider.getBus().unregister(this);		
		super.onPause();
		
	}
	
	@Override
	public void onResume(){
		BusProvider.getBus().register(this);
		super.onResume();
	}
	
	private void addBottomMenuBar(){
		
		ThemeManager.getInstance().applyTheme(getActivity(), container, "MAIN_MENUBAR_BOTTOM");
		
	}
	
	/**
	 * Does nothing for empty text. Otherwise it needs the list fragment found under the registry's
	 * list state key, and returns silently if that fragment is absent, keeping the typed text.
	 */
	private void sendMessage(){
			
		currentText = inputField.getText().toString();
		
		if(currentText != null && currentText.length() > 0){
			
			RecordListFragment2 ld = (RecordListFragment2)getActivity().getSupportFragmentManager().findFragmentByTag(appData.getListFragment().getStateKey());
			
			DataMap m = null;
			
			if(ld != null)
				m = ld.messageRecord;
			else
				return;
			
			if(helper == null)
				helper = new ValueFormatter(context, (byte) 0);
			
			boolean group = false;
			DataMap input = new DataMap();
			
			// A thread counts as a group when persons is non-empty and holds more than one record.
			if(ld.messageRecord.getString("persons").length() > 0 && ld.messageRecord.getRecords("persons").size() > 1)
				group = true;

			// From here input refers to the list fragment's messageRecord, so the puts below
			// change that record itself.
			input = ld.messageRecord;
			// Each message gets a new uuid from randomId(32); both timestamps read the same
			// millisecond clock.
			input.put("uuid", net.simonvt.menudrawer.AppHelpers.randomId(32));
			input.put("direction", "1");
			input.put("read", "1");
			input.put("status", "15");
			input.put("message", currentText);
			input.put("timestamp_message", Long.toString(System.currentTimeMillis()));
			input.put("timestamp_device", Long.toString(System.currentTimeMillis()));
			input.put("from_name", "");
			input.put("from_pic", "");
			input.put("attachments_uuid", "");
			input.put("_id", "");
			
			SqlOperation op = new SqlOperation();
			
			// The SMS path needs a single recipient and a source without "mms", ignoring case. The
			// MMS path needs a source equal to "mms", ignoring case.
			if(!group && !m.getString("source").toLowerCase().contains("mms")){
				
				//load destination data.
				input.put("type", "SMS");
				input.put("source", "SMS");
				input.put("person_number", ld.messageRecord.getString("person_number"));
				input.put("from_number", ld.messageRecord.getString("person_number"));
				
				op.operation = "RECORD_SAVE";
				op.listener = ld.getTableDefinition();
				op.params = input;				
				
				// The SMS status event built by MessageBuilder travels with the save operation in
				// op.events.
				StatusEvent res = new MessageBuilder(getActivity()).buildSms(null, input, ld.getTableDefinition());				
				op.events.add(res);
				
			}else if(!m.getString("source").equalsIgnoreCase("mms")){
				return;
			}else{
				
				input.put("type", "MMS");
				input.put("source", "MMS");
				input.put("from_name", "Me");
				input.put("from_pic", "");
				input.put("attachments_uuid", "");				
				op.operation = "RECORD_SAVE";
				op.listener = ld.getTableDefinition();
				op.params = input;				
				
				StatusEvent res = new MessageBuilder(getActivity()).buildMms(null, input, ld.getTableDefinition());				
				op.events.add(res);
				
			}
			
			
			// One bus post carries both the save and its send event.
			BusProvider.getBus().post(op);
			
			// After posting, the field is cleared, the state is reset to default over the bus, and
			// the stored draft is emptied so it is not reloaded.
			inputField.setText("");
			currentText = "";
			Named named = new Named();
			named.setName(":STATE_DEFUALT");
			BusProvider.getBus().post(named);
			
			SecurePreferences.getInstance().putString(draftKeyPrefix+record.getString("person_number"), "");
			
		}
		
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public boolean onLongClick(View v) {
		
		// Long-press actions are stored under TAG_CLICK_LONG as a map from state name to action
		// ids.
		Object actions = v.getTag(R.id.TAG_CLICK_LONG);				
		
		if(actions != null){
			
			Map<String,ArrayList<Integer>> actionMap = (Map<String,ArrayList<Integer>>)actions;			
			
			if(actionMap != null){
				
				ArrayList<Integer> actionList = actionMap.get(state);
				
				// Falls back to the default state's list; unlike onClick, no :STATE_ALL actions
				// are added and only Integer entries run.
				if(actionList == null){
					if(!":STATE_DEFUALT".equals(state))
						actionList = actionMap.get(":STATE_DEFUALT");
				}				
				
				if(actionList != null)
					for(Object action : actionList)
						if(action instanceof Integer)
							dispatchAction((Integer)action);				
				
			}	
			
		}
		
		// Returning true consumes the long press, so no click follows it.
		return true;
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		
		// An emoticon tap first gives the text field focus, then runs its tagged actions like any
		// other button.
		if(emoticonButton != null && v.getId() == emoticonButton.getId()){
			
			if(!inputField.hasFocus())
				inputField.requestFocus();
			
		}
		
		Object actions = v.getTag(R.id.TAG_CLICK);				
		
		if(actions != null){
			
			Map<String,ArrayList<Object>> actionMap = (Map<String,ArrayList<Object>>)actions;			
			
			if(actionMap != null){
				
				// Worked example: in state :STATE_EMOTICON, with only :STATE_DEFUALT [A] and
				// :STATE_ALL [B] in the map, the list run is [A, B].
				ArrayList<Object> actionList = actionMap.get(state);
				
				if(actionList == null){
					if(!":STATE_DEFUALT".equals(state))
						actionList = actionMap.get(":STATE_DEFUALT");
				}				
				
				ArrayList<Object> allList = actionMap.get(":STATE_ALL");
				
				if(actionList == null && allList != null){
					
					actionList = new ArrayList<Object>();
					actionList.addAll(allList);					
					
				}else if(allList != null){
					
					// Copying keeps the list stored in the view tag from growing on each click.
					actionList = new ArrayList<Object>(actionList);
					
					actionList.addAll(allList);
					
				}				
				
				// Integer entries are action ids handled here; any other object is posted as a bus
				// event.
				if(actionList != null)
					for(Object action : actionList)
						if(action instanceof Integer)
							dispatchAction((Integer)action);	
						else
							BusProvider.getBus().post(action);				
				
			}	
			
		}	
		
	}
	
	/**
	 * Actions are ignored for DEV records; 48736345 is the only id acted on, and it sends the
	 * message.
	 */
	private void dispatchAction(Integer actionId){
		
		if(!record.getString("type").contentEquals("DEV")){
			
			switch(actionId){
				
				case 48736345:
					this.sendMessage();
					break;
					
				default:
					break;
					
			}
			
		}
	}

	@Subscribe
	public void receiveSimple(Link event) {
		
	}
	
	/**
	 * Flips emoticonShowing: turning it on brings up the keyboard on the text field, and turning
	 * it off dismisses the child fragment tagged emoticons.
	 */
	private void toggleEmoticons(){
		
		if(emoticonShowing){
			
			emoticonShowing = false;
			hideEmoticons();
			
		}else{		
			
			emoticonShowing = true;
			showKeyboard();
			
		}		
		
	}
	
	private void showKeyboard(){
		
		// Focus comes first so the input method has a target view.
		inputField.requestFocus();		
		//show the soft keyboard for the input field
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
		
	}
	
	private void hideEmoticons(){
		
		 // Looks up the dialog by tag in the child fragment manager; if none exists, only the flag
		 // is cleared.
		 EmojiDialog emojif = (EmojiDialog) getChildFragmentManager().findFragmentByTag("emoticons");
	     if(emojif != null){
	         emojif.dismiss();
	         getChildFragmentManager().beginTransaction().remove(emojif);
	     }
		
		emoticonShowing = false;
		
	}
	
}
