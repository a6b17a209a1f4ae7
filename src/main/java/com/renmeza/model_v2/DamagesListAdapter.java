/*
 * Binds damage entries to list rows, each showing a thumbnail, type, location, photo count and a
 * remove button. The hosting Context doubles as the remove callback: a tap on the button casts
 * getContext() to IDamageListRemoveClickListener and passes it the row's item, so any screen that
 * creates this adapter must implement that interface. The read-only flag set through setIsReadOnly
 * is checked on every bind, so a change applies to rows drawn after it.
 */
package com.renmeza.model_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

public class DamagesListAdapter extends ArrayAdapter<DamagesListItem> {
    /**
     * When true, no row shows the remove button, whatever its damage.
     */
    private boolean mIsReadOnly = false;

    /**
     * Implemented by the Context that owns the adapter; it receives the item whose remove button
     * was tapped.
     */
    public interface IDamageListRemoveClickListener {
        void onDamageListRemoveClicked(DamagesListItem a_Item);
    }

    public DamagesListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public void setIsReadOnly(boolean isReadOnly) { mIsReadOnly = isReadOnly; }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public DamagesListItem getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Rows are recycled: a layout is inflated only when the list has none to reuse, so every
        // view below must be set again on each bind.
        if (v == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.listitem_damage, parent, false);
        }

        final DamagesListItem item = getItem(position);
        ImageView imageView = (ImageView) v.findViewById(R.id.damageImageIV);
        TextView typeTextView = (TextView) v.findViewById(R.id.damageTypeTV);
        TextView locationTextView = (TextView) v.findViewById(R.id.damageLocationTV);
        TextView pictureCountTextView = (TextView) v.findViewById(R.id.damagePhotoCountTV);
        ImageButton iBRemoveDamage = (ImageButton) v.findViewById(R.id.removeDamageIB);

        // Removal is offered only when the adapter is editable and the damage is not a copy, so
        // item.getDamage() must be set. INVISIBLE rather than GONE keeps the button's space, so
        // rows line up either way.
        if (!mIsReadOnly && !item.getDamage().getIsCopy()) {
            iBRemoveDamage.setVisibility(View.VISIBLE);
            iBRemoveDamage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IDamageListRemoveClickListener r;
                    r = (IDamageListRemoveClickListener)getContext();
                    r.onDamageListRemoveClicked(item);
                }
            });
        } else {
            iBRemoveDamage.setVisibility(View.INVISIBLE);
        }

        Bitmap original = item.getThumbnail();
        if (original != null) {
            // The thumbnail is rescaled to 76 by 102 pixels on every bind, without filtering. A
            // null thumbnail falls back to the no_image drawable.
            Bitmap image = Bitmap.createScaledBitmap(original,76,102,false);
            imageView.setImageBitmap(image);
        } else {
            imageView.setImageResource(R.drawable.no_image);
        }
        locationTextView.setText(item.getCaption());
        typeTextView.setText(item.getDescription());
        // Concatenation yields a String, because TextView.setText(int) would read the count as a
        // resource id.
        pictureCountTextView.setText(item.getpictureCount()+"");
        return v;
    }

    @Override
    public void add(DamagesListItem object) {
        super.add(object);
    }

    /**
     * ArrayAdapter.add already notifies after each item while notify-on-change is on, so this
     * sends one notification per item and one more at the end.
     */
    public void addAll(Collection<? extends DamagesListItem> collection) {
        for (DamagesListItem item : collection) {
            add(item);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns a new list with the current items in adapter order. An empty adapter gives an empty
     * list.
     */
    public ArrayList<DamagesListItem> getAll() {
        ArrayList<DamagesListItem> list = new ArrayList<DamagesListItem>();
        int count = getCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                DamagesListItem row = getItem(i);
                list.add(row);
            }
        }
        return list;
    }
}
