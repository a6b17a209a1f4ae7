/*
 * Grid adapter that shows each captured photo as a clickable thumbnail loaded for the editing
 * context's vehicle. A tap passes the photo to the hosting context, which must implement
 * IPictureClicked. addAll adds photos one at a time and then refreshes once, and getAll copies the
 * current items into a new list in order.
 */
package com.renmeza.model_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;

public class CapturedPhotoThumbnailAdapter extends ArrayAdapter<CapturedPhoto> 
{
	private EditingContext mEditingContext;
	
    public CapturedPhotoThumbnailAdapter(Context context, EditingContext ec, int textViewResourceId) 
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
	
	@Override
	public void addAll(Collection<? extends CapturedPhoto> collection)
	{
		for(CapturedPhoto photo : collection)
		{
			add(photo);
		}
		// Refreshes the grid once after all photos are added.
		notifyDataSetChanged();
	}
	
	public ArrayList<CapturedPhoto> getAll()
	{
		// Returns a new list in adapter order, which is empty when the adapter has no items.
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

	@Override
	public void add(CapturedPhoto photo)
	{
		 super.add(photo);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    // The cell is reused when convertView is given and inflated only otherwise.
	    View rootView = convertView;

	    if (rootView == null)
	    {
	        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	        
	        rootView = layoutInflater.inflate(R.layout.damage_photo_gridview_item, parent, false);
	    }
	    
	    final CapturedPhoto photo = getItem(position);
	    
	    ImageView damagePhoto = (ImageView)rootView.findViewById(R.id.damagePhotoIV);
	    damagePhoto.setClickable(true);
	    // Clears the reused cell's bitmap before the new photo loads, so it doesn't briefly show
	    // another photo.
	    damagePhoto.setImageBitmap(null);
	    photo.loadIntoImageView(damagePhoto, mEditingContext.getVehicleId(), getContext().getApplicationContext());
	    
	    damagePhoto.setOnClickListener(new OnClickListener()
	    {
		        @Override
		        public void onClick(View view)
		        {		           
		        	// The adapter's context must implement IPictureClicked, or this cast throws on
		        	// tap. The photo passed on is the one captured when this cell was bound.
		        	IPictureClicked listener = (IPictureClicked) getContext();
		        	listener.onPictureClicked(photo);	        
		        }
		    });
	    
	    return rootView;
	}
	
	public interface IPictureClicked
	{
		public void onPictureClicked(CapturedPhoto damagePhoto);
	}
}
