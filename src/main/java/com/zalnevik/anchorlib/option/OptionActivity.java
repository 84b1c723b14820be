/*
 * Shows a settings screen whose layout, view ids, drawables, URLs, version text and callbacks all
 * come from a static CustomData, which setCustomData must fill before launch; without it, onCreate
 * finishes at once. Each onResume and each "LoginResult" local broadcast reread the login state
 * from UserIdWatcher and the toggles from the session preferences, then redraw the screen. Each
 * change*ButtonImage method both redraws a toggle and saves its value, so loading also writes
 * values back. The toggle buttons flip an in-memory flag and pass it through that same method. The
 * login button logs out through UserIdWatcher, turns auto-connect off and hands control to
 * IOptionActivityEvents.
 */
package com.zalnevik.anchorlib.option;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnevik.anchorlib.io.SessionManager;
import com.zalnevik.anchorlib.login.UserIdWatcher;
import com.zalnevik.gcm.PushOptionAddOn;
import com.utility.AlertDialogHelper;
import com.utility.SB_DLog;

public class OptionActivity extends Activity {
    static final String TAG = "OptionActivity";
    static final String KEY_FIT_MODE = "fittingScreen";
    boolean bAutoLogin = false;
    boolean bAutoConnect = false;
    boolean bAllowPush = false;
    boolean bScreenFitting = false;
    /**
     * The placeholder text doubles as the "not logged in" marker that setOptionUi compares
     * against. onCreate, setOptionUi and openLoginActivityAndInfoReset must all use the same text.
     */
    String sUserId = "";
    String sUserPassword = "";

    SessionManager session = null;
    Context context = null;

    /**
     * Static, so it is shared by every instance and survives activity recreation for as long as
     * the process lives.
     */
    private static CustomData customData;
    /**
     * The constructor is private, so callers get instances only through this factory.
     */
    public static CustomData createCustomData(){
        return new CustomData();
    }

    public static void setCustomData(CustomData nCustomData){
        customData = nCustomData;
    }


    /**
     * The int fields hold resource ids. For resid_rlPrivateSection and
     * resid_btnCallProblemSolving, zero means the view is absent and no listener is attached.
     */
    public static class CustomData {
        private CustomData(){}

        public int resid_layoutContentView;
        public int resid_tvVersionInfo;
        public int resid_tvDisplayId;

        public int resid_btnLogin;



        public int resid_drwLogIn;
        public int resid_drwLogOut;

        public int resid_btnDataAllow;
        public int resid_btnAutoLogin;


        public int resid_drwOn;
        public int resid_drwOff;

        public int resid_rlRegisterSection;

        public int resid_rlDeveloperSection;

        public int resid_pushOptionSocket;

        public int resid_btnShowRegId= 0;

        public  int resid_rlPrivateSection= 0;

        public  int resid_btnScreenFitting;

        /**
         * Must be non-null. An empty string shows a placeholder alert instead of opening a page.
         */
        public  String url_registrationPage;

        public String url_private;

        public String appVersion;

        /**
         * Must be non-null before the login or problem-solving button is pressed, because both
         * handlers call it directly.
         */
        public IOptionActivityEvents optionActivityEvents;

        public PushOptionAddOn.CustomData addOnCustomData;

        public int resid_btnCallProblemSolving= 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView and returning keeps every later view lookup from running
        // on the null customData.
        if(customData == null){
            SB_DLog.checkDebuggable(this);
            SB_DLog.e(TAG, "customData is null. activity shutdown.....\ncheck custom data");
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(customData.resid_layoutContentView);

        // The receiver is registered only after the customData check and is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("LoginResult"));


        TextView appVersionText = (TextView) findViewById(customData.resid_tvVersionInfo);
        appVersionText.setText(customData.appVersion);

        context = this;

        // Stays as the placeholder until loadOption finds a stored id.
        sUserId = "로그인해주세요";

        // Must exist before the push add-on is attached and before onResume calls loadOption,
        // which reads session.getPref().
        session = new SessionManager(this);

        LinearLayout pushSocket = (LinearLayout) findViewById(customData.resid_pushOptionSocket);
        // The push socket is optional; the add-on is attached only when the layout contains it.
        if(pushSocket !=null){
            pushOptionAddon.addPushOption(pushSocket, this, session, customData.addOnCustomData);
        }

        initButtonListener();
    }

    /**
     * As a field initializer this runs during construction, so the add-on exists before onCreate
     * uses it.
     */
    PushOptionAddOn pushOptionAddon = new PushOptionAddOn();



