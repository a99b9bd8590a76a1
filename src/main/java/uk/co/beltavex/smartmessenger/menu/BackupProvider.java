package uk.co.beltavex.smartmessenger.menu;

import android.content.Context;
import android.text.InputType;

import java.util.ArrayList;
import java.util.Map;

import uk.co.beltavex.androidlibrary.backup.BackupManager;
import uk.co.beltavex.androidlibrary.event.ApnPickerCancelEvent;
import uk.co.beltavex.androidlibrary.event.ChooserEvent;
import uk.co.beltavex.androidlibrary.event.Details;
import uk.co.beltavex.androidlibrary.event.Flag;
import uk.co.beltavex.androidlibrary.event.Name;
import uk.co.beltavex.androidlibrary.event.Plain;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.SystemCommand;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.Element;
import uk.co.beltavex.androidlibrary.model.SettingsConfig;
import uk.co.beltavex.androidlibrary.model.SlideConfig;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;

/**
 * The app's provider of settings and backup records: the stored settings as one record, and the
 * preparation of an in-process restart.
 */
public final class BackupProvider {

	private static final String[] BACKUP_TABLES = {"DB_BACKUP_MESSAGES", "DB_BACKUP_MESSAGEBOXES",
			"DB_BACKUP_COLLECTIONS", "DB_BACKUP_FILTERS", "DB_BACKUP_SCHEDULES"};

	private final Context context;

	public BackupProvider(Context context) {
		this.context = context;
	}

	/** Called at application start; every provider is made with its own context, so nothing is kept. */
	public static void init(Context context) {
	}

	/** Drops the screen builder so the restarted app builds its screens from the current settings. */
	public static void prepareRestart() {
		AppManager.release();
	}

	/**
	 * The record form an editor opens with, by its label: a message form (RECORD_SMS, RECORD_MSMS,
	 * RECORD_MMS, also the OVERRIDE_RECORD_TYPE a screen is opened with), the settings form
	 * (SETTINGS_GLOBAL), a rule (RECORD_FILTER) and its conditions and actions (RECORD_FILTER_*
	 * kinds) or a scheduled SMS (RECORD_SCHEDULE_SMS). Any other label gives null.
	 */
	public SlideConfig getSlideConfig(String recordType) {
		if (recordType.equals("RECORD_SMS")) {
			return createMessageForm(recordType, "SMS");
		} else if (recordType.equals("RECORD_MSMS")) {
			return createMessageForm(recordType, "MSMS");
		} else if (recordType.equals("RECORD_MMS")) {
			return createMessageForm(recordType, "MMS");
		} else if (recordType.equals("SETTINGS_GLOBAL")) {
			return createSettingsForm(recordType);
		} else if (recordType.equals("RECORD_FILTER")) {
			return createRuleForm(recordType);
		} else if (recordType.startsWith("RECORD_FILTER_")) {
			return createRulePartForm(recordType);
		} else if (recordType.equals("RECORD_SCHEDULE_SMS")) {
			return createScheduleForm(recordType);
		}
		return null;
	}

