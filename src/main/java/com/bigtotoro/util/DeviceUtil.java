package com.bigtotoro.util;

import android.content.Context;

import java.util.UUID;

public class DeviceUtil {

    /**
     * An id made once per install and kept in the preferences.
     */
    public static String getUUID(Context context) {
        String uuid = SharedPreferencesUtil.get(context, "uuid");
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.set(context, "uuid", uuid);
        }
        return uuid;
    }
}
