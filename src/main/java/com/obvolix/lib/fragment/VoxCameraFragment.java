/*
 * Camera screen built on the CWAC camera fragment. It nests the library's preview inside its own
 * layout beside a zoom seek bar, and runs capture, autofocus, recording and camera switching from
 * the options menu. The inner VoxCameraHost picks the front or back camera from the arguments and
 * chooses the flash mode and zoom range when preview parameters are set. On capture, the host
 * hands the image bytes to a VoxDisplayFragment that replaces the container. Menu items are kept
 * as fields because the host callbacks enable and disable them.
 */
package com.obvolix.lib.fragment;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import ch.qos.logback.classic.Logger;

import com.commonsware.cwac.camera.CameraFragment;
import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.CameraUtils;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.obvolix.lib.R;
import com.obvolix.lib.VoxLib;

import org.slf4j.LoggerFactory;

public class VoxCameraFragment extends CameraFragment implements SeekBar.OnSeekBarChangeListener {
  /**
   * Argument key for the front-facing camera flag, read back by
   * VoxCameraHost.useFrontFacingCamera.
   */
  private static final String KEY_USE_FFC = "com.obvolix.lib.fragment.USE_FFC";
  private static final String TAG = VoxCameraFragment.class.getCanonicalName();
  private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);
  /**
   * Set by adjustPreviewParameters and stays null until the preview is configured. It is applied
   * to a capture only when the flash menu item is checked.
   */
  String flashMode = null;
  private VoxCameraHost cameraHost;
  private SeekBar zoom;

  /**
   * The hosting activity must implement this, because getContract casts the activity to it when
   * the switch item is chosen.
   */
  public interface Contract {
    void switchCamera();

  }

  /**
   * Assigned in onCreateOptionsMenu; host callbacks can arrive before that, so the autofocus
   * callbacks check for null.
   */
  private MenuItem switchCameraItem = null;
  private MenuItem autoFocusItem = null;
  private MenuItem takePictureItem = null;
  private MenuItem flashItem = null;
  private MenuItem recordItem = null;
  private MenuItem stopRecordItem = null;
  private MenuItem mirrorFFCItem = null;

  /**
   * Computed once at construction from the device's camera count; with one camera the switch item
   * is hidden.
   */
  private boolean hasTwoCameras = (Camera.getNumberOfCameras() > 1);

  /**
   * The camera choice goes into the arguments bundle so it is still there when the fragment is
   * re-created.
   */
  public static VoxCameraFragment newInstance(boolean useFFC) {
    VoxCameraFragment cameraFragment = new VoxCameraFragment();
    Bundle args = new Bundle();
    args.putBoolean(KEY_USE_FFC, useFFC);
    cameraFragment.setArguments(args);
    return cameraFragment;
  }

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    VoxLib.inject(this);

    // The framework then calls onCreateOptionsMenu, which is where the menu item fields get
    // assigned.
    setHasOptionsMenu(true);
    cameraHost = new VoxCameraHost(getActivity());
    SimpleCameraHost.Builder builder = new SimpleCameraHost.Builder(cameraHost);
    setHost(builder.useFullBleedPreview(true).build());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The superclass builds the preview view, which is nested in the layout's camera container so
    // the zoom bar can sit alongside it.
    View cameraView = super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_camera, container, false);

    ViewGroup previewStack = (ViewGroup)view.findViewById(R.id.camera);
    previewStack.addView(cameraView);

    zoom = (SeekBar)view.findViewById(R.id.zoom);
    zoom.setKeepScreenOn(true);

    return view;
  }

  private void togglePreview() {
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.camera, menu);

    switchCameraItem = menu.findItem(R.id.switch_camera);
    takePictureItem = menu.findItem(R.id.camera);
    autoFocusItem = menu.findItem(R.id.autofocus);
    flashItem = menu.findItem(R.id.flash);
    recordItem = menu.findItem(R.id.record);
    stopRecordItem = menu.findItem(R.id.stop);
    mirrorFFCItem = menu.findItem(R.id.mirror_ffc);
    // Record and stop call invalidateOptionsMenu, so a rebuild during recording hides record and
    // take-picture and shows stop; otherwise visibility stays as inflated.
    if (isRecording()) {
      recordItem.setVisible(false);
      stopRecordItem.setVisible(true);
      takePictureItem.setVisible(false);
    }

    if (!hasTwoCameras) {
      switchCameraItem.setVisible(false);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;

    // Handled items return true. switch_camera calls the activity contract and still returns the
    // superclass result, and unknown items go to the superclass.
    if (item.getItemId() == R.id.camera) {
      takeSimplePicture();
      result = true;
    }
    else if (item.getItemId() == R.id.switch_camera) {
      getContract().switchCamera();
      result = super.onOptionsItemSelected(item);
    }
    else if (item.getItemId() == R.id.record) {
      try {
        record();
        getActivity().invalidateOptionsMenu();
        result = true;
      } catch (Exception e) {
        logger.error(getClass().getSimpleName() + ": Exception trying to record", e);
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        result = true;
      }
    }
    else if (item.getItemId() == R.id.stop) {
      try {
        stopRecording();
        getActivity().invalidateOptionsMenu();
        result = true;
      } catch (Exception e) {
        logger.error(getClass().getSimpleName() + ": Exception trying to stop recording", e);
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        result = true;
      }
    }
    else if (item.getItemId() == R.id.autofocus) {
      // Take-picture stays disabled until VoxCameraHost.onAutoFocus re-enables it, so no capture
      // starts while focusing.
      takePictureItem.setEnabled(false);
      autoFocus();
      result = true;
    }
    else if (item.getItemId() == R.id.flash) {
      // Flash and mirror are only toggled here; takeSimplePicture reads the flash state and
      // mirrorFFC reads the mirror state.
      item.setChecked(!item.isChecked());
      result = true;
    }
    else if (item.getItemId() == R.id.mirror_ffc) {
      item.setChecked(!item.isChecked());
      result = true;
    }
    else {
      result = super.onOptionsItemSelected(item);
    }

    return (result);
  }

  void takeSimplePicture() {
    // Disabled until saveImage re-enables it on the UI thread, so a second capture cannot start
    // while one is pending.
    takePictureItem.setEnabled(false);
    PictureTransaction xact = new PictureTransaction(getCameraHost());

    // With flash unchecked or the menu not yet built, the transaction keeps the library's default
    // flash behaviour.
    if (flashItem != null && flashItem.isChecked()) {
      logger.info("Setting Flash Mode");
      xact.flashMode(flashMode);
    }

    takePicture(xact);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
    // Only user drags zoom the camera. The bar is disabled until zoomTo completes so zoom requests
    // never overlap.
    if (fromUser) {
      zoom.setEnabled(false);
      zoomTo(zoom.getProgress()).onComplete(new Runnable() {
        @Override
        public void run() {
          zoom.setEnabled(true);
        }
      }).go();
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // unused
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // unused
  }


  /**
   * Fails with a ClassCastException if the activity does not implement Contract.
   */
  Contract getContract() {
    return (Contract) getActivity();
  }

  private void showImagePreview(byte[] image) {
    // The target path comes from the hosting activity's intent extra "imagePath", so that intent
    // must carry extras.
    String path = getActivity().getIntent().getExtras().getString("imagePath");
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    logger.info("Image Path " + path);
    VoxDisplayFragment displayFragment = VoxDisplayFragment.newInstance(path, image);
    ft.replace(R.id.container, displayFragment);
    // Adding to the back stack lets the preview's discard button pop back to the camera view.
    ft.addToBackStack(null);
    ft.commit();
  }

  class VoxCameraHost extends SimpleCameraHost implements Camera.FaceDetectionListener {
    public VoxCameraHost(Context context) {
      super(context);
    }

    @Override
    public boolean useFrontFacingCamera() {
      // Uses the front camera only when arguments exist and the flag is true, and the back camera
      // otherwise.
      return (getArguments() != null
          && getArguments().getBoolean(KEY_USE_FFC));
    }

    @Override
    public boolean useSingleShotMode() {
      return true;
    }

    @Override
    public void saveImage(PictureTransaction xact, final byte[] image) {
      // This callback may arrive off the UI thread, so the menu and fragment changes are posted to
      // it.
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          takePictureItem.setEnabled(true);
          showImagePreview(image);
        }
      });
    }

    @Override
    public void onCameraFail(CameraHost.FailureReason reason) {
      super.onCameraFail(reason);

      // Runs after the superclass handling of the failure, telling the user the camera cannot be
      // used.
      Toast.makeText(getActivity(),
          "Sorry, but you cannot use the camera now!",
          Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
      // Not used.
    }

    @Override
    public void autoFocusAvailable() {
      // May be called before the menu is inflated, hence the null check.
      if (autoFocusItem != null) {
        autoFocusItem.setEnabled(true);
      }
      logger.info("Got Auto Focus");
    }

    @Override
    public void autoFocusUnavailable() {
      if (autoFocusItem != null) {
        autoFocusItem.setEnabled(false);
      }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
      logger.info("Auto  Focus Done");
      super.onAutoFocus(success, camera);
      // Re-enables the take-picture item that the autofocus menu action disabled.
      takePictureItem.setEnabled(true);
    }

    @Override
    public boolean mirrorFFC() {
      // Needs the menu to be inflated, since mirrorFFCItem is read without a null check.
      return mirrorFFCItem.isChecked();
    }

    @Override
    public Camera.Parameters adjustPreviewParameters(
        Camera.Parameters parameters) {
      // Prefers red-eye, then auto, then on, and stores the match for takeSimplePicture.
      flashMode =
          CameraUtils.findBestFlashModeMatch(parameters, Camera.Parameters.FLASH_MODE_RED_EYE,
              Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON);

      // Zoom is wired only when zoom is reported to work and max zoom is positive. The bar then
      // spans 0 to maxZoom, so a maxZoom of 30 gives 31 positions; otherwise the bar is disabled
      // and has no listener.
      if (doesZoomReallyWork()) {
        if (parameters.getMaxZoom() > 0) {
          zoom.setMax(parameters.getMaxZoom());
          zoom.setOnSeekBarChangeListener(VoxCameraFragment.this);
        }
        else {
          zoom.setEnabled(false);
        }
      }
      else {
        zoom.setEnabled(false);
      }

      return (super
          .adjustPreviewParameters(parameters));
    }
  }
}
