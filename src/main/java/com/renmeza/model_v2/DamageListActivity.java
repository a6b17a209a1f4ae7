/*
 * Lets the user view, add, comment on and remove the photos attached to one damage of a flat car,
 * or to the document itself, and can delete the damage together with its pictures. The editing
 * context and picture-editor type arrive in the launching intent; the editor chosen from them
 * stores and deletes pictures, while a thumbnail grid adapter holds the in-memory list that
 * mCapturedPhoto, the current selection, points into. Camera and picture-list activities are
 * started for results, and confirmation dialogs call back through the listener interfaces. Every
 * click, menu or navigation handler first calls saveCurrentComment so typed text is written to the
 * selected photo before the selection or screen changes, and onPause saves the whole document.
 */
package com.renmeza.model_v2;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;
import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.jalrorel.www.MoDel.Entities.FlatCarRecord;
import com.jalrorel.www.MoDel.Entities.FlatCarRegion2;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.jalrorel.www.MoDel.Entities.Tabs;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.controls.dialogs.FillDocumentDialogFragment;
import com.renmeza.model_v2.controls.dialogs.FlatCarDamagesDialogFragment;
import com.renmeza.model_v2.controls.dialogs.RemoveDamageConfirmationDialogFragment;
import com.renmeza.model_v2.controls.dialogs.RemoveDamageDialogFragment;
import com.renmeza.model_v2.controls.dialogs.RemovePictureConfirmationDialogFragment;
import com.renmeza.model_v2.controls.dynamic.FlatCarRegionView;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.storage.PictureEditorsProvider;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.tasks.TaskService;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Acts as the callback target for its confirmation dialogs, the thumbnail adapter, the section
 * header and the top bar, so the dialog and adapter classes report user choices back through the
 * interface methods implemented below.
 */
