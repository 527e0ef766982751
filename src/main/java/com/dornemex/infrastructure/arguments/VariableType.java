/*
 * The value types a setting can have, each paired with its type attribute text.
 */
package com.dornemex.infrastructure.arguments;

/**
 * 参数类型，typeName为xml中type属性的文本
 */
public enum VariableType {

	String("string"), Boolean("boolean"), Integer("integer"), Float("float"), Long("long");

	private final String typeName;

	private VariableType(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Reads the text of a type attribute back, in any case.
	 */
	public static VariableType getType(String typeName) {
		for (VariableType type : values()) {
			// Case is ignored, so "INTEGER" gives Integer; text matching none of the five names
			// throws IllegalArgumentException instead of returning null.
			if (type.typeName.equalsIgnoreCase(typeName)) return type;
		}
		throw new IllegalArgumentException("unsupported variable type: " + typeName);
	}
}
