/*
 * Shows the details of one deal fetched by the id passed in the intent, and lets the user go on to
 * bid. onCreate reads the "id" and "server" extras, binds the views and starts the detail request.
 * On status 1 the request fills the text views and loads the image. The bid button forwards the
 * displayed title and money to BuyDeal if the cached token check passes, and otherwise opens
 * Loading.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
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

// 交易的详细页面
public class DealDetail extends Activity {
    @ViewInject(R.id.back)
    private LinearLayout back;
    @ViewInject(R.id.deal_title)
    private TextView title;
    @ViewInject(R.id.deal_image)
    private ImageView image;
    @ViewInject(R.id.deal_money)
    private TextView money;
    @ViewInject(R.id.deal_time)
    private TextView time;
    @ViewInject(R.id.deal_address)
    private TextView address;
    @ViewInject(R.id.deal_content)
    private TextView content;
    @ViewInject(R.id.want_bid)
    private Button want_bid;// 我要报价

    /**
     * Deal id from the intent. It is sent to the server and forwarded to BuyDeal.
     */
    private String id;
    /**
     * Only read from the intent and forwarded unchanged to BuyDeal.
     */
    private String server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deal_detail);
        // Both extras must be read before getData, since the request uses id.
        id = getIntent().getStringExtra("id");
        server = getIntent().getStringExtra("server");
        ViewUtils.inject(this);
        getData();
    }

    @OnClick({R.id.back, R.id.want_bid})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.want_bid:// 登陆后可以报价，没登录需要登陆
                // BuyDeal opens only when the cached token equals "1". Any other value sends the
                // user to Loading.
                if (Config.getCachedToken(this).equals("1")) {
                    Intent intent = new Intent(this, BuyDeal.class);
                    intent.putExtra("id", id);
                    intent.putExtra("server", server);
                    // Name and money are copied from the views, so they hold whatever getData has
                    // written there. Before the response arrives they hold the layout's own text.
                    intent.putExtra("name", title.getText().toString());
                    intent.putExtra("money", money.getText().toString());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, Loading.class));
                }
                break;

            default:
                break;
        }
    }

    private void getData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The deal id goes out as a GET query parameter next to this action.
        params.addQueryStringParameter("action", "helper_detail_detail");
        params.addQueryStringParameter("id", id);
        http.send(HttpRequest.HttpMethod.GET, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
                new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(DealDetail.this, arg1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject object = new JSONObject(arg0.result);
                    // Status 0 shows the server message, status 1 fills the page, and other
                    // statuses leave the views untouched.
                    switch (object.getInt("status")) {
                        case 0:
                            Toast.makeText(DealDetail.this, object.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            // getString throws if a key is missing. Fields already set above keep
                            // their new text, and the rest is skipped by the catch.
                            title.setText(object.getString("title"));
                            money.setText(object.getString("money"));
                            time.setText(object.getString("time"));
                            address.setText(object.getString("address"));
                            content.setText(object.getString("content"));
                            // A non-empty image path is appended to the site root and loaded with
                            // BitmapUtils.
                            if (!TextUtils.isEmpty(object.getString("image"))) {
                                BitmapUtils bitmapUtils = new BitmapUtils(DealDetail.this);
                                bitmapUtils.display(image, "http://www.remote-app.example/"
                                        + object.getString("image"));
                            } else {
                                // With an empty image path, a bundled placeholder drawable is
                                // shown instead.
                                image.setImageResource(R.drawable.app_70);
                            }

                            break;

                        default:
                            break;
                    }

                } catch (JSONException e) {
                    // A parse error is only logged, and no message is shown to the user.
                    e.printStackTrace();
                }

            }
        });
    }
}
