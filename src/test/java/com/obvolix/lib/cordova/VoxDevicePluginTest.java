/*
 * Checks the Device plugin's getDeviceInfo answer, a JSON object, against values arranged in
 * Robolectric: the ANDROID_ID setting becomes uuid and the shadow telephony network type EDGE
 * becomes network_type.
 */
package com.obvolix.lib.cordova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.apache.cordova.PageBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoxDevicePluginTest {

    @Test
    public void reportsDeviceInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d0b7e865");
        PageBridge page = PageBridge.start();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        // The answer comes straight back from exec; the first message is the whole answer.
        String message = page.exec("Device", "getDeviceInfo", "[]").get(0);
        // Removes the "S01 Device1 " prefix to leave the JSON object.
        JSONObject info = new JSONObject(message.substring("S01 Device1 ".length()));
        assertEquals("3f2a9c41d0b7e865", info.getString("uuid"));
        assertEquals("EDGE", info.getString("network_type"));
        // Operator and phone type are not set by this test, so they come from the Robolectric
        // environment.
        assertEquals("Carrier GSM", info.getString("operator") + " " + info.getString("phone_type"));
        assertEquals("Android", info.getString("platform"));
    }
}
