/*
 * Tests the VoxLocationTracker plugin against Robolectric's shadow LocationManager: provider
 * checks, asking the user to turn a provider on through the settings screen, streaming fixes while
 * tracking, and picking the newer last known fix. boot gives each test a fresh page with GPS on
 * and network off; highAccuracy true is checked against GPS and false against the network
 * provider, as the first test shows. Answers keep their callback ids, which count up from 1 within
 * each test.
 */
package com.obvolix.lib.cordova.geolocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.apache.cordova.PageBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class VoxLocationTrackerTest {
    /**
     * Argument arrays for the two accuracy choices, passed to exec as they stand.
     */
    private static final String HIGH = "[{\"highAccuracy\":true}]", LOW = "[{\"highAccuracy\":false}]";
    private PageBridge page;
    /**
     * The shadow lets tests switch providers on and off, set last known fixes and feed new fixes.
     */
    private ShadowLocationManager device;

    @Before
    public void boot() {
        page = PageBridge.start();
        device = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // GPS on and network off is the split each test relies on to tell the two accuracy choices
        // apart.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private String call(String action, String args) {
        // Unlike the other helpers, args are sent without wrapping and callback ids stay in the
        // result.
        java.util.List<String> got = page.exec("VoxLocationTracker", action, args);
        got.addAll(page.poll(300, 5000));
        return got.toString();
    }

    /**
     * Builds a fix with a fixed longitude of 4.9; accuracy and speed are left unset, which is why
     * answers show 0 for both.
     */
    private static Location fix(String provider, double latitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(4.9);
        location.setTime(time);
        return location;
    }

    @Test
    public void isLocationProviderEnabledAsksGpsForHighAndNetworkForLowAccuracy() {
        assertEquals("[S01 VoxLocationTracker1 sOK]", call("isLocationProviderEnabled", HIGH));
        // LOW asks the network provider, which boot turned off.
        assertEquals("[F09 VoxLocationTracker2 n1]", call("isLocationProviderEnabled", LOW));
    }

    @Test
    public void enableLocationProviderAnswersAtOnceOrAfterTheSettingsScreen() {
        // GPS is already on, so the answer comes at once.
        assertEquals("[S01 VoxLocationTracker1 sOK]", call("enableLocationProvider", HIGH));
        // The network provider is off, so there is no answer yet; the location settings screen is
        // opened instead.
        assertEquals("[]", call("enableLocationProvider", LOW));
        ShadowActivity activity = shadowOf(page.activity);
        ShadowActivity.IntentForResult settings = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The provider is turned on before the settings screen returns, so RESULT_OK yields the
        // held-back answer under id 2.
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        activity.receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("[S01 VoxLocationTracker2 sOK]", page.poll(300, 5000).toString());

        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        call("enableLocationProvider", HIGH);
        // The user backs out of settings with GPS still off, and the held-back call is answered
        // with code 0.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("[F09 VoxLocationTracker3 {\"code\":0,\"message\":\"\"}]", page.poll(300, 5000).toString());
    }

    @Test
    public void trackingStreamsFixesFromBothProvidersUntilStopped() throws Exception {
        String start = "[{\"highAccuracy\":%s,\"minDistance\":0,\"minDuration\":0}]";
        // Low accuracy with the network provider off cannot start and is answered with code 1.
        assertEquals("[F09 VoxLocationTracker1 {\"code\":1,\"message\":\"\"}]",
                call("startLocationTracking", String.format(start, false)));
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Starting gives no immediate answer; each fix later arrives as an S11 message under this
        // call's id 2.
        assertEquals("[]", call("startLocationTracking", String.format(start, true)));
        device.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 52.1, 1000));
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.2, 2000));
        // Fixes from both providers are streamed, each tagged with its providerType.
        assertEquals("[S11 VoxLocationTracker2 {\"latitude\":52.1,\"longitude\":4.9,\"accuracy\":0,"
                + "\"velocity\":0,\"timestamp\":1000,\"providerType\":\"network\"}, "
                + "S11 VoxLocationTracker2 {\"latitude\":52.2,\"longitude\":4.9,\"accuracy\":0,"
                + "\"velocity\":0,\"timestamp\":2000,\"providerType\":\"gps\"}]", page.poll(300, 5000).toString());
        assertEquals("[S01 VoxLocationTracker3 sOK]", call("stopLocationTracking", "[{}]"));
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.3, 3000));
        // After stopLocationTracking, a new fix reaches the page no more.
        assertEquals("[]", page.poll(300, 2000).toString());

        // stopped before the UI thread got to register the listeners (the pool runs, the UI
        // thread stands still): none stay
        page.exec("VoxLocationTracker", "startLocationTracking", String.format(start, true));
        Thread.sleep(500);
        page.exec("VoxLocationTracker", "stopLocationTracking", "[{}]");
        Thread.sleep(500);
        // Drains the stop answer so the next poll can only see fix messages.
        page.poll(300, 2000);
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.4, 4000));
        assertEquals("[]", page.poll(300, 2000).toString());
    }

    @Test
    public void lastBestKnownLocationIsTheNewerFixOrPositionUnavailable() {
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // No provider has a last known fix yet, so the answer is an F09 message.
        assertEquals("[F09 VoxLocationTracker1 n2]", call("getLastBestKnownLocation", HIGH));
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 52.2, 2000));
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 52.1, 1000));
        // GPS at time 2000 is newer than network at 1000, so the GPS fix wins.
        assertEquals("[S01 VoxLocationTracker2 {\"latitude\":52.2,\"longitude\":4.9,\"accuracy\":0,"
                + "\"velocity\":0,\"timestamp\":2000,\"providerType\":\"gps\"}]", call("getLastBestKnownLocation", HIGH));
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 52.3, 3000));
        // The network fix is now at 3000, newer than GPS at 2000, so it wins: the time decides,
        // not the provider.
        assertEquals("[S01 VoxLocationTracker3 {\"latitude\":52.3,\"longitude\":4.9,\"accuracy\":0,"
                + "\"velocity\":0,\"timestamp\":3000,\"providerType\":\"network\"}]", call("getLastBestKnownLocation", HIGH));
    }
}
