/*
 * Drives the profile hub Info and the screens it opens: account data, nickname, passwords, region,
 * description, phone, avatar upload, log-out and sharing. The map that login returns is the user's
 * live row, so tests edit it to stage data and read it back to see what the server stored, while
 * Config shows what the app cached. Helpers open a child screen through a click on its parent,
 * fill or pick its fields, and wait for its data. The sharing test swaps the Tencent and IWXAPI
 * clients for stubs that capture what is sent.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.remote.bean.Item;
import com.my.remote.server.Store;
import com.my.remote.utils.Config;
import com.my.remote.utils.MyApplycation;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** "我" and its settings, logging out and sharing. */
public class ProfileTest extends AppTest {

	/**
	 * A type 1 user sees the staged nick, the shop section and the shop and task entries. After
	 * the cached type becomes 0, a fresh Info hides that section, labels the order entry as bought
	 * services and answers a shop tap with a region toast instead of a screen.
	 */
	@Test
	public void profileHubShowsTheUserAndOpensEntries() {
		// The map is edited before Info is built, which is what lets the new nick reach the
		// screen.
		login("1").put("nick", "老王");
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		assertTrue(await(() -> "老王".equals(text(info, R.id.info_name))));
		assertEquals("修改我的店铺", text(info, R.id.my_shop_id));
		assertEquals(View.VISIBLE, info.findViewById(R.id.info_layout).getVisibility());
		assertEquals(ChangeMyShop.class.getName(), open(info, R.id.my_shop).getComponent().getClassName());
		assertEquals(TaskManage.class.getName(), open(info, R.id.task_id).getComponent().getClassName());
		// Only the cached type changes, not the stored user, so the second Info's layout follows
		// the cache.
		Config.cacheType(app(), "0");
		Info plain = Robolectric.buildActivity(Info.class).setup().get();
		assertEquals(View.GONE, plain.findViewById(R.id.info_layout).getVisibility());
		assertEquals("我购买的服务", open(plain, R.id.order_id).getStringExtra("name"));
		plain.findViewById(R.id.my_shop).performClick();
		assertEquals("请到个人设置中选择地区，再重试", toast());
	}

