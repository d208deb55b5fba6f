/*
 * Shows the points of one or more history records on a map and lets the user step between the
 * markers, make a new record from a run of nearby markers, and retitle the map. onCreate reads the
 * preferences and the record ids. onResume gets the map once and then calls DataLoader.perform.
 * That method has PointList load, sort and thin the points, adds one marker per point and links
 * them with lines. When the title has been edited, onDestroy writes the loaded points back into
 * the notes of the records.
 */
package com.brasavo.lifelog.history

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import com.brasavo.lifelog.R
import com.brasavo.lifelog.app.AnalyticsApp
import com.brasavo.lifelog.service.HistoryGeoService

import app.logging.AppLogger as AppLog
import app.logging.AppUtilsKt
import app.history.HistoryStore
import app.history.ui.HistoryExchange
import app.core.common.history.InfoWindowMenuListener
import app.history2.HistoryEntry

import java.text.ParseException
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.regex.Pattern

/**
 * 履歴地図表示画面（グループ単位）
 */
class HistoryMapGrpFragment : AppCompatActivity() {

	// すべてのマーカを表示するか[BOOL]
	@JvmField var cameraAll = false

	// 同じ場所が続くときの距離閾値(m)
	private var skipDistance: Int = 0

	// 履歴 DB アクセス
	private lateinit var mDBAdapter: HistoryStore

	// 地図の編集有無
	@JvmField var modified = false

	// 履歴ID
	private val dbIds = ArrayList<Int>()

	// タイトル
	private var note = ""

	/**
	 * Set by perform and read later by CameraBoundsTask. It holds either the box around every
	 * drawn point or just the last point.
	 */
	@JvmField var bounds: LatLngBounds? = null

	/**
	 * Stays null until getMapAsync delivers the map, so perform and the camera code run only after
	 * that.
	 */
	@JvmField var map: GoogleMap? = null

	// 共有データ
	private lateinit var mPrefs: SharedPreferences

	/**
	 * When true, perform also runs the three-point check, compact(Boolean), which drops points
	 * where the path doubles back.
	 */
	private var skipWrongLine:Boolean = false

