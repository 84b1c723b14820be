/*
 * Stand-in for ftp4j's FTPClient (ftp4j is not served by Maven Central): the members the app
 * calls, handed on to Apache commons-net's FTPClient (binary, passive mode).
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {
    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private volatile boolean abortRequested = false;
    private volatile InputStream transfer;

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public void connect(String host, int port) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (ftp.isConnected())
            throw new IllegalStateException("Client already connected to " + host);
        ftp.setConnectTimeout(10000);
        ftp.connect(host, port);
        check(ftp.getReplyCode());
    }

    public void login(String user, String password) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        boolean ok = ftp.login(user, password);
        check(ftp.getReplyCode());
        if (!ok)
            throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        ftp.enterLocalPassiveMode();
    }

    public void changeDirectory(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        ftp.changeWorkingDirectory(path);
        check(ftp.getReplyCode());
    }

    public long fileSize(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        ftp.sendCommand("SIZE", path);
        check(ftp.getReplyCode());
        return Long.parseLong(ftp.getReplyString().substring(4).trim());
    }

    public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (!ftp.isConnected())
            throw new IllegalStateException("Client not connected");
        try {
            if (sendQuitCommand)
                ftp.logout();
        } finally {
            ftp.disconnect();
        }
    }

    /** Ends the transfer now: its data connection is closed and download ends as aborted. */
    public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException, FTPIllegalReplyException {
        abortRequested = true;
        InputStream in = transfer;
        if (in != null)
            in.close();
    }

    /**
     * Downloads the remote file into the local one, telling the listener of each block; an abort
     * ends it with FTPAbortedException after listener.aborted().
     */
    public void download(String remoteFileName, File localFile, FTPDataTransferListener listener)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException, FTPAbortedException {
        abortRequested = false;
        InputStream in = ftp.retrieveFileStream(remoteFileName);
        if (in == null)
            throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
        transfer = in;
        if (listener != null) listener.started();
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(localFile)) {
            for (int n; !abortRequested && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                if (listener != null) listener.transferred(n);
            }
        } catch (IOException e) {
            // A read failure is rethrown as the plain IOException, where ftp4j reports it as
            // FTPDataTransferException.
            if (!abortRequested) {
                if (listener != null) listener.failed();
                throw e;
            }
        } finally {
            transfer = null;
            in.close();
        }
        ftp.completePendingCommand();
        if (abortRequested) {
            if (listener != null) listener.aborted();
            throw new FTPAbortedException();
        }
        if (listener != null) listener.completed();
    }

    private static void check(int code) throws FTPException {
        if (FTPReply.isNegativeTransient(code) || FTPReply.isNegativePermanent(code))
            throw new FTPException(code, "FTP reply " + code);
    }
}
