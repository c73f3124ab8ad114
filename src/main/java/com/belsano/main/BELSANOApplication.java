/*
 * Sets up two services when the app process starts: TeaAgent statistics, configured from the
 * channel id and the manifest meta-data, and the X5 web core through QbSdk.
 */
package com.belsano.main;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.belsano.helper.NBUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.tencent.smtt.sdk.QbSdk;

public class BELSANOApplication extends Application{
	@Override
    public void onCreate() {
            super.onCreate();

            //初始化头条统计
            String channel ="";
            int touTiao =0;
    		String AppName = "";
            try {      			
            	channel = NBUtils.getCHID(this);
            	// An empty channel id falls back to "toutiao".
            	if (channel.equals("")) {
            		channel = "toutiao";
            	}
            	ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            	// A missing app-id key gives 0, and a missing meta-data bundle throws into the
            	// catch, so in both cases TeaAgent is never initialised.
            	touTiao = appInfo.metaData.getInt("BELSANO_EXTRA_TOUTIAO_APPID");
            	AppName = appInfo.metaData.getString("BELSANO_EXTRA_TOUTIAO_APPNAME");
    		} catch (Exception e) {
    			e.printStackTrace();
            }
            if (touTiao!=0) {
            	TeaAgent.init(TeaConfigBuilder.create(this)
    					.setAppName(AppName)
    					.setChannel(channel)
    					.setAid(touTiao)
    					.createTeaConfig());
            }
            
            //x5 内核初始化接口
    		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			    // Only logs whether the X5 core loaded.
			    @Override
			    public void onViewInitFinished(boolean isX5Core) {
			        // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
			        Log.d("NBX5", " onViewInitFinished is " + isX5Core);
			    }

			    @Override
			    public void onCoreInitFinished() {
			    }
			};
			//x5内核初始化接口
			QbSdk.initX5Environment(getApplicationContext(),  cb);
	}
}
