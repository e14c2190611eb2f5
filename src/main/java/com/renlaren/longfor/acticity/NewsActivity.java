/*
 * Shows a paged list of news items loaded from the server, twenty per page, in an XListView with
 * pull-to-refresh and load-more. initValue builds the list and adapter and requests page 1.
 * onRefresh clears the list and starts again at page 1, while onLoadMore advances mPageIndex and
 * appends the next page. Each response ends in stopXList, which compares the server's totalCount
 * with the rows shown to decide whether load-more stays enabled. Tapping a row opens
 * NewsDetailsActivity with that item's id and title.
 */
package com.renlaren.longfor.acticity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlaren.longfor.BaseActivity;
import com.renlaren.longfor.R;
import com.renlaren.longfor.acticity.adapter.NewsAdapter;
import com.renlaren.longfor.bean.News;
import com.renlaren.longfor.utils.DateUtils;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.ResponseHandler;
import com.renlaren.longfor.utils.ToastUtils;
import com.renlaren.longfor.xlistview.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView xbtnTitleLeft; // 标题返回
    private XListView listNews;
    private List<News> news; // 动态列表对象
    private NewsAdapter nAdapte = null; // 动态列表适配器
    
    /**
     * One-based page number sent as pageNumber; only onRefresh resets it and only onLoadMore
     * raises it.
     */
    private int mPageIndex = 1;
    /**
     * Last totalCount from a successful response; a response with a non-"0" code leaves the
     * previous value in place.
     */
    private int totalCount = 0;
    private TextView txTitle; // 标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        init();
        setListener();
        initValue();
    }

    @Override
    protected void init() {
        xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
        listNews = (XListView) findViewById(R.id.list_news);
        txTitle = (TextView) findViewById(R.id.tx_title);
    }

    @Override
    protected void setListener() {
        xbtnTitleLeft.setOnClickListener(this);
        listNews.setOnItemClickListener(this);
        listNews.setXListViewListener(this);
    }

    @Override
    protected void initValue() {
        xbtnTitleLeft.setVisibility(View.VISIBLE);
        txTitle.setText("龙湖动态");
        
        news = new ArrayList<News>();
        // The adapter is built once over news; each later load changes news and then calls
        // notifyDataSetChanged.
        if (nAdapte == null) {
            nAdapte = new NewsAdapter(this, news, 0);
            listNews.setAdapter(nAdapte);       
        }

        listNews.setPullRefreshEnable(true);
        listNews.setPullLoadEnable(true);
        
        getInfoList();
    }

    /**
     * 获取资讯列表
     */
    private void getInfoList() {
        String url = "http://203.0.113.10/longfor/service/getInfoList.action";
        Log.d("url", url);
        RequestParams requestParams = new RequestParams();
        requestParams.put("pageNumber", mPageIndex);
        requestParams.put("pageSize", 20);
        Log.d("requestParams", requestParams.toString());
        
        ResponseHandler responseHandler = new ResponseHandler(this, "加载中") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("response:", response.toString());
                try {
                    String code = response.getString("code");
                    if ("0".equals(code)) { // 请求成功
                        // "totalCount" is required: if it is missing, the JSONException skips the
                        // rest of the page, but the adapter is still notified and stopXList runs
                        // with the old total.
                        totalCount = response.getInt("totalCount");  // 总条数
                        if (!response.isNull("infoSet")) {
                            JSONArray jsonArray = response.getJSONArray("infoSet");
                            // Each item needs publicDate, infoTitle and id; a missing key ends the
                            // loop, and items already added from this page are kept.
                            for (int i=0; i<jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                News newsItem = new News();
                                newsItem.time = object.getString("publicDate");
                                newsItem.title = object.getString("infoTitle");
                                newsItem.id = object.getString("id");
                                news.add(newsItem);
                            }
                        } 
                    } else {
                        ToastUtils.show(NewsActivity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nAdapte.notifyDataSetChanged();
                stopXList(totalCount);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtils.show(NewsActivity.this, "通信失败！");
                // With a total of 0, n < 0 fails whenever n is 0 or more, so load-more is turned
                // off after a failed request; with an empty list the footer shows no data.
                stopXList(0);
            }
        };
        HttpUtils.post(this, url, requestParams, responseHandler);
    }

    @Override
    public void onRefresh() {
        mPageIndex = 1;
        // The list is emptied before the new request, so it stays empty until page 1 arrives.
        news.clear();
        getInfoList();
    }

    @Override
    public void onLoadMore() {
        mPageIndex ++;
        getInfoList();
    }
    
    /**
     * 设置列表显示加载更多和数据总数相关（用于分页）
     * @param totle
     */
    public void stopXList(long totle) {
        if(listNews != null) {
            listNews.stopRefresh();
            listNews.stopLoadMore();
            if (listNews.getAdapter() != null) {
                // n is the adapter count less 2. For example, a count of 22 gives n = 20; against
                // a total of 45 load-more stays on, and once n reaches 45 it is turned off.
                int n = listNews.getAdapter().getCount() - 2;
                // The no-data footer is shown only when both the total and n are 0; every other
                // case shows the have-data footer.
                if (totle == 0 && n == 0) {
                    listNews.getFooterView().setNoData();
                } else {
                    listNews.getFooterView().setHaveData();
                }
                if (n < totle) {
                    listNews.setPullLoadEnable(true);
                } else {
                    listNews.setPullLoadEnable(false);
                }
            }
            listNews.setRefreshTime(DateUtils.getDate());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.xbtn_title_left: // 返回
            finish();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, NewsDetailsActivity.class);
        // position is one ahead of the index in news, so tapping position 1 opens news.get(0).
        intent.putExtra("id", news.get(position-1).id);
        intent.putExtra("title", news.get(position-1).title);
        startActivity(intent);
    }
}
