/*
 * Background service that, for each start intent, submits one survey's pending results and posts a
 * summary notification. Injection is requested in the constructor. onHandleIntent reads the survey
 * ID from the KEY_SURVEY extra, calls VoxResultSubmitter, and creates a notification only when at
 * least one result was attempted.
 */
package com.obvolix.lib.results;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.util.ExceptionReporter;

import javax.inject.Inject;

public class VoxSubmitService extends IntentService {

    private static final String TAG = VoxSubmitService.class.getCanonicalName();

    /**
     * Callers must put the survey ID string under this extra key.
     */
    public static final String KEY_SURVEY = "survey";
    @Inject VoxResultSubmitter voxResultSubmitter;
    @Inject ExceptionReporter exceptionReporter;
    @Inject SurveySubmissionNotification surveySubmissionNotification;

    boolean isRunning;

    public VoxSubmitService() {
        super(TAG);
        // Android creates services through the no-argument constructor, so injection is requested
        // here rather than by a caller.
        VoxLib.inject(this);
        isRunning = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getExtras is dereferenced directly, so the intent must carry extras.
        String surveyID = intent.getExtras().getString(KEY_SURVEY);

        Log.i(TAG, "Result submission in background started " + surveyID);
        try {
            VoxResultSubmissionStatus status = voxResultSubmitter.submitResults(surveyID);

            // A notification is posted only if at least one result succeeded or failed; counts of
            // 0 and 0 are only logged.
            if (status.hasResults()) {
                Log.i(TAG, "Result Submitted " + status.toString());
                surveySubmissionNotification.create(surveyID, status);
            } else {
                Log.i(TAG, "No Unsubmitted Results");
            }
        } catch (Exception ex ) {
            String msg = "Some issue while submitting results in the background for survey: " + surveyID;
            Log.e(TAG, msg);
            exceptionReporter.reportException(ex, msg);
        }
    }
}
