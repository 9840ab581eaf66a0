package com.dorberen.platform.sdk.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Dorberen JSON file saver.
 * Stores unsent requests one per line as path + separator + json.
 */
public class ZZJsonService {

	private static final String JSON_FILE = "DORBEREN_JSON";
	private static final String SEPARATOR = "----00000----";
	/**
	 * Static, so every instance shares the context from the last constructor, and reset() needs
	 * one to have been built.
	 */
	private static Context context;
	
	public ZZJsonService(Context context){
		this.context = context;
	}
	
	/**
	 * Appends the given request (if any) to the stored queue, removes the first
	 * stored request and returns it, or null when the queue is empty.
	 */
	public ZZWebRequest save(ZZWebRequest request){
		
		ArrayList<String> temp = new ArrayList<String>();
		
		Log.d("ZZJsonService", "Reading previous file to get all previously unsent requests");
		//Get the text file
		try{
			FileInputStream fIn = context.openFileInput(JSON_FILE);
			//InputStreamReader enables the translation of bytes into characters
		    if (fIn != null) {
				InputStreamReader inputreader = new InputStreamReader(fIn);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String tmp = null;
				while (( tmp = buffreader.readLine()) != null){
					temp.add(tmp);
				}
				buffreader.close();
				inputreader.close();
				fIn.close();
		    }
		}catch(Exception e){
			// A missing or unreadable file leaves the queue empty, and save then continues with
			// only the new request.
			Log.d("ZZJsonService", "Error. The file may not exist");
		}
		
		String retVal= null;
		
		try{
			Log.d("ZZJsonService", "Have "+temp.size());
			
			if(request!=null){
				// Appended at the end so older unsent requests go out first.
				temp.add(request.getPath()+SEPARATOR+request.getJson());
				Log.d("ZZJsonService", "Adding After"+request);
			}
			
			Log.d("ZZJsonService", "Removing the 1st item");
			
			// With no stored lines and a null request, nothing is returned and the file is
			// rewritten empty.
			if(temp.size()>0){
				retVal = temp.remove(0);
			}
			
			// MODE_PRIVATE truncates, so the file ends up holding exactly the remaining lines.
			FileOutputStream fOut = context.openFileOutput(JSON_FILE, Context.MODE_PRIVATE);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fOut));
			for(String tline: temp){
				writer.write(tline);
				writer.newLine();
			}
			writer.close();
			fOut.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		ZZWebRequest next = null;
		if(retVal!=null){
			// For example, "p----00000----{}" splits into path "p" and json "{}".
			String[] split = retVal.split(SEPARATOR);
			next = new ZZWebRequest(split[0], split[1]);
		}
		return next;
	}
	
	/**
	 * Adds a request to the buffer.. placing them in a line in a text file
	 */
	public void buffer(ZZWebRequest request){
		try{
			//Get the text file, made empty first if there is none yet
			context.openFileOutput(JSON_FILE, Context.MODE_APPEND).close();
			FileInputStream fIn = context.openFileInput(JSON_FILE);
			//InputStreamReader enables the translation of bytes into characters
		    if (fIn != null) {
				InputStreamReader inputreader = new InputStreamReader(fIn);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String tmp = null;
				ArrayList<String> temp = new ArrayList<String>();
				
				Log.d("ZZJsonService", "About to buffer"+request);
				// Added before the existing lines, so the next save() returns this request first.
				temp.add(request.getPath()+SEPARATOR+request.getJson());

				while (( tmp = buffreader.readLine()) != null){
					temp.add(tmp);
				}
				Log.d("ZZJsonService", "Have "+temp.size());
				context.deleteFile(JSON_FILE);
				FileOutputStream fOut = context.openFileOutput(JSON_FILE, Context.MODE_PRIVATE);
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fOut));
				for(String tline: temp){
					writer.write(tline);
					writer.newLine();
				}
				writer.close();
				fOut.close();
				
				buffreader.close();
				inputreader.close();
				fIn.close();
		    }
			
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	public static void reset(){
		context.deleteFile(JSON_FILE);
	}
}
