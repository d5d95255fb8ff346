package com.ericsson.cms.sites.monitoring.deployment;

import com.ericsson.cms.sites.monitoring.common.AssetStatusBean;

/**
 * The deployment status of an asset on a tracking site, as the deployment plug-ins (SCOM, test)
 * read it; cloneable so a parser can fill a copy of a template bean.
 */
public class DeploymentAssetStatusBean extends AssetStatusBean implements Cloneable {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