public class DamageListActivity extends FragmentActivity implements
        RemoveDamageConfirmationDialogFragment.IConfirmationListener, FillDocumentDialogFragment.IConfirmationListener,
        CapturedPhotoArrayAdapter.IDamageRemoveListener, RemovePictureConfirmationDialogFragment.IRemovePictureConfirmationListener,ISectionHeaderListener,
        ITopBarListener, CapturedPhotoThumbnailAdapter.IPictureClicked, FlatCarDamagesDialogFragment.DamagesDialogSelectedListener,
        RemoveDamageDialogFragment.IRemoveDamageConfirmationListener {


    /**
     * Bundle key for the selected photo; onCreate reads it back when the activity is recreated.
     */
    private static final String STATE_LAST_PHOTO = "last_photo";
    /**
     * Bundle key for every photo in the grid, so recreation restores the list from the bundle
     * instead of reloading it through the picture editor.
     */
    private static final String STATE_ALL_PHOTOS = "all_photos";

    public static final String LOG_TAG = "com.renmeza.model_v2.DamageListActivity";
    private long mFlatCarId;
    private FlatCarRegionView mCurrentRegion;
    /**
     * Intent extra keys this screen reads in onCreate or passes on to PictureListActivity.
     */
    public static final String ARG_FLATCAR_ID = "flatcar_id";
    public static final String DAMAGE_GUID = "dmg_guid";
    public static final String ARG_TITLE = "title";
    public static final String ARG_SUBTITLE = "subtitle";
    public static final String ARG_REGION_IMAGE_WITH_DAMAGE = "region_image_with_damage";
    /**
     * Key for the read-only flag, which isReadOnly combines with the editing context's own
     * read-only state.
     */
    public static final String ARG_READONLY = "arg_review";
    public static final String ARG_CAPTURED_PHOTO = "captured_photo";
    public static final String ARG_DAMAGE_ID = "current_damage";
    public static final String ARG_EDITING_CONTEXT = "editing_context";
    public static final String ARG_CURRENT_TAB = "current_tab";
    public static final String ARG_PICTURE_EDITOR_TYPE = "picture_editor";

    /**
     * Action string handed to FillDocumentDialogFragment; onDialogConfirmed acts only when the
     * same string comes back.
     */
    public static final String ACTION_BACK = "back";

    /**
     * Request codes that pick the branch in onActivityResult; each camera request code decides
     * where the new photo is stored.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 101;
    private static final int REQUEST_CODE_SHOW_PICTURE_LIST_DOCUMENT = 104;
    private static final int REQUEST_CODE_TAKE_DOCUMENT_PHOTO = 106;

    private  TextView mDamageLocationTV;
    private  TextView mMenuTitleTV;
    private  TextView mAppVersionTV;
    private  TextView mSectionHeaderTV;
    private EditText mDamageCommentET;
    private GridView mDamageThumbnailsGV;
    private Button mAddPhotoIB;
    private Button mRemovePhotoIB;
    private ImageButton mNotesIB;
    private ImageView mNotesDividerIV;
    private ImageView mSelectedDamagePhotoIV;
    /**
     * Photo whose image and comment are currently shown, or null when there is none;
     * saveCurrentComment writes into this object.
     */
    private CapturedPhoto mCapturedPhoto;
    /**
     * True only when the editor type is "DamagePictureEditor"; it turns on damage removal, the
     * damage marker drawn on the region image and the view-photos button.
     */
    private boolean mIsDamagePictureList = false;
    private LinearLayout mAddRemoveBtnLL;
    private ImageButton mTakePhotoIB, mViewPhotosIB;
    private String mDamageGuid;
    private boolean mIsReadonly;
    private Button mRemoveDamageBTN;
    /**
     * Performs the storage work (add, comment, delete, list) for the pictures of either a damage
     * or the document, depending on the type it was created with.
     */
    private PictureEditorsProvider.PictureEditorBase mPictureEditor;
    private EditingContext mEditingContext;
    private FrameLayout mDeliveryAgentFL;
    private FrameLayout mCustomerFL;
    private TextView mDeliverAgentTV;
    private TextView mCustomerTV;
    private ImageView mDamageLocation;
    private Tabs mCurrentTab;
    /**
     * Region and loading state are only carried through and returned unchanged in the result
     * intent so the caller can restore its view.
     */
    private int mFlatCarRegion;
    private boolean mFlatCarLoadingState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The editing context must be read from the intent before the menu title, the adapter and
        // the picture editor are built, since all three use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.damage_list_activity);

        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        String title = getIntent().getStringExtra(ARG_TITLE);
        String subtitle = getIntent().getStringExtra(ARG_SUBTITLE);
       
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);

        getActionBar().setCustomView(R.layout.action_bar_layout);
        mAppVersionTV = (TextView)findViewById(R.id.appVersionTV);
        mAppVersionTV.setText(Global.getAppVersion());

        mEditingContext = getIntent().getParcelableExtra(ARG_EDITING_CONTEXT);
        // The context object comes out of a parcel, so it is given this activity before use.
        mEditingContext.setContext(this);

        mMenuTitleTV = (TextView)findViewById(R.id.menuTitleTV);
        // Forms Menu Title
        mMenuTitleTV.setText(mEditingContext.getForm().getName_());

        mDeliveryAgentFL = (FrameLayout)findViewById(R.id.deliveryAgentFL);
        mCustomerFL = (FrameLayout)findViewById(R.id.customerFL);
        mDeliverAgentTV =(TextView)findViewById(R.id.deliveryAgentTv);
        mCustomerTV =(TextView)findViewById(R.id.CustomerTV);
        mDamageLocation = (ImageView)findViewById(R.id.damageLocationIV);

        mCurrentTab = (Tabs) getIntent().getSerializableExtra(ARG_CURRENT_TAB);
        // setCurrentTab uses the tab views found just above, so it has to run after them; the
        // extra is expected to be present because the switch reads it directly.
        setCurrentTab(mCurrentTab);

        // Read only to be passed back in the result intent when the screen closes.
        mFlatCarRegion = getIntent().getExtras().getInt("current_region");
        mFlatCarLoadingState = getIntent().getExtras().getBoolean("current_loading_state");


        mDamageThumbnailsGV = (GridView)findViewById(R.id.damageThumbnailsGV);
        // Adapter holding the CapturedPhoto list; with notify-on-change set, add and remove calls
        // refresh the grid.
        mGridViewAdapter =  new CapturedPhotoThumbnailAdapter(this, mEditingContext, R.layout.damage_photo_gridview_item);
        mDamageThumbnailsGV.setAdapter(mGridViewAdapter);
        mGridViewAdapter.setNotifyOnChange(true);

        mDamageLocationTV = (TextView)findViewById(R.id.damageLocationTV);
        mDamageLocationTV.setText(subtitle);

        mSectionHeaderTV = (TextView)findViewById(R.id.sectionHeaderTitleTV);
        mSectionHeaderTV.setText(title);

        mAddPhotoIB = (Button)findViewById(R.id.addPhotoBTN);
        mAddPhotoIB.setOnClickListener(mButtonClickedListener);
        
        mViewPhotosIB = (ImageButton)findViewById(R.id.viewPhotosIB);
        mTakePhotoIB = (ImageButton)findViewById(R.id.takePhotoIB);

        mSelectedDamagePhotoIV = (ImageView)findViewById(R.id.selectedDamagePhotoIV);

        mDamageCommentET = (EditText)findViewById(R.id.damageCommentET);
        // On key-down, Enter hides the keyboard and is consumed, so no newline goes into the
        // comment; key-up and other keys are left to the default handling.
        mDamageCommentET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mInputMethodManager.hideSoftInputFromWindow(mDamageCommentET.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        mRemovePhotoIB = (Button)findViewById(R.id.removePhotoBTN);
        mRemovePhotoIB.setOnClickListener(mButtonClickedListener);

        mRemoveDamageBTN = (Button)findViewById(R.id.removeDamageBTN);
        mRemoveDamageBTN.setOnClickListener(mButtonClickedListener);

        mAddRemoveBtnLL = (LinearLayout)findViewById(R.id.addRemoveBtnLL);

        mNotesIB = (ImageButton)findViewById(R.id.notesIB);
        mNotesDividerIV = (ImageView)findViewById(R.id.notesDividerIV);
        // The notes button and its divider are never shown on this screen.
        mNotesIB.setVisibility(View.GONE);
        mNotesDividerIV.setVisibility(View.GONE);

        mIsReadonly = getIntent().getBooleanExtra(ARG_READONLY, false);
        mDamageGuid = getIntent().getStringExtra(ARG_DAMAGE_ID);
        mFlatCarId = getIntent().getLongExtra(ARG_FLATCAR_ID,0);
        mCapturedPhoto = (CapturedPhoto)getIntent().getParcelableExtra(ARG_CAPTURED_PHOTO);

        String pictureEditorType = getIntent().getStringExtra(ARG_PICTURE_EDITOR_TYPE);
        // The editor is scoped to this damage guid and flat car id, so its getPictures, add and
        // delete calls work on that damage's or the document's pictures only.
        mPictureEditor = PictureEditorsProvider.getEditor(pictureEditorType, mEditingContext, mDamageGuid, mFlatCarId);

        // Three start paths: restore from a saved bundle, store a photo handed in by the launcher
        // and then load everything, or load the stored pictures only.
        if (savedInstanceState != null) {
            mCapturedPhoto = (CapturedPhoto)savedInstanceState.getParcelable(STATE_LAST_PHOTO);
            ArrayList<CapturedPhoto> photoList = savedInstanceState.getParcelableArrayList(STATE_ALL_PHOTOS);
            mGridViewAdapter.addAll(photoList);
            // The parcelled selection is a separate object from the parcelled list entries, so it
            // is swapped for the list entry with the same guid; comments written later then reach
            // the instance the grid shows.
            if (mCapturedPhoto != null && photoList != null) {
                for (CapturedPhoto currPhoto : photoList) {
                    if (currPhoto.getGuid().equals(mCapturedPhoto.getGuid())) {
                        mCapturedPhoto = currPhoto;
                        break;
                    }
                }
                loadCurrentPicture(mCapturedPhoto);
            }
        }
        else if (mCapturedPhoto != null) {
            // The incoming photo is stored first, so populateAllPictures can read it back from the
            // editor and its guid match rebinds mCapturedPhoto to the listed instance.
            addCapturedPhoto();
            populateAllPictures();
        }
        else
        {
            populateAllPictures();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mDamageCommentET.clearFocus();
        }

        // Set after the start-up branch; populateAllPictures does not read it, while updateMenu
        // and updateViews do, so they run only after it is set.
        mIsDamagePictureList = "DamagePictureEditor".equals(pictureEditorType);
        updateMenu();
        updateViews();

        // With a selected photo the comment field is shown and, when still empty, focused so the
        // user can type at once; without one it is hidden.
        if (mCapturedPhoto != null) {
            mDamageCommentET.setVisibility(View.VISIBLE);
            if (mDamageCommentET.getText().length() > 0)
            {
                mDamageCommentET.clearFocus();
            }
            else
            {
                mDamageCommentET.requestFocus();
            }
        }
        else {
            mDamageCommentET.clearFocus();
            mDamageCommentET.setVisibility(View.GONE);
        }
    }

    /**
     * Read-only when either the intent flag or the editing context says so.
     */
    private boolean isReadOnly() {

        return mIsReadonly || mEditingContext.isReadOnly();
    }

    /**
     * Number of photos in the grid, passed to the editor when it draws the damage marker.
     */
    private int getDamagePictureCount() {
        return mGridViewAdapter.getCount();
    }

    private InputMethodManager mInputMethodManager;

    /**
     * Draws the damage marker on a copy of its flat-car region image. The region view is looked up
     * once, by matching the damage's region id against the regions of the stored flat car, and
     * then cached in mCurrentRegion. Positions are multiplied by the bitmap size, so they are
     * taken as fractions: for example, an X of 0.25 on an 800-pixel-wide image gives x = 200.
     */
    private Bitmap drawDamageOnRegion() {
        DamageFieldValue2 damageFieldValue;
        if (mIsDamagePictureList) {
            damageFieldValue = getDamageFieldValue(mDamageGuid);
        } else {
            damageFieldValue = getDamageFieldValue(mDamageGuid);
        }

        // Only the first call queries the repository; later calls reuse the cached region view.
        if (mCurrentRegion == null) {
            FlatCarOverall2 regions = null;
            try {
                regions = Repository.getFlatCars().get(mFlatCarId);
                for (FlatCarRegion2 currRegion : regions.getRegions()) {
                    if (currRegion.getId() == damageFieldValue.getFlatCarRegionId().longValue()) {
                        mCurrentRegion = new FlatCarRegionView(this.getBaseContext(), currRegion);
                        break;
                    }
                }
            } catch (SQLException e) {
                EventManager.logException(e);
            }
        }


        Bitmap bitmap = mCurrentRegion.getImage();

        // A mutable copy is painted on, so the region's own image stays unmarked and each redraw
        // starts from a clean picture.
        Bitmap result = bitmap.copy(bitmap.getConfig(), true);
        mCurrentRegion.setPaintImage(result);

        int w = result.getWidth();
        int h = result.getHeight();

        float x = damageFieldValue.getPositionX() * w;
        float y = damageFieldValue.getPositionY() * h;

        // The current photo count and the region circle radius go to the editor, so the marker
        // reflects how many pictures the damage has at this moment.
        mPictureEditor.paintDamageCircle(this, result, damageFieldValue, x, y, getDamagePictureCount(), R.dimen.damage_circle_radius_region);

        return result;
    }

    /**
     * Applies read-only and selection state to the controls. In read-only mode the comment cannot
     * be focused and the add/remove row is hidden; otherwise the comment field and remove button
     * appear only while a photo is selected. Called after every change to the photo list or the
     * selection.
     */
    private void updateViews()
    {
        if (isReadOnly())
        {
            mDamageCommentET.setFocusable(false);
            mDamageCommentET.setLongClickable(false);
            mAddRemoveBtnLL.setVisibility(View.GONE);
        }
        else
        {
            mDamageCommentET.setFocusable(true);
            mDamageCommentET.setLongClickable(true);
            mAddRemoveBtnLL.setVisibility(View.VISIBLE);
            if (mCapturedPhoto == null) {
                mDamageCommentET.setVisibility(View.INVISIBLE);
                mRemovePhotoIB.setVisibility(View.INVISIBLE);
            }
            else {
                mDamageCommentET.setVisibility(View.VISIBLE);
                mRemovePhotoIB.setVisibility(View.VISIBLE);
            }
        }

        if (mIsDamagePictureList && !isReadOnly()) {
            mRemoveDamageBTN.setVisibility(View.VISIBLE);
        }
        else {
            mRemoveDamageBTN.setVisibility(View.GONE);
        }

        // Redrawn on every call so the marker follows the current picture count.
        if (mIsDamagePictureList) {
            mDamageLocation.setImageBitmap(drawDamageOnRegion());
        }
    }


    /**
     * Copies the comment text into the selected photo, stores it through the editor and hides the
     * keyboard. It does nothing while the field is not visible, and it relies on a selected photo
     * existing whenever the field is visible.
     */
    private void saveCurrentComment() {
        if (mDamageCommentET.getVisibility() == View.VISIBLE) {
            mCapturedPhoto.setComment(mDamageCommentET.getText().toString());
            addPictureComment();
            // Falls back to the comment field's window token when nothing has focus, so the
            // keyboard can still be hidden.
            View focusedView = getCurrentFocus();
            if (focusedView == null) {
                focusedView = mDamageCommentET;
            }
            mInputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            mDamageCommentET.clearFocus();
        }
    }

    /**
     * Stores the selected photo's comment; crypto and SQL errors are logged rather than thrown,
     * and the grid is refreshed in either case so the thumbnail shows the new comment.
     */
    private void addPictureComment()
    {
        try {
            mPictureEditor.addPictureComment(mCapturedPhoto);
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
        mGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Stores mCapturedPhoto through the editor with errors logged only; it does not add the photo
     * to the adapter, so the callers that need it in the grid add it themselves.
     */
    private void addCapturedPhoto() {

        try {
            mPictureEditor.add(mCapturedPhoto);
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

        mGridViewAdapter.notifyDataSetChanged();
    }

    private CapturedPhotoThumbnailAdapter mGridViewAdapter;

    /**
     * Turns each stored PictureFieldValue2 into a CapturedPhoto carrying its capture date, comment
     * and guid, and appends it to the grid. With no stored photos the comment field and remove
     * button depend on whether a selection already exists; otherwise both are shown.
     */
    private void populateAllPictures() {


        Collection<PictureFieldValue2> photos = mPictureEditor.getPictures();

        if (photos == null || photos.size() <= 0) {
            if (mCapturedPhoto == null) {
                mDamageCommentET.setVisibility(View.INVISIBLE);
                mRemovePhotoIB.setVisibility(View.INVISIBLE);
            } else {
                mDamageCommentET.setVisibility(View.VISIBLE);
                mRemovePhotoIB.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            mDamageCommentET.setVisibility(View.VISIBLE);
            mRemovePhotoIB.setVisibility(View.VISIBLE);
        }
        
        if (photos != null) {
            for (PictureFieldValue2 currPic : photos) {
                CapturedPhoto photo = new CapturedPhoto();
                photo.setCaptureDate(currPic.getCaptureDate().getDateTime());
                photo.setComment(currPic.getComment());
                photo.setGuid(currPic.getGuid());


                // Only the first photo placed into an empty adapter becomes the selection and is
                // loaded into the large image view.
                if (mGridViewAdapter.getCount() <= 0) {
                    mCapturedPhoto = photo;
                    loadCurrentPicture(photo);
                }
                
                mGridViewAdapter.add(photo);

                // If a selection was set before loading, such as a photo passed in by intent, it
                // is replaced by the matching listed instance so later comment edits reach the
                // grid's object.
                if (mCapturedPhoto != null && photo.getGuid().equals(mCapturedPhoto.getGuid())) {
                    mCapturedPhoto = photo;
                }
                
            }
        }
    }


    /**
     * Linear search of the current flat car's damages by damage id; returns null when none
     * matches.
     */
    private DamageFieldValue2 getDamageFieldValue(String guid) {
        for(DamageFieldValue2 currDamage: getFlatCarRecord(mFlatCarId).getDamages()) {
            if (guid.equals(currDamage.getDamageId())) {
                return currDamage;
            }
        }

        return null;
    }

    /**
     * Looks up the flat car record with the given id in the editing context's document, or returns
     * null when none matches.
     */
    private FlatCarRecord getFlatCarRecord(long flatCarId) {
        for(FlatCarRecord currFlatCar: mEditingContext.getDocument().getFlatCars())
        {
            if(currFlatCar.getFlatCarId().equals(flatCarId)) {
                return currFlatCar;
            }
        }

        return null;
    }

    /**
     * Both the selection and the whole grid list are parcelled, which lets onCreate rebuild the
     * screen without asking the picture editor again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_LAST_PHOTO, mCapturedPhoto);
        outState.putParcelableArrayList(STATE_ALL_PHOTOS, (ArrayList)mGridViewAdapter.getAll());

    }

    /**
     * The whole document is saved on every pause; any failure is logged so super.onPause is still
     * called.
     */
    @Override
    protected void onPause() {
        try {
            mEditingContext.saveDocument();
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
        super.onPause();
    }

    /**
     * The comment is saved before any menu item is handled; the home button goes through
     * callDialog instead of closing directly.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        saveCurrentComment();
        switch (item.getItemId()) {
            case android.R.id.home:
                callDialog(getString(R.string.close_form_confirm), ACTION_BACK);
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    /**
     * In one transaction, deletes every stored encrypted picture of this damage by guid, clears
     * the editor's collection, removes the damage from its flat car record and saves the document.
     * The picture collection is read before the transaction starts and then changed inside it.
     */
    private void deleteDamage() throws SQLException {
        final Collection<PictureFieldValue2> pictures = mPictureEditor.getPictures();

        EntityCache.getInstance().callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (pictures != null) {
                    for (PictureFieldValue2 currPic : pictures) {
                        Repository.getEncryptedPictures().delete(currPic.getGuid());
                    }
                    pictures.clear();
                }

                Collection<DamageFieldValue2> damages = getFlatCarRecord(mFlatCarId).getDamages();
                DamageFieldValue2 damage = getDamageFieldValue(mDamageGuid);

                if (damage != null) {
                    // The loop breaks right after removing from the collection it iterates, so the
                    // iterator is not advanced again after the change.
                    for (DamageFieldValue2 currDamage : damages) {
                        if (currDamage.getDamageId().equals(mDamageGuid)) {
                            damages.remove(currDamage);
                            break;
                        }
                    }
                }

                mEditingContext.saveDocument(true, false);
                
                return null;
            }
        });
    }

    /**
     * Saves the comment, then returns RESULT_OK with the region and loading state that came in, so
     * the caller can restore its view; super.onBackPressed finishes the activity.
     */
    @Override
    public void onBackPressed() {
        saveCurrentComment();

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        intent.putExtra("current_region",mFlatCarRegion);
        intent.putExtra("current_loading_state",mFlatCarLoadingState);
        super.onBackPressed();
    }

    /**
     * Handles the three request codes: a damage photo, a document photo and a return from the
     * document picture list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            if(resultCode == RESULT_OK) {
                // The capture activity returns the photo under "res_captured_photo"; it is stored,
                // shown, appended to the grid and then selected for commenting.
                mCapturedPhoto = data.getParcelableExtra("res_captured_photo");
                addCapturedPhoto();
                loadCurrentPicture(mCapturedPhoto);
                mGridViewAdapter.add(mCapturedPhoto);
                updateViews();
                // The focus and keyboard request is queued through TaskService so it runs on the
                // UI thread after this callback.
                TaskService.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        mInputMethodManager.showSoftInput(mDamageCommentET,2);
                        mDamageCommentET.requestFocus();
                    }
                });
            }
            else if(resultCode != RESULT_CANCELED) {
                Toast.makeText(this, R.string.err_damage_photo_capture_failed, Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == REQUEST_CODE_TAKE_DOCUMENT_PHOTO) {
            if(resultCode == RESULT_OK) {

                // Outside the damage picture list, a document photo is handled like a damage photo
                // on this screen; inside it, the photo is forwarded to PictureListActivity with
                // the "PictureEditor" type so it is stored among the document's pictures.
                if (!mIsDamagePictureList) {
                    mCapturedPhoto = data.getParcelableExtra("res_captured_photo");
                    addCapturedPhoto();
                    loadCurrentPicture(mCapturedPhoto);

                    mGridViewAdapter.add(mCapturedPhoto);
                    updateViews();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    mDamageCommentET.requestFocus();

                }
                else {
                    Intent pictureListIntent = new Intent(this.getBaseContext(), PictureListActivity.class);
                    pictureListIntent.putExtra(ARG_EDITING_CONTEXT, mEditingContext);
                    pictureListIntent.putExtra(ARG_CAPTURED_PHOTO,
                            (Parcelable) data.getParcelableExtra("res_captured_photo"));
                    pictureListIntent.putExtra(ARG_PICTURE_EDITOR_TYPE, "PictureEditor");
                    pictureListIntent.putExtra(ARG_CURRENT_TAB, mCurrentTab);
                    startActivityForResult(pictureListIntent, REQUEST_CODE_SHOW_PICTURE_LIST_DOCUMENT);
                }
            }
        }

        // After the picture list returns OK, the menu is refreshed so the view-photos button
        // matches whether the document now has pictures.
        if (requestCode == REQUEST_CODE_SHOW_PICTURE_LIST_DOCUMENT) {
            if (resultCode == RESULT_OK) {
                updateMenu();
            }
        }
    }

    /**
     * Confirmation from RemoveDamageConfirmationDialogFragment; the screen is closed with
     * RESULT_OK and the passed-through extras even when deleteDamage logged an SQLException.
     */
    @Override
    public void onDialogConfirmed(DialogInterface dialog) {

        try {
            deleteDamage();
        } catch (SQLException e) {
            EventManager.logException(e);
        }

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        intent.putExtra("current_region",mFlatCarRegion);
        intent.putExtra("current_loading_state",mFlatCarLoadingState);

        finish();
    }

    @Override
    public void onDialogCanceled(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * A document not yet in the Filled state asks for confirmation first; a Filled document is
     * closed at once with the global close result.
     */
    private void callDialog(String message, String action) {
        if (mEditingContext.getDocument().getSubmitStatus() != SubmitDocumentStatus.Filled)
            FillDocumentDialogFragment.newInstance(message, action).show(getFragmentManager(), "fillDocumentDialogFragment");
        else {
            setResult(FillDocumentActivity.RESULT_GLOBAL_CLOSE_DOCUMENT, new Intent());
            finish();
        }
    }

    /**
     * Only ACTION_BACK closes the document; other actions do nothing here.
     */
    @Override
    public void onDialogConfirmed(DialogInterface dialog, String action) {
        if (action.equals(ACTION_BACK)) {
            setResult(FillDocumentActivity.RESULT_GLOBAL_CLOSE_DOCUMENT, new Intent());
            finish();
        }
    }

    @Override
    public void onDialogCanceled(DialogInterface dialog, String action) {
        dialog.dismiss();
    }

    /**
     * Called from the thumbnail adapter's remove control; asks for confirmation before deleting.
     */
    @Override
    public void onRemoveClicked(String guid) {
        RemovePictureConfirmationDialogFragment dialog = RemovePictureConfirmationDialogFragment.newInstance(guid,getString(R.string.picture_removal_message), getString(R.string.confirmation));
        dialog.show(getFragmentManager(), "removePictureDialog");
    }

    /**
     * Deletes the picture from storage first; if that throws, the error is logged and the grid and
     * selection stay unchanged. Otherwise the matching thumbnail is removed and the selection
     * moves to the first remaining photo or is cleared.
     */
    @Override
    public void onRemovePictureConfirmed(DialogInterface dialog, String guid) {
        try {
            mPictureEditor.delete(guid);
        } catch (Exception e) {
            EventManager.logException(e);
            return;
        }

        Collection<CapturedPhoto> photos = mGridViewAdapter.getAll();
            if (photos != null) {
                for (CapturedPhoto currPhoto : photos) {
                    if (currPhoto.getGuid().equals(guid)) {
                        mGridViewAdapter.remove(currPhoto);
                        mGridViewAdapter.notifyDataSetChanged();
                        break;
                    }
                }

                photos = mGridViewAdapter.getAll();
                if (photos.size() > 0) {
                    // The first remaining photo in adapter order becomes the new selection.
                    mCapturedPhoto = photos.iterator().next();
                    loadCurrentPicture(mCapturedPhoto);
                }
                else {
                    // With no photos left, the comment text and the large image are cleared, and
                    // updateViews then hides the comment field and remove button.
                    mCapturedPhoto = null;
                    mDamageCommentET.getText().clear();
                    mSelectedDamagePhotoIV.setImageResource(android.R.color.transparent);
                }
            }

        updateViews();
    }

    /**
     * Shows the given tab as active with bold text and a blue underline and shows the other tab as
     * plain; tab values other than these two change nothing. The parameter hides the field of the
     * same name.
     */
    public void setCurrentTab(Tabs mCurrentTab){
        switch (mCurrentTab){
            case DeliveryAgent:
                mDeliverAgentTV.setTypeface(null, Typeface.BOLD);
                mCustomerTV.setTypeface(null,Typeface.NORMAL);
                mDeliveryAgentFL.setBackgroundResource(R.drawable.bottom_blue_line);
                mCustomerFL.setBackgroundResource(R.drawable.bottom_blue_line_transperent);
                break;
            case Customer:
                mCustomerTV.setTypeface(null, Typeface.BOLD);
                mDeliverAgentTV.setTypeface(null,Typeface.NORMAL);
                mCustomerFL.setBackgroundResource(R.drawable.bottom_blue_line);
                mDeliveryAgentFL.setBackgroundResource(R.drawable.bottom_blue_line_transperent);
                break;
        }
    }

    @Override
    public void onRemovePictureCanceled(DialogInterface dialog, String Id) {
        dialog.dismiss();
    }

    /**
     * Shared by the add-photo, remove-photo and remove-damage buttons; the comment is saved before
     * any of them acts.
     */
    View.OnClickListener mButtonClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveCurrentComment();
            switch (v.getId())
            {
                case R.id.addPhotoBTN: {
                    Intent cameraIntent = new Intent(getBaseContext(), PhotoCaptureActivity.class);
                    cameraIntent.putExtra("arg_vehicle_id", mEditingContext.getVehicleId());
                    startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PHOTO);
                    break;
                }
                case R.id.removePhotoBTN: {
                    // Remove-photo does nothing when no photo is selected.
                    if (mCapturedPhoto != null) {
                        RemovePictureConfirmationDialogFragment dialog = RemovePictureConfirmationDialogFragment.newInstance(mCapturedPhoto.getGuid(),getString(R.string.picture_removal_message), getString(R.string.confirmation));
                        dialog.show(getFragmentManager(), "removePictureDialog");
                    }
                    break;
                }
                case R.id.removeDamageBTN: {
                    RemoveDamageConfirmationDialogFragment dialog = RemoveDamageConfirmationDialogFragment.newInstance(getString(R.string.remove_damage_message));
                    dialog.show(getFragmentManager(), "removeDamageDialog");
                    break;
                }
            }
        }
    };

    /**
     * Layout that the section header listener contract asks this screen to supply.
     */
    @Override
    public int getSectionHeaderLayoutId() {
        return R.layout.section_header_fill_document;
    }

    /**
     * Saves the comment, then starts the camera for a document photo or opens the document picture
     * list, both for a result.
     */
    @Override
    public void onSectionHeaderButtonClicked(View view) {
        saveCurrentComment();
        switch(view.getId())
        {
            case R.id.takePhotoIB: {
                   Intent cameraIntent = new Intent(this, PhotoCaptureActivity.class);
                    cameraIntent.putExtra("arg_vehicle_id", mEditingContext.getVehicleId());
                    startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_DOCUMENT_PHOTO);


                break;
            }
            case R.id.viewPhotosIB:{
                Intent intent = new Intent(this, PictureListActivity.class);
                intent.putExtra(ARG_EDITING_CONTEXT, mEditingContext);
                intent.putExtra(ARG_PICTURE_EDITOR_TYPE, "PictureEditor");
                intent.putExtra(ARG_CURRENT_TAB, mCurrentTab);
                startActivityForResult(intent, REQUEST_CODE_SHOW_PICTURE_LIST_DOCUMENT);
                break;
            }
        }
    }

    /**
     * Layout that the top bar listener contract asks this screen to supply.
     */
    @Override
    public int getTopBarLayoutId() {
        return R.layout.damages_list_topbar;
    }

    /**
     * The top bar's next button closes the screen the same way as the back key.
     */
    @Override
    public void onTopBarButtonClicked(View view) {
        saveCurrentComment();
        switch (view.getId())
        {
            case R.id.nextBTN:
            {
                onBackPressed();
                break;
            }
        }
    }

    /**
     * Shows a photo's comment with the cursor placed after its last character and loads its image,
     * using the editing context's vehicle id.
     */
    private void loadCurrentPicture (CapturedPhoto photo) {
        mDamageCommentET.setText(photo.getComment());
        mDamageCommentET.setSelection(mDamageCommentET.getText().length());
        photo.loadIntoImageView(mSelectedDamagePhotoIV, mEditingContext.getVehicleId(), getApplicationContext());
    }

    /**
     * The outgoing photo's comment is saved before the selection changes, because
     * saveCurrentComment writes into whatever mCapturedPhoto points to.
     */
    @Override
    public void onPictureClicked(CapturedPhoto photo) {
        saveCurrentComment();
        mCapturedPhoto = photo;
        loadCurrentPicture(photo);
    }

    /**
     * Hides the take-photo button when the screen is read-only or the form marks pictures
     * read-only. The view-photos button is shown only on the damage picture list, and only when
     * the document already has pictures.
     */
    public void updateMenu() {
        boolean isFilled = true;
        if (isReadOnly() || mEditingContext.getForm().getArePicturesReadonly())
        {
            isFilled = true;
        }
        else
        {
            isFilled = false;
        }

        if (isFilled) {
            mTakePhotoIB.setVisibility(View.GONE);
        }
        else {
            mTakePhotoIB.setVisibility(View.VISIBLE);
        }

        if (!mIsDamagePictureList) {
            mViewPhotosIB.setVisibility(View.GONE);
        }
        else {
            if (mEditingContext.getDocument().getPictures().isEmpty()) {
                mViewPhotosIB.setVisibility(View.GONE);
            }
            else {
                mViewPhotosIB.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Cancelling the remove-damage dialog only closes it.
     */
    @Override
    public void onRemoveDamageDialogCanceled(DialogInterface dialog, DamagesListItem item) {
        dialog.cancel();
    }

    /**
     * finish is reached only when deleteDamage returns normally; on an SQLException the error is
     * logged and the screen stays open.
     */
    @Override
    public void onRemoveDamageDialogConfirmed(DialogInterface dialog, DamagesListItem item) {
        try {
            deleteDamage();
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            intent.putExtra("current_region",mFlatCarRegion);
            intent.putExtra("current_loading_state",mFlatCarLoadingState);
            finish();
        } catch (SQLException e) {
            EventManager.logException(e);
        }
    }

    /**
     * Damage-selection results from FlatCarDamagesDialogFragment are not acted on by this screen.
     */
    @Override
    public void onSelectDamagesCanceledDialog(int[] idsList) {

    }

    @Override
    public void onSelectDamagesDialog(long id, boolean isSelected, int[] idsList, long ol) {

    }

    /**
     * Password expiry is checked through the editing context before the activity resumes.
     */
    @Override
    protected void onResume() {
        mEditingContext.checkPasswordExpiration();
        super.onResume();
    }

}
