/*
 * Holds list settings (limit, column and row counts, title, subtitle), column definitions kept as
 * three parallel lists and a list of QueryDefinition records. addRecord also remembers the name of
 * the record added last.
 */
package uk.co.beltavex.androidlibrary.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class SettingsConfig implements Serializable {

	private int limit;

	public final void setLimit(int i) {
		limit = i;
	}

	public final int getLimit() {
		return limit;
	}
	private int columns;

	public final void setColumns(int i) {
		columns = i;
	}

	public final int getColumns() {
		return columns;
	}
	private int rows;

	public final void setRows(int i) {
		rows = i;
	}

	public final int getRows() {
		return rows;
	}
	private String title;
	private String subtitle;
	private ArrayList<String> names;
	private ArrayList<String> keys;
	private ArrayList<String> types;
	private ArrayList<QueryDefinition> records;
	private String latestTitle;

	public final void setTitle(String s) {
		title = s;
	}

	public final String getTitle() {
		return title;
	}

	public final void setSubtitle(String s) {
		subtitle = s;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final ArrayList<String> getNames() {
		return names;
	}

	public final ArrayList<String> getKeys() {
		return keys;
	}

	/**
	 * Index i of keys, types and names describes one column: s is the key, s1 the type and s2 the
	 * display name.
	 */
	public final void addColumn(String s, String s1, String s2) {
		keys.add(s);
		types.add(s1);
		names.add(s2);
	}

	public final void addRecord(QueryDefinition querydefinition) {
		records.add(querydefinition);
		// Tracks the name of the newest record, which is null if that record had no name set.
		latestTitle = querydefinition.getName();
	}

	/**
	 * Throws IndexOutOfBoundsException if no record was added yet.
	 */
	public final QueryDefinition getFirstRecord() {
		return records.get(0);
	}

	public final String getLatestTitle() {
		return latestTitle;
	}

	/**
	 * Defaults: limit 100, 2 columns, 100 rows, empty titles.
	 */
	public SettingsConfig() {
		limit = 100;
		columns = 2;
		rows = 100;
		title = "";
		subtitle = "";
		names = new ArrayList();
		keys = new ArrayList();
		types = new ArrayList();
		records = new ArrayList();
		latestTitle = "";
	}
}
