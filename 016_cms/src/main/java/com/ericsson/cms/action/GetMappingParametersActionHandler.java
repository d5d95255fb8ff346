/*
 * Builds packaging mapping parameters for a set of encoded titles from the named packaging profile
 * XML and stores them, together with a packaging content id, in jBPM process variables. The titles
 * arrive as one string of JSON objects separated by semicolons, each with id, clientType and
 * qualityLevel. GetMappingParametersHelper derives the packaging content id from the first title's
 * id and the profile's default content id suffix. For two or more titles, each title with all
 * three fields set is matched to the profile's mappingEntries block for its lowercased
 * clientType_qualityLevel, and each mappingEntry element there becomes one parameter.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.helper.GetMappingParametersHelper;
import com.ericsson.cms.prepack.common.profile.entity.PrepackProfile;
import com.ericsson.cms.prepack.common.profile.util.PrepackProfileFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * Collect all profile entries in profile xml and generate mapping parameters for packaging
 */
public class GetMappingParametersActionHandler implements ActionHandler {
    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(GetMappingParametersActionHandler.class));

    /**
     * The fields hold names of process variables: inputs for the encoded titles and the profile
     * name, and outputs for the parameter list and the packaging content id.
     */
    private String mfEncodedTitlesKey;
    private String packagingProfileNameKey;
    private String parametersKey;
    private String packagingContentIdKey;

    /**
     * These fragments are concatenated into XPath expressions. Each one starts or ends inside a
     * quoted attribute literal, so they form a valid expression only when joined with a value in
     * between.
     */
    private static final String PROFILE_XPATH = "/profiles/profile[@name='";

    private static final String MAPPING_ENTRIES_XPATH = "/mappingEntries[@clientType_qualityLevel='";

    private static final String MAPPING_ENTRY_XPATH = "']/mappingEntry";

    private static final String DEFAULT_CONTENT_ID_SUFFIX_XPATH = "']/default_contentId_suffix";

    private static final String SEPARATOR_SEMICOLON = ";";

    @Override
    public void execute(ExecutionContext context) throws Exception {
        String mfEncodedTitles = (String) context.getVariable(mfEncodedTitlesKey);
        String packagingProfileName = (String) context.getVariable(packagingProfileNameKey);

        // An empty input sets only an empty parameter list; the packaging content id variable is
        // left as it was.
        if (StringUtils.isEmpty(mfEncodedTitles)) {
            logger.debug("no parameters can be constructed because the mfEncodedTitles is empty");
            context.setVariable(parametersKey, Collections.emptyList());
            return;
        }

        //split the mfEncodedTitles and get the id, clientType, qualityLevel per mediafile
        List<String> mfEncodedTitleList = Stream.of(mfEncodedTitles.split(SEPARATOR_SEMICOLON))
                .collect(Collectors.toList());

        // get profile content from profile file according to profile name
        PrepackProfile packagingProfile = PrepackProfileFactory.newInstance().getProfile(packagingProfileName);
        // The profile is looked up by name on each execution, and its parsed DOM serves both the
        // content id lookup and the per-title XPath queries.
        Document document = packagingProfile.getProfile();
        // Each split piece must be one complete JSON object; a semicolon inside a title's JSON
        // would cut it into pieces that fail to parse.
        ObjectMapper mapper = new ObjectMapper();
        XPath xPath = XPathFactory.newInstance().newXPath();

        // resp list stores all mapping parameters for packaging
        List<String> parameterList = new ArrayList<>();

        // determine the packaging content id from the first title
        Map<String, String> firstEncodedTitleMap = mapper.readValue(mfEncodedTitleList.get(0), Map.class);
        String firstEncodedTitleId = firstEncodedTitleMap.get("id");
        // The content id is derived from the first title only, whatever the count. For example,
        // with titles A;B and profile P, the id of A is passed with the path
        // /profiles/profile[@name='P']/default_contentId_suffix.
        String packagingContentId = GetMappingParametersHelper.getPackagingContentId(document,
                PROFILE_XPATH.concat(packagingProfileName).concat(DEFAULT_CONTENT_ID_SUFFIX_XPATH),
                firstEncodedTitleId);

        //there is only one title, no mapping parameters are generated
        if (mfEncodedTitleList.size() == 1) {
            // A single title yields the content id but an empty parameter list, because no mapping
            // is built for it.
            context.setVariable(parametersKey, parameterList);
            context.setVariable(packagingContentIdKey, packagingContentId);
            return;
        }

        //loop the mfEncodedTitles and try to construct the mapping parameters for titles
        for (int i = 0; i < mfEncodedTitleList.size(); i++) {
            // The loop starts at index 0, so the first title, already used for the content id,
            // also gets its own mapping parameters.
            Map<String, String> mfEncodedTitleMap = mapper.readValue(mfEncodedTitleList.get(i), Map.class);

            String mfTitleId = mfEncodedTitleMap.get("id");
            String clientType = mfEncodedTitleMap.get("clientType");
            String qualityLevel = mfEncodedTitleMap.get("qualityLevel");

            //if one of fields is empty, skip the generation of parameters for the current title
            if (StringUtils.isEmpty(clientType) || StringUtils.isEmpty(qualityLevel)
                    || StringUtils.isEmpty(mfTitleId)) {
                logger.debug(
                        String.format("clientType, qualityLevel or mfTitleId is empty for current title: [%s]", mfTitleId));
                continue;
            }
            // For clientType "STB" and qualityLevel "HD" the key is "stb_hd", so the profile's
            // attribute values must be lower case to match.
            String clientTypeAndQualityLevel = clientType.toLowerCase().concat("_").concat(qualityLevel.toLowerCase());

            // With profile P this gives
            // /profiles/profile[@name='P']/mappingEntries[@clientType_qualityLevel='stb_hd']/mappingEntry.
            String mappingEntryXpath = getMappingEntryXpath(packagingProfileName, clientTypeAndQualityLevel);

            // The expression is compiled again for each title because its text differs by key. A
            // key with no matching block gives an empty node list and adds nothing.
            NodeList mappingEntryList = (NodeList) xPath.compile(mappingEntryXpath).evaluate(document,
                    XPathConstants.NODESET);

            if (mappingEntryList == null) {
                continue;
            }

            //generate mapping parameter for current title
            for (int k = 0; k < mappingEntryList.getLength(); k++) {
                Node mappingEntry = mappingEntryList.item(k);

                // Only element nodes are passed to the helper, which receives the title id, the
                // entry node and the key.
                if (mappingEntry.getNodeType() == Node.ELEMENT_NODE) {
                    parameterList.add(GetMappingParametersHelper.generateMappingParameter(mfTitleId, mappingEntry,
                            clientTypeAndQualityLevel));
                }
            }

        }

        // Titles skipped for missing fields, or lacking a profile block, leave no trace in the
        // list apart from the debug log.
        context.setVariable(packagingContentIdKey, packagingContentId);

        context.setVariable(parametersKey, parameterList);
    }

    /**
     * Joins the profile and mapping-entry fragments into one path; the example at the call site
     * shows the result.
     */
    private String getMappingEntryXpath(String packagingProfileName, String clientTypeAndQualityLevel) {
        StringBuilder mappingEntryXpathBuilder = new StringBuilder();
        mappingEntryXpathBuilder.append(PROFILE_XPATH).append(packagingProfileName).append("']");
        mappingEntryXpathBuilder.append(MAPPING_ENTRIES_XPATH).append(clientTypeAndQualityLevel)
                .append(MAPPING_ENTRY_XPATH);
        return mappingEntryXpathBuilder.toString();
    }

    public String getMfEncodedTitlesKey() {
        return mfEncodedTitlesKey;
    }

    public void setMfEncodedTitlesKey(String mfEncodedTitlesKey) {
        this.mfEncodedTitlesKey = mfEncodedTitlesKey;
    }

    public String getPackagingProfileNameKey() {
        return packagingProfileNameKey;
    }

    public void setPackagingProfileNameKey(String packagingProfileNameKey) {
        this.packagingProfileNameKey = packagingProfileNameKey;
    }

    public String getParametersKey() {
        return parametersKey;
    }

    public void setParametersKey(String parametersKey) {
        this.parametersKey = parametersKey;
    }

    public String getPackagingContentIdKey() {
        return packagingContentIdKey;
    }

    public void setPackagingContentIdKey(String packagingContentIdKey) {
        this.packagingContentIdKey = packagingContentIdKey;
    }
}
