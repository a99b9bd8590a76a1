/*
 * Turns events from the shared Otto bus into Android actions for the current screen: starting
 * activities and background services, showing and dismissing dialog fragments, working the side
 * slider and soft keyboard, and relaunching or resetting the app. Handlers that display something
 * hand the event to base-class methods such as onDialogEvent, onAlertEvent or showDialogFragment.
 * Toast2 and ActionEvent posts with a positive delay go to a main-looper Handler, with their delay
 * field zeroed first. Link and Option each have more than one subscriber here, and Otto delivers
 * every post of those types to all of them while the activity is registered. The activity also
 * produces its FragmentRegistry for new subscribers, records crash-report keys on start, and on
 * resume of the message screens asks to be the default SMS app.
 */
package uk.co.beltavex.smartmessenger.activites;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.activity.AppBaseActivity;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.ActionEvent;
import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.androidlibrary.event.ApnPickerCancelEvent;
import uk.co.beltavex.androidlibrary.event.AppStartEvent;
import uk.co.beltavex.androidlibrary.event.ChooserEvent;
import uk.co.beltavex.androidlibrary.event.Config;
import uk.co.beltavex.androidlibrary.event.Count;
import uk.co.beltavex.androidlibrary.event.DataFieldEvent;
import uk.co.beltavex.androidlibrary.event.DelayedEvent;
import uk.co.beltavex.androidlibrary.event.DialogConfig;
import uk.co.beltavex.androidlibrary.event.ExternalOperationEvent;
import uk.co.beltavex.androidlibrary.event.Details;
import uk.co.beltavex.androidlibrary.event.Flag;
import uk.co.beltavex.androidlibrary.event.Index;
import uk.co.beltavex.androidlibrary.event.Info;
import uk.co.beltavex.androidlibrary.event.Link;
import uk.co.beltavex.androidlibrary.event.Mapping;
import uk.co.beltavex.androidlibrary.event.Name;
import uk.co.beltavex.androidlibrary.event.Named;
import uk.co.beltavex.androidlibrary.event.Option;
import uk.co.beltavex.androidlibrary.event.Pairs;
import uk.co.beltavex.androidlibrary.event.RecordRestoreEvent;
import uk.co.beltavex.androidlibrary.event.RefreshEvent2;
import uk.co.beltavex.androidlibrary.event.RetryEvent;
import uk.co.beltavex.androidlibrary.event.ServiceRequestEvent;
import uk.co.beltavex.androidlibrary.event.SliderEvent;
import uk.co.beltavex.androidlibrary.event.Slot;
import uk.co.beltavex.androidlibrary.event.ThemeEvent;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.event.UiState;
import uk.co.beltavex.androidlibrary.event.Weight;
import uk.co.beltavex.androidlibrary.event.Wrapper;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.SlideConfig;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.services.EventPoster;
import uk.co.beltavex.smartmessenger.DownloadResultHandler;
import uk.co.beltavex.smartmessenger.ServiceStarter;
import uk.co.beltavex.smartmessenger.event.DefaultStorage;
import uk.co.beltavex.smartmessenger.menu.AppManager;
import uk.co.beltavex.smartmessenger.menu.BackupProvider;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.processing.SM_message_mms_processing;
import uk.co.beltavex.smartmessenger.processing.SM_message_sms_processing;
import uk.co.beltavex.smartmessenger.wizards.SM_mms_test_dialog;

/**
 * Activity that turns bus events into UI actions. Most handlers skip events with a positive
 * handledAt and act only when handleSliderEvent returns true.
 */
public class SM_fragmentActivity extends AppBaseActivity {

    boolean active = false;

    /**
     * Created on the first ExternalOperationEvent that gets past the handledAt check, then reused
     * by every later one for the life of this activity instance; it stays null until then.
     */
    private DownloadResultHandler messageSender;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Overridden with an empty body and made final, so whatever the base class does for this hook
     * is replaced by nothing and no subclass can change that.
     */
    @Override
    public final void requestNoTitleWindow()
    {
    }    

    /**
     * Subscribes to Weight with an empty body, so a posted Weight reaches this activity but causes
     * no action here.
     */
    @Subscribe
    public void receiveTableEvent(Weight event) {
    }        

