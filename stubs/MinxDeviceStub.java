package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Stand-in for the Minx speaker: a small TCP server on 127.0.0.1 (port 43000 unless given) that
 * speaks the app's frame protocol and keeps the device's state in memory. It is not the device:
 * nothing plays. Requests are [0, length, type, payload...]; each gets one reply
 * [length high, length low, 0xFF, 0x01, payload...], the length counting the two status bytes.
 * Start it alone with: java stubs/MinxDeviceStub.java [port]
 */
public class MinxDeviceStub {

    public static final int IRADIO = 1;

    public int volume = 10;
    public int bass = 5;
    public int source = 0;
    public int currentPreset = 0;
    public int playback = 0;
    public int apdTimeout = 8;
    public int modeIndex = 0;
    public int mimeType = 0;
    public String stationUri = "";
    public String stationName = "";
    public String stationArtwork = "";
    public final String[] presetUris = new String[10];
    public final String[] presetNames = new String[10];
    public final String[] presetArtworks = new String[10];
    /** The last two EQ halves received, in order. */
    public final byte[][] eqData = new byte[2][];
    private int eqHalves = 0;
    /** How many requests of each message type arrived. */
    public final int[] requests = new int[256];

    private final ServerSocket server;

    public MinxDeviceStub(int port) throws IOException {
        for (int i = 0; i < 10; i++) {
            presetUris[i] = "";
            presetNames[i] = "Preset " + (i + 1);
            presetArtworks[i] = "";
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "minx-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 43000;
        new MinxDeviceStub(port);
        System.out.println("Minx device stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "minx-stub-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int zero = in.read();
                if (zero < 0) {
                    return;
                }
                byte[] message = new byte[in.readUnsignedByte()];
                in.readFully(message);
                byte[] reply = handle(message[0] & 0xFF, Arrays.copyOfRange(message, 1, message.length));
                byte[] frame = new byte[reply.length + 4];
                frame[0] = (byte) ((reply.length + 2) >> 8);
                frame[1] = (byte) (reply.length + 2);
                frame[2] = (byte) 0xFF;
                frame[3] = 1;
                System.arraycopy(reply, 0, frame, 4, reply.length);
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private static byte[] integer(int value) {
        return new byte[]{(byte) value};
    }

    private static byte[] string(String value) {
        return value.getBytes(Charset.defaultCharset());
    }

    private static String text(byte[] payload, int from) {
        return new String(payload, from, payload.length - from, Charset.defaultCharset());
    }

    /** Applies one request to the state and returns the reply's payload. */
    synchronized byte[] handle(int type, byte[] p) {
        byte[] none = new byte[0];
        requests[type]++;
        switch (type) {
            case 2: return integer(volume);
            case 3: volume = p[0]; return none;
            case 6: return integer(bass);
            case 7: bass = p[0]; return none;
            case 8: return string(presetUris[p[0]]);
            case 9: presetUris[p[0]] = text(p, 1); return none;
            case 10: return string(presetNames[p[0]]);
            case 11: presetNames[p[0]] = text(p, 1); return none;
            case 12: return string(presetArtworks[p[0]]);
            case 13: presetArtworks[p[0]] = text(p, 1); return none;
            case 14: return integer(currentPreset);
            case 15:
                currentPreset = p[0];
                stationUri = presetUris[currentPreset];
                stationName = presetNames[currentPreset];
                stationArtwork = presetArtworks[currentPreset];
                source = IRADIO;
                return none;
            case 16: return integer(source);
            case 17: source = p[0]; return none;
            case 18: return string(stationUri);
            case 19: stationUri = text(p, 0); return none;
            case 20: return string(stationName);
            case 21: stationName = text(p, 0); return none;
            case 22: return string(stationArtwork);
            case 23: stationArtwork = text(p, 0); return none;
            case 24:
                presetUris[p[0]] = stationUri;
                presetNames[p[0]] = stationName;
                presetArtworks[p[0]] = stationArtwork;
                return none;
            case 25: playback = 0; return none;
            case 26: playback = 1; return none;
            case 27: return integer(playback);
            case 28: mimeType = p[0] & 0xFF; return none;
            case 29: apdTimeout = p[0] & 0xFF; return none;
            case 30: return integer(apdTimeout);
            case 31: modeIndex = p[0]; return none;
            case 32: return integer(modeIndex);
            case 0xDE: eqData[eqHalves++ % 2] = p; return none;
            default: return none;
        }
    }
}
