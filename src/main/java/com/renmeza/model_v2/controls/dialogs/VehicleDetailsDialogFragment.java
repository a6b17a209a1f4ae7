/*
 * Shows a non-cancelable detail dialog for one vehicle: its plate, its documents and the remove,
 * submit and activate buttons, each enabled or hidden from repository and cache state.
 * onCreateView reads the vehicle id from the arguments and loads the active-vehicle record and the
 * profile. It lays out the buttons through setLocationLayoutChanges and builds the document list,
 * which is sorted and gated in sequence by prepareDocumentItems when the profile's send job is
 * active. Four local broadcast receivers, registered in onCreate and removed in onDestroy, refresh
 * document statuses and button states while the dialog lives. Button clicks go to the host
 * activity through IVehicleDetailsListener, while a document click either shows
 * PinCodeConfirmationDialogFragment or opens FillDocumentActivity, whose result can close the
 * dialog.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.Profile2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.DocumentListAdapter;
import com.renmeza.model_v2.DocumentListItem;
import com.renmeza.model_v2.ExpandableHeightGridView;
import com.renmeza.model_v2.FillDocumentActivity;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.VehicleDescription;
import com.renmeza.model_v2.VehicleDetailsAdapter;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.common.VehicleUtils;
import com.renmeza.model_v2.entities.ActiveVehicle;
import com.renmeza.model_v2.entities.DocumentGroup;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.storage.Repository;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("ResourceType")
public final class VehicleDetailsDialogFragment extends DialogFragment {
    /**
     * Top bar of the popup; setLocationLayoutChanges gives it the location tracking gradient.
     */
    private FrameLayout mCarDetailFl;
    /**
     * Null until onCreateView runs; after that both are re-enabled from canSendDocuments and
     * canRemoveVehicle on every document status broadcast.
     */
    private Button mSubmitBTN, mRemoveBtn;
    private Button mActivateButton;
    /**
     * Containers that hide the submit and activate buttons; the activate container also gets a
     * weight when it shares the row with the remove button.
     */
    private LinearLayout mSubmitBtnLayout, mActivateButtonLL;
    /**
     * Boolean extra read from the FillDocumentActivity result in onActivityResult; when true the
     * dialog is dismissed.
     */
    public static final String ARG_CLOSE_DIALOG = "close_dialog";
    private VehicleDetailsAdapter mAdapter;
    private DocumentListAdapter mDocAdapter;
    /**
     * Passed to startActivityForResult in startFillingDocument and matched in onActivityResult.
     */
    public static final int REQUEST_CODE_START_FILL_DOCUMENT = 0;
    /**
     * Key under which newInstance stores the vehicle id and under which every getArguments() read
     * fetches it.
     */
    public static String ARG_VEHICLE_ID;
    private TextView mPlateText;
    /**
     * Copy of the argument id, set in onCreateView and used by the deactivation receiver, onResume
     * and checkExpiration.
     */
    private long mVehicleId;

    //region document status updates

    /**
     * Catches local broadcast updates for document status changes
     */
    private BroadcastReceiver mDocumentStatusEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which updates a list item only if one has id 0.
            long docId = intent.getLongExtra("document_id", 0);
            String status = intent.getStringExtra("document_status");
            updateDocumentStatus(docId, status);
        }
    };
    /**
     * Catches local broadcast updates for vehicle activation status changes
     */
    private BroadcastReceiver mVehicleActivatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is not filtered by vehicle id, so any activation disables this
            // dialog's button; the null check covers broadcasts that arrive before onCreateView.
            if (mActivateButton != null)
                mActivateButton.setEnabled(false);
        }
    };
    /**
     * Catches local broadcast updates for vehicle deactivation
     */
    private BroadcastReceiver mVehicleDeactivatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts for other vehicles return at once; a missing extra reads as 0.
            long vehicleId = intent.getLongExtra("vehicle_id", 0);
            if (mVehicleId != vehicleId)
                return;
            // Reloads the same three inputs onCreateView uses, so the button layout is rebuilt
            // from the current active-vehicle record; a failed query leaves that input null.
            Vehicle2 vehicle = EntityCache.getInstance().getVehicle(vehicleId);
            boolean locationTracking = vehicle.getLocationTracking();
            ActiveVehicle activeVehicle = null;
            try {
                activeVehicle = Repository.getActiveVehicles().getByVehicleIdAllStatuses(vehicleId);
            } catch (SQLException e) {
                EventManager.logException(e);
            }

            Profile2 profile = null;
            try {
                profile = Repository.getProfiles().get(vehicle.getProfileId());
            } catch (SQLException e) {
                EventManager.logException(e);
            }

            setLocationLayoutChanges(locationTracking, profile, activeVehicle);
        }
    };

    /**
     * The id travels in the arguments bundle so it survives fragment re-creation; onCreateView and
     * both can checks read it back from there.
     */
    public static VehicleDetailsDialogFragment newInstance(long vehicleId) {
        VehicleDetailsDialogFragment fragment = new VehicleDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_VEHICLE_ID, vehicleId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Catches local broadcast updates of pictures counter sent to server status for document status
     */
    private BroadcastReceiver mSendingPicturesCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pictures count string is written into the item's status text, replacing the
            // status label shown for that document.
            long docId = intent.getLongExtra("document_id", 0);
            String numPictures = intent.getStringExtra("sending_pictures_count");
            updateDocumentStatus(docId, numPictures);
        }
    };
    /**
     * If true then show the documents list as enabled/disabled
     */
    private boolean mSendJobsActiveEnabled = false;

    /**
     * The host activity must implement the listener in order to receive callbacks
     */
    public interface IVehicleDetailsListener {
        public void onDetailsConfirmed(DialogInterface dialog, Vehicle2 vehicle);
        public void onDetailsCanceled(DialogInterface dialog, Vehicle2 vehicle);
        public void onRemoveVehicleClicked(DialogInterface dialog, Vehicle2 vehicle);
        public void onSubmitClicked(DialogInterface dialog, long vehicleId);

        public void onActivateClicked(DialogInterface dialog, long vehicleId);
    }

    /**
     * Because of this check, the casts of getActivity() to IVehicleDetailsListener in the click
     * handlers succeed.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (!(activity instanceof IVehicleDetailsListener)) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement " + IVehicleDetailsListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses do not close the dialog; it closes through a dismiss call, as in
        // onActivityResult and onResume, or through what the host does in its callbacks.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        setCancelable(false);
        // Receivers are registered here, before any view exists, and stay until onDestroy, so
        // their handlers must cope with null views and a null adapter.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mDocumentStatusEventReceiver, new IntentFilter("document_status_changed"));

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mSendingPicturesCountReceiver, new IntentFilter("sending_pictures"));

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mVehicleActivatedReceiver, new IntentFilter("vehicle_activation"));

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mVehicleDeactivatedReceiver, new IntentFilter("VEHICLE_DEACTIVATED"));
    }

    @Override
    public void onDestroy() {
        // Each receiver registered in onCreate is unregistered here, before super.onDestroy, while
        // the fragment is still attached to its activity.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDocumentStatusEventReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendingPicturesCountReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mVehicleActivatedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mVehicleDeactivatedReceiver);


        super.onDestroy();
    }

    /**
     * Updates document status and sending pictures status
     *
     * @param docId to update
     * @param status to update
     */
    private void updateDocumentStatus(long docId, String status) {
        try {
            // Button states are recomputed from the repository on each broadcast, not from the
            // broadcast content.
            if (mSubmitBTN!=null)
                mSubmitBTN.setEnabled(canSendDocuments());
            if(mRemoveBtn!=null)
                mRemoveBtn.setEnabled(canRemoveVehicle());
            // Only the first item with a matching id gets the new status; the others keep theirs.
            for (int i = 0; i < mDocAdapter.getCount(); i++) {
                DocumentListItem dlItem = mDocAdapter.getItem(i);
                if (dlItem.getId() == docId) {
                    dlItem.setStatus(status);
                    break;
                }
            }
            // With sequential sending the adapter's current order is copied out and the enabled
            // flags are recomputed, since one document's new status can unlock the next.
            if (mSendJobsActiveEnabled) {
                List<DocumentListItem> list = new ArrayList<>();
                for (int k = 0; k < mDocAdapter.getCount(); k++) {
                    list.add(mDocAdapter.getItem(k));
                }
                prepareDocumentItems(list);
            }
            mDocAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any exception, for example when mDocAdapter is still null because onCreateView has
            // not run, is logged at debug level and that update is dropped.
            EventManager.logException(e, EventLevel.Debug, null);
        }
    }

    //endregion

    /**
     * Checks that no document has been started (past Filled) and not yet confirmed.
     * A document with status ResendingAfterError does not count as such a document.
     */
    private boolean canRemoveVehicle() {
        // Get Documents
        List<DocumentModel> docs = null;
        try {
            // A query failure leaves docs null, which counts like an empty list and allows
            // removal.
            docs = Repository.getDocuments().getDocumentSubmitStatus(getArguments().getLong(ARG_VEHICLE_ID));
        } catch (SQLException e) {
            EventManager.logException(e);
        }

        if (Utils.isNullOrEmpty(docs)) {
            return true;
        }

        // Any started, unconfirmed document blocks removal, whatever the order of the documents.
        for (DocumentModel doc : docs) {
            if (doc.getSubmitStatus().getValue() == SubmitDocumentStatus.ResendingAfterError
                    .getValue()) {
                continue;
            }
            // If any job has been started and not finished - the vehicle can not be removed
            if (doc.getSubmitStatus().getValue() > SubmitDocumentStatus.Filled.getValue()
                    && doc.getSubmitStatus().getValue() < SubmitDocumentStatus.Confirmed.getValue())
                return false;
        }
        return true;
    }

    /**
     * Checks whether documents can be submitted. Conditions are:
     * 1. The vehicle's document group is not finished.
     * 2. At least one document has been filled.
     * 3. All mandatory documents have been filled.
     *
     * @return true if mentioned conditions are met
     */
    private boolean canSendDocuments() {
        // Example: a mandatory document at Filled plus an optional one below Filled returns true;
        // any mandatory document below Filled returns false, whatever the others are.
        List<DocumentModel> docs = null;
        DocumentGroup doc = null;
        try {
            docs = Repository.getDocuments().getByVehicleId(getArguments().getLong(ARG_VEHICLE_ID),
                true);
            // If the documents query throws, getDocumentGroup is not reached and doc stays null,
            // so the finished check is skipped.
            doc = getDocumentGroup();
        } catch (SQLException e) {
            EventManager.logException(e);
        }

        if (doc != null && doc.isVehicleFinished()) {
            return false;
        }

        // Also reached when the query failed, so a database error disables submitting.
        if (Utils.isNullOrEmpty(docs)) {
            return false;
        }

        boolean filledFound = false;
        for (DocumentModel dm : docs) {
            // Only statuses below Filled count as unfilled; every status at or above Filled sets
            // filledFound.
            if (dm.getSubmitStatus().getValue() < SubmitDocumentStatus.Filled.getValue()) {
                if (dm.getIsMandatory())
                    return false;
                else
                    continue;
            } else
                filledFound = true;
        }

        return filledFound;
    }

    /**
     * Returns the document group of the vehicle
     */
    private DocumentGroup getDocumentGroup() throws SQLException {
        // Looks the group up by its VehicleId column; canSendDocuments guards against a null
        // result.
        long vehicleId = getArguments().getLong(ARG_VEHICLE_ID);

        //Get the Document Group of the vehicle
        return Repository.getDocumentGroups().getByFieldValue("VehicleId", vehicleId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The vehicle comes from the in-memory cache and is dereferenced at once, so the cache
        // must hold it when the view is built.
        final long vId = getArguments().getLong(ARG_VEHICLE_ID);
        final Vehicle2 vehicle = EntityCache.getInstance().getVehicle(vId);
        mVehicleId = vId;
        boolean locationTracking = vehicle.getLocationTracking();

        // The adapter inflates the popup layout and fills in the vehicle fields; the other views
        // are looked up in the view it returns.
        mAdapter = new VehicleDetailsAdapter(this, false);
        View view = mAdapter.getView(inflater, R.layout.car_detail_popup, vehicle);
        mCarDetailFl = (FrameLayout) view.findViewById(R.id.topBarLayout);
        mPlateText = (TextView) view.findViewById(R.id.plateText);
        mPlateText.setText(vehicle.getCode());
        Utils.setPlateFont(getActivity(), mPlateText, 18);
        mSubmitBTN = (Button) view.findViewById(R.id.submit_btn);
        mRemoveBtn = (Button) view.findViewById(R.id.remove_btn);
        mRemoveBtn.setEnabled(canRemoveVehicle());
        mSubmitBtnLayout = (LinearLayout) view.findViewById(R.id.layout_submit_btn);
        mActivateButton = (Button) view.findViewById(R.id.activateBTN);
        mActivateButtonLL = (LinearLayout) view.findViewById(R.id.layout_activate_btn);
        // A failed query is logged and leaves the record null, which setLocationLayoutChanges
        // treats as a vehicle with no active record.
        ActiveVehicle activeVehcile = null;
        try {
            activeVehcile = Repository.getActiveVehicles().getByVehicleIdAllStatuses(vId);
        } catch (SQLException e) {
            EventManager.logException(e);
        }

        Profile2 profile = null;
        try {
            profile = Repository.getProfiles().get(vehicle.getProfileId());
        } catch (SQLException e) {
            EventManager.logException(e);
        }

        setLocationLayoutChanges(locationTracking, profile, activeVehcile);
        // The click handlers below pass this dialog to the host callbacks.
        final Dialog dialog = getDialog();
        dialog.setCancelable(false);
        ExpandableHeightGridView docsLV = (ExpandableHeightGridView) view.findViewById(R.id.documentLV);



        List<DocumentModel> docs = null;
        try {
            docs = Repository.getDocuments().getByVehicleId(vId, true);
        } catch (SQLException e) {
            EventManager.logException(e);
        }
        // Every item starts enabled with its submit status's display name; title, order and final
        // flag come from each document's cached form.
        List<DocumentListItem> documents = new ArrayList<>();
        for (int k = 0; docs != null && k < docs.size(); k++) {
            DocumentModel doc = docs.get(k);
            Form2 form = EntityCache.getInstance().getForm(doc.getFormId());
            DocumentListItem dli = new DocumentListItem();
            dli.setId(doc.getId());
            dli.setStatus(doc.getSubmitStatus().getDisplayName(getActivity()));
            dli.setTitle(form.getName_());
            dli.setOrder(form.getFormOrder());
            dli.setIsFinal(form.getIsFinal());
            dli.setIsEnabled(true);
            documents.add(dli);
        }

        // With the send job active, documents follow form order: the sort puts negative orders
        // last, so orders 3, -1, 1 become 1, 3, -1, and prepareDocumentItems then disables items
        // whose predecessor is not yet sending.
        if (profile.getSendJobActive()) {
            mSendJobsActiveEnabled = true;
            Collections.sort(documents, new Comparator<DocumentListItem>() {
                @Override
                public int compare(DocumentListItem lhs, DocumentListItem rhs) {
                    // A negative order ranks after any non-negative one, and two negative orders
                    // compare equal, so the stable sort keeps their list order.
                    if (lhs.getOrder() < 0) {
                        return rhs.getOrder() < 0 ? 0 : 1;
                    }
                    if (rhs.getOrder() < 0) {
                        return -1;
                    }
                    if (rhs.getOrder() < lhs.getOrder()) {
                        return 1;
                    } else if (rhs.getOrder() > lhs.getOrder()) {
                        return -1;
                    }
                    return 0;
                }
            });
            prepareDocumentItems(documents);
        }

        ((ImageButton) view.findViewById(R.id.close_icn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host decides what cancel does; the dialog is not dismissed here.
                IVehicleDetailsListener listener = (IVehicleDetailsListener) getActivity();
                listener.onDetailsCanceled(dialog, vehicle);
            }
        });

        mRemoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IVehicleDetailsListener listener = (IVehicleDetailsListener) getActivity();
                listener.onRemoveVehicleClicked(dialog, vehicle);
            }
        });

        mSubmitBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IVehicleDetailsListener listener = (IVehicleDetailsListener) getActivity();
                // Submit passes only the id, while cancel and remove pass the vehicle object
                // captured when the view was built.
                listener.onSubmitClicked(dialog, getArguments().getLong(ARG_VEHICLE_ID));
            }
        });



        mActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                IVehicleDetailsListener listener = (IVehicleDetailsListener) getActivity();
                listener.onActivateClicked(dialog, vId);
            }
        });

        // Each document click reads the document id from the clicked row's tag.
        mDocAdapter = new DocumentListAdapter(getActivity(), R.layout.car_detail_popup, documents,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        long docId = (long)v.getTag();
                        byte[] vehiclePinHash = EntityCache.getInstance().getVehiclePasswordHash
                                (vId);
                        // With no PIN hash cached for the vehicle, the PIN confirmation dialog is
                        // shown instead of opening the document.
                        if (Utils.isNullOrEmpty(vehiclePinHash)) {
                            Vehicle2 vehicle = EntityCache.getInstance().getVehicle(vId);

                            VehicleDescription description = VehicleUtils
                                    .getVehicleDescription(vehicle,
                                            getActivity().getApplicationContext());
                            PinCodeConfirmationDialogFragment pinDialog = PinCodeConfirmationDialogFragment.
                                    newInstance(vId, description);
                            pinDialog.show(getFragmentManager(), "pinCodeDialog");
                        } else {
                            startFillingDocument(vId, docId);
                        }
                    }
                });
        docsLV.setAdapter(mDocAdapter);
        mDocAdapter.setNotifyOnChange(true);

        return view;
    }

    /**
     * Sets the top-bar background, the activate row's visibility and enabled state, and either the
     * submit button's state or the remove button's alignment, from the tracking flag, profile and
     * active-vehicle record; profile must be non-null here.
     */
    private void setLocationLayoutChanges(boolean locationTracking, Profile2 profile,
                                          ActiveVehicle activeVehcile) {

        // Any active vehicle record disables activation. The location branch below enables the
        // button again only when there is no record or the record is broken.
        if (activeVehcile != null) {
            mActivateButton.setEnabled(false);
        }

        if (locationTracking) {
            // Highlight the top bar with the location tracking gradient
            Utils.setBackgroundDrawable(mCarDetailFl, getResources().getDrawable(R.drawable
                    .geocomms_gradient));

            // Disarm is shown when send job is inactive or the active vehicle is broken
            if (!profile.getSendJobActive() ||
                    (activeVehcile != null && profile.getSendJobActive() && activeVehcile.getIsBroken())) {
                mActivateButtonLL.setVisibility(View.VISIBLE);
                // The button is enabled only with no record or a broken one; with the send job
                // inactive and a healthy record the button shows but stays disabled.
                mActivateButton.setEnabled(activeVehcile == null || activeVehcile.getIsBroken());
            } else {
                mActivateButtonLL.setVisibility(View.GONE);
            }
        }
        else{
            // If neither location tracking - disarm is not required
            mActivateButtonLL.setVisibility(View.GONE);
        }

        // With immediate upload the submit button is hidden, so its enabled state is not computed.
        if (profile.getImmediatelyUpload()) {

            //Hide submit button
            mSubmitBTN.setVisibility(View.GONE);
            mSubmitBtnLayout.setVisibility(View.GONE);

            // Align the remove button depending on whether the activate button shares the row
            LinearLayout.LayoutParams paramsRemoveV2 = (LinearLayout.LayoutParams)
                    mRemoveBtn.getLayoutParams();

            // When tracking is on, this is exactly the case in which the activate row is visible
            // above.
            if ((locationTracking && !profile.getSendJobActive()) ||
                    (activeVehcile != null && profile.getSendJobActive() && activeVehcile.getIsBroken())) {

                LinearLayout.LayoutParams paramsActivate = (LinearLayout.LayoutParams)
                        mActivateButtonLL.getLayoutParams();
                // Activate button shares the row with the remove button
                paramsActivate.weight = 1;
                // Width 0 with weight 1 lets the activate row take the free space beside the
                // remove button, which is pinned left while the activate button is pinned right.
                paramsActivate.width = 0;
                LinearLayout.LayoutParams paramsBtn = (LinearLayout.LayoutParams) mActivateButton
                        .getLayoutParams();
                paramsBtn.gravity = Gravity.BOTTOM | Gravity.RIGHT;

                mActivateButtonLL.setLayoutParams(paramsActivate);
                mActivateButton.setLayoutParams(paramsBtn);
                paramsRemoveV2.gravity = Gravity.BOTTOM | Gravity.LEFT;
            } else {
                // The remove button alone in the row is centred.
                paramsRemoveV2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            mRemoveBtn.setLayoutParams(paramsRemoveV2);
        } else {
            // Otherwise the submit button stays visible and is enabled according to
            // canSendDocuments.
            mSubmitBTN.setEnabled(canSendDocuments());
        }
    }

    /**
     * Sets each item's enabled flag from its predecessor in list order, so callers must pass the
     * list already sorted; lists of zero or one item keep their current flags. Example: if item 0
     * is not final and its document is below Sending, item 1 is disabled; item 0 is always
     * enabled.
     */
    private void prepareDocumentItems(List<DocumentListItem> options) {
        if (options.size() <= 1)
            return;

        for (int i = 0; i < options.size(); i++) {
            DocumentListItem item = options.get(i);
            if (i == 0) {
                item.setIsEnabled(true);
            } else {
                DocumentListItem prevItemInfo = options.get(i - 1);
                // The status comes from the cached document, not from the item's status text,
                // which may hold a pictures count.
                SubmitDocumentStatus prevItemStatus = EntityCache.getInstance()
                        .getDocument(prevItemInfo.getId()).getSubmitStatus();
                if (prevItemInfo.getIsFinal()) {
                    item.setIsEnabled(true);
                } else {
                    if (prevItemStatus.getValue() < SubmitDocumentStatus.Sending.getValue()) {
                        item.setIsEnabled(false);
                    } else {
                        item.setIsEnabled(true);
                    }
                }

            }
        }
    }

    /**
     * Later puts of is_readOnly overwrite earlier ones, so the checks rise in priority: a status
     * at or above Filled sets read-only, a status below Editing clears it, and a sending vehicle
     * forces read-only. If none applies the extra is not set.
     */
    private void startFillingDocument(long vId, long docId) {
        Intent intent = new Intent(getActivity(), FillDocumentActivity.class);
        intent.putExtra("arg_doc_id", docId);
        DocumentModel doc = EntityCache.getInstance().getDocument(docId);
        boolean isVehicelSending = VehicleUtils.isVehicleSending(vId);
        if (doc.getSubmitStatus().getValue() >= SubmitDocumentStatus.Filled.getValue()) {
            intent.putExtra("is_readOnly", true);
        }
        if (doc.getSubmitStatus().getValue() < SubmitDocumentStatus.Editing.getValue()) {
            intent.putExtra("is_readOnly", false);
        }
        if (isVehicelSending) {
            intent.putExtra("is_readOnly", true);
        }
        // Started from the fragment so the result comes back to onActivityResult below.
        startActivityForResult(intent, REQUEST_CODE_START_FILL_DOCUMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Dialog dialog = getDialog();
        // Results without an Intent leave the dialog open; resultCode is not checked.
        if (requestCode == REQUEST_CODE_START_FILL_DOCUMENT && data != null) {
            Bundle b = data.getExtras();
            boolean closeDialog = b.getBoolean(ARG_CLOSE_DIALOG);
            if (closeDialog) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // The vehicle may have been removed while another screen was on top; the dialog is then
        // dismissed, and the adapter update below still runs.
        if (EntityCache.getInstance().getVehicle(mVehicleId) == null) {
            dialog.dismiss();
        }
        if (mAdapter != null) {
            mAdapter.update();
        }
    }

    /**
     * Public entry for the host; does nothing when the vehicle is no longer in the cache.
     */
    public void checkExpiration() {
        Vehicle2 v2 = EntityCache.getInstance().getVehicle(mVehicleId);
        if (v2 != null) {
            Utils.checkPasswordExpiration(v2.getId(), getActivity());
        }
    }
}
