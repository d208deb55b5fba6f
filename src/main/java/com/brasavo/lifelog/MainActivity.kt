/*
 * Starts the app's main screen, or handles content shared into it and then closes. On creation it
 * links itself and the default preferences to the AnalyticsApp object, and puts Firebase auth, the
 * current user and a new MemoSync onto the app's AuthManager. A shared text becomes a note sent to
 * HistoryGeoService. Shared images become HistoryEntry records, which are passed to the service
 * through preferences. A normal launch instead restores the tab, builds the drawer and, on a
 * background thread, requests location access, starts the service and replaces the daily
 * WorkManager job. Toolbar menu items are forwarded to the fragment shown in R.id.content.
 */
package com.brasavo.lifelog

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.brasavo.lifelog.app.AnalyticsApp
import app.auth.AuthManager
import app.auth.ConnectionFailedListener
import app.auth.MemoSync
import app.history2.HistoryEntry
import app.history.ui.HistoryExchangeObj
import app.history.ui.HistoryFragment
import app.logging.AppLogger
import app.logging.AppUtilsKt
import app.logging.BaseScreen
import app.logging.LogDumpTask
import app.logging.LogDumper
import app.logging.WorkInfoObserver
import com.brasavo.lifelog.service.HistoryGeoService
import com.brasavo.lifelog.service.dailyJob
import app.timer.TimerFragment
import app.ui.ActivityHolder
import app.ui.NavigationHolder
import app.ui.NavigationItemListener
import app.ui.ToolbarMenuListener

