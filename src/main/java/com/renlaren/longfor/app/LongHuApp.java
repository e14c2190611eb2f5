/*
 * An Application subclass that stores itself in a static field on creation and sets up the global
 * image loader whose static options the adapters use. It also keeps a stack of activities that
 * callers add with pull and remove with pop, so clearStacks can finish them all at once, and
 * exitApp kills the process.
 */
package com.renlaren.longfor.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.renlaren.longfor.R;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Stack;

public class LongHuApp extends FrontiaApplication {
	private static final String TAG = "ElecApp";
	private Stack<Activity> stacks = new Stack<Activity>();
	private static LongHuApp appMrg_instance = null;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	public static LongHuApp getInstance() {
		// Returns null until onCreate has run.
		return appMrg_instance;
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before setImageLoad, because that method builds its configuration from
		// this static instance.
		appMrg_instance = this;
		setImageLoad();
	}

	public void getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			Log.d(TAG, "-----this.getPackageName()="+this.getPackageName());
			manager.getPackageInfo(this.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pull(Activity ack) {
		stacks.add(ack);
	}

	/**
	 * 从队列删除一个activity
	 * 
	 * @param ack
	 */
	public void pop(Activity ack) {
		if (stacks.contains(ack)) {
			stacks.remove(ack);
		}
	}

	/**
	 * 从队列中，finish所有的activity.
	 */
	public void clearStacks() {
		// Finishes each registered activity in insertion order, then empties the stack so no
		// activity stays referenced.
		for (int i = 0; i < stacks.size(); i++) {
			Activity ack = stacks.get(i);
			ack.finish();
		}
		stacks.clear();
	}

	/**
	 * 退出应用程序。
	 */
	public void exitApp() {
		int pid = android.os.Process.myPid();//获得当前进程的id
		android.os.Process.killProcess(pid);
	}
	
	public void showToast(String error_text){
		Toast.makeText(this, error_text, Toast.LENGTH_LONG).show();
	}
	
	public void setImageLoad(){
		// Sets three loader threads and a 2 MB (2 * 1024 * 1024 bytes) LRU memory cache; init has
		// to run before any displayImage call.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appMrg_instance)
         .threadPoolSize(3)
         .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
         .memoryCacheSizePercentage(13)
         .writeDebugLogs()
         .build();
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder()
        .cacheInMemory(true) 
        .cacheOnDisc()
        .showImageForEmptyUri(R.drawable.default_img)
        .showImageOnFail(R.drawable.default_img) 
        .showImageOnLoading(R.drawable.default_img) 
        .build();
	}
}
