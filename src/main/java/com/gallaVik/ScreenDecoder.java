package com.gallaVik;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.utility.SB_DLog;
import com.utility.TypeConverter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * screen buffer에서 packet을 추출하여 bitmap을 생성하는 클래스.
 * 
 *
 */
public class ScreenDecoder {
	
	static final String TAG = "ScreenDecoder";
	
	public static final int DEFAULT_CORE_BUFFER_WIDTH = 3200;
	public static final int DEFAULT_CORE_BUFFER_HEIGHT = 1200;
	// I/F
	public interface Event {
		void resourceSizeChanged(int resourceWidth, int resourceHeight);
		void receiveKeyFrame(int coreBufferWidth, int coreBufferHeight);
	}

	/**
	 * Filled by addData and drained by writeScreenFromQueue. Peek and poll are synchronized with
	 * addData on this decoder.
	 */
	private Queue<ScreenData> queueData = new LinkedBlockingDeque<ScreenData>();
	private ScreenMergeHelper screenMergeHelper = new ScreenMergeHelper();
	private NdkBitmapBuffer ndkBitmapBuffer = new NdkBitmapBuffer();

	private int lastTick = 0;
	/**
	 * Bounds checks allow PREFIX_BYTE bytes past coreBufferSize, and decodeScreen places patch
	 * data so it ends at that same limit.
	 */
	final int PREFIX_BYTE = 0x42;

	private Event event;
	private int resourceWidth;
	private int resourceHeight;
	private int coreBufferWidth = 0;
	private int coreBufferHeight = 0;
	private int coreBufferSize = 0;
	private Bitmap bitmap;
	private BufferMapHeader bufferMapHeader;

	/**
	 * While set, addData refuses data and writeScreenFromQueue does nothing. release sets it, and
	 * only resume clears it.
	 */
	private AtomicBoolean pause = new AtomicBoolean(false);
	private AtomicBoolean workLoopIn = new AtomicBoolean(false);
	private long debugStartTime = 0;
	private final long DEBUG_CHECKTIME = 10 * Defines.NANO_SECOND;

	public int getResourceWidth() {
		return resourceWidth;
	}

	public int getResourceHeight() {
		return resourceHeight;
	}

	private ScreenDecoder() {
		pause.set(false);  
	}
	
	/**
	 * The event is called without a null check on every size change and keyframe, so it must not
	 * be null.
	 */
	public static ScreenDecoder create(Event event) {

		ScreenDecoder d = new ScreenDecoder();
		d.event = event;

		return d;
	}

	/**
	 * Only queued frames are dropped. A split merge in progress inside screenMergeHelper is kept.
	 */
	public void clearBuffer() {
		SB_DLog.d(TAG, "clearBuffer()");
		queueData.clear();
	}

	public void pause() {
		SB_DLog.d(TAG, "pause()");
		pause.set(true);
	}

	public void resume() {
		SB_DLog.d(TAG, "resume()");
		pause.set(false);
	}
	
	public void release() {
		SB_DLog.d(TAG, "release()");
		pause.set(true);
		SB_DLog.d(TAG, "clear ndkBitmapBuffer");
		ndkBitmapBuffer.clearBuffer();
	}
	
	public boolean getWorkIn() {
		return workLoopIn.get();
	}

	/**
	 * Returns false and drops the data while paused. A SPLIT_DATA part is queued only when it
	 * completes a whole merged body.
	 */
	public synchronized boolean addData(MediaHeader pmh, byte[] bytes) {

		if (pause.get())
			return false;

		if (pmh.dataFormat == Defines.MEDIA_FORMAT.SPLIT_DATA) {
			ScreenData sd = screenMergeHelper.merge(pmh, bytes);
			if (sd != null) {
				queueData.add(sd);
			}
		} else
			queueData.add(new ScreenData(pmh, bytes));

		return true;
	}
	
