/*
 * Parses an XML file of groups and variables into Group and Variable objects and keeps the parsed
 * dom4j Document in a field. That document is the shared state for every later call. Value updates
 * and inserts change it in memory, then rewrite the whole file through writeFile to the path that
 * load resolved. So loadFile must have run before any save or insert. The XPath lookups start at
 * an element named root, so they only match documents whose root element has that name.
 */
package com.dornemex.infrastructure.arguments.support;

import com.dornemex.infrastructure.arguments.ArgumentsException;
import com.dornemex.infrastructure.arguments.Group;
import com.dornemex.infrastructure.arguments.Variable;
import com.dornemex.infrastructure.arguments.VariableType;
import com.dornemex.infrastructure.core.DomParser;
import com.dornemex.infrastructure.core.domx.Dom4jParser;
import com.dornemex.infrastructure.utils.StringUtils;
import com.dornemex.infrastructure.utils.WorkingTimeTester;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 描  述：基于xml配置文件的可变参数实现类
 */
public class XmlArgumentsManager extends FileArgumentsManager {

	/**
	 * Converts the input stream into a dom4j Document; only loadFile uses it.
	 */
	private final DomParser<Document> domParser = new Dom4jParser();

	/** 配置文档 */
	private Document document;
	/** 格式化输出 */
	private final OutputFormat format = OutputFormat.createPrettyPrint();

	/**
	 * Element and attribute names are compared case-insensitively when reading, but inserts and
	 * XPath lookups use them exactly as written here.
	 */
	private static final String GROUP_NAME = "group";
	private static final String GROUP_ID_ATTR = "id";
	private static final String GROUP_NAME_ATTR = "name";
	private static final String GROUP_ORDER_ATTR = "order";

	private static final String VAR_NAME = "variable";
	private static final String VAR_ID_ATTR = "id";
	private static final String VAR_NAME_ATTR = "name";
	private static final String VAR_TYPE_ATTR = "type";
	private static final String VAR_VALUE_ATTR = "value";
	private static final String VAR_DEFAULT_ATTR = "default";

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<Group> loadFile(InputStream inputStream) throws Exception {
		document = domParser.getDocumentFromStream(inputStream);
		Element rootElement = document.getRootElement();
		// With no root element, null is returned rather than an empty list.
		if (rootElement == null) return null;

		List<Group> groupList = new ArrayList<Group>(8);
		// Every direct child of the root must be a group element; any other child makes loadGroup
		// throw, which aborts the whole load.
		Iterator<Element> groupIterator = rootElement.elementIterator();
		while (groupIterator.hasNext()) {
			groupList.add(loadGroup(groupIterator.next()));
		}

		return groupList;
	}

	private Group loadGroup(Element groupElement) {
		String name = groupElement.getName().toLowerCase();
		if (!name.equalsIgnoreCase(GROUP_NAME)) throw new IllegalArgumentException("unsupported group name: " + name);

		DefaultGroup _group = new DefaultGroup();
		Attribute attr = null;

		// Only id, name and order are read from a group; any other group attribute is ignored,
		// unlike variable attributes. A non-numeric order throws NumberFormatException.
		Iterator<Attribute> attributes = groupElement.attributeIterator();
		while (attributes.hasNext()) {
			attr = attributes.next();
			if (attr.getName().equalsIgnoreCase(GROUP_ID_ATTR)) {
				_group.setId(attr.getValue().trim());
			} else if (attr.getName().equalsIgnoreCase(GROUP_NAME_ATTR)) {
				_group.setName(attr.getValue().trim());
			} else if (attr.getName().equalsIgnoreCase(GROUP_ORDER_ATTR)) {
				_group.setOrder(Integer.parseInt(attr.getValue().trim()));
			}
		}
		// The group element's children become its variables; a group with no children gets an
		// empty list, and the log loop below prints nothing.
		List<Variable> list = loadVariables(groupElement);
		_group.setChildren(list);

		logger.info("--------------------- 【开始】加载参数分组：" + name);
		for (Variable v : list) {
			logger.info(v.toString());
		}
		return _group;
	}

