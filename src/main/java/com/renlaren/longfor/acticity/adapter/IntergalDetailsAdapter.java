/*
 * Feeds a list widget one row per ScoreDetail element, plus one int balance fixed at construction.
 * getView inflates the row layout only when no recycled view is passed in, caches its four
 * TextViews in a ViewHolder stored as the view's tag, and then fills them from the element at the
 * given position.
 */
package com.renlaren.longfor.acticity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlaren.longfor.R;
import com.renlaren.longfor.bean.ScoreDetail;

import java.util.List;

public class IntergalDetailsAdapter extends BaseAdapter{

	Context context;
	List<ScoreDetail> scoreDetails;
	int score;
	public IntergalDetailsAdapter(Context context,List<ScoreDetail> scoreDetails,int score){
		this.context = context;
		this.scoreDetails = scoreDetails;
		this.score = score;
	}
	
	@Override
	public int getCount() {
		// The row count follows the list directly; the list reference is kept rather than copied,
		// so later changes to it appear once the adapter is notified.
		return scoreDetails.size();
	}

	@Override
	public Object getItem(int position) {

		return scoreDetails.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.integral_details_list_item, null);
			viewHolder.txSocre = (TextView) convertView.findViewById(R.id.tx_sroce);
			viewHolder.txType = (TextView) convertView.findViewById(R.id.tx_type);
			viewHolder.txBalance = (TextView) convertView.findViewById(R.id.tx_balance);
			viewHolder.txTime = (TextView) convertView.findViewById(R.id.tx_time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ScoreDetail scoreDetail = scoreDetails.get(position);
		viewHolder.txType.setText(scoreDetail.remarks);
		// Concatenating with an empty string turns the int into text, because setText given a bare
		// int would look it up as a resource id.
		viewHolder.txSocre.setText(scoreDetail.score+"");
		// Every row shows the same balance, the constructor's score, not a running total for each
		// entry.
		viewHolder.txBalance.setText("积分余额："+score);
		viewHolder.txTime.setText(scoreDetail.scoreTime);
		return convertView;
	}
	class ViewHolder{
		TextView txSocre,txType,txBalance,txTime;
	}
}
