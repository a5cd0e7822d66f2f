/*
 * Prepares process-wide state at startup: stores the application as AppConfig's shared context,
 * then loads the saved user, creates the app folder when external storage is mounted, initializes
 * the map SDK, requests the default address and initializes instant messaging.
 */
package com.lorritix.happylife;

import android.app.Application;
import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.lorritix.happylife.IM.IMSetting;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.Address;
import com.lorritix.happylife.utils.SharePreferenTools;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 应用启动初始化
 * Config基本参数初始化
 */
public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before init so the shared context is already set during the startup steps.
        AppConfig.applicationContext = AppApplication.this;
        init();
    }

    private void init() {
        // Calling run() rather than start() executes the Runnable on the calling thread, so these
        // steps run before onCreate returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //从本地取存储的用户记录
                AppConfig.user = SharePreferenTools.getUser(AppApplication.this);

                //创建应用目录等待使用
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File file = new File(AppConfig.BASE_PATH);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                }

                /**
                 * 使用地图sdk前需先初始化
                 */
                SDKInitializer.initialize(getApplicationContext());

                //获取默认地址
                HappyAdapter.getService().getMyAddress(AppConfig.user.getUser_token(), new Callback<Address>() {
                    @Override
                    public void success(Address address, Response response) {
                        // Only a reply with code "200" is stored; the reply arrives after the
                        // request completes, so AppConfig.address may still be null just after
                        // startup.
                        if (address.getCode().equals("200")) {
                            AppConfig.address = address;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });

                //即时通讯初始化
                IMSetting setting = new IMSetting();
                setting.init(AppApplication.this.getApplicationContext());
            }
        }).run();
    }
}