	private List<Variable> loadVariables(Element groupElement) {
		if (groupElement.elements() != null) {
			Element varElement = null;

			List<Variable> varList = new ArrayList<Variable>(groupElement.elements().size());
			Iterator<Element> varIterator = groupElement.elementIterator();
			while (varIterator.hasNext()) {
				varElement = varIterator.next();
				// Any child that is not a variable element aborts loading.
				if (!varElement.getName().equalsIgnoreCase(VAR_NAME)) { throw new IllegalArgumentException(
						"unsupported variable name: " + varElement.getName()); }

				Attribute attr = null;
				DefaultVariable variable = new DefaultVariable();

				Iterator<Attribute> attributes = varElement.attributeIterator();
				while (attributes.hasNext()) {
					attr = attributes.next();
					// The name attribute fills the description, not the id. An attribute outside
					// the five known ones throws, so one unknown attribute rejects the file.
					if (attr.getName().equalsIgnoreCase(VAR_ID_ATTR)) {
						variable.setId(attr.getValue().trim());
					} else if (attr.getName().equalsIgnoreCase(VAR_NAME_ATTR)) {
						variable.setDescription(attr.getValue().trim());
					} else if (attr.getName().equalsIgnoreCase(VAR_TYPE_ATTR)) {
						// The type text is resolved through VariableType.getType, and the value
						// and default stay as trimmed strings.
						variable.setType(VariableType.getType(attr.getValue().trim()));
					} else if (attr.getName().equalsIgnoreCase(VAR_VALUE_ATTR)) {
						variable.setValue(attr.getValue().trim());
					} else if (attr.getName().equalsIgnoreCase(VAR_DEFAULT_ATTR)) {
						variable.setDefaultValue(attr.getValue().trim());
					} else {
						throw new IllegalArgumentException("unsupported variable attribute: " + attr.getName());
					}
				}
				varList.add(variable);
			}
			return varList;
		} else
			return null;
	}

	/** {@inheritDoc} */
	@Override
	protected void saveVariable(String groupId, String variableId, Object value) throws Exception {
		// A single change writes the whole document back to disk at once.
		updateDocument(groupId, variableId, value);
		writeFile();
	}

	/** {@inheritDoc} */
	@Override
	protected void saveVariables(List<Object[]> changedList) throws Exception {
		// Each array is read as {groupId, variableId, value}. All changes go into the document
		// first and the file is written once. If a later entry is not found, the earlier changes
		// stay in memory but are not saved.
		for (Object[] args : changedList) {
			updateDocument(args[0].toString(), args[1].toString(), args[2]);
		}
		writeFile();
	}

	/** {@inheritDoc} */
	@Override
	protected void insertVariables(List<Object[]> insertList) throws Exception {
		Element root = null;
		Group group = null;
		Variable variable = null;

		// Each entry is {Group, Variable}. A missing group element is created under the root with
		// its id, name and order. The new variable is appended to the group, and an id that
		// already exists is skipped with a warning.
		for (Object[] objects : insertList) {
			group = (Group) objects[0];
			variable = (Variable) objects[1];

			Object groupNode = document.selectSingleNode(getGroupNodeString(group.getId()));
			if (groupNode == null) {
				logger.debug("group不存在，需要创建: " + group);

				root = document.getRootElement();
				Element groupElement = root.addElement(GROUP_NAME);
				groupElement.addAttribute(GROUP_ID_ATTR, group.getId());
				groupElement.addAttribute(GROUP_NAME_ATTR, group.getName());
				groupElement.addAttribute(GROUP_ORDER_ATTR, String.valueOf(group.getOrder()));

				groupNode = groupElement;
			}

			Node varNode = document.selectSingleNode(getVariableNodeString(group.getId(), variable.getId()));
			if (varNode != null) {
				logger.warn("variable is exist, it can't be added: " + variable);
				continue;
			}

			Element varElement = ((Element) groupNode).addElement(VAR_NAME);
			varElement.addAttribute(VAR_ID_ATTR, variable.getId());
			varElement.addAttribute(VAR_NAME_ATTR, variable.getDescription());
			varElement.addAttribute(VAR_TYPE_ATTR, variable.getType().getTypeName());

			// A value attribute is written only for String, Boolean, Integer, Float and Long. Any
			// other type gets no value attribute.
			if (variable.getType() == VariableType.String) {
				varElement.addAttribute(VAR_VALUE_ATTR, variable.getStringValue());
			} else if (variable.getType() == VariableType.Boolean) {
				varElement.addAttribute(VAR_VALUE_ATTR, String.valueOf(variable.getBooleanValue()));
			} else if (variable.getType() == VariableType.Integer) {
				varElement.addAttribute(VAR_VALUE_ATTR, String.valueOf(variable.getIntegerValue()));
			} else if (variable.getType() == VariableType.Float) {
				varElement.addAttribute(VAR_VALUE_ATTR, String.valueOf(variable.getFloatValue()));
			} else if (variable.getType() == VariableType.Long) {
				varElement.addAttribute(VAR_VALUE_ATTR, String.valueOf(variable.getLongValue()));
			}
			// The default value is converted with toString, so a variable with a null default
			// throws here.
			varElement.addAttribute(VAR_DEFAULT_ATTR, variable.getDefaultValue().toString());
		}
		// The file is written once after all inserts.
		writeFile();
	}

