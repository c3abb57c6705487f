/*
 * Tests the task screens for both sides of a task, publisher and bidder, against in-process tasks,
 * bids, messages and appraisals tables. Fixtures are written straight into Store with task, bid
 * and choose. The maps they and Accounts.user return are the live rows, so tests set a step or a
 * balance by putting into them and read server changes back from them. Screens are driven by
 * clicks, and results from confirm dialogs are fed back by calling onActivityResult or
 * receiveResult; tab children are reached through tab(), and rows, row and text read what lists
 * and forms show.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.my.remote.server.Accounts;
import com.my.remote.server.Store;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** My tasks: the tasks I published and joined, changing, choosing the winner, finishing, appraising. */
public class MyTasksTest extends AppTest {
	/**
	 * Phones of two other users; bid() creates each as a user on first use.
	 */
	static final String OTHER = "13900000001", THIRD = "13900000002";

	@Test
	public void myPublishedTasksAndPayingAnUnpaidOne() {
		Map<String, String> me = login("0");
		// The balance is set by putting into the live user row.
		me.put("money", "500");
		// One paid task with a single bid from OTHER, then an unpaid one of 50.
		bid(task(me, "0", "1", "", "100"), OTHER, "100");
		Map<String, String> unpaid = task(me, "-1", "1", "", "50");
		MyApplyTask mine = (MyApplyTask) tab(Robolectric.buildActivity(TaskManage.class).setup().get(), "TAB1");
		ListView list = mine.findViewById(R.id.job_list);
		// rows() is null until the adapter is set, so it is checked first.
		assertTrue(await(() -> rows(list) != null && rows(list).getCount() == 2));
		View row = row(list, 0);
		// Row 0 is the unpaid task, added last; the paid one shows its bid count, 1.
		assertEquals("未付款", text(row, R.id.task_flag));
		assertEquals("等待投标", text(row(list, 1), R.id.task_flag));
		assertEquals("1", text(row(list, 1), R.id.task_number));
		row.findViewById(R.id.gopay).performClick();
		Intent[] pay = new Intent[1];
		// The payment screen starts asynchronously, so poll until an intent appears and keep it.
		assertTrue(await(() -> (pay[0] = started()) != null));
		assertEquals(Hall_Step_End.class.getName(), pay[0].getComponent().getClassName());
		// The started intent carries the unpaid task as JSON in its result extra.
		assertTrue(pay[0].getStringExtra("result").contains("\"id\":\"" + unpaid.get("id") + "\""));
		Hall_Step_End end = Robolectric.buildActivity(Hall_Step_End.class, pay[0]).setup().get();
		end.findViewById(R.id.complete).performClick();
		assertTrue(await(end::isFinishing));
		assertEquals(100, shadowOf(end).getResultCode());
		// Paying 50 takes the balance from 500 to 450.
		assertEquals("450", me.get("money"));
		// Fed back with request and result code 100, the list reloads, and the formerly unpaid
		// task now shows the same flag as the paid one.
		mine.onActivityResult(100, 100, null);
		assertTrue(await(() -> rows(list).getCount() == 2 && "等待投标".equals(text(row(list, 0), R.id.task_flag))));
		// Position 1 is the first data row after the header, the formerly unpaid task, whose id
		// the detail intent carries.
		list.performItemClick(null, 1, 0);
		Intent detail = started();
		assertEquals(MyTaskDetailTab.class.getName(), detail.getComponent().getClassName());
		assertEquals(unpaid.get("id"), detail.getStringExtra("id"));
	}

	@Test
	public void followATaskIPublished() {
		Map<String, String> me = login("0"), t = task(me, "0", "1", "", "100");
		// choose() puts the task in the state left after a winner is picked.
		choose(t, bid(t, OTHER, "100"));
		MyApplyTaskDetail detail = applyDetail(t);
		// Once a winner is chosen, change_task is hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.task_id).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.change_task).getVisibility());
		// Task type "1" shows as 悬赏.
		assertEquals("悬赏", text(detail, R.id.task_type));
		leaveMessage(detail, "请尽快办理", t);
		assertEquals("请尽快办理", Store.first("messages", "task", t.get("id")).get("content"));
	}

	@Test
	public void leaveAMessageOnATaskIWon() {
		// Here OTHER publishes and my bid wins, so the stored message carries my phone.
		Map<String, String> me = login("0"), t = task(Accounts.user(OTHER, "1", "0", "1001"), "0", "1", "", "100");
		choose(t, bid(t, me.get("phone"), "100"));
		MyJoinTaskDetail detail = joinDetail(t);
		leaveMessage(detail, "明天上午到", t);
		assertEquals(me.get("phone"), Store.first("messages", "task", t.get("id")).get("phone"));
	}

