/*
 * Gives Context-based helpers for file and folder copying and deletion, asset extraction, zipping,
 * unzipping, HTTP download, string building, and screen, network and package lookups. Most byte
 * work ends in the private copy, copyStream and readStream, which move data through a BUFFER_SIZE
 * buffer; copyStream closes both streams even when copying throws. downloadAndUnzip chains
 * download, unzip and copyFileOrFolder through a timestamped temporary folder, which it removes
 * afterwards. getPath is static and takes its own Context.
 */
package com.obvolix.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.network.HttpRequestWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * File, folder, asset, zip, download, path, screen and app-info helpers shared by the library.
 */
@Singleton
public class Utils {
    private static final String TAG = Utils.class.getCanonicalName();
    private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);
    private static final String UTF_8 = "UTF-8";

    private final Context context;

    @Inject
    public Utils(Context context) {
        this.context = context;
    }

    // Paths and folders

    public String concat_path(String base, String path) {
        // File joins the two parts with one separator, e.g. ("/data/files", "www") gives
        // "/data/files/www".
        return new File(base, path).getPath();
    }

    public boolean canReadSDCard() {
        String state = Environment.getExternalStorageState();
        // Read-only media counts as readable, so both mounted states give true.
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Puts a ".nomedia" file in dir so the media scanner skips it.
     */
    public void createNoMediaFile(String dir) throws IOException {
        File noMedia = new File(dir, ".nomedia");
        // An existing .nomedia is left as it is; only a failed create throws.
        if (!noMedia.exists() && !noMedia.createNewFile()) {
            throw new IOException("Unable to create " + noMedia.getAbsolutePath());
        }
    }

    public boolean createDirIfNotExists(String path) {
        File dir = new File(path);
        // True when the folder exists or mkdirs made it with its parents; a regular file at path
        // gives false because mkdirs fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public void deleteRecursive(String path) {
        deleteRecursive(new File(path));
    }

    public void deleteRecursive(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so a file goes straight
        // to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Children go first because File.delete fails on a non-empty folder; its result is
        // ignored, so a failure is silent.
        file.delete();
    }

    public void deleteAllContents(String dir) {
        deleteAllContents(dir, null);
    }

    /**
     * Deletes everything in dir except the entries keep accepts.
     */
    public void deleteAllContents(String dir, FilenameFilter keep) {
        File folder = new File(dir);
        String[] names = folder.list();
        // A missing folder or a plain file gives null names, and nothing is deleted.
        if (names == null) {
            return;
        }
        for (String name : names) {
            // With no filter every entry is removed; with a filter that accepts "www", that entry
            // is kept and all others are deleted.
            if (keep == null || !keep.accept(folder, name)) {
                deleteRecursive(new File(folder, name));
            }
        }
    }

    /**
     * "clip.mp4" gives "mp4"; a name without a dot gives "".
     */
    public String getExtensionFromFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Only the last dot counts, so "a.tar.gz" gives "gz" and a trailing dot gives "".
        return dot == -1 ? "" : fileName.substring(dot + 1);
    }

    /**
     * Resolves a file or media store content Uri to a file path, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri carries its path directly; any other Uri is looked up in the content resolver
        // for its DATA column.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = new String[] { MediaStore.MediaColumns.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A missing DATA column or an empty cursor gives null, and the finally closes the
            // cursor on every path.
            return index != -1 && cursor.moveToFirst() ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }

    // Files

    public void copyFile(String src, String dest) throws IOException {
        File destFile = new File(dest);
        // A bare file name has no parent, so folder creation is skipped for it.
        if (destFile.getParentFile() != null) {
            destFile.getParentFile().mkdirs();
        }
        copyStream(new FileInputStream(src), new FileOutputStream(destFile));
    }

    /**
     * Copies a file, or a folder's whole tree so that dest mirrors src.
     */
    public void copyFileOrFolder(String src, String dest) throws IOException {
        File source = new File(src);
        if (source.isDirectory()) {
            createDirIfNotExists(dest);
            // Walks the tree depth first, creating each folder before copying its entries into it.
            for (String name : source.list()) {
                copyFileOrFolder(concat_path(src, name), concat_path(dest, name));
            }
        } else {
            copyFile(src, dest);
        }
    }

    /**
     * Copies the asset file or folder at assetPath into destDir and returns the copy's path, e.g.
     * "www" into "/data/files" gives "/data/files/www". Existing files are overwritten.
     */
    public String copyFileOrFolderFromAssets(String assetPath, String destDir) throws IOException {
        AssetManager assets = context.getAssets();
        String name = new File(assetPath).getName();
        String dest = concat_path(destDir, name);
        String[] children = assets.list(assetPath);
        // AssetManager.list gives an empty array for a file, so an empty listing is copied as a
        // single file.
        if (children == null || children.length == 0) {
            copyStream(assets.open(assetPath), new FileOutputStream(dest));
        } else {
            if (!createDirIfNotExists(dest)) {
                throw new IOException("Unable to create " + dest);
            }
            for (String child : children) {
                String childDir = new File(dest, child).getParent();
                createDirIfNotExists(childDir);
                copyFileOrFolderFromAssets(assetPath + "/" + child, childDir);
            }
        }
        return dest;
    }

    public String loadJSONFromAsset(String assetPath) throws IOException {
        return readStream(context.getAssets().open(assetPath));
    }

    public String readFile(String path) throws IOException {
        return readStream(new FileInputStream(path));
    }

    public String loadContentFromFile(String path) throws IOException {
        return readFile(path);
    }

    public void saveFile(String path, String content) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            // Content is always written as UTF-8, the same charset readStream decodes with.
            out.write(content.getBytes(UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * Copies the named database file into the app storage dir and returns the copy's path.
     */
    public String exportDatabase(String dbName) throws IOException {
        String dest = concat_path(VoxLib.getAppStorageDir(), dbName);
        // getDatabasePath resolves the app's private database file, which is copied into
        // VoxLib.getAppStorageDir().
        copyFile(context.getDatabasePath(dbName).getAbsolutePath(), dest);
        logger.info("Database exported to " + dest);
        return dest;
    }

    // Zip and download

    /**
     * Zips the given files, each under its own name, into zipFile.
     */
    public void zipFiles(List<String> files, String zipFile) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (String file : files) {
                // Only the file name goes into the entry, so two same-named files from different
                // folders make duplicate entries, which ZipOutputStream rejects with a
                // ZipException.
                zip.putNextEntry(new ZipEntry(new File(file).getName()));
                InputStream in = new FileInputStream(file);
                try {
                    // copy is used rather than copyStream, because copyStream would close zip
                    // after the first file.
                    copy(in, zip);
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }

    public void zipFilesInFolder(String folder, String zipFile) throws IOException {
        List<String> files = new ArrayList<String>();
        File[] children = new File(folder).listFiles();
        if (children != null) {
            for (File child : children) {
                // Only direct files are zipped; subfolders and their contents are left out.
                if (child.isFile()) {
                    files.add(child.getAbsolutePath());
                }
            }
        }
        zipFiles(files, zipFile);
    }

    /**
     * Extracts the zip read from is into destDir, keeping its folders.
     */
    public void unzip(InputStream is, String destDir, int bufferSize) throws IOException {
        ZipInputStream zip = new ZipInputStream(is);
        byte[] buffer = new byte[bufferSize];
        try {
            ZipEntry entry;
            // getNextEntry places the stream at the entry's data, so the reads below stop at the
            // end of that entry.
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are made here as well, because an archive need not list a folder entry
                // before its files.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int read;
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Downloads url to downloadPath and unzips it into a fresh folder in tmpDir first, so a broken
     * archive leaves unzipPath untouched; then copies it into unzipPath and removes the download
     * and the folder. A status other than 2xx throws HttpException.
     */
    public void downloadAndUnzip(String url, String downloadPath, String unzipPath, String tmpDir)
            throws IOException, HttpException {
        download(url, downloadPath);
        // The name ends with the current time in milliseconds, so separate runs use separate
        // folders.
        File tmp = new File(tmpDir, "unzip" + System.currentTimeMillis());
        try {
            unzip(new FileInputStream(downloadPath), tmp.getAbsolutePath(), VoxLib.Constants.BUFFER_SIZE);
            // copyFileOrFolder merges into unzipPath: files with the same names are overwritten
            // and other files stay.
            copyFileOrFolder(tmp.getAbsolutePath(), unzipPath);
        } finally {
            // The finally removes the temporary folder and the download whether or not unzip and
            // copy succeed.
            deleteRecursive(tmp);
            new File(downloadPath).delete();
        }
    }

    private void download(String url, String path) throws IOException, HttpException {
        logger.info("Downloading " + url + " to " + path);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(HttpRequestWrapper.CONNECTION_TIMEOUT);
        connection.setReadTimeout(HttpRequestWrapper.SOCKET_TIMEOUT);
        try {
            int status = connection.getResponseCode();
            // Any status outside 200 to 299, such as 304 or 404, throws before the output file is
            // opened.
            if (status < 200 || status > 299) {
                throw new HttpException("Download of " + url + " failed with status " + status);
            }
            copyStream(connection.getInputStream(), new FileOutputStream(path));
        } finally {
            // disconnect runs even when the status check throws.
            connection.disconnect();
        }
    }

    /**
     * Adds a timestamp parameter so no cache serves an older copy.
     */
    public String getURLWithCacheBusting(String url) {
        // "a/v.js" gives "a/v.js?_=" plus the time in milliseconds, and "a?x=1" appends "&_="
        // instead, because a query is already present.
        return url + (url.contains("?") ? "&" : "?") + "_=" + System.currentTimeMillis();
    }

    // Strings

    /**
     * Upper-cases the first letter of each word and leaves the rest: "LTE" stays "LTE", "nexus 5"
     * gives "Nexus 5".
     */
    public String toTitleCase(String text) {
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            // Only whitespace starts a new word, so "x-ray" gives "X-ray", and the first character
            // is always upper-cased.
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * Reads the object out of a JSONP text such as callback({"version": "1.0.0"});
     */
    public JSONObject convertJSONPToJSON(String jsonp) throws JSONException {
        int start = jsonp.indexOf('(');
        int end = jsonp.lastIndexOf(')');
        // Uses the first '(' and the last ')', so parentheses inside the JSON are kept; a missing
        // '(', or a ')' only before it, throws.
        if (start == -1 || end < start) {
            throw new JSONException("Not a JSONP text: " + jsonp);
        }
        return new JSONObject(jsonp.substring(start + 1, end));
    }

    /**
     * 3 gives "?,?,?" for an SQL IN list.
     */
    public String makePlaceholders(int count) {
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // A count of zero or less gives an empty string.
            placeholders.append(i == 0 ? "?" : ",?");
        }
        return placeholders.toString();
    }

    /**
     * ("updateDataStore", "{...}") gives "updateDataStore({...});".
     */
    public String createJSFunctionCall(String function, String args) {
        return function + "(" + args + ");";
    }

    // Device and app

    public Point getScreenSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Megabytes a width x height ARGB_8888 bitmap takes in memory.
     */
    public double getImageSize(int width, int height) {
        // Four bytes per pixel: 1920 x 1080 gives 8294400 bytes, about 7.91 MB. The double cast
        // keeps a large width times height from overflowing int.
        return width * (double) height * 4 / (1024 * 1024);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return network != null && network.isConnected();
    }

    public int getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        // Reads the versionCode of the package that the given context belongs to, not the injected
        // one.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public int getAppIcon() throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
    }

    public Intent getLauncherActivityIntent() {
        // Gives null when the package has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    // Streams

    private void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    private String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        // Decoding happens only after all bytes are read, so a multi-byte UTF-8 character split
        // across two buffer reads is still decoded whole.
        return out.toString(UTF_8);
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[VoxLib.Constants.BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            // Only the count just read is written, since the last read usually fills only part of
            // the buffer.
            out.write(buffer, 0, read);
        }
    }
}
