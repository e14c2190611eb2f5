/*
 * Shows one project's details by parsing the JSON string passed in the "json" intent extra, which
 * ProjectActivity fills with a row's raw object. The parsed fields fill the text views, and the
 * picture field is loaded through the shared ImageLoader with the app-wide display options. The
 * title-bar back button closes the screen.
 */
package com.renlaren.longfor.acticity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.longfor.BaseActivity;
import com.renlaren.longfor.R;
import com.renlaren.longfor.app.LongHuApp;
import com.renlaren.longfor.bean.ProjectInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailsActivity extends BaseActivity implements View.OnClickListener{

	private TextView xbtnTitleLeft;
	private TextView txTitle;
	
	private TextView txProjectName, txProjectType, txProjectAddr, txProjectTel;
	private TextView txState, txContent;
	private ImageView imgPic;
	
	private String json;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before initValue, because initValue parses it.
		json = getIntent().getStringExtra("json");
		
		setContentView(R.layout.activity_project_details);
		init();
		setListener();
		initValue();
	}
	
	@Override
	protected void init() {
		xbtnTitleLeft = (TextView) findViewById(R.id.xbtn_title_left);
		txTitle = (TextView) findViewById(R.id.tx_title);
	
		txProjectName = (TextView) findViewById(R.id.tx_projectName);
		txProjectType = (TextView) findViewById(R.id.tx_projectType);
		txProjectAddr = (TextView) findViewById(R.id.tx_projectAddress);
		txProjectTel = (TextView) findViewById(R.id.tx_saleTelephone);
		txState = (TextView) findViewById(R.id.tx_state);
		txContent = (TextView) findViewById(R.id.tx_content);
		imgPic = (ImageView) findViewById(R.id.img_pic);
	}

	@Override
	protected void setListener() {
		xbtnTitleLeft.setOnClickListener(this);
	}

	@Override
	protected void initValue() {
		txTitle.setText("项目详情");
		xbtnTitleLeft.setVisibility(View.VISIBLE);
		xbtnTitleLeft.setText("");
		
		ProjectInfo projectInfo = new ProjectInfo();
		
		// getString throws on the first missing key, so fields after that key are not assigned,
		// yet the views below are still filled from whatever projectInfo holds.
		try {
			JSONObject object = new JSONObject(json);
			projectInfo.json = object.toString();
			projectInfo.id = object.getString("id");
			projectInfo.projectAddress = object.getString("projectAddress");
			projectInfo.projectDesc = object.getString("projectDesc");
			projectInfo.projectName = object.getString("projectName");
			projectInfo.projectPic = object.getString("projectPic");
			projectInfo.saleAddress = object.getString("saleAddress");
			projectInfo.saleTelephone = object.getString("saleTelephone");
			projectInfo.projectType = object.getString("projectType");
			projectInfo.state = object.getString("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		txContent.setText(projectInfo.projectDesc);
		txProjectAddr.setText(projectInfo.projectAddress);
		txProjectName.setText(projectInfo.projectName);
		txProjectTel.setText(projectInfo.saleTelephone);
		txProjectType.setText(projectInfo.projectType);
		txState.setText(projectInfo.state);
		// The picture field is passed to ImageLoader as the image URI, and it is loaded into
		// imgPic with the options shared across the app.
		ImageLoader.getInstance().displayImage(projectInfo.projectPic, imgPic, LongHuApp.options);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.xbtn_title_left:
			finish();
			break;
			
		default:
			break;
		}
	}
}
