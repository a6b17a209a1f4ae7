/*
 * Sends one stored document to the server in a background task and then polls until the server
 * reports that it has handled the document, resuming from whatever submit status was saved.
 * doInBackground loads the document, its vehicle and the vehicle's document group, and submits the
 * group once. getSendingState then picks a State from the saved status. Each State's ensureSent
 * either advances the status and chains on to the next State, or returns false so that the task is
 * retried. The States share the outer fields, mainly mAttempt and mReEnqueueDelay, which set the
 * wait before the next poll.
 */
package com.renmeza.model_v2.tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrorel.www.MoDel.Android.Android;
import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;
import com.jalrorel.www.MoDel.Entities.Document2;
import com.jalrorel.www.MoDel.Entities.DocumentStatus;
import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.jalrorel.www.MoDel.Entities.FlatCarRecord;
import com.jalrorel.www.MoDel.Entities.SubmitResult;
import com.jalrorel.www.MoDel.Entities.SubmitStatus;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.DocumentConverter;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.GoogleAnalytics.AnalyticEvents;
import com.renmeza.model_v2.MainApplication;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.entities.DocumentGroup;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.loaders.BitmapUploader;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.storage.VehicleDataRemove;

import java.net.SocketTimeoutException;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.Callable;

import org.ksoap2.SoapFault;

public class SendSubmissionTask extends TaskBase {

    /**
     * Retry delays in milliseconds, chosen by updateReEnqueueDelay from mAttempt; they grow so
     * that the server is polled less often the longer a document takes.
     */
    private static final long CONFIRMATION_TIMEOUT_1 = 20000;
    private static final long CONFIRMATION_TIMEOUT_2 = 45000;
    private static final long CONFIRMATION_TIMEOUT_3_4 = 90000;
    private static final long CONFIRMATION_TIMEOUT_5 = 300000;

    private long mDocumentId;
    /**
     * Passed to the task queue through getReEnqueueDelay, and overwritten both at the start of
     * each run and by the States.
     */
    private Long mReEnqueueDelay;
    /**
     * These four are reloaded on each doInBackground run, and the inner State classes read and
     * write them directly.
     */
    private DocumentModel mDocument;
    private Vehicle2 mVehicle;
    private DocumentGroup mGroup;
    private Android mAndroidClient;
    /**
     * Counts State.ensureSent calls on this task object; it is never reset, so the retry delays
     * only grow.
     */
    private int mAttempt;

    public SendSubmissionTask(long id, Context context) {
        super("Submission task for document: " + id, context);
        mDocumentId = id;
    }

    /**
     * Because getReEnqueueOnError returns true, TaskBase turns a false result from doInBackground
     * into a Retry result that carries this delay.
     */
    @Override
    public Long getReEnqueueDelay() {
        return mReEnqueueDelay;
    }

    @Override
    public boolean getReEnqueueOnError() {
        return true;
    }

    /**
     * When no time was set, reports one second before the current time, so the task counts as
     * already due.
     */
    @Override
    public Date getExecuteOnTime() {
        Date date = super.getExecuteOnTime();
        if (date == null) {
            date = new Date(Global.getCurrentTime().getTime() - 1000);
        }
        return date;
    }

    /**
     * TaskBase builds its success and failure messages from this text rather than from the
     * description passed to the constructor.
     */
    @Override
    public String getDescription() {
        return "Sending completed mVehicle data to server";
    }

