/*
 * Keeps one SQLite table in step with a QueryDefinition. The schema's getSortOrder value names the
 * database file, getLimit gives its version, getFilter names the table, getNames lists its columns
 * and getTitle gives each column's type. setSchema creates the table if it is absent, then
 * migrates it: missing columns are added with ALTER TABLE, and the table is rebuilt through a
 * temporary copy when extra columns must go. Each write method opens the write connection through
 * openConnection and closes it afterwards; methods that return a Cursor leave the read connection
 * open for the caller. Rows come back as DataMaps of string values, and saveRecord upserts by the
 * schema's getExtra key column.
 */
package uk.co.beltavex.androidlibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;

/**
 * SQLiteOpenHelper for a single table described by a QueryDefinition.
 * The table is created when the schema is set, and columns are added or
 * dropped so that the table matches the schema's column list.
 */
public final class  SqliteTableHelper extends SQLiteOpenHelper {

	/**
	 * Every per-table query and write below takes its table name from this schema's getFilter
	 * value.
	 */
	private QueryDefinition schema;
	/**
	 * Stays null when built from a QueryDefinition alone; buildSelectSql and readAllRecords then
	 * fall back to selecting the whole table.
	 */
	private ViewDefinition config;
	/**
	 * Cached by setSchema so that onUpgrade, which runs inside getWritableDatabase, can re-run the
	 * create statement.
	 */
	private String createSql = "";
	/**
	 * Set while migrateColumns alters the table; openConnection(true) waits in 10 ms steps until
	 * it clears. It is volatile so a waiting thread sees the change.
	 */
	private volatile boolean busy = false;
	/**
	 * Opened lazily by openConnection when null or closed, and reused while it stays open.
	 */
	private SQLiteDatabase writeDatabase;
	private SQLiteDatabase readDatabase;
	
	
	/**
	 * A higher getLimit than the stored version makes SQLiteOpenHelper call onUpgrade the next
	 * time a connection is opened.
	 */
	public SqliteTableHelper(Context context, QueryDefinition schema) {
		super(context, schema.getSortOrder(), null, schema.getLimit());
		// Opens the write connection here, so the table is created and migrated before the
		// constructor returns; a failed create is only printed.
		setSchema(schema );	
	}
	
	/**
	 * Uses the configuration's first record for the database name, the version and the schema.
	 */
	public SqliteTableHelper(Context context, ViewDefinition config) {
    	super(context, config.getFirstRecord().getSortOrder(), null, config.getFirstRecord().getLimit());
    	this.config = config;
    	schema = this.config.getFirstRecord();
    	// setConfig takes element 0 of getRecordList as the schema and runs setSchema, which
    	// creates and migrates the table.
    	setConfig(config);
    	// setConfig has already saved the menu items when selected is set; these saveRecord calls
    	// look rows up by their key column again.
    	if (this.config.selected) {
    		saveConfigRecords();
    	}
	}
	
