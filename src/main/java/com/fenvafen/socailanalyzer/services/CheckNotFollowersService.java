/*
 * Runs a chain of background tasks as a started Android service: it pages through the logged-in
 * account's followers, then its followings, then its media and their comments, and finally the
 * likers of each liked media item, storing the classified accounts through DatabaseHelper. Each
 * task's onPostExecute starts the next, in the order FollowersTask, FollowingTask, MediaTask,
 * LikesTask. All of them share this service's lists, maps, currentProgress and
 * followersFetchFailed. Progress goes to a ResultReceiver taken from the intent, held at 15, 30,
 * 60 and 99 and then set to 100. The TinyDB flag "isTaskDone" decides whether a start action may
 * begin a new chain.
 */
package com.fenvafen.socailanalyzer.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.TimeAlarm;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.LikesHistorySQL;
import com.fenvafen.socailanalyzer.models.MostActiveSQL;
import com.fenvafen.socailanalyzer.models.SecretAdmirersSQL;
import com.fenvafen.socailanalyzer.models.TopLikersSQL;
import com.fenvafen.socailanalyzer.models.UnfollowersSQL;
import com.fenvafen.socailanalyzer.models.Users;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.fenvafen.instaapi.Constants.WEB_QUERY_FOLLOWERS_ID;
import static com.fenvafen.instaapi.Constants.WEB_QUERY_FOLLOWING_ID;
import static com.fenvafen.instaapi.Constants.WEB_QUERY_MEDIA_COMMENTS;
import static com.fenvafen.instaapi.Constants.WEB_QUERY_MEDIA_ID;
import static com.fenvafen.instaapi.Constants.instagramUrl;
import static com.fenvafen.instaapi.Constants.takeUserInfo;

public class CheckNotFollowersService extends Service {

    private final String urlMain = "https://www.instagram.com/query/";

    /**
     * Holds every follower fetched in this run, in page order. It is filled by initFollowers and
     * read after the likes phase by updateFollowersList, checkForGhostFollowers,
     * checkForSecretAdmirers and checkUnfollowers.
     */
    private List<Users> followersList = new ArrayList<>();
    /**
     * Holds the ids of this run's followers. initFollowings checks each followed account against
     * this set, so it must be filled completely before FollowingTask runs, which the task chain
     * ensures.
     */
    private HashSet<Long> followersSet = new HashSet<>();
    /**
     * Holds the ids of media items whose like count was above zero. MediaTask appends to it, and
     * LikesTask then makes one likers request per entry.
     */
    private List<String> mediaIdsList = new ArrayList<>();
    /**
     * Maps a media id to its thumbnail URL. LikesTask passes the URL into each like-history row
     * for that media.
     */
    private HashMap<String, String> mediaThumbMap = new HashMap<String, String>();
    /**
     * Maps a commenter id to the number of fetched comments that account wrote, across all media.
     * LikesTask reads it to attach a comment count to each liker, using 0 when the id is absent.
     */
    private HashMap<Long, Integer> commentsCountMap = new HashMap<Long, Integer>();
    /**
     * The commenter's username and picture are recorded only the first time processComments sees
     * that id.
     */
    private HashMap<Long, String> commentatorsUsername = new HashMap<Long, String>();
    private HashMap<Long, String> commentatorsPictures = new HashMap<Long, String>();
    /**
     * Maps a liker id to the number of fetched media it liked. Each key becomes one TopLikersSQL
     * row, except the logged-in user's own id.
     */
    private HashMap<Long, Integer> likesCountMap = new HashMap<Long, Integer>();
    /**
     * The liker's username and picture are taken from the first likers response that contains the
     * id.
     */
    private HashMap<Long, String> likersUsername = new HashMap<Long, String>();
    private HashMap<Long, String> likersPictures = new HashMap<Long, String>();

    /**
     * Holds the total media count reported by the first media page. initMedia only writes it while
     * it is 0, and it sets the per-item progress step to 30 / mediaCount.
     */
    private int mediaCount = 0;
    /**
     * Counts every comment processed in this run. It is saved under "commentsCount" only when
     * positive, so a run with no comments keeps the previous value.
     */
    private int commentsTotalCount = 0;
    /**
     * Set when a followers page could not be read. The followers list is then incomplete, so no
     * account is taken as a non-follower from its absence.
     */
    private boolean followersFetchFailed = false;

    /**
     * Gives the share of progress split evenly across liked media. For example, 20 items give 2
     * points each, starting from 60 and capped at 99.
     */
    private double likesTaskProportion = 40;
    /**
     * Is divided by the page count, at 100 accounts per page, for both the followers and the
     * followings phase. Each phase then clamps the result to its own ceiling of 15 or 30.
     */
    double followersProportion = 25;
    /**
     * Is divided by mediaCount to give the step added for each media item, with the total clamped
     * at 60.
     */
    double mediaTaskProportion = 30;
    /**
     * Holds the running progress percentage. It is written by every task in the chain and by
     * checkUnfollowers, and is reset to 0 only by clearAllLists.
     */
    private double currentProgress = 0;
    /**
     * Becomes true when LikesTask completes or a stop action arrives. onDestroy persists it as
     * "isTaskDone".
     */
    private boolean taskIsFinished = false;
    private boolean shouldSendProgress = true;