    protected View createSelectableTextView(String text) {
        ScrollView scrollView = new ScrollView(this);
        scrollView.setScrollbarFadingEnabled(false);
        TextView textView = new TextView(this);
        textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        textView.setTextColor(Color.WHITE);
        textView.setTextIsSelectable(true);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        // A long press copies the whole text to the clipboard and returns true to consume the
        // event, so no other long-click handling runs.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ((TextView) v).getText()));
                Toast.makeText(v.getContext(), "텍스트를 복사 했습니다.", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        scrollView.addView(textView);
        textView.setText(text);
        return scrollView;
    }
    @Override
    public boolean onPrepareOptionsMenu (Menu menu){
        // Returning false keeps the options menu from being shown.
        return false;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "LoginResult" broadcast reloads the screen; the "message" extra is only logged.
            SB_DLog.d("receiver", "Got message: " + intent.getStringExtra("message"));
            loadOption();
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadOption();
    }

    /**
     * Defaults are auto-login true (from UserIdWatcher), AutoConnect false, AllowPush true and
     * screen fitting false. Because each change*ButtonImage call saves its argument, a default
     * read here is also written back.
     */
    private void loadOption(){
        SharedPreferences pref = session.getPref();
        bAutoLogin = UserIdWatcher.getInstance(this).getAutoLogin();
        bAutoConnect = pref.getBoolean("AutoConnect", false);
        bAllowPush = pref.getBoolean("AllowPush", true);
        bScreenFitting = pref.getBoolean(KEY_FIT_MODE, false);


        String userId = UserIdWatcher.getInstance(this).getUserId();
        // When no id is stored, sUserId keeps its current value instead of being reset.
        if(userId!=null){
            sUserId= userId;
        }

        changeAutoLoginButtonImage(bAutoLogin);
        changeAutoConnectButtonImage(bAutoConnect);
        changeFirstRunSceenFittingButtonImage(bScreenFitting);

        setOptionUi();
    }

    /**
     * There are three cases: anonymous shows a fixed label, the placeholder shows itself, and any
     * other id shows that id. A true argument to changeLoginButtonImage means logged in.
     */
    private void setOptionUi() {
        TextView tvDisplayId = (TextView)findViewById(customData.resid_tvDisplayId);
        if(UserIdWatcher.getInstance(context).isAnonyLogin()){
            tvDisplayId.setText("익명 사용자");
            changeLoginButtonImage(true);
        }else{
            if(sUserId.equals("로그인해주세요")){
                tvDisplayId.setText("로그인해주세요");
                changeLoginButtonImage(false);
            }else{
                tvDisplayId.setText(sUserId);
                changeLoginButtonImage(true);
            }
        }

    }


    /**
     * The login, data-allow, auto-login, register and developer views are dereferenced directly
     * and must exist in the layout. The screen-fitting button is optional via a null check, and
     * the private and problem-solving views are optional via a zero id.
     */
    private void initButtonListener() {

        ImageButton btnLogin = (ImageButton) findViewById(customData.resid_btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLoginActivityAndInfoReset(view);
            }});

