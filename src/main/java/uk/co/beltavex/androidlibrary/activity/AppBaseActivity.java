/*
 * Builds a screen from a FragmentRegistry supplied by the subclass hook loadApplication, using the
 * launch intent's extras to pick orientation, override record type, record data and layout: a
 * MenuDrawer slider, caller-supplied frames, or a padded standalone window. A named state string,
 * held in currentState, selects which registry fragments are placed in which containers, and
 * onStateChanged swaps the fragments whose containers the registry marks as secondary. While
 * resumed, the activity registers itself on BusProvider's bus; the public on...Event methods show
 * or dismiss dialogs, open other screens, and post registry entries back to the bus. Results from
 * started activities are gathered into fieldResults, and key fields are kept across recreation
 * through the saved-state bundle.
 */
package uk.co.beltavex.androidlibrary.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.simonvt.menudrawer.DraggableDrawer;
import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.OverlayDrawer;
import net.simonvt.menudrawer.Position;

import uk.co.beltavex.androidlibrary.billing.BillingManager;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.dialog.ColorPickerDialog;
import uk.co.beltavex.androidlibrary.dialog.DataDialog;
import uk.co.beltavex.androidlibrary.dialog.EditorFragment;
import uk.co.beltavex.androidlibrary.dialog.FileListDialog;
import uk.co.beltavex.androidlibrary.dialog.FragmentFactory;
import uk.co.beltavex.androidlibrary.dialog.MessageDialog2;
import uk.co.beltavex.androidlibrary.dialog.MessageDialogFragment;
import uk.co.beltavex.androidlibrary.dialog.PopupFragment;
import uk.co.beltavex.androidlibrary.event.ActionEvent;
import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.androidlibrary.event.BaseEvent;
import uk.co.beltavex.androidlibrary.event.ChooserEvent;
import uk.co.beltavex.androidlibrary.event.Config;
import uk.co.beltavex.androidlibrary.event.DataFieldEvent;
import uk.co.beltavex.androidlibrary.event.Details;
import uk.co.beltavex.androidlibrary.event.FieldResult;
import uk.co.beltavex.androidlibrary.event.Mapping;
import uk.co.beltavex.androidlibrary.event.Name;
import uk.co.beltavex.androidlibrary.event.Named;
import uk.co.beltavex.androidlibrary.event.Pairs;
import uk.co.beltavex.androidlibrary.event.Link;
import uk.co.beltavex.androidlibrary.event.Status;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.FragmentState;
import uk.co.beltavex.androidlibrary.model.SlideConfig;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * Subclasses supply the registry, intents and override types through the hooks near the end, which
 * return null here; setupFromIntent reads registry flags without a null check, so the registry
 * must be set before the layout is chosen.
 */
public class AppBaseActivity extends FragmentActivity {
    /**
     * Name of the default state; currentState starts at this value, and onBackPressed posts it to
     * return there before leaving the screen.
     */
    public static final String STATE_DEFUALT = ":STATE_DEFUALT";

    /**
     * Set once the STARTAPP screen has been launched; saved and restored so that a recreated
     * activity does not launch it again.
     */
    private boolean startAppProcessed;
    private Bundle savedState;
    /**
     * Created on first use in initFragments; refreshStateFragments relies on it, so initFragments
     * has to run before any state change.
     */
    private FragmentFactory fragmentSwitcher;
    /**
     * Set only by setupSlider, to the MenuDrawer it attaches; stays null when the registry is not
     * interactive, which makes toggleSlider return false and leaves back handling to the popup and
     * state checks.
     */
    private View sliderView;
    public FragmentRegistry registry;
    /**
     * When a subclass sets all three frames before setupFromIntent runs, the registry layout is
     * inflated into bodyFrame and mainFrame becomes the content view; a non-null mainFrame also
     * stops initFragments from adding the popup fragment.
     */
    public FrameLayout mainFrame;
    public FrameLayout topFrame;
    public FrameLayout bodyFrame;
    /**
     * Shared by initFragments and refreshStateFragments; each begins a new transaction here and
     * commits it at the end of the same call.
     */
    private FragmentTransaction pendingTransaction;
    private Bundle intentExtras;
    /**
     * dialogOpen and dialogTag describe the last dialog shown; both survive recreation through
     * onSaveInstanceState and restoreState.
     */
    private boolean dialogOpen;
    private String dialogTag;
    /**
     * The chooser request is remembered so onActivityResult can label the returned result with its
     * request code, target tag and field name; only the code, tag and field are saved in the
     * bundle, not the ChooserEvent itself.
     */
    private ChooserEvent fieldRequest;
    private int fieldRequestCode;
    private String fieldRequestTag;
    private String fieldRequestField;
    private String applicationName;
    private DataMap recordData;
    private String overrideRecordType;
    private String overrideTarget;
    /**
     * Created only when registry.selectable is true; mapping and pairs events are forwarded only
     * while it exists.
     */
    private BillingManager backgroundService;
    private View contentView;
    /**
     * Guards BusProvider registration so register and unregister are each done at most once per
     * cycle, whether from the lifecycle methods or from registerBus and unregisterBus.
     */
    public boolean busRegistered = false;
    /**
     * Dialogs that carry buttons or actions, keyed by positiveLabel followed by negativeLabel; for
     * example labels "Restricted!" and "Retry" give the key "Restricted!Retry". A type 3 answer
     * finds its dialog by putting that same key in its message.
     */
    private HashMap<String, Toast2> pendingDialogs = new HashMap<>();
    private String currentState = ":STATE_DEFUALT";
    /**
     * Each handled activity result appends one FieldResult here; this class only appends to the
     * list.
     */
    ArrayList<Object> fieldResults = new ArrayList<>();
    private boolean donePreChecks = false;
    /**
     * Taken from the NOTIFICATION_ID extra; a positive value is cancelled in the notification
     * manager at setup and again on every pause.
     */
    private int notificationId = 0;
    /**
     * Read from the ISWINDOW extra; chooses the standalone layout and is passed on to each dialog
     * this class shows.
     */
    public boolean isWindow = false;
    /**
     * Theme key for the background views; public so a subclass can change it before onCreate runs
     * setupBackgrounds.
     */
    public String backgroundKey = "MAIN_BACKGROUND";
    private boolean clickBlockActive = false;
    private boolean restoredState = false;
    private String menuPopupFragment = "";
    private String viewPresenterFragment = "";
    /**
     * Only saved and restored here; restoring replaces the list with the bundle's copy, which is
     * null when the key is absent.
     */
    private ArrayList<Integer> transientFragments;
    private boolean drawerOpen;
    private boolean sliderOpen;
    private int drawerGravity;
    /**
     * Event names asked for by dispatchStateEvent while no registry is loaded.
     */
    private ArrayList<String> pendingEvents;

