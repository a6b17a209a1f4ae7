/*
 * Translates between the stored Document2 entity and the in-app DocumentModel. Plain fields are
 * copied one to one, while the data set, the notes and the filling timestamps change shape. The
 * model keeps its data set as a key-to-value map and Document2 as a list of key/value items. The
 * model splits notes into history and current, while Document2 keeps one list. A round trip
 * therefore does not give back the same model: 2 history notes and 1 current note become 3
 * document notes, which convert back to 3 history notes and no current ones.
 */
package com.renmeza.model_v2;

import com.jalrorel.www.MoDel.Entities.Document2;
import com.jalrorel.www.MoDel.Entities.DocumentDataSet2Item;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FlatCarRecord;
import com.jalrorel.www.MoDel.Entities.NoteFieldValue2;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.entities.DocumentModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class DocumentConverter {

    public static Document2 convert(DocumentModel model) {
        Document2 doc = new Document2();

        doc.setStatus(model.getStatus());
        doc.setIsMandatory(model.getIsMandatory());
        doc.setParentDocumentId(model.getParentDocumentId());
        doc.setGuid(model.getGuid());
        doc.setSequence(model.getSequence());
        doc.setFormId(model.getFormId());
        doc.setProfileId(model.getProfileId());
        // Timestamps pass through Utils.getDateTimeLocal here. The reverse direction unwraps them
        // with getDateTime and keeps null as null.
        doc.setFillingStarted(Utils.getDateTimeLocal(model.getFillingStarted()));
        doc.setFillingFinished(Utils.getDateTimeLocal(model.getFillingFinished()));
        doc.setSubmittedAt(model.getSubmittedAt());
        doc.setUserName(model.getUserName());
        doc.setUserPhone(model.getUserPhone());
        doc.setCustomerEmail(model.getCustomerEmail());
        doc.setCustomerEmailCC(model.getCustomerEmailCC());
        doc.setAuctionHouseEmail(model.getAuctionHouseEmail());
        doc.setDeliveryDriverName(model.getDeliveryDriverName());
        doc.setSecurityKey(model.getSecurityKey());
        doc.setVehicleUid(model.getVehicleUid());
        doc.setEncryptedDataSet(model.getEncryptedDataSet());
        doc.setPictures(model.getPictures());
        doc.setNestedPictures(model.getNestedPictures());
        // Section marks are cleared on the records returned by model.getFlatCars() themselves, and
        // that same collection goes to the document, so no copy is made here. The collection must
        // be non-null for the loop.
        Collection<FlatCarRecord> flatCars = model.getFlatCars();
        for (FlatCarRecord flatCarRecord: flatCars) {
            flatCarRecord.setSectionMarks(null);
        }
        doc.setFlatCars(flatCars);

        // History notes come first and current notes after them, so both keep their order in one
        // list. The document always gets a list, empty when neither source adds anything.
        ArrayList<NoteFieldValue2> notesCollection = new ArrayList<NoteFieldValue2>();
        Collection<NoteFieldValue2> historyNotes = model.getNotesHistory();
        Collection<NoteFieldValue2> notes = model.getNotes();
        if (Utils.isNotEmpty(historyNotes))
            notesCollection.addAll(historyNotes);
        if (Utils.isNotEmpty(notes))
            notesCollection.addAll(notes);
        doc.setNotes(notesCollection);

        HashMap<String, FieldValueBase2> hashMap = model.getDataSet();
        // A null map leaves the document's data set null, not empty. HashMap iteration follows no
        // fixed order, so the order of the items is not fixed either.
        ArrayList<DocumentDataSet2Item> items = null;
        if (hashMap != null) {
            items = new ArrayList<>();
            for (String key : hashMap.keySet()) {
                FieldValueBase2 value = hashMap.get(key);

                DocumentDataSet2Item item = new DocumentDataSet2Item();
                item.setKey(key);
                item.setValue(value);

                items.add(item);
            }
        }
        doc.setDataSet(items);

        return doc;
    }

    public static DocumentModel convert(Document2 doc) {
        DocumentModel model = new DocumentModel();

        model.setStatus(doc.getStatus());
        model.setIsMandatory(doc.getIsMandatory());
        model.setParentDocumentId(doc.getParentDocumentId());
        model.setGuid(doc.getGuid());
        model.setSequence(doc.getSequence());
        model.setFormId(doc.getFormId());
        model.setProfileId(doc.getProfileId());
        model.setFillingStarted(doc.getFillingStarted() == null ? null : doc.getFillingStarted().getDateTime());
        model.setFillingFinished(doc.getFillingFinished() == null ? null : doc.getFillingFinished().getDateTime());
        model.setSubmittedAt(doc.getSubmittedAt());
        model.setUserName(doc.getUserName());
        model.setUserPhone(doc.getUserPhone());
        model.setCustomerEmail(doc.getCustomerEmail());
        model.setCustomerEmailCC(doc.getCustomerEmailCC());
        model.setAuctionHouseEmail(doc.getAuctionHouseEmail());
        model.setDeliveryDriverName(doc.getDeliveryDriverName());
        model.setSecurityKey(doc.getSecurityKey());
        model.setVehicleUid(doc.getVehicleUid());
        model.setEncryptedDataSet(doc.getEncryptedDataSet());
        model.setPictures(doc.getPictures());
        model.setNestedPictures(doc.getNestedPictures());
        model.setFlatCars(doc.getFlatCars());

        Collection<DocumentDataSet2Item> documentDataSet2Items = doc.getDataSet();
        // The model always gets a map, empty when the document has no data set. If two items share
        // a key, the later one in the list wins.
        HashMap<String, FieldValueBase2> dataSet = new HashMap<>();
        if (documentDataSet2Items != null) {
            for(DocumentDataSet2Item item: documentDataSet2Items) {
                dataSet.put(item.getKey(), item.getValue());
            }
        }
        model.setDataSet(dataSet);

        Collection<NoteFieldValue2> notes = doc.getNotes();
        // When the document has no notes, neither setter is called, and the model keeps whatever
        // notes it starts with.
        if (notes != null) {
            // stored notes become history; the current notes start out empty
            Collection<NoteFieldValue2> notesHistory = new ArrayList<>();
            for (NoteFieldValue2 note : notes) {
                notesHistory.add(note);
            }
            // The collection returned by doc.getNotes() is emptied in place and reused as the
            // model's current notes.
            notes.clear();
            model.setNotes(notes);
            model.setNotesHistory(notesHistory);
        }

        return model;
    }
}
