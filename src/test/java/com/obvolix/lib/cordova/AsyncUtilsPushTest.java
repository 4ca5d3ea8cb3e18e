package com.obvolix.lib.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import apiserver.ApiServer;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.VoxSession;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.cordova.PageBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AsyncUtilsPushTest {
    /**
     * Package name under which the tests install or remove Play services.
     */
    private static final String GMS = "com.google.android.gms";
    /**
     * One argument object carrying the sender id, passed to every registerPushNotification call.
     */
    private static final String SENDER = "[{\"gcm_sender_id\":\"42\"}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer api;
    private PageBridge page;
    /**
     * The last dialog returned by dialog(), kept so the next wait can tell a new dialog from it.
     */
    private AlertDialog shown;

    @Before
    public void boot() throws Exception {
        // The temporary folder also receives received/log.jsonl, which sent() reads.
        api = PageBridge.startApi(tmp.getRoot());
        page = PageBridge.start();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    @Test
    public void registersThroughPlayServicesAndSendsTheIdToTheServer() throws Exception {
        login();
        playServices("installed");
        String answer = answer(page.exec("AsyncUtils", "registerPushNotification", SENDER));
        String id = session().getNotificationID();
        // The id in the page's answer must match the one stored in the session, and the server
        // must have received it too.
        assertTrue(answer, answer.startsWith("S01 AsyncUtils1 {\"notificationID\":\"" + id + "\",\"notificationType\":\"gcm\""));
        assertTrue(sent().contains("\"notification_id\":\"" + id + "\""));
        assertTrue(session().isPushNotificationSetOnServer());
    }

    @Test
    public void updateSendsTheStoredIdOnceThenAnswersFromTheSession() throws Exception {
        playServices("installed");
        // With nothing registered, update fails with code 4 and an empty message.
        assertEquals("F09 AsyncUtils1 {\"code\":4,\"message\":\"\"}",
                answer(page.exec("AsyncUtils", "updatePushNotificationOnServer", "[{}]"))); // nothing registered yet
        // Registering while logged out keeps the id in the session but sends nothing, as the empty
        // log shows.
        answer(page.exec("AsyncUtils", "registerPushNotification", SENDER)); // not logged in: kept, not sent
        assertEquals("", sent());
        login();
        // After login the first update sends the stored id; the second answers OK without sending
        // again, so the log holds one line.
        assertEquals("S01 AsyncUtils3 sOK", answer(page.exec("AsyncUtils", "updatePushNotificationOnServer", "[{}]")));
        assertEquals("S01 AsyncUtils4 sOK", answer(page.exec("AsyncUtils", "updatePushNotificationOnServer", "[{}]")));
        assertEquals(1, sent().split("\n").length);
        assertTrue(sent().contains(session().getNotificationID()));
    }

    @Test
    public void registrationFailsOrOffersTheRepairByDeviceState() throws Exception {
        ConnectivityManager network = (ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network disconnected, registration fails with n0.
        shadowOf(network.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        assertEquals("F09 AsyncUtils1 n0", answer(page.exec("AsyncUtils", "registerPushNotification", SENDER)));
        shadowOf(network.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.CONNECTED);
        playServices("unsigned");
        // Unsigned Play services fail at once with n1, without a dialog.
        assertEquals("F09 AsyncUtils2 n1", answer(page.exec("AsyncUtils", "registerPushNotification", SENDER)));

        playServices("disabled");
        // Disabled Play services give no immediate answer; a repair dialog shows instead, and
        // cancelling the repair fails with SERVICE_DISABLED.
        assertTrue(page.exec("AsyncUtils", "registerPushNotification", SENDER).isEmpty());
        assertEquals("F09 AsyncUtils3 {\"code\":4,\"message\":\"SERVICE_DISABLED\"}", repair(dialog(), Activity.RESULT_CANCELED));
        playServices("missing");
        page.exec("AsyncUtils", "registerPushNotification", SENDER);
        AlertDialog dialog = dialog();
        playServices("installed"); // the user gets it from the store the dialog opens
        String answer = repair(dialog, Activity.RESULT_OK);
        assertTrue(answer, answer.startsWith("S01 AsyncUtils4 {\"notificationID\":"));
    }

    /** Waits for a new repair dialog to show. */
    private AlertDialog dialog() {
        // Polls the bridge until the latest dialog is a new one and showing, for up to 20 seconds;
        // if none appears in time it returns whatever the latest dialog is.
        for (long end = System.currentTimeMillis() + 20000; (ShadowDialog.getLatestDialog() == shown
                || !ShadowDialog.getLatestDialog().isShowing()) && System.currentTimeMillis() < end; ) {
            page.poll(100, 200);
        }
        return shown = (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's button and ends the repair it starts with resultCode. */
    private String repair(AlertDialog dialog, int resultCode) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity activity = shadowOf(page.activity);
        // The positive button starts an activity for a result, and answering it with resultCode
        // lets the app finish the registration attempt.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, resultCode, null);
        return answer(page.poll(100, 200));
    }

    private String answer(List<String> got) {
        // Replies can come after exec returns, so polling goes on for up to 20 seconds until one
        // arrives; only the first is returned.
        for (long end = System.currentTimeMillis() + 20000; got.isEmpty() && System.currentTimeMillis() < end; ) {
            got = page.poll(100, 500);
        }
        assertFalse("no answer", got.isEmpty());
        return got.get(0);
    }

    private String sent() throws Exception {
        File log = new File(tmp.getRoot(), "received/log.jsonl");
        // Empty when the server has received nothing, so callers can compare with the empty
        // string.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8").trim() : "";
    }

    private static VoxSession session() {
        return VoxLib.getInstance(VoxSession.class);
    }

    private static void login() {
        // commit writes both values before the next page call reads the session.
        RuntimeEnvironment.getApplication().getSharedPreferences("voxsession", Context.MODE_PRIVATE).edit()
                .putString("userID", "u1").putString("apiKey", "k1").commit();
    }

    /** Play services on the device: installed (signed, enabled), unsigned, disabled or missing. */
    private static void playServices(String state) {
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Removing first makes each state replace the previous one, and missing simply leaves the
        // package removed.
        packages.removePackage(GMS);
        if (!state.equals("missing")) {
            PackageInfo info = new PackageInfo();
            info.packageName = GMS;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = GMS;
            info.applicationInfo.enabled = !state.equals("disabled");
            // unsigned leaves signatures null; the other installed states get one signature.
            info.signatures = state.equals("unsigned") ? null : new Signature[] {new Signature("00")};
            packages.installPackage(info);
        }
    }
}
