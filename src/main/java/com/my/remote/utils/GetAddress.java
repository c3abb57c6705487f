/*
 * Fetches province and city lists from a remote handler, reads districts from a bundled XML
 * resource, and shows a chosen list in a drop-down popup that reports the picked item. Each
 * network method builds a GET request with an action query parameter, plus an id for cities. It
 * returns a new list at once and fills that same list later in the request callback, only when the
 * response status is 1. Callers therefore see an empty list until the response arrives.
 * getAddCity2 chains the fetch into showCity. Both popup methods hand the given checkbox list to
 * ShowPopUtil.cleanCheck on every dismiss.
 */
package com.my.remote.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.my.remote.R;
import com.my.remote.adapter.AddressAdapter;
import com.my.remote.bean.Item;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取地址类型
 * 
 */
public class GetAddress {
	/**
	 * 获取省份
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Item> getProvience(final Context context) {
		// The method returns this list before the request completes, and the callback appends into
		// this same instance, so it is declared final to be captured by the anonymous callback.
		final ArrayList<Item> proviences = new ArrayList<Item>();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The action value selects the server operation; this method and getAddProvience differ
		// only in this value.
		params.addQueryStringParameter("action", "get_provinces");
		httpUtils.send(HttpMethod.GET, "http://api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the library message and the exception text are joined into
						// one toast, and the returned list stays empty.
						Toast.makeText(context,
								msg + error.getMessage(), Toast.LENGTH_SHORT)
								.show();

					}

					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject obj = new JSONObject(info.result);
							// The status decides the outcome: 0 shows the server's msg, 1 carries
							// the list array, and any other value leaves the list untouched. A
							// missing key throws JSONException, which is only printed.
							int status = obj.getInt("status");
							switch (status) {
							case 0:
								Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = obj.getJSONArray("list");
								// The anonymous TypeToken subclass keeps the generic element type,
								// so Gson builds Item objects rather than untyped maps.
								Type type = new TypeToken<LinkedList<Item>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<Item> regions = gson.fromJson(array
										.toString(), type);
								// Items are copied into the captured list because the reference
								// already handed to the caller cannot be replaced after return.
								for (int i = 0; i < regions.size(); i++) {
									proviences.add(regions.get(i));
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

		return proviences;
	}

	/**
	 * Same flow as getProvience, sending action get_provincesme instead.
	 */
	public static ArrayList<Item> getAddProvience(final Context context) {
		final ArrayList<Item> proviences = new ArrayList<Item>();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "get_provincesme");
		httpUtils.send(HttpMethod.GET, "http://api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context,
								msg + error.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject obj = new JSONObject(info.result);
							int status = obj.getInt("status");
							switch (status) {
							case 0:
								Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = obj.getJSONArray("list");
								Type type = new TypeToken<LinkedList<Item>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<Item> regions = gson.fromJson(array
										.toString(), type);
								for (int i = 0; i < regions.size(); i++) {
									proviences.add(regions.get(i));
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

		return proviences;
	}

	/**
	 * 获取城市
	 * 
	 * @param context
	 * @param code
	 * @return
	 */
	public static ArrayList<Item> getCity(final Context context, String code) {
		final ArrayList<Item> cities = new ArrayList<Item>();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "get_citys");
		// code is sent as the id parameter alongside get_citys; an id of "12" asks for the cities
		// under the region whose id is "12".
		params.addQueryStringParameter("id", code);
		httpUtils.send(HttpMethod.GET, "http://api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context,
								msg + error.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject obj = new JSONObject(info.result);
							int status = obj.getInt("status");
							switch (status) {
							case 0:
								Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = obj.getJSONArray("list");
								Type type = new TypeToken<LinkedList<Item>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<Item> regions = gson.fromJson(array
										.toString(), type);
								for (int i = 0; i < regions.size(); i++) {
									cities.add(regions.get(i));
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

		return cities;
	}

	/**
	 * Same flow as getCity, sending action get_citysme instead.
	 */
	public static ArrayList<Item> getAddCity(final Context context, String code) {
		final ArrayList<Item> cities = new ArrayList<Item>();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "get_citysme");
		params.addQueryStringParameter("id", code);
		httpUtils.send(HttpMethod.GET, "http://api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context,
								msg + error.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject obj = new JSONObject(info.result);
							int status = obj.getInt("status");
							switch (status) {
							case 0:
								Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = obj.getJSONArray("list");
								Type type = new TypeToken<LinkedList<Item>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<Item> regions = gson.fromJson(array
										.toString(), type);
								for (int i = 0; i < regions.size(); i++) {
									cities.add(regions.get(i));
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

		return cities;
	}

	/**
	 * 获取城市并在弹出菜单中显示
	 * 
	 * @param context
	 * @param code
	 * @param city_id
	 * @param text
	 * @param city
	 * @param linteren
	 * @param arrayList
	 * @return
	 */
	public static ArrayList<Item> getAddCity2(final Context context,
			String code, final LinearLayout city_id, final TextView text,
			final ArrayList<Item> city, final cityLinteren linteren,
			final ArrayList<CheckBox> arrayList) {
		// Unlike getAddCity, this list is also what the popup displays once the response arrives.
		final ArrayList<Item> cities = new ArrayList<Item>();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "get_citysme");
		params.addQueryStringParameter("id", code);
		httpUtils.send(HttpMethod.GET, "http://api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context,
								msg + error.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject obj = new JSONObject(info.result);
							int status = obj.getInt("status");
							switch (status) {
							case 0:
								Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = obj.getJSONArray("list");
								Type type = new TypeToken<LinkedList<Item>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<Item> regions = gson.fromJson(array
										.toString(), type);
								for (int i = 0; i < regions.size(); i++) {
									cities.add(regions.get(i));
								}
								// The popup opens only on status 1, after the list is filled, and
								// it shows the fetched cities rather than the city argument; a
								// failure or status 0 opens no popup.
								showCity(context, city_id, text, cities,
										linteren, arrayList);
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

		return cities;
	}

	/**
	 * 从XML资源获取镇
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Item> getDistrict(Context context, String code) {
		// Districts come from the bundled districts XML resource, read synchronously on the
		// calling thread with no network request.
		XmlResourceParser xrp = context.getResources().getXml(R.xml.districts);
		ArrayList<Item> districts = new ArrayList<Item>();
		try {
			int eventType = xrp.getEventType();

			// The pull parser walks events until END_DOCUMENT. It keeps District start tags whose
			// CID attribute equals code, so with code "12" a tag with CID "12" is added as an Item
			// of its ID and DistrictName, and tags with other CIDs are skipped.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xrp.getName().equals("District")) {
						if (xrp.getAttributeValue(null, "CID").equals(code)) {
							String id = xrp.getAttributeValue(null, "ID");
							String name = xrp.getAttributeValue(null,
									"DistrictName");
							districts.add(new Item(id, name));
						}
					}
				}
				try {
					// next() advances to the following event; an IOException here is printed
					// inside the loop rather than ending it.
					eventType = xrp.next();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (XmlPullParserException e) {
			// A parse error ends the walk, and the districts collected so far are still returned.
			e.printStackTrace();
		}
		// The parser is closed before returning, whether the walk ended normally or through the
		// caught parse error.
		xrp.close();
		return districts;
	}

	/**
	 * 实现PopupWindowList效果
	 * 
	 * @param view
	 * @param context
	 *            当前上下文
	 * @param sheng_id
	 *            弹出框相对view,同时决定弹出框宽度
	 * @param text
	 *            显示所选省份名称
	 * @param provience
	 *            数据源
	 * @param linteren
	 *            选中后回调省份id
	 * @param arrayList
	 */
	public static void showSheng(View view, final Context context,
			final LinearLayout sheng_id, final TextView text,
			final ArrayList<Item> provience, final proviceLinteren linteren,
			final ArrayList<CheckBox> arrayList) {
		// Both popups inflate the class_service layout and fill its class_id ListView through an
		// AddressAdapter over the given list.
		View popView = LayoutInflater.from(context).inflate(
				R.layout.class_service, null);
		final ListView class_id = (ListView) popView
				.findViewById(R.id.class_id);
		AddressAdapter adapter = new AddressAdapter(provience, context);
		class_id.setAdapter(adapter);
		// The width copies the anchor layout so the drop-down lines up beneath it, and the height
		// fills the parent.
		final PopupWindow pop = new PopupWindow(popView, sheng_id.getWidth(),
				LayoutParams.MATCH_PARENT);
		// PopupWindow needs a non-null background, together with focusability, for outside touches
		// and the back key to dismiss it on older Android versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.showAsDropDown(sheng_id);
		// Any way the popup closes, including the item-click path, ends in cleanCheck on the
		// checkbox list.
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ShowPopUtil.cleanCheck(arrayList);
			}
		});
		class_id.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes provience directly, which lines up with the rows because the
				// adapter was built on this same list.
				text.setText(provience.get(position).getName());
				// A null listener is allowed; the text is still updated and the popup still
				// closes.
				if (linteren != null) {
					linteren.Lintener(provience.get(position).getId());
				}
				ShowPopUtil.cleanCheck(arrayList);
				// dismiss() fires the dismiss listener, so cleanCheck runs a second time on the
				// same list.
				pop.dismiss();
			}
		});
	}

	public static void showCity(final Context context,
			final LinearLayout city_id, final TextView text,
			final ArrayList<Item> city, final cityLinteren linteren,
			final ArrayList<CheckBox> arrayList) {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.class_service, null);
		final ListView class_id = (ListView) popView
				.findViewById(R.id.class_id);
		AddressAdapter adapter = new AddressAdapter(city, context);
		class_id.setAdapter(adapter);
		// This popup wraps its content height, while the province popup fills its parent.
		final PopupWindow pop = new PopupWindow(popView, city_id.getWidth(),
				LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.showAsDropDown(city_id);
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ShowPopUtil.cleanCheck(arrayList);
			}
		});
		// A click shows the city name in text and reports the city's id through cityLinteren.
		class_id.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				text.setText(city.get(position).getName());
				if (linteren != null) {
					linteren.Lintener(city.get(position).getId());
				}
				ShowPopUtil.cleanCheck(arrayList);
				pop.dismiss();
			}
		});
	}

	/**
	 * Receives the id of the province picked in showSheng.
	 */
	public interface proviceLinteren {
		public void Lintener(String id);
	}

	/**
	 * Receives the id of the city picked in showCity.
	 */
	public interface cityLinteren {
		public void Lintener(String id);
	}
}
