package com.sysavio.neptune.authorization.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;

/**
 * Registers the modules and permissions of the module providers (cms/ModuleSynchronizer/local): at the
 * start, each {@link IModuleProvider} listed in META-INF/services gives its modules, which are written to
 * CMS_MODULE / CMS_PERMISSION (new ones added, display names updated, permissions no longer given taken
 * from their roles and removed); then the administrator roles (the hidden ones) get every permission. A
 * provider that gives no module (e.g. one whose licence property is refused) registers nothing. Before that, the
 * install data (conf/neptune/install-data.properties of the installation folder) gives a new install its
 * administrator account: the user and its hidden role, made when CMS_USER lacks the user, never overwritten.
 */
@Singleton(name = "ModuleSynchronizer")
@Startup
public class ModuleSynchronizer implements IInternalModuleSynchronizer {

    private static final Logger logger = Logger.getLogger(ModuleSynchronizer.class);

    private static final String INSTALL_DATA = "conf/neptune/install-data.properties";

    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager em;

    @PostConstruct
    public void start() {
        installAdministrator();
        synchronize();
    }

    /** The administrator account of the install data, when CMS_USER lacks its user. */
    void installAdministrator() {
        Properties data = new Properties();
        File file = new File(System.getProperty("com.sysavio.cms.product.dir", "."), INSTALL_DATA);
        try (InputStream in = new FileInputStream(file)) {
            data.load(in);
        } catch (IOException e) {
            logger.warn("No install data read from " + file + ": " + e);
            return;
        }
        String userName = data.getProperty("administrator.user");
        if (!em.createNamedQuery("User.FindByName", User.class).setParameter("userName", userName).getResultList()
                .isEmpty()) {
            return;
        }
        List<Role> found = em.createNamedQuery("Role.FindByName", Role.class)
                .setParameter("roleName", data.getProperty("administrator.role")).getResultList();
        Role role = found.isEmpty() ? null : found.get(0);
        if (role == null) {
            role = new Role(data.getProperty("administrator.role"), data.getProperty("administrator.role.description"));
            role.setHidden(true);
            em.persist(role);
        }
        User user = new User();
        user.setUserName(userName);
        user.setPassword(data.getProperty("administrator.password"));
        user.setPasswordModifiedDate(new Date());
        user.setActive(true);
        user.getRoles().add(role);
        em.persist(user);
        em.flush();
        logger.info("Installed the administrator account " + userName + " with the role " + role.getName());
    }

    @Override
    public void synchronize() {
        Iterator<IModuleProvider> providers = ServiceLoader.load(IModuleProvider.class).iterator();
        while (true) {
            IModuleProvider provider;
            try {
                if (!providers.hasNext()) {
                    break;
                }
                provider = providers.next();
            } catch (ServiceConfigurationError e) {
                logger.warn("Left out a module provider that cannot be created: " + e.getMessage());
                continue;
            }
            try {
                synchronize(null, provider);
            } catch (RuntimeException | LinkageError e) {
                logger.warn("The modules of " + provider.getClass().getName() + " are not registered: " + e);
            }
        }
        updateAdministratorRoles();
    }

    @Override
    public void synchronize(Long id, IModuleProvider provider) {
        for (IModule given : provider.getModules()) {
            List<Module> found = em.createNamedQuery("Module.FindByName", Module.class)
                    .setParameter("name", given.getName()).getResultList();
            Module module = found.isEmpty() ? null : found.get(0);
            if (module == null) {
                module = new Module(given.getName(), given.getDisplayName(), id);
                em.persist(module);
            }
            module.setDisplayName(given.getDisplayName());
            module.setProviderClassName(provider.getClass().getName());
            Map<String, Permission> stored = new HashMap<String, Permission>();
            for (Permission permission : module.getPermissions()) {
                stored.put(permission.getName(), permission);
            }
            for (IPermission permission : given.getPermissions()) {
                Permission p = stored.remove(permission.getName());
                if (p == null) {
                    module.addPermission(new Permission(permission.getName(), permission.getDisplayName()));
                } else {
                    p.setDisplayName(permission.getDisplayName());
                }
            }
            for (Permission gone : stored.values()) {
                for (Role role : em.createNamedQuery("Role.FindByPermissionId", Role.class)
                        .setParameter("permissionId", gone.getId()).getResultList()) {
                    role.getPermissions().remove(gone);
                }
                module.removePermission(gone);
            }
            em.flush();
            logger.info("Registered module " + module.getName() + " of " + provider.getClass().getName() + " with "
                    + module.getPermissions().size() + " permission(s)");
        }
    }

    @Override
    public void updateAdministratorRoles() {
        Set<Permission> all = new HashSet<Permission>(
                em.createNamedQuery("Permission.FindAll", Permission.class).getResultList());
        for (Role role : em.createQuery("SELECT r FROM Role r WHERE r.hidden = true", Role.class).getResultList()) {
            role.setPermissions(new HashSet<Permission>(all));
        }
        em.flush();
    }

    /**
     * This installation has no services user (its web services run as the calling user), so there are no
     * services user roles to update.
     */
    @Override
    public void updateServicesUserRoles() {
        throw new UnsupportedOperationException("No services user roles in this installation");
    }
}
