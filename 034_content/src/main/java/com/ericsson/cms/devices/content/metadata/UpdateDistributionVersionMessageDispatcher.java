/*
 * Computes and records the distribution version of a title's package asset when a workflow message
 * carrying a title id arrives. performOperation reads the package's major and minor version fields
 * and compares them with the major and minor versions stored as title properties. It stores the
 * resulting minor, and a newer major when there is one, then writes that minor back into the
 * package asset and saves the title. isUpdateMinorVersion decides whether the minor is bumped by
 * checking the per-step distribution flags recorded on the title.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

import org.apache.log4j.Logger;

public class UpdateDistributionVersionMessageDispatcher extends ContentMessageDispatcher
{
    public static final String TITLE_ID = "titleId";
    public static final String XPATH_MAJOR_VER = "/Fields/Version/Major";
    public static final String XPATH_MINOR_VER = "/Fields/Version/Minor";
    /**
     * Title property names holding the last distributed major and minor versions as decimal
     * strings.
     */
    public static final String DISTRIBUTION_PKG_MAJOR_VER = "DISTRIBUTION_PKG_MAJOR_VERSION";
    public static final String DISTRIBUTION_PKG_MINOR_VER = "DISTRIBUTION_PKG_MINOR_VERSION";
    /**
     * Comma-separated list of distribution step names; each step's flag is read from the title
     * property named step + "." + PROPERTY_LAST_DISTRIBUTED.
     */
    public static final String PROPERTY_DIST_STEPS = "DIST_STEPS";
    public static final String PROPERTY_LAST_DISTRIBUTED = "LAST_DISTRIBUTED";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateDistributionVersionMessageDispatcher.class));

    @Transactional
    protected WorkflowMessage performOperation(final WorkflowMessage request, final WorkflowMessage response) throws Exception
    {
        // Validate
        com.sysavio.watchpoint.communication.Util.validateRequired(request, new String[] { TITLE_ID });
        // Get parameters from Message
        final Long titleId = com.sysavio.watchpoint.communication.Util.getLongValue(request, TITLE_ID);
        // Get Title
        Title title = getTitleForUpdate(titleId);
        // Only the first package asset is read and updated; any later package assets are left as
        // they are.
        List<Asset> pkgAssets = title.getAssets(AssetType.PACKAGE.name());
        Asset pkgAsset = pkgAssets.get(0);
        Field majorVerField = pkgAsset.getFirstField(XPATH_MAJOR_VER);
        Field minorVerField = pkgAsset.getFirstField(XPATH_MINOR_VER);
        // Without both version fields there is nothing to compare, so the request is acknowledged
        // and no property or field changes.
        if (majorVerField == null)
        {
            logger.warn("The Package major version is not set or empty! Ignore update distribution version");
            return WorkflowMessageFactory.createAckMessage(request);
        }
        if (minorVerField == null)
        {
            logger.warn("The Package minor version is not set or empty! Ignore update distribution version");
            return WorkflowMessageFactory.createAckMessage(request);
        }

        String majorVer = majorVerField.getValue();
        String minorVer = minorVerField.getValue();
        String lastDistributionMajorVer = EjbServicesProvider.getTitleManager().getProperty(titleId, DISTRIBUTION_PKG_MAJOR_VER);
        String lastDistributionMinorVer = EjbServicesProvider.getTitleManager().getProperty(titleId, DISTRIBUTION_PKG_MINOR_VER);
        String newMinorVer;
        // A first distribution (no stored major) or a higher package major starts a new cycle: the
        // major is stored and the package minor is taken unchanged, e.g. stored 2.5 and package
        // 3.1 give 3.1. An equal or lower package major falls to the else branch, and the stored
        // major stays.
        if (lastDistributionMajorVer == null || (Integer.parseInt(majorVer) > Integer.parseInt(lastDistributionMajorVer)))
        {
            EjbServicesProvider.getTitleManager().setProperty(titleId, DISTRIBUTION_PKG_MAJOR_VER, majorVer);
            newMinorVer = minorVer;
        }
        else
        {
            // Takes the larger of the package minor and the stored minor, then adds one only when
            // every distribution step has been distributed; e.g. stored 2.5 and package 2.3 give
            // 5, or 6 if isUpdateMinorVersion returns true.
            String version = Integer.parseInt(minorVer) > Integer.parseInt(lastDistributionMinorVer) ? minorVer : lastDistributionMinorVer;
            newMinorVer = isUpdateMinorVersion(titleId) ? String.valueOf(Integer.parseInt(version) + 1) : version;
        }
        // The minor property is written in both branches, so the next call compares against this
        // value.
        EjbServicesProvider.getTitleManager().setProperty(titleId, DISTRIBUTION_PKG_MINOR_VER, newMinorVer);
        updatePackageAssetMinorVersion(request, title, pkgAsset, newMinorVer);
        return WorkflowMessageFactory.createAckMessage(request);
    }

    /**
     * Writes the computed minor back into the package asset and persists the whole title with the
     * request's action source. A validation failure on save is rethrown as CMAdditionalException
     * with the original as its cause.
     */
    private void updatePackageAssetMinorVersion(final WorkflowMessage request, Title title, Asset pkgAsset, String value)
    {
        try
        {
            Field minorVerField = pkgAsset.getFirstField(XPATH_MINOR_VER);
            minorVerField.setValue(value);
            EjbServicesProvider.getTitleManager().save(title, getActionSource(request));
        }
        catch (TitleValidationException e)
        {
            throw new CMAdditionalException("Failed to save title after updating asset, error: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Returns true only when DIST_STEPS is non-empty and each step it lists has a non-empty
     * last-distributed flag other than "NO". The first missing or "NO" flag stops the scan; e.g.
     * DIST_STEPS "A,B" with A's flag "YES" and B's flag missing returns false.
     */
    private boolean isUpdateMinorVersion(Long titleId)
    {
        boolean updateMinorVersion = true;
        String distStepsString = EjbServicesProvider.getTitleManager().getProperty(titleId, PROPERTY_DIST_STEPS);
        // With no steps configured, the minor version is never bumped.
        if (distStepsString == null || distStepsString.isEmpty())
        {
            return false;
        }
        // Step names are used exactly as split, without trimming, to build each property key.
        String[] distributionSteps = distStepsString.split(",");
        for (String distStep : distributionSteps)
        {
            String lastDistributed = EjbServicesProvider.getTitleManager().getProperty(titleId, distStep + "." + PROPERTY_LAST_DISTRIBUTED);
            if (lastDistributed == null || lastDistributed.isEmpty())
            {
                updateMinorVersion = false;
                break;
            }
            if (lastDistributed.equals("NO"))
            {
                updateMinorVersion = false;
                break;
            }
        }
        return updateMinorVersion;
    }
}
