/*
 * Stand-in for ftp4j's FTPException (ftp4j is not served by Maven Central): an FTP reply
 * that reports a failure, with its code and text.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {
    private final int code;

    public FTPException(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return getClass().getName() + " [code=" + code + ", message= " + getMessage() + "]";
    }
}