    /**
     * True if the document has pictures of its own or if any damage on any flat car has at least
     * one; a null or empty collection at either level counts as none.
     */
    private boolean hasPictures() {
        if (Utils.isNotEmpty(mDocument.getPictures())) {
            return true;
        }

        Collection<FlatCarRecord> flats = mDocument.getFlatCars();
        if (Utils.isNullOrEmpty(flats)) {
            return false;
        }

        for (FlatCarRecord flat : flats) {
            Collection<DamageFieldValue2> damages = flat.getDamages();

            if (Utils.isNullOrEmpty(damages)) {
                continue;
            }

            for (DamageFieldValue2 damage : damages) {
                if (Utils.isNotEmpty(damage.getPictures())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the server reports Rendered. Submitted moves the document to
     * Confirmed but returns false, so polling goes on.
     */
    private boolean checkSubmissionSent() throws Exception {
        if (mDocument == null) {
            return false;
        }

        // The status call needs the key saved from submitDocument. A null key throws, so the run
        // fails, the status drops to ResendingAfterError and the next run submits the document
        // again.
        if (mDocument.getSecurityKey() == null) {
            throw new InvalidParameterException("Document.SecurityKey was null");
        }

        DocumentStatus status = mAndroidClient.getDocumentStatus(
                mDocument.getGuid(), mDocument.getSecurityKey());

        // Listeners hear of the change only for vehicles with location tracking, and only once the
        // server holds the document.
        if (mVehicle.getLocationTracking() && (status == DocumentStatus.Submitted || status == DocumentStatus.Rendered)) {
            Intent changedIntent = new Intent("GEOCOMMS_CHANGED");
            changedIntent.putExtra("vehicle_id", mVehicle.getId());
            changedIntent.putExtra("PROFILE_ID", mVehicle.getProfileId());
            changedIntent.putExtra("FORM_ID", mDocument.getFormId());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(changedIntent);
        }

        if (status == DocumentStatus.Submitted) {
            setDocumentStatus(SubmitDocumentStatus.Confirmed);
        } else if (status == DocumentStatus.Rendered) {
            // The rejected flag comes from the Stored response seen in SendingState.
            if (mDocument.isRejected()) {
                setDocumentStatus(SubmitDocumentStatus.Rejected);
            } else {
                setDocumentStatus(SubmitDocumentStatus.Sent);
            }
            // A rendered document may be the vehicle's last one; the broadcast is sent only when
            // removeFinishedVehicle reports that it removed the vehicle's data.
            removeVehicleIfFinished(mDocument.getVehicleId());
            return true;
        }
        return false;
    }

    private void removeVehicleIfFinished(Long vehicleId) {

        if (VehicleDataRemove.removeFinishedVehicle(getContext(), vehicleId)) {
            Intent removeVehicleIntent = new Intent("vehicle_removed");
            removeVehicleIntent.putExtra("vehicle_id", vehicleId);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(removeVehicleIntent);
        }
    }

    /**
     * The plain polling step, also used for GetConfirmation and for any status without a case in
     * getSendingState. With mAttempt at 1 it only arms a 20 s wait and returns false, giving the
     * server time before the first poll. With a later count it polls, and if there is no answer
     * yet it widens the delay.
     */
    class State {

        public boolean ensureSent() throws Exception {
            mAttempt++;
            if (mAttempt == 1) {
                mReEnqueueDelay = CONFIRMATION_TIMEOUT_1;
                return false;
            } else if (checkSubmissionSent()) {
                return true;
            } else {
                // mAttempt has already been raised at this point, so the second call waits 45 s
                // and the third waits 90 s.
                updateReEnqueueDelay();
                return false;
            }
        }
    }

    /**
     * A Fail response returns false with the status still Sending, so the whole document is
     * submitted again on the next run.
     */
    class SendingState extends State {
        @Override
        public boolean ensureSent() throws Exception {
            final SubmitResult responseFinal;
            try {
                Document2 document = DocumentConverter.convert(mDocument);
                responseFinal = mAndroidClient.submitDocument(
                        mVehicle.getUniqueId(),
                        mVehicle.getSecureKey(),
                        document);
                // A null response is thrown as an error, so the catch in doInBackground marks the
                // document ResendingAfterError.
                if (responseFinal == null) {
                    throw new Exception("No response");
                } else if (responseFinal.getStatus() == SubmitStatus.Fail) {
                    return false;
                } else {
                    // The key and the rejected flag are stored in both the encrypted cache and the
                    // in-memory model, because checkSubmissionSent needs them for every later poll.
                    EntityCache.getInstance().modifyEncryptedDocument(
                            mDocument.getId(), new EntityCache.DocumentModifyCallback() {
                                @Override
                                protected void onModify(DocumentModel model) {
                                    model.setSecurityKey(responseFinal.getKey());
                                    model.setIsRejected(responseFinal.getStatus() == SubmitStatus.Stored);
                                }
                            });
                    mDocument.setSecurityKey(responseFinal.getKey());
                }
            } catch (SoapFault ex) {
                // A "DocumentGroup was not finished" fault clears the group's submitted flag, so
                // the next run calls submitDocumentGroup again before resending; the fault is
                // rethrown in every case.
                String businessFault = EventManager.getBusinessFault(ex);
                if (businessFault != null && businessFault.startsWith("DocumentGroup was not finished")) {
                    mGroup.setIsSubmitted(false);
                    Repository.getDocumentGroups().update(mGroup);
                }
                throw ex;
            }

            // checkSubmissionSent later reads this flag to choose Rejected over Sent.
            if (responseFinal.getStatus() == SubmitStatus.Stored) {
                mDocument.setIsRejected(true);
            } else {
                mDocument.setIsRejected(false);
            }

            if (hasPictures()) {
                setDocumentStatus(SubmitDocumentStatus.SendingPictures);
            } else {
                setDocumentStatus(SubmitDocumentStatus.GetConfirmation);
            }

            // The status has just changed, so this call runs the next State at once: it uploads
            // the pictures right away, or it arms the first-attempt wait.
            State state = getSendingState();
            return state.ensureSent();
        }
    }

    /**
     * Moves to GetConfirmation only when uploadPictures returns 0; otherwise the status stays
     * SendingPictures and the upload runs again on the next run. Either way it then falls through
     * to the base polling step.
     */
    class SendingPicturesState extends State {
        @Override
        public boolean ensureSent() throws Exception {

            BitmapUploader uploader = new BitmapUploader(mDocument);
            if (uploader.uploadPictures(getContext()) == 0) {
                setDocumentStatus(SubmitDocumentStatus.GetConfirmation);
            }

            return super.ensureSent();
        }
    }

    class GetConfirmationState extends State {
    }

    /**
     * Handles a run that starts with the document already Confirmed, such as a task queued by
     * StartupRoutine. Raising mAttempt from 0 to 1 makes the base step see 2, so it polls at once
     * instead of arming the first-attempt wait.
     */
    class ConfirmedState extends State {
        @Override
        public boolean ensureSent() throws Exception {
            if (mAttempt < 1) {
                mAttempt++;
            }
            return super.ensureSent();
        }
    }

    /**
     * The model is updated first because getSendingState reads the in-memory status. The status is
     * then logged to analytics and written inside an EntityCache transaction; a failed write
     * throws to the caller.
     */
    private void setDocumentStatus(final SubmitDocumentStatus newStatus) throws SQLException {
        mDocument.setSubmitStatus(newStatus);

        ((MainApplication) getContext().getApplicationContext()).trackEvent(false,
                AnalyticEvents.DocumentEvents.name(),
                "Sending documents",
                "Vehicle: %s, DocumentId: %s, DocumentGuid: %s, FormId: %s, Status: %s",
                mVehicle.getUniqueId(),
                mDocument.getId(),
                mDocument.getGuid(),
                mDocument.getFormId(),
                newStatus.name());

        EntityCache.getInstance().callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                EntityCache.getInstance().setDocumentSubmitStatus(
                        getContext(), mDocument.getId(), newStatus);
                return null;
            }
        });
    }

    /**
     * Returns true when the work is done or when there is nothing left to send (cancelled, or the
     * document, vehicle or group is gone), and returns false to ask for a retry.
     */
    @Override
    protected boolean doInBackground(Object... params) {
        if (mCancelRequested) {
            return true;
        }
        // Set before any work so that a run failing with an exception still has a delay.
        updateReEnqueueDelay();

        boolean ok = true;
        try {
            mDocument = Repository.getDocuments().get(mDocumentId);
            if (mDocument != null) {
                mVehicle = EntityCache.getInstance().getVehicle(mDocument.getVehicleId());
                mGroup = Repository.getDocumentGroups().getByFieldValue("VehicleId", mDocument.getVehicleId());

                if (mVehicle != null) {
                    if (mGroup != null) {
                        mAndroidClient = new Android();

                        // The group is submitted once, before any of its documents; if that fails,
                        // the document is marked ResendingAfterError and retried.
                        if (!mGroup.isSubmitted()) {
                            if (!submitDocumentGroup()) {
                                setDocumentStatus(SubmitDocumentStatus.ResendingAfterError);
                                return false;
                            }
                            mGroup.setIsSubmitted(true);
                            Repository.getDocumentGroups().update(mGroup);
                        }

                        // Statuses below Sending, and documents that failed earlier, restart at
                        // Sending and are submitted again; later statuses resume where they
                        // stopped.
                        if (mDocument.getSubmitStatus().getValue() < SubmitDocumentStatus.Sending.getValue()
                                || mDocument.getSubmitStatus() == SubmitDocumentStatus.ResendingAfterError) {
                            setDocumentStatus(SubmitDocumentStatus.Sending);
                        }

                        State state = getSendingState();
                        return state.ensureSent();
                    } else {
                        EventManager.logEvent(EventLevel.Warn, "SendSubmissionTask failed: DocumentGroup is missing. Probably already removed. Document GUID=%s", mDocument.getGuid());
                    }
                } else {
                    EventManager.logEvent(EventLevel.Warn, "SendSubmissionTask failed: Vehicle is missing. Probably already removed. Document GUID=%s", mDocument.getGuid());
                }
            } else {
                // Probably already removed, so ignore and complete
                EventManager.logEvent(EventLevel.Warn, "SendSubmissionTask failed: mDocument was null, probably already removed");
            }
        } catch (Exception e) {
            ok = false;
            EventManager.logException(e);
            // Only documents below Confirmed fall back to ResendingAfterError; Confirmed and later
            // ones keep their status and go on polling after the retry.
            if (mDocument != null && mDocument.getSubmitStatus().getValue() < SubmitDocumentStatus.Confirmed.getValue()) {
                try {
                    setDocumentStatus(SubmitDocumentStatus.ResendingAfterError);
                } catch (SQLException ex) {
                    EventManager.logException(ex);
                }
            }
        }
        return ok;
    }

    /**
     * Sends the GUIDs of every document in the group; any exception, including a socket timeout,
     * is logged and reported as false.
     */
    private boolean submitDocumentGroup() {
        try {
            mAndroidClient.submitDocumentGroup(
                    mVehicle.getUniqueId(),
                    mVehicle.getSecureKey(),
                    mGroup.getDocumentGuids());
        } catch (SocketTimeoutException e) {
            EventManager.logException(e);
            return false;
        } catch (Exception e) {
            EventManager.logException(e);
            return false;
        }
        return true;
    }

    /**
     * With mAttempt at 0 or 1 the wait is 20 s, at 2 it is 45 s, at 3 or 4 it is 90 s, and from 5
     * on it is 300 s.
     */
    private void updateReEnqueueDelay() {
        if (mAttempt < 2) {
            mReEnqueueDelay = CONFIRMATION_TIMEOUT_1;
        } else if (mAttempt == 2) {
            mReEnqueueDelay = CONFIRMATION_TIMEOUT_2;
        } else if (mAttempt <= 4) {
            mReEnqueueDelay = CONFIRMATION_TIMEOUT_3_4;
        } else {
            mReEnqueueDelay = CONFIRMATION_TIMEOUT_5;
        }
    }

    /**
     * Maps the saved submit status to its State; GetConfirmation and any unlisted status both get
     * the plain polling State.
     */
    private State getSendingState() {

        switch (mDocument.getSubmitStatus()) {
            case Sending:
                return new SendingState();
            case SendingPictures:
                return new SendingPicturesState();
            case GetConfirmation:
                return new GetConfirmationState();
            case Confirmed:
                return new ConfirmedState();
            default:
                return new State();
        }
    }
}