	/**
	 * Decodes on the calling thread. It skips the queue, the pause flag and the tick check.
	 */
	public void immediateWriteData(MediaHeader pmh, byte[] bytes) {

		if (pmh.dataFormat == Defines.MEDIA_FORMAT.SPLIT_DATA) {
			ScreenData sd = screenMergeHelper.merge(pmh, bytes);
			if (sd != null) {
				writeScreenDataToBitmap(sd);
			}
		} else
			writeScreenDataToBitmap(new ScreenData(pmh, bytes));
	}

	private synchronized ScreenData popScreenData() {

		return queueData.poll();
	}
	
	private synchronized ScreenData peekScreenData() {

		return queueData.peek();
	}

	private void createBitmap() {
		SB_DLog.d(TAG, "createBitmap() called : resWidth: " + resourceWidth + " / resHeight : " + resourceHeight);
		// RGB_565 matches the 2-byte pixels of the core buffer. The blue fill shows until the
		// first decode draws.
		bitmap = Bitmap.createBitmap(resourceWidth, resourceHeight, Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.BLUE);
		SB_DLog.d(TAG, "createBitmap() called - end");
	}

	/**
	 * After this, bitmap stays null until the next resource size change creates a new one.
	 */
	public void releaseBitmap() {
		SB_DLog.d(TAG, "releaseBitmap()");
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				SB_DLog.d(TAG, "bitmap recycled");
			}
		}		
		bitmap = null;
	}

	public void getBitmap(ImageView iv) {
		iv.setImageBitmap(bitmap);
		iv.invalidate();
	}

	/**
	 * Writes at most one frame per call, and only if its tick is at or below tickGap. A later head
	 * frame holds back everything behind it.
	 */
	public void writeScreenFromQueue(int tickGap) {
		if (pause.get()) {
			SB_DLog.d(TAG, "getBitmap(I,iv) skip : " + tickGap);
			return;
		}
		workLoopIn.set(true);
		ScreenData scrData;
		if ((scrData = peekScreenData()) != null) {
			if (scrData.tick <= tickGap) {
				// Peek, draw, then pop, so a frame leaves the queue only after it has been
				// written.
				writeScreenDataToBitmap(scrData);
				popScreenData();
				if (System.nanoTime()-debugStartTime > DEBUG_CHECKTIME) {
					SB_DLog.d(TAG, "screenQueue ContainerSize : " + queueData.size());
					debugStartTime = System.nanoTime();
				}
			}
		}
		workLoopIn.set(false);		
	}
	
	private void writeScreenDataToBitmap(ScreenData data) {
		
		// The resize happens before decoding so the bitmap already has the new size when pixels
		// are copied into it.
		if (checkResourceSizeChange(data.width, data.height)) {
			createBitmap();
			event.resourceSizeChanged(resourceWidth, resourceHeight);
		}
		// Other formats, such as CLEAR or VOICE, change nothing here except a possible resize.
		if (data.format == Defines.MEDIA_FORMAT.SCREEN) {
			decodeScreen(data.buffer);
		} else if (data.format == Defines.MEDIA_FORMAT.KEYFRAME) {
			decodeKeyFrame(data.buffer);
			// Reports the core size as it stands after decoding. If the keyframe was rejected,
			// this is the previous size.
			event.receiveKeyFrame(coreBufferWidth, coreBufferHeight);
		} else if (data.format == Defines.MEDIA_FORMAT.SPLIT_KEYFRAME) {
			decodeSplitKeyFrame(data.buffer);
		}
	}

	/**
	 * Both zero means the header carries no size. Any other difference stores the new size and
	 * returns true.
	 */
	private boolean checkResourceSizeChange( int width, int height ) {

		if (width == 0 && height == 0)
			return false;

		if (width == resourceWidth && height == resourceHeight)
			return false;

		resourceWidth = width;
		resourceHeight = height;

		return true;
	}

	/**
	 * Scratch buffers are shared by all decode methods, so decode calls must not overlap. Each
	 * inflate step yields at most 6400 bytes.
	 */
	private byte[] unzipBuffer = new byte[6400];
	private byte[] integerBuf = new byte[4];
	
	/**
	 * The inflated body is a 4-byte map size N, N map bytes, a 4-byte patch length L, L patch
	 * bytes, 4 skipped bytes, then map patch data to the end. For N=10 and L=100, the patch data
	 * starts at 18 and the map patch data at 122.
	 */
	private void decodeScreen(byte[] inputBuffer) {
		// Unzip the data..
		Inflater decompresser = new Inflater();
		try {
			decompresser.setInput(inputBuffer);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(
					decompresser.getRemaining());
			int count = 0;

			while (!decompresser.finished()) {

				count = decompresser.inflate(unzipBuffer);
				checkTruncated(decompresser, count);
				bos.write(unzipBuffer, 0, count);
			}
			bos.close();

			byte[] decodeByte = bos.toByteArray();
			int offset;
			
			
			// 1. Get BufferMap (correctOffset = bufferMapsize 까지의 사이즈)
			System.arraycopy(decodeByte, 0, integerBuf, 0, 4);
			int bufferMapsize = TypeConverter.byteToInt(integerBuf);
			byte[] bufferMap = new byte[bufferMapsize];
			System.arraycopy(decodeByte, 4, bufferMap, 0, bufferMapsize);
			
			// 2. Get patch size (patch가 없으면 insertLength = 0)
			offset = 4+bufferMapsize;
			// bufferMapHeader exists only after the first accepted keyframe. Before that this
			// throws, and the frame is dropped by the catch below.
			bufferMapHeader.setBufferMap(bufferMap);
			System.arraycopy(decodeByte, offset, integerBuf, 0, 4);
			offset += 4;
			int insertLength = TypeConverter.byteToInt(integerBuf);
			byte[] insertFrame = new byte[insertLength];
			
			// 3. Get patch data
			System.arraycopy(decodeByte, offset, insertFrame, 0, insertLength);
			
			// 4. Patch the map
			offset += insertLength + 4;
			if (offset >= 0 && offset <= decodeByte.length) {
				ndkBitmapBuffer.patchTheMap(bufferMapHeader.mBufferMap, decodeByte, offset, decodeByte.length-offset);
			}
			
			// 5. 패치 데이터 적용 (패치데이터가 없으면 insertLength = 0)
			if (insertFrame.length > 0){
				// The patch is placed to end at coreBufferSize + PREFIX_BYTE. For example, a size
				// of 3,840,000 and 300 patch bytes start it at 3,839,766.
				offset = coreBufferSize+PREFIX_BYTE-insertFrame.length;
				if (fitsCoreBuffer(offset, insertFrame.length)) {
					ndkBitmapBuffer.append(insertFrame, 0, offset, insertFrame.length);
				}
			}
			// 6. Get bitmap with buffer
			ndkBitmapBuffer.getPartialBitmap(bitmap, resourceWidth, resourceHeight);
			
		} catch (Exception e) {
			// Any failure, including lengths that overrun the body, drops the rest of this frame.
			// Native writes made before the failure stay.
			e.printStackTrace();
		} finally {
			decompresser.end();
		}
	}

	/** An inflater that gives nothing before the end of its stream is stuck on a cut-off or corrupt body. */
	private static void checkTruncated(Inflater decompresser, int count) throws DataFormatException {
		if (count == 0 && !decompresser.finished())
			throw new DataFormatException("compressed screen data ends early");
	}
	
	/**
	 * Holds one entry per 1024 bytes of core buffer. Entries default to 0xFF, and setBufferMap
	 * overwrites them with run lengths.
	 */
	public class BufferMapHeader {		
		byte[] mBufferMap = null;

		public BufferMapHeader(int size) {
			mBufferMap = new byte[size];
		}
		
		/**
		 * Each byte is a run length. Values above 100 mark (value-100) entries 0x00, others mark
		 * value entries 0xFF. For example, {3, 105} gives three 0xFF entries then five 0x00
		 * entries.
		 */
		public void setBufferMap(byte[] buffer) {
			
			int count = buffer.length;
			
			Arrays.fill(mBufferMap, (byte) 0xFF);
			// exception case : bufferMap_count가 원래의 본문 영역 사이즈[mBufferMap.length]를 넘기는 경우 오류검사가 필요하다. 
			// 즉, bufferMap_buffer의 길이가 d_bBufferMap_index의 설정 범위 길이를 넘기 때문에 오류가 발생한다.
			// 따라서, 2개의 길이가 더 큰걸 알아서 (본문길이 - bufferMap_index의 index길이 < bufferMap_count)이라면
			// 매핑을 맞추지 못한 부분은 skip해주어야 한다.
			if (buffer.length > mBufferMap.length) {// error case
				// Map bytes beyond the entry count are ignored.
				count = mBufferMap.length;
			}
			
			try {
			
				int index = 0;
				for(int i = 0 ; i < count ; i++) {
					int len = buffer[i] & 0xFF;
	                if (len > 100) {
	                    len = len - 100;
                    	Arrays.fill(mBufferMap, index, index+len, (byte) 0x0);
	                } else {
	                	Arrays.fill(mBufferMap, index, index+len, (byte) 0xFF);
                	}
	                index = index + len;
				}
					
			} catch (Exception e) {
				// A run that passes the end stops the fill, and earlier runs stay as written.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The first inflated chunk must contain the 54-byte header read by createBitmapByKeyframeData.
	 * Every chunk, header included, is copied to its running offset in the core buffer.
	 */
	private void decodeKeyFrame(byte[] inputBuffer) {
		Inflater decompresser = new Inflater();
		try {
			decompresser.setInput(inputBuffer);
			ArrayList<UnzipData> list = new ArrayList<ScreenDecoder.UnzipData>();
			int offset = 0;

			while (!decompresser.finished()) {
				int decDecompressedDataSize = decompresser.inflate(unzipBuffer);
				checkTruncated(decompresser, decDecompressedDataSize);
				// A copy is needed because the next inflate overwrites unzipBuffer.
				list.add(new UnzipData(unzipBuffer, offset, decDecompressedDataSize));
				offset = offset + decDecompressedDataSize;
			}

			// An empty stream makes this throw IndexOutOfBoundsException, which is caught below.
			UnzipData ud = list.get(0);
			createBitmapByKeyframeData(ud.decodeByte);

			for (UnzipData data : list) {
				if (fitsCoreBuffer(data.offset, data.size)) {
					ndkBitmapBuffer.append(data.decodeByte, 0, data.offset, data.size);
				}
			}
			ndkBitmapBuffer.getPartialBitmap(bitmap, resourceWidth, resourceHeight);

			SB_DLog.d(TAG, "decodeKeyFrame : getPartialBitmap( bitmap, " + resourceWidth + ", " + resourceHeight + " )");

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (DataFormatException | IndexOutOfBoundsException e) {
			// A body too short for the 54-byte bitmap header is dropped like a corrupt one.
			e.printStackTrace();
		} finally {
			decompresser.end();
		}
	}

	private void createBitmapByKeyframeData(byte[] data) {

		byte[] bmpData = new byte[40];
		// Reads 40 bytes starting at byte 14; size, width and height are its first three 4-byte
		// ints.
		System.arraycopy(data, 14, bmpData, 0, 40);
		// Get the Bitmap info..
		byte[] bmpInfo = new byte[4];

		System.arraycopy(bmpData, 0, bmpInfo, 0, 4);
		int bmpSize = TypeConverter.byteToInt(bmpInfo);
		System.arraycopy(bmpData, 4, bmpInfo, 0, 4);
		int bmpWidth = TypeConverter.byteToInt(bmpInfo);
		System.arraycopy(bmpData, 8, bmpInfo, 0, 4);
		int bmpHeight = TypeConverter.byteToInt(bmpInfo);
		SB_DLog.d(TAG, "keyframe bitmap info : " + bmpSize + ", " + bmpWidth
				+ ", " + bmpHeight);
		// Rejects non-positive sizes and sizes whose w*h*2 plus PREFIX_BYTE overflows an int, e.g.
		// 40000x40000. A rejected keyframe keeps the current core buffer.
		if (bmpWidth <= 0 || bmpHeight <= 0
				|| (long) bmpWidth * bmpHeight * 2 > Integer.MAX_VALUE - PREFIX_BYTE) {
			SB_DLog.e(TAG, "invalid keyframe bitmap size : " + bmpWidth + ", " + bmpHeight);
			return;
		}
		// Initial buffer on ndk..
		if ((coreBufferWidth != bmpWidth) || (coreBufferHeight != bmpHeight)) {
			ndkBitmapBuffer.clearBuffer();
			coreBufferWidth = bmpWidth;
			coreBufferHeight = bmpHeight;
			coreBufferSize = coreBufferWidth*coreBufferHeight*2;
			int headerSize = (coreBufferSize)/1024;
			bufferMapHeader = new BufferMapHeader(headerSize);
			ndkBitmapBuffer.createBuffer(coreBufferSize, coreBufferWidth, coreBufferHeight);

			SB_DLog.d(TAG, "ndkBitmap createBuffer : " + coreBufferSize + ", " + coreBufferWidth + ", " +coreBufferHeight);
		}
	}

	/**
	 * Uses long arithmetic so offset+size cannot wrap past the limit of coreBufferSize +
	 * PREFIX_BYTE.
	 */
	private boolean fitsCoreBuffer(int offset, int size) {
		return offset >= 0 && size >= 0
				&& (long) offset + size <= (long) coreBufferSize + PREFIX_BYTE;
	}

	class UnzipData {
		public UnzipData(byte[] data, int offset, int size) {
			this.decodeByte = new byte[size];
			System.arraycopy(data, 0, decodeByte, 0, size);
			this.offset = offset;
			this.size = size;
		}

		byte[] decodeByte;
		int offset;
		int size;
	}

	static class ScreenData {
		
		byte[] buffer;
		Defines.MEDIA_FORMAT format;
		int width;
		int height;
		int tick;

		public ScreenData(MediaHeader pmh, byte[] buffer) {
			// The body is copied, so later changes to the caller's array do not reach a queued
			// frame.
			this.buffer = buffer.clone();
			this.format = pmh.dataFormat;
			this.width = pmh.width;
			this.height = pmh.height;
			this.tick = pmh.tick;
		}
	}

	/**
	 * Five 4-byte values come first. The second is the start offset and the fourth is the chunk
	 * size; the rest are discarded. Each later chunk goes one core row, coreBufferWidth*2 bytes,
	 * further on, e.g. 3,200 bytes for width 1600.
	 */
	private void decodeSplitKeyFrame(byte[] inputBuffer) {

		Inflater decompresser = new Inflater();
		try {
			SB_DLog.d(TAG, "AddSplitKeyFrame()");
			byte[] subInfo = new byte[4];
			decompresser.setInput(inputBuffer);
			decompresser.inflate(subInfo);
			decompresser.inflate(subInfo);
			
			int offset = TypeConverter.byteToInt(subInfo); // data offset
			
			decompresser.inflate(subInfo);
			decompresser.inflate(subInfo);
			
			int decDecompressedDataSize = TypeConverter.byteToInt(subInfo);
			
			decompresser.inflate(subInfo);
			
			byte[] tmpBuffer = new byte[decDecompressedDataSize];
			
			// each inflated chunk is one row of the core buffer
			while (!decompresser.finished()) {
				
				int decompressedDateSize = decompresser.inflate(tmpBuffer);
				checkTruncated(decompresser, decompressedDateSize);
				if (fitsCoreBuffer(offset, decompressedDateSize)) {
					ndkBitmapBuffer.append(tmpBuffer, 0, offset, decompressedDateSize);
				}
				
				offset = offset + (coreBufferWidth * 2);
			}
			
			ndkBitmapBuffer.getPartialBitmap(bitmap, resourceWidth, resourceHeight);	
						
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			decompresser.end();
		}
	}
	
}
