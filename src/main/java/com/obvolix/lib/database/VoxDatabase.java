/*
 * Stores surveys, per-language survey packs and respondent results in a local SQLite database, and
 * reads them back as model objects. VoxDBHelper opens the file lazily and calls back into create
 * or upgrade to build the three tables. Each data method then takes the helper's database into
 * m_db and runs one query, insert, update or delete on it. A result row moves through the
 * SurveyResultStatus ordinals kept in its status column: createSession leaves it INCOMPLETE
 * through the column default, setResult marks it COMPLETE and updateSubmittedResults marks it
 * SUBMITTED.
 */
package com.obvolix.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ch.qos.logback.classic.Logger;

import com.squareup.otto.Bus;
import com.obvolix.lib.VoxLib;
import com.obvolix.lib.database.events.SurveyListRefrshEvent;
import com.obvolix.lib.util.Utils;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.slf4j.LoggerFactory;

@Singleton
public class VoxDatabase {

    /**
     * File name passed to SQLiteOpenHelper, which keeps the database in the app's private
     * databases directory.
     */
    public static final String DATABASE_NAME = "obvolix.db";
    /**
     * Raising this number makes the helper call onUpgrade, and that wipes and rebuilds every
     * table.
     */
    public static final int DATABASE_VERSION = 1;
    private static final String TAG = VoxDatabase.class.getCanonicalName();
    /**
     * The cast assumes logback-classic is the SLF4J backend; with any other binding the cast fails
     * when the class is initialised.
     */
    private static final Logger logger = (Logger) LoggerFactory.getLogger(VoxDatabase.TAG);
    /**
     * Set by field injection after construction, so it is null inside the constructor;
     * deleteSurvey is its only user here.
     */
    @Inject
    Bus bus;
    /**
     * Injected the same way; only updateSubmittedResults uses it, to build its IN clause.
     */
    @Inject
    Utils utils;
    /**
     * Creating the helper does not open the file. SQLiteOpenHelper opens it, and runs onCreate or
     * onUpgrade, on the first getWritableDatabase or getReadableDatabase call.
     */
    VoxDBHelper m_dbHelper;
    /**
     * Holds the last database handle the helper gave out. Every data method overwrites it before
     * use instead of relying on open().
     */
    private SQLiteDatabase m_db;

    @Inject
    public VoxDatabase(Context context) {
        this.m_dbHelper = new VoxDBHelper(context, this);
    }

    /**
     * Reopens only when no handle is cached or the cached one has been closed, and returns this so
     * calls can be chained.
     */
    public VoxDatabase open() throws SQLException {
        if (m_db == null || !m_db.isOpen())
            m_db = m_dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database. A later data method reopens it through the helper, but until
     * then m_db still points at the closed handle.
     */
    public void close() {
        m_dbHelper.close();
    }

    /**
     * Ignores both version numbers. Every upgrade drops the result and language tables, then the
     * survey table, and recreates them empty, so all stored surveys and results are lost whenever
     * DATABASE_VERSION rises.
     */
    protected void upgrade(SQLiteDatabase db, int oldVersion,
                           int newVersion) {
        db.execSQL(String.format("Drop Table if exists %s", SurveyResult.TABLE_NAME));
        db.execSQL(String.format("Drop Table if exists %s", SurveyLanguage.TABLE_NAME));
        db.execSQL(String.format("Drop Table if exists %s", Survey.TABLE_NAME));
        create(db);
    }

    protected void create(SQLiteDatabase db) {
        db.execSQL(Survey.CREATE_TABLE);
        db.execSQL(SurveyLanguage.CREATE_TABLE);
        db.execSQL(SurveyResult.CREATE_TABLE);
    }

    /**
     * survey_id is unique, and name and schema are not null. A duplicate ID or a null name or
     * schema therefore makes the insert fail; SQLiteDatabase.insert reports this by returning -1,
     * which is discarded here, so the table is left unchanged.
     */
    public void insertSurvey(SurveyModel survey) {
        m_db = m_dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Survey.COLUMN_SURVEY_ID, survey.get_surveyID());
        values.put(Survey.COLUMN_NAME, survey.get_name());
        values.put(Survey.COLUMN_DESCRIPTION, survey.get_description());
        values.put(Survey.COLUMN_LOGO_PATH, survey.get_logo_path());
        values.put(Survey.COLUMN_SCHEMA, survey.get_schema());
        m_db.insert(Survey.TABLE_NAME, null, values);
    }

