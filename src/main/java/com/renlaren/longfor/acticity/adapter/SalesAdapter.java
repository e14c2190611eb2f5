/*
 * Binds SalesInfo records to rows that hold an avatar image and two text fields, reusing recycled
 * views through a ViewHolder tag. The avatar is loaded asynchronously by the shared ImageLoader,
 * which LongHuApp must already have initialised, using the static display options set there.
 */
package com.renlaren.longfor.acticity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.longfor.R;
import com.renlaren.longfor.app.LongHuApp;
import com.renlaren.longfor.bean.SalesInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SalesAdapter extends BaseAdapter{

	Context context;
	List<SalesInfo> sInfos;
	
	public SalesAdapter(Context context,List<SalesInfo> sInfos){
		this.context = context;
		this.sInfos = sInfos;
	}
	
	
	@Override
	public int getCount() {
		return sInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return sInfos.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.sales_list_item, null);
			viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.txIntord = (TextView) convertView.findViewById(R.id.tx_introd);
			viewHolder.txName = (TextView) convertView.findViewById(R.id.tx_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		SalesInfo salesInfo = sInfos.get(position);
		// The record's icon path is appended to a fixed server prefix, and a null icon becomes the
		// text "null" in the URL. The shared options show the default drawable while the image
		// loads and when loading fails.
		ImageLoader.getInstance().displayImage("http://203.0.113.10/app"+salesInfo.icon, viewHolder.ivHead, LongHuApp.options);
        viewHolder.txIntord.setText(salesInfo.introduction);
        viewHolder.txName.setText(salesInfo.salesName);
		return convertView;
	}
	class ViewHolder{
		ImageView ivHead;
		TextView txIntord,txName;
	}
	
}
