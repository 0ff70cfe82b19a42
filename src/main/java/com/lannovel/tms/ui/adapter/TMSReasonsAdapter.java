/*
 * Backs a single-choice list of reasons, where each row shows a reason's text and a radio button
 * set from its checked flag. Clicking a radio button marks that reason checked and every other
 * reason unchecked, refreshes the list, and then reports the chosen reason to the listener given
 * at construction. The adapter changes the Reasons objects in place, so any other holder of those
 * objects sees the new checked states.
 */
package com.lannovel.tms.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannovel.tms.R;
import com.lannovel.tms.model.outputdao.Reasons;
import com.lannovel.tms.ui.listener.IReasonItemClick;

import java.util.ArrayList;
import java.util.List;

public class TMSReasonsAdapter extends ArrayAdapter {
	/**
	 * Context object
	 */
	private Context context;

	/**
	 * List to populate in the list view
	 */
	private List<Reasons> objectList;

	/**
	 * Receives the chosen reason only after the checked flags have been updated and the list
	 * refreshed.
	 */
	private IReasonItemClick listener;

	/**
	 * Class constructor
	 */
	public TMSReasonsAdapter(Context context, List<Reasons> objectList,IReasonItemClick listener) {
		super(context, R.layout.row_reasons_list, objectList);
		this.context = context;
		this.objectList = objectList;
		this.listener = listener;

	}

	/**
	 * Returns size of the list
	 */
	@Override
	public int getCount() {
		return objectList.size();
	}

	/**
	 * View holder class
	 */
	private static class ViewHolder {

		TextView textView;
		RadioButton checkBox;

		public ViewHolder(View view){
			this.textView = (TextView) view.findViewById(R.id.text);
			this.checkBox = (RadioButton) view.findViewById(R.id.checkbox);
		}

	}


	@Nullable
	@Override
	public Reasons getItem(int position) {
		return objectList.get(position);
	}

	/**
	 * Updates full list of reasons in adapter
	 * @param objects
	 */
	private void updateObjectList(List<Reasons> objects) {
		// Clearing before adding relies on objects being a separate list; if objectList itself
		// were passed, clear would empty it and addAll would copy nothing back.
		objectList.clear();
		objectList.addAll(objects);
		notifyDataSetChanged();
	}

	/**
	 * Specify how each row should look
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View row = convertView;

		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.row_reasons_list, parent, false);
			holder = new ViewHolder(row);
			row.setTag(holder);

		} else {

			// A recycled row carries the holder set as its tag when it was first inflated, so the
			// view lookups run once per row view.
			holder = (ViewHolder)row.getTag();

		}

		final Reasons keyValue = objectList.get(position);
		holder.textView.setText(keyValue.getReasonText());
		// The checked state is set on every bind because a recycled row may still show the state
		// of the reason it displayed before.
		holder.checkBox.setChecked(objectList.get(position).isChecked());

		// Single choice: only the clicked reason stays checked
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The copy is needed because updateObjectList clears objectList before refilling
				// it from this list.
				List<Reasons> objects = new ArrayList<>();
				objects.addAll(objectList);
				// With three reasons and position 1 clicked, the flags become false, true, false.
				for(int i =0;i< objects.size();i++)
				{
					if(i == position)
						(objects.get(i)).setChecked(true);
					else
						(objects.get(i)).setChecked(false);
				}
				updateObjectList(objects);
				listener.onItemClick(keyValue);
			}
		});

		return row;
	}


	public List<Reasons> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<Reasons> filteredObjectList) {
		this.objectList = filteredObjectList;
	}
}
