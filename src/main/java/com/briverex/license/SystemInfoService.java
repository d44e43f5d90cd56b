/*
 * Lists this machine's non-loopback IPv4 addresses and hardware addresses as strings, by walking
 * every network interface the JVM reports. Both methods are static and keep no state, and each
 * returns a new list on every call.
 */
package com.briverex.license;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

/**
 * 获取本机信息：IP与MAC地址（不含回环地址）
 */
public class SystemInfoService {

    /**
     * @return 本机全部IPv4地址，如192.168.89.105
     */
    public static List<String> getAllIP() throws SocketException {
        // Order follows interface enumeration; the list may be empty, and an address reported by
        // more than one interface is added more than once.
        List<String> ips = new ArrayList<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    ips.add(address.getHostAddress());
                }
            }
        }
        return ips;
    }

    /**
     * @return 本机全部MAC地址，小写并以冒号分隔，如02:00:00:00:00:01
     */
    public static List<String> getAllMacs() throws SocketException {
        List<String> macs = new ArrayList<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Null for interfaces with no hardware address or none the JVM can read; such
            // interfaces are skipped.
            byte[] mac = ni.getHardwareAddress();
            if (mac != null && !ni.isLoopback()) {
                StringJoiner joiner = new StringJoiner(":");
                for (byte b : mac) {
                    // %x on a negative byte prints its unsigned value, so byte -2 gives "fe" and
                    // byte 1 gives "01".
                    joiner.add(String.format("%02x", b));
                }
                macs.add(joiner.toString());
            }
        }
        return macs;
    }
}
