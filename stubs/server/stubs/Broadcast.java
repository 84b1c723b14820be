/*
 * Stand-in for the broadcast servers, on this machine's loopback: LoginD (finds the room and
 * names the chat server), ChatD (login, room entry, media address, chat relay and history,
 * heartbeats, notices, logout) and the media server (screen and voice records of MediaEncoder,
 * each after a 4-byte length). It speaks the packet layouts of the client's com.solvonix
 * classes: a packet is a little-endian header (short type, short body count, int total length,
 * int handle, int body type, int client and server sequence, then 64-byte session key, id and,
 * from the server, nick: 216 bytes) and a body. Rooms come from stubs/data/rooms.txt, the first
 * chat history from stubs/data/chat-history.txt.
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Broadcast {
    public static final int LOGIND_PORT = 18100, CHATD_PORT = 18101, MEDIA_PORT = 18102;
    static final String HOST = "127.0.0.1";
    static final Charset EUC_KR = Charset.forName("EUC-KR");
    static final int HEADER = 216, ROOM_INFO = 316, USER_INFO = 176, CHAT = 808;

    /** The ids whose logout packet arrived, in order. */
    public static final List<String> logouts = Collections.synchronizedList(new ArrayList<>());
    /** The body type ChatD answers a room entry with; a run may set another one. */
    public static volatile int roomEntryReply = 10001;
    /** The messages clients sent, as "club: id: text". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, String[]> rooms = new HashMap<>();
    private static final Map<String, List<byte[]>> history = new HashMap<>();
    private static final List<Client> clients = Collections.synchronizedList(new ArrayList<>());
    private static final List<Socket> media = Collections.synchronizedList(new ArrayList<>());
    private static boolean started;

    public static synchronized void start() throws IOException {
        if (started)
            return;
        for (String[] room : BackEnd.rows("rooms.txt"))
            rooms.put(room[0], room);
        for (String[] line : BackEnd.rows("chat-history.txt"))
            history(line[0]).add(chat(roomNumber(line[0]), Integer.parseInt(line[1]), line[2], line[3], line[4]));
        listen(LOGIND_PORT, Broadcast::loginD);
        listen(CHATD_PORT, socket -> new Client(socket).run());
        listen(MEDIA_PORT, Broadcast::media);
        started = true;
    }

    private static void listen(int port, Consumer<Socket> handler) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(HOST));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> handler.accept(socket));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** The chat records of a room, the first ones from the data file, then what was sent. */
    public static synchronized List<byte[]> history(String club) {
        return history.computeIfAbsent(club, c -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The history log that the web back end serves: the room's 808-byte chat records. */
    public static byte[] historyLog(String club) {
        List<byte[]> records = history(club);
        synchronized (records) {
            ByteBuffer log = ByteBuffer.allocate(records.size() * CHAT);
            records.forEach(log::put);
            return log.array();
        }
    }

    /** Sends a notice of this body type to everyone in the room; 21011/21012 name a user ("" = all). */
    public static void notice(String club, int bodyType, String userId) {
        byte[] body;
        if (bodyType == 21011 || bodyType == 21012) {
            body = ByteBuffer.allocate(136).order(ByteOrder.LITTLE_ENDIAN).putInt(roomNumber(club))
                    .put(text(userId, 64)).put(text(userId, 64)).array();
        } else if (bodyType == 20202) {
            body = mediaAddress();
        } else {
            body = new byte[4];
        }
        for (Client client : clients.toArray(new Client[0]))
            if (client.entered && club.equals(client.club))
                client.send(bodyType, body);
    }

    /** Closes every chat and media connection, as a server that went down would. */
    public static void dropAll() {
        for (Client client : clients.toArray(new Client[0]))
            close(client.socket);
        for (Socket socket : media.toArray(new Socket[0]))
            close(socket);
    }

    /** Media connections now open. */
    public static int mediaOpen() {
        return media.size();
    }

    /** Clients now in the room, with the media address they asked for. */
    public static int inRoom(String club) {
        int count = 0;
        for (Client client : clients.toArray(new Client[0]))
            if (client.entered && club.equals(client.club))
                count++;
        return count;
    }

    static int roomNumber(String club) {
        String[] room = rooms.get(club);
        return room == null ? 0 : Integer.parseInt(room[1]);
    }

    /** LoginD: one request (initial request of LoginRequest), one answer, then it hangs up. */
    private static void loginD(Socket socket) {
        try (Socket s = socket) {
            ByteBuffer request = read(new DataInputStream(s.getInputStream()));
            String userId = string(request, 88, 64);
            int password = request.getInt(HEADER + 8);
            String club = string(request, HEADER + 144, 32);
            String[] room = rooms.get(club);
            ByteBuffer body;
            int type;
            if (room == null || (!room[3].isEmpty() && !room[3].equals(String.valueOf(password)))) {
                type = 20054;
                body = ByteBuffer.allocate(4 + 128).order(ByteOrder.LITTLE_ENDIAN).putInt(0)
                        .put(text(room == null ? "방송중인 방이 아닙니다." : "방 비밀번호가 맞지 않습니다.", 128));
            } else {
                type = 90030;
                body = ByteBuffer.allocate(20 + USER_INFO + ROOM_INFO).order(ByteOrder.LITTLE_ENDIAN);
                body.putInt(CHATD_PORT).put(text(HOST, 16));
                body.put(userInfo(userId)).put(roomInfo(room));
            }
            OutputStream out = s.getOutputStream();
            out.write(packet(type, userId, body.array()));
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static byte[] userInfo(String userId) {
        return ByteBuffer.allocate(USER_INFO).put(16, text(userId, 64)).put(80, text(userId, 64)).array();
    }

    private static byte[] roomInfo(String[] room) {
        ByteBuffer info = ByteBuffer.allocate(ROOM_INFO).order(ByteOrder.LITTLE_ENDIAN);
        info.putInt(0, Integer.parseInt(room[1])).put(16, text(room[2], 32));
        info.put(309, (byte) (room[5].equals("1") ? 1 : 0)).put(310, (byte) (room[4].equals("1") ? 1 : 0));
        return info.array();
    }

    private static byte[] mediaAddress() {
        return ByteBuffer.allocate(180).order(ByteOrder.LITTLE_ENDIAN).put(160, text(HOST, 16)).putInt(176, MEDIA_PORT).array();
    }

    /** One ChatD connection. */
    static class Client {
        final Socket socket;
        String userId = "";
        String club;
        volatile boolean entered;

        Client(Socket socket) {
            this.socket = socket;
        }

        void run() {
            clients.add(this);
            Thread heartbeat = new Thread(() -> {
                while (!socket.isClosed()) {
                    sleep(5000);
                    if (entered)
                        send(91001, new byte[12]);
                }
            });
            heartbeat.setDaemon(true);
            heartbeat.start();
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    ByteBuffer p = read(in);
                    switch (p.getInt(12)) {
                        case 20001: // login
                            userId = string(p, HEADER + 16, 64);
                            send(90001, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(90001).array());
                            break;
                        case 10001: { // room entry
                            int number = p.getInt(HEADER + USER_INFO);
                            for (String[] room : rooms.values())
                                if (Integer.parseInt(room[1]) == number)
                                    club = room[0];
                            if (club == null) {
                                send(20054, ByteBuffer.allocate(132).put(4, text("방송중인 방이 아닙니다.", 128)).array());
                            } else {
                                send(roomEntryReply, roomInfo(rooms.get(club)));
                            }
                            break;
                        }
                        case 20201: // media address
                            send(20202, mediaAddress());
                            entered = true;
                            break;
                        case 20008: { // chat: kept in the room's history and relayed to the room
                            byte[] record = new byte[CHAT];
                            p.get(HEADER, record);
                            received.add(club + ": " + userId + ": " + string(ByteBuffer.wrap(record), 288, 512));
                            history(club).add(record);
                            for (Client other : clients.toArray(new Client[0]))
                                if (club != null && club.equals(other.club))
                                    other.send(20008, record);
                            break;
                        }
                        case 20002: // logout
                            logouts.add(userId);
                            close(socket);
                            break;
                        default: // 91001: the answer to a heartbeat
                            break;
                    }
                }
            } catch (IOException e) {
                // closed
            } finally {
                clients.remove(this);
                close(socket);
            }
        }

        synchronized void send(int bodyType, byte[] body) {
            try {
                socket.getOutputStream().write(packet(bodyType, userId, body));
            } catch (IOException e) {
                close(socket);
            }
        }
    }

    /** Media server: keyframe, then each 100 ms a voice record and each 500 ms a screen patch. */
    private static void media(Socket socket) {
        media.add(socket);
        Thread drain = new Thread(() -> {
            try {
                while (socket.getInputStream().read() >= 0) {
                    // heartbeat bytes
                }
            } catch (IOException e) {
                // closed
            }
            close(socket);
        });
        drain.setDaemon(true);
        drain.start();
        try {
            MediaEncoder encoder = new MediaEncoder("LIVE");
            OutputStream out = socket.getOutputStream();
            long start = System.currentTimeMillis();
            for (int n = 0; !socket.isClosed(); n++) {
                if (n % 5 == 0)
                    for (byte[] record : encoder.screen(n * 100))
                        out.write(prefixed(record));
                out.write(prefixed(encoder.voice(n)));
                out.flush();
                sleep(start + (n + 1) * 100L - System.currentTimeMillis());
            }
        } catch (IOException e) {
            // closed
        } finally {
            media.remove(socket);
            close(socket);
        }
    }

    private static byte[] prefixed(byte[] record) {
        return ByteBuffer.allocate(4 + record.length).order(ByteOrder.LITTLE_ENDIAN).putInt(record.length).put(record).array();
    }

    /** A chat record as ChatPacket reads it and SendMessage writes it. */
    static byte[] chat(int roomNumber, int time, String id, String nick, String message) {
        ByteBuffer record = ByteBuffer.allocate(CHAT).order(ByteOrder.LITTLE_ENDIAN);
        record.putInt(0, roomNumber).putInt(4, message.length()).putInt(12, -1).putShort(18, (short) 10);
        record.put(32, text(id, 64)).put(96, text(nick, 64)).put(288, text(message, 512)).putInt(800, time);
        return record.array();
    }

    /** A server packet: the 216-byte header and the body. */
    static byte[] packet(int bodyType, String userId, byte[] body) {
        ByteBuffer p = ByteBuffer.allocate(HEADER + body.length).order(ByteOrder.LITTLE_ENDIAN);
        p.putShort((short) 1000).putShort((short) body.length).putInt(HEADER + body.length).putInt(0).putInt(bodyType)
                .putInt(0).putInt(0).put(new byte[64]).put(text(userId, 64)).put(text(userId, 64)).put(body);
        return p.array();
    }

    /** A client packet, whole: its total length is at offset 4. */
    static ByteBuffer read(DataInputStream in) throws IOException {
        byte[] head = new byte[8];
        in.readFully(head);
        int total = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
        byte[] packet = new byte[Math.max(total, 8)];
        System.arraycopy(head, 0, packet, 0, 8);
        in.readFully(packet, 8, packet.length - 8);
        return ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] text(String value, int width) {
        byte[] field = new byte[width];
        byte[] bytes = value.getBytes(EUC_KR);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, width));
        return field;
    }

    static String string(ByteBuffer buffer, int offset, int width) {
        byte[] field = new byte[width];
        buffer.get(offset, field);
        int end = 0;
        while (end < width && field[end] != 0)
            end++;
        return new String(field, 0, end, EUC_KR);
    }

    static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    static void sleep(long millis) {
        try {
            if (millis > 0)
                Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
