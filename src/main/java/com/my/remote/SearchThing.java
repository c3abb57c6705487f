/*
 * Search entry screen: the user types a query and picks one of three categories from a pop-up, and
 * the matching results activity is started with the query in the "content" extra before this
 * screen closes. Queries are kept as HistoryBean rows in a local database through DbUtils. The
 * list below the field shows them, with buttons to rerun a query under the current category or
 * delete it, plus a bar to clear them all. Deletes and clears change the database first and then
 * the in-memory list, and the clear bar is hidden whenever that list is empty.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.bean.HistoryBean;
import com.my.remote.bean.Item;
import com.my.remote.utils.ShowPopUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchThing extends Activity {
	@ViewInject(R.id.search)
	private Button search;
	@ViewInject(R.id.search_id)
	private LinearLayout search_id;
	@ViewInject(R.id.search_id_1)
	private LinearLayout search_id_1;
	@ViewInject(R.id.search_name)
	private TextView search_name;
	private ArrayList<Item> arrayList;
	/**
	 * Category chosen in the pop-up: "1" opens Searchjob, "2" SearchHelper and "3" SearchSever. It
	 * starts as "1", and the history rows' search button makes the same three-way choice.
	 */
	private String searchid = "1";
	@ViewInject(R.id.search_content)
	private EditText search_content;
	@ViewInject(R.id.db_list)
	private ListView db_list;
	@ViewInject(R.id.clear_his)
	private LinearLayout clear;
	/**
	 * History rows shown by MyAdapter; init fills it, and the delete and clear handlers shrink it
	 * in step with the database.
	 */
	private List<HistoryBean> list;
	private DbUtils db;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_thing);
		// Binds the @ViewInject fields and the @OnClick handler; it must come before the timer
		// task and init, which use search_content, clear and db_list.
		ViewUtils.inject(this);
		Timer timer = new Timer();
		//定时弹出软键盘
		timer.schedule(new TimerTask() {
			public void run() {
				// Runs once on the Timer's own thread, 300 ms after scheduling.
				InputMethodManager inputManager =
						(InputMethodManager)search_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
		init();
	}

	@OnClick({R.id.search, R.id.search_id, R.id.clear_his})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_id:
			// The pop-up's callback only records the chosen id; the search itself waits for the
			// search button.
			ShowPopUtil.showPop(search_id_1, arrayList, this, search_name,
					new ShowPopUtil.RadioButtonLintener() {

						@Override
						public void radiobuttonLintener(String id) {
							searchid = id;
						}
					});
			break;
		case R.id.search:
			// An empty query only shows a prompt; nothing is started, saved or closed.
			if (TextUtils.isEmpty(search_content.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请输入搜索内容",
						Toast.LENGTH_SHORT).show();
			} else {
				// An id outside "1" to "3" starts no activity, but the query is still saved and
				// the screen still finishes.
				if (searchid.equals("1")) {
					startActivity(new Intent(SearchThing.this,
							Searchjob.class).putExtra("content", search_content.getText().toString()));
				} else if (searchid.equals("2")) {
					startActivity(new Intent(SearchThing.this,
							SearchHelper.class).putExtra("content", search_content.getText().toString()));
				} else if (searchid.equals("3")) {
					startActivity(new Intent(SearchThing.this,
							SearchSever.class).putExtra("content", search_content.getText().toString()));
				}
				HistoryBean bean=new HistoryBean();
				//判断数据库中存不存在
				bean.setName(search_content.getText().toString());
				// The query is saved only when no row already has exactly that name, so repeating
				// a search adds no duplicate; a DbException is logged and finish still runs.
				try {
					HistoryBean b = db.findFirst(Selector.from(HistoryBean.class)
							.where("name", "=", search_content.getText().toString()));
					if(b==null){
						db.save(bean);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				finish();
			}
			break;
		case R.id.clear_his:
			try {
				// The database rows are deleted first; if deleteAll throws, list and the view stay
				// as they were.
				db.deleteAll(HistoryBean.class);
				list.clear();
				clear.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	// 初始化
	private void init() {
		arrayList = new ArrayList<Item>();
		// These ids must match the strings that onClick and MyAdapter compare searchid against.
		arrayList.add(new Item("1", "找事务"));
		arrayList.add(new Item("2", "找帮手"));
		arrayList.add(new Item("3", "找服务"));
		db=DbUtils.create(this);
		try {
			// Loads rows with id above 0, highest id first, since the true flag to orderBy sorts
			// descending. findAll can return null when there are no rows, which the fallback below
			// turns into an empty list.
			list=db.findAll(Selector.from(HistoryBean.class).where("id", ">", "0").orderBy("id",true));
			if(list==null){
				list=new ArrayList<HistoryBean>();
			}
			if(list.size()<=0){
				clear.setVisibility(View.GONE);
			}
			adapter=new MyAdapter();
			db_list.setAdapter(adapter);
			db_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Tapping a row only copies its text into the field; a search still needs the
					// search button or the row's own button.
					search_content.setText(list.get(position).getName());
				}
			});
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over the activity's list field; it reads list directly, so any change to list must
	 * be followed by notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder listViewHolder;
			// A recycled row reuses the ViewHolder stored in its tag and skips the findViewById
			// lookups.
			if (convertView == null) {
				listViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SearchThing.this).inflate(
						R.layout.search_adapter, null);
				listViewHolder.history = (TextView) convertView
						.findViewById(R.id.history);
				listViewHolder.history_bt = (Button) convertView
						.findViewById(R.id.history_bt);
				listViewHolder.history_del = (Button) convertView
						.findViewById(R.id.history_del);
				convertView.setTag(listViewHolder);
			} else {
				listViewHolder = (ViewHolder) convertView.getTag();
			}
			listViewHolder.history.setText(list.get(position).getName());
			// Listeners are set on every bind, because a recycled row may now show a different
			// position.
			listViewHolder.history_bt
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (searchid.equals("1")) {
								startActivity(new Intent(SearchThing.this,
										Searchjob.class).putExtra("content", list.get(position).getName()));
							} else if (searchid.equals("2")) {
								startActivity(new Intent(SearchThing.this,
										SearchHelper.class).putExtra("content", list.get(position).getName()));
							} else if (searchid.equals("3")) {
								startActivity(new Intent(SearchThing.this,
										SearchSever.class).putExtra("content", list.get(position).getName()));
							}
							finish();
						}
					});
			listViewHolder.history_del
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// Deletes by the row's database id, then removes by position from
								// list; notifyDataSetChanged rebinds the rows so their listeners
								// capture the shifted positions.
								db.deleteById(HistoryBean.class, list.get(position).getId());
								list.remove(position);
								if(list.size()<=0){
									clear.setVisibility(View.GONE);
								}
								notifyDataSetChanged();
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					});
			return convertView;
		}

	}

	/**
	 * Holds one row's child views between binds.
	 */
	class ViewHolder {
		TextView history;
		Button history_bt;
		Button history_del;
	}
}