    /**
     * Returns the stored schema of one survey, or null when no row has that ID; survey_id is
     * unique, so at most one row can match.
     */
    public String getSurveySchema(String surveyID) {
        String schema = null;
        m_db = m_dbHelper.getReadableDatabase();
        assert m_db != null;
        String[] columns = new String[]{Survey.COLUMN_SCHEMA};
        String where = String.format("%s = ?", Survey.COLUMN_SURVEY_ID);
        String[] args = new String[]{surveyID};
        Cursor cursor = m_db.query(Survey.TABLE_NAME, columns, where, args, null, null, null);
        // The result of moveToFirst is not checked; the count test on the next line is what keeps
        // getString off an empty cursor.
        cursor.moveToFirst();
        if (cursor.getCount() != 0) schema = cursor.getString(0);
        cursor.close();
        return schema;
    }

    /**
     * Rewrites only the schema column; an unknown ID updates zero rows and raises no error.
     */
    public void updateSurveySchema(String surveyID, String schema) {
        m_db = m_dbHelper.getReadableDatabase();
        assert m_db != null;
        ContentValues values = new ContentValues();
        values.put(Survey.COLUMN_SCHEMA, schema);

        String where = String.format("%s = ?",Survey.COLUMN_SURVEY_ID);
        String[] args = new String[]{surveyID};
        m_db.update(Survey.TABLE_NAME,values, where,args);
    }

    /**
     * Returns every stored survey. On an empty table the array has length zero and the loop never
     * runs, because isAfterLast is true on an empty cursor.
     */
    public SurveyModel[] loadSurveys() {
        m_db = m_dbHelper.getReadableDatabase();
        assert m_db != null;
        Cursor cursor = m_db.query(Survey.TABLE_NAME, null, null, null, null, null, null);

        SurveyModel[] surveys = new SurveyModel[cursor.getCount()];
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()) {
            surveys[i++] = getSurveyModel(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return surveys;
    }

    /**
     * Returns null when the ID is not found; otherwise returns the one matching row, converted by
     * getSurveyModel.
     */
    public SurveyModel getSurvey(String surveyID) {
        m_db = m_dbHelper.getReadableDatabase();
        String where = String.format("%s = ?", Survey.COLUMN_SURVEY_ID);
        String[] args = new String[]{surveyID};
        Cursor cursor = m_db.query(Survey.TABLE_NAME, null, where, args, null, null, null);
        SurveyModel survey = null;
        if (cursor.moveToFirst()) survey = getSurveyModel(cursor);
        cursor.close();
        return survey;
    }

    /**
     * Counts result rows per survey in one grouped query. Each group is one combination of
     * survey_id, status and terminated, and its count is added into that survey's SurveyStats.
     * Surveys with no result rows get no entry in the map.
     */
    public HashMap<String, SurveyStats> getSurveyStats() {
        m_db = m_dbHelper.getReadableDatabase();
        String query = String.format("Select Count(*), %s, %s, %s from %s group by %s, %s, %s",
                                     SurveyResult.COLUMN_SURVEY_ID, SurveyResult.COLUMN_STATUS,
                                     SurveyResult.COLUMN_TERMINATED, SurveyResult.TABLE_NAME,
                                     SurveyResult.COLUMN_SURVEY_ID, SurveyResult.COLUMN_STATUS,
                                     SurveyResult.COLUMN_TERMINATED);

        Cursor cursor = m_db.rawQuery(query, null);

        HashMap<String, SurveyStats> surveyStatsMap = new HashMap<String, SurveyStats>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // count column. Number of respondents
            int count = cursor.getInt(0);

            // survey_id column
            String surveyID = cursor.getString(1);

            // status column
            int statusValue = cursor.getInt(2);

            // terminated column
            // Success is terminated == 0. Any nonzero value counts as terminated here.
            boolean success = cursor.getInt(3) == 0;

            // load HashMap with the stats
            SurveyStats stats;
            // The first group seen for a survey creates its SurveyStats, and later groups for the
            // same survey add into it.
            if (surveyStatsMap.containsKey(surveyID)) {
                stats = surveyStatsMap.get(surveyID);
            } else {
                stats = new SurveyStats(surveyID);
                surveyStatsMap.put(surveyID, stats);
            }

            // Status is stored as the enum ordinal, so reordering SurveyResultStatus changes the
            // meaning of existing rows. A stored value outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException here.
            SurveyResultStatus status = SurveyResultStatus.values()[statusValue];

            // COMPLETE has no break, so its count goes into both unsubmitted and completed, while
            // SUBMITTED goes only into completed. Example: groups (S1, INCOMPLETE, 0) with 2 rows,
            // (S1, COMPLETE, 0) with 3 and (S1, SUBMITTED, 1) with 1 give incomplete 2,
            // unsubmitted 3, completed 4 and success 3.
            switch (status) {
                case INCOMPLETE:
                    stats.incomplete += count;
                    break;
                case COMPLETE:
                    stats.unsubmitted += count;
                default:
                    stats.completed += count;
                    break;
            }

            // Only finished rows, COMPLETE or SUBMITTED, that were not terminated count as
            // successes; incomplete rows are skipped whatever their terminated value.
            if (status != SurveyResultStatus.INCOMPLETE && success) stats.success += count;

            logger.info(stats.toString());
            cursor.moveToNext();
        }
        cursor.close();
        return surveyStatsMap;
    }

