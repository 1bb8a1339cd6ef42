// Stand-in for the AndroidAutowire view-injection library (com.cardinalsolutions.android.arch.autowire),
// which no registry serves. It does the library's work by reflection: the layout of @AndroidLayout, the
// views of @AndroidView fields and the saved state of @SaveInstance fields, over the object's class and
// its superclasses up to and including the given base class.
package com.cardinalsolutions.android.arch.autowire;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class AndroidAutowire {

    private AndroidAutowire() {
    }

    /** Sets each @AndroidView field of the activity to the view of its id in the activity's content. */
    public static void autowire(Activity activity, Class<?> baseClass) {
        for (Class<?> c : hierarchy(activity, baseClass)) {
            for (Field field : c.getDeclaredFields()) {
                AndroidView annotation = field.getAnnotation(AndroidView.class);
                if (annotation != null) {
                    int id = viewId(annotation, field, activity);
                    setField(field, activity, activity.findViewById(id), id);
                }
            }
        }
    }

    /** Sets each @AndroidView field of the fragment to the view of its id under the fragment's view. */
    public static void autowireFragment(Object fragment, Class<?> baseClass, View contentView, Context context) {
        for (Class<?> c : hierarchy(fragment, baseClass)) {
            for (Field field : c.getDeclaredFields()) {
                AndroidView annotation = field.getAnnotation(AndroidView.class);
                if (annotation != null) {
                    int id = viewId(annotation, field, context);
                    setField(field, fragment, contentView.findViewById(id), id);
                }
            }
        }
    }

    /** The layout of the nearest @AndroidLayout from the object's class up to the base class, else 0. */
    public static int getLayoutResourceByAnnotation(Object target, Context context, Class<?> baseClass) {
        for (Class<?> c : hierarchy(target, baseClass)) {
            AndroidLayout layout = c.getAnnotation(AndroidLayout.class);
            if (layout != null) {
                return layout.value();
            }
        }
        return 0;
    }

    /** Puts the value of each @SaveInstance field into the bundle. */
    public static void saveFieldsToBundle(Bundle bundle, Object target, Class<?> baseClass) {
        if (bundle == null) {
            return;
        }
        for (Class<?> c : hierarchy(target, baseClass)) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(SaveInstance.class)) {
                    putValue(bundle, key(field), getField(field, target));
                }
            }
        }
    }

    /** Sets each @SaveInstance field to its value in the bundle; fields the bundle lacks stay as they are. */
    public static void loadFieldsFromBundle(Bundle bundle, Object target, Class<?> baseClass) {
        if (bundle == null) {
            return;
        }
        bundle.setClassLoader(target.getClass().getClassLoader());
        for (Class<?> c : hierarchy(target, baseClass)) {
            for (Field field : c.getDeclaredFields()) {
                String key = key(field);
                if (field.isAnnotationPresent(SaveInstance.class) && bundle.containsKey(key)) {
                    Object value = bundle.get(key);
                    if (value == null && field.getType().isPrimitive()) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        field.set(target, value);
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        throw new AndroidAutowireException("Cannot restore field " + key, e);
                    }
                }
            }
        }
    }

    /** The object's class and its superclasses, up to and including the base class. */
    private static List<Class<?>> hierarchy(Object target, Class<?> baseClass) {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(c);
            if (c == baseClass) {
                break;
            }
        }
        return classes;
    }

    private static int viewId(AndroidView annotation, Field field, Context context) {
        if (annotation.value() != 0) {
            return annotation.value();
        }
        int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
        if (id == 0) {
            throw new AndroidAutowireException("No id named " + field.getName() + " for field "
                    + field.getDeclaringClass().getName() + "." + field.getName());
        }
        return id;
    }

    private static void setField(Field field, Object target, View view, int id) {
        if (view == null) {
            throw new AndroidAutowireException("No view with id 0x" + Integer.toHexString(id) + " for field "
                    + field.getDeclaringClass().getName() + "." + field.getName());
        }
        try {
            field.setAccessible(true);
            field.set(target, view);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new AndroidAutowireException("Cannot set view to field " + field.getName(), e);
        }
    }

    private static Object getField(Field field, Object target) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new AndroidAutowireException("Cannot read field " + field.getName(), e);
        }
    }

    private static String key(Field field) {
        return field.getDeclaringClass().getName() + "." + field.getName();
    }

    private static void putValue(Bundle bundle, String key, Object value) {
        if (value == null) {
            bundle.putString(key, null);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof List && allParcelable((List<?>) value)) {
            ArrayList<Parcelable> list = new ArrayList<>();
            for (Object o : (List<?>) value) {
                list.add((Parcelable) o);
            }
            bundle.putParcelableArrayList(key, list);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else if (value instanceof CharSequence) {
            bundle.putCharSequence(key, (CharSequence) value);
        } else {
            throw new AndroidAutowireException("Cannot save field " + key + " of type " + value.getClass().getName());
        }
    }

    private static boolean allParcelable(List<?> list) {
        if (list.isEmpty()) {
            return false;
        }
        for (Object o : list) {
            if (!(o instanceof Parcelable)) {
                return false;
            }
        }
        return true;
    }
}
