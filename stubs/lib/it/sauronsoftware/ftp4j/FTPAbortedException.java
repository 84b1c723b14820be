/*
 * Stand-in for ftp4j's FTPAbortedException (ftp4j is not served by Maven Central): a data
 * transfer ended by abortCurrentDataTransfer. Like ftp4j's, it carries no message.
 */
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {
    public FTPAbortedException() {
    }
}
