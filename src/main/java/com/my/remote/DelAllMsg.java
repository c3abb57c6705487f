/*
 * Confirmation dialog that deletes all messages of the cached phone number on the server. Cancel
 * just closes it. Confirm sends a POST with the phone number and, on status 1, shows the server
 * message, sets result code 1 and finishes so the caller can react.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

// 删除全部消息
public class DelAllMsg extends Activity {
    @ViewInject(R.id.del_cancal)
    private Button cancal;
    @ViewInject(R.id.del_sure)
    private Button sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.del_msg_dialog);
        ViewUtils.inject(this);
    }

    /**
     * The two buttons are bound through the annotation, so this method handles clicks for both
     * ids.
     */
    @OnClick({R.id.del_cancal, R.id.del_sure})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.del_cancal:
                finish();
                break;
            case R.id.del_sure:
                delData();
                break;

            default:
                break;
        }

    }

    private void delData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "del_all_msg");
        // The target account is taken from the cached phone number, not from anything passed in
        // the intent.
        params.addQueryStringParameter("phone", Config.getCachedPhone(this));
        http.send(HttpRequest.HttpMethod.POST, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
                new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure shows a fixed message and leaves the dialog open so the user
                // can try again.
                Toast.makeText(DelAllMsg.this, "请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject object = new JSONObject(arg0.result);
                    switch (object.getInt("status")) {
                        // Status 0 shows the server message but keeps the dialog open. Other
                        // statuses besides 1 do nothing.
                        case 0:
                            Toast.makeText(DelAllMsg.this, object.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(DelAllMsg.this, object.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            // Result code 1 is set only on success. Cancelling or failing returns
                            // without it.
                            setResult(1);
                            finish();
                            break;

                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
