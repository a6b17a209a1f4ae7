/*
 * Builds and migrates the app's SQLite schema through ORMLite, and hands out one DAO instance per
 * entity type. The constructor walks the entity-to-DAO class map, builds each DAO by reflection on
 * the helper's connection source, and stores it in the instance map that getDAO and both getDaoFor
 * overloads read. A GenericDao is built wherever the map holds null. onCreate creates a table for
 * every mapped entity plus an event-log index, while onUpgrade replays numbered raw-SQL and
 * TableUtils steps from the stored version up to DATABASE_VERSION. close empties the instance map,
 * so DAO lookups return null afterwards.
 */
package com.renmeza.model_v2.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalrorel.www.MoDel.Entities.Damage2;
import com.jalrorel.www.MoDel.Entities.DamageGroup2;
import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.jalrorel.www.MoDel.Entities.FlatCarPart2;
import com.jalrorel.www.MoDel.Entities.FlatCarRegion2;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.MobileLocaleEntry;
import com.jalrorel.www.MoDel.Entities.Profile2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.jalrorel.www.MoDel.Entities.VehicleOption2;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.entities.ActiveVehicle;
import com.renmeza.model_v2.entities.DeviceNumber;
import com.renmeza.model_v2.entities.DocumentGroup;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.Driver;
import com.renmeza.model_v2.entities.EventDetail;
import com.renmeza.model_v2.entities.FlatCarSelectorGroup;
import com.renmeza.model_v2.entities.LocationData;
import com.renmeza.model_v2.entities.TrackingActivity;
import com.renmeza.model_v2.entities.TrackingData;
import com.renmeza.model_v2.entities.UserSession;
import com.renmeza.model_v2.storage.daos.ActiveVehicleDao;
import com.renmeza.model_v2.storage.daos.BinaryDao;
import com.renmeza.model_v2.storage.daos.DeviceNumberDao;
import com.renmeza.model_v2.storage.daos.DocumentDao;
import com.renmeza.model_v2.storage.daos.DriverDao;
import com.renmeza.model_v2.storage.daos.EncryptedPictureDao;
import com.renmeza.model_v2.storage.daos.EventLogDao;
import com.renmeza.model_v2.storage.daos.FlatCarDao;
import com.renmeza.model_v2.storage.daos.FlatCarSelectorGroupDao;
import com.renmeza.model_v2.storage.daos.FormControlDao;
import com.renmeza.model_v2.storage.daos.FormDao;
import com.renmeza.model_v2.storage.daos.FormSectionDao;
import com.renmeza.model_v2.storage.daos.GenericDao;
import com.renmeza.model_v2.storage.daos.LocationDataDao;
import com.renmeza.model_v2.storage.daos.MobileLocaleEntryDao;
import com.renmeza.model_v2.storage.daos.ProfileDao;
import com.renmeza.model_v2.storage.daos.TrackingActivityDao;
import com.renmeza.model_v2.storage.daos.TrackingDataDao;
import com.renmeza.model_v2.storage.daos.UserSessionDao;
import com.renmeza.model_v2.storage.daos.VehicleDao;
import com.renmeza.model_v2.storage.daos.VehicleOptionsDao;
import com.renmeza.model_v2.storage.persisters.DateTimeOffsetPersister;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Configures the database structure using ORMLite.
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

  /**
   * Schema version handed to the open helper; when the stored version is lower, onUpgrade runs
   * with it as oldVersion. Raising this number needs a matching "oldVersion < N" step in
   * onUpgrade, because those steps are the only thing that brings an existing file up to date.
   */
  private static final int DATABASE_VERSION = 72;

  // Map entity type to its DAO instance.
  private final HashMap<Class<?>, Object> mEntityToDaoInstanceMap = new HashMap<Class<?>, Object>();

  /**
   * Built with an instance initializer block on an anonymous HashMap subclass. Keys are the entity
   * classes whose tables onCreate creates. Values are the DAO classes the constructor
   * instantiates. Being a HashMap, its iteration order, and so the order of table creation and DAO
   * construction, does not follow the order of the put calls.
   */
  private final HashMap<Class<?>, Class<?>> mEntityToDaoMap = new HashMap<Class<?>, Class<?>>() {
    {
      put(EventDetail.class, EventLogDao.class);
      put(Driver.class, DriverDao.class);
      put(UserSession.class, UserSessionDao.class);
      put(ActiveVehicle.class, ActiveVehicleDao.class);
      put(LocationData.class, LocationDataDao.class);
      put(TrackingActivity.class, TrackingActivityDao.class);
      put(TrackingData.class, TrackingDataDao.class);
      put(DeviceNumber.class, DeviceNumberDao.class);
      put(Vehicle2.class, VehicleDao.class);
      put(VehicleOption2.class, VehicleOptionsDao.class);
      put(Profile2.class, ProfileDao.class);
      put(Form2.class, FormDao.class);
      put(FormSection2.class, FormSectionDao.class);
      put(FormControl2.class, FormControlDao.class);
      put(DocumentModel.class, DocumentDao.class);
      put(FlatCarOverall2.class, FlatCarDao.class);
      // BinaryEntity and EncryptedPictureEntity are not imported, so they resolve to classes in
      // this same storage package.
      put(BinaryEntity.class, BinaryDao.class);
      put(EncryptedPictureEntity.class, EncryptedPictureDao.class);

      // these entities have no DAO class of their own and get a GenericDao.
      put(Damage2.class, null);
      put(DamageGroup2.class, null);
      put(FlatCarRegion2.class, null);
      put(FlatCarPart2.class, null);

      put(DocumentGroup.class, null);
      put(FlatCarSelectorGroup.class, FlatCarSelectorGroupDao.class);
      put(MobileLocaleEntry.class, MobileLocaleEntryDao.class);
    }
  };

  /**
   * Kept so that onUpgrade can open the default SharedPreferences, and returned as is by
   * getAppContext.
   */
  private final Context mContext;

  /**
   * DAO construction happens here rather than lazily, so every DAO exists before any caller asks
   * for one. Failures are logged and not rethrown, so a helper can be returned with only part of
   * its DAO map built.
   */
  public DatabaseHelper(Context context) {
    // The path from Global is passed as the database name, with no cursor factory.
    super(context, Global.getDbPath(context), null, DATABASE_VERSION);
    this.mContext = context;

    try {
      for (Map.Entry<Class<?>, Class<?>> classMap : mEntityToDaoMap.entrySet()) {
        Class<?> entityClass = classMap.getKey();
        Class<?> daoClass = classMap.getValue();
        // The cast only reshapes GenericDao's raw class object into a generic Class type; it has
        // no runtime effect, and it is recomputed on each pass of the loop.
        @SuppressWarnings("unchecked")
        Class<GenericDao<?, ?>> defaultDao = (Class<GenericDao<?, ?>>) ((Class<?>) GenericDao.class);
        if (daoClass == null) {
          daoClass = defaultDao;
        }

        // getConstructor finds only a public constructor taking (ConnectionSource, Class), so
        // every mapped DAO class, GenericDao included, must declare exactly that. Example: the
        // Form2 entry calls new FormDao(connectionSource, Form2.class).
        Object o = daoClass.getConstructor(ConnectionSource.class, Class.class)
            .newInstance(getConnectionSource(), entityClass);
        mEntityToDaoInstanceMap.put(entityClass, o);
      }

      // Runs only when every DAO was built; an exception inside the loop jumps straight to the
      // catch block, which skips this registration.
      registerDataPersisters();
    } catch (Exception ex) {
      // The path is read from Global again so the fatal log shows which database file failed.
      String message = "Failed to initialize DatabaseHelper, DB Path=" + Global.getDbPath(context);

      EventManager.logException(ex, EventLevel.Fatal, message);
    }
  }

  private void registerDataPersisters() {
    // ORMLite's DataPersisterManager keeps persisters in static state, so this registration is
    // process-wide and not tied to this helper instance.
    DataPersisterManager.registerDataPersisters(DateTimeOffsetPersister.getSingleton());
  }

  @Override
  public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

    try {
      // The open helper calls this only when the database file has no schema yet. Every entity is
      // created directly in its current shape, so none of the onUpgrade steps are needed.
      Log.i(DatabaseHelper.class.getName(), "onCreate");

      // Iterates over the keys only, so entities with a null DAO mapping still get their tables.
      for (Class<?> classToExport : mEntityToDaoMap.keySet()) {
        TableUtils.createTable(connectionSource, classToExport);
      }

      // The event table must already exist, which is why the index follows the loop. The index
      // name and columns match the one made by upgrade step 48, so new and upgraded databases
      // carry the same index.
      EventLogDao eventDao = (EventLogDao) Repository.getEvents().getDao();

      eventDao.executeRaw("CREATE INDEX `tEventLog_Hash_Time_idx` ON `tEventLog` ( `Hash`, `Time` );");
    } catch (SQLException e) {
      EventManager.logException(e, EventLevel.Fatal, null);

      Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
      // Rethrowing makes the open fail instead of leaving a database with half-created tables. The
      // Android open helper runs onCreate inside a transaction, so the throw rolls that
      // transaction back.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    if (oldVersion < 48) {
      EventLogDao eventDao = (EventLogDao) Repository.getEvents().getDao();

      try {
        // SQLite's ALTER TABLE ADD COLUMN gives rows that already exist the column default. Here
        // Hash starts as NULL and DuplicatesCount starts as 0.
        eventDao.executeRaw("ALTER TABLE `tEventLog` ADD COLUMN Hash VARCHAR;");
        eventDao.executeRaw("ALTER TABLE `tEventLog` ADD COLUMN DuplicatesCount INTEGER DEFAULT 0;");
        eventDao.executeRaw("CREATE INDEX `tEventLog_Hash_Time_idx` ON `tEventLog` ( `Hash`, `Time` );");

        // The flag is written with commit(), which writes synchronously, so it is stored before
        // the upgrade goes on.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("Remove event duplicates", true);
        editor.commit();
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add columns to table tEventLog", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 49) {
      // executeRaw sends the SQL text as is, so the DAO is only the channel for the statement. The
      // table named in the string decides what changes.
      ProfileDao profileDao = (ProfileDao) Repository.getProfiles().getDao();

      try {
        profileDao.executeRaw("ALTER TABLE `tProfile2` ADD COLUMN ImmediatelyUpload SMALLINT;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add columns to table tProfile2", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 50) {
      VehicleDao vehicleDao = (VehicleDao) Repository.getVehicles().getDao();

      try {
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN CollectionName VARCHAR;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN DriverFullName VARCHAR;");

        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN CollectionEmail VARCHAR;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN DefaultCCEmail VARCHAR;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN IncubatorVehicleNotes VARCHAR;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN CollectionFullName VARCHAR;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN DriverEmail VARCHAR;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN CollectionTelephone VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add columns to table tVehicle2", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 51) {
      VehicleDao vehicleDao = (VehicleDao) Repository.getVehicles().getDao();

      try {
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN VehicleSource VARCHAR;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN CollectionAddress VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add columns to table tVehicle2 while upgrading to DB version 51",
            e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 52) {
      ProfileDao profileDao = (ProfileDao) Repository.getProfiles().getDao();

      try {
        profileDao.executeRaw("ALTER TABLE `tProfile2` ADD COLUMN ProfileSource VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add columns to table tProfile2 while upgrading to DB version 52",
            e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 53) {
      VehicleDao vehicleDao = (VehicleDao) Repository.getVehicles().getDao();

      try {
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN CollectionPostcode VARCHAR;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN CollectionAddress2 VARCHAR;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN CollectionTown VARCHAR;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN CollectionCounty VARCHAR;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN DeliveryFullName VARCHAR;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN IsReturnVehicle SMALLINT;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add columns to table tVehicle2 while upgrading to DB version 53",
            e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 54) {
      VehicleDao vehicleDao = (VehicleDao) Repository.getVehicles().getDao();

      try {
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN DateRequired VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add columns to table tVehicle2 while upgrading to DB version 54",
            e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 55) {
      FlatCarDao flatCarDao = (FlatCarDao) Repository.getFlatCars().getDao();

      try {
        flatCarDao.executeRaw("ALTER TABLE `tFlatCarOverall2` ADD COLUMN ImageHash VARCHAR;");
        flatCarDao.executeRaw("ALTER TABLE `tFlatCarOverall2` ADD COLUMN MaskHash VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add columns to table tFlatCarOverall2 while upgrading to DB version 55", e);
        throw new RuntimeException(e);
      }

      // FlatCarRegion2 is mapped to null, so the DAO obtained through HelperFactory's helper is a
      // plain GenericDao; executeRaw needs nothing more.
      GenericDao<FlatCarRegion2, ?> flatCarRegionDao = HelperFactory.getHelper().getDaoFor(FlatCarRegion2.class);

      try {
        flatCarRegionDao.executeRaw("ALTER TABLE `tFlatCarRegion2` ADD COLUMN ImageHash VARCHAR;");
        flatCarRegionDao.executeRaw("ALTER TABLE `tFlatCarRegion2` ADD COLUMN MaskHash VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add columns to table tFlatCarRegion2 while upgrading to DB version 55", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 56) {
      FlatCarDao flatCarDao = (FlatCarDao) Repository.getFlatCars().getDao();

      try {
        flatCarDao.executeRaw("ALTER TABLE `tFlatCarOverall2` ADD COLUMN ImageHashKey VARCHAR;");
        flatCarDao.executeRaw("ALTER TABLE `tFlatCarOverall2` ADD COLUMN MaskHashKey VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add columns to table tFlatCarOverall2 while upgrading to DB version 56", e);
        throw new RuntimeException(e);
      }

      GenericDao<FlatCarRegion2, ?> flatCarRegionDao = HelperFactory.getHelper().getDaoFor(FlatCarRegion2.class);

      try {
        flatCarRegionDao.executeRaw("ALTER TABLE `tFlatCarRegion2` ADD COLUMN ImageHashKey VARCHAR;");
        flatCarRegionDao.executeRaw("ALTER TABLE `tFlatCarRegion2` ADD COLUMN MaskHashKey VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add columns to table tFlatCarRegion2 while upgrading to DB version 56", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 57) {
      VehicleDao vehicleDao = (VehicleDao) Repository.getVehicles().getDao();

      try {
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN LocationTracking SMALLINT;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN LocationToken VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add columns to table tVehicle2 while upgrading to DB version 57",
            e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 58) {
      DriverDao driverDao = (DriverDao) Repository.getDrivers().getDao();

      try {
        driverDao.executeRaw("ALTER TABLE `tDriver` ADD COLUMN Telephone VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add columns to table tVehicle2 while upgrading to DB version 58",
            e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 59) {
      try {
        // Each table is created from the entity's current field set. Later steps that alter these
        // tables must skip databases that got them here, or the ALTER would fail on a column that
        // already exists.
        TableUtils.createTable(connectionSource, ActiveVehicle.class);
        TableUtils.createTable(connectionSource, LocationData.class);
        TableUtils.createTable(connectionSource, TrackingActivity.class);
        TableUtils.createTable(connectionSource, TrackingData.class);
        TableUtils.createTable(connectionSource, DeviceNumber.class);
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't create ActiveVehicle, LocationData, TrackingActivity, TrackingData, DeviceNumber tables while upgrading to DB version 59",
            e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 60) {
      DocumentDao documentDao = (DocumentDao) Repository.getDocuments().getDao();

      try {
        documentDao.executeRaw("ALTER TABLE `tDocument` ADD COLUMN UserPhone VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add column UserPhone to table tDocument while upgrading to DB version 60", e);
        throw new RuntimeException(e);
      }
    }

    // Step 59 creates tActiveVehicle from the entity, Cancelled and IsBroken included.
    if (oldVersion >= 59 && oldVersion < 61) {
      // Example: oldVersion 60 runs this ALTER. oldVersion 58 skips it, because step 59 has just
      // built the table with the column included, and a duplicate ADD COLUMN would throw and abort
      // the whole upgrade.
      ActiveVehicleDao activeVehicleDao = (ActiveVehicleDao) Repository.getActiveVehicles().getDao();

      try {
        activeVehicleDao.executeRaw("ALTER TABLE `tActiveVehicle` ADD COLUMN Cancelled SMALLINT;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add column Cancelled to table tActiveVehicle while upgrading to DB version 61", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 62) {
      FlatCarDao flatCarDao = (FlatCarDao) Repository.getFlatCars().getDao();

      try {
        flatCarDao.executeRaw("ALTER TABLE `tFlatCarOverall2` ADD COLUMN Type VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add column Type to table tFlatCarOverall2 while upgrading to DB version 62", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 63) {
      try {
        // Same pattern as step 59: the table comes straight from the entity definition, so no
        // column steps are needed for it afterwards.
        TableUtils.createTable(connectionSource, FlatCarSelectorGroup.class);
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't create tFlatCarSelectorGroup table while upgrading to DB version 63", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 64) {
      VehicleDao vehicleDao = (VehicleDao) Repository.getVehicles().getDao();

      try {
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN SpecialNotes VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add column SpecialNotes to table tVehicle2 while upgrading to DB version 64", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 65) {
      VehicleDao vehicleDao = (VehicleDao) Repository.getVehicles().getDao();

      try {
        vehicleDao.executeRaw("ALTER TABLE `tForm2` ADD COLUMN VersionCode INTEGER;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add column VersionCode to table tForm2 while upgrading to DB version 65", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 66) {
      try {
        TableUtils.createTable(connectionSource, MobileLocaleEntry.class);
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't create `tMobileLocaleEntry` table while upgrading to DB version 66", e);
        throw new RuntimeException(e);
      }

      try {
        // Damage2 is mapped to null, so this goes through a GenericDao obtained from the helper
        // that HelperFactory returns.
        HelperFactory.getHelper().getDaoFor(Damage2.class)
            .executeRaw("ALTER TABLE `tDamage2` ADD COLUMN TranslationKey VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add column TranslationKey to table tDamage2 while upgrading to DB version 66", e);
        throw new RuntimeException(e);
      }

      FlatCarDao flatCarDao = (FlatCarDao) Repository.getFlatCars().getDao();

      try {
        flatCarDao.executeRaw("ALTER TABLE `tFlatCarOverall2` ADD COLUMN TranslationKey VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add column TranslationKey to table tFlatCarOverall2 while upgrading to DB version 66", e);
        throw new RuntimeException(e);
      }

      try {
        // The statement names tFlatCarRegion2 explicitly, so the table it changes comes from the
        // SQL string, not from the DAO it is sent through.
        flatCarDao.executeRaw("ALTER TABLE `tFlatCarRegion2` ADD COLUMN TranslationKey VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add column TranslationKey to table tFlatCarRegion2 while upgrading to DB version 66", e);
        throw new RuntimeException(e);
      }

      try {
        flatCarDao.executeRaw("ALTER TABLE `tFlatCarPart2` ADD COLUMN TranslationKey VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't add column TranslationKey to table tFlatCarPart2 while upgrading to DB version 66", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 67) {
      VehicleDao vehicleDao = (VehicleDao) Repository.getVehicles().getDao();

      try {
        // With DEFAULT 0, rows already in tVehicle2 read 0 for both new columns instead of NULL.
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN CopyDamages INTEGER DEFAULT 0;");
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN SkipFlatCar INTEGER DEFAULT 0;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add columns to table tVehicle2", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 68) {
      VehicleDao vehicleDao = (VehicleDao) Repository.getVehicles().getDao();

      try {
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN CopyData INTEGER DEFAULT 0;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add CopyData column to table tVehicle2", e);
        throw new RuntimeException(e);
      }

      try {
        // FormControl2 has a dedicated FormControlDao in the map, but getDaoFor returns it typed
        // only as GenericDao, which is enough for executeRaw.
        GenericDao<FormControl2, ?> formControl2Dao = HelperFactory.getHelper().getDaoFor(FormControl2.class);

        formControl2Dao.executeRaw("ALTER TABLE `tFormControl2` ADD COLUMN AllowCopy SMALLINT;");

        formControl2Dao.executeRaw("ALTER TABLE `tFormControl2` ADD COLUMN ControlLink VARCHAR;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add columns to tFormControl2", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 69) {
      VehicleDao vehicleDao = (VehicleDao) Repository.getVehicles().getDao();

      try {
        vehicleDao.executeRaw("ALTER TABLE `tVehicle2` ADD COLUMN DefaultFormEnabled SMALLINT;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add DefaultFormEnabled column to table tVehicle2", e);
        throw new RuntimeException(e);
      }

      FormDao formDao = (FormDao) Repository.getForms().getDao();

      try {
        formDao.executeRaw("ALTER TABLE `tForm2` ADD COLUMN DefaultForm SMALLINT;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(), "Can't add column DefaultForm to table tForm2", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 70) {
      try {
        TableUtils.createTable(connectionSource, UserSession.class);
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't create UserSession table while upgrading to DB version 59", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 71) {
      try {
        FormDao formDao = (FormDao) Repository.getForms().getDao();

        // SQLite fills existing tForm2 rows with 0 for IsFinal and -1 for FormOrder from these
        // defaults.
        formDao.executeRaw("ALTER TABLE `tForm2` ADD COLUMN IsFinal SMALLINT DEFAULT 0;");
        formDao.executeRaw("ALTER TABLE `tForm2` ADD COLUMN FormOrder INTEGER DEFAULT -1;");

        ProfileDao profileDao = (ProfileDao) Repository.getProfiles().getDao();

        profileDao.executeRaw("ALTER TABLE `tProfile2` ADD COLUMN SendJobActive SMALLINT;");

        ActiveVehicleDao activeVehicleDao = (ActiveVehicleDao) Repository.getActiveVehicles().getDao();

        // Same guard as step 61: a database below 59 had tActiveVehicle created in step 59 earlier
        // in this same run, so it skips this ALTER. Example: oldVersion 65 adds IsBroken, and
        // oldVersion 50 does not.
        if (oldVersion >= 59) activeVehicleDao.executeRaw("ALTER TABLE `tActiveVehicle` ADD COLUMN IsBroken SMALLINT;");
      } catch (SQLException e) {
        e.printStackTrace();
        Log.e(DatabaseHelper.class.getName(),
            "Can't create UserSession table while upgrading to DB version 71", e);
        throw new RuntimeException(e);
      }
    }

    if (oldVersion < 72) {
      try {
        // Re-sets any NULL IsFinal or FormOrder to 0 and -1, the same values the step-71 defaults
        // give. After this, code that reads these columns finds a value in every row.
        FormDao formDao = (FormDao) Repository.getForms().getDao();

        formDao.executeRaw("UPDATE `tForm2` SET IsFinal = 0 WHERE IsFinal IS NULL;");
        formDao.executeRaw("UPDATE `tForm2` SET FormOrder = -1 WHERE FormOrder IS NULL;");
      } catch (SQLException e) {
        e.printStackTrace();

        Log.e(DatabaseHelper.class.getName(),
            "Can't update tForm2 table while upgrading to DB version 72", e);
        throw new RuntimeException(e);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public <T extends GenericDao<?, ?>> T getDAO(Class<T> daoClass) {
    // Linear scan that compares DAO classes by identity. Example: getDAO(FormDao.class) matches
    // the Form2 entry and returns that instance. GenericDao.class never matches, because the map
    // holds null for those entities. An unmapped class also falls through to null.
    for (Map.Entry<Class<?>, Class<?>> entry : mEntityToDaoMap.entrySet()) {
      if (daoClass == entry.getValue()) {
        return (T) mEntityToDaoInstanceMap.get(entry.getKey());
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public <TEntity> GenericDao<TEntity, ?> getDaoFor(Class<TEntity> entityClass) {
    // Direct lookup by entity class. Returns null for an unmapped entity, for one whose DAO the
    // constructor failed to build, and for every entity after close.
    return (GenericDao<TEntity, ?>) mEntityToDaoInstanceMap.get(entityClass);
  }

  @SuppressWarnings("unchecked")
  public <TEntity, TDao extends GenericDao<TEntity, ?>> TDao getDaoFor(Class<TEntity> entityClass, Class<TDao> daoClass) {
    return (TDao) getDaoFor(entityClass);
  }

  @Override
  public void close() {
    super.close();

    // Cleared after super.close so that getDaoFor and getDAO return null instead of DAOs bound to
    // the closed connection source.
    mEntityToDaoInstanceMap.clear();
  }

  /**
   * Returns the context given to the constructor, unchanged.
   */
  public Context getAppContext() {
    return mContext;
  }
}
