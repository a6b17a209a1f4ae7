/*
 * Tests of the home screen's vehicle jobs, driven through the base class's helpers. Each test adds
 * a vehicle from the local back office, opens its details dialog with a PIN, acts on it, and
 * checks the stored rows in Repository and the states in EntityCache. Documents are opened by
 * clicking a row view that the details grid's adapter builds, and the started activity is read
 * back from the main activity's shadow. Two tests model the loss of the process: one through
 * newProcess and a resume, the other by destroying MainActivity after saving its state, clearing
 * the dialog fragment's static fields and rebuilding the activity from that saved state.
 */
package com.renmeza.model_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.Profile2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.controls.dialogs.VehicleUpdateConfirmationDialogFragment;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.storage.Repository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Home screen vehicle jobs (JOBS.md 2.2, 2.3): add, open, remove, submit, open a document. */
public class VehicleJobsTest extends AppTestBase {

    /** Taps the document's button in the details list; returns the activity started, if any. */
    private Intent openDocument(int position) throws Exception {
        // Builds a fresh row through the adapter, with no recycled view, so the click reaches the
        // button that the adapter wired for that position; idle then runs the posted work before
        // the started intent is read, which is null when nothing started.
        GridView documents = (GridView) details().findViewById(R.id.documentLV);
        documents.getAdapter().getView(position, null, documents).findViewById(R.id.documentButton).performClick();
        idle();
        return shadowOf(mMain).getNextStartedActivity();
    }

    @Test
    public void openVehicleAsksItsPinAndAgainAfterARestart() throws Exception {
        // The PIN given here is the one every later openVehicle call in this test must match.
        Vehicle2 vehicle = addVehicle("AB12 CDE", "1234");
        // Send-jobs active (no sample profile has it): a document opens once the one before it
        // is final or sent.
        Profile2 profile = Repository.getProfiles().get(vehicle.getProfileId());
        profile.setSendJobActive(true);
        Repository.getProfiles().update(profile);
        // The first form filled: shown as "Completed", still before sending.
        for (DocumentModel document : Repository.getDocuments().getByVehicleId(vehicle.getId(), false)) {
            if (document.getFormId() == 1) {
                // Only the documents of form 1 are marked filled; the other forms stay untouched.
                EntityCache.getInstance().setDocumentSubmitStatus(mMain, document.getId(), SubmitDocumentStatus.Filled);
            }
        }
        // A wrong PIN shows the incorrect-PIN dialog and never reaches the details dialog.
        openVehicle("4321");
        assertTrue(isShown("pinCodeIncorrectDialog"));
        assertNull(dialog("vehicleDetailsDialog"));

        openVehicle("1234");
        assertTrue(details().isShowing());
        GridView documents = (GridView) details().findViewById(R.id.documentLV);
        StringBuilder enabled = new StringBuilder();
        for (int i = 0; i < documents.getAdapter().getCount(); i++) {
            enabled.append(((DocumentListItem) documents.getAdapter().getItem(i)).getIsEnabled() ? 'y' : 'n');
        }
        // One letter per document, in list order: the expected enabled pattern given send-jobs and
        // the single filled form.
        assertEquals("yny", enabled.toString());
        Intent fill = openDocument(0);
        assertEquals(FillDocumentActivity.class.getName(), fill.getComponent().getClassName());
        // Defaults to 0 if the extra is missing; the lookup then has to find a document owned by
        // this vehicle.
        long docId = fill.getLongExtra("arg_doc_id", 0);
        assertEquals((long) vehicle.getId(), (long) Repository.getDocuments().get(docId).getVehicleId());

        // A new process holds no PIN: the details shown ask for it again on resume.
        newProcess();
        // The same activity is paused and resumed after newProcess, so the resume meets details
        // that are still shown but a cache with no PIN in it.
        mMainController.pause().resume();
        waitUntil("expiration", () -> isShown("expirationDialogFrag"));
        Dialog expiration = dialog("expirationDialogFrag").getDialog();
        ((EditText) expiration.findViewById(R.id.regNoET)).setText("1234");
        expiration.findViewById(R.id.confirmPinCodeIB).performClick();
        // The right PIN entered in the expiration dialog clears the vehicle's expired state, and
        // that is what lets document 0 open again.
        assertFalse(EntityCache.getInstance().isVehiclePasswordExpired(vehicle.getId()));
        assertEquals(FillDocumentActivity.class.getName(), openDocument(0).getComponent().getClassName());
    }

    @Test
    public void removeVehicleDeletesItAndItsDocuments() throws Exception {
        Vehicle2 vehicle = addVehicle("AB12 CDE", "1234");
        openVehicle("1234");
        details().findViewById(R.id.remove_btn).performClick();
        idle();
        dialog("RemoveVehicleDialogFragment").getDialog().findViewById(R.id.yesBTN).performClick();
        // Removal finishes after the click, so the test polls until the home grid has no cards
        // left before it checks the tables.
        waitUntil("card gone", () -> ((GridView) mMain.findViewById(R.id.vehicleCardsGridView)).getAdapter().getCount() == 0);
        assertEquals(0, Repository.getVehicles().getCount());
        assertEquals(0, Repository.getDocuments().getByVehicleId(vehicle.getId(), false).size());
        // With only this vehicle stored, no encrypted picture may be left at all.
        assertEquals(0, Repository.getEncryptedPictures().getCount());
    }

