package com.renmeza.model_v2;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.FlatCarConfiguration2;
import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.jalrorel.www.MoDel.Entities.FlatCarSelector2;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.FormSectionType;
import com.jalrorel.www.MoDel.Entities.Profile2;
import com.jalrorel.www.MoDel.Entities.SignatureConfiguration;
import com.jalrorel.www.MoDel.Entities.SignatureFieldValue2;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.jalrorel.www.MoDel.Entities.Tabs;
import com.jalrorel.www.MoDel.Entities.TextControlConfiguration;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.LocalEvents;
import com.renmeza.model_v2.controls.dynamic.DynamicSignature;
import com.renmeza.model_v2.controls.dynamic.FlatCarSelectorControl;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.FlatCarSelectorGroup;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.storage.Repository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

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

    private Vehicle2 mVehicle;
    private long mDocumentId;
    private FillDocumentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // a device has an Android id; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainApplication.initialize();
        EntityCache.getInstance().clear();

        Profile2 profile = new Profile2();
        profile.setId(1L);
        Repository.getProfiles().addOrUpdate(profile);

        mVehicle = new Vehicle2();
        mVehicle.setProfileId(1L);
        mVehicle.setName_("Ford Focus");
        mVehicle.setCode("AB12 CDE");
        mVehicle.setUniqueId(UUID.randomUUID().toString());
        mVehicle.setPinCode("1234");
        EntityCache.getInstance().saveVehicle(mVehicle);
        EntityCache.getInstance().addVehiclePassword(mVehicle.getId(), "1234");
    }

    // Stores the form and a New document of it for the vehicle.
    private void store(long formId, String formName, FormSection2... sections) throws Exception {
        Form2 form = new Form2();
        form.setId(formId);
        form.setName_(formName);
        form.setSections(new ArrayList<>(Arrays.asList(sections)));
        Repository.getForms().add(form);

        DocumentModel document = new DocumentModel();
        document.setFormId(formId);
        document.setProfileId(1L);
        document.setVehicleId(mVehicle.getId());
        document.setSubmitStatus(SubmitDocumentStatus.New);
        document.setDataSet(new HashMap<>());
        document.setPictures(new ArrayList<>());
        document.setNotes(new ArrayList<>());
        document.setNotesHistory(new ArrayList<>());
        EntityCache.getInstance().saveDocument(document);
        mDocumentId = document.getId();
    }

    // A mandatory text field, a page break, then a Handover section with a mandatory signature.
    private void storeDeliveryForm() throws Exception {
        FormControl2 name = control(201, "Name", FormControlType.TextBox, new TextControlConfiguration());
        FormSection2 details = section(21, "Details", FormSectionType.Mandatory, name);
        details.setHasPageBreak(true);
        SignatureConfiguration signatureConfiguration = new SignatureConfiguration();
        signatureConfiguration.setClearOnPreviousChanges(true);
        FormControl2 signature = control(202, "Signature", FormControlType.Signature, signatureConfiguration);
        store(2, "Delivery", details, section(22, "Handover", FormSectionType.Handover, signature));
    }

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

    private static FormSection2 section(long id, String name, FormSectionType type, FormControl2 control) {
        FormSection2 section = new FormSection2();
        section.setId(id);
        section.setName_(name);
        section.setTitle(name + " title");
        section.setSectionType(type);
        section.setTab(Tabs.Default);
        section.setSortOrder((int) id);
        section.setControls(new ArrayList<>(Arrays.asList(control)));
        return section;
    }

    private void open() {
        // as VehicleDetailsDialogFragment.startFillingDocument starts it for a New document
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillDocumentActivity.class);
        intent.putExtra("arg_doc_id", mDocumentId);
        intent.putExtra("is_readOnly", false);
        ActivityController<FillDocumentActivity> controller = Robolectric.buildActivity(FillDocumentActivity.class, intent).setup();
        mActivity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // The top bar drops clicks that come within 500 ms of the previous one.
    private void click(int id) {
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

    private View form() {
        return mActivity.findViewById(R.id.fill_document);
    }

    private View signaturePad() {
        DynamicSignature signature = find(form(), DynamicSignature.class);
        return findPad(signature);
    }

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

    private void sign() {
        View pad = signaturePad();
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(tag);
    }

    private DocumentModel stored() {
        EntityCache.getInstance().clear();
        return EntityCache.getInstance().getDocument(mDocumentId);
    }

    @Test
    public void fillsSectionBySectionAndCompletes() throws Exception {
        storeDeliveryForm();
        open();
        assertEquals("Details title", sectionTitle());
        assertEquals(mActivity.getString(R.string.btn_close), buttonText(R.id.button_close_back));
        assertEquals(mActivity.getString(R.string.btn_next), buttonText(R.id.button_next_done));

        // an empty mandatory field is refused with its message
        click(R.id.button_next_done);
        EditText nameET = find(form(), EditText.class);
        assertEquals(mActivity.getString(R.string.err_mandatory_field_not_filled), String.valueOf(nameET.getError()));
        assertEquals("Details title", sectionTitle());

        nameET.setText("Sam Driver");
        click(R.id.button_next_done);
        assertEquals("Handover title", sectionTitle());
        assertEquals(mActivity.getString(R.string.btn_back), buttonText(R.id.button_close_back));
        assertEquals(mActivity.getString(R.string.btn_done), buttonText(R.id.button_next_done));
        assertNotNull(find(form(), DynamicSignature.class));

        click(R.id.button_close_back);
        assertEquals("Details title", sectionTitle());
        assertEquals("Sam Driver", find(form(), EditText.class).getText().toString());
        click(R.id.button_next_done);

        // the last section asks to complete once signed, and the document becomes Filled
        sign();
        click(R.id.button_next_done);
        DialogFragment confirm = dialog("fillDocumentDialogFragment");
        confirm.getDialog().findViewById(R.id.yesBTN).performClick();
        idle();

        assertTrue(mActivity.isFinishing());
        DocumentModel document = stored();
        assertEquals(SubmitDocumentStatus.Filled, document.getSubmitStatus());
        assertEquals("Sam Driver", ((StringFieldValue2) document.getDataSet().get("Delivery.Details.Name")).getValue());
        SignatureFieldValue2 signature = (SignatureFieldValue2) document.getDataSet().get("Delivery.Handover.Signature");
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
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(LocalEvents.SIGNATURE_CLEAR));
        idle();
        assertTrue(signature.isEmpty());

        click(R.id.button_next_done);
        assertNotNull(dialog("MissingSignatureError"));
        assertNull(dialog("fillDocumentDialogFragment"));
        DocumentModel document = stored();
        assertEquals(SubmitDocumentStatus.Editing, document.getSubmitStatus());
        assertNull(((SignatureFieldValue2) document.getDataSet().get("Delivery.Handover.Signature")).getEncodedImage());
    }

    @Test
    public void asksForTheVehicleTypeBeforeItsDamageMap() throws Exception {
        FlatCarConfiguration2 configuration = new FlatCarConfiguration2();
        configuration.setSelector("Standard");
        configuration.setFlatCarId(10L);
        configuration.setFlatCarDefinitionId(10L);
        store(3, "Inspection", section(31, "Damage", FormSectionType.Mandatory, control(301, "FlatCar", FormControlType.FlatCar, configuration)));
        FlatCarSelectorGroup group = new FlatCarSelectorGroup();
        group.setSelectors(Arrays.asList(selector("Car", 10L), selector("Van", 11L)));
        Repository.getFlatCarSelectorGroups().addOrUpdate(mVehicle.getUniqueId(), "Standard", group);
        for (FlatCarSelector2 selector : group.getSelectors()) {
            FlatCarOverall2 flatCar = new FlatCarOverall2();
            flatCar.setId(selector.getFlatCarId());
            flatCar.setType(selector.getType());
            Repository.getFlatCars().addOrUpdate(flatCar);
        }

        open();
        FlatCarSelectorControl typeSelector = find(form(), FlatCarSelectorControl.class);
        assertNotNull(typeSelector);
        assertEquals(mActivity.getString(R.string.btn_next), buttonText(R.id.button_next_done));
        click(R.id.button_next_done);
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());

        RadioGroup types = find(typeSelector, RadioGroup.class);
        for (int i = 0; i < types.getChildCount(); i++) {
            RadioButton type = (RadioButton) types.getChildAt(i);
            if (type.getText().toString().equals("Van")) {
                type.performClick();
            }
        }
        click(R.id.button_next_done);

        ShadowActivity.IntentForResult damageMap = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(FlatCarActivity.class.getName(), damageMap.intent.getComponent().getClassName());
        assertEquals(11L, damageMap.intent.getLongExtra("arg_flatcar_id", 0));
        assertEquals("Van", damageMap.intent.getStringExtra("arg_flatcar_type"));
    }

    private static FlatCarSelector2 selector(String type, long flatCarId) {
        FlatCarSelector2 selector = new FlatCarSelector2();
        selector.setType(type);
        selector.setFlatCarId(flatCarId);
        selector.setFlatCarDefinitionId(flatCarId);
        return selector;
    }
}
