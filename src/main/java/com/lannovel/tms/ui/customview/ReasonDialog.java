/*
 * Shows a dialog listing the text of each Reasons object in a list and hands row clicks to a
 * caller's listener. The constructor inflates the dialog layout, attaches the inner adapter to its
 * ListView and creates the AlertDialog, so every later call works on views that already exist. The
 * adapter reads the objectList field each time it is asked for rows, so calling setObjectList and
 * then notifyAdapterDataSetChange shows the new list.
 */
package com.lannovel.tms.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovel.tms.R;
import com.lannovel.tms.model.outputdao.Reasons;

import java.util.List;

/**
 * ListDialog to show list of objects coming in {@code List<Reasons>}
 */
public class ReasonDialog {
    AdapterView.OnItemClickListener listener;
    Context context;
    List<Reasons> objectList;
    AlertDialog.Builder builder;
    TextView txtTitle;
    ListView lstContentView;
    AlertDialog dialog;
    String title;
    String message;
    ListAdapter adapter;

    public List<Reasons> getObjectList() {
        return objectList;
    }

    public void setObjectList(List<Reasons> objectList) {
        this.objectList = objectList;
    }

    public ReasonDialog(Context context, List<Reasons> objectList) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        // The cast means the context must be an Activity; any other Context throws
        // ClassCastException here.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.list_dialog, null);
        builder.setView(view);
        this.objectList = objectList;
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        lstContentView = (ListView) view.findViewById(R.id.lstContentList);
        adapter = new ListAdapter();
        lstContentView.setAdapter(adapter);
        // The dialog is built once, and show and dismiss reuse this same instance.
        dialog = builder.create();
    }

    public void setTitle(String title) {
        this.title = title;
        txtTitle.setText(title);
    }

    /**
     * The listener is set straight on the ListView and gets the row position, which indexes
     * objectList; the dialog does not dismiss itself on a click.
     */
    public void setOnItemClickListner(AdapterView.OnItemClickListener listner) {
        lstContentView.setOnItemClickListener(listner);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Call after replacing or changing the list so the ListView asks getCount and getView again.
     */
    public void notifyAdapterDataSetChange() {
        adapter.notifyDataSetChanged();
    }

    class ListAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public ListAdapter() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list, from the constructor or setObjectList, throws NullPointerException here
            // once the ListView lays out its rows.
            return objectList.size();
        }

        @Override
        public Reasons getItem(int i) {
            return objectList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row id is 0, so click listeners should rely on position, not the id argument.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ListHolder holder;
            // Recycled rows keep their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (null == convertView) {
                holder = new ListHolder();
                view = inflater.inflate(R.layout.row_slot, parent, false);
                holder.txtView = (TextView) view.findViewById(R.id.txtItemName);
                view.setTag(holder);
            } else {
                holder = (ListHolder) view.getTag();
            }
            Reasons reasons = getItem(position);
            // A null element at this position throws NullPointerException.
            holder.txtView.setText(reasons.getReasonText());

            return view;
        }
    }

    class ListHolder {
        TextView txtView;
    }
}
