// Stand-in for the platform framework's IPUtil: lists the IPv4 addresses of a range or a subnet.
package com.quaralia.core.utils.web;

import java.util.ArrayList;
import java.util.List;

public class IPUtil
{
    /**
     * Every address from the first to the last, both included.
     */
    public static List<String> parseIpRange(String from, String to) {
        List<String> ips = new ArrayList<>();
        for (long ip = toLong(from), last = toLong(to); ip <= last; ip++) {
            ips.add(toText(ip));
        }
        return ips;
    }

    /**
     * Every address of the subnet of ip under a dotted mask such as 255.255.255.0.
     */
    public static List<String> parseIpMaskRange(String ip, String mask) {
        long bits = toLong(mask);
        long network = toLong(ip) & bits;
        return parseIpRange(toText(network), toText(network | (~bits & 0xFFFFFFFFL)));
    }

    private static long toLong(String ip) {
        long value = 0;
        for (String part : ip.trim().split("\\.")) {
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }

    private static String toText(long ip) {
        return (ip >> 24 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip & 0xFF);
    }
}
