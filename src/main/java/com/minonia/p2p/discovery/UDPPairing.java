/*
 * Runs one background thread in one of two modes. In the first it repeatedly sends a JSON-encoded
 * identity as a UDP datagram to port 2934. In the second it listens on port 2934 and reports
 * received identities whose key matches a given one. Both modes share the thread field and the
 * volatile stopRequested flag: a start method does nothing while a thread exists, and stop()
 * raises the flag, waits for the loop to end and clears the field so a new start can run. The
 * sender targets the last-octet-255 form of the given address, and the listener joins the
 * last-octet-255 form of a fixed multicast group.
 */
package com.minonia.p2p.discovery;

import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.P2PJsonException;
import com.minonia.p2p.helpers.JSONHelper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class UDPPairing {

    /**
     * Set by whichever start method ran and cleared only after stop() joins it, so an instance
     * runs at most one mode at a time.
     */
    Thread thread;
    /**
     * volatile so the worker loop sees the value written by stop() on another thread.
     */
    volatile boolean stopRequested = false;
    final ILogging	logger;

    private UDPPairing(ILogging logger)
    {
        this.logger = logger;
    }

    /**
     * Passes no logger, so instances made with this constructor log nothing.
     */
    public UDPPairing()
    {
        this(null);
    }

    final void log(String str)
    {
        if (logger != null)
        {
            logger.log(UDPPairing.class.getSimpleName() + " " + str);
        }
    }
    final void log(String str, Exception e)
    {
        if (logger != null)
        {
            logger.log(UDPPairing.class.getSimpleName() + " " + str, e);
        }
    }

    /**
     * The flag is set before joining so the loop can exit; the join then waits out the current
     * sleep or receive timeout. If the join is interrupted, thread is left set.
     */
    public final void stop()
    {
        stopRequested = true;
        if (thread != null)
        {
            try
            {
                thread.join();
                thread = null;
            }
            catch (InterruptedException ignore)
            {

            }
        }
    }


    /**
     * Only addr's address is used to pick the destination network; packets always go to port 2934,
     * whatever port addr holds.
     */
    public final void startBroadcast(final InetSocketAddress addr, final Identity identity, final int timeout)
    {
        log("broadcast");

        if (thread == null)
        {
            stopRequested = false;
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try
                    {
                        JSONHelper helper = new JSONHelper();
                        // The identity is serialised once, so changes to it after the thread
                        // starts are not sent.
                        final String packet = helper.identityToJson(identity).toString();
                        log("packet is " + packet);

                        // getBytes uses the platform default charset, matching the default-charset
                        // decoding in startDiscovery.
                        byte[] buf = packet.getBytes();
                        DatagramPacket pkt = new DatagramPacket(buf, buf.length);
                        MulticastSocket socket = new MulticastSocket();
                        pkt.setAddress(toBroadcastAddress(addr));
                        pkt.setPort(2934);

                        socket.setBroadcast(true);
                        socket.setSoTimeout(timeout);
                        // Sends about four packets a second. The flag is checked only between
                        // sleeps, so stop() can wait up to 250 ms plus one send.
                        while (!stopRequested)
                        {
                            log("Sending packet");
                            socket.send(pkt);
                            Thread.sleep(250);
                        }

                        safeClose(socket);
                    }
                    catch (Exception e)
                    {
                        log("broadcast failed", e);
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
        else
        {
            log("thread is not null, ignore");
        }
    }

    /**
     * Only packets whose identity key compares equal to the given identity's key reach callback,
     * which runs on the worker thread, not the caller's.
     */
    public final void startDiscovery(final Identity identity, final int timeout, final DiscoveryCallback callback)
    {
        log("discover");
        if (thread == null)
        {
            stopRequested = false;

            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try
                    {
                        // Binding to 2934 matches the port the broadcaster sends to.
                        MulticastSocket socket = new MulticastSocket(2934);

                        InetSocketAddress addr1 = new InetSocketAddress("239.255.255.250", 2934);
                        InetSocketAddress addr2 = new InetSocketAddress(toBroadcastAddress(addr1), 2934);
                        InetAddress group = addr2.getAddress();
                        socket.joinGroup(group);
                        // With a positive timeout, receive throws SocketTimeoutException, an
                        // IOException caught below, so the loop rechecks stopRequested at least
                        // that often. With 0, receive blocks until a datagram arrives.
                        socket.setSoTimeout(timeout);

                        // Datagrams longer than 5120 bytes are cut to fit this buffer, and the
                        // truncated text then fails to parse.
                        byte[] 	    buf = new byte[5*1024];
                        DatagramPacket pkt = new DatagramPacket(buf, buf.length);

                        while (!stopRequested)
                        {
                            try
                            {
                                socket.receive(pkt);
                                // Decodes only the received range, from offset for length, so
                                // bytes left from a longer earlier packet are not read.
                                final Identity p = parsePacket(new String(pkt.getData(), pkt.getOffset(), pkt.getLength()));
                                // an unparsable packet has already been logged and is skipped
                                if (p != null && p.getKey().compareTo(identity.getKey()) == 0)
                                {
                                    callback.onDiscovered(p);
                                }
                            }
                            catch (IOException e)
                            {
                                // Receive errors, timeouts included, are logged and the loop
                                // continues instead of ending the thread.
                                log("discovery failed", e);
                            }
                        }
                        // Leaving the group can fail on its own; the finally block closes the
                        // socket either way.
                        try
                        {
                            socket.leaveGroup(group);
                        }
                        catch (Exception e)
                        {
                            log("discovery failed", e);
                        }
                        finally
                        {
                            safeClose(socket);
                        }
                    }
                    catch (IOException e)
                    {
                        // Reached when the socket cannot be created, bound or joined. The thread
                        // then ends, but the thread field stays non-null until stop() is called.
                        log("discovery failed", e);
                    }
                }
            });
            thread.start();
        }
    }
    static InetAddress toBroadcastAddress(InetSocketAddress in) throws UnknownHostException
    {
        InetAddress addr = in.getAddress();
        byte[] ipAddrBytes = addr.getAddress();
        if (ipAddrBytes != null && ipAddrBytes.length == 4)
        {
            ipAddrBytes[3] = (byte) 0xff;
            return InetAddress.getByAddress(ipAddrBytes);
        }
        return null;
    }
    /**
     * Turns both JSON syntax errors and identity conversion errors into a logged null return
     * instead of an exception.
     */
    private Identity parsePacket(final String str)
    {
        try
        {
            JSONHelper helper = new JSONHelper();
            return helper.identityFromJson(new JSONObject(str));
        }
        catch (P2PJsonException e)
        {
            log("parsePacket failed", e);
        }
        catch (JSONException e)
        {
            log("parsePacket failed", e);
        }
        return null;
    }
    /**
     * Close errors are logged and swallowed so the worker thread still ends normally.
     */
    final void safeClose(MulticastSocket s)
    {
        try
        {
            s.close();
        }
        catch (Exception ignore)
        {
            log("safeClose failed", ignore);
        }
    }
}
