/*
 * List adapter for redeemable products. Each row shows an image loaded from the server-relative
 * productPic, the product name and its score. Rows are recycled through a ViewHolder kept as the
 * view tag. Clicks on the redeem button go to the hosting context, and the button's tag holds the
 * current position, so the handler can get the product from it.
 */
package com.renlaren.longfor.acticity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.longfor.R;
import com.renlaren.longfor.app.LongHuApp;
import com.renlaren.longfor.bean.Product;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 积分礼品列表，“兑换”按钮的点击交给所在的 Activity 处理
 */
public class IntegralAdapter extends BaseAdapter{

	Context context;
	List<Product> products;
	
	public IntegralAdapter(Context context,List<Product> products){
		this.context = context;
		this.products = products;
	}
	
	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; rows have no stable ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.integral_list_item, null);
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.txName = (TextView) convertView.findViewById(R.id.tx_i_name);
			viewHolder.txScore = (TextView) convertView.findViewById(R.id.tx_i_score);
			viewHolder.btnDh = (Button) convertView.findViewById(R.id.btn_dh);
			// The context must implement View.OnClickListener, or this cast throws
			// ClassCastException. The listener is set only for new rows because it does not depend
			// on position.
			viewHolder.btnDh.setOnClickListener((View.OnClickListener) context);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Product product = products.get(position);
		// productPic is appended to a fixed server prefix, so it must be a path, not a full
		// address.
		ImageLoader.getInstance().displayImage("http://203.0.113.10/longfor"+product.productPic, viewHolder.ivPic, LongHuApp.options);
		viewHolder.txName.setText(product.productName);
		viewHolder.txScore.setText("积分：" + product.score);
		// 按钮记下位置，点击时 Activity 由此取礼品
		viewHolder.btnDh.setTag(Integer.valueOf(position));
		return convertView;
	}
	class ViewHolder{
		ImageView ivPic;
		TextView txName,txScore;
		Button btnDh;
	}
	
}
