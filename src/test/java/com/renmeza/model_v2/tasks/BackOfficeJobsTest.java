/*
 * Runs the app's server jobs (routing, vehicle lookup, vehicle download and document submission)
 * through the app's own loaders and task, against a BackOfficeServer started before each test.
 * Each job first needs route(): configuring the broker service and updating ServiceRouting, which
 * sets the endpoint URLs the later calls use. downloadVehicle replays the download order: the
 * vehicle by registration and PIN, its password cached, then translations and profile. The
 * download and submission tests read the data that download leaves behind through Repository.
 * After each test the entity cache is cleared, the database helper released and the server
 * stopped, so nothing carries over into the next test.
 */
package com.renmeza.model_v2.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.jalrorel.www.MoDel.Android.Android;
import com.jalrorel.www.MoDel.Entities.DocumentBinaryType;
import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.backoffice.BackOfficeServer;
import com.renmeza.model_v2.MainApplication;
import com.renmeza.model_v2.MainApplicationTest;
import com.renmeza.model_v2.ProgressState;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.ServiceRouting;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.RouteConfiguration;
import com.renmeza.model_v2.entities.DocumentGroup;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.loaders.ProfileLoader;
import com.renmeza.model_v2.loaders.TranslationsLoader;
import com.renmeza.model_v2.loaders.VehicleLoader;
import com.renmeza.model_v2.storage.HelperFactory;
import com.renmeza.model_v2.storage.Repository;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.robolectric.RobolectricTestRunner;

