/*
 * Resolves the output files type for a distribution step and platform. Three sources are tried in
 * order, and the first non-empty value wins. The first is the step and platform entry in the
 * distribution config file. The second is the step's encrypted entry in the same file. The third
 * is the first transcode profile whose preferences hold a platform entry.
 */
package com.sysavio.workflow.device.utilities.commondistribution;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class GetAssetOutputFilesTypeForDistribution extends CommonDistributionPreferenceBase {
	
	protected static final String TRANSCODE_PROFILE = "transcodeProfile";
	protected static final String PLATFORM = "platform";
	protected static final String OUTPUT_TYPE = "outputType";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetAssetOutputFilesTypeForDistribution.class));

	public GetAssetOutputFilesTypeForDistribution(IDispatcherConfiguration conf,
			IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage send() throws Exception {
		// The transcode profile list is optional; only the fallback loop uses it.
		Util.validateRequired(getRequest(), new String[] { PLATFORM, DIST_CONFIG_FILE, STEP });
        WorkflowMessage response = createAckResponse();
        String distConfigFile = getParameter(DIST_CONFIG_FILE);
        String step = getParameter(STEP);
        String platform = getParameter(PLATFORM);

        String transcodeProfiles = getParameter(TRANSCODE_PROFILE);
        
        List<String> profileList = new ArrayList<String>();
        if(transcodeProfiles != null && !transcodeProfiles.isEmpty()) {
        	// The split is on bare commas; each name is trimmed later, before lookup.
        	profileList = Arrays.asList(transcodeProfiles.split(","));
        }
        
        // For step "deliver" and platform "web", the key is "deliver.web.output.files".
        String platformOutputFilesType = getPreference(distConfigFile, step+"."+platform+"."+OUTPUT_FILES_CONFIG);
        // An empty value counts as absent and falls through to the next source.
        if(platformOutputFilesType != null && !platformOutputFilesType.isEmpty()) {
        	response.putValue(OUTPUT_TYPE, platformOutputFilesType);
        	return response;
        }
        
        // This fallback key does not depend on the platform.
        String encryptedOutputFilesType = getPreference(distConfigFile, step+".encrypted."+OUTPUT_FILES_CONFIG);
        if(encryptedOutputFilesType != null && !encryptedOutputFilesType.isEmpty()) {
        	response.putValue(OUTPUT_TYPE, encryptedOutputFilesType);
        	return response;
        }
        
        // The value stays empty when there are no profiles or none yields a value.
        String transocdeProfileOutputFilesType = "";
        if(!profileList.isEmpty()) {
            for (String transcodeProfile : profileList) {
            	transcodeProfile = transcodeProfile.trim();
            	// A profile whose preferences cannot be read is logged and skipped, and the loop
            	// moves on to the next profile.
            	try {
            		Properties properties = getPreferences(transcodeProfile);
                	// A missing key gives the default empty string, so the loop continues.
                	transocdeProfileOutputFilesType = properties.getProperty(platform+"."+OUTPUT_FILES_CONFIG, "");
                	if(transocdeProfileOutputFilesType != null && !transocdeProfileOutputFilesType.isEmpty()) {
                		break;
                	}
				} catch (Exception e) {	
					transocdeProfileOutputFilesType = "";
					logger.warn("---" + e.getMessage() +"--- \n");
				}
			}		
        }
        
        logger.debug("---OutputFilesType: " + transocdeProfileOutputFilesType +" ---\n");
        // OUTPUT_TYPE is set even when empty, so callers can read the key but must handle an empty
        // value.
        response.putValue(OUTPUT_TYPE, transocdeProfileOutputFilesType);
		return response;
	}
}
