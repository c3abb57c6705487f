/*
 * Drives the news and charity screens under Robolectric against the server whose rows live in
 * Store, and asserts on the titles a list renders and on stored records. Each test builds an
 * activity, uses await to wait for asynchronous answers, then follows a click into the screen that
 * click started. The load-more test holds the Store class lock so that a scroll fires before any
 * first page is answered.
 */
package com.my.remote;

import static com.my.remote.MessageTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.my.remote.adapter.InformationAdapter;
import com.my.remote.bean.InformationBean;
import com.my.remote.server.Store;
import com.my.remote.utils.ReFlashListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** News by category, charity posts. */
public class NewsTest extends AppTest {
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Five articles arrive first. Scrolling to the end loads the other two, and picking the second
	 * category narrows the list to one article whose detail screen counts the view.
	 */
	@Test
	public void newsPagesThenAnotherCategoryAndItsArticle() {
		Information a = Robolectric.buildActivity(Information.class).setup().get();
		ReFlashListView list = a.findViewById(R.id.information_list);
		assertTrue(await(() -> shown(list, R.id.info_title).size() == 5));
		int rows = list.getAdapter().getCount();
		// The first visible row is 0 and the visible and total counts both equal the adapter
		// count, so the last row is in view. Together with the idle state on the next line, that
		// is what loads the next page.
		list.onScroll(list, 0, rows, rows);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(await(() -> shown(list, R.id.info_title).size() == 7));
		assertEquals(Arrays.asList("技能共享的新机会", "搬家旺季提前到来", "兼职人群调查", "设计外包市场观察", "维修行业走向线上",
				"跑腿服务成为新热点", "家政服务需求持续增长"), shown(list, R.id.info_title));

		a.findViewById(R.id.info_menu_id).performClick();
		ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.class_id);
		assertTrue(await(() -> types.getAdapter().getCount() == 3));
		// Position 1 picks the second of the three categories, and its name becomes the screen
		// title.
		types.performItemClick(null, 1, 1);
		assertEquals("政策法规", text(a, R.id.title_text));
		assertTrue(await(() -> shown(list, R.id.info_title).equals(Arrays.asList("个人所得税兼职收入说明"))));

		// Position 1 opens the lone article shown, so the list's data rows start at position 1,
		// not 0.
		list.performItemClick(null, 1, 1);
		Intent open = started();
		assertEquals("8", open.getStringExtra("id"));
		InformationDetail d = Robolectric.buildActivity(InformationDetail.class, open).setup().get();
		assertTrue(await(() -> text(d, R.id.detail_content).trim().equals("兼职收入按劳务报酬计税。")));
		assertEquals("个人所得税兼职收入说明", text(d, R.id.detail_title));
		assertEquals("1", text(d, R.id.detail_number));
		// After one open, the detail count and the stored number both read 1.
		assertEquals("1", Store.first("news", "id", "8").get("number"));
	}

	@Test
	public void charityPostWithItsPicture() {
		LoveHlep a = Robolectric.buildActivity(LoveHlep.class).setup().get();
		ListView list = a.findViewById(R.id.love_id);
		assertTrue(await(() -> shown(list, R.id.info_title)
				.equals(Arrays.asList("义务家电维修日", "社区老人陪伴行动", "为山区孩子募集冬衣"))));
		// Position 3 opens the third title shown, which is the same offset of one as in the news
		// list.
		list.performItemClick(null, 3, 3);
		LoveDetail d = Robolectric.buildActivity(LoveDetail.class, started()).setup().get();
		TextView content = d.findViewById(R.id.detail_content);
		// This holds only once the content is Spanned text whose first ImageSpan drawable is 64
		// wide, that is, once the picture has loaded.
		assertTrue(await(() -> content.getText() instanceof Spanned && ((Spanned) content.getText())
				.getSpans(0, content.length(), ImageSpan.class)[0].getDrawable().getBounds().width() == 64));
		assertTrue(content.getText().toString().startsWith("志愿者正在为山区小学募集冬衣。"));
		assertEquals("为山区孩子募集冬衣", text(d, R.id.detail_title));
		assertEquals("1", Store.first("love_posts", "id", "1").get("number"));
	}

	@Test
	public void aPostNoLongerThereShowsTheServersMessage() {
		for (Class<? extends Activity> c : Arrays.asList(LoveDetail.class, InformationDetail.class)) {
			// Clears the toasts so the second screen cannot pass on the first screen's message.
			ShadowToast.reset();
			Robolectric.buildActivity(c, new Intent(app(), c).putExtra("id", "99")).setup();
			assertTrue(await(() -> "内容不存在".equals(toast())));
		}
	}

	@Test
	public void aRowWithoutAnIconHidesThePicture() {
		// Only id and title are set, so the icon field keeps its default.
		InformationBean row = new Gson().fromJson("{\"id\":\"1\",\"title\":\"无图\"}", InformationBean.class);
		View v = new InformationAdapter(new ArrayList<>(Arrays.asList(row)), app()).getView(0, null, null);
		assertEquals(View.GONE, v.findViewById(R.id.info_img).getVisibility());
	}

	@Test
	public void loadMoreBeforeTheFirstPageArrives() {
		ReFlashListView[] l = new ReFlashListView[2];
		synchronized (Store.class) { // the server answers under this lock: the first pages are still on their way
			l[0] = Robolectric.buildActivity(Information.class).setup().get().findViewById(R.id.information_list);
			l[1] = Robolectric.buildActivity(LoveHlep.class).setup().get().findViewById(R.id.love_id);
			for (ReFlashListView list : l)
				list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		// Once the lock is released, each list must end with its full set of 7 news and 3 charity
		// rows, neither short nor doubled.
		assertTrue(await(() -> shown(l[0], R.id.info_title).size() == 7 && shown(l[1], R.id.info_title).size() == 3));
	}
}