	@Test
	public void changeATaskWaitingForBids() {
		// A tender task (type "2") with 50 gold and no bids yet.
		Map<String, String> me = login("0"), t = task(me, "0", "2", "50", "");
		me.put("money", "100");
		MyApplyTaskDetail detail = applyDetail(t);
		detail.findViewById(R.id.change_task).performClick();
		Intent change = started();
		assertEquals(ChangeTask.class.getName(), change.getComponent().getClassName());
		ChangeTask form = Robolectric.buildActivity(ChangeTask.class, change).setup().get();
		// The form loads the task asynchronously; wait for gold 50.
		assertTrue(await(() -> "50".equals(text(form, R.id.gold))));
		assertEquals("100", text(form, R.id.budget_01));
		((EditText) form.findViewById(R.id.gold)).setText("80");
		((EditText) form.findViewById(R.id.task_describe)).setText("改为周末上门");
		form.findViewById(R.id.sure_change).performClick();
		Intent diff = started();
		// Raising gold from 50 to 80 asks for the difference: 80 − 50 = 30.
		assertEquals("30", diff.getStringExtra("diff_money"));
		assertEquals("1", diff.getStringExtra("tag"));
		DiffTaskMoney confirm = Robolectric.buildActivity(DiffTaskMoney.class, diff).setup().get();
		assertEquals("你修改了事务的悬赏（诚意金）的金额，需要支付差价金额为：30元，请问是否确认修改？", text(confirm, R.id.content));
		confirm.findViewById(R.id.pay_sure).performClick();
		// The confirm dialog's result is fed back by hand with request code 1.
		form.onActivityResult(1, shadowOf(confirm).getResultCode(), null);
		assertTrue(await(form::isFinishing));
		assertEquals("修改成功", toast());
		assertEquals(1, shadowOf(form).getResultCode());
		assertEquals("80", t.get("gold"));
		assertEquals("改为周末上门", t.get("content"));
		// The balance pays the difference: 100 − 30 = 70.
		assertEquals("70", me.get("money"));
	}

	@Test
	public void chooseTheWinningBid() {
		Map<String, String> me = login("0"), t = task(me, "0", "2", "50", "");
		me.put("money", "500");
		bid(t, OTHER, "200");
		// Bids of 200 and 300; b is THIRD's 300.
		Map<String, String> b = bid(t, THIRD, "300");
		TabActivity tabs = Robolectric.buildActivity(MyTaskDetailTab.class,
				new Intent(app(), MyTaskDetailTab.class).putExtra("id", t.get("id"))).setup().get();
		tabs.findViewById(R.id.task_rb2).performClick();
		Task_All_Draft draft = (Task_All_Draft) tab(tabs, "TAB2");
		ListView list = draft.findViewById(R.id.hall_action_draft_list);
		// This list's adapter counts just the two bids.
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		draft.findViewById(R.id.all_draftid).performClick();
		// Confirming with no bid ticked is refused.
		assertEquals("请选择中标者", toast());
		// Position 1 is THIRD's bid, as the job_id in the next intent shows.
		list.performItemClick(null, 1, 1);
		draft.findViewById(R.id.all_draftid).performClick();
		Intent diff = started();
		assertEquals(DiffMoney.class.getName(), diff.getComponent().getClassName());
		assertEquals(b.get("id"), diff.getStringExtra("job_id"));
		DiffMoney confirm = Robolectric.buildActivity(DiffMoney.class, diff).setup().get();
		// 250 is the 300 bid less the 50 gold; the balance then drops from 500 to 250.
		assertTrue(await(() -> text(confirm, R.id.content).equals("选择该投标需要补交差价金额为：250元，请问是否确认？")));
		confirm.findViewById(R.id.pay_sure).performClick();
		// The dialog's result code and intent are passed on by hand.
		draft.onActivityResult(1, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		assertTrue(await(() -> "选标成功".equals(toast())));
		assertEquals("250", me.get("money"));
		assertEquals(b.get("id"), t.get("winner"));
		// After choosing, the chosen row's img_check is hidden and the task moves to step "2".
		assertTrue(await(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.img_check).getVisibility() == View.GONE));
		assertEquals("2", t.get("step"));
	}

