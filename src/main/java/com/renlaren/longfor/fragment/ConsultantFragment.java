/*
 * Shows the signed-in user's sales consultant and lets the user rate, call or complain about them.
 * Consultant details, rating items and past scores live in the shared AppConfig.evaluation.
 * initValue uses them when a consultant code is cached; otherwise getSalesById fetches them and
 * fills the views when the reply arrives. setRating builds one star row and one MyScore per rating
 * item, fetching the item list first when it is empty. Submitting sends every MyScore, and on
 * success a message to handler re-runs getSalesById, so the evaluated flag and stored scores
 * refresh and the rows are rebuilt.
 */
package com.renlaren.longfor.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlaren.longfor.AppConfig;
import com.renlaren.longfor.R;
import com.renlaren.longfor.acticity.ComplaintActivity;
import com.renlaren.longfor.acticity.MainActivity;
import com.renlaren.longfor.app.LongHuApp;
import com.renlaren.longfor.bean.EvaluationInfo;
import com.renlaren.longfor.bean.EvaluationItem;
import com.renlaren.longfor.bean.MyScore;
import com.renlaren.longfor.bean.SalesInfo;
import com.renlaren.longfor.utils.CustomDialog;
import com.renlaren.longfor.utils.DialogUtils;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.ResponseHandler;
import com.renlaren.longfor.utils.SharedPreferencesUtils;
import com.renlaren.longfor.utils.StringUtils;
import com.renlaren.longfor.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultantFragment extends Fragment implements View.OnClickListener{
	private ImageView ivSalesHead;
	private LinearLayout lltNone;
	private TextView txSalesName;
	private TextView txSalesIntroduce;
	private TextView txSalesCode;
	private TextView txSalesTel;
	private LinearLayout lltScore;
	private Button btnComment,btnWrite,btnTel;
	private View mView;
	private TextView txTitle;
	private CustomDialog.Builder ibuilder;
	/**
	 * Stays true until consultant details are shown; initValue uses it to choose between the empty
	 * placeholder and the rating rows.
	 */
	private boolean isNull = true;
	/**
	 * Holds one entry per rating row, in the order of the rating items; evaluaction sends the
	 * whole list.
	 */
	private List<MyScore> myScores;
	/**
	 * Stamped on every score as the evaluating user and sent with the consultant request.
	 */
	private String userId = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/************** 常用生命周期 **************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	// Read before inflation so the id is ready for every request and score built later.
    	userId = SharedPreferencesUtils.getStringPreferences("login", "login.userid");
		mView = inflater.inflate(R.layout.activity_consultant, container, false);
		return mView;
    }

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first, because setListener and initValue use the views it looks up.
		init();
		setListener();
		initValue();
	}

	/**
     * Init.
     */
    private void init() {
    	txTitle = (TextView)mView.findViewById(R.id.tx_title);
    	btnWrite = (Button)mView.findViewById(R.id.btn_write);
    	txSalesName = (TextView)mView.findViewById(R.id.tx_sales_name);
    	txSalesIntroduce = (TextView)mView.findViewById(R.id.tx_sales_introduce);
    	txSalesCode = (TextView)mView.findViewById(R.id.tx_sales_code);
    	txSalesTel = (TextView)mView.findViewById(R.id.tx_sales_tel);
    	btnTel = (Button)mView.findViewById(R.id.btn_tel);
    	lltScore = (LinearLayout)mView.findViewById(R.id.llt_score);
    	btnComment = (Button)mView.findViewById(R.id.btn_comments);
    	lltNone = (LinearLayout)mView.findViewById(R.id.llt_none);
    	ivSalesHead = (ImageView)mView.findViewById(R.id.iv_sales_head);
    	
	}
    
    /**
     * Sets the listener.
     */
    private void setListener() {
    	btnWrite.setOnClickListener(this);
    	btnTel.setOnClickListener(this);
    	btnComment.setOnClickListener(this);
	}
    
    /**
     * Inits the value.
     */
    private void initValue() {
    	txTitle.setText("我的顾问");
    	myScores = new ArrayList<MyScore>();
    	// A cached consultant with a non-empty code is shown without a request. Otherwise the
    	// fetch runs asynchronously and isNull is still true below, so the placeholder shows until
    	// the reply hides it.
    	if(AppConfig.evaluation.salesInfo != null && !StringUtils.isEmpty(AppConfig.evaluation.salesInfo.code)){
    		txSalesName.setText(AppConfig.evaluation.salesInfo.salesName);
    		ImageLoader.getInstance().displayImage("http://203.0.113.10/longfor"+AppConfig.evaluation.salesInfo.icon, ivSalesHead,
					LongHuApp.options);
    		txSalesIntroduce.setText(AppConfig.evaluation.salesInfo.introduction);
    		txSalesCode.setText("工号："+AppConfig.evaluation.salesInfo.code);
    		txSalesTel.setText(AppConfig.evaluation.salesInfo.mobile);
    		// A flag of 1 is the already-rated state, as onClick treats it.
    		if(1 == AppConfig.evaluation.evaluationFlag){
    			btnComment.setText("已评论");
    		}
    		isNull = false;
    	}else{
    		getSalesById();
    	}
    	if(isNull){
    		lltNone.setVisibility(View.VISIBLE);
    	}else{
    		lltNone.setVisibility(View.GONE);
    		setRating();
    	}
    	
	}
    
    /**
     * Sets the rating.
     */
    private void setRating(){
    	// Rows are built only when rating items are known; an empty or missing list triggers
    	// getEvaluationItemList, which calls back here once items arrive.
    	if(AppConfig.evaluation.evaluationItems != null && AppConfig.evaluation.evaluationItems.size() > 0){
    		if(lltScore.getChildCount() > 0){
    			// Clearing the old rows and scores first keeps repeated calls, such as the one
    			// after a refetch, from duplicating rows.
    			lltScore.removeAllViews();
    		}
    		myScores.clear();
    		for(final EvaluationItem eItem:AppConfig.evaluation.evaluationItems){
        		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.score_layout__item, null);
        		TextView txRating = (TextView)view.findViewById(R.id.tx_rating);
        		RatingBar rating = (RatingBar)view.findViewById(R.id.rating);
        		final MyScore myScore = new MyScore();
        		txRating.setText(eItem.evaluationItemName+"：");
        		// Round the rating to whole stars and store it doubled as the score
        		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
        			@Override
        			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        				// For example, a touch at 3.5 stars snaps to 3 and stores 6; setting the
        				// bar to 3 fires this listener again with 3, which stores the same value.
        				int r =  (int) rating;
        				ratingBar.setRating(r);
        				myScore.evaluationScore = r*2;
        			}
        		});
        		// Read-only once already evaluated
        		rating.setIsIndicator(1 == AppConfig.evaluation.evaluationFlag);
        		myScore.evaluationItemId = eItem.id;
        		if(AppConfig.evaluation.evaluationInfos != null && AppConfig.evaluation.evaluationInfos.size() > 0){
        			for(EvaluationInfo eInfo:AppConfig.evaluation.evaluationInfos){
        				if(eItem.id.equals(eInfo.evaluationItemId)){
        					// The listener is attached before this call and fires on the change,
        					// but the next line then stores the server's raw score; e.g. a stored
        					// 8 shows 4 stars and keeps 8.
        					rating.setRating(eInfo.evaluationScore/2);
        					myScore.evaluationScore = eInfo.evaluationScore;
        				}
        			}
        		}
        		myScore.evaluationUserId = userId;
        		// The consultant id comes from the logged-in user's info, not from the fetched
        		// consultant record.
        		myScore.salesId = AppConfig.userInfo.salesId;
        		myScores.add(myScore);
        		lltScore.addView(view);
        	}
    	}else{
    		getEvaluationItemList();
    	}
    	
    }
    
    /**
     * 获取评价列表
     */
    private void getEvaluationItemList() {
		// Sent with no parameters; the reply's evaluationItemSet array becomes the shared rating
		// item list.
		String url = "http://203.0.113.10/longfor/service/getEvaluationItemList.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		Log.d("requestParams", requestParams.toString());
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					// A code of "0" marks success; any other code is ignored without feedback.
					if ("0".equals(response.getString("code"))) {
						if (!response.isNull("evaluationItemSet")) {
							JSONArray jsonArray = response.getJSONArray("evaluationItemSet");
							List<EvaluationItem> evaluationItems = new ArrayList<EvaluationItem>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								EvaluationItem evaluationItem = new EvaluationItem();
								evaluationItem.evaluationItemCode = object.getString("evaluationItemCode");
								evaluationItem.evaluationItemName = object.getString("evaluationItemName");
								evaluationItem.id = object.getString("id");
								evaluationItems.add(evaluationItem);
							}
							// The shared list is refilled in place, so anything holding the same
							// list object sees the new items.
							AppConfig.evaluation.evaluationItems.clear();
							AppConfig.evaluation.evaluationItems.addAll(evaluationItems);
							if (evaluationItems.size() > 0) {// 空列表不再回到setRating重取
								setRating();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A failed request only shows a toast; no rows are built and nothing retries.
				ToastUtils.show(getActivity(), "通信失败！");
			}
		};
		HttpUtils.post(getActivity(), url, requestParams, responseHandler);
		
	}
    
    /**
     * Evaluaction.
     */
    private void evaluaction() {
		String url = "http://203.0.113.10/longfor/service/evaluation.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		// Each score becomes one JSON object at the same index, and the array is sent as a single
		// string parameter named requestString.
		JSONArray jsonArray = new JSONArray();
    	for(int i=0;i<myScores.size();i++){
			JSONObject object = new JSONObject();
			try {
				object.put("evaluationScore", myScores.get(i).evaluationScore);
				object.put("evaluationItemId", myScores.get(i).evaluationItemId);
				object.put("evaluationUserId", myScores.get(i).evaluationUserId);
				object.put("salesId", myScores.get(i).salesId);
				jsonArray.put(i,object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	requestParams.put("requestString", jsonArray.toString());
		Log.d("requestParams", requestParams.toString());
		ResponseHandler responseHandler = new ResponseHandler(getActivity(), "评论中"){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if ("0".equals(response.getString("code"))) {
						ToastUtils.show(getActivity(),"你的评论发送成功！");
						btnComment.setText("已评论");
						// Message 1 makes handler re-run getSalesById, which reloads the evaluated
						// flag and stored scores and rebuilds the rating rows.
						handler.sendEmptyMessage(1);
					}else{
						ToastUtils.show(getActivity(),response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtils.show(getActivity(), "通信失败！");
			}
		};
		HttpUtils.post(getActivity(), url, requestParams, responseHandler);
}
    
    /**
     * Gets the sales by id.
     *
     */
    private void getSalesById(){
    	String url = "http://203.0.113.10/longfor/service/getSalesById.action";
		Log.d("url", url);
		RequestParams requestParams = new RequestParams();
		// The reply carries the evaluation flag and this user's past scores along with the
		// consultant record.
		requestParams.put("salesId", AppConfig.userInfo.salesId);
		requestParams.put("userId", userId);
		Log.d("requestParams", requestParams.toString());
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("response:", response.toString());
				try {
					if ("0".equals(response.getString("code"))) {
						// The flag is stored first, so the setRating call below reads the fresh
						// value when it decides whether rows are read-only.
						AppConfig.evaluation.evaluationFlag = response.getInt("evaluationFlag");
						if (!response.isNull("salesInfo")) {
							JSONObject object = response.getJSONObject("salesInfo");
							SalesInfo salesInfo = new SalesInfo();
							salesInfo.code = object.getString("code");
							salesInfo.id = object.getString("id");
							salesInfo.introduction = object.getString("introduction");
							salesInfo.icon = object.getString("icon");
							salesInfo.mobile = object.getString("mobile");
							salesInfo.salesName = object.getString("salesName");
							// Only a non-null salesInfo replaces the cached one; a null one leaves
							// any earlier consultant in place.
							AppConfig.evaluation.salesInfo = salesInfo;
						}
						if (!response.isNull("evaluationInfoSet")) {
							JSONArray jsonArray = response.getJSONArray("evaluationInfoSet");
							List<EvaluationInfo> evaluationInfos = new ArrayList<EvaluationInfo>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								EvaluationInfo evaluationInfo = new EvaluationInfo();
								evaluationInfo.evaluationItemId = object.getString("evaluationItemId");
								evaluationInfo.evaluationScore = object.getInt("evaluationScore");
								evaluationInfo.evaluationTime = object.getString("evaluationTime");
								evaluationInfo.salesId = object.getString("salesId");
								evaluationInfos.add(evaluationInfo);
							}
							// The shared score list is refilled in place, and setRating matches
							// these entries to rating items by item id.
							AppConfig.evaluation.evaluationInfos.clear();
							AppConfig.evaluation.evaluationInfos.addAll(evaluationInfos);
						}
						// Fills the text views, rebuilds the rating rows from the refreshed data
						// and hides the placeholder, but only when the cached consultant has a
						// code.
						if (AppConfig.evaluation.salesInfo != null && !StringUtils.isEmpty(AppConfig.evaluation.salesInfo.code)) {
							txSalesName.setText(AppConfig.evaluation.salesInfo.salesName);
							txSalesIntroduce.setText(AppConfig.evaluation.salesInfo.introduction);
				    		txSalesCode.setText("工号："+AppConfig.evaluation.salesInfo.code);
				    		txSalesTel.setText(AppConfig.evaluation.salesInfo.mobile);
				    		if(1 == AppConfig.evaluation.evaluationFlag){
				    			btnComment.setText("已评论");
				    		}
				    		setRating();
				    		isNull = false;
				    		lltNone.setVisibility(View.GONE);
						}
					}else{
						// A non-zero code shows the server's message and marks the data as
						// missing.
						ToastUtils.show(getActivity(), response.getString("message"));
						isNull = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A transport failure only marks the data as missing; nothing on screen changes.
				isNull = true;
			}
		};
		HttpUtils.post(getActivity(), url, requestParams, responseHandler);
    	
    }
    
	
	/************** 操作系统标准生命周期 **************/
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_tel:
			// The dialog reads the cached consultant, so this button expects
			// AppConfig.evaluation.salesInfo to be set.
			ibuilder = DialogUtils.doubleuialert(getActivity(),"拨打销售顾问电话？",
					"名称："+AppConfig.evaluation.salesInfo.salesName, "电话："+AppConfig.evaluation.salesInfo.mobile);
			ibuilder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The number dialed is the text in the phone view, and the host activity must
					// be a MainActivity for the cast to succeed.
					dialog.dismiss();
					((MainActivity)getActivity()).callphone(txSalesTel.getText().toString());
				}
			});
			ibuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ibuilder.create().show();
			break;
		case R.id.btn_write:
			Intent intent = new Intent();
			intent.setClass(getActivity(),ComplaintActivity.class);
			// The user id is read from preferences again with the same key used for the userId
			// field.
			intent.putExtra("userId", SharedPreferencesUtils.getStringPreferences("login", "login.userid"));
			intent.putExtra("salesId", AppConfig.userInfo.salesId);
			startActivity(intent);
			break;
		case R.id.btn_comments:
			// Only flag 0 submits scores; flag 1 shows an already-rated notice, and any other
			// value does nothing.
			if(1 == AppConfig.evaluation.evaluationFlag){
				ToastUtils.show(getActivity(),"您已经评论过了！");
			}else if(AppConfig.evaluation.evaluationFlag == 0){
				evaluaction();
			}
			break;
		}
	}
	/**
	 * Runs on the thread that created the fragment and lets the submit callback start a refetch by
	 * sending message 1; other message codes are ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				getSalesById();
				break;
			}
		}
	};

}
