/*
 * Global mutable state shared across the app through static fields: location, default city,
 * logged-in user, default address, API base URL, storage path and application context, filled in
 * at runtime.
 */
package com.lorritix.happylife;

import android.content.Context;
import android.os.Environment;

import com.baidu.location.BDLocation;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.happyserver.ServeFragment;
import com.lorritix.happylife.net.model.Address;

import java.util.List;

public class AppConfig {
    public static BDLocation bdLocation;
    public static String cityName = "珠海市";
    public static String cityId = "440400";
    public static User user;
    public static Address address;
    /**
     * The system property happylife.api overrides this base URL; the literal is only the fallback.
     */
    public static final String BASE_API = System.getProperty("happylife.api", "http://www.sample-site.example");
    public static String BASE_PATH
            = Environment.getExternalStorageDirectory() + "/SampleApp";
    public static Context applicationContext;
    public static List<ServeFragment.ServerFragmentModel.CateItem> cateList;
    public static boolean needRefresh = false;
}
