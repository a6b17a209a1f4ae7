/*
 * Base for form controls that are each drawn as one TableRow of two weighted columns: a left
 * column wrapped in a horizontal LinearLayout and a right column added directly. Subclasses build
 * their widgets in their constructor and place them through addToFirstColumn and
 * addToSecondColumn, in that order. Most IDynamicControl queries read straight from the
 * FormControl2 passed in. Click handlers use getMainContainer to find the enclosing
 * DynamicControlsContainer and move focus there.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.ControlConfigurationBase;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.PreferredLayout;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.Utils;

public abstract class DynamicControlBase extends TableRow implements IDynamicControl
{
	/**
	 * isEventFired overrides compare their actionType argument against these strings.
	 */
	public static final String ACTION_CHANGED = "Changed";
	public static final String SCOPE_CLEAR_SIGNATURE = "ClearSignature";
	public static final String ACTION_SET = "Set";

	protected FormControl2 mFormControl;
	protected IDynamicControlChangeListener mChangeListener;

	public DynamicControlBase(Context context)
	{
		super(context);
	}

	/**
	 * The 16dp top margin spaces rows apart. A weight sum of 2 matches the column weights 1.1 +
	 * 0.9, so the columns take 55% and 45% of the row width.
	 */
	public DynamicControlBase(Context context, FormControl2 fc)
	{
		this(context);
		mFormControl = fc;

		setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, Utils.getPixelsFromDip(getContext(), 16), 0, 0);
		setLayoutParams(lp);

		setWeightSum(2);
	}

	/**
	 * Mandatory controls get a ControlTitleTextView, and all others get a plain TextView. Either
	 * way the title is styled with the shared text colour and size.
	 */
	protected TextView createTitle()
	{
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;

		TextView titleTV;
		if (isMandatory())
		{
			titleTV = new ControlTitleTextView(getContext());
		}
		else
		{
			titleTV = new TextView(getContext());
		}

		titleTV.setText(mFormControl.getTitle());
		setDefaultTextColor(titleTV);
		Utils.setControlTextSize(titleTV);
		titleTV.setLayoutParams(lp);

		return titleTV;
	}

	/**
	 * The width of 0 lets weight 1.1 decide the column width. The padding keeps 10dp between the
	 * left column and the right one. Inserting at index 0 keeps this column first even if it is
	 * added later.
	 */
	protected LayoutParams addToFirstColumn(View newElement)
	{
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = (float) 1.1;
		lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;

		LinearLayout horLayout = new LinearLayout(getContext());
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setPadding(0, 0, Utils.getPixelsFromDip(getContext(), 10), 0);
		horLayout.addView(newElement);

		addView(horLayout, 0, lp);

		return lp;
	}

	/**
	 * Index 1 needs at least one child already in the row, or ViewGroup.addView throws
	 * IndexOutOfBoundsException, so call addToFirstColumn first.
	 */
	protected LayoutParams addToSecondColumn(View newElement)
	{
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = (float) 0.9;
		lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;

		addView(newElement, 1, lp);

		return lp;
	}

	protected void addColumnsFromLayout(int controlLayoutLeft, int controlLayoutRight)
	{
		// A null root means each layout is inflated unattached and then wrapped and placed by the
		// column helpers.
		View firstColumn = inflate(getContext(), controlLayoutLeft, null);
		View secondColumn = inflate(getContext(), controlLayoutRight, null);

		addToFirstColumn(firstColumn);
		addToSecondColumn(secondColumn);
	}

	protected void setDefaultTextColor(TextView tv)
	{
		tv.setTextColor(getContext().getResources().getColor(R.color.textControl));
	}

	// walks up the parents; null when no DynamicControlsContainer is found
	public View getMainContainer(View view)
	{
		View currentView = view;

		// The search starts from the parent, so the passed view itself is never returned. A null
		// view throws NullPointerException on the first step.
		do
		{
			currentView = (View) currentView.getParent();
		}
		while (!(currentView instanceof DynamicControlsContainer) && currentView != null);

		return currentView;
	}

	@Override
	public View getToolkitUIElement()
	{
		return this;
	}

	public View setLayout(int controlLayout)
	{
		// With this row as root, the layout's views are attached to the row, and the row itself is
		// returned.
		return inflate(getContext(), controlLayout, this);
	}

	@Override
	public long getControlId()
	{
		return mFormControl.getId();
	}

	@Override
	public String getName()
	{
		return mFormControl.getName_();
	}

	@Override
	public String getTitle()
	{
		return mFormControl.getTitle();
	}

	@Override
	public FormControlType getType()
	{
		return mFormControl.getType();
	}

	@Override
	public boolean isMandatory()
	{
		return mFormControl.getIsMandatory();
	}

	@Override
	public void setHeight(int height)
	{
		// This reuses the existing layout params, so they must already be set, as the two-argument
		// constructor does. A row built with the one-argument constructor has none until a parent
		// assigns them.
		ViewGroup.LayoutParams lp = super.getLayoutParams();
		lp.height = height;

		super.setLayoutParams(lp);
	}

	@Override
	public void setWidth(int width)
	{
		ViewGroup.LayoutParams lp = super.getLayoutParams();
		lp.width = width;

		super.setLayoutParams(lp);
	}

	@Override
	public boolean shouldFocus()
	{
		// Each call reads the configuration's focus flag again, so later changes to the
		// configuration are picked up.
		return mFormControl.getConfiguration().getIsFocused();
	}

	@Override
	public boolean shouldSave()
	{
		// By default every control is saved and focusable, and no action counts as fired.
		// Subclasses override these where that differs.
		return true;
	}

	@Override
	public void show()
	{
		super.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide()
	{
		super.setVisibility(View.GONE);
	}

	@Override
	public ControlConfigurationBase getConfiguration()
	{
		return mFormControl.getConfiguration();
	}

	@Override
	public PreferredLayout getPreferredLayout()
	{
		return getConfiguration().getPreferredLayout();
	}

	@Override
	public boolean isControlFocusable()
	{
		return true;
	}

	@Override
	public void setChangeListener(IDynamicControlChangeListener listener)
	{
		mChangeListener = listener;
	}

	@Override
	public boolean isEventFired(String actionType, EditingContext context, FieldValueBase2 value)
	{
		return false;
	}

	@Override
	public void focus()
	{

	}

	@Override
	public void setFocusListener(OnFocusChangeListener focusChangeListener)
	{

	}
}
