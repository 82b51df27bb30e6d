package com.android.RemoteIME;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone's side of the remote server's protocol, one instance for the process.
 * Discovery: a probe datagram to PORT, answered with "WIDTHxHEIGHT STATE".
 * Session: a TCP connection to PORT. The client sends a command byte and big-endian fields; the
 * server sends frames of an int length and that many bytes, whose first byte is the command.
 */
public class RemoteClient {
	private static final String TAG = "RemoteClient";

	/** The server's port, for UDP and TCP alike. */
	public static final int PORT = 20531;
	private static final String PROBE = "RemoteIME";

	/**
	 * Milliseconds, used for the TCP connect and for the wait for the server's answer to the
	 * connect command.
	 */
	private static final int CONNECT_TIMEOUT = 3000;

	/**
	 * Created on the first getinstance call, under the class lock that method takes.
	 */
	private static RemoteClient mRemoteClient = null;

	/**
	 * volatile because UdpIpsend and UdpIpRecv read it without the lock that UdpInit and UdpClose
	 * take.
	 */
	private volatile DatagramSocket mUdpSocket = null;
	/** Probes are sent here, so a caller on the UI thread does no network work. */
	private final ExecutorService mUdpSender = Executors.newSingleThreadExecutor();

	/**
	 * mSocket, mInput, mOutput and mServiceIp change together, under this object's lock; mSocket
	 * is null exactly when no session is open.
	 */
	private Socket mSocket = null;
	private DataInputStream mInput = null;
	private DataOutputStream mOutput = null;
	private String mServiceIp = null;
	/**
	 * Written by the receiving thread and read by others through getIn_stream; volatile so they
	 * see the latest frame.
	 */
	private volatile byte[] in_stream = null;

	public static synchronized RemoteClient getinstance() {
		if (mRemoteClient == null)
			mRemoteClient = new RemoteClient();
		return mRemoteClient;
	}

