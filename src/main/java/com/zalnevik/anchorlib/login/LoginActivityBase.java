/*
 * Abstract login screen that reads its layout ids, URLs and site values from a static CustomData,
 * which must be set through setCustomData before the activity starts or onCreate finishes at once.
 * onCreate builds the SessionManager, lets the subclass prepare the UI, then loadLogin restores
 * the auto-login and save-id flags and wires the buttons and checkboxes. A login click trims and
 * checks the inputs, encrypts the password through the subclass, and hands everything to
 * checkUserLogin. checkUserLogin runs a LoginRequester and, on a server success, certifies the id
 * with UserIdWatcher and stores the user code, password, auto-login flag and level before the
 * success callback reaches loginSuccess.
 */
package com.zalnevik.anchorlib.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.torletor.ISBSignInEvent;
import com.torletor.SBSocialSignIn;
import com.zalnevik.anchorlib.io.SessionManager;
import com.utility.AlertDialogHelper;
import com.utility.SBEncryptHelper;
import com.utility.SB_DLog;

/**
 * Subclasses supply UI preloading, password encryption, the unauthenticated-login check and what
 * happens after a successful login.
 */
public abstract class LoginActivityBase extends Activity {
	static final String TAG = "LoginActivity";
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    String regid;
    /**
     * Holds the application context, assigned in onCreate; it stays null until then.
     */
    Context context;
    Intent intent;
    
    /**
     * Called after setContentView and SessionManager creation but before loadLogin, so a subclass
     * can adjust the layout before listeners and initial values are applied.
     */
    protected abstract void preLoadLoginUI();
    
    /**
    * @brief 자동로그인 체크 유무
    */
   Boolean bAutoLogin = true; 
   
   /**
   * @brief ID 저장 유무
   */
   Boolean bSaveId = true;
    
   /**
   * @brief 세션 세팅용 인스턴스
   */
   SessionManager session = null;   
   
   /**
    * Shared by every instance of every subclass; onCreate closes the activity if this is still
    * null.
    */
   private static CustomData customData;
   
   /**
    * CustomData's constructor is private, so callers outside this class obtain an instance through
    * this factory.
    */
   public static CustomData createCustomData() { return new CustomData(); }
   public static class CustomData {  
       public String anonyID;
       public String url_requestWebLogin;
       public String url_registrationPage;
       /**
        * True sends the parameters as a POST body; false makes LoginRequester append them to the
        * URL and send a GET.
        */
       public boolean httpPost = true;
       public String siteNumber;
       /**
        * Passed to LoginRequester as the request charset and used to re-decode response fields;
        * null there means euc-kr.
        */
       public String encodedType;
       public String siteCode;
       
       /**
        * Buttons and checkboxes are looked up with null checks and may be absent, but the two text
        * fields must exist in the layout because they are used without a check.
        */
       public int resid_layoutContentView;
       public int resid_btnLogin;
       public int resid_btnRegister;
       public int resid_btnUnauthLogin;
       public int resid_chkSaveId;
       public int resid_chkAutoLogin;
       public int resid_edtIDInput;
       public int resid_edtPWInput;

       private CustomData() {}
   }
   
   public static void setCustomData(CustomData customData) {
	   LoginActivityBase.customData = customData;
   }

