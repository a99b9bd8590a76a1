package uk.co.beltavex.smartmessenger.activites;

import android.os.Handler;
import android.os.Looper;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.ApnPickerCancelEvent;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.services.EventPoster;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.sync.DefaultThemes;

/**
 * Loads a stored theme and restarts the app with it. The theme row is looked up in the table
 * named by tableId through that table's primary key; a key with no row changes nothing.
 */
final class ThemeApplier implements Runnable {

    private SM_fragmentActivity activity;
    private String themeKey;
    private String tableId;

    ThemeApplier(final SM_fragmentActivity activity, final String themeKey, final String tableId) {
        this.activity = activity;
        this.themeKey = themeKey;
        this.tableId = tableId;
    }

    @Override
    public final void run() {
        SqliteTableHelper table = new SqliteTableHelper(activity, new SchemaFactory(activity).createDbTable(tableId));
        DataMap theme = table.findByColumn(table.getSchema().getExtra(), themeKey);
        table.close();

        if (theme != null) {
            // Stored first, so applyStoredTheme loads this key.
            SecurePreferences.getInstance().putString("THEME_KEY", themeKey);
            DefaultThemes.applyStoredTheme(activity);

            // receiveRestart relaunches the app on the main thread, so the screens are rebuilt
            // with the new theme.
            new Handler(Looper.getMainLooper()).post(new EventPoster(activity, new ApnPickerCancelEvent()));
        }
    }
}
