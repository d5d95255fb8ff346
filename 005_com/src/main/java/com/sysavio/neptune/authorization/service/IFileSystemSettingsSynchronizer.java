package com.sysavio.neptune.authorization.service;

import javax.ejb.Local;

@Local
public interface IFileSystemSettingsSynchronizer {
    /**
     * Synchronizes module modules and permissions from file
     * system setting metadata repository into database.
     */
    void synchronize();
}
