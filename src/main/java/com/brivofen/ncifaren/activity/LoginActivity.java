/*
 * Runs the login screen. It pre-fills the credentials cached by the last successful login, checks
 * the input when Login is tapped, and picks a server base address from the project flag and the
 * radio choice. It then posts the credentials on a worker thread. The worker and the download
 * thread report back only through MyHandler, which shows the result, caches the session and opens
 * FRMainActivity, or offers an update when the server reports a newer version code. Shared fields
 * carry state between threads: httpUrl, webUrl, WwOrNw, userBean and returnData. getServiceUrl
 * must run before AutoLogin so that httpUrl holds the current address.
 */
package com.brivofen.ncifaren.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.business.UserLoginBusiness;
import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.customview.CustomDialog;
import com.brivofen.ncifaren.customview.ProgressAlert;
import com.brivofen.ncifaren.download.AppChooser;
import com.brivofen.ncifaren.download.DownloadProgressListener;
import com.brivofen.ncifaren.download.Downloader;
import com.brivofen.ncifaren.entity.LinkType;
import com.brivofen.ncifaren.entity.ReturnData;
import com.brivofen.ncifaren.entity.UserBean;
import com.brivofen.ncifaren.utils.AppVersion;
import com.brivofen.ncifaren.utils.CacheUtil;
import com.brivofen.ncifaren.utils.DateUtil;
import com.brivofen.ncifaren.utils.L;
import com.brivofen.ncifaren.utils.NetUtils;
import com.brivofen.ncifaren.utils.StringUtil;
import com.brivofen.ncifaren.utils.TransCode;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Login the system, the app can be upgraded
 *
 */
public class LoginActivity extends BaseActivity
{
    private SharedPreferences sharedPreferences;

    /**
     * User-name input, filled from the cache in processLogic and read again by AutoLogin on its
     * worker thread.
     */
    private EditText edtCustName;

    /**
     * Password input, filled and read the same way as the user-name field.
     */
    private EditText edtCustPwd;

    /**
     * Shows the installed version name, set once in processLogic.
     */
    private TextView tvVersion;

    /**
     * The only view given a click listener; onClick dispatches on its id.
     */
    private Button btnLogin;
    
    /**
     * Static, so it is shared by every instance of the activity; UserLogin writes it for
     * validation and AutoLogin overwrites it from the same field.
     */
    private static String userName;
    
    /**
     * Static like userName, and written at the same two points.
     */
    private static String pwd;
    
    /**
     * The full login address, webUrl plus SystemConfig.FR_LOGIN_URL, rebuilt by getServiceUrl on
     * each Login tap before the worker posts to it.
     */
    private String httpUrl;

    /**
     * Base server address chosen by getServiceIp; cached under "weburl" after a successful login.
     */
    private String webUrl;

    /**
     * A new instance is created for each login attempt in AutoLogin.
     */
    private UserLoginBusiness userLoginBusiness;

    /**
     * Server response, written on the worker thread and later read on the handler's thread for the
     * session id, the failure text and the download addresses.
     */
    private ReturnData returnData;

    /**
     * The request sent to the server; on success the handler reads the name and password back from
     * it to cache them.
     */
    private UserBean userBean;

    /**
     * The what codes below are sent by the worker threads, and MyHandler.handleMessage switches on
     * them; they must stay distinct.
     */
    private static final int LOGIN_SUCCESS = 0x0001;

    private static final int LOGIN_FAILED = 0x0002;

    private static final int CONNECT_FAILED = 0x0003;

    private static final int PARSE_FAILED = 0x0004;

    private static final int SOFT_UPDATE = 0x0005;

    /**
     * Despite the name, this code is sent for every progress report, and the handler decides
     * completion by comparing the reported size with the length.
     */
    private static final int DOWNLOAD_SUCCESS = 0x0006;

    private static final int DOWNLOAD_FAILD = 0x0007;

