/*
 * Static helpers shared across the app: they turn numeric order-status, trip-type, payment and
 * dispatch codes into localized labels, button texts and next statuses, and sort statuses into
 * pickup and delivery phases. Most label lookups resolve strings through the context returned by
 * TMS.getContext(), while the rest take a Context argument. User identity, the generated demail
 * and the "appConfig" JSON are read from and written to PreferenceUtils under fixed keys, so a
 * getter returns only what saveUserInfo, generateDemail or whatever stores "appConfig" wrote
 * earlier. Other helpers parse server JSON with org.json or Gson, and wrap Android services for
 * connectivity, running services, colors, notifications and the force-update dialog. The only
 * state held in the class is the lazily cached typeface.
 */
package com.lannovel.tms.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.framework.DriverPreference;
import com.lannovel.tms.model.constants.DispatchType;
import com.lannovel.tms.model.constants.OrderStatus;
import com.lannovel.tms.model.constants.TripType;
import com.lannovel.tms.model.outputdao.AppConfig;
import com.lannovel.tms.model.outputdao.TripDetails;
import com.lannovel.tms.model.outputdao.cod.AuthorizedUserDetails;
import com.lannovel.tms.model.outputdao.cod.CODTransaction;
import com.lannovel.tms.stq.ResourceDownloadService;
import com.lannovel.tms.stq.model.outputdao.InspectionResponse;
import com.lannovel.tms.stq.model.outputdao.TripResource;
import com.lannovel.tms.ui.DialogHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TMSUtils {

    /**
     * Cached font shared by all callers of getRobotoMediumFont; it stays null until the first call
     * and is never reset, and nothing synchronizes the first assignment.
     */
    private static Typeface RobotoMediumFont = null;

    /**
     * Reports only whether the active network claims to be connected, not whether any server can
     * be reached.
     */
    public static boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) TMS.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, for example with
        // every radio off, and that case counts as not connected.
        return activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;
    }

    public static boolean isValidMobile(String phone) {
        // Anchored pattern for exactly ten digits whose first digit is 9, 8 or 7; "9876543210"
        // matches, while "6876543210", "987654321" and "+919876543210" do not. matches() checks
        // the whole string, so surrounding spaces also fail, and a null phone throws
        // NullPointerException.
        String mobile_regex = "^[987]\\d{9}$";
        Pattern pattern = Pattern.compile(mobile_regex);
        java.util.regex.Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * Codes 0 to 11 map to localized labels, with 4 and 11 both giving the complete label. Any
     * other code gives an empty string rather than null, so the result can go straight into a
     * view.
     */
    public static String getOrderStatus(int status) {
        switch (status) {
            case 0:
                return TMS.getContext().getResources().getString(R.string.status_new);
            case 1:
                return TMS.getContext().getResources().getString(R.string.status_pending);
            case 2:
                return TMS.getContext().getResources().getString(R.string.status_processing);
            case 3:
                return TMS.getContext().getResources().getString(R.string.status_in_transit);
            case 4:
                return TMS.getContext().getResources().getString(R.string.status_complete);
            case 5:
                return TMS.getContext().getResources().getString(R.string.status_return);
            case 6:
                return TMS.getContext().getResources().getString(R.string.status_return_processing);
            case 7:
                return TMS.getContext().getResources().getString(R.string.status_rit);
            case 8:
                return TMS.getContext().getResources().getString(R.string.status_return_complete);
            case 9:
                return TMS.getContext().getResources().getString(R.string.status_cancelled);
            case 10:
                return TMS.getContext().getResources().getString(R.string.status_lost);
            case 11:
                return TMS.getContext().getResources().getString(R.string.status_complete);
            default:
                return "";
        }
    }

    /**
     * Unlike getOrderStatus, an unknown code here gives null, so callers have to null-check before
     * displaying the result.
     */
    public static String getPaymentType(int paymentType) {
        switch (paymentType) {
            case 0:
                return TMS.getContext().getResources().getString(R.string.payment_type_prepaid);
            case 1:
                return TMS.getContext().getResources().getString(R.string.payment_type_cod);
            default:
                return null;
        }
    }

    /**
     * The asset is read only on the first call. Later calls ignore the context argument and return
     * the cached instance.
     */
    public static Typeface getRobotoMediumFont(Context context) {
        if(RobotoMediumFont == null) {
            RobotoMediumFont = Typeface.createFromAsset(context.getAssets(), "RobotoMedium.ttf");
        }
        return RobotoMediumFont;
    }

    /**
     * get different types of button text
     */
    public static String getDispatchButtonText(int status) {
        // The branches are tested in order. Assigned, scheduled and dispatch-created statuses give
        // "start", en-route, hub and vendor statuses give "reached", and reached-at-location
        // statuses give "complete". Any other code gives the invalid label. REACHED_HUB gives
        // "reached" here, while getStartButtonText offers "start" for the same status on either
        // trip type.
        if ((status == OrderStatus.FE_ASSIGNED.getValue()) ||
                (status == OrderStatus.PICKUP_FE_ASSIGNED.getValue()) ||
                (status == OrderStatus.DROP_FE_ASSIGNED.getValue()) ||
                (status == OrderStatus.SCHEDULE_COMPLETED.getValue()) ||
                (status == OrderStatus.DISPATCH_CREATED.getValue()) ||
                (status == OrderStatus.DISPATCH_CREATED.getValue()) ||
                (status == OrderStatus.PICKUP_SCHEDULED.getValue()) ||
                (status == OrderStatus.DELIVERY_SCHEDULED.getValue())) {
            return TMS.getContext().getResources().getString(R.string.txt_start);
        } else if ((status == OrderStatus.OUT_FOR_PICKUP.getValue()) ||
                (status == OrderStatus.OUT_FOR_DELIVERY.getValue()) ||
                (status == OrderStatus.REACHED_HUB.getValue()) ||
                (status == OrderStatus.DISPATCHED_WITH_VENDOR.getValue()) ||
                (status == OrderStatus.SCHEDULED_WITH_VENDOR.getValue()) ||
                (status == OrderStatus.RTO_OUT_FOR_PICKUP.getValue()) ||
                (status == OrderStatus.RTO_OUT_FOR_DELIVERY.getValue())) {
            return TMS.getContext().getResources().getString(R.string.txt_reached);
        } else if ((status == OrderStatus.REACHED_DELIVERY.getValue()) ||
                (status == OrderStatus.REACHED_PICKUP.getValue()) ||
                (status == OrderStatus.RTO_REACHED_PICKUP.getValue()) ||
                (status == OrderStatus.RTO_REACHED_DELIVERY.getValue())) {
            return TMS.getContext().getResources().getString(R.string.txt_complete);
        } else {
            return TMS.getContext().getResources().getString(R.string.txt_invalid);
        }
    }

    /**
     * Unlike getDispatchButtonText, the label depends on the leg and the dispatch type. A drop leg
     * in DISPATCH_CREATED shows "start" for a hub dispatch type but "view" for SELLER_TO_BUYER,
     * because the last clause only consults isSingleDeliveryStarted when the dispatch type is
     * neither direct type.
     */
    public static String getStartButtonText(int status, int tripType, int dispatchType) {
        // For tripType 1, every assigned, scheduled or hub status, forward or RTO, offers "start".
        // For tripType 2, a completed pickup, a reached hub, or a trip through a hub at the start
        // of its delivery leg does. Other trip types and statuses fall through to the "view" label.
        if (tripType == TripType.PICK.getValue() && ((status == OrderStatus.FE_ASSIGNED.getValue()) ||
                (status == OrderStatus.PICKUP_FE_ASSIGNED.getValue()) ||
                (status == OrderStatus.DROP_FE_ASSIGNED.getValue()) ||
                (status == OrderStatus.SCHEDULE_COMPLETED.getValue()) ||
                (status == OrderStatus.DISPATCH_CREATED.getValue()) ||
                (status == OrderStatus.DISPATCHED_WITH_VENDOR.getValue()) ||
                (status == OrderStatus.PICKUP_SCHEDULED.getValue()) ||
                (status == OrderStatus.DELIVERY_SCHEDULED.getValue()) ||
                (status == OrderStatus.SCHEDULED_WITH_VENDOR.getValue()) ||
                (status == OrderStatus.REACHED_HUB.getValue()) ||
                (status == OrderStatus.RTO_REACHED_HUB.getValue()) ||
                (status == OrderStatus.RTO_SCHEDULE_COMPLETED.getValue()) ||
                (status == OrderStatus.RTO_DISPATCH_CREATED.getValue()) ||
                (status == OrderStatus.RTO_PICKUP_SCHEDULED.getValue()) ||
                (status == OrderStatus.RTO_DELIVERY_SCHEDULED.getValue()))) {
            return TMS.getContext().getResources().getString(R.string.txt_start);
        } else if (tripType == TripType.DROP.getValue() && ((status == OrderStatus.PICKUP_COMPLETED.getValue()) ||
                (status == OrderStatus.RTO_PICKUP_COMPLETED.getValue()) ||
                (status == OrderStatus.REACHED_HUB.getValue()) ||
                (dispatchType != DispatchType.SELLER_TO_BUYER.getValue() &&
                dispatchType != DispatchType.BUYER_TO_SELLER.getValue() && isSingleDeliveryStarted(status)))) {
            return TMS.getContext().getResources().getString(R.string.txt_start);
        } else {
            return TMS.getContext().getResources().getString(R.string.txt_view);
        }
    }

    /**
     * Returns the status that follows the current one, or -1 if there is none.
     */
    public static int getNextStatusCode(int currentStatus, int tripType) {

        // The result stays -1 when the current status has no successor, which covers terminal
        // states such as DELIVERED and any unknown code. tripType 1 picks the pickup leg for
        // statuses shared by both legs, and any other value picks the delivery leg. For example
        // OUT_FOR_PICKUP leads to REACHED_PICKUP, then PICKUP_COMPLETED, OUT_FOR_DELIVERY,
        // REACHED_DELIVERY and finally DELIVERED; a trip that reached the hub goes out for
        // delivery next. The RTO statuses follow the same chain with their RTO counterparts.
        int nextStatus = -1;
        // The if-else chain stops at the first match, so each status has exactly one successor.
        // Only DISPATCHED_WITH_VENDOR, DISPATCH_CREATED, FE_ASSIGNED and RTO_DISPATCH_CREATED
        // consult tripType. Every other branch returns a fixed status whatever the leg, for
        // example PICKUP_FE_ASSIGNED always goes to OUT_FOR_PICKUP and DROP_FE_ASSIGNED to
        // OUT_FOR_DELIVERY.
        if (currentStatus == OrderStatus.SCHEDULE_COMPLETED.getValue())
            nextStatus = OrderStatus.OUT_FOR_PICKUP.getValue();
        else if (currentStatus == OrderStatus.PICKUP_SCHEDULED.getValue())
            nextStatus = OrderStatus.OUT_FOR_PICKUP.getValue();
        else if (currentStatus == OrderStatus.DELIVERY_SCHEDULED.getValue())
            nextStatus = OrderStatus.OUT_FOR_PICKUP.getValue();
        else if (currentStatus == OrderStatus.SCHEDULED_WITH_VENDOR.getValue())
            nextStatus = OrderStatus.OUT_FOR_PICKUP.getValue();
        else if (currentStatus == OrderStatus.DISPATCHED_WITH_VENDOR.getValue())
            nextStatus = tripType == TripType.PICK.getValue() ? OrderStatus.OUT_FOR_PICKUP.getValue() : OrderStatus.OUT_FOR_DELIVERY.getValue();
        else if (currentStatus == OrderStatus.DISPATCH_CREATED.getValue())
            nextStatus = tripType == TripType.PICK.getValue() ? OrderStatus.OUT_FOR_PICKUP.getValue() : OrderStatus.OUT_FOR_DELIVERY.getValue();
        else if (currentStatus == OrderStatus.FE_ASSIGNED.getValue())
            nextStatus = tripType == TripType.PICK.getValue() ? OrderStatus.OUT_FOR_PICKUP.getValue() : OrderStatus.OUT_FOR_DELIVERY.getValue();
        else if (currentStatus == OrderStatus.PICKUP_FE_ASSIGNED.getValue())
            nextStatus = OrderStatus.OUT_FOR_PICKUP.getValue();
        else if (currentStatus == OrderStatus.DROP_FE_ASSIGNED.getValue())
            nextStatus = OrderStatus.OUT_FOR_DELIVERY.getValue();
        else if (currentStatus == OrderStatus.REACHED_HUB.getValue())
            nextStatus = OrderStatus.OUT_FOR_DELIVERY.getValue();

        else if (currentStatus == OrderStatus.RTO_SCHEDULE_COMPLETED.getValue())
            nextStatus = OrderStatus.RTO_OUT_FOR_PICKUP.getValue();
        else if (currentStatus == OrderStatus.RTO_PICKUP_SCHEDULED.getValue())
            nextStatus = OrderStatus.RTO_OUT_FOR_PICKUP.getValue();
        else if (currentStatus == OrderStatus.RTO_DELIVERY_SCHEDULED.getValue())
            nextStatus = OrderStatus.RTO_OUT_FOR_PICKUP.getValue();
        else if (currentStatus == OrderStatus.RTO_DISPATCH_CREATED.getValue())
            nextStatus = tripType == TripType.PICK.getValue() ? OrderStatus.RTO_OUT_FOR_PICKUP.getValue() : OrderStatus.RTO_OUT_FOR_DELIVERY.getValue();
        else if (currentStatus == OrderStatus.RTO_REACHED_HUB.getValue())
            nextStatus = OrderStatus.RTO_OUT_FOR_DELIVERY.getValue();

        else if (currentStatus == OrderStatus.OUT_FOR_PICKUP.getValue())
            nextStatus = OrderStatus.REACHED_PICKUP.getValue();
        else if (currentStatus == OrderStatus.RTO_OUT_FOR_PICKUP.getValue())
            nextStatus = OrderStatus.RTO_REACHED_PICKUP.getValue();
        else if (currentStatus == OrderStatus.REACHED_PICKUP.getValue())
            nextStatus = OrderStatus.PICKUP_COMPLETED.getValue();
        else if (currentStatus == OrderStatus.RTO_REACHED_PICKUP.getValue())
            nextStatus = OrderStatus.RTO_PICKUP_COMPLETED.getValue();
        else if (currentStatus == OrderStatus.PICKUP_COMPLETED.getValue())
            nextStatus = OrderStatus.OUT_FOR_DELIVERY.getValue();
        else if (currentStatus == OrderStatus.RTO_PICKUP_COMPLETED.getValue())
            nextStatus = OrderStatus.RTO_OUT_FOR_DELIVERY.getValue();

        else if (currentStatus == OrderStatus.OUT_FOR_DELIVERY.getValue())
            nextStatus = OrderStatus.REACHED_DELIVERY.getValue();
        else if (currentStatus == OrderStatus.RTO_OUT_FOR_DELIVERY.getValue())
            nextStatus = OrderStatus.RTO_REACHED_DELIVERY.getValue();
        else if (currentStatus == OrderStatus.REACHED_DELIVERY.getValue())
            nextStatus = OrderStatus.DELIVERED.getValue();
        else if (currentStatus == OrderStatus.RTO_REACHED_DELIVERY.getValue())
            nextStatus = OrderStatus.RTO_DELIVERED.getValue();


        return nextStatus;
    }

    /**
     * Besides the two pickup-completed codes, PENDING_TO_BE_SCHEDULED, HOLD and
     * RTO_TO_BE_SCHEDULED also count. isDeliveryCompleted accepts those three as well, so a held
     * order passes both checks.
     */
    public static boolean isPickupCompleted(int orderStatus) {
        return ((orderStatus == OrderStatus.PICKUP_COMPLETED.getValue()) ||
                (orderStatus == OrderStatus.RTO_PICKUP_COMPLETED.getValue()) ||
                (orderStatus == OrderStatus.PENDING_TO_BE_SCHEDULED.getValue()) ||
                (orderStatus == OrderStatus.HOLD.getValue()) ||
                (orderStatus == OrderStatus.RTO_TO_BE_SCHEDULED.getValue()));
    }

    /**
     * Narrower than isPickupCompleted: only the forward and RTO pickup-completed codes count. In
     * getNextStatusCode these are the statuses that lead straight into OUT_FOR_DELIVERY or
     * RTO_OUT_FOR_DELIVERY.
     */
    public static boolean isDeliveryStarted(int orderStatus) {
        return ((orderStatus == OrderStatus.PICKUP_COMPLETED.getValue()) || (orderStatus == OrderStatus.RTO_PICKUP_COMPLETED.getValue()));
    }

    /**
     * Matches the same fifteen statuses for which getStartButtonText offers "start" on a PICK
     * trip. Keeping the two lists identical keeps the button label and this check in agreement.
     */
    public static boolean isPickupStarted(int orderStatus) {
        return ((orderStatus == OrderStatus.FE_ASSIGNED.getValue()) ||
                (orderStatus == OrderStatus.PICKUP_FE_ASSIGNED.getValue()) ||
                (orderStatus == OrderStatus.DROP_FE_ASSIGNED.getValue()) ||
                (orderStatus == OrderStatus.SCHEDULE_COMPLETED.getValue()) ||
                (orderStatus == OrderStatus.DISPATCH_CREATED.getValue()) ||
                (orderStatus == OrderStatus.PICKUP_SCHEDULED.getValue()) ||
                (orderStatus == OrderStatus.DELIVERY_SCHEDULED.getValue()) ||
                (orderStatus == OrderStatus.SCHEDULED_WITH_VENDOR.getValue()) ||
                (orderStatus == OrderStatus.REACHED_HUB.getValue()) ||
                (orderStatus == OrderStatus.RTO_REACHED_HUB.getValue()) ||
                (orderStatus == OrderStatus.RTO_SCHEDULE_COMPLETED.getValue()) ||
                (orderStatus == OrderStatus.RTO_DISPATCH_CREATED.getValue()) ||
                (orderStatus == OrderStatus.RTO_PICKUP_SCHEDULED.getValue()) ||
                (orderStatus == OrderStatus.RTO_DELIVERY_SCHEDULED.getValue()) ||
                (orderStatus == OrderStatus.DISPATCHED_WITH_VENDOR.getValue()));
    }

    /**
     * Covers the en-route and reached states of the delivery leg, forward and RTO. These come
     * after the isDeliveryStarted codes and before the DELIVERED or RTO_DELIVERED codes that
     * isDeliveryCompleted accepts.
     */
    public static boolean isDeliveryIntermediate(int orderStatus) {
        return ((orderStatus == OrderStatus.OUT_FOR_DELIVERY.getValue()) ||
                (orderStatus == OrderStatus.RTO_OUT_FOR_DELIVERY.getValue()) ||
                (orderStatus == OrderStatus.RTO_REACHED_DELIVERY.getValue()) ||
                (orderStatus == OrderStatus.REACHED_DELIVERY.getValue()));
    }

    /**
     * The pickup-leg counterpart of isDeliveryIntermediate. Following getNextStatusCode,
     * OUT_FOR_PICKUP leads to REACHED_PICKUP and then to PICKUP_COMPLETED, which isPickupCompleted
     * accepts.
     */
    public static boolean isPickupIntermediate(int orderStatus) {
        return ((orderStatus == OrderStatus.OUT_FOR_PICKUP.getValue()) ||
                (orderStatus == OrderStatus.RTO_OUT_FOR_PICKUP.getValue()) ||
                (orderStatus == OrderStatus.RTO_REACHED_PICKUP.getValue()) ||
                (orderStatus == OrderStatus.REACHED_PICKUP.getValue()));
    }

    /**
     * Final statuses of either direction, plus the same three pending or hold codes that
     * isPickupCompleted also accepts.
     */
    public static boolean isDeliveryCompleted(int orderStatus) {
        return ((orderStatus == OrderStatus.DELIVERED.getValue()) ||
                (orderStatus == OrderStatus.RTO_DELIVERED.getValue()) ||
                (orderStatus == OrderStatus.PENDING_TO_BE_SCHEDULED.getValue()) ||
                (orderStatus == OrderStatus.HOLD.getValue()) ||
                (orderStatus == OrderStatus.RTO_TO_BE_SCHEDULED.getValue()));
    }

    /**
     * Used by getStartButtonText for drop legs through a hub. Each of these six statuses is also
     * accepted by isPickupStarted, so only the caller's trip type and dispatch type tell the two
     * legs apart.
     */
    public static boolean isSingleDeliveryStarted(int orderStatus) {
        return ((orderStatus == OrderStatus.DISPATCH_CREATED.getValue()) ||
                (orderStatus == OrderStatus.DELIVERY_SCHEDULED.getValue()) ||
                (orderStatus == OrderStatus.REACHED_HUB.getValue()) ||
                (orderStatus == OrderStatus.RTO_REACHED_HUB.getValue()) ||
                (orderStatus == OrderStatus.RTO_DISPATCH_CREATED.getValue()) ||
                (orderStatus == OrderStatus.RTO_DELIVERY_SCHEDULED.getValue()));
    }
    /**
     * Compares against raw codes 1 and 2 rather than the TripType constants, and returns an empty
     * string for any other value.
     */
    public static String getTripType(int tripType) {
        switch (tripType) {
            case 1:
                return TMS.getContext().getResources().getString(R.string.trip_type_pick);
            case 2:
                return TMS.getContext().getResources().getString(R.string.trip_type_deliver);
            default:
                return "";
        }
    }

    /**
     * A null params map returns the url unchanged, but only after the url has parsed as a
     * java.net.URL. Existing query parameters are kept and new ones are appended in the map's
     * iteration order, with keys and values percent-encoded, so a value "a b" is sent as "a%20b".
     * Any exception inside the try is rethrown as IllegalArgumentException "Url is malformed",
     * including a null url, an unparseable url, or a failure while appending an entry.
     */
    public static String appendParams(final String url,final Map<String,String> params) {
        try {
            // Parsing is done only for validation; the URL object is not used afterwards, and a
            // MalformedURLException here reaches the catch below.
            URL validUrl = new URL(url);
            if(params == null)
                return url;
            final Uri.Builder builder = Uri.parse(url).buildUpon();
            for (final Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            return builder.build().toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("Url is malformed");
        }
    }

    /**
     * Builds a "from:to" title from localized address labels; for example, dispatch type 3 gives
     * the seller label, a colon, then the hub label. Codes outside 1 to 7 leave the title empty.
     */
    public static String getAddressTitle(int dispatchType) {
        String text = "";
        switch (dispatchType) {
            case 1:
                text = TMS.getContext().getResources().getString(R.string.txt_add_seller) + ":" + TMS.getContext().getResources().getString(R.string.txt_add_buyer);
                break;
            case 2:
                text = TMS.getContext().getResources().getString(R.string.txt_add_buyer) + ":" + TMS.getContext().getResources().getString(R.string.txt_add_seller);
                break;
            case 3:
                text = TMS.getContext().getResources().getString(R.string.txt_add_seller) + ":" + TMS.getContext().getResources().getString(R.string.txt_add_hub);
                break;
            case 4:
                text = TMS.getContext().getResources().getString(R.string.txt_add_buyer) + ":" + TMS.getContext().getResources().getString(R.string.txt_add_hub);
                break;
            case 5:
                text = TMS.getContext().getResources().getString(R.string.txt_add_hub) + ":" + TMS.getContext().getResources().getString(R.string.txt_add_seller);
                break;
            case 6:
                text = TMS.getContext().getResources().getString(R.string.txt_add_hub) + ":" + TMS.getContext().getResources().getString(R.string.txt_add_buyer);
                break;
            case 7:
                text = TMS.getContext().getResources().getString(R.string.txt_add_hub) + ":" + TMS.getContext().getResources().getString(R.string.txt_add_hub);
                break;
        }
        return text;
    }

    /**
     * Treats null and empty lists alike, so loops guarded by this never see a null list.
     */
    public static boolean isValidList(List list) {
        return list != null && list.size() > 0;
    }


    /**
     * True only for the five hub dispatch types. The two direct types and any unknown code return
     * false, and a null tripDetails throws NullPointerException.
     */
    public static boolean isHubInPath(TripDetails tripDetails) {

        if(tripDetails.getDispatchType() == DispatchType.SELLER_TO_BUYER.getValue() ||
                tripDetails.getDispatchType() == DispatchType.BUYER_TO_SELLER.getValue())
            return false;
        else {
            if (tripDetails.getDispatchType() == DispatchType.HUB_TO_BUYER.getValue() ||
                    tripDetails.getDispatchType() == DispatchType.HUB_TO_SELLER.getValue() ||
                    tripDetails.getDispatchType() == DispatchType.HUB_TO_HUB.getValue() ||
                    tripDetails.getDispatchType() == DispatchType.SELLER_TO_HUB.getValue() ||
                    tripDetails.getDispatchType() == DispatchType.BUYER_TO_HUB.getValue())
            {
                return true;
            }
            else {
                return false;
            }
        }

    }

    /**
     * Both conditions must hold: the trip is on its DROP leg, and it starts at a hub toward either
     * a seller or a buyer.
     */
    public static boolean isHubToSellerOrBuyer(TripDetails tripDetails) {
        return (tripDetails.getTripType() == TripType.DROP.getValue())
                && ((tripDetails.getDispatchType() == DispatchType.HUB_TO_SELLER.getValue()) ||
                (tripDetails.getDispatchType() == DispatchType.HUB_TO_BUYER.getValue()));
    }

    /**
     * Returns whatever saveUserInfo stored, or null before the first save and after
     * removeUserInfo.
     */
    public static String getUserID() {
        return PreferenceUtils.getString("userId", null);
    }

    public static String getUserName() {
        return PreferenceUtils.getString("userName", null);
    }

    /**
     * Clears only the two identity keys, after which isUserLoggedIn returns false.
     */
    public static void removeUserInfo() {
        PreferenceUtils.removeKey("userId");
        PreferenceUtils.removeKey("userName");
    }

    /**
     * The stored literal "NULL", in any letter case, counts as logged out, the same as a missing
     * key.
     */
    public static boolean isUserLoggedIn() {
        String userId = getUserID();
        return userId != null && !userId.equalsIgnoreCase("NULL");
    }


    /**
     * Overwrites all three keys on each call, so a null argument is stored just as the
     * PreferenceUtils setter handles it.
     */
    public static void saveUserInfo(final String userId, final String userName, String driverType) {
        PreferenceUtils.setString("userId", userId);
        PreferenceUtils.setString("userName", userName);
        PreferenceUtils.setString("driverType", driverType);
    }

    /**
     * Matches the given language display name, ignoring case, against string resources resolved in
     * the app's current resource configuration. An unrecognized name falls back to "en", and a
     * null language throws NullPointerException.
     */
    public static String getLocale(final String language) {

        if (language.equalsIgnoreCase(TMS.getContext().getResources().getString(R.string.lang_en))) {
            return "en";
        } else if (language.equalsIgnoreCase(TMS.getContext().getResources().getString(R.string.lang_hi))) {
            return "hi";
        } else if (language.equalsIgnoreCase(TMS.getContext().getResources().getString(R.string.lang_kn))) {
            return "kn";
        } else if (language.equalsIgnoreCase(TMS.getContext().getResources().getString(R.string.lang_ml))) {
            return "ml";
        } else if (language.equalsIgnoreCase(TMS.getContext().getResources().getString(R.string.lang_mr))) {
            return "mr";
        } else if (language.equalsIgnoreCase(TMS.getContext().getResources().getString(R.string.lang_ta))) {
            return "ta";
        } else if (language.equalsIgnoreCase(TMS.getContext().getResources().getString(R.string.lang_te))) {
            return "te";
        } else {
            return "en";
        }
    }

    /**
     * Helper method to call getColor based on the building version of the app and the
     * actual Android version running the code.
     *
     * @param id the id of the color to be retrieved.
     * @return a single color value in the form 0xAARRGGBB.
     */
    @SuppressWarnings("deprecation")
    public static final int getColor(final Context context, final int id) {
        // Context.getColor exists from API 23 and resolves through the context's theme. Older
        // devices use the deprecated Resources.getColor, which the annotation above silences.
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Only the first result is examined, so it suits single-permission requests. An empty array,
     * as delivered when the request is interrupted, counts as denied.
     */
    public static boolean checkPermissionsResult(int[] grantResults) {
        return (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Hard-coded version number compared by checkForceUpgrade and isForceUpdateRequired.
     */
    public static final int getAppVersion() {
        return 4060;
    }

    public static boolean checkForceUpgrade() {
        // When "upgrade_version" was never stored, the default equals the current version, so the
        // result is false. It becomes true only when a stored value exceeds 4060.
        int previousVersion =  PreferenceUtils.getInt("upgrade_version", getAppVersion());
        return previousVersion > getAppVersion();
    }

    /**
     * Expects the shape {object: {errors: [{message: ...}]}}. For example, with object "user", the
     * response {"user":{"errors":[{"message":"Bad"}]}} gives "Bad". Invalid JSON, a missing key or
     * a missing message all fall back to the generic error string, and so does an empty errors
     * array.
     */
    public static String getErrorFromResponse(final String response,final String object) {
        String error = TMS.getContext().getResources().getString(R.string.error);
        try {
            JSONObject errorResponse = new JSONObject(response);
            JSONObject actualError = errorResponse.getJSONObject(object);
            JSONArray errorArr = actualError.getJSONArray("errors");
            error = errorArr.length() > 0 ? errorArr.getJSONObject(0).getString("message") : error;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }

    /**
     * Sums getPaidAmount in double arithmetic, so the total can carry floating-point rounding. A
     * null or empty list gives 0.
     */
    public static double getTotalCODAmount(List<CODTransaction> transactionList) {
        double amount = 0;
        if (isValidList(transactionList)) {
            for (CODTransaction transaction : transactionList) {
                amount += transaction.getPaidAmount();
            }
        }
        return amount;
    }

    /**
     * Always returns a new list, empty for null or empty input, with IDs in transaction order.
     */
    public static List<Long> getTransactionIdList(List<CODTransaction> transactionList) {
        List<Long> transactionIds = new ArrayList<>();
        if (isValidList(transactionList)) {
            for (CODTransaction transaction : transactionList) {
                transactionIds.add(transaction.getTransactionId());
            }
        }
        return transactionIds;
    }

    /**
     * Returns "name mobile" joined by one space only when both are non-null, otherwise null. A
     * null argument throws NullPointerException.
     */
    public static String getHubManager(AuthorizedUserDetails authorizedUserDetails){
        if(authorizedUserDetails.getName() != null && authorizedUserDetails.getMobile() != null)
            return authorizedUserDetails.getName() + " " + authorizedUserDetails.getMobile();
        return null;
    }

    /**
     * Returns null rather than an empty list when the response has no resources. Gson gives null
     * for null or empty input, which lands on that path, while malformed JSON throws an unchecked
     * JsonSyntaxException.
     */
    public static List<TripResource> getTripResources(String jsonString){
        Gson gson = new Gson();
        InspectionResponse response = gson.fromJson(jsonString,InspectionResponse.class);
        if(response != null && isValidList(response.getResources())){
            return response.getResources();
        }
        return null;
    }

    /**
     * Picks the first resource whose type equals "apk" ignoring case and whose name is non-empty,
     * and replaces every ".apk" in the name with ".html", so "guide.apk" becomes "guide.html". Apk
     * entries with empty names are skipped, a resource with a null type throws
     * NullPointerException, and no match gives null.
     */
    public static String getResourceName(String jsonString){
        if(!TextUtils.isEmpty(jsonString)) {
            Gson gson = new Gson();
            InspectionResponse response = gson.fromJson(jsonString, InspectionResponse.class);
            if (response != null && isValidList(response.getResources())) {
                for (TripResource resource : response.getResources()) {
                    if (resource.getType().equalsIgnoreCase("apk")) {
                        String name = resource.getName();
                        if(!TextUtils.isEmpty(name)) {
                            name = name.replace(".apk", ".html");
                            return name;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Compares each running service's fully qualified class name with ResourceDownloadService. On
     * newer Android versions getRunningServices reports only the calling app's own services, which
     * still covers this app's service.
     */
    public static boolean isDownloadServiceRunning(Context context){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ResourceDownloadService.class.getName().equals(service.service.getClassName())) {
                DebugUtils.printLog("Utils","ResourceDownloadService already running");
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the address from a fixed prefix, the driver's mobile number and a fixed domain,
     * lower-cased, and stores it under "demail". An empty mobile stores nothing, so any earlier
     * value stays.
     */
    public static void generateDemail() {
        String mobile = DriverPreference.getDriver().getMobile();
        if(!TextUtils.isEmpty(mobile)) {
            String demail = "biker"+mobile+"@tms.example";
            PreferenceUtils.setString("demail", demail.toLowerCase());
        }
    }

    /**
     * Gives an empty string until generateDemail has stored a value.
     */
    public static String getDemail() {
        return PreferenceUtils.getString("demail", "");
    }

    /**
     * The dialog is shown only when the stored config demands a higher version. The context must
     * be an Activity, because the dialog's button casts it in order to finish it.
     */
    public static void checkForceUpdate(final Context context){
        if(isForceUpdateRequired()){
            showForceUpdateDialog(context);
        }
    }

    /**
     * Chain of guards: the "appConfig" preference must be non-empty JSON, its common_ccm_config
     * text must mention "force_update", and JsonUtils must return a non-empty value for that key.
     * Any failed guard returns false.
     */
    public static boolean isForceUpdateRequired(){

        final String appConfig = PreferenceUtils.getString("appConfig", null);
        if(!TextUtils.isEmpty(appConfig)){
            Gson gson = new Gson();
            AppConfig config = gson.fromJson(appConfig, AppConfig.class);
            if(config != null){
                if(!TextUtils.isEmpty(config.getCommon_ccm_config()) && config.getCommon_ccm_config().contains("force_update")){
                    final String force_update = JsonUtils.getValueFromJsonArray("force_update", config.getCommon_ccm_config());
                    // The value is compared numerically with getAppVersion: "4100" requires an
                    // update because 4060 < 4100, while "4060" does not. A non-numeric value makes
                    // Integer.parseInt throw NumberFormatException out of this method.
                    if(!TextUtils.isEmpty(force_update) && TMSUtils.getAppVersion() < Integer.parseInt(force_update)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void showForceUpdateDialog(final Context context){
        DialogHelper.showCustomAlert(context, context.getString(R.string.older_app_versions),
                context.getString(R.string.force_update_message),
                context.getString(R.string.update_now),
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String appPackageName = context.getPackageName();
                        try {
                            // Tries the market scheme first so the store app handles the listing.
                            // If no app handles it, the web listing is opened instead, and if that
                            // also has no handler the second ActivityNotFoundException propagates.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        ((Activity)context).finish();

                    }
                },
                null, null, false);
    }

    /**
     * Same config lookup as isForceUpdateRequired, but the "chat_switch" value must be exactly
     * "1"; "true", " 1" or an absent key all mean disabled.
     */
    public static boolean isChatEnabled(){
        final String appConfig = PreferenceUtils.getString("appConfig", null);
        if(!TextUtils.isEmpty(appConfig)){
            Gson gson = new Gson();
            AppConfig config = gson.fromJson(appConfig, AppConfig.class);
            if(config != null){
                if(!TextUtils.isEmpty(config.getCommon_ccm_config()) && config.getCommon_ccm_config().contains("chat_switch")){
                    final String chat_switch = JsonUtils.getValueFromJsonArray("chat_switch", config.getCommon_ccm_config());
                    if(!TextUtils.isEmpty(chat_switch) && chat_switch.equals("1")){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String getDecodedAccessKey(@NonNull String s) {
        // DEFAULT flags accept standard Base64 with line breaks and padding, and invalid input
        // throws IllegalArgumentException. The bytes become a String in the platform default
        // charset.
        byte[] data = Base64.decode(s, Base64.DEFAULT);
        return new String(data);
    }

    public static boolean isBuildVersionGreaterThenAndroidNougat(){
        // True on API 26 (O) and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Auto-cancel makes a tap dismiss the notification. On API 26 and above, a channel with the id
     * from R.string.channel_id has to be registered before this notification can be posted.
     */
    public static Notification getForegroundNotification(Context context, String message){
        // Uses the notification channel whose id is stored in R.string.channel_id
        return new NotificationCompat.Builder(context, context.getString(R.string
                .channel_id))
                .setSmallIcon(R.mipmap.app_logo)
                .setContentTitle("TMS")
                .setContentText(message)
                .setAutoCancel(true)
                .build();
    }
}
