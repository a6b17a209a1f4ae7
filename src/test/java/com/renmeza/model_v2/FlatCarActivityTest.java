/*
 * Drives FlatCarActivity under Robolectric against a BackOfficeServer started for each test. setUp
 * downloads one vehicle with its translations and profile into EntityCache; each test then picks a
 * document by form id, and start builds the intent FlatCarPresenter would build. The helpers
 * click, tap the image, answer dialog fragments and pass child activities' results back to their
 * caller, idling the main looper after each step. Assertions read the decrypted stored record
 * through record rather than the shared cache, so they show what was actually saved. tearDown
 * clears the database helper and the EntityCache singleton so the next test starts empty.
 */
package com.renmeza.model_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrorel.www.MoDel.Android.Android;
import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;
import com.jalrorel.www.MoDel.Entities.DeviceType;
import com.jalrorel.www.MoDel.Entities.FlatCarConfiguration2;
import com.jalrorel.www.MoDel.Entities.FlatCarRecord;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.backoffice.BackOfficeServer;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.controls.dialogs.RemoveDamageDialogFragment;
import com.renmeza.model_v2.common.RouteConfiguration;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.loaders.ProfileLoader;
import com.renmeza.model_v2.loaders.TranslationsLoader;
import com.renmeza.model_v2.security.DocumentEncryption;
import com.renmeza.model_v2.storage.EncryptedPictureEntity;
import com.renmeza.model_v2.storage.HelperFactory;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.tasks.TaskQueueManager;
import com.renmeza.model_v2.tasks.TaskService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The damage map of a downloaded vehicle's documents: FlatCarActivity started with the extras
 * FlatCarPresenter gives it, DamageListActivity and the children answered as Robolectric lets a
 * test answer an intent.
 */
@RunWith(RobolectricTestRunner.class)
public class FlatCarActivityTest {

    /**
     * Back-office server started in setUp and stopped in tearDown.
     */
    private BackOfficeServer mServer;
    /**
     * Controller for the TaskService created in setUp; tearDown destroys it before the server
     * stops.
     */
    private ServiceController<TaskService> mTaskService;
    /**
     * Set by downloadVehicle; supplies the vehicle id, keys, profile id and the copy-damages and
     * skip flags the intent carries.
     */
    private Vehicle2 mVehicle;

