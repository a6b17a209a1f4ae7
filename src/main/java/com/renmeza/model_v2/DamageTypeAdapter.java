/*
 * Renders DamageMenuItem entries as buttons. Each button also shows a next-item arrow when its
 * item has the arrow flag set. A click passes the item's id and arrow flag, together with the
 * adapter's current image coordinates and region id, to the FlatCarActivity that is the adapter's
 * context.
 */
package com.renmeza.model_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

public class DamageTypeAdapter extends ArrayAdapter<DamageMenuItem> {
    /**
     * The signature of the callback each row's button invokes on the host activity.
     */
    public interface IOnDamageOptionSelected {
        void onDamageOptionClicked(long damageId, boolean hasArrow, int[] imgXY, long regionId);
    }

    /**
     * Must be a FlatCarActivity, because the button click casts it to that type; any other context
     * throws ClassCastException on the first click.
     */
    private Context mContext;
    /**
     * Read when a button is clicked, not when its row is built, so a later setImgXY or setRegion
     * also changes what clicks on rows already on screen report.
     */
    private int[] mImgXY;
    private long mRegionId;
    public DamageTypeAdapter(Context context, int resource, List<DamageMenuItem> objects) {
        super(context, resource, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DamageMenuItem rowItem = getItem(position);
        // A new row is inflated on every call and convertView is ignored, so each row gets its own
        // button and click listener bound to its own item.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listitem_damage_type, parent, false);
        Button damageBTN = (Button) rowView.findViewById(R.id.damageBTN);
        damageBTN.setText(rowItem.getDescription());

        // Show the arrow for options that lead to a further level
        if (rowItem.getArrow()) {
            ImageView arrowImgView = (ImageView) rowView.findViewById(R.id.listitem_flatcar_damages_next_arrow);

            arrowImgView.setBackgroundResource(R.drawable.ic_action_next_item);
        }

        damageBTN.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                ((FlatCarActivity)mContext).onDamageOptionClicked(rowItem.getId(), rowItem.getArrow(), mImgXY, mRegionId);
            }
        });

        return rowView;
    }

    public void setImgXY(int[] coords) {
        mImgXY = coords;
    }

    public void setRegion(long regionId) {
        mRegionId = regionId;
    }

    public int[] getImgXY() {
        return mImgXY;
    }

    public long getRegionId() {
        return mRegionId;
    }
}
