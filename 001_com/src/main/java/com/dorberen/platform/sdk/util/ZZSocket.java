/*
 * Keeps a code and a callback; init stores the callback, then parses a fixed local WebSocket
 * address.
 */
package com.dorberen.platform.sdk.util;

import com.dorberen.platform.sdk.ZZCallback;

import java.net.URI;
import java.net.URISyntaxException;

public class ZZSocket {

	private String code;
	private ZZCallback callback;
	
	public ZZSocket(String code){
		this.code = code;
	}
	
	private void connectWebSocket(){
        try {
                new URI("ws://127.0.0.1:1337");
        } catch (URISyntaxException e) {
                e.printStackTrace();
        }
	}
	
	/**
	 * The callback is stored before connectWebSocket runs, so it is already set during that call.
	 */
	public void init(ZZCallback callback){
		this.callback = callback;
		connectWebSocket();
	}
	
	public void sendMessage(String msg){
		
	}
	
	
	
}
