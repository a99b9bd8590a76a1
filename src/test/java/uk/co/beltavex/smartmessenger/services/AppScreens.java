package uk.co.beltavex.smartmessenger.services;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.SM_launch;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.menu.AppManager;

/**
 * The app as a user goes through it: started at the summary, each screen opened over the one
 * shown (which stops, as the system stops it), the app menu, bar buttons, dialogs and lists.
 */
public final class AppScreens {

    private final List<ActivityController<SM_fragmentActivity>> screens = new ArrayList<ActivityController<SM_fragmentActivity>>();

    /** Starts the app, after its first run, at the summary. */
    public SM_fragmentActivity start() {
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        Robolectric.buildActivity(SM_launch.class).setup();
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    public SM_fragmentActivity open(Intent intent) {
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        ActivityController<SM_fragmentActivity> screen = Robolectric.buildActivity(SM_fragmentActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    public SM_fragmentActivity shown() {
        return screens.get(screens.size() - 1).get();
    }

    /** Clicks an entry of the summary's app menu (a long press on the app icon); gives the screen it starts. */
    public Intent appMenu(String entry) {
        appMenu(shown().getWindow().getDecorView(), entry);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks an entry of the app menu of the screen under root. */
    public static void appMenu(View root, String entry) {
        ((ViewGroup) find(root, "Messages").getParent()).getChildAt(0).performLongClick();
        Await.until("the app menu", () -> find(root, entry) != null);
        // the entry answers once the popup has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(find(root, entry));
    }

    /** Accepts the dialog the shown screen shows under the tag. */
    public void accept(String dialog) {
        Await.until("the dialog " + dialog, () -> shown().getSupportFragmentManager().findFragmentByTag(dialog) != null);
        DialogFragment shownDialog = (DialogFragment) shown().getSupportFragmentManager().findFragmentByTag(dialog);
        tap(shownDialog.getDialog().getWindow().getDecorView().findViewWithTag(2627342));
    }

    public void closeAll() {
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        for (ActivityController<SM_fragmentActivity> screen : screens) {
            screen.destroy();
        }
        AppManager.release();
    }

    /** The shown screen's list, in the container given, once it shows the number of rows; laid out. */
    public ListView rows(int container, int count) {
        return rows(shown().findViewById(container), count);
    }

    /** The first list under content, once it shows the number of rows; laid out. */
    public static ListView rows(View content, int count) {
        Await.until(count + " rows", () -> find(content, ListView.class) != null && find(content, ListView.class).getAdapter() != null
                && find(content, ListView.class).getAdapter().getCount() == count);
        ListView list = find(content, ListView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Taps a view and lets the screen draw: a bar button's click is dispatched once its ripple has played. */
    public static void tap(View view) {
        view.performClick();
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            view.getRootView().draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static View find(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    /** The view whose click posts an event that matches. */
    public static View clickPosting(View view, Predicate<Object> event) {
        return find(view, v -> v.getTag(R.id.TAG_CLICK) instanceof Map && ((Map<?, ?>) v.getTag(R.id.TAG_CLICK)).values().stream()
                .anyMatch(events -> ((List<?>) events).stream().anyMatch(event)));
    }

    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
