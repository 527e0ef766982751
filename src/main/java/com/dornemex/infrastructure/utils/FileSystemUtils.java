package com.dornemex.infrastructure.utils;

public abstract class FileSystemUtils {

	private static final String FILE_SCHEMA = "file:";

	/**
	 * Drops a leading "file:" URL scheme: "file:/app/WEB-INF/classes/" gives
	 * "/app/WEB-INF/classes/"; a plain path comes back as it is.
	 */
	public static final String trimFileSchema(String path) {
		return path.startsWith(FILE_SCHEMA) ? path.substring(FILE_SCHEMA.length()) : path;
	}
}
