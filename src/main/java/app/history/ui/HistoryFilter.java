/*
 * Rebuilds a history list from a database query, adding a summary row for each day or month, and
 * lets the user widen the date window in 30-day steps. loadCount reads the public filter fields,
 * clears the owner's adapter list and walks the cursor. It fills the list in one of two orders,
 * chosen by the owner's reverseLayout. shiftRange moves one bound of the window and posts
 * loadCount to the main thread, with updating keeping shifts from overlapping. restore loads a
 * saved filter from preferences, then deletes those keys. logRange only writes the current bounds
 * to the log.
 */
package app.history.ui;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import app.logging.AppLogger;
import app.logging.AppUtilsKt;
import app.history.HistoryStore;
import app.history2.HistoryEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the filter state in public fields that loadCount reads on every call. owner supplies the
 * adapter, the layout direction and the preferences.
 */
public final class HistoryFilter {

    /**
     * Returns the adapter's item count after the rebuild, summary rows included. For a rangeMode
     * other than 1 or 2 it returns -1 and leaves the list untouched. The query runs synchronously
     * on the calling thread, and the database is closed before returning.
     */
    public final int loadCount() {

        AppLogger log = AppLogger.INSTANCE;
        String _szNote;
        int _iAct;
        int _iActType;
        long _lDateFrom;
        long _lDateTo;
        int _iPlace;
        int iQuery;

        // Mode 1 applies every filter and groups rows by day. Mode 2 keeps only the place filter,
        // clears dates, action, type and note, and groups by month.
        switch (rangeMode) {
            case 1: {
                _iAct = act;
                _iActType = actType;
                // String.valueOf turns a null note into the text "null" rather than passing null
                // on to the query.
                _szNote = String.valueOf(note);
                _iPlace = placeFilter;

                long lDateTo = endTime;
                if (endTime == -1)
                    lDateTo = -1;

                // Both paths leave _lDateTo equal to endTime, with -1 standing for an open upper
                // bound.
                if (startTime != -1 || endTime != -1)
                    _lDateTo = lDateTo;
                else
                    _lDateTo = -1;
                _lDateFrom = startTime;

                iQuery = 1;

                log.info("Date:From=" + AppUtilsKt.monthDayTimeFormat.format(startTime) + ",To=" + AppUtilsKt.monthDayTimeFormat.format(_lDateTo));

                break;
            }
            case 2: {
                _lDateFrom = -1;
                _lDateTo = -1;
                _iAct = -1;
                _iActType = 0;
                _szNote = "";
                _iPlace = placeFilter;

                iQuery = 2;
                break;
            }
            // Returning here skips the clear below, so an unknown mode keeps whatever list was
            // shown.
            default: {
                return -1;
            }
        }

        // reverseLayout picks which of the two fill branches runs, and so whether summary rows
        // come before or after their period's rows.
        HistoryAdapter _adapter = owner.getMAdapter();
        boolean _bReverse = owner.reverseLayout;

        // Clearing first means each call rebuilds the whole list and nothing from an earlier load
        // survives.
        _adapter.items.clear();

        // An act of 0 goes to the query as -1, the same value the constructor uses when no action
        // is chosen.
        if (_iAct == 0)
            _iAct = -1;

        // query mode: 3 groups the rows by day, 4 by month
        int iMode;
        if (iQuery == 1) {
            iMode = 3;
        } else if (iQuery == 2) {
            iMode = 4;
        } else {
            owner.getMAdapter().notifyDataSetChanged();
            int iCount = owner.getMAdapter().getItemCount();
            log.info("#2=" + iCount);
            return iCount;
        }

        HistoryStore store = _adapter.database;
        HistoryStore.HistoryQuery query = store.query;
        List<HistoryEntry> items = _adapter.items;
        // A period closes as soon as the date key changes, so the loops below expect the rows of
        // one period to arrive next to each other. A period split across the cursor would get two
        // summary rows.
        Cursor curItem = query.queryHistory(store.getDatabase(), iMode, _lDateFrom, _lDateTo, _iAct, _iActType, _iPlace, _szNote);

        // Each row is inserted at index 0, so the list ends in reverse cursor order. Each summary
        // is also inserted at 0 after its rows, so it lands in front of them. Example: r1 and r2
        // of day A, then r3 of day B, give [SB, r3, SA, r2, r1].
        if (!_bReverse) {
            if (curItem != null && curItem.moveToFirst()) {
                if (curItem.getCount() >= 1) {
                    // Column indexes are looked up once by name before the loop. getColumnIndex
                    // returns -1 for a column the query did not select.
                    int idxID = curItem.getColumnIndex("_id");
                    int idxType = curItem.getColumnIndex("hist_type");
                    int idxTimeStart = curItem.getColumnIndex("hist_time_stt");
                    int idxTimeEnd = curItem.getColumnIndex("hist_time_end");
                    int idxTimeLength = curItem.getColumnIndex("hist_time_lng");
                    int idxAct = curItem.getColumnIndex("hist_act");
                    int idxActTyp1 = curItem.getColumnIndex("hist_act_typ1");
                    int idxActTyp2 = curItem.getColumnIndex("hist_act_typ2");
                    int idxActValue = curItem.getColumnIndex("hist_act_val");
                    int idxHist = curItem.getColumnIndex("hist_id");
                    int idxPlace = curItem.getColumnIndex("hist_place");
                    int idxNote = curItem.getColumnIndex("hist_note");
                    long lDateNow = System.currentTimeMillis();

                    // summary group of each action, and whether its value is summed up
                    int[] actGroup = new int[]{0, 0, 1, 2, 0, 3, 2, 0, 0, 0};
                    int[] actHasValue = new int[]{0, 0, 1, 1, 0, 0, 0, 0, 0, 0};
                    int[] saHistDailyEvent = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};   // count per group
                    int[] saHistDailyEvent2 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};  // value per group
                    // Collects dbIds for the current period. At each summary it is handed over and
                    // replaced by a new list rather than cleared, so every summary keeps its own
                    // list.
                    ArrayList<Integer> listTag = new ArrayList<>();

                    // Today's key in the same format as the period keys, so the summary of the
                    // period containing now can be told apart.
                    String szToday;
                    if (iMode == 3) {
                        szToday = AppUtilsKt.monthDayFormat.format(lDateNow);
                    } else if (iMode == 4) {
                        szToday = AppUtilsKt.yearMonthFormat.format(lDateNow);
                    } else {
                        szToday = "";
                    }

                    // Matches digits, any text, a colon, then digits. This branch uses only the
                    // leading digits, group 1.
                    Pattern pattern = Pattern.compile("(\\d+)(.+):(\\d+)");
                    // The next row fills this entry. When a period closes, it becomes the summary
                    // instead, so a fresh entry is made after either use.
                    HistoryEntry item = new HistoryEntry();
                    int iLastNoteId = -1;
                    boolean bIsFirst = false;
                    int iLastPlaceID = -1;
                    String szPrevDate = "";
                    String szTempNotePin = "";
                    long t_prev = 0L;
                    // Sum of the group-1 numbers from type-2 notes in the current period, -1 while
                    // none has matched.
                    int iFullnight = -1;
                    int iFirstIssue = -1;
                    int iTempRange = -1;

                    // One pass per cursor row. The exit is the moveToNext check at the bottom,
                    // which also writes the last period's summary.
                    while (true) {
                        boolean isNullId = false;
                        boolean isIdError = false;
                        long t_start = 0L;
                        String szCurDate = "";
                        try {
                            // A null _id or an IllegalStateException from the cursor leaves the
                            // row out. Such a row takes the previous date key and does not update
                            // t_prev, so it never opens or closes a period.
                            isNullId = curItem.isNull(idxID);
                            if (isNullId) {
                                log.warn("null pos=" + curItem.getPosition());
                            } else {
                                t_start = curItem.getLong(idxTimeStart);
                                // Mode 4 keys rows by year and month, mode 3 by month and day. The
                                // key decides which rows share a summary.
                                if (iMode != 3) {
                                    szCurDate = AppUtilsKt.yearMonthFormat.format(t_start);
                                } else {
                                    szCurDate = AppUtilsKt.monthDayFormat.format(t_start);
                                }
                            }
                        } catch (IllegalStateException e) {
                            isIdError = true;
                        }

                        String szDate;
                        if (isIdError) {
                            log.error("status error id=" + curItem.getInt(idxID));
                            szDate = szPrevDate;
                        } else if (isNullId) {
                            szDate = szPrevDate;
                        } else {
                            szDate = szCurDate;
                            // A change of key closes the previous period. The empty key before the
                            // first row keeps a summary from being written before any row.
                            // Counters are zeroed as they are copied, so each summary covers one
                            // period only.
                            if (!szDate.equals(szPrevDate) && szPrevDate.length() > 0) {
                                // close the previous period with a summary row
                                for (int i = 0; i <= 3; i++) {
                                    item.eventCounts[i] = saHistDailyEvent[i];
                                    item.graphLine[i] = saHistDailyEvent2[i];
                                    saHistDailyEvent2[i] = 0;
                                    saHistDailyEvent[i] = 0;
                                }
                                if (szTempNotePin.length() > 0) {
                                    item.setLabel(szTempNotePin);
                                    szTempNotePin = "";
                                }
                                if (iFullnight != -1) {
                                    item.ranges[0] = iFullnight;
                                    iFullnight = -1;
                                }
                                item.setTags(listTag);
                                listTag = new ArrayList<>();
                                // The summary's time is one past the start time of the period's
                                // last read row; a last row at 1000 gives 1001.
                                item.timeStart = t_prev + 1L;
                                item.type = 2;
                                // An activityValue of -1 marks today's summary. bIsFirst records
                                // that, so the closing summary at the end does not mark it too.
                                if (szPrevDate.equals(szToday)) {
                                    item.activityValue = -1;
                                    bIsFirst = true;
                                }
                                items.add(0, item);
                                item = new HistoryEntry();
                                // Per-period trackers start over. iFullnight and szTempNotePin
                                // were reset above, but only when they held a value.
                                iTempRange = -1;
                                iLastNoteId = -1;
                                iLastPlaceID = -1;
                                iFirstIssue = -1;
                            }

                            // A failed read keeps isRead false. The row is then neither counted
                            // nor listed, and the same entry object is filled again by the next
                            // row.
                            boolean isRead = false;
                            try {
                                item.timeStart = t_start;
                                item.dbId = curItem.getInt(idxID);
                                item.type = curItem.getInt(idxType);
                                item.timeEnd = curItem.getLong(idxTimeEnd);
                                item.timeLength = curItem.getInt(idxTimeLength);
                                item.activity = curItem.getInt(idxAct);
                                item.activityType1 = curItem.getInt(idxActTyp1);
                                item.activityType2 = curItem.getInt(idxActTyp2);
                                item.activityValue = curItem.getInt(idxActValue);
                                item.id = curItem.getInt(idxHist);
                                item.setNote(curItem.getString(idxNote).toString());
                                // The place is set only when its column holds a value.
                                if (curItem.getString(idxPlace) != null) {
                                    item.setPlace(curItem.getString(idxPlace));
                                }
                                isRead = true;
                            } catch (IllegalStateException e) {
                                log.errorWith("status error pos=" + curItem.getPosition(), e);
                            } catch (Exception e) {
                                log.errorWith("UNKNOWN error pos=" + curItem.getPosition(), e);
                            }

                            if (isRead) {
                                int iPin = item.activity;
                                // An activity of -1 counts in no group.
                                if (iPin != -1) {
                                    int iGroup = actGroup[iPin];
                                    saHistDailyEvent[iGroup]++;
                                    if (actHasValue[iPin] == 1) {
                                        saHistDailyEvent2[iGroup] += item.activityValue;
                                    }
                                }
                                // Activities other than 5 and 8 are tagged only when they carry a
                                // place. Activity 8 records its first dbId per period. Activity 5
                                // is split by activityType1.
                                if (iPin != 5) {
                                    if (iPin != 8) {
                                        if (item.getPlace().length() != 0) {
                                            listTag.add(item.dbId);
                                        }
                                    } else if (iLastPlaceID == -1) {
                                        iLastPlaceID = item.dbId;
                                    }
                                } else {
                                    int type = item.activityType1;
                                    // Only the first type-1 entry of a period is tagged.
                                    if (type == 1) {
                                        if (iTempRange == -1) {
                                            iTempRange = item.dbId;
                                            listTag.add(iTempRange);
                                        }
                                    } else if (type == 2) {
                                        // Notes "12ab:3" then "5x:1" in one period give iFullnight
                                        // 12, then 17. The total goes into the summary's
                                        // ranges[0].
                                        Matcher m = pattern.matcher(item.getNote());
                                        if (m.find()) {
                                            if (iFirstIssue == -1) {
                                                iFirstIssue = item.dbId;
                                                iFullnight = Integer.valueOf(m.group(1));
                                            } else {
                                                iFullnight += Integer.valueOf(m.group(1));
                                            }
                                        }
                                    } else if (type == 3) {
                                        if (iLastNoteId == -1) {
                                            iLastNoteId = item.dbId;
                                        }
                                    } else if (type == 4 && szTempNotePin.length() == 0) {
                                        // The first type-4 note of the period, with line breaks
                                        // removed, becomes the summary's label.
                                        szTempNotePin = item.getNote().replace("\n", "");
                                    }
                                }
                                // In this branch every read row is listed, whatever its activity.
                                items.add(0, item);
                                item = new HistoryEntry();
                            }
                            t_prev = t_start;
                            szPrevDate = szDate;
                        }

                        // When the cursor runs out, the open period gets its summary here. If
                        // t_prev is still 0, no start time was read and nothing is added. Counters
                        // are not zeroed because the loop ends.
                        if (!curItem.moveToNext()) {
                            if (t_prev != 0L) {
                                for (int i = 0; i <= 3; i++) {
                                    item.eventCounts[i] = saHistDailyEvent[i];
                                    item.graphLine[i] = saHistDailyEvent2[i];
                                }
                                if (szTempNotePin.length() > 0) {
                                    item.setLabel(szTempNotePin);
                                }
                                if (iFullnight != -1) {
                                    item.ranges[0] = iFullnight;
                                }
                                item.setTags(listTag);
                                item.timeStart = t_prev + 1L;
                                item.type = 2;
                                // Today is marked only if no earlier summary in this load was
                                // already marked.
                                if (!bIsFirst && szDate.equals(szToday)) {
                                    item.activityValue = -1;
                                }
                                items.add(0, item);
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            // Rows still go in at index 0, but each summary goes in at iPeriodItems, the number of
            // its period's listed rows, so it lands after them. Example: r1 and r2 of day A, then
            // r3 of day B, give [r3, SB, r2, r1, SA].
            if (curItem != null && curItem.moveToFirst()) {
                if (curItem.getCount() >= 1) {
                    int idxID = curItem.getColumnIndex("_id");
                    int idxType = curItem.getColumnIndex("hist_type");
                    int idxTimeStart = curItem.getColumnIndex("hist_time_stt");
                    int idxTimeEnd = curItem.getColumnIndex("hist_time_end");
                    int idxTimeLength = curItem.getColumnIndex("hist_time_lng");
                    int idxAct = curItem.getColumnIndex("hist_act");
                    int idxActTyp1 = curItem.getColumnIndex("hist_act_typ1");
                    int idxActTyp2 = curItem.getColumnIndex("hist_act_typ2");
                    int idxActValue = curItem.getColumnIndex("hist_act_val");
                    int idxHist = curItem.getColumnIndex("hist_id");
                    int idxPlace = curItem.getColumnIndex("hist_place");
                    int idxNote = curItem.getColumnIndex("hist_note");
                    long lDateNow = System.currentTimeMillis();

                    // summary group of each action, and whether its value is summed up
                    List<Integer> actGroup = Arrays.asList(0, 0, 1, 2, 0, 3, 2, 0, 0, 0);
                    List<Integer> actHasValue = Arrays.asList(0, 0, 1, 1, 0, 0, 0, 0, 0, 0);
                    int[] saHistDailyEvent = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};   // count per group
                    int[] saHistDailyEvent2 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};  // value per group
                    ArrayList<Integer> listTag = new ArrayList<>();

                    String szToday;
                    if (iMode == 3) {
                        szToday = AppUtilsKt.monthDayFormat.format(lDateNow);
                    } else if (iMode == 4) {
                        szToday = AppUtilsKt.yearMonthFormat.format(lDateNow);
                    } else {
                        szToday = "";
                    }

                    // In this branch both numbers of a match are kept: group 1 and group 3.
                    Pattern pattern = Pattern.compile("(\\d+)(.+):(\\d+)");
                    HistoryEntry item = new HistoryEntry();
                    String szPrevDate = "";
                    String szTempNotePin = "";
                    long t_prev = 0L;
                    int iPeriodItems = 0;   // rows added since the last summary row
                    // iTempIssue and iTempNoteID hold the numbers of the latest matching type-2
                    // note in the period, -1 while none has matched.
                    int iTempIssue = -1;
                    int iTempRange = -1;
                    int iLastNoteId = -1;
                    int iLastPlaceID = -1;
                    int iTempNoteID = -1;
                    boolean bIsFirst = false;

                    while (true) {
                        boolean isNullId = false;
                        boolean isIdError = false;
                        long t_start = 0L;
                        String szCurDate = "";
                        try {
                            isNullId = curItem.isNull(idxID);
                            if (isNullId) {
                                log.warn("null pos=" + curItem.getPosition());
                            } else {
                                t_start = curItem.getLong(idxTimeStart);
                                if (iMode != 3) {
                                    szCurDate = AppUtilsKt.yearMonthFormat.format(t_start);
                                } else {
                                    szCurDate = AppUtilsKt.monthDayFormat.format(t_start);
                                }
                            }
                        } catch (IllegalStateException e) {
                            isIdError = true;
                        }

                        String szDate;
                        if (isIdError) {
                            log.error("status error id=" + curItem.getInt(idxID));
                            szDate = szPrevDate;
                        } else if (isNullId) {
                            szDate = szPrevDate;
                        } else {
                            szDate = szCurDate;
                            // Closes the previous period as the other branch does. Here ranges
                            // holds the two numbers of the latest type-2 note rather than a sum.
                            if (!szDate.equals(szPrevDate) && szPrevDate.length() > 0) {
                                // close the previous period with a summary row placed after its rows
                                for (int i = 0; i <= 3; i++) {
                                    item.eventCounts[i] = saHistDailyEvent[i];
                                    item.graphLine[i] = saHistDailyEvent2[i];
                                    saHistDailyEvent2[i] = 0;
                                    saHistDailyEvent[i] = 0;
                                }
                                if (szTempNotePin.length() > 0) {
                                    item.setLabel(szTempNotePin);
                                    szTempNotePin = "";
                                }
                                if (iTempIssue != -1) {
                                    int[] ranges = item.ranges;
                                    ranges[0] = iTempIssue;
                                    ranges[1] = iTempNoteID;
                                    iTempIssue = -1;
                                    iTempNoteID = -1;
                                }
                                item.setTags(listTag);
                                listTag = new ArrayList<>();
                                // At a period change the summary sits 10 past the period's last
                                // start time. The closing summary at the end uses 1.
                                item.timeStart = t_prev + 10;
                                item.type = 2;
                                if (szPrevDate.equals(szToday)) {
                                    item.activityValue = -1;
                                    bIsFirst = true;
                                }
                                // Inserting at iPeriodItems puts the summary just behind the rows
                                // of its own period. The count then restarts for the next period.
                                items.add(iPeriodItems, item);
                                item = new HistoryEntry();
                                iPeriodItems = 0;
                                iLastPlaceID = -1;
                                iLastNoteId = -1;
                                iTempRange = -1;
                            }

                            boolean isRead = false;
                            // Only IllegalStateException is caught here. On that failure the row
                            // is skipped and the same entry is filled again.
                            try {
                                item.timeStart = t_start;
                                item.dbId = curItem.getInt(idxID);
                                item.type = curItem.getInt(idxType);
                                item.timeEnd = curItem.getLong(idxTimeEnd);
                                item.timeLength = curItem.getInt(idxTimeLength);
                                item.activity = curItem.getInt(idxAct);
                                item.activityType1 = curItem.getInt(idxActTyp1);
                                item.activityType2 = curItem.getInt(idxActTyp2);
                                item.activityValue = curItem.getInt(idxActValue);
                                item.id = curItem.getInt(idxHist);
                                item.setNote(curItem.getString(idxNote).toString());
                                if (curItem.getString(idxPlace) != null) {
                                    item.setPlace(curItem.getString(idxPlace));
                                }
                                isRead = true;
                            } catch (IllegalStateException e) {
                                log.error("status error2 pos=" + curItem.getPosition());
                            }

                            if (isRead) {
                                int iPin = item.activity;
                                if (iPin != -1) {
                                    // Same group mapping as in the other branch, read through
                                    // boxed lists.
                                    int iGroup = actGroup.get(iPin);
                                    saHistDailyEvent[iGroup]++;
                                    if (actHasValue.get(iPin) == 1) {
                                        saHistDailyEvent2[iGroup] += item.activityValue;
                                    }
                                }
                                boolean bSkip;
                                // Some rows here count in the totals but are not listed. Type 1 is
                                // always left out, and type 3 is left out while its end time is
                                // -1.
                                if (iPin == 5) {
                                    int type = item.activityType1;
                                    if (type == 1) {
                                        if (iTempRange == -1) {
                                            iTempRange = item.dbId;
                                            listTag.add(iTempRange);
                                        }
                                        bSkip = true;
                                    } else if (type == 2) {
                                        Matcher m = pattern.matcher(item.getNote());
                                        if (m.find()) {
                                            // A note "7abc:42" gives iTempIssue 7 and iTempNoteID
                                            // 42. A later match in the same period overwrites
                                            // both.
                                            iTempIssue = Integer.valueOf(m.group(1));
                                            iTempNoteID = Integer.valueOf(m.group(3));
                                        }
                                        bSkip = false;
                                    } else if (type == 3) {
                                        if (iLastNoteId == -1) {
                                            iLastNoteId = item.dbId;
                                        }
                                        // an open-ended entry is not listed
                                        bSkip = item.timeEnd == -1L;
                                    } else {
                                        if (type == 4 && szTempNotePin.length() == 0) {
                                            szTempNotePin = item.getNote().replace("\n", "");
                                        }
                                        bSkip = false;
                                    }
                                } else {
                                    if (iPin != 8) {
                                        if (item.getPlace().length() != 0) {
                                            listTag.add(item.dbId);
                                        }
                                    } else if (iLastPlaceID == -1) {
                                        iLastPlaceID = item.dbId;
                                    }
                                    bSkip = false;
                                }
                                // Only listed rows raise iPeriodItems, so the summary index counts
                                // exactly the rows in front of it.
                                if (!bSkip) {
                                    items.add(0, item);
                                    iPeriodItems++;
                                }
                                // A fresh entry follows every read row, listed or not.
                                item = new HistoryEntry();
                            }
                            szPrevDate = szDate;
                            t_prev = t_start;
                        }

                        // The last period's summary goes in at iPeriodItems, after its rows, like
                        // the others.
                        if (!curItem.moveToNext()) {
                            if (t_prev != 0L) {
                                for (int i = 0; i <= 3; i++) {
                                    item.eventCounts[i] = saHistDailyEvent[i];
                                    item.graphLine[i] = saHistDailyEvent2[i];
                                }
                                if (szTempNotePin.length() > 0) {
                                    item.setLabel(szTempNotePin);
                                }
                                if (iTempIssue != -1) {
                                    int[] ranges = item.ranges;
                                    ranges[0] = iTempIssue;
                                    ranges[1] = iTempNoteID;
                                }
                                item.setTags(listTag);
                                item.timeStart = t_prev + 1L;
                                if (!bIsFirst && szDate.equals(szToday)) {
                                    item.activityValue = -1;
                                }
                                item.type = 2;
                                items.add(iPeriodItems, item);
                            }
                            break;
                        }
                    }
                }
            }
        }
        // A query that matched no rows still leaves a cursor to close.
        if (curItem != null) curItem.close();
        // The cursor is closed before the database it came from.
        store.closeDb();

        // displayMode records which rangeMode built the list: 1 for day grouping, 2 for month
        // grouping.
        _adapter.displayMode = iQuery;
        owner.getMAdapter().notifyDataSetChanged();
        // The count includes the summary rows added above.
        int iCount = owner.getMAdapter().getItemCount();

        log.info("#2=" + iCount);

        return iCount;
    }

    /**
     * Widens the window by 30 days at one end, then reloads. position is only checked for an
     * entry; its time does not change the bounds. bToOld refers to the reverse layout, and the
     * direction is flipped in the normal layout. The method returns before the reload runs.
     */
    public final void shiftRange(int position, boolean bToOld) {
        AppLogger log = AppLogger.INSTANCE;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("pos=");
        stringBuilder.append(position);
        stringBuilder.append(", bToOld=");
        stringBuilder.append(bToOld);
        log.info(stringBuilder.toString());

        // Only one shift can run at a time. The flag is cleared by the posted reload, or at once
        // when nothing is shifted.
        if (updating) {
            log.info("updating");
            return;
        }
        updating = true;
        // In the normal layout the list runs the other way, so the same gesture means the opposite
        // direction.
        if (!owner.reverseLayout) {
            if (!bToOld){
                bToOld = true;
            } else {
                bToOld = false;
            }
        }

        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("pos=");
        stringBuilder2.append(position);
        log.info(stringBuilder2.toString());

        HistoryEntry item;

        item = owner.getMAdapter().getItem(position);
        // With no entry at position, lDateCur becomes -1 and nothing is shifted.
        long lDateCur = (item != null) ? item.timeStart : -1;
        if (lDateCur != -1) {
            // move the range by 30 days
            if (bToOld) {
                // A start of -1 is an open lower bound that already reaches the oldest entries, so
                // there is nothing to extend. The guard is released because no reload is posted.
                if (startTime != -1) {
                    // 30 days is 2,592,000,000 ms, above the int maximum of 2,147,483,647. The
                    // long casts keep the product from overflowing int.
                    startTime -= 30 * (long) 24 * (long) 3600 * (long) 1000;
                }else {
                    updating = false;
                    return;
                }
            } else {
                // Likewise an open end bound already reaches the newest entries.
                if (endTime != -1) {
                    endTime += 30 * (long) 24 * (long) 3600 * (long) 1000;
                } else {
                    updating = false;
                    return;
                }
            }
            // The reload is queued on the main thread. updating stays true until it has run, so
            // shifts arriving in between are ignored.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    int iCount_before = owner.getMAdapter().getItemCount();
                    int iCount = loadCount();

                    AppLogger.INSTANCE.info("iCount_before=" + iCount_before + ", iCount=" + iCount);

                    logRange(1);
                    updating = false;
                }
            });
        } else {
            log.info("Not found - pos = " + position);
            updating = false;
        }
        // Runs before the posted reload, so it logs the new bounds at once. The early returns
        // above skip it.
        logRange(0);
    }

    /**
     * Only writes the current bounds to the log, plus act when bRedraw is 1. It never changes the
     * list.
     */
    public final void logRange(int bRedraw) {
        AppLogger log = AppLogger.INSTANCE;
        StringBuilder str = new StringBuilder();
        str.append("Date:From=");
        str.append(AppUtilsKt.minuteFormat.format(startTime));
        str.append(", To=");
        str.append(AppUtilsKt.minuteFormat.format(endTime));
        log.info(str.toString());

        if (bRedraw == 1) {
            log.info("Date:TYpe=" + act);
        }
    }

    /**
     * startTime, endTime, defaultStart and defaultEnd keep the field default 0 until restore or
     * other code sets them.
     */
    public HistoryFilter(HistoryFragment mParent) {
        owner = mParent;
        act = -1;
        actType = -1;
        note = "";
        placeFilter = -1;
        rangeMode = 1;
    }

    /**
     * Reads a saved filter, falling back to defaultStart and defaultEnd for missing bounds and to
     * -1 or "" for the rest. It also releases the updating guard.
     */
    public final void restore(SharedPreferences prefs) {
        AppLogger.INSTANCE.logCaller();

        startTime = prefs.getLong("hist_time_stt", defaultStart);
        endTime = prefs.getLong("hist_time_end", defaultEnd);
        act = prefs.getInt("hist_act", -1);

        int _hist_type = prefs.getInt("hist_act_typ1", -1);
        // A stored type of 0 becomes -1, just as loadCount treats an act of 0.
        actType = (_hist_type != 0) ? _hist_type : -1;

        note = prefs.getString("hist_note", "");

        // The keys are removed from the owner's preferences, not from prefs. apply writes in the
        // background.
        SharedPreferences.Editor editor = owner.getMPrefs().edit();
        editor.remove("hist_time_stt");
        editor.remove("hist_time_end");
        editor.remove("hist_act");
        editor.remove("hist_act_typ1");
        editor.remove("hist_note");
        editor.apply();

        logRange(1);

        updating = false;
    }

    /**
     * Window bounds in epoch milliseconds, matching the 30-day arithmetic in shiftRange; -1 means
     * the bound is open.
     */
    public long startTime;
    public long endTime;
    public int act;
    public int placeFilter;
    public int actType;
    public String note;

    /**
     * Set while a shift's reload is pending. It is cleared by that reload, by shiftRange when
     * nothing is shifted, and by restore.
     */
    public boolean updating;

    public int rangeMode;      // 1: filter by date, action and note, 2: filter by place only

    public final HistoryFragment owner;

    /**
     * Fallback bounds used only by restore when no value was saved.
     */
    public long defaultStart;
    public long defaultEnd;
}
