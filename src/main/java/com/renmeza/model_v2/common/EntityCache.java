/*
 * Keeps decrypted documents and vehicles and plain forms in memory through one lazily created
 * instance, and holds the per-vehicle password hashes that documents need for decryption. Each
 * LruCache fills a missing entry from Repository on its first get: documents are decrypted with
 * the owning vehicle's password hash, and vehicles through VehicleEncryption. A load that fails or
 * finds nothing returns null and leaves the cache unchanged. Save methods write the encrypted
 * result to storage and cache the instance they were given. A document can only be loaded after
 * addVehiclePassword has been called for its vehicle, and public methods lock on the instance, so
 * loads, saves and password changes run one at a time.
 */
package com.renmeza.model_v2.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.LruCache;

import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.security.AES;
import com.renmeza.model_v2.security.DocumentEncryption;
import com.renmeza.model_v2.security.PasswordHash;
import com.renmeza.model_v2.security.VehicleEncryption;
import com.renmeza.model_v2.storage.Repository;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class EntityCache {
    private static EntityCache sInstance;

    /**
     * Used only to create the singleton; instance methods lock on the instance itself instead.
     */
    private static final Object mSync = new Object();

    /**
     * Limits are entry counts, because sizeOf is not overridden and each entry weighs one; loading
     * a twenty-first document evicts the least recently used one.
     */
    private static final int FORM_CACHE_SIZE = 20;
    private static final int DOCUMENT_CACHE_SIZE = 20;
    private static final int VEHICLE_CACHE_SIZE = 5;

    /**
     * On a get miss LruCache calls create. A non-null result is stored and returned, but null is
     * returned without being cached, so a document that failed to load is tried again on the next
     * get.
     */
    private final LruCache<Long, DocumentModel> mDocumentCache = new LruCache<Long, DocumentModel>(DOCUMENT_CACHE_SIZE) {
        @Override
        protected DocumentModel create(Long key) {
            DocumentModel document;
            try {
                document = Repository.getDocuments().get(key);
            } catch (SQLException e) {
                EventManager.logException(e);
                return null;
            }
            if (document == null) {
                return null;
            }
            // Calls back into the outer instance while the calling get already holds its lock,
            // which Java reentrancy allows. Without a password entry for the document's vehicle,
            // the document stays unloaded.
            byte[] docHash = getDocumentPasswordHash(document);
            if (docHash == null) {
                return null;
            }
            try {
                // Every crypto failure is logged and falls through to the null at the end, so to
                // callers a wrong hash looks the same as a missing row.
                return DocumentEncryption.decrypt(document, docHash);
            } catch (InvalidKeyException e) {
                EventManager.logException(e);
            } catch (NoSuchAlgorithmException e) {
                EventManager.logException(e);
            } catch (NoSuchPaddingException e) {
                EventManager.logException(e);
            } catch (InvalidAlgorithmParameterException e) {
                EventManager.logException(e);
            } catch (IllegalBlockSizeException e) {
                EventManager.logException(e);
            } catch (BadPaddingException e) {
                EventManager.logException(e);
            }
            return null;
        }
    };

    /**
     * Forms are stored without encryption, so a miss needs only the storage read.
     */
    private final LruCache<Long, Form2> mFormCache = new LruCache<Long, Form2>(FORM_CACHE_SIZE) {
        @Override
        protected Form2 create(Long key) {
            try {
                return Repository.getForms().get(key);
            } catch (SQLException e) {
                EventManager.logException(e);
                return null;
            }
        }
    };

    /**
     * Vehicles decrypt without a password hash, unlike documents, and at most five are held.
     */
    private final LruCache<Long, Vehicle2> mVehicleCache = new LruCache<Long, Vehicle2>(VEHICLE_CACHE_SIZE) {
        @Override
        protected Vehicle2 create(Long key) {
            Vehicle2 vehicle;
            try {
                vehicle = Repository.getVehicles().get(key);
            } catch (SQLException e) {
                EventManager.logException(e);
                return null;
            }
            if (vehicle == null) {
                return null;
            }
            try {
                return VehicleEncryption.decrypt(vehicle);
            } catch (InvalidKeyException e) {
                EventManager.logException(e);
            } catch (NoSuchAlgorithmException e) {
                EventManager.logException(e);
            } catch (NoSuchPaddingException e) {
                EventManager.logException(e);
            } catch (InvalidAlgorithmParameterException e) {
                EventManager.logException(e);
            } catch (IllegalBlockSizeException e) {
                EventManager.logException(e);
            } catch (BadPaddingException e) {
                EventManager.logException(e);
            }
            return null;
        }
    };

    /**
     * Maps a vehicle id to the hash of the password entered for it. This class only adds or
     * replaces entries, and clear leaves the map as it is.
     */
    private final HashMap<Long, PasswordHash> mVehiclePasswords;

    /**
     * Creates the instance lazily, with a second null check inside the lock so that two threads
     * racing past the first check build only one.
     */
    public static EntityCache getInstance() {
        if (sInstance == null) {
            synchronized (mSync) {
                if (sInstance == null) {
                    sInstance = new EntityCache();
                }
            }
        }
        return sInstance;
    }

    @SuppressLint("UseSparseArrays")
    private EntityCache() {
        mVehiclePasswords = new HashMap<>();
    }

    /**
     * Holds the cache lock for the whole transaction, so no other cache method runs in between.
     */
    public synchronized void callInTransaction(Callable<Void> callable) throws SQLException {
        Repository.callInTransaction(callable);
    }

    /**
     * A later call for the same vehicle replaces the earlier hash; documents already cached after
     * decryption with the old hash are not reloaded.
     */
    public synchronized void addVehiclePassword(long vehicleId, String password) {
        PasswordHash passwordHash = new PasswordHash(password);
        if (mVehiclePasswords.containsKey(vehicleId)) {
            mVehiclePasswords.remove(vehicleId);
        }
        mVehiclePasswords.put(vehicleId, passwordHash);
    }

    public synchronized byte[] getDocumentPasswordHash(DocumentModel document) {
        return getVehiclePasswordHash(document.getVehicleId());
    }

    /**
     * Returns null when no password was added for the vehicle; document loading and getDocumentDS
     * both treat that as unable to decrypt.
     */
    public synchronized byte[] getVehiclePasswordHash(long vehicleId) {
        if (mVehiclePasswords.containsKey(vehicleId)) {
            return mVehiclePasswords.get(vehicleId).getValue();
        }
        return null;
    }

    /**
     * Expired here only means that no hash is held for the vehicle.
     */
    public synchronized boolean isVehiclePasswordExpired(long vehicleId) {
        return !mVehiclePasswords.containsKey(vehicleId);
    }

    public synchronized Form2 getForm(long formId) {
        return mFormCache.get(formId);
    }

    public synchronized DocumentModel getDocument(long documentId) {
        return mDocumentCache.get(documentId);
    }

    /**
     * Reads the row straight from storage and decrypts only its encrypted data set, so the
     * document cache is neither read nor filled. The bytes become a String in the platform default
     * charset. Returns null for a missing row, a missing password hash or a crypto failure.
     */
    public synchronized String getDocumentDS(long documentId) {
        DocumentModel document;
        try {
            document = Repository.getDocuments().get(documentId);
        } catch (SQLException e) {
            EventManager.logException(e);
            return null;
        }
        if (document == null) {
            return null;
        }
        byte[] docHash = getDocumentPasswordHash(document);
        if (docHash == null) {
            return null;
        }
        try {
            byte[] data = AES.decrypt(docHash, document.getEncryptedDataSet());
            return new String(data);
        } catch (InvalidKeyException e) {
            EventManager.logException(e);
        } catch (NoSuchAlgorithmException e) {
            EventManager.logException(e);
        } catch (NoSuchPaddingException e) {
            EventManager.logException(e);
        } catch (InvalidAlgorithmParameterException e) {
            EventManager.logException(e);
        } catch (IllegalBlockSizeException e) {
            EventManager.logException(e);
        } catch (BadPaddingException e) {
            EventManager.logException(e);
        }
        return null;
    }

    /**
     * Writes only the instance the cache holds. If the entry was evicted, getDocument reloads it
     * from storage, so unsaved edits to the evicted instance are not written. Only the stored row
     * is updated: the cached copy of a document whose row was deleted with its vehicle, as a form
     * still open on it saves it, is not written again.
     */
    public synchronized void saveDocument(long documentId) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException, SQLException {
        DocumentModel document = getDocument(documentId);
        if (document == null) return;
        DocumentModel encryptedDocument = DocumentEncryption.encrypt(document, getDocumentPasswordHash(document));
        Repository.getDocuments().update(encryptedDocument);
    }

    /**
     * Inserts or updates the row, then caches the given instance under the id read from the
     * encrypted result after the write, so later getDocument calls return this instance without a
     * reload.
     */
    public synchronized void saveDocument(DocumentModel document) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException, SQLException {
        DocumentModel encryptedDocument = DocumentEncryption.encrypt(document, getDocumentPasswordHash(document));
        Repository.getDocuments().addOrUpdate(encryptedDocument);
        long documentId = encryptedDocument.getId();
        mDocumentCache.put(documentId, document);
    }

    /**
     * Drops decrypted documents from memory only; storage and password hashes are untouched.
     */
    public synchronized void clearDocuments() {
        mDocumentCache.evictAll();
    }

    public synchronized void removeDocument(long id) {
        mDocumentCache.remove(id);
    }

    /**
     * Queries storage only to learn the ids of the vehicle's documents, then evicts each from the
     * cache; no rows are deleted. A null or empty list does nothing.
     */
    public synchronized void removeDocumentsByVehicleId(long vehicleId) throws SQLException {
        List<DocumentModel> documents = Repository.getDocuments().getByVehicleId(vehicleId, false);
        if (Utils.isNotEmpty(documents)) {
            for (DocumentModel document : documents) {
                removeDocument(document.getId());
            }
        }
    }

    /**
     * The broadcast is sent from inside onModify, before the document is written. Nothing is sent
     * when the document is found neither in the cache nor in storage. Receivers get the id under
     * "document_id" and the localized status name under "document_status".
     */
    public synchronized void setDocumentSubmitStatus(final Context context, final long documentId, final SubmitDocumentStatus newStatus) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException, SQLException {
        modifyEncryptedDocument(documentId, new DocumentModifyCallback() {
            @Override
            protected void onModify(DocumentModel document) {
                document.setSubmitStatus(newStatus);
                Intent intent = new Intent("document_status_changed");
                intent.putExtra("document_id", documentId);
                intent.putExtra("document_status", newStatus.getDisplayName(context));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    public synchronized void modifyEncryptedDocument(long documentId, DocumentModifyCallback callback) throws SQLException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        // A cached document is modified and re-saved through encryption. Otherwise the row is
        // loaded from storage and updated as loaded; a missing row is left alone.
        DocumentModel document = getDocument(documentId);
        // getDocument also returns null for a row that exists but could not be decrypted, for
        // example when no password was added for its vehicle, so such a document is still changed
        // by this branch.
        if (document == null) {
            document = Repository.getDocuments().get(documentId);
            if (document == null) {
                return;
            }
            callback.onModify(document);
            Repository.getDocuments().update(document);
            return;
        }
        // The cached instance is edited in place, so anyone holding it sees the change even if the
        // save then throws.
        callback.onModify(document);
        saveDocument(document);
    }

    public synchronized Vehicle2 getVehicle(long vehicleId) {
        return mVehicleCache.get(vehicleId);
    }

    /**
     * Does nothing when the vehicle is neither cached nor loadable. It uses addOrUpdate, unlike
     * saveDocument(long), which only updates.
     */
    public synchronized void saveVehicle(long vehicleId) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        Vehicle2 vehicle = getVehicle(vehicleId);
        if (vehicle == null) return;
        Vehicle2 encryptedVehicle = VehicleEncryption.encrypt(vehicle);
        Repository.getVehicles().addOrUpdate(encryptedVehicle);
    }

    /**
     * Caches without writing to storage. After five newer vehicles evict it, getVehicle reloads
     * the stored row and these in-memory changes are gone.
     */
    public synchronized void add(Vehicle2 vehicle) {
        long vehicleId = vehicle.getId();
        mVehicleCache.put(vehicleId, vehicle);
    }

    /**
     * Same order as saveDocument(DocumentModel): encrypt, insert or update, then cache the given
     * instance under the id read after the write.
     */
    public synchronized void saveVehicle(Vehicle2 vehicle) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        Vehicle2 encryptedVehicle = VehicleEncryption.encrypt(vehicle);
        Repository.getVehicles().addOrUpdate(encryptedVehicle);
        long vehicleId = encryptedVehicle.getId();
        mVehicleCache.put(vehicleId, vehicle);
    }

    /**
     * Evicts the vehicle only; its password hash stays.
     */
    public synchronized void removeVehicle(long vehicleId) {
        mVehicleCache.remove(vehicleId);
    }

    /**
     * Empties all three caches but keeps the vehicle password hashes, so documents can be reloaded
     * and decrypted afterwards without asking for passwords again.
     */
    public synchronized void clear() {
        mDocumentCache.evictAll();
        mFormCache.evictAll();
        mVehicleCache.evictAll();
    }

    /**
     * Callers of modifyEncryptedDocument subclass this to change a document; onModify runs while
     * the cache lock is held.
     */
    public abstract static class DocumentModifyCallback {
        protected abstract void onModify(DocumentModel document);
    }
}
