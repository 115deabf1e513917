// Stand-in for a place's recording box (a device), for tests; no video goes anywhere.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Plain stand-in for a place's recording box (a device; not rebuilt): a WebSocket on this machine
 * that answers each command of the streaming console ({cmd, data}) with {cmd, code, msg}. It pushes
 * no video anywhere; it keeps only whether it streams: a push (5) needs a push address, a resume
 * (7) a paused stream, a pause (6) a running one; the rest are taken as given.
 */
public class VboxStandIn {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private final ServerSocket socket;
    /** 0 idle, 1 paused, 2 streaming. */
    private volatile int streaming;

    public static VboxStandIn start() throws IOException {
        return new VboxStandIn();
    }

    private VboxStandIn() throws IOException {
        socket = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "vbox");
        t.setDaemon(true);
        t.start();
    }

    /** The box's address, as a place keeps it (centralControlAddress). */
    public String url() {
        return "ws://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/";
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "vbox-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            String key = null;
            BufferedReader head = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
            for (String line = head.readLine(); line != null && !line.isEmpty(); line = head.readLine()) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            // Without a key the socket is simply closed, with no HTTP error reply as the WebSocket
            // standard asks of a server that refuses the handshake.
            if (key == null) return;
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            while (true) {
                int b0 = in.read();
                if (b0 < 0) return;
                int b1 = in.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) len = in.readUnsignedShort();
                else if (len == 127) len = in.readLong();
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] data = new byte[(int) len];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                // The FIN bit is never read, so continuation frames (opcode 0) are dropped and a
                // fragmented message is not joined as a standard endpoint would; binary and pong
                // frames get no answer either.
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    send(out, 0x88, new byte[0]);
                    return;
                } else if (opcode == 9) {
                    send(out, 0x8a, data);
                } else if (opcode == 1) {
                    send(out, 0x81, answer(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception gone) {
            // The console closed its line.
        }
    }

    private String answer(String text) {
        JsonObject command = JsonParser.parseString(text).getAsJsonObject();
        int cmd = command.get("cmd").getAsInt();
        JsonObject data = command.has("data") && command.get("data").isJsonObject() ? command.getAsJsonObject("data") : new JsonObject();
        String refused = null;
        if (cmd == 5 || cmd == 13) {
            if (!data.has("push_stream_url") || data.get("push_stream_url").getAsString().isEmpty()) refused = "no push address";
            else if (cmd == 5) streaming = 2;
        } else if (cmd == 6) {
            if (streaming != 2) refused = "not streaming";
            else streaming = 1;
        } else if (cmd == 7) {
            if (streaming != 1) refused = "no paused stream";
            else streaming = 2;
        } else if (cmd == 8) {
            streaming = 0;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", cmd);
        reply.addProperty("code", refused == null ? 1 : 0);
        reply.addProperty("msg", refused == null ? "ok" : refused);
        return reply.toString();
    }

    private static synchronized void send(OutputStream out, int head, byte[] payload) throws IOException {
        out.write(head);
        // Only the 7-bit and 16-bit length forms are written; the standard's 64-bit form (127) for
        // payloads over 65535 bytes is not.
        if (payload.length < 126) {
            out.write(payload.length);
        } else {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xff);
        }
        out.write(payload);
        out.flush();
    }
}
