package uk.co.beltavex.smartmessenger.menu;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import uk.co.beltavex.androidlibrary.backup.BackupManager;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.SettingsConfig;
import uk.co.beltavex.androidlibrary.model.SlideConfig;

/**
 * The app's provider of settings and backup records: the stored settings as one record, and the
 * preparation of an in-process restart.
 */
public final class BackupProvider {

	private static final String[] BACKUP_TABLES = {"DB_BACKUP_MESSAGES", "DB_BACKUP_MESSAGEBOXES",
			"DB_BACKUP_COLLECTIONS", "DB_BACKUP_FILTERS", "DB_BACKUP_SCHEDULES"};

	private static Context appContext;

	private final Context context;

	public BackupProvider(Context context) {
		this.context = context;
	}

	/** Keeps the application context for the calls made without one. */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/** Drops the screen builder so the restarted app builds its screens from the current settings. */
	public static void prepareRestart() {
		AppManager.release();
	}

	/**
	 * The record form a screen opens with in place of its own record type (OVERRIDE_RECORD_TYPE,
	 * for example RECORD_MMS). No record form is defined yet, so this gives null.
	 */
	public SlideConfig getSlideConfig(String recordType) {
		return null;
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
