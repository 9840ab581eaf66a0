package com.dorberen.platform.sdk.util;

import lombok.Data;

/**
 * A request to send: the API path and its JSON body.
 */
@Data
public class ZZWebRequest {
	private final String path;
	private final String json;
}
