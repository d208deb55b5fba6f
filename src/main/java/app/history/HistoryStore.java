/*
 * Stores and reads history rows in the history table through one shared HistoryDbHelper. getItem,
 * insertItem, updateItem and getLastNote open the database themselves and close the helper when
 * done, while findItem and queryHistory use the database their caller passes in and leave it open.
 * saveItem links the steps: a start inserts a row and keeps its _id in shared preferences under
 * pref_db_id_location, and a later change or end reloads that row, appends a timestamped note,
 * stamps the end time and writes it back.
 */
package app.history;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import app.history2.HistoryEntry;
import app.logging.AppLogger;
import app.logging.AppUtilsKt;

import com.brasavo.lifelog.R;

@SuppressLint("Registered")
public final class HistoryStore
{
    /**
     * Non-static inner class, so getItem can reach the outer store's getDatabase and closeDb;
     * findItem and queryHistory only touch the database handed to them.
     */
    public final class HistoryQuery{
        //_idで1件取得
        public HistoryEntry getItem( int _id  ) {
            AppLogger log = AppLogger.INSTANCE;

            // Returned on every path, including a failed open or no match, so callers never get
            // null; a miss shows up only as default field values.
            HistoryEntry resultItem = new HistoryEntry();
            SQLiteDatabase objDB;
            String $szArg = "_id= ?";
            Cursor $objCur = null;

            try {
                objDB = getDatabase();
            } catch ( Exception e ) {
                log.errorWith("error getCount:_id=" + _id, e);
                // The helper is closed even when opening failed, before the empty entry is
                // returned.
                closeDb();      // close DB !
                return resultItem;
            }
            try {
                // The id is bound as the single ? argument; since _id is the primary key the
                // cursor holds at most one row.
                $objCur = objDB.query("history", null, $szArg,
                        new String[]{"" + _id}, null, null, null, null);
            } catch ( Exception e ) {
                // A failed query leaves the cursor null, so the next block skips reading and the
                // helper is still closed at the end.
                log.errorWith( "query Error", e);
            }
            try {
                if (($objCur != null) && ($objCur.getCount() != 0)) {
                    String szChk;

                    // Column indexes are looked up once by name before the row loop.
                    int iIdxDB_ID     = $objCur.getColumnIndex("_id");
                    int iIdxType      = $objCur.getColumnIndex("hist_type");
                    int iIdxTimeStt   = $objCur.getColumnIndex("hist_time_stt");
                    int iIdxTimeEnd   = $objCur.getColumnIndex("hist_time_end");
                    int iIdxTimeLng   = $objCur.getColumnIndex("hist_time_lng");
                    int iIdxActivity  = $objCur.getColumnIndex("hist_act");
                    int iIdxTypeGroup = $objCur.getColumnIndex("hist_act_typ1");
                    int iIdxType2     = $objCur.getColumnIndex("hist_act_typ2");
                    int iIdxValue     = $objCur.getColumnIndex("hist_act_val");
                    int iIdxId        = $objCur.getColumnIndex("hist_id");
                    int iIdxPlace     = $objCur.getColumnIndex("hist_place");
                    int iIdxNote      = $objCur.getColumnIndex("hist_note");

                    while ($objCur.moveToNext()) {
                        resultItem.dbId = $objCur.getInt(iIdxDB_ID);
                        // Numeric fields are read with getInt or getLong whatever type is stored,
                        // and SQLite converts the value; only place and note are read as strings.
                        resultItem.type = $objCur.getInt(iIdxType);
                        resultItem.timeStart = $objCur.getLong(iIdxTimeStt);
                        resultItem.timeEnd = $objCur.getLong(iIdxTimeEnd);
                        resultItem.timeLength = $objCur.getInt(iIdxTimeLng);
                        resultItem.activityValue = $objCur.getInt(iIdxValue);
                        resultItem.activity = $objCur.getInt(iIdxActivity);
                        resultItem.activityType1 = $objCur.getInt(iIdxTypeGroup);
                        resultItem.activityType2 = $objCur.getInt(iIdxType2);
                        resultItem.id = $objCur.getInt(iIdxId);

                        szChk = $objCur.getString(iIdxPlace);
                        resultItem.setPlace(szChk);

                        szChk = $objCur.getString(iIdxNote);
                        resultItem.setNote(szChk);
                    }
                }
                if( $objCur != null) $objCur.close();
            } catch (Exception e) {
                log.errorWith("error getCount:_id=" + _id, e);
            }
            // Closing the helper also closes any handle another method got from getDatabase, so
            // getItem must not run while such a handle is still in use; saveItem calls it between
            // its own open and close pairs.
            closeDb();      // close DB !
            return resultItem;
        }
        //指定カラムの値で取得 (該当が複数あれば最後のレコード)
        public HistoryEntry findItem( SQLiteDatabase _mDB, String _szArg, String _szVal) {
            HistoryEntry resultItem = new HistoryEntry();
            Cursor $objCur = null;

            try {
                // _szArg is pasted into the SQL as a column name while _szVal is bound;
                // getLastNote, for example, passes "hist_act" and "9", giving "hist_act= ?" with
                // argument "9".
                $objCur = _mDB.query("history", null, _szArg + "= ?",
                        new String[]{_szVal}, null, null, null, null);

            } catch ( Exception e ) {
                AppLogger.INSTANCE.errorWith( "query Error", e );
            }
            if ($objCur != null) {
                int iCount = 0;
                try {
                    iCount = $objCur.getCount();
                } catch (Exception e) {
                    AppLogger.INSTANCE.errorWith("error getCount:", e);
                }
                if (iCount != 0) {
                    String szChk;

                    int iIdxDB_ID = $objCur.getColumnIndex("_id");
                    int iIdxType = $objCur.getColumnIndex("hist_type");
                    int iIdxTimeStt = $objCur.getColumnIndex("hist_time_stt");
                    int iIdxTimeEnd = $objCur.getColumnIndex("hist_time_end");
                    int iIdxTimeLng = $objCur.getColumnIndex("hist_time_lng");
                    int iIdxActivity = $objCur.getColumnIndex("hist_act");
                    int iIdxTypeGroup = $objCur.getColumnIndex("hist_act_typ1");
                    int iIdxType2 = $objCur.getColumnIndex("hist_act_typ2");
                    int iIdxValue = $objCur.getColumnIndex("hist_act_val");
                    int iIdxId = $objCur.getColumnIndex("hist_id");
                    int iIdxPlace = $objCur.getColumnIndex("hist_place");
                    int iIdxNote = $objCur.getColumnIndex("hist_note");

                    // Each row overwrites resultItem, so the last row in cursor order wins; no
                    // ORDER BY is given, so that order is whatever SQLite returns.
                    while ($objCur.moveToNext()) {
                        resultItem.dbId = $objCur.getInt(iIdxDB_ID);
                        resultItem.type = $objCur.getInt(iIdxType);
                        resultItem.timeStart = $objCur.getLong(iIdxTimeStt);
                        resultItem.timeEnd = $objCur.getLong(iIdxTimeEnd);
                        resultItem.timeLength = $objCur.getInt(iIdxTimeLng);
                        resultItem.activityValue = $objCur.getInt(iIdxValue);
                        resultItem.activity = $objCur.getInt(iIdxActivity);
                        resultItem.activityType1 = $objCur.getInt(iIdxTypeGroup);
                        resultItem.activityType2 = $objCur.getInt(iIdxType2);
                        resultItem.id = $objCur.getInt(iIdxId);

                        szChk = $objCur.getString(iIdxPlace);
                        resultItem.setPlace( szChk);

                        szChk = $objCur.getString(iIdxNote);
                        resultItem.setNote( szChk);
                    }
                }
                // Only the cursor is closed; _mDB stays open for the caller to close.
                $objCur.close();
            }

            return resultItem;
        }
        //表示タイプと条件で履歴を検索する
        public Cursor queryHistory(SQLiteDatabase _mDB, int _ViewType, long iTimeStt, long iTimeEnd, long iAct, long iAct1, long iAct2, String iNote) {
            AppLogger log = AppLogger.INSTANCE;

            // The statement is built as text: the collected conditions are joined as
            // WHERE((c1)AND(c2)...) and ORDER BY hist_time_stt is appended.
            String szQue = "SELECT * FROM history";
            String $sql;
            int count = 0, i;
            // Five slots, the most case 3 can fill.
            String []szWhereArray = {"","","","","" };
            String szWhere = "",
                    szArg = " WHERE(";

            Cursor resultCursor = null;

            log.info( "Param1/2/3=" + iTimeStt + "/" + iTimeEnd +  "/" + iAct+ "/" + iAct1+ "/" + iNote );
            // Only view types 3 and 4 add conditions; any other type selects every row, ordered by
            // start time.
            switch( _ViewType) {
                case 4:
                    // Case 4 always fixes hist_act to 4 and ignores iAct.
                    szWhereArray[count++] = "hist_act=" + 4;
                    if (iAct1 != -1) szWhereArray[count++] = "hist_act_typ1=" + iAct1;
                    if (iAct2 == -1) szWhereArray[count++] = "hist_act_typ2=" + iAct2;
                    for (i = 0; i < count; i++) {
                        // With the conditions hist_act=4 and hist_act_typ1=2, szWhere becomes "
                        // WHERE((hist_act=4)AND(hist_act_typ1=2)".
                        szWhere = szWhere + szArg + "(" + szWhereArray[i]+ ")";
                        szArg = "AND";
                    }
                    szWhere = szWhere + ")";
                    break;

                case 3:
                    //Note のみで絞込み
                    if ((iAct == -1) && (iTimeStt == -1)) {
                        if (iAct2 == -1) szWhereArray[count++] = "hist_act_typ2=" + iAct2;
                        // sqlEscapeString wraps the pattern in single quotes and doubles any
                        // quotes inside it, and the % on both sides makes it a substring match;
                        // iNote must be non-null because length() is called on it.
                        if (iNote.length() > 0) szWhereArray[count++] = "hist_note LIKE " + DatabaseUtils.sqlEscapeString("%" + iNote + "%");
                        for (i = 0; i < count; i++) {
                            szWhere = szWhere + szArg + "(" + szWhereArray[i]+ ")";
                            szArg = "AND";
                        }
                        if (count != 0) szWhere = szWhere + ")";
                        break;
                    }
                    // 活動・時間も含めて絞込み
                    if (iAct != -1) szWhereArray[count++] = "hist_act=" + iAct;
                    if (iAct1 != -1) szWhereArray[count++] = "hist_act_typ1=" + iAct1;
                    if (iAct2 == -1)  szWhereArray[count++] = "hist_act_typ2=" + iAct2;
                    if (iNote.length() > 0) szWhereArray[count++] = "hist_note LIKE " + DatabaseUtils.sqlEscapeString("%" + iNote + "%");
                    // BETWEEN includes both ends: 1000 and 2000 give "hist_time_stt BETWEEN 1000
                    // AND 2000", while an end of -1 gives "hist_time_stt >= 1000".
                    if( iTimeStt != -1) {
                        if ( iTimeEnd != -1)
                            szWhereArray[count++] = "hist_time_stt BETWEEN "+ iTimeStt +" AND "+ iTimeEnd;
                        else
                            szWhereArray[count++] = "hist_time_stt >= " + iTimeStt;
                    }
                    for (i = 0; i < count; i++) {
                        szWhere = szWhere + szArg + "(" + szWhereArray[i]+ ")";
                        szArg = "AND";
                    }
                    szWhere = szWhere + ")";
                    break;

                default:
                    break;
            }

            $sql = szQue + szWhere + " ORDER BY hist_time_stt;";
            log.debug( $sql  );

            try{
                // The argument array is empty because every value is already in the text; the
                // result is null if rawQuery throws, and otherwise the caller must close the
                // cursor and keep _mDB open while reading it.
                resultCursor = _mDB.rawQuery( $sql, new String[]{} );
            } catch ( Exception e) {
                log.errorWith( "error", e);
            }
            return resultCursor;

        }

    };

