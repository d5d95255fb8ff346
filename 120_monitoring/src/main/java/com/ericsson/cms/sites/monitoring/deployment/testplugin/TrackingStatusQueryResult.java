/*
 * Holds one page of deployment asset statuses together with the index of the next page. The list
 * is stored as given, and both fields can be replaced through setters after construction.
 */
package com.ericsson.cms.sites.monitoring.deployment.testplugin;

import com.ericsson.cms.sites.monitoring.common.IStatusQueryResult;
import com.ericsson.cms.sites.monitoring.deployment.DeploymentAssetStatusBean;

import java.util.List;

public class TrackingStatusQueryResult implements IStatusQueryResult {

  List<DeploymentAssetStatusBean> assets;

  /**
   * The file-based query service always sets this to -1.
   */
  long nextPage;

  @Override
  public long getNextPage() {
   return nextPage;
  }

  public TrackingStatusQueryResult (  List<DeploymentAssetStatusBean> assets, long nextPage ){
      this.assets = assets;
      this.nextPage = nextPage;
   }

   public void setAssets(List<DeploymentAssetStatusBean> assets) {
      this.assets = assets;
  }

  public void setNextPage(long nextPage) {
       this.nextPage = nextPage;
  }

 @Override
 public List<DeploymentAssetStatusBean> getAssets() {
      return assets;
   }
}
