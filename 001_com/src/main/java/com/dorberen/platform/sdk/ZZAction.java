/*
 * Holds one student action inside a ZZActivity, filled in through chained setters and handed to
 * the service by save. getTincanAction turns the action into nested maps: the name goes under
 * definition.type, each optional field is added only when it is set, and a state map is added only
 * when proficiency or attributes exist. Lombok generates the accessors and the equality checks
 * from this class's own fields only.
 */
package com.dorberen.platform.sdk;

import java.util.HashMap;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A ZZAction defines a student action being monitored.
 * It is part of a ZZActivity.
 *
 */

@Data
@EqualsAndHashCode(callSuper = false)
public class ZZAction extends ZZObject
{
    private ZZActivity activity;
    private String name;
    private Boolean correct;
    private Float score;
    private Long duration;
    private Integer proficiency;
    private Integer attempts;
    private String response;

    /**
     * Lets Lombok's generated equals reject any object that is not a ZZAction.
     */
    @Override
    public boolean canEqual(Object other) {
        return other instanceof ZZAction;
    }

    public ZZAction(Dorberen service, String uuid) {
        super(service, uuid);
    }

    /**
     * The primitive argument is boxed, so after this call correct is never null and always appears
     * in the output map.
     */
    public ZZAction correct(boolean correct) {
        this.correct = correct;
        return this;
    }
    public ZZAction score(Float score) {
        this.score = score;
        return this;
    }
    public ZZAction duration(Long duration) {
        this.duration = duration;
        return this;
    }
    public ZZAction attempts(Integer attempts) {
        this.attempts = attempts;
        return this;
    }
    public ZZAction proficiency(Integer proficiency){
        this.proficiency = proficiency;
        return this;
    }
    public ZZAction response(String response){
        this.response = response;
        return this;
    }

    public void save(ZZCallback callback) {
        service.saveAction(this, callback);
    }

    public HashMap<String,Object> getTincanAction()
    {
        HashMap<String,Object> actionItem= new HashMap<>();
        HashMap<String,Object> actionDefinition= new HashMap<>();
        actionDefinition.put("type", name);
        actionItem.put("definition", actionDefinition);

        if(score!=null)
            actionItem.put("score", score);
        if(duration!=null)
            actionItem.put("duration", duration);
        if(attempts!=null)
            actionItem.put("attempts", attempts);
        if(correct!=null)
            actionItem.put("correct", correct);
        if(response!=null)
            actionItem.put("response", response);

        // Example: name "quiz", score 0.5, no proficiency and no attributes give
        // {definition={type=quiz}, score=0.5} with no state key.
        HashMap<String,Object> activityState= new HashMap<>();
        boolean haveState = false;

        if(proficiency!=null) {
            activityState.put("proficiency", proficiency);
            haveState = true;
        }

        if(getAttributes().size()>0) {
            activityState.put("attributes", getAttributes());
            haveState = true;
        }

        if(haveState) {
            actionItem.put("state", activityState);
        }
        return actionItem;

    }


}