  /**
   * Holds the points for the whole screen. items is replaced as points are dropped, while allItems
   * keeps the full set for writing back.
   */
  var points = PointList()
  inner class PointList {
    var items: MutableList<PointEntry> = mutableListOf()
    // Every point as loaded, before sorting and compacting; the detail is written back from these.
    var allItems: List<PointEntry> = listOf()
    val newlinePattern = Pattern.compile("\n")
    val commaPattern = Pattern.compile(",")

    inner class PointEntry {
      // Hour and minute as one number, hour*100 + minute*10/6, so 09:30 becomes 950. The sort
      // orders points by this value.
      var time:Int = -1
      var marker:Marker? = null
      var options: MarkerOptions? = null
      // True for points from records that are not type 5. onDestroy skips these, and they keep
      // dbId -1.
      var isRecord:Boolean = false
      var enabled: Boolean = true
      var dbId: Int = -1
    }
    // The index is a position in items. The marker is null if the map was not ready when markers
    // were placed.
    fun getMarker(iID:Int):Marker?{
      return items[iID].marker
    }
    fun size():Int{
      return items.size
    }

    // Returns false only when no ids are known. Otherwise it rebuilds items from every record,
    // even if none of them gives a point.
    fun load():Boolean{
      val dbIds:ArrayList<Int>  = this@HistoryMapGrpFragment.dbIds
      val log = AppLog
      if(dbIds.size == 0){
        log.debug("_DB_IDs zero")
        return false
      }

      items.clear()
      val it = dbIds.iterator()
      while (it.hasNext()) {
        val dbId = it.next()
        val entry: HistoryEntry = mDBAdapter.query.getItem(dbId)

        val v = this@PointList

        log.info("")

        // 種別5: 改行区切りの地点データ(タイトル行と「時刻 緯度,経度[,ラベル]」の行)
        if (entry.type ==5) {
          val szStrings: Array<String> = v.newlinePattern.split(entry.note)
          for (szBuff in szStrings) {
            // A line with no comma is not a point. The first line of the whole note becomes the
            // map title, but only while the title is still empty.
            if (!szBuff.contains(",")) {
              if( 0==this@HistoryMapGrpFragment.note.length) {
                this@HistoryMapGrpFragment.note = szStrings[0]
              }
              continue
            }

            val szData: Array<String>  = v.commaPattern.split(szBuff)
            val szTitle = szData[0]
            var szBuf2 = szTitle
            val time: Int
            var pText = ""
            val latLng: LatLng
            try {
              // The title is the first 7 characters of the line, and everything from position 8
              // onward in the first comma field is the latitude. A line shorter than 7 characters
              // or with a bad time ends the entry like a malformed coordinate.
              szBuf2 = szTitle.substring(0,7)
              // Characters 1–2 are read as the hour and 4–5 as the minute. For example, 09 and 30
              // give 900 + 30*10/6 = 950.
              time = Integer.valueOf(szBuf2.substring(1, 3))*100 + Integer.valueOf(szBuf2.substring(4, 6))*10/6
              latLng = LatLng(java.lang.Double.valueOf(szData[0].substring(8)), java.lang.Double.valueOf(szData[1]))
              // Only the last field after latitude and longitude is kept as the label, so "…,a,b"
              // gives the label b.
              var i = 2
              while (i<szData.size) {
                pText = szData[i++]
              }
            } catch (e: Exception) {
              log.error("@@=$szBuff/$szBuf2")
              e.printStackTrace()
              break
            }

            val pD = PointEntry()
            pD.time = time
            val wM = MarkerOptions()
            wM.position(latLng)                     //Set the position for this marker.
            wM.title(szBuf2)                             //Setting the title for the marker.
            wM.snippet(pText)                          //Setting the snippet for the marker.
            // Points with a label get an azure marker, so they stand out from plain points.
            if (pText.isNotEmpty()) {
              wM.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
            }
            pD.options = wM
            pD.isRecord = false
            pD.dbId = dbId
            v.items.add(pD)
          } // for

        } else {
          // Other record types store "lat,lng" or "lat,lng,x" in place. A third field is added to
          // the title as "/x". A bad number skips the record without any message.
          val szData = entry.place.split(",")
          if (szData.size >= 2) {
            try {
              val latLng = LatLng(java.lang.Double.valueOf(szData[0]), java.lang.Double.valueOf(szData[1]))
              val time = entry.timeStart
              if (time != -1L) {
                val szTitle = AppUtilsKt.timeFormat.format(time)
                var szSample = ""
                if (szData.size == 3) {
                  szSample = "/" + szData[2]
                }

                val pD = PointEntry()
                // Reads characters 0–1 and 3–4 of the formatted start time as hour and minute,
                // using the same encoding as for type-5 lines.
                pD.time = Integer.valueOf(szTitle.substring(0, 2))*100 +
                    Integer.valueOf(szTitle.substring(3, 5))*10/6
                val wM = MarkerOptions()
                wM.position(latLng)                         //Set the position for this marker.
                wM.title(szTitle + szSample)                          //Setting the title for the marker.
                wM.snippet(entry.note)                     //Setting the snippet for the marker.
                pD.options = wM
                pD.isRecord = true

                v.items.add(pD)
              }
            } catch (e: NumberFormatException) {
            }
          }
        }
      }

      allItems = items.toList()
      return true
    }

    // 時刻で並べ替える
    fun sort() {
      // Sorts in descending order, so index 0 holds the latest time and later indexes go back in
      // time.
      Collections.sort<PointEntry>(this@HistoryMapGrpFragment.points.items, Comparator{ a, b -> b.time.compareTo(a.time)})
    }

    // 同じ場所が続くばあい、間のマーカーを除外する(距離閾値m)
    fun compact(thresholdDistance: Int) {
      val v = this
      val th = thresholdDistance
      val log = AppLog

      log.info("size=" + v.items.size)
      if (th <= 0 || v.items.size == 0) {
        return
      }

      // The first point is always kept, and every later point is compared with the last point that
      // was kept.
      var lastLatLng: LatLng? = v.items[0].options!!.position

      var i = 0
      for (pD in v.items) {
        if (0 != i) {

          val latLng = pD.options!!.position

          var iDistance = 10000
          if (lastLatLng != null && latLng != null) {
            var dDiff = latLng.latitude - lastLatLng.latitude
            if (dDiff < 0) {
              dDiff = 0 - dDiff
            }
            var dDiff2 = latLng.longitude - lastLatLng.longitude
            if (dDiff2 < 0) {
              dDiff2 = 0 - dDiff2
            }
            // Adds the absolute degree differences and multiplies by 140000. For example, 0.0001 +
            // 0.0001 gives 28 m, which is below the default threshold of 30, so that point is
            // dropped.
            iDistance = ((dDiff + dDiff2) * 140000).toInt()   // 緯度経度差の合計から概算距離[m]を求める
            log.debug("iDistance=$iDistance")
          }

          if (iDistance < th) {
            val szBuffs = (pD.options?.title ?: "").split("\n")
            val szBuf = pD.options?.snippet ?: ""
            // A point with a label or a multi-line title is kept even when it is close to the
            // previous one. lastLatLng does not move on a drop, so a slow drift is measured from
            // the same kept point.
            if (szBuffs.size <= 1 && szBuf.isEmpty()) {

              //削除マーク
              v.items.get(i).enabled = false

              i++
              continue
            }
          }
          lastLatLng = latLng
        }//0
        i++
      }

      // 新しい配列を作る
      val pNewArray = mutableListOf<PointEntry>()
      for (pD in v.items) {
        if( pD.enabled ) {
          pNewArray.add(pD)
        }
      }

      log.info("mArray size old = ${v.items.size}, new = ${pNewArray.size}")
      v.items = pNewArray
    }
    // Only marks points as disabled. perform then removes them from items, and the check runs only
    // with more than three points.
    fun compact(bActive:Boolean) {
      val v = this
      val log = AppLog

      log.info("size="+v.items.size)
      if( bActive && v.items.size > 3) {
        var i = 1
        var count = 0
        var iNext = 2
        // Slides a window over three points (first, middle, next). i is the index in items of the
        // middle point.
        var pDataBuff = mutableListOf<PointEntry>(v.items.get(0), v.items.get(1), v.items.get(2))
        do {
          log.debug("id - (0):${count},(1):${i},(2):${iNext}")
          val ll = pDataBuff.map{it.options!!.position}
          val ll0 = ll.map{it -> it.latitude}
          val ll1 = ll.map{it -> it.longitude}
          val id = pDataBuff.map{it.time}

          val diffLatDeg = listOf(ll0[1]-ll0[0], ll0[2]-ll0[1], ll0[2]-ll0[0])
          val diffLngDeg = listOf(ll1[1]-ll1[0], ll1[2]-ll1[1], ll1[2]-ll1[0])
          val diffIds = listOf(id[1]-id[0], id[2]-id[1], id[2]-id[0])
          // Each leg weights the longitude difference by 100 more than the latitude difference.
          val tan = listOf(
            Math.abs(diffLatDeg[0])+Math.abs(diffLngDeg[0])*100,
            Math.abs(diffLatDeg[1])+Math.abs(diffLngDeg[1])*100,
            Math.abs(diffLatDeg[2])+Math.abs(diffLngDeg[2])*100)

          // Each segment is divided by its own time difference. Equal times make a divisor
          // zero, and the resulting Infinity or NaN then decides the test below.
          val tanOnUnit = listOf(tan[0]/diffIds[0], tan[1]/diffIds[1], tan[2]/diffIds[2])
          // Compares the movement per time unit of the two legs through the middle point with the
          // direct leg. Evenly spaced points on a straight line give 2, so the middle point is
          // kept. Large detours, or the Infinity or NaN that equal times produce, reach 10 or
          // more, and the middle point is dropped.
          val tan0Plus1 = ((tanOnUnit[0]+tanOnUnit[1])/tanOnUnit[2]).toInt()
          val dDiff = diffLatDeg[2]+diffLngDeg[2]
          if( dDiff != 0.0 && tan0Plus1 < 10 ) {
            // The middle point is kept, so it becomes the first point of the next window (count
            // 1). The old third point becomes the new middle.
            i = iNext
            count = 1
          }else{
            v.items[i].enabled = false
            log.debug("out id=${i}, title=${pDataBuff[1].options!!.title}")
            // 除外後は3番目の地点が中央になる
            i = iNext
            // The dropped point leaves the window, so the old first point stays as the anchor for
            // the next check.
            count = 0
          }
          iNext++
          // The window that ends at the last point is the last one checked.
          if (iNext >= v.items.size) break
          // Builds the next window from the chosen anchor, the old third point and the next point
          // in items.
          pDataBuff = mutableListOf<PointEntry>(pDataBuff[count], pDataBuff[2], v.items[iNext])
        } while(true)
      }
    }
  }

