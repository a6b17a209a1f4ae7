/*
 * Tests the diagnostic tool's MainActivity on top of AppTestBase, which supplies the main activity
 * mMain, the server mServer and waitUntil. The first test opens the tool from the drawer and lets
 * its automatic run finish. It reads each result from a view's text and left drawable and checks
 * the single log file, then uploads and inspects the zip the server received. The second test runs
 * the server, download and upload tests directly, once with the server up and once after stopping
 * it.
 */
package com.renmeza.model_v2_tools.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeza.model_v2.AppTestBase;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DiagnosticToolTest extends AppTestBase {

    private MainActivity mDiag;

    private TextView view(int id) {
        return mDiag.findViewById(id);
    }

    private void assertResult(int timeId, String time, int icon) {
        if (time != null) {
            assertEquals(time, view(timeId).getText().toString());
        }
        // Index 0 of getCompoundDrawables is the left drawable; its shadow tells the resource it
        // was made from, e.g. R.drawable.diagnostic_ok.
        assertEquals(icon, shadowOf(view(timeId).getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void runShowsAndLogsEachResultAndTheUploadSendsTheDataThenDeletesTheLogs() throws Exception {
        // Drawer item 1.
        ListView drawer = mMain.findViewById(R.id.left_drawer);
        // Item 1 opens the tool; the started intent is only recorded, so the activity is built and
        // set up from that intent.
        shadowOf(drawer).performItemClick(1);
        mDiag = Robolectric.buildActivity(MainActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        // The menu starts the run; the database test is the last.
        waitUntil("the run", () -> view(R.id.databaseState).getCompoundDrawables()[0] != null);

        // No outside host is reachable here, so the internet test fails and the server, download and
        // upload tests that depend on it are cancelled; the database test passes.
        assertResult(R.id.internetConnectionSec, null, R.drawable.diagnostic_failed);
        assertResult(R.id.serverSec, "cancelled", R.drawable.diagnostic_failed);
        assertResult(R.id.downloadSec, "cancelled", R.drawable.diagnostic_failed);
        assertResult(R.id.uploadSec, "cancelled", R.drawable.diagnostic_failed);
        assertResult(R.id.databaseState, null, R.drawable.diagnostic_ok);
        assertEquals(View.GONE, view(R.id.databaseErrorTV).getVisibility());
        // Exactly one log file must exist for this one run.
        File[] logs = new File(mDiag.getFilesDir(), "Logs").listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The log names the broker endpoint at the test server's base URL.
        assertTrue(log, log.contains("Initial server endpoint: " + mServer.getBaseUrl() + "/BrokerAndroid.svc"));
        assertTrue(log, log.contains("Test 'Internet Connection' has failed"));
        assertTrue(log, log.contains("Test 'Server Connection' has been cancelled"));
        assertTrue(log, log.contains("Test 'Database' has been completed successfully"));

        shadowOf(mDiag).clickMenuItem(R.id.action_upload_diag_data);
        waitUntil("the upload", () -> mDiag.getFragmentManager().findFragmentByTag("successUploadingFragment") != null);

        // The server keeps each uploaded file by name; the entry not ending in _ERROR_FILE.zip is
        // the data zip, and its name must start with the device's IMEI after the prefix.
        Map<String, byte[]> uploads = ReflectionHelpers.getField(mServer, "mDiagnosticUploads");
        byte[] data = null;
        for (Map.Entry<String, byte[]> upload : uploads.entrySet()) {
            if (!upload.getKey().endsWith("_ERROR_FILE.zip")) {
                data = upload.getValue();
                assertTrue(upload.getKey(), upload.getKey().startsWith("MoDelData_" + Global.getIMEI() + "_"));
            }
        }
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        // The zip must hold exactly the log file and the database file, in that order.
        assertEquals(logs[0].getName() + ", MoDel.sqlite", String.join(", ", entries));
        // After the upload the Logs folder is deleted and no zip is left in the app's folder.
        assertFalse(new File(mDiag.getFilesDir(), "Logs").exists());
        assertEquals(0, Global.getModelFolder().list((dir, name) -> name.endsWith(".zip")).length);
    }

    @Test
    public void theServerTestsPassAgainstTheServerAndFailWithItsErrorWhenItIsDown() throws Exception {
        TestBase[] tests = { new TestServerConnection(), new TestDownload(), new TestUpload() };
        for (TestBase test : tests) {
            // run returns true on success; the test's name and error message form the failure
            // text.
            assertTrue(test.getTestName() + ": " + test.getErrorMessage(), test.run());
        }
        // The server recorded 1000 bytes from the upload test.
        assertEquals(1000, ((byte[]) ReflectionHelpers.getField(mServer, "mTestUpload")).length);

        // With the server stopped, each test must fail and give an error message.
        mServer.stop();
        for (TestBase test : tests) {
            assertFalse(test.run());
            assertNotNull(test.getTestName(), test.getErrorMessage());
        }
    }
}
