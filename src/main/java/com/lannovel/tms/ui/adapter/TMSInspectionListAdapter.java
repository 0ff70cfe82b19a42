/*
 * Shows a trip's inspection items as cards, each with a name, an inspect button and, if enabled, a
 * capture button and a strip of photo thumbnails read from disk. The per-item config flags
 * "imageFlag" and "inspectFlag" decide which of these controls appear. The inspect button opens a
 * dialog that writes a YES/NO result into the item, and a thumbnail's delete icon removes its
 * file; both then hand the whole list to the IInspectItemClick listener, while the capture button
 * passes only the position to inspectImage. An item's photos are read from the folder named by
 * inspectionFolder plus "_" plus its position.
 */
package com.lannovel.tms.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovel.tms.R;
import com.lannovel.tms.stq.model.outputdao.TripInspections;
import com.lannovel.tms.ui.customview.LightAlertDialog;
import com.lannovel.tms.ui.listener.IInspectItemClick;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TMSInspectionListAdapter extends RecyclerView.Adapter<TMSInspectionListAdapter.TMSInspectionViewHolder> {

    private Context context;
    private List<TripInspections> inspectionsList;
    private IInspectItemClick listener;
    private ArrayList<String> imageUrls;
    /**
     * Holds the two accepted result labels; in the shown code only its keys are read, to check a
     * dialog choice before it is stored.
     */
    Map<String, Boolean> keyToResultMap;
    /**
     * Base path for the photo folders; each item's folder gets "_" and its position appended, for
     * example "/data/insp" becomes "/data/insp_3" for position 3.
     */
    String inspectionFolder;

    private final String KEY_YES = "YES";
    private final String KEY_NO = "NO";
    public List<TripInspections> getInspectionsList() {
        return inspectionsList;
    }

    public TMSInspectionListAdapter(Context context, List<TripInspections> inspectionsList, String inspectionFolder, IInspectItemClick listener) {
        this.listener = listener;
        this.context = context;
        this.inspectionsList = inspectionsList;
        this.inspectionFolder = inspectionFolder;
        keyToResultMap = new HashMap<>();
        keyToResultMap.put(KEY_YES,true);
        keyToResultMap.put(KEY_NO,false);
    }

    /**
     * Only swaps the reference; the RecyclerView redraws only after one of the adapter's notify
     * methods is called.
     */
    public void setInspectionsList(List<TripInspections> inspectionsList) {
        this.inspectionsList = inspectionsList;
    }

    @Override
    public TMSInspectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inspection_list, parent, false);
        return new TMSInspectionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TMSInspectionViewHolder holder, final int position) {
        final TripInspections inspections = inspectionsList.get(position);
        // A missing config map or a missing "imageFlag" key hides the capture button and thumbnail
        // strip. The value is cast straight to boolean.
        if(inspections.getConfig()!=null && inspections.getConfig().containsKey("imageFlag")){
            if((boolean)inspections.getConfig().get("imageFlag")){
                holder.imageButton.setVisibility(View.VISIBLE);
                holder.imagesScrollView.setVisibility(View.VISIBLE);
            } else {
                holder.imageButton.setVisibility(View.GONE);
                holder.imagesScrollView.setVisibility(View.GONE);
            }
        }else {
            // The hidden state is set in every branch because holders are reused, and a row would
            // otherwise keep the visibility of the item it showed before.
            holder.imageButton.setVisibility(View.GONE);
            holder.imagesScrollView.setVisibility(View.GONE);
        }
        // The inspect button follows the same rule with "inspectFlag": it is shown only when the
        // key is present and true.
        if(inspections.getConfig()!=null && inspections.getConfig().containsKey("inspectFlag")){
            if((boolean)inspections.getConfig().get("inspectFlag")){
                holder.inspectButton.setVisibility(View.VISIBLE);
            }else{
                holder.inspectButton.setVisibility(View.GONE);
            }
        }else {
            holder.inspectButton.setVisibility(View.GONE);
        }
        holder.inspectionName.setText(inspections.getName());

        holder.inspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item and position captured at bind time; the dialog writes into that
                // same item object.
                displayInspectionDialog(inspections,position);
            }
        });

        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.inspectImage(position);
            }
        });
        // A stored result is shown as the button label through toString. The background uses one
        // colour when the label equals "YES" and another for any other value, including "NO".
        if(inspections.getResult()!=null){
            holder.inspectButton.setText(inspections.getResult().toString());
            if(holder.inspectButton.getText().equals(KEY_YES)){
                holder.inspectButton.setBackgroundColor(Color.parseColor("#99ff99"));
            }else{
                holder.inspectButton.setBackgroundColor(Color.parseColor("#ff8080"));
            }
        } else {
            // With no result yet, the button offers "Inspect" on its own colour.
            holder.inspectButton.setText("Inspect");
            holder.inspectButton.setBackgroundColor(Color.parseColor("#199e10"));
        }

        File directory = new File(inspectionFolder + "_" + position);
        // Clears thumbnails left over from the row's previous item before any are added for this
        // one.
        holder.imageContainer.removeAllViews();
        // The folder must exist, be a directory and hold at least one entry; otherwise the strip
        // stays empty.
        if(directory.exists() && directory.isDirectory() && directory.listFiles().length>0){
            imageUrls= new ArrayList<>();
            imageUrls = new ArrayList<>();
            final File files[]=directory.listFiles();
            for(int i=0;i<files.length;i++){
                File f=files[i];
                // Only files whose names start with "pic" become thumbnails; other files in the
                // folder are skipped, though their indexes still count in i.
                if(f.getName().startsWith("pic")){
                    imageUrls.add(f.getAbsolutePath());
                    RelativeLayout relativeLayout =  new RelativeLayout(context);
                    // Each thumbnail is a 200 by 200 pixel frame with 5 pixel side margins, with a
                    // 75 by 75 delete icon pinned to its bottom-right corner.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200, 200);
                    layoutParams.setMargins(5,0,5,0);
                    relativeLayout.setLayoutParams(layoutParams);
                    ImageView imageView = new ImageView(context);
                    ImageView cross = new ImageView(context);
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    RelativeLayout.LayoutParams cross_layoutParams = new RelativeLayout.LayoutParams(75,75);
                    cross_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    cross_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    cross.setLayoutParams(cross_layoutParams);
                    cross.setBackgroundResource(R.drawable.menu_image_delete);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    relativeLayout.addView(imageView);
                    relativeLayout.addView(cross);
                    Picasso.with(context).load("file://"+files[i]).error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher).tag(context).into(imageView);
                    // the tag holds the index of the file this delete icon removes
                    cross.setTag(i);
                    cross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int tag = (int)v.getTag();
                            // Deletes the file from the array captured for this bind, then reports
                            // the full inspection list through the listener.
                            files[tag].delete();
                            listener.sendInspectionResult(inspectionsList);
                        }
                    });

                    holder.imageContainer.addView(relativeLayout);
                }
            }
        }


    }

    /**
     * Apply stores the YES/NO choice as the item's result, reports the whole list through
     * sendInspectionResult and closes. Cancel only closes.
     */
    private void displayInspectionDialog(final TripInspections inspections, final int position) {
        // Apply stores the YES/NO choice as the item's result, reports the whole list through
        // sendInspectionResult and closes. Cancel only closes.
        LayoutInflater inflater = LayoutInflater.from(context);
        final View inspectionView = inflater.inflate(R.layout.inspect_item_dialog, null);
        final AlertDialog dialog = LightAlertDialog.create(context);
        // Asks for the soft keyboard to be shown when the dialog window opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCancelable(true);
        View dummyFocus = new View(context);
        LinearLayout llcontainerView = (LinearLayout) inspectionView.findViewById(R.id.llcontainerView);
        llcontainerView.addView(dummyFocus);
        dialog.setView(inspectionView);
        dialog.show();

        // The dialog's views are looked up after show(), once its content view has been installed.
        TextView tvTitle = (TextView)dialog.findViewById(R.id.txtTitle);
        tvTitle.setText(inspections.getDescription());

        final RadioGroup rgResult = (RadioGroup) dialog.findViewById(R.id.rgResult);
        Button btnApply=(Button)dialog.findViewById(R.id.btnApply);
        btnApply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // With nothing checked, getCheckedRadioButtonId returns -1 and the lookup gives
                // null, so the result is left as it was. Only a label exactly equal to "YES" or
                // "NO" is stored. In every case the list is still reported and the dialog closed.
                RadioButton choice = (RadioButton) dialog.findViewById(rgResult.getCheckedRadioButtonId());
                if (choice != null && keyToResultMap.containsKey(choice.getText().toString())) {
                    inspections.setResult(choice.getText().toString());
                }
                listener.sendInspectionResult(inspectionsList);
                dialog.dismiss();
            }
        });
        Button btnCancel=(Button)dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return inspectionsList == null ? 0 : inspectionsList.size();
    }

    public class TMSInspectionViewHolder extends RecyclerView.ViewHolder {
        TextView inspectionName;
        Button inspectButton, imageButton;
        CardView cardView;
        ImageView deleteButton;
        ImageView photo;
        HorizontalScrollView imagesScrollView;
        LinearLayout imageContainer;

        public TMSInspectionViewHolder(View itemView) {
            super(itemView);
            inspectionName = (TextView) itemView.findViewById(R.id.tvInspectionName);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            inspectButton = (Button) itemView.findViewById(R.id.btnInspect);
            imageButton = (Button) itemView.findViewById(R.id.btnCapture);
            imagesScrollView = (HorizontalScrollView) itemView.findViewById(R.id.inspectionImagesView);
            imageContainer = (LinearLayout) itemView.findViewById(R.id.inspectionImagesLayout);
        }
    }
}
