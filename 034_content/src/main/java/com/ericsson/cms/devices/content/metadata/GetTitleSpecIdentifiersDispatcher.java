/*
 * Returns two lists of identifier XPaths for the spec alias in the request, placed in an ack under
 * identifierMetadataXpaths and identifierTtvXpaths. By default both lists come from the section
 * file of a shared SpecSectionFileLoader. When useDefault is present and is not "true", they are
 * built from the identifier's TTV path map, found through the specification manager by alias.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.SpecSectionFileLoader;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class GetTitleSpecIdentifiersDispatcher extends ContentMessageDispatcher{

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetTitleSpecIdentifiersDispatcher.class));

    private static final String OUT_IDENTIFIER_METADATA_XPATHS = "identifierMetadataXpaths";
    private static final String OUT_IDENTIFIER_TTV_XPATHS      = "identifierTtvXpaths";

    private static final String IN_SPEC_ALIAS = "specAlias";
    private static final String IN_USE_DEFAULT_MAPPING = "useDefault";

    /**
     * A static field, so one loader instance is shared by every dispatcher instance and call.
     */
    private static final SpecSectionFileLoader specMappingLoader = new SpecSectionFileLoader();

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {

        Util.validateRequired(request, IN_SPEC_ALIAS);

        String specAlias = Util.getStringValueTrimmed(request, IN_SPEC_ALIAS);
        String useDefault = Util.getStringValueTrimmed(request, IN_USE_DEFAULT_MAPPING);
        // A null useDefault means true. Any present value other than a case-insensitive "true"
        // selects the spec handler path, so "no" gives false.
        boolean isUseDefaultMapping = useDefault != null ? Boolean.valueOf(useDefault) : true;
        logger.debug("Spec alias  is: " + specAlias);

        List<String> identifierMetadataXpaths = new ArrayList<>();
        List<String> identifierTtvXapths = new ArrayList<>();

        if (isUseDefaultMapping) {
            // The loader's lists replace the empty ones built above, which are used only on the
            // other branch.
            identifierMetadataXpaths = specMappingLoader.getSectionFile().getSpecXpaths(specAlias);
            identifierTtvXapths = specMappingLoader.getSectionFile().getTtvXpaths(specAlias);
        } else {
            // Fills the two empty lists in place rather than returning new ones.
            getIdentifierBySpecHandler(specAlias, identifierMetadataXpaths, identifierTtvXapths);
        }

        WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(request);
        ackResponse.putValue(OUT_IDENTIFIER_METADATA_XPATHS, identifierMetadataXpaths);
        ackResponse.putValue(OUT_IDENTIFIER_TTV_XPATHS, identifierTtvXapths);
        return ackResponse;
    }

    /**
     * Each map entry adds its key to metaXpath and its value to ttvXpath in the same step. So
     * position i in both lists belongs to the same identifier, in the map's iteration order.
     */
    private void getIdentifierBySpecHandler(String specAlias, List<String> metaXpath, List<String> ttvXpath) {
        ISpecificationManager specMgr = EjbServicesProvider.getSpecificationManager();
        Specification specification = specMgr.getSpecificationByAlias(specAlias);
        Map<String, String> ttvPath = specification.getSpecHandler().getIdentifier().getTTVPaths();
        Set<Map.Entry<String, String>> entrySet = ttvPath.entrySet();
        Iterator<Map.Entry<String, String>> it = entrySet.iterator();
        while(it.hasNext()){
            Map.Entry<String, String> identifierEntry = it.next();
            String identifierMetadataXpath = identifierEntry.getKey();
            logger.debug("Spec identifier metadata file xpath: " + identifierMetadataXpath);
            metaXpath.add(identifierMetadataXpath);
            String identifierTtvXpath = identifierEntry.getValue();
            logger.debug("Spec identifier ttv xpath: " + identifierTtvXpath);
            ttvXpath.add(identifierTtvXpath);
        }
    }
}
