package com.renmeza.model_v2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/*
 * A fragment for a dynamic top bar layout.
 * Button clicks are passed to the host activity.
 */
public class TopBarFragment extends Fragment {

	ITopBarListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		// Get layout from the listener
		View view = inflater.inflate(mListener.getTopBarLayoutId(), null);
		
		// Set button listeners to the interface listener
		if (view instanceof ViewGroup) {
			ViewGroup layout = (ViewGroup) view;
			for (View touchable : layout.getTouchables()) {
				touchable.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mListener.onTopBarButtonClicked(v);
					}
				});
			}
		}
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Make sure the activity implements the callback interface.
		if (activity instanceof ITopBarListener) {
			mListener = (ITopBarListener) activity;
		} else {
			throw new ClassCastException(activity.toString()+" must implement ITopBarListener");
		}
	}
}
