/*
 * Shows the media URL as a plain label and plays it with a MediaPlayer that is prepared
 * asynchronously, so onCreate returns before loading ends. The prepared listener starts playback.
 * Completion, a player error or a failing setDataSource each finish the activity, and onDestroy
 * releases the player.
 */
package com.obvolix.lib.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.io.IOException;

import org.slf4j.LoggerFactory;

/**
 * Plays the audio file or stream given as the "mediaUrl" extra (MediaPreview.playAudio) and
 * finishes when it ends. The player is released when the activity is destroyed.
 */
public class SimpleAudioStreamActivity extends Activity {
  private static final String TAG = SimpleAudioStreamActivity.class.getCanonicalName();
  private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);
  private MediaPlayer player;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String mediaUrl = getIntent().getStringExtra("mediaUrl");
    TextView label = new TextView(this);
    label.setText(mediaUrl);
    setContentView(label);

    player = new MediaPlayer();
    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        mp.start();
      }
    });
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        finish();
      }
    });
    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so the player does not also call the
        // completion listener.
        logger.error("Error while playing " + what + " " + extra);
        finish();
        return true;
      }
    });
    try {
      player.setDataSource(mediaUrl);
      // prepareAsync returns at once and playback begins in onPrepared, so buffering a stream does
      // not block the main thread.
      player.prepareAsync();
    } catch (IOException e) {
      logger.error("Unable to play " + mediaUrl, e);
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (player != null) {
      player.release();
      // Nulling the field after release keeps the check above from releasing the same player
      // twice.
      player = null;
    }
  }
}
