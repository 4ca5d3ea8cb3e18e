package com.obvolix.lib.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obvolix.lib.R;
import com.obvolix.lib.fragment.VoxCameraFragment;

/**
 * Camera screen started by MediaCapture with an "imagePath" extra. It hosts VoxCameraFragment in
 * R.id.container; VoxDisplayFragment saves the picture there and finishes with RESULT_OK.
 */
public class VoxCameraActivity extends Activity implements VoxCameraFragment.Contract {
  private static final String KEY_USE_FFC = "useFFC";
  private boolean useFFC = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera);
    // On recreation the fragment manager restores the fragments itself.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
          .add(R.id.container, VoxCameraFragment.newInstance(useFFC)).commit();
    } else {
      useFFC = savedInstanceState.getBoolean(KEY_USE_FFC);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(KEY_USE_FFC, useFFC);
  }

  @Override
  public void switchCamera() {
    useFFC = !useFFC;
    getFragmentManager().beginTransaction()
        .replace(R.id.container, VoxCameraFragment.newInstance(useFFC)).commit();
  }
}
