/*
 * Holds submission counters for one survey. The one-argument constructor starts all four at zero.
 * toString lists them as incomplete, complete, unsubmitted and success, which is not the
 * constructor's parameter order.
 */
package com.obvolix.lib.database;

public class SurveyStats {
    private static final String TAG = SurveyStats.class.getCanonicalName();
    public String surveyID;
    public int completed;
    public int unsubmitted;
    public int incomplete;
    public int success;

    public SurveyStats(final String surveyID) {
    	this(surveyID, 0, 0, 0, 0);
    }
    
    public SurveyStats(final String surveyID, final int completed, final int unsubmitted, final int incomplete, final int success)
    {
        this.surveyID = surveyID;
        this.completed = completed;
        this.unsubmitted = unsubmitted;
        this.incomplete = incomplete;
        this.success = success;
    }

    public String toString() {
    	return String.format("%s: Incomplete: %s, Complete: %s, UnSubmitted: %s, Success %s",
    			surveyID, incomplete, completed, unsubmitted, success);
    }

}
