package com.gallaVik;

import com.utility.SB_DLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 분할된 Split Data를 Merge 하기 위한 Helper 클래스.
 *
 */
public class ScreenMergeHelper {

	public ScreenMergeHelper() {
		
	}
	
	byte[] mergedBuffer;
	int offsetMerged;
	int indexMerged;
	final String TAG = "ScreenMergeHelper";
	
	/**
	 * Each part starts with five little-endian ints: merged format, an unused field, total size,
	 * part size and part index. The payload follows. Parts must come in index order, and index 0
	 * always starts a new merge.
	 */
	public ScreenDecoder.ScreenData merge(MediaHeader pmh, byte[] bodyBuffer) {

		ByteBuffer bb = ByteBuffer.wrap(bodyBuffer);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
	    int mergedDataFormat = bb.getInt();
	    bb.getInt(); // unused field
	    int totalSize = bb.getInt();
	    int splitDataSize =  bb.getInt();
	    int index = bb.getInt();

		 // Step1: initialize buffer for the merged split data
	     if (index ==0) {
	    	 try {
	    		 mergedBuffer = new byte[totalSize];	
	    	} catch(OutOfMemoryError e) {
	    		e.printStackTrace();
	    		return null;
	    	}
		   
	    	offsetMerged = 0;
	    	indexMerged = 0;   
	     }

	     // Step2: Merge data
	     if (indexMerged == index) {
	    	 
	    	 try{
	    		 
	    		 bb.get(mergedBuffer, offsetMerged, splitDataSize);
	    		 
	    		 offsetMerged += splitDataSize;
	    		 
	    		 indexMerged++;

	    		 // Step3: Check if data merged is complete!
	    		 if(offsetMerged == mergedBuffer.length) {
	    			 // The caller's header is changed so the finished frame has the format named
	    			 // inside the parts instead of SPLIT_DATA.
	    			 pmh.dataFormat = Defines.MEDIA_FORMAT.define(mergedDataFormat);

	    			 ScreenDecoder.ScreenData sd = new ScreenDecoder.ScreenData(pmh, mergedBuffer);

	  		         // ScreenData copies the buffer. After this, parts without index 0 find no
	  		         // buffer and are skipped by the catch below.
	  		         mergedBuffer = null;
	    		     return sd;
	    		 }
	    	 }catch( IndexOutOfBoundsException e) {
	    		 SB_DLog.e(TAG, "merge buffer is things of the past. skip this merge data : " +  Defines.MEDIA_FORMAT.define(mergedDataFormat));
	    		 e.printStackTrace();
	    		 // -1 matches no index, so merging waits for the next index 0.
	    		 indexMerged = -1;
	    		 return null;
	    	 } catch (NullPointerException e) {
    			 SB_DLog.e(TAG, "merge buffer is things of the past. skip this merge data : " +  Defines.MEDIA_FORMAT.define(mergedDataFormat));
	    		 e.printStackTrace();
	    		 indexMerged = -1;
	    		 return null;
	    	 }
	     } else {
	    	 SB_DLog.e(TAG, "invalid index (" + index + "/" + indexMerged + ")");
	    	 // The out-of-order part is dropped. The next part is accepted only if its index is 0,
	    	 // which also starts a fresh buffer.
	    	 indexMerged = 0;
	     }

		return null;
	}
	
}
