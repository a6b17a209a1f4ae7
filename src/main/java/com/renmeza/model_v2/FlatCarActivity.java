/*
 * Runs a damage inspection of one vehicle diagram inside a document. A background task loads the
 * diagram's overall view, its ordered regions with nested parts, and the damage prototypes. The
 * user then taps colour-coded masks to pick a region, a part and a damage type, and each damage is
 * stored in the document's flat car record. Navigation moves between the overall view (index -1)
 * and the ordered regions, and a section-marks array in the record remembers regions confirmed as
 * undamaged. Photo capture and damage lists run as child activities whose results come back
 * through onActivityResult, which waits on a shared lock until loading has ended. Damages can also
 * be copied from the matching diagram of another submitted or filled document of the same vehicle.
 */
package com.renmeza.model_v2;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.www.MoDel.Entities.Damage2;
import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;
import com.jalrorel.www.MoDel.Entities.DamageGroup2;
import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.jalrorel.www.MoDel.Entities.FlatCarPart2;
import com.jalrorel.www.MoDel.Entities.FlatCarRecord;
import com.jalrorel.www.MoDel.Entities.FlatCarRegion2;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.jalrorel.www.MoDel.Entities.Tabs;
import com.renmeza.model_v2.GoogleAnalytics.AnalyticEvents;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.dialogs.AlertDialogFragment;
import com.renmeza.model_v2.controls.dialogs.CopyDamagesConfirmationDialogFragment;
import com.renmeza.model_v2.controls.dialogs.FillDocumentDialogFragment;
import com.renmeza.model_v2.controls.dialogs.FlatCarAlertDialogFragment;
import com.renmeza.model_v2.controls.dialogs.FlatCarDamagesDialogFragment;
import com.renmeza.model_v2.controls.dialogs.ProgressDialogFragment;
import com.renmeza.model_v2.controls.dialogs.RemoveDamageDialogFragment;
import com.renmeza.model_v2.controls.dynamic.FlatCarRegionView;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.FlatCarRegionOrPart;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.storage.PictureEditorsProvider;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.tasks.TaskBase;
import com.renmeza.model_v2.tasks.TaskService;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * The activity is also the callback target of its dialogs, adapters and fragments, so most user
 * actions arrive through the listener methods below rather than through view listeners set here.
 */
