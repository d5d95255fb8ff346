/*
 * Appends delimited items to a string-valued title property, with retries. Each attempt re-reads
 * the current value, merges it with the requested items, and writes the result through setProperty
 * together with the value it read. A failed write waits and tries again, up to the configured
 * number of attempts. The method replies with an ack on success or a nack after the last failure.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.CMAResourceTypeProperties;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AppendItemsToTitleProperty extends ContentMessageDispatcher {

	private static final Logger LOGGER = new TitleWoContextLogger(
			Logger.getLogger(AppendItemsToTitleProperty.class));
	private static final String ITEMS_TO_APPEND = "itemsToAppend"; 
	private static final String ALLOW_DUPLICATE = "allowDuplicate";
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage response) throws Exception {
		Util.validateRequired(request, new String[]{"titleId", ITEMS_TO_APPEND, "propertyName"});
		Long titleId = Util.getLongValue(request, "titleId");
		String propertyName = Util.getStringValueTrimmed(request, "propertyName");
		String itemsToAppendString= Util.getStringValueTrimmed(request, ITEMS_TO_APPEND);
		String delimiter = Util.getStringValueTrimmed(request, "delimiter");
		boolean allowDuplicate = Util.getBooleanValue(request, ALLOW_DUPLICATE);
		// A blank delimiter defaults to ",". The delimiter is taken literally in split, so it
		// splits the same way it joins.
		delimiter = StringUtils.isBlank(delimiter) ? "," : delimiter;
		
		LOGGER.debug(String.format("titleId: %s, propertyName: %s, itemsToAppendString: %s, allowDuplicate: %s, delimiter: %s", 
				titleId, propertyName, itemsToAppendString, allowDuplicate, delimiter));
		
	    // Retry count and pause in seconds come from CMAResourceTypeProperties. With a count of
	    // zero or less the loop never runs, isFailure stays true, and the request is nacked.
	    int retryTimes = CMAResourceTypeProperties.getInstance().getIntProperty("maximum.retry.times");
	    int retryPeriods = CMAResourceTypeProperties.getInstance().getIntProperty("retry.period.seconds");
		
		// Without allowDuplicate a LinkedHashSet drops repeats and keeps first-seen order. For
		// example, old "a,b" plus new "b,c" gives "a,b,c", while allowDuplicate gives "a,b,b,c".
		Collection<String> itemsToAppend = allowDuplicate ? new ArrayList<String>() : new LinkedHashSet<String>();
		itemsToAppend.addAll(Arrays.asList(itemsToAppendString.split(Pattern.quote(delimiter))));
		
		boolean isFailure = true;
		for(int i=0;  isFailure && i<retryTimes; i++){
			isFailure = false;			
			// The value is read again on every attempt, so a retry merges against whatever is
			// stored at that moment rather than the first value read.
			String oldValuesString = EjbServicesProvider.getTitleManager().getProperty(titleId, propertyName);
			LOGGER.debug(String.format("The old value is %s", oldValuesString));
			
			Collection<String> oldValueList = allowDuplicate ? new ArrayList<String>() : new LinkedHashSet<String>();
			// A blank stored value contributes nothing, so the result is just the new items joined
			// with the delimiter.
			if(StringUtils.isNotBlank(oldValuesString)){
				oldValueList.addAll(Arrays.asList(oldValuesString.split(Pattern.quote(delimiter))));
			}

			oldValueList.addAll(itemsToAppend);
			String newValuesString = String.join(delimiter, oldValueList);
			
			try{
				LOGGER.debug(String.format("Updating value of property %s of title %s to %s", propertyName, titleId, newValuesString));
				// The value read in this attempt is passed together with the new value; any
				// exception from this call counts as a failed attempt.
				EjbServicesProvider.getTitleManager().setProperty(titleId, propertyName, oldValuesString, newValuesString);			
			}catch(Exception e){
				isFailure = true;
				LOGGER.warn(String.format("Failed to append items(%s) to property(%s), times(%s)", itemsToAppendString, propertyName, i), e);
				// The pause also runs after the final failed attempt, before the nack is returned.
				TimeUnit.SECONDS.sleep(retryPeriods);
			}
		}
		
		if(isFailure){
			String errorMsg = String.format("Failed to append items(%s) to property(%s) after %s retries", itemsToAppendString, propertyName, retryTimes);
			LOGGER.error(errorMsg);
			return generateNackMessage(request, errorMsg);			
		}else{
			// The ack is built from the response message passed in, not from the request.
			return WorkflowMessageFactory.createAckMessage(response);
		}

	}

}