    /**
     * Reads every column by name, so the cursor must contain all five survey columns, as the
     * full-row queries in loadSurveys and getSurvey do. The SurveyModel constructor takes schema
     * before name.
     */
    public SurveyModel getSurveyModel(Cursor cursor) {
        String surveyID = cursor.getString(cursor
                                                   .getColumnIndex(Survey.COLUMN_SURVEY_ID));
        String name = cursor.getString(cursor
                                               .getColumnIndex(Survey.COLUMN_NAME));
        String schema = cursor.getString(cursor
                                                 .getColumnIndex(Survey.COLUMN_SCHEMA));
        String description = cursor.getString(cursor
                                                      .getColumnIndex(Survey.COLUMN_DESCRIPTION));
        String logo_path = cursor.getString(cursor
                                                    .getColumnIndex(Survey.COLUMN_LOGO_PATH));
        return new SurveyModel(surveyID, schema, name, description, logo_path);
    }

    /**
     * Removes the survey row together with its results and language packs. One where clause serves
     * all three tables because they share the survey_id column name. The refresh event is posted
     * only after all three deletes, and the whole block holds this object's lock.
     */
    public void deleteSurvey(String surveyID) {
        m_db = m_dbHelper.getWritableDatabase();
        synchronized (this) {
            String where = String.format("%s = ?", Survey.COLUMN_SURVEY_ID);
            // Concatenating with an empty string turns a null ID into the string "null" instead of
            // binding null.
            String[] selectionArgs = new String[]{"" + surveyID};

            m_db.delete(Survey.TABLE_NAME, where,
                        selectionArgs);
            m_db.delete(SurveyResult.TABLE_NAME, where,
                        selectionArgs);
            m_db.delete(SurveyLanguage.TABLE_NAME, where, selectionArgs);

            bus.post(new SurveyListRefrshEvent());
        }
    }

