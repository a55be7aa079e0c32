/*
 * Looks up a resource id by type and name in the app's own package at run time.
 */
package com.dalmelia.sdk;

import android.content.Context;

public class RHelper
{
    /**
     * 依名稱取得資源 id
     * @param type 資源類型, 如 "layout", "id", "drawable"
     */
    public static int getIdByName(Context context, String type, String name)
    {
        // getIdentifier returns 0 when no such resource exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
