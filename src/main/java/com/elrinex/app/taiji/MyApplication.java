package com.elrinex.app.taiji;

import com.elrinex.app.zlsdk.BaseApplication;
import com.elrinex.app.zlsdk.entity.Address;

import java.util.Map;

/**
 * The app's process: the services of {@link BaseApplication} and the cities loaded once per run.
 */
public class MyApplication extends BaseApplication {
    // 城市名称 -> 城市, filled by the city picker on its first use
    public static Map<String, Address> CITY_COLLECTION;
}