    /**
     * Created in UserLogin just before the worker starts, and dismissed by the worker when it
     * finishes.
     */
    private ProgressAlert progressAlert;

    /**
     * Created in processLogic; it must exist before any login or download thread starts, since
     * both post to it.
     */
    private MyHandler myHandler;

    // Marks whether the intranet or the extranet address is used
    private int WwOrNw;

    /**
     * The radio choices are consulted only when SystemConfig.System_project_flag is 1.
     */
    private RadioGroup radioGroup;

    private RadioButton rb_nw;

    private RadioButton rb_ww;

    // client's current version
    private int iClientSoftVer;

    // server's current version
    private String sServerSoftVer;

    /**
     * Created when the user accepts the update; the download thread sets its maximum, and the
     * handler sets its progress and dismisses it.
     */
    private ProgressDialog downloadDialog;

    /**
     * URL-encodes the last path segment of the given path
     * 
     * @param path
     * @return String path
     */
    private static String encodeUrl(String path)
    {
        // Backslashes are turned into slashes first so that lastIndexOf finds the final segment in
        // either path style.
        String result = path.replace("\\", "/");
        int index = result.lastIndexOf("/");
        if (index >= 0)
        {
            String str = "";
            try
            {
                str = URLEncoder.encode(result.substring(index + 1, result.length()),
                                "UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            if (str == "")
            {
                result = "";
            } else
            {
                // Debug log of the prefix that is kept as it is.
                L.d("daa", result.substring(0, index + 1));
                L.d("dada", str);
                // The prefix up to and including the last slash is joined with the encoded name.
                result = result.substring(0, index + 1) + str;
            }
        }
        return result;
    }

    /**
     * download file
     * @param path
     * @param dir
     */
    private void download(final String path, final File dir)
    {
        // Runs off the main thread because Downloader works over the network; every outcome goes
        // back through myHandler instead of touching views here.
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                try
                {
                    Downloader loader = new Downloader(LoginActivity.this, path, dir,
                                    5);
                    // The dialog counts in KB, so the length is divided by 1024; for example,
                    // 2,560,000 bytes gives a maximum of 2500.
                    final int length = loader.getFileSize();//get file size    
                    downloadDialog.setMax(length / 1024);
                    // Each callback posts the reported size together with the total length; the
                    // handler treats a size equal to the length as completion.
                    loader.download(new DownloadProgressListener() {

                        @Override
                        public void onDownloadSize(int size)
                        {
                            Message msg = new Message();
                            msg.what = DOWNLOAD_SUCCESS;
                            msg.getData().putInt("size", size);
                            msg.getData().putInt("length", length);
                            myHandler.sendMessage(msg);
                        }
                    });

                } catch (Exception e)
                {
                    e.printStackTrace();
                    // Any exception, including one from getFileSize, becomes a single
                    // DOWNLOAD_FAILD message, which makes the handler dismiss the progress dialog.
                    Message msg = new Message();
                    msg.what = DOWNLOAD_FAILD;
                    msg.getData().putString("error", "下载失败");
                    myHandler.sendMessage(msg);
                }
            }
        }).start();

    }

    @Override
    protected void loadViewLayout()
    {
        // The layout must be set before the findViewById hook looks up the views.
        setContentView(R.layout.fr_activity_login);
    }

    @Override
    protected void findViewById()
    {
        edtCustName = (EditText) this.findViewById(R.id.custName);
        edtCustPwd = (EditText) this.findViewById(R.id.custPwd);
        tvVersion = (TextView) this.findViewById(R.id.tvversions);
        btnLogin = (Button) this.findViewById(R.id.Login);
        radioGroup = (RadioGroup) this.findViewById(R.id.rg_nw_ww);
        rb_nw = (RadioButton) this.findViewById(R.id.rb_nw);
        rb_ww = (RadioButton) this.findViewById(R.id.rb_ww);
    }

    @Override
    protected void setListener()
    {
        // The activity itself is the listener, so clicks arrive in onClick below.
        btnLogin.setOnClickListener(this);
    }

    @Override
    protected void processLogic()
    {
        // A Handler built without a Looper binds to the calling thread's looper, so messages
        // posted from the worker threads run on this thread.
        myHandler = new MyHandler();
        // Empty defaults leave the fields blank until a login has succeeded and stored values.
        edtCustName.setText(CacheUtil.getString(this, SystemConfig.SP_USER, "userName", ""));
        edtCustPwd.setText(CacheUtil.getString(this, SystemConfig.SP_USER, "passWord", ""));
        tvVersion
                        .setText(AppVersion.getApkVersionName(getApplicationContext()));
        // Radio labels come from LinkType names, matching the codes that getServiceUrl maps to
        // addresses.
        rb_nw.setText(LinkType.TEST_NW.getName());
        rb_ww.setText(LinkType.TEST_WW.getName());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.Login:
                // The detector only shows a dialog when offline and does not stop this method, so
                // connectivity is checked again before logging in.
                getNetworkDetector();
                // Builds httpUrl before the worker thread reads it.
                getServiceUrl();
                boolean networkState = NetUtils.isConnected(this);
                if (networkState)
                {
                    UserLogin();
                }
                break;
        }
    }

    /**
     * Maps a LinkType code to its base address. If a flag matches none of the three codes, webUrl
     * is left unchanged, so its previous value is returned.
     */
    public String getServiceIp(int flag)
    {
        if (flag == LinkType.PUBLIC_WW.getCode())
            webUrl = SystemConfig.FR_PUBLIC_IP;
        else if (flag == LinkType.TEST_NW.getCode())
            webUrl = SystemConfig.FR_TEST_IN_IP;
        else if (flag == LinkType.TEST_WW.getCode())
            webUrl = SystemConfig.FR_TEST_OUT_IP;
        return webUrl;
    }

    private void getServiceUrl()
    {
        // With flag 1 the user picks the inner or outer test address. With flag 0 the selector is
        // hidden and the public address is forced. Any other flag, or no checked radio, leaves
        // WwOrNw at its previous value, which starts as 0.
        if (SystemConfig.System_project_flag == 1)
        {
            if (R.id.rb_nw == radioGroup.getCheckedRadioButtonId())
                WwOrNw = LinkType.TEST_NW.getCode();
            else if (R.id.rb_ww == radioGroup.getCheckedRadioButtonId())
                WwOrNw = LinkType.TEST_WW.getCode();
        } else if (SystemConfig.System_project_flag == 0)
        {
            radioGroup.setVisibility(View.INVISIBLE);
            WwOrNw = LinkType.PUBLIC_WW.getCode();
        }
        // The address is joined to the login path with no separator added, so the separator must
        // be part of one of the two configured strings.
        webUrl = getServiceIp(WwOrNw);
        httpUrl = webUrl + SystemConfig.FR_LOGIN_URL;
        L.d("ip===" + webUrl);
        L.d("url===" + httpUrl);
    }

    private void getNetworkDetector()
    {
        boolean networkState = NetUtils.isConnected(this);
        // 没有网络
        if (!networkState)
        {
            // Shown only when offline. The positive button just dismisses the dialog, and the
            // negative button opens the wireless settings.
            new CustomDialog.Builder(this)
                            .setIcon(R.drawable.fr_no_wifi_gprs)
                            .setTitle(getResources().getString(R.string.xushou_mykywl))
                            .setMessage(
                                            getResources().getString(
                                                            R.string.xushou_qkqwllj))
                            .setPositiveButton(
                                            getResources().getString(
                                                            R.string.Finadiagnosis_Cancel),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                                DialogInterface dialog,
                                                                int which)
                                                {
                                                    dialog.dismiss();
                                                }
                                            })
                            .setNegativeButton(
                                            getResources().getString(
                                                            R.string.alert_dialog_ok),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                                DialogInterface dialog,
                                                                int which)
                                                {
                                                    Intent intent;
                                                    // Above API 10 the Wi-Fi settings action is used;
                                                    // older releases get an explicit intent for the
                                                    // settings app's WirelessSettings screen.
                                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                                                    // 3.0及以上直接打开WLAN设置界面
                                                    {
                                                        intent = new Intent(
                                                                        Settings.ACTION_WIFI_SETTINGS);
                                                    } else
                                                    {
                                                        intent = new Intent();
                                                        ComponentName component = new ComponentName(
                                                                        "com.android.settings",
                                                                        "com.android.settings.WirelessSettings");
                                                        intent.setComponent(component);
                                                        intent.setAction("android.intent.action.VIEW");
                                                    }
                                                    startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
        }
    }

    private void UserLogin()

    {
        userName = edtCustName.getText().toString();
        pwd = edtCustPwd.getText().toString();
        // Checks run in order, and the first one that fails shows a toast and ends the attempt:
        // special characters in the name, then in the password, then an empty field. The character
        // checks skip empty values, so blank input reaches the third branch.
        if (!StringUtil.isNullOrEmpty(userName)
                        && StringUtil.checkSpecialchar(userName))
        {
            Toast.makeText(this, getString(R.string.Login_InputUserName),
                            Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isNullOrEmpty(pwd) && StringUtil.checkSpecialchar_pwd(pwd))
        {
            Toast.makeText(this, getString(R.string.Login_InputPassWord),
                            Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isNullOrEmpty(userName)
                        || StringUtil.isNullOrEmpty(pwd))
        {
            Toast.makeText(this, getResources().getString(R.string.Login_IsNull),
                            Toast.LENGTH_SHORT).show();
        } else
        {
            // Created here, before the thread starts, so that AutoLogin can dismiss it however the
            // attempt ends.
            progressAlert = new ProgressAlert(this);
            progressAlert.setMessage(getResources().getString(R.string.FR_logining));
            // The blocking request runs on a new thread; results come back as messages to
            // myHandler.
            new Thread(new AutoLogin()).start();
        }
    }

    private class AutoLogin implements Runnable
    {

        @Override
        public void run()
        {
            // Reads the fields again on this thread; the values match the validated ones unless
            // the fields were edited in between.
            userName = edtCustName.getText().toString();
            pwd = edtCustPwd.getText().toString();
            // The current time is sent as the request's start date.
            String currentTime = DateUtil.getCurrLongDate();

            userBean = new UserBean();

            userBean.setUserName(userName);

            userBean.setPassWord(pwd);

            userBean.setStartDate(currentTime);

            userBean.setCodeType(TransCode.CODETYPE);

            userBean.setFlag("2");

            userLoginBusiness = new UserLoginBusiness();
            // Blocking call to httpUrl. The version check below uses the server's result code,
            // while the routing switch uses the local result code.
            returnData = userLoginBusiness.getReturnData(userBean, httpUrl);
            // Obtaining the client data and current server version
            if ("0".equals(returnData.getResCode()))
            {
                iClientSoftVer = AppVersion.getApkVersionCode(getApplication());
                sServerSoftVer = returnData.getVersionNumber();
                // 有新版本
                int iServerSoftVer = Integer.parseInt(StringUtil.isNullOrEmpty(sServerSoftVer) ? "0"
                                : sServerSoftVer);
                // A newer version returns early, so the login result is not routed, the session is
                // not cached and the main screen is not opened.
                if (iServerSoftVer > iClientSoftVer)
                {
                    Message msg = Message.obtain();
                    msg.what = SOFT_UPDATE;
                    myHandler.sendMessage(msg);
                    progressAlert.dismiss();
                    return;
                }
            }
            // Maps local codes to messages: 3 to CONNECT_FAILED, 0 to LOGIN_SUCCESS, -1 to
            // LOGIN_FAILED and 2 to PARSE_FAILED. Any other value sends nothing, but the alert is
            // still dismissed below.
            switch (returnData.getLocalResCode())
            {
            case 3:
                Message msg1 = new Message();
                msg1.what = CONNECT_FAILED;
                myHandler.sendMessage(msg1);
                break;
            case 0:
                Message msg2 = new Message();
                msg2.what = LOGIN_SUCCESS;
                myHandler.sendMessage(msg2);
                break;
            case -1:
                Message msg3 = new Message();
                msg3.what = LOGIN_FAILED;
                myHandler.sendMessage(msg3);
                break;
            case 2:
                Message msg4 = new Message();
                msg4.what = PARSE_FAILED;
                myHandler.sendMessage(msg4);
                break;
            }
            if (progressAlert != null)
            {
                progressAlert.dismiss();
            }
        }
    }

    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Runs on the thread that created the handler, so it may touch views and start
            // activities.
            switch (msg.what)
            {
            case CONNECT_FAILED:
                Toast.makeText(LoginActivity.this, R.string.Connect_Failed,
                                Toast.LENGTH_SHORT).show();
                break;
            case PARSE_FAILED:
                Toast.makeText(LoginActivity.this, R.string.Parse_Failure,
                                Toast.LENGTH_SHORT).show();
                break;
            case LOGIN_SUCCESS:
                // save cust info
                CacheUtil.setString(LoginActivity.this, SystemConfig.SP_USER, "userName",
                                userBean.getUserName());
                CacheUtil.setString(LoginActivity.this, SystemConfig.SP_USER, "passWord",
                                userBean.getPassWord());
                CacheUtil.setString(LoginActivity.this, SystemConfig.SP_USER, "sessionId",
                                returnData.getSessionId());
                CacheUtil.setString(LoginActivity.this, SystemConfig.SP_USER, "weburl", webUrl);
                L.d("test", "msg===" + returnData.getResMsg());
                Intent intent = new Intent(LoginActivity.this, FRMainActivity.class);
                startActivity(intent);
                // finish removes the login screen, so going back from the main screen does not
                // return here.
                finish();
                break;
            case LOGIN_FAILED:
                // Shows the server's own message text instead of a fixed resource string.
                Toast.makeText(LoginActivity.this, returnData.getResMsg(),
                                Toast.LENGTH_SHORT).show();
                break;
            case SOFT_UPDATE:
                // An empty server version skips the update dialog.
                if (StringUtil.isNullOrEmpty(sServerSoftVer)
                                || sServerSoftVer.equals(iClientSoftVer))
                {
                    break;
                } else
                {
                    // The positive button just dismisses the dialog; the negative button starts
                    // the download.
                    new CustomDialog.Builder(LoginActivity.this)
                                    .setMessage(
                                                    getResources()
                                                                    .getString(
                                                                                    R.string.FR_update_crm_application))
                                    .setPositiveButton(getResources().getString(
                                                    R.string.Finadiagnosis_Cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which)
                                                        {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                    .setNegativeButton(
                                                    getResources().getString(
                                                                    R.string.alert_dialog_ok),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which)
                                                        {
                                                            // The download goes ahead only if at least one of
                                                            // the two addresses is present.
                                                            if (StringUtil
                                                                            .isNullOrEmpty(returnData
                                                                                            .getNwdz())
                                                                            && StringUtil
                                                                                            .isNullOrEmpty(returnData
                                                                                                            .getWwdz()))
                                                            {
                                                                Toast.makeText(
                                                                                getApplicationContext(),
                                                                                "APP下载地址为空",
                                                                                Toast.LENGTH_SHORT)
                                                                                .show();
                                                            } else
                                                            {
                                                                // The inner address is used when the test intranet
                                                                // code was chosen, and the outer address otherwise.
                                                                Uri downLoadUrl = Uri
                                                                                .parse(WwOrNw == LinkType.TEST_NW
                                                                                                .getCode() ? returnData
                                                                                                .getNwdz() : returnData
                                                                                                .getWwdz());
                                                                // The download runs only with external storage
                                                                // mounted; otherwise a toast is shown and the dialog
                                                                // is closed.
                                                                if (Environment.getExternalStorageState()
                                                                                .equals(Environment.MEDIA_MOUNTED))
                                                                {
                                                                    dialog.dismiss();
                                                                    // A new progress dialog is built for each download,
                                                                    // before download() starts, because the download
                                                                    // thread calls setMax on it.
                                                                    downloadDialog = new ProgressDialog(
                                                                                    LoginActivity.this);
                                                                    downloadDialog.setTitle("下载中请等待");
                                                                    downloadDialog
                                                                                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                                    downloadDialog
                                                                                    .setCanceledOnTouchOutside(false);
                                                                    // With cancelable and outside-touch cancel both off,
                                                                    // the back key and outside taps do not hide the
                                                                    // progress.
                                                                    downloadDialog
                                                                                    .setCancelable(false);// 点击外部旁边或物理按钮 back不消失
                                                                    // Shows the current and maximum values, both in KB.
                                                                    downloadDialog
                                                                                    .setProgressNumberFormat("%1d kb/%2d kb");
                                                                    downloadDialog
                                                                                    .setButton(
                                                                                                    DialogInterface.BUTTON_POSITIVE,
                                                                                                    "取消",
                                                                                                    new DialogInterface.OnClickListener() {

                                                                                                        @Override
                                                                                                        public void onClick(
                                                                                                                        DialogInterface dialog,
                                                                                                                        int whichButton)
                                                                                                        {
                                                                                                        }

                                                                                                    });
                                                                    downloadDialog
                                                                                    .show();
                                                                    L.d("downLoadUrl",
                                                                                    "downLoadUrl=="
                                                                                                    + downLoadUrl
                                                                                                                    .toString());
                                                                    // Only the file-name segment of the address is
                                                                    // URL-encoded before downloading.
                                                                    String url = encodeUrl(downLoadUrl
                                                                                    .toString());
                                                                    // The target directory comes from
                                                                    // SystemConfig.DOWNLOAD_APK_URI.
                                                                    File dir = new File(
                                                                                    SystemConfig.DOWNLOAD_APK_URI);
                                                                    download(url, dir);
                                                                } else
                                                                {
                                                                    dialog.dismiss();
                                                                    Toast.makeText(
                                                                                    LoginActivity.this,
                                                                                    "SDCard不存在或者写保护",
                                                                                    Toast.LENGTH_LONG)
                                                                                    .show();
                                                                }

                                                            }
                                                        }
                                                    }).create().show();
                }
                break;
            case DOWNLOAD_SUCCESS:
                // Progress is shown in KB; for example, a size of 1,536,000 shows 1500.
                int size = msg.getData().getInt("size");
                downloadDialog.setProgress(size / 1024);
                // complete by the byte count, so the last partial KB is written too
                if (size == msg.getData().getInt("length") && downloadDialog.isShowing())
                {
                    Toast.makeText(LoginActivity.this, "下载完成", Toast.LENGTH_LONG)
                                    .show();
                    downloadDialog.dismiss();
                    // The file path is DOWNLOAD_APK_URI joined directly to Downloader.filename,
                    // with no separator added, and AppChooser opens that file.
                    AppChooser.openFile(new File(SystemConfig.DOWNLOAD_APK_URI
                                    + Downloader.filename), LoginActivity.this);
                }
                break;
            case DOWNLOAD_FAILD:
                Toast.makeText(LoginActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                // Closes the progress dialog so the screen is usable again after a failed
                // download.
                downloadDialog.dismiss();
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Activity.onTouchEvent gets only touches that no view consumed, so tapping blank space
        // hides the soft keyboard.
        View v = getCurrentFocus();
        if (v == null)
        {
            // With nothing focused, the name field takes focus so that a window token is available
            // for hiding the keyboard.
            edtCustName.requestFocus();
            v = edtCustName;
        }
        if (v != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The base handling still runs, so the touch is passed on after the keyboard is hidden.
        return super.onTouchEvent(event);
    }
}