    /**
     * Starts a result row. status and testmode take their default 0, which is the INCOMPLETE
     * ordinal, and start_time takes CURRENT_TIMESTAMP, while end_time is set to now in the format
     * VoxLib.getISODateFormat gives. Returns the new row's _id, which other methods take as
     * sessionID or resultID, or -1 when the insert fails.
     */
    public long createSession(String surveyID, String respondentID) {
        m_db = m_dbHelper.getWritableDatabase();
        DateFormat dateFormat = VoxLib.getISODateFormat();
        ContentValues values = new ContentValues();
        values.put(SurveyResult.COLUMN_SURVEY_ID, surveyID);
        values.put(SurveyResult.COLUMN_RESPONDENT, respondentID);
        values.put(SurveyResult.COLUMN_END_TIME, dateFormat.format(new Date()));
        return m_db.insertWithOnConflict(SurveyResult.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The int ID is bound as text, and the integer affinity of _id still lets "12" match row 12.
     * Returns null when no row matches.
     */
    public String getSession(int sessionID) {
        m_db = m_dbHelper.getReadableDatabase();
        String[] columns = new String[]{SurveyResult.COLUMN_SESSION};
        String where = String.format("%s = ?", SurveyResult.COLUMN_ID);
        String[] args = new String[]{"" + sessionID};
        Cursor cursor = m_db.query(SurveyResult.TABLE_NAME, columns, where, args, null, null, null);
        cursor.moveToFirst();

        String session = null;
        if (cursor.getCount() > 0)
            session = cursor.getString(0);
        cursor.close();

        return session;
    }

    /**
     * Stores the session text for one result row; an unknown ID changes nothing.
     */
    public void setSession(int sessionID, String session) {
        m_db = m_dbHelper.getReadableDatabase();
        assert m_db != null;
        ContentValues values = new ContentValues();
        values.put(SurveyResult.COLUMN_SESSION, session);

        String where = String.format("%s = ?",SurveyResult.COLUMN_ID);
        String[] args = new String[]{"" + sessionID};
        m_db.update(SurveyResult.TABLE_NAME,values, where,args);
    }

    /**
     * Takes the row ID as a string, unlike getSession and setSession, and deletes at most that one
     * row.
     */
    public void deleteSession(String sessionID) {
        m_db = m_dbHelper.getWritableDatabase();
        String where = String.format("%s = ?", SurveyResult.COLUMN_ID);
        String[] args = new String[]{sessionID};
        m_db.delete(SurveyResult.TABLE_NAME, where, args);
    }

    /**
     * Matches on survey and language together and returns the schema of the first matching row, or
     * null when there is none.
     */
    public String getLanguagePack(int languageID, String surveyID) {
        m_db = m_dbHelper.getReadableDatabase();

        String[] columns = new String[]{SurveyLanguage.COLUMN_SCHEMA};
        String where = String.format("%s = ? and %s = ?",
                                     SurveyLanguage.COLUMN_SURVEY_ID, SurveyLanguage.COLUMN_LANGUAGE_ID);
        String[] args = new String[]{surveyID, "" + languageID};

        Cursor cursor = m_db.query(SurveyLanguage.TABLE_NAME, columns, where, args, null, null, null);
        cursor.moveToFirst();
        String langPack = null;

        if (cursor.getCount() > 0) langPack = cursor.getString(0);
        cursor.close();
        return langPack;

    }

    /**
     * Returns the stored result text for one row, or null when the row is missing or setResult has
     * not run for it yet.
     */
    public String getResultSchema(int resultID) {
        m_db = m_dbHelper.getReadableDatabase();
        String[] columns = new String[]{SurveyResult.COLUMN_RESULT};
        String where = String.format("%s = ?", SurveyResult.COLUMN_ID);
        String[] args = new String[]{"" + resultID};

        Cursor cursor = m_db.query(SurveyResult.TABLE_NAME, columns, where, args, null, null, null);
        cursor.moveToFirst();

        String schema = null;
        if (cursor.getCount() > 0) schema = cursor.getString(0);
        cursor.close();

        return schema;
    }

    /**
     * Marks a result row COMPLETE, which getUnsubmittedResults and getSurveyStats treat as
     * finished but not yet submitted. It also stamps end_time with the current time, replacing the
     * value createSession wrote.
     */
    public void setResult(int resultID, String result, boolean terminated) {
        m_db = m_dbHelper.getWritableDatabase();
        assert m_db != null;

        DateFormat dateFormat = VoxLib.getISODateFormat();

        ContentValues values = new ContentValues();
        values.put(SurveyResult.COLUMN_RESULT, result);
        // The boolean is stored as 1 or 0. getRespondentResult reads it back by comparing with 1,
        // and getSurveyStats by comparing with 0.
        values.put(SurveyResult.COLUMN_TERMINATED, terminated);
        values.put(SurveyResult.COLUMN_STATUS, SurveyResultStatus.COMPLETE.ordinal());
        values.put(SurveyResult.COLUMN_END_TIME, dateFormat.format(new Date()));

        String where = String.format("%s = ?",SurveyResult.COLUMN_ID);
        String[] args = new String[]{"" + resultID};
        m_db.update(SurveyResult.TABLE_NAME,values, where,args);
    }

    /**
     * Returns the survey_id of every stored survey, or an empty list when there are none.
     */
    public ArrayList<String> getExistingSurveyIDList() {
        m_db = m_dbHelper.getReadableDatabase();
        String[] columns = new String[]{Survey.COLUMN_SURVEY_ID};
        Cursor cursor = m_db.query(Survey.TABLE_NAME, columns, null, null, null, null, null);
        ArrayList<String> foundList = new ArrayList<>(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            foundList.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();

        return foundList;
    }

    /**
     * Sets the media path on every result row for this survey and respondent pair. If several
     * sessions share the pair they all get the same path; if no row matches, nothing changes.
     */
    public void addMediaPath(String surveyID, String respondentID, String zipFile) {
        String where = String.format("%s = ? and %s = ?",
                                     SurveyResult.COLUMN_SURVEY_ID,
                                     SurveyResult.COLUMN_RESPONDENT);
        String[] args = new String[]{surveyID, respondentID};

        ContentValues values = new ContentValues();
        values.put(SurveyResult.COLUMN_MEDIA_PATH, zipFile);

        m_db = m_dbHelper.getWritableDatabase();
        m_db.update(SurveyResult.TABLE_NAME, values, where, args);
    }

    /**
     * Returns an open cursor already moved to its first row, so the caller reads from that row and
     * must close the cursor. COMPLETE rows are the finished but unsubmitted ones, listed oldest
     * start_time first.
     */
    public Cursor getUnsubmittedResults(String surveyID) {
        String where = String.format("%s = ? and %s = ?",SurveyResult.COLUMN_SURVEY_ID, SurveyResult.COLUMN_STATUS);
        String[] args = new String[]{surveyID, "" + SurveyResultStatus.COMPLETE.ordinal()};

        // The time columns in COLUMNS are wrapped in datetime() but aliased back to their own
        // names, so getRespondentResult still finds them by name.
        String[] columns = SurveyResult.COLUMNS;

        m_db = m_dbHelper.getReadableDatabase();
        String orderBy = String.format("%s ASC", SurveyResult.COLUMN_START_TIME);
        Cursor cursor = m_db.query(SurveyResult.TABLE_NAME, columns, where, args, null, null, orderBy);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Lists every result of one survey, newest first, each converted by getRespondentResult. The
     * result and end_time columns are not selected, so both are null in each RespondentResult
     * returned.
     */
    public ArrayList<RespondentResult> getResultsStatus(String surveyID) throws JSONException {
        String where = String.format("%s = ?",SurveyResult.COLUMN_SURVEY_ID);
        String[] args = new String[]{surveyID};

        // DATETIME with 'localtime' converts the CURRENT_TIMESTAMP default, which SQLite writes in
        // UTC, to device local time, and the alias keeps the start_time name for lookup.
        String[] columns = new String[]{SurveyResult.COLUMN_ID,
                                        SurveyResult.COLUMN_SURVEY_ID,
                                        SurveyResult.COLUMN_RESPONDENT,
                                        SurveyResult.COLUMN_MEDIA_PATH,
                                        SurveyResult.COLUMN_STATUS,
                                        SurveyResult.COLUMN_TERMINATED,
                                        SurveyResult.COLUMN_TEST_MODE,
                                        String.format("DATETIME(%s, 'localtime') as %s",SurveyResult.COLUMN_START_TIME, SurveyResult.COLUMN_START_TIME)};

        m_db = m_dbHelper.getReadableDatabase();

        String orderBy = String.format("%s DESC", SurveyResult.COLUMN_START_TIME);
        Cursor cursor = m_db.query(SurveyResult.TABLE_NAME, columns, where, args, null, null, orderBy);
        cursor.moveToFirst();

        ArrayList<RespondentResult> surveyResults = new ArrayList<>(cursor
                                                                            .getCount());
        while (!cursor.isAfterLast()) {
            surveyResults.add(getRespondentResult(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return surveyResults;
    }

    /**
     * Converts the cursor's current row. result, start_time and end_time are optional and stay
     * null when the cursor lacks them; the other columns must be present. terminated and testmode
     * are true only when the stored value is 1.
     */
    public RespondentResult getRespondentResult(Cursor cursor) {
        String surveyID = cursor.getString(cursor
                                                   .getColumnIndex(SurveyResult.COLUMN_SURVEY_ID));
        String respondentID = cursor.getString(cursor
                                                       .getColumnIndex(SurveyResult.COLUMN_RESPONDENT));
        String resultSchema = null;
        if (cursor.getColumnIndex(SurveyResult.COLUMN_RESULT) != -1) {
            resultSchema = cursor.getString(cursor
                                                    .getColumnIndex(SurveyResult.COLUMN_RESULT));
        }
        String mediaPath = cursor.getString(cursor
                                                    .getColumnIndex(SurveyResult.COLUMN_MEDIA_PATH));
        int resultID = cursor.getInt(cursor
                                             .getColumnIndex(SurveyResult.COLUMN_ID));
        int result_status = cursor.getInt(cursor
                                                  .getColumnIndex(SurveyResult.COLUMN_STATUS));
        boolean terminated = cursor.getInt(cursor
                                              .getColumnIndex(SurveyResult.COLUMN_TERMINATED)) == 1;

        boolean testmode = cursor.getInt(cursor
                                          .getColumnIndex(SurveyResult.COLUMN_TEST_MODE)) == 1;

        String start_time = null,end_time = null;
        int index = cursor.getColumnIndex(SurveyResult.COLUMN_START_TIME);
        if (index != -1) start_time = cursor.getString(index);
        index = cursor.getColumnIndex(SurveyResult.COLUMN_END_TIME);
        if (index != -1) end_time = cursor.getString(index);

        return new RespondentResult(resultID, surveyID, respondentID, resultSchema, mediaPath, start_time, end_time,
                                    result_status, terminated, testmode);
    }

    /**
     * Marks the listed result rows SUBMITTED in one update. Each ID becomes a string argument and
     * makePlaceholders gets the argument count, so for [4, 9] two arguments are bound into the IN
     * list. IDs not in the table are ignored.
     */
    public void updateSubmittedResults(ArrayList<Integer> resultIDList) {
        String[] resultIDArr = new String[resultIDList.size()];
        for (int i = 0; i < resultIDList.size(); i++) {
            resultIDArr[i] = "" + resultIDList.get(i);
        }

        String placeholders = utils.makePlaceholders(resultIDArr.length);
        String where = String.format("%s in (%s)", SurveyResult.COLUMN_ID, placeholders);

        ContentValues values = new ContentValues();
        values.put(SurveyResult.COLUMN_STATUS, SurveyResultStatus.SUBMITTED.ordinal());

        m_db = m_dbHelper.getWritableDatabase();
        m_db.update(SurveyResult.TABLE_NAME, values, where, resultIDArr);
    }

    /**
     * Returns the language IDs stored for a survey in query order, in an array sized from the row
     * count; the array is empty when the survey has no packs.
     */
    public int[] getLanguagePackIDList(String surveyID) {
        m_db = m_dbHelper.getReadableDatabase();
        String where = String.format("%s = ?",SurveyLanguage.COLUMN_SURVEY_ID);
        String[] args = new String[]{surveyID};
        String[] columns = new String[]{SurveyLanguage.COLUMN_LANGUAGE_ID};
        Cursor cursor = m_db.query(SurveyLanguage.TABLE_NAME, columns, where, args, null, null, null);

        int[] langID =  new int[cursor.getCount()];
        cursor.moveToFirst();
        int i=0;
        while (!cursor.isAfterLast()) {
            langID[i++] = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return langID;
    }

    /**
     * Adds a language pack row with the three given values; getLanguagePack later finds it by
     * survey ID and language ID.
     */
    public void saveLanguagePack(String surveyID, int langID, String schema) {
        ContentValues values = new ContentValues();
        values.put(SurveyLanguage.COLUMN_LANGUAGE_ID, langID);
        values.put(SurveyLanguage.COLUMN_SURVEY_ID, surveyID);
        values.put(SurveyLanguage.COLUMN_SCHEMA, schema);
        m_db = m_dbHelper.getWritableDatabase();
        m_db.insertWithOnConflict(SurveyLanguage.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stored in the status column by ordinal (INCOMPLETE 0, COMPLETE 1, SUBMITTED 2), so the order
     * of the constants must not change.
     */
    public enum SurveyResultStatus {
        INCOMPLETE, COMPLETE, SUBMITTED;
    }

    /**
     * Empties the tables but keeps them.
     */
    public void resetDatabase() {
        // Rows are removed but the tables stay. DELETE does not reset SQLite's AUTOINCREMENT
        // counter, so new survey_result IDs keep rising from the last one used.
        m_db = m_dbHelper.getWritableDatabase();
        m_db.execSQL("Delete from "+SurveyLanguage.TABLE_NAME);
        m_db.execSQL("Delete from "+SurveyResult.TABLE_NAME);
        m_db.execSQL("Delete from "+Survey.TABLE_NAME);
    }

    /**
     * Names for the survey table. survey_id is the key that the other tables repeat; _id is only
     * the local row key.
     */
    public static class Survey {
        public static final String TABLE_NAME = "voxsurvey";
        /**
         * Columns
         */
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_SURVEY_ID = "survey_id";
        public static final String COLUMN_LOGO_PATH = "logo";
        public static final String COLUMN_SCHEMA = "schema";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_NAME = "name";
        /**
         * Produces _id as integer primary key, survey_id as text not null unique, name and schema
         * as text not null, and description and logo as nullable text.
         */
        static final String CREATE_TABLE = String.format(
                "Create Table %s (" +
                        "%s integer primary key, " +
                        "%s text not null unique, " +
                        "%s text not null, " +
                        "%s text not null, " +
                        "%s text, %s text)",
                TABLE_NAME,
                COLUMN_ID,
                COLUMN_SURVEY_ID, COLUMN_NAME, COLUMN_SCHEMA, COLUMN_DESCRIPTION,
                COLUMN_LOGO_PATH);
    }

    /**
     * Names for the per-language pack table, which queries address by survey_id together with
     * lang_id.
     */
    public static class SurveyLanguage {
        static final String TABLE_NAME = "survey_language";
        /**
         * Columns
         */
       private static final String COLUMN_ID = "_id";
       /**
        * Reuses the survey table's column name so that deleteSurvey can apply one where clause to
        * every table.
        */
       private static final String COLUMN_SURVEY_ID = Survey.COLUMN_SURVEY_ID;
       private static final String COLUMN_LANGUAGE_ID = "lang_id";
       private static final String COLUMN_SCHEMA = "schema";

        static final String CREATE_TABLE = String.format("Create Table %s (" +
                                                                 "%s integer primary key, " +
                                                                 "%s text not null, " +
                                                                 "%s integer not null, " +
                                                                 "%s text no null)",
                                                         TABLE_NAME,
                                                         COLUMN_ID,
                                                         COLUMN_SURVEY_ID,
                                                         COLUMN_LANGUAGE_ID,
                                                         COLUMN_SCHEMA);
    }

    /**
     * Names for the result table, which holds one row per respondent session of a survey.
     */
    public static class SurveyResult {
        static final String TABLE_NAME = "survey_result";

        /**
         * Columns
         */
        private static final String COLUMN_ID = "_id";
        private static final String FULL_COLUMN_ID = TABLE_NAME + "_" + COLUMN_ID;
        private static final String COLUMN_RESPONDENT = "respondent_id";
        /**
         * Same column name as the survey table, which lets deleteSurvey and getSurveyStats use it
         * directly.
         */
        private static final String COLUMN_SURVEY_ID = Survey.COLUMN_SURVEY_ID;
        private static final String COLUMN_SESSION = "session";
        private static final String COLUMN_RESULT = "result";
        private static final String COLUMN_MEDIA_PATH = "media";
        private static final String COLUMN_STATUS = "status";
        private static final String COLUMN_TERMINATED = "terminated";
        private static final String COLUMN_TEST_MODE = "testmode";
        private static final String COLUMN_START_TIME = "start_time";
        private static final String COLUMN_END_TIME = "end_time";

        /**
         * Placeholders follow the argument list. After respondent, survey_id, session, result and
         * media come terminated with no default, then testmode and status defaulting to 0,
         * start_time defaulting to CURRENT_TIMESTAMP, and end_time.
         */
        public static final String CREATE_TABLE = String.format("Create Table %s (" +
                                                                        "%s integer primary key autoincrement, " +
                                                                        "%s text not null, " +
                                                                        "%s text not null, " +
                                                                        "%s text, " +
                                                                        "%s text,  " +
                                                                        "%s text, %s integer, " +
                                                                        "%s integer default 0," +
                                                                        "%s integer default 0, " +
                                                                        "%s datetime default CURRENT_TIMESTAMP, " +
                                                                        "%s datetime);",
                                                                TABLE_NAME,
                                                                COLUMN_ID, COLUMN_RESPONDENT, COLUMN_SURVEY_ID, COLUMN_SESSION,
                                                                COLUMN_RESULT, COLUMN_MEDIA_PATH, COLUMN_TERMINATED,
                                                                COLUMN_TEST_MODE, COLUMN_STATUS,
                                                                COLUMN_START_TIME, COLUMN_END_TIME);

        /**
         * Projection used by getUnsubmittedResults; the datetime() wrappers are aliased to the
         * plain column names.
         */
        public static final String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_SURVEY_ID,
                                                            COLUMN_RESPONDENT, COLUMN_RESULT, COLUMN_MEDIA_PATH, COLUMN_STATUS, COLUMN_TERMINATED,
                                                            COLUMN_TEST_MODE,
                                                            String.format("datetime(%s) as %s", COLUMN_START_TIME, COLUMN_START_TIME),
                                                            String.format("datetime(%s) as %s", COLUMN_END_TIME, COLUMN_END_TIME)};
    }

    public static class SurveyResultMedia {
        static final String TABLE_NAME = "survey_result_media";
        private static final String COLUMN_ID = "_id";
        private static final String FULL_COLUMN_ID = TABLE_NAME + "_" + COLUMN_ID;
        private static final String COLUMN_SESSION_ID = "session_id";
        private static final String COLUMN_MEDIA = "media";
        private static final String COLUMN_MEDIA_TYPE = "media_type";
        private static final String COLUMN_UPLOADED = "uploaded";

        public static final String CREATE_TABLE = String.format("Create Table %s (" +
                                                                        "%s integer primary key autoincrement, " +
                                                                        "%s integer not null, " +
                                                                        "%s text not null, " +
                                                                        "%s text not null, " +
                                                                        "%s integer default 0);",
                                                                TABLE_NAME,
                                                                COLUMN_ID,
                                                                COLUMN_SESSION_ID,
                                                                COLUMN_MEDIA,
                                                                COLUMN_MEDIA_TYPE,
                                                                COLUMN_UPLOADED);

    }

    /**
     * Ties SQLiteOpenHelper's lifecycle to VoxDatabase: the file name and version come from the
     * outer constants, and table creation and upgrade are handed to the owning VoxDatabase.
     */
    public static class VoxDBHelper extends SQLiteOpenHelper {

        VoxDatabase voxdb;

        public VoxDBHelper(Context context, VoxDatabase voxdb) {
            // A null factory selects the platform's default cursor factory.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.voxdb = voxdb;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            voxdb.create(db);
        }

        /**
         * Runs when the stored version is lower than DATABASE_VERSION, and upgrade then drops all
         * existing data.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            logger.info("Upgrading database " + oldVersion + " " + newVersion);
            voxdb.upgrade(db, oldVersion, newVersion);
        }

    }
}