    /**
     * Any DefaultStorage post opens the MMS test dialog activity; no field of the event is read
     * and handledAt is not checked.
     */
    @Subscribe
    public void eventMMS(DefaultStorage w) {
        DebugLog.getInstance().log(this,"","");        
        startActivity(new Intent(getApplicationContext(), SM_mms_test_dialog.class)); 
    }    


    /**
     * Starts a background service that processes a test message for the event's record: count 1
     * picks the MMS processor and any other count, including 0, picks the SMS processor.
     */
    @Subscribe
    public void event_test_message(Wrapper w) {
        DebugLog.getInstance().log(this,"","");
        
        if(w.count == 1)
        {
            
            Intent intent = new Intent(getApplicationContext(), SM_message_mms_processing.class);
            // The MMS service gets RECORD and TYPE as direct extras, while the SMS branch below
            // nests the same two keys inside a Bundle under BUNDLE, so each service has to read
            // its own layout.
            intent.putExtra("RECORD",w.record.serialize());
            intent.putExtra("TYPE","TEST_MESSAGE");  
            
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            this.startService(intent);            
            
        } else {

            
            // Same RECORD and TYPE values as the MMS branch, but wrapped in a Bundle that travels
            // as the single BUNDLE extra.
            Bundle extras = new Bundle();
            extras.putString("RECORD", w.record.serialize());
            extras.putString("TYPE","TEST_MESSAGE");   
            
            Intent intent = new Intent(getApplicationContext(), SM_message_sms_processing.class);
            intent.putExtra("BUNDLE",extras);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            this.startService(intent);
            
        }
    
    }

    
    
    /**
     * Relaunches the app from its own launcher intent after BackupProvider.prepareRestart runs;
     * PREACTIONS carries a one-element int array for the relaunched activity, and handledAt is not
     * checked.
     */
    @Subscribe
    public void receiveRestart(ApnPickerCancelEvent event) {
        
        
        BackupProvider.prepareRestart();
               
        Context context = getBaseContext();
        Intent i = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
        // NEW_TASK together with CLEAR_TASK drops the existing task, so the relaunched launcher
        // activity becomes the only entry in it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);     
        i.putExtra("PREACTIONS", new int[]{648745645});
        startActivity(i);
        // This activity finishes after the launch is requested; startActivity returns before the
        // new activity appears.
        finish();        
        
        
    }
    
    
    /**
     * The view definition for event.app supplies, through its first record, a key whose value in
     * the event record becomes the app argument and a name that becomes the id; ThemeApplier then
     * runs with both on a new thread.
     */
    @Subscribe
    public void receiveTheme(ThemeEvent event)
    {
        ViewDefinition view = getMenuItemFor(event.app);
        String app = event.record.getString(view.getFirstRecord().getKey());
        String id = view.getFirstRecord().getName();
        ThemeApplier themer = new ThemeApplier(this, app, id);
        // The Runnable runs on a plain thread that nothing joins or keeps a reference to, so this
        // handler returns at once.
        Thread thread = new Thread(themer);
        thread.start(); 
    }
    
    
    /**
     * Relaunches the app like receiveRestart, but skips prepareRestart, adds STARTAPP holding the
     * current registry name, and calls finish before startActivity instead of after.
     */
    public final void finishWithAnimation() {
   
        Context context = getBaseContext();
        Intent i = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        i.putExtra("PREACTIONS", new int[]{648745645});
        
        i.putExtra("STARTAPP", new String[]{getRegistry().getName()} );
        finish();
        startActivity(i);
                   
    }    
    
    
    /**
     * Finishes the activity when the name is null, empty or equal to this registry's name; any
     * other name leaves it open. Example: on APP_MESSAGES_CHAT, a Name of APP_MESSAGES_CHAT
     * finishes, while APP_SETTINGS_GLOBAL does nothing.
     */
    @Subscribe
    public void receiveOperationRequest(Name event) {

        // The non-null test comes first because equals is called on event.name; the null case
        // itself is handled just below.
        if(event.name != null && event.name.equals(getRegistry().getName())){
            finish();        
            return;
        }
        
        if(event.name == null)
        {
            finish();
            return;
        }

        if(event.name.length() ==0) { finish(); return; }
    }
    
    
   /**
    * Services are started with the application context, not this activity; no handledAt or slider
    * check is made.
    */
   @Subscribe
   public void receiveServiceRequest(ServiceRequestEvent event) {

       new ServiceStarter();
       ServiceStarter.startServices(this.getApplicationContext());

   }
    
    
    @Subscribe
    public void receiveOperationRequest(ExternalOperationEvent event) {

        // Checked before the handler is created, so an already handled event never causes one to
        // be built.
        if (event.handledAt > 0L) {
            return;
        }

        if(messageSender == null)
        {
            messageSender = new DownloadResultHandler(this);
        }
        
        if (handleSliderEvent(event)) {
            messageSender.handleMessage(event);
        }
        
    }    
    
    
    /**
     * One of four Link subscribers here, with receiveFragmentTransaction, busDialog and
     * receivedRestricted; each makes its own checks, so one posted Link may start its intent,
     * reach onDialogClosed, show a dialog fragment and go through the purchase check.
     */
    @Subscribe
    public void receiveIntent(Link event) {

        if (event.handledAt > 0L) {
            return;
        }

        // A Link carrying an intent as its payload starts it.
        if (handleSliderEvent(event) && event.payload instanceof Intent) {
            startActivity((Intent) event.payload);
        }
    }
    
    
    @Subscribe
    public void receiveBilling(Mapping event) {

        if (event.handledAt > 0L) {
            return;
        }

        if (handleSliderEvent(event)) {
            onMappingEvent(event);
        }

    }
    
