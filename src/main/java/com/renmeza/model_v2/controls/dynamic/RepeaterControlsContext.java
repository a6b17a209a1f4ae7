/*
 * Holds the state a repeater control works with: an EditingContext plus a title, comment and
 * damage photo guid, each a plain mutable field behind a getter and setter. Instances can start
 * empty, from an editing context only, from all four values, or as a copy of another instance.
 */
package com.renmeza.model_v2.controls.dynamic;

import com.renmeza.model_v2.EditingContext;

public class RepeaterControlsContext {
	
	private EditingContext mEditingContext;
	private String mTitle;
	private String mComment;
	private String mDamagePhotoGuid;
	
	public RepeaterControlsContext() {
		super();
	}
	
	public RepeaterControlsContext(EditingContext editingContext) {
		mEditingContext = editingContext; 
	}
	
	public RepeaterControlsContext(EditingContext editingContext, String title, String comment, String damagePhotoGuid) {
		mEditingContext = editingContext;
		mTitle = title;
		mComment = comment;
		mDamagePhotoGuid = damagePhotoGuid;
	}
	
	/**
	 * Copies field by field through the getters, so the copy refers to the same EditingContext
	 * object as the source, while later setter calls on either instance leave the other unchanged.
	 */
	public RepeaterControlsContext(RepeaterControlsContext context) {
		mEditingContext = context.getEditingContext();
		mTitle = context.getTitle();
		mComment = context.getComment();
		mDamagePhotoGuid = context.getDamagePhotoGuid(); 
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getComment() {
		return mComment;
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	public String getDamagePhotoGuid() {
		return mDamagePhotoGuid;
	}

	public void setDamagePhotoGuid(String damagePhotoGuid) {
		mDamagePhotoGuid = damagePhotoGuid;
	}

	public EditingContext getEditingContext() {
		return mEditingContext;
	}

	public void setEditingContext(EditingContext editingContext) {
		mEditingContext = editingContext;
	}
}
