/*
 * Flattens a model object's public fields into string key/value pairs with dotted keys. It
 * recurses into nested IMappable values and expands Map values one level.
 */
package com.obvovan.mfc.brprint.bflog.models.base;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class LoggerModelBase implements IMappable {

    /**
     * Null values are dropped, and an empty-string key maps to baseKey itself: {"":"a","b":"c"}
     * under "opt" gives opt=a and opt.b=c.
     */
    private Map<String, String> getMap(Map<?, ?> map, final String baseKey) {
        Map<String, String> m = new HashMap<>();
        Set<?> keys = map.keySet();
        keys.forEach((key) -> {
            if (map.get(key) == null) return;
            if (key.toString().equals("")) {
                m.put(baseKey, map.get(key).toString());
                return;
            } else {
                m.put(baseKey + "." + key.toString(), map.get(key).toString());
            }
        });
        return m;
    }

    @Override
    public Map<String, String> toMap(final String baseKey) {
        Map<String, String> res = new HashMap<>();
        String actualBaseKey = "";
        if (!StringUtils.isBlank(baseKey)) {
            actualBaseKey = baseKey + ".";
        }
        // getFields sees public fields only, including inherited and static ones. A field whose
        // read throws, or whose value is null, is skipped. Example: baseKey "pdf" with convertMode
        // "x" gives pdf.convertMode=x, while a blank baseKey gives convertMode=x.
        for (Field f : this.getClass().getFields()) {
            String key = actualBaseKey + f.getName();
            Object value;
            try {
                value = f.get(this);
            } catch (Exception e) {
                continue;
            }
            if (value == null) continue;
            if (value instanceof IMappable) {
                res.putAll(((IMappable) value).toMap(key));
            } else if (value instanceof Map) {
                res.putAll(this.getMap((Map<?, ?>) value, key));
            } else {
                res.put(key, value.toString());
            }
        }
        return res;
    }
}
