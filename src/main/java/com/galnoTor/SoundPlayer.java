/*
 * Plays a stream of MP3 data. AddData appends each chunk to a growing circular byte buffer and
 * queues its tick, and a daemon worker thread reads MP3 frames from that buffer, decodes them to
 * PCM and writes them to an AudioTrack at 24000 Hz. Every 2400 played frames, the track's periodic
 * callback takes the next queued tick and reports it to the Event and the Handler. When the tick
 * queue grows past set sizes, playback is sped up, and from the third phase on, queued data is
 * dropped. Stop tears the worker down through the IWorkerParent stop code, and Start must run
 * again before new data is accepted.
 */
package com.galnoTor;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.utility.SB_DLog;
import com.utility.ThreadSafer;
import com.Ostermiller.util.CircularByteBuffer;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class SoundPlayer implements ISoundPlayer, IWorkerParent {
	
	final String TAG = "SoundPlayer";
	
	private Bitstream mBitstream = null;
	private MP3DecoderWorkerThread mMP3DecoderWorker = null;
	private CircularByteBuffer mCircularBuffer = null;
	private Handler mHandler = null;
	
	/**
	 * Set by Stop and cleared by Start; while true, AddData drops its input and the worker loop
	 * exits.
	 */
	private boolean bStop = false;

	final static int SAMPLE_RATE = 24000;
	final static int COUNT_OF_WAVE_FRAMES_PER_SECOND = 10;
	/**
	 * Count of periodic notifications that took a tick, plus calls to
	 * caching_IncreaseFrameProcess; reset by clearBuffer and sent as arg1 and obj.
	 */
	int sum_of_frames_proceed = 0;
	/**
	 * One tick per AddData call, in arrival order; its size drives buffering and each period polls
	 * one tick. Access is guarded by locking on the queue itself.
	 */
	Queue<Integer> queTickBuffer = new LinkedList<Integer>();
	/**
	 * 24000 / 10 = 2400 frames, so at normal speed the periodic callback fires every tenth of a
	 * second.
	 */
	final static int periodInFrames = SAMPLE_RATE / COUNT_OF_WAVE_FRAMES_PER_SECOND;
	/**
	 * True while sped up. Because it starts true, the first buffering call that sees 13 or fewer
	 * ticks resets speed to 1x and the phase to 0.
	 */
	private boolean bufferReleaseMode = true;
	/**
	 * Highest speed phase applied since the last reset; a new phase acts only when it is above
	 * this value.
	 */
	private int saveSpeedPhase = 0;
	
	//debug
	private long debugStartTime = 0;
	/**
	 * One second in nanoseconds; limits the size log in buffering to about once a second.
	 */
	private final long DEBUG_CHECKTIME = 1000000000;
	
	public SoundPlayer() {
		
	}
	
	/**
	 * Clears the stop code so that a new worker keeps running; the worker itself is created by the
	 * next AddData.
	 */
	public void Start() {
		
		startWorking();
		// Stop dropped the tick queue, so a player started again gets a new one.
		if (queTickBuffer == null)
			queTickBuffer = new LinkedList<Integer>();
		bStop = false;
	}
	
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	private Event event;
	
	public interface Event {
		void soundPeriodCallback(int time);
		void changePlaySpeed(float speed, int phase);
	}

	public void setEvent(Event event) {
		this.event = event;
	}
	
	public void Pause() {
		if (mMP3DecoderWorker != null)
			mMP3DecoderWorker.Pause();
	}
	
	public void Resume() {
		if (mMP3DecoderWorker != null)
			mMP3DecoderWorker.Resume();
	}
	
	public void setSpeed(float speed) {
		if (mMP3DecoderWorker != null)
			mMP3DecoderWorker.setPlaySpeed(speed);
	}

	/**
	 * Reports 1 when no worker exists, since the speed is stored on the worker.
	 */
	public float getSpeed() {
		if (mMP3DecoderWorker != null)
			return mMP3DecoderWorker.getPlaySpeed();
		return 1f;
	}
	
	/**
	 * Order matters here. The listener is removed so no more ticks are reported, Resume frees a
	 * worker sleeping in the pause loop, and the stop code makes run leave its loop. The interrupt
	 * then ends a sleep in progress with InterruptedException.
	 */
	public void Stop() {
		SB_DLog.d(TAG, "Stop()");
		bStop = true;
		if (mMP3DecoderWorker == null) return;
		
		mMP3DecoderWorker.stopPlayBack();
		Resume();
		stopWorking();
		clearBuffer();
		
		mCircularBuffer = null;
		// The worker closes its own bitstream; the next AddData opens one on the next buffer.
		mBitstream = null;
		// After Stop, queTickBuffer is null. AddData returns early on bStop, so it never locks a
		// null queue until Start makes a new one.
		queTickBuffer = null;
		
		mMP3DecoderWorker.interrupt();
		
		mMP3DecoderWorker = null;
	}
	
	/**
	 * Each call queues one tick, adjusts speed from the queue length, appends the bytes, and
	 * lazily builds the buffer, the bitstream and the worker, in that order.
	 */
	public void AddData(byte[] data, long tick) {
		if(bStop) return;
		
		synchronized (queTickBuffer) {
			// The tick is narrowed to int, so values outside the int range wrap.
			queTickBuffer.add((int) tick);
		}
		
		if (event != null) {
			// The size is read outside the lock. buffering runs only when an Event is set, so
			// without one no automatic speed change happens.
			this.buffering(queTickBuffer.size());
		}

		if (mCircularBuffer == null) {
			// INFINITE_SIZE lets the buffer grow as data arrives instead of being bounded.
			mCircularBuffer = new CircularByteBuffer(CircularByteBuffer.INFINITE_SIZE, false);
		}

		try {
			mCircularBuffer.getOutputStream().write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		// must follow streamm writing job
		
		if (mBitstream == null) {
			if (mCircularBuffer == null) {
				mCircularBuffer = new CircularByteBuffer(CircularByteBuffer.INFINITE_SIZE, false);
			}
			
			// The worker copies this field when it is constructed below, so the bitstream must
			// exist before the worker is made.
			mBitstream = new Bitstream(mCircularBuffer.getInputStream());
		}
		
		if (mMP3DecoderWorker == null) {
			mMP3DecoderWorker = new MP3DecoderWorkerThread(this);
			// As a daemon, the thread does not keep the JVM alive on its own.
			mMP3DecoderWorker.setDaemon(true);
			mMP3DecoderWorker.start();
		}
	}
	
	// clear all remained sound data
	public void clearBuffer() {
		if (mCircularBuffer != null) {
			mCircularBuffer.clear();
		}
		
		if (queTickBuffer != null) {
			synchronized (queTickBuffer) {
				queTickBuffer.clear();
			}
		}
		
		sum_of_frames_proceed = 0;
	}	
	
	/**
	 * Bumps the same counter that the periodic callback increments, so the next arg1 is one
	 * higher.
	 */
	public void caching_IncreaseFrameProcess()
	{
		sum_of_frames_proceed++;
	}

	private void initBufferingValues()
	{
		bufferReleaseMode = false;
		saveSpeedPhase = 0;
	}

	/**
	 * Trace: 25 ticks give phase (25-20)/10+1 = 1 and speed 1.01; 45 ticks give phase 3 and speed
	 * 1.05, and also clear the buffer and the queue. Once the size falls to 13 or fewer, speed
	 * returns to 1. Sizes 14 to 19 change nothing.
	 */
	private void buffering(int tickQue_size) {
		// Skipped until the worker exists, since the speed is set on it; on the very first AddData
		// the worker is created only after this call.
		if (mMP3DecoderWorker == null) return;
		
		if( (System.nanoTime() - debugStartTime)> DEBUG_CHECKTIME ) {
			SB_DLog.d(TAG, "sound tick size : " + tickQue_size);
			debugStartTime = System.nanoTime();
		}
		
		if (tickQue_size <= 13 && bufferReleaseMode)
		{
			SB_DLog.d(TAG, "sound tick size : " + tickQue_size);
			
			initBufferingValues();
			mMP3DecoderWorker.setPlaySpeed(1f);
			event.changePlaySpeed(1f, 0);
		}
		else if (tickQue_size >= 20) {
			int phase = ((tickQue_size -20)/10)+1;
			// Only a rise in phase acts; an equal or lower phase keeps the current speed until the
			// size drops to 13.
			if (phase > saveSpeedPhase) {
				SB_DLog.d(TAG, "sound tick size : "+tickQue_size);
				SB_DLog.d(TAG, "sound Speed Phase : "+phase);
				bufferReleaseMode = true;
				saveSpeedPhase = phase;
				// Phase 1 gives 1.01 and each further phase adds 0.02, so phase 2 gives 1.03.
				float speed = ((phase-1)*0.02f)+1.01f;
				mMP3DecoderWorker.setPlaySpeed(speed);
				
				if (saveSpeedPhase >= 3) { // 3단계부터 버퍼 클리어
					// Drops all unread audio and its ticks; the next AddData then sees a short
					// queue and, with bufferReleaseMode true, restores 1x.
					mCircularBuffer.clear();
					synchronized (queTickBuffer) {
						queTickBuffer.clear();
					}
				}

				event.changePlaySpeed(speed, phase);
			}
		}
	}
	
	/**
	 * Owns the Decoder and the AudioTrack and is the only reader of its bitstream. One instance
	 * lives from the first AddData after a start until Stop.
	 */
	class MP3DecoderWorkerThread extends Thread implements Runnable  {
		
		private Decoder mDecoder = null;
		// This worker's own bitstream, read and closed by it alone, so that after Stop and Start
		// it neither nulls nor reads the one of the next worker.
		private Bitstream mBitstream = SoundPlayer.this.mBitstream;
		private AudioTrack mAudioTrack = null;
		private IWorkerParent mSoundPlayerParent = null;
		/**
		 * Checked by run only after each frame is written; while true, the thread sleeps in
		 * one-second steps.
		 */
		private boolean mPause = false;
		long previous = 0;
		/**
		 * A speed set before initAudioTrack is stored here, but the track is built at SAMPLE_RATE.
		 */
		private float playSpeed = 1f;
		
		public MP3DecoderWorkerThread (IWorkerParent parent){
			mSoundPlayerParent = parent;
			SB_DLog.d(TAG, "Created");
		}
		
		/**
		 * Loops until interrupted, stopped, or told by the parent to stop. It then releases the
		 * track and bitstream and calls uninitializingCompleted, which checkUninializing reflects.
		 */
		public void run() {
			
			mDecoder = new Decoder();
			
			initAudioTrack();
			
			// Thread.interrupted also clears the interrupt flag, and & evaluates both sides on
			// every pass.
			while (!Thread.interrupted() & !bStop) {
				
				if (mSoundPlayerParent == null)	{
					SB_DLog.d("MP3Decoder Run", "sound player while mSoundPlayerParent null");
					break;
				} else if (mSoundPlayerParent.isWorkerStopping()) {
					SB_DLog.d("MP3Decoder Run", "isWorkerStopping() - true");
					break;
				}
				
				// 우선 처리. 디코더괴 audioTrack 을 연결
				try {
					// Each pass decodes one MP3 frame; a write on a streaming track blocks until
					// there is space, which paces the loop to playback.
					working();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (BitstreamException e) {
					e.printStackTrace();
				} catch (DecoderException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				
				// pause
				synchronized (mSoundPlayerParent) {
					while (mPause) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// release decoder
			this.uninitialize();
			
			// reply to parent
			mSoundPlayerParent.uninitializingCompleted();
			SB_DLog.d("MP3Decoder Run", "mSoundPlayerParent.uninitializingCompleted()");
		}
		
		public void Pause() {
			this.mPause = true;			
			SB_DLog.e("New sound player paused", "New sound player paused!!!!!");
		}
		
		public void Resume() {
			this.mPause = false;		
			SB_DLog.e("Resume new sound player", "Resume new sound player!!!!!");
		}
		
		/**
		 * Removing the listener stops tick polling and messages; the track itself keeps running
		 * until uninitialize.
		 */
		public void stopPlayBack() {
			// Stop may come before run has built the track.
			if (mAudioTrack != null)
				mAudioTrack.setPlaybackPositionUpdateListener(null);
		}
		
		/**
		 * readFrame, decodeFrame and closeFrame run in this order for each frame, so the next call
		 * starts on a fresh frame.
		 */
		private void working()
		throws InterruptedException, DecoderException, ArrayIndexOutOfBoundsException, BitstreamException
		{
			Header header = mBitstream.readFrame();

			// decode one frame to PCM
			SampleBuffer output = (SampleBuffer)mDecoder.decodeFrame(header, mBitstream);

			mBitstream.closeFrame();

			// The sample buffer can be larger than the decoded frame, so only pcm_len shorts are
			// written.
			int pcm_len = output.getBufferLength();
			short[] pcm_buffer = output.getBuffer();

			mAudioTrack.write(pcm_buffer, 0, pcm_len);
		}
		
		/**
		 * Closes this worker's bitstream, then flushes, stops and releases the track; failures are
		 * logged and the fields are cleared regardless.
		 */
		private void uninitialize() {
			SB_DLog.d(TAG, "uninitialize().");
			try	{
				if (mBitstream != null)
					mBitstream.close();
				
				if (mAudioTrack != null) {
					mAudioTrack.flush();
					mAudioTrack.stop();
					mAudioTrack.release();
				}
			} catch (BitstreamException e) {
				SB_DLog.d(TAG, e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}

			mAudioTrack = null;
			mDecoder = null;
			mBitstream = null;
		}
		
		/**
		 * Retries every 200 ms until a track is built and playing. The loop has no limit, so run
		 * waits here until the platform accepts this setup.
		 */
		private void initAudioTrack()
		{
			int sampleRate = SAMPLE_RATE;
			short channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			short audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			
			int tryNumber = 1;
			while (true) {

				try {

					// Smallest buffer the platform allows for 24000 Hz 16-bit stereo; streaming
					// writes keep refilling it.
					int MinimumBufferSize = AudioTrack.getMinBufferSize(sampleRate,
							channelConfig, audioFormat);

					mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
							channelConfig, audioFormat, MinimumBufferSize,
							AudioTrack.MODE_STREAM);

					mAudioTrack.setPositionNotificationPeriod(periodInFrames);
					mAudioTrack
							.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

								@Override
								public void onPeriodicNotification(
										AudioTrack track) {
									// 여기로 들어오는 시점이 tickNumber라고 생각한다.
									int tickPosition = 0;
									// With a null queue the period still reports tick 0; with an
									// empty queue, nothing is reported for this period.
									if(queTickBuffer != null) {
										synchronized (queTickBuffer) {
											if (queTickBuffer.isEmpty()) {
												SB_DLog.w(TAG, "sound queTickBuffer is empty");
												return;
											}
											tickPosition = queTickBuffer.poll();
											sum_of_frames_proceed++;
										}
									}

									if(event != null) {
										event.soundPeriodCallback(tickPosition);
									}

									if (mHandler != null) {
										Message msg = Message.obtain(mHandler);
										msg.what = MessageIDList.ID_SOUND_DATA_ADDED;
										msg.obj = String
												.valueOf(sum_of_frames_proceed);
										// arg1 and obj both carry the running count, and arg2
										// carries the tick just polled.
										msg.arg1 = sum_of_frames_proceed;
										msg.arg2 = tickPosition;
										msg.sendToTarget();
									}
								}

								@Override
								public void onMarkerReached(AudioTrack track) {
								}
							});

					mAudioTrack.play();

					return;

				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
				}
				// A track that was built but could not play is released before the next try.
				if (mAudioTrack != null)
					mAudioTrack.release();

				SB_DLog.e(TAG, "Try audioTrack Init : " + tryNumber++);
				ThreadSafer.sleep(200);
			}
		}
		
		public void setPlaySpeed(float speed)
		{
			playSpeed = speed;
			
			if (null != mAudioTrack) {
				// Rate in Hz, truncated to int: at 1.05 it is about 25200, so pitch rises along
				// with speed.
				int playbackRate = (int)(SAMPLE_RATE * playSpeed);
				mAudioTrack.setPlaybackRate(playbackRate);
				SB_DLog.d(TAG, "PlaySpeed Change : x"+speed+" ( "+playbackRate+"Hz )");
			}
		}
		
		public float getPlaySpeed()
		{
			return playSpeed;
		}
	}

	// IWorkerParent
	// volatile: each write boxes a new Integer, so the locks below are not shared by reader and
	// writer.
	volatile Integer mStopCode = 0;
	final int STOP_CODE = 8282;
	volatile Integer mUninitializeCode = 0;
	final int UINITIALIZE_CODE = 4444;

	/**
	 * True only after stopWorking and before the next startWorking.
	 */
	public boolean isWorkerStopping()
	{
		synchronized (mStopCode) {
			if (STOP_CODE == mStopCode) return true;
			return false;
		}
	}

	/**
	 * Clears the completion flag first, so that checkUninializing reports only the teardown that
	 * follows this stop.
	 */
	public void stopWorking()
	{
		synchronized (mUninitializeCode) {
			mUninitializeCode = 0;
		}
		synchronized (mStopCode) {
			mStopCode = STOP_CODE;
		}
	}

	public void startWorking()
	{
		synchronized (mUninitializeCode) {
			mUninitializeCode = 0;
		}
		synchronized (mStopCode) {
			mStopCode = 0;
		}
	}

	/**
	 * Called by the worker as the last step of run.
	 */
	public void uninitializingCompleted()
	{
		synchronized (mUninitializeCode) {
			mUninitializeCode = UINITIALIZE_CODE;
		}
	}

	public boolean checkUninializing()
	{
		synchronized (mUninitializeCode) {
			if (UINITIALIZE_CODE == mUninitializeCode) return true;
			return false;
		}
	}
}
