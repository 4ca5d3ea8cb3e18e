/*
 * Posts a system notification that sums up how many results for one survey were submitted and how
 * many failed. The constructor only fetches the NotificationManager from the app context, because
 * the injected fields are filled after construction. create then reads the survey name from
 * VoxDatabase, formats the title and text from string resources, and posts a notification that
 * opens the app's launcher activity. create uses the injected Utils, VoxDatabase and
 * ExceptionReporter, so it must not run before injection.
 */
package com.obvolix.lib.results;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obvolix.lib.R;
import com.obvolix.lib.VoxLib;
import com.obvolix.lib.database.SurveyModel;
import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import javax.inject.Inject;

public class SurveySubmissionNotification {
    private static final String TAG = SurveySubmissionNotification.class.getCanonicalName();
    /**
     * Every post uses this same ID, so a new summary replaces the previous one instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Inject Utils utils;
    @Inject VoxDatabase voxDatabase;
    @Inject ExceptionReporter exceptionReporter;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    @Inject
    public SurveySubmissionNotification() {
        notificationManager = (NotificationManager) VoxLib.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void create(String surveyID, VoxResultSubmissionStatus status) {
        SurveyModel survey = voxDatabase.getSurvey(surveyID);
        Context context = VoxLib.getAppContext();

        // The result of getSurvey is dereferenced directly, so surveyID must name a survey stored
        // in the database. The title resource is formatted with the survey name as its only
        // argument.
        String title = String.format(context.getString(R.string.survey_submission_title), survey.get_name());
        // The content resource gets success as the first format argument and failed as the second;
        // for example, counts 3 and 2 are passed in that order.
        String content = String.format(context.getString(R.string.survey_submission_content),
                status.success, status.failed);

        Intent launchActivity = utils.getLauncherActivityIntent();

        // Tapping the notification opens the app's launcher activity
        PendingIntent resultIntent =
                PendingIntent.getActivity(context, 0, launchActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification once the user taps it. The builder is kept in a
        // field, but create builds a new one on every call.
        notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(resultIntent);

        try {
            // The icon lookup can throw NameNotFoundException. That exception is logged and
            // reported, and the notification is still posted below.
            notificationBuilder.setSmallIcon(utils.getAppIcon());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Something wrong while setting icon for notfication");
            exceptionReporter.reportException(e);
        }

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
