/*
 * Describes a monitored student activity and hands start, stop, cancel and action creation to the
 * Dorberen service it was built with. getObject serializes the activity into nested maps: a
 * definition holding the name and an optional count, then a state holding proficiency and
 * attributes when either is present.
 */
package com.dorberen.platform.sdk;

import com.dorberen.platform.sdk.util.SDKUtil;

import java.util.HashMap;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A ZZActivity defines a student activity being monitored.
 *
 */

@Data
@EqualsAndHashCode(callSuper = false)
public class ZZActivity extends ZZObject
{
    /**
     * Verb identifiers for cancel, start and complete; nothing in this class reads them.
     */
    public final static String CANCEL_VERB = "http://activitystrea.ms/schema/1.0/cancel";
    public final static String START_VERB = "http://activitystrea.ms/schema/1.0/start";
    public final static String COMPLETE_VERB = "http://activitystrea.ms/schema/1.0/complete";

    private ZZUser user;
    private String name;
    private String groupCode;
    private Integer proficiency;
    private Integer count;
    private String assignmentId;

    @Override
    public boolean canEqual(Object other) {
        return other instanceof ZZActivity;
    }

    public ZZActivity(Dorberen service, String uuid) {
        super(service, uuid);
    }

    public void start(ZZCallback callback) {
        service.startActivity(this, callback);
    }
    public void stop(ZZCallback callback) {
        service.stopActivity(this, callback);
    }

    public void cancel(ZZCallback callback) {
        service.cancelActivity(this, callback);
    }

    public ZZAction createAction(String name){
        return service.createAction(this, name);
    }

    public HashMap<String,Object> getObject()
    {
        //Create activity object
        HashMap<String,Object> activityMessage= new HashMap<>();
        // When the name is empty, the definition is left out entirely, so count is dropped as well
        // and the result can be an empty map.
        if (!SDKUtil.isEmpty(getName())) {
            HashMap<String, String> activityDefinition = new HashMap<>();
            activityDefinition.put("type", getName());

            // The definition map holds only strings, so a count of 3 is stored as "3".
            if (count!=null)
                activityDefinition.put("count", String.valueOf(count));

            activityMessage.put("definition", activityDefinition);
        }

        //Create state
        HashMap<String,Object> activityState= new HashMap<>();
        boolean haveState = false;

        if(getProficiency()!=null) {
            activityState.put("proficiency", getProficiency());
            haveState = true;
        }

        // Attributes count as state only when at least one is present; an empty collection adds
        // nothing.
        if(getAttributes().size()>0) {
            activityState.put("attributes", getAttributes());
            haveState = true;
        }

        if(haveState) {
            activityMessage.put("state", activityState);
        }

        return activityMessage;


    }




}
