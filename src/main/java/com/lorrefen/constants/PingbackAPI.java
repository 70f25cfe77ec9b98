/*
 * Holds the pingback host, read from a system property with a default.
 */
package com.lorrefen.constants;

public class PingbackAPI {
    
    public static final String HOST = System.getProperty("lorrefen.pingback.host", "http://msg.lorrefen.example/b?");
    
    
    public static final String URL_INSTALL = ""; 
}
