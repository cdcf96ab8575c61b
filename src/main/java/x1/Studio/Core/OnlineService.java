/*
 * Lazy singleton that searches the LAN for devices: refreshLan queues one send on a single-thread
 * executor, which opens one UDP socket on first use and starts a daemon thread reading answers on
 * it. Each parsed answer is posted to the main looper for whichever callback setCallBackData set
 * last, and one search can bring several answers.
 */
package x1.Studio.Core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 局域网搜索设备：向 lan.host（默认广播地址）的 8629 端口发送 SEARCH，
 * 设备应答 "devid;devType;hkid;channel;stats;audioType"，在主线程交给回调
 */
public class OnlineService {
    private static final String TAG = "OnlineService";
    private static final int LAN_PORT = 8629;
    private static OnlineService instance;

    /**
     * Single-threaded, so the socket field is only written here and sends keep their call order.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private DatagramSocket socket;
    private volatile IVideoDataCallBack callBack;

    public static synchronized OnlineService getInstance() {
        if (instance == null) {
            instance = new OnlineService();
        }
        return instance;
    }

    public void setCallBackData(IVideoDataCallBack callBack) {
        this.callBack = callBack;
    }

    /** Sends one search on a background thread and returns at once. */
    public void refreshLan() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opened once on the first search together with its one reader thread; the
                    // field is never reset, so later searches reuse both.
                    if (socket == null) {
                        socket = new DatagramSocket();
                        socket.setBroadcast(true);
                        new ReceiveThread(socket).start();
                    }
                    byte[] search = "SEARCH".getBytes(StandardCharsets.UTF_8);
                    // Read and resolved on every search; an unknown host is an IOException and is
                    // only logged.
                    InetAddress host = InetAddress.getByName(System.getProperty("lan.host", "255.255.255.255"));
                    socket.send(new DatagramPacket(search, search.length, host, LAN_PORT));
                } catch (IOException e) {
                    Log.e(TAG, "LAN search failed", e);
                }
            }
        });
    }

    private class ReceiveThread extends Thread {
        private final DatagramSocket socket;

        ReceiveThread(DatagramSocket socket) {
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buf = new byte[512];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    Log.e(TAG, "LAN receive failed", e);
                    return;
                }
                // Decoded before the next receive reuses buf; for example "CAM123;IPC;1;1;1;G711"
                // splits into six fields.
                final String[] f = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).split(";");
                final int hkid, channel, stats;
                final String audioType;
                // Reading f[5] here ensures at least six fields, so f[0] and f[1] exist in the
                // posted task; a non-number or a short answer skips only this packet.
                try {
                    hkid = Integer.parseInt(f[2]);
                    channel = Integer.parseInt(f[3]);
                    stats = Integer.parseInt(f[4]);
                    audioType = f[5];
                } catch (RuntimeException e) {
                    Log.e(TAG, "bad LAN answer from " + packet.getAddress());
                    continue;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Read once, so a setCallBackData(null) in between cannot slip past the
                        // null check.
                        IVideoDataCallBack cb = callBack;
                        if (cb != null) {
                            cb.OnCallbackFunForLanData(f[0], f[1], hkid, channel, stats, audioType);
                        }
                    }
                });
            }
        }
    }
}
