/*
 * Drives the home screen where a user adds a vehicle by registration number and pin code, browses
 * the saved vehicles as cards, and activates or submits their jobs. Adding a vehicle runs in
 * stages: GetVehicleAsync fetches it, a confirmation dialog saves it, and LoadProfileAsync loads
 * translations and the profile with a cancellable progress dialog. The cards are rebuilt by
 * UpdateVehiclesTask from the repository and the entity cache, and each card's status icon comes
 * from its documents' submit statuses. Local broadcasts (vehicle removed, document status changed,
 * app update, GeoComms) refresh cards or start activation. Job activation checks location
 * permission and GPS across several callbacks, so the vehicle id and flow flags are kept in fields
 * until the last callback runs.
 */
package com.renmeza.model_v2;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.Profile2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.GoogleAnalytics.AnalyticEvents;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.RouteConfiguration;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.common.VehicleCardStatusIcon;
import com.renmeza.model_v2.common.VehicleUtils;
import com.renmeza.model_v2.controls.dialogs.AlertDialogFragment;
import com.renmeza.model_v2.controls.dialogs.AppUpdateDialogFragment;
import com.renmeza.model_v2.controls.dialogs.EnableGpsDialogFragment;
import com.renmeza.model_v2.controls.dialogs.JobActivationDialogFragment;
import com.renmeza.model_v2.controls.dialogs.PinCodeConfirmationDialogFragment;
import com.renmeza.model_v2.controls.dialogs.ProgressDialogFragment;
import com.renmeza.model_v2.controls.dialogs.RemoveVehicleDialogFragment;
import com.renmeza.model_v2.controls.dialogs.SubmitConfirmationDialogFragment;
import com.renmeza.model_v2.controls.dialogs.PopupDialogFragment;
import com.renmeza.model_v2.controls.dialogs.VehicleConfirmationDialogFragment;
import com.renmeza.model_v2.controls.dialogs.VehicleDetailsDialogFragment;
import com.renmeza.model_v2.controls.dialogs.VehicleUpdateConfirmationDialogFragment;
import com.renmeza.model_v2.entities.ActiveVehicle;
import com.renmeza.model_v2.entities.ActivityType;
import com.renmeza.model_v2.entities.DocumentGroup;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.entities.TrackingData;
import com.renmeza.model_v2.entities.TrackingDataStatus;
import com.renmeza.model_v2.loaders.ProfileLoader;
import com.renmeza.model_v2.loaders.TranslationsLoader;
import com.renmeza.model_v2.loaders.VehicleLoader;
import com.renmeza.model_v2.location.LocationCollectionService;
import com.renmeza.model_v2.storage.HelperFactory;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.storage.VehicleDataRemove;
import com.renmeza.model_v2.tasks.AsyncRoutingUpdateTask;
import com.renmeza.model_v2.tasks.PeriodicRoutine;
import com.renmeza.model_v2.tasks.SendSubmissionTask;
import com.renmeza.model_v2.tasks.TaskBase;
import com.renmeza.model_v2.tasks.TaskService;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.ksoap2.SoapFault;

