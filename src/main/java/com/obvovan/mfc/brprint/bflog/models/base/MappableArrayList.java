/*
 * Flattens a list into string pairs keyed by element index. It delegates to nested IMappable
 * elements and expands Map elements one level.
 */
package com.obvovan.mfc.brprint.bflog.models.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MappableArrayList<E> extends ArrayList<E> implements IMappable {
    private static final long serialVersionUID = 1L;

    /**
     * Every entry becomes baseKey.key with the value's toString; there is no empty-key or
     * null-value case here.
     */
    private Map<String, String> getMap(Map<?, ?> map, final String baseKey) {
        Map<String, String> m = new HashMap<>();
        Set<?> keys = map.keySet();
        keys.forEach((key) ->
                m.put(baseKey + "." + key.toString(), map.get(key).toString())
        );
        return m;
    }

    @Override
    public Map<String, String> toMap(final String baseKey) {
        Map<String, String> res = new HashMap<>();
        String tmp = baseKey + "[%d]";
        for (int i = 0; i < size(); i++) {
            final E e = get(i);
            String newBaseKey;
            // baseKey "jobs" gives "jobs[0]", "jobs[1]" and so on, and a model element at index 1
            // then adds keys such as jobs[1].convertMode.
            newBaseKey = String.format(tmp, i);
            if (e instanceof IMappable) {
                res.putAll(((IMappable) e).toMap(newBaseKey));
            } else if (e instanceof Map) {
                res.putAll(getMap((Map<?, ?>) e, newBaseKey));
            } else {
                res.put(newBaseKey, e.toString());
            }
        }
        return res;
    }
}
