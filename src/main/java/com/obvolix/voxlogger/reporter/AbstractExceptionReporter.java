package com.obvolix.voxlogger.reporter;

import ch.qos.logback.classic.Logger;

import com.obvolix.voxlogger.CheckPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.slf4j.LoggerFactory;

/**
 * Base for reporters. Subclasses choose where reports go, and this class builds extra context from
 * the log files named by the recent check points.
 */
public abstract class AbstractExceptionReporter {
	private static Logger logger = (Logger) LoggerFactory.getLogger(AbstractExceptionReporter.class.getCanonicalName() );
	protected CheckPoint checkPoint;
	protected String logLocation;
	
	/**
	 * <p>This function is to initialize the implementation of {@link AbstractExceptionReporter} with {@link CheckPoint} object.
	 * 
	 * @param point - {@link CheckPoint} instance
	 */
	public void setCheckPoint(CheckPoint point) {
		checkPoint = point;
	}
	
	/**
	 * Set the location of the logs, from which file needs to be picked while reporting an exception
     * @param location - location of the log files
     */
    public void setLogLocation(String location) {
        logLocation = location;
    }
	
	/**
	 * This method is to report exception to your desired location
	 * @param throwable - {@link Throwable} exception to be reported 
	 */
	public abstract void reportException(Throwable throwable);
	
	/**
	 * This method is to report exception to your desired location
     * @param message - Message of the exception 
     */
	public abstract void reportException(String message);
	
    /**
     * This method is to report exception to your desired location
     * @param message - Message of the exception 
     * @param throwable - Exception instance
     */
	public abstract void reportException(Throwable throwable, String message);
	
	/**
	 * Report an exception occurred in the JavaScript
	 * @param throwable - Throwable
	 */
	public abstract void reportJavaScriptException(Throwable throwable);
	
	/**
	 * Report an exception occurred in the JavaScript
	 * @param message - Multiple messages that needs to reported to server
	 */
	public abstract void reportJavaScriptException(JSONArray message);
	
	/**
	 * Report an exception occurred in the JavaScript
	 * @param message - Message of the exception 
	 */
	public abstract void reportJavaScriptException(String message);
	
	 /**
     * Report an exception occurred in the JavaScript
     * @param message - Message of the exception 
     * @param throwable - instance of the {@link Throwable}
     */
	public abstract void reportJavaScriptException(Throwable throwable, String message);
	
	/**
	 * Returns null when no CheckPoint is set. Otherwise it returns the text of the log files for
	 * the last two check points, reading each file only once.
	 */
	protected String getErrorContext() {
		String context;
		
		if (checkPoint == null) {
			context = null;
		}
		else {
			String [] checkPointsArray = checkPoint.getLastNCheckPoints(2);
			// Both check points can name the same file, so it is read only once. The order then
			// follows the HashSet, not the check point order.
			checkPointsArray = removeDuplicates(checkPointsArray);
			context = readFilesToGetContext(checkPointsArray);
		}
		
		return context;
	}
	
	/**
	 * The order of the returned array is not kept, and repeated null entries collapse into a
	 * single null.
	 */
	protected String[] removeDuplicates(String[] strArr) {
		HashSet<String> uniqueEntries = new HashSet<String>(Arrays.asList(strArr)) ;
		return uniqueEntries.toArray(new String[0]);
	}
	
	/**
	 * Returns null when logLocation is unset. Otherwise each file is prefixed with a newline, so
	 * two names give "\n<first>\n<second>". A file that cannot be read adds the text "null".
	 */
	protected String readFilesToGetContext(String[] checkPointsArray) {
		String context;
		
		if (logLocation == null) {
			context = null;
		}
		else {
			context = "";
			for (String checkPoint : checkPointsArray) {
				String fileName = getFileNameWithLatestVersion(checkPoint);
				String filePath = logLocation + "/" + fileName;
				context += "\n" + getContents(filePath);
			}
		}
		return context;
	}
	
	/**
	 * Picks the file with the highest numeric revision, comparing numbers as integers. For
	 * example, with "main.2.log" and "main.10.log" it returns "main.10.log". Falls back to
	 * "<checkPoint>.log" when no revision file is found.
	 */
	protected String getFileNameWithLatestVersion(final String checkPoint) {
		File logDir = new File(logLocation);
		String [] files = logDir.list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.matches(checkPoint + ".[0-9]*.log");
			}
		});
		// list() returns null when the log location is not a readable directory
		if (files == null) {
			files = new String[0];
		}
		
		// Starting below zero lets revision 0 win when it is the only one.
		int max = -1;
		String fileWithMaxRev = null;
		
		String regex = checkPoint + "\\.(\\d+).log";
		Pattern pattern = Pattern.compile(regex);
		
		for (String fileName : files) {
			Matcher match = pattern.matcher(fileName);
			if (match.find()) {
				try {
					// Digit runs too large for an int throw here. Such files are skipped instead
					// of aborting the lookup.
					int revision = Integer.parseInt(match.group(1));
					if (revision > max) {
						max = revision;
						fileWithMaxRev = fileName;
					}
				} catch(NumberFormatException e) {
					continue;
				}
				catch(Exception e) {
					continue;
				}
			}
		}
		
		if (fileWithMaxRev == null) {
			fileWithMaxRev = checkPoint + ".log";
		}
		
		return fileWithMaxRev;
	}
	
	/**
	 * Returns the whole file with each line ending in "\n", or null on any read failure. The
	 * reader is closed on every path.
	 */
	protected String getContents(String filePath) {
		BufferedReader reader = null;
		String context;
		try {
			reader = new BufferedReader(new FileReader(filePath));
        	StringBuilder sb = new StringBuilder();
        	String line = reader.readLine();
        	
        	while (line != null) {
        		sb.append(line);
        		sb.append("\n");
        		line = reader.readLine();
        	}
        	
        	context = sb.toString();
        }
        catch(IOException e) {
        	logger.error("IOException while getting context from file", e);
        	context = null;
        }
        catch(Exception e) {
        	logger.error("Exception while getting context from file", e);
        	context = null;
        }
        finally {
        	if (reader != null) {
        		try {
        			reader.close();
        		}
        		catch(IOException e) {
        			// ignored
        		}
        	}
        }
        
        return context;
	}
}
