/*
 * Starts and stops a Wi-Fi access point in one of two ways, chosen by
 * TMSUtils.isBuildVersionGreaterThenAndroidNougat(): a platform local-only hotspot whose result
 * arrives later through a callback, or reflective calls to WifiManager's setWifiApEnabled. Static
 * fields hold the shared state: the current SSID and passphrase, the hotspot reservation, the
 * created flag and the listener that the callback notifies. On the callback path the SSID and
 * passphrase are overwritten with the values the platform assigned, so getPopDetails shows the
 * real credentials only after onStarted has run. The listener has to be set before createWifiHost
 * takes the callback path.
 */
package com.lannovel.tms.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lannovel.tms.ui.listener.IOnHotSpotCreateListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class for creating and managing WI-FI hotspot
 */

public class WifiUtils {

    /**
     * Read by getPopDetails; starts as the fixed passphrase and is replaced by the platform-chosen
     * key when a local-only hotspot starts.
     */
    private static String networkPass = "WIFI_PASSWORD_PLACEHOLDER";
    private static String ssid = "Tradezy";
    /**
     * Kept so stopAccessPoint can close the local-only hotspot; null when none has started or
     * after it was closed.
     */
    private static WifiManager.LocalOnlyHotspotReservation wifiReservation;
    /**
     * Set true on reflective success or in onStarted, and false in stopAccessPoint, onStopped and
     * onFailed.
     */
    public static boolean isHotspotCreated;
    /**
     * Called on the main thread by every local-only hotspot callback, whether the hotspot started,
     * stopped or failed, so listeners must read isHotspotCreated to tell which.
     */
    private static IOnHotSpotCreateListener hotSpotCreateListener;

    public static void setHotSpotCreateListener(IOnHotSpotCreateListener mHotSpotCreateListener) {
        hotSpotCreateListener = mHotSpotCreateListener;
    }

