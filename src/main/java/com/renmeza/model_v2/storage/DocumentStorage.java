/*
 * Queries DocumentModel rows by Guid or by VehicleId, building on the where() and getByFieldValue
 * helpers of the base class.
 */
package com.renmeza.model_v2.storage;

import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.storage.daos.DocumentDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class DocumentStorage extends EntityStorageBase<DocumentModel, Long, DocumentDao> {
    public DocumentStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public DocumentDao getDao() {
        return this.getHelper().getDaoFor(DocumentModel.class, com.renmeza.model_v2.storage.daos.DocumentDao.class);
    }

    public DocumentModel getByGuid(String documentGuid) throws SQLException {
        return this.getByFieldValue("Guid", documentGuid);
    }

    /**
     * With onlyUnsubmitted, rows whose SubmittedAt is set are dropped, leaving documents that were
     * never submitted; otherwise every document of the vehicle is returned.
     */
    public List<DocumentModel> getByVehicleId(long vehicleId, boolean onlyUnsubmitted) throws SQLException {
        Where<DocumentModel, Long> where = this.where().eq("VehicleId", vehicleId);

        if (onlyUnsubmitted)
            where.and().isNull("SubmittedAt");

        return where.query();
    }

    /**
     * Reads only the SubmitStatus, SubmittedAt and FillingFinished columns for the vehicle's
     * documents, so the other fields of the returned objects are not loaded from the table.
     */
    public List<DocumentModel> getDocumentSubmitStatus(long vehicleId) throws SQLException {
        QueryBuilder<DocumentModel, Long> qb = this.getDao().queryBuilder();
        qb.selectColumns("SubmitStatus",
                "SubmittedAt",
                "FillingFinished")
        .where()
        .eq("VehicleId", vehicleId);

        return qb.query();
    }

}