    @Test
    public void submitSendsEveryDocumentWithItsPicturesUntilTheVehicleIsRemoved() throws Exception {
        Vehicle2 vehicle = addVehicle("XY34 ZZZ", "9876");
        // The forms are filled (the document form's job).
        for (DocumentModel document : Repository.getDocuments().getByVehicleId(vehicle.getId(), false)) {
            EntityCache.getInstance().setDocumentSubmitStatus(mMain, document.getId(), SubmitDocumentStatus.Filled);
        }
        // A precondition, so the submission has pictures to send with the documents.
        assertTrue(Repository.getEncryptedPictures().getCount() > 0);
        openVehicle("9876");
        details().findViewById(R.id.submit_btn).performClick();
        idle();
        dialog("sendConfirmationDialog").getDialog().findViewById(R.id.yesBTN).performClick();
        // Each poll runs the delayed tasks at once, so the posted steps of the submission go ahead
        // without real waiting; the vehicle's removal marks the end, within the 60000 limit.
        waitUntil("submission", 60000, () -> {
            runDelayedTasksNow();
            return Repository.getVehicles().getCount() == 0;
        });
        assertEquals(0, Repository.getDocuments().getByVehicleId(vehicle.getId(), false).size());
    }

    @Test
    public void addVehicleLoadsItsWholeProfileAndAsksBeforeReplacingIt() throws Exception {
        // A wrong PIN for a known registration and an unknown registration both give the same
        // error text, and nothing is stored.
        getVehicle("AB12 CDE", "4321");
        assertEquals(mMain.getString(R.string.vehicle_not_found), ((TextView) mMain.findViewById(R.id.errorTV)).getText().toString());
        getVehicle("ZZ99 ZZZ", "1234");
        assertEquals(mMain.getString(R.string.vehicle_not_found), ((TextView) mMain.findViewById(R.id.errorTV)).getText().toString());
        assertEquals(0, Repository.getVehicles().getCount());

        Vehicle2 vehicle = addVehicle("AB12 CDE", "1234");
        assertNotNull(vehicle);
        assertNotNull(Repository.getProfiles().get(vehicle.getProfileId()));
        assertTrue(Repository.getTranslations().getCount() > 0);
        assertTrue(Repository.getFlatCarSelectorGroups().getCount() > 0);
        // Each of the forms 1, 2 and 3 must be stored by the profile load.
        for (long formId : new long[] {1, 2, 3}) {
            assertNotNull(Repository.getForms().get(formId));
        }
        assertTrue(Repository.getFlatCars().getCount() > 0);
        assertTrue(Repository.getBinaries().getCount() > 0);
        assertTrue(Repository.getDocuments().getByVehicleId(vehicle.getId(), false).size() > 0);
        // After a successful add, the registration field is cleared.
        assertEquals("", ((EditText) mMain.findViewById(R.id.regNoET)).getText().toString());

        // Asking for the same vehicle again leads to the confirmation and then the replace
        // question; confirming it reloads the profile and still leaves exactly one vehicle, with
        // documents under the first vehicle's id.
        getVehicle("AB12 CDE", "1234");
        dialog("vehicleConfirmationDialog").getDialog().findViewById(R.id.confirm_btn).performClick();
        idle();
        ((AlertDialog) dialog("VehicleUpdateConfirmationDialog").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForProfileLoad();
        assertEquals(1, Repository.getVehicles().getCount());
        assertTrue(Repository.getDocuments().getByVehicleId(vehicle.getId(), false).size() > 0);
    }

    @Test
    public void aReplaceQuestionRestoredInANewProcessStillReplacesTheVehicle() throws Exception {
        addVehicle("AB12 CDE", "1234");
        getVehicle("AB12 CDE", "1234");
        dialog("vehicleConfirmationDialog").getDialog().findViewById(R.id.confirm_btn).performClick();
        idle();
        assertTrue(isShown("VehicleUpdateConfirmationDialog"));

        // the system ends the process with the question open and later restores the home screen
        Bundle state = new Bundle();
        // The bundle receives what the activity and its fragments save, including the open replace
        // question.
        mMainController.pause().saveInstanceState(state).stop().destroy();
        // The static fields are cleared as a fresh process would have them, so the restored
        // question has to work without them.
        ReflectionHelpers.setStaticField(VehicleUpdateConfirmationDialogFragment.class, "sVehicle", null);
        ReflectionHelpers.setStaticField(VehicleUpdateConfirmationDialogFragment.class, "sNewVehicle", null);
        // setup(state) recreates the activity from the bundle, which restores the dialog fragment
        // under the same tag.
        mMainController = Robolectric.buildActivity(MainActivity.class, mMain.getIntent()).setup(state);
        mMain = mMainController.get();
        idle();
        ((AlertDialog) dialog("VehicleUpdateConfirmationDialog").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The progress dialog shows that confirming the restored question started a new profile
        // load.
        assertTrue(isShown("profileLoadingProgressDialog"));
        waitForProfileLoad();
        assertEquals(1, Repository.getVehicles().getCount());
    }

    private static void shadowIdle() throws Exception {
        idle();
    }
}
