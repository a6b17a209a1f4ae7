/*
 * Vertical LinearLayout that fills its parent and holds the rows of one form section. It also
 * keeps the section's FormSection2, a text value and the control chosen for focus. The section
 * type and landscape flag are read and written through the stored FormSection2, so setSectionInfo
 * must come first or those calls throw NullPointerException.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.widget.LinearLayout;

import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.FormSectionType;

public class DynamicControlsContainer extends LinearLayout
{
	private FormSection2 mSection;
	private LinearLayout.LayoutParams mLayoutParams;
	private String mText;
	private IDynamicControl mDynamicControl;

	public DynamicControlsContainer(Context context)
	{
		super(context);
		mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		super.setOrientation(LinearLayout.VERTICAL);
		super.setLayoutParams(mLayoutParams);
		// Being focusable in touch mode lets controls call requestFocus on this container, which
		// takes focus away from any text field.
		super.setFocusable(true);
		super.setFocusableInTouchMode(true);
	}

	public String getText()
	{
		return mText;
	}

	public void setText(String text)
	{
		mText = text;
	}

	public FormSection2 getSectionInfo()
	{
		return mSection;
	}

	public void setSectionInfo(FormSection2 sectionInfo)
	{
		mSection = sectionInfo;
	}

	public FormSectionType getSectionType()
	{
		return mSection.getSectionType();
	}

	public void setSectionType(FormSectionType type)
	{
		mSection.setSectionType(type);
	}

	public IDynamicControl getFocusableControl()
	{
		return mDynamicControl;
	}

	public void setFocusableControl(IDynamicControl dynamicControl)
	{
		mDynamicControl = dynamicControl;
	}

	public boolean getLandscapeOrientation()
	{
		return mSection.getLandscapeOrientation();
	}
}
