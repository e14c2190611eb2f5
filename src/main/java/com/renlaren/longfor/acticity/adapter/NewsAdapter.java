/*
 * Adapter for two lists that share a title and date row. Type 1 uses the message layout and adds a
 * read/unread label; any other type uses the news layout. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.renlaren.longfor.acticity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlaren.longfor.R;
import com.renlaren.longfor.bean.News;

import java.util.List;

/**
 * 动态列表（type 0）、消息列表（type 1）
 */
public class NewsAdapter extends BaseAdapter{

	Context context;
	List<News> news;
	/**
	 * Type is fixed for each adapter, so a recycled row always has the layout this type needs.
	 */
	int type;
	
	public NewsAdapter(Context context,List<News> news,int type){
		this.context = context;
		this.news = news;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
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
			// txState is looked up only for type 1 and stays null otherwise, which is why the
			// state is set only under the same check below.
			if(type == 1){
				convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
				viewHolder.txState = (TextView) convertView.findViewById(R.id.tx_state);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, null);
			}
			viewHolder.txTitle = (TextView) convertView.findViewById(R.id.tx_news_title);
			viewHolder.txDate = (TextView) convertView.findViewById(R.id.tx_news_date);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		News item = news.get(position);
		viewHolder.txTitle.setText(item.title);
		viewHolder.txDate.setText(item.time);
		if(type == 1){
			// Only state "0" counts as unread and uses the orange color; any other value,
			// including null, shows as read in light gray.
			if("0".equals(item.state)){
				viewHolder.txState.setText("未读");
				viewHolder.txState.setTextColor(context.getResources().getColor(R.color.orange_text));
			}else{
				viewHolder.txState.setText("已读");
				viewHolder.txState.setTextColor(context.getResources().getColor(R.color.light_gray_text));
			}
		}
		return convertView;
	}
	class ViewHolder{
		TextView txTitle,txDate,txState;
	}
	
}
