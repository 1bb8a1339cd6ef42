package com.obvovan.ptouch.sdk;

import androidx.annotation.Nullable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JNIUtil
{
    public static <T extends Enum<T>> T EnumNoExceptionValueOf(Class<T> cls, String name, T defaultValue)
    {
        T value;
        try {
            value = Enum.valueOf(cls, name);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }
    
    public static <T> ArrayList<T> JSONArrayDeserialize(
            Class<T> clazz,
            String json,
            @Nullable Map<String, String> mapNames)
            throws org.json.JSONException
    {
        if (isJSONArray(json)) {
            return JSONArrayDeserialize_(clazz, json, mapNames);
        } else {
            throw new org.json.JSONException("JSONDeserialize: json is not JSONArray");
        }
    }
    
    /**
     * JSON配列を表現する文字列からオブジェクトまたはオブジェクトの配列を生成
     * @param clazz 生成するクラスを指定
     * @param json JSON配列を表現する文字列を指定
     * @param mapNames キーの変換を指定
     * @return 実行時に指定されたクラスのオブジェクトのArrayListを返す
     */
    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> JSONArrayDeserialize_(
            Class<T> clazz,
            String json,
            @Nullable Map<String, String> mapNames)
            throws org.json.JSONException
    {
        JSONArray jsonObject = new JSONArray(json);
        ArrayList<T> list = new ArrayList<T>();
        try {
            for (int i = 0; i < jsonObject.length(); i++) {
                Object value = jsonObject.get(i);
                if (value instanceof JSONObject) {
                    list.add(JSONObjectDeserialize_(clazz,  null, value.toString(), mapNames));
                } else if (value instanceof JSONArray) {
                    // 未実装
                    throw new JSONException("JSONArrayDeserialize: ArrayList of ArrayList is not implemented");
                } else {
                    list.add((T) getInstance(clazz, value));
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            String.valueOf(e.getMessage());
            return null;
        } catch (NoSuchFieldException e) {
            String.valueOf(e.getMessage());
            return null;
        } catch (NoSuchMethodException e) {
            String.valueOf(e.getMessage());
            return null;
        }
        return list;
    }
    
    public static String JSONEscapedString(String target)
    {
        return target
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("/", "\\/")
                .replace("\b", "\\b")
                .replace("\f", "\\f")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }
    
    /**
     * JSONオブジェクトを表現する文字列からオブジェクトまたはオブジェクトの配列を生成
     * @param clazz 生成するクラスを指定
     * @param json JSONオブジェクトを表現する文字列を指定
     * @param mapNames キーの変換を指定
     * @return 実行時に指定されたクラスのオブジェクトを返す
     */
    public static <T> T JSONObjectDeserialize(
            Class<T> clazz,
            String json,
            @Nullable Map<String, String> mapNames)
            throws org.json.JSONException
    {
        if (isJSONObject(json)) {
            return JSONObjectDeserialize_(clazz, null, json, mapNames);
        } else {
            throw new org.json.JSONException("JSONDeserialize: json is not JSONObject");
        }
    }
    
    /**
     * JSONオブジェクトを表現する文字列からオブジェクトまたはオブジェクトの配列を生成
     * @param clazz 生成するクラスを指定
     * @param genericsTypes 生成するクラスに指定されたジェネリックスのクラスを文字列から復元するのに必要なジェネリックスのクラスを指定する
     * @param json JSONオブジェクトを表現する文字列を指定
     * @param mapNames キーの変換を指定
     * @return 実行時に指定されたクラスのオブジェクトを返す
     */
    public static <T> T JSONObjectDeserialize(
            Class<T> clazz,
            @Nullable Class<?>[] genericsTypes,
            String json,
            @Nullable Map<String, String> mapNames)
            throws org.json.JSONException
    {
        if (isJSONObject(json)) {
            return JSONObjectDeserialize_(clazz, genericsTypes, json, mapNames);
        } else {
            throw new org.json.JSONException("JSONDeserialize: json is not JSONObject");
        }
    }
    
    /**
     * JSONオブジェクトを表現する文字列からオブジェクトまたはオブジェクトの配列を生成
     * @param clazz 生成するクラスを指定
     * @param genericsTypes 生成するクラスに指定されたジェネリックスのクラスを文字列から復元するのに必要なジェネリックスのクラスを指定する
     * @param json JSONオブジェクトを表現する文字列を指定
     * @param mapNames キーの変換を指定
     * @return 実行時に指定されたクラスのオブジェクトを返す
     */
    @SuppressWarnings("unchecked")
    private static <T> T JSONObjectDeserialize_(
            Class<T> clazz,
            @Nullable Class<?>[] genericsTypes,
            String json,
            @Nullable Map<String, String> mapNames)
            throws org.json.JSONException
    {
        JSONObject jsonObject = new JSONObject(json);
        try {
            if (clazz.isAssignableFrom(Map.class)) {
                if (genericsTypes != null) {
                    Class<?> keyClazz = genericsTypes[0];
                    Class<?> valueClazz = genericsTypes[1];
                    Map<?, ?> map = createMap(keyClazz, valueClazz);
                    Iterator<String> iter = jsonObject.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Object value = jsonObject.get(key);
                        putMap(map, keyClazz, valueClazz, getInstance(keyClazz, key), getInstance(valueClazz, value));
                    }
                    return (T) map;
                } else {
                    return null;
                }
            } else {
                Field[] fields = clazz.getDeclaredFields();
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                T data = constructor.newInstance();
                int genericsIndex = 0;
                for (Field field : fields) {
                    if (!Modifier.isStatic(field.getModifiers())
                            && !field.getName().startsWith("$")) {
                        Class<?> fieldType = field.getType();
                        Type fieldGenericsType = field.getGenericType();
                        if (fieldGenericsType instanceof TypeVariable) {
                            if (genericsTypes != null && genericsTypes.length > genericsIndex) {
                                fieldType = genericsTypes[genericsIndex];
                                genericsIndex++;
                            } else {
                                throw new java.lang.ArrayIndexOutOfBoundsException("The contents of the \"genericsType\" array are too few or null.");
                            }
                        }
                        field.setAccessible(true);
                        String fieldName = field.getName();
                        if (mapNames != null) {
                            if (mapNames.containsKey(fieldName) && jsonObject.has(mapNames.get(fieldName))) {
                                fieldName = mapNames.get(fieldName);
                            }
                            if (mapNames.containsKey(fieldName)) {
                                String mapName = mapNames.get(fieldName);
                                if (Objects.requireNonNull(mapName).isEmpty()) {
                                    continue;
                                }
                            }
                        }
                        Object value = jsonObject.get(Objects.requireNonNull(fieldName));
                        if (value instanceof JSONObject) {
                            Class<?>[] types = null;
                            if (fieldGenericsType instanceof ParameterizedType) {
                                Type[] fieldClassTypes = ((ParameterizedType)fieldGenericsType).getActualTypeArguments();
                                types = new Class<?>[fieldClassTypes.length];
                                for (int i = 0; i < fieldClassTypes.length; i++) {
                                    types[i] = (Class<?>)fieldClassTypes[i];
                                }
                            }
                            field.set(data, JSONObjectDeserialize_(fieldType, types, value.toString(), mapNames));
                        } else if (value instanceof JSONArray) {
                            ArrayList<Object> array = new ArrayList<>();
                            JSONArray jsonArray = (JSONArray)value;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Object arrayValue = jsonArray.get(i);
                                if (arrayValue instanceof JSONObject) {
                                    array.add(arrayValue.toString());
                                } else if (arrayValue instanceof JSONArray) {
                                    array.add(arrayValue.toString());
                                } else {
                                    array.add(arrayValue);
                                }
                            }
                            field.set(data, array);
                        } else if (value == JSONObject.NULL) {
                            field.set(data, null);
                        } else {
                            field.set(data, getInstance(fieldType, value));
                        }
                    }
                }
                return data;
            }
        } catch (IllegalAccessException | java.lang.ArrayIndexOutOfBoundsException | InstantiationException | InvocationTargetException e) {
            throw (org.json.JSONException) new org.json.JSONException("JSONDeserialize: " + e).initCause(e);
        } catch (IllegalArgumentException e) {
            throw (org.json.JSONException) new org.json.JSONException("JSONDeserialize: " + e).initCause(e);
        } catch (NoSuchFieldException e) {
            throw (org.json.JSONException) new org.json.JSONException("JSONDeserialize: " + e).initCause(e);
        } catch (NoSuchMethodException e) {
            throw (org.json.JSONException) new org.json.JSONException("JSONDeserialize: " + e).initCause(e);
        }
    }
    
    /**
     * オブジェクトをJSONにシリアライズ
     * @param data JSONにシリアライズするオブジェクトを指定
     * @param mapNames キーの変換を指定
     * @return JSONのシリアライズされた文字列を返す
     */
    public static <T> String JSONSerialize(
            @Nullable T data,
            @Nullable Map<String, String> mapNames)
    {
        return JSONSerializeValue(data, mapNames).toString();
    }

    private static StringBuilder JSONSerializeNumber(byte value) {return (new StringBuilder()).append(value);}
    private static StringBuilder JSONSerializeNumber(short value) {return (new StringBuilder()).append(value);}
    private static StringBuilder JSONSerializeNumber(int value) {return (new StringBuilder()).append(value);}
    private static StringBuilder JSONSerializeNumber(long value) {return (new StringBuilder()).append(value);}

    private static StringBuilder JSONSerializeNumber(double value) {return (new StringBuilder()).append(value);}

    private static StringBuilder JSONSerializeNumber(char value) {return (new StringBuilder()).append(value);}

    /**
     * 列挙型をJSONにシリアライズ
     * getID()メソッドかID変数を持っている場合はそれらを使用してシリアライズする
     * @param value JSONにシリアライズする列挙型を指定
     * @return JSONにシリアライズされた文字列を返す
     */
    private static StringBuilder JSONSerializeNumber(Enum<?> value)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        StringBuilder output = new StringBuilder();
        Class<? extends Enum> clazz = value.getClass();
        if (Arrays.asList(clazz.getDeclaredMethods()).stream().filter(method -> method.getName().equals("getID")).findFirst().isPresent()) {
            Method method = clazz.getDeclaredMethod("getID");
            method.setAccessible(true);
            output.append((Integer) method.invoke(value));
        } else if (Arrays.asList(clazz.getDeclaredFields()).stream().filter(field -> field.getName() == "id").findFirst().isPresent()) {
            Optional<Field> field = Arrays.asList(clazz.getDeclaredFields()).stream().filter(field1 -> field1.getName() == "id").findFirst();
            field.get().setAccessible(true);
            Object fieldValue = field.get().get(value);
            if (fieldValue instanceof String) {
                output.append(JSONSerializeString((String)field.get().get(value)));
            } else if (fieldValue instanceof Number) {
                output.append(fieldValue);
            } else {
                output.append(JSONSerializeValue(fieldValue, null));
            }
        } else {
            output.append(value.ordinal());
        }
        return output;
    }
    
    private static StringBuilder JSONSerializeString(String data)
    {
        return (new StringBuilder()).append("\"").append(JSONEscapedString(data)).append("\"");
    }
    
    @SuppressWarnings("rawtypes")
    private static <T> StringBuilder JSONSerializeValue(
            @Nullable T value,
            @Nullable Map<String, String> mapNames)
    {
        StringBuilder output = new StringBuilder();

        try {
            if (value == null) {
                return output.append("null");
            } else if (value instanceof Map) {
                Map mapValue = (Map) value;
                boolean hasValue = false;
                output.append("{");
                for (Object temp : mapValue.entrySet()) {
                    Map.Entry<?, ?> element = (Map.Entry<?, ?>)temp;
                    String key = element.getKey().toString();
                    if (mapNames != null) {
                        if (mapNames.containsKey(key)) {
                            key = mapNames.get(key);
                        }
                        if (mapNames.containsKey(key)) {
                            String mapName = mapNames.get(key);
                            if (Objects.requireNonNull(mapName).isEmpty()) {
                                continue;
                            }
                        }
                    }
                    output.append(JSONSerializeString(key));
                    output.append(":");
                    output.append(JSONSerializeValue(element.getValue(), mapNames));
                    output.append(",");
                    hasValue = true;
                }
                if (hasValue) {
                    output.deleteCharAt(output.length() - 1);
                }
                return output.append("}");
            } else if (value.getClass().isArray() || value instanceof Array || value instanceof List) {
                List<Object> targetList = null;
                if (value instanceof List) {
                    targetList = (List<Object>)value;
                } else if (value instanceof Array) {
                    targetList = Collections.singletonList((Array)value);
                } else {
                    targetList = new ArrayList<>();
                    int length = Array.getLength(value);
                    for (int i = 0; i < length; i++) {
                        targetList.add(Array.get(value, i));
                    }
                }
                boolean hasValue = false;
                output.append("[");
                for (Object element : targetList) {
                    output.append(JSONSerializeValue(element, mapNames));
                    output.append(",");
                    hasValue = true;
                }
                if (hasValue) {
                    output.deleteCharAt(output.length() - 1);
                }
                return output.append("]");
            } else if (value instanceof Number) {
                return output.append(value);
            } else if (value instanceof Character) {
                return output.append(JSONSerializeString(value.toString()));
            } else if (value instanceof String) {
                output.append(JSONSerializeString((String)value));
                return output;
            } else if (value instanceof Boolean) {
                return output.append(value);
            } else if (value instanceof Enum) {
                return output.append(JSONSerializeNumber((Enum)value));
            } else if (value instanceof Date) {
                return output.append(((Date)value).getTime());
            } else {
                boolean hasValue = false;
                Field[] fields = value.getClass().getDeclaredFields();
                output.append("{");
                for (Field field : fields) {
                    if (!Modifier.isStatic(field.getModifiers())
                            && !field.getName().startsWith("$")) {
                        field.setAccessible(true);
                        String fieldName = field.getName();
                        if (mapNames != null) {
                            if (mapNames.containsKey(fieldName)) {
                                fieldName = mapNames.get(fieldName);
                            }
                            if (mapNames.containsKey(fieldName)) {
                                String mapName = mapNames.get(fieldName);
                                if (Objects.requireNonNull(mapName).isEmpty()) {
                                    continue;
                                }
                            }
                        }
                        Object fieldValue = field.get(value);
                        output.append(JSONSerializeString(fieldName));
                        output.append(":");
                        output.append(JSONSerializeValue(fieldValue, mapNames));
                        output.append(",");
                        hasValue = true;
                    }
                }
                if (hasValue) {
                    output.deleteCharAt(output.length() - 1);
                }
                return output.append("}");
            }
        } catch (IllegalAccessException | java.lang.ArrayIndexOutOfBoundsException | InvocationTargetException e) {
            String.valueOf(e.getMessage());
            return null;
        } catch (IllegalArgumentException e) {
            String.valueOf(e.getMessage());
            return null;
        } catch (NoSuchMethodException e) {
            String.valueOf(e.getMessage());
            return null;
        }
    }

    @SuppressWarnings({"rawtypes"})
    private static <T> Object getInstance(Class<T> clazz, Object value) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        if (clazz.isEnum()) {
            Class<T> enumClazz = clazz;
            Number id = getInteger(clazz, value);
            if (id == null) { return null; }
            if (Arrays.asList(enumClazz.getDeclaredMethods()).stream().filter(method -> method.getName() == "valueFromID").findFirst().isPresent()) {
                Method method = enumClazz.getDeclaredMethod("valueFromID", int.class);
                method.setAccessible(true);
                return (Enum<?>) method.invoke(null, id);
            } else {
                Field field = enumClazz.getDeclaredField("id");
                field.setAccessible(true);
                if (enumClazz.getEnumConstants() == null) { return null; }
                for (T object : enumClazz.getEnumConstants()) {
                    int enumID = field.getInt(object);
                    if (id.longValue() == enumID) {
                        return (Enum<?>) object;
                    }
                }
                String.format("Enum %s ID Not Match:%d", enumClazz.getName(), id.longValue());
                @SuppressWarnings("unchecked")
                T [] list = enumClazz.getEnumConstants();
                return list[list.length - 1];
            }
        } else if (clazz == Date.class) {
            if (value instanceof Number) {
                return new Date(((Number)value).longValue());
            } else {
                return new Date(0);
            }
        } else if (clazz == int.class || clazz == Integer.class) {
            Integer id = getInteger(clazz, value);
            if (id == null) {
                return 0;
            }
            return id;
        } else if (clazz == long.class || clazz == Long.class) {
            if (value instanceof Number) {
                return ((Number)value).longValue();
            } else {
                return 0;
            }
        } else {
            return value;
        }
    }

    @Nullable
    private static <T> Integer getInteger(Class<T> clazz, Object value) {
        if (value instanceof Integer) {
            return (Integer)value;
        } else if (value instanceof Long) {
            return ((Long)value).intValue();
        } else if (value instanceof Number) {
            return ((Number)value).intValue();
        } else if (value instanceof String) {
            try {
                return Integer.parseInt((String)value);
            } catch (NumberFormatException e) {
                String.valueOf(e.getMessage());
                return null;
            }
        } else {
            String.format("Logic Error : Tried to convert %s to %s", value.toString(), clazz.getName());
            return null;
        }
    }

    private static boolean isJSONArray(String str) {
        try {
            new JSONArray(str);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    private static boolean isJSONObject(String str) {
        try {
            new JSONObject(str);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Nullable
    public static String SafeNewStringUTF(byte[] bytes) {
        try {
            String value = new String(bytes);
            int length = value.length();
            if (length > 0 && value.charAt(length-1) == '\u0000') {
                return value.substring(0, length-1);
            } else {
                return value;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<?, ?> createMap(Class<?> clazzKey, Class<?> clazzValue) {
        return new HashMap<>();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static<K, V> void putMap(Map<?, ?> dictionary, Class<K> keyClazz, Class<V> valueClazz, Object key, Object value) {
        if (keyClazz.isInstance(key) && valueClazz.isInstance(value)) {
            ((Map)dictionary).put(keyClazz.cast(key), valueClazz.cast(value));
        } else {
            String.format("Logic Error : Failed to put map (%s , %s) ", keyClazz.getName(), valueClazz.getName());
        }
    }

}
