/*
 * Creates one person record for each usable entry in the personList parameter and combines all
 * replies into one workflow response. Each entry is a semicolon-separated string of first name,
 * middle name, last name, country and language. An empty list returns an ack at once without
 * calling the service. Any exception is logged and rethrown as MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.IMediaFirstApiFeature;
import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CreatePersonMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CreatePersonMessageDispatcher.class));
    private static final String PERSON_LIST = "personList";
    private static final String DEFAULT_CULTURE_EN_US = "en-us";

    public CreatePersonMessageDispatcher() {
    }

    public CreatePersonMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            List<String> personList = getListParameter(workflowMessage, PERSON_LIST);

            if (personList.isEmpty()) {
                logger.debug("person list is empty");
                return WorkflowMessageFactory.createAckMessage(workflowMessage);
            } else {
                String firstName;
                String middleName;
                String lastName;
                String country;
                String language;
                String culture;
                // Replies are collected in list order, and skipped entries add nothing, so if
                // every entry is skipped an empty list goes to buildResponse.
                List<MediaFirstResponse> mfResponseList = new ArrayList<MediaFirstResponse>();
                IMediaFirstApiFeature mediaFirstRestClient = getMediaFirstRestClient();
                for (String person : personList) {
                    // The -1 limit keeps trailing empty fields, so "John;;Smith;;" splits into
                    // five fields and is kept; fields beyond the fifth are ignored.
                    String[] personArray = person.split(";", -1);
                    // Entries with fewer than five fields are dropped silently.
                    if (personArray.length < 5) {
                        continue;
                    }

                    firstName = personArray[0];
                    middleName = personArray[1];
                    lastName = personArray[2];
                    country = personArray[3];
                    language = personArray[4];

                    // An entry with only a middle name is skipped. Names are passed to
                    // createPerson untrimmed.
                    if (StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName)) {
                        continue;
                    }
                    culture = DEFAULT_CULTURE_EN_US;

                    // Culture becomes "language-country" in lower case, so "US ; EN" gives
                    // "en-us"; if either part is blank, en-us is used.
                    if (StringUtils.isNotBlank(country) && StringUtils.isNotBlank(language)) {
                        culture = language.trim().toLowerCase().concat("-").concat(country.trim().toLowerCase());
                    }
                    MediaFirstResponse mfResponse = mediaFirstRestClient.createPerson(firstName, middleName, lastName,
                            culture);
                    mfResponseList.add(mfResponse);
                }

                // All collected replies are combined into the single workflow response.
                return buildResponse(workflowMessage, mfResponseList);
            }
        } catch (Exception e) {
            String errorMsg = "An error occurs during create person.";
            logger.error(errorMsg, e);
            throw new MediaFirstRunTimeException(errorMsg, e);
        }
    }
}
