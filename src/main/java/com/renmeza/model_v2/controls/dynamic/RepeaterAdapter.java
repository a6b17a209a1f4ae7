/*
 * Binds RepeaterControlsContext items into list rows showing a title, a comment and a damage
 * photo. Rows are inflated once and reused, and each bind stores the position in the row's tag,
 * which a click listener can read to find the tapped item. Photos load through a
 * BackgroundImageWorker keyed by the vehicle id of the item's editing context.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.BackgroundImageWorker;

/**
 * Repeater adapter used to show info on repeater
 */
public class RepeaterAdapter extends ArrayAdapter<RepeaterControlsContext> {
    private View.OnClickListener mOnClickListener;

    public RepeaterAdapter(Context context, int resource) {
        super(context, resource);
        // Adding or removing items does not refresh the list; callers must call
        // notifyDataSetChanged themselves.
        setNotifyOnChange(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;
        if (listItem == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItem = inflater.inflate(R.layout.listitem_repeater, parent, false);

            // Attached once per inflated row; it reads mOnClickListener at click time, so a
            // listener set later also covers rows already created.
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
        }

        // bind on every call so recycled rows show the current item
        listItem.setTag(position);

        ImageView photoIV = (ImageView) listItem.findViewById(R.id.photoIV);
        TextView titleTV = (TextView) listItem.findViewById(R.id.titleTV);
        TextView commentTV = (TextView) listItem.findViewById(R.id.commentTV);

        RepeaterControlsContext item = getItem(position);
        titleTV.setText(item.getTitle());
        commentTV.setText(item.getComment());

        String damagePhotoId = item.getDamagePhotoGuid();
        // A new worker is built on each bind that has a photo; without one the placeholder is set,
        // so a reused row never keeps the previous item's photo.
        if (damagePhotoId != null) {
            long objectId = item.getEditingContext().getVehicleId();
            BackgroundImageWorker worker = new BackgroundImageWorker(objectId, true, getContext().getApplicationContext());
            worker.loadImage(damagePhotoId, photoIV);
        } else {
            photoIV.setImageDrawable(getContext().getResources().getDrawable(R.drawable.no_image_land));
        }

        return listItem;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
