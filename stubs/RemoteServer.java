/*
 * Stand-in for the remote server program (on a TV box or PC), which can't be had here.
 * It speaks RemoteClient's wire on one 127.0.0.x address: answers discovery probes over UDP
 * with "WIDTHxHEIGHT STATE", takes one TCP session (a second one is answered "used"), prints one
 * line per command it receives, and answers a picture request with a plain PNG of the asked size.
 *
 *   java stubs/RemoteServer.java ADDRESS [WIDTHxHEIGHT]
 *
 * Tests start it in-process (stubs/ is a test source root) and read its lines with next().
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

public class RemoteServer {
    /** RemoteClient.PORT: the same port for UDP and TCP. */
    public static final int PORT = 20531;
    /** The discovery datagram, as RemoteClient sends it. */
    static final String PROBE = "RemoteIME";

    private final InetAddress address;
    private final String resolution;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private DatagramSocket udp;
    private ServerSocket tcp;
    private volatile Socket session;

    public RemoteServer(String address, String resolution) throws IOException {
        this.address = InetAddress.getByName(address);
        this.resolution = resolution;
    }

    public static void main(String[] args) throws Exception {
        RemoteServer server = new RemoteServer(args[0], args.length > 1 ? args[1] : "1920x1080");
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("listening on " + args[0] + ":" + PORT + " as " + server.resolution);
        Thread.currentThread().join();
    }

    public RemoteServer start() throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(address, PORT));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(address, PORT));
        daemon(this::answerProbes);
        daemon(this::acceptSessions);
        return this;
    }

    /** Closes the sockets and the open session. */
    public void stop() {
        udp.close();
        close(tcp);
        close(session);
    }

    /** The next line printed, or null after the timeout. */
    public String next(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    private void answerProbes() {
        byte[] buff = new byte[256];
        while (!udp.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buff, buff.length);
                udp.receive(probe);
                if (!PROBE.equals(new String(buff, 0, probe.getLength(), "UTF-8")))
                    continue;
                byte[] answer = (resolution + " " + (session == null ? "idle" : "used")).getBytes("UTF-8");
                udp.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void acceptSessions() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                if (in.readByte() != 0) {
                    socket.close();
                } else if (session != null) {
                    frame(out, new byte[] {0, 0});
                    socket.close();
                } else {
                    session = socket;
                    frame(out, new byte[] {0, 1});
                    print("connected " + socket.getInetAddress().getHostAddress());
                    daemon(() -> serve(socket, in, out));
                }
            } catch (IOException e) {
                // closed by stop(), or a client that left during its handshake
            }
        }
    }

    private void serve(Socket socket, DataInputStream in, DataOutputStream out) {
        try {
            for (;;) {
                int cmd = in.readByte();
                switch (cmd) {
                    case 1:
                        print("key action=" + in.readInt() + " code=" + in.readInt());
                        break;
                    case 2:
                        print("touch action=" + in.readInt() + " x=" + in.readInt() + " y=" + in.readInt());
                        break;
                    case 3:
                        print("sensor x=" + in.readFloat() + " y=" + in.readFloat() + " z=" + in.readFloat()
                                + " accuracy=" + in.readInt());
                        break;
                    case 5: {
                        int width = in.readInt();
                        int height = in.readInt();
                        print("picture " + width + "x" + height);
                        frame(out, picture(width, height));
                        break;
                    }
                    case 6:
                        print("mode action=" + in.readInt() + " code=" + in.readInt() + " keymode=" + in.readInt());
                        break;
                    default:
                        throw new IOException("unknown command " + cmd);
                }
            }
        } catch (IOException e) {
            close(socket);
            session = null;
            print("session closed");
        }
    }

    /** Command 6 and a PNG of one plain colour, width x height. */
    private static byte[] picture(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0x1565C0));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(6);
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void frame(DataOutputStream out, byte[] bytes) throws IOException {
        synchronized (out) {
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        }
    }

    private void print(String line) {
        System.out.println(address.getHostAddress() + " " + line);
        received.add(line);
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body);
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
