package com.renmeza.model_v2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;
import com.renmeza.model_v2.controls.dynamic.FlatCarRegionView;

import java.util.Collection;
import java.util.Map;

/**
 * The hosting activity must implement IFlatCarClickListener, because touches are forwarded by
 * casting getActivity().
 */
public class FlatCarFragment extends Fragment {

    private RelativeLayout mFlatCarRelativeLayout;

    /**
     * A map of the regions and repaired parts on the flat car
     */
    private Map<Long, FlatCarRegionView> mFlatCarRegionsAndParts;

    public boolean isInitialized() {
        // True once the region map has been assigned.
        return this.mFlatCarRegionsAndParts != null;
    }

    /**
     * Gets the content view
     *
     * @param inflater           the inflater object used to inflate the layout
     * @param container          the parent component to the fragment
     * @param savedInstanceState the passed-to data should the fragment be destroyed
     * @return the content view for the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //get the view from the inflater
        View view = inflater.inflate(R.layout.fragment_tab_flat_car, null, false);


        //get the relative layout
        mFlatCarRelativeLayout = (RelativeLayout) view.findViewById(R.id.flat_car);

        //create a touch event for the flat car
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View scrollView, MotionEvent event) {
                //get the location of the scroll view
                int[] location = new int[2];
                // The event is shifted in place from view-relative to screen coordinates before it
                // is forwarded.
                scrollView.getLocationOnScreen(location);
                //update the offset
                event.offsetLocation(location[0], location[1]);
                //trigger an event
                ((IFlatCarClickListener) getActivity()).onFlatCarClicked(event);
                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false;
            }
        });
        //return the view
        return view;
    }

    /**
     * Repaints the flat car view with the supplied data
     *
     * @param flatCarView    the flat car view
     * @param damageElements the damage elements for the form
     */
    public void repaintFlatCarView(FlatCarRegionView flatCarView, Collection<DamageFieldValue2> damageElements) {
        //remove all the views from the layout
        mFlatCarRelativeLayout.removeAllViews();
        //add the view to the layout
        mFlatCarRelativeLayout.addView(flatCarView);
    }

    /**
     * Occurs when a flat car was clicked
     */
    public interface IFlatCarClickListener {

        /**
         * Occurs when the flat car was clicked
         *
         * @param event the touch event data
         */
        void onFlatCarClicked(MotionEvent event);
    }
}