	/**
	 * The camera result leads to a crop request. A 200 by 200 crop result is then uploaded, stored
	 * under the user's img key and shown by a fresh Info.
	 */
	@Test
	public void changeMyAvatar() {
		Map<String, String> me = login("0");
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		info.findViewById(R.id.info_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick();
		Intent camera = started();
		// A camera result with null data must still lead on to the crop step.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = started();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bundle cropped = new Bundle();
		cropped.putParcelable("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtras(cropped));
		assertTrue(await(() -> "头像上传成功".equals(toast())));
		assertNotNull(Store.image(me.get("img")));
		ImageView shown = Robolectric.buildActivity(Info.class).setup().get().findViewById(R.id.info_img);
		assertTrue(await(() -> shown.getDrawable() != null));
	}

	/**
	 * A share that ends in a toast must not disturb the avatar flow: the camera result still leads
	 * to a crop and Info does not finish.
	 */
	@Test
	public void afterAWeiboShareTheNewAvatarIsStillCropped() {
		login("0");
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		share(info, R.id.share_sina);
		assertTrue(await(() -> "没有安装新浪微博客户端".equals(toast())));
		info.findViewById(R.id.info_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick();
		shadowOf(info).receiveResult(started(), Activity.RESULT_OK, null);
		assertFalse(info.isFinishing());
		assertEquals("com.android.camera.action.CROP", started().getAction());
	}

	@Test
	public void accountDataAndReloadOnResult() {
		Map<String, String> me = login("0");
		me.put("describe", "认真负责");
		Account account = account();
		// The middle four digits of the phone are masked.
		assertEquals("138****0000", text(account, R.id.aphone));
		assertEquals("南京市", text(account, R.id.aaddress));
		Intent say = open(account, R.id.change_say_id);
		assertEquals("认真负责", say.getStringExtra("adescri"));
		assertEquals(ChangePhone.class.getName(), open(account, R.id.change_phone_id).getComponent().getClassName());
		me.put("nick", "小李");
		// Result code 100, the code ChangeNick and ChangePhone finish with, makes Account reload,
		// so the nick staged after the screen opened appears.
		shadowOf(account).receiveResult(say, 100, null);
		assertTrue(await(() -> "小李".equals(text(account, R.id.anick))));
	}

	/**
	 * An empty nick is refused with a toast that is checked without waiting, so the check is
	 * local. A filled nick is saved, and the screen finishes with 100.
	 */
	@Test
	public void changeNickname() {
		Map<String, String> me = login("0");
		ChangeNick nick = Robolectric.buildActivity(ChangeNick.class, open(account(), R.id.change_nick_id)).setup().get();
		set(nick, R.id.cnick, "");
		nick.findViewById(R.id.commit).performClick();
		assertEquals("请填写昵称后提交", toast());
		set(nick, R.id.cnick, "小王");
		nick.findViewById(R.id.commit).performClick();
		assertTrue(await(nick::isFinishing));
		assertEquals(100, shadowOf(nick).getResultCode());
		assertEquals("小王", me.get("nick"));
	}

	/**
	 * The server's toast rejects a wrong old password. The right one saves the new password in the
	 * row and in the cache, and no request URI carries a psw= parameter.
	 */
	@Test
	public void changeLoginPassword() {
		Map<String, String> me = login("0");
		List<URI> sent = sent();
		ChangePass01 pass = changePass("654321", "abcdef", "abcdef");
		assertTrue(await(() -> "原密码错误".equals(toast())));
		set(pass, R.id.old_psw, "123456");
		pass.findViewById(R.id.pass_commit).performClick();
		assertTrue(await(pass::isFinishing));
		assertEquals("abcdef", me.get("password"));
		assertEquals("abcdef", Config.getCachedPassword(app()));
		assertFalse(sent.isEmpty() || sent.toString().contains("psw="));
	}

	/**
	 * Mismatched new passwords are refused locally, with the toast checked without waiting, and
	 * the stored password stays 123456.
	 */
	@Test
	public void newPasswordsMustMatch() {
		Map<String, String> me = login("0");
		changePass("123456", "abcdef", "abcdeg");
		assertEquals("两次密码不相同，请重输！", toast());
		assertEquals("123456", me.get("password"));
	}

	/**
	 * A province and then a city are picked. The city's id from the cities table becomes the
	 * address, and both its name and its id are cached.
	 */
	@Test
	public void changeMyRegion() {
		Map<String, String> me = login("0");
		ChangeAddress change = Robolectric.buildActivity(ChangeAddress.class, open(account(), R.id.change_address_id)).setup().get();
		pick(change, R.id.sheng_id, "江苏省");
		pick(change, R.id.shi_id, "苏州市");
		change.findViewById(R.id.upaddress).performClick();
		assertTrue(await(change::isFinishing));
		assertEquals("地区修改成功", toast());
		assertEquals(Store.first("cities", "name", "苏州市").get("id"), me.get("address"));
		assertEquals("苏州市", Config.getCachedAddress(app()));
		assertEquals(me.get("address"), Config.getCachedAddressId(app()));
	}

	/**
	 * Changing the province after picking a city drops that city, so submitting asks for a city
	 * and the address stays 1001.
	 */
	@Test
	public void anotherProvinceWantsItsCityPickedAgain() {
		Map<String, String> me = login("0");
		ChangeAddress change = Robolectric.buildActivity(ChangeAddress.class, open(account(), R.id.change_address_id)).setup().get();
		pick(change, R.id.sheng_id, "江苏省");
		pick(change, R.id.shi_id, "苏州市");
		pick(change, R.id.sheng_id, "浙江省");
		change.findViewById(R.id.upaddress).performClick();
		assertTrue(await(() -> "请选择城市".equals(toast())));
		assertEquals("1001", me.get("address"));
	}

	@Test
	public void changeDescriptionPhoneAndPayPassword() {
		Map<String, String> me = login("0");
		// A money record keyed by the phone; it is checked later to show that a phone change
		// carries over to it.
		Map<String, String> record = Store.insert("money_records", "phone", me.get("phone"));
		Account account = account();
		ChangeSay say = Robolectric.buildActivity(ChangeSay.class, open(account, R.id.change_say_id)).setup().get();
		set(say, R.id.decribe_id, "擅长跑腿");
		say.findViewById(R.id.decr_commit).performClick();
		assertTrue(await(say::isFinishing));
		assertEquals("擅长跑腿", me.get("describe"));
		ChangePhone phone = Robolectric.buildActivity(ChangePhone.class, open(account, R.id.change_phone_id)).setup().get();
		set(phone, R.id.cphone, "13900000009");
		phone.findViewById(R.id.cget_code_id).performClick();
		assertTrue(await(() -> "验证码已发送".equals(toast())));
		set(phone, R.id.ccode_id, Store.first("codes", "phone", "13900000009").get("code"));
		set(phone, R.id.cphone, "13900000008");
		phone.findViewById(R.id.upphone).performClick();
		assertTrue(await(() -> "验证码错误".equals(toast())));
		set(phone, R.id.cphone, "13900000009");
		phone.findViewById(R.id.upphone).performClick();
		assertTrue(await(phone::isFinishing));
		assertEquals(100, shadowOf(phone).getResultCode());
		assertEquals("13900000009", me.get("phone"));
		assertEquals("13900000009", record.get("phone"));
		assertEquals("13900000009", Config.getCachedPhone(app()));
		assertEquals(ChangePayPsw.class.getName(), open(account, R.id.change_pass02_id).getComponent().getClassName());
	}

	/**
	 * Confirming in ExitDialog starts Login, resets the cached token to 0 and finishes both Info
	 * and Account.
	 */
	@Test
	public void logOut() {
		login("0");
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		Account account = Robolectric.buildActivity(Account.class, open(info, R.id.account_id)).setup().get();
		Intent ask = open(account, R.id.exit_id);
		ExitDialog exit = Robolectric.buildActivity(ExitDialog.class, ask).setup().get();
		exit.findViewById(R.id.exit_sure).performClick();
		// Account is built separately from the dialog, so the dialog's result code is handed to it
		// explicitly.
		shadowOf(account).receiveResult(ask, shadowOf(exit).getResultCode(), null);
		Robolectric.buildActivity(Login.class, started()).setup();
		assertEquals("0", Config.getCachedToken(app()));
		assertTrue(info.isFinishing() && account.isFinishing());
	}

	@Test
	public void shareTheApp() {
		login("0");
		Bundle[] qq = new Bundle[1];
		SendMessageToWX.Req[] wx = new SendMessageToWX.Req[1];
		// Static stubs capture the QQ share parameters and the IWXAPI request instead of calling
		// the real clients.
		MyApplycation.mTencent = new Tencent() {
			public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
				qq[0] = params;
			}
		};
		MyApplycation.api = new IWXAPI() {
			public boolean sendReq(SendMessageToWX.Req req) {
				wx[0] = req;
				return true;
			}
		};
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		share(info, R.id.share_qq);
		assertTrue(await(() -> qq[0] != null));
		assertEquals("应用示例安卓客户端", qq[0].getString("title"));
		share(info, R.id.share_friend);
		// The friend entry sends with scene 1 and a non-null thumbnail.
		assertEquals(1, wx[0].scene);
		assertNotNull(wx[0].message.thumbData);
		share(info, R.id.share_sina);
		assertTrue(await(() -> "没有安装新浪微博客户端".equals(toast())));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Clicks a view and answers the screen it starts. */
	private static Intent open(Activity a, int id) {
		// Returns the Intent the click started, so callers can build that screen with it.
		a.findViewById(id).performClick();
		return started();
	}

	/** Account as Info opens it, its data loaded. */
	private Account account() {
		Account account = Robolectric.buildActivity(Account.class,
				open(Robolectric.buildActivity(Info.class).setup().get(), R.id.account_id)).setup().get();
		// The phone field filling in marks that the account data has arrived.
		assertTrue(await(() -> !text(account, R.id.aphone).isEmpty()));
		return account;
	}

	/**
	 * Opens ChangePass01 from a loaded Account, fills the old password and both new ones, and
	 * submits once.
	 */
	private ChangePass01 changePass(String old, String new1, String new2) {
		ChangePass01 pass = Robolectric.buildActivity(ChangePass01.class, open(account(), R.id.change_pass01_id)).setup().get();
		set(pass, R.id.old_psw, old);
		set(pass, R.id.new_psw01, new1);
		set(pass, R.id.new_psw02, new2);
		pass.findViewById(R.id.pass_commit).performClick();
		return pass;
	}

	/** Opens a region picker and picks the named row once its list has loaded. */
	private void pick(Activity a, int picker, String name) {
		ListView[] list = new ListView[1];
		// The picker is clicked again on each poll because its list can still be empty when the
		// popup first shows.
		assertTrue(await(() -> {
			a.findViewById(picker).performClick();
			list[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.class_id);
			return list[0].getAdapter().getCount() > 0;
		}));
		// Every row whose name matches is clicked. A name that is not found clicks nothing and
		// leaves the earlier choice in place.
		for (int i = 0; i < list[0].getAdapter().getCount(); i++)
			if (name.equals(((Item) list[0].getAdapter().getItem(i)).getName()))
				list[0].performItemClick(null, i, i);
	}

	/** Opens the share sheet and taps one entry. */
	private void share(Info info, int entry) {
		info.findViewById(R.id.my_share).performClick();
		// The sheet is the newest dialog, the one the share click just showed.
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(entry).performClick();
	}
}
