/*
 * Robolectric tests that open FillDocumentActivity on a stored vehicle and document, work its
 * views the way a user would, and then check the views and the saved document. setUp stores
 * profile 1 and a vehicle. Each test then calls a store helper, which fixes mDocumentId, before
 * open, which starts the activity with that id. Tests drive the form through clicks, typed text,
 * local broadcasts and activity results, and read back through stored(), which empties the cache
 * first. Tests that need the task queue start it and stop it in try/finally, so its worker threads
 * are gone before the next test.
 */
package com.renmeza.model_v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.jalrorel.www.MoDel.Entities.BoolFieldValue2;
import com.jalrorel.www.MoDel.Entities.ControlEvent;
import com.jalrorel.www.MoDel.Entities.ControlEventAction;
import com.jalrorel.www.MoDel.Entities.ControlValue;
import com.jalrorel.www.MoDel.Entities.DateControlConfiguration;
import com.jalrorel.www.MoDel.Entities.DateTimeFieldValue2;
import com.jalrorel.www.MoDel.Entities.DocumentDataSet2Item;
import com.jalrorel.www.MoDel.Entities.EmailControlConfiguration;
import com.jalrorel.www.MoDel.Entities.EmailFieldValue2;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FlatCarConfiguration2;
import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.jalrorel.www.MoDel.Entities.FlatCarSelector2;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.FormSectionType;
import com.jalrorel.www.MoDel.Entities.InfoLabelConfiguration;
import com.jalrorel.www.MoDel.Entities.ListControlConfiguration;
import com.jalrorel.www.MoDel.Entities.NoteFieldValue2;
import com.jalrorel.www.MoDel.Entities.PictureConfiguration;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.jalrorel.www.MoDel.Entities.Profile2;
import com.jalrorel.www.MoDel.Entities.RepeaterConfiguration;
import com.jalrorel.www.MoDel.Entities.RepeaterFieldValue2;
import com.jalrorel.www.MoDel.Entities.SignatureConfiguration;
import com.jalrorel.www.MoDel.Entities.SignatureFieldValue2;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.jalrorel.www.MoDel.Entities.Tabs;
import com.jalrorel.www.MoDel.Entities.TextControlConfiguration;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.jalrorel.www.MoDel.Entities.WebViewConfiguration;
import com.renmeza.backoffice.BackOfficeServer;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.LocalEvents;
import com.renmeza.model_v2.common.RouteConfiguration;
import com.renmeza.model_v2.controls.dynamic.DynamicCheckBox;
import com.renmeza.model_v2.controls.dynamic.DynamicDatePicker;
import com.renmeza.model_v2.controls.dynamic.DynamicEditText;
import com.renmeza.model_v2.controls.dynamic.DynamicEmailControl;
import com.renmeza.model_v2.controls.dynamic.DynamicInfoLabel;
import com.renmeza.model_v2.controls.dynamic.DynamicNumericField;
import com.renmeza.model_v2.controls.dynamic.DynamicPicture;
import com.renmeza.model_v2.controls.dynamic.DynamicRadioButton;
import com.renmeza.model_v2.controls.dynamic.DynamicRepeater;
import com.renmeza.model_v2.controls.dynamic.DynamicSignature;
import com.renmeza.model_v2.controls.dynamic.DynamicSpinner;
import com.renmeza.model_v2.controls.dynamic.DynamicWebView;
import com.renmeza.model_v2.controls.dynamic.FlatCarSelectorControl;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.FlatCarSelectorGroup;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.storage.EncryptedPictureEntity;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.storage.VehicleDataRemove;
import com.renmeza.model_v2.tasks.TaskQueueManager;
import com.renmeza.model_v2.tasks.TaskService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The document form (FillDocumentActivity), opened the way the vehicle details dialog opens it, on
 * a stored vehicle and a New document of a stored form.
 */
@RunWith(RobolectricTestRunner.class)
public class FillDocumentActivityTest {

    /**
     * The vehicle that owns every document here; saveVehicle gives it its id, which store, the
     * broadcasts and the picture helpers reuse. Tests that change it must save it again before
     * store.
     */
    private Vehicle2 mVehicle;
    /**
     * Set by the latest store call. When a test stores two forms, open shows the second document,
     * and the first stays as plain stored data.
     */
    private long mDocumentId;
    /**
     * Kept so tests can pause, recreate or destroy the activity after setup.
     */
    private ActivityController<FillDocumentActivity> mController;
    /**
     * Tests that recreate the activity reassign this, because recreate builds a new instance.
     */
    private FillDocumentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // a device has an Android id; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The Android id is written before initialization runs.
        MainApplication.initialize();
        // The cache is a process-wide singleton, so it is emptied here and nothing cached by an
        // earlier test carries over.
        EntityCache.getInstance().clear();

        // Id 1 is the profile id that the vehicle and every stored document point at; the upload
        // test reloads it by that id.
        Profile2 profile = new Profile2();
        profile.setId(1L);
        Repository.getProfiles().addOrUpdate(profile);

