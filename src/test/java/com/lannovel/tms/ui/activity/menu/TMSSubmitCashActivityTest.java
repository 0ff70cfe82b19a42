/*
 * Robolectric tests of the cash handover screen, opened without extras, each against its own stub
 * server and a saved user. They check the pending list with its total and its refresh, the list
 * shown again after its view is rebuilt, and the handover to a hub manager with an OTP. The
 * helpers read a private field by reflection, wait for a fresh alert dialog, and find a
 * transaction in the stub's codTransactions table by id.
 */
package com.lannovel.tms.ui.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovel.tms.R;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.stub.TMSStubServer;
import com.lannovel.tms.ui.adapter.TMSPendingTransactionAdapter;
import com.lannovel.tms.ui.fragment.menu.PendingCODTransactionFragment;
import com.lannovel.tms.utils.TMSUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Cash handover against the stub server, as Home's menu opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class TMSSubmitCashActivityTest {

    /**
     * Checks the list, its total, and refresh behaviour, including that a row does not keep old
     * text after the data changes.
     */
    @Test
    public void listsPendingTransactionsWithTotalAndRefusesRefreshWhileFetching() throws Exception {
        TMSStubServer server = TestServer.start();
        TMSUtils.saveUserInfo("DRV1001", "Ravi Kumar", "REGULAR");
        TMSSubmitCashActivity activity = Robolectric.setupActivity(TMSSubmitCashActivity.class);
        RecyclerView list = activity.findViewById(R.id.pendingOrdersList);
        TestServer.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // The two rows add up: 1250.0 in the first row plus 480.5 in the second gives 1730.5.
        assertEquals("Total Cash Handover : Rs. 1730.5", ((TextView) activity.findViewById(R.id.txtTotalCash)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomContainer).getVisibility());
        // A RecyclerView creates its child views only after measure and layout.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("AD1201", ((TextView) list.getChildAt(0).findViewById(R.id.tvAdId)).getText().toString());
        assertEquals("1250.0", ((TextView) list.getChildAt(0).findViewById(R.id.tvPaymentAmount)).getText().toString());

        // the server's transaction 1202 loses its description
        synchronized (server) {
            // payerDescription1 is the text the tvAdId column shows, so that column of row 1
            // should come back empty after the refresh.
            transaction(server, 1202).remove("payerDescription1");
        }
        // a refresh starts a fetch; a second one while it runs is refused and stops the spinner
        List<?> shown = ((TMSPendingTransactionAdapter) list.getAdapter()).getObjectList();
        // The first refresh starts a fetch and shows no toast.
        activity.pullToRefresh();
        assertEquals(null, ShadowToast.getLatestToast());
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        // Puts the spinner in the refreshing state, so the next pull meets a refresh already
        // running.
        swipe.setRefreshing(true);
        activity.pullToRefresh();
        // That second pull is turned down with the network_error toast, and the spinner is
        // stopped.
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
        TestServer.idleUntil(() -> ((TMSPendingTransactionAdapter) list.getAdapter()).getObjectList() != shown);
        assertEquals(2, list.getAdapter().getItemCount());
        // the transaction that lost its description shows none, not the one its row had
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The recycled row shows an empty description instead of AD1201 or the text row 1 had
        // before.
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.tvAdId)).getText().toString());
    }

    /**
     * A screen opened offline fills its list on the first refresh once online, and again after the
     * fragment's view has been rebuilt.
     */
    @Test
    public void refreshesAfterAnOfflineStartFillTheListAlsoInANewView() throws Exception {
        TestServer.start();
        TMSUtils.saveUserInfo("DRV1001", "Ravi Kumar", "REGULAR");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored once the screen has been created offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TMSSubmitCashActivity activity = Robolectric.setupActivity(TMSSubmitCashActivity.class);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.pullToRefresh();
        TestServer.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.pendingOrdersList)).getAdapter() != null);

        // the list's view is made anew (as after a back stack pop), and the next refresh fills it
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment pending = fragments.findFragmentByTag(ITMSConstants.TAG_COD_PENDING_FRAGMENT);
        // Detaching and attaching the fragment destroys and recreates its view; commitNow runs
        // each step before the next line.
        fragments.beginTransaction().detach(pending).commitNow();
        fragments.beginTransaction().attach(pending).commitNow();
        activity.pullToRefresh();
        RecyclerView list = activity.findViewById(R.id.pendingOrdersList);
        TestServer.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // a list handed over before the view exists shows no error
        new PendingCODTransactionFragment().setAdapter(null);
    }

    /**
     * An ON_DEMAND driver hands 999.0 to the hub manager. A wrong OTP brings the server's error
     * and leaves transaction 1203 pending; the right one records manager 1212 and finishes the
     * screen.
     */
    @Test
    public void handsCashToHubManagerOnlyWithTheRightOtp() throws Exception {
        TMSStubServer server = TestServer.start();
        TMSUtils.saveUserInfo("DRV1002", "Asha Patil", "ON_DEMAND");
        TMSSubmitCashActivity activity = Robolectric.setupActivity(TMSSubmitCashActivity.class);
        // authorizeUser is private, so it is read by reflection; the wait continues until it
        // contains manager id 1212.
        Field users = TMSSubmitCashActivity.class.getDeclaredField("authorizeUser");
        users.setAccessible(true);
        RecyclerView list = activity.findViewById(R.id.pendingOrdersList);
        TestServer.idleUntil(() -> list.getAdapter() != null && String.valueOf(get(users, activity)).contains("1212"));

        activity.findViewById(R.id.proceed).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Proceed shows the amount due, 999.0.
        assertEquals("Amount Payable : Rs. 999.0", ((TextView) activity.findViewById(R.id.txt_cod_amt)).getText().toString());

        // picking the hub's manager sends the OTP to the manager's mobile
        activity.findViewById(R.id.rlManagerSpinner).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView managers = picker.findViewById(R.id.lstContentList);
        assertEquals(1, managers.getAdapter().getCount());
        managers.performItemClick(managers.getAdapter().getView(0, null, managers), 0, 0);
        assertEquals("Meena Iyer 9812000012", ((TextView) activity.findViewById(R.id.spnManagerSlot)).getText().toString());
        View otpContainer = activity.findViewById(R.id.otpContainer);
        // The OTP box appears only after the OTP has been sent.
        TestServer.idleUntil(() -> otpContainer.getVisibility() == View.VISIBLE);
        // The stub records each SMS by mobile number; its first four characters are the OTP.
        String otp = server.lastSms("9812000012").substring(0, 4);
        TextView otpField = activity.findViewById(R.id.txt_otp);

        // a wrong OTP: the server's message, the transaction stays pending
        otpField.setText(otp.equals("0000") ? "1111" : "0000");
        activity.findViewById(R.id.verify).performClick();
        AlertDialog error = awaitDialog();
        assertEquals("Incorrect OTP", shadowOf(error).getMessage().toString());
        assertFalse(transaction(server, 1203).has("handedOverTo"));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Closing the error dialog leaves the screen open so another OTP can be entered.
        assertFalse(activity.isFinishing());

        otpField.setText(otp);
        activity.findViewById(R.id.verify).performClick();
        AlertDialog done = awaitDialog();
        assertEquals("You have successfully submitted cash", shadowOf(done).getMessage().toString());
        // The transaction now records the manager's id, 1212.
        assertEquals("1212", transaction(server, 1203).get("handedOverTo").getAsString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // opened again, nothing is pending
        TMSSubmitCashActivity again = Robolectric.setupActivity(TMSSubmitCashActivity.class);
        TextView comment = again.findViewById(R.id.txtComments);
        // The empty message is shown only after the fetch comes back with nothing pending.
        TestServer.idleUntil(() -> comment.getVisibility() == View.VISIBLE);
        assertEquals("No Transaction Found!!", comment.getText().toString());
    }

    /**
     * Turns the checked IllegalAccessException into an AssertionError, so the read can be used
     * inside the idleUntil condition.
     */
    private static Object get(Field field, TMSSubmitCashActivity screen) {
        try {
            return field.get(screen);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // Clearing first means a dialog shown earlier cannot end the wait; only a dialog shown
        // after this call does.
        ShadowAlertDialog.reset();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Linear search of the stub's codTransactions by transactionId; a missing id fails the test
     * with an AssertionError rather than returning null.
     */
    private static JsonObject transaction(TMSStubServer server, long id) {
        for (JsonElement t : server.table("codTransactions", new com.google.gson.JsonArray())) {
            if (t.getAsJsonObject().get("transactionId").getAsLong() == id) {
                return t.getAsJsonObject();
            }
        }
        throw new AssertionError("no transaction " + id);
    }
}