    public final QueryDefinition getSchema() {
    	return schema;
    }

	
    /**
	 * Sets the table schema, creates its table if missing and migrates its columns.
	 */
	public final void setSchema(QueryDefinition schemaModel) {
		// Logs the database name and the table name.
		DebugLog.getInstance().log(this, "setup", schemaModel.getSortOrder() + " "
				+ schemaModel.getFilter() );
		this.schema = schemaModel;
		if (schemaModel.getSortOrder().contains("messages")) {
			DebugLog.getInstance().log("","","");
		}
		// Built before the connection opens because getWritableDatabase can call onUpgrade, which
		// executes createSql.
		this.createSql = buildCreateTableSql(schemaModel);

		// The result is not checked; the null test below guards the case where no write handle was
		// opened.
		openConnection(true);
		if (writeDatabase != null) {
			try { 
				// IF NOT EXISTS makes this a no-op for an existing table; errors are printed and
				// setup goes on to the migration.
				writeDatabase.execSQL(createSql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs after the create so the column comparison reads the table; the close is skipped
		// while a transaction is active.
		this.migrateColumns(writeDatabase); 
		closeConnection(true);
	}
	
	/**
	 * Example: table t with columns name (TEXT) and age (INTEGER) gives "CREATE TABLE IF NOT
	 * EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, _timestamp INTEGER, name TEXT,age
	 * INTEGER)". _id and _timestamp are always placed first.
	 */
	private static String buildCreateTableSql(QueryDefinition schemaModel) {
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ schemaModel.getFilter() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _timestamp INTEGER, ";
		for (String col : schemaModel.getNames()) {
			sql += col + " " + schemaModel.getTitle(col) + ",";
		}
		// Removes the comma left after the last column before closing the bracket.
		sql = sql.substring(0, sql.length() - 1) + ")";
		return sql;
	}
	 
	/**
	 * Opens the database file at the given path as the read database.
	 * @param path
	 */
	public final void openFile(String path) {
		// Flags 0 is SQLiteDatabase.OPEN_READWRITE without CREATE_IF_NECESSARY, so the file must
		// already exist; openConnection(false) reuses this handle while it stays open.
		readDatabase = SQLiteDatabase.openDatabase(path, null, 0);
	}
	 
	/**
	 * Returns false only when getWritableDatabase or getReadableDatabase throws; a handle that is
	 * already open is reused.
	 */
	private synchronized boolean openConnection(boolean write) {
		// Only writers wait on busy; readers go straight through.
		while (write && busy) {
			DebugLog.getInstance().log(this, "BUSY", "vbusy");
			// waits without holding the monitor, which the migration's reads need
			try {
				wait(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait and the connection is opened anyway, with the
				// interrupt flag restored for the caller.
				Thread.currentThread().interrupt();
				break;
			}
		}
		boolean ok = true;
		try {
			if (write && (writeDatabase == null || !writeDatabase.isOpen())) {
				writeDatabase = this.getWritableDatabase();
			} else if (!write && (readDatabase == null || !readDatabase.isOpen())) {
					readDatabase = this.getReadableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}
	/**
	 * When write is true but the write handle is inside a transaction, the write handle is left
	 * open and the else branch closes an open read handle instead.
	 */
	private void closeConnection(boolean write) { 
		if (write && writeDatabase != null && !writeDatabase.inTransaction()) { 
			writeDatabase.close();
		} else if (readDatabase != null && readDatabase.isOpen()) {
			readDatabase.close();
		}
	}
	private synchronized void setConfig(ViewDefinition configModel) {
		this.config = configModel;
		// Reads element 0 directly, so the record list must not be empty.
		schema = config.getRecordList().get(0);
		setSchema(schema);
		if (config.selected) {
			saveConfigRecords();
		}
	}
	/**
	 * Returns true only when db has no table with the schema's name, so onUpgrade creates it only
	 * then. Whatever db is passed, the read connection is closed afterwards.
	 */
	private synchronized boolean needsMigration(QueryDefinition schemaModel, SQLiteDatabase db) {
		boolean ok = true;
		if (tableExistsIn(db, schemaModel.getFilter() )) {
			ok = false;
		}
		closeConnection(false);
		return ok;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// does nothing - tables are created in setSchema
	}

	/**
	 * SQLiteOpenHelper calls this inside its own transaction only when the stored version is lower
	 * than the requested one. createSql must already be set, which setSchema does before it opens
	 * a connection.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) { 
			if (needsMigration(schema, db)) {
				db.execSQL(createSql);
			}			
		} // else no upgrade
	}

	
	/**
	 * Compares the table's live columns with schema.getNames: each missing column gets its own
	 * ALTER TABLE ADD COLUMN, and any extra column whose name does not start with an underscore
	 * triggers a full rebuild through recreateTable.
	 */
	private void migrateColumns( SQLiteDatabase db) {
		if (schema == null) {
			return;
		}
		ArrayList<String> existingCols = new ArrayList<String>();
		ArrayList<String> requiredCols = schema.getNames();
		
		// get list of columns currently defined in database
		Cursor cursor=null;
		 try { 
				// A query with no selection still reports the result set's column names, even for
				// an empty table; only names are read and no rows are fetched.
				cursor = db.query(schema.getFilter(), null, null, null, null, null, null);
			if (cursor != null) {
				int col = cursor.getColumnCount();
				for (int c = 0; c < col; c++) {
					existingCols.add(cursor.getColumnName(c) );
				}
			}
		} catch (Exception e) {
			// When the query fails, existingCols stays empty, so every required column is queued
			// for ADD COLUMN.
			Log.v(schema.getFilter(),e.getMessage(),e);
			e.printStackTrace();
		} finally {			
	       if (cursor != null) { 
	            cursor.close();
	       } 
	    }
		
		// _timestamp stays in the list; the underscore check below keeps it from counting as an
		// extra column.
		existingCols.remove("_id");

		String tableName = "ALTER TABLE " + schema.getFilter();
		ArrayList<String> alterations = new ArrayList<String>();
		boolean addcol = false;
		boolean dropcol = false;

		// add newly defined columns to table using ALTER command 
		for (int col = 0; col < requiredCols.size(); col++ ) {
			String column = requiredCols.get(col);
			if  (!existingCols.contains( column ) ) {
				// Example: table t holding name and age, with schema columns name, age and city
				// where getTitle("city") is TEXT, queues "ALTER TABLE t ADD COLUMN city TEXT;".
				alterations.add(tableName + " ADD COLUMN " + column + " " + schema.getTitle(column) + ";");
				addcol = true;
			}
		}
		// check existing COLUMNS ARE in your column list.		
		for (String column : existingCols ) {
			// An extra column only sets dropcol; it is removed by rebuilding the table with the
			// schema's columns.
			if (!requiredCols.contains(column)) {
				if (!column.startsWith("_")) { // IGNORE ID FIELDS
					dropcol = true;
				}
			}
		}

		// writers wait while the table is being changed
		if (addcol || dropcol) {
			busy= true;
			// add columns
			if (addcol) {
				for(String str : alterations) {
					if (db != null) {
						db.execSQL(str);
					}
				}
			}
			// remove columns
			if (dropcol) {
				// Runs after the ADD COLUMN statements so every schema column exists in the old
				// table for the INSERT ... SELECT copy.
				recreateTable(db, schema);
			}
			busy = false;
		}

	}
	

	/**
	 * Rebuilds the table through a temporary copy, keeping only the columns
	 * in the schema. Used to drop columns, which SQLite cannot ALTER away.
	 * 
	 * @param db
	 * @param schema
	 */
	private void recreateTable(SQLiteDatabase db, QueryDefinition schema) {
		// A null db makes this a no-op.
		if (db != null) {
			String tbl = "temp_table";
			// tableExists looks the name up through the read connection, opening it if needed.
			if (tableExists( tbl) ) {
				db.execSQL("DROP TABLE " + tbl);
			}
			// create a temporary table using the same columns
			String sql = "CREATE TEMPORARY TABLE " + tbl + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _timestamp INTEGER, ";
			for (String col : schema.getNames()) {
				sql += col + " " + schema.getTitle(col) + ",";
			}
			sql = sql.substring(0, sql.length() -1) + ")"; 
			db.execSQL(sql);
			// copy only these columns
			String names = schema.joinNames();
			// The SELECT list must follow the temporary table's order: _id, _timestamp, then the
			// schema columns, so it relies on joinNames listing them in getNames order, separated
			// by commas.
			db.execSQL("INSERT INTO " + tbl + " SELECT _id, _timestamp," + names + " FROM " + schema.getFilter() + ";");
			// drop the data table and re create it
			db.execSQL("DROP TABLE " +  schema.getFilter());
			db.execSQL(buildCreateTableSql(schema));
			// copy the data back in
			sql ="INSERT INTO " + schema.getFilter() + " SELECT _id, _timestamp," + names + " FROM " + tbl + ";";
			db.execSQL(sql);	
			// drop the temporary table
			db.execSQL("DROP TABLE " + tbl);	 
		}
	}
		

	/**
	 * executes a single statement on the writable database, if not empty
	 */
	public final synchronized void executeSql(String sql) {
		// Null or empty sql runs nothing but still opens and closes the write connection.
		openConnection(true);
		if (sql != null) {
			if (sql.length() > 0) {
				writeDatabase.execSQL(sql);
			}
		}
		closeConnection(true);
	}

	

	/**
	 * Needs config to be set; each menu item is upserted by its key column through saveRecord.
	 */
	private void saveConfigRecords() {
		for (DataMap record : config.getMenuItems()) {
			saveRecord(record);
		}
	}
 
	
	/**
	 * Binds config.getArgNames as the ? values of the configured query. Returns null when no read
	 * handle is available; the cursor and the read connection stay open for the caller.
	 */
	public final Cursor queryConfigured() {
		openConnection(false);
		String[] args = config.getArgNames();
		Cursor cursor = null;
		if (readDatabase != null) {	
			cursor = readDatabase.rawQuery(buildSelectSql(), args);
		}
		return cursor;
	}
	
	/**
	 * Table name is pasted into the SQL; the caller closes the cursor, and the read connection
	 * stays open.
	 */
	public final Cursor selectTable(String tableName) {
		openConnection(false);
		String sql = " SELECT * FROM " + tableName + " ";
		Cursor cursor = readDatabase.rawQuery(sql, null);
		return cursor;
	}
	/**
	 * The caller closes the returned cursor; the read connection stays open.
	 */
	public final Cursor runRawQuery(String sql, String[] args) {
		openConnection(false);
		Cursor cursor = readDatabase.rawQuery(sql,args);
		return cursor;
	}

	// ////////////////////////////////
	// delete ops
	// ///////////////////////////////

	public final  synchronized boolean deleteWhere(String table, String where, String[] args) {
		// Returns true when delete did not throw, however many rows it removed.
		boolean ok = false;
		try {
			openConnection(true);
			writeDatabase.delete(table, where, args);
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		} finally {
			closeConnection(true);
		}
		return ok;
	}

	/**
	 * Builds a single DELETE ... WHERE key IN (?,?,...) with one placeholder per record.
	 */
	public final  synchronized boolean deleteRecords(ArrayList<DataMap> records) {
		boolean ok = false;
		try {
			openConnection(true);
			// fall back to _id when a record has no key value
			String testID = schema.getExtra();
			// If any record has an empty key value, the whole batch switches to _id. Example:
			// records keyed "a" and "" become WHERE _id IN (?,?) with both records' _id values,
			// because the loop below reads the switched column.
			for (DataMap message : records) {
				String extracondition = message.getString(testID);
				if (extracondition.length() == 0) {
					testID = "_id";
				}
			}
			String where = " " + testID + " IN (";
			// An empty list gives " IN () ", which SQLite evaluates as false, so nothing is
			// deleted.
			String[] args = new String[records.size()];
			for (int pos = 0; pos < records.size(); pos++) {
				String parseID = records.get(pos).getString(testID);
				where += "?";
				args[pos] = String.valueOf(parseID);
				if (pos < records.size() - 1) {
					where += ",";
				}
			}
			where += ") ";
			writeDatabase.delete(schema.getFilter(), where, args);
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		} finally {
			closeConnection(true);
		}
		return ok;
	}

	
	// ///////////////////////////////////////////////////////////////////
	// Generate select FROM Table WHERE ARG1 ARG2 ARG3 
	// //////////////////////////////////////////////////////////////////

	/**
	 * generates a query from the caption, footer, group and order fields of the
	 * configuration, selecting the records that match the arguments
	 * 
	 * @return String SQL
	 */
	
	
	private String buildSelectSql() { 
		String query = "";
		if (config == null) {
			query = " SELECT * FROM " + schema.getFilter();
		} else { 
		 
			// The footer joins with AND when a caption exists, and otherwise starts the WHERE
			// clause itself.
			String footer = config.getFooter(); 
			String andWhere = ""; 
			if (footer != null && footer.length() > 0) {
				if (config.getCaption().length() > 0) {
					andWhere = " AND " + footer ;
				} else {
					andWhere = " WHERE " + footer;
				}
			}
			// getHint supplies the column list and getMessage the source after FROM. Example: hint
			// *, source m, caption "a=?", footer "b=1", no null check and short header and
			// subheader give " SELECT * FROM m WHERE a=? AND b=1 ; ".
			query = " SELECT " + config.getHint() + " FROM " + config.getMessage();
			// WHERE CLAUSE
			if (config.getCaption().replace(" ", "").length() > 2) {
				String fixedCaption = fixNullClauses(config.getCaption());
				query += " WHERE " + fixedCaption;
			}
			String nullsCheck = buildNullOrEmptyClause(config);
			if (nullsCheck != null && nullsCheck.length() > 0) {
				// Looks for WHERE anywhere in the query text built so far, including inside the
				// hint or the source.
				if (query.contains("WHERE")) {
					query += " AND " + nullsCheck;
				} else {
					query += " WHERE " + nullsCheck;
				}	
			} 
			if (andWhere.length() > 0) {
				query += andWhere;
			}
			
			// Header and subheader become GROUP BY and ORDER BY only when longer than two
			// characters.
			if (config.getHeader().length() > 2) {
				query += " GROUP BY " + config.getHeader();
			} 
			if  (config.getSubheader().length() > 2) {
				query += " ORDER BY " + config.getSubheader();
			}
			query += " ; ";
		}

		return query;
	}
	
	
	
	/**
	 * For each argument named NULL in any case, rewrites "X IN (?)" in the caption to "X IS NULL
	 * ", where X is the argument value at the same index. Example: names {"null"} and values
	 * {"status"} turn "status IN (?)" into "status IS NULL ". getArgValues must be at least as
	 * long as getArgNames.
	 */
	private String fixNullClauses(String caption) {
		String caption2 = caption;
		if (config != null ) {
			if (config.getArgNames() != null ) {
				if (config.getArgNames().length > 0) {
					for (int a = 0; a < config.getArgNames().length; a++) {
						String check = config.getArgValues()[a];
						if  ( config.getArgNames()[a].equalsIgnoreCase("NULL")) { 
							caption2 = caption2.replace(check + " IN (?)", check + " IS NULL ");
						}
					}
				}
			}
			
		}
		return caption2;
	}

	
	 
	/**
	 * Returns null unless hasNames is set. Otherwise it matches rows whose getName column c is
	 * '0', '', 'null' or SQL NULL, giving " (c IN ('0','','null') OR c IS null ) ".
	 */
	private static String buildNullOrEmptyClause(ViewDefinition cf) {
		String wstatic = null;
		if (cf.hasNames) {
			String check = cf.getName();
			String searchForNulls = "'0','','null'";
			wstatic = " (";
			wstatic += check + " IN ("+ searchForNulls +")";
			wstatic += " OR ";
			wstatic +=  check + " IS null ";
			wstatic += ") ";
			String testid = SecurePreferences.getInstance().getQuotedList("43c98y3v938yqa3");
			// When the stored list is longer than two characters, the clause is wrapped and ORed
			// with "(t IN (list) )", where t is the getType column. The list is inserted as text
			// rather than bound, so it must already be quoted and comma-separated.
			if (testid != null && testid.length() > 2) {
				wstatic = " (" + wstatic + ")";
				wstatic += " OR ";
				wstatic +=  "(" + cf.getType() + " IN (" + testid + ") )";
			}
		}
		return wstatic;
	}

	// ////////////////////////////////
	// Read Operations
	// ///////////////////////////////
	
    private boolean tableExistsIn(SQLiteDatabase db, String table) {
        // Falls back to a fresh readable handle when db is null or closed. Returns true when
        // sqlite_master has any entry whose tbl_name equals the given name.
        boolean ok = false;
        if (db == null || !db.isOpen()) {
        	db = this.getReadableDatabase();
        }
        Cursor c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { String.valueOf(table) } ) ;
        
        if (c != null) {
            if (c.getCount() > 0) {
                ok = true; 
                c.close();
            } else {
                c.close();
            }
        }
        return ok;
    }	
    /**
     * Runs the same sqlite_master check through readDatabase, which is opened if needed and left
     * open.
     */
    private boolean tableExists( String table) {
        boolean ok = false;
        openConnection(false);
        Cursor c = readDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { String.valueOf(table) } ) ;
        
        if (c != null) {
            if (c.getCount() > 0) {
                ok = true; 
                c.close();
            } else {
                c.close();
            }
        }
        return ok;
    }	

	
	 
		 
	/**
	 * Returns its argument unchanged.
	 */
	private DataMap asRecord(DataMap message) {
		DataMap data = message;
		return data;
	}
 

	/**
	 * These overloads all forward to selectRecordsFull.
	 */
	public final ArrayList<DataMap> selectRecords(String columns, String table) {
		return selectRecordsFull(columns, table, null, null, null, null);
	}

	public final ArrayList<DataMap> selectRecordsWhere(String columns, String table, String where) {
		return selectRecordsFull(columns, table, where, null, null, null);
	}

	public final ArrayList<DataMap> selectRecordsOrdered(String columns, String table, String where, String order) {
		return selectRecordsFull(columns, table, where, order, null, null);
	}

	/**
	 * Builds "SELECT columns FROM table [WHERE where] [ORDER BY order]" as text with no bound
	 * arguments; a null or empty where or order is left out. Every value is read with getString,
	 * so numbers come back as strings.
	 */
	public final ArrayList<DataMap> selectRecordsFull(String columns, String table, String where, String order, String groupBy, String having) {
		openConnection(false);
		ArrayList<DataMap> records = new ArrayList<DataMap>();
		String query = "SELECT " + columns + " FROM " + table;
		if (where != null) {
			if (where.length() > 0) {
				query += " WHERE " + where;
			}
		}
		if (order != null) {
			if (order.length() > 0) {
				query += " ORDER BY " + order;
			}	
		}
		try {
			Cursor tableCursor = readDatabase.rawQuery(query, null);
			if (tableCursor.moveToFirst()) {
				do {
					DataMap message = new DataMap();
					String[] names = tableCursor.getColumnNames();
					for (String key : names) {
						int pos = tableCursor.getColumnIndex(key);
						String val = tableCursor.getString(pos);
						message.put(key, val);
					}
					records.add(message);

				} while (tableCursor.moveToNext());
			}
			tableCursor.close();
		} catch (Exception e) {
			// Errors are printed and the rows read so far are returned.
			e.printStackTrace();
		} finally {
			closeConnection(false);
		}
		return records;
	}

	/**
	 * Returns every row, or the rows of the configured query when config is set, then closes the
	 * read connection.
	 */
	public final ArrayList<DataMap> selectAll() {
		openConnection(false);
		ArrayList<DataMap> testResult = null;
		testResult = readAllRecords(readDatabase);
		closeConnection(false);
		return testResult;
	}

	private ArrayList<DataMap> readAllRecords(SQLiteDatabase db)	{

		String tablename = "";	
		String constraints = "";
		tablename = schema.getFilter();
		String tableCheckSql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		db.rawQuery(tableCheckSql, new String[] { String.valueOf(tablename) });
						  
		// config decides between the configured query and a plain select of the whole table.
		if (config != null ) {
			constraints = buildSelectSql();
		} else {
			constraints = "SELECT * from " + schema.getFilter();
		}		
		
		
		ArrayList<DataMap> records = new ArrayList<DataMap>();
		Cursor tableCursor = db.rawQuery(constraints, null);
		if (tableCursor.moveToFirst()) {
			do {
								
				DataMap message = new DataMap();
				String[] names = tableCursor.getColumnNames();
				for (String key : names) {
					int pos = tableCursor.getColumnIndex(key);
					String val = tableCursor.getString(pos);
					message.put(key, val);
				}
				records.add(message);
 				
			} while (tableCursor.moveToNext());
		}
		tableCursor.close();
		return records;
	}

	 
	/**
	 * The where text is pasted into the query with no bound arguments.
	 */
	public final DataMap selectOneWhere(String where) {
		return selectOneWhere(where, null);
	}

	/**
	 * Converts only the first matching row and returns null when nothing matches.
	 */
	private DataMap selectOneWhere(String where, String[] args) {
		DataMap message = null;
		openConnection(false);
		String query = "select * FROM " + schema.getFilter() +" where " + where;
		Cursor tableCursor = readDatabase.rawQuery(query, args);
		// moveToFirst must run before any column is read; the count check covers the empty result.
		tableCursor.moveToFirst();
		if (tableCursor.getCount() != 0) {
			message = new DataMap();
			String[] names = tableCursor.getColumnNames();
			for (String key : names) { 
				int pos = tableCursor.getColumnIndex(key);
				String val = tableCursor.getString(pos);
				message.put(key, val);
			}
		}
		tableCursor.close(); 
		closeConnection(false);
		return message;
	} 
	
	 
	/**
	 * fieldValue is bound as the single ? argument while fieldName is pasted into the SQL. Returns
	 * the first match or null, and leaves the read connection open.
	 */
	public final synchronized  DataMap findByColumn(String fieldName, String fieldValue ) {
		DataMap message = null;
		openConnection(false);
		
		String query = "select * FROM " + schema.getFilter() + " where " + fieldName + " = ?";
		Cursor tableCursor = readDatabase.rawQuery(query, new String[] { String.valueOf(fieldValue) });
		tableCursor.moveToFirst();
		if (tableCursor.getCount() != 0) {
			message = new DataMap();
			String[] names = tableCursor.getColumnNames();
			for (String key : names) { 
				int pos = tableCursor.getColumnIndex(key);
				String val = tableCursor.getString(pos);
				message.put(key, val);
			}
		}
		tableCursor.close(); 
		return message;
	}
  	
 
 
	/**
	 * Runs sql with no arguments and returns every row as a DataMap; the read connection stays
	 * open.
	 */
	public final ArrayList<DataMap> selectByRawSql(String sql) {
		ArrayList<DataMap> result = null;
		String query = sql;
			openConnection(false);
			Cursor tableCursor = readDatabase.rawQuery(query, null);
			tableCursor.moveToFirst();
			result = new ArrayList<DataMap>();
			if (tableCursor.moveToFirst()) {
				do {
					DataMap message = new DataMap();
					String[] names = tableCursor.getColumnNames();
					for (String key : names) {
						int pos = tableCursor.getColumnIndex(key);
						String val = tableCursor.getString(pos);
						message.put(key, val);
					}
					result.add(message);
				} while (tableCursor.moveToNext());
			}
			tableCursor.close(); 
		return result;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Write Operations
	// ///////////////////////////////////////////////////////////////////////


	
	/**
	 * selects all records of the table whose column testExtra is IN ('testID')
	 * 
	 * @return matching records
	 */
	public final ArrayList<DataMap> selectWhereIn(String testExtra, String testID) {
		// A single ? inside IN (?) is compared to the whole value, so "a,b" matches only the
		// literal string "a,b" and not a or b.
		openConnection(false);
		String whereArgs = " where " + testExtra + " IN (?)";
		String query = "select * FROM " + schema.getFilter() + whereArgs;
		
		 
		Cursor tableCursor = readDatabase.rawQuery(query, new String[] { String.valueOf(testID) });
		ArrayList<DataMap> records = new ArrayList<DataMap>();
		if (tableCursor.moveToFirst()) {
			do {
				DataMap message = new DataMap();
				String[] names = tableCursor.getColumnNames();
				for (String key : names) {
					int pos = tableCursor.getColumnIndex(key);
					String val = tableCursor.getString(pos);
					message.put(key, val);
				}
				records.add(message);

			} while (tableCursor.moveToNext());
		}
		tableCursor.close();
		return records;
	}
	 
 


	/**
	 * locates a unique (displayID) record; if not present INSERTS it, if present UPDATES it
	 */
 
	public final  synchronized void saveRecord(DataMap message) {
		// Looks for an existing row by the getExtra key column, binding the message's value for
		// that column.
		DataMap exists = selectOneWhere( schema.getExtra() + " IN (?) ",
					new String[] { String.valueOf(message.getString(schema.getExtra())) });
		int minLen = 2;
		// When toJsonObject().length() is at most minLen (2), the message is inserted even if a
		// row with its key already exists.
		if (exists == null || message.toJsonObject().length() <= minLen) {
			insertRecord(message);
		} else {
			// preserve id before update
			String id = exists.getString("_id"); 
			message.put("_id", id);
			updateRecord(message);
		}
	}
	  
	// upsert insert
	public final synchronized void insertRecord(DataMap message) {
		// Only schema columns are kept before the insert; the new row id returned by insert is not
		// passed back.
		openConnection(true);
		message.retainKeys(schema.getNames());
		DataMap updateData = asRecord(message);
		ContentValues values = updateData.toAllContentValues();
		writeDatabase.insert(schema.getFilter(), null, values);
		closeConnection(true);
	}
	
	// upsert update
	public final synchronized int updateRecord(DataMap message) {
		// Updates rows whose getExtra column equals the message's key value. Returns 1 whether or
		// not a row matched; if update throws, the result of updateRecordById is returned instead.
		openConnection(true);
		message.retainKeys(schema.getNames());
		DataMap updateData = asRecord(message);
		int result = 1;
		try {
			ContentValues values = updateData.toAllContentValues();
			String extraField = schema.getExtra();
			String displayIdValue = updateData.getString(extraField);
			writeDatabase.update(schema.getFilter(), values, extraField + "=?", new String[] { String.valueOf(displayIdValue) });
		} catch (Exception e) {
			e.printStackTrace();
			return updateRecordById(updateData);
		} finally {
			closeConnection(true);
		}
		return result;
	}
	
	/**
	 * Updates the row with the message's _id, writing only values filtered to the schema columns;
	 * returns 1, or -1 when the update throws.
	 */
	private synchronized int updateRecordById(DataMap message) {
		openConnection(true);
		message.retainKeys(schema.getNames());
		int result = 1;
		ArrayList<String> cols = schema.getNames();
		try {
			ContentValues values = message.toFilteredContentValues(cols) ;
			writeDatabase.update(schema.getFilter(), values, "_id=?", new String[] { String.valueOf(message.getString("_id")) });
		} catch (Exception e) {
			e.printStackTrace();
			result = -1 ;
		} finally {
			closeConnection(true);
		}
		return result;
	}

	 
 
	/**
	 * Updates any table; the affected row count is not returned.
	 */
	public final  synchronized void updateRows(String table, ContentValues values, String where, String[] args) {	
		openConnection(true);
		writeDatabase.update(table, values, where, args);
 		closeConnection(true);
	}

	

	/**
	 * Sets updateCol to updateVal on rows whose whereColumn is in whereArgs, and returns the
	 * change in how many rows hold updateVal.
	 */
	public final synchronized int updateIn(String whereColumn, ArrayList<String> whereArgs, String updateCol, String updateVal) {
		openConnection(true);
 
		String updateString = "UPDATE " + schema.getFilter() + " SET " + updateCol + "='" + updateVal + "'  WHERE ";
		ContentValues values = new ContentValues();
		values.put(updateCol, updateVal);
	 
		String exValue = whereColumn;
		String where = exValue + " IN (";
		String[] inArgs = new String[whereArgs.size()];
		for (int pos = 0; pos < whereArgs.size(); pos++) {
			where += "?";
			inArgs[pos] = String.valueOf(whereArgs.get(pos));
			if (pos < whereArgs.size() - 1) {
				where += ",";
			}
		}
		where += ")";
		
		updateString += where + "; ";
		
		// number of changed rows is the difference of matching rows before and after
		int before = countRows( writeDatabase, " " + updateCol + "=? ", new String[] { String.valueOf(updateVal) });
	 
		writeDatabase.update(schema.getFilter(), values, where, inArgs);

		int after = countRows( writeDatabase, " " + updateCol + "=? ", new String[] { String.valueOf(updateVal) });
		closeConnection(true);
		return after - before;
	}
	 
	/**
	 * Empty args become null so update gets no selection arguments. Returns after minus before,
	 * counted as in updateIn.
	 */
	public final int updateColumnWhere(String column, String val, String where, String[] args) {
		String[] dargs = args;
		openConnection(true);
		if (args != null) {
			if (args.length == 0) {
				dargs = null;
			}
		}	 
		int before = countRows( writeDatabase, " " + column + "=? ", new String[] { String.valueOf(val) });
	 
		ContentValues values = new ContentValues();
		values.put(column, val);
		writeDatabase.update(schema.getFilter(), values, where, dargs);

		int after = countRows(writeDatabase, " " + column + "=? ", new String[] { String.valueOf(val) });
		closeConnection(true);
		return after - before;
	}
	 
	/**
	 * Empty args become null; returns the row count reported by update.
	 */
	public final int updateWith(ContentValues values, String where, String[] args) {
		String[] whereArgs = args;
		openConnection(true);
		if (args != null) {
			if (args.length == 0) {
				whereArgs = null;
			}
		}
		int rows = writeDatabase.update(schema.getFilter(), values, where, whereArgs);
		closeConnection(true);
		return rows;
	}

	// //////////////
	// DELETE TABLES
	// /////////////
	
	public final  synchronized void deleteById(String id) {
		// Deletes the row whose _id equals id.
		openConnection(true);
		writeDatabase.delete(schema.getFilter(), "_id=?", new String[] { String.valueOf(id) });
		closeConnection(true);
	}
 
	/**
	 * column is pasted into the SQL while id is bound.
	 */
	public final synchronized void deleteByColumn(String column, String id) {
		openConnection(true);
		writeDatabase.delete(schema.getFilter(), column + "=?", new String[] { String.valueOf(id) });
		closeConnection(true);
	}
 
	/**
	 * Counts matching rows by fetching the getExtra column of each; where is pasted as text and
	 * params are bound.
	 */
	private int countRows(SQLiteDatabase db, String where, String[] params) {
		Cursor ch = db.rawQuery("SELECT " + schema.getExtra() + " FROM " + schema.getFilter() + " WHERE " + where, params);
		int rows = ch.getCount();
		ch.close();
		return rows;
	}
	  
	/**
	 * counts the rows of the table without retrieving them
	 */
	public final long countEntries() {
		// Asks the helper for a readable database directly rather than going through readDatabase,
		// and does not close it.
		return DatabaseUtils.queryNumEntries(this.getReadableDatabase(), schema.getFilter());
	}
	public final int countEntriesInt() {
		// The count is narrowed to int, so values above Integer.MAX_VALUE would wrap.
		return (int) DatabaseUtils.queryNumEntries(this.getReadableDatabase(), schema.getFilter());
	}

	/**
	 * Deletes rows whose testID value is not in arr. An empty arr gives NOT IN (), which SQLite
	 * treats as true for every row, so the table is emptied. With a non-empty arr, rows holding
	 * NULL in testID are kept.
	 */
	public final void deleteNotIn(String testID, ArrayList<String> arr) {
		openConnection(true);
		String where = " " + testID + " NOT IN (";
		String[] args = new String[arr.size()];
		for (int pos = 0; pos < arr.size(); pos++) {
			where += "?";
			args[pos] = String.valueOf(arr.get(pos));
			if (pos < arr.size() - 1) {
				where += ",";
			}
		}
		where += ") ";
		try {
			writeDatabase.delete(schema.getFilter(), where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConnection(true);
		}
	}
	
	/**
	 * An empty arr gives IN (), which matches no row.
	 */
	public final void deleteIn(String testID, ArrayList<String> arr) {
		openConnection(true);
		String where = " " + testID + " IN (";
		String[] args = new String[arr.size()];
		for (int pos = 0; pos < arr.size(); pos++) {
			where += "?";
			args[pos] = String.valueOf(arr.get(pos));
			if (pos < arr.size() - 1) {
				where += ",";
			}
		}
		where += ") ";
		try {
			writeDatabase.delete(schema.getFilter(), where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConnection(true);
		}
	}
	
	public final void deleteAll() {
		openConnection(true);
		// _id is the INTEGER PRIMARY KEY alias of rowid and cannot be NULL, so this clause matches
		// every row.
		String where = " _id IS NOT NULL ";
		try {
			writeDatabase.delete(schema.getFilter(), where, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConnection(true); 
		}
	}
 
 
		
}