    /**
     * Keeps pref_db_id_location between saveItem calls, linking a start to its later change or
     * end.
     */
    public SharedPreferences mPrefs;
    /**
     * One helper shared by every method; getDatabase and closeDb both act on it.
     */
    public HistoryDbHelper mDbHelper;
    /**
     * Timer mode labels read from the Diary_timer_mode string array when the store is built.
     */
    public String[] mTimerModes;

    //更新用 query
    public HistoryStore.HistoryQuery query;

    /**
     * Only builds the helper; the database file is first opened by a later getDatabase call.
     */
    public HistoryStore( Context _context) {

        query = new HistoryStore.HistoryQuery();
        mDbHelper = new HistoryDbHelper( _context);
        mPrefs    = PreferenceManager.getDefaultSharedPreferences(_context);
        mTimerModes = _context.getResources().getStringArray( R.array.Diary_timer_mode);

    }

    /**
     * 内容のDB保存
     *
     * @param _objItem HIST_xxxのtypeに対応するクラス　HistoryEntry
     * @param _iMode   保存モード (1:開始 2:変更 3:終了)
     * @param _szNote  追記するメモ
     * @param _iTmpID  更新対象のDB_ID (-1なら保存済みのid_locationを使う)
     * @return dbの主キーID
     */
    public int saveItem(HistoryEntry _objItem, int _iMode, String _szNote, int _iTmpID) {
        // 開始時はinsertしてIDをid_locationに保存し、変更・終了時はそのレコードにメモを追記して更新する

        long iTime = System.currentTimeMillis();
        // One instant serves both the note prefix and the end time.
        String $szTime = AppUtilsKt.bracketTimeFormat.format( iTime );
        long iID;    //insertしたIDを返す

        int iTmpId = _iTmpID;

        switch(_iMode ) {

            case 1:     //開始パターン id_locationを更新して保存
                // A start time of -1 means the current time.
                if( _objItem.timeStart == -1) _objItem.timeStart = iTime;
                if( _objItem.timeEnd == -1) _objItem.timeEnd = -1L;
                iID = this.insertItem( _objItem );
                // insert returns -1 on failure, and that -1 is then stored in preferences and
                // returned.
                iTmpId = (int)iID;

                SharedPreferences.Editor edit = mPrefs.edit();
                // apply writes the preference asynchronously.
                edit.putInt("pref_db_id_location", (int)iID);         //location IDを保存
                edit.apply();

                break;

            case 3:     //終了してDBを更新するパターン
            case 2:     //変更を保存するパターン

                // An id of -1 falls back to the saved start row; if none was saved, nothing is
                // updated and -1 is returned.
                if( iTmpId == -1) iTmpId = mPrefs.getInt( "pref_db_id_location", -1);
                if( iTmpId != -1) {
                    // The stored row is reloaded, so modes 2 and 3 ignore _objItem's contents.
                    HistoryEntry fullItem = query.getItem( iTmpId );
                    // The new text is appended after a line break, as the existing note, then a
                    // newline, $szTime, then _szNote.
                    fullItem.setNote( fullItem.note + "\n" + $szTime + _szNote);
                    fullItem.timeEnd = iTime;   //終了時間を更新して保存
                    // No flag is passed, so updateItem uses flag 0.
                    updateItem( fullItem, iTmpId);

                } else {
                    AppLogger.INSTANCE.info( "iDB_ID / objItem == -1");
                }
                if (iTmpId != -1) {
                    // Only an end clears the saved id, so that the next change without an id finds
                    // no row; a change keeps it.
                    if( _iMode == 3) {
                        //id_locationの未保存の記録IDを消す
                        SharedPreferences.Editor mEdit = mPrefs.edit();
                        mEdit.putInt("pref_db_id_location", -1);
                        mEdit.apply();

                    }
                }
                break;

            // Other modes touch neither the database nor the preferences and return _iTmpID
            // unchanged.
            default:
                // none
                break;
        }

        return iTmpId;

    }
    //hist_act=9 のレコードのNoteを参照する
    public  String getLastNote() {

        HistoryEntry objItem;
        String $szNote = "";
        SQLiteDatabase mDb;

        try {
            mDb = getDatabase();
            // findItem leaves the database open, so the finally block closes it.
            objItem = query.findItem(mDb, "hist_act", String.valueOf(9));

            // With no hist_act 9 row this is the note of a freshly built HistoryEntry.
            $szNote = objItem.note;
        } catch (SQLiteAbortException e) {
            AppLogger.INSTANCE.errorWith( "error", e );
        } finally {
            closeDb();

        }
        return $szNote;
    }

