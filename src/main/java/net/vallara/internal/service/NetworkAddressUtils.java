/*
 * Finds a local IP address as text. When Wi-Fi is enabled it formats the int address that the
 * WifiManager reports. Otherwise it walks the network interfaces and takes the first non-loopback
 * address, which may be IPv4 or IPv6. It returns null when nothing qualifies or when listing the
 * interfaces throws a SocketException.
 */
package net.vallara.internal.service;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkAddressUtils {

    public static String getLocalIpAddress(Context context) {
        String ipAddress = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Enabled does not imply an address is assigned; the reported int is formatted as it is,
        // so 0 yields 0.0.0.0.
        if (wifiManager.isWifiEnabled()) {
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            ipAddress = formatIpAddress(ip);
        } else {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // Returns on the first non-loopback address in enumeration order, without
                        // filtering by address family.
                        if (!inetAddress.isLoopbackAddress()) {
                            ipAddress = inetAddress.getHostAddress().toString();
                            return ipAddress;
                        }
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
        }
        return ipAddress;
    }

    // The WifiInfo address is an int with the first octet in the lowest byte
    private static String formatIpAddress(int ip) {
        // Shift binds tighter than &, so each term is (ip >> n) & 0xFF and sign extension is
        // masked off; for example 0x0101A8C0 gives 192.168.1.1.
        return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "." + (0xFF & ip >> 16) + "."
                + (0xFF & ip >> 24);
    }

}
