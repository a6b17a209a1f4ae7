/*
 * Binds damage tab entries to list rows that show a caption and a description, styled by whether
 * the entry is a region. Region entries get a blue caption and their thumbnail. Other entries get
 * a green caption and no image. addAll and getAll let callers load and read back the whole item
 * set.
 */
package com.renmeza.model_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

public class DamagesTabAdapter extends ArrayAdapter<DamagesTabItem> {
    public DamagesTabAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public DamagesTabItem getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.listitem_tab_damages, parent, false);
        }

        final DamagesTabItem item = getItem(position);

        TextView captionTV = (TextView) v.findViewById(R.id.listitem_tab_damages_caption);
        TextView descriptionTV = (TextView) v.findViewById(R.id.listitem_tab_damages_description);
        ImageView iV = (ImageView) v.findViewById(R.id.listitem_tab_damagesIV);
        // Clears any bitmap left over from a recycled row before the region check decides what to
        // show.
        iV.setImageBitmap(null);

        if(item.isRegion()) {
            captionTV.setTextColor(this.getContext().getResources().getColor(R.color.Blue));
            iV.setImageBitmap(item.getThumbnail());
            iV.setVisibility(View.VISIBLE);
        }
        else {
            // GONE takes the image out of the layout, so rows that are not regions shrink to text
            // only.
            iV.setVisibility(View.GONE);
            captionTV.setTextColor(this.getContext().getResources().getColor(R.color.Green));
        }
        captionTV.setText(item.getCaption());
        descriptionTV.setText(item.getDescription());
        return v;
    }

    @Override
    public void add(DamagesTabItem object) {
        super.add(object);
    }

    /**
     * Each add already notifies while notify-on-change is on, so the call after the loop sends one
     * more notification.
     */
    public void addAll(Collection<? extends DamagesTabItem> collection) {
        for (DamagesTabItem item : collection) {
            add(item);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Copies the current items, in adapter order, into a new list. An empty adapter gives an empty
     * list.
     */
    public ArrayList<DamagesTabItem> getAll() {
        ArrayList<DamagesTabItem> list = new ArrayList<DamagesTabItem>();
        int count = getCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                DamagesTabItem row = getItem(i);
                list.add(row);
            }
        }
        return list;
    }
}
