/*
 * Shows and submits the user's real-name verification: on creation it loads any existing record
 * for the cached phone into the form, lets the user pick front and back ID card photos, and posts
 * the form back to the server. The boolean flag set by the tapped image decides whether the next
 * onActivityResult fills img1/path1 or img2/path2. Images reach onActivityResult either through
 * imgpath, which the DialogShow callback sets, or through the URI in the returned Intent. sex_id
 * is filled only by the radio group listener, and this includes the case where the loaded record
 * checks a button.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.my.remote.utils.Config;
import com.my.remote.utils.DialogShow;
import com.my.remote.utils.EdittextUtil;
import com.my.remote.utils.PictureUtil;
import com.my.remote.utils.UriToUri;

import java.text.ParseException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class Attestation_Autonym extends Activity{
	@ViewInject(R.id.true_name)
	private EditText name;
	@ViewInject(R.id.card_num)
	private EditText number;
	@ViewInject(R.id.sex_group)
	private RadioGroup sex;
	@ViewInject(R.id.sex_man)
	private RadioButton man;
	@ViewInject(R.id.sex_woman)
	private RadioButton woman;
	@ViewInject(R.id.card_img1)
	private ImageView img1;
	@ViewInject(R.id.card_img2)
	private ImageView img2;
	@ViewInject(R.id.submit_data)
	private Button submit;
	@ViewInject(R.id.pass_id)
	private ImageView pass_id;

	/**
	 * path1 and path2 hold the converted front and back images and stay empty until a picture
	 * comes back; sex_id stays null until a radio button is checked; imgpath is the path
	 * DialogShow last reported.
	 */
	private String sex_id, path1 = "", path2 = "", imgpath;
	private DialogShow dialogShow;
	/**
	 * True means the front card slot is being picked and false means the back; it is set on each
	 * image tap before the dialog opens.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attestation_autonym);
		ViewUtils.inject(this);
		// The request is asynchronous, so its response is handled after onCreate returns, when the
		// sex listener below is already in place and will record the loaded sex.
		setData();
		// The callback stores the path so that a requestCode 1 result can read it later; no other
		// code here writes imgpath.
		dialogShow = new DialogShow(new DialogShow.DialogListenter() {

			@Override
			public void getBitmap(String path) {
				imgpath = path;
			}
		}, this);
		back();
		/**
		 * 性别选择
		 */
		sex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Man maps to "1" and woman to "0", which matches the "sex" value setData
						// reads from the server; any other id leaves sex_id unchanged.
						switch (checkedId) {
						case R.id.sex_man:
							sex_id = "1";
							break;
						case R.id.sex_woman:
							sex_id = "0";
							break;
						default:
							break;
						}
					}
				});
	}

	@OnClick({ R.id.submit_data, R.id.card_img1, R.id.card_img2 })
	private void onClick(View v) {
		switch (v.getId()) {
		// 身份证正面照
		case R.id.card_img1:
			flag = true;
			dialogShow.show();
			break;
		// 身份证背面照
		case R.id.card_img2:
			flag = false;
			dialogShow.show();
			break;
		// 提交
		case R.id.submit_data:
			upData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 reads the image from imgpath; a result other than RESULT_OK deletes that file
		// instead of using it.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				PictureUtil.galleryAddPic(this, imgpath);
				// The flag from the last tap picks the slot: the preview gets a reduced bitmap,
				// while the path field gets the string that is sent on submit.
				if (flag) {
					img1.setImageBitmap(PictureUtil.getSmallBitmap(imgpath));
					path1 = PictureUtil.bitmapToString(imgpath);
				} else {
					img2.setImageBitmap(PictureUtil.getSmallBitmap(imgpath));
					path2 = PictureUtil.bitmapToString(imgpath);
				}
			} else {
				PictureUtil.deleteTempFile(imgpath);
			}
		} else if (requestCode == 2) {
			// Request 2 carries the picked image as a URI in the Intent, which is resolved to an
			// absolute path twice, once for the preview and once for the upload string; a null
			// Intent leaves both slots untouched.
			if (data != null) {
				if (flag) {
					img1.setImageBitmap(PictureUtil.getSmallBitmap(UriToUri
							.getImageAbsolutePath(Attestation_Autonym.this, data
									.getData())));
					path1 = PictureUtil.bitmapToString(UriToUri
							.getImageAbsolutePath(Attestation_Autonym.this, data
									.getData()));
				} else {
					img2.setImageBitmap(PictureUtil.getSmallBitmap(UriToUri
							.getImageAbsolutePath(Attestation_Autonym.this, data
									.getData())));
					path2 = PictureUtil.bitmapToString(UriToUri
							.getImageAbsolutePath(Attestation_Autonym.this, data
									.getData()));
				}
			}
		}
	}

	private void setData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("action", "select_autonym");
		params.put("phone", Config.getCachedPhone(this));
		// The select_autonym reply fills the form. getString throws JSONException on any missing
		// key and that aborts the rest of this handler, so a missing img_verso, for example, also
		// skips the status icon.
		client.post("http://img.appserver.example:8000/api/AppHandler.ashx", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					name.setText(response.getString("name"));
					number.setText(response.getString("id_card"));
					// Any sex value other than "1" checks woman.
					if (response.getString("sex").equals("1")) {
						man.setChecked(true);
					} else {
						woman.setChecked(true);
					}
					// Image fields hold paths relative to the image host; an empty one leaves the
					// view's current image in place.
					if (!TextUtils.isEmpty(response.getString("img_front"))) {
						BitmapUtils bitmapUtils = new BitmapUtils(
								Attestation_Autonym.this);
						bitmapUtils.display(img1,
								"http://www.appserver.example/" + response.getString("img_front"));
					}
					if (!TextUtils.isEmpty(response.getString("img_verso"))) {
						BitmapUtils bitmapUtils = new BitmapUtils(
								Attestation_Autonym.this);
						bitmapUtils.display(img2,
								"http://www.appserver.example/" + response.getString("img_verso"));
					}
					// mrn_exa picks the status icon: "" or "2" shows no_pass and "0" shows
					// passing, and both make the submit button visible; "1" shows pass and leaves
					// the button's visibility as the layout set it.
					if (response.getString("mrn_exa").equals("") || response.getString("mrn_exa").equals("2")) {
						pass_id.setImageResource(R.drawable.no_pass);
						submit.setVisibility(View.VISIBLE);
					} else if (response.getString("mrn_exa").equals("0")) {
						pass_id.setImageResource(R.drawable.passing);
						submit.setVisibility(View.VISIBLE);
					} else if (response.getString("mrn_exa").equals("1")) {
						pass_id.setImageResource(R.drawable.pass);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// This overload handles a non-JSON error body and shows it together with the
				// failure message.
				Toast.makeText(getApplicationContext(),
						responseString + throwable.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

			// No body (no network, a timeout) or a JSON body: the failure's own message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(getApplicationContext(), throwable.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void upData() {
		try {
			// The ID number is checked before the name, so when both are wrong only the ID toast
			// appears; a ParseException from the validator is reported the same way as an invalid
			// ID.
			if (!EdittextUtil.IDCardValidate(number.getText().toString())) {
				Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!EdittextUtil.checkChinese(name.getText().toString())) {
				Toast.makeText(this, "请输入正确的姓名", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Fields are posted as they read now; sex_id and the image strings are whatever the
		// listener and onActivityResult last set, including empty images.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("action", "dk_autonym");
		params.put("phone", Config.getCachedPhone(this));
		params.put("name", name.getText().toString());
		params.put("id_card", number.getText().toString());
		params.put("sex", sex_id);
		params.put("img_front", path1);
		params.put("img_verso", path2);
		client.post("http://img.appserver.example:8000/api/AppHandler.ashx", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					Toast.makeText(getApplicationContext(),
							response.getString("msg"), Toast.LENGTH_SHORT)
							.show();
					// Any JSON reply that contains msg closes the screen, whatever outcome it
					// reports; a reply without msg throws before finish, so the screen stays open.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Only the raw body is shown here, unlike setData, which appends the failure
				// message.
				Toast.makeText(getApplicationContext(), responseString,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(getApplicationContext(), throwable.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void back() {
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}
}