    public AppBaseActivity() {
        new ArrayList<>();
        this.transientFragments = new ArrayList<Integer>();
        this.drawerOpen = false;
        this.sliderOpen = false;
        // Gravity.RIGHT
        this.drawerGravity = 5;
        new ArrayList<>();
        this.pendingEvents = new ArrayList<String>();
    }

    /**
     * Shows a fresh MessageDialogFragment under the link's title; any fragment already under that
     * tag is removed in the same transaction, so at most one stays under a given tag.
     */
    public final void showDialogFragment(Link fragment) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        MessageDialogFragment createFragment = (MessageDialogFragment) this.getSupportFragmentManager().findFragmentByTag(fragment.title);

        if (createFragment != null) {
            transaction.remove(createFragment);
        }
        createFragment = MessageDialogFragment.newInstance(null);
        createFragment.setWindow(this.isWindow);
        MessageDialogFragment.init();

        // A null title shows the dialog untagged and clears dialogTag, so no later lookup by tag
        // can find it.
        if (fragment.title != null) {
            createFragment.show(transaction, fragment.title);
            this.dialogTag = fragment.title;
        }
        else {
            createFragment.show(transaction, null);
            this.dialogTag = null;
        }
        this.dialogOpen = true;
    }

    /**
     * The event's type selects the step: 1 shows a MessageDialog2, 2 dismisses one, 3 handles the
     * user's answer by posting what the stored dialog carried.
     */
    public final void onDialogEvent(Toast2 dialogEvent) {
        if (dialogEvent.type == 1) {
            // Only dialogs with buttons or actions are stored, and the first one under a key is
            // kept; a later dialog with the same labels is still shown, but its answers post the
            // first one's events.
            if ((dialogEvent.buttons != null && dialogEvent.buttons.size() > 0 || dialogEvent.actions != null && dialogEvent.actions.size() > 0)
                    && !pendingDialogs.containsKey(dialogEvent.positiveLabel + dialogEvent.negativeLabel)) {
                pendingDialogs.put(dialogEvent.positiveLabel + dialogEvent.negativeLabel, dialogEvent);
            }
            this.showToastDialog(dialogEvent);
        }
        else if (dialogEvent.type == 2) {
            // Dismisses under the same tag showToastDialog uses: the title when set, else
            // positiveLabel.
            if (dialogEvent.title != null) this.dismissToastDialog(dialogEvent.title);
            else this.dismissToastDialog(dialogEvent.positiveLabel);
            // Leaves the event marked as a show request, so the same object handled again would
            // show the dialog.
            dialogEvent.type = 1;
        }
        else if (dialogEvent.type == 3) {
            // A positive animation value posts the stored actions and a negative one posts the
            // stored buttons; zero posts nothing and leaves the dialog stored.
            if (dialogEvent.animation > 0) {
                if (pendingDialogs.containsKey(dialogEvent.message) && pendingDialogs.get(dialogEvent.message).actions != null) {
                    for (Object busEvent : pendingDialogs.get(dialogEvent.message).actions) {
                        // Each action receives the stored dialog's record; a StatusEvent with
                        // empty params also gets the record as JSON, while params already set are
                        // kept.
                        if (pendingDialogs.get(dialogEvent.message).record != null) {
                            ((BaseEvent) busEvent).record = pendingDialogs.get(dialogEvent.message).record;
                        }
                        if (busEvent instanceof StatusEvent && (((StatusEvent) busEvent).params == null || ((StatusEvent) busEvent).params.length() == 0)
                                && pendingDialogs.get(dialogEvent.message).record != null) {
                            ((StatusEvent) busEvent).params = pendingDialogs.get(dialogEvent.message).record.toJsonObject();
                        }
                        BusProvider.getBus().post(busEvent);
                    }
                }
                // The entry is removed even when it carried no actions, so a stored dialog answers
                // at most once.
                pendingDialogs.remove(dialogEvent.message);
            } else if (dialogEvent.animation < 0) {
                if (pendingDialogs.containsKey(dialogEvent.message) && pendingDialogs.get(dialogEvent.message).buttons != null) {
                    for (Object object : pendingDialogs.get(dialogEvent.message).buttons) {
                        BusProvider.getBus().post(object);
                    }
                }
                // Same removal on the negative path, so a later answer with this key finds nothing
                // to post.
                pendingDialogs.remove(dialogEvent.message);
            }
        }
    }

    /**
     * State 1 shows a DataDialog for the request; state 2 dismisses the one under the event's tag
     * and marks the event as a show request again.
     */
    public final void onAlertEvent(ActionEvent actionEvent) {
        if (actionEvent.state == 1) {
            this.showAlertDialog(actionEvent);
        } else if (actionEvent.state == 2) {
            this.dismissAlertFragment(actionEvent.tag);
            actionEvent.state = 1;
        }
    }

    /**
     * Same show and dismiss pattern as onAlertEvent, for a ColorPickerDialog tagged with
     * config.text.
     */
    public final void onCustomDialogEvent(Config config) {
        if (config.mode == 1) this.showCustomDialog(config);
        else if (config.mode == 2) {
            ColorPickerDialog dialog = (ColorPickerDialog) getSupportFragmentManager().findFragmentByTag(config.text);
            if (dialog != null) dialog.dismiss();
            config.mode = 1;
        }
    }

    private void showCustomDialog(Config config) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ColorPickerDialog oldFragment = (ColorPickerDialog) getSupportFragmentManager().findFragmentByTag(config.text);
        if (oldFragment != null) transaction.remove(oldFragment);
        ColorPickerDialog dialog = ColorPickerDialog.newInstance();
        // The config object itself is handed to the dialog as its result target.
        dialog.setResultTarget(config);
        dialog.show(transaction, config.text);
    }

    private void showAlertDialog(ActionEvent actionEvent) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        DataDialog oldFragment = (DataDialog) this.getSupportFragmentManager().findFragmentByTag(actionEvent.tag);
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        DataDialog fragment = DataDialog.newInstance((Bundle) null);
        fragment.setRequest(actionEvent);
        fragment.show(transaction, actionEvent.tag);
    }

    /**
     * Dismisses and then removes the fragment in a separate committed transaction; unlike
     * dismissToastDialog it leaves dialogOpen unchanged.
     */
    private void dismissAlertFragment(String alertTag) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        DataDialog oldFragment = (DataDialog) this.getSupportFragmentManager().findFragmentByTag(alertTag);
        if (oldFragment != null) {
            oldFragment.dismiss();
            fragmentManager.beginTransaction().remove(oldFragment).commit();
        }
    }

    /**
     * The old fragment is looked up under the same tag the new one is shown under: the title if
     * set, else positiveLabel.
     */
    private void showToastDialog(Toast2 dialogEvent) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        MessageDialog2 oldFragment = (MessageDialog2) this.getSupportFragmentManager()
                .findFragmentByTag(dialogEvent.title != null ? dialogEvent.title : dialogEvent.positiveLabel);
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        // The new dialog gets the window mode and the event's content before show, which records
        // its tag and marks a dialog open.
        MessageDialog2 fragment = MessageDialog2.newInstance();
        fragment.setWindowMode(this.isWindow);
        fragment.applyMessage(dialogEvent);
        if (dialogEvent.title != null) {
            fragment.show(transaction, dialogEvent.title);
            this.dialogTag = dialogEvent.title;
        } else {
            fragment.show(transaction, dialogEvent.positiveLabel);
            this.dialogTag = dialogEvent.positiveLabel;
        }
        this.dialogOpen = true;
    }

    /**
     * dialogOpen is cleared only when a fragment is found under the tag; an unknown tag changes
     * nothing.
     */
    private void dismissToastDialog(String tag) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        MessageDialog2 fragment = (MessageDialog2) this.getSupportFragmentManager()
                .findFragmentByTag(tag);
        if (fragment != null) {
            fragment.dismiss();
            this.dialogOpen = false;
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Builds the FileListDialog's arguments from the event, so event.record must be non-null for
     * toJsonObject to run; the old dialog under the same title is removed in the same transaction.
     */
    public final void onDataDialogEvent(DataFieldEvent fieldEvent) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        FileListDialog oldFragment = (FileListDialog) this.getSupportFragmentManager()
                .findFragmentByTag(fieldEvent.title);
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        Bundle bundle = new Bundle();
        bundle.putString("data_field", fieldEvent.dataField);
        bundle.putString("uuid_field", fieldEvent.uuidField);
        bundle.putString("record", fieldEvent.record.toJsonObject());
        bundle.putString("title", fieldEvent.title);
        bundle.putString("tableID", fieldEvent.tableId);
        bundle.putBoolean("ISWINDOW", this.isWindow);
        FileListDialog.newInstance(bundle).show(transaction, fieldEvent.title);
        this.dialogTag = fieldEvent.title;
        this.dialogOpen = true;
    }

    /**
     * Closes an open slider before the event's follow-up is posted; returns false when the
     * follow-up is deferred until the slider has closed.
     */
    public final boolean handleSliderEvent(Object event) {
        boolean handled;
        // True only when the event asks to close the slider and the slider is open in whichever of
        // the three drawer kinds it is; the event must be a BaseEvent for the casts to hold.
        if (((BaseEvent) event).closeSlider && this.sliderView != null
                && (this.sliderView instanceof OverlayDrawer && ((OverlayDrawer) this.sliderView).isMenuVisible()
                || this.sliderView instanceof DraggableDrawer && ((DraggableDrawer) this.sliderView).isMenuVisible()
                || this.sliderView instanceof DrawerLayout && ((DrawerLayout) this.sliderView).isDrawerOpen(this.drawerGravity))) {
            if (this.sliderView instanceof OverlayDrawer) {
                if (((OverlayDrawer) this.sliderView).isMenuVisible()) {
                    ((OverlayDrawer) this.sliderView).closeMenu();
                }
            } else if (this.sliderView instanceof DraggableDrawer) {
                if (((DraggableDrawer) this.sliderView).isMenuVisible()) {
                    ((DraggableDrawer) this.sliderView).closeMenu();
                }
            } else if (this.sliderView instanceof DrawerLayout && ((DrawerLayout) this.sliderView).isDrawerOpen(this.drawerGravity)) {
                ((DrawerLayout) this.sliderView).closeDrawer(this.drawerGravity);
            }
            // The wait is the theme's ANIMATION_SLIDER_DELAY plus 10 ms; a delay of 300 schedules
            // the runnable after 310 ms.
            this.sliderView.postDelayed(new DeferredPostRunnable(this, event),
                    ThemeManager.getInstance().getLongValue("ANIMATION_SLIDER_DELAY") + 10L);
            handled = false;
        } else {
            // Slider already closed or not asked to close: the follow-up is posted at once, and a
            // null follow-up posts nothing but still counts as handled.
            if (((BaseEvent) event).followUpEvent != null) {
                BusProvider.getBus().post(((BaseEvent) event).followUpEvent);
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Opens a closed drawer and closes an open one; returns false only when no slider exists.
     */
    public final boolean toggleSlider() {
        boolean handled;
        if (this.sliderView == null) {
            handled = false;
        } else {
            if (this.sliderView instanceof OverlayDrawer) {
                if (((OverlayDrawer) this.sliderView).isMenuVisible()) {
                    ((OverlayDrawer) this.sliderView).closeMenu();
                } else {
                    ((OverlayDrawer) this.sliderView).openMenu(true);
                }
            } else if (this.sliderView instanceof DraggableDrawer) {
                if (((DraggableDrawer) this.sliderView).isMenuVisible()) {
                    ((DraggableDrawer) this.sliderView).closeMenu();
                } else {
                    ((DraggableDrawer) this.sliderView).openMenu(true);
                }
            } else if (this.sliderView instanceof DrawerLayout) {
                if (((DrawerLayout) this.sliderView).isDrawerOpen(this.drawerGravity)) {
                    ((DrawerLayout) this.sliderView).closeDrawer(this.drawerGravity);
                } else {
                    ((DrawerLayout) this.sliderView).openDrawer(this.drawerGravity);
                }
            }
            // True once a slider exists, even if its type matches none of the three checks and
            // nothing changed.
            handled = true;
        }
        return handled;
    }

    /**
     * Three kinds of action: names starting with EVENT_LOCAL: post the registry's entries for the
     * current state, ACTION_FINISH leaves when canQuit allows it, and ACTION_BACK acts like the
     * back key; action must be non-null for startsWith to run.
     */
    public final void onActionEvent(ActionEvent2 actionEvent) {
        if (actionEvent.action.startsWith("EVENT_LOCAL:")) {
            ArrayList<Object> pending = new ArrayList<>();
            if (actionEvent != null && this.registry != null) {
                this.registry.getStateEntries(actionEvent.action, this.currentState);
                pending.addAll(this.registry.getStateEntries(actionEvent.action, this.currentState));
            }
            if (pending.size() != 0) {
                // Each entry inherits the action's record when it has one, and a StatusEvent with
                // empty params gets the record as JSON, the same rule used for dialog answers.
                for (Object pred : pending) {
                    if (actionEvent.record != null) {
                        ((BaseEvent) pred).record = actionEvent.record;
                    }
                    if (pred instanceof StatusEvent && (((StatusEvent) pred).params == null || ((StatusEvent) pred).params.length() == 0)
                            && actionEvent.record != null) {
                        ((StatusEvent) pred).params = actionEvent.record.toJsonObject();
                    }
                    BusProvider.getBus().post(pred);
                }
            }
        }
        else if (actionEvent.action.equals("ACTION_FINISH")) {
            // When an editor still has changes, canQuit has already posted the confirmation dialog
            // and the screen stays open.
            if (this.canQuit()) finishWithAnimation();
        }
        else if (actionEvent.action.equals("ACTION_BACK")) {
            this.onBackPressed();
        }
    }

    /**
     * The transition is overridden right after finish; both theme animations must resolve to
     * nonzero ids, else the default transition plays.
     */
    private void finishWithAnimation() {
        int animIn = ThemeManager.getInstance().getAnimationResId("ACTIVITY_ANIMATION_IN_BACK");
        int animOut = ThemeManager.getInstance().getAnimationResId("ACTIVITY_ANIMATION_OUT_BACK");
        finish();
        if (animIn != 0 && animOut != 0) {
            this.overridePendingTransition(animIn, animOut);
        }
    }

    /** Restricted screens ask for the security passcode before they are opened. */
    public final void onOpenScreen(Details event) {
        // The per-screen flag is read under "RESTRICTED-" plus the url, so url "settings" reads
        // "RESTRICTED-settings", with 0 when unset; all three conditions must hold to ask for the
        // code.
        int securityFlag = SecurePreferences.getInstance().getIntOrNegative("SECURITY_APP_ENABLED");
        int restricted = SecurePreferences.getInstance().getInt("RESTRICTED-" + event.url, 0);
        if (securityFlag == 1 && !event.enabled && restricted == 1) {
            DebugLog.getInstance().log(this, "fsfsd", "");
            // The passcode dialog stores the screen event as its action with enabled already true,
            // so if that event reaches onOpenScreen again it skips the check and goes straight to
            // startScreen.
            Toast2 CodeEntry = new Toast2();
            CodeEntry.type = 1;
            CodeEntry.color = 567568234;
            CodeEntry.positiveLabel = "Security Code";
            CodeEntry.iconName = "ICON_CIRCLE_INFO";
            CodeEntry.dismissable = false;
            CodeEntry.neutralLabel = SecurePreferences.getInstance().getString("SECURITY_APP_PASSCODE");
            event.enabled = true;
            CodeEntry.actions.add(event);
            // The "Restricted!" dialog is stored as the code dialog's button, so it is posted when
            // the answer's animation is negative.
            Toast2 err = new Toast2();
            err.type = 1;
            err.color = 2948761;
            err.positiveLabel = "Restricted!";
            err.iconName = "ICON_CIRCLE_INFO";
            err.dismissable = false;
            CodeEntry.buttons.add(err);
            this.onDialogEvent(CodeEntry);
        } else {
            // Clearing enabled makes the next request with this event object pass through the
            // security check again.
            event.enabled = false;
            startScreen(event);
        }
    }

    /**
     * Starts the subclass's intent for the url for a result with event.code; nothing happens when
     * createIntent returns null.
     */
    private void startScreen(Details event) {
        Intent intent = this.createIntent(event.url);
        if (intent != null) {
            int animIn = ThemeManager.getInstance().getAnimationResId("ACTIVITY_ANIMATION_IN_FORWARD");
            int animOut = ThemeManager.getInstance().getAnimationResId("ACTIVITY_ANIMATION_OUT_FORWARD");
            // The extras use the keys setupFromIntent reads, so a target screen built on this
            // class receives the record and the override type, target and title.
            if (event.record != null) {
                intent.putExtra("RECORD", event.record.toJsonObject());
            }

            if (event.title != null) {
                intent.putExtra("OVERRIDE_RECORD_TYPE", event.title);
                intent.putExtra("OVERRIDE_TARGET", event.subtitle);
                intent.putExtra("OVERRIDE_TITLE", event.message);
            }

            if (intent != null) {
                this.startActivityForResult(intent, event.code);
                if (animIn != 0 && animOut != 0) {
                    this.overridePendingTransition(animIn, animOut);
                } else {
                    this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                }
            }
        }
    }

    /** Asks for confirmation when an editor fragment still has unsaved changes. */
    private boolean canQuit() {
        // Walks the registry's fragment tags, saving each editor's view values; after the first
        // editor with changes sets canQuit to false, later fragments are neither saved nor
        // checked, so at most one confirmation is posted. Every fragment found under these tags
        // has to be an EditorFragment for the cast.
        boolean canQuit = true;
        for (String tag : this.registry.getOrder()) {
            EditorFragment fragment = (EditorFragment) this.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && canQuit) {
                fragment.saveViewValues();
                if (fragment.hasChanges()) {
                    canQuit = false;
                    Toast2 message = new Toast2();
                    message.message = "root";
                    message.type = 1;
                    message.color = 34698723;
                    message.positiveLabel = "Are you sure?";
                    message.negativeLabel = "Any unsaved object will be lost, are you sure you want to quit?";
                    message.iconName = "ICON_WARNING";
                    // The confirmation's action is a Name carrying the registry's name.
                    Name name = new Name();
                    name.name = this.registry.getName();
                    message.actions.add(name);
                    message.dismissable = true;
                    BusProvider.getBus().post(message);
                }
            }
        }
        return canQuit;
    }

    /**
     * An intent starts the chooser with fixed request code 2858 and overwrites tag and field even
     * with null; an event keeps earlier tag and field values when the new ones are null. An event
     * with both runs both paths.
     */
    public final void onChooserEvent(ChooserEvent chooserEvent) {
        if (chooserEvent.intent != null) {
            this.fieldRequest = chooserEvent;
            this.fieldRequestCode = this.fieldRequest.requestCode;
            this.fieldRequestTag = this.fieldRequest.tag;
            this.fieldRequestField = this.fieldRequest.field;
            this.startActivityForResult(chooserEvent.intent, 2858);
        }
        if (chooserEvent.event != null) {
            this.fieldRequest = chooserEvent;
            this.fieldRequestCode = this.fieldRequest.requestCode;
            if (this.fieldRequest.tag != null) {
                this.fieldRequestTag = this.fieldRequest.tag;
            }
            if (this.fieldRequest.field != null) {
                this.fieldRequestField = this.fieldRequest.field;
            }
            BusProvider.getBus().post(chooserEvent.event);
        }
    }

    /**
     * A resultCode of 0, Activity.RESULT_CANCELED, drops the result without calling super;
     * otherwise a FIELD_RECORD_RESULT extra wins over the request code and becomes a FieldResult
     * holding the parsed record.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != 0) {
            if (data != null && data.getExtras() != null && data.getExtras().getString("FIELD_RECORD_RESULT") != null) {
                DataMap record = DataMap.fromJson(data.getExtras().getString("FIELD_RECORD_RESULT"));
                FieldResult fieldResult = new FieldResult();
                fieldResult.dataMap = record;
                this.fieldResults.add(fieldResult);
            } else if (requestCode == 2858) {
                FieldResult fieldResult = new FieldResult();
                fieldResult.hasResult = true;
                fieldResult.resultIntent = data;
                fieldResult.requestCode = this.fieldRequestCode;
                fieldResult.resultCode = resultCode;
                fieldResult.target = this.fieldRequestTag;
                fieldResult.fieldName = this.fieldRequestField;
                this.fieldResults.add(fieldResult);
            } else if (requestCode == 396734342) {
                if (this.backgroundService != null) {
                    this.backgroundService.onActivityResult(data);
                }
            } else if (requestCode == 50) {
                FieldResult fieldResult = new FieldResult();
                fieldResult.hasResult = true;
                fieldResult.resultIntent = data;
                fieldResult.requestCode = this.fieldRequestCode;
                fieldResult.resultCode = resultCode;
                fieldResult.target = this.fieldRequestTag;
                fieldResult.fieldName = this.fieldRequestField;
                this.fieldResults.add(fieldResult);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The title feature is requested before setupFromIntent, because Android requires window
     * features before setContentView, which happens inside that setup.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestNoTitleWindow();
        setupFromIntent(bundle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Public and overridable, so a subclass can change the window feature request made during
     * onCreate.
     */
    public void requestNoTitleWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Runs only for selectable registries; an existing manager is reused, and bind is called on
     * every run.
     */
    private void initServiceHelper() {
        if (this.registry.selectable) {
            if (this.backgroundService == null)
                this.backgroundService = new BillingManager(this);
            this.backgroundService.bind();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Reads the launch extras into fields and the registry, picks the layout, applies backgrounds,
     * adds or restores fragments, then starts the STARTAPP screen, billing manager, layout
     * listener and window mode; the layout must exist before backgrounds and fragments are
     * applied.
     */
    private void setupFromIntent(Bundle bundle) {
        this.intentExtras = this.getIntent().getExtras();
        String[] items = null;
        if (this.intentExtras != null) {
            // Only value 1 acts, requesting portrait orientation; an absent extra reads as 0 and
            // changes nothing.
            int i = this.intentExtras.getInt("ORIENTATION");
            if (i >= 0)
                if (i == 1) {
                    this.setRequestedOrientation(1);
                }

            // Each ACTION_RESET_APP_DATA entry calls resetAppData, and this happens before the
            // registry is loaded.
            String[] actions = this.intentExtras.getStringArray("PREACTIONS");
            if (actions != null && actions.length > 0) {
                for (String action : actions) {
                    if ("ACTION_RESET_APP_DATA".equals(action)) {
                        this.resetAppData();
                    }
                }
            }
            // Only the first STARTAPP entry is used, later in this method.
            items = this.intentExtras.getStringArray("STARTAPP");
            this.applicationName = this.intentExtras.getString("APPLICATION");
            this.registry = this.loadApplication(this.applicationName);
            this.overrideRecordType = this.intentExtras.getString("OVERRIDE_RECORD_TYPE");
            this.overrideTarget = this.intentExtras.getString("OVERRIDE_TARGET");
            String overrideTitle = this.intentExtras.getString("OVERRIDE_TITLE");

            this.isWindow = this.intentExtras.getBoolean("ISWINDOW");
            // An override type is stored under its target, with "OVERRIDE" used when the target is
            // null or empty, and the subclass's SlideConfig for the type is added to the registry.
            if (this.overrideRecordType != null) {
                if (this.overrideTarget == null || this.overrideTarget.length() == 0) {
                    this.overrideTarget = "OVERRIDE";
                }
                this.registry.putExtra(this.overrideTarget, this.overrideRecordType);
                if (this.overrideRecordType != null) {
                    this.registry.addItem(this.getOverrideType(this.overrideRecordType));
                }
            }

            if (overrideTitle != null && overrideTitle.length() > 0) {
                this.registry.setSubtitle(overrideTitle);
            }

            // A RECORD extra is parsed into recordData and handed to the registry as its menu
            // data.
            String string2 = this.intentExtras.getString("RECORD");
            if (string2 != null) {
                this.recordData = new DataMap();
                this.recordData.parseJson(string2);
            }
            if (this.recordData != null) {
                this.registry.setMenu(this.recordData);
            }
            this.intentExtras.getBoolean("PREFRENCES");
            // getInt returns 0 for a missing extra, so only a positive id cancels a notification.
            this.notificationId = this.intentExtras.getInt("NOTIFICATION_ID");
            if (this.notificationId > 0) {
                NotificationManager manager = (NotificationManager) this.getSystemService("notification");
                manager.cancel(this.notificationId);
            }
        }

        // Interactive registries get the slider; otherwise the registry's layout id is inflated
        // into the frames or set directly as content, and window mode uses the padded standalone
        // frame.
        if (this.registry.interactive)
            this.setupSlider();
        else if (!this.isWindow) {
            if (this.mainFrame != null && this.bodyFrame != null && this.topFrame != null) {
                this.bodyFrame.addView(this.getLayoutInflater().inflate(this.registry.getCount(), null));
                this.contentView = this.bodyFrame;
                this.setContentView(this.mainFrame);
            } else {
                int viewId = this.registry.getCount();
                this.contentView = LayoutInflater.from(this).inflate(viewId, null);
                this.setContentView(this.contentView);
            }
        } else if (this.isWindow) {
            setupStandaloneLayout();
        }
        // Runs after the content view is set so findViewById can reach the background views.
        setupBackgrounds();
        this.savedState = bundle;
        // initFragments calls restoreState when a bundle exists, so the startAppProcessed check
        // below already sees the restored value and does not relaunch after recreation.
        this.initFragments(this.savedState);
        if (!this.startAppProcessed && items != null) {
            this.startActivity(this.createIntent(items[0]));
            this.startAppProcessed = true;
        }
        this.initServiceHelper();
        this.addLayoutListener(this.contentView);
        // The same contentView chosen above, slider, frame or inflated view, is what the window
        // mode manager and layout listener receive.
        WindowModeManager.getInstance().attach(this, this.contentView, this.registry);
        WindowModeManager.getInstance();
    }

    /**
     * Wraps the registry layout in a transparent frame padded by the theme's DIMEN_20 on the sides
     * and DIMEN_5 on the top and bottom.
     */
    private void setupStandaloneLayout() {
        FrameLayout frameLayout = new FrameLayout(this);
        this.setContentView(frameLayout);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.setPadding(ThemeManager.getInstance().getDimensionOrZero("DIMEN_20"), ThemeManager.getInstance().getDimensionOrZero("DIMEN_5"), ThemeManager.getInstance().getDimensionOrZero("DIMEN_20"), ThemeManager.getInstance().getDimensionOrZero("DIMEN_5"));
        int viewId = this.registry.getCount();
        frameLayout.addView(this.getLayoutInflater().inflate(viewId, null));
        this.contentView = frameLayout;
    }

    /**
     * Calls onTopFrameReady only when topFrame is set, then applies the backgroundKey theme, for
     * this registry's name, to both background views.
     */
    private void setupBackgrounds() {
        if (this.topFrame != null) this.onTopFrameReady();
        View backgroundView = this.findViewById(R.id.background_view);
        ThemeManager.getInstance().applyThemeAlternate(this, backgroundView, this.backgroundKey, this.registry.getName());

        View backgroundImage = this.findViewById(R.id.background_image);
        ThemeManager.getInstance().applyThemeAlternate(this, backgroundImage, this.backgroundKey, this.registry.getName());
    }

    /**
     * Empty hook for subclasses, run from setupBackgrounds when topFrame exists.
     */
    public void onTopFrameReady() {
    }

    /**
     * Empty hook, run first in onResume before the bus registration and super.onResume.
     */
    public void onResumeHook() {
    }

    /**
     * Reattaches window mode, registers for bus events, schedules the QueueDrainRunnable 100 ms
     * later on the decor view, sets INITAL_SETUP, and posts the registry's APP_EVENT_FIRSTRUN
     * entries; those entries are posted on every resume.
     */
    @Override
    protected void onResume() {
        this.onResumeHook();
        WindowModeManager.getInstance().attach(this, this.contentView, this.registry);
        WindowModeManager.getInstance();

        if (!this.busRegistered) {
            BusProvider.getBus().register(this);
            this.busRegistered = true;
        }

        this.getWindow().getDecorView().postDelayed(new QueueDrainRunnable(this), 100L);
        SecurePreferences.getInstance().putInt("INITAL_SETUP", 1);
        this.dispatchEventWithRecord("APP_EVENT_FIRSTRUN", null);
        SecurePreferences.getInstance().setForeground(true);
        super.onResume();
    }

    /**
     * APP_RUNNING is set only for ready registries, matching the reset in onDestroy; the app name
     * and theme name are tracked on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this.registry.ready) {
            SecurePreferences.getInstance().putInt("APP_RUNNING", 1);
        }
        net.simonvt.menudrawer.AppHelpers.trackEvent("Event", "Open", this.registry.getName());
        net.simonvt.menudrawer.AppHelpers.trackEvent("Setting", "Theme", ThemeManager.getInstance().getThemeName());
        // The start entries are dispatched once per screen: not again after a restore, nor when
        // the screen comes back from the background.
        if (!this.restoredState) {
            this.dispatchStateEvent("EVENT_START");
            this.restoredState = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregistering here means the event handlers get nothing from the bus while paused; the
     * notification is cancelled again in case it was posted while the screen was open.
     */
    @Override
    protected void onPause() {
        SecurePreferences.getInstance().putString("STARTUP", "DONE");
        // A start that got this far went well, so SM_launch counts the next starts from 0.
        SecurePreferences.getInstance().updateLaunchCount(true);
        if (this.notificationId > 0) {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService("notification");
            mNotificationManager.cancel(this.notificationId);
        }
        if (this.busRegistered) {
            BusProvider.getBus().unregister(this);
            this.busRegistered = false;
        }
        super.onPause();
    }

    /**
     * Unbinds the billing manager bound in initServiceHelper and clears APP_RUNNING when the
     * registry is ready.
     */
    @Override
    protected void onDestroy() {
        if (this.registry.selectable && this.backgroundService != null) {
            this.backgroundService.unbind();
        }
        if (this.registry.ready) {
            SecurePreferences.getInstance().putInt("APP_RUNNING", 0);
        }
        super.onDestroy();
    }

    /**
     * Same guarded registration as onResume, for callers that need events outside the resumed
     * period.
     */
    public final void registerBus() {
        if (!this.busRegistered) {
            BusProvider.getBus().register(this);
            this.busRegistered = true;
        }
    }

    public final void unregisterBus() {
        if (this.busRegistered) {
            BusProvider.getBus().unregister(this);
            this.busRegistered = false;
        }
    }

    /**
     * Each key here is read back by restoreState under the same name, so renaming one side breaks
     * restoring it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("_startAppProcessed", this.startAppProcessed);
        outState.putBoolean("_donePreChecks", this.donePreChecks);
        outState.putBoolean("_clickBlockActive", this.clickBlockActive);

        outState.putString("_menupopupFragment", this.menuPopupFragment);
        outState.putString("_viewpresenterFragment", this.viewPresenterFragment);
        outState.putString("_currentState", this.currentState);
        outState.putBoolean("busRegistered", this.busRegistered);
        outState.putBoolean("_dialogOpen", this.dialogOpen);
        outState.putString("_dialogTag", this.dialogTag);
        outState.putString("_current_field_request_field", this.fieldRequestField);
        outState.putString("_current_field_request_tag", this.fieldRequestTag);
        outState.putInt("_current_field_request_requestcode", this.fieldRequestCode);
        outState.putIntegerArrayList("_transientFragments", this.transientFragments);

        super.onSaveInstanceState(outState);
    }

    /**
     * Marks the activity as restored, which makes onStart skip the EVENT_START entries after
     * recreation.
     */
    private void restoreState(Bundle savedState) {
        this.restoredState = true;
        this.startAppProcessed = savedState.getBoolean("_startAppProcessed");
        this.donePreChecks = savedState.getBoolean("_donePreChecks");
        this.clickBlockActive = savedState.getBoolean("_clickBlockActive");
        this.menuPopupFragment = savedState.getString("_menupopupFragment");
        this.viewPresenterFragment = savedState.getString("_viewpresenterFragment");
        this.currentState = savedState.getString("_currentState");
        this.dialogOpen = savedState.getBoolean("_dialogOpen");
        this.dialogTag = savedState.getString("_dialogTag");
        this.busRegistered = savedState.getBoolean("busRegistered");
        this.fieldRequestField = savedState.getString("_current_field_request_field");
        this.fieldRequestTag = savedState.getString("_current_field_request_tag");
        this.fieldRequestCode = savedState.getInt("_current_field_request_requestcode");
        this.transientFragments = savedState.getIntegerArrayList("_transientFragments");
    }

    /** Adds the fragments of the current state, unless they are restored from a saved state. */
    private void initFragments(Bundle bundle) {
        // Route 1 adds fresh fragments; a saved bundle means route 0, restoring fields and leaving
        // fragment restoration to the fragment manager.
        int route = 1;
        if (bundle != null) {
            restoreState(bundle);
            route = 0;
        }

        if (this.fragmentSwitcher == null) {
            this.fragmentSwitcher = new FragmentFactory(this, this.isWindow);
        }
        if (route == 1) {
            this.pendingTransaction = getSupportFragmentManager().beginTransaction();
            // Each fragment of the current state group is added to its container under its tag,
            // all in one commit.
            for (FragmentState fragmentState : this.registry.getFragmentsForGroup(this.currentState)) {
                String tag = fragmentState.getStateKey();
                String newTag = fragmentState.getTagName();
                int id = fragmentState.getContainerId();
                this.fragmentSwitcher.addFragment(this.pendingTransaction, tag, newTag, id, this.currentState);
            }
            // The popup fragment is tagged with the registry's popup title, which onBackPressed
            // uses to find and hide it.
            if (this.registry.hasPopup && this.mainFrame == null) this.pendingTransaction.add(this.registry.getPopupId(), PopupFragment.newInstance(), this.registry.getPopupTitle());
            this.pendingTransaction.commit();
        }
    }

    /**
     * TextUtils.equals accepts nulls; posting the state that is already current does nothing, so
     * fragments are swapped only on a real change.
     */
    public final void onStateChanged(Named named) {
        if (!TextUtils.equals(named.getName(), this.currentState)) {
            this.currentState = named.getName();
            this.refreshStateFragments();
        }
    }

    public final String getCurrentState() {
        return this.currentState;
    }

    public final void onDialogClosed(Link person) {
    }

    /**
     * Replaces fragments only in containers listed by getSecondaryViewIds; containers not listed
     * keep their fragments, and a null list replaces nothing even though currentState has already
     * changed.
     */
    private void refreshStateFragments() {
        ArrayList<FragmentState> list = this.registry.getFragmentsForGroup(this.currentState);
        ArrayList<Integer> ints = this.registry.getSecondaryViewIds();

        if (ints != null) {
            this.pendingTransaction = this.getSupportFragmentManager().beginTransaction();
            for (FragmentState fs : list) {
                String tag = fs.getStateKey();
                String name = fs.getTagName();
                int id = fs.getContainerId();
                if (ints.contains(id)) {
                    this.fragmentSwitcher.replaceFragment(this.pendingTransaction, tag, name, id, this.currentState);
                }
                this.currentState.contentEquals(":STATE_DEFUALT");
            }
            this.pendingTransaction.commit();
        }
    }

    /**
     * Attaches a MenuDrawer: overlay when UI_SLIDER_ABOVE is true or unset, else behind; on the
     * left when UI_HANDED is "LEFT", else on the right. The registry supplies the content layout,
     * menu layout and menu width resource.
     */
    private void setupSlider() {
        int sliderSize = 50;
        if (this.registry.interactive) {
            MenuDrawer.Type drawerType = MenuDrawer.Type.BEHIND;
            if (SecurePreferences.getInstance().getBoolean("UI_SLIDER_ABOVE", true)) {
                drawerType = MenuDrawer.Type.OVERLAY;
            }
            if (SecurePreferences.getInstance().getString("UI_HANDED").equalsIgnoreCase("LEFT")) {
                this.sliderView = MenuDrawer.attach(this, drawerType, Position.LEFT);
            } else {
                this.sliderView = MenuDrawer.attach(this, drawerType, Position.RIGHT);
            }
            ((MenuDrawer) this.sliderView).setContentView(this.registry.getCount());
            ((MenuDrawer) this.sliderView).setMenuView(this.registry.getSpacing());
            ((MenuDrawer) this.sliderView).setMenuSize(getResources().getDimensionPixelSize(this.registry.getWidth()));
            // Shadow direction follows side and type: left overlay LEFT_RIGHT, left behind
            // RIGHT_LEFT, right overlay RIGHT_LEFT, right behind LEFT_RIGHT.
            GradientDrawable.Orientation orientation;
            if (SecurePreferences.getInstance().getString("UI_HANDED").equalsIgnoreCase("LEFT")) {
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                if (SecurePreferences.getInstance().getBoolean("UI_SLIDER_ABOVE", true)) {
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                }
            } else {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                if (SecurePreferences.getInstance().getBoolean("UI_SLIDER_ABOVE", true)) {
                    orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                }
            }
            GradientDrawable drawable = ThemeManager.getInstance()
                    .createGradient("SLIDER_DIVIDE_DROPSHADOW", orientation);
            int shadowSize;
            // Shadow size prefers a positive theme dimension, then a non-null int value, then 0;
            // the shadow is only enabled when a gradient exists and the size is positive.
            if (ThemeManager.getInstance().getDimension("SLIDER_DIVIDE_DROPSHADOW_SIZE") > 0) {
                shadowSize = ThemeManager.getInstance().getDimension("SLIDER_DIVIDE_DROPSHADOW_SIZE");
            } else if (ThemeManager.getInstance().getIntValue("SLIDER_DIVIDE_DROPSHADOW_SIZE") != null) {
                shadowSize = ThemeManager.getInstance().getIntValue("SLIDER_DIVIDE_DROPSHADOW_SIZE");
            } else {
                shadowSize = 0;
            }
            if (drawable != null && shadowSize > 0) {
                ((MenuDrawer) this.sliderView).setDropShadow(drawable);
                ((MenuDrawer) this.sliderView).setDropShadowEnabled(true);
            }
            ((MenuDrawer) this.sliderView).setDropShadowSize(shadowSize);
            // getIntValue returns an Integer, so a null value would throw on unboxing; the catch
            // prints it and leaves the drawer's default duration.
            try {
                ((MenuDrawer) this.sliderView).setMaxAnimationDuration(ThemeManager.getInstance().getIntValue("ANIMATION_SLIDER_MAXTIME"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((MenuDrawer) this.sliderView).setTouchMode(1);
            // UI_SLIDER_SIZE defaults to 100, and values under 50 fall back to 50: a stored 30
            // gives 50, a stored 120 gives 120.
            int savedSize = SecurePreferences.getInstance().getInt("UI_SLIDER_SIZE", 100);
            if (savedSize >= 50) {
                sliderSize = savedSize;
            }
            // Limited registries keep touch mode 1 with the bezel size set from sliderSize; others
            // switch to touch mode 2.
            if (this.registry.limit) {
                ((MenuDrawer) this.sliderView).setTouchBezelSize(sliderSize);
            } else {
                ((MenuDrawer) this.sliderView).setTouchMode(2);
            }
            // In overlay mode the content container gets a translucent black background.
            if (SecurePreferences.getInstance().getBoolean("UI_SLIDER_ABOVE", true)) {
                ((MenuDrawer) this.sliderView).getContentContainer().setBackgroundColor(Color.parseColor("#a6000000"));
            }
            // The drawer becomes contentView, so the layout listener and window mode manager act
            // on the drawer rather than the inflated layout.
            this.contentView = this.sliderView;
            // The generic slider background and overlay are applied first and the keys suffixed
            // with the registry name after them.
            ThemeManager.getInstance().applyBackground(this, ((MenuDrawer) this.sliderView).getMenuContainer(), "SLIDER_BACKGROUND");
            ThemeManager.getInstance().applyBackground(this, ((MenuDrawer) this.sliderView).getMenuContainer(), "SLIDER_BACKGROUND" + this.registry.getName());
            FrameLayout decals = (FrameLayout) ((MenuDrawer) this.sliderView).getMenuContainer().findViewById(R.id.frag_slider_decals);
            ThemeManager.getInstance().applyBackground(this, decals, "SLIDER_CONTENT_OVERLAY");
            ThemeManager.getInstance().applyBackground(this, decals, "SLIDER_CONTENT_OVERLAY" + this.registry.getName());
        }
    }

    public final String getApplicationName() {
        return this.applicationName;
    }

    /**
     * SYSTEM_BACK_DISABLED swallows the key entirely; otherwise each press does one step: close an
     * open drawer, hide a showing popup, return to the default state, and only then leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (!SecurePreferences.getInstance().getBoolean("SYSTEM_BACK_DISABLED", false)) {
            if (this.sliderView != null) {
                if (this.sliderView instanceof DraggableDrawer && ((DraggableDrawer) this.sliderView).isMenuVisible()) {
                    ((DraggableDrawer) this.sliderView).closeMenu(true);
                    return;
                }
                if (this.sliderView instanceof DrawerLayout && ((DrawerLayout) this.sliderView).isDrawerOpen(this.drawerGravity)) {
                    ((DrawerLayout) this.sliderView).closeDrawer(this.drawerGravity);
                    return;
                }
            }

            PopupFragment popupFragment = (PopupFragment) this.getSupportFragmentManager().findFragmentByTag(this.registry.getPopupTitle());
            if (popupFragment != null && popupFragment.isShowing()) {
                popupFragment.hide();
            }
            else if (!STATE_DEFUALT.equals(this.currentState)) {
                try {
                    Named namedCall = new Named();
                    namedCall.setName(STATE_DEFUALT);
                    BusProvider.getBus().post(namedCall);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // When SECURITY_CODE_CLEARONEXIT is 1 and the registry is ready, an active,
                // cancelled Status is posted before the screen closes.
                if (SecurePreferences.getInstance().getInt("SECURITY_CODE_CLEARONEXIT", 0) == 1 && this.registry.ready) {
                    Status audit = new Status();
                    audit.active = true;
                    audit.cancelled = true;
                    BusProvider.getBus().post(audit);
                }
                int animIn = ThemeManager.getInstance().getAnimationResId("ACTIVITY_ANIMATION_IN_BACK");
                int animOut = ThemeManager.getInstance().getAnimationResId("ACTIVITY_ANIMATION_OUT_BACK");
                super.onBackPressed();
                if (animIn != 0 && animOut != 0) this.overridePendingTransition(animIn, animOut);
            }
        }
    }

    /**
     * With no registry the name is queued in pendingEvents and nothing is posted; otherwise only
     * entries that are BaseEvents are posted, unlike dispatchEventWithRecord, which posts every
     * entry.
     */
    private void dispatchStateEvent(String eventName) {
        if (this.registry == null) pendingEvents.add(eventName);
        ArrayList<Object> entries = new ArrayList<>();
        if (this.registry != null) {
            this.registry.getStateEntries(eventName, this.currentState);
            entries.addAll(this.registry.getStateEntries(eventName, this.currentState));
        }
        if (entries.size() != 0) {
            for (Object pred : entries) {
                if (pred instanceof BaseEvent) BusProvider.getBus().post(pred);
            }
        }
    }

    /**
     * Returns null here; setupFromIntent stores the result as the registry, so subclasses override
     * it.
     */
    public FragmentRegistry loadApplication(String stringExtra) {
        return null;
    }

    /**
     * Empty hook, called once for each ACTION_RESET_APP_DATA pre-action at launch.
     */
    public void resetAppData() {
    }

    /**
     * Hands the record to the registry as menu data; ignored when no registry is loaded.
     */
    public final void setRecord(DataMap recordData2) {
        if (this.registry != null) this.registry.setMenu(recordData2);
    }

    public final FragmentRegistry getRegistry() {
        return this.registry;
    }

    /**
     * Returns null here, which makes startScreen do nothing; subclasses map urls to intents.
     */
    public Intent createIntent(String string) {
        return null;
    }

    public ViewDefinition getMenuItemFor(String v) {
        return null;
    }

    /**
     * Called for the override record type in setupFromIntent; its result is added to the registry.
     */
    public SlideConfig getOverrideType(String tList) {
        return null;
    }

    /**
     * Both forwarders do nothing unless a billing manager exists, which requires a selectable
     * registry.
     */
    public final void onMappingEvent(Mapping event) {
        if (this.backgroundService != null) this.backgroundService.handleRequest(event);
    }

    public final void forwardToServiceN(Pairs event) {
        if (this.backgroundService != null) this.backgroundService.queryItemsAsync(event);
    }

    /**
     * Posts every registry entry for the name in the current state, whatever its type; with no
     * registry nothing is posted or queued.
     */
    private void dispatchEventWithRecord(String eventName, DataMap record) {
        ArrayList<Object> entries = new ArrayList<>();
        if (this.registry != null) {
            this.registry.getStateEntries(eventName, this.currentState);
            entries.addAll(this.registry.getStateEntries(eventName, this.currentState));
        }
        if (entries.size() != 0) {
            for (Object pred : entries) {
                BusProvider.getBus().post(pred);
            }
        }
    }

    /**
     * Attaches a KeyboardHeightListener to the view's global layout events; a null content view
     * gets no listener.
     */
    private void addLayoutListener(View view) {
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardHeightListener(this, view));
        }
    }
}
