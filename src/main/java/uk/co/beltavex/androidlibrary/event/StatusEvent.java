package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.bus.RandomStrings;
import uk.co.beltavex.androidlibrary.model.DataMap;

/**
 * A task-queue row and the command that carries it. status is the command code for the queue
 * (0 process queue, 1 add task, 3 completed, 10 failed, 50 to 54 table commands); state is the
 * row's state name (STATE_WAITING, STATE_INPROGRESS ...). A new event has a fresh 32-character
 * uuid and starts in STATE_WAITING.
 */
public final class StatusEvent extends BaseEvent implements Serializable {

    public int status;
    public String uuid;
    public String task;
    public String state;
    public int priority;
    public int attempts;
    public String timeAttempt;
    public String nextAttempt;
    public String dependency;
    public String conditions;
    public String key;
    public String params;
    public String payload;
    public String category;
    public String sender;
    public String module;
    public ArrayList<StatusEvent> subEvents;

    public StatusEvent() {
        this.uuid = RandomStrings.randomString(32);
        this.state = "STATE_WAITING";
        this.module = "";
        this.subEvents = new ArrayList<>();
    }

    /**
     * Column names of the task table.
     */
    public final DataMap toDataMap() {
        DataMap map = new DataMap();
        map.putInt("QUE_OP", status);
        map.put("uuid", uuid);
        map.put("task", task);
        map.put("state", state);
        map.putInt("priority", priority);
        map.putInt("failed_attempts", attempts);
        map.put("time_attempt_last", timeAttempt);
        map.put("time_attempt_execute", nextAttempt);
        map.put("dependancy", dependency);
        map.put("conditionalActions", conditions);
        map.put("d_string", key);
        map.put("d_composite", params);
        map.put("d_data", payload);
        return map;
    }

    public final void fromDataMap(DataMap map) {
        status = map.getInt("QUE_OP");
        uuid = map.getString("uuid");
        task = map.getString("task");
        state = map.getString("state");
        priority = map.getInt("priority");
        attempts = map.getInt("failed_attempts");
        timeAttempt = map.getString("time_attempt_last");
        nextAttempt = map.getString("time_attempt_execute");
        dependency = map.getString("dependancy");
        conditions = map.getString("conditionalActions");
        key = map.getString("d_string");
        params = map.getString("d_composite");
        payload = map.getString("d_data");
    }
}
