/*
 * Chooses the base URLs for API calls and web pages: mode 0 picks one built-in pair and any other
 * value picks the default pair. A system property named for each URL replaces that choice when it
 * is set.
 */
package com.dorberen.platform.sdk;

public class Configuration {
    private static int mode = 1;                //Live

    static String getAPIBaseURL() {
        String ret;
        switch (mode){
            case 0: ret="https://test-api.dorberen.com/api/"; break;
            default: ret="https://zapi.dorberen.com/"; break;
        }
       return System.getProperty("dorberen.api.url", ret);
    }
    static String getWebUrl(){
        String ret;
        switch (mode){
            case 0: ret="https://livet.dorberen.com/"; break;
            default: ret="https://live.dorberen.com/"; break;
        }
        return System.getProperty("dorberen.web.url", ret);
    }
}
