/*
 * Confirmation dialog that deletes one saved bank card, identified by the "id" extra. It reuses a
 * generic two-button layout and replaces its text with a delete prompt. Confirm sends a POST with
 * the card id and the cached phone number. On status 1 it shows the server message, sets result
 * code 100 and finishes.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

// 删除银行卡
public class DelBank extends Activity {
    @ViewInject(R.id.pay_cancal)
    private Button cancal;
    @ViewInject(R.id.pay_sure)
    private Button sure;
    @ViewInject(R.id.content)
    private TextView textView;

    /**
     * Bank card id read from the intent in onCreate and sent with the delete request.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is shared, so its text is overwritten right after injection. It must come
        // after ViewUtils.inject, since textView is null until then.
        setContentView(R.layout.diff_money);
        id = getIntent().getStringExtra("id");
        ViewUtils.inject(this);
        textView.setText("您确定要删除此条银行卡记录吗？");
    }

    @OnClick({R.id.pay_cancal, R.id.pay_sure})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_cancal:
                finish();
                break;
            case R.id.pay_sure:
                // The field id is passed in explicitly, so delBank itself depends only on its
                // argument and the cached phone.
                delBank(id);
                break;

            default:
                break;
        }
    }

    private void delBank(String id) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "del_bank");
        params.addQueryStringParameter("id", id);
        // Both the card id and the cached phone number are sent, tying the deletion to the current
        // account.
        params.addQueryStringParameter("phone", Config.getCachedPhone(this));
        http.send(HttpRequest.HttpMethod.POST, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
                new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On a network failure the library's message is shown and the dialog stays open.
                Toast.makeText(DelBank.this, arg1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject object = new JSONObject(arg0.result);
                    switch (object.getInt("status")) {
                        // Status 0 shows the server message and keeps the dialog open. Statuses
                        // other than 0 and 1 are ignored.
                        case 0:
                            Toast.makeText(DelBank.this, object.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(DelBank.this, object.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            // Result code 100 is set only after a successful delete, so callers
                            // can tell it apart from a cancel.
                            setResult(100);
                            finish();
                            break;

                        default:
                            break;
                    }
                } catch (JSONException e) {
                    // A parse error is only logged, and the dialog stays open.
                    e.printStackTrace();
                }
            }
        });

    }
}
