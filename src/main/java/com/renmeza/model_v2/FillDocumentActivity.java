/*
 * Hosts the form-filling screen for one document. onCreate loads the document and its form from
 * EntityCache, wraps them in an EditingContext and hands that context to a SectionsFlowController,
 * which shows one section at a time. Top bar and header buttons, the back key and menu items move
 * the controller back and forward. Each move first asks the controller to save control values
 * through a callback, then persists the document through the context. Copy data offers other
 * finished documents of the same vehicle as sources in a context menu, and a queued task copies
 * their values. Child screen results and a "vehicle_removed" local broadcast feed back into
 * navigation or close the screen.
 */
package com.renmeza.model_v2;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.SignatureConfiguration;
import com.jalrorel.www.MoDel.Entities.SignatureFieldValue2;
import com.jalrorel.www.MoDel.Entities.Tabs;
import com.renmeza.model_v2.GoogleAnalytics.AnalyticEvents;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.dialogs.AlertDialogFragment;
import com.renmeza.model_v2.controls.dialogs.CopyDataConfirmationDialogFragment;
import com.renmeza.model_v2.controls.dialogs.FillDocumentDialogFragment;
import com.renmeza.model_v2.controls.dialogs.PopupDialogFragment;
import com.renmeza.model_v2.controls.dialogs.ProgressDialogFragment;
import com.renmeza.model_v2.controls.events.EventResultHandlers;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.DocumentUpdateOptions;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.presenters.IFormSectionPresenter;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.tasks.TaskBase;
import com.renmeza.model_v2.tasks.TaskService;
import com.renmeza.model_v2.ui_navigation.SectionsFlowController;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * The activity is the listener for the top bar, the section header, the fill-document confirmation
 * dialog and the copy-data confirmation dialog, so their clicks and answers all arrive in the
 * methods below.
 */
