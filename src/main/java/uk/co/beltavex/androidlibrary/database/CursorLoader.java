package uk.co.beltavex.androidlibrary.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v4.content.AsyncTaskLoader;

import uk.co.beltavex.androidlibrary.model.ViewDefinition;

/**
 * Loads a Cursor off the main thread. It keeps the most recently delivered cursor and closes any
 * cursor it replaces.
 */
public final class CursorLoader extends AsyncTaskLoader {

    private Cursor cursor;
    private SqliteTableHelper query;
    private ViewDefinition params;

	@Override
	protected final void onReset() {
		super.onReset();
		// A load still running is not cancelled (see cancelLoad); deliverCursor closes its cursor.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}

	@Override
	public final void deliverResult(Object data) {
		Cursor cursor1 = (Cursor) data;
		deliverCursor(cursor1);
	}

	@Override
	public final Object loadInBackground() {
		return queryCursor();
	}

	@Override
	public final void onCanceled(Object data) {
		closeCursor((Cursor) data);
	}

	public CursorLoader(Context context, ViewDefinition params) {
		super(context);
		this.params = params;
	}
	
	private Cursor queryCursor() {
		// The helper is created on the first background load and then reused.
		if(query==null)query = new SqliteTableHelper(getContext(), params);
		
        Cursor cursor = null;
		try {
			cursor = query.queryConfigured();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    if (cursor != null) {
        // fill the cursor window while still in the background
        cursor.getCount();
    }
    return cursor;
	}

    private void deliverCursor(Cursor cursor2) {
        // After a reset no one owns the incoming cursor, so it is closed here.
        if (isReset()) {
            if (cursor2 != null) cursor2.close();
            return;
        }
        Cursor cursor1 = cursor;
        cursor = cursor2;
        if (isStarted()) super.deliverResult(cursor2);
        // The old cursor is closed only after the new one is delivered, and never if it is the
        // same instance.
        if (cursor1 != null && cursor1 != cursor2 && !cursor1.isClosed()) {
            cursor1.close();
        }
    }

    @Override
    protected final void onStartLoading() {
        if (cursor!=null) {
          deliverCursor(cursor);
        }
        // Reloads when the content changed or nothing is cached yet.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    /**
     * A load is not cancelled but runs to its end. LoaderManager.restartLoader (support-v4 23.0.0,
     * the one on the class path) cancels the running load and queues the new loader as pending,
     * to start when the running one ends or is cancelled; a load whose query was done but not yet
     * delivered could not be cancelled, was dropped, and the pending loader never started.
     */
    @Override
    public final boolean cancelLoad() {
        return false;
    }

    private static void closeCursor(Cursor cursor1) {
        if (cursor1 != null && !cursor1.isClosed()) cursor1.close();
    }
}
