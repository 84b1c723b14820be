/*
 * Stand-in for ftp4j's FTPIllegalReplyException (ftp4j is not served by Maven Central): the
 * server's reply could not be read.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
    public FTPIllegalReplyException() {
    }
}
