/*
 * Saves alarm, sleep and light settings as JSON strings under separate keys of one private
 * SharedPreferences file, and reads them back. Each setter serializes its bean through JsonUtils
 * and commits synchronously. Each getter returns a new default bean when its key is absent or
 * empty. Otherwise it returns the parsed bean, which is null when the stored text cannot be
 * parsed.
 */
package com.quamerix.btlight.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quamerix.btlight.data.AlarmBean;
import com.quamerix.btlight.data.LightBean;
import com.quamerix.btlight.data.SleepBean;

public class PrefUtils {

    private static final String PREF_ALARM = "alarm";
    private static final String PREF_SLEEP = "sleep";
    private static final String PREF_LIGHT = "light";

    /**
     * All three keys share this one preferences file.
     */
    private static final String PREF_NAME = "config";

    /**
     * 保存闹钟设置
     */
    public static void setAlarm(Context mContext, AlarmBean alarmBean) {
        SharedPreferences config = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread and replaces any earlier value. Its
        // boolean result is ignored.
        config.edit().putString(PREF_ALARM, JsonUtils.toJson(alarmBean)).commit();
    }

    /**
     * 获取闹钟设置，未保存时返回默认值
     */
    public static AlarmBean getAlarm(Context mContext) {
        SharedPreferences config = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        // The empty-string default lets a missing key fall through to the default bean.
        String alarm = config.getString(PREF_ALARM, "");
        // Before any setAlarm call this returns new AlarmBean(). After setAlarm, it returns a
        // parsed copy, or null if the text fails to parse.
        return TextUtils.isEmpty(alarm) ? new AlarmBean() : JsonUtils.fromJson(alarm, AlarmBean.class);

    }

    /**
     * 保存睡眠设置
     */
    public static void setSleep(Context mContext, SleepBean sleepBean) {
        SharedPreferences config = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        config.edit().putString(PREF_SLEEP, JsonUtils.toJson(sleepBean)).commit();
    }

    /**
     * 获取睡眠设置，未保存时返回默认值
     */
    public static SleepBean getSleep(Context mContext) {
        SharedPreferences config = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        String alarm = config.getString(PREF_SLEEP, "");
        return TextUtils.isEmpty(alarm) ? new SleepBean() : JsonUtils.fromJson(alarm, SleepBean.class);

    }

    /**
     * 保存灯光设置
     */
    public static void setLight(Context mContext, LightBean lightBean) {
        SharedPreferences config = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        config.edit().putString(PREF_LIGHT, JsonUtils.toJson(lightBean)).commit();
    }

    /**
     * 获取灯光设置，未保存时返回默认值
     */
    public static LightBean getLight(Context mContext) {
        SharedPreferences config = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        String alarm = config.getString(PREF_LIGHT, "");
        // The same rules as getAlarm apply: an unsaved light yields new LightBean(), and
        // unparsable text yields null.
        return TextUtils.isEmpty(alarm) ? new LightBean() : JsonUtils.fromJson(alarm, LightBean.class);

    }


}
