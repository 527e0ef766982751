/*
 * A mutable Variable filled through setters.
 */
package com.dornemex.infrastructure.arguments.support;

import com.dornemex.infrastructure.arguments.Variable;
import com.dornemex.infrastructure.arguments.VariableType;

/**
 * The value is the text read from the file, or the object handed to persist; the typed getters
 * convert its text.
 */
public class DefaultVariable implements Variable {

	private String id;
	private String description;
	private VariableType type;
	private Object value;
	private Object defaultValue;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public VariableType getType() {
		return type;
	}

	public void setType(VariableType type) {
		this.type = type;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String getStringValue() {
		// Every typed getter parses this text, so the value may be a String or any object whose
		// toString gives the right text.
		return value == null ? null : value.toString();
	}

	@Override
	public boolean getBooleanValue() {
		// Boolean.parseBoolean accepts only "true" in any case; a null value or any other text
		// gives false without throwing.
		return Boolean.parseBoolean(getStringValue());
	}

	@Override
	public int getIntegerValue() {
		// A null value or non-numeric text makes parseInt throw NumberFormatException; "15" gives
		// 15. The float and long getters parse in the same way.
		return Integer.parseInt(getStringValue());
	}

	@Override
	public float getFloatValue() {
		return Float.parseFloat(getStringValue());
	}

	@Override
	public long getLongValue() {
		return Long.parseLong(getStringValue());
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public String toString() {
		return "[id=" + id + ", description=" + description + ", type=" + type + ", value=" + value + "]";
	}
}
