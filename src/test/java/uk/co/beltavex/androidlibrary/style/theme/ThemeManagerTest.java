package uk.co.beltavex.androidlibrary.style.theme;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.makeramen.RoundedImageView;

import uk.co.beltavex.smartmessenger.menu.ThemeDefinitions;

/** A built-in theme, saved as the app seeds it and loaded again, styles the views it names. */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    private static ThemeManager load(ThemeManager built) {
        ThemeManager loaded = new ThemeManager();
        loaded.importTheme(built.exportTheme());
        loaded.setDeviceDimensions(RuntimeEnvironment.getApplication());
        return loaded;
    }

    @Test
    public void eachBuiltInThemeGivesItsOwnValuesToStyledViews() {
        ThemeManager blueGrey = load(ThemeDefinitions.themeBlueGrey(new ThemeManager()));
        ThemeManager indigo = load(ThemeDefinitions.themeIndigoDark(new ThemeManager()));

        assertEquals("THEME_ANDROID_L_BLUEGREY", blueGrey.getThemeKey());
        assertEquals(Color.parseColor("#00bcd4"), blueGrey.parseColor("SHARED_accent_primary"));
        assertEquals(Color.parseColor("#ff4081"), indigo.parseColor("SHARED_accent_primary"));

        TextView title = new TextView(RuntimeEnvironment.getApplication());
        blueGrey.applyTheme(RuntimeEnvironment.getApplication(), title, "DIALOG_TITLE");
        assertEquals(Color.parseColor("#efefef"), title.getCurrentTextColor());
        assertEquals(blueGrey.resolveDimension("DIMEN_FONT_20"), (int) title.getTextSize());
    }

    @Test
    public void aLoadedThemeKeepsTheListImageBorderColour() {
        ThemeManager blueGrey = load(ThemeDefinitions.themeBlueGrey(new ThemeManager()));
        RoundedImageView image = new RoundedImageView(RuntimeEnvironment.getApplication());

        blueGrey.applyTheme(RuntimeEnvironment.getApplication(), image, "LISTVIEW_MESSAGES_SUMMARY:IMAGE_A");

        assertEquals(blueGrey.parseColor("SHARED_TextPrimary"), image.getBorderColor());
    }

    @Test
    public void unknownKeysFallBack() {
        ThemeManager theme = ThemeDefinitions.themeBlueGrey(new ThemeManager());
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        int before = view.getCurrentTextColor();

        theme.applyTheme(RuntimeEnvironment.getApplication(), view, "NO_SUCH_KEY");

        assertEquals(Color.RED, theme.getColor("SHARED_no_such_colour"));
        assertEquals(before, view.getCurrentTextColor());
    }
}