   /**
    * Static and given every value explicitly, so it needs no activity instance state.
    * loginValueSimplify picks the request shape: SIMPLIFY sends id and pw, DEFAULT adds the site
    * number, and any other value adds the site code and os type as well. Exactly one of runSuccess
    * or runFailed runs for each Event call.
    */
   static public void checkUserLogin(final Activity act, final String url, final String userId, final String encryptedPassword,
		   final String siteNumber, final String siteCode, final String encodeType, final String anonyID, final boolean bAutoLogin,
		   final int loginValueSimplify, final boolean httpPost, 
		   final Runnable runSuccess, final Runnable runFailed) {
	   
	   LoginRequester.Event event = new LoginRequester.Event() {
		   @Override
		   public void success(String checkId, String userLevel, String usercode) {
				// The user code, password, auto-login flag and level are stored only when
				// LoginIdCertification returns true for the typed id, the id the server returned
				// and anonyID; otherwise the attempt counts as a failure.
				if(UserIdWatcher.getInstance(act).LoginIdCertification(userId, checkId, anonyID)) {
					UserIdWatcher.getInstance(act).setUserCode(usercode);
					UserIdWatcher.getInstance(act).setUserPassword(encryptedPassword);
					UserIdWatcher.getInstance(act).setAutoLogin(bAutoLogin);
					UserIdWatcher.getInstance(act).setUserLevel(userLevel);
					runSuccess.run();
				} else {
					SB_DLog.e(TAG, "UserIdWather - loginIdCertificate Failed");
					runFailed.run();
				}
		   }
		
		   @Override
		   public void failed() {
			   runFailed.run();
		   }
		
		   @Override
		   public void error(final String errMsg) {
			   SB_DLog.e(TAG, "UserIdWather - loginIdCertificate error : "+errMsg);
	   
			   // runFailed runs first; the toast is posted through runOnUiThread so it shows
			   // whichever thread called error.
			   runFailed.run();
			   act.runOnUiThread(new Runnable() {
				   @Override
				   public void run() {
					   Toast.makeText(act, errMsg, Toast.LENGTH_LONG).show();
				   }
			   });			   
		   }
	   };
	   
	   if(loginValueSimplify == LoginRequester.LOGINVALUE_SIMPLIFY) {
		   new LoginRequester(userId, encryptedPassword, encodeType, event).startRequest(url, httpPost);
	   } else if(loginValueSimplify == LoginRequester.LOGINVALUE_DEFAULT) {
		   new LoginRequester(userId, encryptedPassword, siteNumber, encodeType, event).startRequest(url, httpPost);
	   } else {
		   new LoginRequester(userId, encryptedPassword, siteNumber, siteCode, encodeType, event).startRequest(url, httpPost);
	   }
   }
   
   /**
    * Returns the MD5 of userId, or an empty string when userId equals AnonyID; for example,
    * passing the anonymous id for both gives "".
    */
   protected String MD5EncryptPassword_AnonyPasswordNotEncrypted(String userId, String AnonyID) {
	   String result = "";
	   if(!AnonyID.contentEquals(userId))
		   result = SBEncryptHelper.convertMD5(userId);
	   return result;
   }
   
   /**
    * The returned value is sent as the pw parameter and, after a successful login, stored through
    * UserIdWatcher.setUserPassword.
    */
   protected abstract String encryptPassword(String plainPassword);
    
   /**
   * @brief 아이디 로그인 가로채서 아이디 등록 팝업 여부 검사. 
   */
   protected abstract boolean unauthLoginCheck();
   
   /**
    * The flag is true when the typed id equals customData.anonyID, ignoring case.
    */
   protected abstract void loginSuccess(boolean isAnonyLogin);
    
	/**
	 * The default sends the full parameter set with site, reg_id and os_type; subclasses override
	 * this to send fewer fields.
	 */
	protected int loginValueSimplify() { return LoginRequester.LOGINVALUE_OLD; }


    /**
     * Needs session, so it works only after onCreate has run; it logs in with the anonymous id and
     * clears the Restarting flag in the session preferences.
     */
    protected void localUnauthLogin() {
        SharedPreferences pref = session.getPref();
        SharedPreferences.Editor edit = pref.edit();
        UserIdWatcher.getInstance(this).LoginAnonyId(customData.anonyID);
		edit.putBoolean("Restarting", false);
		edit.apply();        
    }
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
     // Window features must be requested before any content is added, so this comes before
     // super.onCreate and setContentView.
     super.requestWindowFeature(Window.FEATURE_NO_TITLE);
     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
     super.onCreate(savedInstanceState);
     
	 // Without CustomData no layout or view ids are known, so the activity logs, shows a toast and
	 // closes before touching any views.
	 if(customData == null) {
		SB_DLog.checkDebuggable(this);
		String log = "customData is null. activity shutdown.....\ncheck custom data";
		SB_DLog.e(TAG, log);
		Toast.makeText(this, log, Toast.LENGTH_SHORT).show();
		finish();
		return;
	}
     
     setContentView(customData.resid_layoutContentView);
     this.context = getApplicationContext();
     
     // Must exist before loadLogin, which reads the SaveId preference from it.
     session = new SessionManager(context);
     
