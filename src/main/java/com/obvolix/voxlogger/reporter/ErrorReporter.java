package com.obvolix.voxlogger.reporter;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.SQLiteAppender;
import ch.qos.logback.classic.db.names.ColumnName;
import ch.qos.logback.classic.db.names.DBNameResolver;
import ch.qos.logback.classic.db.names.TableName;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.android.CommonPathUtil;

import com.obvolix.voxlogger.CheckPoint;
import com.obvolix.voxlogger.exceptions.NotInitializedException;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Process-wide singleton. While online it forwards errors to the AbstractExceptionReporter. While
 * offline it stores them in SQLite through logback, and the next online report sends them on.
 */
public class ErrorReporter {
	private static final String TAG = ErrorReporter.class.getCanonicalName();
	private static ErrorReporter self = new ErrorReporter();
	private AbstractExceptionReporter exceptionReporter;
	
	private Logger dbLogger;
	private SQLiteDatabase db;
	
	private String reporterClassName;
	private Activity activity;
	private DBNameResolver dbNameResolver;
	
	private LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_TIMESTAMP = "timestamp";
	
	/**
	 * Private, so getInstance() is the only way to reach the object.
	 */
	private ErrorReporter() {
		
	}
	
	/**
	 * @return Return the only instance of {@link ErrorReporter} class.
	 */
	public static ErrorReporter getInstance() {
		return self;
	}
	
	/**
	 * @param className - name of the class which subclasses {@link AbstractExceptionReporter} class.
	 */
	public void setReporterClassName(String className) {
		self.reporterClassName = className;
	}
	
	/**
	 * @param activity - Instance of the {@link Activity}
	 */
	public void setActivity(Activity activity) {
		self.activity = activity;
	}
	
	/**
	 * @param dbNameResolver - Instance of the custom {@link DBNameResolver} class
	 */
	public void setDbNameResolver(DBNameResolver dbNameResolver) {
		self.dbNameResolver = dbNameResolver;
	}
	
	/**
	 * Throws when setActivity was not called. Returns true only if a WIFI or MOBILE network
	 * reports connected; other network types are ignored.
	 */
	private boolean isConnectionAvailable() throws NotInitializedException {
		if (self.activity == null) {
			throw new NotInitializedException("activity is not initialized");
		}
		
		boolean isConnected = false;

		ConnectivityManager cm = (ConnectivityManager) self.activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();

		for (NetworkInfo ni : netInfo) {
			if ((ni.getTypeName().equalsIgnoreCase("WIFI"))
				|| (ni.getTypeName().equalsIgnoreCase("MOBILE")))
				if (ni.isConnected())
					isConnected = true;
		}
		
		return isConnected;
	}
	
	/**
	 * Creates {@link Logger} to log the message in SQLite database
	 * @throws NotInitializedException - Thrown when the reporter class name or {@link DBNameResolver} is not set,
	 * or the {@link AbstractExceptionReporter} instance cannot be obtained
	 */
	public void createDBLogger() throws NotInitializedException {
		// Both values are required because the SQLiteAppender takes its table and column names
		// from the resolver.
		if ((self.reporterClassName == null) || (self.dbNameResolver == null)) {
			throw new NotInitializedException("ExceptionReporter or DBNameResolver is not initialized");
		}
		
		// Runs its body only while both fields are unset, so calls after a success do nothing. The
		// reporter is fetched through reflection from the reporter class's static factory method.
		if ((self.exceptionReporter == null) && (self.dbLogger == null)) {
			try {
				Class<?> reporterClass = Class.forName(self.reporterClassName);
				Method m = reporterClass.getMethod("getExceptionReporterInstance");
				self.exceptionReporter = (AbstractExceptionReporter) m.invoke(null);
				
				self.initializeDBLogger("obvolix");
			} catch(ClassNotFoundException ex) {
				Log.e(TAG, "ClassNotFoundException while loading reporter class", ex);
				throw new NotInitializedException("ClassNotFoudException while loading the reporter class");
			} catch (IllegalAccessException ex) {
				Log.e(TAG, "Not able to instantiate reporter class", ex);
				throw new NotInitializedException("Not able to instantiate the reporter class");
			} catch(Exception ex) {
				Log.e(TAG, "Not able to instantiate reporter class", ex);
				throw new NotInitializedException("Not able to instantiate the reporter class");
			}
		}
	}
	
	private void initializeDBLogger(String name) {
		PatternLayoutEncoder ple = new PatternLayoutEncoder();
        ple.setPattern("[%file : %line] %-5level %date : %msg%n");
        ple.setContext(self.context);
        ple.start(); 
        
        SQLiteAppender sqLiteAppender = new SQLiteAppender();
        sqLiteAppender.setContext(self.context);
        sqLiteAppender.setName(name);
        sqLiteAppender.setDbNameResolver(self.dbNameResolver);
        sqLiteAppender.start();
        
        // Offline errors all go through the logger "ObvoLixDBLogger". Its appender writes rows to
        // the tables named by dbNameResolver, which getOldMessagesFromDB reads back.
        self.dbLogger = (Logger) LoggerFactory.getLogger("ObvoLixDBLogger");
        self.dbLogger.addAppender(sqLiteAppender);
	}
	
