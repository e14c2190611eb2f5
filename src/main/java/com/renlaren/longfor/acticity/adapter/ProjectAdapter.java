/*
 * Adapter for the project list. Each row shows the project image, its name and a combined
 * type/state line, and rows are reused through a ViewHolder stored in the view tag.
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
import com.renlaren.longfor.bean.ProjectInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 项目列表
 */
public class ProjectAdapter extends BaseAdapter{

	Context context;
	List<ProjectInfo> projectInfos;
	
	public ProjectAdapter(Context context,List<ProjectInfo> projectInfos){
		this.context = context;
		this.projectInfos = projectInfos;
	}
	
	@Override
	public int getCount() {
		return projectInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return projectInfos.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.project_list_item, null);
			viewHolder.ivProject = (ImageView) convertView.findViewById(R.id.iv_project);
			viewHolder.txName = (TextView) convertView.findViewById(R.id.tx_project_name);
			viewHolder.txState = (TextView) convertView.findViewById(R.id.tx_project_state);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Unlike IntegralAdapter, no server prefix is added to the picture here, and every image
		// uses the shared LongHuApp.options.
		ProjectInfo projectInfo = projectInfos.get(position);
		// projectPic 为完整的图片地址
		ImageLoader.getInstance().displayImage(projectInfo.projectPic, viewHolder.ivProject, LongHuApp.options);
		viewHolder.txName.setText(projectInfo.projectName);
		// For example, type "A" and state "B" show as "A/B"; a null field appears as the text
		// null.
		viewHolder.txState.setText(projectInfo.projectType + "/" + projectInfo.state);
		return convertView;
	}
	class ViewHolder{
		ImageView ivProject;
		TextView txName,txState;
	}
	
}
