package com.fenvidor.focus.server.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class AppUtils {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNullOrEmpty(Collection<?> values) {
		return values == null || values.isEmpty();
	}

	public static boolean isNotNullOrEmpty(Collection<?> values) {
		return !isNullOrEmpty(values);
	}

	public static <T> T getLastElement(LinkedHashSet<T> values) {
		T last = null;
		for (T value : values) {
			last = value;
		}
		return last;
	}

	/**
	 * Adds the value to the bucket whose key holds the same labels, since callers build a new key
	 * array for every value. A key seen for the first time gets a new bucket.
	 */
	public static <T> void addValueTotMap(LinkedHashMap<String[], List<T>> map, String[] keys, T value) {
		for (String[] key : map.keySet()) {
			if (Arrays.equals(key, keys)) {
				map.get(key).add(value);
				return;
			}
		}
		List<T> values = new ArrayList<>();
		values.add(value);
		map.put(keys, values);
	}

}
