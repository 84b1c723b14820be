package com.gallaVik;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SafePacketReader {
	static final String TAG = "SafePacketReader";

	/**
	 * Returns null whenever readToBytes does, so callers must check before reading.
	 */
	public static DataInputStream readToDIS(InputStream is, int len) throws IOException {
		byte[] tmp = readToBytes(is, len);
		if (tmp != null) {
			return new DataInputStream(new ByteArrayInputStream(tmp));
		}
		return null;
	}

	/**
	 * Loops because read may return fewer bytes than asked. Returns null for a zero length, a null
	 * stream, or an end of stream before len bytes, and drops the partial bytes.
	 */
	public static byte[] readToBytes(InputStream is, int len) throws IOException {
		if (len == 0 || is == null)
			return null;
		
		byte[] tmp = new byte[len];
		int toRead = len;
		int didRead = 0;
		
		while (toRead != didRead) {
			int cnt = is.read(tmp, didRead, toRead-didRead);
			if (cnt == -1)
				return null;
			
			didRead += cnt;
		}
		return tmp;
	}
	
	public static void skipBytes(InputStream is, long cargoSize) throws IOException
	{
        int totalSkipedBytes = 0;
        
        while (totalSkipedBytes != cargoSize) {
        	long skipped = is.skip(cargoSize - totalSkipedBytes);
        	// skip gives 0 at the end of the stream; one read tells the end from a pause.
        	if (skipped == 0 && is.read() == -1)
        		throw new EOFException("stream closed before " + cargoSize + " bytes were skipped");
        	totalSkipedBytes += skipped == 0 ? 1 : skipped;
        }
	}
	
}