    /**
     * Only an unhandled Flag with enabled true resets anything: AppManager.reset runs, this
     * activity finishes, and the app relaunches with PREACTIONS holding a String array with
     * ACTION_RESET_APP_DATA, unlike the int array the restarts above put under the same key.
     */
    @Subscribe
    public void clearAppDataCloseRestart(Flag event)
    {
        
         if (event.handledAt > 0L) { return; }
         if(event.enabled == false) return;
         
            AppManager.reset();      
            this.finish();
            
            Context context = getBaseContext();
            Intent i = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
            // Only CLEAR_TOP is set here, whereas the restarts above also start a new task and
            // clear the old one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            i.putExtra("PREACTIONS", new String[]{"ACTION_RESET_APP_DATA"});

            startActivity(i);        
        
        
    }
    /**
     * Index 0 registers this activity on the bus and 1 unregisters it, each guarded by
     * busRegistered so a repeat does nothing; other indexes are ignored. After an index 1 event
     * the activity no longer receives bus posts, so a later index 0 Slot cannot reach this handler
     * to register it again.
     */
    @Subscribe
    public void receiveBusRequest(Slot event) {

        if (event.handledAt > 0L) {
            return;
        }

        switch (event.index) {
            case 0:
                if (busRegistered == false) {
                    registerBus();
                }
                break;
                
            case 1:
                if (busRegistered) {
                    unregisterBus();
                }
                break;  
        }
    }

    /**
     * Option also goes to receiveSysRequest below, so an accepted Option both calls AppHelpers.g
     * and reposts this activity's registry.
     */
    @Subscribe
    public void receiveFieldActivityRequest(Option event) {

        if (event.handledAt > 0L) {
            return;
        }

        if (handleSliderEvent(event)) {
            
            net.simonvt.menudrawer.AppHelpers.g();
            
        }
    }


    @Subscribe
    public void receiveFieldActivityRequest(ChooserEvent event) {

        
        if (event.handledAt > 0L) {
            return;
        }

        
        if (handleSliderEvent(event)) {
            onChooserEvent(event);
        }
        
    }    

    
    @Subscribe
    public void receiveSysRequest(Option event) {

        if (event.handledAt > 0L) {
            return;
        }

        if (handleSliderEvent(event)) {
            BusProvider.getBus().post(this.getRegistry());
        }
    }

    
    
    /**
     * Otto delivers any posted UserRecoverableAuthIOException here regardless of who posts it; the
     * user's response comes back through onActivityResult.
     */
    @Subscribe
    public void receiveGDRIVE(UserRecoverableAuthIOException o){

        // Starts the recovery intent carried by the auth exception, with request code 0. The
        // exception is not a BaseEvent, so it skips the slider check.
        startActivityForResult(o.getIntent(), 0 );
        
    }
    
    
    @Subscribe
    public void receiveState(Named event) {

        if (event.handledAt > 0L) {
            return;
        }

        if (handleSliderEvent(event)) {
            onStateChanged(event);
        }
    }

