/*
 * Captures or picks pictures, video and audio for a survey and stores each result under that
 * survey's upload directory. execute first parses the options into instance fields such as the
 * target file, type, quality and size limits, keeps the callback, and then passes the action to
 * the superclass's execute; the action methods here each start a camera, recorder or chooser
 * activity. When that activity returns, onActivityResult moves the work to Cordova's thread pool.
 * There the handler for the request code copies a picked or recorded file into place and, for
 * pictures, may downsample, rotate, scale and recompress it in place before replying with the file
 * name. Because the fields carry state from the call to the result, a new call before the previous
 * result arrives replaces them.
 */
package com.obvolix.lib.cordova.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.activity.VoxCameraActivity;
import com.obvolix.lib.cordova.VoxCordovaPlugin;
import com.obvolix.lib.database.SurveyModel;
import com.obvolix.lib.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaCapture extends VoxCordovaPlugin {

	/**
	 * This injected instance is used only in calculateInSampleSize; parseMediaOptions and
	 * copyFilePathFromMediaStore take their own from VoxLib.getUtils().
	 */
	@Inject
	Utils utils;

	// Constants
	private static final String KEY_MEDIA_TYPE = "mediaType";
	private static final String KEY_SOURCE = "source";
	private static final String KEY_PATH = "path";
	private static final String KEY_ENCODING = "encoding";
	private static final String KEY_QUALITY = "quality";
	private static final String KEY_DESTINATION = "destination";
	private static final String KEY_MAX_DURATION = "maxDuration";
	private static final String KEY_MAX_SIZE = "maxSize";
	private static final String KEY_FILE_NAME = "filename";
	private static final String KEY_TARGET_WIDTH = "targetWidth";
	private static final String KEY_TARGET_HEIGHT = "targetHeight";
	private static final String KEY_CORRECT_ORIENTATION = "correctOrientation";

	private static final String TAG = MediaCapture.class.getCanonicalName();

	/**
	 * These values are compared with the encoding option. Only JPEG changes behaviour, both in the
	 * compression format and in the EXIF rotation; any other encoding is written as PNG.
	 */
	private static final String JPEG = "jpeg";
	private static final String PNG = "png";
	private static final String THREE_GPP = "3gpp";
	private static final String MP4 = "mp4";

	/**
	 * Each startActivityForResult sends one of these codes, so onActivityResult can pick the
	 * matching handler; pickFromGallery reuses them by media type.
	 */
	private static final int PICTURE_REQUEST_CODE = 10;
	private static final int VIDEO_REQUEST_CODE = 11;
	private static final int AUDIO_REQUEST_CODE = 12;

	// Media Types
	private static final int PICTURE = 0;
	private static final int VIDEO = 1;
	private static final int AUDIO = 2;
	/**
	 * CAPTURED and STORED are the source option values. STORED means the result Uri must be copied
	 * into mediaFile. CAPTURED means the activity wrote there itself (picture, video), or, for
	 * audio, that the recording is copied and its original deleted.
	 */
	private static final int CAPTURED = 1;
	private static final int STORED = 0;
	private static final int EMPTY_MEDIA = 3;

	// Output Data Type
	private static final int FILE_URI = 1;
	private static final int DATA_URL = 0;
	private static final int ERROR_CANCELLED = 2;

	// Fields
	private int destType;
	/**
	 * parseMediaOptions sets these on every execute, and the result handlers read them later; -1
	 * in the numeric ones means the option was not given.
	 */
	private int sourceType;
	private int targetHeight;
	private int targetWidth;
	private int maxDuration;
	private int maxSize;
	private int mediaType;
	private int mediaQuality;
	private String encodingType;
	private String mediaFile, extension;
	private boolean correctOrientation;
	private String surveyUUID;
	private String mediaFileName;
	protected CallbackContext callbackContext;

	@Override
	protected void execute(Method action, JSONObject options,
			CallbackContext callbackContext) {
		try {
			// Options are parsed before the callback is stored and the action runs. A missing
			// mediaType, encoding or surveyID, or a rejected file name, therefore ends in the
			// catch below with an error callback, and no activity is started.
			parseMediaOptions(options);
			this.callbackContext = callbackContext;
			super.execute(action, options, callbackContext);
		} catch (Exception ex) {
			String msg = "Error while exceuting plugin: "
					+ getClass().getName() + " :" + action.getName();
			Log.e(TAG, msg, ex);
			reporter.reportException(ex, msg);
			callbackContext.error(msg);
		}
	}

	public void pickFromGallery(JSONObject options,
			CallbackContext callbackContext) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		String title = "";
		int requestCode = -1;

		// The MIME filter and request code follow mediaType. The picked file is copied only if the
		// options set source to STORED (0), because the result handlers decide by sourceType,
		// whose default is CAPTURED.
		if (this.mediaType == PICTURE) {
			intent.setType("image/*");
			title = "Select Picture";
			requestCode = PICTURE_REQUEST_CODE;
		} else if (this.mediaType == VIDEO) {
			intent.setType("video/*");
			title = "Select Video";
			requestCode = VIDEO_REQUEST_CODE;
		} else if (this.mediaType == AUDIO) {
			intent.setType("audio/*");
			title = "Select Audio";
			requestCode = AUDIO_REQUEST_CODE;
		}
		Intent chooser = Intent.createChooser(intent, title);
		this.cordova.startActivityForResult(this, chooser, requestCode);
	}

	public void capturePicture(JSONObject options,
			CallbackContext callbackContext) {
		Intent captureIntent = new Intent(cordovaActivity,
				VoxCameraActivity.class);
		// The camera activity gets the target path only when the destination is FILE_URI;
		// onImageCaptured then reads and rewrites mediaFile in place.
		if (this.destType == FILE_URI) {
			captureIntent.putExtra("imagePath", this.mediaFile);
		}
		this.cordova.startActivityForResult(this,
				captureIntent, PICTURE_REQUEST_CODE);
	}

	public void captureVideo(JSONObject options, CallbackContext callbackContext) {

		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// The recorder writes straight to mediaFile, which is why onVideoCaptured copies nothing
		// for captured video.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				this.mediaFile)));
		// Quality arrives as 0-100 and is passed as the camera's int, 0 (low) or 1 (high). For
		// example, 50 becomes 0.5, rounded to 1.
		float vQuality = ((float) this.mediaQuality) / 100;
		Log.i(TAG, "Quality " + vQuality);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, Math.round(vQuality));
		if (this.maxDuration > 0) {
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,
					this.maxDuration);
		}
		this.cordova.startActivityForResult(this, intent,
				VIDEO_REQUEST_CODE);
	}

	public void captureAudio(JSONObject options, CallbackContext callbackContext) {
		Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		// maxSize is in megabytes. For example, 5 becomes 5 * 1024 * 1024 = 5242880 bytes, passed
		// as the long the recorder reads.
		if (this.maxSize > 0) {
			intent.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, this.maxSize
					* 1024L * 1024);
		}
		this.cordova.startActivityForResult(this, intent,
				AUDIO_REQUEST_CODE);
	}

	private String getExtension() {
		return "." + this.encodingType;
	}

	private void parseMediaOptions(JSONObject options) throws JSONException {
		Utils utils = VoxLib.getUtils();
		this.destType = options.optInt(KEY_DESTINATION, FILE_URI);
		this.sourceType = options.optInt(KEY_SOURCE, CAPTURED);
		// getInt and getString throw JSONException when mediaType, encoding or surveyID is
		// missing; the other options fall back to defaults.
		this.mediaType = options.getInt(KEY_MEDIA_TYPE);
		this.encodingType = options.getString(KEY_ENCODING);
		this.extension = getExtension();
		this.surveyUUID = options.getString("surveyID");
		String uploadsDir = SurveyModel.getUploadDir(surveyUUID);
		// Without a filename option, the current time in milliseconds becomes the name, followed
		// by the extension.
		String filename = options.optString(KEY_FILE_NAME, ""
				+ System.currentTimeMillis());
		this.mediaFileName = filename + extension;
		this.mediaFile = utils.concat_path(uploadsDir, mediaFileName);
		// The name comes from the caller, so a name such as "../x" would resolve above uploadsDir.
		// isInsideDir rejects it, and execute reports the exception.
		if (!isInsideDir(uploadsDir, this.mediaFile)) {
			throw new IllegalArgumentException("Invalid file name: "
					+ mediaFileName);
		}
		Log.i(TAG, "Filename " + mediaFile + " Uploads Dir " + uploadsDir
				+ " MediaFile Name " + mediaFileName);
		// A missing quality (-1) still makes processBitmap recompress, because -1 is below 100;
		// compressAndSaveBitmap then turns it into 100, and captureVideo rounds -0.01 to 0.
		this.mediaQuality = options.optInt(KEY_QUALITY, -1);
		this.targetHeight = options.optInt(KEY_TARGET_HEIGHT, -1);
		this.targetWidth = options.optInt(KEY_TARGET_WIDTH, -1);
		this.maxDuration = options.optInt(KEY_MAX_DURATION, -1);
		this.maxSize = options.optInt(KEY_MAX_SIZE, -1);
		this.correctOrientation = options.optBoolean(KEY_CORRECT_ORIENTATION,
				false);
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
	 * appended to the base keeps a sibling such as /a/up2/x from counting as inside /a/up. For
	 * example, dir /a/up with name "../b.jpeg" gives /a/b.jpeg, which does not start with
	 * "/a/up/". An IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Resolves a content Uri to a file path and copies it to mediaFile. When no path can be
	 * resolved, it logs and throws IOException. When del is true, the source file is removed
	 * after the copy.
	 */
	private void copyFilePathFromMediaStore(Uri data, boolean del)
			throws IOException {
		Log.i(TAG, "File Uri: " + data.toString());
		Utils utils = VoxLib.getUtils();
		String filePath = Utils.getPath(cordovaActivity, data);
		if (filePath != null) {
			Log.i(TAG, "File Path is " + filePath + " copying to "
					+ this.mediaFile);
			utils.copyFile(filePath, this.mediaFile);
			// delete file from source if del is true
			if (del) {
				new File(filePath).delete();
			}
		} else {
			Log.e(TAG, "Unable to copy mediaFile");
			throw new IOException("Unable to resolve " + data);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent intent) {
		// Cancellation is reported with ERROR_CANCELLED (2). Any result other than OK or CANCELED
		// is reported as UNKNOWN_ERROR.
		if (resultCode == Activity.RESULT_CANCELED) {
			// Capture Cancelled by User
			Log.i(TAG, "Result Cancellerd " + resultCode);
			callbackContext.error(ERROR_CANCELLED);
		} else if (resultCode == Activity.RESULT_OK) {
			// Copying and decoding files run on Cordova's thread pool, and the callback is
			// answered from that thread.
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						switch (requestCode) {
						case PICTURE_REQUEST_CODE:
							onImageCaptured(intent);
							break;
						case VIDEO_REQUEST_CODE:
							onVideoCaptured(intent);
							break;
						case AUDIO_REQUEST_CODE:
							onAudioCaptured(intent);
							break;
						}
					} catch (Exception e) {
						String err = "Error While trying to copy File";
						Log.e(TAG, err, e);
						reporter.reportException(e, err);
						callbackContext.error(UNKNOWN_ERROR);
					}
				}
			});
		} else {
			Log.i(TAG, "Getting Result Code other than ok " + resultCode);
			callbackContext.error(UNKNOWN_ERROR);
		}
	}

	private void onVideoCaptured(Intent intent) throws IOException {
		if (sourceType == STORED) {
			Uri data = intent.getData();
			copyFilePathFromMediaStore(data, false);
			Log.i(TAG, "File copied from  " + data.toString() + " to: "
					+ this.mediaFile);
		}
		Log.d(TAG, "Video Captured Successfully " + mediaFile);
		// Only the bare name with its extension goes back, not the full path held in mediaFile.
		callbackContext.success(mediaFileName);
	}

	private void onAudioCaptured(Intent intent) throws IOException {
		Uri data = intent.getData();
		// Audio is copied from the returned Uri in both cases. A freshly recorded file is deleted
		// after the copy, while a file picked from storage (STORED) is kept.
		copyFilePathFromMediaStore(data, (sourceType == CAPTURED));
		callbackContext.success(mediaFileName);
	}

	private void onImageCaptured(Intent intent) throws IOException {
		if (sourceType == STORED) {
			Uri data = intent.getData();
			copyFilePathFromMediaStore(data, false);
			Log.i(TAG, "File copied from  " + data.toString() + " to: "
					+ this.mediaFile);
		}
		// Rotation and compression failures are answered here, so unlike copy failures they never
		// reach onActivityResult's handler; both end as UNKNOWN_ERROR.
		try {
			processBitmap(mediaFile);
			Log.i(TAG, "Image Captured Successfully " + this.mediaFile);
			callbackContext.success(this.mediaFileName);
		} catch (IOException e) {
			String err = "Error While trying to fix Rotation";
			Log.e(TAG, err, e);
			reporter.reportException(e, err);
			callbackContext.error(UNKNOWN_ERROR);
		}

	}

	/**
	 * The bounds-only decode lets calculateInSampleSize choose a power-of-two reduction before any
	 * pixels are allocated. The file is rewritten only when it is downsampled or the quality is
	 * below 100. With inSampleSize 1 and quality 100 or more, rotation and scaling are skipped as
	 * well. If decoding runs out of memory, the file stays as it was and onImageCaptured still
	 * reports success.
	 */
	public void processBitmap(String imgPath) throws IOException {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(imgPath, options.outWidth,
				options.outHeight);
		Bitmap bmp;
		if (options.inSampleSize > 1 || this.mediaQuality < 100) {
			options.inJustDecodeBounds = false;
			try {
				bmp = BitmapFactory.decodeFile(imgPath, options);
				processBitmap(bmp, imgPath);
			} catch (OutOfMemoryError e) {
				Log.e(TAG,
						"Unable to conpress/resize bitmap. Too big a bitmap to load in memory",
						e);
			}
		}

	}

	/**
	 * Returns the power-of-two factor for BitmapFactory. For a 4000x3000 image with target
	 * 1000x750, the halves are 2000x1500. The loop accepts 2 (2000>=1000, 1500>=750) and 4
	 * (1000>=1000, 750>=750), then stops at 2000/4 = 500. So 4 is returned, and the decode yields
	 * 1000x750, not below the target. When the targets match exactly or neither is set, the result
	 * is 1.
	 */
	private int calculateInSampleSize(String imgPath, int width, int height) {
		int inSampleSize = 1;
		if (this.targetHeight == height && this.targetWidth == width) {
			inSampleSize = 1;
		} else if (this.targetWidth > 0 || this.targetHeight > 0) {
			if (height > this.targetHeight || width > this.targetWidth) {
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;
				// Calculate the largest inSampleSize value that is a power of 2
				// and keeps both
				// height and width larger than the requested height and width.
				while ((halfHeight / inSampleSize) >= this.targetHeight
						&& (halfWidth / inSampleSize) >= this.targetWidth) {
					inSampleSize *= 2;
				}
			} else if (this.maxSize > 0) {
				int imgSize = (int) this.utils.getImageSize(width, height);
				while (imgSize > this.maxSize) {
					inSampleSize = inSampleSize * 2;
					imgSize = (int) this.utils
							.getImageSize(width / inSampleSize, height
									/ inSampleSize);
				}
			}
		}
		return inSampleSize;
	}

	/**
	 * Rotation is added to the matrix before scaling, so the scale applies to the rotated image.
	 * Width and height are taken from the unrotated bitmap. Exactly one of the bitmaps is
	 * recycled, so the caller must not use originalBitmap afterwards.
	 */
	public void processBitmap(Bitmap originalBitmap, String imgPath)
			throws IOException {
		Matrix matrix = new Matrix();
		// Rotate & Scale
		boolean processImage = false;
		// EXIF must be read here, before compressAndSaveBitmap overwrites the file at imgPath.
		if (this.correctOrientation) {
			processImage = fixImageRotation(matrix, imgPath);
		}
		int originalWidth = originalBitmap.getWidth();
		int originalHeight = originalBitmap.getHeight();
		boolean resized = scaleBitmap(matrix, originalWidth, originalHeight, this.targetWidth,
				this.targetHeight);
		processImage = processImage | resized;
		Log.i(TAG, "Proces  Image: " + processImage + " "
				+ originalBitmap.getByteCount());
		Bitmap resizedBitmap;
		// Without rotation or scaling, the bitmap is saved as decoded, which avoids a second copy
		// in memory.
		if (processImage) {
			resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
					originalBitmap.getWidth(), originalBitmap.getHeight(),
					matrix, true);
		} else {
			resizedBitmap = originalBitmap;
		}
		Log.i("Original dimensions", originalWidth + " " + originalHeight);
		Log.i("Resized dimensions", resizedBitmap.getWidth() + " "
				+ resizedBitmap.getHeight());
		compressAndSaveBitmap(resizedBitmap, imgPath);
		if ((resizedBitmap != originalBitmap) && (originalBitmap != null)) {
			originalBitmap.recycle();
		} else {
			resizedBitmap.recycle();
		}
	}

	/**
	 * Adds a scale to the matrix that fits the image inside the requested size while keeping its
	 * aspect ratio; a side that is not positive is derived from the other. For example, 1000x750
	 * with a request of 500x500 has ratio 1.33, above 1.0. Width becomes 500 and height
	 * 500*750/1000 = 375, so both sides scale by 0.5. Returns false when no size is requested or
	 * the size already matches.
	 */
	private boolean scaleBitmap(Matrix matrix, int width, int height,
			int reqWidth, int reqHeight) {
		boolean resized = false;
		if (!(reqHeight == height && reqWidth == width)
				&& (reqWidth > 0 || reqHeight > 0)) {
			Log.i(TAG, "Scaling bitmap " + reqWidth + " " + reqHeight);
			int scaledWidth;
			int scaledHeight;
			if (reqWidth > 0 && reqHeight <= 0) {
				scaledWidth = reqWidth;
				scaledHeight = (scaledWidth * height) / width;
			} else if (reqHeight > 0 && reqWidth <= 0) {
				scaledHeight = reqHeight;
				scaledWidth = (scaledHeight * width) / height;
			} else {
				double reqRatio = ((double) reqWidth) / reqHeight;
				double ratio = ((double) width) / height;
				if (ratio > reqRatio) {
					scaledWidth = reqWidth;
					scaledHeight = (scaledWidth * height) / width;
				} else if (ratio < reqRatio) {
					scaledHeight = reqHeight;
					scaledWidth = (scaledHeight * width) / height;
				} else {
					scaledWidth = reqWidth;
					scaledHeight = reqHeight;
				}
			}
			float scaleWidth = ((float) scaledWidth) / width;
			float scaleHeight = ((float) scaledHeight) / height;

			// Resize the bitmap
			matrix.postScale(scaleWidth, scaleHeight);
			resized = true;
		}
		return resized;
	}

	private void compressAndSaveBitmap(Bitmap resizedBitmap, String imgPath)
			throws IOException {
		Bitmap.CompressFormat compressFormat;
		// The match is case-sensitive: only "jpeg" gives JPEG, so "jpg" or "JPEG" is written as
		// PNG while the file name keeps its extension.
		if (this.encodingType.equals(JPEG)) {
			compressFormat = Bitmap.CompressFormat.JPEG;
		} else {
			compressFormat = Bitmap.CompressFormat.PNG;
		}
		FileOutputStream imgFileStream = new FileOutputStream(imgPath);
		Log.i(TAG, "Compression Started");
		// With no quality given (-1), the picture is kept at full quality.
		boolean success = resizedBitmap.compress(compressFormat,
				this.mediaQuality < 0 ? 100 : this.mediaQuality, imgFileStream);
		// A failed compress is logged and reported but not thrown, so onImageCaptured still
		// replies with success.
		if (success) {
			imgFileStream.flush();
			imgFileStream.close();
			Log.i(TAG, "Compression Completed");
		} else {
			imgFileStream.close();
			Log.e(TAG, "Error while compressing Image");
			reporter.reportException("Error while compressing Image");
		}

	}

	private boolean fixImageRotation(Matrix matrix, String imgPath)
			throws IOException {
		boolean rotate = false;
		if (!this.encodingType.equals(JPEG)) {
			Log.i(TAG, "Fixing Orientation not possible for non jpeg images");
			return rotate;
		}
		ExifInterface imgExif = new ExifInterface(imgPath);
		int imgRotation = imgExif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		Log.i(TAG, "Orientation is " + imgRotation);
		// Only the three plain rotations are handled. Mirrored orientations, and a missing tag
		// (read as ORIENTATION_NORMAL), leave the matrix unchanged and return false.
		switch (imgRotation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			Log.d(TAG, "Orientation 90 ");
			matrix.postRotate(90);
			rotate = true;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			Log.d(TAG, "Orientation 180 ");
			matrix.postRotate(180);
			rotate = true;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			Log.d(TAG, "Orientation 270 ");
			matrix.postRotate(270);
			rotate = true;
			break;
		default:
			Log.d(TAG, "No need for fixing orientation");
			break;
		}
		return rotate;
	}
}
