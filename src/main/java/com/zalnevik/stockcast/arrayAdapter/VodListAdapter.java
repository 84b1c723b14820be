package com.zalnevik.stockcast.arrayAdapter;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnevik.anchorlib.arrayAdapter.IListAdpaterActivityConnection;
import com.zalnevik.anchorlib.arrayAdapter.VodListAdapterBase;
import com.zalnevik.anchorlib.dataDesc.VODDesc;

import kr.co.zalnevik.android.thnkinv.R;

public class VodListAdapter extends VodListAdapterBase
{

	public VodListAdapter(Activity activity, CustomData customData, IListAdpaterActivityConnection activityConnection)
	{
		super(activity, customData, activityConnection);
	}

	@Override
	protected String getPortraitURL(VODDesc data)
	{
		return data.getmProfileUrl();
	}

	/**
	 * The VOD-right URL of the string resource, with the user id, user code and club id.
	 */
	@Override
	protected String vodWatchableURLCombine(String userId, String userCode, String clubId)
	{
		// Each part is URL-encoded, so spaces or '&' in an id can't break the query. The format
		// resource takes them in this order.
		return mActivity.getString(R.string.requestVodAuthURLFormat,
				Uri.encode(userId), Uri.encode(userCode), Uri.encode(clubId));
	}

	@Override
	protected void setUrlDrawable(ImageView imgView, String url)
	{
		// Same loader as the live rows: the placeholder goes up first, and results for a URL the
		// row no longer wants are dropped.
		LiveListAdapter.loadUrlDrawable(imgView, url);
	}

	@Override
	protected void setCategory(TextView tvCategory, String category)
	{
		setDefaultCategory(tvCategory, category);
	}

	@Override
	protected void setOnOff(TextView tvOnOff, String charging)
	{
		setDefaultOnOff(tvOnOff, charging, R.drawable.onoff_free_bg, R.drawable.onoff_paid_bg);
	}
}