    /**
     * レコードを1件insertする
     *
     * @param _obj HIST_xxxのtypeに対応するクラス　HistoryEntry()
     * @return dbの主キーID (失敗時は-1)
     */
    public long insertItem( HistoryEntry _obj  ) {
        AppLogger log = AppLogger.INSTANCE;
        SQLiteDatabase mDb;
        ContentValues objData;
        long iID;

        log.logCaller();

        // Values are built before the database is opened.
        objData = _obj.toContentValues();
        try {
            //insert実行
            mDb = getDatabase();
            // Returns the new row's _id, or -1 if the insert fails.
            iID = mDb.insert("history", null, objData);

        } catch ( SQLiteAbortException e) {
            log.errorWith( "error", e);
            iID = -1;
        } finally {
            // Closed after every call, whether the insert succeeded or not.
            closeDb();      // 毎回callする
        }
        return iID;
    }

    /**
     * 該当DB_IDのレコードを mDb.update()する
     * @param _obj 更新内容
     * @param iID 更新対象のDB_ID
     * @param _opt 先頭の値をフラグとして toContentValues に渡す
     * @return 更新した行数
     */
    public long updateItem(HistoryEntry _obj, int iID, int... _opt) {
        // ＞ HistoryObj $_obj
        // ＞ Int 更新に使うiDB_ID
        // ＞ INT 下位フラグefBit1
        SQLiteDatabase mDb;
        // Only the first optional value is used; updateItem(e, 12) passes flag 0, while
        // updateItem(e, 12, 1) passes 1.
        int efBit = (_opt.length == 0) ? 0 : _opt[0];
        ContentValues objData;
        int iIDRet = 0;

        String $szArg = "_id= ?";
        String[] $szArgs = {"" + iID};

        objData = _obj.toContentValues(efBit);
        try {
            mDb = getDatabase();
            // The row count is 0 or 1 because _id is the primary key; any exception leaves it at
            // 0.
            iIDRet = mDb.update("history", objData, $szArg, $szArgs);

        } catch (Exception e) {
            AppLogger.INSTANCE.errorWith( "error", e);
        } finally {
            closeDb();
        }

        return iIDRet;

    }

    public SQLiteDatabase getDatabase() {
        // The first call opens the file, creating or upgrading the table through HistoryDbHelper,
        // and later calls reuse the open handle until closeDb.
        return mDbHelper.getWritableDatabase();
    }

    public void closeDb() {
        // Closes the shared database, so any handle a caller got from getDatabase is no longer
        // usable.
        mDbHelper.close();
    }
}
