/*
 * Works out the engine version file under the session's web assets path and reads the version by
 * parsing that file as JSONP. An update downloads voxengine.zip from the base engine URL into the
 * app cache and unzips it into the assets js folder. It then rereads the version from disk and
 * records it in the session before sending an acknowledgement.
 */
package com.obvolix.lib.engine;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.VoxSession;
import com.obvolix.lib.network.VoxRESTAPI;
import com.obvolix.lib.util.Utils;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.slf4j.LoggerFactory;

/**
 * Reads the installed voxengine version and downloads engine updates.
 */
@Singleton
public class EngineUtils {
  private static final String TAG = EngineUtils.class.getCanonicalName();
  private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);

  @Inject Utils utils;
  @Inject VoxSession voxSession;
  @Inject VoxRESTAPI voxRESTAPI;

  public String getVersionFile() {
    return String.format("%s/js/voxengine.version.json", voxSession.getWebAssetsPath());

  }

  /**
   * Loads the file text, strips the JSONP wrapper into a JSON object and returns its "version"
   * string. An unreadable file or a missing key surfaces as the declared exceptions.
   */
  public String getCurrentVersion() throws IOException, JSONException {
    String versionFile = getVersionFile();
    String content = utils.loadContentFromFile(versionFile);
    return utils.convertJSONPToJSON(content).getString("version");
  }

  public String updateEngine() throws Exception {
    String fileName = "voxengine.zip";
    String url = utils.getURLWithCacheBusting(VoxLib.getBaseEngineURL() + fileName);
    String downloadPath = utils.concat_path(VoxLib.getAppCacheDir(), fileName);
    String unzipPath = utils.concat_path(voxSession.getWebAssetsPath(), "js");

    utils.downloadAndUnzip(url, downloadPath, unzipPath, VoxLib.getAppCacheDir());
    // The version is reread from the unzipped files, so the returned value reflects what the
    // archive actually installed. Any download, unzip or parse failure throws before the session
    // is updated or the acknowledgement is sent.
    String updatedVersion = getCurrentVersion();
    logger.info("Updated Version " + updatedVersion);

    // Current and latest are both set to the installed version, so the session no longer sees a
    // pending update.
    voxSession.setCurrentEngineVersion(updatedVersion);
    voxSession.setLatestEngineVersion(updatedVersion);
    voxRESTAPI.sendEngineUpdateAck(updatedVersion);

    return updatedVersion;
  }
}
