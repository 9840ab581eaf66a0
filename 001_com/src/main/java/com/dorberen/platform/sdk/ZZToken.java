package com.dorberen.platform.sdk;

import java.util.HashMap;

import lombok.Data;

/**
 * The signed-in student that a token stands for, as the API answers it.
 */
@Data
public class ZZToken
{
    private String uuid;
    private String name;
    private HashMap<String,Object> attributes;
}
