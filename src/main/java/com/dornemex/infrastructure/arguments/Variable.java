package com.dornemex.infrastructure.arguments;

/**
 * 可变参数，类型化的取值方法转换当前值
 */
public interface Variable {

	String getId();

	String getDescription();

	VariableType getType();

	String getStringValue();

	boolean getBooleanValue();

	int getIntegerValue();

	float getFloatValue();

	long getLongValue();

	Object getDefaultValue();

	/**
	 * Replaces the current value; the manager calls it after a persist.
	 */
	void setValue(Object value);
}
