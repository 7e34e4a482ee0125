/*
 * Intent action strings matched by the likes service in onStartCommand, plus the notification id
 * for the foreground service. The senders and the service must use these same strings, because
 * actions are compared with equals.
 */
package com.fenvafen.socailanalyzer.services;

public class Constants {

    public interface ACTION {
        public static String MAIN_ACTION = "com.fenvafen.instaprom.action.main";
        public static String PAUSE_ACTION = "com.fenvafen.instaprom.action.pause";
        public static String RESUME_ACTION = "com.fenvafen.instaprom.action.resume";
        public static String STOP_ACTION = "com.fenvafen.instaprom.action.stop";
        public static String STARTFOREGROUND_ACTION = "com.fenvafen.instaprom.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.fenvafen.instaprom.action.stopforeground";
        public static String REFRESH_RECEIVER = "com.fenvafen.instaprom.action.refreshreceiver";

    }

    public interface NOTIFICATION_ID {
        /**
         * Used as the foreground notification id; startForeground does not accept 0.
         */
        public static int FOREGROUND_SERVICE = 101;
    }
}
