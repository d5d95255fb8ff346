/*
 * Boolean hook that receives a DataSource before data is exported.
 */
package com.ericsson.epgmgr.plugin;

import javax.sql.DataSource;

/**
 * 插件加载后，可导出数据前的拦截器.
 *
 */
public interface IBeforeExportingDataInterceptor {
    public boolean intercept(DataSource ds);
}
