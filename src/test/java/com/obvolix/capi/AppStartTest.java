/*
 * Boots the app under Robolectric through PageBridge and checks that one page call to
 * Toast.showToast is answered and actually puts the message on screen.
 */
package com.obvolix.capi;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void bootsAndPassesACallThroughTheBridge() {
        PageBridge page = PageBridge.start();
        assertEquals("[S01 Toast1 sOK]", page.exec("Toast", "showToast", "[{\"message\":\"hi\",\"duration\":0}]").toString());
        // Polls the bridge once more so work that follows the answer has run before the toast's
        // text is read.
        page.poll(100, 1000);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }
}
