/*
 * Tests the wallet screens by logging in, editing the logged-in user's Store map directly, running
 * a flow and reading the same map back to see the server's changes. The flows cover the Money
 * screen, top-up, withdrawal, records, card binding and deletion, pay password setting and
 * changing, real-name verification and the VIP purchase. Child screens are built from the intent
 * next() captures. Results that the parent would get from the child are passed in with
 * receiveResult, and the parent's list or totals are checked again. Pay passwords are typed on the
 * latest dialog through KEYS, and the paid flag that PayMoney exposes for tests is reset after
 * every test.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.remote.server.Store;
import com.my.remote.server.Wallet;
import com.my.remote.utils.PayMoney;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The wallet with the pay password and VIP screens. */
public class WalletTest extends AppTest {
	/**
	 * The array index is the digit, so payPsw finds a key as KEYS[c - '0'], and the order must
	 * stay zero to nine.
	 */
	private static final int[] KEYS = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
			R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_six,
			R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };

	@After
	public void unpaid() {
		// Only topUpPaidOnlineRaisesTheBalance sets the flag, and resetting it here keeps it from
		// reaching later tests.
		PayMoney.setPaidForTest(false);
	}

	@Test
	public void moneyShowsBalanceAndTotalIncome() {
		Map<String, String> u = login("0");
		u.put("money", "120.5");
		u.put("total", "300");
		Money money = Robolectric.buildActivity(Money.class).setup().get();
		// The balance is shown as stored, 120.5 with no added decimals, once the account load
		// answers.
		assertTrue(await(() -> "120.5".equals(text(money, R.id.money_id))));
		assertEquals("300", text(money, R.id.total_id));
	}

	@Test
	public void topUpPaidOnlineRaisesTheBalance() {
		Map<String, String> u = login("0");
		Money money = Robolectric.buildActivity(Money.class).setup().get();
		money.findViewById(R.id.input_money).performClick();
		Intent input = next();
		InputMoney dialog = Robolectric.buildActivity(InputMoney.class, input).setup().get();
		((EditText) dialog.findViewById(R.id.money_number)).setText("50");
		// The flag is set before sure is clicked, so the online payment counts as paid.
		PayMoney.setPaidForTest(true);
		dialog.findViewById(R.id.sure).performClick();
		assertTrue(await(() -> "充值成功".equals(toast())));
		assertTrue(dialog.isFinishing());
		// A top-up of 50 on the fresh login account leaves the balance at 50.
		assertEquals("50", u.get("money"));
		// The result of InputMoney is handed to Money by hand, which makes Money load again and
		// show the new figures.
		shadowOf(money).receiveResult(input, shadowOf(dialog).getResultCode(), null);
		assertTrue(await(() -> "50".equals(text(money, R.id.money_id))));
		// Total income also reads 50, so a top-up counts toward it.
		assertEquals("50", text(money, R.id.total_id));
	}

	@Test
	public void withdrawToACardTakesFromTheBalance() {
		Map<String, String> u = login("0");
		u.put("money", "100");
		u.put("pay_psw", "123456");
		card(u);
		Money money = Robolectric.buildActivity(Money.class).setup().get();
		assertTrue(await(() -> "100".equals(text(money, R.id.money_id))));
		money.findViewById(R.id.out_money_id).performClick();
		Intent intent = next();
		// Money passes the balance as a string extra, and OutMoney checks the amount against it.
		assertEquals("100", intent.getStringExtra("money"));
		OutMoney out = Robolectric.buildActivity(OutMoney.class, intent).setup().get();
		pick(out.findViewById(R.id.select_bank));
		// The card shows as the bank name and the last four digits of 6222020000001234.
		assertEquals("中国工商银行 尾号1234", text(out, R.id.card_number));
		((EditText) out.findViewById(R.id.cash_money)).setText("30");
		out.findViewById(R.id.send_cash).performClick();
		// The list is taken after the amount is sent, so it covers the requests from the pay
		// password step on.
		List<URI> sent = sent();
		payPsw("123456");
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(await(out::isFinishing));
		// OutMoney finishes with result code 1 after the negative dialog button is clicked.
		assertEquals(1, shadowOf(out).getResultCode());
		// 100 minus 30 leaves 70, and the first money record of this phone holds -30.
		assertEquals("70", u.get("money"));
		assertEquals("-30", Store.find("money_records", "phone", u.get("phone")).get(0).get("money"));
		// Requests were sent, and none puts the pay password in a psw= query field.
		assertFalse(sent.isEmpty() || sent.toString().contains("psw="));
	}

	@Test
	public void withdrawAboveTheBalanceIsRefused() {
		Map<String, String> u = login("0");
		card(u);
		// Built straight from an intent carrying a 100 balance, so the check does not rely on the
		// account's stored money.
		OutMoney out = Robolectric.buildActivity(OutMoney.class, new Intent(app(), OutMoney.class).putExtra("money", "100"))
				.setup().get();
		pick(out.findViewById(R.id.select_bank));
		((EditText) out.findViewById(R.id.cash_money)).setText("150");
		out.findViewById(R.id.send_cash).performClick();
		// 150 is above 100, so the refusal happens at once, with a toast and no pay password
		// dialog.
		assertEquals("账户余额不足", toast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void moneyListShowsTheRecordsByMonth() {
		Map<String, String> u = login("0");
		// Records are written through Wallet.change, so MoneyList has one top-up and one
		// withdrawal to group.
		Wallet.change(u, new BigDecimal("50"), "充值");
		Wallet.change(u, new BigDecimal("-20"), "提现到中国工商银行 尾号1234");
		Money money = Robolectric.buildActivity(Money.class).setup().get();
		money.findViewById(R.id.record_id).performClick();
		MoneyList list = Robolectric.buildActivity(MoneyList.class, next()).setup().get();
		ListView rows = list.findViewById(R.id.money_list_id);
		assertTrue(await(() -> rows.getAdapter() != null));
		// Both records fall in the same month row, whose detail_list holds one child for each
		// record.
		ViewGroup details = rows.getAdapter().getView(0, null, rows).findViewById(R.id.detail_list);
		assertEquals(2, details.getChildCount());
		// The later record, -20, comes first and the top-up second.
		assertEquals("-20", text(details.getChildAt(0), R.id.detail_money));
		assertTrue(text(details.getChildAt(1), R.id.detail_tag).startsWith("充值"));
	}

	@Test
	public void withdrawWithoutACardLeadsToBindingOne() {
		Map<String, String> u = login("0");
		Money money = Robolectric.buildActivity(Money.class).setup().get();
		money.findViewById(R.id.out_money_id).performClick();
		// With no card, the click shows the toast and starts the card binding screen, whose intent
		// is reused below.
		Intent intent = next();
		assertEquals("请先绑定银行卡在进行操作", toast());
		List<URI> sent = sent();
		Attestation_BankCard bind = Robolectric.buildActivity(Attestation_BankCard.class, intent).setup().get();
		pick(bind.findViewById(R.id.bank_list_show));
		((EditText) bind.findViewById(R.id.bank_num)).setText("6222020000005678");
		((EditText) bind.findViewById(R.id.bank_phone)).setText("13900000000");
		bind.findViewById(R.id.submit_bank).performClick();
		assertTrue(await(() -> "银行卡绑定成功".equals(toast())));
		assertTrue(bind.isFinishing());
		Map<String, String> c = Store.first("cards", "phone", u.get("phone"));
		assertEquals("中国工商银行", c.get("name"));
		assertEquals("6222020000005678", c.get("card"));
		// The bind request carries the phone and the bank id of the stored card, as a dk_bank
		// action query.
		assertTrue(sent.stream().anyMatch(x -> x.getQuery().equals("action=dk_bank&phone=" + u.get("phone") + "&id=" + c.get("bank"))));
	}

	@Test
	public void bankListDeletesACard() {
		Map<String, String> u = login("0");
		card(u);
		BankList banks = Robolectric.buildActivity(BankList.class).setup().get();
		ListView rows = banks.findViewById(R.id.bank_list);
		assertTrue(await(() -> rows.getAdapter() != null));
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("中国工商银行 尾号1234", text(row, R.id.bank_name));
		row.findViewById(R.id.del_bank).performClick();
		Intent intent = next();
		DelBank del = Robolectric.buildActivity(DelBank.class, intent).setup().get();
		// pay_sure confirms the deletion, and the card row is gone from the Store.
		del.findViewById(R.id.pay_sure).performClick();
		assertTrue(await(() -> "银行卡已删除".equals(toast())));
		assertTrue(Store.find("cards", "phone", u.get("phone")).isEmpty());
		// BankList gets DelBank's result by hand and reloads, ending with an empty list.
		shadowOf(banks).receiveResult(intent, shadowOf(del).getResultCode(), null);
		assertTrue(await(() -> rows.getAdapter().getCount() == 0));
	}

	@Test
	public void balancePaymentAsksToSetThePayPasswordFirst() {
		Map<String, String> u = login("0");
		SelectPay select = Robolectric.buildActivity(SelectPay.class).setup().get();
		select.findViewById(R.id.pay_one).performClick();
		Intent intent = next();
		assertEquals("为了您的账号安全，请设置支付密码", toast());
		ChangePayPsw set = Robolectric.buildActivity(ChangePayPsw.class, intent).setup().get();
		assertTrue(await(() -> set.findViewById(R.id.new_paypsw) != null));
		// With no pay password set yet, the screen shows only the new and repeated fields and has
		// no old-password field.
		assertNull(set.findViewById(R.id.old_psw));
		((EditText) set.findViewById(R.id.new_paypsw)).setText("123456");
		((EditText) set.findViewById(R.id.set_paypsw)).setText("123456");
		set.findViewById(R.id.sure_change).performClick();
		assertTrue(await(() -> "支付密码设置成功".equals(toast())));
		assertEquals("123456", u.get("pay_psw"));
		select.findViewById(R.id.pay_one).performClick();
		assertTrue(await(select::isFinishing));
		// Once a pay password exists, the balance option closes SelectPay with result code 300.
		assertEquals(300, shadowOf(select).getResultCode());
	}

	@Test
	public void changePayPasswordNeedsTheOldOne() {
		Map<String, String> u = login("0");
		u.put("pay_psw", "123456");
		List<URI> sent = sent();
		ChangePayPsw change = Robolectric.buildActivity(ChangePayPsw.class).setup().get();
		// A stored pay password makes the screen ask for the old one.
		assertTrue(await(() -> change.findViewById(R.id.old_psw) != null));
		((EditText) change.findViewById(R.id.old_psw)).setText("111111");
		((EditText) change.findViewById(R.id.new_paypsw)).setText("654321");
		((EditText) change.findViewById(R.id.set_paypsw)).setText("654321");
		change.findViewById(R.id.sure_change).performClick();
		// 111111 does not match the stored 123456, so the first attempt is refused and the
		// password is unchanged.
		assertTrue(await(() -> "原支付密码错误".equals(toast())));
		((EditText) change.findViewById(R.id.old_psw)).setText("123456");
		change.findViewById(R.id.sure_change).performClick();
		assertTrue(await(() -> "支付密码设置成功".equals(toast())));
		assertEquals("654321", u.get("pay_psw"));
		// Requests were made, and none carries a psw= field in its URI.
		assertFalse(sent.isEmpty() || sent.toString().contains("psw="));
	}

	@Test
	public void realNameVerificationSendsTheIdPictures() throws Exception {
		Map<String, String> u = login("0");
		Attestation_Autonym autonym = Robolectric.buildActivity(Attestation_Autonym.class).setup().get();
		// The submit button appears only after the current verification state has loaded.
		assertTrue(await(() -> autonym.findViewById(R.id.submit_data).getVisibility() == View.VISIBLE));
		((EditText) autonym.findViewById(R.id.true_name)).setText("张三");
		((EditText) autonym.findViewById(R.id.card_num)).setText("11010519491231002X");
		autonym.findViewById(R.id.sex_man).performClick();
		picture(autonym, R.id.card_img1);
		picture(autonym, R.id.card_img2);
		autonym.findViewById(R.id.submit_data).performClick();
		assertTrue(await(() -> "实名认证已提交，请等待审核".equals(toast())));
		Map<String, String> a = Store.first("autonyms", "phone", u.get("phone"));
		// Choosing sex_man stores sex as 1.
		assertEquals("1", a.get("sex"));
		// The back-side picture was uploaded and stored with a non-empty body.
		assertTrue(Store.image(a.get("img_verso")).length > 0);
		Attestation_Autonym again = Robolectric.buildActivity(Attestation_Autonym.class).setup().get();
		assertTrue(await(() -> "张三".equals(text(again, R.id.true_name))));
		ImageView pass = again.findViewById(R.id.pass_id);
		// The reopened screen shows the saved name and the passing drawable for a request under
		// review.
		assertEquals(R.drawable.passing, shadowOf(pass.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void realNameVerificationRefusesAWrongIdNumber() {
		Map<String, String> u = login("0");
		Attestation_Autonym autonym = Robolectric.buildActivity(Attestation_Autonym.class).setup().get();
		((EditText) autonym.findViewById(R.id.true_name)).setText("张三");
		((EditText) autonym.findViewById(R.id.card_num)).setText("110105194912310021");
		autonym.findViewById(R.id.submit_data).performClick();
		// The wrong ID number is refused at once, and nothing is stored.
		assertEquals("请输入正确的身份证号", toast());
		assertNull(Store.first("autonyms", "phone", u.get("phone")));
	}

	@Test
	public void securityCentreOpensItsScreensAndSellsVipFromTheBalance() {
		// This test logs in with 1 instead of the 0 used elsewhere.
		Map<String, String> u = login("1");
		u.put("money", "100");
		u.put("pay_psw", "123456");
		Safeguard safeguard = Robolectric.buildActivity(Safeguard.class).setup().get();
		safeguard.findViewById(R.id.autonym).performClick();
		assertEquals(Attestation_Autonym.class.getName(), next().getComponent().getClassName());
		safeguard.findViewById(R.id.bank_card).performClick();
		assertEquals(Attestation_BankCard.class.getName(), next().getComponent().getClassName());
		safeguard.findViewById(R.id.vip).performClick();
		VIP_Top_up vip = Robolectric.buildActivity(VIP_Top_up.class, next()).setup().get();
		vip.findViewById(R.id.vip_02).performClick();
		Intent pay = next();
		assertEquals(SelectPay.class.getName(), pay.getComponent().getClassName());
		// Result 300 is the balance option's result, as balancePaymentAsksToSetThePayPasswordFirst
		// shows for SelectPay.
		shadowOf(vip).receiveResult(pay, 300, null);
		payPsw("123456");
		assertTrue(await(() -> String.valueOf(toast()).startsWith("VIP会员已开通")));
		// vip_02 takes 80 from the 100 balance and sets the VIP end three months from today.
		assertEquals("20", u.get("money"));
		assertEquals(LocalDate.now().plusMonths(3).toString(), u.get("vip_end"));
	}

	private static Intent next() {
		Intent[] i = new Intent[1];
		// The await result is ignored, so next() returns null when no activity was started in
		// time.
		await(() -> (i[0] = started()) != null);
		return i[0];
	}

	private static void card(Map<String, String> u) {
		// The card ends in 1234, and its bank id is 1.
		Store.insert("cards", "phone", u.get("phone"), "card", "6222020000001234", "bank", "1", "name", "中国工商银行",
				"bank_phone", "13900000000");
	}

	// opens the picker under anchor until its list has loaded, and picks the first row
	private static void pick(View anchor) {
		// The array carries the list out of the lambda, since a lambda can only read locals that
		// are effectively final.
		ListView[] l = new ListView[1];
		assertTrue(await(() -> {
			// The anchor is clicked again on every poll, and the latest popup is read each time,
			// until its list has rows.
			anchor.performClick();
			l[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.class_id);
			return l[0].getAdapter().getCount() > 0;
		}));
		l[0].performItemClick(null, 0, 0);
	}

	private static void payPsw(String psw) {
		// The latest dialog must be the pay keyboard, and only digit characters map into KEYS.
		Dialog d = ShadowDialog.getLatestDialog();
		for (char c : psw.toCharArray())
			d.findViewById(KEYS[c - '0']).performClick();
	}

	// chooses a gallery picture for the ImageView id
	private static void picture(Activity a, int id) throws Exception {
		// An 8 by 8 JPEG in a temp file serves as the picked picture.
		File f = File.createTempFile("idcard", ".jpg");
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		a.findViewById(id).performClick();
		// Clicking the phone entry in the chooser dialog starts the pick activity that next()
		// captures.
		ShadowDialog.getLatestDialog().findViewById(R.id.phone).performClick();
		// The picked file comes back as RESULT_OK with the file's Uri as the data, as it would
		// from a picker.
		shadowOf(a).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
