/*
 * Lists inspections as switches, each tied to an item whose result is held as a Boolean.
 * configureList runs from the constructor and from setList and fills any null result with false,
 * so binding can unbox it. A tap writes the switch's new checked state back into the item.
 */
package com.lannovel.tms.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.lannovel.tms.R;
import com.lannovel.tms.stq.model.outputdao.TripInspections;
import com.lannovel.tms.ui.listener.IInspectItemClick;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.util.List;

public class TMSInspectionRecyclerViewAdapter extends RecyclerView.Adapter<TMSInspectionRecyclerViewAdapter.TMSInspectionViewHolder>{

    private static final String TAG = TMSInspectionRecyclerViewAdapter.class.getSimpleName();
    private Context context;
    private List<TripInspections> list;
    private IInspectItemClick listener;

    public TMSInspectionRecyclerViewAdapter(Context context, List<TripInspections> list, IInspectItemClick listener) {
        this.listener = listener;
        this.context = context;
        this.list = list;
        configureList();
    }

    @Override
    public TMSInspectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inspection, parent, false);
        return new TMSInspectionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TMSInspectionViewHolder holder, final int position) {
        final TripInspections inspections = list.get(position);
        holder.inspectionSwitch.setText(inspections.getDescription());
        // The cast unboxes the result, which relies on configureList having replaced nulls with
        // false.
        holder.inspectionSwitch.setChecked((Boolean)inspections.getResult());
        // The tag keeps the item bound to this holder, so the click handler updates the item this
        // switch was last bound to.
        holder.inspectionSwitch.setTag(inspections);
        holder.inspectionSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Switch inspectionSwitch = (Switch) v;
                DebugUtils.printLog(TAG, "Inside onCheckedChanged::"+position+":::"+inspectionSwitch.isChecked());
                ((TripInspections)inspectionSwitch.getTag()).setResult(inspectionSwitch.isChecked());
                // Also writes through the list at the position captured at bind time.
                list.get(position).setResult(inspectionSwitch.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    public class TMSInspectionViewHolder extends RecyclerView.ViewHolder {

        Switch inspectionSwitch;

        public TMSInspectionViewHolder(View itemView) {
            super(itemView);
            inspectionSwitch = (Switch) itemView.findViewById(R.id.inspectionSwitch);
        }
    }

    public List<TripInspections> getList() {
        return list;
    }

    /**
     * Replacing the list reruns configureList, but no notify call is made here, so the
     * RecyclerView keeps showing old rows until notified.
     */
    public void setList(List<TripInspections> list) {
        this.list = list;
        configureList();
    }

    /**
     * Does nothing when TMSUtils.isValidList rejects the list. Results that are already set, true
     * or false, are left unchanged.
     */
    private void configureList() {
        if(TMSUtils.isValidList(list)) {
            for(TripInspections inspections : list) {
                if(inspections.getResult() == null) inspections.setResult(false);
            }
        }
    }
}
