/*
 * Stand-in for the Baidu Navi app's HUD server (the far side of com.baidu.navisdk.hudsdk), a
 * program that can't be had. It listens on 127.0.0.1 (port DEFAULT_PORT, the first port the
 * client tries, unless another is given) and speaks the server's side of the protocol: frames of a
 * 4-byte big-endian length, UTF-8 JSON and CRLF, each JSON being
 * {"data":{"messageType":T,"messageData":{..}},"error":{"errorCode":0,"errorMessage":"ok"}}.
 * It answers a client's authentication (11) with 12, accepting a request that names its
 * packageName and hudSdkVersion, and a ping (10) with a pong (14); it drops a client silent for
 * 90 s and takes at most 5. Guidance is sent to the authenticated clients when a try calls
 * naviStart / maneuver / remainInfo / speedCamera / assistant / naviEnd (or send for any other
 * type), each message built from the values given. stop() says End_Communication (13) and lets
 * the clients hang up first.
 */
package com.baidu.navi.peer;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NaviHudServer {

    private static final String TAG = "NaviHudServer";

    /** The first Baidu Navi port, where BNSocketClient looks first. */
    public static final int DEFAULT_PORT = 9394;
    public static final int MAX_CLIENTS = 5;
    public static final int HEART_CHECK_INTERVAL = 90 * 1000;
    public static final int MAX_MESSAGE_LEN = 3 * 1024 * 1024;
    public static final int STOP_GRACE = 1000;

    public static final int SERVER_TYPE_NAVI = 1;
    public static final String SERVER_VERSION = "1.0";
    public static final String AUTH_OK_MSG = "BaiduNavi_LOVE_U";
    public static final String AUTH_REFUSED_MSG = "The user is not authorized";

    /** Assistant type of a speed camera; update types: 1 new, 2 repeat, 3 clear. */
    public static final int ASSIST_SPEED_CAMERA = 8;

    private final int mPort;
    private ServerSocket mServerSocket;
    private final List<Client> mClients = new CopyOnWriteArrayList<>();
    private final AtomicInteger mMsgId = new AtomicInteger();
    private final Object mAuthLock = new Object();

    public NaviHudServer() {
        this(DEFAULT_PORT);
    }

    /** Port 0 takes any free port; getPort() then tells which. */
    public NaviHudServer(int port) {
        mPort = port;
    }

    public synchronized void start() throws IOException {
        if (mServerSocket != null) {
            return;
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mPort));
        mServerSocket = server;
        Log.i(TAG, "listening on 127.0.0.1:" + server.getLocalPort());
        Thread acceptThread = new Thread("NaviHudServer accept") {
            @Override
            public void run() {
                acceptLoop(server);
            }
        };
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public synchronized int getPort() {
        return mServerSocket == null ? mPort : mServerSocket.getLocalPort();
    }

    /**
     * Tells every client End_Communication and gives them up to STOP_GRACE ms to hang up, then
     * closes what is left and the server.
     */
    public void stop() throws InterruptedException {
        ServerSocket server;
        synchronized (this) {
            server = mServerSocket;
            mServerSocket = null;
        }
        JSONObject end = new JSONObject();
        put(end, "msg", "End_Communication");
        for (Client client : mClients) {
            client.send(13, end, 0, "ok");
        }
        long deadline = System.currentTimeMillis() + STOP_GRACE;
        while (!mClients.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        for (Client client : mClients) {
            client.close();
        }
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                Log.i(TAG, "close: " + e.getMessage());
            }
        }
    }

    /** Waits until at least one client has passed authentication; false after timeoutMs. */
    public boolean awaitAuthenticatedClient(long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (mAuthLock) {
            while (authenticatedClients() == 0) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                mAuthLock.wait(left);
            }
        }
        return true;
    }

    public int authenticatedClients() {
        int count = 0;
        for (Client client : mClients) {
            if (client.authenticated) {
                count++;
            }
        }
        return count;
    }

    // ---- guidance, sent to every authenticated client ----

    public void naviStart() {
        send(108, new JSONObject());
    }

    public void naviEnd() {
        send(109, new JSONObject());
    }

    /** A turn (for example "turn_left") in distance metres onto nextRoadName, without lanes. */
    public void maneuver(String maneuverName, int distance, String nextRoadName) {
        JSONObject data = new JSONObject();
        put(data, "maneuverName", maneuverName);
        put(data, "distance", distance);
        put(data, "nextRoadName", nextRoadName);
        put(data, "laneCount", 0);
        send(100, data);
    }

    /** Distance (m) and time (s) left to the destination. */
    public void remainInfo(int remainDistance, int remainTime) {
        JSONObject data = new JSONObject();
        put(data, "remainDistance", remainDistance);
        put(data, "remainTime", remainTime);
        send(103, data);
    }

    public void speedCamera(int updateType, int limitedSpeed, int distance) {
        assistant(ASSIST_SPEED_CAMERA, updateType, limitedSpeed, distance);
    }

    /** A road assistant: camera, speed limit or warning of the given type, distance m ahead. */
    public void assistant(int assistantType, int updateType, int limitedSpeed, int distance) {
        JSONObject data = new JSONObject();
        put(data, "assistantType", assistantType);
        put(data, "assistUpdateType", updateType);
        put(data, "limitedSpeed", limitedSpeed);
        put(data, "distance", distance);
        send(102, data);
    }

    /** Any guidance message type with its messageData. */
    public void send(int messageType, JSONObject messageData) {
        for (Client client : mClients) {
            if (client.authenticated) {
                client.send(messageType, messageData, 0, "ok");
            }
        }
    }

    // ---- the link ----

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                break;
            }
            if (mClients.size() >= MAX_CLIENTS) {
                Log.i(TAG, "refused a client: already " + MAX_CLIENTS);
                try {
                    socket.close();
                } catch (IOException e) {
                }
                continue;
            }
            try {
                Client client = new Client(socket);
                mClients.add(client);
                client.start();
            } catch (IOException e) {
                Log.i(TAG, "client failed: " + e.getMessage());
            }
        }
    }

    private void onMessage(Client client, JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        int type = data.getInt("messageType");
        JSONObject messageData = data.optJSONObject("messageData");
        if (messageData == null) {
            messageData = new JSONObject();
        }
        switch (type) {
            case 11: {
                String packageName = messageData.optString("packageName");
                String sdkVersion = messageData.optString("hudSdkVersion");
                Log.i(TAG, "auth from " + packageName + " " + messageData.optString("appVersion")
                        + ", hud sdk " + sdkVersion);
                if (packageName.isEmpty() || sdkVersion.isEmpty()) {
                    client.send(12, new JSONObject(), 1, AUTH_REFUSED_MSG);
                    break;
                }
                JSONObject reply = new JSONObject();
                put(reply, "serverType", SERVER_TYPE_NAVI);
                put(reply, "serverVersion", SERVER_VERSION);
                put(reply, "repMsg", AUTH_OK_MSG);
                client.send(12, reply, 0, "ok");
                synchronized (mAuthLock) {
                    client.authenticated = true;
                    mAuthLock.notifyAll();
                }
                break;
            }
            case 10:
                client.send(14, new JSONObject(), 0, "ok");
                break;
            default:
                Log.i(TAG, "ignored message type " + type);
                break;
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    private class Client extends Thread {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        volatile boolean authenticated = false;

        Client(Socket socket) throws IOException {
            super("NaviHudServer client " + socket.getPort());
            setDaemon(true);
            this.socket = socket;
            socket.setSoTimeout(HEART_CHECK_INTERVAL);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    int len = in.readInt();
                    if (len < 0 || len > MAX_MESSAGE_LEN) {
                        throw new IOException("bad message length " + len);
                    }
                    byte[] payload = new byte[len];
                    in.readFully(payload);
                    if (in.readByte() != '\r' || in.readByte() != '\n') {
                        throw new IOException("message without CRLF");
                    }
                    onMessage(this, new JSONObject(new String(payload, StandardCharsets.UTF_8)));
                }
            } catch (IOException | JSONException e) {
                if (!(e instanceof SocketException && socket.isClosed())) {
                    Log.i(TAG, "client " + socket.getPort() + " dropped: " + e);
                }
            } finally {
                close();
            }
        }

        synchronized void send(int messageType, JSONObject messageData, int errorCode, String errorMessage) {
            JSONObject data = new JSONObject();
            put(data, "messageType", messageType);
            put(data, "messageData", messageData);
            JSONObject error = new JSONObject();
            put(error, "errorCode", errorCode);
            put(error, "errorMessage", errorMessage);
            JSONObject json = new JSONObject();
            put(json, "data", data);
            put(json, "error", error);
            put(json, "msgId", mMsgId.incrementAndGet());
            put(json, "sendTime", System.currentTimeMillis());
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            byte[] frame = new byte[4 + bytes.length + 2];
            frame[0] = (byte) (bytes.length >>> 24);
            frame[1] = (byte) (bytes.length >>> 16);
            frame[2] = (byte) (bytes.length >>> 8);
            frame[3] = (byte) bytes.length;
            System.arraycopy(bytes, 0, frame, 4, bytes.length);
            frame[frame.length - 2] = '\r';
            frame[frame.length - 1] = '\n';
            try {
                out.write(frame);
                out.flush();
                Log.i(TAG, "sent " + messageType + " " + messageData);
            } catch (IOException e) {
                Log.i(TAG, "send " + messageType + " failed: " + e.getMessage());
                close();
            }
        }

        void close() {
            mClients.remove(this);
            authenticated = false;
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
