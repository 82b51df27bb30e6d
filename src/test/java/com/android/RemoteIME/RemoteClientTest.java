package com.android.RemoteIME;

import static com.android.RemoteIME.Phone.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.RemoteServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteClientTest {
    /**
     * getinstance always returns the same client, so tearDown must close its UDP socket and
     * session for later tests.
     */
    private final RemoteClient client = RemoteClient.getinstance();
    private RemoteServer five;
    private RemoteServer six;

    @Before
    public void setUp() throws Exception {
        onLoopbackWifi();
        // getLocalIpAddress reaches WifiManager through RemoteIME.context, so it must be set
        // first.
        RemoteIME.context = app();
        // UdpIpsend does nothing and UdpIpRecv returns null until UdpInit has opened a socket.
        client.UdpInit();
        five = new RemoteServer("127.0.0.5", "1280x720").start();
        six = new RemoteServer("127.0.0.6", "1920x1080").start();
    }

    @After
    public void tearDown() throws Exception {
        client.UdpClose();
        client.Disconnect();
        five.stop();
        six.stop();
    }

    @Test
    public void sessionRules() throws Exception {
        Service s5 = new Service("127.0.0.5", "1280x720", "idle", "false");
        assertEquals("127.0.0.1", client.getLocalIpAddress());
        assertEquals("idle", client.Connect(new Service("127.0.0.9", "1280x720", "idle", "false")).getConnected());
        // With no session the output stream is null, so both sends return 0 and TcpReceiveData
        // returns 0 at once instead of blocking.
        assertEquals(0, client.sendKeyVaule(new Key(s5, 0, 26)));
        assertEquals(0, client.sendSensorXyzAccuarcy(new MSensor(s5, 1, 2, 3, 3)));
        assertEquals(0, client.TcpReceiveData());

        // other takes the server's session first by writing the connect command byte 0; the reply
        // frame has length 2 and bytes 0 and 1, read here as the short 1, the accepting answer
        // Connect looks for.
        try (Socket other = new Socket("127.0.0.5", RemoteServer.PORT)) {
            other.setSoTimeout(3000);
            other.getOutputStream().write(0);
            DataInputStream in = new DataInputStream(other.getInputStream());
            assertEquals(2, in.readInt());
            assertEquals(1, in.readShort());
            assertEquals("connected 127.0.0.1", five.next(2000));
            // While other holds the server, the client's connect is not accepted, so it reports
            // used and keeps no session.
            assertEquals("used", client.Connect(s5).getConnected());
            assertFalse(client.getState());
        }
        // Closing other at the end of the try frees the server, which logs the closed session.
        assertEquals("session closed", five.next(2000));

        assertEquals("connected", client.Connect(s5).getConnected());
        assertEquals("connected 127.0.0.1", five.next(2000));
        // A second Connect to the same address keeps the open session; the server logs no new
        // connect before the key line.
        assertEquals("connected", client.Connect(s5).getConnected());
        assertEquals(1, client.sendKeyVaule(new Key(s5, 0, 26)));
        assertEquals("key action=0 code=26", five.next(2000));
        // The floats travel as their int bits, so the server reads 1.0, 2.0 and 3.0.
        assertEquals(1, client.sendSensorXyzAccuarcy(new MSensor(s5, 1, 2, 3, 3)));
        assertEquals("sensor x=1.0 y=2.0 z=3.0 accuracy=3", five.next(2000));

        // The receive side waits on the old session while the client switches servers.
        FutureTask<Integer> received = new FutureTask<>(client::TcpReceiveData);
        Thread reader = new Thread(received);
        reader.start();
        // Waits until the reader's stack shows it inside readFrame, so the switch below happens
        // while it is blocked on five's socket.
        assertTrue(await(() -> Arrays.stream(reader.getStackTrace())
                .anyMatch(f -> f.getMethodName().equals("readFrame")), 2000));
        Service s6 = new Service("127.0.0.6", "1920x1080", "idle", "false");
        // Switching closes five's socket under the reader; its read fails, but the open socket is
        // now six's, so TcpReceiveData loops and reads from six.
        assertEquals("connected", client.Connect(s6).getConnected());
        assertEquals("session closed", five.next(2000));
        assertEquals("connected 127.0.0.1", six.next(2000));
        assertEquals(1, client.sendGetPicture(new Picture(s6, 4, 3)));
        assertEquals("picture 4x3", six.next(2000));
        // The reader's frame is six's answer to the picture request, whose first byte, the
        // command, is 6.
        assertEquals(1, (int) received.get(3, TimeUnit.SECONDS));
        assertEquals(6, client.getIn_stream()[0]);
        assertTrue(client.getState());
    }

    @Test
    public void discoveryRules() throws Exception {
        client.UdpIpsend("127.0.0.5");
        assertEquals("127.0.0.5 1280x720 idle", answer(recv()));

        // A server of our own at 127.0.0.7 learns the client's address from its probe.
        try (DatagramSocket fake = new DatagramSocket(new InetSocketAddress("127.0.0.7", RemoteServer.PORT))) {
            fake.setSoTimeout(3000);
            DatagramPacket probe = new DatagramPacket(new byte[64], 64);
            client.UdpIpsend("127.0.0.7");
            fake.receive(probe);
            reply(fake, probe, "640x480 used");
            assertEquals("127.0.0.7 640x480 used", answer(recv()));
            // Each answer fails one check in UdpIpRecv: busy is neither idle nor used, 640 lacks
            // the x, and 640x480 alone is one part, so each yields null.
            for (String bad : new String[] {"640x480 busy", "640 idle", "640x480"}) {
                reply(fake, probe, bad);
                assertNull(bad, recv());
            }
        }
        client.UdpClose();
        // With the socket closed, receive throws; UdpIpRecv sleeps 200 ms and returns null.
        assertNull(recv());
    }

    private Service recv() throws Exception {
        // UdpIpRecv blocks, so it runs on its own thread; get fails with a timeout after 3 s
        // rather than hanging the test.
        FutureTask<Service> task = new FutureTask<>(client::UdpIpRecv);
        new Thread(task).start();
        return task.get(3, TimeUnit.SECONDS);
    }

    private static void reply(DatagramSocket fake, DatagramPacket probe, String text) throws Exception {
        byte[] bytes = text.getBytes("UTF-8");
        fake.send(new DatagramPacket(bytes, bytes.length, probe.getSocketAddress()));
    }

    private static String answer(Service s) {
        return s.getIp() + " " + s.getResolution() + " " + s.getConnected();
    }
}
