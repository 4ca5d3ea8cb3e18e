/*
 * Handles each push intent on the IntentService worker thread. A non-empty registration_id extra
 * goes to the push notification manager, which stores it and sends it to the server. Otherwise the
 * message type that GoogleCloudMessaging reads from the intent routes the extras to the handler's
 * error or message path. The wake lock held by the broadcast receiver is released at the end,
 * including when the intent has no extras.
 */
package com.obvolix.lib.pushnotification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import ch.qos.logback.classic.Logger;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obvolix.lib.VoxLib;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.voxlogger.logback.CheckPointBasedRollingFileAppender;

import javax.inject.Inject;

import org.slf4j.LoggerFactory;

public class GCMIntentService extends IntentService {
	private static final String TAG = GCMIntentService.class.getCanonicalName();
	private static final Logger logger = (Logger)LoggerFactory.getLogger(TAG);

    static {
        // Runs once when the class loads, so the appender is added to this shared static logger
        // once rather than per service instance.
        logger.addAppender(CheckPointBasedRollingFileAppender.getFileAppender());
    }

	@Inject
	PushNotificationHandler pushNotificationHandler;
	@Inject
	PushNotificationManager pushNotificationManager;
    @Inject
    ExceptionReporter exceptionReporter;

	public GCMIntentService() {
		super(TAG);
        // Fills the three injected fields at construction, before any intent is handled.
        VoxLib.inject(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents with no extras skip all handling but still reach the wake lock release below.
        if (!extras.isEmpty()) {
        	String regId = extras.getString("registration_id");
        	if (regId != null && !regId.equals("")){
	            logger.info("Got regID in intent service " + regId);
	            // A failed server update is logged and reported rather than rethrown, so the wake
	            // lock release below still runs.
	            try {
					pushNotificationManager.setNotificationID(regId,"gcm");
				} catch (Exception e) {
					logger.error("Unable to update notification ID on server", e);
                    exceptionReporter.reportException(e);
				}
        	} else {
				/*
				 * Filter messages based on message type; any other message
				 * types are ignored.
				 */
				if ("send_error".equals(messageType)) {
					pushNotificationHandler.handleError(extras);
				} else if ("gcm".equals(messageType)) {
					/* Handle message data from gcm */
					pushNotificationHandler.handleMessage(extras);
				}
        	}
        }
        // Release the wake lock held by GCMBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

}
