/*
 * Renders DamageMenuItem entries as menu rows, each showing the item's description and, for items
 * whose arrow flag is set, a next-item arrow image.
 */
package com.renmeza.model_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * getView uses mInflater, which the three-argument constructor takes from the context.
 */
public class DamageMenuArrayAdapter extends ArrayAdapter<DamageMenuItem> {
    private LayoutInflater mInflater;

    public DamageMenuArrayAdapter(Context context, int resource, List<DamageMenuItem> objects) {
        super(context, resource, objects);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Lets the caller supply the inflater instead of deriving one from the context.
     */
    public DamageMenuArrayAdapter(Context context, int resource, List<DamageMenuItem> objects, LayoutInflater inflater) {
        super(context, resource, objects);
        mInflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DamageMenuItem rowItem = getItem(position);
        // A new row is inflated on every call and convertView is ignored. Passing the parent with
        // attach set to false gives the row the parent's layout parameters without adding it to
        // the parent.
        View rowView = mInflater.inflate(R.layout.listitem_menu_newdamage, parent, false);
        final TextView damageTextView = (TextView)rowView.findViewById(R.id.listitem_flatcar_damages_title);

        damageTextView.setText(rowItem.getDescription());

        // The arrow background is only ever set, never cleared; because rows are never reused, a
        // row without an arrow keeps the layout's default.
        if (rowItem.getArrow()) {
            ImageView arrowImgView = (ImageView) rowView.findViewById(R.id.listitem_flatcar_damages_next_arrow);
            arrowImgView.setBackgroundResource(R.drawable.ic_action_next_item);
        }

        return rowView;
    }
}
