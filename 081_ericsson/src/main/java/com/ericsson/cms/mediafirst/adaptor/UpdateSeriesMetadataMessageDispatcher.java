/*
 * Builds a SeriesMetadata object from optional workflow message parameters and sends it, with the
 * series id, to the REST client's updateSeriesMetadata call. Only the series id is required. Every
 * other field is copied onto the object only when its parameter is present, so absent parameters
 * leave those fields unset. Names, descriptions, genres, sort names and role person names are
 * wrapped in CulturedString with the message's lowercased culture. Years are parsed to integers,
 * and any exception is logged and rethrown unchecked.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.entity.CulturedString;
import com.ericsson.cms.mediafirst.entity.Genre;
import com.ericsson.cms.mediafirst.entity.Role;
import com.ericsson.cms.mediafirst.entity.SeriesMetadata;
import com.ericsson.cms.mediafirst.util.StringUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class UpdateSeriesMetadataMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    /**
     * Constant for Logger.
     */
    private static final Logger logger =
            new TitleWoContextLogger(Logger.getLogger(UpdateSeriesMetadataMessageDispatcher.class));

    /**
     * Default constructor of UpdateSeriesMetadataMessageDispatcher.
     */
    public UpdateSeriesMetadataMessageDispatcher() {
    }

    /**
     * Constructor of UpdateSeriesMetadataMessageDispatcher.
     */
    public UpdateSeriesMetadataMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * Send request to MediaFirst to update metadata of Series.
     */
    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            Util.validateRequired(workflowMessage, new String[] { "mfSeriesId" });

            SeriesMetadata metadata = new SeriesMetadata();

            // Values here are read raw rather than trimmed, and each is cast directly, so a
            // parameter of another type raises ClassCastException, which lands in the catch block.
            String mfSeriesId = (String) workflowMessage.getParameterValue("mfSeriesId");
            String name = (String) workflowMessage.getParameterValue("name");
            String culture = (String) workflowMessage.getParameterValue("culture");
            String description = (String) workflowMessage.getParameterValue("description");
            // The list casts are unchecked, so the element type is not verified at this point.
            List<String> genres = (List<String>) workflowMessage.getParameterValue("genres");
            String startYear = (String) workflowMessage.getParameterValue("startYear");
            String endYear = (String) workflowMessage.getParameterValue("endYear");
            String sortName = (String) workflowMessage.getParameterValue("sortName");

            List<String> roles = (List<String>) workflowMessage.getParameterValue("roles");

            // Lowercasing uses the default locale. A null culture stays null and is still passed
            // into every CulturedString below.
            if (culture != null) {
                culture = culture.toLowerCase();
            }

            metadata.setId(mfSeriesId);

            // Each text field becomes a one-element list holding a single CulturedString in the
            // message's culture.
            if (name != null) {
                metadata.setName(Arrays.asList(new CulturedString(culture, name)));
            }

            if (description != null) {
                metadata.setDescription(Arrays.asList(new CulturedString(culture, description)));
            }

            if (genres != null) {
                // A copy of culture is needed because culture is reassigned above and so cannot be
                // captured by the lambda.
                String finalCulture = culture;
                // Each genre name becomes its own Genre with one cultured name, so ["Drama",
                // "Comedy"] yields two Genre entries in the same order.
                metadata.setGenres(
                        genres.stream().map(genreName -> new Genre(Arrays.asList(new CulturedString(finalCulture, genreName))))
                                .collect(Collectors.toList()));
            }

            // A non-empty year is parsed with Integer.valueOf, so "2019" becomes 2019. Text that
            // is not a whole number, including one with surrounding spaces, throws
            // NumberFormatException and ends in the catch block.
            if (StringUtil.isNotEmpty(startYear)) {
                metadata.setStartYear(Integer.valueOf(startYear));
            }

            if (StringUtil.isNotEmpty(endYear)) {
                metadata.setEndYear(Integer.valueOf(endYear));
            }

            if (sortName != null) {
                metadata.setSortName(Arrays.asList(new CulturedString(culture, sortName)));
            }

            if (roles != null) {
                // Each role is given as "roleType;personId;personName", e.g. "Actor;p1;Ann Lee"; a
                // missing person id or name stays unset, and the name takes the message's culture.
                String roleCulture = culture;
                // The -1 limit keeps trailing empty fields, so "Actor;;" gives an empty id and
                // name rather than null. Only a role with fewer fields, such as "Actor", leaves
                // them null, and fields after the third are ignored.
                metadata.setRoles(roles.stream().map(role -> role.split(";", -1))
                        .map(parts -> new Role(parts[0], parts.length < 2 ? null : parts[1],
                                parts.length < 3 ? null : new CulturedString(roleCulture, parts[2])))
                        .collect(Collectors.toList()));
            }

            // The id is passed separately to the client as well as being set on the metadata
            // object.
            return buildResponse(workflowMessage, getMediaFirstRestClient().updateSeriesMetadata(mfSeriesId, metadata));
        } catch (Exception e) {
            // The fixed text ends with a space before the cause's message, and the original
            // exception is kept as the cause of the rethrown one.
            String nackMsg = "An error occurs during the updating metadata of series. " + e.getMessage();
            logger.error(nackMsg, e);
            throw new RuntimeException(nackMsg, e);
        }
    }
}
