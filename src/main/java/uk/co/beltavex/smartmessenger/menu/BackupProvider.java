package uk.co.beltavex.smartmessenger.menu;

import android.content.Context;
import android.text.InputType;

import java.util.ArrayList;
import java.util.Map;

import uk.co.beltavex.androidlibrary.backup.BackupManager;
import uk.co.beltavex.androidlibrary.event.ApnPickerCancelEvent;
import uk.co.beltavex.androidlibrary.event.Flag;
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
	 * RECORD_MMS, also the OVERRIDE_RECORD_TYPE a screen is opened with) or the settings form
	 * (SETTINGS_GLOBAL). Any other label gives null.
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
		}
		return null;
	}

	/**
	 * A message: its recipients (the list field the form names as its placeholder, typed numbers
	 * or picked contacts, each under data1) and its text. Saving gives one message row per
	 * recipient, the string arrays naming the row's columns; the hidden fields fill the columns
	 * every new outgoing message has.
	 */
	private SlideConfig createMessageForm(String recordType, String messageType) {
		SlideConfig form = new SlideConfig();
		form.setLabel(recordType);
		form.setPlaceholder("$contacts");
		form.autoAdvance = true;

		ViewDefinition people = new SchemaFactory(context).createDbView("DBVIEW_SYSTEM_PEOPLE_WITH_PHONE");
		people.setPreset(SchemaFactory.createListView("LISTVIEW_PEOPLE_PHONES"));
		Element to = new Element();
		to.setKey("$contacts");
		to.setStartIndex(7682323);
		to.setHintText("To");
		to.setLabelText("Number or name");
		to.setStyle(people);
		to.setBgColor("data1");
		// the number still in the text field is added when the record is read
		to.markSelectable(true);
		form.addField(to);

		Element message = new Element();
		message.setKey("message");
		message.setStartIndex(5685673);
		message.setHintText("Message");
		message.setLabelText("Type a message");
		message.setMaxLength(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		form.addField(message);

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
	 * the reset of the app's data (a Flag), once confirmed.
	 */
	private static void addMaintenance(SlideConfig form) {
		Element field = new Element();
		field.setKey("MAINTENANCE");
		field.setStartIndex(674562);
		field.setHintText("Maintenance");
		String[][] commands = {{"CLEAR_IMAGELOADER_CACHE", "Clear the image cache"}, {"CLEAR_MMS_CACHE", "Clear the MMS cache"},
				{"REBUILD_CONTACTS_CACHE", "Rebuild the contacts cache"}};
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
