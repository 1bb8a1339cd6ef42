/*
 * Static helpers for converting enum lists to JSON, looking up enum constants by string, removing
 * a constant from an array, filtering collections, comparing with nulls, converting CapsBase to
 * JSON and copying objects through Java serialization. The methods are independent of each other
 * and share no state, so they can be called in any order. The nested ItemPredicate is the callback
 * that filter applies to each element. Typed is a contract for callers that expose a type value.
 */
package collectionutil;

import com.obvovan.mfc.phoenix.capabilities.CapsBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnumLookup {

	public interface ItemPredicate<T> {
		boolean test(T item);
	}

	public interface Typed<T> {
		T getType();
	}

	/**
	 * A null or empty list gives null, not an empty array, so callers must null-check; otherwise
	 * the array holds each constant's name() in list order.
	 */
	public static <E extends Enum<E>> JSONArray toJsonNames(List<E> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}

		JSONArray jsonArray = new JSONArray();
		for (E e : list) {
			jsonArray.put(e.name());
		}
		return jsonArray;
	}

	/**
	 * Matches on toString(), not name(), so a constant that overrides toString is found by that
	 * text; the match is case-sensitive, the first hit wins, and a null name yields defaultValue.
	 */
	public static <E extends Enum<E>> E valueOfOrDefault(E[] values, String name, E defaultValue) {
		if (name != null) {
			for (E e : values) {
				String s = e.toString();
				if (s != null && s.equals(name))
					return e;
			}
		}
		return defaultValue;
	}

	/**
	 * Two passes: the first counts survivors to size the array, the second copies them; identity
	 * comparison is enough for enum constants. The array type comes from values' runtime class,
	 * e.g. {A, B, A} without A gives the one-element array {B}.
	 */
	@SuppressWarnings("unchecked")
	public static <E extends Enum<E>> E[] removeValue(E[] values, E valueToRemove) {
		int len = 0;
		for (E e : values) {
			if (e != valueToRemove) {
				len++;
			}
		}
		E[] result = (E[])Array.newInstance(values.getClass().getComponentType(), len);
		int i = 0;
		for (E e : values) {
			if (e != valueToRemove) {
				result[i++] = e;
			}
		}
		return result;
	}

	/**
	 * The result is a new list in the collection's iteration order; the source collection is left
	 * unchanged.
	 */
	public static <T> List<T> filter(Collection<T> collection, ItemPredicate<T> predicate) {
		List<T> results = new LinkedList<T>();
		for (T i : collection) {
			if (predicate.test(i)) {
				results.add(i);
			}
		}
		return results;
	}

	public static Object nullIfEqual(int key1, int key2) {
		if (key1 != key2) {
			return key1;
		} else {
			return null;
		}
	}

	public static <T> boolean equalsNullSafe(T t1, T t2) {
		if (t1 == null) {
			return t2 == null;
		} else {
			return t1.equals(t2);
		}
	}

	public static JSONObject toJson(CapsBase caps) throws JSONException {
		if (caps != null) {
			return caps.toJSONObject();
		} else {
			return null;
		}
	}

	/**
	 * Round-trips through an in-memory byte stream, so oldObject and everything it references must
	 * be Serializable; an IOException such as NotSerializableException is printed and null is
	 * returned, while ClassNotFoundException propagates.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deepCopy(T oldObject) throws ClassNotFoundException {
		try {
			/* Write object. */
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(oldObject);

			/* Read object. */
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);

			T clonedObject = (T)ois.readObject();
			return clonedObject;
		} catch (IOException ignored) {
			ignored.printStackTrace();
		}
		return null;
	}

	/**
	 * Case-insensitive counterpart of valueOfOrDefault, with the default placed before the name.
	 */
	public static Enum<?> valueOfIgnoreCase(Enum<?>[] values, Enum<?> defaultValue, String name) {
		if (name != null) {
			for (Enum<?> e : values) {
				if (e.toString().equalsIgnoreCase(name)) {
					return e;
				}
			}
		}

		return defaultValue;
	}
}
