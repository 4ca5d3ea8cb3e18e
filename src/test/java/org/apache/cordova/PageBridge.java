package org.apache.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import apiserver.ApiServer;

import com.obvolix.capi.CapiActivity;
import com.obvolix.lib.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the page's side of the Cordova bridge as cordova.js does: gap_init for the bridge
 * secret, gap: prompts for exec and gap_poll: for the results that come later.
 */
public class PageBridge {
    private static final String ORIGIN = "file:///android_asset/www/index.html";
    public final CapiActivity activity;
    private final CordovaBridge bridge;
    private final int secret;
    private int callbackCount;

    public PageBridge(CapiActivity activity) {
        this.activity = activity;
        this.bridge = find(activity.getWindow().getDecorView()).bridge;
        this.secret = Integer.parseInt(bridge.promptOnJsPrompt(ORIGIN, "", "gap_init:0"));
    }

    /**
     * Boots the launcher activity (and so the Application) and opens the bridge. The SIM reports
     * an operator as a device's does (Robolectric leaves it null).
     */
    public static PageBridge start() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimOperatorName("Carrier");
        return new PageBridge(Robolectric.setupActivity(CapiActivity.class));
    }

    /** Starts the API stand-in at the port the app's settings give. */
    public static ApiServer startApi(File dataDir) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        return ApiServer.start(new URL(context.getString(R.string.base_url)).getPort(), dataDir);
    }

    private static CordovaWebView find(android.view.View view) {
        if (view instanceof CordovaWebView) {
            return (CordovaWebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CordovaWebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sends one call; returns the messages that came back at once, each naming its callback id. */
    public List<String> exec(String service, String action, String args) {
        String callbackId = service + (++callbackCount);
        JSONArray header = new JSONArray().put(secret).put(service).put(action).put(callbackId);
        return decode(bridge.promptOnJsPrompt(ORIGIN, args, "gap:" + header));
    }

    /**
     * Runs the main looper (its clock kept with real time) and collects what the plugins send,
     * until nothing came for quietMs or maxMs have passed.
     */
    public List<String> poll(long quietMs, long maxMs) {
        List<String> messages = new ArrayList<String>();
        long now = System.currentTimeMillis(), end = now + maxMs, lastNews = now;
        while (now < end && now - lastNews < quietMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            List<String> got = decode(bridge.promptOnJsPrompt(ORIGIN, "", "gap_poll:" + secret));
            messages.addAll(got);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
            now = System.currentTimeMillis();
            lastNews = got.isEmpty() ? lastNews : now;
        }
        return messages;
    }

    /** Messages come as "length message" one after the other. */
    static List<String> decode(String encoded) {
        List<String> messages = new ArrayList<String>();
        int at = 0;
        while (encoded != null && at < encoded.length()) {
            int space = encoded.indexOf(' ', at);
            int length = Integer.parseInt(encoded.substring(at, space));
            messages.add(encoded.substring(space + 1, space + 1 + length));
            at = space + 1 + length;
        }
        return messages;
    }
}
