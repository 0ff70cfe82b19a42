package com.lannovel.tms.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovel.tms.R;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.framework.DBHelper;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.model.constants.TripStatus;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.stub.TMSStubServer;
import com.lannovel.tms.ui.fragment.TMSFunctionalInspectionFragment;
import com.lannovel.tms.utils.PreferenceUtils;
import com.lannovel.tms.utils.WifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The inspection of order type 99 trip 11001 (seed: base price 9000, screen -2000, camera -1500). */
@RunWith(RobolectricTestRunner.class)
public class TMSInspectionListActivityTest {

    private TMSStubServer mServer;
    private TMSInspectionListActivity mActivity;

    /** What the trip details screen caches on Complete: the inspection and the cancellation reasons. */
    private String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppUrls.BASE_URL + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void clickRow(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Marks the screen (physical), then checks the camera by hand from the hotspot popup; the stub grades it. */
    private Dialog pricePopup() throws Exception {
        mServer = TestServer.start();
        PreferenceUtils.setString("11001", call("GET", "tms/inspection", null));
        PreferenceUtils.setString("cancellationReason", call("POST", "tms/reasons", "{\"reasonType\":[1]}"));
        UpdateTripDetails update = new UpdateTripDetails();
        update.setTripId(11001);
        update.setOrderId("11001");
        update.setClientRefId(11001L);
        update.setSubStatus(7);
        update.setStqMobileType("ANDROID");
        mActivity = Robolectric.buildActivity(TMSInspectionListActivity.class,
                new Intent().putExtra("tripUpdateItem", update)).setup().get();
        shadowOf(getMainLooper()).idle();
        clickRow(mActivity.findViewById(R.id.inspectionList), 0);
        mActivity.findViewById(R.id.btnDone).performClick();
        shadowOf(getMainLooper()).idle();

        // The phone's hotspot comes up (the system's callback, which Robolectric does not play).
        TMSFunctionalInspectionFragment functional = (TMSFunctionalInspectionFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(ITMSConstants.TAG_FUNCTIONAL_INSPECTION_FRAGMENT);
        WifiUtils.isHotspotCreated = true;
        functional.onHotspotCreated();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnManual).performClick();
        clickRow(mActivity.findViewById(R.id.functionalInspectionList), 0);
        mActivity.findViewById(R.id.btnManualDone).performClick();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtPrice) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Price: 5500", ((TextView) popup.findViewById(R.id.txtPrice)).getText().toString());
        return popup;
    }

    @Test
    public void physicalThenManualFunctionalChecksGiveThePriceAndAcceptOpensThePhotos() throws Exception {
        pricePopup().findViewById(R.id.btnApply).performClick();
        Intent photos = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(TMSCaptureImageActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("11001", ((UpdateTripDetails) photos.getSerializableExtra("tripUpdateItem")).getOrderId());
    }

    @Test
    public void rejectWithAReasonCancelsTheOrder() throws Exception {
        Dialog popup = pricePopup();
        JsonObject trip = null;
        for (JsonElement t : mServer.state().getAsJsonArray("trips")) {
            if ("11001".equals(TMSStubServer.str(t.getAsJsonObject(), "externalOrderId"))) {
                trip = t.getAsJsonObject();
            }
        }
        DBHelper.saveTrips(Collections.singletonList(new Gson().fromJson(trip, TripDetails.class)));
        popup.findViewById(R.id.btnCancel).performClick();
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.lstContentList);
        assertEquals(2, reasons.getAdapter().getCount());
        reasons.performItemClick(null, 1, 0);
        TestServer.idleUntil(() -> mActivity.isFinishing());

        assertEquals(TMSHomeActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TripStatus.COMPLETED.getValue(), DBHelper.getAllCompletedTrips().get(0).getTripStatus());
        synchronized (mServer) {
            assertFalse(mServer.state().getAsJsonArray("trips").contains(trip));
            JsonObject cancel = mServer.state().getAsJsonArray("cancelledOrders").get(0).getAsJsonObject();
            assertEquals("1102", TMSStubServer.str(cancel, "statusReasonCode"));
            assertEquals("Seller - Amount Dispute", TMSStubServer.str(cancel, "statusReasonText"));
        }
    }
}