     preLoadLoginUI();
     loadLogin();
    }
    
    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) { return false; }
    
	@Override 
	public void setRequestedOrientation(int requestedOrientation) {
		// Orientation requests are skipped on Android 8.0 (API 26)
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
			super.setRequestedOrientation(requestedOrientation);
	}

	/**
	 * Auto-login state comes from UserIdWatcher while save-id comes from the session preferences,
	 * defaulting to true, so the two flags persist in different places.
	 */
	private void loadLogin() {
		// 자동로그인, ID저장 여부 로딩
		SharedPreferences pref = session.getPref();
		bAutoLogin = UserIdWatcher.getInstance(this).getAutoLogin();
      	bSaveId = pref.getBoolean("SaveId", true);			
	            
        //*** 버튼과 이벤트 등록
        Button btnLogin = (Button) findViewById(customData.resid_btnLogin);
        if (btnLogin != null) {
	    	btnLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            clickLoginButton();
				}
			});	                
        }
	    
		Button btnUnauthLogin = (Button)findViewById(customData.resid_btnUnauthLogin);
		if(btnUnauthLogin != null) {
			btnUnauthLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickUnauthLoginButton();
				}
			});
		}
		
		final Button btnRegister = (Button) findViewById(customData.resid_btnRegister);
		// 회원 가입
		if(btnRegister != null) {
			btnRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickRegisterButton();
				}
			});			
		}
	    	
        final CheckBox chkAutoLogin = (CheckBox) findViewById(customData.resid_chkAutoLogin);
        if(chkAutoLogin != null) {
	        // Each checkbox's initial state is set before its listener is attached.
	        chkAutoLogin.setChecked(bAutoLogin);
	        chkAutoLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleAutoLogin();
				}
	        });
        }
        
        final CheckBox chkSaveId = (CheckBox) findViewById(customData.resid_chkSaveId);
        if(chkSaveId != null) {
	        chkSaveId.setChecked(bSaveId);
	        chkSaveId.setOnClickListener(new View.OnClickListener() {    			
				@Override
				public void onClick(View v) {
					toggleSaveId();
				}
	        });
        }
        
	    final EditText edtIDInput = (EditText) findViewById(customData.resid_edtIDInput);
	    edtIDInput.setPrivateImeOptions("defaultInputmode=english;");  // 기본 입력을 영문으로
		
	    // The saved id is prefilled unless it is null, equals the anonymous id, or UserIdWatcher
	    // reports the last login as anonymous; in each of those cases the field stays blank.
	    if(bSaveId) {
	    	String userId = UserIdWatcher.getInstance(context).getLastSavedUserId();
	    	if(userId == null)
	    		userId = "";
	    	else if(userId.contentEquals(customData.anonyID))
	    		userId = "";
	    	
	    	edtIDInput.setText(UserIdWatcher.getInstance(context).isAnonyLogin() ? "" : userId);
	    	
	    } else {
	    	edtIDInput.setText("");
	    	// Turning save-id off also clears the stored last id, so it will not come back when
	    	// the option is re-enabled.
	    	UserIdWatcher.getInstance(context).clearLastSavedUserId();
	    }
	    edtIDInput.setSelection(edtIDInput.getText().length()); // 커서 끝으로
	    
	    final EditText edtPWInput = (EditText) findViewById(customData.resid_edtPWInput);
	    edtPWInput.setPrivateImeOptions("defaultInputmode=english;");  // 기본 입력을 영문으로
    }
	    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
 	/**
 	 * Both fields are trimmed, so input of only spaces counts as empty and shows the alert without
 	 * sending any request.
 	 */
 	public void clickLoginButton(){  
	     EditText edtIDInput = (EditText) findViewById(customData.resid_edtIDInput);
	     EditText edtPWInput = (EditText) findViewById(customData.resid_edtPWInput);

		// user id
		String userid = edtIDInput.getText().toString().trim();
		// password
		String password = edtPWInput.getText().toString().trim();
		
		if(userid.length() == 0 || password.length() == 0){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("알림").setMessage("아이디나 비밀번호를 확인 해주세요.");

	        // 닫기 버튼입니다.
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 아무것도 하지 않고, 창만 닫습니다.
				}
			});
			alert.create().show();		
		} else {
			reqeustLogin(userid, password);
		}
 	}
    
	/**
	 * The id is sent as typed, after trimming, while the password passes through encryptPassword
	 * first. The bAutoLogin value at the moment of the call is the one stored on success.
	 */
	protected void reqeustLogin(String id, String pw) {
		String url_requestWebLogin = customData.url_requestWebLogin;
		final String userId = id;
		final String encryptedPassword = encryptPassword(pw);
		SB_DLog.e(TAG, "request iD "+userId);
		checkUserLogin(this, url_requestWebLogin, userId, encryptedPassword, 
				customData.siteNumber, customData.siteCode, customData.encodedType, customData.anonyID, bAutoLogin, loginValueSimplify(), customData.httpPost, 
				new Runnable() {
					public void run() {
						loginSuccess(userId.equalsIgnoreCase(customData.anonyID));
					}
				}, new Runnable() {
					public void run() {
						// The failure callback can arrive from the request's callback, so the
						// alert is built on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivityBase.this);
								alert.setTitle("알림").setMessage("아이디나 비밀번호를 확인 해주세요.");

						        // 닫기 버튼입니다.
								alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 아무것도 하지 않고, 창만 닫습니다.
									}
								});
								alert.create().show();
							}
						});
					}
				});    	
	}

	/**
	 * The checkbox has already toggled when onClick fires, so isChecked is the new value; it is
	 * saved to UserIdWatcher at once, before any login.
	 */
	void toggleAutoLogin() {
		CheckBox chkAutoLogin = (CheckBox) findViewById(customData.resid_chkAutoLogin);
		if(chkAutoLogin != null) {
			bAutoLogin = chkAutoLogin.isChecked();
			UserIdWatcher.getInstance(this).setAutoLogin(bAutoLogin);
		}
	}

	/**
	 * The new value is written to the SaveId preference, which loadLogin reads the next time the
	 * screen opens.
	 */
	void toggleSaveId() {
		CheckBox chkSaveId = (CheckBox) findViewById(customData.resid_chkSaveId);			    	
		if(chkSaveId != null) {			    		
			bSaveId = chkSaveId.isChecked();
			SharedPreferences pref = session.getPref();
	    	SharedPreferences.Editor edit = pref.edit();
        	edit.putBoolean("SaveId", bSaveId);
        	edit.apply();
		}
	}	

	public void clickUnauthLoginButton() {
		if(unauthLoginCheck())
			finish();
	}

	/**
	 * Opens the registration URL with ACTION_VIEW; if no installed app can handle it,
	 * startActivity throws ActivityNotFoundException.
	 */
	public void clickRegisterButton() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(customData.url_registrationPage));
		startActivity(intent);
	}

    /**
     * The back key closes the activity through onBackPressed, and the event is still passed on to
     * super.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK) { 
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override public void onBackPressed() {
    	finish();
    }
    
    /**
     * On success the provider id is certified as both the user id and the check id with an empty
     * anonymous id; if that passes, auto-login is enabled and the activity closes. The provider is
     * signed out in every success case. On failure the message is shown in an alert or only
     * logged, depending on showAlert.
     */
    private void socialSignIn(SBSocialSignIn signIn, Bundle params, final String providerName) {
		final ProgressDialog progress = ProgressDialog.show(this, "", providerName + " 로그인 시도 중");
		signIn.signIn(this, params, new ISBSignInEvent() {
			
			@Override
			public void success(SBSocialSignIn provider, String _id) {
				SB_DLog.d(TAG, providerName + " 로그인 성공 " + _id);
				progress.dismiss();
				
				if(UserIdWatcher.getInstance(LoginActivityBase.this).LoginIdCertification(_id, _id, "")) {
					UserIdWatcher.getInstance(LoginActivityBase.this).setAutoLogin(true);
					finish();
				}
				
				provider.signOut(LoginActivityBase.this);
			}
			
			@Override
			public void failed(SBSocialSignIn provider, String errMsg, boolean showAlert) {
				progress.dismiss();
				String msg = "구글 로그인 실패\n( " + errMsg + " )";
				if(showAlert)
					AlertDialogHelper.openSimpleAlert(LoginActivityBase.this, msg);
				else
					SB_DLog.d(TAG, msg);
			}
		});
    }
}
