/*
 * Shows one information item fetched by id. onCreate reads the "id" extra and binds the views,
 * then getData sends a GET with action information_detail. Its callback runs once the reply
 * arrives: it cuts the embedded HTML away before JSON parsing, fills the title, time, number and
 * image views, and renders the content. The back view only closes the screen.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.my.remote.utils.MyImageGet;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationDetail extends Activity {

	/**
	 * Set once in onCreate before getData runs, and sent as the id query parameter.
	 */
	private String id;

	@ViewInject(R.id.detail_title)
	private TextView title;
	@ViewInject(R.id.detail_time)
	private TextView time;
	@ViewInject(R.id.detail_number)
	private TextView number;
	@ViewInject(R.id.detail_img)
	private ImageView img;
	@ViewInject(R.id.detail_content)
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android refuses window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information_detail);
		// Binds the @ViewInject fields. It has to run after setContentView so the ids resolve, and
		// before any reply callback touches the views.
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		getData();
		initjump();
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "information_detail");
		params.addQueryStringParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.appserver.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(InformationDetail.this,
								msg + error.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Parse only the JSON fields that come before the embedded HTML content; a reply without it is parsed whole
						String res = responseInfo.result;
						// Example: {"status":1,"title":"a","content":"<html>x</html>"} cut at
						// "content" leaves {"status":1,"title":"a"," and the next line drops the
						// last two characters.
						if (res.contains("content")) {
							res = res.substring(0, res.indexOf("content"));
							// This works only when the key is preceded by a comma and its opening
							// quote. Dropping those two characters and appending a brace turns the
							// example into {"status":1,"title":"a"}.
							res = res.substring(0, res.length() - 2);
							res += "}";
						}
						JSONObject obj;
						try {
							obj = new JSONObject(res);
							// Status 0 carries a server message in msg and status 1 carries the
							// item. Any other value leaves the screen as it was.
							switch (obj.getInt("status")) {
							case 0:
								Toast.makeText(getApplicationContext(),
										obj.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;

							case 1:
								title.setText(obj.getString("title"));
								time.setText(obj.getString("time"));
								number.setText(obj.getString("number"));
								// An empty icon URL hides the image view. A non-empty one is
								// handed to BitmapUtils to load into img.
								if (!TextUtils.isEmpty(obj.getString("icon"))) {
									BitmapUtils bitmapUtils = new BitmapUtils(
											InformationDetail.this);
									bitmapUtils.display(img,
											obj.getString("icon"));
								} else {
									img.setVisibility(View.GONE);
								}
								// Cut from the untouched reply, not from the shortened res. The
								// text runs from the start of <html> up to, but not including,
								// </html>.
								String contentString = responseInfo.result.substring(
										responseInfo.result.indexOf("<html>"),
										responseInfo.result.indexOf("</html>"));
								// MyImageGet is the image getter, so any <img> tags in the HTML
								// are resolved through it for the content view.
								content.setText(Html
										.fromHtml(
												contentString,
												new MyImageGet(content,
														InformationDetail.this),
												null));
								content.setText(obj.getString("content"));
								break;

							default:
								break;
							}
						} catch (JSONException e) {
							// A missing key or malformed JSON ends up here and is only logged.
							// Views filled before the failure keep their values and no toast
							// appears.
							e.printStackTrace();
						}
					}
				});

	}

	private void initjump() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
