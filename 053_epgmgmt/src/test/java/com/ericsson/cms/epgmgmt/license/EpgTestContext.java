package com.ericsson.cms.epgmgmt.license;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.plugin.EPGPluginManager;

/**
 * The EPG module context for the tests, loaded once per test run: applicationContext-epg.xml as
 * EPGLicenseAwareSpringContextLoader would load it once the licence allows (the licence source
 * itself always refuses here), on the machine's PostgreSQL and an in-memory H2. The built-in
 * custom rule jar is put in the rule folder first, as an installation would.
 */
public final class EpgTestContext {

    private static final String[] RULE_JAR_ENTRIES = {
        "META-INF/services/com.ericsson.cms.epgmgmt.custom.rule.CustomRuleEntryPoint", "custom-rule-definitions.js" };

    private static final String DB_URL = "jdbc:postgresql://127.0.0.1:5432/test";

    /** The EPG tests' schema, one per checkout (epg_<folder>_test), so that two checkouts testing at once never drop each other's tables. */
    private static final String SCHEMA = "epg_"
            + new File("").getAbsoluteFile().getName().toLowerCase().replaceAll("[^a-z0-9]", "_") + "_test";

    private static ClassPathXmlApplicationContext context;

    private EpgTestContext() {
    }

    public static synchronized ClassPathXmlApplicationContext get() throws Exception {
        if (context == null) {
            File base = new File("target/epg-test").getAbsoluteFile();
            FileUtils.deleteQuietly(base);
            File rules = new File(base, "rules");
            rules.mkdirs();
            writeRuleJar(new File(rules, "epg-builtin-rules.jar"));
            System.setProperty("epg.rules.folder", rules.getPath());
            System.setProperty("epg.test.workfolder", new File(base, "work").getPath());
            System.setProperty("epg.plugins.folder", new File(base, "plugins").getPath());
            new File(base, "plugins").mkdirs();
            productDir();
            // this issue's own schema of the shared test database, afresh for each test class (each runs in
            // a JVM of its own), so that no test reads what another left
            try (Connection connection = DriverManager.getConnection(DB_URL, "postgres", "")) {
                connection.createStatement().execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE; CREATE SCHEMA " + SCHEMA);
            }
            System.setProperty("epg.db.url", DB_URL + "?currentSchema=" + SCHEMA);
            context = new ClassPathXmlApplicationContext("epg-test-context.xml");
        }
        return context;
    }

    /**
     * The product folder of the tests (unless one is set): a copy of product/conf whose EPG cluster is named after this
     * checkout's schema, so that the test JVMs of two checkouts on this machine never join one Hazelcast cluster (their
     * job and retry queues would mix).
     */
    public static synchronized File productDir() throws IOException {
        if (System.getProperty("com.sysavio.cms.product.dir") == null) {
            File product = new File("target/epg-test-product").getAbsoluteFile();
            FileUtils.deleteQuietly(product);
            FileUtils.copyDirectory(new File("product/conf"), new File(product, "conf"));
            File cluster = new File(product, "conf/epgmgmt/cluster.properties");
            FileUtils.write(cluster, FileUtils.readFileToString(cluster, StandardCharsets.UTF_8)
                    .replace("cluster.name=epgmanager", "cluster.name=" + SCHEMA), StandardCharsets.UTF_8);
            System.setProperty("com.sysavio.cms.product.dir", product.getPath());
        }
        return new File(System.getProperty("com.sysavio.cms.product.dir"));
    }

    /**
     * Installs a plug-in class from a jar (its service entry for the given plug-in interface) and
     * activates it, as the administrator does on the plug-in screen after an installation.
     */
    public static EpgFormat installActivePlugin(ApplicationContext ctx, String jarPath, Class<?> service, Class<?> plugin)
            throws Exception {
        return installActivePlugin(ctx, jarPath, new Class<?>[] { service }, plugin);
    }

    /** The same, the plug-in class named for several plug-in interfaces (an enhancer is also a provider). */
    public static EpgFormat installActivePlugin(ApplicationContext ctx, String jarPath, Class<?>[] services, Class<?> plugin)
            throws Exception {
        EPGPluginManager plugins = ctx.getBean(EPGPluginManager.class);
        File jar = new File(plugins.getInstallationFolder(), jarPath);
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (Class<?> service : services) {
                out.putNextEntry(new JarEntry("META-INF/services/" + service.getName()));
                out.write(plugin.getName().getBytes(StandardCharsets.UTF_8));
            }
            String name = plugin.getName().replace('.', '/') + ".class";
            out.putNextEntry(new JarEntry(name));
            try (InputStream in = plugin.getClassLoader().getResourceAsStream(name)) {
                IOUtils.copy(in, out);
            }
        }
        EpgFormat format = plugins.installPluginFromJar(jar);
        if (format != null) {
            format.setActive(true);
            ctx.getBean(IEPGMetadataManager.class).updateEpgFormatById(format);
        }
        return format;
    }

    /** An FTP server on localhost whose user epg (password secret) may write in home. */
    public static FtpServer ftpServer(File home, int port) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("epg");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        return factory.createServer();
    }

    private static void writeRuleJar(File jar) throws Exception {
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : RULE_JAR_ENTRIES) {
                out.putNextEntry(new JarEntry(name));
                try (InputStream in = EpgTestContext.class.getClassLoader().getResourceAsStream(name)) {
                    IOUtils.copy(in, out);
                }
                out.closeEntry();
            }
        }
    }
}
