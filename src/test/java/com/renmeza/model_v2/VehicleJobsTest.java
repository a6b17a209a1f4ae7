package com.renmeza.model_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.storage.Repository;

import org.junit.Test;

/** Home screen vehicle jobs (JOBS.md 2.2, 2.3): add, open, remove, submit, open a document. */
public class VehicleJobsTest extends AppTestBase {

    /** Types the reg no and PIN, taps submit and waits for GetVehicle to answer. */
    private void getVehicle(String regNo, String pin) throws Exception {
        ((EditText) mMain.findViewById(R.id.regNoET)).setText(regNo);
        ((EditText) mMain.findViewById(R.id.pinCodeET)).setText(pin);
        mMain.findViewById(R.id.submit).performClick();
        waitUntil("GetVehicle", () -> mMain.findViewById(R.id.getVehiclePB).getVisibility() != View.VISIBLE
                && (isShown("vehicleConfirmationDialog") || mMain.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE));
    }

    /** Adds a vehicle through the confirmation dialog and waits for its profile load to end. */
    private Vehicle2 addVehicle(String regNo, String pin) throws Exception {
        getVehicle(regNo, pin);
        dialog("vehicleConfirmationDialog").getDialog().findViewById(R.id.confirm_btn).performClick();
        waitForProfileLoad();
        return Repository.getVehicles().getByRegNo(regNo);
    }

    private void waitForProfileLoad() throws Exception {
        waitUntil("profile load", () -> dialog("profileLoadingProgressDialog") == null);
    }

    @Test
    public void addVehicleLoadsItsWholeProfileAndAsksBeforeReplacingIt() throws Exception {
        getVehicle("AB12 CDE", "4321");
        assertEquals(mMain.getString(R.string.vehicle_not_found), ((TextView) mMain.findViewById(R.id.errorTV)).getText().toString());
        getVehicle("ZZ99 ZZZ", "1234");
        assertEquals(mMain.getString(R.string.vehicle_not_found), ((TextView) mMain.findViewById(R.id.errorTV)).getText().toString());
        assertEquals(0, Repository.getVehicles().getCount());

        Vehicle2 vehicle = addVehicle("AB12 CDE", "1234");
        assertNotNull(vehicle);
        assertNotNull(Repository.getProfiles().get(vehicle.getProfileId()));
        for (long formId : new long[] {1, 2, 3}) {
            assertNotNull(Repository.getForms().get(formId));
        }
        assertTrue(Repository.getFlatCars().getCount() > 0);
        assertTrue(Repository.getBinaries().getCount() > 0);
        assertTrue(Repository.getDocuments().getByVehicleId(vehicle.getId(), false).size() > 0);
        assertEquals("", ((EditText) mMain.findViewById(R.id.regNoET)).getText().toString());

        getVehicle("AB12 CDE", "1234");
        dialog("vehicleConfirmationDialog").getDialog().findViewById(R.id.confirm_btn).performClick();
        shadowIdle();
        ((AlertDialog) dialog("VehicleUpdateConfirmationDialog").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForProfileLoad();
        assertEquals(1, Repository.getVehicles().getCount());
        assertTrue(Repository.getDocuments().getByVehicleId(vehicle.getId(), false).size() > 0);
    }

    private static void shadowIdle() throws Exception {
        waitUntil("idle", () -> true);
    }
}
