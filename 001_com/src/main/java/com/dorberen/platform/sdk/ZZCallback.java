package com.dorberen.platform.sdk;

/**
 * Receives a status code and response data from an asynchronous service call.
 */
public interface ZZCallback {
    void processResponse(int status, Object data);
}
