package com.renmeza.model_v2;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.SignatureConfiguration;
import com.jalrorel.www.MoDel.Entities.SignatureFieldValue2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.entities.DocumentGroup;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.DocumentUpdateOptions;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.tasks.SendSubmissionTask;
import com.renmeza.model_v2.tasks.TaskService;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Represents the current editing context of a document (form, document, vehicle and rendered sections)
 */
public class EditingContext implements Parcelable {

    /**
     * Required by Parcelable so the system can rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<EditingContext> CREATOR
            = new Parcelable.Creator<EditingContext>() {
        public EditingContext createFromParcel(Parcel in) {
            return new EditingContext(in);
        }

        public EditingContext[] newArray(int size) {
            return new EditingContext[size];
        }
    };
    // the id of the current form
    private final long mFormId;
    // the current document id
    private final long mDocumentId;
    // the current vehicle id
    private final long mVehicleId;
    // the collection of sections that have already been rendered
    private ArrayList<Long> mCurrentSections;
    /**
     * Whether the form is read-only (cannot be editted)
     */
    private boolean mIsReadOnly;
    //whether the repeater is nested
    private boolean mIsNestedRepeater;
    //context of the editing context
    private Context mContext;

    /**
     * Instantiates an instance of the class
     *
     * @param document the current document
     */
    public EditingContext(DocumentModel document) {
        // Only ids are kept, so form, document and vehicle are fetched from EntityCache on every
        // access and are null when not cached. Sections stay null until setCurrentSectionId or
        // setNullSections, and the context stays null until setContext.
        mDocumentId = document.getId();

        mFormId = document.getFormId();
        mVehicleId = document.getVehicleId();
    }

    /**
     * Instantiates an instance of the class
     *
     * @param in a parcel containing the stored state
     */
    public EditingContext(Parcel in) {
        // Read order must match writeToParcel exactly: document, form and vehicle ids, the two
        // flags as bytes, then the section list. mContext is not parcelled, so it is null after a
        // restore.
        mDocumentId = in.readLong();
        mFormId = in.readLong();
        mVehicleId = in.readLong();
        mIsReadOnly = in.readByte() != 0;
        mIsNestedRepeater = in.readByte() !=0;
        // A null list written by writeToParcel reads back as null.
        mCurrentSections = (ArrayList<Long>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    /**
     * Gets the current form
     *
     * @return the current form or null if not found
     */
    public Form2 getForm() {
        return EntityCache.getInstance().getForm(this.mFormId);
    }

    /**
     * Gets the current document
     *
     * @return the current document or null if not found
     */
    public DocumentModel getDocument() {
        return EntityCache.getInstance().getDocument(this.mDocumentId);
    }

    /**
     * Gets the current document id
     *
     * @return getter for the document id
     */
    public long getDocumentId() {
        return this.mDocumentId;
    }

    /**
     * Gets the vehicle for the current document
     * @return the vehicle
     */
    public Vehicle2 getVehicle(){
        return EntityCache.getInstance().getVehicle(mVehicleId);
    }

    /**
     * Saves the document to the database
     */
    public void saveDocument() throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        // Saves without running the signature-clearing logic.
        this.saveDocument(false, false);
    }

    /**
     * Saves the document to the database
     *
     * @param modified true if the document has been modified
     */
    public void saveDocument(boolean modified, boolean signatureChange) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        //handle document modification
        if (modified) {
            // Signature clearing runs before the save so cleared values are saved in the same
            // call.
            this.handleDocumentModified(signatureChange);
        }
        //save the document
        EntityCache.getInstance().saveDocument(this.mDocumentId);
    }

    /**
     * Occurs when the document has been modified
     */
    public void handleDocumentModified(boolean signatureChange) {
        //if the form is not read-only
        if (!this.isReadOnly()) {
            // Read-only forms never lose signatures. Sections are scanned in form order; once a
            // current section is met, or at once when signatureChange is true, configured
            // signatures in every later section are cleared. The matching section's own controls
            // are not checked. The document must be cached, and mCurrentSections must be set
            // unless signatureChange is true.
            this.clearSignatureOnChange(signatureChange);
        }
    }