	/**
	 * The phone's IPv4 address on its Wi-Fi connection, as "a.b.c.d".
	 */
	public String getLocalIpAddress() {
		WifiManager wifi = (WifiManager) RemoteIME.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// WifiInfo keeps the address with its first octet in the lowest byte.
		int ip = wifi.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	public synchronized void UdpInit() {
		// A second call keeps the open socket; after UdpClose, a new one is made.
		if (mUdpSocket != null && !mUdpSocket.isClosed())
			return;
		try {
			mUdpSocket = new DatagramSocket();
		} catch (IOException e) {
			Log.e(TAG, "UdpInit: " + e);
		}
	}

	public synchronized void UdpClose() {
		// The closed socket stays in the field, so UdpIpRecv fails at once and UdpInit knows to
		// replace it.
		if (mUdpSocket != null)
			mUdpSocket.close();
	}

	/**
	 * Sends the probe to ip; an answer comes back through UdpIpRecv.
	 */
	public void UdpIpsend(final String ip) {
		// Read once, so the task sends on the socket seen now; if it has been closed by then, the
		// send fails and is only logged.
		final DatagramSocket socket = mUdpSocket;
		if (socket == null)
			return;
		mUdpSender.execute(new Runnable() {
			public void run() {
				try {
					byte[] probe = PROBE.getBytes("UTF-8");
					socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(ip), PORT));
				} catch (IOException e) {
					Log.d(TAG, "UdpIpsend " + ip + ": " + e);
				}
			}
		});
	}

	/**
	 * Blocks until a datagram arrives and returns the service that sent it, or null for a
	 * datagram that is no answer. With no open socket it waits briefly and returns null, so a
	 * thread looping on it does not spin.
	 */
	public Service UdpIpRecv() {
		DatagramSocket socket = mUdpSocket;
		// 256 bytes is enough for "WIDTHxHEIGHT STATE"; a longer datagram is cut to this length.
		byte[] buff = new byte[256];
		DatagramPacket packet = new DatagramPacket(buff, buff.length);
		try {
			if (socket == null)
				throw new IOException("udp not ready");
			socket.receive(packet);
		} catch (IOException e) {
			try {
				// Keeps a caller that loops on a closed or missing socket from spinning; the
				// interrupt flag is restored for that caller.
				Thread.sleep(200);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
			return null;
		}
		// trim drops padding and line ends, so "1280x720 idle\n" still splits into two words.
		String[] answer = new String(buff, 0, packet.getLength()).trim().split(" ");
		// Anything other than two words, digits x digits, then idle or used, is ignored: for
		// example "640x480 busy", "640 idle" or "640x480".
		if (answer.length != 2 || !answer[0].matches("\\d+x\\d+")
				|| !(answer[1].equals(Service.SERVER_IDLE) || answer[1].equals(Service.SERVER_USED)))
			return null;
		// A service found by discovery is never marked.
		return new Service(packet.getAddress().getHostAddress(), answer[0], answer[1], Service.FALSE);
	}

	/**
	 * Opens a session with the service and returns it as "connected", "used" (the server has
	 * another session) or "idle" (unreachable). The session already open with the same service
	 * is kept; one with another service is closed once the new one is open.
	 */
	public Service Connect(Service service) {
		String state = Service.SERVER_IDLE;
		synchronized (this) {
			// A session already open with this ip counts as connected, and nothing is sent.
			if (mSocket != null && service.getIp().equals(mServiceIp))
				state = Service.SERVER_CONNECTED;
		}
		if (!state.equals(Service.SERVER_CONNECTED)) {
			// The connect runs outside the lock, so sends on the old session go on while the new
			// one is set up.
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(service.getIp(), PORT), CONNECT_TIMEOUT);
				// Bounds only the wait for the answer; it is cleared afterwards so the session's
				// reads can block for as long as needed.
				socket.setSoTimeout(CONNECT_TIMEOUT);
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out.writeByte(SendThread.CMD_CONNECT);
				out.flush();
				byte[] answer = readFrame(in);
				socket.setSoTimeout(0);
				// Accepted only as two bytes, CMD_CONNECT then 1; any other answer means the
				// server is held by another client.
				if (answer.length == 2 && answer[0] == SendThread.CMD_CONNECT && answer[1] == 1) {
					state = Service.SERVER_CONNECTED;
					replaceSession(socket, in, out, service.getIp());
				} else {
					state = Service.SERVER_USED;
				}
			} catch (IOException e) {
				Log.d(TAG, "Connect " + service.getIp() + ": " + e);
			}
			// On failure or refusal only the new socket is closed; any old session stays as it
			// was.
			if (!state.equals(Service.SERVER_CONNECTED))
				close(socket);
		}
		// Returns a new Service; the argument is left unchanged, and its mark carries over.
		return new Service(service.getIp(), service.getResolution(), state, service.getMark() ? Service.TRUE : Service.FALSE);
	}

	public void Disconnect() {
		replaceSession(null, null, null, null);
	}

	/**
	 * Puts the given session (or none) in place of the open one, then closes the old socket: the
	 * receive thread, woken by that close, goes on reading the new session.
	 */
	private void replaceSession(Socket socket, DataInputStream in, DataOutputStream out, String ip) {
		Socket old;
		synchronized (this) {
			old = mSocket;
			mSocket = socket;
			mInput = in;
			mOutput = out;
			mServiceIp = ip;
		}
		// The close happens outside the lock: a reader blocked on the old socket then fails, takes
		// the lock and finds mSocket changed.
		close(old);
	}

	/**
	 * Whether a session is open.
	 */
	public synchronized boolean getState() {
		return mSocket != null;
	}

	/**
	 * Reads the session's next frame into getIn_stream(). Returns 1, or 0 when the session is
	 * closed or lost.
	 */
	public int TcpReceiveData() {
		// Loops when the socket it read from was replaced, so a switch of server does not end the
		// receive loop.
		for (;;) {
			Socket socket;
			DataInputStream in;
			synchronized (this) {
				socket = mSocket;
				in = mInput;
			}
			if (socket == null)
				return 0;
			try {
				// Called without the lock, since it blocks until a whole frame arrives.
				in_stream = readFrame(in);
				return 1;
			} catch (IOException e) {
				synchronized (this) {
					// Only the loss of the open session counts; a replaced one is skipped.
					if (mSocket == socket || mSocket == null)
						return 0;
				}
			}
		}
	}

	public byte[] getIn_stream() {
		return in_stream;
	}

	public int sendKeyVaule(Key key) {
		return send(SendThread.CMD_SEND_KEY, key.getAction(), key.getKeyCode());
	}

	public int sendSwitchKeyVaule(SwitchKeyMode key) {
		return send(SendThread.CMD_SEND_KEY_MODE, key.getAction(), key.getKeyCode(), key.getKeymode());
	}

	public int sendTouchVaule(Touch touch) {
		return send(SendThread.CMD_SEND_TOUCH, touch.getAction(), touch.getX(), touch.getY());
	}

	public int sendGetPicture(Picture picture) {
		return send(SendThread.CMD_SEND_GET_PICTURE, picture.getWidth(), picture.getHeight());
	}

	public int sendSensorXyzAccuarcy(MSensor sensor) {
		// An int field of a float's bits is what writeFloat puts on the wire.
		return send(SendThread.CMD_SEND_SENSOR, Float.floatToIntBits(sensor.getX()), Float.floatToIntBits(sensor.getY()),
				Float.floatToIntBits(sensor.getZ()), sensor.getAccuracy());
	}

	/**
	 * Sends a command byte and its int fields; returns 1, or 0 when nothing could be sent.
	 */
	private synchronized int send(int cmd, int... fields) {
		// Synchronized, so one command's byte and fields never interleave with another's and
		// mOutput cannot change midway.
		if (mOutput == null)
			return 0;
		try {
			mOutput.writeByte(cmd);
			for (int field : fields)
				mOutput.writeInt(field);
			// The stream is buffered, so nothing reaches the server without this flush.
			mOutput.flush();
			return 1;
		} catch (IOException e) {
			// A failed write leaves the session open; only replaceSession closes it.
			Log.d(TAG, "send " + cmd + ": " + e);
			return 0;
		}
	}

	private static byte[] readFrame(DataInputStream in) throws IOException {
		// A length of 0 gives an empty array; readFully throws EOFException if the stream ends
		// partway through the frame.
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		return frame;
	}

	private static void close(Socket socket) {
		// Null means no session, so callers can pass mSocket as it is.
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
			Log.d(TAG, "close: " + e);
		}
	}
}
