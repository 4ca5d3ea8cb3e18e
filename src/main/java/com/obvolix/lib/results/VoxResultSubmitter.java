/*
 * Sends a survey's unsubmitted respondent results to the server one at a time and returns how many
 * went through and how many failed. submitResults walks the database cursor and passes each
 * RespondentResult to VoxRESTAPI.submitResult. It keeps the IDs of the results whose call returned
 * without throwing, and only those IDs are passed to updateSubmittedResults afterwards. A failing
 * result is logged and reported but does not stop the loop.
 */
package com.obvolix.lib.results;

import android.database.Cursor;
import android.util.Log;

import com.obvolix.lib.VoxSession;
import com.obvolix.lib.database.RespondentResult;
import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.network.VoxRESTAPI;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;

/**
 * Helps submit results to server
 */
@Singleton
public class VoxResultSubmitter {
    private static final String TAG = VoxResultSubmitter.class.getCanonicalName();

    @Inject VoxDatabase voxDatabase;
    @Inject Utils utils;
    @Inject VoxRESTAPI voxRESTAPI;
    @Inject ExceptionReporter exceptionReporter;
    @Inject VoxSession voxSession;

    /**
     * Submit results to server
     * @param surveyID
     * @return {@link VoxResultSubmissionStatus} succes and failure counts
     */
    public VoxResultSubmissionStatus submitResults(String surveyID) {
        VoxResultSubmissionStatus status;
        Log.i(TAG, "Submitting Result for " + surveyID);

        // The do-while reads the current row before advancing, so this relies on
        // getUnsubmittedResults returning a cursor already positioned on its first row whenever it
        // has rows.
        Cursor cursor = voxDatabase.getUnsubmittedResults(surveyID);
        int count = 0;
        ArrayList<Integer> resultIDs = new ArrayList<>();
        // With no rows, the method returns 0 and 0 without contacting the server or updating the
        // database.
        if (cursor.getCount() == 0) {
            cursor.close();
            status = new VoxResultSubmissionStatus(0, 0);
        } else {
            // Got Results. Contact Server for submission
            do {
                RespondentResult result = voxDatabase.getRespondentResult(cursor);
                try {
                    voxRESTAPI.submitResult(result);
                    // An ID is recorded only after submitResult returns normally, so a failed
                    // result is left out of the database update.
                    resultIDs.add(result.resultID);
                    count++;
                } catch (Exception ex) {
                    String details;
                    try {
                        details = "Exception while submitting result: " + result.toJSON().toString();
                    } catch (JSONException e) {
                        // If the result itself cannot be turned into JSON, the report falls back
                        // to the message of the original submission exception.
                        details = "Something wrong while trying to convert respondent result to json: " + ex.getMessage();
                    }
                    Log.e(TAG, "Exception while submitting result  for respondent " + result.respondentID, ex);
                    exceptionReporter.reportException(ex, details);
                }
            } while (cursor.moveToNext());

            // Failures are derived rather than counted; for example, 5 rows with 3 successful
            // submissions give 2 failed.
            int failedCount = cursor.getCount() - count;
            cursor.close();

            Log.i(TAG, "Result Submission Completed. Success " + count + " Failed Count: " + failedCount);

            // Update the results to submitted status
            voxDatabase.updateSubmittedResults(resultIDs);

            status = new VoxResultSubmissionStatus(count, failedCount);
        }

        return status;
    }
}
