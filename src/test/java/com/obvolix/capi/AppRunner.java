package com.obvolix.capi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.ViewGroup;

import apiserver.ApiServer;

import com.obvolix.lib.R;
import com.obvolix.lib.activity.VoxCameraActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.PageBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start, not a test: boots the app under Robolectric beside the API stand-in and plays
 * the page's part from the file named by -Dcalls (see README), printing what the page would get.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        ApiServer server = PageBridge.startApi(new File(System.getProperty("apidata", "api-data")));
        try {
            PageBridge page = PageBridge.start();
            BufferedReader in = new BufferedReader(new FileReader(System.getProperty("calls")));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                print(play(page, line.split("\\s+", 3)));
                print(page.poll(500, 15000));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * "Service action [json args]" calls a plugin (an object is passed as the one argument);
     * "wait SECONDS" collects later results; "result OK|CANCELED [file]" ends the activity the
     * app started for a result (tapping a shown dialog's button first); "broadcast ACTION [json
     * extras]" sends a broadcast and runs the service a receiver starts; "service CLASS [json
     * extras]" starts a service; "location PROVIDER on|off|LAT LNG" switches a location provider or
     * gives it a fix (timed now); "setting NAME VALUE" puts a device setting (Settings.Secure, e.g.
     * android_id); "camera BUTTON.." runs the camera screen the app started on a back camera,
     * taking a picture and pressing each button (Save, Discard) in turn; "host storage STATE",
     * "host network on|off" and "host package NAME installed|unsigned|disabled|missing" set the
     * device's state.
     */
    private static List<String> play(PageBridge page, String[] word) throws Exception {
        String more = word.length > 2 ? word[2] : null;
        if (word[0].equals("wait")) {
            return page.poll(Long.parseLong(word[1]) * 1000, Long.parseLong(word[1]) * 1000);
        } else if (word[0].equals("result")) {
            ShadowActivity activity = shadowOf(page.activity);
            if (activity.peekNextStartedActivityForResult() == null) { // the user taps the dialog's button
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent started = activity.getNextStartedActivityForResult().intent;
            System.out.println("  (answering " + started + ")");
            Intent data = more == null ? null : new Intent().setData(Uri.fromFile(new File(more)));
            activity.receiveResult(started, word[1].equals("OK") ? Activity.RESULT_OK
                    : Activity.RESULT_CANCELED, data);
        } else if (word[0].equals("broadcast")) {
            RuntimeEnvironment.getApplication().sendBroadcast(intent(new Intent(word[1]), more));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) { // Android then runs the service the receiver started
                Robolectric.buildIntentService(Class.forName(started.getComponent().getClassName()).asSubclass(
                        android.app.IntentService.class), started).create().handleIntent();
            }
        } else if (word[0].equals("camera")) {
            ShadowActivity activity = shadowOf(page.activity);
            Intent started = activity.getNextStartedActivityForResult().intent;
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
            Activity screen = Robolectric.buildActivity(VoxCameraActivity.class, started).setup().get();
            for (String button : (word[1] + (more == null ? "" : " " + more)).split("\\s+")) {
                ViewGroup preview = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.camera)).getChildAt(0);
                shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 240);
                shadowOf(screen).clickMenuItem(R.id.camera);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("  (" + button + " on " + screen.getFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName() + ")");
                screen.findViewById(button.equals("Save") ? R.id.saveImageBtn : R.id.discardImageBtn).performClick();
            }
            activity.receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        } else if (word[0].equals("service")) {
            Intent intent = intent(new Intent(), more);
            Robolectric.buildIntentService(Class.forName(word[1]).asSubclass(
                    android.app.IntentService.class), intent).create().handleIntent();
        } else if (word[0].equals("location")) {
            String[] parts = more.split("\\s+");
            ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.LOCATION_SERVICE));
            if (parts.length == 1) {
                manager.setProviderEnabled(word[1], parts[0].equals("on"));
            } else {
                Location fix = new Location(word[1]);
                fix.setLatitude(Double.parseDouble(parts[0]));
                fix.setLongitude(Double.parseDouble(parts[1]));
                fix.setTime(System.currentTimeMillis());
                manager.simulateLocation(fix);
            }
        } else if (word[0].equals("setting")) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), word[1], more);
        } else if (word[0].equals("host")) {
            if (word[1].equals("storage")) {
                ShadowEnvironment.setExternalStorageState(more);
            } else if (word[1].equals("network")) { // the device's Wi-Fi, named as a device's is, and no other network
                NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI,
                        0, true, more.equals("on"));
                ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
                ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment
                        .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
                cm.setActiveNetworkInfo(null); // drops every network
                cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
                if (more.equals("on")) {
                    cm.setActiveNetworkInfo(wifi);
                }
            } else {
                String[] parts = more.split("\\s+");
                ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
                packages.removePackage(parts[0]);
                if (!parts[1].equals("missing")) {
                    PackageInfo info = new PackageInfo();
                    info.packageName = parts[0];
                    info.applicationInfo = new ApplicationInfo();
                    info.applicationInfo.packageName = parts[0];
                    info.applicationInfo.enabled = !parts[1].equals("disabled");
                    info.signatures = parts[1].equals("unsigned") ? null : new Signature[] {new Signature("00")};
                    packages.installPackage(info);
                }
            }
        } else {
            String args = more == null ? "[]" : more.startsWith("[") ? more : "[" + more + "]";
            return page.exec(word[0], word[1], args);
        }
        return java.util.Collections.emptyList();
    }

    private static Intent intent(Intent intent, String extras) throws Exception {
        JSONObject json = new JSONObject(extras == null ? "{}" : extras);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, json.getString(key));
        }
        return intent;
    }

    private static void print(List<String> messages) {
        for (String message : messages) {
            System.out.println("< " + message);
        }
    }
}
