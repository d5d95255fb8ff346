/*
 * Starts one Hazelcast cluster member for the whole class after running the cache SQL script
 * against a local PostgreSQL database and removing rows left by earlier runs. It then exercises
 * the lock map in two ways: directly through the member's map, with storedRow reading the table to
 * see what the map store wrote, and through DistributedLock. All tests share the member and the
 * table, so each uses its own key under the "pre3-test-" prefix and removes it. tearDown deletes
 * whatever remains before it shuts the member down.
 */
package com.ericsson.cms.prepack.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.workflow.lock.DistributedLock;
import com.ericsson.cms.prepack.workflow.lock.entity.ILockInfo;
import com.ericsson.cms.prepack.workflow.service.HazelCastService;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;

import java.io.File;
import java.util.Collections;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The prepack cluster member starts from product/conf/prepack (cluster.properties,
 * hazelcast.xml); a workflow lock taken through a cluster client is held once and released; the
 * lock map is written through to wfs.Distributed_CacheInfo by WFLockMapStore, read back from it and
 * deleted from it.
 */
public class DistributedCacheJobTest {

    /**
     * Setup, teardown and storedRow each open a fresh connection to this database as user
     * postgres.
     */
    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

    /** A workflow lock entry; its class name names the map ("WFLockInfo") as the workflow lock manager's does. */
    public static class WFLockInfo implements ILockInfo {
        private static final long serialVersionUID = 1L;
        private String name;
        private String owner;

        public WFLockInfo() {
        }

        WFLockInfo(String name, String owner) {
            this.name = name;
            this.owner = owner;
        }

        @Override
        public IDistrbiutedObjectKey getKey() {
            // A new Key is made on each call and is equal to any other Key by name alone, so two
            // WFLockInfo objects with the same name but different owners contend for the same
            // entry, which the third test relies on.
            return new Key(name);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isExpired() {
            // Reported as never expired, whatever its age.
            return false;
        }

        String getOwner() {
            return owner;
        }
    }

    /**
     * Equality and hash go by name only; name must not be null, since both methods dereference it.
     */
    static class Key implements IDistrbiutedObjectKey {
        private static final long serialVersionUID = 1L;
        private final String name;

        Key(String name) {
            this.name = name;
        }

        @Override
        public Object value() {
            return name;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key && ((Key) other).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        // Relative paths here and below ("product" and the SQL script) resolve against the working
        // directory, so the tests must run from the directory that holds both 014_cms and product.
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()) {
            st.execute(new String(Files.readAllBytes(new File("014_cms/src/main/resources/sql/prepack-distributed-cache.sql").toPath()),
                    StandardCharsets.UTF_8));
            // Every key the tests write starts with "pre3-test-", so this delete clears what an
            // interrupted run left without touching other rows.
            st.execute("delete from wfs.Distributed_CacheInfo where key like 'pre3-test-%'");
        }
        // Hazelcast reads hazelcast.xml through a JAXP transformer with XXE protection, which the
        // Saxon factory on the class path refuses; the JDK's accepts it.
        System.setProperty("javax.xml.transform.TransformerFactory",
                "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
        try {
            HazelCastService.getService().getHazelCastManager().startHzCluserService();
        } finally {
            // Cleared in finally so that the factory choice applies only while the member starts,
            // even when the start throws.
            System.clearProperty("javax.xml.transform.TransformerFactory");
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()) {
            st.execute("delete from wfs.Distributed_CacheInfo where key like 'pre3-test-%'");
        }
        HazelCastService.getService().getHazelCastManager().shutdown();
    }

    /**
     * Returns the stored value text for a key, or null when no row matches; the tests use null as
     * proof that a delete reached the table.
     */
    private static String storedRow(String key) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", "");
                PreparedStatement ps = c.prepareStatement("select value from wfs.Distributed_CacheInfo where key=? and type=2")) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    @Test
    public void lockMapIsWrittenThroughToTheDatabase() throws Exception {
        HazelcastInstance member = HazelCastService.getService().getHazelCastManager().getHzcastInstance();
        IMap<Object, String> locks = member.getMap(WFLockInfo.class.getSimpleName());
        String json = new ObjectMapper().writeValueAsString(Collections.singletonMap("owner", "workorder-7"));

        // putIfAbsent returns null only when the key was free; the second call gets the held value
        // back and leaves that value in place.
        assertNull(locks.putIfAbsent("pre3-test-title-42", json));
        assertEquals("a held lock is not taken twice", json, locks.putIfAbsent("pre3-test-title-42", "{}"));
        // The row is read straight after the put, so this passes only if the store has written it
        // by the time put returns.
        String row = storedRow("pre3-test-title-42");
        assertTrue(row, row != null && row.contains("workorder-7"));

        // evictAll drops entries from memory without deleting them from the store, so the get
        // below has to load the value from the table.
        locks.evictAll();
        assertEquals("read back through the map store", json, locks.get("pre3-test-title-42"));

        locks.remove("pre3-test-title-42");
        // remove deletes through the store, so the row is gone.
        assertNull(storedRow("pre3-test-title-42"));
    }

    @Test
    public void aNewValueForAStoredKeyReplacesItsRow() throws Exception {
        IMap<Object, String> locks = HazelCastService.getService().getHazelCastManager().getHzcastInstance()
                .getMap(WFLockInfo.class.getSimpleName());

        locks.put("pre3-test-title-44", "{\"owner\":\"workorder-10\"}");
        locks.put("pre3-test-title-44", "{\"owner\":\"workorder-11\"}");
        // The row holds exactly the later value, because the second put replaced the stored one.
        assertEquals("{\"owner\":\"workorder-11\"}", storedRow("pre3-test-title-44"));
        locks.remove("pre3-test-title-44");
    }

    @Test
    public void lockIsHeldOnceAndReleasedThroughAClientThatConnectsOnFirstUse() {
        // never started: the cache aspect connects the client to the member before the first call
        DistributedLock<WFLockInfo> locks = new DistributedLock<WFLockInfo>(WFLockInfo.class);
        WFLockInfo lock = new WFLockInfo("pre3-test-title-43", "workorder-8");

        assertTrue(locks.lock(lock));
        // Same name, other owner: the lock is refused because keys compare by name.
        assertFalse(locks.lock(new WFLockInfo("pre3-test-title-43", "workorder-9")));
        // The first holder is still the owner after the refused attempt.
        assertEquals("workorder-8", locks.getLock(lock.getKey()).getOwner());
        locks.unlock(lock);
        assertFalse(locks.isLocked(lock.getKey()));
    }
}
