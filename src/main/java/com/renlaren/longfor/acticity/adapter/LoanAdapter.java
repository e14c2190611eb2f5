/*
 * Turns a list of HouseInfo records into list rows, one per element, using the recycle-and-tag
 * pattern. A row layout is inflated, and its TextViews are cached in a ViewHolder, only when no
 * recycled view is passed in. Each row then shows the house name, two dates, the loan amount and
 * bank, and a status label derived from the loan state code.
 */
package com.renlaren.longfor.acticity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlaren.longfor.R;
import com.renlaren.longfor.bean.HouseInfo;

import java.util.List;

public class LoanAdapter extends BaseAdapter{

	Context context;
	List<HouseInfo> houseInfos;
	public LoanAdapter(Context context,List<HouseInfo> houseInfos){
		this.context = context;
		this.houseInfos = houseInfos;
	}
	@Override
	public int getCount() {
		return houseInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return houseInfos.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.loan_nlist_item, null);
			viewHolder.txAmount = (TextView) convertView.findViewById(R.id.tx_amount);
			viewHolder.txLoanbank = (TextView) convertView.findViewById(R.id.tx_loanbank);
			viewHolder.txName = (TextView) convertView.findViewById(R.id.tx_name);
			viewHolder.txState = (TextView) convertView.findViewById(R.id.tx_state);
			viewHolder.txHouseName = (TextView) convertView.findViewById(R.id.tx_house_name);
			viewHolder.txHouseStime = (TextView) convertView.findViewById(R.id.tx_house_stime);
			viewHolder.txHouseEtime = (TextView) convertView.findViewById(R.id.tx_house_etime);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		HouseInfo houseInfo = houseInfos.get(position);
		// Line breaks in the name become spaces so it stays on one line; a null houseName throws
		// NullPointerException here.
		viewHolder.txHouseName.setText(houseInfo.houseName.replace("\n", " "));
		viewHolder.txHouseStime.setText(houseInfo.buyTime);
		viewHolder.txHouseEtime.setText(houseInfo.deliverTime);
		viewHolder.txAmount.setText(houseInfo.loanAmount);
		viewHolder.txLoanbank.setText(houseInfo.loanBank);
		// Starts empty, so any state other than "1", "2" or "3", including null, leaves the status
		// blank; the constant-first equals calls make a null state simply fail to match.
		String type="";
		if("1".equals(houseInfo.loanState)){
			type = "已提交";
		}
		if("2".equals(houseInfo.loanState)){
			type = "审批中";
		}
		if("3".equals(houseInfo.loanState)){
			type = "下款结束";
		}
		viewHolder.txState.setText(type);
		return convertView;
	}
	class ViewHolder{
		TextView txAmount,txLoanbank,txName,txState,txHouseName,txHouseStime,txHouseEtime;
	}
}
