/*
 * Edits the user's shop: name, keyword, description, icon and a set of selectable job classes.
 * onCreate starts two independent requests, getData for the class list shown in the grid and
 * getShopDetail for the current shop values. It then builds the DialogShow picker, whose callback
 * records the camera photo path. Tapping the icon opens that picker, and onActivityResult handles
 * the camera, gallery and crop results, ending by encoding the cropped bitmap into icon_str.
 * Submit first rebuilds range from the toggled grid items via getRange, then posts everything with
 * update_shop.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.my.remote.adapter.MyShopAdapter;
import com.my.remote.bean.ShopBean;
import com.my.remote.utils.Config;
import com.my.remote.utils.DialogShow;
import com.my.remote.utils.ImageTools;
import com.my.remote.utils.PictureUtil;
import com.my.remote.utils.UriToUri;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMyShop extends Activity {

    @ViewInject(R.id.back)
    private LinearLayout back;
    @ViewInject(R.id.shop_icon)
    private ImageView icon;
    @ViewInject(R.id.shop_list)
    private GridView list;
    @ViewInject(R.id.up_shop)
    private Button upshop;
    @ViewInject(R.id.shop_content)
    private EditText content;
    @ViewInject(R.id.shop_keyword)
    private EditText keyword;
    @ViewInject(R.id.shop_name)
    private EditText name;
    /**
     * Image-source dialog. It is created after both requests start and is used only once the icon
     * is tapped.
     */
    private DialogShow dialogShow;
    /**
     * File path of the pending camera photo, set through the DialogShow callback; request code 1
     * in onActivityResult reads it.
     */
    private String photopath;
    /**
     * Encoded cropped icon. It stays empty unless a new picture has been cropped, in which case
     * the update sends an empty icon value.
     */
    private String icon_str = "";
    /**
     * Job classes shown in the grid; each ShopBean's flag marks whether the user has selected it.
     */
    private ArrayList<ShopBean> arrayList;
    private MyShopAdapter adapter;
    /**
     * Comma-terminated ids of the selected classes, rebuilt by getRange just before each submit.
     */
    private String range = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_my_shop);
        ViewUtils.inject(this);
        getData();
        getShopDetail();
        dialogShow = new DialogShow(new DialogShow.DialogListenter() {
            @Override
            public void getBitmap(String photo) {
                photopath = photo;
            }
        }, this);
    }

    @OnClick({R.id.back, R.id.shop_icon, R.id.up_shop})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.shop_icon:
                dialogShow.show();
                break;
            case R.id.up_shop:
                // getRange must run before upData so the posted range reflects the grid's current
                // selections.
                getRange();
                upData();
                break;
            default:
                break;
        }
    }

    private void upData() {
        // Name, keyword and description must be filled in; the icon and range may be empty.
        if (!TextUtils.isEmpty(name.getText().toString())
                && !TextUtils.isEmpty(keyword.getText().toString())
                && !TextUtils.isEmpty(content.getText().toString())) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("action", "update_shop");
            params.put("phone", Config.getCachedPhone(this));
            params.put("name", name.getText().toString());
            params.put("keyword", keyword.getText().toString());
            params.put("icon", icon_str);
            params.put("content", content.getText().toString());
            params.put("range", range);
            client.post("http://api.example:8000/api/AppHandler.ashx", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    try {
                        switch (response.getInt("status")) {
                            case 0:
                                Toast.makeText(ChangeMyShop.this,
                                        response.getString("msg"), Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(ChangeMyShop.this,
                                        response.getString("msg"), Toast.LENGTH_SHORT).show();
                                // On success the value "1" is stored through Config.cacheType
                                // before the screen closes.
                                Config.cacheType(ChangeMyShop.this, "1");
                                finish();
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    Toast.makeText(getApplicationContext(),
                            "服务器接收数据出错，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    // Error responses with a JSON body are routed to the string overload, so both
                    // kinds of failure show the same toast. String.valueOf turns a null body into
                    // the text "null".
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });
        } else {
            Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
        }
    }

    private void getRange() {
        // Reset first so repeated submits don't append to the previous result. For example, with
        // items whose ids are 4 and 9 flagged, range becomes "4,9," with a trailing comma; with
        // none flagged it stays empty.
        range = "";
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).isFlag()) {
                range += arrayList.get(i).getId() + ",";
            }
        }
    }

    // 处理拍照、相册选择和裁剪返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is a camera shot saved at photopath. On RESULT_OK the photo is added to the
        // gallery and sent to cropping; on any other result the temporary file is deleted.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                PictureUtil.galleryAddPic(this, photopath);
                File file = new File(photopath);
                dialogShow.startPhotoZoom(Uri.fromFile(file));
            } else
                PictureUtil.deleteTempFile(photopath);
        } else if (requestCode == 2) {
            // Code 2 is a gallery pick. The returned content URI is resolved to an absolute path
            // so cropping receives a file URI; a null intent is skipped.
            if (data != null) {
                String path = UriToUri.getImageAbsolutePath(this,
                        data.getData());
                File file = new File(path);
                dialogShow.startPhotoZoom(Uri.fromFile(file));
            }
        } else if (requestCode == 3) {
            // Code 3 is the crop result. The cropped image arrives as the "data" parcelable, is
            // shown in the icon view and is encoded into icon_str for the next submit.
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    icon.setImageBitmap(photo);
                    icon_str = ImageTools.bitmapToString(photo);
                }
            }
        }

    }

    private void getShopDetail() {
        // Replaces the list that getData has just created. The getData callback reads the field
        // when its response is handled, which is after onCreate returns, so the class items land
        // in whichever list the field holds at that time.
        arrayList = new ArrayList<ShopBean>();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "shop_detail");
        params.put("phone", Config.getCachedPhone(this));
        client.get("http://api.example:8000/api/AppHandler.ashx", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    // Status 1 fills the three text fields. The icon is loaded with BitmapUtils
                    // only when its relative path is non-empty, and that path is appended to the
                    // site base URL. Displaying the existing icon does not encode it, so icon_str
                    // stays empty until a new image is cropped.
                    switch (response.getInt("status")) {
                        case 0:
                            Toast.makeText(ChangeMyShop.this,
                                    response.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            name.setText(response.getString("name"));
                            keyword.setText(response.getString("keyword"));
                            content.setText(response.getString("content"));
                            if (!TextUtils.isEmpty(response.getString("icon"))) {
                                BitmapUtils utils = new BitmapUtils(ChangeMyShop.this);
                                utils.display(icon, "http://www.example/" + response.getString("icon"));
                            }

                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(),
                        "服务器接收数据出错，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    private void getData() {
        // Starts a fresh, empty list; items are appended only on status 1.
        arrayList = new ArrayList<ShopBean>();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "job_class");
        client.get("http://api.example:8000/api/AppHandler.ashx", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    switch (response.getInt("status")) {
                        case 0:
                            Toast.makeText(ChangeMyShop.this,
                                    response.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            JSONArray array = response.getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object2 = array.getJSONObject(i);
                                // Every class starts unselected (flag false), whatever the shop's
                                // saved range is.
                                arrayList.add(new ShopBean(object2
                                        .getString("id"), object2
                                        .getString("name"), false));
                            }
                            adapter = new MyShopAdapter(arrayList,ChangeMyShop.this);
                            list.setAdapter(adapter);
                            // Each tap flips the tapped item's flag and hands the list back to the
                            // adapter so the grid redraws the selection.
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    arrayList.get(position)
                                            .setFlag(
                                                    !arrayList.get(
                                                            position)
                                                            .isFlag());
                                    adapter.onChange(arrayList);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(),
                        "服务器接收数据出错，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }
}
