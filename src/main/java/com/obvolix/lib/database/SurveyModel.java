/*
 * Models one survey and the folder tree it keeps under the app storage directory: a survey folder
 * holding resources, uploads and backup subfolders. The main constructor derives the four paths
 * from the ID, creates the folders, and then resolves the logo name against the resources folder.
 * The Parcel constructor restores every field exactly as it was written and never touches disk.
 * Static helpers build the same paths from an ID alone, so a caller can locate or delete a
 * survey's files without an instance.
 */
package com.obvolix.lib.database;

import android.os.Parcel;
import android.os.Parcelable;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.util.Utils;

import java.io.File;
import java.io.IOException;

import org.slf4j.LoggerFactory;

public class SurveyModel implements Parcelable
{
	private static final String TAG = SurveyModel.class.getCanonicalName();
    /**
     * The cast requires slf4j to be bound to logback. With another binding it fails when the class
     * loads.
     */
    private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);

    public static final String RESOURCES_FOLDER = "resources";
	public static final String UPLOAD_FOLDER = "uploads";
    private static final String BACKUP_FOLDER = "backup";
	private static final String RESULTS_FOLDER = "results";

	// Private Fields
	private String m_surveyID;
	private String m_name;
	private String m_description;
	private String m_logo_path;
	private String m_schema;
    
    /**
     * These four paths are set only by the constructors and never change afterwards. getFilePath
     * and createSurveyDir both read them.
     */
    private final String SURVEY_DIR_PATH;
    private final String SURVEY_RESOURCES_PATH;
    private final String SURVEY_UPLOADS_PATH;
    private final String SURVEY_BACKUP_PATH;

    // Constructor 
	public SurveyModel(String surveyID, String schema, String name, String description, String logo_path) {
		m_surveyID = surveyID;
        m_schema = schema;
		m_name = name;
		m_description = description;
        // getSurveyDir joins through Utils.concat_path, while the three subfolder helpers join
        // with a literal slash.
        this.SURVEY_DIR_PATH = getSurveyDir(m_surveyID);
        this.SURVEY_RESOURCES_PATH = getResourcesDir(surveyID);
        this.SURVEY_UPLOADS_PATH = getUploadDir(surveyID);
        this.SURVEY_BACKUP_PATH = getBackupDir(surveyID);
        // This must come after all four paths are assigned, because it reads them. The logo is
        // resolved last, because getFilePath needs the directory paths.
        createSurveyDir();
		m_logo_path = getFilePath(logo_path, FileType.RESOURCES);
	}

	// Parcel Constructor
	public SurveyModel(Parcel in) {
		// The reads must follow exactly the order of writeToParcel. Reordering either side shifts
		// every later value into the wrong field.
		m_surveyID = in.readString();
		m_name = in.readString();
		m_description = in.readString();
		m_logo_path = in.readString();
		m_schema = in.readString();
		// Paths are restored from the parcel rather than recomputed, and no folders are created
		// here.
		this.SURVEY_DIR_PATH = in.readString();
		this.SURVEY_RESOURCES_PATH = in.readString();
		this.SURVEY_UPLOADS_PATH = in.readString();
		this.SURVEY_BACKUP_PATH = in.readString();
	}

    // Parcel methods 
    public static final Parcelable.Creator<SurveyModel> CREATOR = new Parcelable.Creator<SurveyModel>() {
        public SurveyModel createFromParcel(Parcel in) {
            return new SurveyModel(in);
        }

        public SurveyModel[] newArray(int size) {
            return new SurveyModel[size];
        }
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_surveyID);
		dest.writeString(m_name);
		dest.writeString(m_description);
		dest.writeString(m_logo_path);
		dest.writeString(m_schema);
		dest.writeString(this.SURVEY_DIR_PATH);
		dest.writeString(this.SURVEY_RESOURCES_PATH);
		dest.writeString(this.SURVEY_UPLOADS_PATH);
		dest.writeString(this.SURVEY_BACKUP_PATH);
	}

	// Getter / Setters
	public String get_surveyID() {
		return m_surveyID;
	}

	public String get_name() {
		return m_name;
	}

	public void set_name(String name) {
		m_name = name;
	}

    public String get_schema() {
        return m_schema;
    }

    public void set_schema(String schema) {
        this.m_schema = schema;
    }

	public String get_description() {
		return m_description;
	}

	public void set_description(String description) {
		m_description = description;
	}

	public String get_logo_path() {
		return m_logo_path;
	}

	public void set_logo_path(String logo_path) {
		m_logo_path = logo_path;
	}

    

	@Override
	public int describeContents() {
		return 0;
	}

	public enum FileType {
		RESOURCES,
		UPLOADS
	}

	public enum SurveyStatus {
		NOT_STARTED, STARTED, SCREENER_FAILED, FINISHED,
        SUBMITTED_ERROR, SUBMITTED;

		public static SurveyStatus convertFromValue(int val) {
			// The lookup goes by ordinal, so 3 gives FINISHED. Any value outside 0 to 5 throws
			// ArrayIndexOutOfBoundsException, and reordering the constants changes what stored
			// numbers mean.
			return SurveyStatus.values()[val];
		}
	}

	/**
	 * Create file path from either exact file or filename 
	 * @param name
	 * @param type
	 * @return
	 */
	public String getFilePath(String name, FileType type) {
		// Null or empty input gives null. A name that contains the survey folder path is returned
		// unchanged as an already-full path; this is a substring test, not a prefix test.
		// Otherwise the name is joined to the folder for the type, so logo.png with RESOURCES
		// gives <storage>/<id>/resources/logo.png.
		String path;

        // Return null if no name is set
        if ((null == name) || (0 == name.length())) {
            path = null;

        } else if (name.contains(this.SURVEY_DIR_PATH)) {
			path = name;

		} else {
			switch (type) {
			case RESOURCES:
				path = new File(this.SURVEY_RESOURCES_PATH, name).getAbsolutePath();
				break;
			case UPLOADS:
				path = new File(this.SURVEY_UPLOADS_PATH, name).getAbsolutePath();
				break;
			// The default branch keeps path definitely assigned under Java's rules. While both
			// FileType values have cases, it runs only if a new value is added.
			default:
				path = new File(this.SURVEY_DIR_PATH, name).getAbsolutePath();
				break;
			}
		}
		return path;
	}

    /*
       SURVEYX
        - resources
        - uploads
        - backup
     */
    public void createSurveyDir() {
        // File.delete removes a directory only if it is empty. An existing survey folder with
        // content survives, mkdir then returns false, and its old files stay. mkdir also does not
        // create parents, so the storage directory must already exist.
        File dir = new File(this.SURVEY_DIR_PATH);
        if (dir.exists()) {
            dir.delete();
        }
        dir.mkdir();

		Utils utils = VoxLib.getUtils();
        // An IOException from any createNoMediaFile call skips the remaining subfolders. It is
        // only logged, so the constructor still completes.
        try {
            utils.createNoMediaFile(dir.getAbsolutePath());
            // Make resources sub folder
            dir = new File(this.SURVEY_RESOURCES_PATH);
            dir.mkdir();
            utils.createNoMediaFile(this.SURVEY_RESOURCES_PATH);

            dir = new File(this.SURVEY_UPLOADS_PATH);
            dir.mkdir();
            utils.createNoMediaFile(this.SURVEY_UPLOADS_PATH);

            dir = new File(this.SURVEY_BACKUP_PATH);
            dir.mkdir();
            utils.createNoMediaFile(this.SURVEY_BACKUP_PATH);

        } catch (IOException e) {
            logger.error("Some issue with creating media files", e);
        }
    }

    public String get_survey_dir() { return this.SURVEY_DIR_PATH; }
    public String get_survey_resource_dir() { return this.SURVEY_RESOURCES_PATH; }
    /**
     * The language and media getters both return the resources folder, so all three share one
     * directory.
     */
    public String get_survey_language_dir() { return this.SURVEY_RESOURCES_PATH; }
    public String get_survey_media_dir() { return this.SURVEY_RESOURCES_PATH; }
    private String get_survey_backup_dir() { return this.SURVEY_BACKUP_PATH; }
	public String get_survey_upload_dir() { return this.SURVEY_UPLOADS_PATH; }
    
    /**
     * The result must match the prefix of the other helpers, since getFilePath tests names against
     * it.
     */
    public static String getSurveyDir(final String surveyID) {
		Utils utils = VoxLib.getUtils();
		return utils.concat_path(VoxLib.getAppStorageDir(), surveyID);
    }
    
	public static String getUploadDir(final String surveyID) {
		return VoxLib.getAppStorageDir() + "/"+  surveyID + "/" + UPLOAD_FOLDER;
    }
    
    public static String getResourcesDir(final String surveyID) {
		return VoxLib.getAppStorageDir() + "/"+  surveyID + "/" + RESOURCES_FOLDER;
    }
    
    public static String getBackupDir(final String surveyID) {
		return VoxLib.getAppStorageDir() + "/"+  surveyID + "/" + BACKUP_FOLDER;
    }
    
    public static String getResultsDir(final String surveyID) { 
		return VoxLib.getAppStorageDir() + "/"+  surveyID + "/" + RESULTS_FOLDER;
	}
    
    public static void deleteSurveyDir(final String surveyID) {
		// The folder and everything in it are removed only when the folder exists. The log line is
		// written either way.
		File surveyDir = new File(VoxLib.getAppStorageDir(), surveyID);
		logger.info("Deleting file {}", surveyDir.getAbsolutePath());
		Utils utils = VoxLib.getUtils();
        if (surveyDir.exists())
        	utils.deleteRecursive(surveyDir);
    }


}
