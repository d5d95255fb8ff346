package com.sysavio.neptune.authorization.service;

import javax.ejb.Local;

@Local
public interface IInternalModuleSynchronizer {
    /**
     * Synchronizes main component modules and permissions
     * from internal metadata repository into database.
     */
    void synchronize();

    /**
     * Given an ID of an external module/application, retrieves
     * the list of modules and permissions to synchronize from the
     * provider and then synchronizes module modules and permissions,
     * defined in that application, by module provider
     * with database.
     *
     * @param id       module/application ID
     * @param provider interface to retrieve module and permissions from
     */
    void synchronize(Long id, IModuleProvider provider);

    /**
     * Updates Administrator roles with new
     * permissions.
     */
    void updateAdministratorRoles();

    /**
     * Updates Services User roles with new permissions.
     */
    void updateServicesUserRoles();
}
