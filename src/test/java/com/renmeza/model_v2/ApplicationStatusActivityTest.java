package com.renmeza.model_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.renmeza.model_v2.storage.Repository;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ApplicationStatusActivityTest extends AppTestBase {

    private ApplicationStatusActivity mStatus;

    private String text(int id) {
        return ((TextView) mStatus.findViewById(id)).getText().toString();
    }

    @Test
    public void statusShowsTheDeviceAndTheServersAnswerAndRefreshAsksAgain() throws Exception {
        // Drawer item 0.
        ListView drawer = mMain.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(0);
        mStatus = Robolectric.buildActivity(ApplicationStatusActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().get();
        // The menu queues the first check: the server's ServerStatus answers UPDATE to version 1.0.
        waitUntil("server status", () -> !text(R.id.appStatus_serverStatus).isEmpty());

        assertEquals("Update", text(R.id.appStatus_serverStatus));
        assertEquals("Sam Driver", text(R.id.appStatus_userName));
        assertEquals("1.0", text(R.id.appStatus_appVersion));
        assertEquals(Global.getIMEI().substring(Global.getIMEI().length() - 6), text(R.id.appStatus_deviceId));
        float size = Math.round(mStatus.getDatabasePath("MoDel.sqlite").length() / 1048576f * 10) / 10.0f;
        assertTrue(text(R.id.appStatus_dataSize), text(R.id.appStatus_dataSize).startsWith(size + " / "));
        assertEquals(mServer.getBaseUrl() + "/BrokerAndroid.svc", text(R.id.appStatus_endpoint));
        long events = Repository.getEvents().getCount();
        assertEquals(String.valueOf(events), text(R.id.appStatus_errors));
        assertEquals(Math.min(events, 100), ((ListView) mStatus.findViewById(R.id.appStatus_stack_trace)).getCount());

        // Refresh with the server gone: the check fails and says so.
        mServer.stop();
        shadowOf(mStatus).clickMenuItem(R.id.action_refresh);
        waitUntil("refresh", () -> text(R.id.appStatus_serverStatus).equals("Unavailable"));
    }
}
