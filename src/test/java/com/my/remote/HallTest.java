/*
 * Robolectric tests of the task hall: listing and filtering tasks, a task's detail tabs with
 * messages and bids, bidding, publishing in three steps, and paying for a published task. Fixtures
 * are made by posting to the server's HTTP API through api(), while the screens are driven by
 * clicks, typed text and picks in popup lists. await() and settle() wait for asynchronous loads.
 * started() and next() take each activity the app launches, and the test then builds that activity
 * itself, handing results back with receiveResult. Store is read afterwards to check what the
 * server recorded.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.my.remote.bean.HallReleaseBean;
import com.my.remote.server.Accounts;
import com.my.remote.server.Store;
import com.my.remote.utils.SpaceImageDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The task hall, a task's detail, bids and messages, publishing in three steps, paying, the newbie guide. */
public class HallTest extends AppTest {

	/** Calls the server as the app does: action and parameters in a form body. */
	static JSONObject api(String... kv) throws Exception {
		// kv holds name and value pairs. Only the values are URL-encoded, so
		// ("action","x","id","5") gives the body action=x&id=5.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// setDoOutput turns the request into a POST whose body is written next.
		HttpURLConnection c = (HttpURLConnection) new URL("http://host.example:8000/api/AppHandler.ashx").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The whole answer is parsed as one JSON object. For an error status, getInputStream
		// throws instead.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Builds year-month-day with no zero padding, so month 3 and day 5 end in "-3-5".
	 * Calendar.MONTH counts from 0, hence the +1.
	 */
	static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	/** A task published by phone and paid online; answers its id. */
	static String task(String phone, String title, String city, String type, String service) throws Exception {
		String id = release(phone, title, city, type, service).getString("id");
		// paysuccess marks the bill paid online with pay id P1. The test stops unless the status
		// is "1".
		assertEquals("1", api("action", "paysuccess", "phone", phone, "id", id, "pay_id", "P1", "moeny", "0").getString("status"));
		return id;
	}

	/** A task published by phone, not yet paid: the bill hall_release answers. */
	static JSONObject release(String phone, String title, String city, String type, String service) throws Exception {
		// type selects what is sent: "2" sends gold 50 and no money, and "1" sends money 80 and no
		// gold. That is why lookAtATask expects 50 and bid expects 80. Only img1 carries a
		// picture.
		return api("action", "hall_release", "class_id", "1", "address", city, "title", title, "time", day(5),
				"content", title + "的说明", "phone", phone, "img1", "aGFsbA==", "img2", "", "img3", "", "type", type,
				"budget", "100-500", "gold", "2".equals(type) ? "50" : "", "money", "1".equals(type) ? "80" : "",
				"service", service);
	}

	static <T extends Activity> T open(Class<T> c, String... extras) {
		// extras are name and value pairs. setup() takes the activity through create, start and
		// resume, so its views and first requests exist on return.
		Intent i = new Intent(app(), c);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Picks the row of the latest popup's list (class_id) whose text is name, once it has loaded. */
	static void pick(String name) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView l = (ListView) pop.getContentView().findViewById(R.id.class_id);
		// The lambda stores the matching index in row. (row[0] = i) >= 0 is always true, so the
		// lambda returns true once a row matches. A row matches when its item's toString contains
		// name, or when its view's first non-empty text equals name.
		int[] row = { -1 };
		assertTrue("no row " + name, await(() -> {
			for (int i = 0; i < l.getAdapter().getCount(); i++)
				if (l.getAdapter().getItem(i).toString().contains(name) || name.equals(text(l.getAdapter().getView(i, null, l))))
					return (row[0] = i) >= 0;
			return false;
		}));
		l.performItemClick(null, row[0], row[0]);
	}

	/**
	 * Depth-first: a TextView gives its text, and a group gives the first non-empty text among its
	 * children. Anything else gives "", so empty texts are skipped over.
	 */
	static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				String s = text(((android.view.ViewGroup) v).getChildAt(i));
				if (!s.isEmpty())
					return s;
			}
		return "";
	}

	/** Sets the latest date picker to fromToday and confirms it. */
	static void date(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Unlike day(), this passes the zero-based MONTH straight through, because updateDate also
		// takes it zero-based. Idling afterwards runs whatever the confirm posted.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int rows(ListView l) {
		// Counts data rows only. Adapter counts include header and footer views, which are
		// subtracted, and a list with no adapter counts 0. This is why getView(1, ...) below gives
		// the first task in a list with one header.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	@Test
	public void browseAndFilterTheHall() throws Exception {
		// Two paid tasks of type 1 and type 2. Picking the mode in rb3's popup then leaves only
		// the type 2 task.
		task("13900000001", "修水管", "1001", "1", "1,");
		task("13900000002", "设计标志", "1901", "2", "");
		Hall_Home hall = open(Hall_Home.class);
		ListView list = hall.findViewById(R.id.hall_listview_id);
		assertTrue(await(() -> rows(list) == 2));
		assertEquals("修水管", text(list.getAdapter().getView(1, null, list).findViewById(R.id.hall_title)));
		((TextView) hall.findViewById(R.id.rb3)).performClick();
		pick("招标");
		assertTrue(await(() -> rows(list) == 1));
		assertEquals("设计标志", text(list.getAdapter().getView(1, null, list).findViewById(R.id.hall_title)));
		// Position 1 is the first task after the header.
		list.performItemClick(null, 1, 1);
		Intent detail = started();
		assertEquals(Hall_Detail.class.getName(), detail.getComponent().getClassName());
		assertNotNull(detail.getStringExtra("id"));
	}

	/** Lets the app's requests answer for a moment. */
	static void settle() {
		// About 400 ms of running the looper. It never returns before that time has passed.
		long end = System.currentTimeMillis() + 400;
		await(() -> System.currentTimeMillis() > end);
	}

	/** Waits for the next started activity. */
	static Intent next() {
		// The array lets the lambda keep the intent it popped. The assertion fails if nothing
		// starts within await's limit of about 5 s.
		Intent[] i = new Intent[1];
		assertTrue(await(() -> (i[0] = started()) != null));
		return i[0];
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void lookAtATask() throws Exception {
		String id = task("13900000001", "修水管", "1001", "2", "");
		Accounts.user("13900000003", "123456", "0", "1901");
		// One message from another registered user, so the task tab lists a single message row
		// without any login.
		api("action", "send_message", "id", id, "phone", "13900000003", "content", "什么时候上门？");
		Hall_Detail hall = open(Hall_Detail.class, "id", id);
		// Hall_Detail hosts its tabs as child activities, and the task tab is current when it
		// opens.
		Activity task = hall.getCurrentActivity();
		assertTrue(task instanceof Hall_Detail_Task);
		assertTrue(await(() -> "修水管".equals(text(task.findViewById(R.id.task_title)))));
		assertEquals("诚意金", text(task.findViewById(R.id.task_type)));
		assertEquals("100-500", text(task.findViewById(R.id.task_money)));
		assertEquals("50", text(task.findViewById(R.id.many_money)));
		assertEquals("江苏省", text(task.findViewById(R.id.area_1)));
		assertEquals("南京市", text(task.findViewById(R.id.area_2)));
		assertEquals(View.VISIBLE, task.findViewById(R.id.want_bid).getVisibility());
		ListView messages = task.findViewById(R.id.hall_action_list);
		assertEquals(1, rows(messages));
		click(task, R.id.draft_img1);
		Intent big = next();
		assertEquals(SpaceImageDetailActivity.class.getName(), big.getComponent().getClassName());
		// The big-picture intent carries the picture address, which ends with the img1 value
		// stored for the task.
		assertTrue(big.getStringExtra("images").endsWith(Store.first("tasks", "id", id).get("img1")));
	}

	@Test
	public void seeTheBids() throws Exception {
		String id = task("13900000001", "修水管", "1001", "1", "");
		Accounts.user("13900000003", "123456", "0", "1901");
		// The bidder is registered with region 1901 and the task with 1001. The row is expected to
		// show the bidder's own region rather than the task's.
		api("action", "hall_bid", "id", id, "phone", "13900000003", "price", "70", "time", day(3), "content", "今天就能修");
		Hall_Detail hall = open(Hall_Detail.class, "id", id);
		// Switches to the bids tab, which becomes the current child activity.
		click(hall, R.id.joinselect_02);
		Activity draft = hall.getCurrentActivity();
		assertTrue(draft instanceof Hall_Detail_Draft);
		ListView bids = draft.findViewById(R.id.hall_draft_list);
		assertTrue(await(() -> rows(bids) == 1));
		View row = bids.getAdapter().getView(0, null, bids);
		assertEquals("13900000003", text(row.findViewById(R.id.draft_nick)));
		assertEquals("广东省", text(row.findViewById(R.id.area_1)));
		assertEquals("70", text(row.findViewById(R.id.draft_money)));
	}

	@Test
	public void leaveAMessage() throws Exception {
		String id = task("13900000001", "修水管", "1001", "1", "");
		login("0");
		Activity task = open(Hall_Detail.class, "id", id).getCurrentActivity();
		assertTrue(await(() -> "修水管".equals(text(task.findViewById(R.id.task_title)))));
		click(task, R.id.task_message);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.task_message_id).performClick();
		// The empty message is refused at once.
		assertEquals("请输入留言内容", toast());
		((EditText) pop.findViewById(R.id.edit_id)).setText("能周末来吗？");
		// Recording starts only after the empty attempt, so the check below sees the real send.
		List<URI> sent = sent();
		pop.findViewById(R.id.task_message_id).performClick();
		assertTrue(await(() -> "留言成功".equals(toast())));
		// The query string is exactly the action and the task id, so the message content does not
		// travel there.
		assertTrue(sent.stream().anyMatch(u -> u.getQuery().equals("action=send_message&id=" + id)));
		assertEquals("能周末来吗？", Store.find("messages", "task", id).get(0).get("content"));
		ListView messages = task.findViewById(R.id.hall_action_list);
		assertTrue(await(() -> rows(messages) == 1));
	}

	@Test
	public void bid() throws Exception {
		String id = task("13900000001", "修水管", "1001", "1", "");
		login("0");
		Activity task = open(Hall_Detail.class, "id", id).getCurrentActivity();
		assertTrue(await(() -> "修水管".equals(text(task.findViewById(R.id.task_title)))));
		click(task, R.id.want_bid);
		Intent i = next();
		assertEquals(Hall_Bid.class.getName(), i.getComponent().getClassName());
		Hall_Bid bid = Robolectric.buildActivity(Hall_Bid.class, i).setup().get();
		// Hall_Bid is built from the intent want_bid started. It shows 80, the money a type 1 task
		// carries.
		assertTrue(await(() -> "80".equals(text(bid.findViewById(R.id.tv_money)))));
		click(bid, R.id.bid_submit);
		// Submitting an empty form is refused with the fill-in prompt.
		assertEquals("请填写以上信息后提交", toast());
		type(bid, R.id.edit_price, "75");
		click(bid, R.id.bid_date_end);
		// A deadline three days ahead. The stored bid time equals day(3), so the screen formats
		// the date the way day() does.
		date(3);
		type(bid, R.id.say_edit, "明天上门");
		click(bid, R.id.bid_submit);
		assertTrue(await(() -> "投标成功".equals(toast())));
		Map<String, String> b = Store.find("bids", "task", id).get(0);
		assertEquals("13800000000", b.get("phone"));
		assertEquals("75", b.get("price"));
		assertEquals(day(3), b.get("time"));
		assertTrue(bid.isFinishing());
		// Bidding also leaves the publisher a notice whose mes_send is the bidder's phone.
		assertEquals("13800000000", Store.first("notices", "phone", "13900000001").get("mes_send"));
	}

	/** Fills Hall_Release (南京市, 家政服务, a deadline days from today, a picture from the gallery if given) and presses next. */
	static Hall_Release publish(int days, File picture) {
		Hall_Release r = open(Hall_Release.class);
		// Gives the screen's opening requests time to answer before the first click.
		settle();
		if (picture != null)
			add(r, picture);
		click(r, R.id.sheng_id);
		pick("江苏省");
		// Gives the city list time to follow the chosen province.
		settle();
		click(r, R.id.shi_id);
		pick("南京市");
		type(r, R.id.task_title, "打扫房间");
		click(r, R.id.classes_play_id);
		pick("家政服务");
		click(r, R.id.date_end);
		date(days);
		type(r, R.id.task_describe, "两室一厅");
		// With a valid form, this starts Hall_Last_Step. With a past deadline, it shows a toast
		// instead.
		click(r, R.id.next_button);
		return r;
	}

	/** Adds a picture from the gallery through the grid's add tile (the last one). */
	static void add(Hall_Release r, File picture) {
		GridView grid = r.findViewById(R.id.set_img);
		// The add tile is the last grid item, hence count - 1. A button in its dialog starts the
		// picker, and next() takes that intent so it can be answered with the file's Uri.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.phone).performClick();
		shadowOf(r).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	static File picture() throws Exception {
		File picture = File.createTempFile("task", ".jpg");
		try (FileOutputStream o = new FileOutputStream(picture)) {
			// A 40x30 bitmap saved as a JPEG at quality 90 gives a real, small image file to
			// upload.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return picture;
	}

	@Test
	public void publishInThreeSteps() throws Exception {
		login("0");
		click(open(Hall_Home.class), R.id.release_id);
		// This only checks that release_id opens Hall_Release. publish() then builds a fresh one
		// itself.
		assertEquals(Hall_Release.class.getName(), next().getComponent().getClassName());
		publish(5, picture());
		Intent i = next();
		assertEquals(Hall_Last_Step.class.getName(), i.getComponent().getClassName());
		Hall_Last_Step step = Robolectric.buildActivity(Hall_Last_Step.class, i).setup().get();
		ListView services = step.findViewById(R.id.hall_service_list);
		assertTrue(await(() -> rows(services) > 0));
		// Checks the box of the first service row.
		services.getAdapter().getView(0, null, services).findViewById(R.id.check_id).performClick();
		// Gold 30 is typed, yet the stored task has type 1 and empty gold. The total is 90 both
		// here and in payFromTheBalance, where money 80 is sent with no gold.
		click(step, R.id.check_money);
		type(step, R.id.gold, "30");
		click(step, R.id.radiobutton2_id);
		type(step, R.id.money, "80");
		click(step, R.id.agreement_id);
		// The agreement screen is taken off the queue so that next() below sees Hall_Last.
		assertEquals(ApplyGreenment.class.getName(), next().getComponent().getClassName());
		click(step, R.id.next_id);
		i = next();
		assertEquals(Hall_Last.class.getName(), i.getComponent().getClassName());
		Hall_Last last = Robolectric.buildActivity(Hall_Last.class, i).setup().get();
		assertEquals("家政服务|悬赏模式", text(last.findViewById(R.id.hall_name)));
		assertEquals("90.0", text(last.findViewById(R.id.hall_money)));
		click(last, R.id.step_end_btn);
		i = next();
		assertEquals(Hall_Step_End.class.getName(), i.getComponent().getClassName());
		// The result extra is the server's bill as JSON, with the total in money and the task's
		// own money in listmoney.
		JSONObject bill = new JSONObject(i.getStringExtra("result"));
		assertEquals("90", bill.getString("money"));
		assertEquals("80", bill.getString("listmoney"));
		Map<String, String> t = Store.first("tasks", "id", bill.getString("id"));
		assertEquals("13800000000", t.get("publisher"));
		assertEquals("1001", t.get("address"));
		assertEquals("1", t.get("type"));
		assertEquals("", t.get("gold"));
		// An unpaid task has sta -1. payFromTheBalance sees 0 after paying.
		assertEquals("-1", t.get("sta"));
		assertTrue(Store.image(t.get("img1")).length > 0);
	}

	@Test
	public void aPictureAddedAfterGoingBackIsSent() throws Exception {
		login("0");
		File one = picture(), two = picture();
		Hall_Release r = publish(5, one);
		// Drops Hall_Last_Step's intent, then returns to the same Hall_Release. Adding a second
		// picture and pressing next again must send both pictures, in the order they were added.
		next();
		add(r, two);
		click(r, R.id.next_button);
		HallReleaseBean user = next().getParcelableExtra("User");
		assertEquals(one.getPath(), user.getImg1());
		assertEquals(two.getPath(), user.getImg2());
	}

	@Test
	public void aPastDeadlineIsRefused() {
		login("0");
		// A deadline one day in the past is refused with a toast, and no next screen starts.
		publish(-1, null);
		assertEquals("截至时间与当前时间不匹配，请重新选择", toast());
		assertNull(started());
	}

	@Test
	public void theBalanceWayBeforeTheBalanceHasComeAsksToTryAgain() throws Exception {
		Map<String, String> u = login("0");
		u.put("money", "100");
		JSONObject bill = release(u.get("phone"), "修水管", "1001", "1", "1,");
		Hall_Step_End end;
		// While the lock is held, Hall_Step_End's balance request cannot be answered, so the
		// balance result (300) arrives first.
		synchronized (Store.class) { // the server is busy: the balance has not come yet
			end = open(Hall_Step_End.class, "result", bill.toString());
			click(end, R.id.pay_money);
			shadowOf(end).receiveResult(started(), 300, null);
		}
		assertEquals("获取服务器数据故障，请重试", toast());
		assertTrue(await(() -> ReflectionHelpers.getField(end, "usable_money") != null));
	}

	@Test
	public void aRecycledServiceRowShowsItsOwnBox() {
		// An empty bean is enough for the service list to load. The test needs at least two rows.
		Intent i = new Intent(app(), Hall_Last_Step.class).putExtra("User", new HallReleaseBean());
		Hall_Last_Step step = Robolectric.buildActivity(Hall_Last_Step.class, i).setup().get();
		ListView services = step.findViewById(R.id.hall_service_list);
		assertTrue(await(() -> rows(services) > 1));
		// Row 0's view is reused for row 1 and then again for row 0. The box must follow each
		// row's own state rather than keep what the view last showed.
		View row = services.getAdapter().getView(0, null, services);
		CheckBox box = row.findViewById(R.id.check_id);
		box.performClick();
		services.getAdapter().getView(1, row, services);
		assertFalse(box.isChecked());
		services.getAdapter().getView(0, row, services);
		assertTrue(box.isChecked());
	}

	@Test
	public void payFromTheBalance() throws Exception {
		Map<String, String> u = login("0");
		u.put("money", "100");
		u.put("pay_psw", "123456");
		JSONObject bill = release(u.get("phone"), "修水管", "1001", "1", "1,");
		Hall_Step_End end = open(Hall_Step_End.class, "result", bill.toString());
		// A bill with money 80 shows a total of 90. settle lets the balance request answer before
		// paying.
		assertEquals("90", text(end.findViewById(R.id.end_money)));
		settle();
		click(end, R.id.pay_money);
		Intent i = next();
		assertEquals(SelectPay.class.getName(), i.getComponent().getClassName());
		SelectPay select = Robolectric.buildActivity(SelectPay.class, i).setup().get();
		click(select, R.id.pay_one);
		assertTrue(await(select::isFinishing));
		// pay_one finishes SelectPay with 300, the code the balance way hands back.
		assertEquals(300, shadowOf(select).getResultCode());
		shadowOf(end).receiveResult(i, 300, null);
		// getRootView reaches the whole keyboard layout, so every key can be found from one view.
		View keys = ShadowDialog.getLatestDialog().findViewById(R.id.pay_keyboard_one).getRootView();
		for (int k : new int[] { R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
				R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_six })
			keys.findViewById(k).performClick();
		assertTrue(await(() -> "支付成功，事务已发布".equals(toast())));
		// 100 less 90 leaves 10, and paying moves the task's sta from -1 to 0.
		assertEquals("10", u.get("money"));
		assertEquals("0", Store.first("tasks", "id", bill.getString("id")).get("sta"));
		assertTrue(end.isFinishing());
	}

	@Test
	public void newbieGuide() {
		GreenHard guide = open(GreenHard.class);
		// The guide's release button opens the same Hall_Release screen as the hall.
		click(guide, R.id.new_release);
		assertEquals(Hall_Release.class.getName(), next().getComponent().getClassName());
	}
}