        mVehicle = new Vehicle2();
        mVehicle.setProfileId(1L);
        mVehicle.setName_("Ford Focus");
        mVehicle.setCode("AB12 CDE");
        mVehicle.setUniqueId(UUID.randomUUID().toString());
        mVehicle.setPinCode("1234");
        // getId is only read after saveVehicle, which assigns it, so the password is registered
        // under the saved id.
        EntityCache.getInstance().saveVehicle(mVehicle);
        EntityCache.getInstance().addVehiclePassword(mVehicle.getId(), "1234");
    }

    // Stores the form and a New document of it for the vehicle.
    private void store(long formId, String formName, FormSection2... sections) throws Exception {
        Form2 form = new Form2();
        form.setId(formId);
        form.setName_(formName);
        // The sections are copied into an ArrayList because Arrays.asList returns a fixed-size
        // list.
        form.setSections(new ArrayList<>(Arrays.asList(sections)));
        Repository.getForms().add(form);

        // Every collection starts empty rather than null.
        // aNoteIsSavedOnADocumentThatCameWithoutNotes sets notes back to null to cover that case.
        DocumentModel document = new DocumentModel();
        document.setFormId(formId);
        document.setProfileId(1L);
        document.setVehicleId(mVehicle.getId());
        document.setSubmitStatus(SubmitDocumentStatus.New);
        document.setDataSet(new HashMap<>());
        document.setPictures(new ArrayList<>());
        document.setFlatCars(new ArrayList<>());
        document.setNotes(new ArrayList<>());
        document.setNotesHistory(new ArrayList<>());
        // The id exists only after saveDocument, so it is captured here for open and stored().
        EntityCache.getInstance().saveDocument(document);
        mDocumentId = document.getId();
    }

    // A mandatory text field, a page break, then a Handover section with a mandatory signature.
    private void storeDeliveryForm() throws Exception {
        FormControl2 name = control(201, "Name", FormControlType.TextBox, new TextControlConfiguration());
        FormSection2 details = section(21, "Details", FormSectionType.Mandatory, name);
        // With the page break, the two sections show one at a time, so Next moves from Details to
        // Handover instead of showing both.
        details.setHasPageBreak(true);
        SignatureConfiguration signatureConfiguration = new SignatureConfiguration();
        signatureConfiguration.setClearOnPreviousChanges(true);
        FormControl2 signature = control(202, "Signature", FormControlType.Signature, signatureConfiguration);
        // Form id 2 is also hard-coded in writeNote. The data-set keys take the form, section and
        // control names, for example "Delivery.Handover.Signature".
        store(2, "Delivery", details, section(22, "Handover", FormSectionType.Handover, signature));
    }

    /**
     * Every control built here is mandatory, and its title equals its name. The name is the last
     * part of its data-set key.
     */
    private static FormControl2 control(long id, String name, FormControlType type, com.jalrorel.www.MoDel.Entities.ControlConfigurationBase configuration) {
        FormControl2 control = new FormControl2();
        control.setId(id);
        control.setName_(name);
        control.setTitle(name);
        control.setType(type);
        control.setIsMandatory(true);
        control.setConfiguration(configuration);
        return control;
    }

    /**
     * The title is the name plus " title", which is the text sectionTitle() reads, for example
     * "Details title". The sort order copies the id, so section 21 ranks before 22.
     */
    private static FormSection2 section(long id, String name, FormSectionType type, FormControl2... controls) {
        FormSection2 section = new FormSection2();
        section.setId(id);
        section.setName_(name);
        section.setTitle(name + " title");
        section.setSectionType(type);
        section.setTab(Tabs.Default);
        section.setSortOrder((int) id);
        section.setControls(new ArrayList<>(Arrays.asList(controls)));
        return section;
    }

    private void open() {
        open(false);
    }

    // as VehicleDetailsDialogFragment.startFillingDocument starts it: read-only from Filled on
    private void open(boolean readOnly) {
        // The activity reads "arg_doc_id" and "is_readOnly"; open() passes false, so the document
        // is editable.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillDocumentActivity.class);
        intent.putExtra("arg_doc_id", mDocumentId);
        intent.putExtra("is_readOnly", readOnly);
        // setup() takes the activity through create, start and resume, and shows it, before the
        // test touches any view.
        mController = Robolectric.buildActivity(FillDocumentActivity.class, intent).setup();
        mActivity = mController.get();
        // Runs work the activity posted while starting, such as building the first section's
        // views.
        idle();
    }

    private static void idle() {
        // Moves the paused main looper's clock forward by one second and runs every task that
        // falls due, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // The top bar drops clicks that come within 500 ms of the previous one.
    private void click(int id) {
        // Idling first puts a full second between this click and the previous one, so the bar does
        // not drop it; idling after runs what the click posted.
        idle();
        mActivity.findViewById(id).performClick();
        idle();
    }

    private String sectionTitle() {
        return ((TextView) mActivity.findViewById(R.id.sectionHeaderTitleTV)).getText().toString();
    }

    private String buttonText(int id) {
        return ((Button) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first in child order and tests the root itself first, so it returns the first
     * match in layout order, or null when none exists.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The container that holds the current section's controls; the helpers search only under it.
     */
    private View form() {
        return mActivity.findViewById(R.id.fill_document);
    }

    private View signaturePad() {
        DynamicSignature signature = find(form(), DynamicSignature.class);
        return findPad(signature);
    }

    /**
     * Matches on the simple class name "SignaturePad" rather than on a type, and walks the tree
     * depth-first like find.
     */
    private static View findPad(View view) {
        if (view.getClass().getSimpleName().equals("SignaturePad")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View pad = findPad(((ViewGroup) view).getChildAt(i));
                if (pad != null) {
                    return pad;
                }
            }
        }
        return null;
    }

    /**
     * A single stroke: down, move and up share one down time t, with event times 10 ms apart,
     * through three points on the pad. clearedSignatureStopsCompletion checks that the pad is then
     * not empty.
     */
    private void sign() {
        View pad = signaturePad();
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
    }

    /**
     * Looks up a dialog fragment by its tag and returns null when none is attached; tests use the
     * null to show that a dialog never appeared.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(tag);
    }

    private DocumentModel stored() {
        // Emptying the cache first makes the document come back from what was saved, not from the
        // object the activity edited in memory.
        EntityCache.getInstance().clear();
        return EntityCache.getInstance().getDocument(mDocumentId);
    }

    @Test
    public void fillsSectionBySectionAndCompletes() throws Exception {
        storeDeliveryForm();
        open();
        // The first of two sections is showing, so the bar offers Close and Next.
        assertEquals("Details title", sectionTitle());
        assertEquals(mActivity.getString(R.string.btn_close), buttonText(R.id.button_close_back));
        assertEquals(mActivity.getString(R.string.btn_next), buttonText(R.id.button_next_done));

        // an empty mandatory field is refused with its message
        click(R.id.button_next_done);
        // find returns the first EditText in layout order, which is the Name field, the only one
        // in Details.
        EditText nameET = find(form(), EditText.class);
        // getError returns a CharSequence, so it is turned into a String to compare with the
        // resource text.
        assertEquals(mActivity.getString(R.string.err_mandatory_field_not_filled), String.valueOf(nameET.getError()));
        assertEquals("Details title", sectionTitle());

        nameET.setText("Sam Driver");
        click(R.id.button_next_done);
        // On the last section the bar switches to Back and Done, as the next asserts check.
        assertEquals("Handover title", sectionTitle());
        assertEquals(mActivity.getString(R.string.btn_back), buttonText(R.id.button_close_back));
        assertEquals(mActivity.getString(R.string.btn_done), buttonText(R.id.button_next_done));
        assertNotNull(find(form(), DynamicSignature.class));

        // Back returns to Details, and the typed name is still there; Next is then pressed again
        // to reach the signature.
        click(R.id.button_close_back);
        assertEquals("Details title", sectionTitle());
        assertEquals("Sam Driver", find(form(), EditText.class).getText().toString());
        click(R.id.button_next_done);

        // the last section asks to complete once signed, and the document becomes Filled
        sign();
        // With the signature present, Done opens the confirmation tagged
        // "fillDocumentDialogFragment" instead of the missing-signature error.
        click(R.id.button_next_done);
        DialogFragment confirm = dialog("fillDocumentDialogFragment");
        confirm.getDialog().findViewById(R.id.yesBTN).performClick();
        idle();

        // Confirming finishes the activity, and the saved document is Filled.
        assertTrue(mActivity.isFinishing());
        DocumentModel document = stored();
        assertEquals(SubmitDocumentStatus.Filled, document.getSubmitStatus());
        assertEquals("Sam Driver", ((StringFieldValue2) document.getDataSet().get("Delivery.Details.Name")).getValue());
        SignatureFieldValue2 signature = (SignatureFieldValue2) document.getDataSet().get("Delivery.Handover.Signature");
        // The signature is saved as Base64 text. A PNG file starts with one non-ASCII byte
        // followed by the letters "PNG", so bytes 1 to 3 read as "PNG".
        byte[] png = Base64.decode(signature.getEncodedImage(), Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3));
        assertNotNull(signature.getCaptureDate());
    }

    @Test
    public void clearedSignatureStopsCompletion() throws Exception {
        storeDeliveryForm();
        open();
        find(form(), EditText.class).setText("Sam Driver");
        click(R.id.button_next_done);

        sign();
        DynamicSignature signature = find(form(), DynamicSignature.class);
        assertFalse(signature.isEmpty());
        // The clear comes as a local broadcast, so the pad is emptied by whatever listens for
        // LocalEvents.SIGNATURE_CLEAR, not by a click.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(LocalEvents.SIGNATURE_CLEAR));
        idle();
        assertTrue(signature.isEmpty());

        // Done on an empty signature shows "MissingSignatureError", and the completion
        // confirmation never appears.
        click(R.id.button_next_done);
        assertNotNull(dialog("MissingSignatureError"));
        assertNull(dialog("fillDocumentDialogFragment"));
        DocumentModel document = stored();
        // The document stays in Editing, and the cleared signature is saved with no encoded image.
        assertEquals(SubmitDocumentStatus.Editing, document.getSubmitStatus());
        assertNull(((SignatureFieldValue2) document.getDataSet().get("Delivery.Handover.Signature")).getEncodedImage());

        // turning the device recreates the form; the popup's close action belonged to the old one
        mActivity = mController.recreate().get();
        idle();
        // After recreation no "MissingSignatureError" fragment is attached to the new activity.
        assertNull(dialog("MissingSignatureError"));
    }

    @Test
    public void asksForTheVehicleTypeBeforeItsDamageMap() throws Exception {
        // Form 3 yields section 31 and control 301, using the default configuration with no
        // events.
        storeTypeSelectorForm(3, new FlatCarConfiguration2());

        open();
        FlatCarSelectorControl typeSelector = find(form(), FlatCarSelectorControl.class);
        assertNotNull(typeSelector);
        assertEquals(mActivity.getString(R.string.btn_next), buttonText(R.id.button_next_done));
        // Next with no type chosen starts no activity, so the damage map waits for a choice.
        click(R.id.button_next_done);
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());

        chooseVan(typeSelector);
        click(R.id.button_next_done);

        ShadowActivity.IntentForResult damageMap = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(FlatCarActivity.class.getName(), damageMap.intent.getComponent().getClassName());
        // The damage map opens on flat car 11, the Van selector's id from storeTypeSelectorForm,
        // not on id 10 from the control's configuration.
        assertEquals(11L, damageMap.intent.getLongExtra("arg_flatcar_id", 0));
        assertEquals("Van", damageMap.intent.getStringExtra("arg_flatcar_type"));

        // the chosen type is kept for the next opening
        EntityCache.getInstance().clear();
        // Opening again after the cache is cleared reads the chosen type back from storage.
        open();
        assertEquals("Van", ((StringFieldValue2) find(form(), FlatCarSelectorControl.class).getSelectedValue()).getValue());
    }

    @Test
    public void aTypeChosenForAControlWithEventsOfAnotherScopeMovesOnOneSection() throws Exception {
        FlatCarConfiguration2 configuration = new FlatCarConfiguration2();
        // The control carries two events, with scopes OnChange and OnFocus.
        configuration.setEvents(new ArrayList<>(Arrays.asList(event("Changed", "OnChange"), event("Focused", "OnFocus"))));
        // Form 9 yields section 91 and control 901.
        storeTypeSelectorForm(9, configuration);
        open();
        chooseVan(find(form(), FlatCarSelectorControl.class));
        click(R.id.button_next_done);
        // One Next after choosing still starts the damage map, even with events on the control.
        assertNotNull(shadowOf(mActivity).getNextStartedActivityForResult());
        // the damage map is the last section; a second move on would ask to complete the form
        assertNull(dialog("fillDocumentDialogFragment"));
    }

    private void storeTypeSelectorForm(long formId, FlatCarConfiguration2 configuration) throws Exception {
        // "Standard" is the selector name, and the group is stored under the same name together
        // with the vehicle's unique id.
        configuration.setSelector("Standard");
        configuration.setFlatCarId(10L);
        configuration.setFlatCarDefinitionId(10L);
        // The section and control ids come from the form id: form 3 gives section 31 and control
        // 301, form 9 gives 91 and 901.
        store(formId, "Inspection", section(formId * 10 + 1, "Damage", FormSectionType.Mandatory, control(formId * 100 + 1, "FlatCar", FormControlType.FlatCar, configuration)));
        FlatCarSelectorGroup group = new FlatCarSelectorGroup();
        // Car maps to flat car 10 and Van to 11; each id is also used as the definition id.
        group.setSelectors(Arrays.asList(selector("Car", 10L), selector("Van", 11L)));
        Repository.getFlatCarSelectorGroups().addOrUpdate(mVehicle.getUniqueId(), "Standard", group);
        // Stores one flat car per selector, with the selector's id and type, so flat cars 10 and
        // 11 exist.
        for (FlatCarSelector2 selector : group.getSelectors()) {
            FlatCarOverall2 flatCar = new FlatCarOverall2();
            flatCar.setId(selector.getFlatCarId());
            flatCar.setType(selector.getType());
            Repository.getFlatCars().addOrUpdate(flatCar);
        }
    }

    private static void chooseVan(FlatCarSelectorControl typeSelector) {
        // Takes the first RadioGroup in the selector, casts each child to RadioButton and clicks
        // each one labelled "Van".
        RadioGroup types = find(typeSelector, RadioGroup.class);
        for (int i = 0; i < types.getChildCount(); i++) {
            RadioButton type = (RadioButton) types.getChildAt(i);
            if (type.getText().toString().equals("Van")) {
                type.performClick();
            }
        }
    }

    @Test
    public void completedDocumentIsSentAtOnceWhenTheProfileSaysSo() throws Exception {
        // the server replacement knows this vehicle and its delivery document
        RouteConfiguration.loadConfig(RuntimeEnvironment.getApplication());
        BackOfficeServer server = BackOfficeServer.start(0);
        try {
            // The server's route file goes to external storage first, so the broker configuration
            // and the routing update after it have it to read.
            server.writeRouteConfig(Environment.getExternalStorageDirectory());
            RouteConfiguration.configureBrokerService(RuntimeEnvironment.getApplication());
            ServiceRouting.updateRouting();
            Profile2 profile = Repository.getProfiles().get(1L);
            // With immediate upload set on profile 1, completing the document queues its
            // submission straight away.
            profile.setImmediatelyUpload(true);
            Repository.getProfiles().addOrUpdate(profile);
            // The vehicle's unique id and secure key are set to values the server replacement
            // knows, then saved again before the form is stored.
            mVehicle.setUniqueId("a81b44d0-6c2e-4f7a-8b3c-2e4f6a8b0c12");
            mVehicle.setSecureKey("veh-key-a81b44d0");
            mVehicle.setPinCode("1234");
            EntityCache.getInstance().saveVehicle(mVehicle);
            storeDeliveryForm();
            DocumentModel document = EntityCache.getInstance().getDocument(mDocumentId);
            // The document gets a fixed GUID, saved before the activity opens.
            document.setGuid("3c9e1f20-7a4b-4d8e-b1c2-9f0a1b2c3d41");
            EntityCache.getInstance().saveDocument(document);
            // The task service starts before the form opens, so a queue is ready when completion
            // queues the submission.
            startTasks();

            open();
            find(form(), EditText.class).setText("Sam Driver");
            click(R.id.button_next_done);
            sign();
            click(R.id.button_next_done);
            dialog("fillDocumentDialogFragment").getDialog().findViewById(R.id.yesBTN).performClick();

            // the queued submission sends the group and the document; the server's key comes back
            for (int i = 0; i < 200 && Repository.getDocuments().get(mDocumentId).getSecurityKey() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            DocumentModel sent = Repository.getDocuments().get(mDocumentId);
            assertNotNull(sent.getSecurityKey());
            // After sending, the document waits in GetConfirmation, and a document group now
            // exists for the vehicle.
            assertEquals(SubmitDocumentStatus.GetConfirmation, sent.getSubmitStatus());
            assertNotNull(Repository.getDocumentGroups().getByFieldValue("VehicleId", mVehicle.getId()));
        } finally {
            // Runs even when an assert fails, so no queue thread or server outlives this test.
            stopTasks();
            server.stop();
        }
    }

    // A page with one control of each kind that takes a value.
    private void storeEveryControlForm() throws Exception {
        ListControlConfiguration fuel = new ListControlConfiguration();
        // Three fuel levels with sort orders 1, 2 and 3.
        fuel.setInitialData(Arrays.asList(value("EMPTY", "Empty", 1), value("HALF", "Half", 2), value("FULL", "Full", 3)));
        ListControlConfiguration condition = new ListControlConfiguration();
        // The two conditions share a sort order.
        condition.setInitialData(Arrays.asList(value("GOOD", "Good", 1), value("POOR", "Poor", 1)));
        InfoLabelConfiguration info = new InfoLabelConfiguration();
        info.setInitialData("Check the spare wheel.");
        WebViewConfiguration terms = new WebViewConfiguration();
        // The terms control shows a comment with a check box beside it. Its HTML content is Base64
        // without line wrapping.
        terms.setCommentWithCheckbox(true);
        terms.setComment("I have read the terms");
        terms.setContent(Base64.encodeToString("<html><body>Terms</body></html>".getBytes("UTF-8"), Base64.NO_WRAP));
        RepeaterConfiguration items = new RepeaterConfiguration();
        items.setReadOnlyTemplateId(1L);
        // Form 1, section 11, controls 101 to 111, with keys such as "Collection.Details.Remarks".
        store(1, "Collection", section(11, "Details", FormSectionType.Mandatory,
                control(101, "Mileage", FormControlType.Numeric, new TextControlConfiguration()),
                control(102, "Remarks", FormControlType.TextBox, new TextControlConfiguration()),
                control(103, "CollectedAt", FormControlType.DateBox, new DateControlConfiguration()),
                control(104, "KeysPresent", FormControlType.CheckBox, new TextControlConfiguration()),
                control(105, "FuelLevel", FormControlType.RadioButton, fuel),
                control(106, "Condition", FormControlType.DropDownList, condition),
                control(107, "Instructions", FormControlType.InfoLabel, info),
                control(108, "CustomerEmail", FormControlType.EmailControl, new EmailControlConfiguration()),
                control(109, "Terms", FormControlType.WebView, terms),
                control(110, "Odometer", FormControlType.Picture, new PictureConfiguration()),
                control(111, "Items", FormControlType.Repeater, items)));
    }

    /**
     * Code, display text and sort order of one choice in a list control.
     */
    private static ControlValue value(String code, String text, int order) {
        ControlValue value = new ControlValue();
        value.setCode(code);
        value.setValue(text);
        value.setSortOrder(order);
        return value;
    }

    /**
     * Adds each match to the given list and does not search inside a match, because of the
     * else-if; it returns that same list.
     */
    private static <T extends View> List<T> findAll(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                findAll(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Finds the first control of the given dynamic class on the form, then the first view of the
     * wanted type inside it.
     */
    private <T extends View> T field(Class<? extends View> control, Class<T> type) {
        return find(find(form(), control), type);
    }

    @Test
    public void everyControlTakesInputAndKeepsItAcrossCloseAndReopen() throws Exception {
        storeEveryControlForm();
        DocumentModel document = EntityCache.getInstance().getDocument(mDocumentId);
        // The odometer picture is seeded with a GUID only, and the test later checks that the
        // reopened form still holds that GUID.
        PictureFieldValue2 odometer = new PictureFieldValue2();
        odometer.setGuid("6d1e2f30-8b5c-4e9f-a2d3-0a1b2c3d4e52");
        document.getDataSet().put("Collection.Details.Odometer", odometer);
        DocumentDataSet2Item description = new DocumentDataSet2Item();
        description.setKey("Description");
        description.setValue(text("Spare.Wheel"));
        DocumentDataSet2Item comments = new DocumentDataSet2Item();
        comments.setKey("Comments");
        comments.setValue(text("Under the floor"));
        RepeaterFieldValue2 items = new RepeaterFieldValue2();
        // A single repeater row with two items keyed "Description" and "Comments"; the item dialog
        // shows the "Comments" value.
        items.setValue(new DocumentDataSet2Item[][]{{description, comments}});
        document.getDataSet().put("Collection.Details.Items", items);
        // The seeded values are saved before open, so the form starts with them.
        EntityCache.getInstance().saveDocument(document);
        open();

        field(DynamicNumericField.class, EditText.class).setText("45210");
        field(DynamicEditText.class, EditText.class).setText("Scuff on the rear bumper");
        // Clicking the date field opens an AlertDialog, reached as the most recent dialog.
        field(DynamicDatePicker.class, EditText.class).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2026, 11, 18);
        // DatePicker months count from zero, so month 11 comes back below as Calendar.DECEMBER,
        // with day 18.
        picker.findViewById(R.id.okIB).performClick();
        // The check box starts unchecked, and one click checks it, as the reopen asserts expect.
        field(DynamicCheckBox.class, CheckBox.class).performClick();
        for (RadioButton fuel : findAll(find(form(), DynamicRadioButton.class), RadioButton.class, new ArrayList<>())) {
            if (fuel.getText().toString().equals("Half")) {
                fuel.performClick();
            }
        }
        Spinner condition = field(DynamicSpinner.class, Spinner.class);
        List<Object> conditions = new ArrayList<>();
        for (int i = 0; i < condition.getCount(); i++) {
            conditions.add(condition.getItemAtPosition(i));
        }
        // A blank " " entry comes first. Good and Poor tie on sort order 1 and keep the order they
        // were given in.
        assertEquals(Arrays.asList(" ", "Good", "Poor"), conditions);
        // Position 2 is "Poor", because the blank entry takes position 0.
        condition.setSelection(2);
        // Sets every EditText inside the email control to the same address.
        for (EditText email : findAll(find(form(), DynamicEmailControl.class), EditText.class, new ArrayList<>())) {
            email.setText("fleet@example.com");
        }
        field(DynamicWebView.class, CheckBox.class).performClick();
        assertEquals("Check the spare wheel.", field(DynamicInfoLabel.class, TextView.class).getText().toString());
        // a repeater item shows its comment when tapped
        GridView repeater = field(DynamicRepeater.class, GridView.class);
        // populateItems makes the GridView create its item views, so item 0 can be built and
        // clicked.
        shadowOf(repeater).populateItems();
        repeater.getAdapter().getView(0, null, repeater).performClick();
        idle();
        Dialog itemDialog = dialog("DamagePictureDialog").getDialog();
        assertEquals("Under the floor", ((TextView) itemDialog.findViewById(R.id.commentTV)).getText().toString());
        // The item dialog is dismissed before the bar is used.
        itemDialog.dismiss();

        // closing asks first, then saves
        click(R.id.button_close_back);
        // Confirming the close dialog saves the values and finishes the activity.
        dialog("fillDocumentDialogFragment").getDialog().findViewById(R.id.yesBTN).performClick();
        idle();
        assertTrue(mActivity.isFinishing());
        HashMap<String, FieldValueBase2> stored = stored().getDataSet();
        assertEquals("Scuff on the rear bumper", ((StringFieldValue2) stored.get("Collection.Details.Remarks")).getValue());
        assertEquals("Half", ((StringFieldValue2) stored.get("Collection.Details.FuelLevel")).getValue());
        assertEquals("fleet@example.com", ((EmailFieldValue2) stored.get("Collection.Details.CustomerEmail")).getEmail());

        // With the cache empty, the second activity reads every value back from storage.
        EntityCache.getInstance().clear();
        open();
        assertEquals("45210", field(DynamicNumericField.class, EditText.class).getText().toString());
        assertEquals("Scuff on the rear bumper", field(DynamicEditText.class, EditText.class).getText().toString());
        Calendar collected = Calendar.getInstance();
        // The date is read from the control's selected value, not from its text.
        collected.setTime(((DateTimeFieldValue2) find(form(), DynamicDatePicker.class).getSelectedValue()).getValue());
        assertEquals(18, collected.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.DECEMBER, collected.get(Calendar.MONTH));
        assertTrue(field(DynamicCheckBox.class, CheckBox.class).isChecked());
        assertEquals("Half", ((StringFieldValue2) find(form(), DynamicRadioButton.class).getSelectedValue()).getValue());
        assertEquals("Poor", field(DynamicSpinner.class, Spinner.class).getSelectedItem().toString());
        assertEquals("fleet@example.com", ((EmailFieldValue2) find(form(), DynamicEmailControl.class).getSelectedValue()).getEmail());
        assertTrue(field(DynamicWebView.class, CheckBox.class).isChecked());
        // The picture value keeps the GUID seeded before the first opening.
        assertEquals(odometer.getGuid(), ((PictureFieldValue2) find(form(), DynamicPicture.class).getSelectedValue()).getGuid());
        // The repeater still holds its one seeded row.
        assertEquals(1, field(DynamicRepeater.class, GridView.class).getAdapter().getCount());
    }

    @Test
    public void filledDocumentOpensReadOnlyWithItsValues() throws Exception {
        storeEveryControlForm();
        DocumentModel document = EntityCache.getInstance().getDocument(mDocumentId);
        // The document is set to Filled before opening, and open(true) passes the read-only flag.
        document.setSubmitStatus(SubmitDocumentStatus.Filled);
        document.getDataSet().put("Collection.Details.Remarks", text("Scuff on the rear bumper"));
        // A true boolean value for Terms shows as a checked terms box.
        BoolFieldValue2 confirmed = new BoolFieldValue2();
        confirmed.setValue(true);
        document.getDataSet().put("Collection.Details.Terms", confirmed);
        EntityCache.getInstance().saveDocument(document);
        open(true);

        EditText remarks = field(DynamicEditText.class, EditText.class);
        assertEquals("Scuff on the rear bumper", remarks.getText().toString());
        // In read-only mode the fields keep their values but are disabled; the terms comment text
        // below is disabled as well.
        assertFalse(remarks.isEnabled());
        CheckBox terms = field(DynamicWebView.class, CheckBox.class);
        assertTrue(terms.isChecked());
        assertFalse(terms.isEnabled());
        assertFalse(mActivity.findViewById(R.id.webViewCommentTV).isEnabled());
    }

    private static StringFieldValue2 text(String value) {
        StringFieldValue2 field = new StringFieldValue2();
        field.setValue(value);
        return field;
    }

    @Test
    public void photoFromTheHeaderIsListedCommentedAndRemoved() throws Exception {
        storeDeliveryForm();
        open();
        // The photo button starts PhotoCaptureActivity for a result, and that intent is used to
        // build the camera activity.
        click(R.id.takePhotoIB);
        ShadowActivity.IntentForResult capture = shadowOf(mActivity).getNextStartedActivityForResult();
        PhotoCaptureActivity camera = Robolectric.buildActivity(PhotoCaptureActivity.class, capture.intent).setup().get();

        // the camera writes its JPEG where EXTRA_OUTPUT points, then answers OK
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        // The camera's output URI names the file; only its last path segment is used, and the JPEG
        // is written under the model folder.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 1600 by 1200 bitmap saved as JPEG at quality 90 stands in for the picture the camera
        // would take.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        File jpeg = new File(Global.getModelFolder(), output.getLastPathSegment());
        jpeg.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answering OK to the camera's own request makes PhotoCaptureActivity finish with OK and a
        // CapturedPhoto, whose encrypted picture is by then stored under its GUID.
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        CapturedPhoto photo = shadowOf(camera).getResultIntent().getParcelableExtra(PhotoCaptureActivity.RES_CAPTURED_PHOTO);
        assertTrue(Repository.getEncryptedPictures().exists(photo.getGuid()));

        // the form passes the photo to the picture list, where it gets its comment
        shadowOf(mActivity).receiveResult(capture.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent listIntent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        PictureListActivity list = Robolectric.buildActivity(PictureListActivity.class, listIntent).setup().get();
        ((EditText) list.findViewById(R.id.ImageDescriptionET)).setText("Odometer");
        // Next in the list saves the comment on the document's picture and answers OK.
        list.findViewById(R.id.nextBTN).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        PictureFieldValue2 stored = stored().getPictures().iterator().next();
        assertEquals(photo.getGuid(), stored.getGuid());
        assertEquals("Odometer", stored.getComment());

        // the header then offers the list, where the photo is removed after a confirmation
        shadowOf(mActivity).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        click(R.id.viewPhotosIB);
        list = Robolectric.buildActivity(PictureListActivity.class, shadowOf(mActivity).getNextStartedActivityForResult().intent).setup().get();
        list.findViewById(R.id.removePhotoBTN).performClick();
        // Idling lets the "removePictureDialog" fragment attach before its Yes button is pressed.
        idle();
        ((DialogFragment) list.getFragmentManager().findFragmentByTag("removePictureDialog")).getDialog().findViewById(R.id.yesBTN).performClick();
        // Leaving the list by Back, after confirming, leaves the saved document with no pictures.
        list.onBackPressed();
        assertTrue(stored().getPictures().isEmpty());
    }

    @Test
    public void aPreviewShowsThePhotoChosenWhileTheOneBeforeWasStillLoading() throws Exception {
        // The photos differ only in width (8 and 10), so the preview's bitmap width shows which
        // one was drawn.
        CapturedPhoto first = storedPhoto(8, 6);
        CapturedPhoto second = storedPhoto(10, 4);
        Context app = RuntimeEnvironment.getApplication();
        ImageView preview = new ImageView(app);
        // as PictureListActivity.loadCurrentPicture does for each photo tapped in its grid
        first.loadIntoImageView(preview, mVehicle.getId(), app);
        // Two loads are requested for the same view, the second while the first may still run;
        // width 10 shows the later request wins.
        second.loadIntoImageView(preview, mVehicle.getId(), app);
        awaitImageLoads();
        assertEquals(10, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        // the second is now in the memory cache and is shown at once, over a load still going
        storedPhoto(12, 4).loadIntoImageView(preview, mVehicle.getId(), app);
        second.loadIntoImageView(preview, mVehicle.getId(), app);
        awaitImageLoads();
        assertEquals(10, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
    }

    // The loads run one after the other off the main thread, which then shows what they read.
    private static void awaitImageLoads() throws Exception {
        // An empty task queued on the serial executor only runs after every task queued before it,
        // so get returns once those loads end, or throws after 10 seconds.
        FutureTask<Void> loaded = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get(10, TimeUnit.SECONDS);
        // Idling then runs the results the loads posted to the main thread.
        idle();
    }

    private CapturedPhoto storedPhoto(int width, int height) throws Exception {
        CapturedPhoto photo = new CapturedPhoto();
        photo.setGuid(UUID.randomUUID().toString());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Stores a JPEG of the given size at quality 95 as an encrypted picture under a new GUID
        // and the vehicle's id; only the GUID is set on the returned photo.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        Repository.getEncryptedPictures().add(new EncryptedPictureEntity(photo.getGuid(), jpeg.toByteArray(), mVehicle.getId()));
        return photo;
    }

    @Test
    public void notesAreSavedForTheSection() throws Exception {
        storeDeliveryForm();
        writeNote("Keys with reception");
        // The note records the section's title, not its name, and the form's name.
        NoteFieldValue2 note = stored().getNotes().iterator().next();
        assertEquals("Keys with reception", note.getValue());
        assertEquals("Details title", note.getSectionName());
        assertEquals("Delivery", note.getFormName());
    }

    @Test
    public void aNoteIsSavedOnADocumentThatCameWithoutNotes() throws Exception {
        storeDeliveryForm();
        // as DocumentConverter leaves a document whose notes the server sent as nil
        EntityCache.getInstance().getDocument(mDocumentId).setNotes(null);
        writeNote("Spare key in glovebox");
        assertEquals("Spare key in glovebox", stored().getNotes().iterator().next().getValue());
    }

    private void writeNote(String text) {
        // Notes are enabled on the first section of form 2 through the cache, so storeDeliveryForm
        // must run first, and this must come before open.
        EntityCache.getInstance().getForm(2L).getSections().iterator().next().setNotesEnabled(true);
        open();
        click(R.id.notesIB);
        // The notes button starts NotesActivity for a result, and that intent is used to build it.
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, shadowOf(mActivity).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) notes.findViewById(R.id.newNoteET)).setText(text);
        notes.findViewById(R.id.saveNoteIB).performClick();
        // Saving a note closes NotesActivity.
        assertTrue(notes.isFinishing());
    }

    @Test
    public void closesWhenItsVehicleIsRemovedAndLeavesNoDocumentOfIt() throws Exception {
        storeDeliveryForm();
        open();
        // A removal broadcast for another vehicle id (one higher) leaves the form open.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("vehicle_removed").putExtra("vehicle_id", mVehicle.getId() + 1));
        idle();
        assertFalse(mActivity.isFinishing());
        // as SendSubmissionTask removes a finished vehicle and tells of it
        VehicleDataRemove.removeVehicle(mActivity, mVehicle.getId(), false);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("vehicle_removed").putExtra("vehicle_id", mVehicle.getId()));
        idle();
        assertTrue(mActivity.isFinishing());
        // The form closes with RESULT_CANCELED and a true "close_dialog" extra.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
        assertTrue(shadowOf(mActivity).getResultIntent().getBooleanExtra("close_dialog", false));
        // Destroying the activity runs the rest of its lifecycle; after it, no document for this
        // vehicle is found in storage.
        mController.pause().stop().destroy();
        assertTrue(Repository.getDocuments().getByVehicleId(mVehicle.getId(), false).isEmpty());
    }

    @Test
    public void serverConfiguredEventsNotifyConfirmAndClean() throws Exception {
        // An OnChange event on a Yes/No answer runs three actions in order: a notice when the
        // answer is "Yes", a confirm question, and a clean of the "Remarks" control.
        ListControlConfiguration damaged = yesNo(event("Changed", "OnChange", action("NotifyOnAnswer", "Yes", "Photograph the damage"),
                action("Confirm", "Clear the remarks?"), action("Clean", "Remarks")));
        FormControl2 remarks = control(402, "Remarks", FormControlType.TextBox, new TextControlConfiguration());
        store(4, "Check", section(41, "Body", FormSectionType.Mandatory, control(401, "Damaged", FormControlType.RadioButton, damaged), remarks));
        DocumentModel document = EntityCache.getInstance().getDocument(mDocumentId);
        // Remarks starts with a saved value, so the clean has something to empty.
        document.getDataSet().put("Check.Body.Remarks", text("Clean car"));
        EntityCache.getInstance().saveDocument(document);
        open();

        answerYes();
        // The notice and the confirm question both use the "ControlEventsDialogFragment" tag, and
        // each is looked up fresh after the previous one closes.
        Dialog notice = dialog("ControlEventsDialogFragment").getDialog();
        assertEquals("Photograph the damage", ((TextView) notice.findViewById(R.id.messageTV)).getText().toString());
        notice.findViewById(R.id.yesBTN).performClick();
        idle();
        Dialog confirm = dialog("ControlEventsDialogFragment").getDialog();
        assertEquals("Clear the remarks?", ((TextView) confirm.findViewById(R.id.messageTV)).getText().toString());
        // Yes on the confirm lets the clean run: the cached document and the field both hold an
        // empty string.
        confirm.findViewById(R.id.yesBTN).performClick();
        idle();
        assertEquals("", ((StringFieldValue2) EntityCache.getInstance().getDocument(mDocumentId).getDataSet().get("Check.Body.Remarks")).getValue());
        assertEquals("", field(DynamicEditText.class, EditText.class).getText().toString());
    }

    @Test
    public void anEventQuestionDoesNotComeBackWithARecreatedForm() throws Exception {
        // The confirm question waits for an answer before the clean can run.
        ListControlConfiguration damaged = yesNo(event("Changed", "OnChange", action("Confirm", "Clear the remarks?"), action("Clean", "Remarks")));
        store(8, "Check", section(81, "Body", FormSectionType.Mandatory, control(801, "Damaged", FormControlType.RadioButton, damaged)));
        open();
        answerYes();
        // After Yes, the question is showing and waiting for its answer.
        assertTrue(dialog("ControlEventsDialogFragment").getDialog().isShowing());

        // turning the device recreates the form; the event run waiting for the answer is gone
        mActivity = mController.recreate().get();
        idle();
        assertNull(dialog("ControlEventsDialogFragment"));
    }

    @Test
    public void anEventRunOnSaveKeepsWhatWasTypedFurtherDown() throws Exception {
        // The event is named "Saved" with no scope, and its clean names "Notes", which is not a
        // control on this form.
        ListControlConfiguration damaged = yesNo(event("Saved", null, action("Clean", "Notes")));
        store(7, "Check", section(71, "Body", FormSectionType.Mandatory,
                control(701, "Damaged", FormControlType.RadioButton, damaged),
                control(702, "Remarks", FormControlType.TextBox, new TextControlConfiguration())));
        DocumentModel document = EntityCache.getInstance().getDocument(mDocumentId);
        // A saved "Clean car" value is seeded, so the test shows that the typed text replaces it.
        document.getDataSet().put("Check.Body.Remarks", text("Clean car"));
        EntityCache.getInstance().saveDocument(document);
        open();

        field(DynamicEditText.class, EditText.class).setText("Dent on the door");
        // Pausing the activity saves the form, and the stored Remarks are the typed text.
        mController.pause();
        assertEquals("Dent on the door", ((StringFieldValue2) stored().getDataSet().get("Check.Body.Remarks")).getValue());
    }

    @Test
    public void copiesDataFromAnotherFinishedDocumentAfterConfirmation() throws Exception {
        // Copying is enabled on the vehicle, which is saved again before the forms are stored.
        mVehicle.setCopyData(true);
        mVehicle.setPinCode("1234");
        EntityCache.getInstance().saveVehicle(mVehicle);
        FormControl2 source = control(501, "Mileage", FormControlType.TextBox, new TextControlConfiguration());
        source.setAllowCopy(true);
        store(5, "Collection", section(51, "Start", FormSectionType.Mandatory, source));
        // The first document gets a filling-finished time and mileage 45210, so it can serve as
        // the copy source.
        DocumentModel finished = EntityCache.getInstance().getDocument(mDocumentId);
        finished.setFillingFinished(new Date());
        finished.getDataSet().put("Collection.Start.Mileage", text("45210"));
        EntityCache.getInstance().saveDocument(finished);
        FormControl2 target = control(601, "Mileage", FormControlType.TextBox, new TextControlConfiguration());
        target.setAllowCopy(true);
        // This second store points mDocumentId at the Return document, so open shows it; the
        // Collection document stays as the source.
        store(6, "Return", section(61, "End", FormSectionType.Mandatory, target));
        // Copying runs on the task queue, so the service starts here and is stopped in finally.
        startTasks();
        try {
            open();
            EditText mileage = find(form(), EditText.class);
            // A value is typed first, so copying has something to replace and must ask.
            mileage.setText("100");
            View copy = mActivity.findViewById(R.id.copyDataBTN);
            assertEquals(View.VISIBLE, copy.getVisibility());
            click(R.id.copyDataBTN);
            // The copy button's context menu is built into a ContextMenuBuilder, and its first
            // item goes to onContextItemSelected, as choosing it would.
            ContextMenuBuilder menu = new ContextMenuBuilder(mActivity);
            copy.createContextMenu(menu);
            mActivity.onContextItemSelected(menu.getItem(0));
            idle();

            // the value already there is replaced only once the driver agrees
            dialog("confirmReplaceValues").getDialog().findViewById(R.id.yesBTN).performClick();
            // The copy finishes off the main thread, so this polls up to 200 times, 50 ms apart,
            // until the field shows 45210.
            for (int i = 0; i < 200 && !find(form(), EditText.class).getText().toString().equals("45210"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("45210", find(form(), EditText.class).getText().toString());
            // The copied value is saved under the Return form's key.
            assertEquals("45210", ((StringFieldValue2) stored().getDataSet().get("Return.End.Mileage")).getValue());
        } finally {
            stopTasks();
        }
    }

    // The queue's workers end, and a submission still waiting for its confirmation goes with the
    // process, before the next test starts.
    private static void stopTasks() throws InterruptedException {
        // After stop, this waits up to 500 times 20 ms for threads named with the "taskQueue_"
        // prefix to end, idling the main looper so work they post can finish.
        TaskService.stop();
        for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("taskQueue_")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A new queue manager replaces the stopped one, so the next test does not get its queues.
        newTaskQueue();
    }

    // The task service as a new process starts it, with its own queues.
    private static void startTasks() {
        // The queue manager is replaced before the service is created, so the service starts with
        // new queues.
        newTaskQueue();
        Robolectric.buildService(TaskService.class).create();
    }

    /**
     * Writes the private static sQueueManager by reflection. All three queue names start with
     * "taskQueue_", the prefix stopTasks waits on.
     */
    private static void newTaskQueue() {
        ReflectionHelpers.setStaticField(TaskService.class, "sQueueManager",
                new TaskQueueManager("taskQueue_primary", "taskQueue_secondary", "taskQueue_background"));
    }

    /**
     * Two choices, Yes (code Y, order 1) and No (code N, order 2), with a single event attached.
     */
    private static ListControlConfiguration yesNo(ControlEvent event) {
        ListControlConfiguration configuration = new ListControlConfiguration();
        configuration.setInitialData(Arrays.asList(value("Y", "Yes", 1), value("N", "No", 2)));
        configuration.setEvents(new ArrayList<>(Arrays.asList(event)));
        return configuration;
    }

    /**
     * The scope may be null, as in the event run on save; the actions are copied into a mutable
     * list.
     */
    private static ControlEvent event(String name, String scope, ControlEventAction... actions) {
        ControlEvent event = new ControlEvent();
        event.setName_(name);
        event.setScope(scope);
        event.setActions(new ArrayList<>(Arrays.asList(actions)));
        return event;
    }

    private void answerYes() {
        // Clicks every RadioButton labelled "Yes" on the whole form, then idles so any event
        // dialog can appear.
        for (RadioButton answer : findAll(form(), RadioButton.class, new ArrayList<>())) {
            if (answer.getText().toString().equals("Yes")) {
                answer.performClick();
            }
        }
        idle();
    }

    /**
     * The action name, plus its parameters as the varargs array given, which may be empty.
     */
    private static ControlEventAction action(String name, String... parameters) {
        ControlEventAction action = new ControlEventAction();
        action.setAction(name);
        action.setParameters(parameters);
        return action;
    }

    private static FlatCarSelector2 selector(String type, long flatCarId) {
        // The flat car id also serves as the definition id, matching the ids storeTypeSelectorForm
        // stores.
        FlatCarSelector2 selector = new FlatCarSelector2();
        selector.setType(type);
        selector.setFlatCarId(flatCarId);
        selector.setFlatCarDefinitionId(flatCarId);
        return selector;
    }
}
