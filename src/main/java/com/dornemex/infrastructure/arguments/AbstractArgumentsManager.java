/*
 * Holds runtime settings in memory as a list of groups, each owning its variables, loaded once
 * from a source that a subclass reads. setSource and then afterPropertiesSet must run before any
 * lookup or write, because groupList stays null until load returns. Lookups scan the groups and
 * then each group's children in list order, comparing ids with equals, so the first match wins.
 * Each write calls the subclass's save or insert hook first and changes memory only after that
 * hook returns, so a hook that throws leaves the loaded values as they were.
 */
package com.dornemex.infrastructure.arguments;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描  述：可变参数管理，加载后的分组和参数保存在内存中，修改时先持久化再更新内存。
 */
public abstract class AbstractArgumentsManager {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private Object source;

	private List<Group> groupList;

	public void setSource(Object source) {
		this.source = source;
	}

	/**
	 * 加载所有分组和参数
	 */
	public void afterPropertiesSet() throws Exception {
		groupList = load(source);
	}

	public List<Group> getGroupList() {
		return groupList;
	}

	/**
	 * @return 分组下的参数，分组不存在时返回null
	 */
	public List<Variable> getVariableList(String groupId) {
		Group group = getGroup(groupId);
		return group == null ? null : group.getChildren();
	}

	/**
	 * @return 任意分组中该id的参数，不存在时返回null
	 */
	public Variable getVariable(String variableId) {
		for (Group group : groupList) {
			Variable variable = findVariable(group, variableId);
			if (variable != null) return variable;
		}
		return null;
	}

	/**
	 * 持久化一个参数值并更新内存
	 */
	public void persist(String groupId, String variableId, Object value) throws Exception {
		saveVariable(groupId, variableId, value);
		// The object passed in is stored as it is, not read back from the source: persisting the
		// Integer 88 keeps 88, and getStringValue then gives "88".
		findVariable(getGroup(groupId), variableId).setValue(value);
	}

	/**
	 * 持久化多个参数值并更新内存
	 * @param changedList 每项为 {groupId, variableId, value}
	 */
	public void persist(List<Object[]> changedList) throws Exception {
		saveVariables(changedList);
		for (Object[] args : changedList) {
			// Entries are read by position (0 group id, 1 variable id, 2 value), and both ids go
			// through toString, so any id object matches by its text.
			findVariable(getGroup(args[0].toString()), args[1].toString()).setValue(args[2]);
		}
	}

	/**
	 * 插入新参数，分组不存在时一并创建；已存在的参数不会被覆盖
	 * @param insertList 每项为 {Group, Variable}
	 */
	public void insert(List<Object[]> insertList) throws Exception {
		insertVariables(insertList);
		for (Object[] objects : insertList) {
			// The group is found by the id of the inserted Group, so an already loaded group keeps
			// its own object and name and the passed Group is dropped; only an unknown group is
			// appended, at the end of the list.
			Group group = getGroup(((Group) objects[0]).getId());
			if (group == null) {
				group = (Group) objects[0];
				groupList.add(group);
			}
			Variable variable = (Variable) objects[1];
			// A variable id already in the group is skipped, so inserting variable 11 with value
			// 99 into group 1 keeps the loaded value.
			if (findVariable(group, variable.getId()) == null) group.getChildren().add(variable);
		}
	}

	private Group getGroup(String groupId) {
		for (Group group : groupList) {
			if (group.getId().equals(groupId)) return group;
		}
		return null;
	}

	private Variable findVariable(Group group, String variableId) {
		for (Variable variable : group.getChildren()) {
			if (variable.getId().equals(variableId)) return variable;
		}
		return null;
	}

	/**
	 * 从数据源加载分组信息集
	 */
	protected abstract List<Group> load(Object source) throws Exception;

	protected abstract void saveVariable(String groupId, String variableId, Object value) throws Exception;

	protected abstract void saveVariables(List<Object[]> changedList) throws Exception;

	protected abstract void insertVariables(List<Object[]> insertList) throws Exception;
}