/** The app's server jobs through its own classes, against the back-office server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeJobsTest {

    private BackOfficeServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The returned server is kept to build the expected URLs from its base URL, to read its
        // recorded data and to stop it in tearDown.
        mServer = MainApplicationTest.startAgainstBackOffice((MainApplication) mApp);
    }

    @After
    public void tearDown() {
        // The cache is a singleton that downloadVehicle fills with the vehicle and its password,
        // so it must be emptied between tests.
        EntityCache.getInstance().clear();
        HelperFactory.releaseHelper();
        mServer.stop();
    }

    @Test
    public void routingPointsEveryServiceAtTheRegionsServer() throws Exception {
        // The Location preference EU selects the region; the assertions below show that every
        // service URL of that region lies under the server's /International path.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("Location", "EU").commit();
        RouteConfiguration.configureBrokerService(mApp);
        ServiceRouting.updateRouting();
        String international = mServer.getBaseUrl() + "/International";
        assertEquals(international + "/Android.svc", ServiceRouting.getClientServiceUrl());
        assertEquals(international + "/Binary/BinaryDownload?", ServiceRouting.getImageDownloadUrl());
        assertEquals(international + "/Binary/Upload", ServiceRouting.getBinaryDataUploadUrl());
        assertEquals(international + "/Tracker/api/", ServiceRouting.getLocationTrackerUrl(false));
        // hasAllEndpoints must be true once every service URL above has been routed.
        assertTrue(ServiceRouting.hasAllEndpoints());
    }

    @Test
    public void wrongPinIsAnsweredWithTheAppsVehicleNotFoundMessage() throws Exception {
        route();
        try {
            // 0000 is not the PIN this registration is served with (downloadVehicle uses 9876), so
            // the call must end in a SOAP fault.
            VehicleLoader.getVehicle("XY34 ZZZ", "0000");
            // Reached only if no fault was thrown.
            fail();
        } catch (SoapFault fault) {
            // The fault has to map to the app's own vehicle_not_found text.
            assertEquals(mApp.getString(R.string.vehicle_not_found), EventManager.getReadableBusinessFault(fault, mApp));
        }
    }

    @Test
    public void vehicleDownloadStoresProfileFormsFlatCarDocumentsAndPictures() throws Exception {
        Vehicle2 vehicle = downloadVehicle();
        // The ids 1 for the profile, 1 to 4 for the forms and 10 for the flat car are the ones the
        // server serves for this vehicle.
        assertTrue(Repository.getProfiles().exists(1L));
        for (long formId = 1; formId <= 4; formId++) {
            assertTrue("form " + formId, Repository.getForms().exists(formId));
        }
        FlatCarOverall2 flatCar = Repository.getFlatCars().get(10L);
        assertEquals(2, flatCar.getRegions().size());
        // Both the flat car's mask and its first region's mask must be stored as binaries under
        // their hashes, so the download also fetched the mask pictures.
        assertTrue(Repository.getBinaries().exists(flatCar.getMaskHash()));
        assertTrue(Repository.getBinaries().exists(flatCar.getRegions().iterator().next().getMaskHash()));
        // The German translation of the FlatCars key bonnet shows that translations were stored by
        // locale, group and key.
        assertEquals("Motorhaube", Repository.getTranslations().getTranslation("de-DE", "FlatCars", "bonnet"));
        List<DocumentModel> documents = Repository.getDocuments().getByVehicleId(vehicle.getId(), true);
        assertEquals(3, documents.size());
        // The delivery document comes with the collection's damage and its pictures.
        assertEquals(1, delivery(vehicle).getFlatCars().iterator().next().getDamages().size());
        // These two ids are the pictures the server serves for the damage; they must be stored
        // encrypted.
        assertTrue(Repository.getEncryptedPictures().exists("6d1e2f30-8b5c-4e9f-a2d3-0a1b2c3d4e52"));
        assertTrue(Repository.getEncryptedPictures().exists("8f3a4b50-ad7e-4ab1-c4f5-2c3d4e5f6a74"));
    }

    @Test
    public void submissionSendsGroupDocumentAndPicturesUntilRendered() throws Exception {
        Vehicle2 vehicle = downloadVehicle();
        DocumentModel delivery = delivery(vehicle);
        // The group as submitting a filled document stores it (EditingContext), not yet sent.
        DocumentGroup group = new DocumentGroup();
        group.setVehicleId(vehicle.getId());
        group.setDocumentGuids(new String[]{delivery.getGuid()});
        // The group links the vehicle to the delivery document's GUID, which the submission sends
        // along with the document.
        Repository.getDocumentGroups().add(group);

        // Each run is one turn of the task queue: group and document, then the pictures, then polls.
        SendSubmissionTask task = new SendSubmissionTask(delivery.getId(), mApp);
        // doInBackground is called directly, so each call is one synchronous turn, and the stored
        // status after each call shows how far the submission has got.
        task.doInBackground();
        // After the first turn the group and document are sent, the document holds a security key,
        // and the status says only the pictures remain.
        assertEquals(SubmitDocumentStatus.SendingPictures, Repository.getDocuments().get(delivery.getId()).getSubmitStatus());
        String key = Repository.getDocuments().get(delivery.getId()).getSecurityKey();
        assertNotNull(key);
        // The server lists no unsubmitted damage pictures for this document's GUID and key at this
        // point.
        assertEquals(0, new Android().getUnsubmittedBinaries(DocumentBinaryType.DamagePicture, delivery.getGuid(), key).length);
        task.doInBackground();
        assertEquals(SubmitDocumentStatus.Confirmed, Repository.getDocuments().get(delivery.getId()).getSubmitStatus());
        // Only the third turn returns true: its poll finds the document done and the status moves
        // to Sent.
        assertTrue(task.doInBackground());
        assertEquals(SubmitDocumentStatus.Sent, Repository.getDocuments().get(delivery.getId()).getSubmitStatus());
    }

    private static DocumentModel delivery(Vehicle2 vehicle) throws Exception {
        for (DocumentModel document : Repository.getDocuments().getByVehicleId(vehicle.getId(), true)) {
            // Form 2 marks the delivery document among the vehicle's documents; null is returned
            // when the download stored none.
            if (document.getFormId() == 2L) {
                return document;
            }
        }
        return null;
    }

    private void route() throws Exception {
        RouteConfiguration.configureBrokerService(mApp);
        ServiceRouting.updateRouting();
    }

    /** The vehicle download as MainActivity runs it: vehicle, its PIN, translations, profile. */
    private Vehicle2 downloadVehicle() throws Exception {
        route();
        // 9876 is the PIN this registration is served with; the wrong-PIN test uses 0000 to get
        // the fault.
        Vehicle2 vehicle = VehicleLoader.getVehicle("XY34 ZZZ", "9876");
        String password = vehicle.getPinCode();
        EntityCache.getInstance().saveVehicle(vehicle);
        // The vehicle's PIN code is cached as its password under its id, as the download does
        // before loading translations and profile.
        EntityCache.getInstance().addVehiclePassword(vehicle.getId(), password);
        // A cancel check that always answers false lets both loaders run to the end.
        Callable<Boolean> notCancelled = () -> false;
        ProgressState progress = new ProgressState();
        TranslationsLoader.loadTranslations(vehicle.getUniqueId(), vehicle.getSecureKey(), notCancelled, progress);
        ProfileLoader.getProfile(vehicle.getProfileId(), vehicle.getUniqueId(), vehicle.getSecureKey(), notCancelled, progress, (MainApplication) mApp);
        return vehicle;
    }
}
