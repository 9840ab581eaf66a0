/*
 * Sends one HTTP request on a background thread and hands the response body to a DorberenCallback
 * on the main thread. Callers build it with a path and a JSON body, given either as a ready string
 * or as an object that Gson serializes, and with a method that defaults to POST. doInBackground
 * resolves the URL, sets the headers, writes the body for POST only and reads the reply. On an
 * unknown host or a socket timeout, the path and body go to the service's bufferRequest and the
 * callback receives null.
 */
package com.dorberen.platform.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.dorberen.platform.sdk.util.ZZWebRequest;
import com.dorberen.platform.sdk.util.DorberenCallback;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Runs one HTTP request off the main thread; the callback gets the response body, or null when the
 * request failed.
 */
public class WebAsyncTask extends AsyncTask<Void, Void, String>
{
    private Dorberen service;
    private String path;
    private String json;
    private String method;
    private DorberenCallback callback;

    WebAsyncTask(Dorberen service, String path, String json, DorberenCallback callback)
    {
        this(service, path, json, "POST", callback);
    }

    /**
     * A String argument matches the String constructor more closely, so only non-String objects
     * reach this one and get turned into JSON.
     */
    WebAsyncTask(Dorberen service, String path, Object json, DorberenCallback callback)
    {
        this(service, path, new Gson().toJson(json), callback);
    }

    WebAsyncTask(Dorberen service, String path, String json, String method, DorberenCallback callback)
    {
        this.service = service;
        this.path = path;
        this.json = json;
        this.method = method;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids)
    {
        HttpURLConnection connection = null;
        try
        {
            URL url;
            // Paths starting with "http" are used as they are; others are appended directly to
            // Configuration.getAPIBaseURL() with no separator added.
            if(path.startsWith("http"))
                url = new URL(path);    //allows override to absolute path
            else
                url = new URL(Configuration.getAPIBaseURL()+path);

            Log.d("WebAsyncTask.doInBackground", "Fetching from: " + url.toString()+" :"+method);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            Log.d("WebAsyncTask.doInBackground", "Adding Authorization");
            connection.setRequestProperty("X-Api-Key", service.getAppId());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setConnectTimeout(30 * 1000);


            // Any method other than POST sends no body, even when json is set.
            if (method.equalsIgnoreCase("POST")) {
                // A POST with no body is never sent and yields null.
                if (json == null)
                    return null;

                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // The length comes from the same getBytes() call as the bytes written below, so
                // the header matches what is sent.
                connection.setRequestProperty("Content-Length", ""
                        + json.getBytes().length);
                connection.setRequestProperty("Content-Language", "en-US");

                Log.d("WebAsyncTask.doInBackground", "Sending" + json);

                //Send request
                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());
                wr.write(json.getBytes());
                wr.flush();
                wr.close();
            }

            //Get Response

            Log.d("WebAsyncTask.doInBackground", "HttpURLConnection: "+connection.toString());


            // Calling getResponseCode sends the request if it has not gone out yet.
            // HttpURLConnection makes getInputStream throw an IOException for error statuses, and
            // that exception lands in the catch below.
            Log.d("WebAsyncTask.doInBackground", "Response code: "+connection.getResponseCode());

            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer response = new StringBuffer();
            String line;
            while((line = rd.readLine()) != null)
            {
                response.append(line);
                // Line breaks are replaced, so a body "a\nb" comes back as "a\rb\r".
                response.append('\r');
            }
            rd.close();

            Log.d("WebAsyncTask.doInBackground", "Response: " + response);
            return response.toString();

        } catch(IOException ie) {
            if ((ie instanceof UnknownHostException) || (ie instanceof SocketTimeoutException))
            {
                Log.d("WebAsyncTask.doInBackground", "Not connected so saving data for future");
                // Only the path and body are kept, not the method; execution then falls through to
                // the final return null.
                service.bufferRequest(new ZZWebRequest(path, json));
            }
            else {
                Log.e("WebAsyncTask.doInBackground IOException", ie.toString());
                return null;
            }
        } catch (Exception e) {
            Log.e("WebAsyncTask.doInBackground Exception", e.toString());
            return null;
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
        return null;

    }

    @Override
    protected void onPostExecute(String data) {
        // Runs on the main thread; a null data means the request failed, was skipped for lack of a
        // body, or was buffered.
        Log.e("WebAsyncTask.onPostExecute", "Got response"+data);

        if(callback != null)
        {
            callback.callback(service, data);
        }
    }
}
