/*
 * Finds which stored filter rules apply to an incoming text message and reports the broadcast
 * abort setting they call for. findBroadcastAbort calls findMatchingRules, which loads enabled
 * rules in priority order, disables any rule flagged in the DISABLE_RULE preference, and keeps
 * rules whose contact and keyword tests fit their match type. findBroadcastAbort then walks the
 * matches in that order until passthrough is refused. Table helpers are built lazily and kept in
 * fields, and UI events reach the bus from the main thread through a main-looper handler.
 */
package uk.co.beltavex.smartmessenger.processing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.event.RefreshEvent;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

/**
 * Matches rules/filters against received text messages for broadcast filtering.
 *
 */
public final class RuleMatcher {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on first use and reused on later calls on the same instance.
     */
    private SqliteTableHelper filtersStore, localMessagesStore;
    private QueryDefinition localMessagesTable;
    private SecurePreferences settings;
    private Context context;

    public RuleMatcher(Context context) {

        new Handler();
        this.context = context;
        this.settings = SecurePreferences.getInstance();

    }

    /**
     * Processes a text message received from a broadcast, returning a blank string if no
     * matching rule/filter sets a broadcast abort, else that rule's broadcast abort setting
     */
    public final String findBroadcastAbort(String phoneNumber, String buffer) {

        // The table definition is rebuilt on every call, but the helper built from it is created
        // only once per instance.
        localMessagesTable = new SchemaFactory(context).createDbTable("DBTABLE_LOCAL_MESSAGES");
        if (localMessagesStore == null) {
            localMessagesStore = new SqliteTableHelper(context, localMessagesTable);
        }

        ArrayList<DataMap> rules = findMatchingRules(phoneNumber, buffer);

        // The result stays blank unless at least one rule matches and SMS_PROCESSING_ENABLED is
        // "1".
        boolean allowPassthrough = true;
        String broadcastAbort = "";
        if (rules.size() > 0) {
            if (settings.getString("SMS_PROCESSING_ENABLED").contentEquals("1")) {
                // Rules are read in priority order while passthrough is still allowed. A rule that
                // is not advanced-enabled or does not allow passthrough ends the walk, but only
                // after its own broadcast_abort is read. The last non-DEFAULT value seen wins: for
                // rules A (passthrough, abort X), B (no passthrough, DEFAULT) and C (abort Y), the
                // result is X and C is never read.
                for (int i = 0; i < rules.size() && allowPassthrough; i++) {
                    if (rules.get(i) != null && rules.get(i).getString("advanced_enabled").contentEquals("0")) {
                        allowPassthrough = false;
                    } else if (!rules.get(i).getString("advanced_allowpassthrough").contentEquals("1")) {
                        allowPassthrough = false;
                    }
                    if (!rules.get(i).getString("broadcast_abort").contentEquals("DEFAULT")) {
                        broadcastAbort = rules.get(i).getString("broadcast_abort");
                    }
                }
            }
        }

        return broadcastAbort;

    }

