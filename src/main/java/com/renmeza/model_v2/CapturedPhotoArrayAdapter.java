/*
 * List adapter for captured photos that shows each photo's comment, short date and time, and
 * thumbnail, plus a remove button. The remove button passes the photo's guid to the hosting
 * context, which must implement IDamageRemoveListener. The button is hidden when the editing
 * context or its form marks pictures read-only. addAll adds items one by one and then refreshes
 * once, and getAll copies the items out in order.
 */
package com.renmeza.model_v2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.Form2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;

public class CapturedPhotoArrayAdapter extends ArrayAdapter<CapturedPhoto> 
{
	private EditingContext mEditingContext;
	
    public CapturedPhotoArrayAdapter(Context context, EditingContext ec, int textViewResourceId) 
    {
       super(context, textViewResourceId);
       mEditingContext = ec;
    }
    
    public int getCount()
    {
    	return super.getCount();
    }
    public CapturedPhoto getItem(int pos)
	{
		return super.getItem(pos);
	}

    public View getView(int position, View convertView, ViewGroup parent) 
    {
		// Rows are recycled, so every field below is set again for the current item.
		View view = convertView;
		
		if (view == null) 
		{
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.listitem_captured_photo, parent, false);
        }
		
		CapturedPhoto damagePhoto = getItem(position);
		
		TextView comment = (TextView)view.findViewById(R.id.comment_text);
		comment.setText(damagePhoto.getComment());
		view.setBackgroundResource(R.drawable.background_with_shadow_selector);
		
		ImageView capturedPhoto = (ImageView) view.findViewById(R.id.captured_photoIV);
		comment.setTypeface(null, Typeface.NORMAL);
		// Short date and short time in the device's default locale.
		DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
		TextView dateTV = (TextView) view.findViewById(R.id.photo_list_item_date);
		dateTV.setText(dateFormat.format(damagePhoto.getCaptureDate()));
		// Clears the old bitmap first so a recycled row doesn't show the previous photo while the
		// new one loads.
		capturedPhoto.setImageBitmap(null);
		damagePhoto.loadIntoImageView(capturedPhoto, mEditingContext.getVehicleId(), getContext().getApplicationContext());
		
		Form2 form = mEditingContext.getForm();
		
		ImageView removeIV = (ImageView) view.findViewById(R.id.removeIV);
		removeIV.setImageResource(R.drawable.ic_action_remove);
		// The guid is stored on the view itself, and the click handler reads it back from the tag.
		removeIV.setTag(damagePhoto.getGuid());
		removeIV.setOnClickListener(new OnClickListener()
		{
		    @Override
		    public void onClick(View view)
		    {
		    	String guid = (String)view.getTag();
		    	// The adapter's context must implement IDamageRemoveListener, or this cast throws
		    	// when the button is tapped.
		    	IDamageRemoveListener listener = (IDamageRemoveListener) getContext();
		    	listener.onRemoveClicked(guid);	        
		    }
		});
		
		// Either flag hides the remove button, so a read-only form cannot have its pictures
		// removed.
		if(mEditingContext.isReadOnly() || form.getArePicturesReadonly())
		{
			removeIV.setVisibility(View.GONE);
		}
		
		return view;
	}
        

	@Override
	public void add(CapturedPhoto damagePhoto)
	{
		super.add(damagePhoto);
	}
	
	@Override
	public void addAll(Collection<? extends CapturedPhoto> collection)
	{
		for(CapturedPhoto damagePhoto : collection)
		{
			add(damagePhoto);
		}
		// A single notify after the loop refreshes the list once for the whole collection.
		notifyDataSetChanged();
	}
	
	public ArrayList<CapturedPhoto> getAll()
	{
		// Returns a new list in adapter order, which is empty when there are no items.
		ArrayList<CapturedPhoto> returnPhotos = new ArrayList<CapturedPhoto>();
		int count = getCount();
		
		if(count > 0)
		{
			for(int i = 0; i < count; i ++)
			{
				returnPhotos.add(getItem(i));
			}
		}
		
		return returnPhotos;
	}
	
	public interface IDamageRemoveListener
	{
		public void onRemoveClicked(String guid);
	}
}
