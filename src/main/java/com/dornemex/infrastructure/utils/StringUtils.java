package com.dornemex.infrastructure.utils;

import java.util.List;

public abstract class StringUtils {

	/**
	 * null and "" are empty; blank text is not.
	 */
	public static final boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static final boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/**
	 * true for null or a list with no elements.
	 */
	public static final boolean isEmptyList(List<?> list) {
		return list == null || list.isEmpty();
	}
}
