/*
 * Shows one student's shoe-tracked path on an AMap map, with marker playback along it. The baby
 * list comes from the intent or a request, and it leads to the shoe binds and then to the path.
 * Today's path is fetched from the last cached point onward and merged with a list cached in
 * preferences; a picked day is fetched whole. The UI thread and a playback thread share
 * `locusList`, `playState`, `playPosition` and two request flags, all volatile. The UI thread
 * steers the marker only by writing these fields, and the thread posts its view updates back
 * through `handler`.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.TimeLocusSeekBar;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.StudentYunduoBind;
import net.pellato.android.duxue.entity.bean.StudentYunduoRange;
import net.pellato.android.duxue.entity.request.ApiBabyBabiesRequest;
import net.pellato.android.duxue.entity.request.ApiYunduoLocusRequest;
import net.pellato.android.duxue.entity.request.ApiYunduoShoesRequest;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.entity.response.ApiYunduoLocusResponse;
import net.pellato.android.duxue.entity.response.ApiYunduoShoesResponse;
import net.pellato.android.duxue.module.common.BrowserActivity;

/**
 * Acts as its own listener for clicks, location fixes, info-window building and clicks, camera
 * changes, marker clicks and seek-bar seeks, so all these callbacks read and write the fields
 * below.
 */
public class IntelligenceShoesActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener,
    AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener,
    TimeLocusSeekBar.OnSeekListener {
  private static final String TAG = IntelligenceShoesActivity.class.getSimpleName();
  public static boolean needRefresh = false;
  private MapView mapView;
  private AMap aMap;
  private LocationManagerProxy locationManager;
  private MyThread playThread;
  private TextView titleView;
  private TimeLocusSeekBar timeSeekBar;

  /**
   * noShoeBound is set after each shoe-list response; while it is true, the location, news, fence,
   * path, back and play buttons ignore taps.
   */
  private boolean activityAlive = true, noShoeBound = false;

  private View
      fenceButton,
      pathButton,
      newsButton,
      locationButton,
      trackButton;
  private ImageView playButton;

  private TextView tipView;

  private List<ApiBabyBabiesResponse.Baby> babies;
  /**
   * Each path point carries a "lat,lng" coordinate string, a place, a battery level, a start and
   * an end in seconds; the last element is treated as the latest position and as the point from
   * which today's next fetch starts.
   */
  private volatile ArrayList<ApiYunduoLocusResponse.StudentYunduoLocuse> locusList;
  private ArrayList<StudentYunduoRange> fenceRanges;

  private LinearLayout headerLayout;
  private View headerViews[];
  private CircleImageView headerAvatars[];
  private ImageView avatarImage;
  private WebView hintWebView;
  private float density = 0;
  private int zoomLevel;

  /**
   * Replaced whenever a shoe list arrives; it goes to the shoe manager screen, and while it is
   * empty the player marker keeps the default avatar.
   */
  private ArrayList<StudentYunduoBind> shoeBinds = new ArrayList<>();

  /**
   * 缩放级别距离阈值的倍数
   */
  private int distanceFactor = 1;

  /**
   * minDelta is the length of one animation step along a segment, in degrees, before getStepOffset
   * turns it into a latitude step.
   */
  private double minDelta = 0.0001, deltaLat = minDelta, deltaLng = minDelta;

  /**
   * -1: 初始状态
   */
  private int pathState = -1;

  private LinearLayout mainMenuLayout, trackLayout, fenceMenuLayout;
  private View otherDayLayout;
  private TextView datePathView;
  private Marker playerMarker;
  private Handler handler = new Handler();

  /**
   * -1：初始状态，恢复初始状态时也可设置，1：开始播放，2：暂停，其余状态：恢复初始状态
   */
  private volatile int playState = -1;
  /**
   * Index of the point where the current playback segment starts; it is reset to 0 on stop and set
   * directly by a seek.
   */
  private volatile int playPosition = 0;

  /**
   * todayShown turns false once another day is picked; infoWindowExpanded picks a content-wide or
   * a 150 dp info window.
   */
  private boolean todayShown = true, infoWindowExpanded = false;
  /**
   * The date last confirmed in the picker, kept so the picker reopens on it; 0 means nothing
   * picked yet.
   */
  private int pickedYear = 0, pickedMonth = 0, pickedDay = 0;

  /**
   * Server time in seconds taken from the first path response; it caps the date picker so no later
   * day can be chosen.
   */
  private int baseTimestamp;

  /**
   * Camera fallback when there is no path point, restored from preferences, updated by a location
   * fix and saved again on destroy.
   */
  private LatLng lastLatLng;
  private EditText postalCode;
  private Dialog dialog;

  private int studentId = 0;
  private int selectedBabyIndex = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_intelligence_shoes);
    mapView = (MapView) findViewById(R.id.map);
    // MapView has to get onCreate with the saved state before getMap can return a usable map.
    mapView.onCreate(savedInstanceState);
    // On a fresh activity aMap is still null, so this runs; an empty marker is added so
    // playerMarker exists before any path has loaded.
    if (aMap == null) {
      aMap = mapView.getMap();
      aMap.setOnCameraChangeListener(this);
      if (playerMarker == null) {
        playerMarker = aMap.addMarker(new MarkerOptions());
      }
      aMap.setOnMarkerClickListener(this);
    }

    // Without a "student_id" extra, the current class uid from Common is used as the student.
    studentId = getIntent().getIntExtra("student_id", Common.getInstance().getCurrentClassUid());
    aMap.getUiSettings().setZoomControlsEnabled(false);
    initViews();
  }

  private void initViews() {
    tipView = (TextView) findViewById(R.id.tv_tip);
    titleView = (TextView) findViewById(R.id.tv_top_bar_title);
    titleView.setText(getIntent().getStringExtra("title"));

    findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
    findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    findViewById(R.id.iv_top_bar_right).setOnClickListener(this);
    findViewById(R.id.tv_back).setOnClickListener(this);
    datePathView = (TextView) findViewById(R.id.tv_date_path);
    datePathView.setOnClickListener(this);
    otherDayLayout = findViewById(R.id.ll_choose_other_day);
    pathButton = findViewById(R.id.iv_path);
    pathButton.setOnClickListener(this);
    newsButton = findViewById(R.id.iv_news);
    newsButton.setOnClickListener(this);
    locationButton = findViewById(R.id.iv_location);
    locationButton.setOnClickListener(this);
    playButton = (ImageView) findViewById(R.id.iv_play);
    playButton.setOnClickListener(this);
    fenceButton = findViewById(R.id.iv_fence);
    fenceButton.setOnClickListener(this);
    mainMenuLayout = (LinearLayout) findViewById(R.id.ll_main_menu);
    trackLayout = (LinearLayout) findViewById(R.id.ll_track);
    fenceMenuLayout = (LinearLayout) findViewById(R.id.ll_fence_menu);
    headerLayout = (LinearLayout) findViewById(R.id.lv_headers);

    timeSeekBar = (TimeLocusSeekBar) findViewById(R.id.ls_time);
    timeSeekBar.setOnSeekListener(this);
    avatarImage = (ImageView) findViewById(R.id.civ_avatar);
    hintWebView = (WebView) findViewById(R.id.wb_hint);
    initWebView();

    // loadBabies starts the request chain to babies, shoes and path, while initLocation centres
    // the map on a saved or new position in parallel.
    loadBabies();
    initLocation();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_top_bar_back:
        onBackPressed();
        break;

      case R.id.tv_top_bar_right:
        // The shoe manager is opened with request code 1, whose result onActivityResult handles.
        if (pathState == -1) {
          Intent intent = new Intent(this, ShoesManagerActivity.class);
          intent.putExtra("student_id", studentId);
          intent.putExtra("type_list", shoeBinds);
          intent.putExtra("title", getIntent().getStringExtra("title"));
          startActivityForResult(intent, 1);
        }
        break;

      case R.id.iv_location:
        // Playback is paused and a past day is swapped for today before the camera jumps back to
        // the latest point.
        if (!noShoeBound) {
          finishPlayback();
          showLastLocus();
        }
        break;

      case R.id.iv_news:
        if (!noShoeBound) {
          Intent intent = new Intent(this, MessageActivity.class);
          intent.putExtra("title", getIntent().getStringExtra("title"));
          intent.putExtra("student_id", studentId);
          startActivity(intent);
          finishPlayback();
        }
        break;

      case R.id.iv_fence:
        if (!noShoeBound) {
          Intent fenceIntent = new Intent(this, FenceActivity.class);
          fenceIntent.putExtra("user_id", studentId);
          fenceIntent.putExtra("type_list", fenceRanges);
          // Without a baby list the fence screen gets a null avatar path.
          fenceIntent.putExtra("image_path", babies == null ? null : babies.get(selectedBabyIndex).getAvatar().getSmall());
          fenceIntent.putExtra("student_yunduo_locuses", locusList);
          fenceIntent.putExtra("title", getIntent().getStringExtra("title"));
          startActivity(fenceIntent);
          finishPlayback();
        }
        break;

      case R.id.iv_path:
      case R.id.tv_date_path:
        if (!noShoeBound) {
          // Running playback is paused and rewound before picking a day; the icon reset is posted
          // rather than set directly.
          if (playState == 1) {
            playPosition = 0;
            playState = 2;
            handler.postDelayed(resetPlayIconTask, 0);
          }
          showDatePicker();
        }
        break;

      case R.id.tv_back:
        if (!noShoeBound) {
          resetTrackView();
        }
        break;

      case R.id.iv_play:
        if (!noShoeBound) {
          // From -1 a new playback thread starts; from 2 the existing thread resumes; from 1 it
          // pauses, and setting the skip flag makes the current segment jump straight to its end.
          if (playState == -1) {
            playState = 1;
            playButton.setImageResource(R.drawable.icon_pause_locus);
            playerMarker.showInfoWindow();
            playThread = new MyThread();
            playThread.start();
          } else if (playState == 2) {
            playState = 1;
            playButton.setImageResource(R.drawable.icon_pause_locus);
            playerMarker.showInfoWindow();
          } else {
            if (playState == 1) {
              playState = 2;
              playSkipRequested = true;
            }
            playButton.setImageResource(R.drawable.icon_play_locushome);
          }
        }
        break;
    }
  }

  /**
   * The hint page runs JavaScript and DOM storage, and BrowserWebViewClient routes every link
   * tapped in it.
   */
  private void initWebView() {
    WebSettings settings = hintWebView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setBuiltInZoomControls(false);
    settings.setSupportZoom(true);
    settings.setDomStorageEnabled(true);
    settings.setPluginState(WebSettings.PluginState.ON);
    settings.setAllowFileAccess(true);
    hintWebView.setWebViewClient(new BrowserWebViewClient());
  }

  /**
   * Playback is paused, not stopped, so its thread stays alive; when a past day is shown, today's
   * path is reloaded.
   */
  private void finishPlayback() {
    if (playState == 1) {
      playState = 2;
      playSkipRequested = true;
      playButton.setImageResource(R.drawable.icon_play_locushome);
    }
    if (!todayShown) {
      resetTrackView();
    }
  }

  private void resetTrackView() {
    if (playState == 1) {
      playPosition = 0;
      playState = 2;
      handler.postDelayed(resetPlayIconTask, 0);
    }
    otherDayLayout.setVisibility(View.GONE);
    // loadLocus(0) asks for today's path again, starting from the cached list.
    loadLocus(0);
    todayShown = true;
  }

  private void showDatePicker() {
    // baseTimestamp is in seconds, so multiplying by 1000 gives the picker limit in milliseconds;
    // before any path response it is 0 and the limit falls back to now.
    long maxDate = baseTimestamp * 1000l;
    if (maxDate == 0) {
      maxDate = System.currentTimeMillis();
    }
    Calendar calendar = Calendar.getInstance();
    if (pickedDay == 0) {
      pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }
    // The month is filled in only when no year was picked, because a picked January is stored as
    // month 0 and would otherwise be overwritten.
    if (pickedYear == 0) {
      pickedMonth = calendar.get(Calendar.MONTH);
    }
    if (pickedYear == 0) {
      pickedYear = calendar.get(Calendar.YEAR);
    }
    // No date-set listener is given; the positive button reads the chosen date from the picker
    // itself.
    final DatePickerDialog dialog = new DatePickerDialog(this, null, pickedYear, pickedMonth, pickedDay);
    dialog.getDatePicker().setMaxDate(maxDate);
    dialog.setTitle(R.string.please_choose_time);
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        if (playThread != null) {
          // Ending the old thread's loop makes it reset playPosition and playState to -1, so the
          // play button starts afresh on the new day.
          playThread.setRunning(false);
        }
        DatePicker datePicker = dialog.getDatePicker();
        // The chosen day is set to local midnight; Calendar.getInstance keeps the current
        // milliseconds, but dividing by 1000 below drops them.
        Calendar choice = Calendar.getInstance();
        choice.set(Calendar.YEAR, datePicker.getYear());
        choice.set(Calendar.MONTH, datePicker.getMonth());
        choice.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        choice.set(Calendar.HOUR_OF_DAY, 0);
        choice.set(Calendar.MINUTE, 0);
        choice.set(Calendar.SECOND, 0);

        pickedDay = datePicker.getDayOfMonth();
        pickedMonth = datePicker.getMonth();
        pickedYear = datePicker.getYear();

        Date date = choice.getTime();

        // Passing the day's first second makes loadLocus fetch that whole 24-hour window instead
        // of today's incremental range.
        loadLocus((int) (date.getTime() / 1000));

        otherDayLayout.setVisibility(View.VISIBLE);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        datePathView.setText(simpleDateFormat.format(date) + " " + getString(R.string.path));
        todayShown = false;
      }
    });
    dialog.show();
  }

  /**
   * Plays the path segment by segment from playPosition. Each segment runs from one point to the
   * next with a sleep per step, and the run ends when running turns false or the last point is
   * reached.
   */
  public class MyThread extends Thread {
    private volatile boolean running = true;

    public void setRunning(boolean running) {
      this.running = running;
    }

    public boolean isRunning() {
      return running;
    }

    @Override
    public void run() {
      // The toast is posted to the main thread, since this runs on the playback thread.
      if (locusList == null || locusList.isEmpty()) {
        handler.postDelayed(showNoPathTask, 0);
      } else {
        // The loop stops one short of the end, because each segment needs both the point at
        // playPosition and the one after it.
        while (running && playPosition < locusList.size() - 1) {
          if (playState == 1) {
            Logger.d("1", new Object[0]);
            if (!running) {
              Logger.d("2", new Object[0]);
              break;
            }
            // Both flags are cleared at each segment start, so a skip or seek only affects the
            // segment during which it was requested.
            playSkipRequested = false;
            playSeekRequested = false;
            String[] startCoor = locusList.get(playPosition).getCoor().split(",");
            LatLng start = new LatLng(Double.valueOf(startCoor[0]), Double.valueOf(startCoor[1]));
            playerMarker.setPosition(start);
            // Title and snippet are packed with "&" separators, which getInfoWindow splits back
            // into place, coordinate and battery, and into start and end times.
            playerMarker.setTitle(locusList.get(playPosition).getPlace() + "&" + locusList.get(playPosition).getCoor() + "&" + locusList.get(playPosition).getBattery());
            playerMarker.setSnippet(locusList.get(playPosition).getStart() + "&" + locusList.get(playPosition + 1).getStart());
            // The snippet's end time becomes the end of the first point from playPosition onward
            // with a nonzero end; if there is none, the next point's start stays.
            for (int i = playPosition; i < locusList.size(); i++) {
              if (locusList.get(i).getEnd() != 0) {
                playerMarker.setSnippet(locusList.get(playPosition).getStart() + "&" + locusList.get(i).getEnd());
                break;
              }
            }

            String[] endCoor = locusList.get(playPosition + 1).getCoor().split(",");
            LatLng end = new LatLng(Double.valueOf(endCoor[0]), Double.valueOf(endCoor[1]));
            // calculateLineDistance gives meters. Shorter hops zoom in further and sleep longer
            // per step.
            float distance = AMapUtils.calculateLineDistance(start, end);
            int sleepGap = 20;
            // With distanceFactor 1, a 30 m hop fails the 10 and 25 m bands and falls under 50 m,
            // so steps sleep 400 ms and the camera zooms to 18.
            if (distance < distanceFactor * 10) {
              sleepGap = 1600;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 20));
            } else if (distance < distanceFactor * 25) {
              sleepGap = 800;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 19));
            } else if (distance < distanceFactor * 50) {
              sleepGap = 400;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 18));
            } else if (distance < distanceFactor * 100) {
              sleepGap = 200;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 17));
            } else if (distance < distanceFactor * 200) {
              sleepGap = 100;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 16));
            } else if (distance < distanceFactor * 500) {
              sleepGap = 40;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 15));
            } else if (distance < distanceFactor * 1000) {
              sleepGap = 20;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 14));
            } else if (distance < distanceFactor * 2000) {
              sleepGap = 10;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 13));
            } else if (distance < distanceFactor * 5000) {
              sleepGap = 4;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 12));
            } else if (distance < distanceFactor * 10000) {
              sleepGap = 2;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 11));
            } else if (distance < distanceFactor * 20000) {
              sleepGap = 1;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 10));
            } else if (distance < distanceFactor * 30000) {
              sleepGap = 1;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 9));
            } else if (distance < distanceFactor * 50000) {
              sleepGap = 1;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 8));
            } else if (distance < distanceFactor * 100000) {
              sleepGap = 1;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 7));
            } else if (distance < distanceFactor * 200000) {
              sleepGap = 1;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 6));
            } else if (distance < distanceFactor * 500000) {
              sleepGap = 1;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 5));
            } else {
              sleepGap = 1;
              aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 4));
            }
            // Showing the info window and moving the seek bar are view work, so they are posted to
            // the main thread.
            handler.postDelayed(zoomToMarkerTask, 0);

            // The segment is treated as the line lat = slope * lng + intercept, and the loop walks
            // the latitude from start to end, solving for the longitude at each step.
            double slope = getLineSlope(start, end);
            boolean isXDecrease = start.latitude > end.latitude ? true : false;
            double intercept = getLineIntercept(slope, start);
            // latGap is positive when the latitude falls, so "i -= latGap" always moves toward the
            // end latitude.
            double latGap = isXDecrease ? getStepOffset(slope) : -1 * getStepOffset(slope);

            // A segment with equal latitudes has slope 0 and a zero step, so the walk would never
            // end; equal longitudes give no usable slope. Both cases jump straight to the end
            // point.
            if (start.latitude == end.latitude || start.longitude == end.longitude) {
              playerMarker.setPosition(end);
            } else {
              // The XOR keeps the loop going while i is above the end for a falling latitude, and
              // while i <= end for a rising one. Example: start 30.0000, end 30.0003 and 0.0001 of
              // longitude give slope 3 and a step of about 0.0000949, so i takes four values.
              for (double i = start.latitude; isXDecrease ^ i <= end.latitude; i -= latGap) {
                LatLng pos;
                if (slope == Double.MAX_VALUE || slope == 0) {
                  pos = new LatLng(i, start.longitude);
                } else {
                  pos = new LatLng(i, (i - intercept) / slope);
                }
                playerMarker.setPosition(pos);
                try {
                  sleep(sleepGap);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
                // A pause or seek from the UI thread ends the walk early, with the marker snapped
                // to the segment's end.
                if (playSkipRequested) {
                  playerMarker.setPosition(end);
                  break;
                }
              }
            }
            // Each reached point is held for one second before the next segment.
            try {
              sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            // After a seek, onSeek has already set playPosition, so it must not be incremented
            // here.
            if (!playSeekRequested) {
              playPosition++;
            }
          }
        }
      }
      // Whichever way the loop ends, playback goes back to its initial state and the play icon is
      // reset on the main thread.
      playPosition = 0;
      playState = -1;
      handler.postDelayed(resetPlayIconTask, 0);
    }
  }

  /**
   * Gives latitude change per longitude change; equal longitudes return Double.MAX_VALUE as a
   * marker for a vertical line.
   */
  private double getLineSlope(LatLng p1, LatLng p2) {
    double slope = 0;
    if (p2.longitude == p1.longitude) {
      slope = Double.MAX_VALUE;
    } else {
      slope = (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude);
    }
    return slope;
  }

  /**
   * Latitude where the line crosses longitude 0, used to solve for longitude at each animation
   * step.
   */
  private double getLineIntercept(double slope, LatLng p1) {
    return p1.latitude - p1.longitude * slope;
  }

  /**
   * Latitude part of a minDelta-long step along the line, |slope| / sqrt(1 + slope²) of it; for
   * slope 3 that is 0.0001 * 3 / sqrt(10), about 0.0000949.
   */
  private double getStepOffset(double slope) {
    return slope == Double.MAX_VALUE ? minDelta : Math.abs(minDelta * slope / Math.sqrt(1 + slope * slope));
  }

  /**
   * Runs on the main thread once per segment: it collapses the info window, shows it again for the
   * new point and moves the seek bar to playPosition.
   */
  Runnable zoomToMarkerTask = new Runnable() {
    @Override
    public void run() {
      if (playerMarker != null) {
        infoWindowExpanded = false;
        playerMarker.showInfoWindow();
        timeSeekBar.setPosition(playPosition);
      }
    }
  };

  Runnable resetPlayIconTask = new Runnable() {
    @Override
    public void run() {
      playButton.setImageResource(R.drawable.icon_play_locushome);
    }
  };

  Runnable showNoPathTask = new Runnable() {
    @Override
    public void run() {
      Toast.makeText(IntelligenceShoesActivity.this, R.string.this_day_no_path, Toast.LENGTH_SHORT).show();
    }
  };

  /**
   * 方法必须重写
   */
  @Override
  protected void onResume() {
    super.onResume();
    // MapView has to be given each lifecycle call of its host activity.
    mapView.onResume();
  }

  /**
   * 方法必须重写
   */
  @Override
  protected void onPause() {
    super.onPause();
    mapView.onPause();
  }

  /**
   * 方法必须重写
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);
  }

  /**
   * 定位接口的停止定位
   */
  private void stopLocating() {
    // Removing the listener before destroy stops further fixes from reaching onLocationChanged;
    // the field is nulled so initLocation can start locating again.
    if (locationManager != null) {
      locationManager.removeUpdates(this);
      locationManager.destroy();
    }
    locationManager = null;
  }

  /**
   * 方法必须重写
   */
  @Override
  protected void onDestroy() {
    activityAlive = false;
    // The playback thread's loop is ended and its current segment skipped so it reaches its reset
    // quickly.
    if (playThread != null) {
      playThread.setRunning(false);
      playSkipRequested = true;
    }
    // The camera centre is read before mapView.onDestroy and saved under this student's key, so
    // initLocation opens there next time.
    lastLatLng = aMap.getCameraPosition().target;
    PreferencesUtil.putString("coor" + studentId, lastLatLng.latitude + "," + lastLatLng.longitude);
    super.onDestroy();
    mapView.onDestroy();
    stopLocating();
  }

  @Override
  public void onBackPressed() {
    activityAlive = false;
    super.onBackPressed();
  }

  @Override
  public View getInfoWindow(Marker marker) {
    // Both strings are in the "&" format set by addLocusMarkers, showLastLocus and the playback
    // thread: place&coordinate&battery and start&end.
    String fields[] = marker.getTitle().split("&");
    final String name = fields[0];
    final String coor = fields[1];
    String electric = fields[2];
    fields = marker.getSnippet().split("&");
    String start = fields[0];
    String end = fields[1];
    View view = LayoutInflater.from(this).inflate(R.layout.map_info_window, null);
    LinearLayout.LayoutParams params;
    if (infoWindowExpanded) {
      params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, BaseInfoUtil.dipToPx(40));
    } else {
      params = new LinearLayout.LayoutParams(BaseInfoUtil.dipToPx(150), BaseInfoUtil.dipToPx(40));
    }
    ((LinearLayout) view.findViewById(R.id.ll_window)).setLayoutParams(params);
    TextView timeView = (TextView) view.findViewById(R.id.tv_info_window_time);
    // Start and end are seconds, converted to milliseconds for formatting as times of day.
    String startTime = TimeUtil.formatTimeOfDay(Integer.valueOf(start) * 1000l);
    String endTime = TimeUtil.formatTimeOfDay(Integer.valueOf(end) * 1000l);
    timeView.setText(startTime + "-" + endTime);
    TextView locationView = (TextView) view.findViewById(R.id.tv_info_window_location);
    locationView.setText(name);
    TextView batteryView = (TextView) view.findViewById(R.id.tv_info_window_electric);
    batteryView.setText(electric + "%");
    view.findViewById(R.id.iv_daohang).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // The packed "lat,lng" string forms a geo: URI for any installed map app; a toast shows
          // when none can handle it.
          Uri mUri = Uri.parse("geo:" + coor);
          Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(IntelligenceShoesActivity.this, "未检测到其他地图软件", Toast.LENGTH_SHORT).show();
        }
      }
    });
    view.setBackgroundResource(R.color.transparent);
    return view;
  }

  @Override
  public View getInfoContents(Marker marker) {
    return null;
  }

  /**
   * Scales the source to a 42 dp square and clips it to a circle with a 2 px dark-orange ring, for
   * the player marker; null input returns null.
   */
  private Bitmap toCircleBitmap(Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }
    int iconSize = BaseInfoUtil.dipToPx(42);
    bitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);
    Paint paint = new Paint();
    Paint ringPaint = new Paint();
    ringPaint.setStrokeWidth(2);
    ringPaint.setStyle(Paint.Style.STROKE);
    ringPaint.setAntiAlias(true);
    ringPaint.setColor(getResources().getColor(R.color.dark_orange));
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int left, top;
    if (width <= height) {
      // After scaling the bitmap is square, so this branch runs with top and left 0 and the clip
      // rectangle covers the whole image.
      top = height - width;
      left = 0;
      height = width;
    } else {
      left = width - height;
      top = 0;
    }
    Rect rect = new Rect(left, top, height, height);
    RectF rectF = new RectF(rect);
    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    // The radius is side * sqrt(2) / 2, about 0.707 of the side (59 for an 84 px side), more than
    // half the side, so the rounded rectangle becomes the circular mask.
    int radius = (int) (Math.sqrt(2.0 * (height * height)) / 2);
    canvas.drawRoundRect(rectF, radius, radius, paint);
    // SRC_IN keeps the photo's pixels only where the mask circle was drawn, leaving the corners
    // transparent.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, rect, rect, paint);
    canvas.drawCircle(width / 2, width / 2, width / 2 - 2, ringPaint);
    return output;
  }

  /**
   * Draws the 20 dp dark-orange dot with a white ring used for every path point marker.
   */
  private Bitmap createLocusDotIcon() {
    int iconSize = BaseInfoUtil.dipToPx(20);
    Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    Paint ringPaint = new Paint();
    ringPaint.setStrokeWidth(2);
    ringPaint.setStyle(Paint.Style.STROKE);
    ringPaint.setAntiAlias(true);
    paint.setAntiAlias(true);
    paint.setColor(getResources().getColor(R.color.dark_orange));
    ringPaint.setColor(getResources().getColor(R.color.white));
    canvas.drawCircle(iconSize / 2, iconSize / 2, iconSize / 2, paint);
    canvas.drawCircle(iconSize / 2, iconSize / 2, iconSize / 2 - 2, ringPaint);
    return bitmap;
  }

  @Override
  public void onInfoWindowClick(Marker marker) {
    // Showing the window again makes the map call getInfoWindow, which builds it at the toggled
    // width.
    infoWindowExpanded = !infoWindowExpanded;
    marker.showInfoWindow();
  }

  /**
   * 加载宝贝列表
   */
  private void loadBabies() {
    // A baby list passed in the intent skips the request; either way showBabyHeaders then starts
    // the shoe request.
    if (getIntent().hasExtra("baby")) {
      babies = (List<ApiBabyBabiesResponse.Baby>) getIntent().getSerializableExtra("baby");
      showBabyHeaders();
    } else {
      ProgressDialog.getInstance().show(this, R.string.getting_data);
      ApiBabyBabiesRequest request = new ApiBabyBabiesRequest(new ResponseAdapter<ApiBabyBabiesResponse>() {
        @Override
        public void onResponse(ApiBabyBabiesResponse response) {
          if (response != null && response.getBabies() != null) {
            babies = response.getBabies();
            showBabyHeaders();
          }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
          super.onErrorResponse(error);
          // On success the progress dialog stays up until the shoe request chained from
          // showBabyHeaders finishes.
          ProgressDialog.getInstance().dismiss();
        }
      });
      request.setShouldCache(true);
      VolleyUtil.addRequest(request, TAG);
    }
  }

  /**
   * 获得我的运动鞋列表
   */
  public void loadShoes() {
    // The response replaces shoeBinds and reloads today's path, and the first bind decides whether
    // a shoe is bound; with none, the intro page is shown.
    ApiYunduoShoesRequest request = new ApiYunduoShoesRequest(studentId, new ResponseAdapter<ApiYunduoShoesResponse>() {
      @Override
      public void onResponse(ApiYunduoShoesResponse response) {
        if (response != null && response.getStudentYunduoBinds() != null) {
          shoeBinds.clear();
          shoeBinds.addAll(response.getStudentYunduoBinds());
          loadLocus(0);
          StudentYunduoBind bind = shoeBinds.isEmpty() ? null : shoeBinds.get(0);
          if (bind == null || bind.getStudentShoe() == null || bind.getStudentShoe().isEmpty()) {
            noShoeBound = true;
            showShoeIntro();
          } else {
            noShoeBound = false;
          }

        }
      }

      @Override
      public void onFinish() {
        ProgressDialog.getInstance().dismiss();
      }
    });
    // Caching is off so switching babies always fetches that student's current binds.
    request.setShouldCache(false);
    VolleyUtil.addRequest(request);
  }

  private void showShoeIntro() {
    hintWebView.setVisibility(View.VISIBLE);
    hintWebView.loadUrl(AppConfig.getInstance().getBaseUrl() + "api/shoe/intro.shtml");
  }

  private void openBrowser(String url) {
    Intent intent = new Intent(this, BrowserActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("type", BrowserActivity.TYPE_EMBEDDED);
    startActivity(intent);
  }

  /**
   * Handles links inside the hint page: tel links open the dialer, and every other link opens in
   * BrowserActivity, so the hint WebView itself never navigates.
   */
  private class BrowserWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (url.startsWith("tel:")) {
        if (url.startsWith("tel://")) {
          Uri uri = Uri.parse("tel:" + url.split("//")[1]);
          Intent intent = new Intent(Intent.ACTION_DIAL, uri);
          startActivity(intent);
        } else {
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_DIAL, uri);
          startActivity(intent);
        }
      } else {
        openBrowser(url);
      }

      return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      super.onReceivedSslError(view, handler, error);
      // Any SSL error cancels the page load.
      handler.cancel();
    }
  }

  /**
   * 在头部添加宝贝们
   */
  private void showBabyHeaders() {
    // The header strip of avatars is shown only when there is more than one baby.
    if (babies.size() > 1) {
      headerLayout.setVisibility(View.VISIBLE);
    } else {
      headerLayout.setVisibility(View.GONE);
    }
    headerViews = new View[babies.size()];
    headerAvatars = new CircleImageView[babies.size()];
    for (int i = 0; i < babies.size(); i++) {
      headerViews[i] = LayoutInflater.from(this).inflate(R.layout.item_headers, null);
      headerLayout.addView(headerViews[i]);
      headerAvatars[i] = (CircleImageView) headerViews[i].findViewById(R.id.civ_avatar);
      ImageUtil.loadImage(this, headerAvatars[i], babies.get(i).getAvatar().getSmall(), R.drawable.df_avatar);
      // The baby whose id matches studentId gets a 2 px border and fills the large avatar; with no
      // match, selectedBabyIndex keeps its earlier value.
      if (studentId == babies.get(i).getBabyId()) {
        selectedBabyIndex = i;
        ImageUtil.loadImage(this, avatarImage, babies.get(i).getAvatar().getSmall(), R.drawable.df_avatar);
        headerAvatars[i].setBorderWidth(2);
      } else {
        headerAvatars[i].setBorderWidth(0);
      }
      final int index = i;
      headerViews[i].setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Tapping another baby switches studentId and reloads shoes, which reloads the path;
          // tapping the current baby does nothing.
          if (babies.get(index).getBabyId() != studentId) {
            selectedBabyIndex = index;
            studentId = babies.get(index).getBabyId();
            ImageUtil.loadImage(IntelligenceShoesActivity.this, avatarImage, babies.get(selectedBabyIndex).getAvatar().getSmall(), R.drawable.df_avatar);
            loadShoes();
            for (int i = 0; i < headerViews.length; i++) {
              if (selectedBabyIndex == i) {
                headerAvatars[i].setBorderWidth(2);
              } else {
                headerAvatars[i].setBorderWidth(0);
              }
            }
          }
        }
      });
    }
    loadShoes();
  }

  /**
   * 显示运动鞋轨迹
   *
   * @param timestamp 时间戳，0代表显示当天
   */
  public void loadLocus(final int timestamp) {
    // timestamp 0 asks for today from the start of the last cached point, with no end and
    // graduation 1; any other value asks for the window from it to 86399 seconds later, one full
    // day.
    int startTimestamp, endTimestamp, graduation;
    if (timestamp == 0) {
      startTimestamp = PreferencesUtil.getInt("timestamp" + studentId, 0);
      endTimestamp = 0;
      graduation = 1;
    } else {
      startTimestamp = timestamp;
      endTimestamp = timestamp + 24 * 60 * 60 - 1;
      graduation = 0;
    }
    ProgressDialog.getInstance().show(this, R.string.getting_data);
    final int requestTimestamp = startTimestamp;
    VolleyUtil.addRequest(new ApiYunduoLocusRequest(studentId, startTimestamp, endTimestamp, graduation,
        new ResponseAdapter<ApiYunduoLocusResponse>() {
          @Override
          public void onResponse(ApiYunduoLocusResponse response) {
            if (response != null) {
              if (baseTimestamp == 0) {
                baseTimestamp = response.getDateline();
              }
              Gson gson = new Gson();
              // The cached list is merged only for today's request, when a start point was saved
              // and it falls on the same day as the server time; otherwise the response replaces
              // the list.
              if (timestamp == 0 && requestTimestamp != 0 &&
                  TimeUtil.isSameDay(requestTimestamp * 1000l, response.getDateline() * 1000l)) {
                String listString = PreferencesUtil.getString("student_yunduo_locuses" + studentId);
                if (listString != null) {
                  JsonUtil<ApiYunduoLocusResponse.StudentYunduoLocuse> jsonUtil = new JsonUtil<>();
                  locusList = jsonUtil.parseList(listString, ApiYunduoLocusResponse.StudentYunduoLocuse.class.getName());
                }
                Logger.d("studentYunduoLocuses = null ?" + (locusList == null) + "studentYunduoLocuses.isEmpty?" + (locusList != null && locusList.isEmpty()), new Object[0]);
                if (locusList == null) {
                  locusList = new ArrayList<>();
                }
                if (response.getStudentYunduoLocuses() != null) {
                  locusList.addAll(response.getStudentYunduoLocuses());
                }
              } else {
                if (response.getStudentYunduoLocuses() == null) {
                  locusList = new ArrayList<>();
                } else {
                  locusList = response.getStudentYunduoLocuses();
                }
              }
              // Only today's path is cached: the last point's start is saved as the next fetch's
              // start, and the whole list is saved as JSON.
              if (timestamp == 0) {
                //记录最后一轨迹的时间，方便下次增量获取
                int index = 0;
                if (!locusList.isEmpty()) {
                  index = locusList.get(locusList.size() - 1).getStart();
                }
                PreferencesUtil.putInt("timestamp" + studentId, index);
                PreferencesUtil.putString("student_yunduo_locuses" + studentId, gson.toJson(locusList));
                // With no point to show, the camera goes to the last known location.
                if (lastLatLng != null && locusList.isEmpty()) {
                  if (locusList == null || locusList.isEmpty()) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 16));
                  }
                }
              }
              // Clearing removes every marker, the player marker included, before the point
              // markers are re-added and showLastLocus re-creates the player marker.
              aMap.clear();
              addLocusMarkers();
              showLastLocus();
            }
          }

          @Override
          public void onFinish() {
            ProgressDialog.getInstance().dismiss();
            super.onFinish();
          }
        }));
  }

  /**
   * Adds one dot marker per path point, with the same packed title and snippet the info window
   * reads.
   */
  private void addLocusMarkers() {
    for (int i = 0; i < locusList.size(); i++) {
      ApiYunduoLocusResponse.StudentYunduoLocuse locuse = locusList.get(i);
      String[] latlng = locuse.getCoor().split(",");
      LatLng latLng = new LatLng(Double.valueOf(latlng[0]), Double.valueOf(latlng[1]));
      Marker locusMarker = aMap.addMarker(new MarkerOptions());
      locusMarker.setPosition(latLng);
      locusMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createLocusDotIcon()));
      locusMarker.setTitle(locuse.getPlace() + "&" + locuse.getCoor() + "&" + locuse.getBattery());
      // A point's end time is its own end when nonzero, else the next point's start, and for the
      // last point its own start.
      if (locuse.getEnd() != 0) {
        locusMarker.setSnippet(locuse.getStart() + "&" + locuse.getEnd());
      } else if (i != locusList.size() - 1) {
        locusMarker.setSnippet(locuse.getStart() + "&" + locusList.get(i + 1).getStart());
      } else {
        locusMarker.setSnippet(locuse.getStart() + "&" + locuse.getStart());
      }
      locusMarker.setAnchor(0.5f, 0.5f);
    }
  }

  private void showLastLocus() {
    // Does nothing on an empty list. Otherwise the player marker is rebuilt at the latest point,
    // the camera moves there at zoom 16 and the seek bar gets the list.
    if (locusList != null && !locusList.isEmpty()) {
      ApiYunduoLocusResponse.StudentYunduoLocuse locuse = locusList.get(locusList.size() - 1);
      if (playerMarker != null) {
        playerMarker.destroy();
      }
      String[] latlng = locuse.getCoor().split(",");
      LatLng latLng = new LatLng(Double.valueOf(latlng[0]), Double.valueOf(latlng[1]));
      playerMarker = aMap.addMarker(new MarkerOptions());
      // With no shoe binds or no avatar address, the default avatar is used. Otherwise the baby's
      // avatar is loaded at 42 dp and circled asynchronously.
      if ((shoeBinds == null || shoeBinds.isEmpty()) || TextUtils.isEmpty(babies.get(selectedBabyIndex).getAvatar().getSmall())) {
        playerMarker.setIcon(BitmapDescriptorFactory.fromBitmap(toCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.df_avatar))));
      } else {
        Glide.with(this)
            .load(babies.get(selectedBabyIndex).getAvatar().getSmall())
            .asBitmap()
            .into(new SimpleTarget<Bitmap>(BaseInfoUtil.dipToPx(42), BaseInfoUtil.dipToPx(42)) {
              @Override
              public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                playerMarker.setIcon(BitmapDescriptorFactory.fromBitmap(toCircleBitmap(bitmap)));
              }
            });
      }
      playerMarker.setTitle(locusList.get(locusList.size() - 1).getPlace() + "&" + locusList.get(locusList.size() - 1).getCoor() + "&" + locusList.get(locusList.size() - 1).getBattery());
      if (locusList.get(locusList.size() - 1).getEnd() == 0) {
        playerMarker.setSnippet(locusList.get(locusList.size() - 1).getStart() + "&" + locusList.get(locusList.size() - 1).getStart());
      } else {
        playerMarker.setSnippet(locusList.get(locusList.size() - 1).getStart() + "&" + locusList.get(locusList.size() - 1).getEnd());
      }
      playerMarker.setPosition(latLng);
      playerMarker.setToTop();
      playerMarker.setAnchor(0.5f, 0.5f);
      aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
      aMap.setInfoWindowAdapter(this);
      aMap.setOnInfoWindowClickListener(this);
      timeSeekBar.setData(locusList);
    }
  }

  /**
   * playSkipRequested ends the current segment's step walk; playSeekRequested stops playPosition
   * from advancing after it.
   */
  private volatile boolean playSkipRequested;
  private volatile boolean playSeekRequested;

  @Override
  public void onSeek(int position) {
    playSeekRequested = true;
    playSkipRequested = true;
    this.playPosition = position;
  }

  @Override
  public void onCameraChange(CameraPosition cameraPosition) {

  }

  @Override
  public void onCameraChangeFinish(CameraPosition cameraPosition) {

  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    // Each tap shows the narrow window first; returning false keeps the map's default marker-click
    // handling.
    infoWindowExpanded = false;
    return false;
  }

  public void initLocation() {
    // A position saved for this student centres the map at once, before any fix arrives.
    String sp = PreferencesUtil.getString("coor" + studentId);
    if (sp != null) {
      String[] coor = sp.split(",");
      lastLatLng = new LatLng(Double.valueOf(coor[0]), Double.valueOf(coor[1]));
      aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 16));
    }
    if (locationManager == null) {
      locationManager = LocationManagerProxy.getInstance(this);
      locationManager.setGpsEnable(true);
      // Fixes are requested through the "lbs" provider, at most every 2000 ms or 10 m, with GPS
      // allowed.
      locationManager.requestLocationData("lbs", 2000, 10, this);
    }
  }

  @Override
  public void onLocationChanged(AMapLocation aLocation) {
    // Only the first successful fix is used. It is saved per student and moves the camera only when
    // no locus is on screen. Locating then stops.
    if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
      Logger.d("定到位置了：" + aLocation.getAddress() + "坐标：" + aLocation.getLatitude() + "  " + aLocation.getLongitude(), new Object[0]);
      lastLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
      PreferencesUtil.putString("coor" + studentId, lastLatLng.latitude + "," + lastLatLng.longitude);
      if (locusList == null || locusList.isEmpty()) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 16));
      }
      stopLocating();
    }
  }

  /**
   * These platform LocationListener callbacks are required by the interface; only the AMapLocation
   * callback is used.
   */
  @Override
  public void onLocationChanged(Location location) {
  }

  @Override
  public void onStatusChanged(String s, int i, Bundle bundle) {
  }

  @Override
  public void onProviderEnabled(String s) {
  }

  @Override
  public void onProviderDisabled(String s) {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 1:
        if (data != null) {
          // The shoe manager's result comes back on request code 1; a nonzero "type" extra brings
          // up the shoe intro page.
          if (data.getIntExtra("type", 0) != 0) {
            showShoeIntro();
          }
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
