package uk.co.beltavex.smartmessenger.menu;

import android.content.Context;

import java.util.Map;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.SlideConfig;

/**
 * The app's provider of settings and backup records: the stored settings as one record, and the
 * preparation of an in-process restart.
 */
public final class BackupProvider {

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
	 * payload field and its string arrays map payload fields to message columns. No record form is
	 * defined yet, so this gives null, as getSlideConfig does.
	 */
	public SlideConfig getRecordConfig(String recordType) {
		return null;
	}

	/** The PREFERENCES record a database backup carries: every stored setting. */
	public DataMap createPreferencesRecord() {
		return getSettings();
	}

	/** The content of a settings backup file (.smbackup): every stored setting. */
	public DataMap createBackup() {
		return getSettings();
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
