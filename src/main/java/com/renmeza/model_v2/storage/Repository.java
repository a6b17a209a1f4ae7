/*
 * Keeps one shared storage object per entity type in static fields, hands them out through static
 * getters, and runs caller actions inside a database transaction. init() builds every storage from
 * the helper that HelperFactory returns, so it must run before any getter is used; until then each
 * getter returns null. callInTransaction wraps the caller's action so that failures are logged,
 * then runs it through ORMLite's TransactionManager on the helper's connection source. A
 * RollbackTransactionException thrown by the action is treated as a deliberate rollback rather
 * than an error.
 */
package com.renmeza.model_v2.storage;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.RollbackTransactionException;
import com.renmeza.model_v2.entities.DocumentGroup;
import com.renmeza.model_v2.storage.daos.GenericDao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public final class Repository {

    private static VehicleStorage sVehicleStorage;
    private static DriverStorage sDriverStorage;
    private static ActiveVehicleStorage sActiveVehicleStorage;
    private static LocationDataStorage sLocationDataStorage;
    private static TrackingActivityStorage sTrackingActivityStorage;
    private static TrackingDataStorage sTrackingDataStorage;
    private static DeviceNumberStorage sDeviceNumberStorage;
    private static ProfileStorage sProfileStorage;
    private static FormStorage sFormStorage;
    private static DocumentStorage sDocumentStorage;
    private static FlatCarStorage sFlatCarStorage;
    private static BinaryStorage sBinaryStorage;
    private static VehicleOptionsStorage sVehicleOptionsStorage;
    private static EncryptedPictureStorage sEncryptedPictureStorage;
    private static EventStorage sEventStorage;
    private static EntityStorageBase<DocumentGroup, Long, GenericDao<DocumentGroup, Long>> sDocumentGroupStorage;
    private static FlatCarSelectorGroupStorage sFlatCarSelectorGroupStorage;
    private static MobileLocaleEntryStorage sMobileLocaleEntryStorage;
    private static UserSessionStorage sUserSessionStorage;

    /**
     * Builds a new storage for every field and asks HelperFactory for the helper once per storage.
     * Calling it again replaces all of them, and the getters then return the newest set.
     */
    public static void init() {
        sVehicleStorage = new VehicleStorage(HelperFactory.getHelper());
        sLocationDataStorage = new LocationDataStorage(HelperFactory.getHelper());
        sDriverStorage = new DriverStorage(HelperFactory.getHelper());
        sActiveVehicleStorage = new ActiveVehicleStorage(HelperFactory.getHelper());
        sTrackingDataStorage = new TrackingDataStorage(HelperFactory.getHelper());
        sDeviceNumberStorage = new DeviceNumberStorage(HelperFactory.getHelper());
        sTrackingActivityStorage = new TrackingActivityStorage(HelperFactory.getHelper());
        sProfileStorage = new ProfileStorage(HelperFactory.getHelper());
        sFormStorage = new FormStorage(HelperFactory.getHelper());
        sDocumentStorage = new DocumentStorage(HelperFactory.getHelper());
        sFlatCarStorage = new FlatCarStorage(HelperFactory.getHelper());
        sBinaryStorage = new BinaryStorage(HelperFactory.getHelper());
        sVehicleOptionsStorage = new VehicleOptionsStorage(HelperFactory.getHelper());
        sEncryptedPictureStorage = new EncryptedPictureStorage(HelperFactory.getHelper());
        sEventStorage = new EventStorage(HelperFactory.getHelper());
        // DocumentGroup has no storage class of its own, so an anonymous EntityStorageBase
        // subclass supplies getDao by asking the helper for a GenericDao bound to DocumentGroup.
        sDocumentGroupStorage = new EntityStorageBase<DocumentGroup, Long, GenericDao<DocumentGroup, Long>>(HelperFactory.getHelper()) {
            @Override
            public GenericDao<DocumentGroup, Long> getDao() {
                return getHelper().getDaoFor(DocumentGroup.class, GenericDao.class);
            }
        };
        sFlatCarSelectorGroupStorage = new FlatCarSelectorGroupStorage(HelperFactory.getHelper());
        sMobileLocaleEntryStorage = new MobileLocaleEntryStorage(HelperFactory.getHelper());
        sUserSessionStorage = new UserSessionStorage(HelperFactory.getHelper());
    }

    /**
     * Lets an action undo its work without surfacing an error: it throws
     * RollbackTransactionException, the transaction is rolled back, and this method returns
     * normally. Any other failure is logged at Error level and rethrown as the SQLException from
     * TransactionManager.
     */
    public static void callInTransaction(final Callable<Void> action) throws SQLException {
        // A one-element array is used because the anonymous wrapper can only capture final locals.
        // The wrapper sets the flag and the outer catch reads it after the transaction ends.
        final boolean[] rolledBack = {false};
        Callable<Void> actionWrapper = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    return action.call();
                } catch (RollbackTransactionException e) {
                    // A requested rollback is expected, so it is logged only at Info level.
                    EventManager.logException(e, EventLevel.Info, null);
                    rolledBack[0] = true;
                    // Rethrowing is required because TransactionManager rolls back only when the
                    // callable throws. Returning here would commit the work.
                    throw e;
                } catch (Exception e) {
                    EventManager.logException(e, EventLevel.Error,
                            "Exception while executing callInTransaction; thread "+Thread.currentThread().getName());
                    throw e;
                }
            }
        };
        try {
            TransactionManager.callInTransaction(HelperFactory.getHelper().getConnectionSource(), actionWrapper);
        } catch (SQLException e) {
            // The error is swallowed only for a requested rollback, so callers cannot tell a
            // rolled-back run from a committed one by the return.
            if (!rolledBack[0]) {
                throw e;
            }
        }
    }

    /**
     * Each getter just returns its field. They return null until init() has run.
     */
    public static VehicleStorage getVehicles() {
        return sVehicleStorage;
    }

    public static DriverStorage getDrivers() {
        return sDriverStorage;
    }

    public static ActiveVehicleStorage getActiveVehicles() {
        return sActiveVehicleStorage;
    }

    public static LocationDataStorage getLocationData() {
        return sLocationDataStorage;
    }

    public static TrackingActivityStorage getTrackingActivities() {
        return sTrackingActivityStorage;
    }

    public static TrackingDataStorage getTrackingData() {
        return sTrackingDataStorage;
    }

    public static DeviceNumberStorage getDeviceNumber() {
        return sDeviceNumberStorage;
    }

    public static ProfileStorage getProfiles() {
        return sProfileStorage;
    }

    public static FormStorage getForms() {
        return sFormStorage;
    }

    public static DocumentStorage getDocuments() {
        return sDocumentStorage;
    }

    public static FlatCarStorage getFlatCars() {
        return sFlatCarStorage;
    }

    public static BinaryStorage getBinaries() {
        return sBinaryStorage;
    }

    public static VehicleOptionsStorage getVehicleOptions() {
        return sVehicleOptionsStorage;
    }

    public static EncryptedPictureStorage getEncryptedPictures() {
        return sEncryptedPictureStorage;
    }

    public static EventStorage getEvents() {
        return sEventStorage;
    }

    public static EntityStorageBase<DocumentGroup, Long, GenericDao<DocumentGroup, Long>> getDocumentGroups() {
        return sDocumentGroupStorage;
    }

    public static FlatCarSelectorGroupStorage getFlatCarSelectorGroups() {
        return sFlatCarSelectorGroupStorage;
    }

    public static MobileLocaleEntryStorage getTranslations() {
        return sMobileLocaleEntryStorage;
    }

    public static UserSessionStorage getUserSessions() {
        return sUserSessionStorage;
    }
}
