/*
 * A mutable Group filled through setters, with one field per getter and toString listing every
 * field.
 */
package com.dornemex.infrastructure.arguments.support;

import com.dornemex.infrastructure.arguments.Group;
import com.dornemex.infrastructure.arguments.Variable;

import java.util.ArrayList;
import java.util.List;

public class DefaultGroup implements Group {

	private String id;
	private String name;
	private int order;
	/**
	 * Starts as an empty ArrayList, so the manager's insert can add variables to a new group
	 * without any setup; setChildren replaces the list itself, so later additions go into the list
	 * handed in.
	 */
	private List<Variable> children = new ArrayList<Variable>();

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public List<Variable> getChildren() {
		return children;
	}

	public void setChildren(List<Variable> children) {
		this.children = children;
	}

	@Override
	public String toString() {
		return "[id=" + id + ", name=" + name + ", order=" + order + ", children=" + children + "]";
	}
}
