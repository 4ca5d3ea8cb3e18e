/*
 * Describes one media file recorded for a survey session. The constructor turns a bare file name
 * into a full path inside that survey's uploads folder.
 */
package com.obvolix.lib.database;

/**
 * Simple wrapper class to hold information for mobile media for a single survey submission
 */
public class RespondentResultMedia {
    private static final String TAG = RespondentResultMedia.class.getCanonicalName();

    public int resultMediaID;
    public int sessionID;
    public String surveyID;
    public String mediaFile;
    public String mediaType;

    public RespondentResultMedia(final int resultMediaID, final int sessionID, final String surveyID,
                                 final String media, final String mediaType) {

        this.resultMediaID = resultMediaID;
        this.sessionID = sessionID;
        this.surveyID = surveyID;

        // For example, surveyID s1 and media a.jpg give <storage>/s1/uploads/a.jpg. A null media
        // gives a path ending in /null.
        this.mediaFile = SurveyModel.getUploadDir(surveyID) + "/" + media;
        this.mediaType = mediaType;
    }

    public String toString() {
        return "Media File: " + mediaFile +
                          " Survey: " + surveyID +
                          " Session: " + sessionID;
    }
}
