/*
 * Tests XmlArgumentsManager against the shipped variable.xml, which holds two groups: group 1
 * contains variable 11, an integer set to 15, and group 2 holds string variables such as 21. Each
 * test works on a copy in a temporary folder and reloads that file with a new manager to check
 * that writes reached the disk as well as memory. It also covers loading from the class path, from
 * inside a jar, inserts that keep existing values, and refusal of unknown attributes or a missing
 * file name.
 */
package com.dornemex.infrastructure.arguments.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornemex.infrastructure.arguments.ArgumentsException;
import com.dornemex.infrastructure.arguments.Variable;
import com.dornemex.infrastructure.arguments.VariableType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.ClassPathResource;

public class XmlArgumentsManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A copy of the shipped file, so that writes leave the build's copy alone. */
	private String path;

	/**
	 * Runs before each test, so each starts from an untouched copy of the shipped file.
	 */
	@Before
	public void copyShippedFile() throws Exception {
		File file = new File(tmp.getRoot(), "variable.xml");
		try (InputStream in = new ClassPathResource("variable.xml").getInputStream()) {
			Files.copy(in, file.toPath());
		}
		path = file.getAbsolutePath();
	}

	/**
	 * Builds a manager on a file system path and loads it; tests call it a second time to reload
	 * from the same file.
	 */
	private static XmlArgumentsManager load(String path) throws Exception {
		XmlArgumentsManager manager = new XmlArgumentsManager();
		manager.setFileSystemFileName(path);
		manager.afterPropertiesSet();
		return manager;
	}

	@Test
	public void loadsGroupsAndTypedVariablesFromClasspath() throws Exception {
		XmlArgumentsManager manager = new XmlArgumentsManager();
		manager.setClasspathFileName("variable.xml");
		manager.afterPropertiesSet();

		// The class path name resolves to an absolute file path.
		assertTrue(new File(manager.getFilePath()).isAbsolute());
		assertEquals(2, manager.getGroupList().size());
		Variable pageSize = manager.getVariable("11");
		assertEquals(VariableType.Integer, pageSize.getType());
		assertEquals(15, pageSize.getIntegerValue());
		assertEquals(VariableType.String, manager.getVariableList("2").get(0).getType());
		// A variable id used as a group id finds no group, so null comes back, not an empty list.
		assertNull(manager.getVariableList("SYSTEM.SUPERPASS"));
		assertNull(manager.getVariable("99"));
	}

	@Test
	public void loadsClasspathFilePackedInAJar() throws Exception {
		File jar = new File(tmp.getRoot(), "settings.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("jar-variable.xml"));
			Files.copy(new File(path).toPath(), out);
		}
		Thread thread = Thread.currentThread();
		ClassLoader original = thread.getContextClassLoader();
		// The jar is reached only through the context class loader, so loading the name shows that
		// the manager looks there and can read a file packed in a jar.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, original)) {
			thread.setContextClassLoader(loader);
			XmlArgumentsManager manager = new XmlArgumentsManager();
			manager.setClasspathFileName("jar-variable.xml");
			manager.afterPropertiesSet();

			assertEquals(15, manager.getVariable("11").getIntegerValue());
		} finally {
			// Restores the loader even when an assertion fails, so later tests don't see the
			// temporary jar.
			thread.setContextClassLoader(original);
		}
	}

	@Test
	public void persistsOneAndSeveralValuesToFileAndMemory() throws Exception {
		XmlArgumentsManager manager = load(path);
		// The int 88 is stored as given; the integer getter reads it back through its text "88".
		manager.persist("1", "11", 88);
		List<Object[]> changes = new ArrayList<Object[]>();
		changes.add(new Object[] { "2", "21", "修改过企业名称" });
		manager.persist(changes);

		assertEquals(88, manager.getVariable("11").getIntegerValue());
		assertEquals("修改过企业名称", manager.getVariable("21").getStringValue());
		// A fresh manager on the same file proves that both the single and the list persist were
		// written to disk.
		XmlArgumentsManager reloaded = load(path);
		assertEquals(88, reloaded.getVariable("11").getIntegerValue());
		assertEquals("修改过企业名称", reloaded.getVariable("21").getStringValue());
	}

	@Test
	public void persistOfUnknownVariableFails() throws Exception {
		XmlArgumentsManager manager = load(path);
		try {
			manager.persist("1", "99", 1);
			fail("expected a missing node");
		} catch (RuntimeException expected) {
			// persist saves before it updates memory, so the failure comes from writing the file
			// and no memory change happens.
			assertTrue(expected.getMessage().startsWith("Node not found"));
		}
	}

	@Test
	public void insertsNewGroupAndVariableButKeepsExistingOnes() throws Exception {
		XmlArgumentsManager manager = load(path);
		DefaultGroup reminders = new DefaultGroup();
		reminders.setId("3");
		reminders.setName("系统提醒");
		reminders.setOrder(3);
		DefaultGroup system = new DefaultGroup();
		system.setId("1");
		List<Object[]> inserts = new ArrayList<Object[]>();
		inserts.add(new Object[] { reminders, variable("31", VariableType.Boolean, "true") });
		// Group 1 already exists with variable 11 = 15, so this entry must change neither memory
		// nor file.
		inserts.add(new Object[] { system, variable("11", VariableType.Integer, "99") });
		manager.insert(inserts);

		assertEquals(1, manager.getVariableList("3").size());
		assertEquals(15, manager.getVariable("11").getIntegerValue());
		XmlArgumentsManager reloaded = load(path);
		// The new group 3 follows the two shipped groups, at index 2.
		assertEquals(3, reloaded.getGroupList().get(2).getOrder());
		assertTrue(reloaded.getVariable("31").getBooleanValue());
		// The default value comes back as the text "false" after the round trip through the file.
		assertEquals("false", reloaded.getVariable("31").getDefaultValue());
		assertEquals(15, reloaded.getVariable("11").getIntegerValue());
	}

	@Test
	public void refusesUnknownVariableAttributeAndMissingFileName() throws Exception {
		// Replaces the copy with a file whose variable has an unknown colour attribute; the error
		// message ends with the attribute's name.
		Files.write(new File(path).toPath(), "<root><group id=\"1\"><variable id=\"11\" colour=\"red\"/></group></root>"
				.getBytes(StandardCharsets.UTF_8));
		try {
			load(path);
			fail("expected an unsupported attribute");
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().endsWith("colour"));
		}
		try {
			// Neither a class path nor a file system name is set, so loading throws
			// ArgumentsException.
			new XmlArgumentsManager().afterPropertiesSet();
			fail("expected a missing file name");
		} catch (ArgumentsException expected) {
		}
	}

	/**
	 * Builds a variable whose default value is always the text "false"; the reload test checks
	 * that text.
	 */
	private static DefaultVariable variable(String id, VariableType type, String value) {
		DefaultVariable variable = new DefaultVariable();
		variable.setId(id);
		variable.setDescription("test " + id);
		variable.setType(type);
		variable.setValue(value);
		variable.setDefaultValue("false");
		return variable;
	}
}
