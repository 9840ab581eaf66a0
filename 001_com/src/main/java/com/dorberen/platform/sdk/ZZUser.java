package com.dorberen.platform.sdk;

import java.util.HashMap;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A ZZUser is the student whose activities are monitored.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ZZUser extends ZZObject
{
    private String name;

    public ZZUser(Dorberen service, String uuid) {
        super(service, uuid);
    }

    /**
     * The statement actor: the user's uuid and name.
     */
    public HashMap<String,Object> getActor()
    {
        HashMap<String,Object> actor = new HashMap<>();
        actor.put("uuid", getUuid());
        actor.put("name", name);
        return actor;
    }

    public void save(ZZCallback callback) {
        service.saveUser(this, callback);
    }

    public ZZActivity createActivity(String name) {
        return service.createActivity(this, name);
    }
}
