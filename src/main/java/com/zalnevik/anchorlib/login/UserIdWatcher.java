/*
 * Keeps one shared login record for the app in a private SharedPreferences file: the current id,
 * the last saved id, an anonymous flag, an auto-login flag, the user level, the user code and the
 * password. getInstance hands out a single instance and rebinds its context on every call, and
 * every read or write goes through that context. The certification methods decide whether a login
 * or viewer id matches and record the outcome in those preferences. On a mismatch they show an
 * alert only when SB_DLog.checkDebuggable returns true. The dialog field is shared so that
 * dismissDialog can close whichever alert is open.
 */
package com.zalnevik.anchorlib.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.utility.SB_DLog;

public class UserIdWatcher {
	final String TAG= "UserIdWatcher";
	Context mContext;
	/**
	 * One instance for the process; created lazily on the first getInstance call.
	 */
	static UserIdWatcher instance = null;


	
	/**
	 * Every key below lives in this one preferences file, so renaming PREF or any key leaves
	 * values already saved under the old name unread.
	 */
	static final String PREF= "USERIDWATHCER";
    static final String PREF_AUTO_LOGIN = "USERIDWATCHER_AUTO_LOGIN";
	static final String PREF_ANONY_LOGIN = "USERIDWATCHER_ANONY_LOGIN";
	static final String PREF_ID = "USERIDWATCHER_ID";
	static final String PREF_LAST_SAVED_ID = "USERIDWATCHER_LAST_SAVED_ID";
	static final String PREF_USERLEVEL = "USERIDWATCHER_USERLEVEL";
	static final String PREF_USERCODE = "USERIDWATCHER_USERCODE";
	static final String PREF_PASSWORD = "USERIDWATCHER_PASSWORD";
	boolean useUserCode= false;
	AlertDialog dialog;
	
	private UserIdWatcher() {
		
	}

	/**
	 * The context is replaced on every call, so later calls through any reference to the instance
	 * use the context passed most recently.
	 */
	public static UserIdWatcher getInstance(final Context context){
		if (instance == null) {
			instance = new UserIdWatcher();
		}
		instance.setContext(context);
		return instance;
	}
	
	private void setContext(Context context){
		mContext= context;
	}
	
	public void useUserCodeInteadOfUserId(){
		useUserCode= true;
	}

	/**
	 * Returns null when no id is stored, for example on first run or after logoutUserId.
	 */
	public String getUserId(){

		SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		return pref.getString(PREF_ID, null);
		
	}

	/**
	 * Outlives logoutUserId. It is removed by clearLastSavedUserId, by LoginAnonyId and by the
	 * anonymous branch of LoginIdCertification.
	 */
	public String getLastSavedUserId(){
		SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		String userId = pref.getString(PREF_LAST_SAVED_ID, null);
		 return userId;
	}

	
	public String getUserCode(){
		SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		return pref.getString(PREF_USERCODE, null);
	}

	public String getUserPassword(){

		SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		return pref.getString(PREF_PASSWORD, null);
	}
	
	public boolean getAutoLogin(){
		SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);