    // creates wifi hotspot via reflection below android O, delegates to the local-only hotspot on O and above
    public static boolean createWifiHost(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        if (TMSUtils.isBuildVersionGreaterThenAndroidNougat()) {
            return createHotspotForAndroidOandAbove(wifiManager);
        } else {
            // getDeclaredMethods also returns hidden methods declared on the concrete WifiManager
            // class, so setWifiApEnabled is found by name and invoked with a (WifiConfiguration,
            // boolean) pair.
            Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
            for (Method method : wmMethods) {
                if (method.getName().equals("setWifiApEnabled")) {
                    WifiConfiguration netConfig = new WifiConfiguration();
                    if (isHtc()) {
                        // For HTC's, some system settings are needed
                        netConfig = new WifiConfiguration();
                        setHTCHotspotConfig(netConfig);
                    } else {
                        netConfig.SSID = getSSID();
                        netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        netConfig.preSharedKey = getNetworkPass();
                    }
                    try {
                        // This return value alone decides success; the wait below only delays the
                        // return and does not change the result.
                        boolean apstatus = (Boolean) method.invoke(wifiManager, netConfig, true);
                        for (Method isWifiApEnabledmethod : wmMethods) {
                            if (isWifiApEnabledmethod.getName().equals("isWifiApEnabled")) {
                                // Waits on the calling thread, polling every 100 ms, for up to
                                // ten seconds for the access point to report enabled.
                                long deadline = SystemClock.uptimeMillis() + 10000;
                                while (!(Boolean) isWifiApEnabledmethod.invoke(wifiManager) && SystemClock.uptimeMillis() < deadline) {
                                    SystemClock.sleep(100);
                                }
                                for (Method getWifiApStateMethod : wmMethods) {
                                    if (getWifiApStateMethod.getName().equals("getWifiApState")) {
                                        ((Integer) getWifiApStateMethod.invoke(wifiManager)).intValue();
                                    }
                                }
                            }
                        }
                        // On a false result the outer loop goes on to any further method named
                        // setWifiApEnabled, and with none left it falls through to return false.
                        if (apstatus) {
                            isHotspotCreated = true;
                            DebugUtils.printLog("CreateWifiHotspot", "SUCCESSdddd");
                            return true;
                        } else {
                            DebugUtils.printLog("CreateWifiHotspot", "Failed");
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Also reached when no setWifiApEnabled method exists or every invoke threw.
        return false;
    }

    // creates wifi hotspot for android version O and above
    public static boolean createHotspotForAndroidOandAbove(WifiManager wifiManager) {
        // Repeats the caller's check; when it is false nothing is started and the current flag is
        // returned unchanged.
        if (TMSUtils.isBuildVersionGreaterThenAndroidNougat()) {

            try {
                // startLocalOnlyHotspot returns at once and the outcome is delivered later on the
                // main looper through this callback.
                wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                        super.onStarted(reservation);
                        wifiReservation = reservation;
                        // The platform picks the SSID and key; storing them here lets
                        // getPopDetails show what clients must actually join.
                        ssid = reservation.getWifiConfiguration().SSID;
                        networkPass = reservation.getWifiConfiguration().preSharedKey;
                        isHotspotCreated = true;
                        hotSpotCreateListener.onHotspotCreated();
                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                        isHotspotCreated = false;
                        hotSpotCreateListener.onHotspotCreated();
                    }

                    @Override
                    public void onFailed(int reason) {
                        super.onFailed(reason);
                        isHotspotCreated = false;
                        hotSpotCreateListener.onHotspotCreated();
                    }
                }, new Handler(Looper.getMainLooper()));

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }

        // The callback is posted to the main looper, so when this runs on the main thread it
        // returns the flag as it was before the start request; the listener carries the real
        // outcome.
        return isHotspotCreated;
    }

    /**
     * The presence of a declared mWifiApProfile field on WifiConfiguration selects the special
     * configuration; getDeclaredField throws NoSuchFieldException rather than returning null when
     * the field is absent.
     */
    private static boolean isHtc() {
        // HTC devices expose an mWifiApProfile field on WifiConfiguration
        try {
            Field mWifiApProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            if (mWifiApProfileField != null)
                return true;
            return false;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    private static void setHTCHotspotConfig(WifiConfiguration config) {
        try {
            Field wifiApConfigurationField =
                    WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            wifiApConfigurationField.setAccessible(true);
            Object apConfig = wifiApConfigurationField.get(config);
            wifiApConfigurationField.setAccessible(false);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = getNetworkPass();
            // With no profile object, only key management and the passphrase are set and no SSID
            // is applied.
            if (apConfig != null) {
                Field staticIpField = apConfig.getClass().getDeclaredField("SSID");
                staticIpField.setAccessible(true);
                staticIpField.set(apConfig, getSSID());
                staticIpField.setAccessible(false);
                staticIpField = apConfig.getClass().getDeclaredField("ipAddress");
                staticIpField.setAccessible(true);
                staticIpField.set(apConfig, "192.168.43.1");
                staticIpField.setAccessible(false);
                staticIpField = apConfig.getClass().getDeclaredField("startingIP");
                staticIpField.setAccessible(true);
                staticIpField.set(apConfig, "192.168.43.10");
                staticIpField.setAccessible(false);
                staticIpField = apConfig.getClass().getDeclaredField("dhcpEnable");
                staticIpField.setAccessible(true);
                staticIpField.set(apConfig, 1);
                staticIpField.setAccessible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopAccessPoint(Context context) {
        // Cleared first on both paths, before any stop call succeeds or fails.
        isHotspotCreated = false;

        if (!TMSUtils.isBuildVersionGreaterThenAndroidNougat()) {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
            // setWifiApEnabled(null, false) turns the access point off; the loop stops after the
            // first invoke that does not throw.
            Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
            for (Method method : wmMethods) {
                if (method.getName().equals("setWifiApEnabled")) {
                    try {
                        WifiConfiguration netConfig = null;
                        method.invoke(wifiManager, netConfig, false);
                        break;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Client Wi-Fi is switched on again on this path whatever its state was before
            // createWifiHost turned it off.
            wifiManager.setWifiEnabled(true);

        } else if (wifiReservation != null) {
            // Closing the reservation releases the local-only hotspot, and nulling it makes a
            // repeated call do nothing here.
            wifiReservation.close();
            wifiReservation = null;
        }
    }

    public static String getPopDetails() {

        StringBuilder stringBuilder = new StringBuilder();

        String wifiDetails = String.format("<b> Name : %s</b> <br/> <b>Password : %s </b><br/>", ssid, networkPass);

        stringBuilder.append("<b>1.</b>Go to Settings menu. Switch off mobile data.<br/>");
        stringBuilder.append("<b>2.</b> Go to Settings menu. Tap on <b>Security</b>.  Tick mark on Unknown Sources.<br/>");
        stringBuilder.append("<b>3.</b> Now, Switch on Wi-Fi and connect to Wifi with following details: <br/> " + wifiDetails);
        stringBuilder.append("<b>4.</b>Open Browser and type <b>192.168.43.1:4444</b> and press enter.<br/>");
        stringBuilder.append("<b>5.</b>Click on download and install the TradezyScanner app.<br/>");
        stringBuilder.append("<b>6.</b>Run tradezy scanner app and Enter the score in pickup agent app.<br/>");

        return stringBuilder.toString();
    }

    /**
     * Fixed value used for the reflective configuration; unlike networkPass it is never changed by
     * the callback.
     */
    private static String getNetworkPass() {
        return "WIFI_PASSWORD_PLACEHOLDER";
    }

    /**
     * Fixed SSID used on the reflective path; the callback path updates only the ssid field, not
     * this value.
     */
    private static String getSSID() {
        return "Tradezy";
    }
}
