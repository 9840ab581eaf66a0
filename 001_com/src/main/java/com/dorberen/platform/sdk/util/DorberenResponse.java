package com.dorberen.platform.sdk.util;

import lombok.Data;

/**
 * The body of every API answer.
 */
@Data
public class DorberenResponse {
	private int status;
	private String message;
	private Object payload;
}