    /**
     * Returns the enabled rules matching the sender number and message text. A rule flagged
     * in DISABLE_RULE (a possible cyclic match) is disabled and skipped, with a notice posted.
     */
    private ArrayList<DataMap> findMatchingRules(String number, String buffer) {

        ViewDefinition filtersView = new SchemaFactory(context).getView("DBVIEW_FILTERS");
        if (filtersStore == null) {
            this.filtersStore = new SqliteTableHelper(context, filtersView);
        }

        ValueFormatter formatter;

        // Only enabled rules are loaded, ordered by priority ascending and then by name.
        ArrayList<DataMap> filters = filtersStore.selectByRawSql("SELECT * FROM " + filtersView.getFirstRecord().getFilter() + " WHERE enabled='1' ORDER BY priority ASC, name ASC ");

        // DISABLE_RULE holds the uuid of a rule flagged as a possible cyclic match.
        String disableUuid = SecurePreferences.getInstance().getString("DISABLE_RULE");
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getString("uuid").contentEquals(disableUuid)) {

                // The flagged rule is saved as disabled and the flag is cleared, so it is handled
                // once. A refresh of the rules list and an error toast naming the rule are posted
                // on the main thread, and the rule is dropped from this run.
                filters.get(i).put("enabled", "0");
                filtersStore.updateRecord(filters.get(i));

                SecurePreferences.getInstance().putString("DISABLE_RULE", "");

                RefreshEvent rulesEvent = new RefreshEvent();
                rulesEvent.table = filtersView.getFirstRecord().getSortOrder();

                filtersView.getFirstRecord();
                postEvent(rulesEvent);

                Toast2 toastEvent = new Toast2();
                toastEvent.type = 1;
                toastEvent.color = 426987234;
                toastEvent.positiveLabel = "Possible Cyclic Detected";
                toastEvent.negativeLabel = "A rule has been automatically disabled : \"" + filters.get(i).getString("name") + "\"";
                toastEvent.iconName = "ICON_CIRCLE_ERROR";
                toastEvent.dismissable = true;
                postEvent(toastEvent);

                filters.remove(i);

            }
        }

        ArrayList<DataMap> rows = new ArrayList<DataMap>();
        for (DataMap row : filters) {

            String matchType = row.getString("match_type");
            row.getString("match_contacts");

            String matchKeywords = row.getString("match_keywords");
            String matchKeywordsType = row.getString("match_keywords_type");

            boolean contactMatch = false;
            // Contact matching runs for every match type except KEYWORDS, comparing the number as
            // formatted by ValueFormatter with the stored contacts.
            if (!matchType.contentEquals("KEYWORDS")) {
                formatter = new ValueFormatter(context);
                String formatted = formatter.formatValue(number, 56875673);

                new SqlUtils(context);
                // match_contacts is a JSON list of contacts. An entry with a non-empty _record is
                // compared by that record's contact_id, otherwise by its own value, and any one
                // equal entry is enough.
                ArrayList<DataMap> contacts = SqlUtils.fromJsonRows(row.getString("match_contacts"));

                for (DataMap contact : contacts) {

                    DataMap contactDef = null;
                    if (contact.getString("_record").length() > 0) {

                        contactDef = new DataMap();
                        contactDef = DataMap.fromJson(contact.getString("_record"));

                    }

                    if (contactDef != null) {

                        if (contactDef.getString("contact_id").contentEquals(formatted)) {
                            contactMatch = true;
                        }
                    } else if (contactDef == null && contact.getString("value").contentEquals(formatted)) {
                        contactMatch = true;
                    }

                }
            }

            // Each match type adds the row at most once: CONTACTS needs a contact match, KEYWORDS
            // a keyword match, ANY either and BOTH both. A row with any other match type is never
            // added.
            if (matchType.contentEquals("CONTACTS")) {
                if (contactMatch) {
                    rows.add(row);
                }
            }

            boolean keywordsMatch = false;
            // Keyword matching is skipped for CONTACTS rules. EXACT, STARTSWITH and ENDSWITH
            // compare the lower-cased text with the lower-cased keywords.
            if (!matchType.contentEquals("CONTACTS")) {
                if (matchKeywordsType.contentEquals("EXACT")) {
                    if (matchKeywords.toLowerCase().contentEquals(buffer.toLowerCase())) {
                        keywordsMatch = true;
                    }
                } else if (matchKeywordsType.contentEquals("STARTSWITH")) {
                    if (buffer.toLowerCase().startsWith(matchKeywords.toLowerCase())) {
                        keywordsMatch = true;
                    }
                } else if (matchKeywordsType.contentEquals("ENDSWITH")) {
                    if (buffer.toLowerCase().endsWith(matchKeywords.toLowerCase())) {
                        keywordsMatch = true;
                    }
                } else if (matchKeywordsType.contentEquals("ANY")) {
                    // ANY splits on single spaces and matches when any non-empty word occurs in
                    // the text, so "win  prize" yields win, an empty word that is skipped, and
                    // prize.
                    String[] keywords = matchKeywords.split(" ");
                    for (String keyword : keywords) {
                        if (keyword.length() > 0 && buffer.toLowerCase().contains(keyword.toLowerCase())) {
                            keywordsMatch = true;
                        }
                    }
                } else if (matchKeywordsType.contentEquals("REGEX")) {

                    Pattern pattern = null;
                    try {
                        // REGEX is case-sensitive and must match the whole text, since matches()
                        // is used rather than find(). An invalid pattern shows its syntax error as
                        // a toast and leaves the rule unmatched.
                        pattern = Pattern.compile(matchKeywords);
                    } catch (PatternSyntaxException error) {
                        Toast.makeText(context, error.getPattern() + " error " + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    boolean matches = pattern != null && pattern.matcher(buffer).matches();
                    if (pattern != null && matches) {
                        keywordsMatch = true;
                    }
                }
            }

            if (matchType.contentEquals("KEYWORDS")) {
                if (keywordsMatch) {
                    rows.add(row);
                }
            }

            if (matchType.contentEquals("ANY")) {
                if (contactMatch || keywordsMatch) {
                    rows.add(row);
                }
            }

            if (matchType.contentEquals("BOTH")) {
                if (contactMatch && keywordsMatch) {
                    rows.add(row);
                }
            }

        }

        return rows;

    }

    /**
     * Events go through BusPostRunnable on the main-looper handler, so they are posted to the bus
     * on the main thread.
     */
    private void postEvent(final Object event) {
        handler.post(new BusPostRunnable(event));
    }

}
