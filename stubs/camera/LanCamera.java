/*
 * Stand-in for a camera on the LAN (a device): it answers each SEARCH datagram on
 * 127.0.0.1:8629 with its identity "devid;devType;hkid;channel;stats;audioType".
 * From the command line: java -cp target/classes camera.LanCamera 'CAM123;IPC;1;1;1;G711'
 */
package camera;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class LanCamera implements Closeable {
    public static final int PORT = 8629;
    private final DatagramSocket socket;

    public LanCamera(String identity) throws IOException {
        socket = new DatagramSocket(PORT, InetAddress.getLoopbackAddress());
        final byte[] answer = identity.getBytes(StandardCharsets.UTF_8);
        new Thread("LanCamera") {
            @Override
            public void run() {
                byte[] buf = new byte[64];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        if ("SEARCH".equals(new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8))) {
                            socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }.start();
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws IOException {
        new LanCamera(args[0]);
        System.out.println("LanCamera " + args[0] + " answers on 127.0.0.1:" + PORT);
    }
}
