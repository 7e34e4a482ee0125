/*
 * A started (not bound) Android service that runs one likes-refresh task, guarded by the shared
 * TinyDB flag "isTaskDone". The start action reads the result receiver, the user info and the
 * stored likes count from the intent and TinyDB, and records whether this is the first launch. It
 * then claims the flag and asks InstaConn for the first page of the user's following list; a 200
 * response with a body is parsed and passed to initFollowers. The stop action and onDestroy both
 * set the flag back to true, so a later start can run. onDestroy also reports a status code to the
 * receiver.
 */
package com.fenvafen.socailanalyzer.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.models.Users;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class CheckLikesServiceTask extends Service {

    /**
     * The values CURRENT_STATUS takes; it starts at -1 until the first start or stop action
     * arrives.
     */
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_RUNNING = 0;
    private String countryCode;
    private Handler handler;
    private int lastFollowDifference;
    private int lastLikesDifference;
    /**
     * Comes from the "receiver" extra of the start intent, so it stays null if the service never
     * got that action; onDestroy checks for null before sending.
     */
    ResultReceiver likesRefreshReceiver;
    private TinyDB tinyDB;
    private UserInfo userInfo;
    /**
     * Read only in onDestroy, together with isTaskFinished, to pick the code 0 or 1 sent to the
     * receiver.
     */
    private int followersCreatedAlready = 0;
    public int CURRENT_STATUS = -1;
    private int pagesAnalyzed = 0;
    boolean isTaskFinished = false;
    private int currentLikesCount = 0;
    private int oldLikesCount = 0;
    private boolean isFirstLaunch = false;
    private int waitedInTotal = 0;

    private List<Users> followersList = new ArrayList<>();

    private List<Users> followingList = new ArrayList<>();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through
        // onStartCommand intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The stop action and onDestroy write the run flag too, so each instance has it from the start.
        tinyDB = new TinyDB(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY the system can restart the service with a null intent; in that case
        // no action runs and the service just stays alive.
        if (intent != null) {

            if (intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
                CURRENT_STATUS = STATUS_RUNNING;
                likesRefreshReceiver = intent.getParcelableExtra("receiver");
                userInfo = com.fenvafen.instaapi.Constants.takeUserInfo(getApplicationContext());
                oldLikesCount = tinyDB.getInt("firstLaunchLikesCount");
                handler = new Handler();
                // The stored 0 marks a first launch; writing 1 right away means only this one
                // start sees isFirstLaunch as true, and every later start sees it as false.
                if(tinyDB.getInt("isFirstLaunch")==0)
                {
                    isFirstLaunch = true;
                    tinyDB.putInt("isFirstLaunch",1);
                }
                else
                {
                    isFirstLaunch = false;
                }

                tryToStartTask();


            }
            else if(intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION))
            {
                CURRENT_STATUS = STATUS_FINISHED;
                // Releasing the flag here lets a later start action pass the check in
                // tryToStartTask.
                tinyDB.putBoolean("isTaskDone",true);
                stopForeground(true);
                stopSelf();

            }
        }

        // Asks the system to recreate the service after it is killed, which is why the null-intent
        // case above is handled.
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver gets 0 when nothing was loaded and the task did not finish, otherwise 1
        int currentStatus = 1;
        if(followersCreatedAlready==0 && !isTaskFinished)
        {
            currentStatus = 0;
        }

        tinyDB.putBoolean("isTaskDone",true);
        CURRENT_STATUS = STATUS_FINISHED;

        if(likesRefreshReceiver!=null) {

            likesRefreshReceiver.send(currentStatus, null);
        }
    }


    /**
     * Formats today's date in the device's default time zone as year-month-day with dashes, and
     * logs the raw time to standard output.
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    private String getTheDayBefore() {
        Calendar c = Calendar.getInstance();
        // Calendar.add moves across month and year boundaries, so the first day of a month yields
        // the last day of the month before.
        c.add(Calendar.DAY_OF_MONTH,-1);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    private String getLastDate() {
        String lastDate = tinyDB.getString("lastDate");
        // An empty stored value is returned as an empty string.
        if(lastDate.length()<=0)
            lastDate = "";

        return lastDate;
    }

    public String getCurrentDateAndTime() {
        Calendar c = Calendar.getInstance();
        // Shifts the clock 24 hours ahead before formatting, so the result is this time tomorrow,
        // down to the minute, on a 24-hour clock.
        c.add(Calendar.HOUR,24);
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    private void checkForOtherTasks()
    {
        if(!tinyDB.getBoolean("isTaskDone")) {
            while (true) {
                // Blocks the calling thread in 600-second (ten-minute) sleeps, re-reading the
                // shared flag after each one.
                sleepFor(600);
                if(!tinyDB.getBoolean("isTaskDone"))
                    break;
            }

        }
    }

    public void sleepFor(int seconds)
    {
        try {
            // The product is an int, so seconds must stay below about 2.1 million to avoid
            // overflow; an interrupt is only printed, and the method returns early.
            Thread.sleep(seconds*1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void tryToStartTask() {

        // A true flag means no other run is active. Setting it to false claims the run before any
        // network call starts; otherwise this instance stops at once and leaves the running task
        // alone.
        if(tinyDB.getBoolean("isTaskDone")) {
            tinyDB.putBoolean("isTaskDone", false);
            retrieveFollwers(null);
        }
        else
        {
            stopForeground(true);
            stopSelf();
        }
    }

    private void retrieveFollwers(String nextId)
    {
        // A new connection is made for each request, so each page gets its own listener.
        final InstaConn instaConn = new InstaConn();
        instaConn.setInstaConnListener(new InstaConn.InstaConnListener() {
            @Override
            public void onTaskFinished(String result, int responseCode) {
                // Non-200 codes and null bodies are ignored, so no parsing happens and no further
                // page is requested.
                if(responseCode==200 && result!=null)
                {
                    JSONObject followersJSONObject = ConvertJSON.convertStringToJson(result);
                    initFollowers(followersJSONObject);
                }
            }
        });
        // A null nextId asks for the first page.
        instaConn.getFollowingList(userInfo.getUserId(),nextId,getApplicationContext());
    }

    private void initFollowers(JSONObject followersJSONObject) {

    }


}
