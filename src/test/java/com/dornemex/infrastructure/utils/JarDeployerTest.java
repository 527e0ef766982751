/*
 * Tests JarDeployer, which unpacks jars whose names carry the deploy prefix from the web
 * application's lib folder and records each deployed jar with a value in a properties file at the
 * class path root. The record decides whether a later check finds anything left to deploy.
 * decompress leaves out META-INF and any entry whose path would land outside the output folder,
 * and getJarRootResources loads root properties files by name prefix.
 */
package com.dornemex.infrastructure.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarDeployerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Under Maven's tests the class path root is target/test-classes/. */
	private final File deployFile = new File(JarDeployer.classpathAbsolute + JarDeployer.DEPLOY_FILENAME);

	@After
	public void removeDeployFile() {
		// Deletes the record after each test, so every test starts with nothing recorded.
		deployFile.delete();
	}

	private static File writeJar(File jar) throws IOException {
		jar.getParentFile().mkdirs();
		// Each entry covers one case: META-INF is left out, ftl/index.ftl is copied,
		// app_main.properties matches the "app_" prefix, and ../escaped.txt points above the
		// output folder.
		String[][] entries = { { "META-INF/info.txt", "meta" }, { "ftl/index.ftl", "<#-- page -->" },
				{ "app_main.properties", "name=main" }, { "../escaped.txt", "outside" } };
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (String[] entry : entries) {
				out.putNextEntry(new JarEntry(entry[0]));
				out.write(entry[1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return jar;
	}

	@Test
	public void checkThenUpdateDeploysPrefixedJarsAndRecordsThem() throws Exception {
		String jarName = JarDeployer.DEPLOY_JAR_PREFIX + "pages.jar";
		writeJar(new File(JarDeployer.webappLibAbsolute, jarName));
		writeJar(new File(JarDeployer.webappLibAbsolute, "other.jar"));
		deployFile.delete();

		// With the record deleted, the prefixed jar counts as not yet deployed, so the check
		// returns false.
		assertFalse(JarDeployer.checkDeployStatus(JarDeployer.DEPLOY_JAR_PREFIX));
		JarDeployer.updateDeployedJarTimestamp();

		String pages = JarDeployer.getWebappLibInstance(jarName).getDestinationPath();
		// The test expects the prefixed jar to unpack under a test-pages/ftl/ folder.
		assertTrue(pages.endsWith("/test-pages/ftl/"));
		assertTrue(new File(pages, "ftl/index.ftl").isFile());
		Properties recorded = new Properties();
		try (InputStream in = new FileInputStream(deployFile)) {
			recorded.load(in);
		}
		assertTrue(recorded.containsKey(jarName));
		// Only the prefixed jar is deployed and recorded; other.jar is ignored.
		assertFalse(recorded.containsKey("other.jar"));
		assertTrue(JarDeployer.getDeployedStatus());

		// A second check finds the jar recorded and queues nothing.
		assertTrue(JarDeployer.checkDeployStatus(JarDeployer.DEPLOY_JAR_PREFIX));
		// After the update nothing waits, and the recorded value matches the one kept in memory.
		assertTrue(JarDeployer.DEPLOY_WAIT_FILES.isEmpty());
		assertEquals(recorded.getProperty(jarName), String.valueOf(JarDeployer.DEPLOYED_FILES.get(jarName)));
	}

	@Test
	public void decompressSkipsMetaInfAndEntriesOutsideOutput() throws Exception {
		File jar = writeJar(new File(tmp.getRoot(), "resources.jar"));
		File output = new File(tmp.getRoot(), "out");

		JarDeployer.getWebappLibInstance(jar.getName()).decompress(jar.getPath(), output.getPath());

		assertTrue(new File(output, "ftl/index.ftl").isFile());
		assertFalse(new File(output, "META-INF").exists());
		// The ../ entry would land in the temporary root, so no file there shows that it was left
		// out.
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
	}

	@Test(expected = Error.class)
	public void decompressFailsWhenAnEntryCannotBeWritten() throws Exception {
		File jar = writeJar(new File(tmp.getRoot(), "resources.jar"));
		// The error must come out of decompress itself, since the test expects an Error.
		File output = new File(tmp.getRoot(), "out");
		// A directory where the page should go makes its copy fail.
		new File(output, "ftl/index.ftl").mkdirs();

		JarDeployer.getWebappLibInstance(jar.getName()).decompress(jar.getPath(), output.getPath());
	}

	@Test
	public void readsRootPropertiesByPrefix() throws Exception {
		File jar = writeJar(new File(tmp.getRoot(), "resources.jar"));

		// Only root entries whose names start with the prefix are loaded: one properties object
		// from app_main.properties.
		List<Properties> found = JarDeployer.getJarRootResources(jar.getPath(), "app_");

		assertEquals(1, found.size());
		assertEquals("main", found.get(0).getProperty("name"));
	}
}
