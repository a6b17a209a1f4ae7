/*
 * Shows a cancelable list of damage menu items and reports the tapped item to the hosting
 * activity. The caller fills title, items, image coordinates and region through the setters before
 * showing it; onSaveInstanceState and onCreate carry these across recreation. Tapping a row sends
 * the item's id and arrow flag, with the coordinates and region, to the activity and closes the
 * dialog. Cancelling reports only the coordinates to FlatCarActivity.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renmeza.model_v2.DamageMenuArrayAdapter;
import com.renmeza.model_v2.DamageMenuItem;
import com.renmeza.model_v2.FlatCarActivity;
import com.renmeza.model_v2.R;

import java.util.ArrayList;
import java.util.List;

public class FlatCarDamagesDialogFragment extends DialogFragment {

        private String mTitle;
        private Context mContext;
        private ListView mList;
        private LayoutInflater mInflater;
        private List<DamageMenuItem> mRowItems;
        private int[] mImgXY;
        private long mRegionId;

        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putString("Title", mTitle);
            // The cast needs mRowItems to be an ArrayList of Parcelable items; any other List type
            // fails here when state is saved.
            outState.putParcelableArrayList("RowItems", (ArrayList<? extends Parcelable>) mRowItems);
            outState.putLong("Region", mRegionId);
            outState.putIntArray("ImgXY", mImgXY);
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The context and inflater come from the activity, so the fragment must already be
            // attached; saved fields are restored before super.onCreate.
            mContext = getActivity();
            mInflater = getActivity().getLayoutInflater();
            // Without saved state the fields keep what the setters stored before the dialog was
            // shown.
            if (savedInstanceState != null) {
                mTitle = savedInstanceState.getString("Title");
                mRowItems = savedInstanceState.getParcelableArrayList("RowItems");
                mImgXY = savedInstanceState.getIntArray("ImgXY");
                mRegionId = savedInstanceState.getLong("Region");
            }
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.dialog_flatcar_damages, container);
            // The title is applied only here, so setTitle takes effect only when called before the
            // view is created.
            getDialog().setTitle(mTitle);
            getDialog().setCancelable(true);

            mList = (ListView) v.findViewById(R.id.dialog_flatcar_damages_listview);

            List<? extends DamageMenuItem> objects;
            // With no items an empty list is shown, so no row can be tapped and the click handler
            // never reads a null mRowItems.
            if (mRowItems == null) {
                objects = new ArrayList<DamageMenuItem>();
            }
            else {
                objects = mRowItems;
            }
            mList.setAdapter(new DamageMenuArrayAdapter(mContext, R.layout.listitem_menu_newdamage, (List<DamageMenuItem>) objects, mInflater));
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows map one to one onto mRowItems, so position indexes it directly; the
                    // activity must implement DamagesDialogSelectedListener or the cast below
                    // fails.
                    DamageMenuItem item = mRowItems.get(position);
                    ((DamagesDialogSelectedListener)getActivity()).onSelectDamagesDialog(item.getId(), item.getArrow(), mImgXY, mRegionId);
                    // dismiss closes the dialog without calling onCancel, so a selection never
                    // also reports a cancel.
                    getDialog().dismiss();
                }
            });

            return v;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Reached from back or an outside tap, since the dialog is cancelable; the host must
            // be a FlatCarActivity for the cast that follows.
            super.onCancel(dialog);
            // Tell the activity that the damage selection was canceled
            ((FlatCarActivity)getActivity()).onSelectDamagesCanceledDialog(mImgXY);
        }

        //This is for passing the required data into the instance before creating it!
        public void setData(List<DamageMenuItem> rowItems) {
            mRowItems = rowItems;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setImgXY(int[] xy) {
            mImgXY = xy;
        }

        public void setRegion(long id) {
            mRegionId = id;
        }

        public int[] getImgXY() {return mImgXY;}
        public long getRegionId() {return mRegionId;}

        public interface DamagesDialogSelectedListener {
            void onSelectDamagesDialog(long id, boolean isArrow, int[] rawXY, long regionId);
            void onSelectDamagesCanceledDialog(int[] rawXY);
        }

}
