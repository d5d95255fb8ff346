package com.sysavio.workflow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientExtensionClassLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A client class found only in the client classes directory is loaded there, and the server
	 * types it implements come from the parent, so the server can cast it.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void clientClassesComeFromTheDirectoryAndShareTheServersTypes() throws Exception {
		File dir = folder.newFolder("client");
		File source = new File(dir, "ClientSelector.java");
		Files.write(source.toPath(), ("public class ClientSelector implements java.util.concurrent.Callable<String> {"
				+ " public String call() { return \"client\"; } }").getBytes(StandardCharsets.UTF_8));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), source.getPath()));

		ClassLoader loader = new ClientExtensionClassLoader(dir.getPath(), getClass().getClassLoader());
		Class<?> clazz = loader.loadClass("ClientSelector");
		assertEquals(loader, clazz.getClassLoader());
		assertEquals("client", ((Callable<String>) clazz.newInstance()).call());
		// server classes are still the parent's own
		assertTrue(loader.loadClass(ClientExtensionClassLoader.class.getName()) == ClientExtensionClassLoader.class);
	}
}
