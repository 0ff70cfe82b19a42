/*
 * Shows a dialog where a driver enters parcel dimensions, weights and a package count. It fills in
 * volumetric weight as width × height × length / 5000 and uploads the values for the trip's order.
 * The dialog opens with the last values sent, taken from the volumetricData preference. Done runs
 * saveVolumetricData, which checks that every field is filled, saves the values locally, posts
 * them, and closes the dialog only after the server accepts them. On failure the dialog stays open
 * for another try.
 */
package com.lannovel.tms.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.lannovel.tms.R;
import com.lannovel.tms.framework.DriverPreference;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.inputdao.Driver;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.listener.INetworkRequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolumetricDataUtil {

    public static void showVolumentricDataDialog(final Activity ctx, final TripDetails tripDetails) {

        // Showing a dialog on a finishing Activity fails with a window error, so the call is
        // dropped in that case.
        if (ctx == null || ctx.isFinishing()) {

            return;
        }
        // Done gets a null listener here and its real one after show(), because AlertDialog
        // creates its buttons only when it is shown.
        final AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(R.string.volumetric_data))
                .setView(R.layout.volumetric_data)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The isFinishing check avoids dismissing a dialog whose window is already
                        // going away.
                        if (dialog != null && !ctx.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton("Done", null).show();

        // Set on the button itself, so Done leaves the dialog open until the upload succeeds.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveVolumetricData(ctx, alertDialog, tripDetails);
            }
        });

        // Fields are looked up on the shown dialog, because setView with a layout id inflates the
        // layout only at show().
        final EditText edtVWeight = (EditText) alertDialog.findViewById(R.id.edtVweight);

        final EditText edtWidth = (EditText) alertDialog.findViewById(R.id.edtWidth);
        final EditText edtHeight = (EditText) alertDialog.findViewById(R.id.edtHeight);
        final EditText edtLength = (EditText) alertDialog.findViewById(R.id.edtLength);

        final EditText edtActualWeight = (EditText) alertDialog.findViewById(R.id.edtActualWeight);
        final EditText edtNoPkg = (EditText) alertDialog.findViewById(R.id.edtNoPkg);

        // Prefill runs before the watcher is attached, so restoring width, height and length does
        // not trigger a recompute that would overwrite the saved weights.
        if (!TextUtils.isEmpty(PreferenceUtils.getString("volumetricData", ""))) {

            try {
                JSONObject oldjsonObject = new JSONObject(PreferenceUtils.getString("volumetricData", ""));

                edtWidth.setText(oldjsonObject.optString("width", ""));
                edtHeight.setText(oldjsonObject.optString("height", ""));
                edtLength.setText(oldjsonObject.optString("length", ""));
                edtVWeight.setText(oldjsonObject.optString("vweight", ""));
                edtActualWeight.setText(oldjsonObject.optString("weight", ""));
                edtNoPkg.setText(oldjsonObject.optString("noOfPkgs", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        TextWatcher textWatcher = (new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes only when all three dimension fields hold a number, such as 40 or 40.5.
                if (edtWidth.getText().length() > 0 && edtWidth.getText().toString().matches("\\d+(\\.\\d+)?") && edtHeight.getText().length() > 0 && edtHeight.getText().toString().matches("\\d+(\\.\\d+)?") && edtLength.getText().length() > 0 && edtLength.getText().toString().matches("\\d+(\\.\\d+)?")) {
                    // For example, 40 × 30 × 20 / 5000 = 24000 / 5000 = 4.8, written as "4.8".
                    // Partial input such as "40." fails the pattern and leaves the weights
                    // untouched.
                    float volumentricWeight = Float.valueOf(edtWidth.getText().toString()) * Float.valueOf(edtHeight.getText().toString()) * Float.valueOf(edtLength.getText().toString()) / 5000f;
                    edtVWeight.setText(String.valueOf(volumentricWeight));
                    // Actual weight is overwritten with the volumetric value each time a dimension
                    // changes; the watcher sits only on the dimension fields, so these writes do
                    // not fire it again.
                    edtActualWeight.setText(String.valueOf(volumentricWeight));
                }
            }
        });

        edtWidth.addTextChangedListener(textWatcher);
        edtHeight.addTextChangedListener(textWatcher);
        edtLength.addTextChangedListener(textWatcher);


    }

    /**
     * Reads the fields from the dialog again rather than receiving them from the caller.
     */
    private static void saveVolumetricData(final Activity ctx, final DialogInterface dialog, final TripDetails tripDetails) {

        AlertDialog alertDialog = (AlertDialog) dialog;
        EditText edtVWeight = (EditText) alertDialog.findViewById(R.id.edtVweight);

        EditText edtWidth = (EditText) alertDialog.findViewById(R.id.edtWidth);
        EditText edtHeight = (EditText) alertDialog.findViewById(R.id.edtHeight);
        EditText edtLength = (EditText) alertDialog.findViewById(R.id.edtLength);

        EditText edtActualWeight = (EditText) alertDialog.findViewById(R.id.edtActualWeight);
        EditText edtNoPkg = (EditText) alertDialog.findViewById(R.id.edtNoPkg);


        // Only emptiness is checked here, not number format; if any field is empty, a toast is
        // shown and the dialog stays open.
        if (!(edtWidth.getText().length() > 0 && edtHeight.getText().length() > 0 && edtLength.getText().length() > 0 && edtVWeight.getText().length() > 0 && edtActualWeight.getText().length() > 0 && edtNoPkg.getText().length() > 0)) {

            Toast.makeText(ctx, ctx.getString(R.string.provide_data), Toast.LENGTH_SHORT).show();

            return;
        }

        String url = AppUrls.UPDATE_PRODUCT_DIMENSSION_INFO;
        Map<String, String> params = new HashMap<>();
        params.put("width", edtWidth.getText().toString());
        params.put("height", edtHeight.getText().toString());
        params.put("length", edtLength.getText().toString());
        params.put("vweight", edtVWeight.getText().toString());
        params.put("weight", edtActualWeight.getText().toString());
        params.put("noOfPkgs", edtNoPkg.getText().toString());
        // orderId is sent only when there is a trip, and updatedBy only when a driver is stored.
        if (tripDetails != null) {
            params.put("orderId", tripDetails.getOrderId());
        }
        Driver driver = DriverPreference.getDriver();
        if (driver != null) {
            params.put("updatedBy", driver.getMobile());
        }
        // Saved before the request, so the next dialog shows these values even if the upload
        // fails; the stored JSON also carries orderId and updatedBy, which the prefill ignores.
        PreferenceUtils.setString("volumetricData", new JSONObject(params).toString());
        TMSNetworkRequest networkRequest = new TMSNetworkRequest(Request.Method.POST, url, String.class, null, params, true, new INetworkRequestListener() {
            @Override
            public void onSuccess(String response, NetworkRequestCode requestCode) {

                Toast.makeText(ctx, ctx.getString(R.string.volumetric_data_udated), Toast.LENGTH_SHORT).show();

                // Set only on success; the error paths leave this flag unchanged.
                PreferenceUtils.setBoolean("is_volumetric_data_submitted", true);

                if (dialog != null && !ctx.isFinishing()) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg, NetworkRequestCode requestCode) {
                // Errors only show a toast; the dialog stays open with the entered values so the
                // driver can retry.
                Toast.makeText(ctx, ctx.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onInternetFailure(String errorMsg, NetworkRequestCode requestCode) {
                Toast.makeText(ctx, ctx.getString(R.string.network_error), Toast.LENGTH_SHORT).show();

            }
        }, NetworkRequestCode.UPDATE_GCM);

        networkRequest.execute();

    }
}
