/*
 * Turns the description field of one SCOM event line into a deployment status. The description is
 * tried against three whole-string patterns for started, completed and failed deployments. Each
 * pattern captures a provider id, an asset id and a cluster id, and the first match sets those
 * values and the matching TrackingStatus name on a clone of the given bean. The cluster id is cut
 * down by extractClusterId, and every failure, including no match, reaches the caller as
 * PluginParseException.
 */
package com.ericsson.cms.sites.monitoring.deployment.scom;

import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.monitoring.config.PluginParseException;
import com.ericsson.cms.sites.monitoring.deployment.DeploymentAssetStatusBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScomStatusParser {

    /**
     * Both id groups are greedy, so the provider id takes everything up to the last hyphen: "Auto
     * deployment of asset ab-cd-7 started on cluster x" gives provider "ab-cd" and asset "7".
     */
    private final static String startedPatternStr = "^Auto deployment of asset (.*)-(.*) started on cluster (.*)";
    
    private final static String deployedPatternStr = "^Asset deployed to cluster completed. Asset: (.*)-(.*). Cluster: (.*)";
    
    private final static String failedPatternStr = "^Failed creating cluster job for asset (.*)-(.*) on cluster (.*)";
    
    
    private final static Pattern startedPattern = Pattern.compile(startedPatternStr);
    
    private final static Pattern deployedPattern = Pattern.compile(deployedPatternStr);
    
    private final static Pattern failedPattern = Pattern.compile(failedPatternStr);
    
    /**
     * All three patterns share these group numbers, because each lists provider, asset and cluster
     * in the same order.
     */
    private static final int PROVIDER_ID_GROUP_NUMBER = 1;
    
    private static final int ASSET_ID_GROUP_NUMBER = 2;
    
    private static final int EXT_ID_GROUP_NUMBER = 3;
    
    public DeploymentAssetStatusBean parse(String desc, DeploymentAssetStatusBean info) throws PluginParseException {

        DeploymentAssetStatusBean statusBean = null;

        try {
            // The parsed fields are set on the clone, so callers must use the returned bean rather
            // than the one they passed in.
            statusBean = (DeploymentAssetStatusBean) info.clone();

            Matcher m = null;
            // matches() requires the whole description to fit the pattern. Any trailing text after
            // the cluster id is swallowed by the last group and trimmed later by extractClusterId.
            if ((m = startedPattern.matcher(desc)).matches()) {
                String providerID = m.group(PROVIDER_ID_GROUP_NUMBER);
                String assetId = m.group(ASSET_ID_GROUP_NUMBER);
                String extId = extractClusterId(m.group(EXT_ID_GROUP_NUMBER));
                String status = TrackingStatus.DEPLOYMENT_IN_PROGRESS.name();

                statusBean.setAssetID(assetId);
                statusBean.setExtSiteid(extId);
                statusBean.setProviderID(providerID);
                statusBean.setStatus(status);
            } else if ((m = deployedPattern.matcher(desc)).matches()) {
                String providerID = m.group(PROVIDER_ID_GROUP_NUMBER);
                String assetId = m.group(ASSET_ID_GROUP_NUMBER);
                String extId = extractClusterId(m.group(EXT_ID_GROUP_NUMBER));
                String status = TrackingStatus.DEPLOYED.name();

                statusBean.setAssetID(assetId);
                statusBean.setExtSiteid(extId);
                statusBean.setProviderID(providerID);
                statusBean.setStatus(status);
            } else if ((m = failedPattern.matcher(desc)).matches()) {
                String providerID = m.group(PROVIDER_ID_GROUP_NUMBER);
                String assetId = m.group(ASSET_ID_GROUP_NUMBER);
                String extId = extractClusterId(m.group(EXT_ID_GROUP_NUMBER));
                String status = TrackingStatus.DEPLOYMENT_FAILED.name();

                statusBean.setAssetID(assetId);
                statusBean.setExtSiteid(extId);
                statusBean.setProviderID(providerID);
                statusBean.setStatus(status);
            } else {
                // This exception is caught just below and wrapped again, so callers always see the
                // message that carries the unparsed description.
                throw new PluginParseException("No Pattern match For String");
            }
        } catch (Exception e) {
            // Catches everything, including a failed clone or a null argument, so only
            // PluginParseException reaches the caller.
            throw new PluginParseException("Unparseable Scom Status Record: " + desc, e);
        }

        return statusBean;
    }

    // Keeps only the part of the cluster id before the first dot or space.
    private static String extractClusterId(String str) {
        // Example: "abc def.ghi" is first cut at the dot to "abc def", then at the space to "abc";
        // a string with neither character is returned unchanged.
        String clean = str;
        int firstIndexOfDot = str.indexOf('.');
        if (firstIndexOfDot != -1) {
            clean = clean.substring(0, firstIndexOfDot);
        }
        int firstIndexOfSpace = clean.indexOf(' ');
        if (firstIndexOfSpace != -1) {
            clean = clean.substring(0, firstIndexOfSpace);
        }
        return clean;
    }

    public static void main(String[] args) {
        System.out.println(extractClusterId("45de00d6-9413-4a19-82bd-bd89cb11ce95 .   .."));
    }
}