	/**
	 * A message: its recipients (the list field the form names as its placeholder, typed numbers
	 * or picked contacts, each under data1), its text and, for MMS and MSMS, its files. Saving
	 * gives one message row per recipient, the string arrays naming the row's columns; the hidden
	 * fields fill the columns every new outgoing message has.
	 */
	private SlideConfig createMessageForm(String recordType, String messageType) {
		SlideConfig form = new SlideConfig();
		form.setLabel(recordType);
		form.setPlaceholder("$contacts");
		form.autoAdvance = true;

		addRecipients(form, "$contacts");

		Element message = new Element();
		message.setKey("message");
		message.setStartIndex(5685673);
		message.setHintText("Message");
		message.setLabelText("Type a message");
		message.setMaxLength(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		form.addField(message);

		if (!messageType.equals("SMS")) {
			form.addField(createAttachmentsField());
			// a Media SMS uploads its files to Google Drive, so the editor asks for an account
			form.hasGroups = messageType.equals("MSMS");
		}

		// the registry gives the uuid field a fresh value each time the form is fetched
		addHiddenValue(form, "uuid", "");
		addHiddenValue(form, "type", messageType);
		addHiddenValue(form, "source", messageType);
		addHiddenValue(form, "direction", "1");
		addHiddenValue(form, "read", "1");
		addHiddenValue(form, "status", "15");
		addHiddenValue(form, "messagebox", "Inbox");

		String[][] columns = {{"data1", "person_number"}, {"data1", "thread_id"}, {"display_name", "person_name"},
				{"message", "message"}, {"uuid", "uuid"}, {"type", "type"}, {"source", "source"},
				{"direction", "direction"}, {"read", "read"}, {"status", "status"}, {"messagebox", "messagebox"}};
		for (String[] column : columns) {
			form.getStringArrays().add(column);
		}
		return form;
	}

	/**
	 * The files an MMS or a Media SMS carries ($attachments, FileInfo records as a share puts them),
	 * shown as file rows. Saving keeps them as one collection row that each message row names.
	 */
	private static Element createAttachmentsField() {
		Element files = new Element();
		files.setKey("$attachments");
		files.setStartIndex(67886734);
		files.setHintText("Attachments");
		files.setConfig(SchemaFactory.createListView("LISTVIEW_FILE"));
		return files;
	}

	/**
	 * Recipients as the message form takes them: typed numbers or picked contacts, each under
	 * data1; the number still in the text field is added when the record is read.
	 */
	private void addRecipients(SlideConfig form, String key) {
		Element to = new Element();
		to.setKey(key);
		to.setStartIndex(7682323);
		to.setHintText("To");
		to.setLabelText("Number or name");
		to.setStyle(peopleWithPhone());
		to.setBgColor("data1");
		to.markSelectable(true);
		// the add button puts the typed number in the list, so that another can be typed
		to.setActive(true);
		to.addValues(new String[] {"ICON_PLUS"});
		form.addField(to);
	}

	private ViewDefinition peopleWithPhone() {
		ViewDefinition people = new SchemaFactory(context).createDbView("DBVIEW_SYSTEM_PEOPLE_WITH_PHONE");
		people.setPreset(SchemaFactory.createListView("LISTVIEW_PEOPLE_PHONES"));
		return people;
	}

	/**
	 * A rule of the filters table as MessageFilterProcessor reads it: enabled rules run in priority
	 * order, their conditions (match_conditions) taken as match_mode says, then their actions. Each
	 * condition and action is edited through its own form (createRulePartForm). Saving stores the
	 * rule and closes the editor.
	 */
	private SlideConfig createRuleForm(String label) {
		SlideConfig form = new SlideConfig();
		form.setLabel(label);
		form.autoAdvance = true;
		form.items.add(new Name());
		int number = InputType.TYPE_CLASS_NUMBER;
		addHiddenValue(form, "uuid", "");
		addText(form, "name", "Name", InputType.TYPE_CLASS_TEXT, null);
		form.findField("name").setFocusable(true);
		addSwitch(form, "enabled", "Enabled", "1");
		addText(form, "priority", "Priority (lowest runs first)", number, "1");
		addChoice(form, "direction", "0", "Messages", "0", "Received", "1", "Sent");
		addChoice(form, "match_mode", "ALL", "Applies when", "ALL", "All conditions match", "ANY", "Any condition matches", "NONE", "No condition matches");
		addRecordList(form, "match_conditions", "Conditions", "RECORD_FILTER_MATCH_VALUE", "Value Match", "RECORD_FILTER_MATCH_CONTACTS", "Contact Match",
				"RECORD_FILTER_MATCH_TYPES", "Type Match");
		addRecordList(form, "actions", "Actions", "RECORD_FILTER_ACTION_CONTROL", "Control Action", "RECORD_FILTER_ACTION_REPLYFORWARD", "Reply/Forward",
				"RECORD_FILTER_ACTION_NOTIFICATION", "Notification", "RECORD_FILTER_ACTION_QUICKREPLY", "Quick Reply", "RECORD_FILTER_ACTION_VIBRATE", "Vibrate",
				"RECORD_FILTER_ACTION_SOUND", "Sound", "RECORD_FILTER_ACTION_TOAST", "Toast");
		return form;
	}

	/**
	 * A list of condition or action records, one kind each (type), given as kind and label pairs.
	 * The add button offers the kinds; an entry is added or edited through its kind's form, opened
	 * in the rule editor for a result (request code 50), and shown in its kind's row
	 * (SchemaFactory.createListView).
	 */
	private static void addRecordList(SlideConfig form, String key, String title, String... kindsAndLabels) {
		Element field = new Element();
		field.setKey(key);
		field.setStartIndex(75999963);
		field.setHintText(title);
		field.setSuffix("");
		field.addValues(new String[]{"ICON_PLUS"});
		field.setState("type");
		for (int i = 0; i < kindsAndLabels.length; i += 2) {
			SlideConfig row = new SlideConfig();
			row.setTopLeftC(SchemaFactory.createListView(kindsAndLabels[i]));
			Details open = new Details();
			open.url = "APP_RULE_EDITOR";
			open.title = kindsAndLabels[i];
			open.code = 50;
			ChooserEvent add = new ChooserEvent();
			add.requestCode = 50;
			add.field = key;
			add.event = open;
			field.addSpecialEntry(kindsAndLabels[i + 1], kindsAndLabels[i], row, 0, add);
		}
		form.addField(field);
	}

	/**
	 * A condition or an action of a rule, over the keys MessageFilterProcessor reads for its kind;
	 * saving hands the entry back to the rule editor. Kinds the processor does not act on give
	 * null.
	 */
	private SlideConfig createRulePartForm(String kind) {
		SlideConfig form = new SlideConfig();
		form.setLabel(kind);
		int number = InputType.TYPE_CLASS_NUMBER;
		int text = InputType.TYPE_CLASS_TEXT;
		addHiddenValue(form, "uuid", "");
		addHiddenValue(form, "type", kind);
		if (kind.equals("RECORD_FILTER_MATCH_VALUE")) {
			addChoice(form, "field", "MESSAGE", "Look at", "MESSAGE", "Message Content", "NUMBER", "Phone Number");
			addChoice(form, "match_type", "ANY", "Match", "ANY", "Match any word", "ALL", "Match all words", "EXACT", "Exact", "STARTSWITH", "Starts with",
					"ENDSWITH", "Ends with", "WILDCARD", "Wildcard '*'", "REGEX", "Regex Pattern");
			addText(form, "value", "Value", text, null);
			form.findField("value").setFocusable(true);
		} else if (kind.equals("RECORD_FILTER_MATCH_CONTACTS")) {
			addChoice(form, "match_type", "IN", "Match", "IN", "In this list", "NOTIN", "Not in this list");
			// contacts picked from the phone's, each keyed by its phone row _id
			ViewDefinition people = peopleWithPhone();
			people.enabled = true;
			Element contacts = new Element();
			contacts.setKey("value");
			contacts.setStartIndex(76823523);
			contacts.setHintText("Contacts");
			contacts.setStyle(people);
			contacts.addValues(new String[]{"ICON_PLUS"});
			form.addField(contacts);
		} else if (kind.equals("RECORD_FILTER_MATCH_TYPES")) {
			addHiddenValue(form, "field", "type");
			addChoice(form, "value", "SMS", "Message type", "SMS", "Standard SMS", "MSMS", "Media SMS", "MMS", "Multimedia Message (MMS)");
		} else if (kind.equals("RECORD_FILTER_ACTION_CONTROL")) {
			addChoice(form, "action", "MOVETO", "Action", "MOVETO", "Move To", "COPYTO", "Copy To", "DELETE", "Delete");
			addText(form, "destination", "Message box", text, null);
		} else if (kind.equals("RECORD_FILTER_ACTION_REPLYFORWARD")) {
			addSwitch(form, "reply_enabled", "Reply", "0");
			addText(form, "reply_message", "Reply text", text, null);
			addSwitch(form, "reply_save", "Save the reply", "0");
			addSwitch(form, "forward_enabled", "Forward", "0");
			addText(form, "forward_destination", "Forward to", InputType.TYPE_CLASS_PHONE, null);
		} else if (kind.equals("RECORD_FILTER_ACTION_NOTIFICATION")) {
			addSwitch(form, "notification_enabled", "Notify", "1");
			addSwitch(form, "show_from", "Show the sender", "1");
			addText(form, "text_from", "Sender text when hidden", text, null);
			addSwitch(form, "show_message", "Show the message", "1");
			addText(form, "text_message", "Message text when hidden", text, null);
			addChoice(form, "notification_sound_mode", "0", "Sound", "0", "None", "1", "Notification tone", "2", "Sound file");
			addText(form, "notification_sound_source", "Sound file", text, null);
			addSwitch(form, "notification_led_enabled", "Light", "0");
			addText(form, "notification_led_color", "Light colour", text, null);
			addText(form, "notification_led_on", "Light on (ms)", number, null);
			addText(form, "notification_led_off", "Light off (ms)", number, null);
			addSwitch(form, "notification_override_actions", "Choose the buttons", "0");
			addSwitch(form, "notification_actions_thread", "Open button", "1");
			addSwitch(form, "notification_actions_call", "Call button", "1");
			addSwitch(form, "notification_actions_read", "Mark read button", "1");
			addSwitch(form, "notification_actions_reply", "Reply button", "1");
		} else if (kind.equals("RECORD_FILTER_ACTION_QUICKREPLY")) {
			addSwitch(form, "quickreply_enabled", "Quick reply popup", "1");
		} else if (kind.equals("RECORD_FILTER_ACTION_VIBRATE")) {
			addSwitch(form, "vibrate_enabled", "Vibrate", "1");
			addChoice(form, "vibrate_type", "DURATION", "Vibration", "DURATION", "Duration", "PATTERN", "Pattern");
			addText(form, "vibrate_duration", "Vibration length (s)", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, "1");
			addText(form, "vibrate_pattern", "Vibration pattern", text, null);
		} else if (kind.equals("RECORD_FILTER_ACTION_SOUND")) {
			addText(form, "sound", "Sound file", text, null);
			addText(form, "repeat", "Repeat", number, "1");
		} else if (kind.equals("RECORD_FILTER_ACTION_TOAST")) {
			addChoice(form, "toast_type", "CUSTOM", "Show", "CUSTOM", "Custom", "CONTACTMESSAGE", "Message Details");
			addText(form, "message", "Custom text", text, null);
			addChoice(form, "length", "0", "Length", "0", "Short", "1", "Long");
		} else {
			return null;
		}
		return form;
	}

	/**
	 * A scheduled SMS as SM_service_schedule reads it: sent to each recipient at exec_time, then
	 * repeated by repeat_type until end_amount sends are done. Saving stores it, starts the
	 * schedule service so it arms the alarm for the earliest schedule, and closes the editor.
	 */
	private SlideConfig createScheduleForm(String label) {
		SlideConfig form = new SlideConfig();
		form.setLabel(label);
		form.autoAdvance = true;
		form.items.add(new Plain());
		form.items.add(new Name());
		addHiddenValue(form, "uuid", "");
		addHiddenValue(form, "type", "SMS");
		addHiddenValue(form, "messagebox_name", "Inbox");
		addHiddenValue(form, "end_type", "AMOUNT");
		addText(form, "name", "Name", InputType.TYPE_CLASS_TEXT, null);
		addRecipients(form, "destinations");
		addText(form, "message", "Message", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE, null);
		form.findField("message").setFocusable(true);
		Element time = new Element();
		time.setKey("exec_time");
		time.setStartIndex(568467689);
		time.setHintText("Send at");
		time.setValue(Long.toString(System.currentTimeMillis()));
		time.setMatrix(new float[]{1f, 1f});
		time.setTopLeftGroup(null, "EEE d MMM yyyy", null, "");
		time.setSecondGroup(null, "HH:mm", null, "");
		form.addField(time);
		addChoice(form, "repeat_type", "REPEAT_NONE", "Repeat", "REPEAT_NONE", "Once", "REPEAT_HOURLY", "Hourly", "REPEAT_DAILY", "Daily", "REPEAT_WEEKLY", "Weekly",
				"REPEAT_MONTHLY", "Monthly", "REPEAT_YEARLY", "Yearly");
		addText(form, "end_amount", "Times to send", InputType.TYPE_CLASS_NUMBER, "1");
		form.findField("end_amount").setFocusable(true);
		addSwitch(form, "enabled", "Enabled", "1");
		return form;
	}

	private static void addHiddenValue(SlideConfig form, String key, String value) {
		Element field = new Element();
		field.setKey(key);
		field.setStartIndex(568567001);
		field.setValue(value);
		field.setChecked(true);
		form.addField(field);
	}

	/**
	 * The app's settings, each field stored under the preference key the app reads it by. Saving
	 * restarts the app so the new settings apply.
	 */
	private SlideConfig createSettingsForm(String label) {
		SlideConfig form = new SlideConfig();
		form.setLabel(label);
		form.enabled = true;
		form.items.add(new ApnPickerCancelEvent());
		int number = InputType.TYPE_CLASS_NUMBER;
		int text = InputType.TYPE_CLASS_TEXT;

		addTitle(form, "Messages");
		addSwitch(form, "SMS_PROCESSING_ENABLED", "Filter incoming messages", "0");
		addText(form, "SMS_PROCESSING_MESSAGEBOX_DEFAULT", "Default message box", text, "Inbox");
		addChoice(form, "SMS_SEND_MEDIATYPE", null, "Shared media sends as", "RECORD_MSMS", "Media SMS", "RECORD_MMS", "MMS", "RECORD_SMS", "SMS");
		addText(form, "SMS_SEND_PREFIX", "Text before each message", text, null);
		addText(form, "SMS_SEND_POSTFIX", "Text after each message", text, null);
		addSwitch(form, "SMS_STRIP_UNICODE", "Replace accented characters", "0");
		addText(form, "SMS_SEND_SPLIT_SIZE", "Split size", number, null);
		addSwitch(form, "SMS_SEND_OVERRIDE", "Use the split size", "0");
		addChoice(form, "SMS_SEND_TRANSPORTMODE", null, "Send long messages", "", "As one message", "SINGLES", "As separate messages");
		addSwitch(form, "SMS_SENDING_DELIVERY_REPORT", "Delivery reports", "0");
		addSwitch(form, "SMS_SEND_SAVETODEFAULT", "Copy messages to the system store", "0");

		addTitle(form, "Notifications");
		addSwitch(form, "SMS_PROCESSING_NOTIFICATIONS_BAR", "Notify", "1");
		addSwitch(form, "SMS_PROCESSING_NOTIFICATIONS_SHOW_PERSON", "Show the sender", "1");
		addSwitch(form, "SMS_PROCESSING_NOTIFICATIONS_SHOW_MESSAGE", "Show the message", "1");
		addSwitch(form, "SMS_PROCESSING_NOTIFICATIONS_QUICKREPLY", "Quick reply popup", "0");
		addChoice(form, "SMS_PROCESSING_NOTIFICATIONS_SOUND", null, "Sound", "0", "None", "1", "Notification tone", "2", "Sound file");
		addText(form, "SMS_PROCESSING_NOTIFICATIONS_SOUND_SOURCE", "Sound file", text, null);
		addSwitch(form, "SMS_PROCESSING_NOTIFICATIONS_VIBRATE", "Vibrate", "0");
		addChoice(form, "SMS_PROCESSING_NOTIFICATIONS_VIBRATE_TYPE", null, "Vibration", "DURATION", "Duration", "PATTERN", "Pattern");
		addText(form, "SMS_PROCESSING_NOTIFICATIONS_VIBRATE_DURATION", "Vibration length (ms)", number, null);
		addText(form, "SMS_PROCESSING_NOTIFICATIONS_VIBRATE_PATTERN", "Vibration pattern", text, null);
		addSwitch(form, "SMS_PROCESSING_NOTIFICATIONS_LED_ENABLED", "Light", "0");
		addText(form, "SMS_PROCESSING_NOTIFICATIONS_LED_COLOR", "Light colour", text, null);
		addText(form, "SMS_PROCESSING_NOTIFICATIONS_LED_ON", "Light on (ms)", number, null);
		addText(form, "SMS_PROCESSING_NOTIFICATIONS_LED_OFF", "Light off (ms)", number, null);

		addTitle(form, "MMS");
		addText(form, "MMS_MY_NUMBER", "My number", InputType.TYPE_CLASS_PHONE, null);
		addText(form, "MMS_MMSC_ADDRESS", "MMSC", text, null);
		addText(form, "MMS_MMSC_PROXY_ADDRESS", "Proxy", text, null);
		addText(form, "MMS_PORT", "Port", number, "80");
		addSwitch(form, "MMS_WIFI", "Send over Wi-Fi", "0");
		addSwitch(form, "MMS_APN", "Use the MMS connection", "1");
		addText(form, "MMS_USERAGENT", "User agent", text, "Android-Mms/2.0");
		addChoice(form, "MMS_SEND_METHOD", "DEFAULT", "Send method", "DEFAULT", "Default", "URLCON", "URL connection");
		addText(form, "MMS_ATTACHMENTS_TOTAL_LIMIT", "Attachments limit (KB)", number, "256");
		addSwitch(form, "MMS_SAVE_SENT_TO_CP", "Copy sent MMS to the system store", "0");
		addSwitch(form, "MMS_UPLOAD_PROGRESS_TYPE", "Show upload progress", "1");
		addText(form, "MMS_COLLECTIONS_PATH", "MMS media folder", text, null);
		addSwitch(form, "MMS_DEBUG_FILEOUT", "Save MMS data for debugging", "0");

		addTitle(form, "Media");
		addText(form, "MEDIA_AUTODOWNLOAD_SIZE", "Download attachments up to (KB)", number, null);
		addText(form, "MEDIA_COLLECTIONS_PATH", "Media folder", text, null);

		addTitle(form, "Display");
		addChoice(form, "UI_HANDED", "RIGHT", "Handedness", "RIGHT", "Right", "LEFT", "Left");
		addChoice(form, "UI_CONVERSATION_SIDE", null, "My messages on the", "RIGHT", "Right", "LEFT", "Left");
		addChoice(form, "UI_WINDOW_MODE", "WINDOW_DEFAULT", "Window", "WINDOW_DEFAULT", "Default", "WINDOW_BLENDED", "Blended", "WINDOW_STANDARD", "Standard", "WINDOW_IMERSIVE", "Immersive");
		addSwitch(form, "UI_IMMERSIVE_MODE", "Immersive mode", "0");
		addSwitch(form, "UI_SHOWTOPBAR", "Top bar", "1");
		addSwitch(form, "UI_SHOWAPPICON", "App icon", "1");
		addSwitch(form, "UI_SHOW_CHARACTERCOUNTER", "Character counter", "0");
		addSwitch(form, "UI_SHOW_ONLY_MOBILE", "Only mobile numbers", "1");
		addChoice(form, "UI_DATE_FORMAT", "0", "Dates", "0", "Relative", "1", "Full");
		addChoice(form, "UI_HARDWARE_MENUBUTTON", null, "Menu key", "SLIDER", "Side menu", "SETTINGS", "Settings", "NEW_SMS", "New message");
		addSwitch(form, "UI_SLIDER_ABOVE", "Side menu over the screen", "1");
		addText(form, "UI_SLIDER_SIZE", "Side menu size", number, "100");
		addSwitch(form, "UI_USE_NOTIFICATION_QUICKCOMPOSE", "Quick compose notification", "0");
		addSwitch(form, "UI_NOTIFICATION_PERSISTONCOMPLETE", "Keep finished notifications", "0");
		addSwitch(form, "UI_DISABLEHEADLESS", "Show the start screen", "0");

		addTitle(form, "Security");
		addSwitch(form, "SECURITY_APP_ENABLED", "Ask for a passcode", "0");
		addText(form, "SECURITY_APP_PASSCODE", "Passcode", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, null);
		addSwitch(form, "SECURITY_CODE_CLEARONEXIT", "Clear codes on exit", "0");

		addMaintenance(form);
		return form;
	}

	/**
	 * Buttons, not stored: the caches SM_service_events clears or rebuilds on a SystemCommand, and
	 * the reset of the app's data (a Flag), once confirmed. CLEAR_MMS_CACHE has no button, as the
	 * service does nothing for it.
	 */
	private static void addMaintenance(SlideConfig form) {
		Element field = new Element();
		field.setKey("MAINTENANCE");
		field.setStartIndex(674562);
		field.setHintText("Maintenance");
		String[][] commands = {{"CLEAR_IMAGELOADER_CACHE", "Clear the image cache"}, {"REBUILD_CONTACTS_CACHE", "Rebuild the contacts cache"}};
		for (String[] command : commands) {
			SystemCommand event = new SystemCommand();
			event.action = command[0];
			field.addEntry("ICON_FOLDER_OPEN", command[1], event);
		}
		Toast2 reset = new Toast2();
		reset.color = 34698723;
		reset.positiveLabel = "Reset app data";
		reset.negativeLabel = "All messages and settings will be deleted, are you sure?";
		reset.iconName = "ICON_WARNING";
		reset.actions.add(new Flag());
		field.addEntry("ICON_TRASH", "Reset app data", reset);
		form.addField(field);
	}

	/** A section heading; it is not stored. */
	private static void addTitle(SlideConfig form, String title) {
		Element field = new Element();
		field.setKey("TITLE:" + title);
		field.setStartIndex(568567001);
		field.setHintText(title);
		field.markHidden(true);
		form.addField(field);
	}

	/** An on/off setting, stored as 1 or 0; value stands for what the app reads when none is stored. */
	private static void addSwitch(SlideConfig form, String key, String title, String value) {
		Element field = new Element();
		field.setValue(value);
		field.setKey(key);
		field.setStartIndex(568346932);
		field.setHintText(title);
		field.setSuffix("");
		form.addField(field);
	}

	/** A typed setting; inputType is the keyboard the field opens with. */
	private static void addText(SlideConfig form, String key, String title, int inputType, String value) {
		Element field = new Element();
		field.setValue(value);
		field.setKey(key);
		field.setStartIndex(5685673);
		field.setHintText(title);
		field.setMaxLength(inputType);
		form.addField(field);
	}

	/** A setting picked from a list, given as value and label pairs. */
	private static void addChoice(SlideConfig form, String key, String value, String title, String... valuesAndLabels) {
		Element field = new Element();
		field.setValue(value);
		field.setKey(key);
		field.setStartIndex(5694562);
		field.setHintText(title);
		field.setFormat(title);
		field.setInputType(5856434);
		for (int i = 0; i < valuesAndLabels.length; i += 2) {
			field.putLabelPair(valuesAndLabels[i], valuesAndLabels[i + 1]);
		}
		form.addField(field);
	}

	/**
	 * The record form the services read an MMS import with (RECORD_MMS): its placeholder names the
	 * payload field and its string arrays map payload fields to message columns. It is the same
	 * record form a screen opens with for that record type.
	 */
	public SlideConfig getRecordConfig(String recordType) {
		return getSlideConfig(recordType);
	}

	/** The PREFERENCES record a database backup carries: every stored setting. */
	public DataMap createPreferencesRecord() {
		return getSettings();
	}

	/**
	 * Backs up the tables SchemaFactory.createBackupConfig names and the settings through
	 * BackupManager into a SmartDatabase file in the temp folder. Gives the file's path under
	 * local_path.
	 */
	public DataMap createBackup() {
		SchemaFactory schema = new SchemaFactory(context);
		ArrayList<SettingsConfig> tables = new ArrayList<SettingsConfig>();
		for (String table : BACKUP_TABLES) {
			tables.add(schema.createBackupConfig(table));
		}
		String localPath = StoragePaths.tempPath + "SM-backup.smbackup";
		BackupManager backupManager = new BackupManager(context);
		backupManager.setBackupDirectory(StoragePaths.tempPath);
		backupManager.backupDatabases(tables, createPreferencesRecord(), localPath, new Session());
		// The table files are inside the saved backup now.
		backupManager.getBackupData().writeFiles();

		DataMap backup = new DataMap();
		backup.put("local_path", localPath);
		return backup;
	}

	/** Every stored setting (the preferences SecurePreferences keeps), as text. */
	public DataMap getSettings() {
		DataMap settings = new DataMap();
		Map<String, ?> values = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getAll();
		for (Map.Entry<String, ?> entry : values.entrySet()) {
			settings.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return settings;
	}
}