    /**
     * Is replaced by each start or refresh intent. Result codes sent to it are 1 with a "progress"
     * double, 2 when the chain is done, and -1 when no chain was started in this instance.
     */
    ResultReceiver taskRefreshReceiver;
    private TinyDB tinyDB;
    private DatabaseHelper dbHelper;
    private UserInfo userInfo;
    private Handler handler;

    public CheckNotFollowersService() {
    }

    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;

    /**
     * Holds -1 until a start action sets it to STATUS_RUNNING. A refresh while it is still -1
     * reports -1 back to the caller.
     */
    public int CURRENT_STATUS = -1;

    /**
     * Returns null, so clients can only start this service and never bind to it.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every action reads or writes the run flag, so each instance has it from the start.
        tinyDB = new TinyDB(getApplicationContext());
    }

    /**
     * Dispatches on the intent action. A start action sets up the shared helpers and tries to
     * begin a chain, a refresh action only swaps the receiver, and a stop action marks the run
     * done and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        if (intent != null) {
            if (intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
                CURRENT_STATUS = STATUS_RUNNING;

                // Later progress and completion messages go to this receiver, so the caller must
                // put it under the key "receiver".
                taskRefreshReceiver = intent.getParcelableExtra("receiver");

                userInfo = takeUserInfo(getApplicationContext());


                oldLikesCount = tinyDB.getInt("firstLaunchLikesCount");
                handler = new Handler();
                dbHelper = new DatabaseHelper(getApplicationContext());

                // Marks that a start has happened at least once. The value is only changed from 0
                // to 1.
                if (tinyDB.getInt("isFirstLaunch") == 0)
                    tinyDB.putInt("isFirstLaunch", 1);

                // Begins the chain only when "isTaskDone" is true, so a second start during a
                // running chain does nothing.
                tryToStartTask();

            } else if (intent.getAction().equals(Constants.ACTION.REFRESH_RECEIVER)) {

                // Lets a newly shown screen take over progress updates from a chain that is
                // already running.
                taskRefreshReceiver = intent.getParcelableExtra("receiver");

                if (CURRENT_STATUS == -1)
                    taskRefreshReceiver.send(-1, null);

            } else if (intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
                // Setting isTaskDone to true lets the next start action run a new chain; onDestroy
                // writes taskIsFinished, so it is set too.
                CURRENT_STATUS = STATUS_FINISHED;
                taskIsFinished = true;
                tinyDB.putBoolean("isTaskDone", true);
                stopForeground(true);
                stopSelf();
            }
        }


        // With START_STICKY the system may recreate the service after killing it and pass a null
        // intent, which the null check above ignores.
        return START_STICKY;
    }

    private int oldLikesCount = 0;
    /**
     * Replaces the per-run lists and maps with empty ones and resets progress and the failure
     * flag. It must run before FollowersTask, because every task appends to these fields.
     */
    private void clearAllLists()
    {
        followersList = new ArrayList<>();
        mediaIdsList = new ArrayList<>();
        commentsCountMap = new HashMap<Long, Integer>();
        commentatorsPictures = new HashMap<>();
        commentatorsUsername = new HashMap<>();
        likesCountMap = new HashMap<>();
        likersPictures = new HashMap<>();
        likersUsername = new HashMap<>();
        currentProgress = 0;
        followersFetchFailed = false;

    }

    /**
     * Persists taskIsFinished as "isTaskDone". That value is true only after LikesTask finishes or
     * a stop action, and tryToStartTask refuses to start while it is false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        tinyDB.putBoolean("isTaskDone",taskIsFinished);

    }



    /**
     * Returns the current time in epoch milliseconds. checkUnfollowers stores it as the unfollow
     * time.
     */
    public long getCurrentTimestamp() {

        Calendar calender = Calendar.getInstance();

        Date date = calender.getTime();

        return date.getTime();
    }

