/*
 * Lets a user set a new password in one of two modes, chosen by the "isLogin" intent extra. When
 * logged in, onClick checks that the second and third fields match. checkPsd then sends the first
 * field to the server as the old password and, when the server accepts it, calls updatePsd with
 * the second field. When not logged in, the first two fields must match, and updatePsd sends the
 * first field with the username from the intent and then returns to LoginActivity. One
 * ProgressDialog field is shown before any request and is dismissed where the request chain ends.
 */
package com.dravolor.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.ForgetPsdActivity;
import com.dravolor.LoginActivity;
import com.dravolor.R;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.message.base.InjectView;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.ShareManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改密码界面
 *
 */
public class UpdatePsdActivity extends ActionBarActivity {

    /**
     * Both the back arrow and the submit button send clicks to onClick, which tells them apart by
     * view id.
     */
    @InjectView(click = "onClick", id = R.id.com_title_back)
    public ImageView com_title_back;
    @InjectView(click = "onClick", id = R.id.yesterday)
    public TextView submitBtn;
    @InjectView(id = R.id.com_title)
    public RelativeLayout com_title;
    /**
     * Text of the first password field, read on each submit; in logged-in mode it is the value
     * passed to checkPsd as the old password.
     */
    public String psd = "";
    /**
     * Text of the second field: it must equal checkPsd when logged in and psd otherwise, and in
     * logged-in mode it is the value sent as the new password.
     */
    public String againPsd = "";
    /**
     * Text of the third field, whose row is hidden outside logged-in mode; it confirms againPsd
     * only when logged in.
     */
    public String checkPsd = "";
    private Activity activity;
    public String username = "";

    @InjectView(id = R.id.bg)
    public LinearLayout bgLayout;
    @InjectView(id = R.id.reg_image_password)
    public ImageView reg_image_password;
    @InjectView(id = R.id.reg_text_password_content)
    public EditText reg_text_password_content;
    @InjectView(id = R.id.again_image_password)
    public ImageView again_image_password;
    @InjectView(id = R.id.again_text_password_content)
    public EditText again_text_password_content;
    @InjectView(id = R.id.check_new_text_password_content)
    public EditText check_new_text_password_content;
    ProgressDialog mdialog;
    private ShareManager shareManager;
    @InjectView(id = R.id.check_new_password)
    public RelativeLayout check_new_password;

    public int uid = 0;
    /**
     * Selects the mode for the whole screen: the styling in onCreate, which fields onClick
     * compares, and what happens after a successful update.
     */
    public boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "username" extra leaves username null; only the not-logged-in path sends it,
        // while the logged-in path uses Constants.loginUser instead.
        uid = getIntent().getIntExtra("uid", 0);
        username = getIntent().getStringExtra("username");
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        // requestWindowFeature must run before setContentView, or Android throws; the fullscreen
        // flag is also set before the content, and only outside logged-in mode.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!isLogin) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.my_updatepsd_activity);
        if (isLogin) {
            // When logged in, the status bar is tinted with a fixed ARGB colour instead of the
            // screen going fullscreen.
            StatusBarCompat.compat(this, 0xFFEE2D2D);
        }
        // Outside logged-in mode the screen takes the login look: background image, white text,
        // new-password hints, and the third row hidden because only two fields are compared.
        if (!isLogin) {
            bgLayout.setBackgroundResource(R.drawable.login_bg);
            reg_image_password.setImageDrawable(getResources().getDrawable(
                    R.drawable.register_password));
            again_image_password.setImageDrawable(getResources().getDrawable(
                    R.drawable.register_password2));
            reg_text_password_content.setTextColor(getResources().getColor(
                    R.color.white));
            again_text_password_content.setTextColor(getResources().getColor(
                    R.color.white));
            reg_text_password_content.setHint("输入新密码");
            again_text_password_content.setHint("确认新密码");
            check_new_password.setVisibility(View.GONE);
        } else {
            // When logged in, the third field gets a confirmation hint and the submit button is
            // restyled with new text.
            check_new_text_password_content.setHint("请再次输入新密码");
            com_title.setBackgroundResource(R.color.color_base);
            submitBtn.setBackgroundResource(R.drawable.exit);
            submitBtn.setText("提交");
        }
        ((TextView) findViewById(R.id.com_title_title)).setText("密码修改");
        // Used only after a successful update, to store the new password under "Login"/"password".
        shareManager = new ShareManager(this);
        activity = this;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.com_title_back:
                this.finish();
                break;
            case R.id.yesterday:
                // All three fields are read on every tap so the checks below see the current text;
                // the third is read even when its row is hidden but is checked only when logged
                // in.
                psd = reg_text_password_content.getText().toString();
                againPsd = again_text_password_content.getText().toString();
                checkPsd = check_new_text_password_content.getText().toString();

