package com.dorrobex.playnotify.Utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Hands results to a JS call's callback. The context stays usable, so a listener can be answered
 * again on later events.
 */
public class ModuleUtil {

    public static void success(UZModuleContext moduleContext) {
        success(moduleContext, new HashMap<String, Object>(), true);
    }

    /**
     * Answers {"status": status} plus the map's entries; a null value is kept as JSON null.
     */
    public static void success(UZModuleContext moduleContext, HashMap<String, Object> map, boolean status) {
        JSONObject result = new JSONObject(map);
        try {
            result.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(result);
    }
}
