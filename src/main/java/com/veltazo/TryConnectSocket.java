/*
 * Starts at most one background connection task per key; each task retries a caller-supplied
 * ConnectionCommand and reports the result through it. A task is registered in a shared map before
 * it starts and removes its own key when done. Locked keys and the shutdown flag block new runs
 * until unlockExecute or turnOn. shutdown also dismisses dialogs, swaps each live task's command
 * for a no-op and cancels the task.
 */
package com.veltazo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.utility.SB_DLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TryConnectSocket
{
	final static String TAG = "TryConnectSocekt";
	
	/**
	 * Call order: preReleaseOldProcess on the UI thread, then tryConnectSocket on the worker, then
	 * createNewProcess if an attempt succeeded, otherwise tryFailedProcess.
	 */
	public static interface ConnectionCommand
	{
		public void preReleaseOldProcess();
		public boolean tryConnectSocket();
		public void createNewProcess();
		public void tryFailedProcess();
	}

	/**
	 * Milliseconds slept between attempts; five failed attempts mean four sleeps, about 8 seconds
	 * plus the attempts themselves.
	 */
	final static int WAITING_TIME = 2000;
	final static int MAX_TRY_COUNT = 5;
	// Workers remove their keys while the UI thread adds or walks them, so both are thread-safe.
	public static Map<String, TryConnectTask> mapTryConnectTask = new ConcurrentHashMap<String, TryConnectTask>(); 
	public static Set<String> mapLock = Collections.synchronizedSet(new HashSet<String>());
	private static AtomicBoolean bShutdown = new AtomicBoolean(false);

	/**
	 * Returns silently when shut down, when the key is locked, or when a task for the key is still
	 * registered.
	 */
	public static void execute(Activity objAct, final String key, ConnectionCommand command, String strMessage)
	{
		if(bShutdown.get())
		{
			return;
		}
		if(mapLock.contains(key))
		{
			return;
		}

		if(mapTryConnectTask.containsKey(key))
		{
			return;
		}
		
		TryConnectTask task = new TryConnectTask(objAct, strMessage, command,  new Runnable()
		{
			@Override
			public void run()
			{
				mapTryConnectTask.remove(key);
				SB_DLog.d(TAG, "KEY : " + key + " is Removed");
			}
		});

		// Registered before execute so a repeat call made while the task runs is rejected.
		mapTryConnectTask.put(key, task);
		task.execute();
	}

	public static void unlockExecute(String key)
	{
		if(mapLock.contains(key))
		{
			mapLock.remove(key);
		}
	}
	
	public static void lockExecute(String key)
	{
		mapLock.add(key);
	}
	
	public static void turnOn()
	{
		bShutdown.set(false);
	}
	
	public static void shutdown()
	{
		if(!bShutdown.get())
		{
			bShutdown.set(true);
			
			if(!mapTryConnectTask.isEmpty())
			{
				Iterator<TryConnectTask> iterator = mapTryConnectTask.values().iterator();
				
				while(iterator.hasNext())
				{
					TryConnectTask task = iterator.next();
					task.dismissDialog();

					// With this command, the worker's next attempt fails and its failure callback
					// does nothing.
					task._command = new ConnectionCommand()
					{
						@Override public void tryFailedProcess() {}
						@Override public void preReleaseOldProcess() {}
						@Override public void createNewProcess() {}
						@Override public boolean tryConnectSocket()
						{
							return false;
						}
					};

					// Interrupts a worker that is sleeping between attempts; the catch in
					// doInBackground then skips both result callbacks.
					task.cancel(true);
				}
			}

			mapTryConnectTask.clear();
			mapLock.clear();
		}
	}
	
	static class TryConnectTask extends AsyncTask<Void, Void, Boolean>
	{
		final String TAG = "TryConnectTask";
		Activity _act;
		// volatile, so a worker in its retry loop sees the command that shutdown swaps in.
		volatile ConnectionCommand _command = null;
		String _progressMessage;
		public Runnable _runFinished;
		ProgressDialog _progressDialog;
	
		private TryConnectTask(Activity activity, String progressMessage, ConnectionCommand command, Runnable runnable)
		{
			this._act = activity;
			this._progressMessage = progressMessage;
			this._command = command;
			this._runFinished = runnable;
		}
		
		@Override
		protected void onPreExecute()
		{
			// onPreExecute already runs on the UI thread, so this runs at once; if show throws,
			// the dialog stays null.
			if(_progressMessage != null)
			{
				_act.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							_progressDialog = ProgressDialog.show(_act, "", _progressMessage);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}

			if(_command != null)
			{
				_command.preReleaseOldProcess();
			}
		}
		
		/**
		 * Both start at zero in each task, so the first check sees a gap far over 10000 ms, resets
		 * the window and returns false.
		 */
		long checkStartTime = 0;
		int limitCount = 0;
		@Override
		protected Boolean doInBackground(Void... params)
		{
			SB_DLog.d(TAG, "doInBackground start");
			boolean bConnected = false;
			
			try
			{
				// When the limit check trips, no attempt is made and tryFailedProcess runs.
				if(checkForceQuitFromLimitTime() == false)
				{
					int nTryCount = 0;
					do
					{
						if(bConnected == true)
						{
							break;
						}
						
						if(_command.tryConnectSocket() == true)
						{    
							bConnected = true;
						}
						
						if(bConnected == true)
						{
							break;
						}
	
						nTryCount++;
						SB_DLog.d(TAG, "tryConnectFailed : " + nTryCount);
						
						if(nTryCount >= MAX_TRY_COUNT)
						{
							break;
						}
	
						Thread.sleep(WAITING_TIME);
	
						if(isCancelled())
						{
							SB_DLog.d(TAG, "is cancelled");
							break;
						}
					}while(true);
				}
				
				if(bConnected == true)
				{
					_command.createNewProcess();
				}
				else
				{
					_command.tryFailedProcess();
				}				
				
			} catch (InterruptedException e)
			{
				// An interrupt, such as cancel(true) during the sleep, skips both callbacks but
				// still reaches the cleanup below.
				e.printStackTrace();
			}
			
			// Posted before _act is cleared, since dismissDialog needs the activity.
			dismissDialog();
			
			_runFinished.run();
			_act = null;
			SB_DLog.d(TAG, "doInBackground end");
			return bConnected;
		}
	
		public void dismissDialog()
		{
			// A worker that has finished has already asked for its dialog to close, then dropped its
			// activity.
			Activity act = _act;
			if(act == null)
			{
				return;
			}
			act.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(_progressDialog != null)
					{
						_progressDialog.dismiss();
					}
				}
			});
		}

		// Returns true when called again within 10 seconds of the last reset
		private boolean checkForceQuitFromLimitTime() 
		{
			long currentTime = System.currentTimeMillis();
			// Example: a second call 3000 ms after a reset raises limitCount to 1 and still
			// returns false; a third call within the window makes it 2 and returns true.
			if(currentTime - checkStartTime < 10000)
			{
				limitCount++;
				
				if(limitCount > 1)
				{
					SB_DLog.w(TAG, "limit time over : " + limitCount);
					return true;
				}
			}
			else
			{
				SB_DLog.w(TAG, "limit time init");
				
				checkStartTime = System.currentTimeMillis();
				limitCount = 0;
			}
			return false;
		}
	}
}