  /**
   * Joins a date and a time and parses them with minuteFormat. Returns epoch milliseconds, or -1
   * for an empty time or a parse failure.
   */
  fun parseDateTime(szDate:String, szTime:String):Long{
    if(szTime.isNotEmpty()){
      try {
        val datetime: Date = AppUtilsKt.minuteFormat.parse("$szDate $szTime")
        val time = datetime.getTime()
        return time
      } catch (e: ParseException) {
        e.printStackTrace()
      }
    }
    return -1
  }

  var markerNavigator = MarkerNavigator()
  inner class MarkerNavigator() {
    var currentMarker: Marker? = null;

    // Finds currentMarker by id in items, then steps to the previous index (bDec) or the next one.
    // It skips null markers and stops at either end. A found neighbor becomes currentMarker.
    fun seekMarker(bDec:Boolean): Boolean {

      val marker: Marker? = currentMarker
      val log = AppLog

      if (marker == null) {
        return false
      }

      log.debug("#1")

      val szCurId = marker.id

      val iSize = this@HistoryMapGrpFragment.points.size()
      log.debug("szCurId=$szCurId, iSize=$iSize")
      var found: Marker? = null
      var pMarker: Marker? = null
      var iID: Int = 0
      while (iID < iSize) {

        pMarker = this@HistoryMapGrpFragment.points.getMarker(iID)
        if (pMarker == null) {
          log.debug("marker == null")
        } else {
          val szID = pMarker.id
          if (szCurId != szID) {
            ++iID
            continue
          }

          log.debug("szID = $szID")
          while (true) {
            if (bDec) {
              --iID
            } else {
              ++iID
            }

            log.debug("iID = $iID")
            if (iID < 0 || iSize - 1 < iID) {
              log.debug("out of range")
              break
            } else {

              val nextMarker = this@HistoryMapGrpFragment.points.getMarker(iID)

              if (nextMarker == null) {
                log.debug("maker == null")
              } else {
                currentMarker = nextMarker
                found = nextMarker
                break
              }
            }
          }// while

          // If no neighbor is found, found is still null, so the method returns false and
          // currentMarker stays the same.
          pMarker = found
          break
        }
        ++iID
      }

      log.debug("end")

      return pMarker != null
    }
  }

