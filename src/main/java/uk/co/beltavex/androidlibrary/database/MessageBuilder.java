package uk.co.beltavex.androidlibrary.database;

import android.content.Context;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.Element;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.model.SlideConfig;

/**
 * Turns a message record into the TaskQueueService task that sends it, and checks editor records
 * against their form configuration before they are saved or sent.
 */
public final class MessageBuilder {

    private Context context;

    public MessageBuilder(Context context)
    {
        this.context = context;
    }

    /*
    SEND TASKS
     */

    /**
     * The send task for a message: TASK_SEND_MMS when its type is MMS, TASK_SEND_SMS otherwise
     * (SMS, and MSMS whose attachment links are added to the text when it is sent).
     *
     * @param dependency Uuid of a task that has to complete first, or null for none.
     * @param message    The message record; its JSON becomes the task params.
     * @param table      The table the message is saved in; its name becomes the task key.
     * @return StatusEvent An add-task command (status 1) for the queue.
     */
    public final StatusEvent build(String dependency, DataMap message, QueryDefinition table)
    {
        if (message.getString("type").equalsIgnoreCase("MMS")) {
            return buildMms(dependency, message, table);
        }
        return buildSms(dependency, message, table);
    }

    /**
     * Same as build(), for a message whose send time has come.
     *
     * @sa build()
     */
    public final StatusEvent buildSendEvent(String dependency, DataMap message, QueryDefinition table)
    {
        return build(dependency, message, table);
    }

    public final StatusEvent buildSms(String dependency, DataMap message, QueryDefinition table)
    {
        return buildTask("TASK_SEND_SMS", dependency, message, table);
    }

    public final StatusEvent buildMms(String dependency, DataMap message, QueryDefinition table)
    {
        return buildTask("TASK_SEND_MMS", dependency, message, table);
    }

    /**
     * The upload of a message's files, the collection row in DBTABLE_LOCAL_COLLECTIONS whose
     * uuid_field is collection, to the SM_Sharing folder on Google Drive
     * (TaskQueueService.processUploadFromCollection). A Media SMS is sent after it, with the
     * links the upload gives the files.
     */
    public final StatusEvent buildUpload(String collection)
    {
        DataMap config = new DataMap();
        config.put("tableid", "DBTABLE_LOCAL_COLLECTIONS");
        config.put("uuid_field", "uuid_field");
        config.put("data_field", "data_field");
        config.put("destination_folder", "SM_Resource/SM_Sharing");
        StatusEvent event = new StatusEvent();
        event.status = 1;
        event.task = "TASK_UPLOAD_FILE";
        event.key = collection;
        event.params = config.toJsonObject();
        return event;
    }

    /**
     * The task keeps its own fresh uuid. TaskQueueService reads the message back from params and
     * looks the table up again by the key (getTable(key)).
     */
    private static StatusEvent buildTask(String task, String dependency, DataMap message, QueryDefinition table)
    {
        StatusEvent event = new StatusEvent();
        event.status = 1;
        event.task = task;
        event.dependency = dependency;
        event.params = message.toJsonObject();
        event.key = table.getName();
        return event;
    }

    /*
    EDITOR RECORDS
     */

    /**
     * True when the form names no list field (getPlaceholder()), or the record holds at least one
     * entry in it, such as a recipient.
     */
    public final boolean hasEntries(DataMap record, SlideConfig rules)
    {
        String listField = rules.getPlaceholder();
        if (listField == null || listField.length() == 0) {
            return true;
        }
        return record.getRecords(listField).size() > 0;
    }

    /**
     * True when no required field (focusable, as a REQUIRED option sets it) is empty and the form
     * has no shown fields, or at least one shown field has a value in the record. Hidden fields
     * (hasPadding, or checked: a view that is not shown) and the list field (hasEntries checks it)
     * are not counted.
     */
    public final boolean hasValues(DataMap record, SlideConfig rules)
    {
        boolean hasShownField = false;
        boolean hasValue = false;
        for (Element field : rules.getFields()) {
            if (field.hasPadding || field.checked || field.getKey().equals(rules.getPlaceholder())) {
                continue;
            }
            hasShownField = true;
            boolean filled = record.getString(field.getKey()).length() > 0;
            if (field.focusable && !filled) {
                return false;
            }
            hasValue = hasValue || filled;
        }
        return hasValue || !hasShownField;
    }

    /**
     * True when the form uploads nothing (hasGroups unset) or a Google Drive account is linked. An
     * account value shorter than 2 characters counts as not linked, as in AppManager.
     */
    public final boolean hasDriveAccount(SlideConfig rules)
    {
        if (!rules.hasGroups) {
            return true;
        }
        return SecurePreferences.getInstance().getString("GDRIVE_ACCOUNT").length() >= 2;
    }

    /**
     * The rows an editor record stands for. Without a list field the record gives one row.
     * Otherwise each entry of the list gives one row, built from the entry, the JSON in its
     * "_record" value and then the record itself, as SM_service_events.importMms does. Each
     * {source, target} pair of getStringArrays() copies a source key to a target key; with no
     * pairs the row keeps every key.
     *
     * @param rows The list to add the rows to, or null for a new list.
     * @return ArrayList<DataMap> rows, or the new list.
     */
    public final ArrayList<DataMap> toRows(ArrayList<DataMap> rows, DataMap record, SlideConfig rules)
    {
        ArrayList<DataMap> result = rows != null ? rows : new ArrayList<DataMap>();

        ArrayList<DataMap> sources = new ArrayList<DataMap>();
        String listField = rules.getPlaceholder();
        if (listField == null || listField.length() == 0) {
            sources.add(record.copyValues());
        } else {
            for (DataMap entry : record.getRecords(listField)) {
                DataMap content = new DataMap();
                content.putAll(entry);
                content.parseJson(entry.getString("_record"));
                content.putAll(record);
                sources.add(content);
            }
        }

        ArrayList<String[]> mappings = rules.getStringArrays();
        for (DataMap content : sources) {
            if (mappings.size() == 0) {
                result.add(content);
                continue;
            }
            DataMap row = new DataMap();
            for (String[] map : mappings) {
                row.put(map[1], content.getString(map[0]));
            }
            result.add(row);
        }
        return result;
    }
}