    /**
     * Reads the flag, clears it, and launches the first task. Writing false before the launch
     * makes any start arriving during the run take no action.
     */
    private void tryToStartTask()
    {
        boolean noTasksExecuted = tinyDB.getBoolean("isTaskDone");
        if(noTasksExecuted) {

            // The new run starts from empty maps and zero progress; a refused start leaves the
            // running chain's data alone.
            clearAllLists();
            tinyDB.putBoolean("isTaskDone",false);
            FollowersTask followersTask = new FollowersTask();
            // Uses THREAD_POOL_EXECUTOR so the task runs at once instead of waiting behind other
            // AsyncTasks on the default serial executor.
            followersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }


    private void sendProgressBetween(int num1, int num2) {

        Bundle v = new Bundle();
        Double random = getRandomBetween(num1, num2);
        v.putDouble("progress", random);
        currentProgress+=random.intValue();
        taskRefreshReceiver.send(1, v);

    }

    /**
     * Sends the given absolute percentage with result code 1. It is called from background threads
     * inside doInBackground as well as from the main thread.
     */
    private void sendProgress(double progress) {

        Bundle v = new Bundle();

        v.putDouble("progress", progress);

        taskRefreshReceiver.send(1, v);

    }


    /**
     * Returns an integer in the inclusive range from start to end, as a double. For example, (10,
     * 20) gives nextInt(11), which is 0 to 10, plus 10, so a value from 10 to 20.
     */
    private double getRandomBetween(int start, int end) {

        Random r = new Random();
        return r.nextInt((end - start) + 1) + start;
    }


    /**
     * Stores this run's followers first and then reads back all stored followers. Stored ids minus
     * this run's ids are the accounts absent now. For example, if the stored ids are 1, 2, 3 and 4
     * and this run fetched 2, 3 and 4, only 1 remains.
     */
    private void checkUnfollowers() {

        updateFollowersList();

        Collection<Long> oldFollowersList = new ArrayList<>();

        List<Users> allFollowers = dbHelper.getAllFollowers();
        for (Users element : allFollowers) {
            oldFollowersList.add(element.getUserId());
        }

        Collection<Long> newFollowersList = new ArrayList<>();

        for (Users element : followersList) {
            newFollowersList.add(element.getUserId());
        }

        // Both lists must be non-empty and this run's list complete. If no follower was fetched
        // this run, or a page of them failed, nobody is marked as an unfollower.
        if(newFollowersList.size()>0&&oldFollowersList.size()>0&&!followersFetchFailed) {
            // removeAll removes every stored id that appears in this run's list, leaving only the
            // missing followers.
            oldFollowersList.removeAll(newFollowersList);

            //Technically have X unfollowers
            if (oldFollowersList.size() > 0) {
                double div = oldFollowersList.size();
                // The step of 10 divided by the count is added once, not once per unfollower. For
                // example, 4 unfollowers add 2.5. There is no cap here, and onPostExecute sends
                // 100 only if the total is still below 100.
                double updateStep = 10 / (div);
                currentProgress = currentProgress + updateStep;
                sendProgress(currentProgress);

                for (Long element : oldFollowersList) {
                    // Builds the unfollower record from the stored follower row. Ids with no
                    // stored row are skipped.
                    UnfollowersSQL unfSQL = dbHelper.getFollowerById(element);
                    if (unfSQL != null) {
                        unfSQL.setUnfollowTime(this.getCurrentTimestamp());
                        dbHelper.addNewUnfollower(unfSQL);

                    }

                }

            }
        }
    }

    /**
     * Hands each follower from this run to the database in list order.
     */
    private void updateFollowersList() {

        for (Users element :
                followersList) {
            dbHelper.addNewFollower(element);
        }
    }


    /**
     * Splits every stored liker: those not among this run's followers become secret admirers (none
     * if a followers page failed), and the rest become most active. The local set shadows the
     * field of the same name.
     */
    private void checkForSecretAdmirers() {
        List<TopLikersSQL> allLikersList = dbHelper.getAllLikers();

        HashSet<Long> followersSet = new HashSet<>();

        for (Users element : followersList) {
            followersSet.add(element.getUserId());
        }

        for (TopLikersSQL element : allLikersList) {
            long user_id = element.getUserId();
            if (!followersSet.contains(user_id)) {
                if (!followersFetchFailed)
                    dbHelper.addNewSecretAdmirer(new SecretAdmirersSQL(user_id, element.getUserName(), element.getProfilePic(),
                            element.getLikesNumber(), element.getCommentsNumber()));
            } else {
                dbHelper.addNewMostActive(new MostActiveSQL(user_id, element.getUserName(), element.getProfilePic(),
                        element.getLikesNumber(), element.getCommentsNumber()));

            }
        }
    }

    /**
     * Stores each follower of this run for whom isActiveUser returns false. LikesTask calls it
     * after this run's likers are written.
     */
    private void checkForGhostFollowers() {


        for (Users element : followersList) {
            long user_id = element.getUserId();
            if (!dbHelper.isActiveUser(user_id)) {
                dbHelper.addNewGhostsFollower(element);
            }
        }


    }

    /**
     * Forms the last phase of the chain. It fetches likers for each queued media item, writes like
     * history and liker totals, runs the three classifications, then finishes the run and stops
     * the service.
     */
    private class LikesTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... integers) {

            // Runs one blocking request per media item, in order. A failed item is skipped and
            // adds no progress.
            for (int i = 0; i < mediaIdsList.size(); i++) {
                String json = getLikesForMedia(mediaIdsList.get(i));
                // Accepts only responses that are not "error" and look like a JSON object. Any
                // other body, even with status 200, is ignored.
                if (!json.equals("error")&&json.startsWith("{")) {

                    double div = mediaIdsList.size();
                    // For example, 10 liked media give 4 points each, so progress goes from 60 to
                    // 99 instead of 100 because of the cap.
                    double updateStep = likesTaskProportion / (div);
                    if (currentProgress + updateStep < 99)
                        currentProgress = currentProgress + updateStep;
                    else currentProgress = 99;
                    sendProgress(currentProgress);


                    JSONObject jsonObject = ConvertJSON.convertStringToJson(json);
                    final String mediaID = mediaIdsList.get(i);
                    final String mediaUrl = mediaThumbMap.get(mediaIdsList.get(i));
                    processLikers(jsonObject, mediaID, mediaUrl);


                }
            }


