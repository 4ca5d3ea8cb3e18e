/*
 * Cordova plugin that takes JavaScript console messages as JSON objects with a "message" field and
 * writes each one to both the Android log and a logback file logger. The file logger is built
 * lazily on the first log call, but only once setCheckPoint has supplied a checkpoint and external
 * storage is mounted; until then messages are dropped with a note in logcat. The same
 * initialization sets up the shared ErrorReporter, and error() forwards each message to it.
 * nextCheckPoint relies on the policies that initialization creates.
 */
package com.obvolix.voxlogger.loggers;

import android.os.Environment;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.db.names.DBNameResolver;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.obvolix.voxlogger.CheckPoint;
import com.obvolix.voxlogger.exceptions.NotInitializedException;
import com.obvolix.voxlogger.logback.CheckPointBasedRollingFileAppender;
import com.obvolix.voxlogger.logback.CheckPointBasedRollingPolicy;
import com.obvolix.voxlogger.logback.CheckPointBasedTriggeringPolicy;
import com.obvolix.voxlogger.reporter.ErrorReporter;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class JavaScriptConsoleLoggerPlugin extends BaseObvolixLoggerPlugin {

    private static final String TAG = JavaScriptConsoleLoggerPlugin.class.getCanonicalName();
    /**
     * Becomes true only at the end of a successful createLogger, so each log call retries
     * initialization until then.
     */
    private boolean initialized = false;
    private String baseLogfileName = "obvolix.log";
    /**
     * Filled by createStorageDir with the absolute path of the log directory.
     */
    private String storageDir = null;
    private Logger fileLogger = null;
    private ErrorReporter reporter;
    /**
     * Both policies stay null until createLogger stores what the static appender helper returns.
     */
    private CheckPointBasedRollingPolicy rollingPolicy;
    private CheckPointBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy;

    /**
     * Delegates so that plain log calls are recorded at INFO level.
     */
    @Override
    public void log(JSONObject params, CallbackContext cbContext) {
        info(params, cbContext);
    }

    @Override
    public void info(JSONObject params, CallbackContext cbContext) {
        try {
            // A missing checkpoint or unmounted storage throws NotInitializedException, and the
            // message is lost apart from a logcat note.
            if (!initialized) {
                checkAndInitializeLogger();
            }
            // getString throws JSONException when "message" is absent. By then initialization has
            // succeeded, so fileLogger exists to record it.
            String message = params.getString("message");
            fileLogger.info(message);
            Log.i(TAG, message);
        } catch (NotInitializedException e) {
            Log.i(TAG, "fileLogger not initialized yet");
        } catch (JSONException ex) {
            fileLogger.error(ex.getMessage());
        } catch (Exception ex) {
            Log.i(TAG, "caught Exception: ", ex);
        }
    }

    @Override
    public void error(JSONObject params, CallbackContext cbContext) {
        try {
            if (!initialized) {
                checkAndInitializeLogger();
            }
            String message = params.getString("message");
            fileLogger.error(message);
            Log.i(TAG, "found error: " + message + " \n going to report.");
            // The message is wrapped in an Exception created here, so its stack trace points at
            // this method rather than the JavaScript caller.
            reporter.reportError(new Exception(message));
        } catch (NotInitializedException e) {
            Log.i(TAG, "fileLogger not initialized yet");
        } catch (JSONException ex) {
            fileLogger.error(ex.getMessage());
        } catch (Exception ex) {
            Log.i(TAG, "caught Exception: ", ex);
        }
    }

    @Override
    public void debug(JSONObject params, CallbackContext cbContext) {
        try {
            if (!initialized) {
                checkAndInitializeLogger();
            }
            String message = params.getString("message");
            // fileLogger is set to INFO in createLogger, so debug messages reach logcat but not
            // the file.
            fileLogger.debug(message);
            Log.d(TAG, message);
        } catch (NotInitializedException e) {
            Log.i(TAG, "fileLogger not initialized yet");
        } catch (JSONException ex) {
            fileLogger.error(ex.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "caught Exception: ", ex);
        }
    }

    @Override
    public void setCheckPoint(JSONObject params, CallbackContext cbContext) {
        // Each call replaces the previous CheckPoint with a fresh one, so names from earlier calls
        // are discarded. A rolling policy or reporter that received the old object during
        // initialization is not updated here.
        checkPoint = new CheckPoint("obvolix");
        try {
            JSONArray checkPointsArray = params.getJSONArray("checkPoints");            
            for (int i = 0; i < checkPointsArray.length(); i++) {
                // This local String shadows the checkPoint field, which is why the field is
                // reached through this.checkPoint inside the loop.
                String checkPoint = checkPointsArray.getString(i);
                Log.i(TAG, "Added checkPoint: "+checkPoint);
                this.checkPoint.add(checkPoint);
            }            
            // This is read after the names are added, so a missing "maxRevisions" keeps the names
            // but skips setNumberOfVersionToKeep.
            int maxRevision = params.getInt("maxRevisions");
            checkPoint.setNumberOfVersionToKeep(maxRevision);
        } catch (JSONException ex) {
            Log.e(TAG, "JSONException while adding checkpoint", ex);
        } catch (Exception ex) {
            Log.e(TAG, "Exception while adding checkpoint", ex);
        }
    }

    @Override
    public void nextCheckPoint(JSONObject params, CallbackContext cbContext) {
        try {
            // Before the first successful log call both policies are null, so this throws and the
            // failure is only written to logcat.
            String nextCheckPoint = params.getString("checkPoint");
            rollingPolicy.setNextCheckPointName(nextCheckPoint);
            triggeringPolicy.triggerNextCheckPoint();
        } catch (JSONException ex) {
            Log.e(TAG, "JSONException in next checkpoint", ex);
        } catch (Exception ex) {
            Log.e(TAG, "Error in next checkpoint", ex);
        }
    }

    /**
     * The precondition check happens before locking. The lock on this lets concurrent first calls
     * build the file logger and reporter only once, each only while still null.
     */
    private void checkAndInitializeLogger() throws NotInitializedException {
        if (checkPoint == null || !isExternalStorageWritable()) {
            throw new NotInitializedException("checkPoint or storageDir is not initialized");
        }
        synchronized (this) {
            if (fileLogger == null) {
                Log.d(TAG, "fileLogger is null. Going to instantiate");
                // storageDir must exist before createLogger, because the rolling policy's base
                // directory and the log file name are both derived from it.
                createStorageDir("obvolix");
                fileLogger = createLogger(JavaScriptConsoleLoggerPlugin.class.getName());
            }
            if (reporter == null) {
                // Failures here are only logged. If getInstance succeeded, reporter is already
                // non-null, so a half-configured reporter is never set up again.
                try {
                    reporter = ErrorReporter.getInstance();
                    reporter.setActivity(cordovaActivity);
                    reporter.setReporterClassName("com.obvolix.lib.util.ExceptionReporter");
                    // Maps enum names to lower case; for example a constant LOGGING_EVENT becomes
                    // the name "logging_event".
                    reporter.setDbNameResolver(new DBNameResolver() {
                        public <N extends Enum<?>> String getTableName(N tableName) {
                            return tableName.toString().toLowerCase();
                        }

                        public <N extends Enum<?>> String getColumnName(N columnName) {
                            return columnName.toString().toLowerCase();
                        }
                    });
                    reporter.createDBLogger();
                    reporter.initializeSQLiteDB();
                    reporter.setCheckPoint(checkPoint);
                    reporter.setLogLocation(storageDir);
                } catch (NotInitializedException e) {
                    Log.e(TAG, "NotInitializedException while creating DBLogger");
                } catch (Exception ex) {
                    Log.e(TAG, "Exception while creating DBLogger ", ex);
                }
            }
        }
    }

    /**
     * Builds and starts a pattern encoder, then configures the shared rolling policy with
     * storageDir and compression "none". It starts the appender on storageDir/obvolix.log and
     * attaches it to the named logger.
     */
    private Logger createLogger(String loggerName) {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        PatternLayoutEncoder ple = new PatternLayoutEncoder();
        ple.setPattern("[%file : %line] %-5level %date : %msg%n");
        ple.setContext(lc);
        // The encoder is started before the appender that uses it is started.
        ple.start();
        String logFileName = getLogFileName();
        Log.d(TAG, "logger file is set to " + logFileName);
        // The rolling policy is set up before the appender, as the helper class requires.
        rollingPolicy = CheckPointBasedRollingFileAppender.initializeRollingPolicy(lc, storageDir,
                checkPoint, "none");        
        triggeringPolicy = CheckPointBasedRollingFileAppender.initializeFileAppender(ple, logFileName);        
        Logger logger = (Logger) LoggerFactory.getLogger(loggerName);
        logger.addAppender(CheckPointBasedRollingFileAppender.getFileAppender());
        // INFO drops debug events from the file. Non-additive keeps events from also reaching
        // appenders inherited from ancestor loggers.
        logger.setLevel(Level.INFO);
        logger.setAdditive(false);
        Log.d(TAG, "Logger created ");
        Log.d(TAG, logger.toString());
        // This is set only after every step above succeeded, so an exception earlier leaves it
        // false and the next log call retries.
        initialized = true;
        return logger;
    }    

    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a fully mounted volume counts; a read-only mount reports a different state and
        // yields false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private void createStorageDir(String dirName) {
        File file = new File(Environment.getExternalStorageDirectory(), dirName);
        // mkdirs also returns false when the directory already exists, so this message covers both
        // cases and storageDir is set either way.
        if (!file.mkdirs()) {
            Log.e(TAG, "Not able to create Log Directory or Alreday Exists");
        }
        storageDir = file.getAbsolutePath();
    }

    private String getLogFileName() {
        // This fallback is used only if the directory was not created first;
        // checkAndInitializeLogger has already set it.
        if (storageDir == null) {
            createStorageDir("obvolix");
        }
        // Example: a storageDir of "<external>/obvolix" gives "<external>/obvolix/obvolix.log".
        return storageDir + "/" + baseLogfileName;
    }
}
