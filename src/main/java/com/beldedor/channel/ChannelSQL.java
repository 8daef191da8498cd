/*
 * Stores, counts, updates and deletes analytics event rows and key/value config rows through the
 * BeldedorChannelProvider singleton, building each table URI with Util.getUri. Events enter
 * through insertEvent, or through addCount, which keeps one encrypted counter per key and date.
 * They are read back oldest first by quryEventListForSending, flagged with updateSendState, and
 * removed by deleteSend, deleteByKey or the batched deleteMoreData. Most methods catch exceptions
 * and return a fallback (0, false, null or an empty string) instead of throwing. Config values in
 * FileDataTable are written as an upsert: update first, then insert only when nothing matched.
 */
package com.beldedor.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldedor.channel.Constants.EventTable;
import com.beldedor.channel.Constants.FileDataTable;
import com.beldedor.channel.Constants.TestTable;
import com.beldedor.channel.encrypt.Php2EncryptOperate;
import com.beldedor.channel.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelSQL {
    private static final String TAG = Constants.TAG_PREFIX+"SQL";


    /**
     * Counts every row in the event table with a COUNT(*) projection and reads the single result
     * column. Returns 0 when the cursor is null or empty or the query throws; the early return
     * inside try still runs the finally block, so the cursor is always closed.
     */
    static int countRecord(Context context) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = BeldedorChannelProvider.getInstance().query(Util.getUri(context, EventTable.TABLE_NAME),
                new String[]{"COUNT(*) AS r_count"},
                null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
                if (Constants.sOpenLog) {
                    LogUtil.v(TAG, "countRecord count:" + count);
                }
                return count;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "countRecord exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Counts event rows whose key equals the given key, bound as a selection argument rather than
     * concatenated. Any exception is swallowed, so a failure reads the same as zero matches.
     */
    static int countEventRecord(Context context, String key) {
        Cursor cur = null;
        try {
            cur = BeldedorChannelProvider.getInstance().query(Util.getUri(context, EventTable.TABLE_NAME),
                new String[]{"COUNT(*) AS r_count"},
                EventTable.KEY + "=?", // where
                new String[]{key},
                null);

            if (cur != null && cur.moveToFirst()) {
                return cur.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return 0;
    }

    /**
     * Same count as countEventRecord, but against TestTable and its key column.
     */
    static int countTestRecord(Context context, String key) {
        Cursor cur = null;
        try {
            cur = BeldedorChannelProvider.getInstance().query(Util.getUri(context, TestTable.TABLE_NAME),
                new String[]{"COUNT(*) AS r_count"},
                TestTable.KEY + "=?", // where
                new String[]{key},
                null);


            if (cur != null && cur.moveToFirst()) {
                return cur.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return 0;
    }

    /**
     * True only means the delete did not throw; the number of deleted rows is ignored, so a key
     * with no rows still returns true.
     */
    static boolean deleteByKey(Context context, String key) {
        try {
            BeldedorChannelProvider.getInstance().delete(Util.getUri(context, EventTable.TABLE_NAME),
                EventTable.KEY + "=?",
                new String[]{key});


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes the event rows whose IDs are given.
     */
    private static void deleteByIds(Context context, String[] ids) {
        // Ids are joined straight into the SQL text with no selection arguments, e.g.
        // {"7","9","12"} gives "ID IN ( 7,9,12 )". Exceptions are not caught here and propagate to
        // deleteMoreData, its only caller, which also never passes an empty array.
        StringBuilder where = new StringBuilder();
        where.append(EventTable._ID).append(" IN ( ");
        for (int i = 0; i < ids.length; i++) {
            if (i != 0) {
                where.append(",");
            }
            where.append(ids[i]);
        }
        where.append(" )");
        BeldedorChannelProvider.getInstance().delete(Util.getUri(context, EventTable.TABLE_NAME),
                where.toString(), null);
    }

    /**
     * Sets SEND_STATE to the given state on rows matching where/whereArgs. Returns true only when
     * at least one row changed; zero matched rows and exceptions both give false.
     */
    static boolean updateSendState(Context context, String where, String[] whereArgs, int state) {
        boolean result = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put(EventTable.SEND_STATE, state);
            int updateRows = BeldedorChannelProvider.getInstance().update(Util.getUri(context, EventTable.TABLE_NAME),
                cv, where, whereArgs);

            if (Constants.sOpenLog) {
                LogUtil.i(TAG, "updateSendState rows " + updateRows);
            }
            if (updateRows > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the provider's count of deleted rows, or 0 if the delete throws.
     */
    static int deleteSend(Context context, String where, String[] whereArgs) {
        int deleteRows = 0;
        try {
            deleteRows = BeldedorChannelProvider.getInstance()
                .delete(Util.getUri(context, EventTable.TABLE_NAME),
                    where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteRows;
    }


    /**
     * Trims old data: selects up to 3000 rows of event types 3, label and map, oldest date first,
     * and deletes them by id. ORDER BY and LIMIT are appended to the selection string itself
     * because the sort argument is null. Returns false when no rows match, the cursor is null or
     * anything throws, and true once deletion has run.
     */
    static boolean deleteMoreData(Context context) {

        Cursor cursor = null;
        List<String> list = new ArrayList<>();
        try {
            cursor = BeldedorChannelProvider.getInstance()
                .query(Util.getUri(context, EventTable.TABLE_NAME)
                    , null
                    , EventTable.EVENT_TYPE + "=? OR " + EventTable.EVENT_TYPE + "=? OR " + EventTable
                            .EVENT_TYPE + "=? ORDER BY date ASC limit 0,3000"
                    , new String[]{String.valueOf(Constants.EVENT_TYPE_3)
                            , String.valueOf(Constants.EVENT_TYPE_LABEL)
                            , String.valueOf(Constants.EVENT_TYPE_MAP)}
                    , null);

            // A null cursor skips this block and falls through to the final return false.
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    return false;
                }
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(EventTable._ID));
                    list.add(String.valueOf(id));
                    // Flushes a batch every 500 ids to keep each IN list bounded; e.g. 1234 rows
                    // delete at 500 and 1000, and the remaining 234 are handled after the loop.
                    if (list.size() > 0 && list.size() % 500 == 0) {
                        deleteByIds(context, list.toArray(new String[list.size()]));
                        list.clear();
                    }
                }
                if (!list.isEmpty()) {
                    deleteByIds(context, list.toArray(new String[list.size()]));
                    list.clear();
                }
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Loads events that are due, meaning SHOULD_SEND_TIME is null or at most time, and whose
     * SEND_NET is at least net. Rows come oldest first and are capped at NET_MAX_COUNT (1024) by
     * the LIMIT inside the selection; time and net are concatenated into the SQL as numbers.
     * Returns null, not an empty list, when nothing matches or an exception occurs, so callers
     * must null-check.
     */
    static List<Event> quryEventListForSending(Context context, long time, int net) {
        Cursor cur = null;
        try {
            cur = BeldedorChannelProvider
                .getInstance().query(Util.getUri(context, EventTable.TABLE_NAME)
                    , null
                    , "(" + EventTable.SHOULD_SEND_TIME + " IS NULL OR " + EventTable.SHOULD_SEND_TIME + "<="+String.valueOf(time)+") " +
                    "AND "+EventTable.SEND_NET + ">=" + net + " ORDER BY date ASC limit 0,"
                    +Constants.NET_MAX_COUNT
                    , null
                    , null);

            int count = 0;
            if (cur != null) {
                count = cur.getCount();
            }
            if (Constants.sOpenLog) {
                LogUtil.v(TAG, "getEventListCur query: " + count);
            }
            // A non-zero count implies the cursor is non-null, so the loop can dereference cur.
            if (count != 0) {
                List<Event> cacheEvents = new ArrayList<>();
                while (cur.moveToNext()) {
                    Event event = new Event();
                    event.setId(cur.getInt(cur.getColumnIndex(EventTable._ID)));
                    event.setType(cur.getInt(cur.getColumnIndex(EventTable.EVENT_TYPE)));
                    event.setDate(cur.getLong(cur.getColumnIndex(EventTable.DATE)));
                    event.setKey(cur.getString(cur.getColumnIndex(EventTable.KEY)));
                    event.setValue(cur.getString(cur.getColumnIndex(EventTable.VALUE)));
                    // The Event's time field receives the SEND_TIME column, not SHOULD_SEND_TIME.
                    event.setTime(cur.getLong(cur.getColumnIndex(EventTable.SEND_TIME)));
                    event.setNet(cur.getInt(cur.getColumnIndex(EventTable.SEND_NET)));
                    event.setEventNet(cur.getInt(cur.getColumnIndex(EventTable.EVENT_NET)));
                    cacheEvents.add(event);
                }
                return cacheEvents;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Moves every row still in state 1 (SQL_STATE_SEND) back to SQL_STATE_NONE, so those rows lose
     * their in-flight flag.
     */
    static boolean updateSendToNone(Context context) {
        String where = EventTable.SEND_STATE + "=1";
        return updateSendState(context, where, null, Constants.SQL_STATE_NONE);
    }

    /**
     * Increments the per-key, per-date counter. Synchronized on the class so that concurrent calls
     * here cannot interleave the read, increment and write; writers outside this method are not
     * covered. A stored count of 0 (no row) becomes 1 and inserts a new EVENT_TYPE_COUNT row with
     * DEFAULT_NET. Otherwise the existing row's value is rewritten, e.g. stored 2 becomes 3. The
     * count is always stored as an encrypted string.
     */
    static synchronized void addCount(Context context, String key, long date) {
        int count = getEventCount(context, key, date);
        count++;
        String value = Php2EncryptOperate.encryptStr(String.valueOf(count));
        if (count == 1) {
            insertEvent(context, date, key, value, 86400000L, Constants.EVENT_TYPE_COUNT, Constants
                    .DEFAULT_NET);
        } else {
            updateEvent(context, date, key, value);
        }
    }

    /**
     * Reads the first VALUE matching key and date, decrypts it with deencryptByte and parses it.
     * Returns 0 when no row exists, the query throws, or parsing throws NumberFormatException, so
     * in those cases addCount takes its insert branch.
     */
    private static int getEventCount(Context context, String key, long date) {
        int value = 0;
        Cursor cur = null;
        try {
            cur = BeldedorChannelProvider.getInstance().query(Util.getUri(context, EventTable.TABLE_NAME),
                new String[]{EventTable.VALUE},
                EventTable.KEY + "=? AND " + EventTable.DATE + "=?",
                new String[]{key, String.valueOf(date)
                }, null);

            if (cur != null && cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    String countText = cur.getString(cur.getColumnIndex(EventTable.VALUE));
                    countText = Php2EncryptOperate.deencryptByte(countText);
                    try {
                        value = Util.parseInt(countText);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return value;
    }

    /**
     * Upserts a config value: the update runs first, and an insert happens only when no row with
     * this key was updated. The key is placed in the same ContentValues so that the insert carries
     * it; on update it rewrites the key to the same value.
     */
    static void setFileData(Context context, String key, String keyValue) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(FileDataTable.KEY, key);
            cv.put(FileDataTable.VALUE, keyValue);
            int updateRows = BeldedorChannelProvider.getInstance().update(Util.getUri(context, FileDataTable.TABLE_NAME),
                cv, FileDataTable.KEY + "=?", new String[]{key});

            if (Constants.sOpenLog) {
                LogUtil.v(TAG, "setFileData try to update:" + key + ", row = " + updateRows);
            }
            if (updateRows > 0) {
                return;
            }
            BeldedorChannelProvider.getInstance().insert(Util.getUri(context, FileDataTable.TABLE_NAME),
                cv);
            if (Constants.sOpenLog) {
                LogUtil.v(TAG, "setFileData try to insert value:" + keyValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored value for the key. When the cursor is null or has no rows it returns
     * null, and when the query throws it returns an empty string, so the two cases can be told
     * apart. String.valueOf turns a null key into the literal text "null".
     */
    public static String quryKeyConfigData(Context context, String key) {
        Cursor cursor = null;
        try {
            cursor = BeldedorChannelProvider.getInstance()
                .query(Util.getUri(context, FileDataTable.TABLE_NAME)
                    , new String[]{FileDataTable.VALUE}, FileDataTable.KEY + "=?"
                    , new String[]{String.valueOf(key)}, null);
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Replaces only VALUE on rows matching key and date; all other columns are left unchanged.
     */
    private static void updateEvent(Context context, long date, String key, String value) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(EventTable.VALUE, value);
            BeldedorChannelProvider
                .getInstance().update(Util.getUri(context, EventTable.TABLE_NAME), cv, EventTable
                            .KEY + "=? AND " + EventTable.DATE + "=?",
                    new String[]{key, String.valueOf(date)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts one event row. SEND_STATE and SHOULD_SEND_TIME are not set here, so they take
     * whatever the table gives them. EVENT_NET records the device network at insert time via
     * Util.getNetwork, and net is stored separately as SEND_NET, which quryEventListForSending
     * filters on.
     */
    static void insertEvent(Context context, long time, String key, String value, long sendTime, int type, int
            net) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(EventTable.EVENT_TYPE, type);
            cv.put(EventTable.DATE, time);
            cv.put(EventTable.KEY, key);
            cv.put(EventTable.VALUE, value);
            cv.put(EventTable.SEND_TIME, sendTime);
            cv.put(EventTable.SEND_NET, net);
            cv.put(EventTable.EVENT_NET, Util.getNetwork(context));
            if (Constants.sOpenLog) {
                LogUtil.v(TAG, "insertEvent: type=" + type
                        + ", date=" + time + ", key=" + key + ", value=" + value + ", send_time=" + sendTime + ", " +
                        "should_send_time=" + sendTime + ", send_net=" + net + ", event_net=" + Util.getNetwork(context));
            }
            BeldedorChannelProvider.getInstance().insert(Util.getUri(context, EventTable.TABLE_NAME), cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