    /**
     * Clears the signatures on changes
     */
    private void clearSignatureOnChange(boolean signatureChange) {
        //get the document field values
        HashMap<String, FieldValueBase2> documentFieldValues = this.getDocument().getDataSet();
        //start with the assumption that no fields were cleared
        boolean cleared = false;
        //get the form
        Form2 form = this.getForm();
        //whether any signature control found is configured to be cleared on changes
        boolean clearSignatureOnChange = false;
        //flag indicating whether the following sections come after a changed one
        boolean controlsChanged = signatureChange;
        //loop through the sections
        for (FormSection2 section : form.getSections()) {
            //confirm if the control has changed by getting the section id
            if (!controlsChanged) {
                //loop through the current section
                for (long id : this.mCurrentSections) {
                    //if the section is one of the current sections
                    if (section.getId() == id) {
                        //a change has been found
                        controlsChanged = true;
                    }
                }
            } else {
                //get the form controls
                Iterable<FormControl2> formControls = section.getControls();
                //loop through the form controls
                for (FormControl2 formControl : formControls) {
                    //if the control type is a signature field
                    if (FormControlType.Signature.equals(formControl.getType())) {
                        //get the signature configuration
                        SignatureConfiguration signatureConfiguration = (SignatureConfiguration) formControl.getConfiguration();
                        //the signature needs to be cleared when the previous values are changed
                        boolean clearThisSignature = signatureConfiguration.getClearOnPreviousChanges();
                        clearSignatureOnChange |= clearThisSignature;
                        //if the signature would need to be cleared for this field
                        if (clearThisSignature) {
                            // Field values in the data set are keyed by form, section and control
                            // name together.
                            String controlKey = Utils.getControlKey(form.getName_(), section.getName_(), formControl.getName_());
                            //get the related value
                            SignatureFieldValue2 signatureItem = (SignatureFieldValue2) documentFieldValues.get(controlKey);

                            //if there is a signature to clear on current changes
                            if (signatureItem != null && signatureItem.getEncodedImage() != null) {
                                //clear the signature
                                signatureItem.setCaptureDate(null);
                                // Date, offset and image are reset together so the value reads as
                                // unsigned.
                                signatureItem.setCaptureDateOffset(0);
                                signatureItem.setEncodedImage(null);
                                documentFieldValues.put(controlKey, signatureItem);
                                // Only a signature that actually held an image counts, so the
                                // toast appears only when something was removed.
                                cleared = true;
                            }
                        }
                    }
                }
            }
        }

        //if the signature is configured to be cleared on changes
        if (clearSignatureOnChange) {
            //get the current context
            Context context = mContext;
            if (context == null) {
                // Falls back to the activity context when setContext was never called.
                context = MainActivity.getContext();
            }
            //if the signature has been cleared
            if (cleared) {
                //notify the user
                Toast.makeText(context, R.string.signatures_cleared, Toast.LENGTH_SHORT).show();
            }
            //send the signature clear intent
            if (signatureChange) {
                // Broadcast only when the change itself was a signature; receivers listen locally
                // for the "signature_clear" action.
                Intent intent = new Intent("signature_clear");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Gets whether the form is read-only (not editable)
     *
     * @return true if the form is read only
     */
    public boolean isReadOnly() {
        return this.mIsReadOnly;
    }

    //sets whether the form is read-only
    public void setReadOnly(boolean isReadOnly) {
        this.mIsReadOnly = isReadOnly;
    }

    //updates the document's submission status
    public boolean updateDocument(Context context, SubmitDocumentStatus submitStatus) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        //update the document
        return this.updateDocument(context, submitStatus, DocumentUpdateOptions.Save);
    }

    //updates the document's submission status
    public boolean updateDocument(Context context, SubmitDocumentStatus submitStatus, DocumentUpdateOptions options) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        //get the document
        DocumentModel document = this.getDocument();
        //if the form is read-only or there is no document
        if (this.mIsReadOnly || document == null) {
            // Read-only or uncached document: nothing is changed or saved and false is returned.
            return false;
        }
        //if the submit status is defined
        if (submitStatus != null) {
            //set the submit status of the document
            document.setSubmitStatus(submitStatus);
        }
        //if the document has just been filled
        if (submitStatus == SubmitDocumentStatus.Filled || (options.getValue() & DocumentUpdateOptions.UpdateFillingTime.getValue()) != 0) {
            // Options are bit flags. Filled status or the UpdateFillingTime bit stamps the finish
            // time before the save so it is stored; the NotSave bit skips the database save but
            // the status is still pushed below.
            document.setFillingFinished(Global.getCurrentTime());
        }
        //if the document needs to be saved
        if ((options.getValue() & DocumentUpdateOptions.NotSave.getValue()) == 0) {
            //save the document
            EntityCache.getInstance().saveDocument(this.mDocumentId);
        }
        //if the submit status is defined
        if (submitStatus != null) {
            // Pushed after the save, together with the caller's context.
            EntityCache.getInstance().setDocumentSubmitStatus(context, document.getId(), submitStatus);
        }
        //if the document has just been filled
        if (submitStatus == SubmitDocumentStatus.Filled) {
            //check if a document needs to be immediately submitted after filling
            this.immediatelySubmitIfRequired(context, document);
        }
        //raise a success
        return true;
    }

    // region Broker Methods

    private void immediatelySubmitIfRequired(final Context context, final DocumentModel document) throws SQLException {

        //if the document has already been submitted
        if (document.getSubmittedAt() != null) {
            // Documents already submitted are never queued again.
            return;
        }

        //if the document's profile does not require an immediate upload
        if (!Repository.getProfiles().get(document.getProfileId()).getImmediatelyUpload()) {
            // Only profiles flagged for immediate upload submit automatically.
            return;
        }
        //submit in a transaction
        EntityCache.getInstance().callInTransaction(new Callable<Void>() {
            // Group update, Sending status and task queueing run in one transaction.
            @Override
            public Void call() throws Exception {
                //get the document group of the vehicle
                DocumentGroup documentGroup = null;
                try {
                    // A lookup failure is logged and treated as no group, so a new group is
                    // created.
                    documentGroup = (DocumentGroup) Repository.getDocumentGroups().getByFieldValue("VehicleId", mVehicleId);
                } catch (SQLException e) {
                    EventManager.logException(e);
                }
                //whether the group already contains the document
                boolean containedDocument = false;
                //whether the group needs to be added
                boolean needsCreation = false;
                //list of document guids
                ArrayList<String> documentGuids = new ArrayList<>();
                //the document's guid
                String documentGuid = document.getGuid();
                //if there is no document group
                if (documentGroup == null) {
                    //needs creation
                    needsCreation = true;
                    //create a new document group
                    documentGroup = new DocumentGroup();
                    //set the vehicle id
                    documentGroup.setVehicleId(mVehicleId);
                } else {
                    //get the document guids
                    String[] existingDocumentGuids = documentGroup.getDocumentGuids();
                    //if there are existing document guids
                    if (Utils.isNotEmpty(existingDocumentGuids)) {
                        //loop through the document guids
                        for (String guid : existingDocumentGuids) {
                            //stop if the document is already in the group
                            if (documentGuid.equals(guid)) {
                                // Guids before the match are copied, but the stored array is left
                                // as is. Example: group [a,b,c] with document b keeps [a,b,c];
                                // with document d it becomes [a,b,c,d].
                                containedDocument = true;
                                break;
                            }
                            //add the document guid
                            documentGuids.add(guid);
                        }
                    }
                }
                //if the document was not already contained
                if (!containedDocument) {
                    //add the current document's guid
                    documentGuids.add(documentGuid);
                    //update the list of document guids for the group
                    documentGroup.setDocumentGuids(documentGuids.toArray(new String[documentGuids.size()]));
                }

                //indicate that the group has not been submitted
                documentGroup.setIsSubmitted(false);
                //add or update the document group
                if (needsCreation) {
                    // New groups are added and existing ones updated; either way the submitted
                    // flag is reset so the group is sent again.
                    Repository.getDocumentGroups().add(documentGroup);
                } else {
                    Repository.getDocumentGroups().update(documentGroup);
                }
                //get the count of collected document guids
                int totalCount = documentGuids.size();
                //get the count of documents in the group
                int submitCount = documentGroup.getDocumentGuids().length;
                //set the document submit status
                EntityCache.getInstance().setDocumentSubmitStatus(context, mDocumentId, SubmitDocumentStatus.Sending);
                //send the submission request to the background thread
                TaskService.addTask(new SendSubmissionTask(mDocumentId, context), TaskService.QUEUE_SECONDARY);
                return null;
            }
        });
    }

    // endregion

    // region Parcelable Implementation

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor; booleans go as one byte, 1 or 0.
        dest.writeLong(this.mDocumentId);
        dest.writeLong(this.mFormId);
        dest.writeLong(this.mVehicleId);
        dest.writeByte((byte) (mIsReadOnly ? 1 : 0));
        dest.writeByte((byte) (mIsNestedRepeater ? 1 : 0));
        dest.writeSerializable(mCurrentSections);
    }

    public long getFormId() {
        return mFormId;
    }

    public long getVehicleId() {
        return mVehicleId;
    }

    public ArrayList<Long> getCurrentSections() {
        // Returns the field itself, so callers adding to it change this context.
        return mCurrentSections;
    }

    /**
     * Creates the list on first use; a repeated id is appended again.
     */
    public void setCurrentSectionId(long sectionId) {
        if (mCurrentSections == null) {
            mCurrentSections = new ArrayList<>();
        }
        mCurrentSections.add(sectionId);
    }

    public boolean getIsNestedRepeater() {
        return mIsNestedRepeater;
    }

    public void setIsNestedRepeater(boolean isNestedRepeater) {
        this.mIsNestedRepeater = isNestedRepeater;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void checkPasswordExpiration() {
        // Uses mContext, which is null unless setContext was called.
        Utils.checkPasswordExpiration(this.mVehicleId, mContext);
    }

    public void setNullSections() {
        // Resets to an empty list rather than null, so the section scan can iterate it.
        mCurrentSections = new ArrayList<>();
    }

    // endregion
}
