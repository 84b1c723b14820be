package com.zalnevik.stockcast.arrayAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnevik.anchorlib.arrayAdapter.IListAdpaterActivityConnection;
import com.zalnevik.anchorlib.arrayAdapter.LiveListAdapterBase;
import com.zalnevik.anchorlib.dataDesc.LiveProgramDesc;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.zalnevik.android.thnkinv.R;

/**
 * Live rows of this app: free and paid backgrounds, the profile URL as the portrait, and the
 * default category and mode handling.
 */
public class LiveListAdapter extends LiveListAdapterBase
{

	public LiveListAdapter(Activity context, CustomData customData, IListAdpaterActivityConnection activityConnection)
	{
		super(context, customData, activityConnection);
	}

	@Override
	protected void setOnOff(TextView onAirState, String broadMode, String strCharging)
	{
		setDefaultOnOff(onAirState, broadMode, strCharging, R.drawable.onoff_free_bg, R.drawable.onoff_paid_bg);
	}

	@Override
	protected String getPortraitURL(LiveProgramDesc desc)
	{
		return desc.getmProfileUrl();
	}

	@Override
	protected void setCategory(TextView category, String str)
	{
		setDefaultCategory(category, str);
	}

	@Override
	protected void broadModeCheck(String strBroadMode, Runnable broadingRunnable, Runnable brdCloseRunnable, Runnable readyBroadRunnable)
	{
		defaultBroadModeCheck(strBroadMode, broadingRunnable, brdCloseRunnable, readyBroadRunnable);
	}

	@Override
	protected void setUrlDrawable(ImageView ivPortrait, String strUrl)
	{
		loadUrlDrawable(ivPortrait, strUrl);
	}

	/**
	 * Shows the placeholder, then the picture at the URL once it is loaded off the UI thread,
	 * unless the row has been given another URL meanwhile.
	 */
	static void loadUrlDrawable(final ImageView imageView, final String url)
	{
		// The tag records the URL this row wants now. A recycled row gets a new tag before its old
		// load finishes.
		imageView.setTag(url);
		// The placeholder goes up first so a recycled row never keeps the previous picture.
		imageView.setImageResource(R.drawable.portrait_placeholder);
		// A null or empty URL leaves the placeholder in place.
		if (url == null || url.isEmpty())
			return;

		// Uses the thread pool so rows load side by side instead of one at a time on AsyncTask's
		// serial executor.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... voids)
			{
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Each step is limited to 5000 ms, so a stalled server fails the load instead
					// of hanging.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					try (InputStream in = conn.getInputStream()) {
						// decodeStream gives null for data it can't decode. That, like any
						// exception, leaves the placeholder.
						return BitmapFactory.decodeStream(in);
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap)
			{
				// The bitmap is set only if the row still wants this URL.
				if (bitmap != null && url.equals(imageView.getTag()))
					imageView.setImageBitmap(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
