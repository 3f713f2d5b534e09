/*
 * Talks to one device over a single TCP connection on port 43000. Each public get or set method
 * builds a request frame with createBytes and hands it to an AsyncTask subclass. That task's
 * background step calls sendData, which writes the frame and parses the reply with processData,
 * and its onPostExecute passes the decoded value to a listener on the UI thread. The socket, its
 * streams and the IP address are static, so every instance shares one connection. setIPAddress and
 * then connectToMinxDevice must run before requests can succeed. A fair one-permit semaphore lets
 * only one write-and-read exchange happen at a time.
 */
package com.miretro.air.objects;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miretro.air.activities.MCModeChangeActivity;
import com.miretro.air.interfaces.MCIntegerResultListener;
import com.miretro.air.interfaces.MCPlaybackStateResultListener;
import com.miretro.air.interfaces.MCSourceResultListener;
import com.miretro.air.interfaces.MCStringPresetResultListener;
import com.miretro.air.interfaces.MCStringResultListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

public class MCCommunicationManager {
    static final String TAG = "MCCommunicationManager";
    public static boolean okToSend = true;

    /**
     * Static, so every instance connects to the same address; ConnectionTask reads it in the
     * background when it connects, so it must be set before connectToMinxDevice or
     * resumeLastConnection.
     */
    private static String minxIPAddress;
    // EQ settings per mode, sent to the device in two 5-byte halves
    private byte[][] eqDataConst = { {0x07,0x02,0x00,0x0A,0x12,0x08,0x02,0x00,0x0A,0x12},
            {0x07,0x02,0x35,0x0E,0x0F,0x08,0x02,0x59,0x0A,0x16},
            {0x07,0x02,0x32,0x0E,0x0E,0x08,0x02,0x49,0x0A,0x17},
            {0x07,0x00,0x3F,0x0A,0x15,0x08,0x00,0x60,0x0A,0x0F},
            {0x07,0x00,0x35,0x07,0x15,0x08,0x02,0x4D,0x0C,0x15},
            {0x07,0x00,0x40,0x07,0x0E,0x08,0x02,0x4D,0x0C,0x12},
            {0x07,0x04,0x19,0x07,0x12,0x08,0x00,0x56,0x07,0x17},
            {0x07,0x00,0x1C,0x07,0x0E,0x08,0x00,0x48,0x07,0x17},
            {0x07,0x00,0x4B,0x0D,0x15,0x08,0x02,0x68,0x07,0x16},
            {0x07,0x02,0x6A,0x07,0x0E,0x08,0x02,0x48,0x07,0x0F},
            {0x07,0x02,0x6A,0x07,0x16,0x08,0x02,0x48,0x07,0x15},
            {0x07,0x00,0x4B,0x0D,0x15,0x08,0x02,0x68,0x07,0x19}};

    /**
     * Null means no connection has been made, or disconnectFromMinxDevice has run;
     * resumeLastConnection reconnects only in that state.
     */
    private static Socket socket;
    /**
     * Assigned by ConnectionTask once the socket connects; sendData writes every request here and
     * treats null as not connected.
     */
    private static OutputStream out;
    private static InputStream in;


    private boolean socketInUse = false;



    /**
     * These values match the reply bytes 0, 1 and 2 that PlaybackAsyncTask decodes.
     */
    public static enum PLAYBACK_STATE {
        STOP_STATE(0), PLAY_STATE(1), BUFFERING_STATE(2);

        private int value;

        private PLAYBACK_STATE(int value) {
            this.value = value;
        }

        public int getValue() { return this.value; }
    }

    /**
     * setCurrentSource sends ordinal(), not getValue(); the two agree only because the values are
     * declared 0 to 6 in order, so reordering the constants changes the byte sent.
     */
    public static enum INPUT_SOURCE {
        INPUT_SOURCE_AIRPLAY(0), INPUT_SOURCE_IRADIO(1), INPUT_SOURCE_BLUETOOTH(2), INPUT_SOURCE_MP3(3), INPUT_SOURCE_ANALOGUE(4), INPUT_SOURCE_SPOTIFY(5), INPUT_SOURCE_UPNP(6);