public class FillDocumentActivity extends FragmentActivity implements ITopBarListener, ISectionHeaderListener, FillDocumentDialogFragment.IConfirmationListener
        ,CopyDataConfirmationDialogFragment.ICopyDataConfirmationListener {

    private TextView mMenuTitleTV;
    private TextView mSectionTitleTV;
    private ImageView mViewPhotosDividerIV;
    private ImageView mNotesDividerIV;
    private ImageButton mViewPhotosIB;
    private ImageButton mTakePhotoIB;
    private ImageButton mNotesIB;
    private Button mCloseBackButton;
    private Button mNextDoneButton;
    private Button mCopyDataButton;
    private ImageView mCopyDataDividerIV;
    private FrameLayout mDeliveryAgentFL;
    private FrameLayout mCustomerFL;
    private TextView mDeliverAgentTV;
    private TextView mCustomerTV;
    private TextView mAppVersionTV;
    /**
     * Created in onCreate as an anonymous subclass whose onUpdate also calls
     * updateNavigationItems, so every controller update re-labels the Close/Back and Next/Done
     * buttons and refreshes the copy button, title and tab.
     */
    private SectionsFlowController mFlowController;
    private Tabs mCurrentTab;
    /**
     * Holds the document, its form, the read-only flag and the current section ids; it is passed
     * as the "editing_context" extra to the notes and picture screens.
     */
    private EditingContext mEditingContext;
    /**
     * Set in onCreate only on the deferred restore path; the next FlatCarActivity result uses
     * mIdFromRestored once and then clears this flag.
     */
    private boolean mInstanceRestored;
    /**
     * Section position read from the saved bundle; used by onRestoreInstanceState and by the first
     * FlatCarActivity result after a restore.
     */
    private int mIdFromRestored;
    /**
     * elapsedRealtime of the last accepted top bar click; clicks arriving within 500 ms of it are
     * dropped.
     */
    private long mLastClickTime = 0;
    /**
     * Filled when the copy context menu is built and read in onContextItemSelected; a menu item
     * that is not a key here goes to the superclass.
     */
    private HashMap<MenuItem, CopyDataMenuItem> mContextMenuMap= new HashMap<>();
    /**
     * Read as a long with default 0; the document with this id must already be in EntityCache.
     */
    public static final String ARG_DOCUMENT_ID = "arg_doc_id";
    /**
     * Boolean extra; when true the editing context is switched to read-only, and when false or
     * missing the context keeps its own setting.
     */
    public static final String RECEIVED_DOCUMENT_STATE = "is_readOnly";
    /**
     * A child screen returning this code, for any request code, makes this screen save the
     * document and finish.
     */
    public static final int RESULT_GLOBAL_CLOSE_DOCUMENT = 1000;
    /**
     * Returned by the picture list; the "vehicle_id" extra then goes to onVehicleSubmitted.
     */
    public static final int RESULT_DOC_SUBMITTED = 106;
    /**
     * onSaveInstanceState always writes both bundle keys, so a bundle saved here always takes the
     * deferred branch in onCreate.
     */
    private static final String STATE_CURRENT_POSITION = "curr_pos";
    private static final String STATE_FLATCAR_STEP = "flatcar_pos";
    /**
     * Set by setIsFlatCarStep and kept across a restore through the bundle; while true,
     * onRestoreInstanceState does not re-show a section itself.
     */
    private boolean mSwitchedToFlatCarStep;
    /**
     * Action strings travel through FillDocumentDialogFragment and come back in onDialogConfirmed.
     * ACTION_EXIT ends the app, ACTION_DONE at the last section marks the document Filled, and
     * every other action finishes this screen.
     */
    private static final String ACTION_DONE = "done";
    private static final String ACTION_EXIT = "exit";
    private static final String ACTION_TRY_FINISH = "tryFinish";
    private static final String ACTION_BACK = "back";
    /**
     * Distinct request codes that let onActivityResult tell apart the photo capture, picture list
     * and notes screens.
     */
    private static final int REQUEST_CODE_CAPTURE_IMAGES_DOCUMENT = 0x67;
    private static final int REQUEST_CODE_SHOW_DAMAGE_LIST_DOCUMENT = 0x68;
    private static final int REQUEST_CODE_EDIT_NOTES = 0x69;

    /**
     * Steps run in this order: find views, build the flow controller, load the document and form,
     * mark a new document as Editing, add the form to the controller, then either show a section
     * or defer the choice to onRestoreInstanceState or a FlatCarActivity result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_document);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
        // The custom view flag lets the layout set on the next line replace the standard title
        // area; the custom layout supplies menuTitleTV and the photo and notes buttons found
        // below.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.action_bar_layout);

        mMenuTitleTV = (TextView) findViewById(R.id.menuTitleTV);
        mViewPhotosDividerIV = (ImageView) findViewById(R.id.viewPhotosDividerIV);
        mNotesDividerIV = (ImageView) findViewById(R.id.notesDividerIV);
        mViewPhotosIB = (ImageButton) findViewById(R.id.viewPhotosIB);
        mTakePhotoIB = (ImageButton) findViewById(R.id.takePhotoIB);
        mNotesIB = (ImageButton) findViewById(R.id.notesIB);

        mSectionTitleTV = (TextView) findViewById(R.id.sectionHeaderTitleTV);
        mAppVersionTV = (TextView) findViewById(R.id.appVersionTV);
        mAppVersionTV.setText(Global.getAppVersion());
        mCloseBackButton = (Button) findViewById(R.id.button_close_back);
        mNextDoneButton = (Button) findViewById(R.id.button_next_done);
        mCopyDataButton = (Button) findViewById(R.id.copyDataBTN);
        mCopyDataDividerIV = (ImageView) findViewById(R.id.copyDataDividerIV);
        mDeliveryAgentFL = (FrameLayout) findViewById(R.id.deliveryAgentFL);
        mCustomerFL = (FrameLayout) findViewById(R.id.customerFL);
        mDeliverAgentTV = (TextView) findViewById(R.id.deliveryAgentTv);
        mCustomerTV = (TextView) findViewById(R.id.CustomerTV);

        // onUpdate is overridden so that any internal update of the controller also refreshes this
        // screen's navigation items after the base handling.
        mFlowController = new SectionsFlowController((ViewGroup) findViewById(R.id.fill_document), this) {
            @Override
            protected void onUpdate() {
                super.onUpdate();
                updateNavigationItems();
            }
        };

        final long documentId = getIntent().getLongExtra(ARG_DOCUMENT_ID, 0);

        // The document is read without a null check, so a missing cache entry fails here at
        // getFormId.
        final DocumentModel document = EntityCache.getInstance().getDocument(documentId);
        final Form2 form = EntityCache.getInstance().getForm(document.getFormId());

        mMenuTitleTV.setText(form.getName_());

        mEditingContext = new EditingContext(document);
        mEditingContext.setContext(this);

        // Read as a primitive boolean and boxed; a missing extra gives false, which leaves the
        // context's own read-only state as it is.
        Boolean readOnly = getIntent().getBooleanExtra(RECEIVED_DOCUMENT_STATE, false);
        if (readOnly) {
            mEditingContext.setReadOnly(true);
        }
        // Only an editable document still in New status is stamped with start time, user name and
        // phone and moved to Editing. Crypto and SQL failures are logged and the screen opens
        // anyway.
        if (!mEditingContext.isReadOnly()) {
            //first time when we open document NEW -> EDITING
        if (document.getSubmitStatus() == SubmitDocumentStatus.New) {
            document.setFillingStarted(Global.getCurrentTime());
            document.setUserName(Global.getUserName());
            document.setUserPhone(Global.getUserMobile());
            try {
                mEditingContext.updateDocument(this, SubmitDocumentStatus.Editing);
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
    }

        // The controller must know the form's sections before any show, moveToPosition or
        // setPosition call below.
        mFlowController.addForm(mEditingContext);

        // A fresh start shows the first section. A bundle without the FlatCar key shows the saved
        // position at once. A bundle with it, which includes every bundle saved by
        // onSaveInstanceState, only records the position; onRestoreInstanceState, which runs after
        // onStart, then decides whether to show it.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_POSITION)) {
            if (!savedInstanceState.containsKey(STATE_FLATCAR_STEP)) {
                showSection(savedInstanceState.getInt(STATE_CURRENT_POSITION, 0));
            } else {
                mSwitchedToFlatCarStep = false;
                mInstanceRestored = true;
                mIdFromRestored = savedInstanceState.getInt(STATE_CURRENT_POSITION, 0);
            }
        } else {
            showFirstSection();
        }
    }


    /**
     * Bolds the selected tab's label and gives its frame the blue underline, while the other tab
     * gets normal text and the transparent underline; any other Tabs value leaves both tabs
     * unchanged.
     */
    public void setCurrentTab(Tabs tab) {
        switch (tab) {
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
            default:
                break;
        }
    }

    /**
     * Registration here is paired with unregistration in onStop, so the vehicle broadcast is
     * handled only while the screen is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Register for knowing when data is submitted
        LocalBroadcastManager.getInstance(this).registerReceiver(mVehicleDeletedReceiver,
                new IntentFilter("vehicle_removed"));
    }

    @Override
    protected void onResume() {
        // Refreshes the photo and notes buttons each time the screen comes back, since a child
        // screen may have added pictures, and checks password expiry through the context.
        updateMenu();

        mEditingContext.checkPasswordExpiration();
        super.onResume();
    }


    /**
     * Take photo is hidden when the document or the form's pictures are read-only. View photos
     * appears only when the document has pictures, and its divider only when both photo buttons
     * are visible. Example: a read-only document with two pictures shows View photos without Take
     * photo and without the divider.
     */
    public void updateMenu() {
        // hide the take photo button in read-only mode or when the form's pictures are read-only
        boolean viewOnly = mEditingContext.isReadOnly() || mEditingContext.getForm().getArePicturesReadonly();
        if (viewOnly) {
            mTakePhotoIB.setVisibility(View.GONE);
        } else {
            mTakePhotoIB.setVisibility(View.VISIBLE);
        }
        // set view photos button
        if (mEditingContext.getDocument().getPictures().isEmpty()) {
            mViewPhotosIB.setVisibility(View.GONE);
            mViewPhotosDividerIV.setVisibility(View.GONE);
        } else {
            mViewPhotosIB.setVisibility(View.VISIBLE);
            if (Utils.isViewVisible(mTakePhotoIB)) {
                mViewPhotosDividerIV.setVisibility(View.VISIBLE);
            } else {
                mViewPhotosDividerIV.setVisibility(View.GONE);
            }
        }

        updateNotes();
    }

    /**
     * The notes button follows the active section's notes flag, so getActiveItem must not be null
     * here. The divider is reset to GONE first and shown only when notes and at least one photo
     * button are visible, so a stale divider never remains.
     */
    private void updateNotes() {
        int visibility = mFlowController.getActiveItem().getNotesEnabled() ? View.VISIBLE : View.GONE;
        mNotesIB.setVisibility(visibility);
        mNotesDividerIV.setVisibility(View.GONE);
        if (Utils.isViewVisible(mNotesIB) && (Utils.isViewVisible(mViewPhotosIB) || Utils.isViewVisible(mTakePhotoIB))) {
            mNotesDividerIV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // finish() does not end this method, so the request-code handling below is skipped by return.
        if(mEditingContext.getVehicle() == null){
            finish();
            return;
        }

        // Only the photo capture and picture list request codes are routed here; the global close
        // and FlatCar checks below run for every request code.
        switch (requestCode) {

            case REQUEST_CODE_CAPTURE_IMAGES_DOCUMENT:
                // A captured photo is forwarded to the picture list, started with the picture list
                // request code, so the list's own result comes back through the next case.
                if (resultCode == RESULT_OK) {
                    // if photo taken go to picture viewer
                    Intent intent = new Intent(getBaseContext(), PictureListActivity.class);

                    intent.putExtra("title", getString(R.string.pictures));
                    intent.putExtra("editing_context", mEditingContext);
                    intent.putExtra("captured_photo", (Parcelable) data.getParcelableExtra("res_captured_photo"));
                    intent.putExtra("picture_editor", "PictureEditor");
                    intent.putExtra("current_tab", mCurrentTab);

                    startActivityForResult(intent, REQUEST_CODE_SHOW_DAMAGE_LIST_DOCUMENT);

                } else if (resultCode == RESULT_CANCELED) {
                    //Do Nothing
                } else {
                    // Any result other than OK or CANCELED counts as a failed capture.
                    Toast.makeText(this, R.string.err_damage_photo_capture_failed, Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_CODE_SHOW_DAMAGE_LIST_DOCUMENT:
                if (resultCode == RESULT_DOC_SUBMITTED) {
                    // A missing "vehicle_id" extra reads as 0.
                    onVehicleSubmitted(data.getLongExtra("vehicle_id", 0));
                } else if (resultCode == RESULT_OK) {
                    // Re-evaluates the photo buttons, since the picture list may have added or
                    // removed pictures.
                    updateMenu();
                }
                break;
        }

        // Checked after the switch, so a picture list result of this code is not handled by that
        // case's branches but still saves and closes here.
        if (resultCode == RESULT_GLOBAL_CLOSE_DOCUMENT) {
            saveDocument();
            finish();
        }

        // FlatCarActivity's request code carries section navigation results: RESULT_BACK moves back
        // and RESULT_FINISH moves forward.
        // After a restore, the first such result works from the saved position, and the flag is
        // then cleared so later results use the controller's live position.
        if (requestCode == FlatCarActivity.REQUEST_CODE) {
            switch (resultCode) {
                case FlatCarActivity.RESULT_BACK:
                    if (mInstanceRestored) {
                        showPreviousSection(mIdFromRestored);
                        mInstanceRestored = false;
                    } else {
                        showPreviousSection();
                    }
                    break;
                case FlatCarActivity.RESULT_FINISH:
                    if (mInstanceRestored) {
                        showNextSectionAfterValidation(mIdFromRestored);
                        mInstanceRestored = false;
                    } else {
                        showNextSectionAfterValidation();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // At the first section back asks to close the form through the confirmation dialog;
        // anywhere else it goes back one section after saving values.
        if (mFlowController.isStart())
            callDialog(getString(R.string.close_form_confirm), ACTION_BACK);
        else
            showPreviousSection();
    }

    /**
     * Called after every show and on controller updates. Sets the button labels from the
     * controller's start and end state, decides the copy button, shows the active section's title
     * and tab, and re-enables the buttons.
     */
    private void updateNavigationItems() {

        if (mFlowController.isStart()) {
            mCloseBackButton.setText(R.string.btn_close);
        } else {
            mCloseBackButton.setText(R.string.btn_back);
        }

        if (mFlowController.isEnd()) {
            mNextDoneButton.setText(R.string.btn_done);
        } else {
            mNextDoneButton.setText(R.string.btn_next);
        }

        // adjust visibility of copy data button
        boolean showCopyDataButton = false;
        List<DocumentModel> documentInMemory = null;
        try {
            // Documents are looked up by the current vehicle id; a SQL failure is logged.
            documentInMemory = Repository.getDocuments().getDocumentSubmitStatus(mEditingContext.getVehicleId());
        } catch (SQLException e) {
            EventManager.logException(e);
        }
        // The copy button is shown only for an editable document whose vehicle allows copying,
        // when another document of the vehicle has a finish time and the current sections hold a
        // copyable control. Example: the current document plus one finished sibling gives a
        // visible button, while only unfinished siblings keep it hidden.
        if (!mEditingContext.isReadOnly() && mEditingContext.getVehicle().getCopyData()) {
            for (DocumentModel doc : documentInMemory) {
                long documentId = mEditingContext.getDocumentId();
                Date fillingFinished = doc.getFillingFinished();
                long fillingDocumentId = doc.getId();
                if (fillingFinished != null && documentId != fillingDocumentId && anyCopyableControls()) {
                    showCopyDataButton = true;
                    break;
                }
            }
        }
        if (showCopyDataButton) {
            mCopyDataButton.setVisibility(View.VISIBLE);
            mCopyDataDividerIV.setVisibility(View.VISIBLE);
        } else {
            mCopyDataButton.setVisibility(View.GONE);
            mCopyDataDividerIV.setVisibility(View.GONE);
        }

        // show the active section's title and tab
        IFormSectionPresenter formSectionPresenter = mFlowController.getActiveItem();
        if (formSectionPresenter != null) {
            String activeItemTitle = formSectionPresenter.getTitle();
            mSectionTitleTV.setText(activeItemTitle);
            mCurrentTab = formSectionPresenter.getCurrentTab();
            setCurrentTab(mCurrentTab);
        }

        // Re-enables the buttons that the show methods disable before switching sections.
        enableButtons(true);
    }

    /**
     * Buttons are disabled during the switch and re-enabled by updateNavigationItems.
     */
    private void showFirstSection() {
        enableButtons(false);

        mFlowController.moveToStart().show();

        updateNavigationItems();
    }

    private void showSection(int sectionId) {
        enableButtons(false);

        // When moveToPosition returns null, nothing is shown and updateNavigationItems, which
        // re-enables the buttons, is not called.
        final IFormSectionPresenter section = mFlowController.moveToPosition(sectionId);
        if (section != null) {
            section.show();

            updateNavigationItems();
        }
    }

    /**
     * Values are saved through the controller's callback. When saving reports true the document is
     * also persisted. Either way the current sections are cleared, the active section hidden and
     * the previous one shown. The notes update and re-enable on the lines after the save request
     * run when saveControlValues returns, whatever the callback's timing.
     */
    private void showPreviousSection() {
        enableButtons(false);
        EventResultHandlers.EventResultHandler onPreviousControlValuesSaved = new EventResultHandlers.EventResultHandler() {
            @Override
            public void eventExecutedResult(boolean isValidationActionExecuted) {
                if (isValidationActionExecuted) {
                    saveDocument();
                    mEditingContext.setNullSections();
                    mFlowController.hideActiveSection();
                    mFlowController.back().show();
                } else {
                    mFlowController.hideActiveSection();
                    mEditingContext.setNullSections();
                    mFlowController.back().show();
                }
            }
        };
        mFlowController.saveControlValues(onPreviousControlValuesSaved);
        updateNotes();
        enableButtons(true);
    }

    /**
     * Restore path used for a FlatCarActivity back result: the controller is first placed at the
     * saved position, then moved back without saving control values.
     */
    private void showPreviousSection(int sectionId) {
        mFlowController.setPosition(sectionId);
        enableButtons(false);
        mEditingContext.setNullSections();
        mFlowController.back().show();
        updateNotes();
        enableButtons(true);
    }

    /**
     * Moves forward without validating; callers run validation or have already done so.
     */
    private void showNextSection() {
        enableButtons(false);
        mEditingContext.setNullSections();
        mFlowController.hideActiveSection();
        mFlowController.next().show();
        updateNotes();
        enableButtons(true);
    }

    /**
     * validateControlValues yields null when every value is valid. Only then are values saved, and
     * the callback gets True, followed by a document save, or False. On every path the callback
     * also receives Return afterwards; the caller here acts only on True.
     */
    private void validateAndSaveControlValues(final EventResultHandlers.EventResultHandlerAction callback) {
        String errorMsg = mFlowController.validateControlValues();
        if (errorMsg == null) {
            EventResultHandlers.EventResultHandler onNextValidationControlValuesSaved = new EventResultHandlers.EventResultHandler() {
                @Override
                public void eventExecutedResult(boolean isValidationActionExecuted) {
                    if (isValidationActionExecuted) {
                        callback.eventExecutedResult(EventResultHandlers.ActionEvent.True);
                        saveDocument();
                    } else {
                        callback.eventExecutedResult(EventResultHandlers.ActionEvent.False);
                    }
                }
            };
            mFlowController.saveControlValues(onNextValidationControlValuesSaved);
        }
        callback.eventExecutedResult(EventResultHandlers.ActionEvent.Return);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Refreshing here makes the navigation and header buttons match the state once the action
        // bar menu exists.
        updateNavigationItems();
        updateMenu();
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Home asks to close with ACTION_TRY_FINISH, exit asks with ACTION_EXIT, and settings
        // opens the preferences screen directly.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                callDialog(getString(R.string.close_form_confirm),ACTION_TRY_FINISH);
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, PreferencesActivity.class));
                return true;
            case R.id.action_exit:
                callDialog(getString(R.string.complete_form_confirm),ACTION_EXIT);
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    /**
     * Disabling all three buttons during a section switch keeps a second tap from starting another
     * move or copy.
     */
    private void enableButtons(boolean enabled) {
        mCloseBackButton.setEnabled(enabled);
        mNextDoneButton.setEnabled(enabled);
        mCopyDataButton.setEnabled(enabled);
    }

    @Override
    public void onTopBarButtonClicked(View v) {
        // Debounce: a click at 10000 ms is accepted and stored, one at 10300 ms is dropped because
        // 300 is below 500, and one at 10600 ms is accepted. Dropped clicks do not update the
        // stored time.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.button_close_back:
                if (mFlowController.isStart()) {
                    callDialog(getString(R.string.close_form_confirm),ACTION_BACK);
                } else {
                    showPreviousSection();
                }
                break;
            case R.id.button_next_done:
                showNextSectionAfterValidation();
                break;
            case R.id.copyDataBTN:
                checkForValuesToCopy(v);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one menu entry per other finished document of the vehicle that holds a value for a
     * copyable control linked to a control in the current sections, then opens the entries as a
     * context menu anchored on the pressed view.
     */
    private void checkForValuesToCopy(final View pivotView) {
        final List<CopyDataMenuItem> menuItems = new ArrayList<>();
        // Maps each copy link name of the current sections to the full control key in this
        // document.
        HashMap<String, String> copyToControls = getCurrentSectionsCopyControls();

        List<DocumentModel> documentInMemory = null;
        try {
            documentInMemory = Repository.getDocuments().getByVehicleId(mEditingContext.getVehicleId(), false);
        } catch (SQLException e) {
            EventManager.logException(e);
        }
        // Counts only documents that yield an entry, so entries get consecutive ids 0, 1, 2, which
        // are also used as the menu order.
        int i = 0;
        for (DocumentModel doc : documentInMemory) {

            HashMap<String, String> copyFromControls = new HashMap();
            DocumentModel document = EntityCache.getInstance().getDocument(doc.getId());
            long documentId = mEditingContext.getDocumentId();
            Date fillingFinished = doc.getFillingFinished();
            long fillingDocumentId = doc.getId();
            Form2 form = EntityCache.getInstance().getForm(doc.getFormId());
            // Skips the document being filled and any document without a finish time.
            if (fillingFinished != null && documentId != fillingDocumentId) {
                //go through sections and controls
                for (FormSection2 section : form.getSections()) {
                    Collection<FormControl2> controls = section.getControls();
                    for (Map.Entry<String, String> entry : copyToControls.entrySet()) {
                        String controlName = entry.getKey();
                        for (FormControl2 control : controls) {
                            //find same control in section
                            if (control.getAllowCopy()) {
                                String controlLink = control.getControlLink();
                                if (TextUtils.isEmpty(controlLink)) {
                                    controlLink = control.getName_();
                                }
                                // A source control matches when its link, or its name if the link
                                // is empty, equals a target link ignoring case. Example: target
                                // link "VIN" matches a source control linked "vin". The source key
                                // is recorded only when that document's data set holds a value
                                // under it.
                                if (controlLink.equalsIgnoreCase(controlName)) {
                                    String key = Utils.getControlKey(form.getName_(), section.getName_(), control.getName_());
                                    if (document.getDataSet().get(key) != null) {
                                        copyFromControls.put(controlLink, key);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Documents with no matching stored value add no menu entry.
            if (copyFromControls.size() > 0) {
                menuItems.add(new CopyDataMenuItem(i, doc.getId(), copyToControls, copyFromControls, form.getName_()));
                i++;
            }
        }

        if (menuItems.size() > 0) {
            // The listener is attached just before opening the menu, so the menu always lists the
            // entries of this press.
            mCopyDataButton.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.setHeaderTitle(R.string.select_document);
                    for (CopyDataMenuItem copyDataMenuItem : menuItems) {
                        MenuItem item = menu.add(Menu.NONE, Menu.NONE, copyDataMenuItem.getId(), copyDataMenuItem.getDescription());
                        mContextMenuMap.put(item, copyDataMenuItem);
                    }
                }
            });
            openContextMenu(pivotView);
        } else {
            // With no source document an alert is shown instead of the menu.
            AlertDialogFragment.show(this, "NoControlsToCopyFrom",
                    R.string.no_controls_to_copy_from, R.string.error, R.drawable.ic_action_warning);
        }
    }

    /**
     * Collects copyable controls of the sections currently shown, keyed by link name or, when the
     * link is empty, control name. Two controls with the same link keep only the later control's
     * key.
     */
    private HashMap<String, String> getCurrentSectionsCopyControls() {
        HashMap<String, String> copyToControls = new HashMap<>();
        Form2 form = mEditingContext.getForm();
        Collection<FormSection2> sections = form.getSections();
        ArrayList<Long> active = mEditingContext.getCurrentSections();
        for (FormSection2 section : sections) {
            for (Long activeSection : active) {
                if (section.getId() == activeSection) {
                    Collection<FormControl2> controls = section.getControls();
                    for (FormControl2 control : controls) {
                        if (control.getAllowCopy()) {
                            //get new control name
                            String controlLink = control.getControlLink();
                            if (TextUtils.isEmpty(controlLink)) {
                                controlLink = control.getName_();
                            }
                            String controlKey = Utils.getControlKey(form.getName_(), section.getName_(), control.getName_());
                            copyToControls.put(controlLink, controlKey);
                        }
                    }
                }
            }
        }
        return copyToControls;
    }

    /**
     * Returns true at the first copyable control in any current section and false when no current
     * section has one.
     */
    private boolean anyCopyableControls() {
        Collection<FormSection2> sections = mEditingContext.getForm().getSections();
        ArrayList<Long> current = mEditingContext.getCurrentSections();
        for (FormSection2 section : sections) {
            for (Long sel : current) {
                if (section.getId() == sel) {
                    Collection<FormControl2> controls = section.getControls();
                    for (FormControl2 control : controls) {
                        if (control.getAllowCopy()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu items not built by the copy menu fall through to the superclass.
        CopyDataMenuItem copyDataItem = mContextMenuMap.get(item);
        if (copyDataItem == null) {
            return super.onContextItemSelected(item);
        }

        long documentId = copyDataItem.getDocumentId();
        HashMap<String, String> copyToControls = copyDataItem.getCopyToControls();
        HashMap<String, String> copyFromControls = copyDataItem.getCopyFromControls();
        ((MainApplication)getApplication()).trackEvent(false, AnalyticEvents.DocumentEvents.name(), "Document Copy Data",
                "Vehicle: %s, Document: %s, DocumentGuid: %s, Form: %s, Form name: %s, Copying data from document: %s",
                        mEditingContext.getVehicle().getUniqueId(), mEditingContext.getDocument().getId(),
                                mEditingContext.getDocument().getGuid(), mEditingContext.getDocument().getFormId(), mEditingContext.getForm().getName_(), documentId);
        ArrayList<String> controlNamesToCopyTo = new ArrayList<>(copyToControls.values());
        // When checkEmptyControlValues returns true for the target keys, a confirmation dialog
        // carrying the chosen item asks first, and the answer arrives in onCopyDataDialogConfirmed
        // or onCopyDataDialogCanceled; otherwise the copy is queued at once.
        if (mFlowController.checkEmptyControlValues(controlNamesToCopyTo)) {
            CopyDataConfirmationDialogFragment
                    .newInstance(getString(R.string.copy_data_replace_values_message), copyDataItem)
                    .show(getFragmentManager(), "confirmReplaceValues");
        } else {
            // The progress dialog tag must match the one CopyDataTask dismisses when it completes.
            ProgressDialogFragment.newInstance(R.string.copying_data).show(getFragmentManager(), "copyDataProgressDialog");
            TaskService.addTask(new CopyDataTask(documentId, copyFromControls, copyToControls), TaskService.QUEUE_PRIMARY);
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCopyDataDialogConfirmed(DialogInterface dialog, CopyDataMenuItem copyDataItem) {
        dialog.dismiss();

        // Same path as an unconfirmed copy: show the progress dialog, then queue the task on the
        // primary queue.
        ProgressDialogFragment.newInstance(R.string.copying_data).show(getFragmentManager(), "copyDataProgressDialog");
        long documentId = copyDataItem.getDocumentId();
        HashMap<String, String> copyToControls = copyDataItem.getCopyToControls();
        HashMap<String, String> copyFromControls = copyDataItem.getCopyFromControls();
        TaskService.addTask(new CopyDataTask(documentId, copyFromControls, copyToControls), TaskService.QUEUE_PRIMARY);
    }

    @Override
    public void onCopyDataDialogCanceled(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Queued through TaskService. doInBackground copies the matched values into the current
     * document's data set; onPostExecute saves the document, closes the progress dialog and
     * reloads the active section's controls so the copied values appear.
     */
    private class CopyDataTask extends TaskBase {

        private long mDocumentId;
        private HashMap<String, String> mCopyFromControls;
        private HashMap<String, String> mCopyToControls;

        CopyDataTask(long documentId, HashMap<String, String> copyFromControls, HashMap<String, String> copyToControls) {
            super("CopyDataTask", FillDocumentActivity.this);
            mDocumentId = documentId;
            mCopyToControls = copyToControls;
            mCopyFromControls = copyFromControls;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected boolean doInBackground(Object... params) {
            copyFormData();
            return true;
        }

        /**
         * For each target link, every source entry with the same link ignoring case copies its
         * value into the target key. Example: targets {"VIN" to kA} and sources {"vin" to kB} put
         * the source document's value at kB into the current data set at kA.
         */
        private void copyFormData() {
            DocumentModel currentDocument = mEditingContext.getDocument();
            DocumentModel sourceDocument = EntityCache.getInstance().getDocument(mDocumentId);

            HashMap<String, FieldValueBase2> currentDocumentDataSet = currentDocument.getDataSet();
            HashMap<String, FieldValueBase2> sourceDocumentDataSet = sourceDocument.getDataSet();
            //go through all controls to copy to and copy data
            for (Map.Entry<String, String> entryTo : mCopyToControls.entrySet()) {
                String toControlName = entryTo.getKey();
                String toControlKey = entryTo.getValue();

                //go trough all controls from we copying data
                for (Map.Entry<String, String> entryFrom : mCopyFromControls.entrySet()) {
                    String fromControlName = entryFrom.getKey();
                    String fromControlKey = entryFrom.getValue();
                    if (toControlName.equalsIgnoreCase(fromControlName)) {
                        FieldValueBase2 value = currentDocumentDataSet.get(toControlKey);
                        //copy data from one control to another
                        currentDocumentDataSet.put(toControlKey, sourceDocumentDataSet.get(fromControlKey));
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(boolean success) {
            super.onPostExecute(success);
            // Save failures are printed, and the dialog is still dismissed and controls reloaded
            // afterwards.
            try {
                mEditingContext.saveDocument();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (ShortBufferException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
            Utils.dismissDialogFragmentByTag(FillDocumentActivity.this, "copyDataProgressDialog");
            mFlowController.getActiveItem().loadControlValues();
        }
    }

    /**
     * Acts only when validation and saving report True. At the last section the form must hold
     * every mandatory signature before the completion dialog with ACTION_DONE; otherwise a popup
     * reports the missing signature. Before the last section it moves forward.
     */
    private void showNextSectionAfterValidation() {
        validateAndSaveControlValues(new EventResultHandlers.EventResultHandlerAction() {
            @Override
            public void eventExecutedResult(EventResultHandlers.ActionEvent event) {
                if (event == EventResultHandlers.ActionEvent.True) {
                    if (mFlowController.isEnd()) {
                        if (areAllSignaturesPresent()) {
                            callDialog(getString(R.string.complete_form_confirm), ACTION_DONE);
                        } else {
                            String message = getString(R.string.error_missing_signature);
                            PopupDialogFragment.newInstance(message, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.dismissDialogFragmentByTag(FillDocumentActivity.this, "MissingSignatureError");
                                }
                            }).show(getFragmentManager(), "MissingSignatureError");
                        }
                    } else {
                        showNextSection();
                    }
                }
            }
        });
    }

    /**
     * Restore path for a FlatCarActivity finish result: places the controller at the saved
     * position and then applies the same end, signature and next rules, without validating or
     * saving values.
     */
    private void showNextSectionAfterValidation(int sectionId) {

        mFlowController.setPosition(sectionId);

        if (mFlowController.isEnd()) {
            if (areAllSignaturesPresent()) {
                callDialog(getString(R.string.complete_form_confirm), ACTION_DONE);
            } else {
                String message = getString(R.string.error_missing_signature);
                PopupDialogFragment.newInstance(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.dismissDialogFragmentByTag(FillDocumentActivity.this, "MissingSignatureError");
                    }
                }).show(getFragmentManager(), "MissingSignatureError");
            }
        } else {
            enableButtons(false);
            mEditingContext.setNullSections();
            mFlowController.next().show();
            updateNotes();
            enableButtons(true);
        }
    }

    /**
     * Scans every section of the form, shown or not. Each mandatory Signature control needs a
     * stored value with an encoded image. Example: two mandatory signatures where only one has an
     * image give false. The stored value must be a SignatureFieldValue2, or the cast fails.
     */
    private boolean areAllSignaturesPresent() {

        HashMap<String, FieldValueBase2> dataSet = mEditingContext.getDocument().getDataSet();
        final Form2 form = mEditingContext.getForm();
        for (FormSection2 section : form.getSections()) {
            for (FormControl2 control : section.getControls()) {
                if (FormControlType.Signature.equals(control.getType())) {
                    if (control.getIsMandatory()) {
                        SignatureConfiguration signatureConfig = (SignatureConfiguration) control.getConfiguration();
                        String key = Utils.getControlKey(form.getName_(), section.getName_(), control.getName_());
                        SignatureFieldValue2 signatureFieldValue = (SignatureFieldValue2) dataSet.get(key);
                        if (signatureFieldValue == null || signatureFieldValue.getEncodedImage() == null) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onSectionHeaderButtonClicked(View v) {
        // Notes and photo buttons each open their screen for a result; the notes screen also
        // receives the active section's title.
        switch (v.getId()) {
            case R.id.notesIB:
                Intent intent = new Intent(FillDocumentActivity.this, NotesActivity.class);
                intent.putExtra("editing_context", mEditingContext);
                intent.putExtra("current_section_title", mFlowController.getActiveItem().getTitle());
                startActivityForResult(intent, REQUEST_CODE_EDIT_NOTES);
                break;
            case R.id.viewPhotosIB:
                intent = new Intent(this, PictureListActivity.class);
                intent.putExtra("title", getString(R.string.pictures));
                intent.putExtra("editing_context", mEditingContext);
                intent.putExtra("picture_editor", "PictureEditor");
                intent.putExtra("current_tab", mCurrentTab);
                startActivityForResult(intent, REQUEST_CODE_SHOW_DAMAGE_LIST_DOCUMENT);
                break;
            case R.id.takePhotoIB:
                intent = new Intent(this, PhotoCaptureActivity.class);
                intent.putExtra("arg_vehicle_id", mEditingContext.getVehicleId());
                startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGES_DOCUMENT);
                break;
        }
    }

    /**
     * A read-only document closes without asking. A document not yet Filled asks through
     * FillDocumentDialogFragment. A Filled document exits the app for ACTION_EXIT and otherwise
     * just finishes.
     */
    private void callDialog(String msg, String action) {
        if (mEditingContext.isReadOnly()) {
            finish();
        } else
        if (mEditingContext.getDocument().getSubmitStatus() != SubmitDocumentStatus.Filled) {
            FillDocumentDialogFragment.newInstance(msg, action).show(getFragmentManager(), "fillDocumentDialogFragment");
        } else {
            if (action.equals(ACTION_EXIT)) {
                MainApplication.exit(this);
            } else {
                finish();
            }
        }
    }


    /**
     * The position, the FlatCar flag and the controller's unsaved control values are all written,
     * so onCreate and onRestoreInstanceState can rebuild the same section.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_POSITION, mFlowController.getCurrentPosition());
        outState.putBoolean(STATE_FLATCAR_STEP, mSwitchedToFlatCarStep);
        mFlowController.saveControlValuesToBundle(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the controller already has the form. When no section views exist
        // and no FlatCar step was active, the deferred position is shown here.
        mFlowController.loadControlValuesFromBundle(savedInstanceState);
        mSwitchedToFlatCarStep = savedInstanceState.getBoolean(STATE_FLATCAR_STEP, false);
        if (!mFlowController.anyViews() && !mSwitchedToFlatCarStep) {
            showSection(mIdFromRestored);
        }
    }

    @Override
    public void onDialogConfirmed(DialogInterface dialog, String action) {

        // Only ACTION_DONE at the last section marks the document Filled and records the filling
        // time. Other actions and positions skip this and only save values below.
        if (mFlowController.isEnd()) {
            if (action.equals(ACTION_DONE)) {
                try {
                    mEditingContext.updateDocument(this, SubmitDocumentStatus.Filled, DocumentUpdateOptions.UpdateFillingTime);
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
        }

        // Values are saved first in both branches; the document is persisted only when saving
        // reports true, and the app exits or the screen finishes either way.
        if (action.equals(ACTION_EXIT)) {
            EventResultHandlers.EventResultHandler onAppExitControlValuesSaved = new EventResultHandlers.EventResultHandler() {
                @Override
                public void eventExecutedResult(boolean isValidationActionExecuted) {
                    if (isValidationActionExecuted) {
                        saveDocument();
                        MainApplication.exit(FillDocumentActivity.this);
                    } else {
                        MainApplication.exit(FillDocumentActivity.this);
                    }
                }
            };
            mFlowController.saveControlValues(onAppExitControlValuesSaved);
        } else {
            EventResultHandlers.EventResultHandler onDocumentInEditingControlValuesSaved = new EventResultHandlers.EventResultHandler() {
                @Override
                public void eventExecutedResult(boolean isValidationActionExecuted) {
                    if (isValidationActionExecuted) {
                        saveDocument();
                        finish();
                    } else {
                        finish();
                    }
                }
            };
            mFlowController.saveControlValues(onDocumentInEditingControlValuesSaved);
        }
    }

    /**
     * Reacts to the "vehicle_removed" local broadcast; a missing "vehicle_id" extra reads as 0 and
     * goes to onVehicleSubmitted.
     */
    private BroadcastReceiver mVehicleDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Long submittedVehicleId = intent.getLongExtra("vehicle_id", 0);
            onVehicleSubmitted(submittedVehicleId);
        }
    };

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mVehicleDeletedReceiver);
        super.onStop();
    }

    @Override
    public void onDialogCanceled(DialogInterface dialog, String action) {
        dialog.dismiss();
    }

    /**
     * Closes this screen only when the broadcast or result names this document's vehicle. It
     * returns RESULT_CANCELED with "close_dialog" set to true, and any other vehicle id is
     * ignored.
     */
    private void onVehicleSubmitted(Long submittedVehicleId) {
        Long vehicleId = mEditingContext.getVehicleId();
        if (vehicleId != null && vehicleId.equals(submittedVehicleId)) {
            Intent intent = new Intent();
            intent.putExtra("close_dialog", true);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Persists the document through the editing context; each crypto or SQL failure is logged and
     * the caller continues.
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

    @Override
    protected void onPause() {
        EventResultHandlers.EventResultHandler onOnPauseControlValuesSaved = new EventResultHandlers.EventResultHandler() {
            @Override
            public void eventExecutedResult(boolean isValidationActionExecuted) {
                if (isValidationActionExecuted) {
                    saveDocument();
                }
            }
        };
        mFlowController.saveControlValues(onOnPauseControlValuesSaved);
        super.onPause();
    }

    /**
     * Marks a FlatCar step as active; the flag is saved in the bundle and keeps
     * onRestoreInstanceState from showing a section itself.
     */
    public void setIsFlatCarStep() {
        mSwitchedToFlatCarStep = true;
    }

    @Override
    public int getSectionHeaderLayoutId() {
        return R.layout.section_header_fill_document;
    }

    @Override
    public int getTopBarLayoutId() {
        return R.layout.topbar_fill_document;
    }
}