    @Subscribe
    public void receiveFragmentTransaction(Link event) {

        if (event.handledAt > 0L) {
            return;
        }

        if (handleSliderEvent(event)) {
            onDialogClosed(event);
        }
    }
    
    /**
     * Index 0 hides the soft keyboard and index 1 toggles it; other indexes do nothing.
     */
    @Subscribe
    public void windowOP(Index event) {
        
        
        if(event.handledAt > 0L) {return;}
        
        if(handleSliderEvent(event)) {
        
            switch(event.index){

                case 0:
                  InputMethodManager inputManager = (InputMethodManager) this
                  .getSystemService(Context.INPUT_METHOD_SERVICE);
                  View v = this.getWindow().getDecorView();
                  // The decor view's window token stands for this whole window, so no focused view
                  // is needed to hide the keyboard.
                  inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);                    
                    
                break;
                
                case 1:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggling flips the current keyboard state, using SHOW_FORCED when it shows
                    // and HIDE_IMPLICIT_ONLY when it hides.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);                      
                    
            break;                   
                 
            }
        }     
    }
    
    @Subscribe
    public void receiveSliderOperation(SliderEvent event) {

        if (event.handledAt > 0L) {
            return;
        }

        // A non-toggle event is only routed through handleSliderEvent; a toggle acts on the
        // slider directly.
        if (event.toggle == false) {
            handleSliderEvent(event);
        } else {
            this.toggleSlider();
        }
    }
    
    
    /**
     * The top bar's side-menu button (showMenu) opens the side menu, or closes it when open. The
     * refresh that follows a click in a side list closes it.
     */
    @Subscribe
    public void receiveMenuSwitch(RefreshEvent2 event) {
        if (event.showMenu) {
            this.toggleSlider();
        } else {
            event.closeSlider = true;
            // No handledAt check is made and the result of handleSliderEvent is ignored, so even a
            // refresh already handled elsewhere still reaches the slider.
            handleSliderEvent(event);
        }
    }

    @Subscribe
    public void busApp(Details event) {

        if (event.handledAt > 0L) {
            return;
        }

        if (handleSliderEvent(event)) {
            onOpenScreen(event);
        }
    }

    @Subscribe
    public void messageLocal(ActionEvent2 event) {

        if (event.handledAt > 0L) {
            return;
        }

        // The origin is stamped before handleSliderEvent, so anything that sees this event object
        // afterwards finds this handler as its origin.
        event.setOrigin("SM_fragmentActivity:messageLocal");

        if (handleSliderEvent(event)) {
            onActionEvent(event);
        }
    }

    @Subscribe
    public void busDialog(Toast2 event) {

        if (event.handledAt > 0L) {
            return;
        }

        if (handleSliderEvent(event)) {
            
            
            
            // A positive duration works as a delay: it is copied, zeroed on the event, and the
            // same event object goes to postDelayedEvent, so if it is delivered again it takes the
            // else branch. Example: duration 1500 queues the event for 1500 ms with duration now
            // 0.
            if (event.duration > 0L) {
                Long delay = new Long(event.duration);
                event.duration = 0;
                this.postDelayedEvent(event, delay);
            } else {
                onDialogEvent(event);                
            }


        }
    }

    @Subscribe
    public void busDialog(Config event) {

        if (event.handledAt > 0L) {
            return;
        }

        if (handleSliderEvent(event)) {
            onCustomDialogEvent(event);
        }
    }
    
    
    /**
     * Uses the same delay pattern as the Toast2 handler, on the delay field instead of duration.
     */
    @Subscribe
    public void busDialog(ActionEvent event) {

        if (event.handledAt > 0L) {
            return;
        }

        if (handleSliderEvent(event)) {
            if (event.delay > 0L) {
                Long delay = new Long(event.delay);
                event.delay = 0;
                this.postDelayedEvent(event, delay);
            } else {
                // The view is looked up only when the alert is about to show, after any delay, and
                // only if the poster left it null.
                if (event.view == null) {
                    event.view = getMenuItemFor(event.app);
                }                
                onAlertEvent(event);
                
            }
        }
    }

    
    

    /**
     * No slider check is made; a null screen makes loadApplication fall back to the application
     * name.
     */
    @Subscribe
    public void busInputRecord(RecordRestoreEvent event) {

        if (event.handledAt > 0L) {
            return;
        }

        loadApplication(event.screen);
    }

    @Subscribe
    public void busDialog(Link event) {

        if (event.handledAt > 0L) {
            return;
        }

        if (handleSliderEvent(event)) {
            showDialogFragment(event);

        }
    }

    @Subscribe
    public void receiveOperationRequest(Info event) {

        if (event.handledAt > 0L) {
            return;
        }

        if (handleSliderEvent(event)) {
            showRecordDialog(event);
        }
    }

    /**
     * Shows the records a field links to, for example a message's attachments: title is the data
     * field, subtitle the uuid field, label the dialog title and summary the table.
     */
    private void showRecordDialog(Info event) {
        // Each Info field is mapped to the matching DataFieldEvent field, and the same record
        // object is passed on.
        DataFieldEvent fieldEvent = new DataFieldEvent();
        fieldEvent.dataField = event.title;
        fieldEvent.uuidField = event.subtitle;
        fieldEvent.title = event.label;
        fieldEvent.tableId = event.summary;
        fieldEvent.record = event.record;
        onDataDialogEvent(fieldEvent);
    }
    
    
    
    
    
   
    @Subscribe
    public void busAction(UiState event) {
    }

    /**
     * Otto calls this producer whenever a FragmentRegistry subscriber registers, handing it the
     * current registry at once instead of waiting for a post.
     */
    @Produce
    public FragmentRegistry produceApplicationData() {

        return this.getRegistry();
    }


    /**
     * The registry name is set only when a registry exists, but the theme and settings keys are
     * set on every start, before the registry null check returns.
     */
    @Override
    protected void onStart() {


        super.onStart();

        if (getRegistry() != null) {
            Crashlytics.setString("ACTIVITY_TAG", getRegistry().getName());
        }
        // getInstance is called before the static getString, here and in onKeyDown, and its return
        // value is not kept.
        SecurePreferences.getInstance();
        Crashlytics.setString("THEME", SecurePreferences.getString("THEME_KEY"));
        
        BackupProvider backup = new BackupProvider(this);        
        Crashlytics.setString("SETTINGS", backup.getSettings().serialize());

        if(getRegistry() == null){
            return;
        }
        
        // The summary and chat screens, matched by name substring, post a DelayedEvent constructed
        // with 1 on every start, including returns from another activity.
        if(getRegistry().getName().contains("APP_MESSAGES_SUMMARY") || getRegistry().getName().contains("APP_MESSAGES_CHAT"))
        {
            BusProvider.getBus().post(new DelayedEvent(1));
        }
        

    }    
    
    

    

    @Override
    public final void resetAppData() {
    AppManager.reset();
    // The local tables are emptied and the settings cleared, so the next start is a first run.
    SchemaFactory schema = new SchemaFactory(this);
    // The table list is fixed, so rows in any table not named here survive the reset.
    for (String table : new String[]{"DBTABLE_LOCAL_MESSAGES", "DBTABLE_LOCAL_COLLECTIONS", "DBTABLE_LOCAL_MESSAGEBOXES",
            "DBTABLE_LOCAL_CONTACTS", "DBTABLE_LOCAL_FILTERS", "DBTABLE_LOCAL_SCHEDULE", "DBTABLE_LOCAL_TASKS",
            "DBTABLE_LOCAL_ACTIONS", "DBTABLE_LOCAL_MMS_PUSH", "DBTABLE_LOCAL_GDRIVE", "DBTABLE_LOCAL_THEMES",
            "DBTABLE_LOCAL_RESOURCES", "DBTABLE_LOCAL_DEVTEST"}) {
        new SqliteTableHelper(this, schema.createDbTable(table)).deleteAll();
    }
    // Only the preference file named after the package is cleared; commit writes synchronously, so
    // it is empty before this method returns.
    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().clear().commit();
    }

    
    @Override 
    public Intent createIntent(String name)
    {
        return AppManager.getInstance(this.getApplicationContext()).createIntent(name);     
        
    }    
    
    /**
     * A new SchemaFactory is built on every call; nothing is cached here.
     */
    @Override
    public final ViewDefinition getMenuItemFor(String app) {

        SchemaFactory builder = new SchemaFactory(this);
        return builder.getView(app);
    }
    
    
    @Override
    public final SlideConfig getOverrideType(String app) {

        BackupProvider backup = new BackupProvider(this);
        return backup.getSlideConfig(app);
    }     
    
    /**
     * A null screen falls back to getApplicationName, and the AppManager instance builds the
     * FragmentRegistry for that name.
     */
    @Override
    public FragmentRegistry loadApplication(final String screen){

        String destination = screen;        
        
        if(screen == null) {
            destination = this.getApplicationName();
        }
        
        AppManager manager   = AppManager.getInstance(this.getApplicationContext());
        FragmentRegistry app = manager.createScreen(destination);
        return app;
    }

    /**
     * The menu key follows UI_HARDWARE_MENUBUTTON: SETTINGS opens global settings, NEW_SMS opens
     * the message editor, an empty value or SLIDER toggles the slider, and any other value does
     * nothing. In every case the key counts as handled, and other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                SecurePreferences.getInstance();
                String menuAction = SecurePreferences.getString("UI_HARDWARE_MENUBUTTON");

                if (menuAction.length() != 0 && !menuAction.contentEquals("SLIDER")) {
                    if (menuAction.contentEquals("SETTINGS")) {
                        startActivity(new AppManager(this).createIntent("APP_SETTINGS_GLOBAL"));
                    } else if (menuAction.contentEquals("NEW_SMS")) {
                        startActivity(new AppManager(this).createIntent("APP_CREATE_MESSAGE"));
                    }
                } else {
                    this.toggleSlider();
                }
                handled = true;
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    @Subscribe
    public void receiveAppStart(AppStartEvent event) {

        if (event.handledAt > 0L) {
            return;
        }

        startCreateMessage(event);
    }

    // Opens the message editor, prefilled from the event's record or from a contact lookup of its number.
    public void startCreateMessage(AppStartEvent event) {

        DataMap record = new DataMap();
        // persons is empty when there is no record, so the test below falls through to the contact
        // lookup.
        String persons = event.record != null ? event.record.getString("persons") : "";

        // A record with persons is reused as is: the event message replaces the stored one only
        // when non-empty, attachments_uuid is cleared, and persons is copied into $contacts.
        if (event.record != null && persons.length() > 0) {

            record = event.record;
            if (event.message != null && event.message.length() > 0) {
                record.put("message", event.message);
            }
            record.put("attachments_uuid", "");
            record.put("$contacts", record.getString("persons"));

        } else {

            // Uri.encode keeps characters such as + or spaces in the number from breaking the
            // lookup path.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(event.number));
            ContentResolver resolver = getContentResolver();
            Cursor cursor;
            try {
                // A failing query is logged and treated like no match, so the editor still opens.
                cursor = resolver.query(lookupUri, null, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                cursor = null;
            }

            DataMap contact = null;
            if (cursor != null) {
                // Each row builds a fresh DataMap that replaces the previous one, so with several
                // matches only the last row's columns are kept.
                while (cursor.moveToNext()) {
                    contact = new DataMap();
                    for (String column : cursor.getColumnNames()) {
                        contact.put(column, cursor.getString(cursor.getColumnIndex(column)));
                    }
                }
                cursor.close();
            }

            ArrayList<DataMap> contacts = new ArrayList<>();
            String contactsValue;
            // Three outcomes: no match but a number gives a one-entry list with _dataID CUSTOM and
            // the number as data1 and display_name; a match gets its number column copied into
            // data1; otherwise $contacts is empty. Example: number 12345 with no contact gives
            // [{_dataID: CUSTOM, data1: 12345, display_name: 12345}] as JSON.
            if (contact == null && event.number != null && event.number.length() > 0) {
                ArrayList<DataMap> custom = new ArrayList<>();
                DataMap entry = new DataMap();
                entry.put("_dataID", "CUSTOM");
                entry.put("data1", event.number);
                entry.put("display_name", event.number);
                custom.add(entry);
                new SqlUtils(this);
                contactsValue = SqlUtils.toJson2(custom);
            } else if (contact != null) {
                contact.put("data1", contact.getString("number"));
                contacts.add(contact);
                new SqlUtils(this);
                contactsValue = SqlUtils.toJson2(contacts);
            } else {
                contactsValue = "";
            }

            record.put("$contacts", contactsValue);
            // Here the message is set even when null or empty, unlike the persons branch above.
            record.put("message", event.message);
        }

        Intent intent = new AppManager(this).createIntent("APP_CREATE_MESSAGE");

        // Type 0 marks the record RECORD_MSMS; type 1 marks it outgoing with direction 1, shows a
        // group as sent by Me with no picture, and marks it RECORD_MMS; any other type adds no
        // override.
        if (event.type == 0) {
            intent.putExtra("OVERRIDE_RECORD_TYPE", "RECORD_MSMS");
        } else if (event.type == 1) {
            record.put("direction", "1");
            if (record.getString("is_group").contentEquals("1")) {
                record.put("from_name", "Me");
                record.put("from_pic", "");
            }
            intent.putExtra("OVERRIDE_RECORD_TYPE", "RECORD_MMS");
        }

        intent.putExtra("RECORD", record.serialize());
        startActivity(intent);
    }
    
    /**
     * Set once the change-default prompt has been launched; it lasts only for this activity
     * instance, so a new instance prompts again.
     */
    private boolean defaultSmsPrompted = false;
    @Override
    public final void onResumeHook() {
   
        // When DEBUG_NO_SENDING is true the default-app check is skipped entirely.
        if (SecurePreferences.getInstance().getBoolean("DEBUG_NO_SENDING", false)) {
            return;
        }
        
        // The check runs only on the APP_CREATE_MESSAGE and APP_MESSAGES_CHAT screens.
        if(!(
        (getRegistry().getName().contentEquals("APP_CREATE_MESSAGE"))
        || (getRegistry().getName().contentEquals("APP_MESSAGES_CHAT")))) {
            return;
        }
        
       // getDefaultSmsPackage and ACTION_CHANGE_DEFAULT exist from KitKat on, so older versions
       // skip the check.
       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                final String myPackageName = getPackageName();

                final String defaultPackage = Telephony.Sms.getDefaultSmsPackage(this);

                // A null default package is treated the same as another app being the default.
                if (defaultPackage == null
                       || !defaultPackage.equals(myPackageName)) {
                    // App is not default.

                    if (defaultSmsPrompted) {
                        // Reached on a later resume after the prompt was shown while another app
                        // is still the default, for example after the user declined; the screen
                        // closes instead of prompting again.
                        finish();
                     } else {
                         // Show dialog asking the user to change the default SMS app.
                         Intent intent =
                               new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                         intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                        myPackageName);
                         startActivity(intent);
                         defaultSmsPrompted = true;
                    }
                }
            } catch (final Exception e) {
                // A failure during the check is logged and the screen stays open.
                e.printStackTrace();
           }
        }       
        
        
        
    }
    
    
    /**
     * Any RetryEvent, handled or not, posts a Toast2 whose two labels carry the notice text;
     * nothing is retried.
     */
    @Subscribe
    public void retry(RetryEvent event){
        
        Toast2 toast = new Toast2();
        toast.positiveLabel = "Comming soon";
        toast.negativeLabel = "This feature is in development";
        
        BusProvider.getBus().post(toast);
        
    }    
        
         
    //Dialog specific. Pass all the dialogs we want to manage through here.
    
    @Subscribe
    public void Subscribe_event_fragmentdialog(final DialogConfig event) {

        // The action must match TOGGLE, SHOW or DISMISS exactly; any other value is ignored.
        if (event.action.contentEquals("TOGGLE")) {
            toggleFragmentDialog(event);
        } else if (event.action.contentEquals("SHOW")) {
            showFragmentDialog(event);
        } else if (event.action.contentEquals("DISMISS")) {
            dismissFragmentDialog(event);
        }
    }

    /**
     * An open dialog under the tag is dismissed and dismissEvents are posted; otherwise the dialog
     * is shown exactly as for SHOW, including showEvents.
     */
    private void toggleFragmentDialog(final DialogConfig event) {
        

        FragmentManager fm = this.getSupportFragmentManager();
        
        
        FragmentTransaction ft = fm.beginTransaction();
        // The cast expects any fragment under this tag to be a ConfigDialog; another fragment type
        // there would throw ClassCastException.
        ConfigDialog sd = (ConfigDialog) fm.findFragmentByTag(event.tag);

        if (sd != null) {
            sd.dismiss();
            ft.remove(sd);
            for (Object m : event.dismissEvents) {
                BusProvider.getBus().post(m);
            }
        } else {
            showFragmentDialog(event);
        }

    }

    private void showFragmentDialog(final DialogConfig event) {

        
        
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();         
        
        ConfigDialog sd = (ConfigDialog) fm.findFragmentByTag(event.tag);
        // An old dialog under the tag is removed in the same transaction that shows the new one,
        // so only the new ConfigDialog remains under that tag.
        if (sd != null) {
            ft.remove(sd);
        }


        
        // Tag, window mode, app and two style ints go into the dialog's arguments, while setConfig
        // below hands it the whole event.
        Bundle bundle = new Bundle();
        bundle.putString("TAG", event.tag);
        bundle.putBoolean("ISWINDOW", isWindow);
        bundle.putString("APP", event.app);       
        bundle.putInt("STYLE1", event.style1);
        bundle.putInt("STYLE2", event.style2);
        
        sd = ConfigDialog.newInstance(bundle);
        
        
        
        
        sd.setAutoDismiss(false);
        sd.setConfig(event);
        sd.show(ft, event.tag);

        // show commits its transaction asynchronously, so these events may reach subscribers
        // before the dialog is on screen.
        for (Object m : event.showEvents) {
            BusProvider.getBus().post(m);
        }
    }

    private void dismissFragmentDialog(final DialogConfig event) {
        FragmentManager fm = this.getSupportFragmentManager();
        ConfigDialog sd = (ConfigDialog) fm.findFragmentByTag(event.tag);

        if (sd != null) {
            sd.dismiss();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(sd);
            ft.commit();
            
        }

        // dismissEvents are posted even when no dialog exists under the tag, so their subscribers
        // cannot assume one was open.
        for (Object m : event.dismissEvents) {
            BusProvider.getBus().post(m);
        }
    }   
    
    
    
   /**
    * count picks an action on the record value at the key named by label: 1 opens the dialer, 2
    * opens insert-or-edit contact with it as phone, 3 shows the quick contact card for it as
    * contact id; other counts do nothing. Example: count 1 with value " 123 " dials tel:123 after
    * trimming.
    */
   @Subscribe
   public void subscribe_android_action(Count event) {

       DataMap data = event.record;
       String key = event.label;

       switch (event.count) {

           case 1:
               String dialnumber = "tel:" + data.getString(key).trim();
               Intent call = new Intent(Intent.ACTION_DIAL);
               call.setData(Uri.parse(dialnumber));
               call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(call);
               break;
           case 2:
               Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
               intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
               intent.putExtra(ContactsContract.Intents.Insert.PHONE, data.getString(key).trim());
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intent);
               break;

           case 3:
               Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                       String.valueOf(data.getString(key)));
               ContactsContract.QuickContact.showQuickContact(this, new Rect(0, 0, 0, 0), contactUri, 3, null);
               break;
       }
   }    
    
   /**
    * Bound to the main looper, so delayed events run on the UI thread whichever thread scheduled
    * them.
    */
   private final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * The delay is in milliseconds; the EventPoster is built now and keeps this activity and the
    * event until it runs.
    */
   public void postDelayedEvent(Object event, Long delay) {
       mainHandler.postDelayed(new EventPoster(this, event), delay);
   }
     
    private boolean started = false;
    /**
     * Pairs events go straight to forwardToServiceN without handledAt or slider checks.
     */
    @Subscribe
    public void subscribe_db_billing(Pairs event) {
    
        forwardToServiceN(event);
        
    }  
 
    @Subscribe
    public void receivedRestricted(Link event) {

        // A Link naming products (subtitle) restricts its payload to them: with one of them
        // bought the payload is posted, without a purchase prompt whose action opens APP_PURCHASES.
        if (event.handledAt > 0L || event.subtitle == null) {
            return;
        }

        // On success the payload is posted on the bus as an event in its own right, so it reaches
        // its own type's subscribers rather than the Link handlers.
        if(SecurePreferences.getInstance().hasProductId(event.subtitle)){
            BusProvider.getBus().post(event.payload);
        } else {


            Toast2 toast = new Toast2();
            toast.type = 1;
            toast.color = 34698723;
            toast.positiveLabel = "Premium";
            toast.negativeLabel = "This feature is restricted, it is available as a purchase. Would you like to look at unlockable upgrades?";
            toast.iconName = "ICON_CIRCLE_ERROR";
            toast.dismissable = true;
            Details action = new Details();
            action.url = "APP_PURCHASES";
            toast.actions.add(action);
            BusProvider.getBus().post(toast);

        }
   
    }    
    
}