  private var loader = DataLoader()
  inner class DataLoader{
    @JvmField val fragment = this@HistoryMapGrpFragment
    // Needs the map to be set, because it is called from the map-ready callback. The steps must
    // run in order: load, sort by time, then the distance thinning before the detour check.
    fun perform() {
      if (!points.load()) {
        return
      }
      points.sort()

      points.compact(skipDistance)  //同じ場所が続く場合、間のマーカーを除外する
      points.compact(skipWrongLine)  //不自然な折り返しの地点を除外する

      // マーカーを設定する
      val pNewArray = mutableListOf<PointList.PointEntry>()
      for (pD in points.items) {
        if( pD.enabled ) {
          pNewArray.add(pD)
        }
      }
      points.items = pNewArray

      for ((i, pD) in points.items.withIndex() ) {
        val mMap = map
        if( null != mMap ) {
          // 1つマーカーを追加して，Marker オブジェクトを取得する．
          points.items[i].marker = mMap.addMarker(pD.options!!)
        }else{
          points.items[i].marker = null
        }
      }

      val v = points
      val log = AppLog

      log.info("")
      val iSize:Int = v.size()
      if( 0<iSize ) {
        val markerL = v.getMarker(0)
        var pOrg = markerL!!.position

        // Starts the bounds at the first point and extends them with every point a line is drawn
        // to.
        var latLngBounds = LatLngBounds(pOrg, pOrg)//表示サイズ
        log.info("@1")

        val minDispCount = 5 //線の最小幅
        val maskDispCount = 15	//線の最大幅
        var iLast = 0
        var i = 0
        while(true) {
          if( ++i >= iSize ) {
            break;
          }

          val pD1 = v.items[i]
          if( !pD1.enabled ) {
            continue
          }
          val markerE = pD1.marker
          val pD2 = markerE!!.position

          // Width and red level grow with the index. With 10 points, i=1 gives width 3, raised to
          // 5, and red 51. i=9 gives width 15 and red 255.
          var dispCount = (i+1)*maskDispCount/iSize
          if( dispCount < minDispCount ) {
            dispCount = minDispCount
          }

          val opts0 = PolylineOptions()
          opts0.add(pOrg, pD2)
          opts0.geodesic(true)
          opts0.color(Color.rgb(255*(i+1)/iSize, 0, 0))
          opts0.width(dispCount.toFloat())
          map!!.addPolyline(opts0)

          //ここまでの範囲を更新
          latLngBounds = latLngBounds.including(pD2)

          pOrg = pD2
          iLast = i
        }

        // Navigation starts from the last drawn point, which is the one with the earliest time
        // after the sort.
        markerNavigator.currentMarker = v.getMarker(iLast)

        val update = CameraUpdateFactory.newLatLngZoom(pOrg, 4f)
        map!!.moveCamera(update)

        // With three or more points and the "camera all" setting on, the camera fits every point.
        // Otherwise it shows only the last point.
        if (cameraAll && 2 < iSize) {
          bounds = latLngBounds
        } else {
          bounds = LatLngBounds(pOrg, pOrg)// 注視点のみ表示
        }

        //バウンズを設定する
        val mapFragment = supportFragmentManager.findFragmentById(R.id.fragment1) as SupportMapFragment
        val view = mapFragment.view
        // Posted to the map view so the bounds are applied after layout, because fitting a box to
        // the map's size needs a laid-out map.
        view!!.post(CameraBoundsTask())        //ビューの準備ができてからバウンズを設定する
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val appContext = applicationContext

    val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

    mPrefs = prefs

    mDBAdapter = HistoryStore(appContext)

    val SKIP_WRONG_LINE_KEY = "trace_map_skip_wrong_line"
    skipWrongLine = prefs.getBoolean(SKIP_WRONG_LINE_KEY, true)

    val IS_INCLUDE_SCREEN_ON_KEY = "trace_map_graph_include_screen_on"
    val mBIncludeScreenON = prefs.getBoolean(IS_INCLUDE_SCREEN_ON_KEY, false)

    val CAMERA_ALL_KEY = "trace_map_camera_all"
    cameraAll = prefs.getBoolean(CAMERA_ALL_KEY, false)

    val SKIP_DISTANCE_KEY = "trace_map_skip_same_location_dist"
    // The distance threshold is stored as a string in meters. The default is 30.
    val szSkipDistance = prefs.getString(SKIP_DISTANCE_KEY, "30") as String
    skipDistance = Integer.parseInt(szSkipDistance)

    setContentView(R.layout.history_mapgrp_fragment)

    // Set up Toolbar
    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    toolbar.setNavigationIcon(R.mipmap.ic_launcher_alarmclock)
    toolbar.inflateMenu(R.menu.map_menu)
    toolbar.setNavigationOnClickListener({ finish() })
    toolbar.setOnMenuItemClickListener { item ->
      onOptionsItemSelected(item)
      true
    }
    AppLog.info("")

    val pref = mPrefs
    // The ids come from a one-time JSON hand-off in shared preferences. They are cleared at once,
    // so a later recreation uses the saved state instead.
    if ( pref.getBoolean("pref_exchange", false)) {
      val gson = Gson()

      // The exchange data is used once and then removed; a recreated activity takes the ids from
      // its saved state instead.
      val items = gson.fromJson(pref.getString("HistoryExchange", ""), HistoryExchange::class.java)
      dbIds.clear()
      dbIds.addAll(items.ids)

      val e = pref.edit()
      e.remove("pref_exchange")
      e.remove("pref_db_id")
      e.remove("HistoryExchange")
      e.apply()
    } else if (savedInstanceState != null) {
      dbIds.addAll(savedInstanceState.getIntegerArrayList("history_map_db_ids") ?: arrayListOf())
    }

    val application = application as AnalyticsApp
    application.logEvent(HistoryMapGrpFragment::class.java.simpleName, "start", "")
  }
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Keeps the record ids across recreation. The points themselves are rebuilt from the store.
    outState.putIntegerArrayList("history_map_db_ids", dbIds)
  }

  override fun onDestroy() {
    val bModified = modified
    // The detail is written back only after a title edit, and only to type 5 records whose status
    // is 1, each with its own points.
    if (bModified == true) {
      val v = this@HistoryMapGrpFragment.points
      val log = AppLog

      // 各地点を「タイトル-緯度,経度[,ラベル]」の行に、記録ごとにまとめる
      val szMap = HashMap<Int, String>()
      val iSize = v.allItems.size
      val s2m = if (iSize<= 0) "No Record" else {
        val szBuffs = v.newlinePattern
        run {
          var iID = -1
          while (true) {
            ++iID
            if (iID >= iSize) {
              break
            }
            val pD = v.allItems[iID]
            if (pD.isRecord) {
              continue
            }

            val pM = pD.options

            //一括タイトルの作成
            val latLng = pM!!.position
            // The "-" fills position 7 after the 7-character title, so load reads the latitude
            // again from position 8.
            var szBuff = pM.title + "-" + latLng.latitude + "," + latLng.longitude
            // Prefers the snippet of the live marker and falls back to the options. Only the first
            // line of the label is written.
            val szLabelTitle = pD.marker?.snippet ?: pM.snippet
            if (null != szLabelTitle) {
              val szLabels = szBuffs.split(szLabelTitle)
              szBuff += if (0 < szLabels.size) "," + szLabels[0] else ""
            }
            // Lines are grouped by source record. Points removed by compaction are still written,
            // because allItems is used.
            szMap[pD.dbId] = (szMap[pD.dbId] ?: "") + szBuff + "\n"
          }//for
        }

        // DBに登録する
        val iSize = dbIds.size
        var iID = -1
        while (true) {
          ++iID
          if (iID < iSize) {
            val iDbId = dbIds[iID]
            val pActive = mDBAdapter.query.getItem(iDbId)
            if (1 == pActive.activityType1 && 5 == pActive.type) {
              log.info("update: id=" + iDbId)
              // The new note is the title followed by that record's point lines. For example, the
              // title "Trip" plus one point gives "Trip\n<title>-<lat>,<lng>[,label]\n".
              pActive.setNote(note + "\n" + (szMap[iDbId] ?: ""))
              mDBAdapter.updateItem(pActive, iDbId)
            }
          } else {
            break
          }
        }

        "success update map"
      }
      log.debug(s2m)
    }//if

    super.onDestroy()
  }

  override fun onOptionsItemSelected(item: MenuItem):Boolean {
    val id = item.itemId
    when (id) {
      // Respond to the action bar's Up/Home button
      android.R.id.home -> {
        finish()
        return true
      }

      R.id.menu_map_camera_all -> {
        val CAMERA_ALL_KEY = "trace_map_camera_all"

        // Flips the stored setting. The new value affects only the bounds that the next perform
        // computes.
        cameraAll = !mPrefs.getBoolean(CAMERA_ALL_KEY, false)

        val e = mPrefs.edit()
        e.putBoolean(CAMERA_ALL_KEY, cameraAll)
        e.apply()
      }

      // Clearing the flag stops onDestroy from writing the points back.
      R.id.menu_map_reset_modify -> modified = false

      R.id.menu_map_marker_prev, R.id.menu_map_marker_next -> {
        val bNext = id == R.id.menu_map_marker_next

        // "Previous" steps toward lower indexes, which hold later times. "Next" steps toward
        // earlier times.
        val bActive = this.markerNavigator.seekMarker(!bNext)
        if( bActive ) {
          //マーカーの位置に移動
          val position = markerNavigator.currentMarker!!.position
          val update = CameraUpdateFactory.newLatLng(position)
          map!!.animateCamera(update)
          markerNavigator.currentMarker!!.showInfoWindow()
          invalidateOptionsMenu()
        }else{
          invalidateOptionsMenu()
          return true
        }
      }
      R.id.menu_map_set_title -> {
        AppLog.logCaller()
        val builder = AlertDialog.Builder(this,R.style.AwesomeDialogTheme)
        builder.setTitle("Enter Map Title")

        val layoutInflater = LayoutInflater.from(this)
        val g_view = layoutInflater.inflate(R.layout.history_map_editor, null)
        // mEdtNote must be assigned before the dialog is shown, because TitleSetListener reads it
        // when the dialog is confirmed.
        mEdtNote = g_view.findViewById<View>(R.id.etNote) as EditText
        builder.setView(g_view)
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        builder.setPositiveButton("Set", TitleSetListener())

        mEdtNote.setText(note)
        builder.show()
      }
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onPrepareOptionsMenu(menu: Menu?):Boolean {
    if (menu == null) {
      return false
    }

    // Reads the number in the current marker's id. A failure to parse leaves it at 0.
    if( null != markerNavigator.currentMarker ) {
      var iID = 0
      try {
        val szBuff = markerNavigator.currentMarker!!.id
        val szID = szBuff.substring(1)
        iID = Integer.valueOf(szID)!!
      } catch (e: Exception) {
      }
      val iLastId = points.size() - 1
    }

    return true
  }

  override fun onResume() {
    super.onResume()
    AppLog.info("")

    // getMapAsync runs only once. A later resume keeps the markers already drawn.
    if (map != null) {
      // 地図は一度だけ初期化する
      return
    }

    val mapFragment = supportFragmentManager.findFragmentById(R.id.fragment1) as SupportMapFragment

    mapFragment.getMapAsync(OnMapReadyCallback { googleMap ->
      map = googleMap
      // Returning false keeps the map's default marker-click behavior in addition to the popup
      // menu.
      googleMap.setOnMarkerClickListener { marker ->
        markerNavigator.currentMarker = marker
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showPopupMenu(toolbar)
        false
      }
      googleMap.setOnInfoWindowClickListener { marker ->
        markerNavigator.currentMarker = marker
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showPopupMenu(toolbar)
      }

      // Runs inside the callback, so map is already set when perform adds markers and lines.
      loader.perform()

      // Check permissions before changing the myLocation layer
      val context = this@HistoryMapGrpFragment.applicationContext
      // The my-location layer is changed only when a location permission is granted, because
      // changing it without permission throws.
      if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
        map!!.isMyLocationEnabled = false
      }

      val uiSettings = map!!.uiSettings
      uiSettings.isZoomControlsEnabled = true
      uiSettings.isMapToolbarEnabled = false
    })
  }

  // 情報ウィンドウ用のメニューを表示する
  private fun showPopupMenu(view: View) {
    // Anchored to the toolbar. The menu choices go to InfoWindowMenuListener with this activity.
    val menu = PopupMenu(this, view)
    menu.menuInflater.inflate(R.menu.map_infowindow_menu, menu.menu)
    menu.show()
    menu.setOnMenuItemClickListener(InfoWindowMenuListener(this))
  }

  // 近い地点が続く範囲をまとめて1件の記録を作成する
  fun makeRecord(marker: Marker) {
    val log = AppLog
    log.logCaller()
    val position = marker.position
    var lastMarker = marker
    while (markerNavigator.seekMarker(true)) {
      val nextMarker = markerNavigator.currentMarker!!
      val nextPosition = nextMarker.position
      var dLat = position.latitude - nextPosition.latitude
      // Makes both differences non-negative, whichever point is further north or east.
      if (!(dLat > 0)) {
        dLat = nextPosition.latitude - position.latitude
      }
      var dLng = position.longitude - nextPosition.longitude
      if (!(dLng > 0)) {
        dLng = nextPosition.longitude - position.longitude
      }
      val dDistance = 140000 * (dLat + dLng)
      log.info("iDistance=$dDistance")
      if (dDistance > 1000) {
        break
      }
      lastMarker = nextMarker
    }
    val szTimeNext = lastMarker.title!!
    // seekMarker moved the cursor during the walk, so it is put back on the marker that was
    // picked.
    markerNavigator.currentMarker = marker
    log.logCaller()

    val entry = mDBAdapter.query.getItem(dbIds[0])
    val szDate = AppUtilsKt.dateFormat.format(entry.timeStart)
    val szTime = marker.title!!
    // Removes the first and last characters of the marker titles before parsing them as start and
    // end times. The date comes from the first record's start.
    val szStart = szTime.substring(1, szTime.length - 1)
    // Reuses the loaded entry as a new type-1 record, saved with id 0.
    entry.id = 0
    entry.type = 1
    entry.timeStart = parseDateTime(szDate, szStart)
    entry.timeEnd = parseDateTime(szDate, szTimeNext.substring(1, szTimeNext.length - 1))
    entry.setNote(marker.snippet ?: "")
    val latLng = marker.position
    entry.setPlace(latLng.latitude.toString() + "," + latLng.longitude)
    entry.save(mPrefs, 1)

    val intent = Intent()
    val bundle = Bundle()
    // Starts HistoryGeoService with action 1 and mode 0 once the record has been saved.
    bundle.putInt("history_geo_action_", 1)
    bundle.putInt("history_geo_mode_", 0)
    intent.setClass(this, HistoryGeoService::class.java)
    intent.putExtras(bundle)
    startService(intent)
    log.toast("Make Record", applicationContext)
  }

  override fun onPause() {
    super.onPause()
  }

  override fun onStart() {
    super.onStart()
  }

  override fun onStop() {
    super.onStop()
  }

  lateinit var mEdtNote: EditText
  private inner class TitleSetListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
      val szTooltip = mEdtNote.text.toString()

      // An empty title is ignored. Otherwise the title is stored and the modified flag makes
      // onDestroy write it back.
      if ( 0<szTooltip.length ) {
        modified = true

        note = szTooltip
      }// if
    }//func
  }

  private inner class CameraBoundsTask : Runnable {
    override fun run() {
      val wBounds = this@HistoryMapGrpFragment.bounds
      // A zero-size box (a single point) is shown at zoom 4 instead of being fitted. A real box is
      // fitted with 100 px of padding.
      if (wBounds!!.northeast.latitude != wBounds.southwest.latitude || wBounds.northeast.longitude != wBounds.southwest.longitude) {
        val update = CameraUpdateFactory.newLatLngBounds(wBounds, 100)
        this@HistoryMapGrpFragment.map!!.moveCamera(update)
      } else {
        val update = CameraUpdateFactory.newLatLngZoom(wBounds.northeast, 4f)
        this@HistoryMapGrpFragment.map!!.moveCamera(update)
      }
    }
  }
}
