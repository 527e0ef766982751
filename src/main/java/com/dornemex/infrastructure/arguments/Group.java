/*
 * A settings group: id, display name, sort order and its variables.
 */
package com.dornemex.infrastructure.arguments;

import java.util.List;

/**
 * 参数分组，包含一组可变参数
 */
public interface Group {

	String getId();

	String getName();

	int getOrder();

	/**
	 * @return 分组下的参数，新插入的参数会加入此列表
	 */
	List<Variable> getChildren();
}
