/*
 * Lets the user send points to a contact as a red packet. onCreate fills the name, nickname and
 * avatar from intent extras; tapping send checks that an amount was typed and passes it to
 * redPacket, which posts sender uid, receiver uid, amount and remark through HttpResClient. The
 * response handler shows a network toast on any failure and, on success, acts on the server's
 * status field: show its message, close the screen, or reveal errorView.
 */
package com.dravolor.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.R;
import com.dravolor.constant.Constants;
import com.dravolor.message.ActionBarActivity;
import com.dravolor.message.HttpResClient;
import com.dravolor.message.base.InjectView;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.ui.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

//联系人详情
public class ContactsDeatilActivity extends ActionBarActivity {

    @InjectView(click = "onClick")
    TextView realnameView;

    @InjectView
    CircleImageView head;

    @InjectView
    EditText editText2;

    /**
     * Although a TextView, this holds the point amount read when send is tapped; editText2 holds
     * the optional remark.
     */
    @InjectView(click = "onClick")
    TextView editText1;

    @InjectView(click = "onClick")
    TextView errorView;

    @InjectView(click = "onClick")
    TextView usernameView;

    String realname;
    @InjectView(click = "onClick")
    TextView send;

    String t_uid;

    @InjectView(click = "onClick",id = R.id.com_title_back)
    ImageView com_title_back;
    @InjectView(id = R.id.com_title_title)
    public TextView com_title_title;
    String chatName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_contacts_detail);
        StatusBarCompat.compat(this, 0xFFEE2D2D);
        // A missing uid extra falls back to 0, so the receiver is sent as the string 0; uid 42
        // becomes 42.
        t_uid = getIntent().getIntExtra("uid", 0)+"";

        chatName = getIntent().getStringExtra("chatName");
        realname=getIntent().getStringExtra("realname");
        com_title_title.setText("发红包积分");
        ImageLoader.getInstance().displayImage(
                getIntent().getStringExtra("head"), head);
        usernameView.setText(chatName);
        realnameView.setText(realname);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.com_title_back:
                finish();
                break;
            case R.id.send:
                String point = editText1.getText().toString();
                String beizhuString = editText2.getText().toString();
                // Only emptiness is checked: a blank space or non-numeric text such as abc is
                // passed on to the server unchanged.
                boolean result=point !=null & !point.isEmpty();
                if (result) {
                    redPacket(t_uid, point, beizhuString);
                } else {
                    Toast.makeText(this, "积分额数不能为空", Toast.LENGTH_SHORT).show();

                }
                break;
        }

    }


    /**
     * An empty remark is replaced by a default greeting before sending; any other text is sent as
     * typed.
     */
    public void redPacket(String t_uid, String point, String beizhuString) {

        String remark;
        if (beizhuString.equals("")) {
            remark = "恭喜发财,大吉大利";
        } else {
            remark = beizhuString;
        }



        // Constants.loginUser must already be set, since its uid is read here as the sender.
        HttpResClient.redPacket(Constants.loginUser.uid, t_uid, point, remark,
                new JsonHttpResponseHandler() {

                    // Failures with no body, an object, an array or a text body all reach this toast.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        Toast.makeText(ContactsDeatilActivity.this, "网络不给力，请检查你的网络配置",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // Casting null to JSONArray picks the array overload; a bare null would
                        // match both the object and array versions and fail to compile.
                        onFailure(statusCode, headers, throwable, (JSONArray) null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        onFailure(statusCode, headers, throwable, (JSONArray) null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // optInt gives 0 when status is absent, so a reply without it is handled
                        // as case 0 and shows info, which optString turns into an empty string if
                        // missing.
                        int status = response.optInt("status");
                        switch (status) {
                            case 0:
                                Toast.makeText(ContactsDeatilActivity.this,
                                        response.optString("info"),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                // finish only schedules the close, so the toast shown after it
                                // still appears.
                                finish();
                                Toast.makeText(ContactsDeatilActivity.this,
                                        response.optString("info"), Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                // Status 3 shows the error view without a toast; any status other
                                // than 0, 1 or 3 does nothing.
                                errorView.setVisibility(View.VISIBLE);

                                break;
                        }
                    }

                });

    }
}
