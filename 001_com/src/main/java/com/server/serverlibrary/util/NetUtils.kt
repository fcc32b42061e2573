package com.server.serverlibrary.util

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

/**
 * The TV's current IPv4 address on any active interface (Wi-Fi, Ethernet or its own hotspot).
 */
object NetUtils {

    /** The first non-loopback IPv4 address of an interface that is up; null when there is none. */
    @JvmStatic
    fun getIPString(): String? {
        try {
            for (networkInterface in NetworkInterface.getNetworkInterfaces() ?: return null) {
                if (!networkInterface.isUp || networkInterface.isLoopback) continue
                for (address in networkInterface.inetAddresses) {
                    if (address is Inet4Address && !address.isLoopbackAddress) return address.hostAddress
                }
            }
        } catch (e: SocketException) {
            return null
        }
        return null
    }
}