	@Test
	public void confirmATaskComplete() {
		Map<String, String> me = login("0"), t = task(me, "0", "1", "", "100"), winner = Accounts.user(OTHER, "1", "0", "1001");
		choose(t, bid(t, OTHER, "100"));
		// step and cpt "3" are the state startAndFinishTheWorkOnATaskIWon checks after the winner
		// ends the job.
		t.put("step", "3");
		t.put("cpt", "3");
		MyApplyTaskDetail detail = applyDetail(t);
		detail.findViewById(R.id.comfir_comple).performClick();
		Intent ace = started();
		assertEquals(Ace.class.getName(), ace.getComponent().getClassName());
		Ace sure = Robolectric.buildActivity(Ace.class, ace).setup().get();
		sure.findViewById(R.id.ace_sure).performClick();
		assertTrue(await(sure::isFinishing));
		assertEquals("已确认完成，酬金已支付给中标者", toast());
		// The held 100 reaches the winner's row.
		assertEquals("100", winner.get("money"));
		// Passing the Ace result back hides comfir_comple, and the task is at step "4".
		detail.onActivityResult(1, shadowOf(sure).getResultCode(), null);
		assertEquals(View.GONE, detail.findViewById(R.id.comfir_comple).getVisibility());
		assertEquals("4", t.get("step"));
	}

