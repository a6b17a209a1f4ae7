/*
 * Adapts a list of history notes for a ListView. Each row shows the note's user name, its capture
 * date formatted by Utils for the adapter's context, and its text.
 */
package com.renmeza.model_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.NoteFieldValue2;
import com.renmeza.model_v2.common.Utils;

import java.util.List;

public class NotesHistoryAdapter extends ArrayAdapter<NoteFieldValue2>{
	
	
	private LayoutInflater mInflater;
	
	
	
	/**
	 * This constructor sets mInflater, which getView needs, from the context. The four-argument one
	 * takes it as a parameter.
	 */
	public NotesHistoryAdapter(Context context, int resource,
			List<NoteFieldValue2> objects) {
		super(context, resource, objects);
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * NotesActivity uses this form, passing its own layout inflater.
	 */
	public NotesHistoryAdapter(Context context, int resource,
			List<NoteFieldValue2> objects, LayoutInflater inflater) {
		super(context, resource, objects);
		mInflater = inflater;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteFieldValue2 listItem = getItem(position);
		
		// The row layout is named here, so the resource id given to either constructor only
		// reaches ArrayAdapter; convertView is not reused, and each call inflates a new row.
		View itemView = mInflater.inflate(R.layout.listitem_notes_history, parent, false);
		
		TextView username = (TextView)itemView.findViewById(R.id.listitem_notes_history_username);
		TextView datetime = (TextView) itemView.findViewById(R.id.listitem_notes_history_datetime);
		TextView value = (TextView) itemView.findViewById(R.id.listitem_notes_history_value);
		
		username.setText(listItem.getUserName());
		datetime.setText(Utils.getLocalDateTimeString(getContext(), listItem.getCaptureDate()));
		value.setText(listItem.getValue());
		
		return itemView; 
	}
	
	

}
