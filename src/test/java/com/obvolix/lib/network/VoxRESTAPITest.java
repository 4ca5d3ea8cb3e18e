package com.obvolix.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import apiserver.ApiServer;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.VoxSession;
import com.obvolix.lib.cordova.AsyncUtilsSurveyTest;
import com.obvolix.lib.exceptions.NetworkException;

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
        ApiServer server = PageBridge.startApi(AsyncUtilsSurveyTest.api(tmp, "s1", "s2"));
        PageBridge.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("voxsession", Context.MODE_PRIVATE).edit()
                .putString("userID", "agent7").commit();
        VoxRESTAPI api = new VoxRESTAPI();
        api.restMethod = VoxLib.getInstance(HttpRequestWrapper.class);
        api.voxSession = VoxLib.getInstance(VoxSession.class);
        try {
            assertEquals(Arrays.asList("s1", "s2"), api.getActiveSurveys());
        } finally {
            server.stop();
        }
        assertThrows(NetworkException.class, api::getActiveSurveys);
    }
}