	/**
	 * Report the error to a desired location or log it in the SQLite database if connection or internet is not available.
	 * Also report the exceptions, which were logged when connection was not available.
	 * @param message - Message that needs to reported to server
	 */
	public void reportError(String message) {
		reportError(null, message);
	}
	
	/**
	 * Report the error to a desired location or log it in the SQLite database if connection or internet is not available.
	 * Also report the exceptions, which were logged when connection was not available.
	 * @param exception - {@link Throwable} to be reported 
	 */
	public void reportError(Throwable exception) {
		reportError(exception, null);
	}
	
	/**
	 * Report the error to a desired location or log it in the SQLite database if connection or internet is not available.
	 * Also report the exceptions, which were logged when connection was not available.
	 * @param exception - {@link Throwable} to be reported 
	 * @param message - Exception message
	 */
	public void reportError(Throwable exception, String message) {
		// Stored offline messages are sent before the current one. The exception argument takes
		// precedence, so when both arguments are null the String overload receives null.
		try {
			if (isConnectionAvailable()) {
				try {
					// A failure while reading the backlog is only logged. The current error is
					// still sent.
					JSONArray oldMessagesFromDB = getOldMessagesFromDB();
					if (oldMessagesFromDB != null) {
						self.exceptionReporter.reportJavaScriptException(oldMessagesFromDB);
					}
				}
				catch(Exception ex) {
					Log.e(TAG, "Exception while getting the errors from DB", ex);
				}
				
				if (exception == null) {
					self.exceptionReporter.reportJavaScriptException(message);
				}
				else if (message == null) {
					self.exceptionReporter.reportJavaScriptException(exception);
				}
				else {
					self.exceptionReporter.reportJavaScriptException(exception, message);
				}
				
			}
			else {
				// Offline, only text is stored. When an exception is given, its getMessage() is
				// kept and the message argument is dropped.
				self.dbLogger.error(exception == null ? message : exception.getMessage());
			}
		} catch (NotInitializedException e) {
			// Reached when setActivity was not called. The error is not stored in that case.
			Log.e(TAG, "Activity is not initialized.");
		} catch (Exception ex) {
			Log.e(TAG, "Error while reporting Exception", ex);
		}
	}
		
	/**
	 * Initializes the SQLite database to get reference of the database to fetch the exception reports.
	 */
	public void initializeSQLiteDB() {
		// Must run before the first online reportError, since getOldMessagesFromDB queries
		// self.db. A missing PACKAGE_NAME is only logged, and the path is still built.
		String packageName = self.context.getProperty("PACKAGE_NAME");
		if ((packageName == null) || (packageName.length() == 0)) {
			Log.e(TAG, "package name is not set in context");
		}
		
		String dbPath = CommonPathUtil.getDatabaseDirectoryPath(packageName) + "/logback.db";        
        self.db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
	}
	
	/**
	 * Returns null when the table is empty. Otherwise it returns one {message, timestamp} object
	 * per row. The whole table is then deleted, including rows whose JSON put failed, so each
	 * stored row is handed out at most once.
	 */
	private JSONArray getOldMessagesFromDB() {
		JSONArray oldMessages = new JSONArray();
		
		String tableName = self.dbNameResolver.getTableName(TableName.LOGGING_EVENT);
		String [] columnNames = {self.dbNameResolver.getColumnName(ColumnName.FORMATTED_MESSAGE), self.dbNameResolver.getColumnName(ColumnName.TIMESTMP)};
		Cursor cursor = self.db.query(tableName, columnNames, null, null, null, null, null, null);
		
		cursor.moveToFirst();
		
		if (cursor.getCount() == 0) {
			cursor.close();
			oldMessages = null;
		}
		else {
			int i = 0;
			while (!cursor.isAfterLast()) {
				JSONObject obj = new JSONObject();
				
				SimpleDateFormat sdf = new SimpleDateFormat("MMM. dd, yyyy, hh:mm:ss a z");
				// Column 1 holds epoch milliseconds, formatted in the device's default locale and
				// time zone.
				String timestamp = sdf.format(new Date(Long.parseLong(cursor.getString(1))));
				
				try {
					obj.put(KEY_MESSAGE, cursor.getString(0));
					obj.put(KEY_TIMESTAMP, timestamp);
					oldMessages.put(i++, obj);
				} catch (JSONException e) {
					Log.e(TAG, "Exception while putting oldMessages from db into JSONObject", e);
				}
					
				cursor.moveToNext();
			}
		
			cursor.close();
		
			// clean the DB
			self.db.delete(tableName, null, null);
		}
		
		return oldMessages;
	}
	
	/**
	 * This method is to initialize the implementation of {@link AbstractExceptionReporter} with {@link CheckPoint} object.
	 * 
	 * @param point - {@link CheckPoint} instance
	 */
	public void setCheckPoint(CheckPoint point) {
		// Requires a successful createDBLogger first, because that is where exceptionReporter is
		// assigned.
		self.exceptionReporter.setCheckPoint(point);
	}
	
	/**
	 * Set the location of the logs, from which file needs to be picked while reporting an exception
     * 
	 * @param logLocation - location of the log files
	 */
	public void setLogLocation(String logLocation) {
		self.exceptionReporter.setLogLocation(logLocation);
	}    
}
