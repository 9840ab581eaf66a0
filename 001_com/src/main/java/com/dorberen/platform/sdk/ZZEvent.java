/*
 * Holds one session or custom event for posting. The fluent setters fill action, platform, appId
 * and meta, and each returns this so the calls chain. getObject then turns those fields and the
 * inherited uuid into the map that makes up the event's message.
 */
package com.dorberen.platform.sdk;

import java.util.HashMap;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A ZZEvent is a session or custom event posted to statements/events.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ZZEvent extends ZZObject
{
    private String action;
    private String platform;
    private String appId;
    private HashMap<String, String> meta;

    public ZZEvent(Dorberen service, String uuid) {
        super(service, uuid);
    }

    public ZZEvent action(String action) {
        this.action = action;
        return this;
    }
    public ZZEvent platform(String platform) {
        this.platform = platform;
        return this;
    }
    public ZZEvent appId(String appId) {
        this.appId = appId;
        return this;
    }
    public ZZEvent meta(HashMap<String, String> meta) {
        this.meta = meta;
        return this;
    }

    public HashMap<String,Object> getObject()
    {
        // Unset fields go in as null values, so the map always has these five keys.
        HashMap<String,Object> eventMessage = new HashMap<>();
        eventMessage.put("uuid", getUuid());
        eventMessage.put("action", action);
        eventMessage.put("platform", platform);
        eventMessage.put("appId", appId);
        eventMessage.put("meta", meta);
        return eventMessage;
    }
}
