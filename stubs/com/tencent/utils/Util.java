// Stand-in for the Tencent open SDK's utilities (com.tencent.utils.Util): the device's own IPv4
// address, read from its network interfaces ("" when it has none but loopback).
package com.tencent.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Util {

	public static String getUserIp() {
		try {
			if (NetworkInterface.getNetworkInterfaces() == null) {
				return "";
			}
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}
}