            // Writes one TopLikersSQL row for each distinct liker. Accounts that only commented
            // get no row here.
            for (Long element :
                    likesCountMap.keySet()) {
                final long userId = element;
                //Filter User from Like List

                if (!String.valueOf(userId).equals(userInfo.getUserId())) {

                    int commentNum = 0;

                    if (commentsCountMap.get(userId) != null)
                        commentNum = commentsCountMap.get(userId);

                    // Auto-unboxing is safe here because the loop runs over this map's own keys.
                    int likesNumber = likesCountMap.get(userId);


                    String usrName = likersUsername.get(userId);


                    String profPicUrl = likersPictures.get(userId);


                    dbHelper.addNewLiker(new TopLikersSQL(userId, usrName, profPicUrl, likesNumber, commentNum));
                }


            }

            // These run after every addNewLiker call, because checkForSecretAdmirers reads likers
            // back from the database.
            checkForGhostFollowers();

            checkForSecretAdmirers();

            checkUnfollowers();


            return null;
        }


        /**
         * Runs on the main thread after doInBackground. It completes the progress, saves the run's
         * totals and timestamp, notifies the receiver with code 2, and calls stopSelf, after which
         * onDestroy persists "isTaskDone" as true.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Progress may already be 100 or more when checkUnfollowers went past 99, in which
            // case no extra message is sent.
            if (currentProgress < 100)
                sendProgress(100);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (commentsTotalCount > 0)
                tinyDB.putInt("commentsCount", commentsTotalCount);

            // Schedules the next-day notification only while the "pushNotifCount" preference is 0.
            int pushNotifPref = tinyDB.getInt("pushNotifCount");
            if (pushNotifPref == 0) {

                scheduleNotification();

            }


            taskRefreshReceiver.send(2, null);

            tinyDB.putBoolean("isDataRetrievedFirstTime", true);

            taskIsFinished = true;

            Calendar calen = Calendar.getInstance();
            calen.setTime(new Date());

            // The date pattern comes from a string resource, so the stored text follows whatever
            // pattern that resource holds.
            String format = getResources().getString(R.string.monthFormat);
            DateFormat dateFormat = new SimpleDateFormat(format);

            String time = dateFormat.format(calen.getTime());

            tinyDB.putString("lastUpdateTimeInstaVisitors", time);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            stopSelf();
        }

        /**
         * Reads the "users" array of a likers response. It writes one history row per liker keyed
         * as mediaID_userID, so the same user on the same media always gives the same key. It also
         * adds 1 per media to that user's like count, so user 7 liking media A and B ends with a
         * count of 2.
         */
        private void processLikers(JSONObject jsonObject, String mediaID, String mediaURL) {
            try {
                // A missing "users" key throws JSONException, which is caught. Likers already
                // processed from that response stay counted.
                JSONArray usersArray = jsonObject.getJSONArray("users");
                if (usersArray != null) {
                    for (int i = 0; i < usersArray.length(); i++) {

                        long userID = usersArray.getJSONObject(i).optLong("pk");
                        String userName = usersArray.getJSONObject(i).optString("username");
                        String profPictURL = usersArray.getJSONObject(i).optString("profile_pic_url");

                        dbHelper.addNewLikeHistory(new LikesHistorySQL(mediaID + "_" + userID, userID, userName, profPictURL, mediaURL));


                        if (likesCountMap.containsKey(userID)) {
                            int currentLikesCount = likesCountMap.get(userID);
                            likesCountMap.put(userID, currentLikesCount + 1);
                        } else {

                            likesCountMap.put(userID, 1);
                            likersPictures.put(userID, profPictURL);
                            likersUsername.put(userID, userName);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Forms the third phase. It requests one page of up to 1000 of the user's media, fetches
     * comments for each item with comments, and queues each liked item for LikesTask.
     */
    private class MediaTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();



            pagesAnalyzed = 0;
        }

        /**
         * Counts media items processed, since it is incremented once per item inside the loop of
         * initMedia.
         */
        double pagesAnalyzed = 0;

        @Override
        protected Void doInBackground(Void... integers) {

            // Passes null so the first request has no "after" cursor. initMedia does not read
            // page_info, so only this page is processed.
            takeAllMedia(null);
            return null;
        }

        private void takeAllMedia(String endCursor) {
            String response = retrieveUserMedia(endCursor);
            if (!response.equals("error")) {
                JSONObject jsonObject = ConvertJSON.convertStringToJson(response);
                initMedia(jsonObject);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            //если не успели достигнуть 60 % то ускоряемся
            if (currentProgress < 60)
                currentProgress = 60;
            // The progress is sent even when it was not raised, so the receiver always gets a
            // value at the handoff to LikesTask.
            sendProgress(currentProgress);

            // Starting LikesTask here ensures mediaIdsList and commentsCountMap are complete
            // before likers are fetched.
            LikesTask likesTask = new LikesTask();
            likesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        private void initMedia(JSONObject jsonObject) {


            // A body whose "status" is not "ok" adds no media, and the chain still continues to
            // LikesTask.
            if (jsonObject.optString("status").equals("ok")) {
                try {


                    JSONObject dataObj = jsonObject.getJSONObject("data");

                    JSONObject userObj = dataObj.getJSONObject("user");


                    JSONObject mediaObj = userObj.getJSONObject("edge_owner_to_timeline_media");

                    JSONArray mediaListJson = mediaObj.getJSONArray("edges");

                    // Only the first page's count is kept, because mediaCount is nonzero after
                    // that.
                    if (mediaCount == 0)
                        mediaCount = mediaObj.optInt("count");

                    if (mediaListJson != null) {


                        for (int i = 0; i < mediaListJson.length(); i++) {
                            JSONObject objectNode = mediaListJson.getJSONObject(i).getJSONObject("node");


                            String shortCode = objectNode.optString("shortcode");
                            String mediaId = objectNode.optString("id");
                            String thumbnailSrc = objectNode.optString("thumbnail_src");

                            // A node missing either edge object throws JSONException. The catch
                            // below then abandons the rest of this page.
                            int commentsCount = objectNode.getJSONObject("edge_media_to_comment").optInt("count");
                            int likesCount = objectNode.getJSONObject("edge_liked_by").optInt("count");


                            // Fetches comments synchronously before the next item, so each media
                            // item with comments costs one extra request.
                            if (commentsCount > 0) {
                                String json = retrieveComments(shortCode);
                                if (!json.equals("error")) {
                                    JSONArray listOfComments = retrieveCommentsArray(json);
                                    processComments(listOfComments);
                                }
                            }
                            if (likesCount > 0) {
                                mediaIdsList.add(mediaId);
                                mediaThumbMap.put(mediaId, thumbnailSrc);
                            }
                        if (mediaCount > 0) {
                            pagesAnalyzed = pagesAnalyzed + 1;
                            double updateStep = 1;



                            // For example, 60 media give a step of 0.5, so progress moves from 30
                            // to 60 across the whole page.
                            if (mediaCount > 0)
                                updateStep = mediaTaskProportion / (mediaCount);



                            if (currentProgress + updateStep < 60)
                                currentProgress = currentProgress + updateStep;
                            else currentProgress = 60;
                            sendProgress(currentProgress);

                            System.out.println("Media retrieve page done: " + pagesAnalyzed );
                        }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * Reads node.owner of each comment edge. It adds 1 to that owner's count and to
         * commentsTotalCount, and records the username and picture the first time an owner
         * appears.
         */
        private void processComments(JSONArray commentsArray) throws JSONException {

            if (commentsArray != null)
                for (int i = 0; i < commentsArray.length(); i++) {

                    long userID = commentsArray.getJSONObject(i).getJSONObject("node").getJSONObject("owner").optLong("id");
                    String username = commentsArray.getJSONObject(i).getJSONObject("node").getJSONObject("owner").optString("username");
                    String profilePic = commentsArray.getJSONObject(i).getJSONObject("node").getJSONObject("owner").optString("profile_pic_url");


                    if (commentsCountMap.containsKey(userID)) {
                        int currentCommentCount = commentsCountMap.get(userID);

                        commentsCountMap.put(userID, currentCommentCount + 1);
                    } else {
                        commentsCountMap.put(userID, 1);

                        commentatorsPictures.put(userID, profilePic);
                        commentatorsUsername.put(userID, username);
                    }

                    commentsTotalCount++;
                }

        }
    }


    /**
     * Set from the first page's "count" and then left alone. It sizes the per-page progress step
     * of FollowingTask.
     */
    private int followingsCount = 0;
    /**
     * Set from the first followers page's "count". The first page's progress is computed before
     * parsing, while this value is still 0.
     */
    private int followersCount = 0;

    /**
     * Forms the first phase. It pages through followers 100 at a time and fills followersList and
     * followersSet, which later phases read.
     */
    private class FollowersTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pagesAnalyzed = 0;


        }

        double pagesAnalyzed = 0;

        @Override
        protected Void doInBackground(Void... integers) {

            takeAllFollowers(null);
            return null;
        }

        /**
         * Fetches one page and recurses once per further page, so the depth grows with the
         * follower count divided by 100.
         */
        private void takeAllFollowers(String endCursor) {
            String response = retrieveFollowers(endCursor);
            if (!response.equals("error")) {




                 if (followersCount > 0) {
                     pagesAnalyzed = pagesAnalyzed + 1;
                     // Uses integer division before widening to double. For example, 250 followers
                     // give 2 pages and a step of 12.5, so progress reads 12.5 and then 15 because
                     // of the cap. Fewer than 100 followers give 0, which becomes 1, for a step of
                     // 25 that is capped at 15.
                     double pagesNum = followersCount / 100;

                     if (pagesNum <= 0)
                         pagesNum = 1;



                     double updateStep = followersProportion / (pagesNum);

                     if (currentProgress + updateStep < 15)
                         currentProgress = currentProgress + updateStep;
                     else currentProgress = 15;
                     sendProgress(currentProgress);

                     System.out.println("Followers page done: " + pagesAnalyzed);
                 }

                JSONObject jsonObject = ConvertJSON.convertStringToJson(response);
                initFollowers(jsonObject);


            } else {
                // A failed request also ends paging, because no cursor is read. The flag then
                // stops FollowingTask, checkForSecretAdmirers and checkUnfollowers from treating
                // absent accounts as non-followers.
                followersFetchFailed = true;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Raises progress to 15 if paging ended early or the account has few followers, so the
            // next phase starts from a fixed point.
            if (currentProgress < 15) {
                currentProgress = 15;

                sendProgress(currentProgress);
            }

            // FollowingTask must run after this one, because it classifies followed accounts
            // against followersSet.
            FollowingTask followingTask = new FollowingTask();
            followingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        /**
         * Adds each follower node to both followersSet and followersList, then follows page_info
         * to request the next page.
         */
        private void initFollowers(JSONObject jsonObject) {


            if (jsonObject.optString("status").equals("ok")) {
                try {


                    JSONObject dataObj = jsonObject.getJSONObject("data");

                    JSONObject userObj = dataObj.getJSONObject("user");

                    JSONObject followedByObj = userObj.getJSONObject("edge_followed_by");

                    JSONArray followersListJson = followedByObj.getJSONArray("edges");

                    if (followersCount == 0)
                        followersCount = followedByObj.optInt("count");

                    if (followersListJson != null) {


                        for (int i = 0; i < followersListJson.length(); i++) {
                            JSONObject objectNode = followersListJson.getJSONObject(i).getJSONObject("node");


                            Long userIDtoAdd = objectNode.optLong("id");
                            followersSet.add(userIDtoAdd);
                            followersList.add(new Users(objectNode.optLong("id"), objectNode.optString("username"), objectNode.optString("profile_pic_url"), objectNode.optString("full_name")));
                        }

                    }


                    JSONObject pageInfo = jsonObject.getJSONObject("data").getJSONObject("user").getJSONObject("edge_followed_by").getJSONObject("page_info");
                    boolean hasNextPage = pageInfo.optBoolean("has_next_page");

                    if (hasNextPage) {
                        // This recursive call runs inside the try block, so a parse error on a
                        // later page stops paging at that page.
                        takeAllFollowers(pageInfo.optString("end_cursor"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Pages through the accounts the user follows, 100 per request. Each one is stored as mutual
     * if it is in followersSet, otherwise as not following back, unless a followers page failed.
     * Progress stays at or below 30.
     */
    private class FollowingTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set in onPreExecute so onPostExecute can log how long this phase took.
         */
        long startTime = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            startTime = System.currentTimeMillis();


            pagesAnalyzed = 0;


        }

        double pagesAnalyzed = 0;

        @Override
        protected Void doInBackground(Void... integers) {

            takeAllFollowings(null);
            return null;
        }

        /**
         * Pages in the same way as takeAllFollowers, but a failed request here only ends paging
         * and sets no flag. For example, 150 followings give 1 page and a step of 25, so progress
         * goes from 15 to 30 because of the cap.
         */
        private void takeAllFollowings(String endCursor) {
            String response = retrieveFollowings(endCursor);
            if (!response.equals("error")) {


                if (followingsCount > 0) {
                    pagesAnalyzed = pagesAnalyzed + 1;
                    double pagesNum = followingsCount / 100;

                    if (pagesNum <= 0)
                        pagesNum = 1;

                    double updateStep = followersProportion / (pagesNum);

                    if (currentProgress + updateStep < 30)
                        currentProgress = currentProgress + updateStep;
                    else currentProgress = 30;
                    sendProgress(currentProgress);

                    System.out.println("Following page done: " + pagesAnalyzed);
                }

                JSONObject jsonObject = ConvertJSON.convertStringToJson(response);
                initFollowings(jsonObject);



            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            long endTime = System.currentTimeMillis();
            // Integer division gives whole seconds.
            long durationForWhole = (endTime - startTime) / 1000;


            System.out.println("First task is done in: " + durationForWhole);

            // Raises progress to 30 before handing off, so MediaTask always starts from at least
            // 30.
            if (currentProgress < 30) {
                currentProgress = 30;

                sendProgress(currentProgress);
            }

            // MediaTask starts only after every followings page has been processed.
            MediaTask mediaTask = new MediaTask();
            mediaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        private void initFollowings(JSONObject jsonObject) {

            if (jsonObject.optString("status").equals("ok")) {
                try {


                    JSONObject dataObj = jsonObject.getJSONObject("data");

                    JSONObject userObj = dataObj.getJSONObject("user");

                    JSONObject followObj = userObj.getJSONObject("edge_follow");

                    JSONArray followingsListJson = followObj.getJSONArray("edges");

                    if (followingsCount == 0)
                        followingsCount = followObj.optInt("count");

                    if (followingsListJson != null) {


                        for (int i = 0; i < followingsListJson.length(); i++) {
                            JSONObject objectNode = followingsListJson.getJSONObject(i).getJSONObject("node");


                            Long userIDtoAdd = objectNode.optLong("id");
                            // Boxed Long lookup in a HashSet<Long> matches by value, so equal ids
                            // from the two endpoints match.
                            boolean isFollowingBack = followersSet.contains(userIDtoAdd);
                            if (isFollowingBack) {

                                dbHelper.addNewMutualFollower(new Users(objectNode.optLong("id"), objectNode.optString("username"), objectNode.optString("profile_pic_url"), objectNode.optString("full_name")));
                            } else if (!followersFetchFailed) {
                                dbHelper.addNewNotFollower(new Users(objectNode.optLong("id"), objectNode.optString("username"), objectNode.optString("profile_pic_url"), objectNode.optString("full_name")));
                            }

                        }

                    }

                    JSONObject pageInfo = jsonObject.getJSONObject("data").getJSONObject("user").getJSONObject("edge_follow").getJSONObject("page_info");
                    boolean hasNextPage = pageInfo.optBoolean("has_next_page");

                    if (hasNextPage) {
                        takeAllFollowings(pageInfo.optString("end_cursor"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * Requests the likers of one media item with the session token and cookie from UserInfo. It
     * returns the raw body on status 200 and the string "error" otherwise.
     */
    private String getLikesForMedia(String mediaID) {

        UserInfo userInfo = takeUserInfo(getApplicationContext());
        HttpClient httpclient = new DefaultHttpClient();

        // instagramUrl receives the template first, and the placeholders are replaced afterwards
        // with the media id and the user's id.
        String url = instagramUrl("https://i.instagram.com/api/v1/media/#media_#userID/likers/")
                .replace("#media",mediaID)
                .replace("#userID",userInfo.getUserId());

        HttpGet httpget = new HttpGet(url);
        httpget.setHeader("origin", "https://www.instagram.com");
        httpget.setHeader("referer", "https://www.instagram.com/");
        httpget.setHeader("x-requested-with", "XMLHttpRequest");
        httpget.setHeader("x-instagram-ajax", "1");
        httpget.setHeader("Content-Type", "application/x-www-form-urlencoded");

        httpget.setHeader("x-csrftoken", userInfo.getToken());
        httpget.setHeader("Cookie", userInfo.getCookie());

        HttpResponse response;
        InputStream inputStream = null;
        String result = "";
        try {

            response = httpclient.execute(httpget);

            // A null response would fail on this log line. The NullPointerException catch below
            // turns that into "error" as well.
            Log.d("Http Get Likes:", response.getStatusLine().toString());

            // 14. receive response as inputStream
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();

                    // 15. convert inputstream to string
                    result = convertInputStreamToString(inputStream);
                } else
                    result = "error";
            } else
                result = "error";

        } catch (NullPointerException e) {
            e.printStackTrace();
            result = "error";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "error";
        } catch (IOException e) {
            e.printStackTrace();
            result = "error";
        }
        return result;
    }

    /**
     * Concatenates the lines without their line breaks, which leaves JSON text valid because
     * newlines between tokens are only whitespace. It closes the stream after a complete read.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }


    /**
     * Returns null when status is not "ok" or the expected keys are missing. processComments
     * accepts null and does nothing.
     */
    private JSONArray retrieveCommentsArray(String s) {


        JSONArray commentsArray = null;
        JSONObject jsonObject = ConvertJSON.convertStringToJson(s);

        if (jsonObject.optString("status").equals("ok")) {
            try {

                JSONObject dataObj = jsonObject.getJSONObject("data");

                JSONObject mediaObj = dataObj.getJSONObject("shortcode_media");

                JSONObject commentsObj = mediaObj.getJSONObject("edge_media_to_comment");

                commentsArray = commentsObj.getJSONArray("edges");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return commentsArray;
    }


    /**
     * Requests up to 1000 media of the logged-in user in one call. An optional cursor is appended
     * URL-encoded through Uri.encode.
     */
    private String retrieveUserMedia(String endCursor) {

        UserInfo userInfo = takeUserInfo(getApplicationContext());
        HttpClient httpclient = new DefaultHttpClient();

        String url = instagramUrl("https://www.instagram.com/graphql/query/?query_id=#queryID&id=#userID&first=1000")
                .replace("#queryID", WEB_QUERY_MEDIA_ID);
        url = url.replace("#userID", userInfo.getUserId());

        // Only later pages carry the "after" parameter, so passing null requests the first page.
        if (endCursor != null) {
            url = url + "&after=" + Uri.encode(endCursor);
        }


        HttpGet httpget = new HttpGet(url);
        httpget.setHeader("origin", "https://www.instagram.com");
        httpget.setHeader("referer", "https://www.instagram.com/");
        httpget.setHeader("x-requested-with", "XMLHttpRequest");
        httpget.setHeader("x-instagram-ajax", "1");
        httpget.setHeader("Content-Type", "application/x-www-form-urlencoded");

        httpget.setHeader("x-csrftoken", userInfo.getToken());
        httpget.setHeader("Cookie", userInfo.getCookie());

        HttpResponse response;
        InputStream inputStream = null;
        String result = "";
        try {

            response = httpclient.execute(httpget);

            Log.d("Http Get Media:", response.getStatusLine().toString());

            // 14. receive response as inputStream
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();

                    // 15. convert inputstream to string
                    result = convertInputStreamToString(inputStream);
                } else
                    result = "error";
            } else
                result = "error";

        } catch (NullPointerException e) {
            e.printStackTrace();
            result = "error";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "error";
        } catch (IOException e) {
            e.printStackTrace();
            result = "error";
        }
        return result;
    }


    /**
     * Requests up to 100 comments of one media item by shortcode. It takes no cursor, so only that
     * many comments per item are ever counted.
     */
    private String retrieveComments(String shortCode) {

        UserInfo userInfo = takeUserInfo(getApplicationContext());
        HttpClient httpclient = new DefaultHttpClient();

        String url = instagramUrl("https://www.instagram.com/graphql/query/?query_id=#queryID&first=100")
                .replace("#queryID", WEB_QUERY_MEDIA_COMMENTS);

        url = url + "&shortcode=" + shortCode;

        HttpGet httpget = new HttpGet(url);
        httpget.setHeader("origin", "https://www.instagram.com");
        httpget.setHeader("referer", "https://www.instagram.com/");
        httpget.setHeader("x-requested-with", "XMLHttpRequest");
        httpget.setHeader("x-instagram-ajax", "1");
        httpget.setHeader("Content-Type", "application/x-www-form-urlencoded");

        httpget.setHeader("x-csrftoken", userInfo.getToken());
        httpget.setHeader("Cookie", userInfo.getCookie());

        HttpResponse response;
        InputStream inputStream = null;
        String result = "";
        try {

            response = httpclient.execute(httpget);

            Log.d("Http Get Comments:", response.getStatusLine().toString());

            // 14. receive response as inputStream
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();

                    // 15. convert inputstream to string
                    result = convertInputStreamToString(inputStream);
                } else
                    result = "error";
            } else
                result = "error";

        } catch (NullPointerException e) {
            e.printStackTrace();
            result = "error";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "error";
        } catch (IOException e) {
            e.printStackTrace();
            result = "error";
        }
        return result;
    }

    /**
     * Requests one page of 100 followed accounts. It returns the body on status 200 and "error" on
     * any other status or exception.
     */
    private String retrieveFollowings(String endCursor) {

        UserInfo userInfo = takeUserInfo(getApplicationContext());
        HttpClient httpclient = new DefaultHttpClient();

        String url = instagramUrl("https://www.instagram.com/graphql/query/?query_id=#queryID&id=#userID&first=100")
                .replace("#queryID", WEB_QUERY_FOLLOWING_ID);
        url = url.replace("#userID", userInfo.getUserId());

        if (endCursor != null) {
            url = url + "&after=" + Uri.encode(endCursor);
        }

        HttpGet httpget = new HttpGet(url);
        httpget.setHeader("origin", "https://www.instagram.com");
        httpget.setHeader("referer", "https://www.instagram.com/");
        httpget.setHeader("x-requested-with", "XMLHttpRequest");
        httpget.setHeader("x-instagram-ajax", "1");
        httpget.setHeader("Content-Type", "application/x-www-form-urlencoded");

        httpget.setHeader("x-csrftoken", userInfo.getToken());
        httpget.setHeader("Cookie", userInfo.getCookie());

        HttpResponse response;
        InputStream inputStream = null;
        String result = "";
        try {

            response = httpclient.execute(httpget);

            Log.d("Http Get Following:", response.getStatusLine().toString());

            // 14. receive response as inputStream
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();

                    result = convertInputStreamToString(inputStream);
                } else
                    result = "error";
            } else
                result = "error";

        } catch (NullPointerException e) {
            e.printStackTrace();
            result = "error";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "error";
        } catch (IOException e) {
            e.printStackTrace();
            result = "error";
        }
        return result;
    }


    /**
     * Requests one page of 100 followers. Its "error" result is the signal takeAllFollowers uses
     * to set followersFetchFailed.
     */
    private String retrieveFollowers(String endCursor) {

        UserInfo userInfo = takeUserInfo(getApplicationContext());
        HttpClient httpclient = new DefaultHttpClient();


        String url = instagramUrl("https://www.instagram.com/graphql/query/?query_id=#queryID&id=#userID&first=100")
                .replace("#queryID", WEB_QUERY_FOLLOWERS_ID);
        url = url.replace("#userID", userInfo.getUserId());

        if (endCursor != null) {
            url = url + "&after=" + Uri.encode(endCursor);
        }

        HttpGet httpget = new HttpGet(url);
        httpget.setHeader("origin", "https://www.instagram.com");
        httpget.setHeader("referer", "https://www.instagram.com/");
        httpget.setHeader("x-requested-with", "XMLHttpRequest");
        httpget.setHeader("x-instagram-ajax", "1");
        httpget.setHeader("Content-Type", "application/x-www-form-urlencoded");

        httpget.setHeader("x-csrftoken", userInfo.getToken());
        httpget.setHeader("Cookie", userInfo.getCookie());

        HttpResponse response;
        InputStream inputStream = null;
        String result = "";
        try {

            response = httpclient.execute(httpget);

            Log.d("Http Get Followers:", response.getStatusLine().toString());

            // 14. receive response as inputStream
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();

                    // 15. convert inputstream to string
                    result = convertInputStreamToString(inputStream);
                } else
                    result = "error";
            } else
                result = "error";

        } catch (NullPointerException e) {
            e.printStackTrace();
            result = "error";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "error";
        } catch (IOException e) {
            e.printStackTrace();
            result = "error";
        }
        return result;
    }

    /**
     * Schedules a broadcast to TimeAlarm 24 hours from now and records that time in
     * SettingsManager.
     */
    private void scheduleNotification() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.HOUR, 24);


        SettingsManager.sharedManager(getApplicationContext()).setFutureUpdate(cal.getTime().getTime());

        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // Uses the current time truncated to int as the request code, so each call creates a new
        // PendingIntent instead of replacing one made by an earlier call.
        int requestCode = (int) System.currentTimeMillis();
        Intent intent = new Intent(getApplicationContext(), TimeAlarm.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // AlarmManager.set with RTC_WAKEUP wakes the device at the given wall-clock time. On newer
        // Android versions the system may deliver it later than requested.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }


}
