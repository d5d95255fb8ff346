package com.sysavio.workflow.device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import stubs.contentserver.ContentServerFileManager;

/**
 * Test side of the NAS the workflow steps read and write through the content server client: starts
 * the content server's file manager stand-in on a free port and points the client's settings at it
 * (cms.content.server.url; cms.security.dir, a folder with the client's certificate stores, empty
 * here since the stand-in serves plain HTTP).
 */
public final class NasHost {

	private NasHost() {
	}

	public static ContentServerFileManager start() throws Exception {
		certificateStores();
		ContentServerFileManager contentServer = new ContentServerFileManager(0);
		contentServer.start();
		System.setProperty("cms.content.server.url", "http://localhost:" + contentServer.getPort());
		return contentServer;
	}

	/** The API clients' certificate stores (cms.security.dir), empty: the stand-ins serve plain HTTP. */
	public static void certificateStores() throws Exception {
		File security = Files.createTempDirectory("security").toFile();
		Files.write(new File(security, "keystore.pass").toPath(), "test-stores".getBytes(StandardCharsets.UTF_8));
		for (String store : new String[] { "client_auth_keystore.jks", "cms_truststore.jks" }) {
			KeyStore empty = KeyStore.getInstance("JKS");
			empty.load(null, null);
			try (OutputStream out = new FileOutputStream(new File(security, store))) {
				empty.store(out, "test-stores".toCharArray());
			}
		}
		System.setProperty("cms.security.dir", security.getPath());
	}
}
