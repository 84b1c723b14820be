/*
 * Stand-in for the VOD side of the broadcast servers: it records the broadcasts listed in
 * stubs/data/recordings.txt as .vod files (the records of MediaEncoder, one after another:
 * screen each 500 ms with a keyframe each 5 s, voice each 100 ms, chat as TEXT records of
 * message= lines in FONT markup, EUC-KR), serves them with Apache FtpServer on 127.0.0.1:FTP_PORT (the port the remote-config
 * defaults name) as vod/YYYY/MMDD/<file>, and tells the web back end which files a broadcast has.
 */
package stubs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Recordings {
    public static final int FTP_PORT = 18021;
    public static final String USER = "vod", PASSWORD = "vod1234";
    /** Download speed of the FTP user, in bytes a second, so that a download takes a moment. */
    static final int DOWNLOAD_RATE = 32 * 1024;
    public static final File HOME = new File(System.getProperty("stubs.ftp", "target/vod-ftp"));
    private static FtpServer server;

    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        for (String[] row : BackEnd.rows("recordings.txt")) {
            File file = file(row[1], row[2]);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                record(out, row[2], Integer.parseInt(row[3]), row.length > 4 ? row[4] : "");
            }
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(FTP_PORT);
        factory.addListener("default", listener.createListener());
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(HOME.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new TransferRatePermission(DOWNLOAD_RATE, 0)));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    /** Where a recording of that date (YYYY-MM-DD) lies: vod/YYYY/MMDD/file. */
    public static File file(String date, String name) {
        String day = date.replace("-", "");
        return new File(HOME, "vod/" + day.substring(0, 4) + "/" + day.substring(4, 8) + "/" + name);
    }

    /** The VOD info of a broadcast: its date and files, or no vodfile line when it has none. */
    static String info(String club) throws IOException {
        List<String> files = new ArrayList<>();
        String date = "";
        for (String[] row : BackEnd.rows("recordings.txt")) {
            if (row[0].equals(club)) {
                files.add(row[2]);
                date = row[1];
            }
        }
        if (files.isEmpty())
            return "room_code=" + club + "<br>vod_count=0<br>";
        return "room_code=" + club + "<br>date=" + date + "<br>vod_count=" + files.size() + "<br>vodfile=vod::"
                + String.join("|", files) + "|<br>";
    }

    /**
     * Writes the records of a broadcast that many tenths of a second long (a recorder stops
     * anywhere, not on a whole second), with its chat lines.
     */
    static void record(OutputStream out, String title, int tenths, String chat) throws IOException {
        MediaEncoder encoder = new MediaEncoder(title);
        String[] lines = chat.isEmpty() ? new String[0] : chat.split(";");
        for (int n = 0; n < tenths; n++) {
            for (String line : lines) {
                String[] part = line.split("\\|");
                if (Integer.parseInt(part[0]) * 10 == n)
                    out.write(MediaEncoder.record(MediaEncoder.TEXT, 0, 0, n * 100,
                            message(n / 10, part[1], part[2], part[3].equals("1")).getBytes("EUC-KR")));
            }
            if (n % 50 == 0)
                encoder.keyframe();
            if (n % 5 == 0)
                for (byte[] record : encoder.screen(n * 100))
                    out.write(record);
            out.write(encoder.voice(n));
        }
    }

    /** A chat line as the recorder keeps it: time, nick and message in FONT markup. */
    static String message(int second, String nick, String text, boolean bold) {
        return String.format("message=<FONT STYLE='COLOR:#808080;'>[%02d:%02d] </FONT><FONT STYLE='COLOR:#FFD700;'>%s</FONT>"
                + "<FONT STYLE='COLOR:#%s;%s'>%s</FONT>\r\n", second / 60, second % 60, nick,
                bold ? "FF0000" : "000000", bold ? "FONT-WEIGHT:BOLD" : "", text);
    }
}
