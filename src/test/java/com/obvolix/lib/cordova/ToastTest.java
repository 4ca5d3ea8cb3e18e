/*
 * Checks the Toast plugin: a duration of 1 shows a long toast, cancelToast cancels it, and any
 * other duration shows the text repeatedly until that time is up. Robolectric's ShadowToast
 * records every toast shown, so the test reads the toasts from it.
 */
package com.obvolix.lib.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import java.time.Duration;

import org.apache.cordova.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    @Test
    public void showsLongAndTimedToastsAndCancels() {
        PageBridge page = PageBridge.start();
        // The answer comes straight back from exec; callback ids count up per plugin, Toast1 then
        // Toast2.
        assertEquals("[S01 Toast1 sOK]", page.exec("Toast", "showToast", "[{\"message\":\"long\",\"duration\":1}]").toString());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals("[S01 Toast2 sOK]", page.exec("Toast", "cancelToast", "[{}]").toString());
        assertTrue(shadowOf(toast).isCancelled());
        // any other duration is a time in ms: the toast is shown again each second, then cancelled
        page.exec("Toast", "showToast", "[{\"message\":\"timed\",\"duration\":2500}]");
        // Advancing the main looper 2600 ms passes the 2500 ms duration, so the repeated shows
        // have run and the final cancel has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals("timed", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.shownToastCount() > 2);
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }
}
