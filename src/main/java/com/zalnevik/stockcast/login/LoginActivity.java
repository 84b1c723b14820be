/*
 * Adapts the library login screen to this app: it flags the event page for refresh before the
 * login UI loads, hashes the password with a helper, and handles unauthenticated login through the
 * base class's local handler, always reporting success. It closes itself once login succeeds.
 */
package com.zalnevik.stockcast.login;

import com.zalnevik.anchorlib.event.EventActivity;
import com.zalnevik.anchorlib.login.LoginActivityBase;
import com.zalnevik.anchorlib.login.LoginRequester;
import com.utility.SBEncryptHelper;
import com.utility.SB_DLog;

public class LoginActivity extends LoginActivityBase
{
	final String TAG = "LoginActivity";
	public static int loginSimplify = LoginRequester.LOGINVALUE_OLD;
	public static boolean httpPost = true;

	@Override
	protected void preLoadLoginUI()
	{
		EventActivity.needRefreshPage = true;
	}
	
	@Override
	protected String encryptPassword(String beforeEncrypt)
	{
		String result = SBEncryptHelper.convertMD5(beforeEncrypt);
		
		SB_DLog.d("loigin md5", "md5 converted");
		
		return result;
	}
	
	@Override
	protected boolean unauthLoginCheck()
	{
		localUnauthLogin();
	    
		return true;
	}

	@Override
	protected void loginSuccess(boolean autoLogin)
	{
		finish();
	}
}
