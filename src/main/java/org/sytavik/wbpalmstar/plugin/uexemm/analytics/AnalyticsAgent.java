/*
 * Keeps analytics events in process-wide static collections until takeEvents hands them over and
 * empties the queue. setEvent records an event at once. beginEvent parks an event under its id,
 * and endEvent takes it back, adds the elapsed milliseconds and records it. Both collections are
 * guarded by the lock on sEvents.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

/**
 * 记录统计事件, 由AnalyticsUtility.collectReportData取走上报.
 */
public class AnalyticsAgent {
    private static final List<JSONObject> sEvents = new ArrayList<>();
    /**
     * Keyed by eventId, so a second beginEvent with the same id replaces the first and the
     * duration then counts from the later begin.
     */
    private static final Map<String, JSONObject> sBegunEvents = new HashMap<>();

    public static void setEvent(String eventId, String eventDesc, String value) {
        try {
            record(event(eventId, eventDesc, value));
        } catch (JSONException e) {
            LogUtils.oe("setEvent", e);
        }
    }

    public static void beginEvent(String eventId, String eventDesc, String value, String type) {
        try {
            synchronized (sEvents) {
                // Only begun events carry a type.
                sBegunEvents.put(eventId, event(eventId, eventDesc, value).put("type", type));
            }
        } catch (JSONException e) {
            LogUtils.oe("beginEvent", e);
        }
    }

    /** 结束计时事件, 记录其时长(毫秒) */
    public static void endEvent(String eventId, String eventDesc, String value) {
        JSONObject event;
        synchronized (sEvents) {
            // Removing the entry lets an id end only once; a second endEvent just logs and records
            // nothing.
            event = sBegunEvents.remove(eventId);
        }
        if (event == null) {
            LogUtils.logDebug("endEvent without beginEvent: " + eventId);
            return;
        }
        try {
            long now = System.currentTimeMillis();
            // An event begun at time 1000 and ended at 4500 gets duration 3500. Then time is
            // overwritten with the end time and eventDesc and value are replaced, while eventId
            // and type are kept.
            event.put("duration", now - event.getLong("time"));
            event.put("eventDesc", eventDesc).put("value", value).put("time", now);
            record(event);
        } catch (JSONException e) {
            LogUtils.oe("endEvent", e);
        }
    }

    /**
     * A null eventDesc or value leaves that key out, since JSONObject.put with null removes the
     * key.
     */
    private static JSONObject event(String eventId, String eventDesc, String value) throws JSONException {
        return new JSONObject().put("eventId", eventId).put("eventDesc", eventDesc).put("value", value)
                .put("time", System.currentTimeMillis());
    }

    private static void record(JSONObject event) {
        synchronized (sEvents) {
            sEvents.add(event);
        }
    }

    /** 取走已记录的事件 */
    static List<JSONObject> takeEvents() {
        synchronized (sEvents) {
            // Copying and clearing under one lock means an event recorded meanwhile lands in
            // exactly one batch.
            List<JSONObject> events = new ArrayList<>(sEvents);
            sEvents.clear();
            return events;
        }
    }
}