public class FlatCarActivity extends FragmentActivity implements ITopBarListener,
        FlatCarDamagesDialogFragment.DamagesDialogSelectedListener,
        FillDocumentDialogFragment.IConfirmationListener, ISectionHeaderListener,
        DamageTypeAdapter.IOnDamageOptionSelected, FlatCarFragment.IFlatCarClickListener, DamageListFragment.IDamageListClickListener,
        DamagesListAdapter.IDamageListRemoveClickListener, RemoveDamageDialogFragment.IRemoveDamageConfirmationListener,
        FlatCarAlertDialogFragment.INoDamageAlertListener, CopyDamagesConfirmationDialogFragment.ICopyDamageFinishListener {

    public static final String LOG_TAG = FlatCarActivity.class.getName();

    /**
     * Intent extra keys read in onCreate; missing booleans default to false, missing ids to 0 and
     * a missing type to "car".
     */
    public static final String ARG_ALLOW_COPY_DAMAGES = "arg_allow_copy_damages";
    public static final String ARG_EDITING_CONTEXT = "arg_editing_context";
    public static final String ARG_SECTION_NAME = "arg_section_name";
    public static final String ARG_FLATCAR_ID = "arg_flatcar_id";
    public static final String ARG_FLATCAR_DEFINITION_ID = "arg_flatcar_def_id";
    public static final String ARG_FLATCAR_TYPE = "arg_flatcar_type";
    public static final String ARG_CONTROL_PATH = "arg_control_path";
    public static final String ARG_REVIEW = "arg_review";
    public static final String ARG_REVIEW_MESSAGE = "arg_review_message";

    /**
     * When true, the Skip button is hidden on the overall view while regions are unfilled, so the
     * user has to go through the regions instead of skipping the diagram.
     */
    public static final String ARG_IS_MANDATORY = "arg_is_mandatory";

    /**
     * Save current position within flat car navigation (global).
     */
    public static final String ARG_CURRENT_REGION = "current_region";

    /**
     * Save current tab within delivery agent/customer (global).
     */
    public static final String ARG_CURRENT_TAB = "current_tab";

    /**
     * Save local loading status, true if loading is in action (local).
     */
    public static final String ARG_CURRENT_LOADING_STATE = "current_loading_state";

    /**
     * Request code FlatCarActivity is started with. Its results are RESULT_BACK and RESULT_FINISH.
     */
    public static final int REQUEST_CODE = 0;

    /**
     * Result codes for the caller: RESULT_BACK when back leaves the overall view, RESULT_FINISH
     * after Finish or a confirmed skip; a global close uses
     * FillDocumentActivity.RESULT_GLOBAL_CLOSE_DOCUMENT instead.
     */
    public static final int RESULT_BACK = 1;
    public static final int RESULT_FINISH = 2;

    /**
     * Keys of the instance state bundle; onSaveInstanceState writes them and LoaderTask reads them
     * back once loading has succeeded.
     */
    private static final String STATE_LAST_NAVIGATION = "state_last_navigation";
    private static final String STATE_CONFIRM_NO_DAMAGES_ALERT_ACTIVE = "state_confirm_no_damages_alert_active";
    private static final String STATE_CURRENT_DIALOG_EVENT_SUBPARTS = "state_current_dialog_event";
    private static final String STATE_CURRENT_POSITION = "state_curr_pos";
    /**
     * Request codes for child activities: the first two belong to damages on the diagram, the last
     * two to pictures of the whole document, and onActivityResult branches on them.
     */
    private static final int REQUEST_CODE_CAPTURE_IMAGES = 101;
    private static final int REQUEST_CODE_SHOW_DAMAGE_LIST = 102;
    private static final int REQUEST_CODE_CAPTURE_IMAGES_DOCUMENT = 103;
    private static final int REQUEST_CODE_SHOW_DAMAGE_LIST_DOCUMENT = 104;
    /**
     * Action string passed to the close confirmation dialog and matched in onDialogConfirmed.
     */
    public static final String ACTION_BACK = "back";

    /**
     * Tells processDamageOptionSelection whether the id chosen in the option list names a sub-part
     * to descend into or a damage prototype.
     */
    public static enum DialogEvents {
        Subparts,
        Damages
    }

    private Button mButtonStartNext;
    private Button mButtonSkipFinish;
    private Button mButtonCopyDamages;
    private ImageView mBackDividerIV;
    private ImageView mCopyDividerIV;
    private EditingContext mEditingContext;
    private FlatCarFragment mFlatCarFragment;
    private DamageListFragment mDamageListFragment;
    private TextView mSelectTapDamageTV;
    /**
     * True while the "area contains no damages" alert is open; it is saved across recreation so
     * LoaderTask shows the alert again, and it is checked so the alert is not shown twice.
     */
    private boolean mIsConfirmNoDamagesAlertActive = false;
    /**
     * Index into mFlatCarRegionsOrdered of the region on screen, or -1 for the overall view;
     * mPreviousRegionIdx is -1 when back should return to the overall view.
     */
    private int mRegionIdx;
    private int mPreviousRegionIdx;
    private String mSectionName;
    /**
     * Created once in onCreate and reused for each region that the user leaves without damages.
     */
    private FlatCarAlertDialogFragment mConfirmNoDamagesAlert;
    /**
     * The view currently shown and tapped: mMainRegion on the overall view, or one entry of
     * mFlatCarRegionsOrdered; it stays null until loading ends or a result handler sets it.
     */
    private FlatCarRegionView mCurrentRegionView;
    private TextView mPageHeaderTV;
    private FlatCarRegionView mMainRegion;
    private TextView mMenuTitleTV;
    private boolean mIsReview;
    /**
     * Text shown in place of the tap hint on the overall view in review mode, when it is not
     * empty.
     */
    private String mReviewMessage;
    /**
     * Stores the views of the flat car, its regions and its parts in a map with their Id as key.
     */
    private Map<Long, FlatCarRegionView> mFlatCarRegionsAndParts;

    /**
     * Stores all {@link com.jalrorel.www.MoDel.Entities.Damage2} entities in a map with their Id as key.
     */
    private Map<Long, Damage2> mDamages;

    /**
     * Stores damage prototypes ready for selection according to the set damage group name
     * (grouped by key as defined in the entity model).
     */
    private HashMap<String, Collection<Damage2>> mDamageGroups = new HashMap<>();

    /**
     * Hold damage selection types, sub-parts or sub-damages.
     */
    private ListView mDamageOptionsLV;
    /**
     * Rebuilt for each tap by showDamageOptionsList and cleared on navigation, so it is null until
     * the first tap.
     */
    private DamageTypeAdapter mDamageTypeAdapter;

    /**
     * List all FlatCar regions to navigate through in
     * the order of the flat car definition.
     */
    private ArrayList<FlatCarRegionView> mFlatCarRegionsOrdered;
    /**
     * Kept across recreation as a boolean under STATE_CURRENT_DIALOG_EVENT_SUBPARTS.
     */
    private DialogEvents mCurrentDialogEvent;
    private long mFlatCarId;
    private long mFlatCarDefinitionId;
    private String mFlatCarType;

    /**
     * Used to identify the current FlatCar record within the document.
     */
    private String mControlPath;
    /**
     * Set when a region was opened by tapping it on the overall view. Next and the no-damages
     * alert then return to the overall view instead of moving on to the following region. Start
     * clears it.
     */
    private boolean mIsLastNavigationNotSequenced;
    private FrameLayout mCustomerFL;
    private FrameLayout mDeliveryAgentFL;
    private TextView mCustomerTV;
    private TextView mDeliverAgentTV;
    private TextView mAppVersionTV;
    private Tabs mCurrentTab;
    /**
     * True when the skip/finish button acts as Skip, which asks for confirmation, rather than
     * Finish.
     */
    private boolean mIsSkipButton;
    private ImageButton mTakePhotoIB;
    private ImageButton mViewPhotosIB;
    /**
     * Reassigned for each damage circle painted in redrawDamages.
     */
    private PictureEditorsProvider.PictureEditorBase mPictureEditor;
    private ImageButton mNotesIB;
    private ImageView mViewPhotosDividerIV;
    private ImageView mNotesDividerIV;

    private boolean mIsMandatory;
    private boolean mAllowCopyDamages;
    /**
     * Set once a copy has been requested from the context menu; it stops the menu from reopening
     * and makes Finish ask for confirmation first.
     */
    private boolean mShowCopyDamageFinishDialog;
    /**
     * Maps the menu items created for the copy context menu to the documents they stand for, so
     * onContextItemSelected can tell them apart from other menu items.
     */
    private HashMap<MenuItem, CopyDamagesMenuItem> mContextMenuMap;
    private CopyDamagesConfirmationDialogFragment mCopyDamagesConfirmationFragment;

    /**
     * Loading status, turns true when loading content from bundle and
     * false again when loading is done.
     */
    private boolean mLoadingStarted;

    /**
     * Guards the loading of the content: the loader task fills the lists on a background thread
     * and notifies this lock when done, onActivityResult waits on it until loading has finished.
     */
    private final Object mLoadingLock = new Object();
    /**
     * Damage id of the damage most recently prepared for a child activity by addDamage or
     * createDamageIntent.
     */
    private String tempGuid = null;
    /**
     * Part title that prefixes the next damage list subtitle; it is set before each damage intent
     * is built.
     */
    public String damagedPart;
    /**
     * Static reference to the latest instance, passed to dialog helpers from the tasks'
     * onPostExecute; onCreate overwrites it on each creation.
     */
    private static FlatCarActivity sActivityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loading counts as in progress from here until LoaderTask clears the flag; addDamage and
        // createDamageIntent hand this flag to child activities.
        mLoadingStarted = true;
        sActivityInstance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_car);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.action_bar_layout);
        mContextMenuMap = new HashMap<>();
        mSectionName = getIntent().getStringExtra(ARG_SECTION_NAME);
        mAppVersionTV = (TextView) findViewById(R.id.appVersionTV);
        mAppVersionTV.setText(Global.getAppVersion());
        mDeliveryAgentFL = (FrameLayout) findViewById(R.id.deliveryAgentFL);
        mCustomerFL = (FrameLayout) findViewById(R.id.customerFL);
        mDeliverAgentTV = (TextView) findViewById(R.id.deliveryAgentTv);
        mCustomerTV = (TextView) findViewById(R.id.CustomerTV);
        // The tab and the editing context must be present in the intent, because setCurrentTab
        // switches on the tab and setContext is called on the context right away.
        mCurrentTab = (Tabs)getIntent().getSerializableExtra(ARG_CURRENT_TAB);
        setCurrentTab(mCurrentTab);
        mEditingContext = getIntent().getParcelableExtra(ARG_EDITING_CONTEXT);
        mEditingContext.setContext(this);
        mIsReview = getIntent().getBooleanExtra(ARG_REVIEW, false);
        mReviewMessage = getIntent().getStringExtra(ARG_REVIEW_MESSAGE);
        mAllowCopyDamages = getIntent().getBooleanExtra(ARG_ALLOW_COPY_DAMAGES, false);
        mFlatCarId = getIntent().getLongExtra(ARG_FLATCAR_ID, 0);
        mFlatCarDefinitionId = getIntent().getLongExtra(ARG_FLATCAR_DEFINITION_ID, 0);
        mFlatCarType = getIntent().getStringExtra(ARG_FLATCAR_TYPE);
        mControlPath = getIntent().getStringExtra(ARG_CONTROL_PATH);
        // The type is also matched against other documents' diagrams when copying, and it is shown
        // in the skip prompt.
        if (Utils.isEmpty(mFlatCarType)) mFlatCarType = "car";
        // -1 selects the overall view; LoaderTask may replace it with a saved position.
        mRegionIdx = -1;
        mPreviousRegionIdx = -1;
        mDamageOptionsLV = (ListView) findViewById(R.id.damageTypesLV);
        mViewPhotosIB = (ImageButton) findViewById(R.id.viewPhotosIB);
        mTakePhotoIB = (ImageButton) findViewById(R.id.takePhotoIB);
        mMenuTitleTV = (TextView)findViewById(R.id.menuTitleTV);
        mPageHeaderTV = (TextView)findViewById(R.id.pageHeaderTV);
        mNotesIB = (ImageButton) findViewById(R.id.notesIB);
        mViewPhotosDividerIV = (ImageView) findViewById(R.id.viewPhotosDividerIV);
        mNotesDividerIV = (ImageView) findViewById(R.id.notesDividerIV);

        // updateMenu only needs the editing context set above, so it can run before loading.
        updateMenu();

        Form2 form = EntityCache.getInstance().getForm(getDocument().getFormId());

        mMenuTitleTV.setText(form.getName_());

        mDamageListFragment = (DamageListFragment) getSupportFragmentManager().findFragmentById(R.id.damagesFragment);
        mFlatCarFragment = (FlatCarFragment) getSupportFragmentManager().findFragmentById(R.id.flatCarMainFragment);
        mIsMandatory = getIntent().getBooleanExtra(ARG_IS_MANDATORY, false);
        mButtonCopyDamages = (Button)findViewById(R.id.btn_flatcar_copy_damages);
        mButtonCopyDamages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a copy awaits the finish confirmation the menu stays closed; the
                // long-click listener below consumes long presses and closes any open menu, so the
                // menu opens only on a plain click.
                if (!mShowCopyDamageFinishDialog) {
                    openContextMenu(view);
                }
            }
        });
        mButtonCopyDamages.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                closeContextMenu();
                return true;
            }
        });
        mCopyDividerIV = (ImageView)findViewById(R.id.copyDivider);
        mButtonSkipFinish = (Button) findViewById(R.id.btn_flatcar_skip_finish);
        mButtonStartNext = (Button) findViewById(R.id.btn_flatcar_start_next);
        mBackDividerIV = (ImageView)findViewById(R.id.backDivider);
        mSelectTapDamageTV = (TextView) findViewById(R.id.selectTapDamageTV);
        // The navigation buttons stay disabled until LoaderTask has filled the regions; the
        // progress dialog's tag is used later to dismiss it.
        enableButtons(false);
        ProgressDialogFragment.newInstance(R.string.getting_information).show(getFragmentManager(), "flatCarLoadingProgressDialog");
        mConfirmNoDamagesAlert = FlatCarAlertDialogFragment.newInstance(
                getString(R.string.area_contains_no_damages), false);
        mCopyDamagesConfirmationFragment = CopyDamagesConfirmationDialogFragment.newInstance(
                getString(R.string.copy_damages_confirmation));
        // Fresh containers for loadContent to fill; loadContent returns early when
        // mFlatCarRegionsAndParts is not empty, so these must start empty.
        mFlatCarRegionsAndParts = new HashMap<>();
        mDamages = new HashMap<>();
        mFlatCarRegionsOrdered = new ArrayList<>();
        // Loading runs on the primary task queue; its onPostExecute enables the buttons and shows
        // the first view.
        TaskService.addTask(new LoaderTask(savedInstanceState), TaskService.QUEUE_PRIMARY);
    }

    /**
     * Finishing after a copy was confirmed, so the caller gets RESULT_FINISH.
     */
    @Override
    public void copyDamagesFinishConfirmed(Dialog dialog) {
        setResult(RESULT_FINISH, new Intent());
        finish();
    }

    /**
     * Clearing the flag lets the copy menu open again and lets Finish close without asking.
     */
    @Override
    public void copyDamagesFinishCanceled(Dialog dialog) {
        mShowCopyDamageFinishDialog = false;
        dialog.dismiss();
    }

    /**
     * Loads the diagram and restores the saved navigation state off the UI thread, then shows the
     * starting view on the UI thread.
     */
    private class LoaderTask extends TaskBase {

        private Bundle mSavedInstanceState;

        LoaderTask(Bundle savedInstanceState) {
            super("LoaderTask", FlatCarActivity.this);
            mSavedInstanceState = savedInstanceState;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // In review mode only Next is offered; Skip and its divider are hidden before loading
            // starts.
            if (mIsReview) {
                mButtonSkipFinish.setVisibility(View.GONE);
                mBackDividerIV.setVisibility(View.GONE);
                mButtonStartNext.setText(R.string.btn_next);
            }
        }

        @Override
        protected boolean doInBackground(Object... params) {

            boolean loaded = true;
            // The lock is held for the whole load so that onActivityResult, which waits on it,
            // never sees half-filled maps; mLoadingStarted is cleared and waiters are notified
            // after an SQLException as well.
            synchronized (mLoadingLock) {

                try {

                    loadContent();

                } catch (SQLException e) {
                    EventManager.logException(e);
                    loaded = false;
                }

                // Saved state is applied only after a successful load, because the saved position
                // is looked up in the region list that loadContent builds.
                if (loaded && mSavedInstanceState != null) {
                    // A saved true restores Subparts and a saved false restores Damages; without
                    // the key the event stays null.
                    if (mSavedInstanceState.containsKey(STATE_CURRENT_DIALOG_EVENT_SUBPARTS)) {
                        boolean isSubparts = mSavedInstanceState.getBoolean(STATE_CURRENT_DIALOG_EVENT_SUBPARTS, false);
                        if (isSubparts)
                            mCurrentDialogEvent = DialogEvents.Subparts;
                        else
                            mCurrentDialogEvent = DialogEvents.Damages;
                    }

                    if (mSavedInstanceState.containsKey(STATE_LAST_NAVIGATION)) {
                        mIsLastNavigationNotSequenced = mSavedInstanceState.getBoolean(STATE_LAST_NAVIGATION);
                    }

                    if (mSavedInstanceState.containsKey(STATE_CONFIRM_NO_DAMAGES_ALERT_ACTIVE)) {
                        mIsConfirmNoDamagesAlertActive = mSavedInstanceState.getBoolean(STATE_CONFIRM_NO_DAMAGES_ALERT_ACTIVE);
                    }

                    // The position is stored only when a region was on screen; without it the
                    // overall view is restored.
                    if (mSavedInstanceState.containsKey(STATE_CURRENT_POSITION)) {
                        int idx = mSavedInstanceState.getInt(STATE_CURRENT_POSITION, 0);
                        mRegionIdx = idx;
                        mCurrentRegionView = mFlatCarRegionsOrdered.get(mRegionIdx);
                    } else {
                        mRegionIdx = -1;
                        mCurrentRegionView = mMainRegion;
                    }
                }

                mLoadingStarted = false;
                mLoadingLock.notifyAll();
            }

            return loaded;
        }

        @Override
        protected void onPostExecute(boolean success) {
            super.onPostExecute(success);

            // On failure the activity closes rather than show an empty diagram.
            if (!success) {
                Utils.dismissDialogFragmentByTag(sActivityInstance, "flatCarLoadingProgressDialog");
                finish();
                return;
            }

            createCopyDamagesMenu();

            Utils.dismissDialogFragmentByTag(sActivityInstance, "flatCarLoadingProgressDialog");
            enableButtons(true);
            // Shows again the no-damages alert that was open before recreation.
            if (mIsConfirmNoDamagesAlertActive) {
                mConfirmNoDamagesAlert.show(getFragmentManager(), "FlatCarAlertDialogFragment");
            }
            // goToRegion falls back to the overall view for -1 or any out-of-range index.
            goToRegion(mRegionIdx);
        }
    }

    private void enableButtons(boolean enable) {
        mButtonStartNext.setEnabled(enable);
        mButtonSkipFinish.setEnabled(enable);
    }

    /**
     * Review mode is read-only too, even when the editing context allows edits.
     */
    private boolean isReadOnly() {
        return mIsReview || mEditingContext.isReadOnly();
    }

    /**
     * Returns the record whose flat car id equals mFlatCarId, or null; loadContent creates that
     * record, so code running after loading gets one.
     */
    private FlatCarRecord getFlatCarRecord() {
        for (FlatCarRecord flatCar : getDocument().getFlatCars()) {
            if (flatCar.getFlatCarId().equals(mFlatCarId)) {
                return flatCar;
            }
        }
        return null;
    }
    /**
     * Highlights the selected tab.
     */
    public void setCurrentTab(Tabs tabs){
        switch (tabs){
            case DeliveryAgent:
                mDeliverAgentTV.setTypeface(null, Typeface.BOLD);
                mCustomerTV.setTypeface(null, Typeface.NORMAL);
                mDeliveryAgentFL.setBackgroundResource(R.drawable.bottom_blue_line);
                mCustomerFL.setBackgroundResource(R.drawable.bottom_blue_line_transperent);
                break;
            case Customer:
                mCustomerTV.setTypeface(null, Typeface.BOLD);
                mDeliverAgentTV.setTypeface(null, Typeface.NORMAL);
                mCustomerFL.setBackgroundResource(R.drawable.bottom_blue_line);
                mDeliveryAgentFL.setBackgroundResource(R.drawable.bottom_blue_line_transperent);
                break;
        }
    }

    private DocumentModel getDocument() {
        return mEditingContext.getDocument();
    }

    /**
     * Each encryption or database failure is only logged, and the activity goes on with the
     * document in memory.
     */
    private void saveDocument() {

        try {
            mEditingContext.saveDocument();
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
    /**
     * Rebuilds the copy-damages context menu. Copying is not offered in read-only mode, when the
     * caller does not allow it, or when this record already holds a copy.
     */
    private void createCopyDamagesMenu() {
        mContextMenuMap.clear();

        if (isReadOnly() || !mAllowCopyDamages || getFlatCarRecord().getCopiedFromFlatCarId() != null) {
            mShowCopyDamageFinishDialog = false;
            return;
        }

        final long documentId = mEditingContext.getDocumentId();
        final long vehicleId = mEditingContext.getVehicleId();
        final String flatCarName = mMainRegion.getFlatCarOverallName();

        List<CopyDamagesMenuItem> menuItems = new ArrayList<>();

        try {

            List<DocumentModel> documents = Repository.getDocuments().getByVehicleId(vehicleId, false);
            int counter = 0;
            // One entry per other document of the vehicle. The current document is skipped, and so
            // is any unsubmitted document whose status is below Filled. Within a document, the
            // first non-skipped flat car that has damages and the same name and type is taken, and
            // the inner loop stops.
            for (Iterator<DocumentModel> it = documents.iterator(); it.hasNext(); ) {

                DocumentModel doc = it.next();
                long copyDocumentId = doc.getId();

                if (documentId == copyDocumentId) {
                    continue;
                }

                if (doc.getSubmittedAt() == null && doc.getSubmitStatus().getValue() < SubmitDocumentStatus.Filled.getValue()) {
                    continue;
                }
                Collection<FlatCarRecord> flatCars = doc.getFlatCars();

                for (FlatCarRecord flatCarRecord : flatCars) {

                    if (flatCarRecord.getIsSkipped() || Utils.isNullOrEmpty(flatCarRecord.getDamages())) {
                        continue;
                    }
                    FlatCarOverall2 fcRecord = Repository.getFlatCars().get(flatCarRecord.getFlatCarId());
                    if (flatCarName.equals(fcRecord.getName_()) && mFlatCarType.equals(fcRecord.getType())) {
                        long formId = doc.getFormId();
                        String text = EntityCache.getInstance().getForm(formId).getName_();
                        // The counter becomes the menu order, so entries appear in the order the
                        // documents were returned.
                        CopyDamagesMenuItem menuItem = new CopyDamagesMenuItem(
                                counter, copyDocumentId, flatCarRecord.getFlatCarId(), text);
                        menuItems.add(menuItem);
                        ++counter;
                        break;
                    }
                }
            }

        } catch (SQLException e) {
            EventManager.logException(e);
        }

        // The button is shown only when there is something to copy; otherwise it and its divider
        // are hidden.
        if (menuItems.size() > 0) {
            mCopyDividerIV.setVisibility(View.VISIBLE);
            mButtonCopyDamages.setVisibility(View.VISIBLE);
            // The listener runs each time the menu opens and records every created MenuItem in
            // mContextMenuMap.
            mButtonCopyDamages.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                    menu.setHeaderTitle(R.string.select_document);
                    for (CopyDamagesMenuItem menuItem : menuItems) {
                        MenuItem mi = menu.add(Menu.NONE, Menu.NONE, menuItem.getId(), menuItem.getDescription());
                        mContextMenuMap.put(mi, menuItem);
                    }
                }
            });
        } else {
            mCopyDividerIV.setVisibility(View.GONE);
            mButtonCopyDamages.setVisibility(View.GONE);
        }
    }

    /**
     * Items not in mContextMenuMap get the default handling. A copy item sets the
     * finish-confirmation flag, sends a tracking event and queues CopyDamagesTask.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        CopyDamagesMenuItem item = mContextMenuMap.get(menuItem);
        if (item == null) {
            return super.onContextItemSelected(menuItem);
        }
        mShowCopyDamageFinishDialog = true;
        long documentId = item.getDocumentId();
        long flatCarId = item.getFlatCarId();
        String formTitle = item.getDescription();
        MainApplication application = (MainApplication) getApplication();
        application.trackEvent(mEditingContext.isReadOnly(), AnalyticEvents.FlatCarEvents.name(), "FlatCar copy damages pressed", "Vehicle: %s, FlatCar: %s, FormId: %s, FormName: %s",
                mEditingContext.getVehicle().getUniqueId(), mFlatCarType, mEditingContext.getForm().getId(), mEditingContext.getForm().getName_());
        TaskService.addTask(new CopyDamagesTask(documentId, flatCarId, formTitle), TaskService.QUEUE_PRIMARY);
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Copies the damages and section marks of a flat car record from another document into this
     * record, then repaints and saves. Mapping misses set mHasErrors and end in an alert, while
     * everything else is still copied.
     */
    private class CopyDamagesTask extends TaskBase {

        private boolean mHasErrors;
        private long mDocumentId;
        private long mFlatCarId;
        private String mFormTitle;

        CopyDamagesTask(long documentId, long flatCarId, String formTitle) {
            super("LoaderTask", FlatCarActivity.this);
            mDocumentId = documentId;
            mFlatCarId = flatCarId;
            mFormTitle = formTitle;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown before the base pre-execute step and dismissed by its
            // tag in onPostExecute.
            ProgressDialogFragment.newInstance(
                    R.string.copy_damages).show(getFragmentManager(), "copyDamagesProgressDialog");
            super.onPreExecute();
        }

        @Override
        protected boolean doInBackground(Object... params) {

            // Returns true even after an SQLException; failures are reported through mHasErrors
            // instead of the success flag.
            try {
                copyDamagesFromDocument(mDocumentId, mFlatCarId);
            } catch (SQLException e) {
                EventManager.logException(e);
                mHasErrors = true;
            }
            return true;
        }

        @Override
        protected void onPostExecute(boolean success) {
            super.onPostExecute(success);
            // Runs even with errors, so whatever was copied before a failure is shown and saved.
            repaintView();
            updateTitleAndMenu();
            Utils.dismissDialogFragmentByTag(sActivityInstance, "copyDamagesProgressDialog");
            if (mHasErrors) {
                AlertDialogFragment.show(sActivityInstance, "CopyDamagesHasErrors", R.string.error_copy_damages, R.string.error, R.drawable.ic_action_warning);
            }
            try {
                mEditingContext.saveDocument(true, false);
            } catch (SQLException e) {
                EventManager.logException(e);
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
            }
        }

        /**
         * Source and target use different ids for the same diagram elements, so ids are translated
         * through dotted path strings. Each target region, part and damage prototype is indexed by
         * its path, and each source id is turned into its path and looked up there. Damages whose
         * source region or part id is unknown are left out; path misses set mHasErrors, but the
         * damage is still added without the missing id.
         */
        private void copyDamagesFromDocument(long sourceDocumentId, long flatCarId) throws SQLException {

            FlatCarRecord recordTarget = getFlatCarRecord();
            Collection<DamageFieldValue2> damagesTarget = getDamageValues();

            // load damage prototypes from target document
            HashMap<String, Long> pathToPrototypesIdsTarget = new HashMap<>();
            // Path-to-id index of the prototypes already loaded for this activity; for example
            // "G1.PNT.SCR" maps to the id of prototype SCR.
            for (Map.Entry<Long, Damage2> damagePrototypeEntry : mDamages.entrySet()) {
                pathToPrototypesIdsTarget.put(getDamagePath(null, damagePrototypeEntry.getValue(), mDamages), damagePrototypeEntry.getKey());
            }

            // This is the diagram of the source record, chosen by the flatCarId argument; its
            // prototypes go into the local maps so that source prototype ids can be turned into
            // paths.
            FlatCarOverall2 flatCarDefinitionTarget = Repository.getFlatCars().get(flatCarId);
            Map<Long, Damage2> damages = new HashMap<>();
            HashMap<String, Collection<Damage2>> damageGroups = new HashMap<>();
            loadDamageGroups(flatCarDefinitionTarget, damageGroups, damages);

            Collection<FlatCarRecord> cars = EntityCache.getInstance().getDocument(sourceDocumentId).getFlatCars();

            // load FlatCar regions and parts for target document
            FlatCarOverall2 flatCarTarget = Repository.getFlatCars().get(recordTarget.getFlatCarId());
            HashMap<Long, FlatCarRegionOrPart> regionOrPartsTarget = new HashMap<>();
            loadFlatCarRegions(recordTarget, flatCarTarget.getRegions(), regionOrPartsTarget);
            HashMap<String, Long> pathToFcRegionIdsTarget = new HashMap<>();
            for (Map.Entry<Long, FlatCarRegionOrPart> regionOrPart : regionOrPartsTarget.entrySet()) {
                pathToFcRegionIdsTarget.put(getFlatCarPath(null, regionOrPart.getValue(), regionOrPartsTarget), regionOrPart.getKey());
            }

            for (FlatCarRecord recordSource : cars) {

                // Only the first record of the source document with the chosen flat car id is
                // copied; the loop ends with break after it.
                if (flatCarId != recordSource.getFlatCarId()) {
                    continue;
                }

                // load FlatCar definition for source document
                HashMap<Long, FlatCarRegionOrPart> regionOrParts = new HashMap<>();
                Collection<FlatCarRegion2> regionsAndParts = flatCarDefinitionTarget.getRegions();
                if (Utils.isNotEmpty(regionsAndParts)) {
                    loadFlatCarRegions(recordSource, regionsAndParts, regionOrParts);
                }

                // copy damages
                Collection<DamageFieldValue2> damageValues = recordSource.getDamages();
                for (DamageFieldValue2 value : damageValues) {
                    // Each copy gets its own id, is flagged as a copy and points at this
                    // activity's diagram definition id; positions are fractions of the image, so
                    // they are copied unchanged.
                    DamageFieldValue2 damage = new DamageFieldValue2();
                    damage.setIsCopy(true);
                    String damageId = UUID.randomUUID().toString();
                    damage.setDamageId(damageId);
                    damage.setFlatCarId(mFlatCarDefinitionId);
                    // For example, a source part with path "Front.Bumper" and id 12 in the source
                    // maps gets the target id stored under "Front.Bumper", say 57.
                    if (value.getFlatCarRegionId() != null) {
                        FlatCarRegionOrPart fcr = regionOrParts.get(value.getFlatCarRegionId());
                        if (fcr == null) {
                            continue;
                        }
                        Long targetRegionId = pathToFcRegionIdsTarget.get(getFlatCarPath(null, fcr, regionOrParts));
                        if (targetRegionId == null) {
                            mHasErrors = true;
                        } else {
                            damage.setFlatCarRegionId(targetRegionId);
                        }
                    }
                    if (value.getFlatCarPartId() != null) {
                        FlatCarRegionOrPart fcp = regionOrParts.get(value.getFlatCarPartId());
                        if (fcp == null) {
                            continue;
                        }

                        Long targetPartId = pathToFcRegionIdsTarget.get(getFlatCarPath(null, fcp, regionOrParts));
                        if (targetPartId == null) {
                            mHasErrors = true;
                        } else {
                            damage.setFlatCarPartId(targetPartId);
                        }
                    }
                    // The prototype's path is taken from the source prototype map and looked up
                    // among the target prototypes.
                    Damage2 damageProto = damages.get(value.getDamagePrototypeId());
                    Long protoId = pathToPrototypesIdsTarget.get(getDamagePath(null, damageProto, damages));
                    if (protoId == null) {
                        mHasErrors = true;
                    } else {
                        damage.setDamagePrototypeId(protoId);
                    }
                    damage.setPositionX(value.getPositionX());
                    damage.setPositionY(value.getPositionY());
                    // Picture records are duplicated with the new damage id, while guid, file
                    // name, image key and CRC stay those of the source picture.
                    if (value.getPictures() != null) {
                        Collection<PictureFieldValue2> picturesTarget = new ArrayList<>();
                        damage.setPictures(picturesTarget);
                        for (PictureFieldValue2 picture : value.getPictures()) {
                            PictureFieldValue2 pTarget = new PictureFieldValue2();
                            pTarget.setCaptureDate(picture.getCaptureDate());
                            pTarget.setComment(picture.getComment());
                            pTarget.setCRC(picture.getCRC());
                            pTarget.setDamageId(damageId);
                            pTarget.setFileName(picture.getFileName());
                            pTarget.setFileSize(picture.getFileSize());
                            pTarget.setGuid(picture.getGuid());
                            pTarget.setImageKey(picture.getImageKey());
                            picturesTarget.add(pTarget);
                        }
                    }
                    damagesTarget.add(damage);
                }

                // Section marks are merged slot by slot: a target slot already set is kept, a zero
                // source slot is ignored, and any other source region id is translated by path.
                // Example: source [0, 31] and target [5, 0] give [5, target id of 31's path].
                long[] sectionMarksTarget = recordTarget.getSectionMarks();
                long[] sectionMarksSource = recordSource.getSectionMarks();

                for (int i = 0; i < sectionMarksSource.length; ++i) {
                    if (sectionMarksTarget[i] != 0) {
                        continue;
                    }
                    if (sectionMarksSource[i] == 0) {
                        continue;
                    }
                    FlatCarRegionOrPart region = regionOrParts.get(sectionMarksSource[i]);
                    Long targetRegionId = pathToFcRegionIdsTarget.get(getFlatCarPath(null, region, regionOrParts));
                    if (targetRegionId == null) {
                        mHasErrors = true;
                    } else {
                        sectionMarksTarget[i] = targetRegionId;
                    }
                }

                // Recording the source hides the copy button in updateTitleAndMenu and blocks
                // further copies in createCopyDamagesMenu; any earlier skip is cleared.
                recordTarget.setCopiedFromFlatCarId(flatCarId);
                recordTarget.setCopiedFromForm(mFormTitle);
                recordTarget.setIsSkipped(false);
                break;
            }
        }

        /**
         * Builds a dotted path from the damage up through its parent damages to the group key.
         * Example: SCR under PNT in group G1 gives "SCR", then "PNT.SCR", then "G1.PNT.SCR".
         */
        private String getDamagePath(String childDamageCode, Damage2 damage, Map<Long, Damage2> damages) {
            String damagePath;
            if (TextUtils.isEmpty(childDamageCode)) {
                damagePath = damage.getCode();
            } else {
                damagePath = damage.getCode() + "." + childDamageCode;
            }
            if (damage.getFDamage2() != null) {
                damagePath = getDamagePath(damagePath, damage.getFDamage2(), damages);
            } else if (damage.getFDamageGroup2() != null) {
                damagePath = damage.getFDamageGroup2().getKey() + "." + damagePath;
            }
            return damagePath;
        }

        /**
         * Same idea for the diagram: part names from the element up through its parents, so part
         * "Bumper" under region "Front" gives "Front.Bumper".
         */
        private String getFlatCarPath(String partName, FlatCarRegionOrPart regionOrPart, HashMap<Long, FlatCarRegionOrPart> regionOrParts) {
            String flatCarPath;
            if (TextUtils.isEmpty(partName)) {
                flatCarPath = regionOrPart.getPartName();
            } else {
                flatCarPath = regionOrPart.getPartName() + "." + partName;
            }
            if (regionOrPart.getParent() != null) {
                flatCarPath = getFlatCarPath(flatCarPath, regionOrPart.getParent(), regionOrParts);
            }
            return flatCarPath;
        }

        /**
         * Flattens regions and their nested parts into the id map and links each part to its
         * parent wrapper, so getFlatCarPath can climb the chain.
         */
        private void loadFlatCarRegions(FlatCarRecord carRecord, Collection<FlatCarRegion2> regions, HashMap<Long, FlatCarRegionOrPart> regionOrParts) {

            for (FlatCarRegion2 fcr : regions) {
                FlatCarRegionOrPart fc = new FlatCarRegionOrPart(fcr);
                regionOrParts.put(fcr.getId(), fc);
                Collection<FlatCarPart2> parts = fcr.getParts();
                if (Utils.isNotEmpty(parts)) {
                    loadFlatCarParts(fc, parts, regionOrParts);
                }
            }
        }

        private void loadFlatCarParts(FlatCarRegionOrPart fcRegion, Collection<FlatCarPart2> parts, HashMap<Long, FlatCarRegionOrPart> regionOrParts) {

            for (FlatCarPart2 fcp : parts) {
                FlatCarRegionOrPart fc = new FlatCarRegionOrPart(fcp);
                regionOrParts.put(fcp.getId(), fc);
                fcRegion.getParts().add(fc);
                Collection<FlatCarPart2> p = fcp.getParts();
                if (Utils.isNotEmpty(p)) {
                    loadFlatCarParts(fc, p, regionOrParts);
                }
            }
        }
    }

    /**
     * Builds the diagram in memory once: the record, the prototype maps, the overall view, and the
     * ordered regions with their parts. It returns at once when the views are already loaded,
     * since both LoaderTask and the result handlers may call it.
     */
    private void loadContent() throws SQLException {
        if (!mFlatCarRegionsAndParts.isEmpty()) {
            return;
        }
        FlatCarOverall2 flatCarDefinition = Repository.getFlatCars().get(mFlatCarId);

        // get flat car from document
        FlatCarRecord record = getOrCreateFlatCarRecord(mFlatCarId);

        // get list of all damage prototypes
        loadDamageGroups(flatCarDefinition, mDamageGroups, mDamages);

        // get main region
        FlatCarRegionView mainview = new FlatCarRegionView(getBaseContext(), flatCarDefinition);
        mFlatCarRegionsAndParts.put(flatCarDefinition.getId(), mainview);
        mMainRegion = mainview;

        Collection<FlatCarRegion2> regionsAndParts = flatCarDefinition.getRegions();
        // A diagram without regions has only the overall view and no section marks.
        if (!Utils.isNotEmpty(regionsAndParts)) {
            return;
        }

        // A record without marks gets a zeroed array sized to the region count; existing marks are
        // kept.
        boolean isFirstTimeLoadingMarks = record.getSectionMarks() == null;
        loadRegions(record, regionsAndParts, isFirstTimeLoadingMarks);
    }

    /**
     * Puts a copy of each group's top-level prototypes under the group key, and every prototype at
     * any depth under its id. A later group with an equal key replaces an earlier one.
     */
    private void loadDamageGroups(FlatCarOverall2 flatCarDefinition, HashMap<String, Collection<Damage2>> damageGroups, Map<Long, Damage2> damages) {
        Collection<DamageGroup2> dgroups = flatCarDefinition.getDamageGroups();
        for (DamageGroup2 dgroup : dgroups) {
            Collection<Damage2> dmgroup = dgroup.getDamages();
            Collection<Damage2> dmlist = new ArrayList<>(dmgroup);
            damageGroups.put(dgroup.getKey(), dmlist);
            loadDamages(dmlist, damages);
        }
    }

    /**
     * Walks child prototypes depth-first so that sub-damages can be looked up by id as well.
     */
    private void loadDamages(Collection<Damage2> dmlist, Map<Long, Damage2> damages) {
        for (Damage2 damage : dmlist) {
            Long id = damage.getId();
            damages.put(id, damage);
            Collection<Damage2> children = damage.getDamages();
            if (Utils.isNotEmpty(children)) {
                loadDamages(children, damages);
            }
        }
    }

    /**
     * Looks up this diagram's record; if there is none, a new record with an empty damage list is
     * added. A record with the same control path but another flat car id is removed first.
     * Example: the document holds a record for diagram 7 at control path P, and diagram 9 is
     * opened at P, so record 7 is replaced by a new record for 9.
     */
    private FlatCarRecord getOrCreateFlatCarRecord(long flatCarId) {

        FlatCarRecord record = null;
        FlatCarRecord replacedRecord = null;
        Collection<FlatCarRecord> records = getDocument().getFlatCars();
        for (FlatCarRecord flatCarRecord : records) {
            if (flatCarRecord.getFlatCarId().equals(flatCarId)) {
                record = flatCarRecord;
                break;
            } else {
                String controlPath = flatCarRecord.getControlPath();
                if (mControlPath.equals(controlPath)) {
                    // a record with the same control path but another flat car id
                    // is replaced by the newly created record
                    replacedRecord = flatCarRecord;
                }
            }
        }

        if (record == null) {

            if (replacedRecord != null) {
                records.remove(replacedRecord);
            }
            record = new FlatCarRecord();
            record.setFlatCarId(flatCarId);
            record.setType(mFlatCarType);
            record.setControlPath(mControlPath);
            record.setDamages(new ArrayList<DamageFieldValue2>());
            records.add(record);
        }
        return record;
    }

    /**
     * Mark index i stands for region i of mFlatCarRegionsOrdered, which is filled here in
     * definition order; confirmRegionHasNoDamages and areAllRegionsFilled rely on that pairing.
     */
    private void loadRegions(FlatCarRecord record, Collection<FlatCarRegion2> regionsAndParts, boolean isFirstTimeLoadingMarks) {

        if (isFirstTimeLoadingMarks) {
            record.setSectionMarks(new long[regionsAndParts.size()]);
        }

        for (FlatCarRegion2 fcr : regionsAndParts) {

            FlatCarRegionView region = new FlatCarRegionView(getBaseContext(), fcr);
            mFlatCarRegionsAndParts.put(fcr.getId(), region);
            mFlatCarRegionsOrdered.add(region);
            Collection<FlatCarPart2> parts = fcr.getParts();
            if (Utils.isNotEmpty(parts)) {
                loadParts(region, parts);
            }
        }
    }

    /**
     * Nested parts are registered by id and attached to their parent view, depth-first, so that
     * selectRegions can offer them as sub-parts.
     */
    private void loadParts(FlatCarRegionView parent, Collection<FlatCarPart2> parts) {

        for (FlatCarPart2 fcp : parts) {

            FlatCarRegionView part = new FlatCarRegionView(getBaseContext(), fcp);
            mFlatCarRegionsAndParts.put(fcp.getId(), part);
            parent.getParts().add(part);
            Collection<FlatCarPart2> nestedParts = fcp.getParts();
            if (Utils.isNotEmpty(nestedParts)) {
                loadParts(part, nestedParts);
            }
        }
    }


    /**
     * Saves on each pause, so edits outlive leaving the activity.
     */
    @Override
    protected void onPause() {
        saveDocument();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Password expiry is checked before the activity resumes.
        mEditingContext.checkPasswordExpiration();
        super.onResume();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {

            // The home button asks whether to close the whole form; confirming returns
            // RESULT_GLOBAL_CLOSE_DOCUMENT.
            case android.R.id.home:
                callDialog(getString(R.string.close_form_confirm), ACTION_BACK);
                return true;

            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    /**
     * Maps a tap to the mask colour under it and finds the child area with that colour. On the
     * overall view this opens the region. On a region it shows an existing damage near the tap, or
     * offers sub-parts or damage types.
     */
    private void selectRegions(int motionX, int motionY) {
        int[] imgxy = getXYCoordinates(motionX, motionY);
        int colorARGB = getPxColour(mCurrentRegionView.getMask(), imgxy[0], imgxy[1]);
        int clickedColor;
        // Clearing the two low bits of each colour channel lets slightly different mask colours
        // compare equal; for example 0xFF808183 becomes 0xFF808080.
        clickedColor = colorARGB & ~0x30303;

        long nextFlatCarId = findFlatCarChild(mCurrentRegionView.getFlatCarId(), mCurrentRegionView.getAreaType(), clickedColor);
        // 0 means no child of the current view has the tapped colour, and the tap is ignored.
        if (nextFlatCarId == 0L) {
            return;
        }
        FlatCarRegionView reg = mFlatCarRegionsAndParts.get(nextFlatCarId);

        // A tapped region ends sequential navigation until Start is pressed again.
        if (reg.getAreaType() == FlatCarRegionView.AREATYPE_REGION) {
            int idx = mFlatCarRegionsOrdered.indexOf(reg);
            if (idx >= 0) goToRegion(idx);
            // from now on #goToNextRegion() won't be sequential
            // it will always go back to the main overall image
            mIsLastNavigationNotSequenced = true;
            return;
        }

        // A hit is a damage stored for the current view's id that lies within 5% of the image
        // size.
        DamageFieldValue2 existingDamage = checkNearExistingDamages(imgxy, mCurrentRegionView);
        if (existingDamage != null || isReadOnly()) {
            // display damage info if the selection hits an existing damage;
            // in read only mode no damages can be created
            if (existingDamage != null) {
                // The damage list subtitle is prefixed with the part of the hit damage.
                FlatCarRegionView subreg = mFlatCarRegionsAndParts.get(existingDamage.getFlatCarPartId());
                damagedPart = subreg.getPartTitle();
                Intent intent = createDamageIntent(existingDamage, reg);
                startActivityForResult(intent, REQUEST_CODE_SHOW_DAMAGE_LIST);
            }

        } else {

            // A part without sub-parts lists its damage group directly. Otherwise its sub-parts
            // are offered first, and the next choice is handled as a sub-part.
            ArrayList<FlatCarRegionView> parts = reg.getParts();
            if (parts.isEmpty()) {
                mCurrentDialogEvent = DialogEvents.Damages;
                List<DamageMenuItem> damages = getDamagesForGroup(reg.getDamageGroupName());
                showDamageOptionsList(nextFlatCarId, imgxy, damages, false, null);
            } else {
                List<DamageMenuItem> subParts = new ArrayList<>();
                for (FlatCarRegionView subreg : parts) {
                    subParts.add(new DamageMenuItem(subreg));
                }
                mCurrentDialogEvent = DialogEvents.Subparts;
                showDamageOptionsList(nextFlatCarId, imgxy, subParts, false, null);
            }
        }
    }

    /**
     * Returns the damage prototypes of the given damage group as menu items.
     *
     * @param damageGroupName key of the damage group
     * @return the menu items to be used by the DamageTypeAdapter, or null if the group is unknown
     */
    private List<DamageMenuItem> getDamagesForGroup(String damageGroupName) {

        Collection<Damage2> damages = mDamageGroups.get(damageGroupName);

        if (damages == null) {
            return null;
        }

        ArrayList<DamageMenuItem> menuParts = new ArrayList<>();

        for (Damage2 damage : damages) {
            menuParts.add(new DamageMenuItem(damage));
        }
        return menuParts;
    }

    /**
     * Child prototypes of a prototype, as menu items; used when a chosen damage opens a sub-group.
     */
    private List<DamageMenuItem> getSubDamageItems(Damage2 damage) {
        List<DamageMenuItem> menuParts = new ArrayList<>();
        Collection<Damage2> damages = damage.getDamages();
        for (Damage2 subDamage : damages) {
            menuParts.add(new DamageMenuItem(subDamage));
        }
        return menuParts;
    }


    /**
     * Returns the first stored damage near the tap, in record order. Positions are compared as
     * fractions of the image size within ±0.05 on each axis. Example: on a 1000×800 image, a tap
     * at (520, 400) gives (0.52, 0.50), which hits a damage stored at (0.50, 0.50).
     */
    private DamageFieldValue2 checkNearExistingDamages(int[] imgxy, FlatCarRegionView regionView) {

        int[] imageSize = getCurrentRegionImageSize();
        float imgx = imgxy[0];
        float imgy = imgxy[1];

        // tolerance around a stored damage, relative to the image size
        final double POINT_RANGE_X = 0.05;
        final double POINT_RANGE_Y = 0.05;

        float bx = imgx / imageSize[0];
        float by = imgy / imageSize[1];

        long currentPart = regionView.getFlatCarId();

        Collection<DamageFieldValue2> damageValues = getDamageValues();
        for (DamageFieldValue2 storedDamage : damageValues) {
            if (currentPart != storedDamage.getFlatCarRegionId()) {
                continue;
            }
            if (bx > storedDamage.getPositionX() + POINT_RANGE_X)
                continue;
            if (bx < storedDamage.getPositionX() - POINT_RANGE_X)
                continue;
            if (by > storedDamage.getPositionY() + POINT_RANGE_Y)
                continue;
            if (by < storedDamage.getPositionY() - POINT_RANGE_Y)
                continue;
            return storedDamage;
        }
        return null;
    }

    private int[] getXYCoordinates(int motionX, int motionY)
    {
        // Converts a touch position on the screen into pixel coordinates of the region image.

        // position of the view on the screen
        int[] viewxy = new int[2];
        // Because the view's screen location is subtracted, the incoming coordinates must be
        // screen coordinates too.
        mCurrentRegionView.getLocationOnScreen(viewxy);
        int viewx = viewxy[0];
        int viewy = viewxy[1];

        // touch position relative to the view
        motionX = motionX - viewx;
        motionY = motionY - viewy;

        int width = mCurrentRegionView.getMeasuredWidth();
        int height = mCurrentRegionView.getMeasuredHeight();
        int vWidth = mCurrentRegionView.getDrawable().getIntrinsicWidth();
        int vHeight = mCurrentRegionView.getDrawable().getIntrinsicHeight();
        float scaleX;
        float scaleY;

        // Compares the aspect ratios of the view and the image to find the scaled and centered axis
        boolean original = ((float)width) / ((float)height) >= ((float)vWidth) / ((float)vHeight);

        // The mapping matches an image fitted and centred in the view. Example: view 1000×500 and
        // image 800×600. The view is wider, so scaleY is 1.2 and x maps to x·1.2 − 200; the
        // image's left edge at view x 167 lands near 0 and the centre 500 lands at 400. Taps in
        // the empty margins give coordinates outside the image.
        if (original) {
            scaleY = ((float)vHeight) / ((float)height);
            motionX = (int)((float)motionX * scaleY + (((float)vWidth) - ((float)width) * scaleY) / 2);
            motionY = (int)((float)motionY * scaleY);
        } else {
            scaleX =  ((float)vWidth) / ((float)width);
            motionX = (int)((float)motionX * scaleX);
            motionY = (int)((float)motionY * scaleX + (((float)vHeight) - scaleX * ((float)height)) / 2);
        }
        return new int[] {motionX, motionY };
    }

    private int[] getCurrentRegionImageSize() {
        int imageHeight = mCurrentRegionView.getDrawable().getIntrinsicHeight();
        int imageWidth = mCurrentRegionView.getDrawable().getIntrinsicWidth();

        return new int[] { imageWidth, imageHeight };
    }

    /**
     * Returns the id of the area whose parent is parentFC, whose area type is one above the
     * parent's, and whose colour equals clickedPoint. If several match, the last in map order
     * wins; with no match it returns 0.
     */
    private long findFlatCarChild(long parentFC, int parentFCAreaType, int clickedPoint) {

        long nextFlatCarId = 0L;
        int mapType = parentFCAreaType + 1;

        for (FlatCarRegionView v : mFlatCarRegionsAndParts.values()) {

            if (v.getParentFlatCarId() != parentFC) {
                continue;
            }

            if (v.getAreaType() != mapType) {
                continue;
            }

            int colorARGB = v.getColorARGB();
            if (colorARGB != clickedPoint) {
                continue;
            }

            nextFlatCarId = v.getFlatCarId();
        }

        return nextFlatCarId;
    }


    /**
     * Out-of-range coordinates make getPixel throw; the exception is printed and 0 is returned,
     * which findFlatCarChild then compares like any other colour.
     */
    private int getPxColour(Bitmap bitmap, int imgx, int imgy) {
        int colour = 0;
        try {
            colour = bitmap.getPixel(imgx, imgy);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return colour;
    }


    /**
     * Gives the damage list fragment its data on first use, then redraws the diagram, the damage
     * markers and the list for the current view.
     */
    private void repaintView() {

        if (!mDamageListFragment.isInitialized()) {
            mDamageListFragment.setInitialData(mFlatCarRegionsAndParts, mDamages, mEditingContext.getVehicleId(), mEditingContext, isReadOnly());
        }

        mFlatCarFragment.repaintFlatCarView(mCurrentRegionView, getDamageValues());
        redrawDamages();
        mDamageListFragment.repaintView(mCurrentRegionView, getDamageValues());
    }

    /**
     * Paints on a mutable copy of the view's base image, so the base image stays unmarked between
     * redraws.
     */
    private void redrawDamages() {

        Bitmap paintBitmap = mCurrentRegionView.getImage();
        Bitmap paintCopy = paintBitmap.copy(paintBitmap.getConfig(), true);
        mCurrentRegionView.setPaintImage(paintCopy);

        int areaType = mCurrentRegionView.getAreaType();

        // On the overall view, regions that have no damages and are not confirmed as undamaged are
        // tinted, then a circle is drawn for each damage inside the box of its region.
        if (areaType == FlatCarRegionView.AREATYPE_OVERALL) {

            HashSet<Integer> notDamagedColours = new HashSet<>();
            HashSet<Integer> damagedColours = new HashSet<>();
            boolean hasDamages = false;

            for (FlatCarRegionView region : mFlatCarRegionsAndParts.values()) {

                if (region.getAreaType() != FlatCarRegionView.AREATYPE_REGION) {
                    continue;
                }

                boolean isDamaged = false;
                Collection<DamageFieldValue2> damageValues = getDamageValues();
                for (DamageFieldValue2 storedDamage : damageValues) {

                    if (region.getFlatCarId() != storedDamage.getFlatCarRegionId()) {
                        continue;
                    }
                    isDamaged = true;
                    hasDamages = true;
                    break;
                }
                if (isDamaged) {
                    damagedColours.add(region.getColorARGB());
                } else if (!isRegionConfirmedNoDamages(region.getFlatCarId())) {
                    notDamagedColours.add(region.getColorARGB());
                }
            }

            if (notDamagedColours.size() > 0) {
                paintCopy = highlightNotDamagedSections(paintCopy, notDamagedColours);
            }

            // Example: a damage at (0.5, 0.25) in a region whose inner box has x 300, y 100, width
            // 200 and height 80 is drawn at (400, 120).
            if (hasDamages) {

                Bitmap overallPaintCopy = paintCopy.copy(Bitmap.Config.ARGB_8888, true);
                // The intermediate bitmap is recycled after copying, so only one painted bitmap
                // stays alive.
                paintCopy.recycle();
                mCurrentRegionView.setPaintImage(overallPaintCopy);

                for (FlatCarRegionView region : mFlatCarRegionsAndParts.values()) {

                    if (region.getAreaType() != FlatCarRegionView.AREATYPE_REGION) {
                        continue;
                    }

                    Collection<DamageFieldValue2> damageValues = getDamageValues();
                    for (DamageFieldValue2 storedDamage : damageValues) {

                        if (region.getFlatCarId() != storedDamage.getFlatCarRegionId()) {
                            continue;
                        }

                        int pictures = storedDamage.getPictures() != null ? storedDamage.getPictures().size() : 0;
                        final float wi = region.getInnerWidth();
                        final float hi = region.getInnerHeight();
                        final float wx = region.getInnerX();
                        final float wy = region.getInnerY();
                        float x = (float) storedDamage.getPositionX() * wi + wx;
                        float y = (float) storedDamage.getPositionY() * hi + wy;

                        mPictureEditor = PictureEditorsProvider.getEditor("PictureEditor", mEditingContext, String.valueOf(storedDamage.getId()), mFlatCarId);
                        mPictureEditor.paintDamageCircle(this, overallPaintCopy, storedDamage, x, y, pictures, R.dimen.damage_circle_radius_overall);
                    }
                }
            }
        } else {

            // On a region view, positions are fractions of the painted bitmap; 0.25 on an
            // 800-pixel-wide bitmap gives x 200.
            final int paintBitmapWidth = paintCopy.getWidth();
            final int paintBitmapHeight = paintCopy.getHeight();

            Collection<DamageFieldValue2> damageValues = getDamageValues();
            for (DamageFieldValue2 storedDamage : damageValues) {

                if (mCurrentRegionView.getFlatCarId() != storedDamage.getFlatCarRegionId()) {
                    continue;
                }

                int pictures = storedDamage.getPictures() != null ? storedDamage.getPictures().size() : 0;
                float x = (float) storedDamage.getPositionX() * paintBitmapWidth;
                float y = (float) storedDamage.getPositionY() * paintBitmapHeight;
                mPictureEditor = PictureEditorsProvider.getEditor("PictureEditor", mEditingContext, String.valueOf(storedDamage.getId()), mFlatCarId);
                mPictureEditor.paintDamageCircle(this, paintCopy, storedDamage, x, y, pictures, R.dimen.damage_circle_radius_region);
            }
        }

        mCurrentRegionView.repaintImageBitmap();
        // Asks for a garbage collection to free the bitmaps replaced above.
        System.gc();
    }

    /**
     * Recycles the input bitmap, so callers must not use it afterwards; the returned bitmap is
     * also set as the view's paint image. Image and mask pixels are paired by index, so both
     * bitmaps need the same size.
     */
    private Bitmap highlightNotDamagedSections(Bitmap imageBitmap, HashSet<Integer> maskColors) {
        // Tints the pixels of the image that belong to the given mask colours

        int[] maskColorArray = new int[maskColors.size()];
        Iterator<Integer> it = maskColors.iterator();
        int idx = 0;
        while (it.hasNext()) {
            maskColorArray[idx] = it.next();
            ++idx;
        }

        Bitmap newBitmap;
        Bitmap newBitmapNotDmg = mCurrentRegionView.getMask();

        newBitmap = imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageBitmap.recycle();
        newBitmapNotDmg = newBitmapNotDmg.copy(Bitmap.Config.ARGB_8888, true);

        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] pixelsNotDmg = new int[width * height];
        newBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        newBitmapNotDmg.getPixels(pixelsNotDmg, 0, newBitmapNotDmg.getWidth(), 0, 0, newBitmapNotDmg.getWidth(), newBitmapNotDmg.getHeight());

        // Here the light pixels of the not damaged area are highlighted
        for (int i = 0; i < pixels.length; i++) {
            int clr = pixels[i];
            // Skips pixels equal to 0xffff0000 and pixels whose int value is at or below
            // 0xffc7c7c7. For opaque pixels this keeps only light ones: 0xFFC8C8C8 is tinted and
            // 0xFFC0C0C0 is not.
            if (clr == 0xffff0000 || clr <= 0xffc7c7c7) {
                continue;
            }
            final int pictureMapPixelCode = pixelsNotDmg[i];
            // Uses the same masking as selectRegions, so the mask pixel matches the stored region
            // colours; a mask value of 0 is left alone.
            final int maskedPixelCode = pictureMapPixelCode & ~0x30303;

            if (maskedPixelCode == 0) {
                continue;
            }

            for( int z = 0; z < maskColorArray.length; z++ ) {
                int maskColor = maskColorArray[z];
                if (maskColor == maskedPixelCode) {
                	// Keeps alpha, sets red to 0xff and sets green and blue to 0xca; for example
                	// 0xFFE0E0E0 becomes 0xFFFFCACA.
                	pixels[i] = (pixels[i] & ~0xffff) | 0xffcaca;
                    break;
                }
            }
        }

        newBitmapNotDmg.recycle();
        newBitmap.recycle();
        Bitmap highlightedBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        mCurrentRegionView.setPaintImage(highlightedBitmap);
        return highlightedBitmap;
    }


    @Override
    public void onBackPressed() {

        // Inside a region, back steps to the previous region or the overall view; only on the
        // overall view does it close with RESULT_BACK.
        if (mCurrentRegionView != null && mCurrentRegionView.getAreaType() != FlatCarRegionView.AREATYPE_OVERALL) {
            goToPreviousRegion();
        } else {
            setResult(RESULT_BACK, new Intent());
            super.onBackPressed();
        }
    }

    /**
     * After a copy in this session, Finish asks for confirmation first; copyDamagesFinishConfirmed
     * then closes with RESULT_FINISH.
     */
    private void onFinishPressed() {
        if (mAllowCopyDamages && mShowCopyDamageFinishDialog) {
            mCopyDamagesConfirmationFragment.show(getFragmentManager(), "copyDamagesConfirmationFragment");
        } else {
            setResult(RESULT_FINISH, new Intent());
            finish();
        }
    }

    /**
     * Shows the options inline in the side list rather than in a dialog; the adapter keeps the
     * part id and image point so the chosen option can be applied to them.
     */
    private void showDamageOptionsList(long flatCarId, int[] imgxy, List<DamageMenuItem> damageMenuItems, boolean isSubParts, Damage2 selectedDamage) {
        mDamageTypeAdapter = new DamageTypeAdapter(this, R.layout.listitem_damage_type, damageMenuItems);
        mDamageOptionsLV.setAdapter(mDamageTypeAdapter);
        mDamageTypeAdapter.setRegion(flatCarId);
        mDamageTypeAdapter.setImgXY(imgxy);
        FlatCarRegionView flatCarRegion = mFlatCarRegionsAndParts.get(flatCarId);
        mSelectTapDamageTV.setText(flatCarRegion.getPartTitle());
    }

    /**
     * Dialog used for the later steps. Title example: part "Door" with sub-parts gets the
     * sub-parts suffix, and after a damage group "Paint" is chosen it reads "Door->Paint".
     */
    private void showDamageDialog(long flatCarId, int[] imgxy, List<DamageMenuItem> damageMenuItems, boolean isSubParts, Damage2 selectedDamage) {
        FlatCarDamagesDialogFragment damageFragment = new FlatCarDamagesDialogFragment();
        FlatCarRegionView flatCarRegion = mFlatCarRegionsAndParts.get(flatCarId);
        damageFragment.setData(damageMenuItems);
        String regionTitle;
        if (selectedDamage == null) {
            regionTitle = flatCarRegion.getPartTitle() + (isSubParts ? getString(R.string.subparts_braces) : "");
            damageFragment.setTitle(regionTitle);
        } else {
            String selectedDamageTitle = Utils.getLocalizedDescription(selectedDamage);
            regionTitle = flatCarRegion.getPartTitle() + "->" + selectedDamageTitle;
            damageFragment.setTitle(regionTitle);
        }
        damageFragment.setRegion(flatCarId);
        damageFragment.setImgXY(imgxy);
        damageFragment.show(getSupportFragmentManager(), "fragment_name");
    }

    @Override
    public void onSelectDamagesDialog(long selectedId, boolean isSubDamageGroup, int[] img_xy, long region) {
        processDamageOptionSelection(selectedId, isSubDamageGroup, img_xy, region);
    }

    /**
     * A small state machine over mCurrentDialogEvent. In Subparts, the id is a part: one with
     * children offers them again, and one without children offers its damage group. In Damages,
     * the id is a prototype: one that opens a sub-group lists its children and keeps the part id
     * in region; otherwise the damage is added to that part.
     */
    private void processDamageOptionSelection(long selectedId, boolean isSubDamageGroup, int[] img_xy, long region) {
        if (mCurrentDialogEvent == DialogEvents.Subparts) {

            FlatCarRegionView mp = mFlatCarRegionsAndParts.get(selectedId);
            ArrayList<FlatCarRegionView> subparts = mp.getParts();

            if (subparts.isEmpty()) {
                mCurrentDialogEvent = DialogEvents.Damages;
                List<DamageMenuItem> damages = getDamagesForGroup(mp.getDamageGroupName());
                showDamageDialog(selectedId, img_xy, damages, false, null);
            } else {
                mCurrentDialogEvent = DialogEvents.Subparts;
                List<DamageMenuItem> subItems = new ArrayList<>();
                for (FlatCarRegionView subreg : subparts) {
                    subItems.add(new DamageMenuItem(subreg));
                }
                showDamageDialog(selectedId, img_xy, subItems, true, null);
            }

        } else if (mCurrentDialogEvent == DialogEvents.Damages) {

            if (isSubDamageGroup) {
                mCurrentDialogEvent = DialogEvents.Damages;
                Damage2 selectedDamage = mDamages.get(selectedId);
                // From here on the part id, not the prototype id, names the target, so the next
                // choice still adds the damage to that part.
                selectedId = region;
                List<DamageMenuItem> damages = getSubDamageItems(selectedDamage);
                showDamageDialog(selectedId, img_xy, damages, false, selectedDamage);
            } else {
                FlatCarRegionView mp = mFlatCarRegionsAndParts.get(region);
                addDamage(img_xy, mp, selectedId);
            }
        }
    }

    @Override
    public void onDamageOptionClicked(long selectedId, boolean isSubDamageGroup, int[] img_xy, long region) {
        processDamageOptionSelection(selectedId, isSubDamageGroup, img_xy, region);
    }

    private boolean checkRegionHasDamages() {
        return checkRegionHasDamages(mCurrentRegionView);
    }

    /**
     * A damage counts for a view only if its stored region id equals the view's id, so this works
     * for region views rather than parts.
     */
    private boolean checkRegionHasDamages(FlatCarRegionView region) {
        boolean isDamaged = false;
        Collection<DamageFieldValue2> damageValues = getDamageValues();
        for (DamageFieldValue2 storedDamage : damageValues) {
            if (region.getFlatCarId() != storedDamage.getFlatCarRegionId()) {
                continue;
            }
            isDamaged = true;
            break;
        }

        return isDamaged;
    }

    /**
     * Returns the record's live collection, so adding to it or removing from it changes the
     * document directly.
     */
    private Collection<DamageFieldValue2> getDamageValues() {
        FlatCarRecord record = getFlatCarRecord();
        return record.getDamages();
    }

    private boolean isMainRegion() {
        return mCurrentRegionView == mMainRegion;
    }

    private void goToFirstRegion() {
        goToRegion(0);
    }

    /**
     * Example: at region 3 after Next from region 2, the previous index becomes 2 and region 2 is
     * shown. At region 0 reached by Start, the previous index is -1, so back returns to the
     * overall view.
     */
    private void goToPreviousRegion() {
        // Goes back to the main region unless a region is selected and a previous one exists
        if (mRegionIdx < 0 || mPreviousRegionIdx < 0) {
            goToMainRegion();
        } else {
            mPreviousRegionIdx = mRegionIdx - 1;
            goToRegion(mPreviousRegionIdx);
        }
    }

    /**
     * Example with four regions: index 4, reached by Next from the last region, falls back to the
     * overall view.
     */
    private void goToRegion(int idx) {

        if (idx < 0 || idx >= mFlatCarRegionsOrdered.size()) {
            goToMainRegion();
        } else {
            mSelectTapDamageTV.setText(getString(R.string.select_damage));
            mRegionIdx = idx;
            mCurrentRegionView = mFlatCarRegionsOrdered.get(mRegionIdx);
            repaintView();
            updateTitleAndMenu();
        }
    }

    private void goToNextRegion() {

        // Clears the previous region's options so they cannot be applied to the next one.
        if (mDamageTypeAdapter != null) {
            mDamageTypeAdapter.clear();
        }

        if (mCurrentRegionView.getAreaType() == FlatCarRegionView.AREATYPE_OVERALL) {
            goToFirstRegion();
            return;
        }

        // Records the current index so back can step to it.
        mPreviousRegionIdx = mRegionIdx;
        goToRegion(mRegionIdx + 1);
    }

    private void goToMainRegion() {

        // In review mode the review message replaces the tap hint when it is not empty.
        if (mIsReview && !TextUtils.isEmpty(mReviewMessage)) {
            mSelectTapDamageTV.setText(mReviewMessage);
        } else {
            mSelectTapDamageTV.setText(getString(R.string.tap_on_damaged_area));
        }

        if (mDamageTypeAdapter != null) {
            mDamageTypeAdapter.clear();
        }

        mRegionIdx = -1;
        mPreviousRegionIdx = -1;
        mCurrentRegionView = mMainRegion;
        repaintView();
        updateTitleAndMenu();
    }

    /**
     * Sets the header and buttons for the current view. On the overall view in edit mode there is
     * Start, plus Finish when every region is confirmed or has damages. Otherwise there is Skip,
     * which is hidden for mandatory diagrams or once damages exist, and which becomes Finish in
     * read-only mode. Regions show only Next.
     */
    private void updateTitleAndMenu() {

        FlatCarRecord flatCarRecord = getFlatCarRecord();
        if (flatCarRecord.getCopiedFromFlatCarId() != null) {
            mCopyDividerIV.setVisibility(View.GONE);
            mButtonCopyDamages.setVisibility(View.GONE);
        }

        String regionTitle = mCurrentRegionView.getPartTitle();
        if (mCurrentRegionView == mMainRegion) {
            mPageHeaderTV.setText(mSectionName);
        } else {
            mPageHeaderTV.setText(regionTitle);
        }

        if (isMainRegion()) {

            if (mIsReview) {
                mButtonSkipFinish.setVisibility(View.GONE);
                mBackDividerIV.setVisibility(View.GONE);
                mButtonStartNext.setVisibility(View.VISIBLE);
                mButtonStartNext.setText(R.string.btn_next);

            } else {
                mButtonStartNext.setText(R.string.btn_start);
                mBackDividerIV.setVisibility(View.VISIBLE);

                if (!areAllRegionsFilled()) {
                    mButtonSkipFinish.setText(R.string.btn_skip);
                    mIsSkipButton = true;
                    if (mIsMandatory) {
                        mButtonSkipFinish.setVisibility(View.GONE);
                        mBackDividerIV.setVisibility(View.GONE);
                    } else if (isReadOnly()) {
                        mButtonSkipFinish.setText(R.string.btn_finish);
                        mButtonSkipFinish.setVisibility(View.VISIBLE);
                        mBackDividerIV.setVisibility(View.VISIBLE);
                        mIsSkipButton = false;
                    } else if (Utils.isNotEmpty(getDamageValues())) {
                        mButtonSkipFinish.setVisibility(View.GONE);
                        mBackDividerIV.setVisibility(View.GONE);
                    } else {
                        mButtonSkipFinish.setVisibility(View.VISIBLE);
                        mBackDividerIV.setVisibility(View.VISIBLE);
                    }

                } else {
                    mButtonSkipFinish.setText(R.string.btn_finish);
                    mButtonSkipFinish.setVisibility(View.VISIBLE);
                    mBackDividerIV.setVisibility(View.VISIBLE);
                    mIsSkipButton = false;
                }
            }

        } else {
            // NON-Mainview
            mBackDividerIV.setVisibility(View.GONE);
            mButtonStartNext.setText(R.string.btn_next);
            mButtonStartNext.setVisibility(View.VISIBLE);
            mButtonSkipFinish.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the region's id in the slot at its index in mFlatCarRegionsOrdered.
     */
    private void confirmRegionHasNoDamages(FlatCarRegionView mp) {
        FlatCarRecord record = getFlatCarRecord();
        int idx = mFlatCarRegionsOrdered.indexOf(mp);
        long[] sectionMarks = record.getSectionMarks();
        sectionMarks[idx] = mp.getFlatCarId();
    }

    /**
     * A region counts as confirmed undamaged when any slot holds its id.
     */
    private boolean isRegionConfirmedNoDamages(long region) {
        FlatCarRecord record = getFlatCarRecord();
        long[] sectionMarks = record.getSectionMarks();
        for (long mark : sectionMarks) {
            if (mark == region) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false at the first region that has neither a mark in its slot nor a damage; returns
     * true when there are no regions.
     */
    private boolean areAllRegionsFilled() {

        FlatCarRecord record = getFlatCarRecord();

        for (int i = 0; i < mFlatCarRegionsOrdered.size(); ++i) {
            FlatCarRegionView fcr = mFlatCarRegionsOrdered.get(i);
            if (record.getSectionMarks()[i] != fcr.getFlatCarId()) {
                if (!checkRegionHasDamages(fcr)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Document-level pictures: view the list or capture a new one; onActivityResult handles the
     * results.
     */
    @Override
    public void onSectionHeaderButtonClicked(View view) {
        switch (view.getId()) {
            case R.id.viewPhotosIB:
                Intent intentList = new Intent(this, PictureListActivity.class);
                intentList.putExtra("editing_context", mEditingContext);
                intentList.putExtra("picture_editor", "PictureEditor");
                intentList.putExtra("current_tab", mCurrentTab);
                startActivityForResult(intentList, REQUEST_CODE_SHOW_DAMAGE_LIST_DOCUMENT);
                break;
            case R.id.takePhotoIB:
                Intent intent =  new Intent(this, PhotoCaptureActivity.class);
                intent.putExtra("arg_vehicle_id", mEditingContext.getVehicleId());
                startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGES_DOCUMENT);
                break;
        }
    }

    /**
     * Take-photo is hidden when the activity or the form's pictures are read-only, and view-photos
     * appears only when the document has pictures. Notes appear when a form section has the same
     * name as the document's form and has notes enabled. Each divider is shown only when the
     * buttons it separates are visible.
     */
    public void updateMenu(){
        boolean arePicturesReadonly = isReadOnly() || mEditingContext.getForm().getArePicturesReadonly();
        if(arePicturesReadonly){
            mTakePhotoIB.setVisibility(View.GONE);
        }else{
            mTakePhotoIB.setVisibility(View.VISIBLE);
        }

        if(mEditingContext.getDocument().getPictures().isEmpty()){
            mViewPhotosIB.setVisibility(View.GONE);
            mViewPhotosDividerIV.setVisibility(View.GONE);
        }else{
            mViewPhotosIB.setVisibility(View.VISIBLE);
            if(Utils.isViewVisible(mTakePhotoIB)){
                mViewPhotosDividerIV.setVisibility(View.VISIBLE);
            }else{
                mViewPhotosDividerIV.setVisibility(View.GONE);
            }
        }
        Form2 form = EntityCache.getInstance().getForm(getDocument().getFormId());
        int notesVisibility = View.GONE;

        for(FormSection2 section : mEditingContext.getForm().getSections()){

            if(section.getName_().equals(form.getName_())){
                if(section.getNotesEnabled()){
                    notesVisibility = View.VISIBLE;
                }
            }
        }
         mNotesIB.setVisibility(notesVisibility);

        mNotesDividerIV.setVisibility(View.GONE);

        if(Utils.isViewVisible(mNotesIB)){
            if(Utils.isViewVisible(mViewPhotosIB) || Utils.isViewVisible(mTakePhotoIB)){
                mNotesDividerIV.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onTopBarButtonClicked(View view) {
        switch (view.getId()) {
            // On a region, back steps back; on the overall view it acts like the system back.
            case R.id.btn_flatcar_back:
                if (isMainRegion()) {
                    onBackPressed();
                } else {
                    goToPreviousRegion();
                }
                break;

            case R.id.btn_flatcar_skip_finish:

                // Skip asks first, and any earlier skip dialog is dismissed by its tag so only one
                // is open; confirming marks the record skipped in noDamagesConfirmed.
                if (mIsSkipButton) {
                    FlatCarAlertDialogFragment dia = FlatCarAlertDialogFragment.newInstance(
                            String.format(getString(R.string.skip_car_inspection), mFlatCarType), mIsSkipButton);
                    String tag = "FlatCarAlertDialogFragment_Skip";
                    Utils.dismissDialogFragmentByTag(this, tag);
                    dia.show(getFragmentManager(), tag);
                } else {
                    onFinishPressed();
                }
                break;

            case R.id.btn_flatcar_start_next:

                // Start on the overall view begins at region 0, clears the non-sequential flag
                // and, when editable, clears an earlier skip. In review mode this button finishes
                // instead.
                if (isMainRegion()) {
                    if (mIsReview) {
                        onFinishPressed();
                        break;
                    }
                    mIsLastNavigationNotSequenced = false;
                    if (!isReadOnly()) {
                        getFlatCarRecord().setIsSkipped(false);
                    }
                    goToFirstRegion();
                } else {
                    // check if region is empty, if empty show alert and wait for user interaction
                    boolean hasNoDamages = !isRegionConfirmedNoDamages(mCurrentRegionView.getFlatCarId()) &&
                            !checkRegionHasDamages();
                    if (hasNoDamages) {
                        if (isReadOnly()) {
                            goToNextRegion();
                        } else {
                            // Stops a second alert when one is already added or open; the alert
                            // callbacks clear the flag again.
                            if (mConfirmNoDamagesAlert.isAdded() || mIsConfirmNoDamagesAlertActive) {
                                break;
                            }
                            mConfirmNoDamagesAlert.show(getFragmentManager(), "FlatCarAlertDialogFragment");
                            mIsConfirmNoDamagesAlertActive = true;
                        }
                    } else {
                        // After a region opened by tapping, Next returns to the overall view
                        // instead of the following region.
                        if (mIsLastNavigationNotSequenced) {
                            goToMainRegion();
                        } else {
                            goToNextRegion();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Position and navigation flag are saved only away from the overall view; when they are
        // absent, LoaderTask restores the overall view.
        if (mCurrentRegionView != mMainRegion) {
            outState.putInt(STATE_CURRENT_POSITION, mRegionIdx);
            outState.putBoolean(STATE_LAST_NAVIGATION, mIsLastNavigationNotSequenced);
        }
        if (mCurrentDialogEvent != null) {
            boolean isSubParts = mCurrentDialogEvent == DialogEvents.Subparts;
            outState.putBoolean(STATE_CURRENT_DIALOG_EVENT_SUBPARTS, isSubParts);
        }
        outState.putBoolean(STATE_CONFIRM_NO_DAMAGES_ALERT_ACTIVE, mIsConfirmNoDamagesAlertActive);
    }

    /**
     * Stores the tap as fractions of the image size and starts photo capture; a tap at (300, 150)
     * on a 600×300 image gives (0.5, 0.5). The region index and loading flag travel with the
     * intent and come back in the result.
     */
    private void addDamage(int[] imgxy, FlatCarRegionView mp, long prototypeId) {
        int[] imageSize = getCurrentRegionImageSize();
        DamageParcel p = new DamageParcel();
        p.setX((float) imgxy[0] / (float) imageSize[0]);
        p.setY((float) imgxy[1] / (float) imageSize[1]);
        p.setFlatCarPartId(mp.getFlatCarId());
        p.setDamagePrototypeId(prototypeId);
        tempGuid = p.getDamageGuid();
        Intent intent =  new Intent(getBaseContext(), PhotoCaptureActivity.class);
        intent.putExtra("arg_vehicle_id", mEditingContext.getVehicleId());
        intent.putExtra("stored_damage_parcel", p);
        intent.putExtra(FlatCarActivity.ARG_CURRENT_REGION, mRegionIdx);
        intent.putExtra(FlatCarActivity.ARG_CURRENT_LOADING_STATE, mLoadingStarted);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGES);
    }

    /**
     * Climbs parent ids from a part until it reaches an area of region type; given a region id it
     * returns that region. The loop ends only by returning.
     */
    private FlatCarRegionView getRegion(long partId) {
        do {
            FlatCarRegionView area = mFlatCarRegionsAndParts.get(partId);
            partId = area.getParentFlatCarId();
            if (area.getAreaType() == FlatCarRegionView.AREATYPE_REGION) {
                return area;
            }
        } while (true);
    }

    /**
     * Builds the parcel from a stored damage and keeps its id, so the list opens on that damage;
     * copied damages keep their copy flag.
     */
    private Intent createDamageIntent(DamageFieldValue2 storedDamage, FlatCarRegionView part) {
        DamageParcel damageParcel = new DamageParcel();
        damageParcel.setDamagePrototypeId(storedDamage.getDamagePrototypeId());
        damageParcel.setFlatCarPartId(part.getFlatCarId());
        damageParcel.setX(storedDamage.getPositionX());
        damageParcel.setY(storedDamage.getPositionY());
        damageParcel.setDamageGuid(storedDamage.getDamageId());
        damageParcel.setIsCopy(storedDamage.getIsCopy());
        tempGuid = damageParcel.getDamageGuid();
        return createDamageIntent(damageParcel);
    }

    /**
     * The title is the owning region. The subtitle joins damagedPart and the prototype's full
     * path, as in "Bumper > " followed by the path. Review is forced for copied damages.
     */
    private Intent createDamageIntent(DamageParcel damageParcel) {
        FlatCarRegionView overallRegion = getRegion(damageParcel.getFlatCarPartId());
        Intent intent =  new Intent(getBaseContext(), DamageListActivity.class);
        intent.putExtra("title", overallRegion.getPartTitle());
        intent.putExtra("arg_review", mIsReview || damageParcel.getIsCopy());
        Damage2 damage = mDamages.get(damageParcel.getDamagePrototypeId());
        String damageTitle = damagedPart != null ? damagedPart + " > " + Utils.getFullDamagePath(damage) : Utils.getFullDamagePath(damage);
        intent.putExtra("subtitle", damageTitle);
        intent.putExtra("flatcar_id", mFlatCarId);
        intent.putExtra("editing_context", mEditingContext);
        intent.putExtra("current_damage", damageParcel.getDamageGuid());
        intent.putExtra("picture_editor", "DamagePictureEditor");
        intent.putExtra("current_tab", mCurrentTab);
        intent.putExtra(FlatCarActivity.ARG_CURRENT_REGION, mRegionIdx);
        intent.putExtra(FlatCarActivity.ARG_CURRENT_LOADING_STATE, mLoadingStarted);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a global close the document is saved and the result is passed on; the request-code
        // checks below still run.
        if(resultCode == FillDocumentActivity.RESULT_GLOBAL_CLOSE_DOCUMENT){
            try {
                mEditingContext.saveDocument();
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
            setResult(FillDocumentActivity.RESULT_GLOBAL_CLOSE_DOCUMENT, new Intent());
            finish();
        }
        // The region index and loading flag come back from the child. The damage is created before
        // the result code is checked, so a cancelled or failed capture still leaves the damage in
        // the record.
        if (requestCode == REQUEST_CODE_CAPTURE_IMAGES) {

            Log.d(LOG_TAG, "Capture_Images");

            Bundle bundle = data.getExtras();
            // The loading flag comes back in the result data, as the child got it from this
            // activity. It is false when the key is absent, and then there is no wait.
            mLoadingStarted = bundle.getBoolean(FlatCarActivity.ARG_CURRENT_LOADING_STATE);
            mRegionIdx = data.getExtras().getInt(ARG_CURRENT_REGION);

            if (mDamageTypeAdapter != null) {
                mDamageTypeAdapter.clear();
            }

            CapturedPhoto photo = data.getParcelableExtra("res_captured_photo");
            DamageParcel damageParcel = data.getParcelableExtra("stored_damage_parcel");

            Intent intent;

            // createDamage may need the loaded maps, so it runs only once loading has ended.
            synchronized (mLoadingLock) {

                while (mLoadingStarted) {
                    try {
                        mLoadingLock.wait();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                createDamage(damageParcel);
                intent = createDamageIntent(damageParcel);
            }

            // With a photo, the damage list opens with it; after a cancel, it opens without one.
            if (resultCode == RESULT_OK) {

                intent.putExtra("captured_photo", photo);
                intent.putExtra("dmg_guid", damageParcel.getDamageGuid());
                intent.putExtra(ARG_CURRENT_TAB, mCurrentTab);
                intent.putExtra(ARG_REVIEW, mIsReview);
                startActivityForResult(intent, REQUEST_CODE_SHOW_DAMAGE_LIST);

            } else if (resultCode == RESULT_CANCELED) {

                intent.putExtra(ARG_CURRENT_TAB, mCurrentTab);
                intent.putExtra("dmg_guid", damageParcel.getDamageGuid());
                intent.putExtra(ARG_REVIEW, mIsReview || damageParcel.getIsCopy());
                startActivityForResult(intent, REQUEST_CODE_SHOW_DAMAGE_LIST);

            } else {

                Toast.makeText(this, R.string.err_damage_photo_capture_failed, Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == REQUEST_CODE_SHOW_DAMAGE_LIST && resultCode == RESULT_OK) {

            // The same wait applies when the damage list returns; a recreated activity without
            // regions loads them here and takes the region from the returned index.
            mRegionIdx = data.getExtras().getInt(ARG_CURRENT_REGION);
            Bundle bundle = data.getExtras();
            mLoadingStarted = bundle.getBoolean(FlatCarActivity.ARG_CURRENT_LOADING_STATE);

            synchronized (mLoadingLock) {

                while (mLoadingStarted) {
                    try {
                        mLoadingLock.wait();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                if (mCurrentRegionView == null && mFlatCarRegionsOrdered.isEmpty()) {
                    try {
                        loadContent();
                        mCurrentRegionView = mFlatCarRegionsOrdered.get(mRegionIdx);
                    } catch (SQLException se) {
                        se.printStackTrace();
                        return;
                    }
                }

                // The region's no-damages mark is cleared because its damages may have changed in
                // the list.
                removeSectionMarks(mCurrentRegionView.getFlatCarId());
                repaintView();
                updateMenu();
            }

        }
        // A document photo opens the picture list with it; a cancelled capture does nothing.
        if (requestCode == REQUEST_CODE_CAPTURE_IMAGES_DOCUMENT){
            if(resultCode == RESULT_OK){
                Log.d(LOG_TAG, "REQUEST_CODE_CAPTURE_IMAGES_DOCUMENT - RESULT_OK");
                Intent intent = new Intent(getBaseContext(), PictureListActivity.class);
                intent.putExtra("editing_context", mEditingContext);
                intent.putExtra("captured_photo", (Parcelable)data.getParcelableExtra("res_captured_photo"));
                intent.putExtra("picture_editor", "PictureEditor");
                intent.putExtra("current_tab", mCurrentTab);
                startActivityForResult(intent, REQUEST_CODE_SHOW_DAMAGE_LIST_DOCUMENT);
            }else if(resultCode != RESULT_CANCELED){
                Toast.makeText(this, R.string.err_damage_photo_capture_failed, Toast.LENGTH_SHORT).show();
            }
        }
        // Photos may have been added or removed, so the picture buttons are updated.
        if (requestCode == REQUEST_CODE_SHOW_DAMAGE_LIST_DOCUMENT){
           updateMenu();
        }
    }

    /**
     * Clears the first slot that holds this region id, and does nothing when none does.
     */
    private void removeSectionMarks(long flatCarOverallRegionId) {
        FlatCarRecord record = getFlatCarRecord();
        long[] sectionMarks = record.getSectionMarks();
        for (int i = 0; i < sectionMarks.length; ++i) {
            if (sectionMarks[i] == flatCarOverallRegionId) {
                sectionMarks[i] = 0;
                break;
            }
        }
    }

    /**
     * Turns a parcel from photo capture into a stored damage. On a recreated activity it first
     * loads the diagram and sets the current view. It then stores the region id, part id,
     * prototype and position under a fresh id and saves at once.
     */
    private void createDamage(DamageParcel damageParcel) {

        if (mFlatCarRegionsAndParts.isEmpty()) {
            try {
                loadContent();
            } catch (SQLException se) {
                se.printStackTrace();
            }
        }

        if (mCurrentRegionView == null) {
            mCurrentRegionView = mFlatCarRegionsOrdered.get(mRegionIdx);
        }

        FlatCarRegionView mp = mFlatCarRegionsAndParts.get(damageParcel.getFlatCarPartId());
        FlatCarRegionView overallRegion = getRegion(damageParcel.getFlatCarPartId());

        damagedPart = mp.getPartTitle();

        DamageFieldValue2 damage = new DamageFieldValue2();
        String guid = UUID.randomUUID().toString();
        // The fresh id replaces the parcel's, and the parcel is updated too, so the damage intent
        // built next opens this damage.
        damageParcel.setDamageGuid(guid);
        damage.setDamageId(guid);
        damage.setFlatCarId(mFlatCarDefinitionId);
        damage.setFlatCarRegionId(overallRegion.getFlatCarId());
        damage.setFlatCarPartId(mp.getFlatCarId());
        damage.setDamagePrototypeId(damageParcel.getDamagePrototypeId());
        damage.setPositionX(damageParcel.getX());
        damage.setPositionY(damageParcel.getY());
        damage.setIsCopy(damageParcel.getIsCopy());

        Collection<DamageFieldValue2> damageValues = getDamageValues();
        damageValues.add(damage);
        try {
            mEditingContext.saveDocument(true, false);
        } catch (SQLException e) {
            EventManager.logException(e);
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
        }
    }

    /**
     * Shows the close-form confirmation; the answer comes back through onDialogConfirmed or
     * onDialogCanceled with the same action.
     */
    private void callDialog(String message, String action){

        FillDocumentDialogFragment dialogFragment = FillDocumentDialogFragment.newInstance(message, action);
        dialogFragment.show(getFragmentManager(), "fillDocumentDialogFragment");
    }
    @Override
    public void onDialogConfirmed(DialogInterface dialog, String action) {

        if(action.equals(ACTION_BACK)){
            setResult(FillDocumentActivity.RESULT_GLOBAL_CLOSE_DOCUMENT, new Intent());
            finish();
        }
    }

    @Override
    public void onDialogCanceled(DialogInterface dialog, String action) {
        dialog.dismiss();
    }

    @Override
    public int getTopBarLayoutId() {
        return R.layout.topbar_flatcar;
    }

    @Override
    public int getSectionHeaderLayoutId() {
        return R.layout.section_header_fill_document;
    }

    @Override
    public void onDamageListItemClicked(DamageFieldValue2 damageFieldValue2, FlatCarRegionView flatCarRegionView) {
        damagedPart = flatCarRegionView.getPartTitle();
        // createDamageIntent sets tempGuid to the clicked damage's id, so the extra below carries
        // that id.
        Intent intent = createDamageIntent(damageFieldValue2, flatCarRegionView);
        intent.putExtra("dmg_guid", tempGuid);
        startActivityForResult(intent, REQUEST_CODE_SHOW_DAMAGE_LIST);
    }

    @Override
    public void onDamageListRemoveClicked(DamagesListItem damagesListItem) {
        RemoveDamageDialogFragment removeDamage = RemoveDamageDialogFragment.newInstance(
                getString(R.string.remove_damage_message), getString(R.string.confirm), damagesListItem);
        removeDamage.show(getFragmentManager(), "removeDamageDialog");
    }

    /**
     * Deletes the damage's stored pictures and removes the damage from the record in one
     * transaction, then saves. Only when this succeeds is the region's no-damages mark cleared and
     * the view redrawn.
     */
    @Override
    public void onRemoveDamageDialogConfirmed(DialogInterface dialog, DamagesListItem damagesListItem) {

        final DamageFieldValue2 damage = damagesListItem.getDamage();
        final Collection<PictureFieldValue2> pictures = damage.getPictures();
        try {

            EntityCache.getInstance().callInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    if (pictures != null) {
                        for (PictureFieldValue2 picture : pictures) {
                            Repository.getEncryptedPictures().delete(picture.getGuid());
                        }
                    }
                    Collection<DamageFieldValue2> damages = getFlatCarRecord().getDamages();
                    if (damage != null) {
                        Iterator<DamageFieldValue2> it = damages.iterator();
                        while (it.hasNext()) {
                            DamageFieldValue2 dmg = it.next();
                            // Matches by damage id and removes only the first match.
                            if (dmg.getDamageId().equals(damage.getDamageId())) {
                                it.remove();
                                break;
                            }
                        }
                    }

                    mEditingContext.saveDocument(true, false);

                    return null;
                }
            });

            removeSectionMarks(damage.getFlatCarRegionId());
            repaintView();
            updateTitleAndMenu();
        } catch (SQLException err) {
            EventManager.logException(err);
        }
    }

    @Override
    public void onRemoveDamageDialogCanceled(DialogInterface dialog, DamagesListItem damagesListItem) {
        dialog.cancel();
    }

    /**
     * The dialog closed without a choice, so the event is reset from the tapped point: the next
     * choice is read as a sub-part or a damage, depending on whether that part has sub-parts.
     */
    @Override
    public void onSelectDamagesCanceledDialog(int[] imgxy) {

        int clickedPoint = getPxColour(mCurrentRegionView.getMask(), imgxy[0], imgxy[1]);
        clickedPoint = clickedPoint & ~0x30303;
        long nextFlatCarId = findFlatCarChild(mCurrentRegionView.getFlatCarId(), mCurrentRegionView.getAreaType(), clickedPoint);
        FlatCarRegionView actualFlatCarPart = mFlatCarRegionsAndParts.get(nextFlatCarId);
        boolean hasSubParts = !actualFlatCarPart.getParts().isEmpty();
        if (hasSubParts) {
            mCurrentDialogEvent = DialogEvents.Subparts;
        } else {
            mCurrentDialogEvent = DialogEvents.Damages;
        }
    }

    /**
     * For the skip alert, the record is marked skipped and the diagram finishes. For the
     * no-damages alert, the region is marked undamaged before moving on, to the overall view or to
     * the next region.
     */
    @Override
    public void noDamagesConfirmed(Dialog dialog, boolean isSkipAlert) {
        if(isSkipAlert){

            MainApplication application = (MainApplication)getApplication();
            application.trackEvent(mEditingContext.isReadOnly(), AnalyticEvents.FlatCarEvents.name(), "FlatCar skipped", "Vehicle: %s, FlatCar: %s, FormId: %s, FormName: %s",
                    mEditingContext.getVehicle().getUniqueId(), mFlatCarType, mEditingContext.getForm().getId(), mEditingContext.getForm().getName_());

            getFlatCarRecord().setIsSkipped(true);
            onFinishPressed();
        }else {
            dialog.dismiss();
            mIsConfirmNoDamagesAlertActive = false;
            confirmRegionHasNoDamages(mCurrentRegionView);
            if (mIsLastNavigationNotSequenced) {
                goToMainRegion();
            } else {
                goToNextRegion();
            }
        }
    }

    /**
     * Cancelling the no-damages alert still moves on, but without marking the region, so it stays
     * tinted and still counts as unfilled in areAllRegionsFilled. Cancelling the skip alert only
     * closes it.
     */
    @Override
    public void noDamagesCanceled(Dialog dialog, boolean isSkipAlert) {
        dialog.dismiss();
        if(!isSkipAlert) {
            mIsConfirmNoDamagesAlertActive = false;
            if (mIsLastNavigationNotSequenced) {
                goToMainRegion();
            } else {
                goToNextRegion();
            }
        }
    }

    @Override
    public void onFlatCarClicked(MotionEvent pointerCoords) {

        // Coordinates are truncated to whole pixels, and selectRegions treats them as screen
        // coordinates.
        int x = (int) pointerCoords.getX();
        int y = (int) pointerCoords.getY();
        selectRegions(x, y);
    }
}