		// Defaults to true, so a fresh install or any state after logoutUserId or LoginAnonyId
		// (both remove the key) reads as auto-login on.
		return pref.getBoolean(PREF_AUTO_LOGIN, true);
	}
	
	public String getUserLevel(){
		SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		return pref.getString(PREF_USERLEVEL, null);
	}

	public void setUserCode(String userCode){
    	SharedPreferences pref =  mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_USERCODE, userCode);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after sees the new value.
        editor.apply();
	}
	public void setUserPassword(String userPassword){
		SharedPreferences pref =  mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// userPassword must be non-null because of trim(). Surrounding whitespace is dropped, so "
		// pw " is stored as "pw".
		editor.putString(PREF_PASSWORD, userPassword.trim());
		editor.apply();
	}
	public void setAutoLogin(boolean isAutoLogin){
		SharedPreferences pref =  mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_AUTO_LOGIN, isAutoLogin);
		editor.apply();
	}
	
	public void setUserLevel(String userLevel){
    	SharedPreferences pref =  mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_USERLEVEL, userLevel);
        editor.apply();
	}

	public boolean isAnonyLogin(){
		SharedPreferences pref =  mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		return pref.getBoolean( PREF_ANONY_LOGIN, false );
	}

	/**
	 * Removes every key except PREF_LAST_SAVED_ID, so getLastSavedUserId still returns the
	 * previous id while isAnonyLogin reads false and getAutoLogin reads its default of true.
	 */
	public void logoutUserId(){
    	SharedPreferences pref =  mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(PREF_ID);
        editor.remove(PREF_ANONY_LOGIN);
        editor.remove(PREF_PASSWORD);
		editor.remove(PREF_AUTO_LOGIN);
		editor.remove(PREF_USERLEVEL);
		editor.remove(PREF_USERCODE);

        editor.apply();

	}

	/**
	 * Leaves the current id in place; only the remembered id and the password go.
	 */
	public void clearLastSavedUserId(){
		SharedPreferences pref =  mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(PREF_LAST_SAVED_ID);
		editor.remove(PREF_PASSWORD);
		editor.apply();
	}

	/**
	 * Records an anonymous session and drops the remembered id, password and auto-login flag, so
	 * getAutoLogin falls back to true.
	 */
	public void LoginAnonyId(String anonyId){
		SharedPreferences pref =  mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_ID, anonyId);
		editor.putBoolean(PREF_ANONY_LOGIN, true);
		editor.remove(PREF_LAST_SAVED_ID);
		editor.remove(PREF_PASSWORD);
		editor.remove(PREF_AUTO_LOGIN);
		editor.apply();
	}

	/**
	 * Unlike LoginAnonyId, this also stores the id as the last saved id and keeps the password and
	 * auto-login flag. It returns true on every call.
	 */
	public boolean AnonyLoginIdVirtualCertification(String anonyId){
		SharedPreferences pref =  mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_ID, anonyId);
		editor.putBoolean(PREF_ANONY_LOGIN, true);
		editor.putString(PREF_LAST_SAVED_ID, anonyId);
		editor.apply();
		SB_DLog.e(TAG, "Caution! Now, You used VirtualLoginCert Function" );
		SB_DLog.d(TAG, "LoginCert success id : " + anonyId);
		return true;
	}

	// Anonymous login when the local id equals the anonymous name, otherwise the ids must match
	public boolean LoginIdCertification( String localId, String remoteId, String anonyName ){
		// Uses contentEquals, so localId and remoteId must be non-null. With localId "guest" and
		// anonyName "guest", the stored id becomes remoteId and the anonymous flag is set. With
		// localId "kim" and remoteId "kim", "kim" is stored as both the current and the last saved
		// id, and the anonymous flag is left as it was.
		boolean success= false;
		if(localId.contentEquals(anonyName)) {
			SharedPreferences pref =  mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(PREF_ID, remoteId);
			editor.putBoolean(PREF_ANONY_LOGIN, true);
			editor.remove(PREF_LAST_SAVED_ID);
			editor.apply();
			SB_DLog.d(TAG, "LoginCert success id : " + remoteId);
			success= true;
		} else if(remoteId.contentEquals(localId)){

			SharedPreferences pref =  mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(PREF_ID, remoteId);
			editor.putString(PREF_LAST_SAVED_ID, remoteId);
			editor.apply();
			SB_DLog.d(TAG, "LoginCert success id : " + remoteId);
			success= true;
		}else{
			// Nothing is written on a mismatch, and false is returned.
			showCertificationFailedAlert_Login( localId, remoteId );
		}
		return success;
	}
	
	private void showCertificationFailedAlert_Login(String localId, String remoteId){
		// The alert appears only when checkDebuggable returns true. mContext must be able to host
		// a dialog, as an Activity can.
		if (SB_DLog.checkDebuggable(mContext)){

			dialog = new AlertDialog.Builder(mContext)
					.setTitle("알림")
					.setMessage("입력한 아이디와 인증받은 아이디가 다릅니다.\n"
							+"입력아이디 : " + localId + "\n"
							+"인증아이디 : "+remoteId)
					.setPositiveButton("확인", null)
					.create();
			dialog.show();
			
		}
	}


	/**
	 * The prefix is stripped first, then the result is matched against the stored id and after
	 * that against the stored user code. For example, remoteId "PXabc" with prefix "PX" and stored
	 * id "abc" returns true.
	 */
	public boolean ViewerIdCertification(String remoteId, String protocolPrefix){
	    boolean success= false;
	    remoteId= removePrefix(remoteId, protocolPrefix);
        String localId= getUserId();
		if(localId != null){

			if (localId.contentEquals(remoteId)) {
				SB_DLog.d(TAG, "View Cert success id : " + remoteId);
				success= true;
			}else {				
					// If the code exists but differs, the method returns false without an alert.
					// The alert appears only when the code is null or no id is stored.
					String userCODE = getUserCode();
					if(userCODE != null){
						if (userCODE.contentEquals(remoteId)) {
							SB_DLog.d( TAG, "View Cert success id : " + remoteId);
							success = true;
						}						
					}else{
						showCertificationFailedAlert_Viewer(localId, remoteId );
					}
				}
			
		}else{
			// In this branch localId is null, so the alert shows "null" as the stored id.
			SB_DLog.e(TAG, "***saved ViewerID is Null!!***");
			showCertificationFailedAlert_Viewer( localId, remoteId );
		}
		return success;
	}

	private String removePrefix(String Id, String protocoPrefix){
		// replace removes every occurrence, not only a leading one: "ab-ab" with prefix "ab"
		// becomes "-". An empty prefix always matches and always shows the toast, and the toast
		// shows the id before removal.
		if(Id.contains(protocoPrefix) ){
			Toast.makeText(mContext, "통합방송 아이디로 인증합니다. (" + Id + ")", Toast.LENGTH_LONG).show();
			Id = Id.replace(protocoPrefix, "");
		}
		return Id;
	}
	

	private void showCertificationFailedAlert_Viewer(String localId, String remoteId){
		if (SB_DLog.checkDebuggable(mContext)){
			// Closing the previous alert first keeps at most one of these dialogs on screen.
			dismissDialog();

			dialog = new AlertDialog.Builder(mContext)
					.setTitle("알림")
					.setMessage("저장된 아이디와 전달받은 아이디가 다릅니다.\n"
							+"저장된 아이디 : " + localId + "\n"
							+"받은아이디 : "+remoteId)
					.setPositiveButton("확인", null)
					.create();
			dialog.show();
		}
	}
	public void dismissDialog(){
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			// The field is cleared so repeated calls do nothing.
			dialog =null;
		}	
	}
}
