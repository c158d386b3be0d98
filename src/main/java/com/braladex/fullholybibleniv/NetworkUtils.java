package com.braladex.fullholybibleniv;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network checks that need no Context.
 */
final class NetworkUtils {

	private NetworkUtils() {
	}

	/** True when a network interface other than loopback is up and has an address. */
	static boolean isOnline() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && !ni.isLoopback()) {
					for (InetAddress address : Collections.list(ni.getInetAddresses())) {
						// Link-local addresses are skipped, so an interface with only 169.254.x.x
						// or fe80:: addresses does not count as online.
						if (!address.isLinkLocalAddress()) {
							return true;
						}
					}
				}
			}
		}
		catch (SocketException e) {
		}
		return false;
	}
}
