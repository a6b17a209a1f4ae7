/*
 * Shows and edits the note for one section of a form document, passed in as an EditingContext
 * parcel together with the section title. onCreate fills the editor with that section's current
 * note and lists earlier notes recorded for the same form and section. onBackPressed writes the
 * edited text back into the document's note collection and saves the document before the activity
 * closes. The save button and the action bar's home item both go through onBackPressed, so each of
 * these exits runs the save path. In read-only mode nothing is written and the editor takes no
 * input.
 */
package com.renmeza.model_v2;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.NoteFieldValue2;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class NotesActivity extends Activity {

	private Button mSaveNote;
	private EditText mNoteET;
	private ListView mNotesHistoryLV;
	private EditingContext mEditingContext;
	private TextView mMenuTitleTV;
	private TextView mAppVersionTV;
	/**
	 * Title of the section whose note is edited, compared with equals against each note's section
	 * name.
	 */
	private String mCurrentSectionTitle;

	public static final String ARG_EDITING_CONTEXT = "editing_context";
	public static final String ARG_CURRENT_SECTION_TITLE = "current_section_title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notes);

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.notes_title);

		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#333333")));

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_USE_LOGO);
		actionBar.setCustomView(R.layout.action_bar_layout);
		mEditingContext = getIntent().getParcelableExtra(ARG_EDITING_CONTEXT);
		// The unparcelled context is given this activity before any of its other methods are used
		// below.
		mEditingContext.setContext(this);
		mCurrentSectionTitle = getIntent().getStringExtra(
				ARG_CURRENT_SECTION_TITLE);

		mNoteET = (EditText) findViewById(R.id.newNoteET);
		mNotesHistoryLV = (ListView) findViewById(R.id.notes_history);
		mSaveNote = (Button)findViewById(R.id.saveNoteIB);
		

		// Read-only mode keeps the current text visible but hides the save button and removes
		// focus, clicks and the key listener, so the field cannot be typed into.
		if (mEditingContext.isReadOnly()) {
			mSaveNote.setVisibility(View.GONE);
			mNoteET.setFocusable(false);
			mNoteET.setFocusableInTouchMode(false);
			mNoteET.setClickable(false);
			mNoteET.setKeyListener(null);
		} else {
			// saving is done in onBackPressed
			mSaveNote.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NotesActivity.this.onBackPressed();
				}
			});

		}
		
		mMenuTitleTV = (TextView) findViewById(R.id.menuTitleTV);
		// The header title comes from the cached form looked up by the context's form id.
		Form2 form = EntityCache.getInstance().getForm(mEditingContext.getFormId());
		mMenuTitleTV.setText(form.getName_());
		
		mAppVersionTV = (TextView) findViewById(R.id.appVersionTV);
		mAppVersionTV.setText(Global.getAppVersion());

		// The loop does not stop at the first match, so if several notes share the section name,
		// the last one in iteration order ends up in the editor.
		if (getNotes() != null) {
			for (NoteFieldValue2 n : getNotes()) {
				if (n.getSectionName().equals(mCurrentSectionTitle)) {
					mNoteET.setText(n.getValue());
				}
			}
		}
		// History is narrowed to entries whose form name and section name both equal the current
		// ones; an entry for the same section title under another form is left out. With a null
		// history the list view gets no adapter.
		if (getNotesHistory() != null) {
			List<NoteFieldValue2> notesHistory = new ArrayList<NoteFieldValue2>();
			for (NoteFieldValue2 n : getNotesHistory()) {
				if (n.getFormName().equals(mEditingContext.getForm().getName_())
						&& n.getSectionName().equals(mCurrentSectionTitle)) {
					notesHistory.add(n);
				}
			}

			mNotesHistoryLV
					.setAdapter(new NotesHistoryAdapter(this,
							R.layout.listitem_notes_history, notesHistory,
							getLayoutInflater()));
		}

	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// Home runs onBackPressed, which saves and finishes; the base class is still called
		// afterwards and its result returned.
		if (item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * onBackPressed removes from or adds to the collection returned here and then saves the
	 * document.
	 */
	private Collection<NoteFieldValue2> getNotes() {
		return mEditingContext.getDocument().getNotes();
	}

	private Collection<NoteFieldValue2> getNotesHistory() {
		return mEditingContext.getDocument().getNotesHistory();
	}
	
	/**
	 * One note per section is kept. Empty text removes the existing note for the section.
	 * Non-empty text updates the first match or adds a new note. Save errors are logged and shown,
	 * and the activity closes anyway.
	 */
	@Override
	public void onBackPressed() {
		if (!mEditingContext.isReadOnly()) {
			Collection<NoteFieldValue2> notes = getNotes();
			// needToSave becomes saveDocument's first argument; it stays false when the text is
			// empty and no note exists for the section, and saveDocument is still called.
			Boolean needToSave = false;
			Boolean updated = false;
			
			String text = Utils.getText(mNoteET);
			// Only the first matching note is handled because of the break. Example: empty text
			// with an existing note removes it, sets needToSave and leaves updated false, and the
			// add branch below is then skipped because the text is empty.
			if (notes != null) {
				for (Iterator<NoteFieldValue2> iterator = notes.iterator(); iterator
						.hasNext();) {
					NoteFieldValue2 note = iterator.next();
					if (note.getSectionName().equals(
							mCurrentSectionTitle)) {
						if (TextUtils.isEmpty(text)) {
							iterator.remove();
						} else {
							note.setValue(text);
							note.setCaptureDate(Utils.getDateTimeLocal(Global.getCurrentTime()));
							note.setUserName(Global.getUserName());
							updated = true;
						}
						needToSave = true;
						break;
					}
				}
			}
			// Runs when the text is non-empty and no note matched, either because none carried the
			// section name or because the collection was null.
			if (!updated && !TextUtils.isEmpty(text)) {
				NoteFieldValue2 newNote = new NoteFieldValue2();
				newNote.setValue(text);
				newNote.setSectionName(mCurrentSectionTitle);
				newNote.setCaptureDate(Utils.getDateTimeLocal(Global.getCurrentTime()));
				newNote.setUserName(Global.getUserName());
				newNote.setFormName(mEditingContext.getForm().getName_());
				// A document that came without notes gets its collection with the first one.
				if (notes == null) {
					notes = new ArrayList<>();
					mEditingContext.getDocument().setNotes(notes);
				}
				notes.add(newNote);
				needToSave = true;
			}

			// saved becomes true only if saveDocument returns without one of the checked
			// exceptions listed; each of those is logged and leads to the toast. Unchecked
			// exceptions are not caught here.
			boolean saved = false;
			try {
				mEditingContext.saveDocument(needToSave, false);
				saved = true;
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
			if (!saved) {
				Toast.makeText(this, R.string.err_note_not_saved, Toast.LENGTH_LONG).show();
			}
		}
		
		// Also runs in read-only mode, where none of the saving above executes.
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// The password expiration check runs on every resume, before the base class's onResume.
		mEditingContext.checkPasswordExpiration();

		super.onResume();
	}
}
