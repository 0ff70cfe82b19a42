/*
 * Builds an alert dialog showing a title and a list of slots, one text row per slot. The
 * constructor inflates the shared list dialog layout, looks up the title and list views, attaches
 * an inner adapter and creates the dialog up front. The adapter reads the slotsInfos field live,
 * so replacing it with setSlotsInfos or editing its contents needs a later
 * notifyAdapterDataSetChange before the shown rows match.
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
import com.lannovel.tms.model.outputdao.SlotsInfo;
import com.lannovel.tms.utils.SlotsUtils;

import java.util.List;

public class ListDialog {

    AlertDialog dialog;
    AlertDialog.Builder builder;
    String title;
    String message;
    TextView txtTitle;
    ListView lstContentView;
    List<SlotsInfo> slotsInfos;
    Context context;
    AdapterView.OnItemClickListener listener;
    ListAdapter adapter;

    public List<SlotsInfo> getSlotsInfos() {
        return slotsInfos;
    }

    /**
     * Replaces only the reference read by the adapter; nothing redraws until
     * notifyAdapterDataSetChange is called.
     */
    public void setSlotsInfos(List<SlotsInfo> slotsInfos) {
        this.slotsInfos = slotsInfos;
    }



    /**
     * Casting the context to Activity means a non-Activity context throws ClassCastException.
     * slotsInfos is assigned before setAdapter because getCount calls size() on it, so a null list
     * fails.
     */
    public ListDialog(Context context, List<SlotsInfo> slotsInfos) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View v = inflater.inflate(R.layout.list_dialog, null);
        builder.setView(v);
        this.slotsInfos = slotsInfos;
        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        lstContentView = (ListView) v.findViewById(R.id.lstContentList);
        adapter = new ListAdapter();
        lstContentView.setAdapter(adapter);
        dialog = builder.create();
    }

    /**
     * Sets the text on the already inflated title view, so order relative to show does not matter.
     */
    public void setTitle(String title) {
        this.title = title;
        txtTitle.setText(title);
    }

    /**
     * Attached directly to the list view; the position it receives equals the index into
     * slotsInfos.
     */
    public void setOnItemClickListner(AdapterView.OnItemClickListener clickListner) {
        lstContentView.setOnItemClickListener(clickListner);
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

    public void notifyAdapterDataSetChange() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Inner adapter bound to the enclosing dialog's slotsInfos and context, read at each call.
     */
    class ListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        public ListAdapter(){
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return slotsInfos.size();
        }

        @Override
        public SlotsInfo getItem(int position) {
            return slotsInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, taking its TextView from the holder in the
            // tag; otherwise inflates a row and stores a new holder, avoiding repeated
            // findViewById.
            ListHolder holder = null;
            if(convertView == null){
                holder = new ListHolder();
                convertView = inflater.inflate(R.layout.row_slot,parent,false);
                holder.txtView = (TextView) convertView.findViewById(R.id.txtItemName);
                convertView.setTag(holder);
            }else{
                holder = (ListHolder)convertView.getTag();
            }

            // Row label is the text SlotsUtils.getSlotText returns for the slot at this position.
            String slotName = SlotsUtils.getSlotText(getItem(position));
            holder.txtView.setText(slotName);


            return convertView;
        }
    }

    class ListHolder {
        TextView txtView;

    }
}