        ImageButton btnAutoConnect = (ImageButton) findViewById(customData.resid_btnDataAllow);
        btnAutoConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDataAllowButton();
            }});

        ImageButton btnAutoLogin = (ImageButton) findViewById(customData.resid_btnAutoLogin);
        btnAutoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAutoLoginButton();
            }});


        final RelativeLayout registerSection = (RelativeLayout) findViewById(customData.resid_rlRegisterSection);
        registerSection.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // url_registrationPage must be non-null here because isEmpty is called on it.
                if(customData.url_registrationPage.isEmpty()){
                    AlertDialogHelper.openSimpleAlert(OptionActivity.this, "준비중입니다.");
                }else{
                    openURLPage(customData.url_registrationPage);
                }
            }
        });

        final RelativeLayout developerSection = (RelativeLayout)findViewById(customData.resid_rlDeveloperSection);
        developerSection.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // This address is fixed in code, not taken from CustomData.
                String uri = "http://developer.example";
                openURLPage(uri);
            }
        });
        if(customData.resid_rlPrivateSection != 0){
            final RelativeLayout privateSection = (RelativeLayout) findViewById(customData.resid_rlPrivateSection);
            privateSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openURLPage(customData.url_private);
                }
            });
        }


        ImageButton btnScreenFitting = (ImageButton) findViewById(customData.resid_btnScreenFitting);
        if(btnScreenFitting != null){
            btnScreenFitting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleScreenFittingButton();
                }
            });
        }

        if(customData.resid_btnCallProblemSolving != 0){
            findViewById(customData.resid_btnCallProblemSolving).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customData.optionActivityEvents.onClickProblemSolving();
                }
            });
        }
    }



    private void changeLoginButtonImage(boolean isLogIn){
        ImageButton ibLogin = (ImageButton) findViewById(customData.resid_btnLogin);
        // When logged in, the button shows the logout drawable, so it offers the opposite action.
        if(isLogIn){
            ibLogin.setBackgroundResource(customData.resid_drwLogOut);
        }else{
            ibLogin.setBackgroundResource(customData.resid_drwLogIn);
        }
    }
    private void changeAutoLoginButtonImage(boolean isOn){
        ImageButton ibAutoLogin = (ImageButton) findViewById(customData.resid_btnAutoLogin);
        if(isOn){
            ibAutoLogin.setBackgroundResource(customData.resid_drwOn);
        }else{
            ibAutoLogin.setBackgroundResource(customData.resid_drwOff);
        }
        SB_DLog.d("auto connect", "auto connect " + Boolean.toString(isOn));
        // Drawing and saving happen together, so every redraw also stores the auto-login flag
        // through UserIdWatcher.
        UserIdWatcher.getInstance(this).setAutoLogin(isOn);
    }

    private void changeAutoConnectButtonImage(boolean isOn){
        ImageButton ibAutoLogin = (ImageButton) findViewById(customData.resid_btnDataAllow);
        if(isOn){
            ibAutoLogin.setBackgroundResource(customData.resid_drwOn);
        }else{
            ibAutoLogin.setBackgroundResource(customData.resid_drwOff);
        }
        SB_DLog.d("auto connect", "auto connect " + Boolean.toString(isOn));
        // AutoConnect goes to the session preferences, not to the UserIdWatcher file.
        SharedPreferences pref = session.getPref();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("AutoConnect", isOn);
        editor.apply();
    }

    private void changeFirstRunSceenFittingButtonImage(boolean isOn){
        ImageButton ibScreenFitting = (ImageButton)findViewById(customData.resid_btnScreenFitting);
        // Without the button nothing is drawn or saved, although toggleScreenFittingButton still
        // flips bScreenFitting in memory.
        if(ibScreenFitting != null){
            if(isOn){
                ibScreenFitting.setBackgroundResource(customData.resid_drwOn);
            }else{
                ibScreenFitting.setBackgroundResource(customData.resid_drwOff);
            }
            SB_DLog.d(TAG, "option - screenFitting :" + Boolean.toString(isOn));
            SharedPreferences pref = session.getPref();
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(KEY_FIT_MODE, isOn);
            editor.apply();
        }
    }


    /**
     * Static, so other screens can read the setting without an instance; it uses the same key and
     * default false as loadOption.
     */
    public static boolean getScreenFittingValue(Context context){
        SessionManager session = new SessionManager(context);
        SharedPreferences pref = session.getPref();
        return pref.getBoolean(KEY_FIT_MODE, false);
    }

    public static void setScreenFittingValue(Context context, boolean isOn){
        SessionManager session = new SessionManager(context);
        SharedPreferences pref = session.getPref();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_FIT_MODE, isOn);
        editor.apply();
    }

    private void openURLPage(String url){
        // Opens the URL with ACTION_VIEW, handing it to whichever app handles that scheme.
        Intent urlIntent =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(urlIntent);
    }
    /**
     * Clears the in-memory id and password, removes the stored login, turns AutoConnect off, then
     * calls onClickLoginButton before startLoginActivity.
     */
    public void openLoginActivityAndInfoReset(View v){
        sUserId = "로그인해주세요";
        sUserPassword = "";
        SharedPreferences pref = session.getPref();
        SharedPreferences.Editor editor = pref.edit();
        // The logout and the AutoConnect change go to two separate preferences files, each with
        // its own apply.
        UserIdWatcher.getInstance(this).logoutUserId();
        editor.putBoolean("AutoConnect", false);
        editor.apply();
        customData.optionActivityEvents.onClickLoginButton();
        customData.optionActivityEvents.startLoginActivity(this);

    }




    /**
     * Example: with bAutoConnect true, a tap sets it false, shows the off drawable and saves
     * AutoConnect false.
     */
    public void toggleDataAllowButton(){
        if(bAutoConnect) bAutoConnect = false;
        else bAutoConnect = true;
        changeAutoConnectButtonImage(bAutoConnect);
    }

    /**
     * The new value reaches UserIdWatcher through changeAutoLoginButtonImage.
     */
    public void toggleAutoLoginButton(){
        if(bAutoLogin) bAutoLogin = false;
        else bAutoLogin = true;
        changeAutoLoginButtonImage(bAutoLogin);
    }

    public void toggleScreenFittingButton(){
        if(bScreenFitting) bScreenFitting = false;
        else bScreenFitting = true;
        changeFirstRunSceenFittingButtonImage(bScreenFitting);
    }

    @Override
    public void onBackPressed() {
        // Back is forwarded to the hosting parent activity, so this screen expects to be embedded
        // in one; it does not finish itself here.
        getParent().onBackPressed();
    }
}