import java.text.ParseException
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {

  /**
   * Assigned in onCreate after the first tab is shown, and only on a normal launch.
   */
  lateinit var drawerController: NavigationHolder
  /**
   * 0 shows HistoryFragment and 1 shows TimerFragment, as mapped by selectTab. The value is saved
   * and restored under "selected_tab".
   */
  var selectedTab: Int = 0
  /**
   * Assigned inside the scheduled startup task, before that task makes its permission request, so
   * the result handler can read it afterwards.
   */
  lateinit var mPermission: ActivityHolder

  override fun onCreate(savedInstanceState: Bundle?) {
    val ml = AppLogger // for debug logger
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    val application: Application = this.getApplication()
    // The cast throws ClassCastException if the manifest's application class is not AnalyticsApp.
    val app: AnalyticsApp = application as AnalyticsApp
    app.activity = this
    val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
    app.prefs = pref
    val authManager: AuthManager = app.appState

    // Configure Google Sign In
    ml.debug("GoogleSignInOptions")
    val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestIdToken(getString(R.string.default_web_client_id))
      .requestEmail()
      .build()

    ml.debug("GOOGLE_SIGN_IN_API")
    // enableAutoManage ties the client's connection to this activity's lifecycle and reports
    // connection failures to ConnectionFailedListener.instance.
    val mGoogleApiClient: GoogleApiClient = GoogleApiClient.Builder(this)
      .enableAutoManage(this, ConnectionFailedListener.instance)
      .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
      .build()

    val firebaseAuth = FirebaseAuth.getInstance()
    authManager.auth = firebaseAuth
    // currentUser is null when no one is signed in.
    authManager.user = firebaseAuth.currentUser
    // onDestroy compares this MemoSync's calling activity with this screen before stopping it.
    authManager.rtdb = MemoSync(this)

    // Set on any share launch, so the screen finishes before any UI or background work is set up.
    var iFlagFinish = false

    // Get shared intent and MIME type
    val reader = ShareCompat.IntentReader(this)
    // A non-null MIME type is treated as a share launch. An ordinary launcher start carries none
    // and skips this whole block.
    val type = reader.type
    if( type != null ){
      ml.debug("type=$type")
      // Text takes precedence: if a share carries both text and streams, only the text is used.
      val txt = reader.text
      if( txt != null ){
        ml.debug("text=$txt")
        //------------------------------ setNote
        val szNote = txt.toString()
        // The note goes to HistoryGeoService with action 10, mode -1 and the shared text, under
        // the "history_geo_*" extra keys.
        val intent = Intent()
        val extras = Bundle()
        extras.putInt("history_geo_action_", 10)
        extras.putInt("history_geo_mode_", -1)
        extras.putString("history_geo_note_", szNote)
        ml.debug("iAction=10,iMode=-1,szNote=$szNote")
        intent.setClass(this, HistoryGeoService::class.java)
        intent.putExtras(extras)
        startService(intent)
      } else {
        val aHistory = ArrayList<HistoryEntry>()
        // With zero streams the loop does not run, the list stays empty and no service is started,
        // but the screen still finishes.
        val cntUri = reader.streamCount
        for (i in 0 until cntUri) {
          val uri = reader.getStream(i)
          val szUri = uri.toString()
          val entryHistory = HistoryEntry()
          //==== GPSや日時の情報を取得する
          val cursor = this.getContentResolver().query(Uri.parse(szUri), arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
          // Only the first row's DATA column is used. A null cursor, no row or a null column gives
          // an empty path, which the EXIF step below treats like a read failure.
          val imagePath = if (cursor !== null) {
            val pathFromCursor = if (cursor.moveToFirst()) cursor.getString(0) else null
            cursor.close()
            pathFromCursor ?: ""
          } else {
            ""
          }
          ml.debug("uri=$szUri")
          // The GPS tags are read only for logging, so the third element is always empty. Only the
          // path and the date time are used below.
          val (path, datetime, geo) = try {
            ml.debug("_path=$imagePath")
            val exifInterface = ExifInterface(imagePath)
            var _datetime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME)
            val _gpsLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
            val _gpsLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
            ml.debug("datetime=$_datetime")
            ml.debug("geo=$_gpsLatitude/$_gpsLongitude")
            // A missing DateTime tag becomes "", which later gives a start time of -1.
            _datetime = _datetime ?: ""
            Triple(imagePath, _datetime, "")
          } catch (ex: Exception) {
            ml.errorWith("err", ex)
            Triple("", "", "")
          }
          val pathEx = path
          val dateTime = datetime
          // An empty path means the EXIF read failed, and the entry's fields are then left at
          // their defaults.
          if (pathEx.length > 0) {
            ml.logCaller()
            entryHistory.type = 0
            entryHistory.activity = 7
            entryHistory.activityType1 = 0x0001
            // The start time defaults to now. An empty dateTime gives -1 whatever parse does,
            // while a non-empty one that fails to parse gives the moment this loop ran.
            var dtStart = Date()
            try {
              ml.toast("dateTime=$dateTime", this)
              dtStart = AppUtilsKt.exifFormat.parse(dateTime)
            } catch (e: ParseException) {
              e.printStackTrace()
            }
            entryHistory.timeStart = if (dateTime.length > 0) dtStart.time else -1L
            entryHistory.note = "file://$pathEx"
            ml.debug("pathEx=$pathEx")
          }
          // An entry that skipped the branch above keeps HistoryEntry's default type. It is added
          // only if that default differs from -1.
          if (entryHistory.type != -1) {
            aHistory.add(entryHistory)
          }
        }
        if( aHistory.size != 0 ) {
          val historyEx = HistoryExchangeObj(aHistory)
          // The whole list is wrapped in HistoryExchangeObj and passed as Gson JSON in default
          // preferences under "HistoryExchangeObj", not in the intent. apply updates the in-memory
          // preferences at once, then the service is started with action 8, mode 0 and no note.
          val json: String = Gson().toJson(historyEx)
          val pref = PreferenceManager.getDefaultSharedPreferences(this)
          val myEdit = pref.edit()
          myEdit.putString("HistoryExchangeObj", json).apply()
          myEdit.apply()
          val intent = Intent()
          val extras = Bundle()
          extras.putInt("history_geo_action_", 8)
          extras.putInt("history_geo_mode_", 0)
          intent.setClass(this, HistoryGeoService::class.java)
          intent.putExtras(extras)
          startService(intent)
        }
      }
      iFlagFinish = true
    }

    if( iFlagFinish ){
      finish()
      return
    }

    this.selectedTab = 0

    // If a restored bundle carries action 10, the service is started with that action, the saved
    // mode and a null note, and the screen closes without building its UI.
    if (savedInstanceState != null) {
      val iAction: Int = savedInstanceState.getInt("history_geo_action_",-1)
      val iMode:   Int = savedInstanceState.getInt("history_geo_mode_",  -1)
      if( iAction == 10 ){
        ml.debug("start OneShot")
        val intent = Intent()
        val extras = Bundle()
        val szNote: String? = null
        extras.putInt("history_geo_action_",iAction)
        extras.putInt("history_geo_mode_",iMode)
        extras.putString("history_geo_note_",szNote)
        ml.debug("iAction=$iAction,iMode=$iMode,szNote=$szNote")
        intent.setClass(this, HistoryGeoService::class.java)
        intent.putExtras(extras)
        startService(intent)
        finish()
        return
      }
      this.selectedTab = savedInstanceState.getInt("selected_tab", 0)
    } else {
      val intent: Intent? = getIntent()
      if( intent != null ){
        // A caller can choose the first tab with the "LifeLog.select.tab" extra; the default is 0.
        this.selectedTab = intent.getIntExtra("LifeLog.select.tab", 0)
      }
    }

    ml.debug("SelectedTab=" + this.selectedTab)
    // Values other than 0 or 1 make selectTab return false and leave R.id.content empty, and a
    // later menu tap would then fail in onOptionsItemSelected's cast.
    selectTab(this.selectedTab)

    // ナビゲーションドロワーの設定
    val navigation = NavigationHolder(this)
    drawerController = navigation
    navigation.activity.setSupportActionBar(navigation.toolbar)
    navigation.toolbar.setNavigationIcon(R.mipmap.ic_launcher_alarmclock)
    navigation.toolbar.setOnMenuItemClickListener(ToolbarMenuListener(navigation))
    // The toggle links the drawer to the toolbar's navigation button. syncState after
    // addDrawerListener makes the indicator match the drawer's current open or closed state.
    val toggle = ActionBarDrawerToggle(navigation.activity, navigation.drawerLayout, navigation.toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close)
    toggle.isDrawerIndicatorEnabled = true
    navigation.drawerLayout.addDrawerListener(toggle)
    toggle.syncState()
    navigation.navigationView.setNavigationItemSelectedListener(NavigationItemListener(navigation))

    // Request code 1 is the one onRequestPermissionsResult handles.
    val iIdentify: Int = 1
    // Permission check, service start and work registration run shortly after startup
    val mScheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
    mScheduler.schedule(Runnable {
      mPermission = ActivityHolder(this@MainActivity)
      // ACCESS_FINE_LOCATION
      // 精密な位置情報
      if (ContextCompat.checkSelfPermission(mPermission.activity, Manifest.permission.ACCESS_FINE_LOCATION)
              != PackageManager.PERMISSION_GRANTED
      ) {
        ml.logCaller()
        val arrPermissionC = ArrayList<String>()
        arrPermissionC.add(Manifest.permission.ACCESS_FINE_LOCATION)
        ActivityCompat.requestPermissions(mPermission.activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), iIdentify)
      }

      val intent = Intent()
      val extras = Bundle()
      val szNote: String? = null
      // Each normal start sends the service action 0 and mode -1 with no note.
      extras.putInt("history_geo_action_", 0)
      extras.putInt("history_geo_mode_", -1)
      extras.putString("history_geo_note_", szNote)
      ml.debug("iAction=" + 0 + ",iMode=" + -1 + ",szNote=" + szNote)
      intent.setClass(this, HistoryGeoService::class.java)
      intent.putExtras(extras)
      this.startService(intent)

      // Replace the unique daily job and observe its state
      ml.debug("start")
      ml.debug("OneTimeWorkRequest")
      val workManager = WorkManager.getInstance(this)
      val data = Data.Builder()
              .putString("msg", "1stTime")
              .build()
      val request = OneTimeWorkRequest.Builder(dailyJob::class.java)
              .setInputData(data)
              .build()
      ml.debug("enqueueUniqueWork")
      // REPLACE cancels any pending or running work under "lifeLogTag" and enqueues this request,
      // whose input sets "msg" to "1stTime".
      workManager.enqueueUniqueWork("lifeLogTag", ExistingWorkPolicy.REPLACE, request)
      // LiveData.observe must be called on the main thread, hence runOnUiThread. The activity is
      // the lifecycle owner, so observation ends when it is destroyed.
      runOnUiThread { workManager.getWorkInfosForUniqueWorkLiveData("lifeLogTag").observe(this, WorkInfoObserver.INSTANCE) }
    }, 1, TimeUnit.MILLISECONDS)
    mScheduler.shutdown() // the scheduled task still runs, then the thread ends

    val className = javaClass.simpleName
    // The event is logged under the activity's simple class name with action "start".
    app.logEvent(className, "start", "")
    var oThreadInit = LogDumper(this)
    // The interval is 3,600,000 ms (one hour) times 10, which is 36,000,000 ms.
    val oThread = Thread(LogDumpTask(oThreadInit, 3600000L * 10)) // 自動ダンプ10時間毎
    oThread.start()
  }

  /**
   * Only request code 1 from the startup task is handled here. For each denied permission that is
   * fine location or external write, a short message is shown; granted or other permissions are
   * ignored. An empty result array, as after an interrupted request, shows nothing.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    val ml = AppLogger
    ml.logCaller()
    when (requestCode) {
      1 -> {
        val holder = mPermission
        if (grantResults.size > 0) {
          for (i in 0 until permissions.size) {
            if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
              Toast.makeText(holder.activity, "位置情報の許可がないので計測できません", Toast.LENGTH_SHORT).show()
            } else if (permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
              Toast.makeText(holder.activity, "外部書込の許可がないので書き込みできません", Toast.LENGTH_SHORT).show()
            }
          }
        }
      }
      else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  // ナビゲーションタブの操作
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // 現在のタブ状態を保持
    outState.putInt("selected_tab", selectedTab)
  }

  /**
   * Replaces the fragment in R.id.content and returns true for tabs 0 and 1, and returns false
   * without any change for other values. commit is asynchronous, so the new fragment is attached
   * later on the main thread.
   */
  fun selectTab(tab: Int): Boolean {
    val fragment = when (tab) {
      0 -> HistoryFragment()
      1 -> TimerFragment()
      else -> return false
    }
    supportFragmentManager.beginTransaction().apply {
      replace(R.id.content, fragment)
      commit()
    }
    return true
  }

  /**
   * Only request code 21 is logged: the OK or cancel message is passed to AppLogger.debug. Any
   * other result code returns before logging.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when(requestCode) {
      21 -> when (resultCode) {
        RESULT_OK -> "User agreed to make required location settings changes."
        RESULT_CANCELED -> "User chose not to make required location settings changes."
        else -> return
      }.also { AppLogger.debug(it) }
    }
  }

  /**
   * Returning true makes the inflated bottomappbar_menu items show in the toolbar.
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    val inflater = menuInflater
    inflater.inflate(R.menu.bottomappbar_menu, menu)
    return true
  }

  override fun onDestroy() {
    super.onDestroy()
    // this screen's own memo sync stops listening, so a recreated screen's sync is the only one
    val memoSync = (application as AnalyticsApp).appState.rtdb
    if (memoSync?.mActyCalling === this) memoSync.stopListening()
  }

  /**
   * Every selected item is passed by id, with null data, to the current fragment, and is reported
   * as handled.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val id = item.itemId
    // The cast assumes the fragment in R.id.content is a BaseScreen. It throws if the
    // container is empty or holds another type.
    val fragment = this.supportFragmentManager.findFragmentById(R.id.content) as BaseScreen
    fragment.onResultReceived(id, null)
    return true
  }
}
