/*
 * Checks VoxRESTAPI against a local API server: the agent's active survey list, the error
 * acknowledgement and a Basic-authenticated request, each read back from the server's request log.
 * It then expects a NetworkException once the server is stopped.
 */
package com.obvolix.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import apiserver.ApiServer;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.VoxSession;
import com.obvolix.lib.cordova.AsyncUtilsSurveyTest;
import com.obvolix.lib.exceptions.NetworkException;

import java.io.File;
import java.util.Arrays;

import org.apache.cordova.PageBridge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoxRESTAPITest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void getsTheAgentsActiveSurveysAndFailsWithNoServer() throws Exception {
        File data = AsyncUtilsSurveyTest.api(tmp, "s1", "s2");
        ApiServer server = PageBridge.startApi(data);
        // Booting the page also starts the Application, so VoxLib can hand out the instances wired
        // below.
        PageBridge.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("voxsession", Context.MODE_PRIVATE).edit()
                .putString("userID", "agent7").commit();
        // Both fields are filled by hand with VoxLib's shared instances.
        VoxRESTAPI api = new VoxRESTAPI();
        api.restMethod = VoxLib.getInstance(HttpRequestWrapper.class);
        api.voxSession = VoxLib.getInstance(VoxSession.class);
        // The server is stopped in finally, so its port is freed even when an assertion fails; the
        // log is read only after that.
        try {
            assertEquals(Arrays.asList("s1", "s2"), api.getActiveSurveys());
            // a JSON body is sent as the UTF-8 it declares; sign-in credentials in standard Base64
            api.sendSurveyDeliveryErrorAck("s1", "\u03a9 not found");
            Bundle signIn = new Bundle();
            signIn.putString(HttpRequestWrapper.KEY_USERNAME, "ann");
            signIn.putString(HttpRequestWrapper.KEY_PASSWORD, "a?>b");
            api.restMethod.createRequest("signin", HttpRequestWrapper.REST_VERB.POST,
                    Uri.parse(VoxLib.getBaseURL() + "api/v1/agent/agent7/survey_received"),
                    HttpRequestWrapper.AUTHENTICATION_TYPE.BASIC, signIn);
        } finally {
            server.stop();
        }
        String log = AsyncUtilsSurveyTest.log(data);
        assertTrue(log.contains("\u03a9 not found"));
        // The '/' and '=' in the expected value come from the standard Base64 alphabet and
        // padding, so a URL-safe or unpadded encoding fails here.
        assertTrue(log.contains("\"authorization\":\"Basic YW5uOmE/PmI=\""));
        // With the server stopped, the same call must throw rather than return an empty list.
        assertThrows(NetworkException.class, api::getActiveSurveys);
    }
}
