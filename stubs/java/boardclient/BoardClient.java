package boardclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the board-connection client, which runs on the machine the boards are connected
 * to. It logs in to the boco server and sends the lines of a script file, TEA-encrypted the way
 * TeaInputStream decrypts them.
 * <p>
 * Usage: java -cp target/ebs.jar boardclient.BoardClient host port script [identification] [login]
 * <p>
 * Script lines: "pause milliseconds" sleeps, blank lines and lines starting with # are skipped,
 * any other line is sent as is. After the script the connection stays open until standard input
 * is closed.
 */
public class BoardClient {

    private static final int DELTA = 0x9E3779B9;
    private static final int CYCLES = 32;

    // must be the same key as in ebs.plugins.input.dgt.boco.tea.TeaInputStream
    private static final int[] KEY = {0x3A9C51E7, 0x0B64D28F, 0xC5171E4A, 0x7F2D8093};

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 3) {
            System.err.println(
                "usage: BoardClient <host> <port> <script> [identification] [login]");
            System.exit(2);
        }
        String host = args[0];
        int port = Integer.parseInt(args[1]);
        List<String> script = Files.readAllLines(Paths.get(args[2]));
        String identification = args.length > 3 ? args[3] : "standin";
        String login = args.length > 4 ? args[4] : "standin";

        try (Socket socket = new Socket(host, port)) {
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();

            waitFor(reader, "161");
            send(out, "162 ID " + identification);
            waitFor(reader, "163");
            send(out, "164 LOGIN " + login);
            waitFor(reader, "165");

            for (String line : script) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                if (trimmed.startsWith("pause ")) {
                    Thread.sleep(Long.parseLong(trimmed.substring(6).trim()));
                } else {
                    send(out, line);
                }
            }

            System.out.println("script done; close standard input to disconnect");
            InputStream stdin = System.in;
            while (stdin.read() != -1) {
                // wait for end of standard input
            }
        }
    }

    // reads server lines until one starts with prefix
    private static void waitFor(BufferedReader reader, String prefix) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            System.out.println("< " + line);
            if (line.startsWith(prefix)) {
                return;
            }
        }
        throw new IOException("connection closed while waiting for " + prefix);
    }

    // sends line plus '\n', padded with '\n' to whole 8-byte blocks, encrypted block by block
    private static void send(OutputStream out, String line) throws IOException {
        System.out.println("> " + line);
        byte[] bytes = (line + "\n").getBytes(); // the server reads with the default charset
        byte[] block = new byte[(bytes.length + 7) / 8 * 8];
        Arrays.fill(block, (byte) '\n');
        System.arraycopy(bytes, 0, block, 0, bytes.length);
        for (int i = 0; i < block.length; i += 8) {
            encryptBlock(block, i);
        }
        out.write(block);
        out.flush();
    }

    /** Enciphers the 8-byte block at off in place (big-endian words). */
    private static void encryptBlock(byte[] b, int off) {
        ByteBuffer block = ByteBuffer.wrap(b);
        int v0 = block.getInt(off);
        int v1 = block.getInt(off + 4);
        int sum = 0;
        for (int i = 0; i < CYCLES; i++) {
            sum += DELTA;
            v0 += ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
            v1 += ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
        }
        block.putInt(off, v0).putInt(off + 4, v1);
    }
}
