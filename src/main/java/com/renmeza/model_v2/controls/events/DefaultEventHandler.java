/*
 * Runs the built-in control events. Confirm and NotifyOnAnswer show a dialog and report the answer
 * later through a DialogResultHandler, while Clean blanks matching string fields in the document
 * dataset. The dialog fragment and the last answer are instance fields shared by both dialog
 * methods, so each new dialog replaces the previous reference.
 */
package com.renmeza.model_v2.controls.events;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.dialogs.ControlEventsDialogFragment;
import com.renmeza.model_v2.controls.dynamic.IDynamicControl;

import java.util.HashMap;
import java.util.Map;

public class DefaultEventHandler {

	/**
	 * Last answer from a dialog; a click on a view that is neither yesBTN nor noBTN still
	 * dismisses and calls back, but passes on whatever value was left here before.
	 */
	private Boolean mIsGetAnswer = false;
	private ControlEventsDialogFragment				mDialog;
	
	/**
	 * Returns false at once; the answer reaches callback only after a button is clicked. args[0]
	 * goes to the dialog, and context must be a FragmentActivity or the cast throws.
	 */
	public boolean Confirm(IDynamicControl control, EditingContext editingContext, Context context, String[] args, final EventResultHandlers.DialogResultHandler callback) {
		
		// Setting default dialogs Result handler.
		View.OnClickListener dialogResultHandler = new View.OnClickListener() {
			 		 	    
	 	    @Override
	 	    public void onClick(View view) {
		 	    	  
	 	           switch (view.getId()) {

				       case R.id.yesBTN:
				    	   mIsGetAnswer = true;
				    	   break;
				    	   
				       case R.id.noBTN:
				    	   mIsGetAnswer = false;
				    	   break;
	 	           }

	 	          mDialog.dismissAllowingStateLoss();
					callback.DialogResult(mIsGetAnswer);
	 	}};
		
		mDialog = ControlEventsDialogFragment.newInstance(args[0], dialogResultHandler);
		mDialog.show(((FragmentActivity)context).getFragmentManager(), "ControlEventsDialogFragment");
		
		return false;		
	}
	
	public boolean Clean(IDynamicControl control, EditingContext editingContext, Context context, String[] args, EventResultHandlers.DialogResultHandler callback) {
		
		// Returns false without touching the dataset when Utils.isNullOrEmpty(args) holds;
		// otherwise the method returns true even if no key matched.
		if (Utils.isNullOrEmpty(args)) {
			return false;
		}
		
		HashMap<String, FieldValueBase2> fields = editingContext.getDocument().getDataSet();
		
		for (String argField: args) {
			
			for (Map.Entry<String, FieldValueBase2> mEntry : fields.entrySet()) {
				
				// A key matches only by the part after a dot: argument Color matches Body.Color
				// but not Color or BodyColor. Matching values that are not StringFieldValue2 are
				// left unchanged.
				if (mEntry.getKey().endsWith("." + argField)) {
					
					if (mEntry.getValue() instanceof StringFieldValue2) {
						((StringFieldValue2) mEntry.getValue()).setValue("");
					}
				}
			}
		}

		return true;		
	}
	
	public boolean NotifyOnAnswer(IDynamicControl control, EditingContext editingContext, Context context, String[] args, final EventResultHandlers.DialogResultHandler callback) {
		
		// A dialog is shown only when the selected value is a StringFieldValue2 equal to args[0]
		// ignoring case; in that case args[1] goes to the dialog. In every other case false is
		// returned and nothing is shown.
		if (!(control.getSelectedValue() instanceof StringFieldValue2 
				&& args[0].equalsIgnoreCase(((StringFieldValue2)control.getSelectedValue()).getValue()))) {	
			return false;
		}
	   	  
	   View.OnClickListener dialogResultHandler = new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View view) {
		    	
	           switch (view.getId()) {

			       // Both buttons set the answer to true, so callback receives true whichever of
			       // them is clicked.
			       case R.id.yesBTN:
			    	   mIsGetAnswer = true;
			    	   break;
			    	   
			       case R.id.noBTN:
			    	   mIsGetAnswer = true;
			    	   break;
		       }

	           mDialog.dismissAllowingStateLoss();
	        	callback.DialogResult(mIsGetAnswer);
			}
		   };
		
		mDialog = ControlEventsDialogFragment.newInstance(args[1], dialogResultHandler);		
		mDialog.show(((FragmentActivity)context).getFragmentManager(), "ControlEventsDialogFragment");
		
		return false;		
	}
	
	
}
