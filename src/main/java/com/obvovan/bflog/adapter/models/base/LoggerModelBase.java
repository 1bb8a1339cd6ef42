/*
 * Flattens an object's public fields into a string map keyed by dotted names. Nested values that
 * implement IMappable are flattened recursively under the field's name, maps are expanded one
 * level as name.key, and other values use toString; null values and fields that cannot be read are
 * skipped.
 */
package com.obvovan.bflog.adapter.models.base;

import com.obvovan.mfc.brprint.bflog.models.base.IMappable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LoggerModelBase implements IMappable {

    /**
     * Each key and value is converted with toString, so a field "extra" holding {a=1} under prefix
     * "device.extra" yields "device.extra.a" mapped to "1".
     */
    private Map<String, String> getMap(Map<?, ?> map, String prefix) {
        HashMap<String, String> result = new HashMap<String, String>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(prefix + "." + entry.getKey().toString(), entry.getValue().toString());
        }
        return result;
    }

    @Override
    public Map<String, String> toMap(String prefix) {
        HashMap<String, String> result = new HashMap<String, String>();
        // A blank prefix gives bare field names; "device" with a field "size" holding 5 gives
        // "device.size" mapped to "5".
        String actualPrefix = StringUtils.isBlank(prefix) ? "" : prefix + ".";
        // getFields includes inherited public fields and returns them in no particular order, so
        // when generated keys collide, the entry written last wins.
        for (Field field : this.getClass().getFields()) {
            final String name = actualPrefix + field.getName();
            final Object value;
            try {
                value = field.get(this);
            } catch (Exception e) {
                continue;
            }

            if (value == null) continue;

            if (value instanceof IMappable) {
                result.putAll(((IMappable) value).toMap(name));
            } else if (value instanceof Map) {
                result.putAll(getMap((Map<?, ?>) value, name));
            } else {
                result.put(name, value.toString());
            }
        }
        return result;
    }

}
