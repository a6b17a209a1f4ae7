/*
 * Turns the current location reading into tracking activities for one batch of active vehicles at
 * a time. Each processLocationData call stores the reading through the listener, fetches up to 50
 * active vehicles from a cursor kept in this object, and sorts them by their last tracking data
 * into vehicles at their destination, on the way, and due for an inactive report. Each group gets
 * tracking activities built from the same reading, written with the linked tracking data inside a
 * repository transaction. Both entry points are synchronized, so concurrent calls cannot move the
 * cursor at the same time.
 */
package com.renmeza.model_v2.location;

import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.entities.ActiveVehicle;
import com.renmeza.model_v2.entities.ActivityData;
import com.renmeza.model_v2.entities.ActivityType;
import com.renmeza.model_v2.entities.AdditionalActivityData;
import com.renmeza.model_v2.entities.InactiveActivityData;
import com.renmeza.model_v2.entities.InactiveActivityDataWrapper;
import com.renmeza.model_v2.entities.LocationData;
import com.renmeza.model_v2.entities.TrackingActivity;
import com.renmeza.model_v2.entities.TrackingData;
import com.renmeza.model_v2.entities.TrackingDataStatus;
import com.renmeza.model_v2.storage.Repository;
import com.google.gson.Gson;

import java.io.Closeable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class LocationDataCollector implements Closeable {

  /**
   * Batch size: at most this many active vehicles are handled per location reading.
   */
  private int mProcessableVehicleCount = 50;

  /**
   * Cursor passed to the batch query: the id of the last vehicle of the previous batch, 0 before
   * the first batch and after a wrap-around.
   */
  private int mLastProcessedVehicleId;

  private final LocationCollectionService.GpsLocationListener mLocationListener;

  LocationDataCollector(LocationCollectionService.GpsLocationListener locationListener) {
    mLocationListener = locationListener;
  }

  synchronized void processLocationData() {

    LocationData locationData = mLocationListener.saveCurrentLocation(true);
    // Without a stored location reading there is nothing to attach, so no vehicles are processed.
    if(locationData == null){
      return;
    }
    List<ActiveVehicle> vehicles = new ArrayList<>();

    do {
      try {
        vehicles = Repository.getActiveVehicles().getVehicleBatch(mProcessableVehicleCount, mLastProcessedVehicleId);
      } catch (SQLException e) {
        EventManager.logException(e);
        return;
      }

      // An empty batch at cursor 0 means there are no active vehicles to handle. An empty batch at
      // any other cursor resets it to 0 and the loop queries again, so at most two queries run;
      // for example at cursor 120 an empty batch sets the cursor to 0, and if that batch is empty
      // too the method returns.
      if (vehicles.size() <= 0) {
        if (mLastProcessedVehicleId == 0)
          return;

        mLastProcessedVehicleId = 0;
      }

    } while (vehicles.size() <= 0);

    // The next call continues from the last vehicle of this batch.
    mLastProcessedVehicleId = vehicles.get(vehicles.size() - 1).getId();

    processVehicleData(vehicles, locationData);
  }

  private synchronized void processVehicleData(List<ActiveVehicle> vehicles,
                                               LocationData locationData) {
    List<ActiveVehicle> inDestinationVehicles = new ArrayList<>();
    List<ActiveVehicle> onWayVehicles = new ArrayList<>();
    List<ActiveVehicle> nextDriveVehicles = new ArrayList<>();

    for (ActiveVehicle vehicle : vehicles) {

      TrackingData lastTrackingData;
      try {
        lastTrackingData = Repository.getTrackingData().getLastTrackingData(vehicle.getId());
      } catch (SQLException e) {
        EventManager.logException(e);
        continue;
      }

      // A JobInactive record that already has a location has been reported, so the vehicle is
      // skipped; processJobInactive sets that location, which is what stops repeat reports.
      if (lastTrackingData.getLocationDataId() > 0 && lastTrackingData.getType() == ActivityType.JobInactive) {
        continue;
      }

      // A JobActive record that already has a location counts as JobLocation; otherwise the stored
      // type decides. For example JobActive with location id 0 goes to the destination group and
      // JobActive with location id 7 to the on-the-way group. Types without a case below join no
      // group.
      ActivityType type = (lastTrackingData.getLocationDataId() > 0
          && lastTrackingData.getType() == ActivityType.JobActive)
          ? ActivityType.JobLocation
          : lastTrackingData.getType();

      switch (type) {
        case JobActive:
          inDestinationVehicles.add(vehicle);
          break;
        case JobLocation:
          onWayVehicles.add(vehicle);
          break;
        case JobInactive:
          nextDriveVehicles.add(vehicle);
          break;
      }
    }

    // Groups are handled in this order: destination, on the way, then inactive.
    if (Utils.isNotEmpty(inDestinationVehicles))
      processJobsActive(inDestinationVehicles, locationData);

    if (Utils.isNotEmpty(onWayVehicles))
      processJobsLocation(onWayVehicles, locationData);

    if (Utils.isNotEmpty(nextDriveVehicles))
      processJobsInactive(nextDriveVehicles, locationData);
  }

  private void processJobsActive(List<ActiveVehicle> vehicles, LocationData locationData) {
    for (ActiveVehicle vehicle : vehicles) {
      TrackingData trackingData;
      try {
        // The last tracking data is read again for each vehicle, and a failed read skips only that
        // vehicle.
        trackingData = Repository.getTrackingData().getLastTrackingData(vehicle.getId());
      } catch (SQLException e) {
        EventManager.logException(e);
        continue;
      }

      processJobActive(trackingData, locationData);
    }
  }

  private void processJobsInactive(List<ActiveVehicle> vehicles, LocationData locationData) {
    for (ActiveVehicle vehicle : vehicles) {
      TrackingData lastTrackingData;
      try {
        lastTrackingData = Repository.getTrackingData().getLastTrackingData(vehicle.getId());
      } catch (SQLException e) {
        EventManager.logException(e);
        continue;
      }

      processJobInactive(vehicle, lastTrackingData, locationData);
    }
  }

  private void processJobsLocation(List<ActiveVehicle> vehicles, LocationData locationData) {
    final int locationId = locationData.getId();
    final List<ActiveVehicle> locationVehicles = new ArrayList<>();
    List<String> trackingNumbers = new ArrayList<>();

    for (ActiveVehicle vehicle : vehicles) {
      // Vehicles without a tracking number cannot be reported and are skipped.
      if (Utils.isEmpty(vehicle.getTrackingNr())) continue;

      try {
        TrackingData trackingData = Repository.getTrackingData().getByLocationAndVehicleId(vehicle.getId(), locationId);
        // A vehicle that already has tracking data for this reading is skipped, so the same
        // reading is not recorded twice for it; a failed check skips it as well.
        if (trackingData != null) continue;
      } catch (SQLException e) {
        EventManager.logException(e);
        continue;
      }

      locationVehicles.add(vehicle);
      trackingNumbers.add(vehicle.getTrackingNr());
    }

    if (locationVehicles.isEmpty()) return;

    // One activity is shared by all remaining vehicles and carries all their tracking numbers.
    final TrackingActivity trackingActivity = generateTrackingActivity(ActivityType.JobLocation, trackingNumbers.toArray(new String[]{}), locationData);

    try {
      // The activity is added first so its id can be linked into each vehicle's new Pending
      // JobLocation row; the activity and the rows are written in one transaction.
      Repository.callInTransaction(new Callable<Void>() {
        @Override
        public Void call() throws SQLException {
          Repository.getTrackingActivities().add(trackingActivity);
          for (ActiveVehicle vehicle : locationVehicles) {
            int vehicleId = vehicle.getId();

            TrackingData trackingData = new TrackingData();
            trackingData.setTrackingDataStatus(TrackingDataStatus.Pending);
            trackingData.setType(ActivityType.JobLocation);
            trackingData.setActiveVehicleId(vehicleId);
            trackingData.setTrackingActivityId(trackingActivity.getId());
            trackingData.setLocationDataId(locationId);

            Repository.getTrackingData().add(trackingData);
          }
          return null;
        }
      });
    } catch (SQLException e) {
      EventManager.logException(e);
    }

  }

  /**
   * Records arrival for one vehicle: the activity keeps the tracking data's own type, has no
   * tracking numbers, and carries the user's name and mobile number as JSON activity data.
   */
  private void processJobActive(final TrackingData trackingData, LocationData locationData) {
    final TrackingActivity trackingActivity = generateTrackingActivity(trackingData.getType(), null, locationData);

    AdditionalActivityData additionalActivityData = new AdditionalActivityData();
    ActivityData activityData = new ActivityData();
    activityData.setDriverName(Global.getUserName());
    activityData.setDriverPhone(Global.getUserMobile());
    additionalActivityData.setActivityData(activityData);
    String json = new Gson().toJson(additionalActivityData);
    trackingActivity.setActivityData(json);

    try {
      // If the device number cannot be read, the error is logged and the activity is stored
      // without it.
      trackingActivity.setDeviceNo(Repository.getDeviceNumber().getDeviceNo().getDeviceNo());
    } catch (SQLException e) {
      EventManager.logException(e);
    }

    try {
      // The existing tracking data is updated, not replaced: it gets the new activity id and this
      // reading's location id and goes back to Pending, which makes later calls treat the vehicle
      // as on the way.
      Repository.callInTransaction(new Callable<Void>() {
        @Override
        public Void call() throws SQLException {
          Repository.getTrackingActivities().add(trackingActivity);
          trackingData.setTrackingActivityId(trackingActivity.getId());
          trackingData.setLocationDataId(locationData.getId());
          trackingData.setTrackingDataStatus(TrackingDataStatus.Pending);
          Repository.getTrackingData().update(trackingData);
          return null;
        }
      });
    } catch (SQLException e) {
      EventManager.logException(e);
    }
  }

  private void processJobInactive(final ActiveVehicle vehicle,
                                  final TrackingData lastTrackingData,
                                  LocationData locationData) {
    // Skip the vehicle while its job location is still being sent
    boolean isJobInConfirmProcess;
    try {
      isJobInConfirmProcess = Repository.getTrackingData().isJobLocationSending(vehicle.getId());
    } catch (SQLException e) {
      EventManager.logException(e);
      return;
    }

    if (isJobInConfirmProcess) return;

    // The activity names only this vehicle's tracking number.
    final TrackingActivity trackingActivity = generateTrackingActivity(ActivityType.JobInactive, new String[]{vehicle.getTrackingNr()}, locationData);

    // Only a cancelled vehicle gets activity data: a JSON wrapper whose data has cancelled set to
    // true.
    if (vehicle.getCancelled()) {
      InactiveActivityDataWrapper activityData = new InactiveActivityDataWrapper();
      InactiveActivityData data = new InactiveActivityData();
      data.setCancelled(true);
      activityData.setActivityData(data);
      trackingActivity.setActivityData(new Gson().toJson(activityData));
    }

    try {
      // Setting the location id on the last tracking data marks it as reported, so
      // processVehicleData skips the vehicle from then on; its status is left unchanged.
      Repository.callInTransaction(new Callable<Void>() {
        @Override
        public Void call() throws SQLException {
          Repository.getTrackingActivities().add(trackingActivity);
          lastTrackingData.setLocationDataId(locationData.getId());
          lastTrackingData.setTrackingActivityId(trackingActivity.getId());
          Repository.getTrackingData().update(lastTrackingData);
          return null;
        }
      });
    } catch (SQLException e) {
      EventManager.logException(e);
    }

  }

  @Override
  public void close() {
  }

  /**
   * Builds an unsaved activity from the reading's retrieval time, time zone, latitude and
   * longitude; tracking numbers are set only when given and non-empty, so a null array leaves them
   * unset.
   */
  private TrackingActivity generateTrackingActivity(ActivityType type,
                                                    String[] trackingNumbers,
                                                    LocationData locationData) {
    TrackingActivity trackingActivity = new TrackingActivity();
    trackingActivity.setTime(locationData.getRetrievalTime());
    trackingActivity.setTimeZone(locationData.getTimeZone());
    trackingActivity.setActivityType(type);

    if (Utils.isNotEmpty(trackingNumbers))
      trackingActivity.setTrackingNr(trackingNumbers);

    trackingActivity.setLatitude(locationData.getLatitude());
    trackingActivity.setLongitude(locationData.getLongitude());

    return trackingActivity;
  }
}