public class MainActivity extends FragmentActivity implements PinCodeConfirmationDialogFragment.IPinCodeConfirmationListener,
																VehicleConfirmationDialogFragment.IVehicleConfirmationListener,
																VehicleUpdateConfirmationDialogFragment.IVehicleUpdateConfirmationListener,
																VehicleDetailsDialogFragment.IVehicleDetailsListener,
																RemoveVehicleDialogFragment.IRemoveVehicleListener,
																SubmitConfirmationDialogFragment.IConfirmationListener,
																ProgressDialogFragment.IOnProgessDialogCancelListener, VehicleCardAdapter.IVehicleCardSelectedListener,
																JobActivationDialogFragment.IJobActivationListener, EnableGpsDialogFragment.IGpsProviderListener,
																AppUpdateDialogFragment.IAppUpdateConfirmationListener {

	/**
	 * Bundle key for the user name, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String USERNAME = "user_name";
	/**
	 * Boolean intent extra; when it is true, onCreate finishes the activity before any receiver,
	 * layout or routine is set up.
	 */
	public static final String ACTION_EXIT = "EXIT";

	/**
	 * Request code for the fine-location permission request, matched in
	 * onRequestPermissionsResult.
	 */
	public final static int LOCATION_PERMISSSION_CODE = 10;
	/**
	 * Request code for the location settings screen, matched in onActivityResult to retry
	 * activation after the user returns.
	 */
	public final static int ENABLE_GPS_INTENT_CODE = 20;

	/**
	 * Set at the very start of onCreate, so it holds the most recently created instance;
	 * getContext and the nested tasks use it to reach the fragment manager and the activity's
	 * methods.
	 */
	private static MainActivity sActivityInstance;

	/**
	 * Captured from the input fields by getVehicle before GetVehicleAsync is queued; the task
	 * reads them on its background thread.
	 */
	public String mRegNo;
	public String mPinCode;

	/**
	 * Set to true when loading fails for a reason other than a business fault, and reset in
	 * GetVehicleAsync.onPreExecute; while true, the internet-error layout is shown instead of the
	 * text error.
	 */
	boolean mShowDiagnosticLink;

	/**
	 * True when the current activation came from the GeoComms send-job flow rather than from the
	 * activation dialog; together with mActivationVehicleFinal it decides whether activation goes
	 * ahead without GPS.
	 */
	private boolean mIsSendJobsActive;
	/**
	 * Set by the GeoComms receiver: true when the received form is final, false when it starts a
	 * new activation.
	 */
	private boolean mActivationVehicleFinal;
	/**
	 * Vehicle awaiting activation; kept in a field because the permission result, GPS dialog and
	 * settings result arrive later without a vehicle id.
	 */
	private long mActivationVehicle;

	/**
	 * Returns the static instance, which is null until the first onCreate has run.
	 */
	public static Context getContext() {
		return sActivityInstance;
	}

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	private EditText mRegNoET;
	private EditText mPinCodeET;
	private ImageButton mGetVehicleBTN;
	private ProgressBar mGetVehiclePB;
	private TextView mGetVehicleErrorTV;
	private LinearLayout mErrorLL;
	private LinearLayout mInternetErorrLL;
	private LinearLayout mInfoBarLL;

	private InputMethodManager mInputMethodManager;

	/**
	 * Rebuilt on a background thread by updateVehicles, then sorted and pushed into the card
	 * adapter in UpdateVehiclesTask.onPostExecute.
	 */
	private List<VehicleDescription> mVehicleDescriptions;
	private VehicleCardAdapter mVehicleCardAdapter;
	private TextView mAppVersionTV;
	private ImageView mUpdateAvailableAppIV;
	private PopupDialogFragment mSupportInfoDialog;

	/**
	 * True only between onResume and onPause; receivers and UpdateVehiclesTask check it so they do
	 * not queue refreshes or show dialogs while the screen is not in front.
	 */
	private boolean mIsActivityActive = false;

	/**
	 * Set when the profile progress dialog is cancelled, polled by the loaders through a Callable,
	 * and reset in LoadProfileAsync.onPostExecute.
	 */
	private Boolean mIsCancelProfileLoad = false;
	/**
	 * The vehicle details dialog kept from onRemoveVehicleClicked, so removeVehicleConfirmed can
	 * close it together with the confirmation dialog.
	 */
	private DialogInterface mRemoveVehicleDialog;
	/**
	 * This receiver listens to a broadcast event from the vehicle removal process
	 */
	private BroadcastReceiver mVehicleRemovedEventReceiver = new BroadcastReceiver() {

		// Reacts only while the activity is in front: it drops the details dialog if its vehicle
		// is gone and queues a full card rebuild on the primary queue.
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mIsActivityActive) {
				closeVehicleDetailsIfRemoved();
				TaskService.addTask(new UpdateVehiclesTask(), TaskService.QUEUE_PRIMARY);
			}
		}
	};

	private BroadcastReceiver mAppUpdateEventListener = new BroadcastReceiver() {

		// Shows the update icon; the receiver is registered only between onStart and onStop.
		@Override
		public void onReceive(Context context, Intent intent) {
			mUpdateAvailableAppIV.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * This receiver listens to a broadcast event from the document status change
	 */
	private BroadcastReceiver mDocumentStatusEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any status change ends the wait dialog opened by onDialogConfirmed under this tag.
			dismissProgressDialogByTag("mWaitFirstReceivedDocStatus");
			long documentId = intent.getLongExtra("document_id", 0);

			// Looks in the entity cache first and falls back to the database; if neither holds the
			// document, no card changes.
			DocumentModel document = null;
			try {
				document = EntityCache.getInstance().getDocument(documentId);
				if (document == null) {
					document = Repository.getDocuments().get(documentId);
				}
				if (document  == null) {
					return;
				}

				// Only the card of the vehicle that owns the document is recomputed, and the
				// adapter is told to redraw; the list is not reloaded.
				VehicleDescription vehicleCardView = mVehicleCardAdapter.getVehicleById(document.getVehicleId());
				if (vehicleCardView != null) {
					setVehicleCardState(vehicleCardView);
					mVehicleCardAdapter.notifyDataSetChanged();
				}
			} catch (SQLException e) {
				EventManager.logException(e);
			}

		}
	};

	/**
	 * This receiver is registered in onCreate and unregistered in onDestroy, so it keeps reacting
	 * while the activity is stopped.
	 */
	private BroadcastReceiver mGeoCommsEventReceiver = new BroadcastReceiver() {

		// Each missing extra reads as 0.
		@Override
		public void onReceive(Context context, Intent intent) {
			long vehicleId = intent.getLongExtra("vehicle_id", 0);
			long formId = intent.getLongExtra("FORM_ID", 0);
			long profileId = intent.getLongExtra("PROFILE_ID", 0);


			mActivationVehicle = vehicleId;

			Form2 form = EntityCache.getInstance().getForm(formId);


			mActivationVehicle = vehicleId;

			Profile2 profile = null;
			try {
				profile = Repository.getProfiles().get(profileId);
			} catch (SQLException e) {
				EventManager.logException(e);
			}

			// All work below is gated by the profile's send-job setting; when it is off, nothing
			// is activated or deactivated.
			if (profile.getSendJobActive()) {

				mIsSendJobsActive = true;

				boolean isFinalForm = form.getIsFinal();

				ActiveVehicle alreadyActiveVehicle = null;
				try {
					alreadyActiveVehicle = Repository.getActiveVehicles().getByVehicleIdAllStatuses(vehicleId);
				} catch (SQLException e) {
					EventManager.logException(e);
				}

				// A final form ends the job only when the vehicle has an active record that is not
				// marked removed. A non-final form starts activation only when no active record
				// exists in any status. Any other combination does nothing.
				if (isFinalForm && alreadyActiveVehicle != null && !alreadyActiveVehicle.getRemoved()) {

					mActivationVehicleFinal = true;

					VehicleUtils.setJobInactive(MainActivity.getContext(), vehicleId, true, false);

				} else if (alreadyActiveVehicle == null && !isFinalForm) {

					mActivationVehicleFinal = false;

					// Passing a null dialog takes the same path as the activation dialog, and
					// onJobActivationConfirmed reads the null as the send-job flow.
					onJobActivationConfirmed(null, vehicleId);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so getContext already returns this activity during
		// creation.
		sActivityInstance = this;

		super.onCreate(savedInstanceState);
		// check if activity should exit
		Intent intent = getIntent();

		// An exit request skips all setup, so no receiver is registered and no periodic routine is
		// started for an activity that is finishing.
		boolean exit = intent.getBooleanExtra(ACTION_EXIT, false);
		if (exit)
		{
			this.finish();
			return;
		}


		// Started on every create and stopped in onDestroy through stopPeriodicRoutine.
		PeriodicRoutine.addSendEventsRoutine(this);
		// Registered once per create, paired with onDestroy, so it also hears broadcasts while stopped.
		LocalBroadcastManager.getInstance(this).registerReceiver(mGeoCommsEventReceiver, new IntentFilter("GEOCOMMS_CHANGED"));

		setContentView(R.layout.home);

		// Cached for checkVehicleCards, which shows or hides the keyboard depending on whether any
		// vehicle exists.
		mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		GridView vehicleCardsGridView = (GridView) findViewById(R.id.vehicleCardsGridView);
		mVehicleDescriptions = new ArrayList<VehicleDescription>();
		mVehicleCardAdapter = new VehicleCardAdapter(this, R.id.vehicleCard, mVehicleDescriptions);
		vehicleCardsGridView.setAdapter(mVehicleCardAdapter);

		// The home-as-up button serves as the drawer toggle; onOptionsItemSelected passes its
		// clicks to mDrawerToggle.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.action_bar_layout);

		String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_deliveries_items);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		ListView drawerListLV = (ListView) findViewById(R.id.left_drawer);

		final ArrayAdapter arrayAdapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, navMenuTitles);

		drawerListLV.setAdapter(arrayAdapter);
		// The toggle links the drawer to the app icon; its state is synced in onPostCreate and
		// configuration changes are forwarded to it.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		drawerListLV.setOnItemClickListener(new DrawerItemClickListener(this));

		mInternetErorrLL = (LinearLayout) findViewById(R.id.internet_connection_errorLL);
		mInfoBarLL = (LinearLayout) findViewById(R.id.infoBar_layout);

		mErrorLL = (LinearLayout) findViewById(R.id.error_layout);
		mRegNoET = (EditText) findViewById(R.id.regNoET);
		// Suggestions are turned off because registration numbers are not dictionary words.
		mRegNoET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mPinCodeET = (EditText) findViewById(R.id.pinCodeET);
		mGetVehiclePB = (ProgressBar) findViewById(R.id.getVehiclePB);

		mGetVehicleErrorTV = (TextView) findViewById(R.id.errorTV);
		TextView diagnosticLinkTV = (TextView) findViewById(R.id.diagnosticLinkTV);
		// Adds underlining to the existing paint flags so the diagnostic text looks like a link.
		diagnosticLinkTV.setPaintFlags(diagnosticLinkTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		TextView userNameTextView = (TextView) findViewById(R.id.userNameTV);
		TextView telephoneTV = (TextView) findViewById(R.id.telephoneTV);
		TextView menuTitleTv = (TextView) findViewById(R.id.menuTitleTV);
		menuTitleTv.setText(R.string.modelCamelCase);
		mAppVersionTV = (TextView) findViewById(R.id.appVersionTV);
		mUpdateAvailableAppIV = (ImageView) findViewById(R.id.updateAvailableAppIV);

		// On recreation the saved user name overwrites the Global value before it is displayed.
		if (savedInstanceState != null) {
			Global.setUserName(savedInstanceState.getString(USERNAME));
		}

		userNameTextView.setText(Global.getUserName());
		// The telephone line is hidden instead of shown blank when no mobile number is known.
		if (!Utils.isEmpty(Global.getUserMobile())) {
			telephoneTV.setText(Global.getUserMobile());
		} else {
			telephoneTV.setVisibility(View.GONE);
		}

		mGetVehicleBTN = (ImageButton) findViewById(R.id.submit);
		mRegNoET.requestFocus();
		// The button and the keyboard's Enter or Done action both go through getVehicle, so
		// validation is done in one place.
		mGetVehicleBTN.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				getVehicle();
			}
		});

		mPinCodeET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts a hardware Enter on key down or the IME Done action; returning true
				// consumes the event, and returning false leaves other actions to the default
				// handling.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) ||
						(actionId == EditorInfo.IME_ACTION_DONE)) {
					getVehicle();
					return true;
				} else {
					return false;
				}
			}
		});

	}

	/**
	 * Hides the keyboard, clears old errors, checks that both fields are filled and queues the
	 * fetch; an empty field shows an inline error and queues nothing.
	 */
	private void getVehicle() {
		// hide keyboard after click on button
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}


		mErrorLL.setVisibility(View.GONE);
		mInternetErorrLL.setVisibility(View.GONE);

		// Fields are checked after trimming, so a field holding only spaces counts as empty.
		if (isEmpty(mRegNoET) || isEmpty(mPinCodeET)) {
			mGetVehicleErrorTV.setText(R.string.please_fill_all_fields);
			mErrorLL.setVisibility(View.VISIBLE);
			return;
		}

		// The stored values are not trimmed; for example " AB12 " passes the check and is sent
		// with its spaces.
		mRegNo = mRegNoET.getText().toString();
		mPinCode = mPinCodeET.getText().toString();


		TaskService.addTask(new GetVehicleAsync(), TaskService.QUEUE_PRIMARY);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the user name across recreation; onCreate restores it from this key.
		outState.putString(USERNAME, Global.getUserName());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAppUpdateConfirmed(Dialog dialog) {
		// Builds the store link by appending the package name to Global.MARKET_URL.
		String appLinkPlayStore = String.format("%s%s", Global.MARKET_URL, "com.renmeza.model_v2");
		Intent storeIntent = new Intent(Intent.ACTION_VIEW);
		storeIntent.setData(Uri.parse(appLinkPlayStore));
		// Starts the store as a new task so it runs apart from this activity's task.
		storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(storeIntent);

		dialog.dismiss();
	}

	@Override
	public void onAppUpdateCanceled(Dialog dialog) {
		dialog.dismiss();
	}

	/**
	 * Runs on UpdateVehiclesTask's background thread and refills mVehicleDescriptions. For each
	 * vehicle id in the repository it uses the cached entity if there is one, or else loads it
	 * from the database and adds it to the cache. It returns true if any vehicle has location
	 * tracking, which turns on the info bar; with no vehicles the list ends empty and the result
	 * is false.
	 */
	private boolean updateVehicles() throws SQLException {

		mVehicleDescriptions.clear();

		ArrayList<Vehicle2> cachedVehicles = new ArrayList<Vehicle2>();
		// Only the id of each returned entry is used; the full entity comes from the cache or from
		// a second lookup.
		List<Vehicle2> vehicleIds = Repository.getVehicles().getIds();
		for (Vehicle2 id : vehicleIds) {
			Vehicle2 vehicle = EntityCache.getInstance().getVehicle(id.getId());
			if (vehicle != null) {
				cachedVehicles.add(vehicle);
			} else {
				// load from db
				vehicle = Repository.getVehicles().get(id.getId());
				cachedVehicles.add(vehicle);
				EntityCache.getInstance().add(vehicle);
            }
        }

		boolean showInfoLayout = false;

		// update view models
		for (Vehicle2 vehicle : cachedVehicles) {
			VehicleDescription vd = VehicleUtils.getVehicleDescription(vehicle, getApplicationContext());
			if(vd.getLocationTracking()) {
				showInfoLayout = true;
			}
			// The icon is computed before the description is added, so every card already has its
			// status when the adapter is filled.
			setVehicleCardState(vd);
			mVehicleDescriptions.add(vd);
		}

		return showInfoLayout;
	}


	@Override
	public void onPinCodeConfirmed(DialogInterface dialog, long vehicleToShowId, String pinCode) {
		dialog.dismiss();
		// check valid pin code, and if so, open
		boolean check = VehicleUtils.isPinCodeCorrect(this, vehicleToShowId, pinCode, true);
		if (check) {

			updateCachedPassword(vehicleToShowId, pinCode);

			mVehicleDetailsDialogFragment = VehicleDetailsDialogFragment.newInstance(vehicleToShowId);
			mVehicleDetailsDialogFragment.show(sActivityInstance.getFragmentManager(), "vehicleDetailsDialog");
		}
	}

	/**
	 * Stores the pin in the entity cache under the vehicle id.
	 */
	private void updateCachedPassword(long vehicleId, String password) {
		EntityCache.getInstance().addVehiclePassword(vehicleId, password);
	}

	@Override
	public void onPinCodeCanceled(DialogInterface dialog) {
		dialog.cancel();
	}

	/**
	 * The last details dialog shown; closeVehicleDetailsIfRemoved, CompleteInit and
	 * dismissVehicleDetails act on it after it is open.
	 */
	private VehicleDetailsDialogFragment mVehicleDetailsDialogFragment;
	@Override
	public void onVehicleSelected(VehicleDescription vehicleDescription) {
		// A vehicle that is currently sending opens its details without a pin; any other vehicle
		// asks for the pin first. If the sending vehicle is missing from the database, nothing
		// opens.
		if (VehicleUtils.isVehicleSending(vehicleDescription.getId())) {
			Vehicle2 vehicle = null;
			try {
				vehicle = Repository.getVehicles().get(vehicleDescription.getId());
			} catch (SQLException e) {
				EventManager.logException(e);
			}

			if (vehicle == null) {
				return;
			}

			mVehicleDetailsDialogFragment = VehicleDetailsDialogFragment.newInstance(vehicleDescription.getId());
			mVehicleDetailsDialogFragment.show(sActivityInstance.getFragmentManager(), "vehicleDetailsDialog");
		} else {
			PinCodeConfirmationDialogFragment pinCodeConfirmationDialogFragment = PinCodeConfirmationDialogFragment.newInstance(vehicleDescription.getId(), vehicleDescription);
			pinCodeConfirmationDialogFragment.show(sActivityInstance.getFragmentManager(), "pinCodeConfirmationDialog");
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, MainApplication.exit is called for this activity.
		super.onBackPressed();
		MainApplication.exit(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The GeoComms receiver is unregistered here, not in onStop, matching its registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGeoCommsEventReceiver);
		// Stops the routine started in onCreate.
		stopPeriodicRoutine();
	}



	@Override
	protected void onStart() {
		// These three receivers are paired with unregistration in onStop. The GeoComms receiver is
		// registered in onCreate and paired with onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mVehicleRemovedEventReceiver, new IntentFilter("vehicle_removed"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mDocumentStatusEventReceiver, new IntentFilter("document_status_changed"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mAppUpdateEventListener, new IntentFilter("app_update_available"));
		super.onStart();
		// Runs after the receivers are registered, to catch any vehicle removed while the activity
		// was stopped and its removal receiver was not listening.
		closeVehicleDetailsIfRemoved();
	}

	/**
	 * Reads the vehicle id from the details fragment's arguments. If the id is not positive or
	 * that vehicle no longer exists, the dialog is dismissed if showing and the reference is
	 * dropped. State loss is allowed because this can run from a receiver or from onStart.
	 */
	private void closeVehicleDetailsIfRemoved() {
		if (mVehicleDetailsDialogFragment != null) {
			long vehicleId = mVehicleDetailsDialogFragment.getArguments().getLong(VehicleDetailsDialogFragment.ARG_VEHICLE_ID);

			if (vehicleId <= 0 || !Repository.getVehicles().exists(vehicleId)){
				if (mVehicleDetailsDialogFragment != null && mVehicleDetailsDialogFragment.getDialog() != null && mVehicleDetailsDialogFragment.getDialog().isShowing()) {
					mVehicleDetailsDialogFragment.dismissAllowingStateLoss();
				}

				mVehicleDetailsDialogFragment = null;
			}
		}
	}

	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mVehicleRemovedEventReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDocumentStatusEventReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppUpdateEventListener);
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Marked active before super.onResume, so receivers firing during resume already see the
		// activity as active.
		mIsActivityActive = true;
		super.onResume();
		// Loads the storage helper before anything below reads the repository.
		HelperFactory.loadHelper(getApplicationContext());

		try {
			// If routing endpoints are missing, the application is initialized again and routing
			// is refreshed in the background behind a non-cancellable wait dialog, and then
			// CompleteInit runs. Otherwise CompleteInit runs at once; any exception is only
			// logged.
			if (!ServiceRouting.hasAllEndpoints()) {
				//try to initialize
				MainApplication.initialize();

				new AsyncTask<Void, Void, Void>() {
					private DialogFragment mProgressDialogFragment;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						mProgressDialogFragment = ProgressDialogFragment.newInstance(R.string.please_wait);
						mProgressDialogFragment.setCancelable(false);
						mProgressDialogFragment.show(getFragmentManager(), "MainActivity onResume()");
						((MainApplication)getApplication()).trackEvent(false, AnalyticEvents.LoadingEvents.name(), "MainActivity, onResume, re-initialize configuration", "Re-initialization progress dialog show");
					}

					@Override
					protected Void doInBackground(Void... voids) {
						RouteConfiguration.ensureBrokerServiceConfigured(getApplicationContext());

						TaskBase initRoutingTask = new AsyncRoutingUpdateTask(getApplicationContext());
						TaskService.addTask(initRoutingTask, TaskService.QUEUE_PRIMARY);
						// Blocks this AsyncTask's worker thread, not the UI thread, until the
						// queued routing task finishes, so onPostExecute runs only after routing
						// is refreshed.
						initRoutingTask.awaitCompletion();
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);

						// State loss is allowed because onPostExecute may run after the activity
						// has saved its state.
						if (mProgressDialogFragment != null && mProgressDialogFragment.getDialog() != null && mProgressDialogFragment.getDialog().isShowing()) {
							mProgressDialogFragment.dismissAllowingStateLoss();
							((MainApplication)getApplication()).trackEvent(false, AnalyticEvents.LoadingEvents.name(), "MainActivity, onResume, re-initialize configuration", "Re-initialization progress dialog dismiss");
						}
						
						CompleteInit();

					}
				}.execute(null, null, null);
			} else {
				CompleteInit();
			}
		} catch (Exception e) {
			EventManager.logException(e);
		}

	}

	/**
	 * Finishes each resume: shows the app version, sets up the update icon, adjusts keyboard
	 * focus, queues a card rebuild and rechecks the expiration of any open details dialog.
	 */
	private void CompleteInit()
	{
		mAppVersionTV.setText(Global.getAppVersion());
		setupAppUpdateTextView();

		checkVehicleCards();
		TaskService.addTask(new UpdateVehiclesTask(), TaskService.QUEUE_PRIMARY);
		if(mVehicleDetailsDialogFragment != null) {
			Dialog vehicleDetailsDialog = mVehicleDetailsDialogFragment.getDialog();
			if(vehicleDetailsDialog != null && vehicleDetailsDialog.isShowing()) {
				// re-check expiration of the vehicle shown in the details dialog
				mVehicleDetailsDialogFragment.checkExpiration();
			}
		}
	}

	/**
	 * Uses a plain dismiss, unlike the state-loss dismissals used from background callbacks.
	 */
	public void dismissVehicleDetails() {
		if(mVehicleDetailsDialogFragment != null && mVehicleDetailsDialogFragment.getDialog() != null && mVehicleDetailsDialogFragment.getDialog().isShowing()) {
			mVehicleDetailsDialogFragment.dismiss();
		}
	}

	private void stopPeriodicRoutine() {
		PeriodicRoutine.stopRoutine();
	}

	/**
	 * Shows either the spinner or the submit button, never both, so a fetch cannot be started
	 * twice from the button while one is running.
	 */
	private void showVehicleLoadingProgress(boolean show) {
		if (show) {
			mGetVehiclePB.setVisibility(View.VISIBLE);
			mGetVehicleBTN.setVisibility(View.GONE);
		} else {
			mGetVehiclePB.setVisibility(View.GONE);
			mGetVehicleBTN.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With no vehicle, the error shown is chosen in order: the internet layout if
	 * mShowDiagnosticLink is set, otherwise the unknown-error text if error is empty, otherwise
	 * error itself. For example, a SoapFault leaves the flag false with a readable message, which
	 * is shown. A loaded vehicle opens the confirmation dialog.
	 */
	private void onVehicleLoaded(Vehicle2 vehicle, String error) {
		showVehicleLoadingProgress(false);

		if (vehicle == null) {
			if (mShowDiagnosticLink){
				mInternetErorrLL.setVisibility(View.VISIBLE);
			} else if (TextUtils.isEmpty(error)) {
				mGetVehicleErrorTV.setText(R.string.unknown_error);
				mErrorLL.setVisibility(View.VISIBLE);
			} else {
				mGetVehicleErrorTV.setText(error);
				mErrorLL.setVisibility(View.VISIBLE);
			}
		} else {
			mGetVehicleErrorTV.setText(null);
			VehicleConfirmationDialogFragment vehicleConfirmationDialogFragment = VehicleConfirmationDialogFragment.newInstance(vehicle);
			vehicleConfirmationDialogFragment.show(sActivityInstance.getFragmentManager(), "vehicleConfirmationDialog");
		}
	}

	/**
	 * True when the text is blank after trimming.
	 */
	private boolean isEmpty(EditText etText) {
		if (etText.getText().toString().trim().length() > 0)
			return false;
		else
			return true;
	}

	/**
	 * Fetches the vehicle for mRegNo and mPinCode. A SoapFault becomes a readable business
	 * message; any other failure gives the connectivity message and sets the diagnostic flag.
	 * onPostExecute passes the result to onVehicleLoaded on success and on failure.
	 */
	class GetVehicleAsync extends TaskBase {
		Vehicle2 mVehicle;
		String mLastError;

		public GetVehicleAsync() {
			// The task name uses the registration number read when the task is built.
			super("Get Vehicle task for RegNo: " + mRegNo, MainActivity.this);
		}

		@Override
		protected boolean doInBackground(Object... params) {

			try {
				mVehicle = VehicleLoader.getVehicle(mRegNo, mPinCode);
			} catch (SoapFault e) {
				mLastError = EventManager.getReadableBusinessFault(e, getContext());
				return false;
			} catch (Exception e) {
				mLastError = getString(R.string.check_internet_connection);
				mShowDiagnosticLink = true;
				EventManager.logException(e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			mLastError = null;
			showVehicleLoadingProgress(true);
			// Reset before the fetch, so an old connectivity failure does not hide a later
			// business error.
			sActivityInstance.mShowDiagnosticLink = false;
		}

		@Override
		protected void onPostExecute(boolean result) {
			sActivityInstance.onVehicleLoaded(mVehicle, mLastError);
		}
	}


	/**
	 * Loads translations and then the profile for the vehicle passed as params[0], inside one
	 * entity-cache transaction. Progress goes to the dialog tagged profileLoadingProgressDialog.
	 * On failure or cancellation the new vehicle is removed, so no half-loaded card remains.
	 */
	private class LoadProfileAsync extends AsyncTask<Object, Integer, Void> {

		private boolean mIsError = false;
		private String mErrorText = "";

		@Override
		protected Void doInBackground(Object... params) {
			Vehicle2 vehicle = (Vehicle2) params[0];
			try {
				final long profileId = vehicle.getProfileId();
				final String uniqueId = vehicle.getUniqueId();
				final String secureKey = vehicle.getSecureKey();
				final MainApplication mainApp = (MainApplication)getApplication();

				// The flag is read on each call, so the loaders see a cancel made later on the UI
				// thread.
				final Callable<Boolean> isCanceled = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return mIsCancelProfileLoad;
                    }
                };

                // After each increment the running total is published, which onProgressUpdate
                // forwards to the dialog.
                final ProgressState progressReporter = new ProgressState() {
                    @Override
                    public void increaseProgress(int increment) {
                        super.increaseProgress(increment);
                        publishProgress(getProgress());
                    }
                };

                EntityCache.getInstance().callInTransaction(new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        TranslationsLoader.loadTranslations(uniqueId, secureKey, isCanceled, progressReporter);
                        ProfileLoader.getProfile(profileId, uniqueId, secureKey, isCanceled, progressReporter, mainApp);

                        // A cancel made during the loads throws here, which moves control to the
                        // catch block, where the vehicle is removed.
                        if (isCanceled.call()) {
                            throw new Exception("Loading cancelled");
                        }

                        // 100 marks the load as complete in the dialog.
                        publishProgress(100);
                        return null;
                    }
                });

			} catch (Exception e) {
				// A cancelled load removes all vehicle data and returns without setting mIsError,
				// so onPostExecute only resets the flag.
				if (mIsCancelProfileLoad) {
					// remove vehicle
					try {
						VehicleDataRemove.removeVehicle(sActivityInstance, vehicle.getId(), true);
					} catch (SQLException e1) {
						EventManager.logException(e1);
					}
					return null;
				}
				else if (e instanceof IOException || e instanceof SQLException) {
					mErrorText = getString(R.string.check_internet_connection);
					mShowDiagnosticLink = true;
					EventManager.logException(e, EventLevel.Error, "Internet connection error during loading profile " + vehicle.getProfileId().toString());
				} else if (vehicle.getProfileId() == null) {
					mErrorText = getString(R.string.no_valid_profiles);
					EventManager.logException(e, EventLevel.Error, "No valid profile found for vehicle " + mRegNo);
				} else{
					mErrorText = getString(R.string.error_getting_profile, vehicle.getCode());
					EventManager.logException(e, EventLevel.Error, "Error for profile " + vehicle.getProfileId().toString());
				}

				// After a failed load the vehicle is removed from the cache and the database, so
				// it does not appear as a card.
				EntityCache.getInstance().removeVehicle(vehicle.getId());
				try {
					Repository.getVehicles().delete(vehicle.getId());
				} catch (SQLException e1) {
					EventManager.logException(e1);
				}
				mIsError = true;
			}

			// Covers a cancel made after the last check inside the transaction, when the
			// transaction returned without throwing.
			if (mIsCancelProfileLoad) {
				// remove vehicle
				try {
					VehicleDataRemove.removeVehicle(sActivityInstance, vehicle.getId(), true);
				} catch (SQLException e) {
					EventManager.logException(e);
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog is found by tag; if it is already gone, the update is dropped.
			Fragment fragment = sActivityInstance.getFragmentManager().findFragmentByTag("profileLoadingProgressDialog");
			if (fragment != null) {
			    ((ProgressDialogFragment)fragment).setProgress(values[0]);
            }
		}

		@Override
		protected void onPostExecute(Void result) {

			// Branches in order: a cancel only resets the flag, a connectivity failure shows the
			// internet layout, another error shows its text, and success clears both inputs. In
			// every case the progress dialog is dismissed and a card rebuild is queued.
			if (mIsCancelProfileLoad) {
				mIsCancelProfileLoad = false;
			} else if (mShowDiagnosticLink) {
				mInternetErorrLL.setVisibility(View.VISIBLE);
			}
			else if (mIsError){
				mGetVehicleErrorTV.setText(mErrorText);
				mErrorLL.setVisibility(View.VISIBLE);
			} else {
				clearRegNo();
			}

			dismissProgressDialogByTag("profileLoadingProgressDialog");
			TaskService.addTask(new UpdateVehiclesTask(), TaskService.QUEUE_PRIMARY);
		}
	}

	@Override
	public void onVehicleConfirmed(DialogInterface dialog, Vehicle2 vehicle) {
		dialog.dismiss();
		Vehicle2 existingVehicle;
		try {
			existingVehicle = Repository.getVehicles().getByRegNo(vehicle.getCode());
		} catch (SQLException e) {
			EventManager.logException(e);
			existingVehicle = null;
		}

		if (existingVehicle == null) {
			// The pin is taken from the fetched vehicle before saving; the id used for the
			// password cache is read after the save.
			String password = vehicle.getPinCode();
			saveVehicle(vehicle);
			long vehicleId = vehicle.getId();
			EntityCache.getInstance().addVehiclePassword(vehicleId, password);
			loadProfile(vehicle);
		} else {
			VehicleUpdateConfirmationDialogFragment vehicleUpdateConfirmationDialogFragment = VehicleUpdateConfirmationDialogFragment.newInstance(existingVehicle, vehicle);
			vehicleUpdateConfirmationDialogFragment.show(sActivityInstance.getFragmentManager(), "VehicleUpdateConfirmationDialog");
		}
	}

	private void loadProfile(Vehicle2 vehicle) {
		// The tag matches the one LoadProfileAsync uses for progress updates and dismissal.
		ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(R.string.getting_information, 1);
		progressDialogFragment.show(sActivityInstance.getFragmentManager(), "profileLoadingProgressDialog");
		new LoadProfileAsync().execute(vehicle);
	}

	@Override
	public void onProgressDialogCanceled(DialogInterface dialog) {
		// Only sets the flag; the running load sees it at its next poll.
		mIsCancelProfileLoad = true;

	}

	private void dismissProgressDialogByTag(String tag) {
		Utils.dismissDialogFragmentByTag(sActivityInstance, tag);
	}

	private void clearRegNo() {

		mRegNoET.setText("");
		mPinCodeET.setText("");

	}

	@Override
	public void onVehicleCanceled(DialogInterface dialog, Vehicle2 vehicle) {
		dialog.cancel();
	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void onDiagnosticLinkClicked(View v) {
		MainApplication.executeDiagnosticTool(this);
	}

	@Override
	public void onVehicleUpdateConfirmed(DialogInterface dialogInterface, Vehicle2 currentVehicle, Vehicle2 newVehicle) {
		dialogInterface.dismiss();
		try {
			VehicleDataRemove.removeVehicle(sActivityInstance, currentVehicle.getId(), true);
		} catch (Exception e) {
			EventManager.logException(e);
			AlertDialogFragment.show(this, "VehRemoveAlert", R.string.error_remove_vehicle, R.string.error, R.drawable.ic_action_warning);
			return;
		}

		String password = newVehicle.getPinCode();

		saveVehicle(newVehicle);
		updateCachedPassword(newVehicle.getId(), password);

		((MainApplication)getApplication()).trackEvent(false, AnalyticEvents.VehicleEvents.name(), "Replacing vehicle", "Vehicle: %s", currentVehicle.getUniqueId());

		loadProfile(newVehicle);

	}

	/**
	 * Saves through the entity cache; each crypto or SQL exception is logged and swallowed, so
	 * callers go on to cache the pin and load the profile either way.
	 */
	private void saveVehicle(Vehicle2 vehicle) {
		try {
			EntityCache.getInstance().saveVehicle(vehicle);
		} catch (InvalidKeyException e) {
			EventManager.logException(e);
		} catch (NoSuchAlgorithmException e) {
			EventManager.logException(e);
		} catch (NoSuchPaddingException e) {
			EventManager.logException(e);
		} catch (InvalidAlgorithmParameterException e) {
			EventManager.logException(e);
		} catch (ShortBufferException e) {
			EventManager.logException(e);
		} catch (IllegalBlockSizeException e) {
			EventManager.logException(e);
		} catch (BadPaddingException e) {
			EventManager.logException(e);
		} catch (SQLException e) {
			EventManager.logException(e);
		}
	}

	@Override
	public void onVehicleUpdateCanceled(DialogInterface dialogInterface, Vehicle2 vehicle) {
		dialogInterface.dismiss();
	}


	@Override
	public void onDetailsConfirmed(DialogInterface dialogInterface, Vehicle2 vehicle) {
		dialogInterface.dismiss();
	}

	@Override
	public void onDetailsCanceled(DialogInterface dialogInterface, Vehicle2 vehicle) {
		dialogInterface.cancel();
		// Redraws the cards after the details dialog closes, so status changes made while it was
		// open become visible.
		mVehicleCardAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRemoveVehicleClicked(DialogInterface dialogInterface, Vehicle2 vehicle) {
		// Kept so removeVehicleConfirmed can close the details dialog once removal is confirmed.
		mRemoveVehicleDialog = dialogInterface;
		RemoveVehicleDialogFragment vehicleConfirmationDialogFragment = RemoveVehicleDialogFragment.newInstance(
				getString(R.string.delivery_remove_confirmation), vehicle.getId());
		vehicleConfirmationDialogFragment.show(sActivityInstance.getFragmentManager(), "RemoveVehicleDialogFragment");
	}

	@Override
	public void onActivateClicked(DialogInterface dialog, long vehicleId) {
		JobActivationDialogFragment jobActivationDialogFragment = JobActivationDialogFragment.newInstance(vehicleId);
		jobActivationDialogFragment.show(sActivityInstance.getFragmentManager(), "JobActivationDialogFragment");
	}

	/**
	 * Creates an active-vehicle record with the vehicle id, current time and location token, and
	 * adds a pending JobActive tracking entry linked to that record. It then broadcasts
	 * vehicle_activation and starts location collection; a database error is logged, and the
	 * broadcast and service start still happen.
	 */
	private void ActivateVehicle(long vehicleId) {
		Vehicle2 vehicle =  EntityCache.getInstance().getVehicle(vehicleId);
		((MainApplication)getApplication()).trackEvent(false, AnalyticEvents.VehicleEvents.name(), "Vehicle location tracking activated", "Vehicle: %s", vehicle.getUniqueId());


		ActiveVehicle activeVehicle = new ActiveVehicle();

		activeVehicle.setVehicleId(vehicleId);

		activeVehicle.setModifiedDate(Global.getCurrentTime());
		activeVehicle.setAccessKey(vehicle.getLocationToken());

		try {
			ActiveVehicle alreadyActiveVehicle = Repository.getActiveVehicles().getByVehicleIdAllStatuses(vehicleId);
			// Only a record marked broken is deleted before the new record is added; a record in
			// any other state is left as it is.
			if (alreadyActiveVehicle != null && alreadyActiveVehicle.getIsBroken()) {
				Repository.getActiveVehicles().getDao().delete(alreadyActiveVehicle);
			}

			Repository.getActiveVehicles().add(activeVehicle);
            TrackingData jobActivated = new TrackingData();

            jobActivated.setTrackingDataStatus(TrackingDataStatus.Pending);
            jobActivated.setType(ActivityType.JobActive);
            // Uses the id the new active-vehicle record has after the add above.
            jobActivated.setActiveVehicleId(activeVehicle.getId());

            Repository.getTrackingData().add(jobActivated);
        } catch (SQLException e) {
			EventManager.logException(e);
		}

        Intent intent = new Intent("vehicle_activation");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        LocationCollectionService.startService(this, true);
	}

	@Override
	public void onJobActivationConfirmed(DialogInterface dialog, long vehicleId) {
		mActivationVehicle = vehicleId;
		// A null dialog marks the send-job flow from the GeoComms receiver.
		mIsSendJobsActive = dialog == null;

		if (!Utils.checkLocationPermissions(this)) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, LOCATION_PERMISSSION_CODE);
		} else {
			if(Utils.isGpsProviderEnabled(this)) {
				ActivateVehicle(mActivationVehicle);
			} else
			{
				EnableGpsDialogFragment enableGpsDialogFragment = EnableGpsDialogFragment.newInstance();
				sActivityInstance.getFragmentManager().beginTransaction().add(enableGpsDialogFragment, "EnableGpsDialogFragment").commitAllowingStateLoss();
			}
		}

		// The dialog is null on the GeoComms path, so there is nothing to dismiss.
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case LOCATION_PERMISSSION_CODE: {
				// A denied request, or an empty result array from an interrupted request, ends the
				// activation with no further prompt.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					if (Utils.isGpsProviderEnabled(this)) {
						ActivateVehicle(mActivationVehicle);
					} else {
						EnableGpsDialogFragment gpsProviderDialogFragment = EnableGpsDialogFragment.newInstance();
						gpsProviderDialogFragment.show(sActivityInstance.getFragmentManager(), "GpsProviderDialogFragment");
					}
				}
			}
		}
	}

	@Override
	public void onEnableGpsClicked(DialogInterface dialog) {
		dialog.dismiss();
		Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
		// The result is handled in onActivityResult under ENABLE_GPS_INTENT_CODE.
		startActivityForResult(myIntent, ENABLE_GPS_INTENT_CODE);
	}

	@Override
	public void onEnableGpsCancel(DialogInterface dialog) {


		// Declining GPS still activates a non-final send-job vehicle; a manual activation is
		// dropped.
		if (mIsSendJobsActive && !mActivationVehicleFinal) {
			ActivateVehicle(mActivationVehicle);
		}

		dialog.dismiss();

	}

	@Override
	public void onJobActivationCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case ENABLE_GPS_INTENT_CODE:
				// Back from settings, GPS on always activates; GPS still off activates only a
				// non-final send-job vehicle.
				if (Utils.isGpsProviderEnabled(this))
				{
					ActivateVehicle(mActivationVehicle);
				} else if (mIsSendJobsActive && !mActivationVehicleFinal) {
					ActivateVehicle(mActivationVehicle);
				}
				break;

		}
	}

	@Override
	public void removeVehicleConfirmed(Dialog dialog, long vehicleId) {
		dialog.dismiss();
		if (mRemoveVehicleDialog != null) {
			mRemoveVehicleDialog.dismiss();
		}

		Vehicle2 v = EntityCache.getInstance().getVehicle(vehicleId);

		String vehicleIdentifier = v.getUniqueId();

		// remove vehicle
		try {
			VehicleDataRemove.removeVehicle(sActivityInstance, vehicleId, true);
		} catch (Exception e) {
			EventManager.logException(e);
			AlertDialogFragment.show(this, "VehRemoveAlert", R.string.error_remove_vehicle, R.string.error, R.drawable.ic_action_warning);
			return;
		}

		((MainApplication)getApplication()).trackEvent(false, AnalyticEvents.VehicleEvents.name(), "Vehicle removed manually", vehicleIdentifier);

		TaskService.addTask(new UpdateVehiclesTask(), TaskService.QUEUE_PRIMARY);
	}

	@Override
	public void RemoveVehicleCanceled(Dialog dialog, long vehicleId) {
		dialog.dismiss();
	}

	/**
	 * Returns the form names of optional documents whose submit status is below Filled; these are
	 * listed in the send confirmation message.
	 */
	private List<String> getIncompleteNotMandatoryDocuments(long vehicleId){

		ArrayList<String> unfiledForms = new ArrayList<String>();
		List<DocumentModel> documents = null;
		try {
			documents = Repository.getDocuments().getByVehicleId(vehicleId, true);
		} catch (SQLException e) {
			EventManager.logException(e);
		}
		for(DocumentModel dm: documents) {
			if (!dm.getIsMandatory() && dm.getSubmitStatus().getValue() < SubmitDocumentStatus.Filled.getValue()) {
				Form2 form = EntityCache.getInstance().getForm(dm.getFormId());
				unfiledForms.add(form.getName_());
			}
		}
		return unfiledForms;

	}

	/**
	 * Chooses the confirmation text from the number of unfilled optional forms: 0 gives the
	 * submit-all text, 1 names the form, 2 or 3 give a numbered list, and more than 3 give only
	 * the count.
	 */
	private void onSendClicked(long vehicleId){

		List<String> unfiledForms = getIncompleteNotMandatoryDocuments(vehicleId);

		int count = unfiledForms.size();

		String message;

		if (count > 0) {
			if (count == 1) {
				message = String.format(getString(R.string.confirm_single_incomplete_document), unfiledForms.get(0));
			} else {
				if (count > 3) {
					message = String.format(getString(R.string.confirm_many_incomplete_documents), count);
				} else {
					// For forms "A" and "B" the builder yields "<br/>1. A.<br/>2. B.<br/>"; the
					// constructor argument only sets the initial capacity.
					StringBuilder listBuilder = new StringBuilder(count);
					listBuilder.append("<br/>");
					for (int i =0;i < count; i++) {
						String formName = unfiledForms.get(i);
						listBuilder.append(i+1);
						listBuilder.append(". ");
						listBuilder.append(formName);
						listBuilder.append(".");
						listBuilder.append("<br/>");
					}
					message = String.format(getString(R.string.confirm_few_incomplete_documents), listBuilder.toString());
				}
			}
		} else {
			message = getString(R.string.submit_all_documents);
		}

		// Html.fromHtml turns the <br/> tags into line breaks in the dialog.
		SubmitConfirmationDialogFragment sendConfirmationDialogFragment =
				SubmitConfirmationDialogFragment.newInstance(Html.fromHtml(message),
						getString(R.string.confirm), vehicleId);
		sendConfirmationDialogFragment.show(sActivityInstance.getFragmentManager(), "sendConfirmationDialog");
	}

	@Override
	public void onSubmitClicked(DialogInterface dialog, long vehicleId) {
		onSendClicked(vehicleId);
	}

	@Override
	public void onDialogConfirmed(final DialogInterface dialog, final long vehicleId) {

		ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(R.string.please_wait);
		progressDialogFragment.show(sActivityInstance.getFragmentManager(), "mWaitFirstReceivedDocStatus");
		try {

			EntityCache.getInstance().callInTransaction(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					DocumentGroup documentGroup = null;
					try {
						documentGroup = Repository.getDocumentGroups().getByFieldValue("VehicleId", vehicleId);
					} catch (SQLException e) {
						EventManager.logException(e);
					}

					if (documentGroup == null) {
						documentGroup = new DocumentGroup();

						documentGroup.setVehicleId(vehicleId);
						documentGroup.setIsVehicleFinished(true);

						Repository.getDocumentGroups().add(documentGroup);
					} else {
						documentGroup.setIsVehicleFinished(true);

						Repository.getDocumentGroups().update(documentGroup);
					}

					String vehicleIdentifier = EntityCache.getInstance().getVehicle(vehicleId).getUniqueId();
					((MainApplication)getApplication()).trackEvent(false, AnalyticEvents.DocumentEvents.name(), "Submitting document group",
							"Vehicle: %s, Document group id: %s", vehicleIdentifier, documentGroup.getId());

					ArrayList<DocumentModel> documentsToSend = new ArrayList<DocumentModel>();

					List<String> guids = new ArrayList<String>();
					List<DocumentModel> documents = Repository.getDocuments().getByVehicleId(vehicleId, true);
					for (DocumentModel documentModel : documents) {
						// only documents still being edited or already filled are sent
						SubmitDocumentStatus submitDocumentStatus = documentModel.getSubmitStatus();
						if (submitDocumentStatus == SubmitDocumentStatus.Editing ||
								submitDocumentStatus == SubmitDocumentStatus.Filled) {

							// Only Filled documents add their guid; Editing documents are still
							// sent but are not in the group's guid list.
							if (submitDocumentStatus == SubmitDocumentStatus.Filled) {
								guids.add(documentModel.getGuid());
							}

							EntityCache.getInstance().setDocumentSubmitStatus(getBaseContext(), documentModel.getId(), SubmitDocumentStatus.Sending);
							documentsToSend.add(documentModel);
						}
                    }

                    if (!documentsToSend.isEmpty()) {
                        String[] docGuidsArr = guids.toArray(new String[0]);
                        documentGroup.setDocumentGuids(docGuidsArr);
                        documentGroup.setIsSubmitted(false);

                        Repository.getDocumentGroups().update(documentGroup);

						// close all jobs
						VehicleUtils.setJobInactive(sActivityInstance, vehicleId,false, false);

						for (DocumentModel documentModel : documentsToSend) {
                            // Sends go to the secondary queue, apart from the primary queue used
                            // for fetches and card rebuilds.
                            TaskService.addTask(new SendSubmissionTask(documentModel.getId(), MainActivity.this), TaskService.QUEUE_SECONDARY);
                        }
                    }

                    return null;
				}
			});
		} catch (SQLException e) {
			EventManager.logException(e);
		}

		// Dismissed with state loss allowed once the transaction returns; the status receiver also
		// dismisses this tag when the first status change arrives.
		progressDialogFragment.dismissAllowingStateLoss();
		dialog.dismiss();
	}

	@Override
	public void onDialogCanceled(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so receivers stop queuing refreshes as soon as the screen
		// leaves the front.
		mIsActivityActive = false;
		super.onPause();
	}

	/**
	 * With no saved vehicles it focuses the registration field and shows the keyboard; otherwise
	 * it hides the keyboard and clears focus from both fields.
	 */
	public void checkVehicleCards() {
		long vehicleCount = Repository.getVehicles().getCount();
		if (vehicleCount <= 0) {
			mRegNoET.requestFocus();
			mInputMethodManager.showSoftInput(mRegNoET, 0);
		} else {
			mInputMethodManager.hideSoftInputFromWindow(mRegNoET.getWindowToken(), 0);
			mRegNoET.clearFocus();
			mPinCodeET.clearFocus();
		}
	}

	/**
	 * A ResendingAfterError document anywhere gives the Error icon and stops the scan. Otherwise
	 * any Sending, SendingPictures or GetConfirmation document gives Sending, and all other cases,
	 * including no documents, give Locked. For example, [Sending, ResendingAfterError] gives
	 * Error.
	 */
	private void setVehicleCardState(VehicleDescription vehicleCardView) {
		List<DocumentModel> documents = null;
		try {
			documents = Repository.getDocuments().getDocumentSubmitStatus(vehicleCardView.getId());
		} catch (SQLException e) {
			EventManager.logException(e);
		}

		boolean existError = false;
		boolean isAnySending = false;
		for(DocumentModel document : documents) {
			int statusValue = document.getSubmitStatus().getValue();

			if (statusValue == SubmitDocumentStatus.ResendingAfterError.getValue()) {
				existError = true;
				break;
			} else if (statusValue == SubmitDocumentStatus.Sending.getValue() ||
					statusValue == SubmitDocumentStatus.SendingPictures.getValue() ||
					statusValue == SubmitDocumentStatus.GetConfirmation.getValue()) {
				isAnySending = true;
			}
		}

		if (existError) {
			vehicleCardView.setStatusIcon(VehicleCardStatusIcon.Error);
		} else if (isAnySending) {
			vehicleCardView.setStatusIcon(VehicleCardStatusIcon.Sending);
		} else {
			vehicleCardView.setStatusIcon(VehicleCardStatusIcon.Locked);
		}
	}

	/**
	 * Shows a progress dialog only when the activity is in front, rebuilds the descriptions in the
	 * background, then sorts them, fills the adapter and updates the keyboard and info bar on the
	 * UI thread.
	 */
	private class UpdateVehiclesTask extends TaskBase {

		boolean showInfoBar = false;

		UpdateVehiclesTask() {
			super("UpdateVehiclesTask", MainActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(R.string.getting_information);
			if (mIsActivityActive) {
				progressDialogFragment.show(sActivityInstance.getFragmentManager(), "VehicleLoadingProgressDialog");
            }
		}

		@Override
		protected boolean doInBackground(Object... params) {

			try {
				showInfoBar = updateVehicles();
			} catch (SQLException e) {
				EventManager.logException(e);
			}

			// Always reports success; an SQL error is only logged and the cards show whatever was
			// loaded before the error.
			return true;
		}

		@Override
		protected void onPostExecute(boolean success) {
			super.onPostExecute(success);

			Collections.sort(mVehicleDescriptions, new Comparator<VehicleDescription>() {
				@Override
				public int compare(VehicleDescription o1, VehicleDescription o2) {
					// Plain case-sensitive string order, so "10" sorts before "9" and "AB1" before
					// "ab1".
					return o1.getRegNo().compareTo(o2.getRegNo());
				}
			});

			mVehicleCardAdapter.clear();
			mVehicleCardAdapter.addAll(mVehicleDescriptions);
			dismissProgressDialogByTag("VehicleLoadingProgressDialog");
			checkVehicleCards();

			// The info bar is visible only while at least one vehicle has location tracking.
			if (showInfoBar) {
				mInfoBarLL.setVisibility(View.VISIBLE);
			} else {
				mInfoBarLL.setVisibility(View.GONE);
			}
		}
	}

	public void showSupportInfoDialog() {
		// The drawer is closed first so the dialog is not shown over an open drawer.
		mDrawerLayout.closeDrawer(Gravity.LEFT);

		mSupportInfoDialog = PopupDialogFragment.newInstance(getString(R.string.support_info), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener reaches the dialog through the field, which is assigned by the time
				// a click can arrive.
				mSupportInfoDialog.dismiss();
			}
		});

		mSupportInfoDialog.show(sActivityInstance.getFragmentManager(), "SupportInfoDialog");
	}

	/**
	 * Wires the update icon to the update dialog and shows the icon when the Play Store version
	 * stored in default preferences is newer than the running version. A missing or empty stored
	 * value leaves the icon as it is, and this method never hides it.
	 */
	private void setupAppUpdateTextView() {
		mUpdateAvailableAppIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUpdateDialogFragment updateDialogFragment = AppUpdateDialogFragment.newInstance();
				updateDialogFragment.show(sActivityInstance.getFragmentManager(), "AppUpdateDialog");
			}
		});
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String appPlayStoreVersion = defaultSharedPreferences.getString("AppPlayStoreVersion", null);

		if (!TextUtils.isEmpty(appPlayStoreVersion)) {
			boolean appVersionIsHigher = Utils.isNewVersionHigher(Global.getAppVersion(), appPlayStoreVersion);
			if (appVersionIsHigher) {
				mUpdateAvailableAppIV.setVisibility(View.VISIBLE);
			}
		}
	}
}
