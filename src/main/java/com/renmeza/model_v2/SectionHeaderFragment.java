package com.renmeza.model_v2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/*
 * A fragment for section headers with section header buttons.
 * Button clicks are passed to the host activity.
 */
public class SectionHeaderFragment extends Fragment {
	
	ISectionHeaderListener mListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Set the section header layout
		View view = inflater.inflate(mListener.getSectionHeaderLayoutId(), null);

		// Set button listeners to the interface listener
		if (view instanceof ViewGroup) {
			ViewGroup layout = (ViewGroup) view;
			for (View touchable : layout.getTouchables()) {
				touchable.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mListener.onSectionHeaderButtonClicked(v);
						
					}
				});
			}
		}
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Make sure that the container activity has implemented the interface.
		if (activity instanceof ISectionHeaderListener) {
			mListener = (ISectionHeaderListener) activity;
		} else {
			throw new ClassCastException(activity.toString()+" must implement ISectionHeaderListener");
		}
	}
}
