package com.renmeza.model_v2;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a spinner adapter so position 0 shows a "nothing selected" placeholder. Every other call
 * is delegated. The count is the wrapped adapter's count, so the placeholder replaces the wrapped
 * item 0 rather than being added.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter,
		ListAdapter {
	protected static final int EXTRA = 1;
	protected SpinnerAdapter mAdapter;
	protected Context mContext;
	protected int mNothingSelectedLayout;
	protected LayoutInflater mLayoutInflater;

	/**
	 * Use this constructor to Define your 'Select One...' layout
	 * 
	 * @param spinnerAdapter
	 *            the adapter you normally pass to the spinner
	 * @param nothingSelectedLayout
	 *            the layout you want for the 'Select One..' item, for example
	 *            <code>R.layout.simple_spinner_item_nothing_selected</code>
	 * @param context
	 */
	public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter,
			int nothingSelectedLayout, Context context) {
		mAdapter = spinnerAdapter;
		mContext = context;
		mNothingSelectedLayout = nothingSelectedLayout;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		// This provides the View for the Selected Item in the Spinner, not
		// the dropdown (unless dropdownView is not set).
		if (position == 0) {
			return getNothingSelectedView(parent);
		}
		// convertView is passed as null because a recycled view might be the placeholder layout.
		// The wrapped adapter therefore always builds a fresh view.
		return mAdapter.getView(position, null, parent);
	}

	protected View getNothingSelectedView(ViewGroup parent) {
		return mLayoutInflater.inflate(mNothingSelectedLayout, parent, false);
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		if (position == 0) {
			// An empty view stands in for position 0, so the placeholder is not offered in the
			// dropdown.
			return new View(mContext);
		}

		return mAdapter.getDropDownView(position, null, parent);
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gets a type number that no wrapped item uses. For example, a wrapped adapter
		// with types 0 and 1 gives the placeholder type 2.
		return (position == 0) ? getViewTypeCount() : mAdapter
				.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Position 0 is disabled so it cannot be chosen.
	 */
	@Override
	public boolean isEnabled(int position) {
		return position != 0;
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}

	/**
	 * Observers attach to the wrapped adapter, so its data changes reach the spinner.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}
}
