package com.dorberen.platform.sdk;

import java.util.HashMap;

import lombok.Data;

/**
 * Base of the objects that a Dorberen service creates: its uuid, free attributes and the service
 * that sends it.
 */
@Data
public class ZZObject
{
    protected Dorberen service;
    private String uuid;
    private HashMap<String,Object> attributes = new HashMap<>();

    public ZZObject(Dorberen service, String uuid) {
        this.service = service;
        this.uuid = uuid;
    }
}