	@Test
	public void theTasksIJoined() {
		Map<String, String> me = login("0"), other = Accounts.user(OTHER, "1", "0", "1001");
		// OTHER publishes both tasks; THIRD wins lost over my 70, and my 90 wins won.
		Map<String, String> lost = task(other, "0", "1", "", "80"), won = task(other, "0", "1", "", "100");
		bid(lost, me.get("phone"), "70");
		choose(lost, bid(lost, THIRD, "60"));
		choose(won, bid(won, me.get("phone"), "90"));
		TabActivity manage = Robolectric.buildActivity(TaskManage.class).setup().get();
		manage.findViewById(R.id.task_rb2).performClick();
		ListView list = tab(manage, "TAB2").findViewById(R.id.job_list);
		assertTrue(await(() -> rows(list) != null && rows(list).getCount() == 2));
		// Row 0 is won: the detail opened from the first data row shows its money, 100.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.task_img).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.task_bt).getVisibility());
		assertEquals("已选中标", text(row(list, 0), R.id.task_flag));
		list.performItemClick(null, 1, 0);
		Intent open = started();
		assertEquals(MyJoinDetailTab.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("tte_sh"));
		TabActivity tabs = Robolectric.buildActivity(MyJoinDetailTab.class, open).setup().get();
		Activity detail = tab(tabs, "TAB1");
		assertTrue(await(() -> text(detail, R.id.task_money).equals("100")));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.start_job).getVisibility());
		tabs.findViewById(R.id.task_rb2).performClick();
		ListView bids = tab(tabs, "TAB2").findViewById(R.id.hall_draft_list);
		// The bids tab for won lists only my bid.
		assertTrue(await(() -> bids.getAdapter() != null && bids.getAdapter().getCount() == 1));
	}

	@Test
	public void startAndFinishTheWorkOnATaskIWon() {
		Map<String, String> me = login("0"), t = task(Accounts.user(OTHER, "1", "0", "1001"), "0", "1", "", "100");
		choose(t, bid(t, me.get("phone"), "100"));
		MyJoinTaskDetail detail = joinDetail(t);
		// start_job shows once the task has loaded.
		assertTrue(await(() -> detail.findViewById(R.id.start_job).getVisibility() == View.VISIBLE));
		detail.findViewById(R.id.start_job).performClick();
		assertTrue(await(() -> "已开始办理".equals(toast())));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.end_job).getVisibility());
		detail.findViewById(R.id.end_job).performClick();
		assertTrue(await(() -> "已提交办理完成，等待发布人确认".equals(toast())));
		assertEquals(View.GONE, detail.findViewById(R.id.end_job).getVisibility());
		// Ending the job leaves step and cpt at "3", the state confirmATaskComplete starts from.
		assertEquals("3", t.get("step"));
		assertEquals("3", t.get("cpt"));
	}

	@Test
	public void changeMyQuote() {
		// quote() bids 200 on OTHER's task of money 100.
		Map<String, String> b = quote();
		ChangeJobPrise form = changeJob(b);
		((TextView) form.findViewById(R.id.bid_show_time)).setText("2099-12-31");
		((EditText) form.findViewById(R.id.edit_price)).setText("180");
		form.findViewById(R.id.bid_submit).performClick();
		assertTrue(await(form::isFinishing));
		assertEquals("报价修改成功", toast());
		assertEquals("180", b.get("price"));
		assertEquals("2099-12-31", b.get("time"));
	}

	@Test
	public void aPastDateIsRefused() {
		Map<String, String> b = quote();
		ChangeJobPrise form = changeJob(b);
		((TextView) form.findViewById(R.id.bid_show_time)).setText("2020-1-1");
		form.findViewById(R.id.bid_submit).performClick();
		assertEquals("截至时间与当前时间不匹配，请重新选择", toast());
		// After the refusal the stored time keeps bid()'s 2099-1-1.
		assertEquals("2099-1-1", b.get("time"));
	}

	@Test
	public void myAppraisals() {
		Map<String, String> me = login("0"), other = Accounts.user(OTHER, "1", "0", "1001");
		// OTHER's nick is shown as the other party on my task's row.
		other.put("nick", "小王");
		Map<String, String> mine = task(me, "0", "1", "", "100"), joined = task(other, "0", "1", "", "60");
		choose(mine, bid(mine, OTHER, "100"));
		choose(joined, bid(joined, me.get("phone"), "60"));
		// Both tasks are finished; an appraisal of type "0" on the joined task is stored under my
		// phone.
		mine.put("step", "4");
		joined.put("step", "4");
		Store.insert("appraisals", "task", joined.get("id"), "phone", me.get("phone"), "type", "0", "content", "很守时", "time", "2026-12-01 10:00");
		TabActivity tabs = Robolectric.buildActivity(AppraiseTab.class).setup().get();
		ListView jobs = tab(tabs, "TAB1").findViewById(R.id.job_list);
		assertTrue(await(() -> rows(jobs) != null && rows(jobs).getCount() == 1));
		assertEquals("小王", text(row(jobs, 0), R.id.name));
		assertEquals(View.VISIBLE, row(jobs, 0).findViewById(R.id.appraise_01).getVisibility());
		// The appraise button opens MyAppraise for my own task.
		row(jobs, 0).findViewById(R.id.appraise_bt).performClick();
		Intent write = started();
		assertEquals(MyAppraise.class.getName(), write.getComponent().getClassName());
		assertEquals(mine.get("id"), write.getStringExtra("id"));
		tabs.findViewById(R.id.appraise_rb2).performClick();
		ListView joins = tab(tabs, "TAB2").findViewById(R.id.job_list);
		assertTrue(await(() -> rows(joins) != null && rows(joins).getCount() == 1));
		// The joined tab shows the stored appraisal's content.
		assertEquals("很守时", text(row(joins, 0), R.id.appraise_content));
	}

	@Test
	public void writeAnAppraisal() {
		Map<String, String> me = login("0"), t = task(me, "0", "1", "", "100");
		choose(t, bid(t, OTHER, "100"));
		t.put("step", "4");
		MyAppraise form = Robolectric.buildActivity(MyAppraise.class, new Intent(app(), MyAppraise.class)
				.putExtra("id", t.get("id")).putExtra("title", "打扫房间").putExtra("money", "100")).setup().get();
		assertEquals("打扫房间", text(form, R.id.appraise_title));
		// good is stored as type "0".
		form.findViewById(R.id.good).performClick();
		((EditText) form.findViewById(R.id.my_content)).setText("干得不错");
		form.findViewById(R.id.appraise_id).performClick();
		assertTrue(await(form::isFinishing));
		assertEquals("评价成功", toast());
		Map<String, String> a = Store.first("appraisals", "task", t.get("id"));
		assertEquals("0", a.get("type"));
		assertEquals("干得不错", a.get("content"));
	}

	@Test
	public void theRatingShownCheckedIsSent() {
		Map<String, String> me = login("0"), t = task(me, "0", "1", "", "100");
		choose(t, bid(t, OTHER, "100"));
		t.put("step", "4");
		MyAppraise form = Robolectric.buildActivity(MyAppraise.class, new Intent(app(), MyAppraise.class)
				.putExtra("id", t.get("id"))).setup().get();
		// good starts checked, so sending without a click must also store "0".
		assertTrue(((RadioButton) form.findViewById(R.id.good)).isChecked());
		form.findViewById(R.id.appraise_id).performClick();
		assertTrue(await(form::isFinishing));
		assertEquals("0", Store.first("appraisals", "task", t.get("id")).get("type"));
	}

	// A task as hall_release stores it, paid ("0") or not ("-1"); type "1" reward money, "2" tender with 诚意金 gold.
	static Map<String, String> task(Map<String, String> publisher, String sta, String type, String gold, String money) {
		// Returns the stored row itself; changes the screens make through the server show up in
		// this map, e.g. gold 50 to 80 in changeATaskWaitingForBids.
		return Store.insert("tasks", "publisher", publisher.get("phone"), "class_id", "1", "address", "1001", "title",
				"打扫房间", "time", "2099-1-1", "content", "两室一厅", "phone", publisher.get("phone"), "img1", "", "img2", "",
				"img3", "", "type", type, "budget", "100-500", "gold", gold, "money", money, "service", "",
				"release_time", "2026-12-01 10:00", "sta", sta, "pay_id", "");
	}

	/**
	 * The bidder becomes a user on first use. flag starts at "2"; choose() sets "1" for the winner
	 * and "0" for every other bid of the task.
	 */
	static Map<String, String> bid(Map<String, String> t, String phone, String price) {
		if (Store.first("users", "phone", phone) == null)
			Accounts.user(phone, "1", "0", "1001");
		return Store.insert("bids", "task", t.get("id"), "phone", phone, "price", price, "time", "2099-1-1", "content",
				"保证质量", "re_time", "2026-12-02 10:00", "flag", "2");
	}

	// The state choose_draft leaves.
	static void choose(Map<String, String> t, Map<String, String> b) {
		for (Map<String, String> o : Store.find("bids", "task", t.get("id")))
			o.put("flag", o == b ? "1" : "0");
		t.put("winner", b.get("id"));
		// held takes the winning price, with step "2" and cpt "1".
		t.put("held", b.get("price"));
		t.put("step", "2");
		t.put("cpt", "1");
	}

	private Map<String, String> quote() {
		Map<String, String> me = login("0"), t = task(Accounts.user(OTHER, "1", "0", "1001"), "0", "1", "", "100");
		return bid(t, me.get("phone"), "200");
	}

	private ChangeJobPrise changeJob(Map<String, String> b) {
		MyJoinTaskDetail detail = joinDetail(Store.first("tasks", "id", b.get("task")));
		// change_job shows only after the task loads, so wait for it before clicking.
		assertTrue(await(() -> detail.findViewById(R.id.change_job).getVisibility() == View.VISIBLE));
		detail.findViewById(R.id.change_job).performClick();
		ChangeJobPrise form = Robolectric.buildActivity(ChangeJobPrise.class, started()).setup().get();
		assertTrue(await(() -> text(form, R.id.edit_price).equals("200")));
		assertEquals("100", text(form, R.id.tv_money));
		return form;
	}

	/** Leaves text in the detail's message popup: the reply is 留言成功, and send_message's URL carries only the action and the task id. */
	private static void leaveMessage(Activity detail, String text, Map<String, String> t) {
		detail.findViewById(R.id.task_message).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.edit_id)).setText(text);
		// The list is taken just before sending, and the check looks for the send request among
		// all it holds.
		List<URI> sent = sent();
		pop.findViewById(R.id.task_message_id).performClick();
		assertTrue(await(() -> "留言成功".equals(toast())));
		assertTrue(sent.stream().anyMatch(u -> u.getQuery().equals("action=send_message&id=" + t.get("id"))));
	}

	private MyApplyTaskDetail applyDetail(Map<String, String> t) {
		TabActivity tabs = Robolectric.buildActivity(MyTaskDetailTab.class,
				new Intent(app(), MyTaskDetailTab.class).putExtra("id", t.get("id"))).setup().get();
		MyApplyTaskDetail detail = (MyApplyTaskDetail) tab(tabs, "TAB1");
		// Waiting on the title makes sure the task has loaded before the other fields are read.
		assertTrue(await(() -> text(detail, R.id.task_title).equals("打扫房间")));
		return detail;
	}

	private MyJoinTaskDetail joinDetail(Map<String, String> t) {
		// Opened directly rather than through MyJoinDetailTab, with the same tte_sh "1" the list
		// passes.
		return Robolectric.buildActivity(MyJoinTaskDetail.class, new Intent(app(), MyJoinTaskDetail.class)
				.putExtra("id", t.get("id")).putExtra("tte_sh", "1")).setup().get();
	}

	static Activity tab(TabActivity tabs, String tag) {
		// Tab children are kept by the LocalActivityManager under tags such as TAB1 and TAB2.
		return tabs.getLocalActivityManager().getActivity(tag);
	}

	static ListAdapter rows(ListView list) {
		// Returns null until the list has an adapter, which the await loops rely on. The cast
		// assumes a header or footer, since only then does ListView wrap its adapter in
		// HeaderViewListAdapter; the unwrapped count then holds only data rows.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static View row(ListView list, int i) {
		// i is a data index, so 0 is the first data row, while performItemClick positions also
		// count the header.
		return rows(list).getView(i, null, list);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
