/*
 * Backs up SQLite query results into JSON record files gathered in a SmartDatabase container, and
 * restores them into tables again. backupDatabases calls backupTable once per config, tags the
 * returned files, adds optional preferences and saves the container. Restoring needs restoreBackup
 * first, because restorePreferences and restoreDatabases read the backupData it loads. Each step
 * reports progress by changing the shared Session and posting it on the bus, with timeout used as
 * a percentage.
 */
package uk.co.beltavex.androidlibrary.backup;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.RefreshEvent;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.model.SettingsConfig;
import uk.co.beltavex.androidlibrary.model.SmartDatabase;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

public final class BackupManager {

	/**
	 * Concatenated straight onto file names with no separator added, so it must end with one and
	 * must be set before backupDatabases runs.
	 */
	private String backupDirectory;
	private Context context;
	/**
	 * Shared by backup and restore. It stays null until backupDatabases or restoreBackup assigns
	 * it, and the restore methods and getBackupData rely on that.
	 */
	private SmartDatabase backupData = null;
	
	public BackupManager(Context mContext) {
		 //! Constructor
		 	context = mContext;
	}
    
	public final void setBackupDirectory(String directory) {
		backupDirectory = directory;
	}
	
    /**
     * Queries each config into numbered files and registers them in a fresh container. It then
     * saves the container to filename, wrapping an IOException in a RuntimeException.
     */
    public final void backupDatabases(ArrayList<SettingsConfig> databaseList, DataMap user, String filename, Session session) {
    	 	session.text = "Gathering Data";
    	 	session.detail = "Please wait...";
    	 	BusProvider.getBus().post(session);
    		//! The databaseList is a list of database configs
    	    //! Each of these is then queried and the result written to file
    		backupData = new SmartDatabase();
    		// A one-based counter, so the text reads like "Database 2 of 3".
    		int i=0;
    		for (SettingsConfig settingsConfig : databaseList) {
    				i++;
    				session.text = "Database " +Integer.toString(i)+ " of " +Integer.toString(databaseList.size());
    		    	ArrayList<String> fileNames = backupTable(settingsConfig, session);
    		    	DataMap userInfo = new DataMap();
    		    	userInfo.put("TABLE_TAG", settingsConfig.getLatestTitle());
    		    	// restoreDatabases looks this tag up as a key in its config map, so the title
    		    	// must match that key.
    		    	userInfo.put("BACKUP_TAG", settingsConfig.getTitle());
    		    	backupData.addFiles(fileNames, userInfo);
    		}
		    // Preferences are stored only when given; restorePreferences checks hasEntry before
		    // reading them.
		    if (user != null) {
		    	backupData.addRecord("PREFERENCES", user);
		    }
		    try {
				backupData.save(filename);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
	 }
    
	/**
	 * Runs getSubtitle as raw SQL and maps column getKeys()[i] to name getNames()[i], so the names
	 * list needs at least as many entries as the keys. It returns the written paths in order.
	 */
	private ArrayList<String> backupTable(SettingsConfig settingsConfig, Session session) {
        //! This will perform a backup of a specific table from the specified database

    		session.text = settingsConfig.getFirstRecord().getFilter() + " Backup";
    		session.detail = "Please wait...";
    		session.timeout = 0; 
    		BusProvider.getBus().post(session);
    		
    		//! The records are saved as multiple files
    		ArrayList<String> fileNames = new ArrayList<String>();
    		SqliteTableHelper sqliteTableHelper = new SqliteTableHelper(context, settingsConfig.getFirstRecord());
    		Cursor cursor = sqliteTableHelper.runRawQuery(settingsConfig.getSubtitle(), (String[]) null);
	    	ArrayList<String> fieldItems = settingsConfig.getKeys();
    		ArrayList<String> thisSettings = settingsConfig.getNames();
    		// For example, directory "/sdcard/bk/" and filter "notes" give the base
    		// "/sdcard/bk/notes_" and the chunks "notes_0.smdb", "notes_1.smdb" and so on.
    		String baseDatabase = backupDirectory + settingsConfig.getFirstRecord().getFilter() + "_";
    		File databaseFile = new File(baseDatabase + ".smdb");
	    		// Only the unnumbered base file is deleted; numbered chunk files are overwritten
	    		// by FileUtils.write.
	    		if (databaseFile.exists()) databaseFile.delete();
    		// transform each row into a map and save the record
	    	int maxPerRecord = settingsConfig.getLimit();
	    	ArrayList<DataMap> records = new ArrayList<DataMap>();
	    	int numRecords = cursor.getCount();
	    	// For 250 rows the interval is 251/100 = 2, and since the check is "greater than",
	    	// progress posts every third row. Below 99 rows it is 0, and progress posts on every
	    	// row.
	    	int updateInterval = (numRecords+1)/100; 
	    	int updateThis = 0;
	    	int dataCount = 0;
	    	int fileCount = 0;
		while (cursor.moveToNext()) {
	    		updateThis++;
	    		dataCount++;
	    		DataMap values = new DataMap();
		    	int i = 0;
		    	for (i=0; i<fieldItems.size(); i++) {
		    		values.put(thisSettings.get(i), cursor.getString(cursor.getColumnIndex(fieldItems.get(i))));
		    	}
		    	records.add(values);
		    	if (updateThis > updateInterval) {
		    		updateThis = 0;
		    		session.detail = " entity " + Integer.toString(dataCount) + " of " +Integer.toString(numRecords);
		    		// 75 of 300 rows gives (75/300)*100 = 25.
		    		session.timeout = (int)(((float)dataCount/(float)numRecords)*100f);
		    	 	BusProvider.getBus().post(session);
		    	}
		    	
		    	//! once the record limit is reached the records are written to a separate file
		    	if (maxPerRecord != 0) {
		    		// With a limit of 100 and 250 rows, "_0" and "_1" take 100 rows each, and the
		    		// 50 left are written as "_2" after the loop.
		    		if (records.size() >= maxPerRecord) {
		    			//! write this file, then clear the content
		    			writeRecordFile(baseDatabase + Integer.toString(fileCount) + ".smdb", records);
		    			fileNames.add(baseDatabase + Integer.toString(fileCount) + ".smdb");
		    			records.clear();
		    			fileCount++;
		    		}
		    	}
		}
		// Writes the remainder. An exact multiple of the limit leaves nothing, so no empty file is
		// made, and zero rows return an empty list.
		if (records.size() > 0) {
			writeRecordFile(baseDatabase + Integer.toString(fileCount) + ".smdb", records);
			fileNames.add(baseDatabase + Integer.toString(fileCount) + ".smdb");
			records.clear();
		}
		cursor.close();
		return fileNames;
    }
    
    /**
     * Serialises the whole batch as one JSON string and writes it; an IOException aborts the
     * backup as a RuntimeException.
     */
    private static void writeRecordFile(String fileName, ArrayList<DataMap> records) {
    		String content = SqlUtils.toJson2(records);
    		try {
    			FileUtils.write(new File(fileName), content); 
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
    		
    }

	/**
	 * Returns the indices of container entries whose type key is databasePath; restoreDatabases
	 * uses only how many there are.
	 */
	private ArrayList<Integer> readTagIndexes() {
    		ArrayList<Integer> indexes = backupData.findIndices(SmartDatabase.typeKey, SmartDatabase.databasePath);
    		
    		for (int i=0; i<indexes.size(); i++) {
    			backupData.entries.get(indexes.get(i));
    			DataMap entryInfo = DataMap.fromJson(backupData.entryExtras.get(i));
    			
    			entryInfo.getString("BACKUP_TAG");
    			entryInfo.getString("TABLE_TAG");
    		}
		
		return indexes;
	}
    
    /**
     * Replaces backupData with the loaded container, posting progress 20 before loading and 99
     * after. Load failures surface as RuntimeExceptions.
     */
    public final void restoreBackup(String backupFile, Session session) {
    		// The session holds all the parameters for this job
    	 	session.text = "Restore";
    		session.detail = "Preparing";
		session.retries = 1;
		session.timeout = 20;
		BusProvider.getBus().post(session);
    	 	backupData = new SmartDatabase();
		try {
			backupData.load(backupFile);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	    	session.text = "Restore";
		session.detail = "Preparing";
		session.retries = 1;
		session.timeout = 99;
		BusProvider.getBus().post(session);
    }

    public final void restorePreferences(Session session) {
	    //! Restore the preferences if the backup holds them
	    if (backupData.hasEntry("PREFERENCES"))	    {
	    		session.text = "Restore";
			session.detail = "Preferences";
			session.retries = 1;
			session.timeout = 50;
			BusProvider.getBus().post(session);
    			String prefs = (String)backupData.getEntry("PREFERENCES");
    			DataMap preferences = DataMap.fromJson(prefs);
    			SecurePreferences.getInstance().putPurchase(preferences);
	    }	    
    }


    public final SmartDatabase getBackupData() {
		return backupData;
	}
	/**
	 * Row counter shared by restoreDatabases and restoreDatabase for progress text;
	 * restoreDatabase resets it for each file.
	 */
	private int currentRow = 0;
    public final void restoreDatabases(Map<String, SettingsConfig> databases, Session session) {
	    //! For each database restore its file into the matching database config
	    
    		session.text = "Restore";
		session.detail = "Databases";
		session.retries = 1;
		session.timeout = 1;
		BusProvider.getBus().post(session);

    		// firstly read what is in the restore
    		ArrayList<Integer> tags = readTagIndexes();
    		currentRow = 0;
    		for (int i=0; i<tags.size(); i++) {
    			backupData.entryNames.get(i);
    			FileInfo fileInfo = (FileInfo)backupData.entries.get(i);
    			// Find the database config for this entry
			DataMap entryInfo = DataMap.fromJson(backupData.entryExtras.get(i));
    			
    			String backupTag = entryInfo.getString("BACKUP_TAG");
    			SettingsConfig settingsConfig = databases.get(backupTag);

		   restoreDatabase(settingsConfig, fileInfo, session);
    		}
    }
	/**
	 * Reads the whole file, parses it into rows and saves them one at a time, pausing 50 ms per
	 * row, so 1000 rows take at least 50 s. A getColumns or getRows of zero makes the modulo
	 * checks throw ArithmeticException.
	 */
	private void restoreDatabase(SettingsConfig settingsConfig, FileInfo rawFile, Session session)  {
	    //! This will restore the database according to the file specified
	    //! The content is transferred immediately to the underlying database
		if (Looper.myLooper() == Looper.getMainLooper()) {
		    DebugLog.getInstance().log(this, "SM_DB", "restoreDatabase");
		} 
		session.text = "Restore";
		session.detail = "Databases : " + settingsConfig.getFirstRecord().getFilter() + " " +Integer.toString(currentRow);
		session.retries = 1;
		session.timeout = 1;
		BusProvider.getBus().post(session);
		
	    SqliteTableHelper sqliteTableHelper = new SqliteTableHelper(context, settingsConfig.getFirstRecord());
    		BufferedReader reader = null;
    		try {
			reader = new BufferedReader(new FileReader(rawFile.getFile()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    		if (reader != null) {
    			try {
    				reader.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		// If readBytes fails, contents stays null, no rows are saved and only the final
    		// notification is sent.
    		String contents = null;
    		try {
			contents = new String(rawFile.readBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
    		
    		if (contents != null) {
    			ArrayList<DataMap> tempRecords = SqlUtils.fromJsonRows(contents);
			currentRow = 0;
			for (DataMap values : tempRecords) {
				currentRow++;
		    		sqliteTableHelper.saveRecord(values);
		    		// With getColumns 20 and 200 rows, progress posts at rows 20, 40 and so on;
		    		// row 60 reports 30.
		    		if (currentRow%settingsConfig.getColumns() == 0) {
					session.detail = "Databases : " + settingsConfig.getFirstRecord().getFilter() + " " +Integer.toString(currentRow);
					session.timeout = (int)(((float)currentRow/(float)tempRecords.size())*100f);
					BusProvider.getBus().post(session);
		    		}
		    		if (currentRow%settingsConfig.getRows() == 0) {
		    			BackupManager.notifyDatabaseChanged(settingsConfig.getFirstRecord())	;
		    		}        
		            try { 
		                Thread.sleep(50);
		            } catch(Exception e) { 
		                e.printStackTrace();
		            }
			}
    		}
    		BackupManager.notifyDatabaseChanged(settingsConfig.getFirstRecord());
}
    
    /**
     * Stores the current time in milliseconds under the getSortOrder key and posts a RefreshEvent
     * naming the same key.
     */
    private static void notifyDatabaseChanged(QueryDefinition queryDefinition) {
	    //! Store the time of the change and post a refresh event
    		SecurePreferences.getInstance().putString(queryDefinition.getSortOrder(), Long.toString(System.currentTimeMillis()));
    		RefreshEvent event = new RefreshEvent();
    		event.table = queryDefinition.getSortOrder();
    		BusProvider.getBus().post(event);
	    }
}