                // An empty first or second field stops here with a toast, before any dialog is
                // shown or request is sent.
                if (psd.isEmpty() || againPsd.isEmpty() || psd.equals("") || againPsd.equals("")) {
                    Toast.makeText(UpdatePsdActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // compareTo returns 0 only for identical strings, so any difference (for example
                // "abc" against "abd" gives -1) stops the submit.
                if (isLogin) {
                    if(checkPsd.equals("")) {
                        Toast.makeText(UpdatePsdActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int flag = againPsd.compareTo(checkPsd);
                    if (flag != 0) {
                        Toast.makeText(UpdatePsdActivity.this, "两次输入的新密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // Outside logged-in mode the first two fields form the confirmation pair
                    // instead.
                    int flag = psd.compareTo(againPsd);
                    if (flag != 0) {
                        Toast.makeText(UpdatePsdActivity.this, "两次输入的新密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // A new dialog is created on every submit, and outside taps cannot cancel it, so
                // it stays until a callback dismisses it.
                mdialog = new ProgressDialog(activity);
                mdialog.setCanceledOnTouchOutside(false);
                mdialog.setMessage("请稍等...");
                mdialog.show();
                if (isLogin) {
                    // 先校验原密码，通过后再提交新密码
                    checkPsd(psd);
                } else {
                    if (psd.equals(againPsd)) {
                        updatePsd(username, psd);
                    } else {
                        Toast.makeText(UpdatePsdActivity.this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                        mdialog.dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the username and new password. Any failure shows a network toast; on success only
     * status 1 counts, and any other status just closes the dialog with no message.
     */
    public void updatePsd(String username, final String password) {
        HttpResClient.updatePsd(username, password, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(UpdatePsdActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
                mdialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The JSONObject and String failure variants both forward to the JSONArray
                // variant, so one place shows the toast and dismisses the dialog.
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optInt yields 0 when "status" is missing, which falls outside case 1 and is
                // handled like any other non-success status.
                int status = response.optInt("status");
                switch (status) {
                    case 1:
                        if (isLogin) {
                            // In logged-in mode the locally stored login password is replaced, so
                            // it matches what the server now holds.
                            shareManager.storageObject(password, "Login", "password");
                        }
                        Toast.makeText(UpdatePsdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                        // Outside logged-in mode the static ForgetPsdActivity.isExit flag is
                        // raised and LoginActivity is started with CLEAR_TOP, so an existing
                        // instance is reused and the activities above it are removed.
                        if (!isLogin) {
                            ForgetPsdActivity.isExit = true;
                            Intent intent = new Intent(UpdatePsdActivity.this, LoginActivity.class);
                            //重置LoginActivity
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        break;
                }
                // Runs for every status, so the dialog closes even after finish() has been called.
                mdialog.dismiss();
            }
        });
    }

    /**
     * Asks the server whether old matches the password of Constants.loginUser; this is the first
     * of two chained requests in logged-in mode.
     */
    public void checkPsd(final String old) {
        HttpResClient.checkPsd(Constants.loginUser.uid, old, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(UpdatePsdActivity.this, "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
                mdialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // This reply uses the key "check", not "status"; 1 means the old password matched,
                // and anything else, including a missing key read as 0, is reported as a wrong
                // password.
                int status = response.optInt("check");
                switch (status) {
                    case 1:
                        // The second field is read again when the reply arrives, so text edited
                        // during the check is what gets sent; the dialog stays open here and
                        // updatePsd's callbacks dismiss it.
                        againPsd = again_text_password_content.getText().toString();
                        updatePsd(Constants.loginUser.username, againPsd);
                        break;
                    default:
                        Toast.makeText(UpdatePsdActivity.this, "原密码错误,重新填写", Toast.LENGTH_SHORT).show();
                        mdialog.dismiss();
                        break;
                }
            }
        });
    }
}
