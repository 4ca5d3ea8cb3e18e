/*
 * Sends ACTION_MY_PACKAGE_REPLACED and checks that the receiver copies the bundled www folder into
 * app storage again, over files already there.
 */
package com.obvolix.lib.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvolix.lib.VoxLib;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnUpgradeReceiverTest {

    @Test
    public void packageReplacedCopiesTheBundledWwwAgain() throws Exception {
        File index = new File(VoxLib.getAppStorageDir(), "www/index.html");
        index.getParentFile().mkdirs();
        // Writing stale content first shows that an existing index.html is overwritten, not kept.
        FileWriter old = new FileWriter(index);
        old.write("old engine");
        old.close();
        File version = new File(index.getParentFile(), "js/voxengine.version.json");
        // Deleting the version file shows that missing files are restored too.
        version.delete();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Idling the main looper delivers the broadcast before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VoxLib.getUtils().readFile(index.getPath()).contains("CAPI survey engine"));
        assertTrue(version.isFile());
    }
}
