/*
 * Sends one login request as form-style parameters, picking one of three parameter sets fixed by
 * the constructor, through SBHttpTask using GET or POST. The response must be JSON whose
 * "userlogin" entry is either an array or a single object; its fields are re-decoded and reported
 * through Event. success fires only when the result field is "S", failed when it is anything else,
 * and error covers transport failure, empty or non-JSON replies and a second start while a request
 * is running.
 */
package com.zalnevik.anchorlib.login;

import com.utility.SBHttpTask;
import com.utility.SB_DLog;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequester {
	final String TAG="LoginRequester";
	
	/**
	 * Guards only this instance: it is set before the task runs and cleared in both task
	 * callbacks, so a second startRequest on the same object reports an error instead of sending.
	 */
	private AtomicBoolean isNowLoginProcessing = new AtomicBoolean(false);
	/**
	 * The three modes decide how many fields startRequest sends; OLD is the default and sends the
	 * most.
	 */
	public static final int LOGINVALUE_SIMPLIFY = 0;
	public static final int LOGINVALUE_DEFAULT = 1;
	public static final int LOGINVALUE_OLD = 2;
	
	private String userId;
	private String encryptedPassword;
	private String siteNumber;
	private String siteCode;
	private String encodeType;
	private Event event;
	
	private int loginValueSimplify = LOGINVALUE_OLD;
	
	/**
	 * success receives the userid, level and usercode read from the response, each "" when absent.
	 */
	public interface Event {
		public void success(String checkId, String userLevel, String usercode);
		public void failed();
		public void error(String errMsg);
	}
	
	public LoginRequester(String userId, String encryptedPassword, String encodeType, Event event) {
		this.userId = userId;
		this.encryptedPassword = encryptedPassword;
		this.encodeType = encodeType;
		this.loginValueSimplify = LOGINVALUE_SIMPLIFY;
		this.event = event;
	}
	
	public LoginRequester(String userId, String encryptedPassword, String siteNumber, String encodeType, Event event) {
		this.userId = userId;
		this.encryptedPassword = encryptedPassword;
		this.siteNumber = siteNumber;
		this.encodeType = encodeType;
		this.loginValueSimplify = LOGINVALUE_DEFAULT;
		this.event = event;
	}

	public LoginRequester(String userId, String encryptedPassword, String siteNumber, String siteCode, String encodeType, Event event) {
		this.userId = userId;
		this.encryptedPassword = encryptedPassword;
		this.siteCode = siteCode;
		this.siteNumber = siteNumber;
		this.encodeType = encodeType;
		this.loginValueSimplify = LOGINVALUE_OLD;
		this.event = event;
	}
	
	/**
	 * Example: SIMPLIFY with id "a" and pw "x" builds id=a&pw=x; DEFAULT adds &site=<siteNumber>;
	 * any other mode also adds &reg_id=<siteCode>&os_type=android.
	 */
	public void startRequest(String url, boolean setHTTPPost) {
		if(!isNowLoginProcessing.get()) {
			String httpMethod = "POST";
			final StringBuilder reqUrl = new StringBuilder();
			final StringBuilder postParam = new StringBuilder();
			String charset = "euc-kr";
			final String loginUrl = url;
			
			reqUrl.append(url);
			
			if(loginValueSimplify == LOGINVALUE_SIMPLIFY) {
		        postParam.append("id");		        
		        postParam.append("=");		        
		        postParam.append(userId);		        
		        postParam.append("&");		        
		        postParam.append("pw");		        
		        postParam.append("=");		        
		        postParam.append(encryptedPassword);
			} else if(loginValueSimplify == LOGINVALUE_DEFAULT) {
		        postParam.append("id");		        
		        postParam.append("=");		        
		        postParam.append(userId);		        
		        postParam.append("&");		        
		        postParam.append("pw");		        
		        postParam.append("=");		        
		        postParam.append(encryptedPassword);
		        postParam.append("&");
		        postParam.append("site");
		        postParam.append("=");
		        postParam.append(siteNumber);
			} else {
		        postParam.append("id");		        
		        postParam.append("=");		        
		        postParam.append(userId);		        
		        postParam.append("&");		        
		        postParam.append("pw");		        
		        postParam.append("=");		        
		        postParam.append(encryptedPassword);
		        postParam.append("&");
		        postParam.append("site");
		        postParam.append("=");
		        postParam.append(siteNumber);
		        postParam.append("&");
		        postParam.append("reg_id");
		        postParam.append("=");
		        postParam.append(siteCode);
		        //사이트 os 타입 넘기도록
		        postParam.append("&");
		        postParam.append("os_type");
		        postParam.append("=");
		        postParam.append("android");
			}

			// 파라미터 형식으로 요청
			if(!setHTTPPost) {
				// GET 형식인 경우
				// encode 된 파라미터를 붙혀서 url 전체를 주소로 사용한다.
				httpMethod = "GET";
				// Nothing is inserted between the url and the parameters, so for GET the url
				// passed in must already end with the separator the query needs.
				reqUrl.append(postParam);
				// Emptied so that a GET sends no body.
				postParam.delete(0, postParam.length());
			}
			
			// 인코딩 타입이 없으면 euc-kr 사용
			if(encodeType != null)
				charset = encodeType;

			// 로그인 중복실행 막기
			isNowLoginProcessing.set(true);
			
			new SBHttpTask(5000, charset, new SBHttpTask.Event() {	
				@Override public void failed(String errMsg) {
					SB_DLog.d(TAG, "login url : " + loginUrl);
					
					isNowLoginProcessing.set(false);
					
					SB_DLog.e(TAG, "error : " + errMsg);
					event.error("요청에 실패하였습니다.");
				}
					
				// id, password 를 직접 보내서 login 체크
				@Override public void finished(String result) {
					SB_DLog.d(TAG, "login url : " + loginUrl);
					SB_DLog.d(TAG, "result : " + result);
		
					isNowLoginProcessing.set(false);
					// A null or empty reply is reported as an error, not a failed login.
					if(result == null || result.isEmpty()) {
						event.error("요청 결과가 없습니다");
						return;
					}

					try {
						JSONObject jObject = new JSONObject(result);
						processJsonObject(jObject, userId, encryptedPassword);
					} catch (JSONException e) {
						e.printStackTrace();
						event.error("JSON 형식이 아닙니다");
					}
				}
			}
			).execute(
					httpMethod
					, reqUrl.toString()
					, postParam.toString()
			);
		} else {
			event.error("로그인 요청 중복 실행");
		}
	}
	
	/**
	 * Public, so an already parsed response can be fed in directly; the id and password arguments
	 * are not read here.
	 */
	public void processJsonObject(JSONObject jObject, String userId, String encryptedPassword) {
		try {
			// 결과
			String result = "";
			String userlevel = "";
			String checkId = "";
			String usercode = "";
			 
			JSONArray jArr = null;
			try {					
				jArr = jObject.getJSONArray("userlogin");
			} catch (JSONException e1) {
				// array가 아닌 단일 오브젝트라서.
				jArr = new JSONArray();
				// If "userlogin" is neither an array nor an object, this throws, and the outer
				// catch reports a JSON error.
				jArr.put(jObject.getJSONObject("userlogin"));
			}				
			
			// Later items overwrite values taken from earlier ones, and keys missing from every
			// item keep "".
			for(int i = 0; i < jArr.length(); ++i) {
				try {
					JSONObject item = jArr.getJSONObject(i);
					
					if(item.has("userid"))
						checkId = getEncodedString(item, encodeType, "userid");

					if(item.has("usercode"))
						usercode = getEncodedString(item, encodeType, "usercode");
					
					if(item.has("result"))
						result = getEncodedString(item, encodeType, "result");
					
					if(item.has("level"))
						userlevel = getEncodedString(item, encodeType, "level");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			// Only a result of "S", ignoring case, counts as success; a missing result stays ""
			// and is reported as failed.
			if(result.equalsIgnoreCase("S")) {
				event.success(checkId, userlevel, usercode);
			} else {
				event.failed();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			event.error("JSON 형식이 아닙니다");
		}
	}
	/**
	 * With encodeType null or utf-8 the raw string is returned untrimmed; otherwise its bytes in
	 * encodeType, such as euc-kr, are decoded as UTF-8 and trimmed. An unknown charset name throws
	 * UnsupportedEncodingException to the caller.
	 */
	private String getEncodedString(JSONObject jor, String encodeType, String key) throws JSONException, UnsupportedEncodingException {
		String result = jor.getString(key);
		// encoding type 이 넘어오면 인코딩처리 할 수 있도록
		if(encodeType != null && !encodeType.equalsIgnoreCase("utf-8")) {
			result = new String(result.getBytes(encodeType), "utf-8").trim();								
		}
		return result;
	}

}
