/*
 * Finds Home Centers on the local network: sends one UDP probe to the discovery address (the
 * broadcast address, or whatever the system property ralmefen.discovery.address names, as
 * host:port) and collects the replies that arrive within the timeout. Each reply is a JSON object
 * with the Home Center's "serial" and local "ip" (which may carry a port). Blocking: run it off the
 * main thread.
 */
package com.ralmefen.hc_wizard.connection.finder;

import com.ralmefen.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LanDiscovery {

    public static final String ADDRESS_PROPERTY = "ralmefen.discovery.address";
    static final String DEFAULT_ADDRESS = "255.255.255.255:44444";
    static final String PROBE = "RALMEFEN_HC_DISCOVERY";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public List<HomeCenterItem> discover(int timeoutMs) {
        Map<String, HomeCenterItem> found = new LinkedHashMap<>();
        String address = System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS);
        int colon = address.lastIndexOf(':');
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] probe = PROBE.getBytes(UTF_8);
            socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(address.substring(0, colon)),
                    Integer.parseInt(address.substring(colon + 1))));
            long end = System.currentTimeMillis() + timeoutMs;
            byte[] buffer = new byte[2048];
            while (true) {
                int left = (int) (end - System.currentTimeMillis());
                if (left <= 0) {
                    break;
                }
                socket.setSoTimeout(left);
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    break;
                }
                HomeCenterItem item = parse(new String(reply.getData(), 0, reply.getLength(), UTF_8));
                if (item != null) {
                    found.put(item.getSerial(), item);
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger.log("LanDiscovery: " + e);
        }
        return new ArrayList<>(found.values());
    }

    private static HomeCenterItem parse(String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            return new HomeCenterItem(json.getString("serial"), json.getString("ip"), null,
                    HomeCenterItem.ConnectionType.LOCAL);
        } catch (JSONException e) {
            return null;
        }
    }
}
