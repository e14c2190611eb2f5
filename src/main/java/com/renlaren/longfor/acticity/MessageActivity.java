/*
 * Shows the logged-in user's messages in a swipeable, pull-to-refresh list that is loaded page by
 * page from a remote service. onCreate reads the stored user id first, then runs init, setListener
 * and initValue in that order, because listeners and values need the views that init looks up. The
 * single news list backs the adapter: getMessageList appends parsed rows to it, onRefresh clears
 * it and goes back to page 1, and onLoadMore moves to the next page. Swiping a row and tapping its
 * delete item removes the row locally before asking the server to delete it. Tapping a row opens
 * MessageDetailsActivity with that row's ids.
 */
package com.renlaren.longfor.acticity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.renlaren.longfor.BaseActivity;
import com.renlaren.longfor.R;
import com.renlaren.longfor.acticity.adapter.NewsAdapter;
import com.renlaren.longfor.bean.News;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.ResponseHandler;
import com.renlaren.longfor.utils.SharedPreferencesUtils;
import com.renlaren.longfor.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnMenuItemClickListener, OnRefreshListener {
	private TextView xbtnTitleLeft;
	private SwipeMenuListView listNews;
	/**
	 * Created only once, in initValue, and bound to the same list object as news, so in-place
	 * changes to news show up after notifyDataSetChanged.
	 */
	private NewsAdapter nAdapte = null;
	private List<News> news;
	private TextView txTitle;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Read from the "login" preferences under "login.userid" and sent with every list request.
	 */
	private String userId;
	/**
	 * One-based page number sent as pageNumber; reset to 1 by onRefresh and raised by one on each
	 * onLoadMore.
	 */
	private int mPageIndex = 1;
	/**
	 * Server-reported total from the last successful list response, passed to stopXList to compare
	 * with the rows the adapter holds.
	 */
	private int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = SharedPreferencesUtils.getStringPreferences(
				"login", "login.userid");
		setContentView(R.layout.activity_message);
		init();
		setListener();
		initValue();
	}

	@Override
	protected void init() {
		this.xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
		this.listNews = (SwipeMenuListView) findViewById(R.id.list_news);
		this.txTitle = (TextView) findViewById(R.id.tx_title);
		this.pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
	}

	@Override
	protected void setListener() {
		this.xbtnTitleLeft.setOnClickListener(this);
		this.listNews.setOnItemClickListener(this);
		this.listNews.setOnMenuItemClickListener(this);
		pullToRefreshLayout.setOnRefreshListener(this);

	}

	@Override
	protected void initValue() {
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		txTitle.setText("消息");
		news = new ArrayList<News>();
		if (nAdapte == null) {
			nAdapte = new NewsAdapter(this, news, 1);
			listNews.setAdapter(nAdapte);
		}
		// Every row's swipe menu gets a single delete item, 90dp wide (converted through dp2px so
		// it scales with density), with a fixed background color and a white 16-size title.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63,
						0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		listNews.setMenuCreator(creator);
		// Requests the first page as soon as the list and swipe menu are set up.
		getMessageList();
	}

	/**
	 * Posts the row's relateId to the delete service. On code "0" it shows a success toast,
	 * otherwise the server's message. The row has already been removed from the list by
	 * onMenuItemClick, so neither outcome puts it back.
	 */
	private void deleteMsg(String relateId) {
		String url = "http://203.0.113.10/app/service/delMessage.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("relateId", relateId);
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(this, "删除中") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					// A missing "code" or "message" key throws JSONException, which is only
					// printed, so the user then sees no toast.
					String code = response.getString("code");
					if ("0".equals(code)) {
						ToastUtils.show(MessageActivity.this, "删除成功！");
					} else {
						ToastUtils.show(MessageActivity.this,
								response.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(MessageActivity.this, "通信失败！");

			}

		};
		HttpUtils.post(this, url, requestParams, responseHandler);
	}

	/**
	 * Posts userId, type "2", the current page index and a page size of 20. On code "0" it stores
	 * totalCount and appends one News per msgSet entry. It appends instead of replacing, which
	 * lets load-more pages build up; onRefresh clears the list before calling.
	 */
	private void getMessageList() {

		String url = "http://203.0.113.10/app/service/getMessageList.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("type", "2");
		requestParams.put("pageNumber", mPageIndex);
		requestParams.put("pageSize", 20);
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(this, "加载中") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					String code = response.getString("code");
					if ("0".equals(code)) {
						totalCount = response.getInt("totalCount");
						if (!response.isNull("msgSet")) {
							JSONArray jsonArray = response
									.getJSONArray("msgSet");
							// Every field is read with getString, so a missing key throws partway
							// through. Rows parsed before it stay in news, but stopXList is
							// skipped and the adapter is not notified.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								News n = new News();
								n.state = object.getString("state");
								n.time = object.getString("createTime");
								n.title = object.getString("title");
								n.relateId = object.getString("relateId");
								n.id = object.getString("rowId");
								news.add(n);
							}
							// Reached only when msgSet is present. A null msgSet ends the callback
							// without notifying the adapter or finishing the indicators here.
							stopXList(totalCount);
						}

					} else {
						ToastUtils.show(MessageActivity.this,
								response.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(MessageActivity.this, "通信失败！");
			}
		};
		HttpUtils.post(this, url, requestParams, responseHandler);
	}

	/**
	 * Finishes both the refresh and load-more indicators with state 0, sets the list's pull state
	 * after comparing the adapter's row count with itemTotal, and then notifies the adapter.
	 */
	public void stopXList(long itemTotal) {
		if (listNews != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);

			if (listNews.getAdapter() != null) {
				int count = listNews.getAdapter().getCount();
				if (count < itemTotal) {
					listNews.setIsPullDown(true);
				} else {
					listNews.setIsPullDown(true);
				}
			}

			// Needed because news is changed in place, and the adapter only redraws after being
			// told.
			nAdapte.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xbtn_title_left:
			this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, MessageDetailsActivity.class);
		// The position indexes news directly, which holds because the adapter is built on that
		// same list.
		intent.putExtra("id", news.get(position).id);
		intent.putExtra("relateId", news.get(position).relateId);
		startActivity(intent);

	}

	/**
	 * Converts density-independent pixels to pixels for the current screen. For example, 90dp at a
	 * density of 2.0 gives 180; the cast truncates any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// relateId must be read before the removal, because remove shifts the later rows down one
		// index.
		String relateId = news.get(position).relateId;
		news.remove(position);
		nAdapte.notifyDataSetChanged();
		deleteMsg(relateId);
		return false;
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// A Handler created here posts to the current thread's looper. After 5000 ms it resets to
		// page 1, empties news, and requests the list again. It then finishes the refresh
		// indicator right away, without waiting for the response; stopXList finishes it again when
		// the data arrives.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mPageIndex = 1;
				news.clear();
				getMessageList();
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);

	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// For example, from page 1 the first load-more requests page 2 with pageSize 20,
				// and its rows are appended after the 20 already shown.
				mPageIndex += 1;
				getMessageList();
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);

	}
}
