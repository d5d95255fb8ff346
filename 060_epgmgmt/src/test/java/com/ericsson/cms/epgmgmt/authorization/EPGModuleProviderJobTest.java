/*
 * Writes a module file into a temporary product folder, points the product-folder system property
 * at it, starts a JPA unit and runs the portal's ModuleSynchronizer with the EPG provider, all in
 * one transaction. It then reads the registered permissions back through ModuleManager. Next it
 * rewrites the file without permissions and expects the provider to return no modules. The
 * transaction is rolled back in finally, so nothing it writes persists.
 */
package com.ericsson.cms.epgmgmt.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sysavio.neptune.authorization.service.ModuleManager;
import com.sysavio.neptune.authorization.service.ModuleSynchronizer;
import com.sysavio.neptune.realm.persist.Permission;

import stubs.jboss.TestUnit;

/**
 * The EPG module provider gives the module and permissions of its module file
 * (conf/epgmgmt/moduleinfo.json of the product folder, as installed), and the portal's module
 * synchronizer registers them; a broken file gives no module.
 */
public class EPGModuleProviderJobTest {

    @Rule
    public TemporaryFolder product = new TemporaryFolder();

    @Test
    public void moduleAndPermissionsRegistered() throws Exception {
        File info = new File(product.getRoot(), "conf/epgmgmt/moduleinfo.json");
        FileUtils.writeStringToFile(info, "{\"moduleName\":\"EPGManager\",\"moduleDisplayName\":\"EPG Manager\",\"permissions\":["
                + "{\"name\":\"View\",\"displayName\":\"View\"},{\"name\":\"Plugin\",\"displayName\":\"Plug-in Management\"},"
                + "{\"name\":\"ExecuteTask\",\"displayName\":\"Execute Task\"}]}", StandardCharsets.UTF_8);
        // The provider is expected to find conf/epgmgmt/moduleinfo.json under this folder.
        System.setProperty("com.sysavio.cms.product.dir", product.getRoot().getPath());
        TestUnit unit = TestUnit.start("NeptuneRealm", "epg_module_job");
        EntityManager em = unit.emf().createEntityManager();
        em.getTransaction().begin();
        try {
            ModuleSynchronizer synchronizer = inject(new ModuleSynchronizer(), em);
            synchronizer.synchronize(null, new EPGManagerModuleProvider());
            List<String> permissions = inject(new ModuleManager(), em).getModule("EPGManager").getPermissions().stream()
                    .map(Permission::getName).sorted().collect(Collectors.toList());
            // Names are sorted, so the storage order does not matter.
            assertEquals("[ExecuteTask, Plugin, View]", permissions.toString());

            // A file with only a module name, and no display name or permissions, is expected to
            // yield zero modules.
            FileUtils.writeStringToFile(info, "{\"moduleName\":\"EPGManager\"}", StandardCharsets.UTF_8);
            assertEquals(0, new EPGManagerModuleProvider().getModules().size());
            assertNull(inject(new ModuleManager(), em).getModule("NoSuchModule"));
        } finally {
            em.getTransaction().rollback();
            em.close();
            unit.stop();
        }
    }

    /**
     * The beans are created with new rather than by a container, so the private field "em" is set
     * by reflection. getDeclaredField finds only a field declared on the exact class, not one
     * inherited from a superclass.
     */
    private static <T> T inject(T bean, EntityManager em) throws Exception {
        Field field = bean.getClass().getDeclaredField("em");
        field.setAccessible(true);
        field.set(bean, em);
        return bean;
    }
}
