package com.fenvafen.socailanalyzer.subscription;

public class AppConfig {

    // Flag to turn on/off debug logging
    public final static boolean DEBUG = true;

}
