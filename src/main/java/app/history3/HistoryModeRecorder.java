/*
 * Keeps track of the database record used for the on-trace recording mode (mode 5) and switches it
 * on or off for today. resolveDbId reads the record remembered in lastDbId and drops it if it
 * started before today. When turning on without a current record, it reuses the first history row
 * for today or creates a new one. It then saves a changed id to preferences and reports whether
 * recording flipped between having no record and having one.
 */
package app.history3;

import android.database.Cursor;

import com.brasavo.lifelog.service.HistoryGeoService;

import app.logging.AppLogger;
import app.logging.AppUtilsKt;
import app.history.HistoryStore;
import app.history2.HistoryEntry;

//
// handles the recording mode, e.g. on-trace
//
public final class HistoryModeRecorder {

    // DB_IDs
    public int lastDbId;
    public int pendingDbId;
    public boolean recording;
    /**
     * Supplies the database adapter, the command object that creates records, and the preferences
     * used by resolveDbId.
     */
    public final HistoryGeoService geoService;

    public HistoryModeRecorder(HistoryGeoService parent) {
        geoService = parent;
        lastDbId = -1;
        pendingDbId = -1;
        return;
    }

    // for now just manage on trace
    public final boolean resolveDbId(int _iMode, boolean _bOn) {
        AppLogger.INSTANCE.info("_iMode="+_iMode+",_bOn="+_bOn);
        // only the on-trace mode (5) is handled
        if (_iMode != 5) {
            return false;
        }
        // lastDbId starts at -1, meaning no record; this value is also the one compared against
        // the result at the end.
        int PreDB_ID = lastDbId;
        HistoryEntry entry = geoService.getDBAdapter().query.getItem(PreDB_ID);
        long[] q = AppUtilsKt.getTimeRange(AppUtilsKt.MODE_TODAY);
        int NextDB_ID = -1;
        int curDbId = PreDB_ID;
        // q[0] is the lower bound of today's range, so a record that started earlier counts as
        // none, and turning on will look for or create today's record.
        if( q[0] > entry.timeStart ) {
            AppLogger.INSTANCE.info("not today");
            curDbId = -1; // not today, starting on new day create new one
        }
        // simplified on/off
        int iMode;
        // On with a record, or off without one, leaves the id unchanged (iMode 0).
        if (_bOn) {
            iMode=0;    // nop
            if( curDbId == -1)
                iMode=1; // start
        } else {
            iMode=0;    // nop
            if (curDbId!=-1)
               iMode=2; // stop
        }
        switch(iMode) {
        default: case 0:
            NextDB_ID = curDbId;
            break; // no op
        case 2:
            NextDB_ID = -1;
            break;
        case 1:
            int iValue=0;
            // _iMode is always 5 at this point, so queryMode is 1.
            int queryMode = (_iMode == 5) ? 1 : 5;
            long[] range = AppUtilsKt.getTimeRange(AppUtilsKt.MODE_TODAY);

            HistoryStore.HistoryQuery query = geoService.getDBAdapter().query;
            // The _id of the first row returned is reused as the record; an empty result or a read
            // error leaves iValue at -1.
            Cursor cursor = query.queryHistory(geoService.getDBAdapter().getDatabase(), 3, range[0], range[1], 5L, queryMode, -1L, "");

            if (cursor != null && cursor.getCount() != 0) {
                // Get the column index of the row id
                int _idIndex = cursor.getColumnIndex("_id");
                try {
                    cursor.moveToFirst();
                    iValue = cursor.getInt(_idIndex);
                } catch (Exception ex) {
                    AppLogger.INSTANCE.errorWith("coursor error", ex);
                    iValue = -1;
                }
                // Tidy up ;)
                cursor.close();
                geoService.getDBAdapter().closeDb();
            }
            else {
                if (cursor != null) {
                    cursor.close();
                }
                geoService.getDBAdapter().closeDb();
                iValue = -1;
            }
            NextDB_ID = iValue;
            // No usable row was found for today, so a new record is created through the service
            // command.
            if( iValue== -1 ) {
                NextDB_ID = geoService.getCmd().createRecord(1, _iMode);
                AppLogger.INSTANCE.info("new - iDB_ID="+NextDB_ID);
            }
        }
        AppLogger.INSTANCE.info("PreDB_ID="+PreDB_ID+",NextDB_ID="+NextDB_ID+",iMode="+iMode);

        // Preferences are written only when the id actually changes.
        if( PreDB_ID != NextDB_ID )
            AppUtilsKt.accessIntPref(geoService.getPrefs(), 1, "trace_rec_dbid_", NextDB_ID);
        if (_iMode == 5)
            lastDbId = NextDB_ID;
        // The product is negative only when one id is -1 and the other is positive, e.g. -1 to 12
        // or 12 to -1. A move from 12 to 15 gives 180 and returns false.
        return ((long) PreDB_ID * NextDB_ID < 0); // db state changed
    }
}
