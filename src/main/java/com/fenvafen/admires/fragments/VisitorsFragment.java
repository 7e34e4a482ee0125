/*
 * Shows a ranked list of users built from the secret-admirers table of DatabaseHelper, either by
 * starting a scan in CheckNotFollowersService or by reloading stored rows. onStart picks the path
 * from TinyDB flags. A scan reports through a TaskRefreshReceiver into onTaskFinished, which moves
 * the progress ring and, at the end, schedules the next run 24 hours ahead and builds the list.
 * finishAllTasks and takeFromHistory share one recipe: turn rows into User objects, cap them, mark
 * free rows and add the TopFive row when it is earned. Row clicks spend CoinsManager coins to open
 * locked users.
 */
package com.fenvafen.admires.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.inconnection.ConnectionManager;
import android.models.BaseObject;
import android.models.TopFive;
import android.models.User;
import android.models.adapters.ItemAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenvafen.CoinsManager;
import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.TimeAlarm;
import com.fenvafen.admires.CoinsScreen;
import com.fenvafen.admires.MainScreen;
import com.fenvafen.admires.R;
import com.fenvafen.admires.ShareActivity;
import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.CircularProgressBar;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.SecretAdmirersSQL;
import com.fenvafen.socailanalyzer.services.CheckNotFollowersService;
import com.fenvafen.socailanalyzer.services.Constants.ACTION;
import com.fenvafen.socailanalyzer.services.TaskRefreshReceiver;
import com.fenvafen.socailanalyzer.subscription.SubsActivity;
import com.wang.avi.AVLoadingIndicatorView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorsFragment extends Fragment implements TaskRefreshReceiver.Receiver {
  @BindView(R.id.analyzerPopup)
  View analyzerPopup;
  @BindView(R.id.btnGoToAnalyzer)
  Button btnGoToAnalyzer;

  /**
   * Logs the click through onKeyMetric before starting SubsActivity.
   */
  @OnClick(R.id.btnGoToAnalyzer)
  public void analyzerBtnClicked(View view) {

    onKeyMetric("Social Analyzer");
    Intent i = new Intent(getActivity(), SubsActivity.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(i);
  }

  /**
   * Sends a ButtonClicked event to Answers. It carries the given name, the username and user id
   * stored in SettingsManager, and the country and language codes of the device locale. Answers
   * has to be set up through Fabric in onCreateView first.
   */
  private void onKeyMetric(String name) {
    String cCode = Locale.getDefault().getCountry();
    String lCode = Locale.getDefault().getLanguage();

    Answers.getInstance().logCustom(
            new CustomEvent("ButtonClicked")
                    .putCustomAttribute("Name", name)
                    .putCustomAttribute("UserName", SettingsManager.sharedManager(getActivity()).getUsername())
                    .putCustomAttribute("UserId", SettingsManager.sharedManager(getActivity()).getUserId())
                    .putCustomAttribute("CountryCode", cCode)
                    .putCustomAttribute("Language", lCode));
  }

  private ListView listView;
  private CircularProgressBar circularProgress;
  private CircularProgressBar circularProgress2;
  private AVLoadingIndicatorView loadingIndicatorView;
  private TextView txtLoading;
  private TextView txtWhileLoading;
  private UserInfo userInfo;
  private TopFive topFive;
  private TinyDB tinyDB;
  DatabaseHelper databaseHelper;
  /**
   * Database rows in sorted order. The click handler and checkForTop5 look up usernames here using
   * the same index they use for userList.
   */
  List<SecretAdmirersSQL> ghostList = new ArrayList<>();
  private View contentView;

  /**
   * Items behind the list adapter: User rows, plus a TopFive row at index 5 once checkForTop5
   * inserts it. Being a fragment field, it outlives the view, and onCreateView depends on that.
   */
  public List<BaseObject> userList = new ArrayList<>(0);
  public List<BaseObject> recentMedias = new ArrayList<>(0);

  private String nextMaxId = "";
  private HashMap<String, String> activeUsers = new HashMap<>();
  private int pagesNumberInFollowers = 0;

  /**
   * True once the TopFive row sits in userList. The click handler then shifts later positions down
   * by one.
   */
  private boolean isTopFiveActive = false;
  private boolean isTaskEnded = false;

  private int totalMediaCountForLikes = 0;
  private int totalCountOfMedia = 0;
  private int totalMediaCountForComments = 0;

  private InstaConn instaConn;
  private ItemAdapter adapter;
  private View header;
  private boolean isHeaderView = false;

  private long timeStart;


  int subTaskIsDone = 0;
  int pagesTotal = 0;
  int leftover = 0;
  int countTotalFollowers = 0;
  int pagesDone = 0;
  /**
   * Set in onPause and cleared in onResume. checkFollowPopup skips the popup while it is true.
   */
  boolean isPaused = false;
  int numberPerPage = 40;
  int numToStart = 0;
  int numToEnd = 0;
  private int currentProgress = 0;

  private String jsonMediasArrayStr = "";
  private JSONArray commentsJsonArray = new JSONArray();
  private int pagesChecked = 0;

  List<MediaRecent> mediaRecentList = new ArrayList<>();

  public VisitorsFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.visitor_list, container, false);
    listView = (ListView) contentView.findViewById(R.id.listView);
    // Fills analyzerPopup and btnGoToAnalyzer and wires analyzerBtnClicked. changeButton at the
    // end of this method needs btnGoToAnalyzer to be set.
    ButterKnife.bind(this, contentView);
    // Starts Fabric with the Answers kit, which onKeyMetric uses to log events.
    Fabric fabric = new Fabric.Builder(getActivity()).kits(new Answers()).debuggable(true).build();
    Fabric.with(fabric);
    circularProgress = (CircularProgressBar) contentView.findViewById(R.id.circularProgress);
    circularProgress2 = (CircularProgressBar) contentView.findViewById(R.id.circularProgress2);
    txtLoading = (TextView) contentView.findViewById(R.id.textView4);
    txtWhileLoading = (TextView) contentView.findViewById(R.id.txtWhileLoading);


    // circularProgress stays fixed at 100, in silver, with no text. circularProgress2 shows the
    // changing scan value and its text. Both start hidden until startAnim.
    circularProgress.setProgressColor(getResources().getColor(R.color.fbutton_color_silver));
    circularProgress.setProgressWidth(10);
    circularProgress.setProgress(100);
    circularProgress.showProgressText(false);

    circularProgress2.setProgressColor(getResources().getColor(R.color.colorPrimary));
    circularProgress2.setProgressWidth(10);
    circularProgress2.setTextColor(getResources().getColor(R.color.colorPrimary));
    circularProgress.setVisibility(View.GONE);
    circularProgress.clearAnimation();

    circularProgress2.setVisibility(View.GONE);

    txtLoading.setVisibility(View.GONE);
    txtWhileLoading.setVisibility(View.GONE);


    // The wake lock is only created here. startAnim and stopAnim use it, so they must not run
    // before onCreateView. It is not reference-counted, so one release frees it however many
    // times startAnim ran.
    PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    mWakeLock.setReferenceCounted(false);
    loadingIndicatorView = (AVLoadingIndicatorView) contentView.findViewById(R.id.avloadingIndicatorView);


    // onStart runs after this method and reads tinyDB and databaseHelper, so both must be created
    // here.
    tinyDB = new TinyDB(getActivity());
    userInfo = Constants.takeUserInfo(getActivity());
    databaseHelper = new DatabaseHelper(getActivity());

    listView.setDividerHeight(0);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // baseObject is read with the raw position. Only after that, when the TopFive row sits at
        // index 5, do later positions drop by one to line up with ghostList, which has no such
        // row. For example, row 6 reads ghostList index 5.
        BaseObject baseObject = userList.get(position);
        if (isTopFiveActive && (position > 5))
          position--;

        if (baseObject.getClass() == User.class) {
          User user = (User) baseObject;
          changeButtonColor();
          // A locked row (not free, never opened, no pro version) costs one coin. With no coins
          // the coins screen opens and the user stays locked. Example: with 3 coins, the click
          // saves the name as opened, refreshes the list, drops the count to 2 through revokeCoins
          // and shows the page.
          if ((!user.isFree() && !SettingsManager.sharedManager(getActivity()).isUserOpened(ghostList.get(position).getUserName()))
                  && !SettingsManager.sharedManager(getActivity()).isProVersion()) {
            if (CoinsManager.getInstance(getActivity()).getCoins() > 0) {
              SettingsManager.sharedManager(getActivity()).addToOpenedUsersJS(ghostList.get(position).getUserName());
              ItemAdapter adapter = (ItemAdapter) listView.getAdapter();
              //
              // at this point the data has already been updated
              //
              adapter.notifyDataSetChanged();

              revokeCoins();
              MainScreen screen = (MainScreen) getActivity();
              screen.showUserPage(ghostList.get(position));
            } else {
              Intent intent = new Intent(getActivity(), CoinsScreen.class);
              startActivity(intent);
            }
          } else {
            // Free rows, opened rows and pro users open at no cost. The name is recorded as opened
            // if it is not already.
            if (!SettingsManager.sharedManager(getActivity()).isUserOpened(ghostList.get(position).getUserName())) {
              SettingsManager.sharedManager(getActivity()).addToOpenedUsersJS(ghostList.get(position).getUserName());
            }

            ItemAdapter adapter = (ItemAdapter) listView.getAdapter();
            //
            // at this point the data has already been updated
            //
            adapter.notifyDataSetChanged();

            MainScreen screen = (MainScreen) getActivity();
            screen.showUserPage(ghostList.get(position));
          }
        } else if (baseObject.getClass() == TopFive.class) {
          Intent intent = new Intent(getActivity(), ShareActivity.class);
          intent.putExtra("user1", ((User) userList.get(0)).serialize().toString());
          intent.putExtra("user2", ((User) userList.get(1)).serialize().toString());
          intent.putExtra("user3", ((User) userList.get(2)).serialize().toString());
          intent.putExtra("user4", ((User) userList.get(3)).serialize().toString());
          intent.putExtra("user5", ((User) userList.get(4)).serialize().toString());
          startActivity(intent);
        }
      }
    });


    // userList survives view recreation, so the button text and background are randomized only
    // while the list is still empty.
    if (userList.size() == 0)
      changeButton();
    return contentView;
  }

  /**
   * Picks a background from getRandomBetween(1, 5), which yields 1 to 4. It then replaces each
   * "100" in the button text with a price from 50 to 119, so "100" might become "87". Later calls
   * find no "100" unless the new price happened to be 100.
   */
  private void changeButton() {
    int randomType = getRandomBetween(1, 5);
    int randomPrice = getRandomBetween(50, 120);
    switch (randomType) {
      case 1:
        btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row1);
        break;
      case 2:
        btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row2);
        break;
      case 3:
        btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row3);
        break;
      case 4:
        btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row4);
        break;
      case 5:
        btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row5);
        break;
    }

    String changedText = btnGoToAnalyzer.getText().toString();
    btnGoToAnalyzer.setText(changedText.replace("100", String.valueOf(randomPrice)));
  }

  /**
   * Makes the same background choice as changeButton but leaves the text alone. It runs on every
   * onResume and on each row click.
   */
  private void changeButtonColor() {
    int randomType = getRandomBetween(1, 5);
    switch (randomType) {
      case 1:
        btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row1);
        break;
      case 2:
        btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row2);
        break;
      case 3:
        btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row3);
        break;
      case 4:
        btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row4);
        break;
      case 5:
        btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row5);
        break;
    }
  }

  /**
   * Returns a value from min up to max - 1, because nextInt excludes its bound. For example, (50,
   * 120) gives nextInt(70) + 50, which is 50 to 119. max must be greater than min, or nextInt
   * throws.
   */
  private int getRandomBetween(int min, int max) {
    Random r = new Random();
    return r.nextInt(max - min) + min;
  }

  /**
   * Chooses between a new scan and stored results. Online, with futureUpdate unset (0) or already
   * reached, it scans. Online but before futureUpdate, it reloads history. Offline, it shows a
   * toast and reloads history. Example: futureUpdate 5000 with now at 4000 reloads history, and
   * now at 5000 scans.
   */
  private void checkTimer() {
    if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
      long futureUpdate = SettingsManager.sharedManager(getActivity()).getFutureUpdate();
      if (futureUpdate > 0) {
        long now = System.currentTimeMillis();

        if (now >= futureUpdate) {
          startChecking();
        } else {
          takeFromHistory();
        }
      } else {
        startChecking();
      }
    } else {
      Toast.makeText(getActivity(), getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();
      takeFromHistory();
    }

  }

  /**
   * Takes one coin locally right away, so the next click already sees the lower count, and then
   * tells the server. A response with a data object replaces the local count with its rewards
   * value. An error only prints the stack trace, and the local decrement stays.
   */
  private void revokeCoins() {
    CoinsManager coins = CoinsManager.getInstance(getActivity());
    int costOfCoin = SettingsManager.SAVE_COST;
    int rewards = coins.getCoins() - 1;
    coins.setCoins(rewards);
    ConnectionManager.sharedManger(getActivity()).revokeCoin(getActivity(), costOfCoin, "revoke", new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        Log.e("revokeCoin", response.toString());
        JSONObject element = response.optJSONObject("data");
        if (element != null) {
          CoinsManager coins = CoinsManager.getInstance(getActivity());
          coins.setCoins(element.optInt("rewards"));
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
      }
    });
  }

  /**
   * Clears list data and counters before a new scan and sets circularProgress2 back to 0. It needs
   * the views from onCreateView.
   */
  private void resetEverything() {
    recentMedias.clear();
    userList.clear();
    topFive = null;
    isTopFiveActive = false;
    mediaRecentList.clear();
    totalMediaCountForLikes = 0;
    totalCountOfMedia = 0;
    totalMediaCountForComments = 0;
    instaConn = new InstaConn();
    isTaskEnded = false;
    currentProgress = 0;
    circularProgress2.setProgress(currentProgress);
    numToEnd = 0;
    numToStart = 0;
    pagesDone = 0;
    pagesTotal = 0;
    countTotalFollowers = 0;
    leftover = 0;
    pagesNumberInFollowers = 0;
    subTaskIsDone = 0;
  }

  /**
   * The isAdded check guards against callbacks that arrive after the fragment is detached, when
   * getResources would fail. Code 1 carries a progress double and code 2 marks the end of the
   * scan.
   */
  @Override
  public void onTaskFinished(int resultCode, Bundle resultData) {
    if (isAdded()) {
      if (resultCode == 1) {
        Double progress = resultData.getDouble("progress");
        // Progress is rounded. 99.6 gives 100, which fills the ring and shows the finishing text.
        // 99.4 gives 99, which is shown only while the ring is visible. 0.4 gives 0 and changes
        // nothing.
        int finalResult = (int) Math.round(progress);
        if (finalResult >= 100) {

          circularProgress2.setProgress(100);
        }

        if (finalResult > 99) {

          txtWhileLoading.setText(getResources().getString(R.string.finishingTask));
        } else {
          if (circularProgress2.getVisibility() == View.VISIBLE && finalResult > 0)
            circularProgress2.setProgress(finalResult);
        }
      } else if (resultCode == 2) {
        // futureUpdate is stored before the list is built, so the next checkTimer call waits 24
        // hours.
        scheduleNotification();
        finishAllTasks();
      }
    }
  }

  /**
   * Starts a full scan. It shows the progress views and takes the wake lock, clears old results,
   * then starts CheckNotFollowersService with STARTFOREGROUND_ACTION and a receiver bound to this
   * fragment, which is the path back to onTaskFinished. Offline, only a toast appears and no state
   * changes.
   */
  private void startChecking() {
    if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
      startAnim();
      resetEverything();
      Intent intent = new Intent(getActivity(), CheckNotFollowersService.class);
      intent.setAction(ACTION.STARTFOREGROUND_ACTION);

      TaskRefreshReceiver mReceiver = new TaskRefreshReceiver(new Handler());
      mReceiver.setReceiver(this); //interface
      intent.putExtra("receiver", mReceiver);
      getActivity().startService(intent);
    } else {
      Toast.makeText(getActivity(), getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Builds the list from the finished scan. Each sorted row becomes a User, except the row whose
   * name equals the lowercased name of the signed-in user. Entries at index 2 and 6 are marked
   * free. Example: 8 rows with the user's own account at index 0 leave 7 users, with the former
   * rows 3 and 7 free.
   */
  private void finishAllTasks() {
    ghostList = databaseHelper.getAllSecretAdmirersSorted();
    isHeaderView = false;
    isTaskEnded = true;

    int size = ghostList.size();
    for (int i = 0; i < size; i++) {
      User user = new User();
      user.setUsername(ghostList.get(i).getUserName());
      user.setLikes(ghostList.get(i).getLikesNumber());
      user.setComments(ghostList.get(i).getCommentsNumber());
      user.setProfile_picture(ghostList.get(i).getProfilePic());
      if (!userInfo.getUserName().toLowerCase().equals(user.getUsername())) {
        userList.add(user);
      }
    }

    // Keeps only the first 100 entries, so 130 users become 100. The tail is copied before removal
    // because subList is a view of userList.
    if (userList.size() > 100) {
      List<BaseObject> copy = new ArrayList<>(userList.subList(100, userList.size()));
      userList.removeAll(copy);
    }

    if (userList.size() >= 3) {
      User user = (User) userList.get(2);
      user.setFree(true);
    }

    if (userList.size() >= 7) {
      User user = (User) userList.get(6);
      user.setFree(true);
    }
    // The adapter is set before checkForTop5, which calls notifyDataSetChanged itself when it
    // inserts the TopFive row.
    adapter = new ItemAdapter(getActivity(), userList);
    adapter.addItem(new User());
    adapter.addItem(new TopFive());
    listView.setAdapter(adapter);
    ItemAdapter adapter = (ItemAdapter) listView.getAdapter();
    //
    // at this point the data has already been updated
    //
    adapter.notifyDataSetChanged();

    checkForTop5();
    stopAnim();
    checkFollowPopup();

  }

  /**
   * Asks MainScreen to show the follow popup unless TinyDB's isFollowed is true. It is skipped
   * while the fragment is paused or detached.
   */
  private void checkFollowPopup() {
    boolean isFollowed = tinyDB.getBoolean("isFollowed");
    if (!isFollowed && !isPaused) {
      if (getActivity() != null) {
        MainScreen mainScreen = (MainScreen) getActivity();
        if (mainScreen != null) {
          mainScreen.showFollowPopup();
        }
      }
    }
  }

  /**
   * Rebuilds the list from stored rows with the same steps as finishAllTasks, shown under the
   * small loading indicator rather than the progress ring. It clears userList and topFive itself
   * and calls checkForTop5 before creating the adapter, so the adapter gets the TopFive row from
   * the start. With no stored rows it falls through to startChecking.
   */
  private void takeFromHistory() {
    ghostList = databaseHelper.getAllSecretAdmirersSorted();
    if (ghostList.size() > 0) {
      userList.clear();
      topFive = null;
      isTopFiveActive = false;
      startAnimSimple();
      isHeaderView = false;
      isTaskEnded = true;
      int size = ghostList.size();
      for (int i = 0; i < size; i++) {
        User user = new User();
        user.setUsername(ghostList.get(i).getUserName());
        user.setLikes(ghostList.get(i).getLikesNumber());
        user.setComments(ghostList.get(i).getCommentsNumber());
        user.setProfile_picture(ghostList.get(i).getProfilePic());
        if (!userInfo.getUserName().toLowerCase().equals(user.getUsername())) {
          userList.add(user);
        }
      }

      if (userList.size() > 100) {
        List<BaseObject> copy = new ArrayList<>(userList.subList(100, userList.size()));
        userList.removeAll(copy);
      }


      if (userList.size() >= 3) {
        User user = (User) userList.get(2);
        user.setFree(true);
      }
      if (userList.size() >= 7) {
        User user = (User) userList.get(6);
        user.setFree(true);
      }
      checkForTop5();
      adapter = new ItemAdapter(getActivity(), userList);
      adapter.addItem(new User());
      adapter.addItem(new TopFive());
      listView.setAdapter(adapter);
      ItemAdapter adapter = (ItemAdapter) listView.getAdapter();
      //
      // at this point the data has already been updated
      //
      adapter.notifyDataSetChanged();

      stopAnimSimple();
      checkFollowPopup();
    } else {
      startChecking();
    }

  }

  /**
   * Stores now plus 24 hours as futureUpdate, the time checkTimer compares against. It then sets a
   * one-shot RTC_WAKEUP alarm for that moment that broadcasts to TimeAlarm. The request code is
   * the current time in milliseconds cut to an int, so it changes from call to call.
   */
  private void scheduleNotification() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    calendar.add(Calendar.HOUR, 24);

    SettingsManager.sharedManager(getActivity()).setFutureUpdate(calendar.getTime().getTime());

    Context context = getActivity().getApplicationContext();
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    int _id = (int) System.currentTimeMillis();
    Intent intent = new Intent(getActivity(), TimeAlarm.class);
    PendingIntent pendingIntent = PendingIntent
            .getBroadcast(getActivity().getApplicationContext(), _id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
  }

  protected PowerManager.WakeLock mWakeLock;

  /**
   * Swaps the list and the analyzer popup for the progress views and hides MainScreen's toolbar
   * items. The isAdded check keeps the cast from running once the activity is gone.
   */
  void startAnim() {
    // Acquired with no timeout. It is released by the delayed task in stopAnim, or in
    // onDestroyView when the view goes during a scan.
    mWakeLock.acquire();

    txtLoading.setVisibility(View.VISIBLE);
    circularProgress.setVisibility(View.VISIBLE);
    circularProgress2.setVisibility(View.VISIBLE);
    txtWhileLoading.setVisibility(View.VISIBLE);
    listView.setVisibility(View.GONE);
    analyzerPopup.setVisibility(View.GONE);
    if (isAdded()) {
      MainScreen mainScreen = (MainScreen) getActivity();
      if (mainScreen != null) {
        mainScreen.hideToolbarItems();
      }
    }
  }

  /**
   * Reverses startAnim. A Handler releases the wake lock only after 30 seconds, and the isHeld
   * check skips that release when the lock is no longer held, such as after onDestroyView.
   */
  void stopAnim() {
    Handler h = new Handler();
    h.postDelayed(new Runnable() {
      public void run() {
        if (mWakeLock.isHeld())
          mWakeLock.release();
      }
    }, 30000);

    circularProgress.setVisibility(View.GONE);
    circularProgress2.setVisibility(View.GONE);
    txtLoading.setVisibility(View.GONE);
    txtWhileLoading.setVisibility(View.GONE);
    listView.setVisibility(View.VISIBLE);
    analyzerPopup.setVisibility(View.VISIBLE);
    if (isAdded()) {
      MainScreen mainScreen = (MainScreen) getActivity();
      if (mainScreen != null) {
        mainScreen.showToolbarItems();
      }
    }
  }

  /**
   * Small indicator that takeFromHistory shows while it reads the database. It takes no wake lock.
   */
  void startAnimSimple() {
    loadingIndicatorView.setVisibility(View.VISIBLE);
    loadingIndicatorView.setActivated(true);

  }

  void stopAnimSimple() {
    loadingIndicatorView.setActivated(false);
    loadingIndicatorView.setVisibility(View.GONE);

  }

  @Override
  public void onResume() {
    super.onResume();
    isPaused = false;
    changeButtonColor();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Branch order matters, because the first two branches both depend on isTaskDone. A finished
    // task whose data was never fetched the first time triggers a full scan, and any other
    // finished task defers to checkTimer. With no finished task, stored rows reload history. With
    // nothing stored, refreshReceiver runs.
    if (!tinyDB.getBoolean("isDataRetrievedFirstTime") && tinyDB.getBoolean("isTaskDone")) {
      startChecking();
    } else if (tinyDB.getBoolean("isTaskDone")) {
      checkTimer();
    } else if (databaseHelper.getAllSecretAdmirersSorted().size() > 0) {
      takeFromHistory();
    } else {
      refreshReceiver();
    }
  }

  /**
   * If the TopFive row already exists, this only marks it active. Otherwise, once each of the
   * first five users is free or opened in SettingsManager, a TopFive row goes in at index 5, right
   * after them, and the flag is saved to TinyDB. Example: if index 2 is free and the other four
   * are opened, the count reaches 5 and the row appears. With four of five, it stays out.
   */
  private void checkForTop5() {
    if (topFive != null) {
      isTopFiveActive = true;
      tinyDB.putBoolean("isTopFiveActive", true);
    } else {
      if (userList.size() >= 5) {
        int numberOfOpenedTop = 0;
        for (int i = 0; i < 5; i++) {
          User user = (User) userList.get(i);
          if (user.isFree() || (SettingsManager.sharedManager(getActivity()).isUserOpened(ghostList.get(i).getUserName()))) {
            ++numberOfOpenedTop;
          }
        }
        if (numberOfOpenedTop == 5) {
          topFive = new TopFive();
          userList.add(5, topFive);
          if (adapter != null)
            adapter.notifyDataSetChanged();
          isTopFiveActive = true;
          tinyDB.putBoolean("isTopFiveActive", true);
        }
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    isPaused = true;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (mWakeLock.isHeld())
      mWakeLock.release();
  }

  /**
   * Works like startChecking but sends REFRESH_RECEIVER and keeps the current state. It hands the
   * service a new receiver bound to this fragment.
   */
  private void refreshReceiver() {
    if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
      startAnim();
      Intent intent = new Intent(getActivity(), CheckNotFollowersService.class);
      intent.setAction(ACTION.REFRESH_RECEIVER);

      TaskRefreshReceiver mReceiver = new TaskRefreshReceiver(new Handler());
      mReceiver.setReceiver(this); //interface
      intent.putExtra("receiver", mReceiver);
      getActivity().startService(intent);
    } else {
      Toast.makeText(getActivity(), getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();
    }

  }

}
