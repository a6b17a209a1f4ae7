/*
 * Text form control: a title in the left column and an EditText in the right one, set up from
 * TextControlConfiguration. Multi-line fields with a positive line limit are cut with an ellipsis,
 * and a tap on a cut-off field opens a PopupDialogFragment with the full text. The text is stored
 * and read back as a StringFieldValue2. isEventFired compares it with a previous value for the
 * change and clear-signature actions.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.BoolFieldValue2;
import com.jalrorel.www.MoDel.Entities.DateTimeFieldValue2;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.jalrorel.www.MoDel.Entities.TextControlConfiguration;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.dialogs.PopupDialogFragment;

public class DynamicEditText extends DynamicControlBase implements View.OnTouchListener, ISupportsReadonly
{
	private EditText mEditTextET;

	private TextControlConfiguration mTextControlConfiguration = null;
	private TextView mTitle;
	private boolean mShowPopupOnTouch;
	private PopupDialogFragment mDialog;
	private boolean mIsReadOnly;

	public DynamicEditText(Context context, FormControl2 fc)
	{
		super(context, fc);

		mTextControlConfiguration = (TextControlConfiguration) mFormControl.getConfiguration();

		mTitle = createTitle();
		addToFirstColumn(mTitle);

		mEditTextET = new EditText(context);
		setDefaultTextColor(mEditTextET);
		mEditTextET.setWidth(Utils.getPixelsFromDip(context, 210));
		mEditTextET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		Utils.setControlTextSize(mEditTextET);
		
		mShowPopupOnTouch = false;
		
		if (mTextControlConfiguration != null)
		{
			mEditTextET.setText(mTextControlConfiguration.getInitialData());
			// Single-line is set first. For multi-line fields, turning off horizontal scrolling
			// then lets the text wrap over several lines.
			mEditTextET.setSingleLine(true);

			if (mTextControlConfiguration.getIsMultiLine())
			{
				mEditTextET.setHorizontallyScrolling(false);
				
				Integer maxLines = mTextControlConfiguration.getMaxLines();
				// A positive limit, e.g. 3, caps the field at three lines with an ellipsis and
				// turns on the tap popup. A null or non-positive limit means no line cap.
				if (maxLines != null && maxLines.intValue() > 0)
				{
					mEditTextET.setMaxLines(maxLines);
					mEditTextET.setEllipsize(TextUtils.TruncateAt.END);
					
					mShowPopupOnTouch = true;
				}
				else
				{
					mEditTextET.setMaxLines(Integer.MAX_VALUE);
				}
			}

			if (mTextControlConfiguration.getOptionalHint())
				mEditTextET.setHint(R.string.OptionalHint);
		}

		mEditTextET.setOnTouchListener(this);

		if (mFormControl.getConfiguration().getReadOnly())
		{
			// TYPE_NULL stops the keyboard from editing a read-only field.
			mEditTextET.setInputType(InputType.TYPE_NULL);
			
			if (!mShowPopupOnTouch) // stays enabled when touches must open the popup
				mEditTextET.setEnabled(false);
		}

		addToSecondColumn(mEditTextET);
	}

	@Override
	public void setFocusListener(OnFocusChangeListener focusChangeListener)
	{
		mEditTextET.setOnFocusChangeListener(focusChangeListener);
	}

	@Override
	public boolean isEmpty()
	{
		return TextUtils.isEmpty(mEditTextET.getText().toString());
	}

	@Override
	public void setValue(FieldValueBase2 value, boolean isFromAutoFill)
	{
		StringFieldValue2 sfv = (StringFieldValue2) value;
		// A null value leaves the current text unchanged. Any non-string value type throws
		// ClassCastException.
		if (sfv != null)
			mEditTextET.setText(sfv.getValue());
	}

	@Override
	public FieldValueBase2 getSelectedValue()
	{
		StringFieldValue2 field = new StringFieldValue2();
		field.setValue(Utils.getText(mEditTextET));

		return field;
	}

	@Override
	public void setError(CharSequence error)
	{
		mEditTextET.setError(error);
	}

	@Override
	public boolean isEventFired(String actionType, EditingContext context, FieldValueBase2 value)
	{
		// Only the change and clear-signature actions compare values; ACTION_SET and any other
		// action return false.
		if (actionType.equals(ACTION_CHANGED) || actionType.equals(SCOPE_CLEAR_SIGNATURE))
		{
			FieldValueBase2 selectedValue = getSelectedValue();

			// getSelectedValue always returns an object, so a null previous value counts as fired.
			if ((value == null && selectedValue != null) || (value != null && selectedValue == null))
				return true;

			if (value instanceof StringFieldValue2 && selectedValue instanceof StringFieldValue2)
			{
				StringFieldValue2 sfv1 = (StringFieldValue2) value;
				StringFieldValue2 sfv2 = (StringFieldValue2) selectedValue;

				// Texts are compared exactly, so "abc" against "abd" fires and "abc" against "abc"
				// does not. Case and spaces count.
				return !sfv1.getValue().equals(sfv2.getValue());
			}

			if (value instanceof BoolFieldValue2 && selectedValue instanceof BoolFieldValue2)
			{
				BoolFieldValue2 bfv1 = (BoolFieldValue2) value;
				BoolFieldValue2 bfv2 = (BoolFieldValue2) selectedValue;

				return bfv1.getValue() != bfv2.getValue();
			}

			if (value instanceof DateTimeFieldValue2 && selectedValue instanceof DateTimeFieldValue2)
			{
				DateTimeFieldValue2 dtfv1 = (DateTimeFieldValue2) value;
				DateTimeFieldValue2 dtfv2 = (DateTimeFieldValue2) selectedValue;

				return dtfv1.getValue() != dtfv2.getValue();
			}
		}
		else if (actionType.equals(ACTION_SET))
		{
		}

		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Only the finger-up of a touch on an ellipsized field can open the popup.
		if (mShowPopupOnTouch && event.getAction() == MotionEvent.ACTION_UP)
		{
			Layout layout = mEditTextET.getLayout();
			
			if (layout != null)
			{
				int lines = layout.getLineCount();
				if (lines > 0)
				{
					// Only the last visible line can carry the ellipsis. A count above zero means
					// text is hidden, so a field whose text fits opens no popup.
					int ellipsisCount = layout.getEllipsisCount(lines - 1);
					
					if (ellipsisCount > 0)
					{
						mDialog = PopupDialogFragment.newInstance(mEditTextET.getText().toString(), new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (mDialog != null)
									mDialog.dismissAllowingStateLoss();
							}
						});
						
						// The context must be an Activity, or this cast throws ClassCastException.
						mDialog.show(((Activity) getContext()).getFragmentManager(), "ET_Popup");
					}
				}
			}
		}
		else
		{
			// Every other touch, and every touch when the popup is off, passes this row's y
			// position within its parent to scrollParentTo.
			scrollParentTo(0, (int) getY());
		}

		// Returning false lets the EditText still handle the touch itself, e.g. moving the cursor.
		return false;
	}

	public void scrollParentTo(int x, int y){
	}

	@Override
	public boolean isReadOnly()
	{
		return mIsReadOnly;
	}
	
	@Override
	public void setReadOnly(boolean readOnly)
	{
		// This flag is separate from the configuration's read-only setting and only changes
		// whether the field can take focus; input type and enabled state stay as the constructor
		// set them.
		mIsReadOnly = readOnly;
		mEditTextET.setFocusable(!readOnly);
		mEditTextET.setFocusableInTouchMode(!readOnly);
	}
	
	@Override
	public void focus()
	{
		mEditTextET.requestFocus();
	}
}
