/*
 * Runs a sign-in flow of centered popup screens over a host view, covering anonymous, email and
 * Facebook login plus registration, binding and password change and reset. Each screen method
 * builds its popup through CreateWindow, rebinds the shared input fields, records itself in
 * ViewIndex and wires the listener fields, and Back() uses ViewIndex to choose the previous
 * screen. Network actions show a ProgressDialog and call DalmeliaSDK on a new thread. The SDK
 * callback keeps the returned User and dismisses the dialog, and the dismiss listener checks the
 * sign-in flag and ends in Callback, which closes the popup and reports the user id and token. The
 * host must call onStart and onStop for the Google client.
 */
package com.dalmelia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Acts as its own Google API connection listener, so the callbacks near the end fire for the
 * client built in GoogleInit once onStart or GoogleConnect has connected it.
 */
public class GameModel implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Anchor passed to showAtLocation; every popup is centered over this view's window.
     */
    private View view;
    /**
     * Cast to Activity when building windows and starting activities, so it must be an Activity
     * instance.
     */
    private Context context;
    /**
     * Application context used for the toasts raised inside SDK and Facebook callbacks.
     */
    private Context appContxt;
    /**
     * Written by the SDK success callbacks on the worker thread and read afterwards by the dialog
     * dismiss listeners to get the user id.
     */
    private User userObject;
    /**
     * Rebound by every screen method to that screen's inputs, so the click handlers always read
     * from whichever screen was built last.
     */
    private EditText txtEmail,txtPassword1,txtPassword2;
    /**
     * Holds the progress dialog of the action in progress; each action assigns a new one and its
     * SDK callbacks dismiss it through this field.
     */
    private ProgressDialog dialog;
    /**
     * Agreement checkbox of the current screen; the main, register and binding screens bind it,
     * and the quick, Facebook, register and binding handlers read it.
     */
    private CheckBox chkUser;
    /**
     * Persists the agreement flag, the last email and password for prefill, and answers the
     * saved-login checks used by Login(int,int) and onQuickClick.
     */
    private Setting setting;
    /**
     * Popup size used by CreateWindow(String); both this and hight stay 0 until one of the Login
     * methods sets them.
     */
    private int width;
    private int hight;
    /**
     * Screen currently shown, set first by each screen method; Back() reads it to decide where to
     * go.
     */
    private ViewType ViewIndex = ViewType.None;
    private static String TAG = "GameModelSDK";
    /**
     * The one popup in use; CreateWindow replaces it, so the button handlers dismiss the old one
     * before building the next screen.
     */
    private PopupWindow popupWindow;
    /**
     * Optional; when null, Callback reports to the DalmeliaSDK singleton instead.
     */
    private ModelFinishedListener modelFinishedListener;
    /**
     * Built in GoogleInit, connected by onStart or GoogleConnect and disconnected by onStop.
     */
    private GoogleApiClient mGoogleApiClient;
    private ConnectionResult mConnectionResult;
    private static final int RC_SIGN_IN = 0;

    /**
     * Identifies each popup screen; the numbers are exposed through getValue, while Back()
     * compares the constants directly.
     */
    public enum ViewType
    {
        None(0),
        Main(1),
        Login(2),
        Register(3),
        Modify(4),
        Forget(5),
        Binding(6),
        BindInfo(7);

        private int value;

        private ViewType(int value) {

            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Without a listener, a finished login is reported to DalmeliaSDK.OnLoginSuccessFinished; like
     * the other constructor it registers the Facebook callback and builds the Google client at
     * once.
     */
    public GameModel(View view,Context context)
    {
        this.view = view;
        this.context = context;
        this.appContxt = context.getApplicationContext();
        this.setting = new Setting(context);
        //初始化 facebook
        FacebookInit();
        //初始化 google+
        GoogleInit();
    }

    /**
     * Same setup as the other constructor, but a finished login goes to the given listener instead
     * of the SDK.
     */
    public GameModel(View view,Context context,ModelFinishedListener modelFinishedListener)
    {
        this.view = view;
        this.context = context;
        this.appContxt = context.getApplicationContext();
        this.setting = new Setting(context);
        this.modelFinishedListener = modelFinishedListener;
        //初始化 facebook
        FacebookInit();
        //初始化 google+
        GoogleInit();
    }

    /**
     * Uses the stored width and hight, so it relies on a Login method having set them first.
     */
    private View CreateWindow(String layout)
    {
        return CreateWindow(layout,width,hight);
    }

    /**
     * Builds and shows a new popup and returns its content view for the caller to wire up;
     * popupWindow is overwritten without dismissing an earlier window.
     */
    private View CreateWindow(String layout,int width,int height)
    {
        //取得 Activity
        Activity activity = (Activity) context;
        //建立 PopupWindow
        popupWindow = new PopupWindow(activity);
        // Size is set on the window itself, which decides the screen size regardless of the
        // layout.
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        //取得要顯示的layout id
        int layout_id = RHelper.getIdByName(context.getApplicationContext(),
                "layout", layout);
        //用 inflate 取得要顯示的layout object
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the root's own layout size is not applied; the root must
        // have a background, which is then made nearly opaque at alpha 240 of 255.
        View contentView = inflater.inflate(layout_id, null);
        //設定子畫面透明度
        contentView.getBackground().setAlpha(240);
        //PopupWindow 設定內容畫面
        popupWindow.setContentView(contentView);
        // A background is set before showing; the same line also makes the window touchable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));        popupWindow.setTouchable(true);
        // Focusable with no outside touches keeps input inside the popup, and the interceptor
        // below depends on this pair.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // Shown immediately, centered on the host view's window with no offset.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Every touch is first handed to the content view; with the settings above the interceptor
        // returns true, so PopupWindow's own touch handling, including dismissing on an outside
        // tap, is skipped.
        popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View mView = popupWindow.getContentView();
                if (mView != null)
                    mView.dispatchTouchEvent(event);
                return popupWindow.isFocusable()
                        && !popupWindow.isOutsideTouchable();
            }
        });
        // setTouchModal is looked up reflectively and made accessible; if lookup or invocation
        // fails, the stack trace is printed and the window stays as already configured.
        try
        {
            Method method = PopupWindow.class.getDeclaredMethod(
                    "setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The caller finds its buttons and fields in this view by resource name.
        return contentView;
    }

    /**
     * Login view (一般)
     */
    public void Login()
    {
        // This variant always uses a 1000 by 1000 popup for every later screen.
        width = 1000;
        hight = 1000;
        // Signed-in Facebook users and users not signed in get the main screen; any other
        // signed-in user goes straight to the email login screen.
        if(DalmeliaSDK.getInstance().isLogin()) {
            if (DalmeliaSDK.getInstance().isFacebookLogin())
                GameMainView();
            else
                GameLoginView();
        }else{
            GameMainView();
        }
    }

    /**
     * Login View
     * @param width
     * @param hight
     */
    public void Login(int width,int hight)
    {
        // Stores the caller's size for every later screen, including the 90% by 60% bind-info
        // popup.
        this.width = width;
        this.hight = hight;
        // Unlike Login(), a signed-in non-Facebook user reaches the login screen only when Setting
        // reports a saved account login; otherwise the main screen opens.
        if(DalmeliaSDK.getInstance().isLogin()) {
            if (DalmeliaSDK.getInstance().isFacebookLogin())
                GameMainView();
            else if(this.setting.HasAccountLogin())
                GameLoginView();
            else GameMainView();
        }else
            GameMainView();
    }

    /**
     * 主畫面
     */
    public void GameMainView()
    {
        // Main screen with the go-to-login, quick and Facebook buttons, the agreement link and the
        // agreement checkbox.
        ViewIndex = ViewType.Main;
        View contentView = CreateWindow("gamexdd_main_view");

        //取得 button
        android.widget.Button btnGoLogin =
                (android.widget.Button) contentView.findViewById(
                        RHelper.getIdByName(context.getApplicationContext(), "id",
                                "game_main_btnLogin"));
        btnGoLogin.setOnClickListener(btnGoLoginClick);
        //用戶協議 button
        android.widget.Button btnMainUserCheck =
                (android.widget.Button) contentView.findViewById(
                        RHelper.getIdByName(context.getApplicationContext(), "id",
                                "game_main_btnUserCheck"));
        // Opens the agreement page in WebViewActivity through onUserCheck.
        btnMainUserCheck.setOnClickListener(this.btnUserCheck);
        ImageButton btnQuick =
                (ImageButton) contentView.findViewById(
                        RHelper.getIdByName(context.getApplicationContext(), "id",
                                "game_main_btnQuick"));
        // Quick and Facebook logins both pass through the agreement gate in their listeners.
        btnQuick.setOnClickListener(this.btnQuickClick);
        ImageButton btnFacebook =
                (ImageButton) contentView.findViewById(
                        RHelper.getIdByName(context.getApplicationContext(), "id",
                                "game_main_btnFacebook"));
        btnFacebook.setOnClickListener(this.btnFacebookClick);
        //同意用戶協議checkBox
        chkUser = (CheckBox)contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_main_user_check"));
        // Restores the saved agreement state; chkUserChecked then keeps the setting in step with
        // the box.
        chkUser.setChecked(this.setting.getBoolean("game_main_user_check"));
        chkUser.setOnCheckedChangeListener(chkUserChecked);
    }

    /**
     * 登入畫面
     */
    public void GameLoginView()
    {
        // Email login screen; the fields are filled with the email and password saved after the
        // last successful email action.
        ViewIndex = ViewType.Login;
        View contentView = CreateWindow("gamexdd_login_view");
        Button btnGoLogin = (Button) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_login_btnGoLogin"));
        // Applies the drawable named underline as the go-login button's background.
        int styleid = RHelper.getIdByName(context.getApplicationContext(),
                "drawable", "underline");
        btnGoLogin.setBackgroundResource(styleid);
        Button btnGoRegister = (Button) contentView.findViewById(RHelper.getIdByName(
                context.getApplicationContext(), "id", "game_login_btnGoRegister"));
        styleid = RHelper.getIdByName(context.getApplicationContext(),
                "drawable", "underline");
        // Register, forget, modify and customer buttons each dismiss this popup (except customer)
        // and open their own screen.
        btnGoRegister.setOnClickListener(this.btnGoRegisterClick);
        //取得 Back button
        ImageButton btnBack = (ImageButton) contentView.findViewById(RHelper.getIdByName(
                context.getApplicationContext(), "id", "game_login_back"));
        btnBack.setOnClickListener(this.btnBackClick);
        //取得忘記密碼button
        Button btnGoForget =(Button) contentView.findViewById(RHelper.getIdByName(
                context.getApplicationContext(), "id", "game_login_btnGoForget"));
        btnGoForget.setOnClickListener(btnGoForgetClick);
        //取得修改密碼button
        Button btnGoModify =(Button) contentView.findViewById(RHelper.getIdByName(
                context.getApplicationContext(), "id", "game_login_btnGoModify"));
        btnGoModify.setOnClickListener(btnGoModifyClick);
        //open customer
        Button btnCustomer =(Button) contentView.findViewById(RHelper.getIdByName(
                context.getApplicationContext(), "id", "game_login_btnCustomer"));
        btnCustomer.setOnClickListener(btnOpenCustomer);
        /*取得 login button*/
        Button btnLogin = (Button) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_login_btnLogin"));
        // Submits through onLoginClick, which reads txtEmail and txtPassword1 as bound just below.
        btnLogin.setOnClickListener(this.btnLoginClick);
        /*取得 textbox*/
        txtEmail = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_login_txtEmail"));
        txtPassword1 = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_login_txtPassword"));
        /*取得之前自動存檔內容*/
        txtEmail.setText(this.setting.getString("game_login_txtEmail"));
        // These keys are written only by the dismiss listeners of login, register, binding, modify
        // and forget, and only after isSignin is true.
        txtPassword1.setText(this.setting.getString("game_login_txtPassword"));
    }

    /**
     * 註冊畫面
     */
    public void GameRegisterView()
    {
        // Registration screen; its go-login button reuses btnBackClick, which from Register opens
        // the login screen.
        ViewIndex = ViewType.Register;
        View contentView = CreateWindow("gamexdd_register_view");
        //取得 Back button
        ImageButton btnBack = (ImageButton) contentView.findViewById(RHelper.getIdByName(
                context.getApplicationContext(), "id", "game_login_back"));
        btnBack.setOnClickListener(this.btnBackClick);
        //用戶協議 button
        android.widget.Button btnMainUserCheck =
                (android.widget.Button) contentView.findViewById(
                        RHelper.getIdByName(context.getApplicationContext(), "id",
                                "game_register_btnUserCheck"));
        // Agreement link here opens the same page as on the main screen.
        btnMainUserCheck.setOnClickListener(this.btnUserCheck);
        /*取得 textbox*/
        txtEmail = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_register_txtEmail"));
        txtPassword1 = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_register_txtPassword1"));
        txtPassword2 = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_register_txtPassword2"));
        /*取得 Register button  */
        Button btnRegister = (Button) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_register_btnRegister"));
        // Submits through btnRegisterClick, which applies the agreement gate before
        // onRegisterClick.
        btnRegister.setOnClickListener(this.btnRegisterClick);
        //checkBox
        chkUser = (CheckBox)contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_register_user_check"));
        // Main, register and binding checkboxes all read and write this one key, so ticking it on
        // one screen ticks it on the others.
        chkUser.setChecked(this.setting.getBoolean("game_main_user_check"));
        chkUser.setOnCheckedChangeListener(chkUserChecked);
        //Go Login
        Button btnGoLogin = (Button) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_register_btnGoLogin"));
        btnGoLogin.setOnClickListener(this.btnBackClick);
    }

    /**
     * 修改密碼畫面
     */
    public void GameModifyPasswordView()
    {
        // Password-change screen: email plus two password fields, submitted by onModifyClick.
        ViewIndex = ViewType.Modify;
        View contentView = CreateWindow("gamexdd_modify_view");
        //取得 Back button
        ImageButton btnBack = (ImageButton) contentView.findViewById(RHelper.getIdByName(
                context.getApplicationContext(), "id", "game_login_back"));
        btnBack.setOnClickListener(this.btnBackClick);
        /*取得 textbox*/
        txtEmail = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_modify_txtEmail"));
        txtPassword1 = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_modify_txtPassword1"));
        txtPassword2 = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_modify_txtPassword2"));
        /*取得 Modify button  */
        Button btnModify = (Button) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_modify_btnModify"));
        btnModify.setOnClickListener(this.btnModifyClick);
    }

    public void GameForgetPasswordView()
    {
        // Reset screen: txtPassword1 takes the verification code and txtPassword2 the new
        // password.
        ViewIndex = ViewType.Forget;
        View contentView = CreateWindow("gamexdd_forget_view");
        //取得 Back button
        ImageButton btnBack = (ImageButton) contentView.findViewById(RHelper.getIdByName(
                context.getApplicationContext(), "id", "game_login_back"));
        btnBack.setOnClickListener(this.btnBackClick);
        /*取得 textbox*/
        txtEmail = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_forget_txtEmail"));
        txtPassword1 = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_forget_txtPassword1"));
        txtPassword2 = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_forget_txtPassword2"));
        /*取得 SMS button  */
        Button btnSMS = (Button) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_forget_btnSMS"));
        // Sends the code by email through onSMSClick without leaving this screen.
        btnSMS.setOnClickListener(this.btnSMSClick);
 /*取得 Modify button  */
        Button btnModify = (Button) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_forget_btnModify"));
        // Submits the reset through onForgetClick.
        btnModify.setOnClickListener(this.btnForgetClick);
    }

    /**
     * 綁定畫面
     */
    public void GameBindingView()
    {
        // Binding screen for attaching an email account; like registration it needs the agreement
        // ticked.
        ViewIndex = ViewType.Binding;
        View contentView = CreateWindow("gamexdd_binding_view");
        //取得 Back button
        ImageButton btnBack = (ImageButton) contentView.findViewById(RHelper.getIdByName(
                context.getApplicationContext(), "id", "game_login_back"));
        btnBack.setOnClickListener(this.btnBackClick);
        //用戶協議 button
        android.widget.Button btnMainUserCheck =
                (android.widget.Button) contentView.findViewById(
                        RHelper.getIdByName(context.getApplicationContext(), "id",
                                "game_binding_btnUserCheck"));
        btnMainUserCheck.setOnClickListener(this.btnUserCheck);
        /*取得 textbox*/
        txtEmail = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_binding_txtEmail"));
        txtPassword1 = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_binding_txtPassword1"));
        txtPassword2 = (EditText) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(), "id",
                "game_binding_txtPassword2"));
        /*取得 Bing button  */
        Button btnBinding = (Button) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_binding_btnLogin"));
        // Submits through btnBindingClick, which applies the agreement gate before onBindingClick.
        btnBinding.setOnClickListener(this.btnBindingClick);
        //CheckBox
        chkUser = (CheckBox)contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_binding_user_check"));
        chkUser.setChecked(this.setting.getBoolean("game_main_user_check"));
        chkUser.setOnCheckedChangeListener(chkUserChecked);
    }

    /**
     * Saves every change of the current checkbox, including the automatic tick done by the
     * agreement gate in the click handlers.
     */
    public CompoundButton.OnCheckedChangeListener chkUserChecked =
            new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    setting.putBoolean("game_main_user_check",isChecked);
                }
            };

    /**
     * 綁定提示畫面
     */
    public void GameBindingInfoView()
    {
        // Smaller prompt shown on a repeat quick login, offering to continue anonymously or to
        // bind an account.
        ViewIndex = ViewType.BindInfo;
        // Sized from the stored popup size: after Login() sets 1000 by 1000 this gives 900 by 600;
        // the casts truncate, so width 1081 gives 972.
        int w = (int)(width * 0.9);
        int h = (int)(hight * 0.6);
        View contentView = CreateWindow("gamexdd_bindinfo_view",w,h);
        //取得 Back button
        ImageButton btnBack = (ImageButton) contentView.findViewById(RHelper.getIdByName(
                context.getApplicationContext(), "id", "game_login_back"));
        btnBack.setOnClickListener(this.btnBackClick);
        //設定訊息
        TextView txtInfo = (TextView) contentView.findViewById(RHelper.getIdByName(
                context.getApplicationContext(), "id", "game_bindinfo_info"));
        String info = "&nbsp;&nbsp;您的帳號<font color='red'>安全等級低</font>," +
                "存在帳號丟失或忘記密碼無法找回的風險," +
                "保障您的遊戲帳號安全。";
        // Html.fromHtml turns the entities into spaces and the font tag into colored text.
        txtInfo.setText(Html.fromHtml(info));
        /*取得 下步 button  */
        Button btnNext = (Button) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_bindinfo_btnNext"));
        // Next keeps the anonymous account by running AnonymousLogin; the binding button swaps to
        // the binding screen.
        btnNext.setOnClickListener(this.btnNextClick);
        /*取得 立即綁定 button  */
        Button btnGoBinding = (Button) contentView.findViewById(RHelper.getIdByName(context.getApplicationContext(),
                "id", "game_bindinfo_btnGoBinding"));
        btnGoBinding.setOnClickListener(this.btnGoBindingClick);
    }


    /*****************************************************************************
     * Button 事件
     ******************************************************************************/
    public Button.OnClickListener btnBackClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View arg0) {
            // Back() dismisses the current popup before building the previous screen.
            Back();
        }
    };

    /**
     * Login goes to main; register, forget and modify go to login; main, binding, bind-info and
     * none all fall through to main.
     */
    private void Back()
    {
        // Must run before the next screen is built, since CreateWindow overwrites popupWindow and
        // the old window would no longer be reachable.
        popupWindow.dismiss();
        if (ViewIndex == ViewType.Login)
            GameMainView();
        else if(ViewIndex == ViewType.Register)
            GameLoginView();
        else if(ViewIndex == ViewType.Forget)
            GameLoginView();
        else if(ViewIndex == ViewType.Modify)
            GameLoginView();
        else
            GameMainView();
    }

    public Button.OnClickListener btnGoLoginClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Same dismiss-then-build order as Back(), for the same reason; the other go-to
            // handlers below follow it too.
            popupWindow.dismiss();
            GameLoginView();
        }
    };

    public Button.OnClickListener btnGoRegisterClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            GameRegisterView();
        }
    };

    public Button.OnClickListener btnGoForgetClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            GameForgetPasswordView();
        }
    };

    public Button.OnClickListener btnGoModifyClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            GameModifyPasswordView();
        }
    };

    public Button.OnClickListener btnGoBindingClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            GameBindingView();
        }
    };

    public Button.OnClickListener btnOpenCustomer = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v){
            // Opens the customer page without closing the popup.
            openCustomer();
        }
    };

    public Button.OnClickListener btnQuickClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Agreement gate: with the box unticked the action is refused once and the box is
            // ticked for the user, so a second press proceeds.
            if(chkUser.isChecked())
                onQuickClick();
            else {
                alert("請同意用戶協議");
                chkUser.setChecked(true);
            }
        }
    };

    public Button.OnClickListener btnFacebookClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Same agreement gate as the quick login.
            if(chkUser.isChecked())
                onFacebookClick();
            else {
                alert("請同意用戶協議");
                chkUser.setChecked(true);
            }

        }
    };

    public Button.OnClickListener btnGoogleClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
                // Starts WebViewActivity in google mode for a result, with request code 740.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("mode", "google");
                intent.putExtras(bundle);
                intent.setClass(context, WebViewActivity.class);
                ((Activity)context).startActivityForResult(intent, 740);
        }
    };

    public Button.OnClickListener btnUserCheck = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            onUserCheck();
        }
    };

    public Button.OnClickListener btnLoginClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            onLoginClick();
        }
    };

    public Button.OnClickListener btnRegisterClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Same agreement gate, applied before registration.
            if(chkUser.isChecked())
                onRegisterClick();
            else {
                alert("請同意用戶協議");
                chkUser.setChecked(true);
            }
        }
    };

    public Button.OnClickListener btnBindingClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Same agreement gate, applied before binding.
            if(chkUser.isChecked())
                onBindingClick();
            else {
                alert("請同意用戶協議");
                chkUser.setChecked(true);
            }
        }
    };

    public Button.OnClickListener btnModifyClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            onModifyClick();
        }
    };

    public Button.OnClickListener btnForgetClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            onForgetClick();
        }
    };

    public Button.OnClickListener btnSMSClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            onSMSClick();
        }
    };

    public Button.OnClickListener btnNextClick = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            onNextClick();
        }
    };

    /**********************************************************
     * 事件
     ***********************************************************/

    //開啟customer service
    private void openCustomer()
    {

            //取得 Activity
        Activity activity = (Activity) context;
        // Opens WebViewActivity in open mode, passing a fixed support page address as the url
        // extra.
        Log.i(TAG, "Begin Open customer");

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("mode", "open");
        bundle.putString("url","https://support.example/customer/");
        intent.putExtras(bundle);
        intent.setClass(activity, WebViewActivity.class);
        // Started for a result under the same request code that onUserCheck uses.
        activity.startActivityForResult(intent,724345);
    }


    private void onUserCheck()
    {
        //取得 Activity
        Activity activity = (Activity) context;
        // Shows the user agreement through WebViewActivity in usercheck mode.
        Log.i(TAG, "Begin Open user check");

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("mode", "usercheck");
        intent.putExtras(bundle);
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivityForResult(intent, 724345);
    }

    //Facebook login
    private void onFacebookClick() {
        // Asks only for the email read permission; the outcome arrives in the callback registered
        // by FacebookInit.
        Activity activity = (Activity) context;
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("email"));
    }

    private void onQuickClick()
    {
        // A device that already logged in anonymously first sees the bind-info prompt; otherwise
        // the anonymous login starts at once.
        if(this.setting.HasAnonymousLogin()) {
            popupWindow.dismiss();
            GameBindingInfoView();
        }else
            AnonymousLogin();
    }

    //下步
    private void onNextClick()
    {
        // Continuing from the bind-info prompt keeps the anonymous account.
        AnonymousLogin();
    }

    /**
     * Anonymous login: the worker thread calls the SDK, the SDK listener records the user and
     * dismisses the dialog, and the dismiss listener completes the session.
     */
    private void AnonymousLogin()
    {
        //取得 progress bar
        dialog = new ProgressDialog(context);
        dialog.setTitle("登入中");
        dialog.setMessage("請稍等....");
        dialog.setIndeterminate(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DalmeliaSDK sdk = DalmeliaSDK.getInstance();
                // The SDK's sign-in flag decides success; userObject is checked too because onFail
                // clears it.
                if (sdk.isSignin()) {
                    if (userObject != null) {
                        // Marks the session anonymous before reporting, whereas the email paths
                        // only clear the Facebook flag.
                        sdk.setAnonymous(true);
                        sdk.setUserId(userObject.getUserId());
                        sdk.setSignin(true);
                        Callback(userObject.getUserId());
                    }
                }
            }
        });
        dialog.show();
        // The SDK call runs off the UI thread; any exception is logged and the dialog is still
        // dismissed so the dismiss listener runs.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    DalmeliaSDK.getInstance().AnonymousLogin(new LoginReturnListener() {
                        @Override
                        public void onReturnUser(User user) {
                            userObject = user;
                            dialog.dismiss();
                        }

                        @Override
                        public void onFail(String code, String message) {
                            // Cleared so a user from an earlier attempt cannot be reported by the
                            // dismiss listener.
                            userObject = null;
                            dialog.dismiss();
                            Toast.makeText(appContxt, "[登入失敗]:" + message,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                    Log.e(TAG, String.valueOf(ex.getMessage()));
                    dialog.dismiss();
                }
            }
        }).start();
    }

    //auto login
    private void AutoLogin()
    {
        //取得 progress bar
        dialog = new ProgressDialog(context);
        dialog.setTitle("登入中");
        dialog.setMessage("請稍待...");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(DalmeliaSDK.getInstance().isSignin()) {
                    DalmeliaSDK.getInstance().setUserId(userObject.getUserId());
                    DalmeliaSDK.getInstance().setSignin(true);
                    DalmeliaSDK.getInstance().setFacebookLogin(false);
                    Callback(userObject.getUserId());
                }
            }
        });
        dialog.show();
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                try {
                        DalmeliaSDK.getInstance().AutoSignin(new LoginReturnListener() {
                            @Override
                            public void onReturnUser(User user) {
                                userObject = user;
                                dialog.dismiss();
                            }

                            @Override
                            public void onFail(String code, String message) {
                                Toast.makeText(appContxt, message, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                    dialog.dismiss();
                }
            }
        }).start();
    }

    //login
    private void onLoginClick()
    {
        // Reads the fields bound by GameLoginView; an empty email is rejected first, then an empty
        // password, with no format check here.
        final String email = this.txtEmail.getText().toString();
        final String password = this.txtPassword1.getText().toString();

        //判別是否輸入文字
        if(email.equals(""))
            Toast.makeText(context, "請輸入帳號", Toast.LENGTH_LONG).show();
        else if(password.equals(""))
            Toast.makeText(context, "請輸入密碼", Toast.LENGTH_LONG).show();
        else
        {
            //取得 progress bar
            dialog = new ProgressDialog(context);
            dialog.setTitle("登入中");
            dialog.setMessage("請稍等....");
            dialog.setIndeterminate(true);
            // Success is decided here by isSignin; only then are the email and password saved for
            // prefill and the user reported through Callback.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(DalmeliaSDK.getInstance().isSignin()) {
                        setting.putString("game_login_txtEmail",email);
                        setting.putString("game_login_txtPassword",password);
                        DalmeliaSDK.getInstance().setUserId(userObject.getUserId());
                        DalmeliaSDK.getInstance().setSignin(true);
                        DalmeliaSDK.getInstance().setFacebookLogin(false);
                        Callback(userObject.getUserId());
                    }
                }
            });
            dialog.show();
            // Every outcome (success, failure or exception) dismisses the dialog, which is what
            // triggers the listener above.
            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    try {
                        DalmeliaSDK.getInstance().Signin(email,password,new LoginReturnListener() {
                            @Override
                            public void onReturnUser(User user) {
                                userObject = user;
                                dialog.dismiss();
                            }

                            @Override
                            public void onFail(String code, String message) {
                                // On failure only the SDK's message is shown; isSignin stays as
                                // the SDK left it and the popup remains for another try.
                                Toast.makeText(appContxt, message, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                        dialog.dismiss();
                    }
                }
            }).start();
        }
    }

    //Regsiter
    private void onRegisterClick()
    {
        final String email = this.txtEmail.getText().toString();
        final String password1 = this.txtPassword1.getText().toString();
        final String password2 = this.txtPassword2.getText().toString();

        //判別是否輸入文字
        if(email.equals(""))
            Toast.makeText(context, "請輸入帳號", Toast.LENGTH_LONG).show();
        else if(!isEmailValid(email))
            Toast.makeText(context, "Email格式錯誤！", Toast.LENGTH_LONG).show();
        else if(password1.equals(""))
            Toast.makeText(context, "請輸入密碼", Toast.LENGTH_LONG).show();
        else if(!password1.equals(password2))
            Toast.makeText(context, "密碼不相符", Toast.LENGTH_LONG).show();
        else
        {
            //取得 progress bar
            dialog = new ProgressDialog(context);
            dialog.setTitle("註冊中");
            dialog.setMessage("請稍等....");
            dialog.setIndeterminate(true);
            // As in login, the credentials are saved and the user reported only when the SDK says
            // sign-in succeeded.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(DalmeliaSDK.getInstance().isSignin()) {
                        setting.putString("game_login_txtEmail", email);
                        setting.putString("game_login_txtPassword", password1);
                        DalmeliaSDK.getInstance().setUserId(userObject.getUserId());
                        DalmeliaSDK.getInstance().setSignin(true);
                        DalmeliaSDK.getInstance().setFacebookLogin(false);
                        Callback(userObject.getUserId());
                    }
                }
            });
            dialog.show();
            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    try {
                        // Only the first password is sent; the second served just for the match
                        // check.
                        DalmeliaSDK.getInstance().Register(
                               email, password1, new LoginReturnListener() {
                                    @Override
                                    public void onReturnUser(User user) {
                                        userObject = user;
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFail(String code, String message) {
                                        Toast.makeText(appContxt, message, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }
                                });
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                        dialog.dismiss();
                    }
                }
            }).start();
        }
    }

    //Binding account
    private void onBindingClick()
    {
        // Same validation order as registration.
        final String email = this.txtEmail.getText().toString();
        final String password1 = this.txtPassword1.getText().toString();
        final String password2 = this.txtPassword2.getText().toString();

        //判別是否輸入文字
        if(email.equals(""))
            Toast.makeText(context, "請輸入帳號", Toast.LENGTH_LONG).show();
        else if(!isEmailValid(email))
            Toast.makeText(context, "Email格式錯誤！", Toast.LENGTH_LONG).show();
        else if(password1.equals(""))
            Toast.makeText(context, "請輸入密碼", Toast.LENGTH_LONG).show();
        else if(!password1.equals(password2))
            Toast.makeText(context, "密碼不相符", Toast.LENGTH_LONG).show();
        else
        {
            //取得 progress bar
            dialog = new ProgressDialog(context);
            dialog.setTitle("綁定中");
            dialog.setMessage("請稍等....");
            dialog.setIndeterminate(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    if(DalmeliaSDK.getInstance().isSignin()) {
                        setting.putString("game_login_txtEmail", email);
                        setting.putString("game_login_txtPassword", password1);
                        DalmeliaSDK.getInstance().setUserId(userObject.getUserId());
                        DalmeliaSDK.getInstance().setSignin(true);
                        DalmeliaSDK.getInstance().setFacebookLogin(false);
                        Callback(userObject.getUserId());
                    }
                }
            });
            dialog.show();
            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    try {
                        // Passes the email, the first password and the fixed value 3 to the SDK
                        // binding call.
                        DalmeliaSDK.getInstance().Binding(
                                email, password1, 3, new LoginReturnListener()
                                {
                                    @Override
                                    public void onReturnUser(User user) {
                                        userObject = user;
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFail(String code, String message) {
                                        Toast.makeText(appContxt, message, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }
                                });
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                        dialog.dismiss();
                    }
                }
            }).start();
        }
    }

    //修改密碼
    private void onModifyClick()
    {
        // Same validation as registration, so both password fields must hold the same text before
        // the request.
        final String email = this.txtEmail.getText().toString();
        final String password1 = this.txtPassword1.getText().toString();
        final String password2 = this.txtPassword2.getText().toString();

        //判別是否輸入文字
        if(email.equals(""))
            Toast.makeText(context, "請輸入帳號", Toast.LENGTH_LONG).show();
        else if(!isEmailValid(email))
            Toast.makeText(context, "Email格式錯誤！", Toast.LENGTH_LONG).show();
        else if(password1.equals(""))
            Toast.makeText(context, "請輸入密碼", Toast.LENGTH_LONG).show();
        else if(!password1.equals(password2))
            Toast.makeText(context, "密碼不相符", Toast.LENGTH_LONG).show();
        else
        {
            //取得 progress bar
            dialog = new ProgressDialog(context);
            dialog.setTitle("註冊中");
            dialog.setMessage("請稍等....");
            dialog.setIndeterminate(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(DalmeliaSDK.getInstance().isSignin()) {
                        setting.putString("game_login_txtEmail", email);
                        // Saves the second password field for the next login prefill.
                        setting.putString("game_login_txtPassword", password2);
                        DalmeliaSDK.getInstance().setUserId(userObject.getUserId());
                        DalmeliaSDK.getInstance().setSignin(true);
                        DalmeliaSDK.getInstance().setFacebookLogin(false);
                        Callback(userObject.getUserId());
                    }
                }
            });
            dialog.show();
            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    try {
                        // Both password fields are passed on to the SDK.
                        DalmeliaSDK.getInstance().ModifyPassword(
                                email, password1, password2, new LoginReturnListener() {
                                    @Override
                                    public void onReturnUser(User user) {
                                        userObject = user;
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFail(String code, String message) {
                                        Toast.makeText(appContxt, message,
                                                Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }
                                }
                        );
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                        dialog.dismiss();
                    }
                }
            }).start();
        }

    }

    //忘記密碼
    private void onForgetClick()
    {
        // Requires an email in valid format, the code in the first field and a new password in the
        // second; the two fields are not compared.
        final String email = this.txtEmail.getText().toString();
        final String password1 = this.txtPassword1.getText().toString();
        final String password2 = this.txtPassword2.getText().toString();
        //判別是否輸入文字
        if(email.equals(""))
            Toast.makeText(context, "請輸入帳號", Toast.LENGTH_LONG).show();
        else if(!isEmailValid(email))
            Toast.makeText(context, "Email格式錯誤！", Toast.LENGTH_LONG).show();
        else if(password1.equals(""))
            Toast.makeText(context, "請輸入驗證碼", Toast.LENGTH_LONG).show();
        else if(password2.equals(""))
            Toast.makeText(context, "請輸入密碼", Toast.LENGTH_LONG).show();
        else
        {
            //取得 progress bar
            dialog = new ProgressDialog(context);
            dialog.setTitle("修改中");
            dialog.setMessage("請稍等....");
            dialog.setIndeterminate(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    if(DalmeliaSDK.getInstance().isSignin()) {
                        setting.putString("game_login_txtEmail", email);
                        // The new password from the second field is saved for the next login
                        // prefill.
                        setting.putString("game_login_txtPassword", password2);
                        DalmeliaSDK.getInstance().setUserId(userObject.getUserId());
                        DalmeliaSDK.getInstance().setSignin(true);
                        DalmeliaSDK.getInstance().setFacebookLogin(false);
                        Callback(userObject.getUserId());
                    }
                }
            });
            dialog.show();
            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    try {
                        // SetPassword gets the email, the code and the new password.
                        DalmeliaSDK.getInstance().SetPassword(
                                email, password1, password2, new LoginReturnListener() {
                                    @Override
                                    public void onReturnUser(User user) {
                                        userObject = user;
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFail(String code, String message) {
                                        Toast.makeText(appContxt, message,
                                                Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }
                                }
                        );
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                        dialog.dismiss();
                    }
                }
            }).start();
        }

    }

    //寄送驗證信
    private void onSMSClick()
    {
        // Only the email is needed; it must be non-empty and well formed.
        final String email = this.txtEmail.getText().toString();

        //判別是否輸入文字
        if (email.equals(""))
            Toast.makeText(context, "請輸入帳號", Toast.LENGTH_LONG).show();
        else if (!isEmailValid(email))
            Toast.makeText(context, "Email格式錯誤！", Toast.LENGTH_LONG).show();
        else {
            //取得 progress bar
            dialog = new ProgressDialog(context);
            dialog.setTitle("寄信中");
            dialog.setMessage("請稍等....");
            dialog.setIndeterminate(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Shown whenever the dialog closes, whether the send succeeded, failed or
                    // threw.
                    alert("寄信完畢");
                }
            });
            dialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DalmeliaSDK.getInstance().SendEmail(email, new LoginReturnListener() {
                            @Override
                            public void onReturnUser(User user) {
                                // The returned user is ignored; closing the dialog is all this
                                // path needs.
                                dialog.dismiss();
                            }

                            @Override
                            public void onFail(String code, String message) {
                                Toast.makeText(appContxt, message, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        dialog.dismiss();
                    }
                }
            }).start();
        }
    }

    /**
     * The login result reaches the callback registered here only when the activity's results are
     * passed on to this callback manager, which is why it is kept on the DalmeliaSDK singleton.
     */
    private void FacebookInit()
    {
        DalmeliaSDK.getInstance().callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(DalmeliaSDK.getInstance().callbackManager,
                new FacebookCallback<com.facebook.login.LoginResult>()
                {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {
                        // The access token is kept for the SDK sign-in together with the Graph id.
                        final AccessToken accessToken = loginResult.getAccessToken();
                        // Fetches the signed-in user's profile; only its id is used afterwards.
                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        try {
                                            // Token and Graph id go to FBSignin; a missing id
                                            // field throws and is caught below, showing its
                                            // message.
                                            final String fbtoken = accessToken.getToken();
                                            String fbid = object.getString("id");
                                            //login
                                            DalmeliaSDK.getInstance().FBSignin(fbid,fbtoken,
                                                    new LoginReturnListener()
                                                    {
                                                        // The parameter shadows the userObject field, so
                                                        // this path leaves the field unchanged; success
                                                        // marks the session as Facebook, non-anonymous and
                                                        // signed in, then reports through Callback.
                                                        @Override
                                                        public void onReturnUser(User userObject) {
                                                            DalmeliaSDK.getInstance().setAnonymous(false);
                                                            DalmeliaSDK.getInstance().setFacebookLogin(true);
                                                            DalmeliaSDK.getInstance().setUserId(userObject.getUserId());
                                                            DalmeliaSDK.getInstance().setSignin(true);
                                                            Callback(userObject.getUserId());
                                                        }

                                                        @Override
                                                        public void onFail(String code, String message) {
                                                            // Failure only shows the message; the popup stays
                                                            // open for another try.
                                                            Toast.makeText(appContxt, message,
                                                                    Toast.LENGTH_LONG).show();

                                                        }
                                                    });
                                            Log.i(TAG, "fbid:" + fbid);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Toast.makeText(appContxt, ex.getMessage(),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            // Requests the id, name and link fields; executeAsync runs the request
                            // off the calling thread and then calls onCompleted.
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name,link");
                            request.setParameters(parameters);
                            request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error only show a toast; no session state changes.
                        Toast.makeText(appContxt, "Facebook登入已取消",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(appContxt, exception.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void GoogleInit()
    {
        // The client is only built here; nothing connects until onStart or GoogleConnect.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Connection failures are only logged.
        Log.d("result", result.toString());
        return;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // After connecting, the name of the signed-in Google account is shown in an alert.
        Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
        alert(email);
    }

    @Override
    public void onConnectionSuspended(int cause) {}

    /*****************************************************************************
     * Result and Callback
     *******************************************************************************/
    private void Callback(String userid)
    {
        // The token comes from the SDK at report time, not from the User.
        String access_token = DalmeliaSDK.getInstance().getAccessToken();
        // Closes the current screen before reporting, so a screen must have been built first.
        popupWindow.dismiss();
        // The listener takes precedence; the SDK hook is used only when none was given.
        if(modelFinishedListener != null)
            modelFinishedListener.OnFinish(userid,access_token);
        else
            DalmeliaSDK.getInstance().OnLoginSuccessFinished(userid,access_token);
    }



    /**
     * Receives the user id and access token once any login path completes.
     */
    public interface ModelFinishedListener
    {
        public void OnFinish(String userId,String access_token);
    }

    /**
     * Modal message with a single OK button that just closes it; also logged under TAG.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    //檢查Email是否正確
    public boolean isEmailValid(CharSequence email)
    {
        if(email != null)
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        else
            return false;
    }

    /**
     * Pair with onStop from the host's lifecycle.
     */
    public void onStart() {
        mGoogleApiClient.connect();
    }

    public void onStop() {
        // Disconnects only if a connection was made.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    //關閉開啟中的畫面
    void Dispose() {
        // Null when no screen was ever built.
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public boolean isGoogleConnecting()
    {
        // True only once connected; an attempt still in progress reports false.
        return mGoogleApiClient.isConnected();
    }

    public void GoogleConnect()
    {
        // Same call as onStart; can be used to try again after a failure.
        mGoogleApiClient.connect();
    }


}
