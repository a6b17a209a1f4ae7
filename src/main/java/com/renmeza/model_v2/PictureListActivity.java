/*
 * Shows the stored pictures of one editing context as a thumbnail grid, with a large preview and
 * an editable comment for the selected picture. Photos are added by starting the capture screen
 * and taking its result, and removed after a confirmation dialog; each change is written through
 * the picture editor chosen by name from the launch intent. mCapturedPhoto is the selected
 * picture, shared by most handlers, and saveCurrentComment runs before nearly every navigation so
 * the comment being typed is stored on that picture first. The document is saved on every pause,
 * and a local "vehicle_removed" broadcast closes the screen while it is started.
 */
package com.renmeza.model_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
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

import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.jalrorel.www.MoDel.Entities.Tabs;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.controls.dialogs.ConfirmationDialogFragment;
import com.renmeza.model_v2.controls.dialogs.FillDocumentDialogFragment;
import com.renmeza.model_v2.controls.dialogs.RemovePictureConfirmationDialogFragment;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.storage.PictureEditorsProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class PictureListActivity extends FragmentActivity implements
ConfirmationDialogFragment.IConfirmationListener,
FillDocumentDialogFragment.IConfirmationListener,
CapturedPhotoArrayAdapter.IDamageRemoveListener,
RemovePictureConfirmationDialogFragment.IRemovePictureConfirmationListener,
ISectionHeaderListener,
ITopBarListener,
CapturedPhotoThumbnailAdapter.IPictureClicked {

	public static final String LOG_TAG = PictureListActivity.class.getName();

	/**
	 * Intent extra keys read in onCreate; the editor type is a name passed to
	 * PictureEditorsProvider.getEditor.
	 */
	public static final String ARG_EDITING_CONTEXT = "editing_context";
	public static final String ARG_CAPTURED_PHOTO = "captured_photo";

	public static final String ARG_PICTURE_EDITOR_TYPE = "picture_editor"; 
	/**
	 * Request codes let onActivityResult tell a capture result from the return of a nested picture
	 * list.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO=101;
	private static final int REQUEST_CODE_SHOW_DAMAGE_LIST_DOCUMENT=104;

	public static final String ARG_TITLE = "title";
	public static final String ACTION_BACK = "back";
	/**
	 * Bundle keys for the selected photo and the whole grid list, written in onSaveInstanceState
	 * and read back in onCreate.
	 */
	private static final String STATE_ALL_PHOTOS = "all_photos";
	private static final String STATE_LAST_PHOTO = "last_photo";
	private PictureEditorsProvider.PictureEditorBase mPictureEditor;
	private EditingContext mEditingContext;
	/**
	 * Selected photo shown in the preview; null while the list is empty, and the comment field and
	 * remove button are hidden in that state.
	 */
	private CapturedPhoto mCapturedPhoto;

	private TextView mAppVersionTV;
	private TextView mMenuTitleTV;

	private Button mAddPhotoIB;
	private Button mRemovePhotoIB;

	private EditText mImageDescriptionET;
	private ImageView mImagePreviewIV;
	private GridView mImageThumbnailsGV;
	private ImageView mNotesDividerIV;
	private ImageButton mNotesIB;

	private FrameLayout mDeliveryAgentFL;
	private FrameLayout mCustomerFL;

	private TextView mDeliverAgentTV;
	private TextView mCustomerTV;

	private LinearLayout mAddRemoveBtnLL;

	private Tabs mCurrentTab;

	private CapturedPhotoThumbnailAdapter mGridViewAdapter;

	private ImageButton mTakePhotoIB;
	private InputMethodManager mInputMethodManager;

	/**
	 * True only when the editor name is "DamagePictureEditor"; updateMenu then may show the button
	 * that opens the full picture list.
	 */
	private boolean mIsDamagePictureList = false;	

	private ImageButton mViewPhotosIB;

	View.OnClickListener mButtonClickedListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Stores the comment of the photo being left before adding or removing, so typed text
			// is not lost.
			saveCurrentComment();

			switch(v.getId()){
			case R.id.addPhotoBTN:
				Intent intent = new Intent(PictureListActivity.this, PhotoCaptureActivity.class);
				// The capture screen answers with a "res_captured_photo" extra, handled under
				// REQUEST_CODE_TAKE_PHOTO.
				intent.putExtra("arg_vehicle_id", mEditingContext.getVehicleId());
				startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
				break;

			case R.id.removePhotoBTN:
				RemovePictureConfirmationDialogFragment.newInstance(mCapturedPhoto.getGuid(), getString(R.string.picture_removal_message),
						getString(R.string.confirmation)).show(getFragmentManager(), "removePictureDialog");
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_list_activity);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setHomeButtonEnabled(true);

		this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
		this.getActionBar().setDisplayOptions(0x17);
		this.getActionBar().setCustomView(R.layout.action_bar_layout);

		mEditingContext = (EditingContext) getIntent().getParcelableExtra(ARG_EDITING_CONTEXT);
		// The context is given this activity before the picture editor is built from it.
		mEditingContext.setContext(this);	

		String pictureEditorName = getIntent().getStringExtra(ARG_PICTURE_EDITOR_TYPE);
		mPictureEditor = PictureEditorsProvider.getEditor(pictureEditorName, mEditingContext, null, 0L);

		mAppVersionTV = (TextView) findViewById(R.id.appVersionTV);
		mAppVersionTV.setText(Global.getAppVersion());

		mMenuTitleTV = (TextView) findViewById(R.id.menuTitleTV);
		mMenuTitleTV.setText(mEditingContext.getForm().getName_());

		mDeliveryAgentFL = (FrameLayout) findViewById(R.id.deliveryAgentFL);
		mCustomerFL = (FrameLayout) findViewById(R.id.customerFL);

		// These four views must be found before setCurrentTab runs, because it styles them; the
		// "current_tab" extra must be present, since switching on a null enum throws
		// NullPointerException.
		mDeliverAgentTV = (TextView) findViewById(R.id.deliveryAgentTv);
		mCustomerTV = (TextView) findViewById(R.id.CustomerTV);

		mCurrentTab = (Tabs) getIntent().getSerializableExtra("current_tab");
		setCurrentTab(mCurrentTab);

		mImageThumbnailsGV = (GridView) findViewById(R.id.ImageThumbnailsGV);
		mGridViewAdapter = new CapturedPhotoThumbnailAdapter(this, mEditingContext, R.layout.damage_photo_gridview_item);	
		mImageThumbnailsGV.setAdapter(mGridViewAdapter);
		mGridViewAdapter.setNotifyOnChange(true);

		mAddPhotoIB = (Button) findViewById(R.id.addPhotoBTN);
		mAddPhotoIB.setOnClickListener(mButtonClickedListener);

		mViewPhotosIB = (ImageButton) findViewById(R.id.viewPhotosIB);

		mTakePhotoIB = (ImageButton) findViewById(R.id.takePhotoIB);

		mImagePreviewIV = (ImageView) findViewById(R.id.ImagePreviewIV);
		mImageDescriptionET = (EditText) findViewById(R.id.ImageDescriptionET);
		mImageDescriptionET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// Hide the keyboard when Enter is pressed in the description field
		mImageDescriptionET.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					if (keyCode == KeyEvent.KEYCODE_ENTER){
						mInputMethodManager.hideSoftInputFromWindow(mImageDescriptionET.getWindowToken(), 0);
						return true;
					}
				}
				return false;
			}
		});

		mRemovePhotoIB = (Button) findViewById(R.id.removePhotoBTN);
		mRemovePhotoIB.setOnClickListener(mButtonClickedListener);

		mAddRemoveBtnLL = (LinearLayout) findViewById(R.id.addRemoveBtnLL);

		mNotesIB = (ImageButton) findViewById(R.id.notesIB);
		mNotesDividerIV  = (ImageView) findViewById(R.id.notesDividerIV);	

		mNotesIB.setVisibility(View.GONE);
		mNotesDividerIV.setVisibility(View.GONE);

		mCapturedPhoto = (CapturedPhoto) getIntent().getParcelableExtra(ARG_CAPTURED_PHOTO);		

		// A recreated screen rebuilds the grid from the saved list instead of asking the editor
		// again, so pictures are not added twice.
		if (savedInstanceState != null){
			mCapturedPhoto = (CapturedPhoto) savedInstanceState.getParcelable(STATE_LAST_PHOTO);
			ArrayList<CapturedPhoto> photos  = savedInstanceState.getParcelableArrayList(STATE_ALL_PHOTOS);
			mGridViewAdapter.addAll(photos);
			if (mCapturedPhoto != null){
				// The saved selection is a separate copy; it is swapped for the matching grid item
				// by guid so later comment edits change the object the grid holds.
				for (CapturedPhoto photo : photos){
					if (photo.getGuid().equals(mCapturedPhoto.getGuid())){
						mCapturedPhoto = photo;
						break;
					}
				}
				mImageDescriptionET.setVisibility(View.VISIBLE);
				mRemovePhotoIB.setVisibility(View.VISIBLE);
				loadCurrentPicture(mCapturedPhoto);
			}

		} else if (mCapturedPhoto !=  null){
			// A photo handed in by the launcher is stored through the editor first, and only then
			// is the grid filled from the editor's pictures.
			addCapturedPhoto();
			populateAllPictures();

			mInputMethodManager.showSoftInput(mImageDescriptionET, InputMethodManager.SHOW_IMPLICIT);
			mImageDescriptionET.requestFocus();
		} else {

			populateAllPictures();
		}

		// Set before updateMenu, which reads it to decide whether the view-photos button may
		// appear.
		if ("DamagePictureEditor".toString().equals(pictureEditorName)){
			mIsDamagePictureList = true;	
		} else {
			mIsDamagePictureList = false;
		}

		updateMenu();

		updateViews();
	}

	private void updateViews() {
		// True when the context or the form makes pictures read-only; only that case is acted on
		// here.
		boolean isTakingPictureEnabled = mEditingContext.isReadOnly() || mEditingContext.getForm().getArePicturesReadonly();

		if (isTakingPictureEnabled){
			mImageDescriptionET.setFocusable(false);
			mAddRemoveBtnLL.setVisibility(View.INVISIBLE);
		}

	}

	private void saveCurrentComment(){
		// The comment field is visible only while a photo is selected, so mCapturedPhoto is not
		// null inside this branch.
		if (mImageDescriptionET.getVisibility() == View.VISIBLE){

			mCapturedPhoto.setComment(mImageDescriptionET.getText().toString());
			addPictureComment();
			View view = this.getCurrentFocus();
			if (view != null) {
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			mImageDescriptionET.clearFocus();
		}
	}
	private void addPictureComment() {
		// Crypto and SQL failures are logged and swallowed; the grid is refreshed anyway and keeps
		// the in-memory comment.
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
	 * Stores the photo through the editor only; callers add it to the grid themselves.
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

	private void populateAllPictures() {
		Collection<PictureFieldValue2> pictures = mPictureEditor.getPictures();
		// The comment field and remove button appear if the editor has pictures or a photo is
		// already selected.
		if ((pictures !=  null && pictures.size() > 0) || mCapturedPhoto != null){
			mImageDescriptionET.setVisibility(View.VISIBLE);
			mRemovePhotoIB.setVisibility(View.VISIBLE);
		};

		if (pictures != null){
			for (PictureFieldValue2 picture : pictures){
				CapturedPhoto newPhoto = new CapturedPhoto();

				newPhoto.setCaptureDate(picture.getCaptureDate().getDateTime());			
				newPhoto.setComment(picture.getComment());
				newPhoto.setGuid(picture.getGuid());
				newPhoto.setIsReadOnly(picture.getIsReadOnly());


				mGridViewAdapter.add(newPhoto);
				// Each loop step overwrites the selection, so the last picture returned is the one
				// shown; for pictures A, B, C the preview shows C.
				mCapturedPhoto = newPhoto;
			}

			if (mCapturedPhoto != null){
				loadCurrentPicture(mCapturedPhoto);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_LAST_PHOTO , mCapturedPhoto);
		outState.putParcelableArrayList(STATE_ALL_PHOTOS, mGridViewAdapter.getAll());
	}
	@Override
	protected void onPause() {
		// Runs on every pause, so leaving for the capture screen or a nested list also saves;
		// failures are only logged.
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

		super.onPause();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		saveCurrentComment();

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes through callDialog, which asks first unless the document is already
			// Filled.
			callDialog(getString(R.string.close_form_confirm), ACTION_BACK);
			return true;
		}

		return super.onMenuItemSelected(featureId, item);		
	}

	@Override
	public void onBackPressed() {
		saveCurrentComment();

		// Back always reports RESULT_OK to the caller with an empty intent.
		setResult(RESULT_OK, new Intent());	

		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
			if (resultCode == RESULT_OK){
				// No previous selection means this is the first photo, so the hidden comment field
				// and remove button are revealed.
				if (mCapturedPhoto == null){
					mImageDescriptionET.setVisibility(View.VISIBLE);
					mRemovePhotoIB.setVisibility(View.VISIBLE);
				}

				mCapturedPhoto = (CapturedPhoto) data.getParcelableExtra("res_captured_photo");
				// Stored before being shown and added to the grid, so the grid item is the same
				// object later comment edits change.
				addCapturedPhoto();

				loadCurrentPicture(mCapturedPhoto);
				mGridViewAdapter.add(mCapturedPhoto);

				mInputMethodManager.showSoftInput(mImageDescriptionET, InputMethodManager.SHOW_IMPLICIT);
				this.mImageDescriptionET.requestFocus();		

				updateViews();
			} else if (resultCode != RESULT_CANCELED){
				Toast.makeText(this, R.string.err_damage_photo_capture_failed, Toast.LENGTH_SHORT).show();
			}
		}

		// A returning nested list may have changed the document's pictures, so the view-photos
		// button is re-evaluated.
		if (requestCode == REQUEST_CODE_SHOW_DAMAGE_LIST_DOCUMENT){
			if (resultCode == RESULT_OK){
				updateMenu();
			}
		}

	}

	@Override
	public void onDialogConfirmed(DialogInterface dialog) {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void onDialogCanceled(DialogInterface dialog) {
		dialog.dismiss();
	}

	private void callDialog(String message, String action){
		// Closing an unfilled document needs confirmation; a Filled one closes at once with the
		// global close result.
		if (mEditingContext.getDocument().getSubmitStatus() != SubmitDocumentStatus.Filled){
			FillDocumentDialogFragment.newInstance(message, action).show(getFragmentManager(),"fillDocumentDialogFragment");
		}
		else  {		
			setResult(FillDocumentActivity.RESULT_GLOBAL_CLOSE_DOCUMENT, new Intent());
			finish();		
		}
	}	

	@Override
	public void onDialogConfirmed(DialogInterface dialog, String action) {
		// Only ACTION_BACK closes the screen; any other action leaves it open.
		if (action.equals(ACTION_BACK)) {
			setResult(FillDocumentActivity.RESULT_GLOBAL_CLOSE_DOCUMENT, new Intent());
			finish();
		}
	}

	@Override
	public void onDialogCanceled(DialogInterface dialog, String action) {
		dialog.dismiss();
	}

	@Override
	public void onRemoveClicked(String guid) {
		RemovePictureConfirmationDialogFragment.newInstance(guid, getString(R.string.picture_removal_message),
				getString(R.string.confirmation)).show(getFragmentManager(), "removePictureDialog");			
	}

	@Override
	public void onRemovePictureConfirmed(DialogInterface dialog, String guid) {
		try {
			// Any failure while deleting is logged, and the grid item is still removed below.
			mPictureEditor.delete(guid);
		} catch (Exception e) {
			EventManager.logException(e);
		}

		Collection<CapturedPhoto> photos = mGridViewAdapter.getAll();

		if (photos != null){

			// Only the first grid item with a matching guid is removed.
			for (CapturedPhoto photo : photos){
				if (photo.getGuid().equals(guid)){
					mGridViewAdapter.remove(photo);
					mGridViewAdapter.notifyDataSetChanged();
					break;
				}	
			}

			photos = mGridViewAdapter.getAll();

			// After removal the first remaining photo becomes the selection; with none left the
			// comment is cleared, the field and button are hidden and the preview goes blank.
			if (photos.size() > 0){
				mCapturedPhoto = photos.iterator().next();
				loadCurrentPicture(mCapturedPhoto);
			} else {
				mCapturedPhoto = null;
				mImageDescriptionET.getText().clear();

				mImageDescriptionET.setVisibility(View.INVISIBLE);
				mRemovePhotoIB.setVisibility(View.INVISIBLE);

				mImagePreviewIV.setImageResource(android.R.color.transparent);

			}	
		}

		updateViews();
	}	

	public void setCurrentTab(Tabs currentTab){

		// Bolds and underlines the chosen tab and resets the other; any other Tabs value changes
		// nothing.
		switch (currentTab){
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

	@Override
	public void onRemovePictureCanceled(DialogInterface dialog, String guid) {
		dialog.dismiss();

	}

	@Override
	public int getSectionHeaderLayoutId() {
		return R.layout.section_header_fill_document;
	}

	@Override
	public void onSectionHeaderButtonClicked(View view) {
		saveCurrentComment();

		switch (view.getId()){
		// Opens a second instance of this screen with editor "PictureEditor"; there
		// mIsDamagePictureList is false, so its own view-photos button stays hidden.
		case R.id.viewPhotosIB:
			Intent viewDamageIntent = new Intent(PictureListActivity.this, PictureListActivity.class);
			viewDamageIntent.putExtra(PictureListActivity.ARG_EDITING_CONTEXT, mEditingContext);
			viewDamageIntent.putExtra(PictureListActivity.ARG_PICTURE_EDITOR_TYPE, "PictureEditor");
			viewDamageIntent.putExtra("current_tab", mCurrentTab);
			startActivityForResult(viewDamageIntent, REQUEST_CODE_SHOW_DAMAGE_LIST_DOCUMENT);	
			break;

		case R.id.takePhotoIB:
			Intent intent = new Intent(PictureListActivity.this, PhotoCaptureActivity.class);
			intent.putExtra("arg_vehicle_id", mEditingContext.getVehicleId());
			startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
			break;
		}
	}

	@Override
	public int getTopBarLayoutId() {
		return R.layout.damages_list_topbar;
	}

	@Override
	public void onTopBarButtonClicked(View view) {
		saveCurrentComment();

		switch (view.getId()){
		// Next behaves like Back, returning RESULT_OK.
		case R.id.nextBTN:
			onBackPressed();
			break; 
		}
	}

	/**
	 * Puts the caret after the comment. A read-only photo, context or form locks the comment and
	 * hides remove.
	 */
	private void loadCurrentPicture(CapturedPhoto capturePhoto) {
		mImageDescriptionET.setText(capturePhoto.getComment());
		mImageDescriptionET.setSelection(mImageDescriptionET.getText().length());

		if (capturePhoto.getIsReadOnly() || mEditingContext.isReadOnly() || mEditingContext.getForm().getArePicturesReadonly()){
			mImageDescriptionET.setFocusable(false);
			mRemovePhotoIB.setVisibility(View.INVISIBLE);
		} else {
			// Touch-mode focus is turned on again because setFocusable(false) also clears it.
			mImageDescriptionET.setFocusableInTouchMode(true);
			mImageDescriptionET.setFocusable(true);
			mRemovePhotoIB.setVisibility(View.VISIBLE);
		}

		// The image is loaded with the vehicle id and the application context.
		capturePhoto.loadIntoImageView(mImagePreviewIV, mEditingContext.getVehicleId(), getApplicationContext());
	}

	@Override
	public void onPictureClicked(CapturedPhoto photo) {
		// The old comment must be saved before the selection changes, or the typed text would be
		// written into the clicked photo.
		saveCurrentComment();

		mCapturedPhoto = photo;

		loadCurrentPicture(photo);	
	}

	public void updateMenu(){

		boolean isTakingPictureEnabled = mEditingContext.isReadOnly() || mEditingContext.getForm().getArePicturesReadonly();

		if (isTakingPictureEnabled){
			// Taking photos is hidden while the context or form is read-only.
			mTakePhotoIB.setVisibility(View.GONE);
		} else {
			mTakePhotoIB.setVisibility(View.VISIBLE);
		}

		if (!mIsDamagePictureList){
			mViewPhotosIB.setVisibility(View.GONE);
		} else {
			// In the "DamagePictureEditor" list the button shows only when the document has
			// pictures.
			if (mEditingContext.getDocument().getPictures().isEmpty()){
				mViewPhotosIB.setVisibility(View.GONE);	
			} else {
				mViewPhotosIB.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onStop() {
		// Paired with the registration in onStart, so a stopped screen does not react to vehicle
		// removal.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mVehicleDeletedReceiver);
		super.onStop();
	}

	private BroadcastReceiver mVehicleDeletedReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent result = new Intent();

			// The removed vehicle id goes back to the caller; it is 0 when the broadcast carries
			// none.
			result.putExtra("vehicle_id", Long.valueOf(intent.getLongExtra("vehicle_id", 0)));

			PictureListActivity.this.setResult(FillDocumentActivity.RESULT_DOC_SUBMITTED, result);
			finish();			
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so only a started screen reacts to the
		// broadcast.
		LocalBroadcastManager.getInstance(this).registerReceiver(mVehicleDeletedReceiver, new IntentFilter(
				"vehicle_removed"));
	}

	@Override
	protected void onResume() {

		// The password expiry check runs each time the screen comes to the front, before
		// super.onResume.
		mEditingContext.checkPasswordExpiration();

		super.onResume();
	}
}