    @Before
    public void setUp() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        mServer = MainApplicationTest.startAgainstBackOffice(app);
        RouteConfiguration.configureBrokerService(app);
        ServiceRouting.updateRouting();
        // A new process has empty task queues; another test's queued retries would hold them.
        ReflectionHelpers.setStaticField(TaskService.class, "sQueueManager",
                new TaskQueueManager("taskQueue_primary", "taskQueue_secondary", "taskQueue_background"));
        // create() runs only onCreate; nothing here sends the service a start command.
        mTaskService = Robolectric.buildService(TaskService.class).create();
        // The download runs last, after the server, routing and task service are in place.
        downloadVehicle("XY34 ZZZ", "9876");
    }

    @After
    public void tearDown() {
        // tearDown undoes setUp in reverse order, then resets the cache singleton to null so the
        // next test's getInstance builds a new cache instead of reusing this test's vehicle and
        // documents.
        mTaskService.destroy();
        mServer.stop();
        HelperFactory.releaseHelper();
        ReflectionHelpers.setStaticField(EntityCache.class, "sInstance", null);
    }

    /** What MainActivity's vehicle confirmation and LoadProfileAsync do with the server's vehicle. */
    private void downloadVehicle(String regNo, String pin) throws Exception {
        mVehicle = new Android().getVehicle(regNo, pin, DeviceType.Android10Inch);
        // The password saved for the vehicle is the pin code the server returned, not the pin
        // argument.
        String password = mVehicle.getPinCode();
        EntityCache.getInstance().saveVehicle(mVehicle);
        EntityCache.getInstance().addVehiclePassword(mVehicle.getId(), password);
        // Always answers false, so neither loader ever sees a cancellation.
        final Callable<Boolean> notCancelled = () -> false;
        final String uid = mVehicle.getUniqueId();
        final String key = mVehicle.getSecureKey();
        // Translations load before the profile, and both run inside a single cache transaction.
        EntityCache.getInstance().callInTransaction(() -> {
            TranslationsLoader.loadTranslations(uid, key, notCancelled, new ProgressState());
            ProfileLoader.getProfile(mVehicle.getProfileId(), uid, key, notCancelled, new ProgressState(),
                    (MainApplication) RuntimeEnvironment.getApplication());
            return null;
        });
    }

    private DocumentModel document(long formId) throws Exception {
        // Only the first document whose form id matches is returned, taken as the cache's copy by
        // id; if none matches, an AssertionError names the form. Tests use form 1 for the document
        // being inspected and form 2 for the one that already holds a damage.
        for (DocumentModel doc : Repository.getDocuments().getByVehicleId(mVehicle.getId(), false)) {
            if (doc.getFormId() == formId) {
                return EntityCache.getInstance().getDocument(doc.getId());
            }
        }
        throw new AssertionError("no document of form " + formId);
    }

    /** The intent FlatCarPresenter.onShown builds for the document's damage section. */
    private ActivityController<FlatCarActivity> start(DocumentModel doc) throws Exception {
        EditingContext context = new EditingContext(doc);
        FormSection2 section = null;
        // Every section is scanned, so if two are named Damage the last one wins; the form must
        // have at least one, because section is dereferenced just below.
        for (FormSection2 s : context.getForm().getSections()) {
            if (s.getName_().equals("Damage")) section = s;
        }
        // What FormSectionPresenterBase.show does before FlatCarPresenter.onShown.
        context.setCurrentSectionId(section.getId());
        // Only the section's first control is used, and its configuration must be a
        // FlatCarConfiguration2.
        FormControl2 control = section.getControls().iterator().next();
        FlatCarConfiguration2 config = (FlatCarConfiguration2) control.getConfiguration();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlatCarActivity.class);
        intent.putExtra("arg_flatcar_id", config.getFlatCarId());
        intent.putExtra("current_tab", section.getTab());
        intent.putExtra("arg_flatcar_def_id", config.getFlatCarDefinitionId());
        // The type is read from the stored flat car that the configuration's id points to, not
        // from the configuration itself.
        intent.putExtra("arg_flatcar_type", Repository.getFlatCars().get(config.getFlatCarId()).getType());
        intent.putExtra("arg_section_name", section.getTitle());
        intent.putExtra("arg_editing_context", context);
        // XY34 ZZZ is a portal vehicle: the vehicle, not the control, decides these two.
        intent.putExtra("arg_allow_copy_damages", mVehicle.getCopyDamages());
        intent.putExtra("arg_is_mandatory", !mVehicle.getSkipFlatCar());
        intent.putExtra("arg_review", config.getIsReview());
        intent.putExtra("arg_review_message", config.getReviewMessage());
        // The control path is the key Utils builds from the form, section and control names.
        intent.putExtra("arg_control_path", Utils.getControlKey(context.getForm().getName_(), section.getName_(), control.getName_()));
        ActivityController<FlatCarActivity> controller = Robolectric.buildActivity(FlatCarActivity.class, intent).setup();
        // start returns only after the Start/Next button is enabled, so every test begins from a
        // screen that has finished loading.
        waitUntil(() -> controller.get().findViewById(R.id.btn_flatcar_start_next).isEnabled());
        return controller;
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // Polls for up to 20000 ms. Each pass idles the main looper first, so work posted from
        // background threads runs before the check. The condition is tested before the deadline,
        // so one that holds at the last pass still passes; the 10 ms sleep gives background
        // threads time between passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static void click(Activity activity, int id) {
        // The assertion requires a click listener to have handled the click. The idle that follows
        // runs any posted work, such as committed dialog fragments, before the next step looks for
        // it.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap at a fraction of the shown image, through FlatCarFragment's touch listener. */
    private static void tap(FlatCarActivity activity, float fx, float fy) {
        // The image is the first child of the flat car container, while the touch goes to the main
        // fragment's root view.
        ImageView image = (ImageView) ((ViewGroup) activity.findViewById(R.id.flat_car)).getChildAt(0);
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.flatCarMainFragment).getView();
        int[] imageAt = new int[2];
        int[] rootAt = new int[2];
        image.getLocationOnScreen(imageAt);
        root.getLocationOnScreen(rootAt);
        // The fraction is scaled by the drawable's intrinsic size and then mapped through the
        // image matrix into view coordinates. For example, (0.5, 0.25) on a 400×200 drawable
        // becomes (200, 50) before the mapping.
        float[] at = {fx * image.getDrawable().getIntrinsicWidth(), fy * image.getDrawable().getIntrinsicHeight()};
        image.getImageMatrix().mapPoints(at);
        // The image's on-screen offset from the root is added, because the event is dispatched to
        // the root rather than to the image.
        float x = imageAt[0] - rootAt[0] + at[0];
        float y = imageAt[1] - rootAt[1] + at[1];
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent; no move or up event follows.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The document's flat car as stored, read past the cache the screens share. */
    private static FlatCarRecord record(long documentId) throws Exception {
        DocumentModel stored = Repository.getDocuments().get(documentId);
        // The password hash comes from the cache, but the document bytes are read from the
        // repository, so the result reflects what has been saved. Only the first flat car of the
        // decrypted document is returned.
        byte[] key = EntityCache.getInstance().getDocumentPasswordHash(stored);
        return DocumentEncryption.decrypt(stored, key).getFlatCars().iterator().next();
    }

    private static void clickInDialog(Activity activity, String tag, int buttonId) {
        // The first idle lets a dialog fragment committed by the previous click attach before it
        // is looked up. The lookup uses the platform fragment manager, not the support one.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertTrue(fragment.getDialog().findViewById(buttonId).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the row of the damage option list (DamageTypeAdapter) that offers the given id. */
    private static void chooseOption(FlatCarActivity activity, long id) {
        ListView options = activity.findViewById(R.id.damageTypesLV);
        // The row for the matching item is built fresh through the adapter with no convertView,
        // and its damageBTN is clicked. If no item has the id, an AssertionError names the option.
        for (int i = 0; i < options.getCount(); i++) {
            if (((DamageMenuItem) options.getAdapter().getItem(i)).getId() == id) {
                options.getAdapter().getView(i, null, options).findViewById(R.id.damageBTN).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + id);
    }

    /** What PhotoCaptureActivity returns after a shot: the encrypted picture stored, the extras echoed. */
    private static Intent photoTaken(Intent request) throws Exception {
        CapturedPhoto photo = new CapturedPhoto();
        // Each call stores a new picture under a random GUID. The URI points to Damage_1.jpg in
        // the model folder, but nothing writes that file.
        photo.setGuid(UUID.randomUUID().toString());
        photo.setUri(Uri.fromFile(new File(Global.getModelFolder(), "Damage_1.jpg")));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8×6 bitmap is compressed as JPEG at quality 95, and those bytes are stored encrypted
        // under the GUID for the vehicle id from the request, or 0 if the request has none.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        Repository.getEncryptedPictures().add(new EncryptedPictureEntity(photo.getGuid(), jpeg.toByteArray(),
                request.getLongExtra("arg_vehicle_id", 0)));
        // The result repeats all of the request's extras and adds the photo under
        // res_captured_photo.
        Intent data = new Intent().putExtras(request);
        data.putExtra("res_captured_photo", photo);
        return data;
    }

    /** Hands a finished child's result back to its caller. */
    private static void returnTo(Activity caller, Intent request, Activity child) {
        // The child must already be finishing. Its result code and result intent are then
        // delivered to the caller as the answer to the original request.
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity activity, Class<?> type) {
        // Each call takes the next intent started for a result, so consecutive calls see
        // successive launches. The assertion checks the target class.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void walksTheRegionsConfirmsOneEmptyAndMarksADamageWithAPhotoAndACommentAndFinishes() throws Exception {
        DocumentModel doc = document(1);
        ActivityController<FlatCarActivity> controller = start(doc);
        FlatCarActivity activity = controller.get();

        // Start opens the front; Next on it asks to confirm it has no damages, then shows the rear.
        click(activity, R.id.btn_flatcar_start_next);
        click(activity, R.id.btn_flatcar_start_next);
        // The confirmation dialog fragment is tagged FlatCarAlertDialogFragment, and yes records
        // the region as having no damage.
        clickInDialog(activity, "FlatCarAlertDialogFragment", R.id.yesBTN);
        // Back to the front: a tap on its upper half hits the bonnet in the mask.
        click(activity, R.id.btn_flatcar_back);
        tap(activity, 0.5f, 0.25f);
        chooseOption(activity, 33);
        // "Broken" has sub-damages: FlatCarDamagesDialogFragment offers them.
        android.support.v4.app.DialogFragment subDamages = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("fragment_name");
        ListView list = subDamages.getDialog().findViewById(R.id.dialog_flatcar_damages_listview);
        // The order of the sub-damage rows is not fixed, so the position of the row with id 34 is
        // chosen. If row 0 has id 34, cracked is 0; otherwise it is 1.
        int cracked = ((DamageMenuItem) list.getAdapter().getItem(0)).getId() == 34 ? 0 : 1;
        list.performItemClick(null, cracked, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent capture = started(activity, PhotoCaptureActivity.class);
        // The capture result goes straight back to FlatCarActivity, which then launches
        // DamageListActivity for the new damage.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, photoTaken(capture));

        // DamageListActivity gets the new photo; its comment is kept on Next.
        Intent damageList = started(activity, DamageListActivity.class);
        DamageListActivity child = Robolectric.buildActivity(DamageListActivity.class, damageList).setup().get();
        ((EditText) child.findViewById(R.id.damageCommentET)).setText("Crack by the badge");
        click(child, R.id.nextBTN);
        returnTo(activity, damageList, child);

        // The damage is read from storage right after the child returns, before Finish, so it was
        // saved at that point.
        DamageFieldValue2 damage = record(doc.getId()).getDamages().iterator().next();
        assertEquals(Long.valueOf(34), damage.getDamagePrototypeId());
        assertEquals(Long.valueOf(111), damage.getFlatCarPartId());
        assertEquals(Long.valueOf(11), damage.getFlatCarRegionId());
        assertEquals("Crack by the badge", damage.getPictures().iterator().next().getComment());

        // Next goes on to the rear, which has no damage: confirmed, it is marked in the record.
        click(activity, R.id.btn_flatcar_start_next);
        click(activity, R.id.btn_flatcar_start_next);
        clickInDialog(activity, "FlatCarAlertDialogFragment", R.id.yesBTN);

        // Every region is done: the main view offers Finish, and leaving saves the document. The
        // front holds a damage now, so its no-damages mark is gone.
        click(activity, R.id.btn_flatcar_skip_finish);
        assertTrue(activity.isFinishing());
        assertEquals(FlatCarActivity.RESULT_FINISH, shadowOf(activity).getResultCode());
        // The record is read only after pause.
        controller.pause();
        assertArrayEquals(new long[] {0, 12}, record(doc.getId()).getSectionMarks());
    }

    @Test
    public void skipsTheInspection() throws Exception {
        DocumentModel doc = document(1);
        ActivityController<FlatCarActivity> controller = start(doc);
        FlatCarActivity activity = controller.get();

        // When no region has been visited, Skip/Finish asks to skip, under its own dialog tag; yes
        // finishes the screen and flags the record as skipped.
        click(activity, R.id.btn_flatcar_skip_finish);
        clickInDialog(activity, "FlatCarAlertDialogFragment_Skip", R.id.yesBTN);

        assertEquals(FlatCarActivity.RESULT_FINISH, shadowOf(activity).getResultCode());
        controller.pause();
        assertTrue(record(doc.getId()).getIsSkipped());
    }

    @Test
    public void copiesTheDamagesOfAFilledDocumentAndConfirmsThemAtFinish() throws Exception {
        DocumentModel delivery = document(2);
        // Marking form 2's document Filled makes it a source the copy dialog offers.
        EntityCache.getInstance().setDocumentSubmitStatus(RuntimeEnvironment.getApplication(), delivery.getId(), SubmitDocumentStatus.Filled);
        DocumentModel doc = document(1);
        ActivityController<FlatCarActivity> controller = start(doc);
        FlatCarActivity activity = controller.get();

        click(activity, R.id.btn_flatcar_copy_damages);
        // The latest AlertDialog is the list of source documents, and item 0 is chosen.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The copy runs in the background, so the wait ends only when the copy button is gone and
        // the progress dialog fragment has been removed.
        waitUntil(() -> activity.findViewById(R.id.btn_flatcar_copy_damages).getVisibility() == View.GONE
                && activity.getFragmentManager().findFragmentByTag("copyDamagesProgressDialog") == null);

        // The copied marks leave no region open, so Finish shows and asks to confirm the copy.
        click(activity, R.id.btn_flatcar_skip_finish);
        clickInDialog(activity, "copyDamagesConfirmationFragment", R.id.yesBTN);
        assertEquals(FlatCarActivity.RESULT_FINISH, shadowOf(activity).getResultCode());
        controller.pause();
        FlatCarRecord record = record(doc.getId());
        // Besides the damages, the record keeps where they came from: the source flat car id and
        // the source form's name.
        assertEquals(Long.valueOf(10), record.getCopiedFromFlatCarId());
        assertEquals("Delivery", record.getCopiedFromForm());
        assertArrayEquals(new long[] {0, 12}, record.getSectionMarks());
        DamageFieldValue2 copy = record.getDamages().iterator().next();
        assertTrue(copy.getIsCopy());
        assertEquals(Long.valueOf(31), copy.getDamagePrototypeId());
        assertEquals(Long.valueOf(111), copy.getFlatCarPartId());
        // The copied damage keeps the source picture's GUID rather than getting a new one.
        assertEquals("8f3a4b50-ad7e-4ab1-c4f5-2c3d4e5f6a74", copy.getPictures().iterator().next().getGuid());
    }

    @Test
    public void opensADamageAddsAndRemovesAPhotoThenRemovesTheDamageFromTheList() throws Exception {
        DocumentModel doc = document(2);
        ActivityController<FlatCarActivity> controller = start(doc);
        FlatCarActivity activity = controller.get();
        ListView damages = activity.findViewById(R.id.list_damages);
        // Form 2's document starts with a single damage in the list.
        assertEquals(1, damages.getCount());

        damages.performItemClick(null, 0, 0);
        Intent open = started(activity, DamageListActivity.class);
        DamageListActivity child = Robolectric.buildActivity(DamageListActivity.class, open).setup().get();
        // The added photo is delivered to DamageListActivity itself, not to FlatCarActivity.
        click(child, R.id.addPhotoBTN);
        Intent capture = started(child, PhotoCaptureActivity.class);
        Intent photo = photoTaken(capture);
        shadowOf(child).receiveResult(capture, Activity.RESULT_OK, photo);
        String added = ((CapturedPhoto) photo.getParcelableExtra("res_captured_photo")).getGuid();
        // The stored damage already has two pictures while the child is still open, so the child
        // saves each picture as it is added.
        assertEquals(2, record(doc.getId()).getDamages().iterator().next().getPictures().size());
        // The new photo is the current one: removing it deletes it from the damage and storage.
        click(child, R.id.removePhotoBTN);
        clickInDialog(child, "removePictureDialog", R.id.yesBTN);
        assertEquals(1, record(doc.getId()).getDamages().iterator().next().getPictures().size());
        // Removing the picture also removes its encrypted bytes, looked up by the GUID the capture
        // result carried.
        assertNull(Repository.getEncryptedPictures().get(added));
        click(child, R.id.nextBTN);
        returnTo(activity, open, child);

        // The row's remove button is clicked on a row built through the adapter, and the dialog
        // tagged removeDamageDialog confirms it.
        damages.getAdapter().getView(0, null, damages).findViewById(R.id.removeDamageIB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(activity, "removeDamageDialog", R.id.yesBTN);
        assertEquals(0, damages.getCount());
        assertTrue(record(doc.getId()).getDamages().isEmpty());
        // Removing the damage also deletes the stored picture it held before the test.
        assertNull(Repository.getEncryptedPictures().get("8f3a4b50-ad7e-4ab1-c4f5-2c3d4e5f6a74"));
    }

    @Test
    public void aRemoveQuestionRestoredInANewProcessClosesAndKeepsTheDamage() throws Exception {
        DocumentModel doc = document(2);
        ActivityController<FlatCarActivity> controller = start(doc);
        ListView damages = controller.get().findViewById(R.id.list_damages);
        damages.getAdapter().getView(0, null, damages).findViewById(R.id.removeDamageIB).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the system ends the process with the question open and later restores the screen
        Bundle state = new Bundle();
        // The pause, save, stop and destroy sequence stands for the system ending the process with
        // the question open.
        controller.pause().saveInstanceState(state).stop().destroy();
        // Clearing the static mirrors a new process, where static fields start out null.
        ReflectionHelpers.setStaticField(RemoveDamageDialogFragment.class, "mDamage", null);
        // The screen is rebuilt from the same intent and the saved state.
        FlatCarActivity restored = Robolectric.buildActivity(FlatCarActivity.class, controller.getIntent()).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the restore, the question is not shown and the stored damage count is still 1.
        assertNull(restored.getFragmentManager().findFragmentByTag("removeDamageDialog"));
        assertEquals(1, record(doc.getId()).getDamages().size());
    }

    @Test
    public void removesTheDamageFromItsOwnScreen() throws Exception {
        DocumentModel doc = document(2);
        FlatCarActivity activity = start(doc).get();
        ListView damages = activity.findViewById(R.id.list_damages);

        // Opening the damage starts DamageListActivity, which has its own remove button.
        damages.performItemClick(null, 0, 0);
        Intent open = started(activity, DamageListActivity.class);
        DamageListActivity child = Robolectric.buildActivity(DamageListActivity.class, open).setup().get();
        click(child, R.id.removeDamageBTN);
        clickInDialog(child, "removeDamageDialog", R.id.yesBTN);
        returnTo(activity, open, child);

        // Once the child's result is handled, the list in FlatCarActivity is empty too.
        assertEquals(0, damages.getCount());
        assertTrue(record(doc.getId()).getDamages().isEmpty());
        assertNull(Repository.getEncryptedPictures().get("8f3a4b50-ad7e-4ab1-c4f5-2c3d4e5f6a74"));
    }

    @Test
    public void takesADocumentPhotoFromTheHeaderAndClosesTheWholeDocument() throws Exception {
        DocumentModel doc = document(1);
        FlatCarActivity activity = start(doc).get();

        click(activity, R.id.takePhotoIB);
        Intent capture = started(activity, PhotoCaptureActivity.class);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, photoTaken(capture));
        Intent pictures = started(activity, PictureListActivity.class);
        // A captured header photo sends the PictureListActivity launch the photo under
        // captured_photo.
        assertNotNull(pictures.getParcelableExtra("captured_photo"));
        PictureListActivity child = Robolectric.buildActivity(PictureListActivity.class, pictures).setup().get();
        click(child, R.id.nextBTN);
        returnTo(activity, pictures, child);
        // After returning from the picture list, the view-photos button is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPhotosIB).getVisibility());

        click(activity, R.id.viewPhotosIB);
        // With a picture present, viewPhotosIB opens the picture list again.
        started(activity, PictureListActivity.class);

        // Home asks first; confirming returns 1000, which closes the document too.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        clickInDialog(activity, "fillDocumentDialogFragment", R.id.yesBTN);
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void importsTheBundledFlatCarAssetsAtStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new ConfigurationInitialization(app).init();
        // init finishes in the background; the wait ends when the FlatCarAssetsVersion preference,
        // read with a default of 0, equals 3.
        waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("FlatCarAssetsVersion", 0) == 3);

        String[] files = app.getAssets().list("flatcars");
        // The flatcars asset folder must contain at least one file.
        assertTrue(files.length > 0);
        for (String file : files) {
            // Each file is stored under the MD5 of its content, which is also its name.
            assertNotNull(file, Repository.getBinaries().get(file.substring(0, 32)));
        }
    }
}