	private String getGroupNodeString(String groupId) {
		// For groupId "1" this builds root/group[@id='1'].
		StringBuilder path = new StringBuilder("root/");
		path.append(GROUP_NAME);
		path.append("[@");
		path.append(GROUP_ID_ATTR);
		path.append("=\'");
		path.append(groupId);
		path.append("\']");
		return path.toString();
	}

	private String getVariableNodeString(String groupId, String variableId) {
		// For groupId "1" and variableId "11" this builds root/group[@id='1']/variable[@id='11'].
		StringBuilder path = new StringBuilder("root/");
		path.append(GROUP_NAME);
		path.append("[@");
		path.append(GROUP_ID_ATTR);
		path.append("=\'");
		path.append(groupId);
		path.append("\']");
		path.append("/");
		path.append(VAR_NAME);
		path.append("[@");
		path.append(VAR_ID_ATTR);
		path.append("=\'");
		path.append(variableId);
		path.append("\']");
		return path.toString();
	}

	private void updateDocument(String groupId, String variableId, Object value) {
		assert (StringUtils.isNotEmpty(groupId));
		assert (StringUtils.isNotEmpty(variableId));
		assert (value != null);

		// The lookup is scoped to the group, so equal variable ids in different groups stay
		// distinct.
		Node node = document.selectSingleNode(getVariableNodeString(groupId, variableId));
		if (node == null) throw new RuntimeException("Node not found: " + groupId + " --> " + variableId);
		logger.debug("node = " + node.asXML());

		Element element = (Element) node;
		// addAttribute on an existing attribute replaces its value, so this overwrites the stored
		// value with value.toString(). Example: 88 becomes "88".
		element.addAttribute(VAR_VALUE_ATTR, value.toString());
	}

	/**
	 * 写文件
	 */
	private void writeFile() {
		XMLWriter output = null;
		format.setEncoding("UTF-8");

		try {
			// Overwrites the file that load resolved, including the absolute path of a classpath
			// file; a failure to close, which flushes the buffered text, fails the write too.
			output = new XMLWriter(new FileOutputStream(getFilePath()), format);
			output.write(document);
		} catch (IOException e) {
			// The stack trace is printed, then the error is rethrown wrapped in ArgumentsException
			// with the original as its cause.
			e.printStackTrace();
			throw new ArgumentsException("写入文件出现错误: " + e.getMessage(), e);
		} finally {
			try {
				if (output != null) output.close();
			} catch (IOException e) {
				throw new ArgumentsException("写入文件出现错误: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns the resolved file path. This is null before load when only a classpath name was set,
	 * and stays null for a classpath resource that is not a plain file.
	 */
	@Override
	public String toString() {
		return getFilePath();
	}

	/**
	 * 测试主方法
	 */
	public static void main(String[] args) throws Exception {
		// Demonstrates loading variable.xml from the classpath, reading variables, batch-updating
		// two of them and inserting a new group with one variable.
		XmlArgumentsManager argumentManager = new XmlArgumentsManager();
		argumentManager.setClasspathFileName("variable.xml");
		argumentManager.setSource("test");
		argumentManager.afterPropertiesSet();

		System.out.println(argumentManager.getVariableList("SYSTEM.SUPERPASS"));
		System.out.println("+++ 分组信息: " + argumentManager.getGroupList());

		WorkingTimeTester tester = new WorkingTimeTester("var");
		Variable var = argumentManager.getVariable("11");
		System.out.println("--分页数：" + var.getIntegerValue());
		tester.stop();

		// Each array holds a group id, a variable id and a new value, the same layout
		// saveVariables reads.
		Object[] args1 = new Object[] { "1", "11", 88 };
		Object[] args2 = new Object[] { "2", "21", "修改过企业名称" };
		List<Object[]> argList = new ArrayList<Object[]>();
		argList.add(args1);
		argList.add(args2);

		argumentManager.persist(argList);

		Variable v2 = argumentManager.getVariable("21");
		System.out.println("修改后缓存: " + v2.getStringValue());

		DefaultGroup group2 = new DefaultGroup();
		group2.setId("testGroup2");
		group2.setName("系统提醒");
		group2.setOrder(8);

		DefaultVariable v = new DefaultVariable();
		v.setId("smtp.mail.address");
		v.setDescription("邮件发送地址");
		v.setType(VariableType.String);
		v.setValue("smtp.163.com");
		v.setDefaultValue("smtp.mymail.net");

		List<Object[]> insertList = new ArrayList<Object[]>();
		// Each entry pairs a Group with a Variable, the layout insertVariables casts to.
		insertList.add(new Object[] { group2, v });
		argumentManager.insert(insertList);
	}
}
