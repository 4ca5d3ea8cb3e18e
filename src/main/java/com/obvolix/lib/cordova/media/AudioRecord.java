/*
 * Records microphone audio into a 3GPP file inside a survey's upload directory, driven by start,
 * stop and cancel calls that answer through Cordova callbacks. startRecording releases any earlier
 * recorder, and initRecorder then configures and prepares a new one. If prepare fails,
 * initRecorder leaves m_recorder null, which startRecording checks. stopRecording and
 * cancelRecording act only when both m_recorder is set and isRecording is true, and both end by
 * releasing the recorder. The public methods and the helpers are synchronized on the plugin, so
 * m_recorder and isRecording change under one lock, and onDestroy and onReset release the recorder
 * when the plugin is torn down.
 */
package com.obvolix.lib.cordova.media;

import android.media.MediaRecorder;
import android.util.SparseArray;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.cordova.VoxCordovaPlugin;
import com.obvolix.lib.database.SurveyModel;
import com.obvolix.lib.util.Utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class AudioRecord extends VoxCordovaPlugin {
    /**
     * A 3GPP container with AMR narrowband audio, which matches the ".3gpp" suffix added to every
     * file name.
     */
    private static final int DEFAULT_OUTPUT_FORMAT = MediaRecorder.OutputFormat.THREE_GPP;
    private static final int DEFAULT_ENCODER = MediaRecorder.AudioEncoder.AMR_NB;

    private static final String TAG = AudioRecord.class.getCanonicalName();
    private static final String KEY_FILE_NAME = "filename";
    private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);

    /**
     * Text keyed by MediaRecorder error and info codes. The UNKNOWN code in each map also serves as
     * the fallback for unknown codes.
     */
    private SparseArray<String> errorMessages;
    private SparseArray<String> infoMessages;
    /**
     * Set only after start returns without throwing. Together with a non-null m_recorder it
     * decides whether stop or cancel may proceed.
     */
    private boolean isRecording = false;
    private MediaRecorder m_recorder;
    /**
     * The error code sent when stop or cancel arrives with no active recording.
     */
    private static final int ERROR_RECORDING_NOT_STARTED = 2;

    @Inject
    Utils utils;

    public AudioRecord() {
        super();
        // The maps are filled here so they already exist when the recorder listeners later look up
        // messages.
        setErrorMap();
    }

    private void setErrorMap() {
        errorMessages = new SparseArray<String>();
        infoMessages = new SparseArray<String>();

        errorMessages.put(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, "Unknown Error in Media Recorder");
        errorMessages.put(MediaRecorder.MEDIA_ERROR_SERVER_DIED, "Media Recorder Died.");

        infoMessages.put(MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, "Maximum duration for audio recording reached");
        infoMessages.put(MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN, "Unknown Warning in Media Recorder");
        infoMessages.put(MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, "Maximum filesize for audio recording reached");
   }


    /**
     * For filename "q1", the file is written to upload dir of surveyID joined with "q1.3gpp", and
     * "q1.3gpp" alone is returned on success. Cancel needs the same filename and surveyID to find
     * that file again.
     */
    public synchronized void startRecording(JSONObject params, CallbackContext callbackContext) throws JSONException {
        String fileName = params.getString(KEY_FILE_NAME) + ".3gpp";
        String surveyUUID = params.getString("surveyID");
        String audioFile = utils.concat_path(SurveyModel.getUploadDir(surveyUUID),fileName);
        // Releasing first means a repeated start never leaves an earlier recorder holding the
        // microphone.
        releaseRecorder();
        initRecorder(audioFile);
        // A failed prepare leaves no recorder to start.
        if (m_recorder == null) {
            sendError(callbackContext, UNKNOWN_ERROR, "Unable to prepare recorder");
            return;
        }
        try {
            // start throws IllegalStateException if the recorder is not in the prepared state, and
            // that exception is reported as UNKNOWN_ERROR below.
            m_recorder.start();
            isRecording = true;
            logger.info("Recording Started "+audioFile);
            callbackContext.success(fileName);
        } catch (IllegalStateException e) {
            logger.error("exception while starting media",e);
            reporter.reportException(e, "Error occurred while trying to stop recorder ");
            sendError(callbackContext, UNKNOWN_ERROR, e.getMessage());
        }

    }

    public synchronized void stopRecording(JSONObject params, CallbackContext callbackContext) throws JSONException {
        if (m_recorder != null && isRecording) {
            try {
                // The flag is cleared before stop, so after an exception a second stop call gets
                // the not-started error.
                isRecording = false;
                m_recorder.stop();
                logger.info("Recording Stopped ");
                callbackContext.success();
            } catch (IllegalStateException e) {
                // Could not stop occurs when calling this method before recorder is started
                sendError(callbackContext,ERROR_RECORDING_NOT_STARTED, "Trying to stop media recoder which is not yet started");
                reporter.reportException(e, "Error occurred while trying to stop recorder ");
            }catch (Exception ex) {
                sendError(callbackContext, UNKNOWN_ERROR, ex.getMessage());
                logger.error("Error while stopping recording",ex);
                reporter.reportException(ex, "Unknown Error while stopping recording :" + ex.getMessage());
            } finally {
                // Released whether or not stop succeeded, so the microphone is not kept.
                releaseRecorder();
            }
        } else {
            sendError(callbackContext,ERROR_RECORDING_NOT_STARTED, "Trying to stop media recoder which is not yet started");
        }
    }

    /**
     * Discards the recording without calling stop. It rebuilds the same path from filename and
     * surveyID, deletes that file and releases the recorder. A missing key throws JSONException
     * inside the try, which the generic catch reports as UNKNOWN_ERROR.
     */
    public synchronized void cancelRecording(JSONObject params, CallbackContext callbackContext) throws JSONException {
        if (m_recorder != null && isRecording) {
            try {
                isRecording = false;
                String fileName = params.getString(KEY_FILE_NAME) + ".3gpp";
                String surveyUUID = params.getString("surveyID");
                String audioFile = utils.concat_path(SurveyModel.getUploadDir(surveyUUID),fileName);
                File file = new File(audioFile);
                // The boolean returned by delete is ignored, so success is sent even if no file
                // was removed.
                file.delete();
                releaseRecorder();
                callbackContext.success();
            } catch (IllegalStateException e) {
                // Could not stop occurs when calling this method before recorder is started
                sendError(callbackContext,ERROR_RECORDING_NOT_STARTED, "Trying to stop media recoder which is not yet started");
                reporter.reportException(e, "Error occurred while trying to stop recorder ");
            }catch (Exception ex) {
                sendError(callbackContext, UNKNOWN_ERROR, ex.getMessage());
                logger.error("Error while stopping recording",ex);
                reporter.reportException(ex, "Unknown Error while stopping recording :" + ex.getMessage());
            }
        } else {
            sendError(callbackContext,ERROR_RECORDING_NOT_STARTED, "Trying to stop media recoder which is not yet started");
        }
    }

    /**
     * reset is called before release, and nulling the field makes repeat calls no-ops. Callers
     * already hold the lock, and because Java monitors are reentrant the nested synchronized call
     * does not block.
     */
    private synchronized void releaseRecorder() {
        if (m_recorder != null) {
            m_recorder.reset();
            m_recorder.release();
            m_recorder = null;
        }
    }

    private synchronized void initRecorder(String audioFile) {
        // The setters run in the order the MediaRecorder state machine requires: audio source,
        // then output format, then encoder and output file. prepare comes last.
        m_recorder = new MediaRecorder();
        m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        m_recorder.setOutputFormat(DEFAULT_OUTPUT_FORMAT);
        m_recorder.setAudioEncoder(DEFAULT_ENCODER);
        m_recorder.setOutputFile(audioFile);
        m_recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int errorCode, int extra) {
                String error = errorMessages.get(errorCode);
                // Unknown codes fall back to the generic message
                if(error == null){
                    // For an unmapped code 999 this gives "Unknown Error in Media Recorder. Code:
                    // 999".
                    error = errorMessages.get(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) + ". Code: " + errorCode;
                }
                logger.error(error+" .Extra info "+extra);
                reporter.log(error+" .Extra info "+extra);

            }
        });
        m_recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int infoCode, int extra) {
                String error = infoMessages.get(infoCode);
                // Unknown codes fall back to the generic message
                if(error == null){
                    error = infoMessages.get(MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) + ". Code: " + infoCode;
                }
                // Info events are logged at error level the same way as errors, using infoMessages
                // with the same fallback.
                logger.error(error+" .Extra info "+extra);
                reporter.log(error+" .Extra info "+extra);

            }
        });

        try {
            m_recorder.prepare();
        } catch (IOException e) {
            // A prepare failure leaves m_recorder null, so startRecording reports that it was
            // unable to prepare the recorder.
            releaseRecorder();
            logger.error("Error While Trying to record",e);
            reporter.reportException(e, "Error While Trying to record");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing on destroy, and on reset below, frees the microphone when the plugin goes away
        // even if stop was never called.
        releaseRecorder();
    }

    @Override
    public void onReset() {
        super.onReset();
        releaseRecorder();
    }
}