        private int value;

        private INPUT_SOURCE(int value) {
            this.value = value;
        }

        public int getValue() { return this.value; }
    }

    /**
     * Does nothing if a socket already exists or no address was ever set; the context is captured
     * so the local "refreshPresets" broadcast can be sent from the callback on the UI thread.
     */
    public void resumeLastConnection(final Context context) {
        if (socket == null && minxIPAddress != null) {
            connectToMinxDevice(new MCIntegerResultListener() {
                public void didReturnIntegerResult(Integer result) {
                    Log.d("MCCommunication", "resumed network connection");
                    Intent intent = new Intent("refreshPresets");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                public void requestFailed() {
                    Log.d("MCCommunication", "failed to resume network connection");
                }
            });
        }
    }


    /**
     * Runs asynchronously; the listener gets 1 if the socket connected and 0 if it did not.
     */
    public void connectToMinxDevice(MCIntegerResultListener listener) {
        ConnectionTask connectionTask = ConnectionTask.newInstance(listener);
        connectionTask.execute(new Void[]{null});
    }

    /**
     * Returns false when there is no socket or a close throws; closes the output stream, then the
     * input stream, then the socket, and then clears the socket so a later resume can reconnect.
     */
    public boolean disconnectFromMinxDevice() {
        if (socket == null) {
            return false;
        }
        if (socket.isConnected()) {
            try {
                out.close();
                in.close();
                socket.close();
                System.out.print("Minx is disconnected\n");
            } catch (IOException e) {
                e.printStackTrace();
                return false;

            }
        }
        socket = null;
        return true;
    }

    /**
     * Static, so this affects all instances; it takes effect only at the next connect.
     */
    public void setIPAddress(String address) {
        minxIPAddress = address;
    }

    public String getIPAdress() { return minxIPAddress; }

    /**
     * Type 30 with no payload gives the frame [0, 1, 30]; the listener gets the first reply byte.
     */
    public void getAPDTimeout(MCIntegerResultListener listener) {
        byte[] bytesToSend = createBytes((byte) 30, null);
        IntegerAsyncTask integerTask = IntegerAsyncTask.newInstance(listener);
        integerTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * Only the low 8 bits go out: a timeout of 300 becomes 300 & 0xFF = 44, giving the frame [0,
     * 2, 29, 44]; there is no listener, so the reply is dropped.
     */
    public void setAPDTimeout(Integer timeout) {
        byte[] timeoutByte = {
                (byte)(timeout & 0xFF
        )};
        byte[] bytesToSend = createBytes((byte) 29, timeoutByte);
        IntegerAsyncTask integerTask = new IntegerAsyncTask();
        integerTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * The index goes out as the one-byte payload of type 10 and is handed back to the listener
     * with the reply, so callers can match replies to presets.
     */
    public void getPresetName(Integer presetIndex, MCStringPresetResultListener listener) {
        byte[] indexByte = {
                (byte)(presetIndex & 0xFF
        )};
        byte[] bytesToSend = createBytes((byte) 10, indexByte);
        StringAsyncTask stringAsyncTask = StringAsyncTask.newInstance(presetIndex, listener);
        stringAsyncTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * Payload is the index byte followed by the name in the platform default charset: index 3 and
     * "Jazz" give [3, 'J', 'a', 'z', 'z'] and the frame [0, 6, 11, 3, 'J', 'a', 'z', 'z'].
     */
    public void setPresetName(Integer presetIndex, String name) {
        byte[] indexByte = {
                (byte)(presetIndex & 0xFF
        )};
        byte[] nameBytes = new byte[name.getBytes().length + 1];
        System.arraycopy(indexByte, 0, nameBytes, 0, 1);
        System.arraycopy(name.getBytes(), 0, nameBytes, 1, name.getBytes().length);
        byte[] bytesToSend = createBytes((byte) 11, nameBytes);
        StringAsyncTask stringAsyncTask = new StringAsyncTask();
        stringAsyncTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Same request shape as getPresetName, with type 12.
     */
    public void getPresetArtworkUri(Integer presetIndex, MCStringPresetResultListener listener) {
        byte[] indexByte = {
                (byte)(presetIndex & 0xFF
        )};
        byte[] bytesToSend = createBytes((byte) 12, indexByte);
        StringAsyncTask stringAsyncTask = StringAsyncTask.newInstance(presetIndex, listener);
        stringAsyncTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * Same payload layout as setPresetName (index byte then text), sent as type 13.
     */
    public void setPresetArtworkUri(Integer presetIndex, String uri) {
        byte[] indexByte = {
                (byte)(presetIndex & 0xFF
        )};
        byte[] uriBytes = new byte[uri.getBytes().length + 1];
        System.arraycopy(indexByte, 0, uriBytes, 0, 1);
        System.arraycopy(uri.getBytes(), 0, uriBytes, 1, uri.getBytes().length);
        byte[] bytesToSend = createBytes((byte) 13, uriBytes);
        StringAsyncTask stringAsyncTask = new StringAsyncTask();
        stringAsyncTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Same request shape as getPresetName, with type 8.
     */
    public void getPresetUri(Integer presetIndex, MCStringPresetResultListener listener) {
        byte[] indexByte = {
                (byte)(presetIndex & 0xFF
        )};
        byte[] bytesToSend = createBytes((byte) 8, indexByte);
        StringAsyncTask stringAsyncTask = StringAsyncTask.newInstance(presetIndex, listener);
        stringAsyncTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * Same payload layout as setPresetName, sent as type 9.
     */
    public void setPresetUri(Integer presetIndex, String uri) {
        byte[] indexByte = {
                (byte)(presetIndex & 0xFF
        )};
        byte[] uriBytes = new byte[uri.getBytes().length + 1];
        System.arraycopy(indexByte, 0, uriBytes, 0, 1);
        System.arraycopy(uri.getBytes(), 0, uriBytes, 1, uri.getBytes().length);
        byte[] bytesToSend = createBytes((byte) 9, uriBytes);
        StringAsyncTask stringAsyncTask = new StringAsyncTask();
        stringAsyncTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Set by setCurrentPreset; the next IntegerAsyncTask that gets a non-null result asks the
     * status bar to refresh its source and clears the flag.
     */
    private static boolean changingSource = false;
    /**
     * Type 14 with no payload; the listener gets the first reply byte.
     */
    public void getCurrentPreset(MCIntegerResultListener listener) {
        byte[] bytesToSend = createBytes((byte) 14, null);
        IntegerAsyncTask integerTask = IntegerAsyncTask.newInstance(listener);
        integerTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * execute is called on the UI thread and onPostExecute is posted back to it later, so the flag
     * set after execute is already in place when that task's result arrives.
     */
    public void setCurrentPreset(Integer presetIndex) {
        byte[] indexByte = {
                (byte)(presetIndex & 0xFF
        )};
        byte[] bytesToSend = createBytes((byte) 15, indexByte);
        IntegerAsyncTask integerTask = new IntegerAsyncTask();
        integerTask.execute(new byte[][]{bytesToSend});
        changingSource = true;
    }

    /**
     * Type 24 with the index byte; no listener, so the reply is dropped.
     */
    public void saveCurrentStationToPreset(Integer presetIndex) {
        byte[] indexByte = {
                (byte)(presetIndex & 0xFF
        )};
        byte[] bytesToSend = createBytes((byte) 24, indexByte);
        IntegerAsyncTask integerTask = new IntegerAsyncTask();
        integerTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Type 3 with the low byte of the volume, e.g. 50 gives [0, 2, 3, 50].
     */
    public void setVolume(Integer volume) {
        byte[] volumeByte = {
                (byte)(volume & 0xFF
        )};
        byte[] bytesToSend = createBytes((byte) 3, volumeByte);
        IntegerAsyncTask integerTask = new IntegerAsyncTask();
        integerTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Type 6 with no payload; the listener gets the first reply byte.
     */
    public void getBass(MCIntegerResultListener listener) {
        byte[] bytesToSend = createBytes((byte) 6, null);
        IntegerAsyncTask integerTask = IntegerAsyncTask.newInstance(listener);
        integerTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * Type 7 with the low byte of the level.
     */
    public void setBass(Integer bassLevel) {
        byte[] bassByte = {
                (byte)(bassLevel & 0xFF
        )};
        byte[] bytesToSend = createBytes((byte) 7, bassByte);
        IntegerAsyncTask integerTask = new IntegerAsyncTask();
        integerTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Type 2 with no payload; the listener gets the first reply byte.
     */
    public void getVolume(MCIntegerResultListener listener) {
        byte[] bytesToSend = createBytes((byte) 2, null);
        IntegerAsyncTask integerTask = IntegerAsyncTask.newInstance(listener);
        integerTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * Type 27; PlaybackAsyncTask turns the first reply byte into a PLAYBACK_STATE.
     */
    public void getIsPlaying(MCPlaybackStateResultListener listener) {
        byte[] bytesToSend = createBytes((byte) 27, null);
        PlaybackAsyncTask playbackTask = PlaybackAsyncTask.newInstance(listener);
        playbackTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * Type 31 with the low byte of the index.
     */
    public void setModeIndex(Integer modeIndex) {
        byte[] modeByte = {
                (byte)(modeIndex & 0xFF
        )};
        byte[] bytesToSend = createBytes((byte) 31, modeByte);
        IntegerAsyncTask integerTask = new IntegerAsyncTask();
        integerTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Type 32 with no payload.
     */
    public void getModeIndex(MCIntegerResultListener listener) {
        byte[] bytesToSend = createBytes((byte) 32, null);
        IntegerAsyncTask integerTask = IntegerAsyncTask.newInstance(listener);
        integerTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * mode picks a row of eqDataConst, so it must be 0 to 11 or an ArrayIndexOutOfBoundsException
     * is thrown. For mode 0 the first frame is [0, 6, -34, 7, 2, 0, 10, 18]. With AsyncTask's
     * default serial executor, the first half is sent before the second.
     */
    public void setDspEqData(int mode) {
        byte[] eq = eqDataConst[mode];
        byte[] eqPartOne = new byte[5];
        byte[] eqPartTwo = new byte[5];

        System.arraycopy(eq, 0, eqPartOne, 0, 5);
        System.arraycopy(eq, 5, eqPartTwo, 0, 5);

        byte[] partOneBytes = createBytes((byte) -34, eqPartOne);
        IntegerAsyncTask partOneTask = new IntegerAsyncTask();
        partOneTask.execute(new byte[][]{partOneBytes});

        byte[] partTwoBytes = createBytes((byte) -34, eqPartTwo);
        IntegerAsyncTask partTwoTask = new IntegerAsyncTask();
        partTwoTask.execute(new byte[][]{partTwoBytes});
    }

    /**
     * Type 28 with a single byte from getMimeTypeFromString.
     */
    public void setMimeType(String mimeType) {
        byte[] typeByte = {(byte)(getMimeTypeFromString(mimeType) & 0xFF)};
        byte[] bytesToSend = createBytes((byte) 28, typeByte);
        IntegerAsyncTask integerTask = new IntegerAsyncTask();
        integerTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * Only PLAY_STATE sends type 26 with payload 1; STOP_STATE and BUFFERING_STATE both send type
     * 25 with payload 0.
     */
    public void setPlayback(PLAYBACK_STATE playback) {
        byte[] playbackByte = {
                0
        };
        playbackByte[0] = (byte)(playback == PLAYBACK_STATE.PLAY_STATE ? 1 : 0);
        byte[] bytesToSend = createBytes((byte)(playback == PLAYBACK_STATE.PLAY_STATE ? 26 : 25), playbackByte);
        IntegerAsyncTask integerTask = new IntegerAsyncTask();
        integerTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Type 17 with the source's ordinal as its byte.
     */
    public void setCurrentSource(INPUT_SOURCE source) {
        byte[] sourceByte = {
                (byte)(source.ordinal() & 0xFF
        )};
        byte[] bytesToSend = createBytes((byte) 17, sourceByte);
        IntegerAsyncTask integerTask = new IntegerAsyncTask();
        integerTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Type 16; SourceAsyncTask maps the first reply byte to an INPUT_SOURCE.
     */
    public void getCurrentSource(MCSourceResultListener listener) {
        byte[] bytesToSend = createBytes((byte) 16, null);
        SourceAsyncTask sourceTask = SourceAsyncTask.newInstance(listener);
        sourceTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Type 18 with no payload; the reply bytes are decoded as a string.
     */
    public void getCurrentStationUri(MCStringResultListener listener) {
        byte[] bytesToSend = createBytes((byte) 18, null);
        StringAsyncTask stringAsyncTask = StringAsyncTask.newInstance(listener);
        stringAsyncTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * The whole URI is the payload, with no index byte, sent as type 19; a null uri throws here.
     */
    public void setCurrentStationUri(String uri) {
        byte[] bytesToSend = createBytes((byte) 19, uri.getBytes());
        StringAsyncTask stringAsyncTask = new StringAsyncTask();
        stringAsyncTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Type 22 with no payload; the reply is decoded as a string.
     */
    public void getCurrentStationArtworkUri(MCStringResultListener listener) {
        byte[] bytesToSend = createBytes((byte) 22, null);
        StringAsyncTask stringAsyncTask = StringAsyncTask.newInstance(listener);
        stringAsyncTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * A null uri becomes an empty payload, giving [0, 1, 23], the same bytes as a request with no
     * payload.
     */
    public void setCurrentStationArtworkUri(String uri) {
        if (uri == null) {
            uri = "";
        }
        byte[] bytesToSend = createBytes((byte) 23, uri.getBytes());
        StringAsyncTask stringAsyncTask = new StringAsyncTask();
        stringAsyncTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Type 20 with no payload.
     */
    public void getCurrentStationName(MCStringResultListener listener) {
        byte[] bytesToSend = createBytes((byte) 20, null);
        StringAsyncTask stringAsyncTask = StringAsyncTask.newInstance(listener);
        stringAsyncTask.execute(new byte[][] {bytesToSend});
    }

    /**
     * Type 21 with the name bytes as the payload; a null name throws here.
     */
    public void setCurrentStationName(String name) {
        byte[] bytesToSend = createBytes((byte) 21, name.getBytes());
        StringAsyncTask stringAsyncTask = new StringAsyncTask();
        stringAsyncTask.execute(new byte[][]{bytesToSend});
    }

    /**
     * Byte codes the device uses for stream formats; setMimeType sends one of them as the type 28
     * payload.
     */
    private static final int MIME_MP3                               = 49;
    private static final int MIME_ASF                               = 60;
    private static final int MIME_ASX                               = 61;
    private static final int MIME_M3U                               = 50;
    private static final int MIME_PLS                               = 51;
    private static final int MIME_WAX                               = 79;
    private static final int MIME_WMA                               = 62;
    private static final int MIME_WAV                               = 52;
    private static final int MIME_MP4                               = 84;
    private static final int MIME_AAC                               = 83;
    private static final int MIME_WVX                               = 65;
    private static final int MIME_WMV                               = 64;
    private static final int MIME_WMZ                               = 68;
    private static final int MIME_WMD                               = 69;
    private static final int MIME_WM                                = 66;
    private static final int MIME_UNRECOGNIZED                      = 80;
    // Every type is reported to the device as unrecognized
    private int getMimeTypeFromString(String type) {
        if (!type.contentEquals("audio/x-scpls") && !type.contentEquals("audio/x-mpegurl")
                && !type.contentEquals("audio/mpegurl") && !type.contentEquals("video/x-ms-asf")
                && !type.contentEquals("audio/x-wav") && !type.contentEquals("video/mp4") && !type.contentEquals("audio/mpeg3")
                && !type.contentEquals("audio/x-mpeg-3") && !type.contentEquals("video/mpeg3")
                && !type.contentEquals("audio/x-ms-wma") && !type.contentEquals("audio/x-ms-wax")
                && !type.contentEquals("audio/x-ms-wvx") && !type.contentEquals("audio/x-ms-wm")
                && !type.contentEquals("video/x-ms-wmv") && !type.contentEquals("application/x-ms-wmz")
                && !type.contentEquals("application/x-ms-wmd") && !type.contentEquals("video/mpeg3")
                && !type.contentEquals("MP3")) {
            type.contentEquals("AAC");
        }

        return MIME_UNRECOGNIZED;
    }

    /**
     * Blocks on the network, so it must run off the UI thread, as each AsyncTask here calls it
     * from doInBackground. It returns null when not connected or when writing or reading throws,
     * and otherwise returns whatever processData gives.
     */
    public static byte[] sendData(byte[] bytesToSend) {
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] data = null;
        try {
            // Before any connection succeeds there is no stream, and the request fails.
            if (out == null) throw new IOException("not connected");
            out.write(bytesToSend);
            Thread.sleep(50);
            // Blocks until the device answers or the stream ends.
            data = processData(in);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Also released after a caught I/O error, so one failed request does not stall later ones.
        semaphore.release();
        return data;
    }

    // Frame layout: [0, length, messageType, payload...]
    private byte[] createBytes(byte messageType, byte[] payload) {
        byte[] messageBytes;
        if (payload != null) {
            messageBytes = new byte[payload.length + 1];
            messageBytes[0] = messageType;
            System.arraycopy(payload, 0, messageBytes, 1, payload.length);
            byte[] bytesToSend = new byte[messageBytes.length + 2];
            bytesToSend[1] = (byte)messageBytes.length;
            bytesToSend[0] = 0;
            System.arraycopy(messageBytes, 0, bytesToSend, 2, messageBytes.length);
            return bytesToSend;
        } else {
            byte[] bytesToSend = new byte[3];
            bytesToSend[0] = 0;
            bytesToSend[1] = 1;
            bytesToSend[2] = messageType;
            return bytesToSend;
        }
    }

    /**
     * Static with one fair permit, so all tasks from all instances queue for the shared streams in
     * arrival order.
     */
    static Semaphore semaphore = new Semaphore(1, true);
    /**
     * The two status bytes that processData returns when a reply has no payload; StringAsyncTask
     * compares against them to treat such a reply as failure.
     */
    private static final byte[] NO_PAYLOAD = {-1, 1};
    /**
     * Each reply is a big-endian two-byte length, then two status bytes, then payload; the length
     * counts the status bytes plus the payload. A first status byte other than -1 logs and returns
     * null. The status pair [-1, 1] ends the loop with a result, and any other pair starting with
     * -1 makes it read the next header. The end of the stream returns null.
     */
    private static byte[] processData(InputStream in) throws IOException {
        boolean finished = false;
        byte[] returnBytes = null;
        while(!finished) {
            final byte[] twoBytes = new byte[2];
            if (in.read(twoBytes) != -1) {
                // Big-endian: the bytes [0x01, 0x02] give 258.
                Integer length = (twoBytes[0] & 0xFF) << 8 | (twoBytes[1] & 0xFF);
                byte[] messageTypeBytes = new byte[2];
                in.read(messageTypeBytes);
                if (messageTypeBytes[0] == -1) {
                    if (messageTypeBytes[1] == 1) {
                        // A length of 2 means status only, so the status bytes themselves are
                        // returned and an integer task then sees -1.
                        if (length == 2) {
                            returnBytes = messageTypeBytes;
                        } else {
                            // return other data
                            if (length > 1) {
                                // Header [0, 5] with status [-1, 1] allocates and reads 5 - 2 = 3
                                // payload bytes.
                                returnBytes = new byte[length - 2];
                            } else {
                                returnBytes = new byte[0];
                            }
                            in.read(returnBytes);
                            // Any bytes still waiting are read and discarded so they are not taken
                            // as the start of the next reply.
                            int moreToRead = in.available();
                            if (moreToRead != 0) {
                                byte[] moreBytes = new byte[moreToRead];
                                in.read(moreBytes);
                                System.out.print("Possible more data vailable!\n");
                            }
                        }
                        finished = true;
                    }
                } else {
                    // error
                    Log.d("MCCommunicationManager", "Minx device didn't return a valid network response");
                    finished = true;
                }
            } else {
                finished = true;
            }
        }
        return returnBytes;
    }

    /**
     * Passes the first reply byte as a signed value: 200 on the wire arrives as -56, and a
     * status-only reply gives -1. Tasks built with the plain constructor have no listener, so
     * their result goes nowhere.
     */
    static class IntegerAsyncTask extends AsyncTask<byte[], Void, Integer> {
        MCIntegerResultListener listener;

        public static IntegerAsyncTask newInstance(MCIntegerResultListener listener) {
            IntegerAsyncTask integerAsyncTask = new IntegerAsyncTask();
            integerAsyncTask.listener = listener;
            return integerAsyncTask;
        }

        @Override
        protected Integer doInBackground(byte[]... bytes) {
            Integer integerResult = null;
            byte[] result = sendData(bytes[0]);
            if (result != null) {
                integerResult = Integer.valueOf(result[0]);
            }
            return integerResult;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (integer != null) {

                // Runs on any integer task that succeeds while the flag is set, not only the one
                // that setCurrentPreset started.
                if (MCCommunicationManager.changingSource) {
                    MCModeChangeActivity.MCStatusBar.getSharedStatusBar().getCurrentSource();
                    MCCommunicationManager.changingSource = false;
                }

                if (listener != null) {
                    listener.didReturnIntegerResult(integer);
                }
            } else {
                if (listener != null) {
                    listener.requestFailed();
                }
            }
        }
    }

    /**
     * A missing or empty reply counts as failure, and so does a reply with no payload, which
     * processData returns as the two status bytes. The reply is decoded with the platform default
     * charset, the same one the set methods encode with. Each factory sets only one of the two
     * listeners, and the preset listener also gets the index the task was made with.
     */
    static class StringAsyncTask extends AsyncTask<byte[], Void, String> {
        Integer preset;
        MCStringResultListener listener;
        MCStringPresetResultListener presetListener;

        public static StringAsyncTask newInstance(Integer preset, MCStringPresetResultListener mcStringPresetResultListener) {
            StringAsyncTask stringAsyncTask = new StringAsyncTask();
            stringAsyncTask.preset = preset;
            stringAsyncTask.presetListener = mcStringPresetResultListener;
            return stringAsyncTask;
        }

        public static StringAsyncTask newInstance(MCStringResultListener listener) {
            StringAsyncTask stringAsyncTask = new StringAsyncTask();
            stringAsyncTask.listener = listener;
            return stringAsyncTask;
        }

        @Override
        protected String doInBackground(byte[]... bytes) {
            String stringResult = null;
            byte[] result = sendData(bytes[0]);
            if (result != null && result.length > 0 && !Arrays.equals(result, NO_PAYLOAD)) {
                stringResult = new String(result);
            }
            return stringResult;
        }

        @Override
        protected void onPostExecute(String string) {
            if (string != null) {
                if (listener != null) {
                    listener.didReturnStringResult(string);
                }
                if (presetListener != null) {
                    presetListener.didReturnStringResultForPreset(preset, string);
                }
            } else {
                if (listener != null) {
                    listener.requestFailed();
                }
                if (presetListener != null) {
                    presetListener.requestFailed();
                }
            }
        }
    }

    /**
     * When sendData returns null, the state is STOP_STATE, not a failure. A first byte outside 0
     * to 2, including the -1 of a status-only reply, leaves null and the listener gets
     * requestFailed.
     */
    static class PlaybackAsyncTask extends AsyncTask<byte[], Void, PLAYBACK_STATE> {
        MCPlaybackStateResultListener listener;

        public static PlaybackAsyncTask newInstance(MCPlaybackStateResultListener listener) {
            PlaybackAsyncTask playbackAsyncTask = new PlaybackAsyncTask();
            playbackAsyncTask.listener = listener;
            return playbackAsyncTask;
        }

        @Override
        protected PLAYBACK_STATE doInBackground(byte[]... bytes) {
            PLAYBACK_STATE playbackState = null;
            byte[] result = sendData(bytes[0]);
            if (result != null) {
                if (result[0] == 0) {
                    playbackState = PLAYBACK_STATE.STOP_STATE;
                } else if (result[0] == 1) {
                    playbackState = PLAYBACK_STATE.PLAY_STATE;
                } else if (result[0] == 2) {
                    playbackState = PLAYBACK_STATE.BUFFERING_STATE;
                }
            } else {
                playbackState = PLAYBACK_STATE.STOP_STATE;
            }
            return playbackState;
        }

        @Override
        protected void onPostExecute(PLAYBACK_STATE state) {
            if (state != null) {
                if (listener != null) {
                    listener.didReturnPlaybackStateResult(state);
                }
            } else {
                if (listener != null) {
                    listener.requestFailed();
                }
            }
        }
    }

    /**
     * Bytes 0 to 6 map to constants in declaration order. Any other byte, or no reply, leaves null
     * and the listener gets requestFailed.
     */
    static class SourceAsyncTask extends AsyncTask<byte[], Void, INPUT_SOURCE> {
        MCSourceResultListener listener;

        public static SourceAsyncTask newInstance(MCSourceResultListener listener) {
            SourceAsyncTask sourceAsyncTask = new SourceAsyncTask();
            sourceAsyncTask.listener = listener;
            return sourceAsyncTask;
        }

        @Override
        protected INPUT_SOURCE doInBackground(byte[]... bytes) {
            INPUT_SOURCE inputSourceResult = null;
            byte[] result = sendData(bytes[0]);
            if (result != null) {
                if (result[0] == 0) {
                    inputSourceResult = INPUT_SOURCE.INPUT_SOURCE_AIRPLAY;
                } else if (result[0] == 1) {
                    inputSourceResult = INPUT_SOURCE.INPUT_SOURCE_IRADIO;
                } else if (result[0] == 2) {
                    inputSourceResult = INPUT_SOURCE.INPUT_SOURCE_BLUETOOTH;
                } else if (result[0] == 3) {
                    inputSourceResult = INPUT_SOURCE.INPUT_SOURCE_MP3;
                } else if (result[0] == 4) {
                    inputSourceResult = INPUT_SOURCE.INPUT_SOURCE_ANALOGUE;
                } else if (result[0] == 5) {
                    inputSourceResult = INPUT_SOURCE.INPUT_SOURCE_SPOTIFY;
                } else if (result[0] == 6) {
                    inputSourceResult = INPUT_SOURCE.INPUT_SOURCE_UPNP;
                }
            }
            return inputSourceResult;
        }

        @Override
        protected void onPostExecute(INPUT_SOURCE source) {
            if (source != null) {
                if (listener != null) {
                    listener.didReturnSourceResult(source);
                }
            } else {
                if (listener != null) {
                    listener.requestFailed();
                }
            }
        }
    }

    /**
     * Both outcomes go to didReturnIntegerResult, 1 for connected and 0 for a failed connect;
     * requestFailed is never called from here.
     */
    static class ConnectionTask extends AsyncTask<Void, Integer, Integer> {
        MCIntegerResultListener listener;

        public static ConnectionTask newInstance(MCIntegerResultListener listener) {
            ConnectionTask connectionTask = new ConnectionTask();
            connectionTask.listener = listener;
            return connectionTask;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int connectedInt = 0;
            try {
                // The constructor blocks until it connects or throws; if it throws, the static
                // socket keeps its earlier value.
                socket = new Socket(minxIPAddress, 43000);
                if (socket.isConnected()) {
                    connectedInt = 1;
                    System.out.print("Minx is connected\n");
                    // Stored in the static fields that sendData reads, shared by every later
                    // request.
                    out = socket.getOutputStream();
                    in = socket.getInputStream();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return connectedInt;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (listener != null) {
                listener.didReturnIntegerResult(integer);
            }
        }
    }
}
