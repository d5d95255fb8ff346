package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.ContentClassUtil;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Base for search handlers: collects up to METADATA_CRITERIA_COUNT numbered field criteria from
 * the request and hands the combined expression to the subclass for the response.
 */
public abstract class SearchBaseMessageDispatcher extends AbstractMessageHandler {

  public SearchBaseMessageDispatcher() {
    super();
  }

  /**
   * Highest field number read from the request; parameters numbered above 15 are ignored.
   */
  protected static final Integer METADATA_CRITERIA_COUNT = 15;

  protected static String FIELD_1_XPATH = "field1Xpath";
  protected static String FIELD_1_ASSET_TYPE = "field1AssetType";
  protected static String FIELD_1_VALUE = "field1Value";
  protected static String CONTENT_CLASS_NAME_VALUE = "contentClassNameValue";
  protected static String CONTENT_CLASS_NAME_OPERATOR = "contentClassNameOperator";
  protected static String TITLE_STATUS_VALUE = "titleStatusValue";
  protected static String TITLE_STATUS_OPERATOR = "titleStatusOperator";
  protected static String PROCESSING_STATUS_VALUE = "processingStatusValue";
  protected static String PROCESSING_STATUS_OPERATOR = "processingStatusOperator";
  protected static String DISTRIBUTION_STATUS_VALUE = "distributionStatusValue";
  protected static String DISTRIBUTION_STATUS_OPERATOR = "distributionStatusOperator";
  
  protected static String PARAMENTER_FIELD = "field";
  protected static String PARAMENTER_XPATH = "Xpath";
  protected static String PARAMENTER_ASSETTYPE = "AssetType";
  protected static String PARAMENTER_VALUE = "Value";
  protected static String PARAMENTER_OPERATOR = "Operator";
  
  /**
   * Message attribute name for title status parameter.
   */
  protected static final String TITLE_STATUS = "status";

  /**
   * Message attribute name for content class Id parameter.
   */
  protected static final String CONTENT_CLASS = "contentClassId";

  /**
   * Message attribute name for distribution status parameter.
   */
  protected static final String DISTRIBUTION_STATUS = "distributionStatus";

  /**
   * Message attribute name for processing status parameter.
   */
  protected static final String PROCESSING_STATUS = "processingStatus";

 


  @Override
  @Transactional
  protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response)
      throws Exception {

    this.validateRequest(request);

    ExpNode searchFields = buildSearchFields(request);

    return this.getResponseMessage(searchFields, request);

  }

  /**
   * Build the search fields from the numbered field parameters of the request.
   * 
   * @param request the paramenters.
   * @return The search fields.
   */
  protected ExpNode buildSearchFields(WorkflowMessage request) {
	  ExpList searchFields = new ExpList();
	  // Numbering starts at 1, matching parameter names such as field1Xpath through field15Xpath.
	  for(int i = 1; i <= METADATA_CRITERIA_COUNT.intValue(); i++ ) {
		  addField(searchFields, request, i);
	  }
	  return searchFields;
  }

  /**
   * Adds the field to search to the searchFields.
   * What the method does is to take the initial <i>field</i> parameter name, append the given number
   * and then <i>Xpath</i>, <i>AssetType</i>, <i>Value</i> or <i>Operator</i>.
   * Eg: <i>field1Xpath</i>, field1AssetType, field1Value, field1Operator
   * 
   * @param searchFields the fields when all the new fields should be added.
   * @param request the paramenters for the searchs fields
   * @param number a number to add to the field.
   */
  private void addField(ExpList searchFields,  WorkflowMessage request, int number) {
	String fieldXpath = getMessageParameter(request, PARAMENTER_FIELD + String.valueOf(number) + PARAMENTER_XPATH);
	// A numbered criterion is only used when its Xpath parameter is non-empty; gaps in the
	// numbering are allowed.
	if(StringUtils.isNotEmpty(fieldXpath)) {
		// The alias is translated before the other parameters are read, so an unmapped alias fails
		// the whole request with a RuntimeException.
		String fieldEcmfXPath = getXPath(fieldXpath);
		String fieldAssetType = getMessageParameter(request, PARAMENTER_FIELD + String.valueOf(number) + PARAMENTER_ASSETTYPE);
		String fieldValue = getMessageParameter(request, PARAMENTER_FIELD + String.valueOf(number) + PARAMENTER_VALUE);
		String fieldOperator =  getMessageParameter(request, PARAMENTER_FIELD + String.valueOf(number) + PARAMENTER_OPERATOR);
		ExpValue field = getSearchField(fieldEcmfXPath, fieldAssetType, fieldValue, fieldOperator, FieldType.ASSET);
		if (field != null) {
			searchFields.addItem(field);
		}
	}
	
}

/**
   * Returns the list of Offer contentClassIds.
   * 
   * @return the list of offer contentClassIds.
   */
  protected List<String> getOfferContentClassIds() {
    Map<Long, ContentClass> contentClassIds = ContentClassUtil.getContentClasses();
    List<String> offerContentClassIds = new ArrayList<String>();
    for (Map.Entry<Long, ContentClass> cc : contentClassIds.entrySet()) {
      if (ContentClass.Type.Offer.equals(cc.getValue().getType())) {
        offerContentClassIds.add(String.valueOf(cc.getKey()));
      }
    }
    return offerContentClassIds;
  }

  /**
   * Creates the PredicateRightValue object associated to an ExpVAlue.
   * 
   * @param field The field name.
   * @param fieldAssetType the asset type of the field.
   * @param value the value.
   * @param operator The operator.
   * @param fieldType the field type.
   * @return the ExpValue associated with the field.
   */
  protected ExpValue getSearchField(String field, String fieldAssetType, String value, String operator, FieldType fieldType) {
    // Also guards direct subclass calls; a blank field yields null, which callers must skip.
    if (field == null || field.trim().isEmpty()) {
      // The search field is not in message request or does not have a valid field name
      return null;
    }
    
    // A blank operator defaults to EQUAL.
    LogicalOperator logicalOperator = getLogicalOperator(operator);
    boolean notFlag = logicalOperator.containsNot();
    // A negated operator is split into its positive form plus a not flag, e.g. a "not equal"
    // operator becomes EQUAL with notFlag true.
    logicalOperator = invertLogicalOperator(logicalOperator);

    List<String> values = new ArrayList<String>();
    // Exactly one value per predicate; a null value is kept as a null list entry.
    values.add(value);

    PredicateRightValue prv = new PredicateRightValue(field, fieldAssetType, fieldType, values, logicalOperator,
        notFlag);
    return new ExpValue(prv);
  }

  /**
   * Returns the LogicalOperator associated to a string representing a LogicalOperator. If the operator is
   * null or empty, the logical operator used will be LogicalOperator.EQUAL.
   * 
   * @param operator The testual representation of the operator
   * @return The LogicalOperator associated to the operator.
   */
  private LogicalOperator getLogicalOperator(String operator) {
    LogicalOperator logicalOperator;
    if (operator == null || operator.trim().isEmpty()) {
      logicalOperator = LogicalOperator.EQUAL;
    } else {
      // Non-blank operators are resolved by lookUp; what happens for an unknown name depends on
      // that lookup.
      logicalOperator = LogicalOperator.lookUp(operator);
    }
    return logicalOperator;
  }

  /**
   * Returns the invert logical operator. If the LogicalOperator does not contain 'not', the LogicalOperator
   * returned is the same object.
   * 
   * @param logicalOperator The operator used to retrieve the logical operator.
   * @return The invert logical operator.
   */
  protected LogicalOperator invertLogicalOperator(LogicalOperator logicalOperator) {
    boolean notFlag = logicalOperator.containsNot();
    if (notFlag) {
      logicalOperator = logicalOperator.invert();
    }
    return logicalOperator;
  }  
  
  /**
   * Returns the xpath for a field alias using the metadata service. Throws a RuntimeException if the alias
   * is not mapped to an xpath.
   * 
   * @param field The field to find
   * @return the xpath for the field
   */
  protected String getXPath(String field) {
    // Use MTD service to get mapping and pass to PMM
    String xpath = HandlerUtil.getMetadataService().translateXPath(field);
    if (xpath == null) {
      throw new RuntimeException("Field alias[" + field + "] is not configured to an ECMF XPath.");
    }
    return xpath;
  }
  
  

  /**
   * Return the message request by passing the parameter that was set with in the mP, so the subclasses does
   * not need to know how to retrieve the messages' parameters.
   * 
   * @param request the message sent.
   * @param name The name of the parameter to retrieve in the message.
   * @return the value associated to <b>name</b>. 
   */
  @Override
  protected String getMessageParameter(WorkflowMessage request, String name) {
    // The cast assumes payload parameters are strings; any other type fails with
    // ClassCastException.
    return (String) request.getPayload().getParameterValue(name);
  }

  /**
   * The search fields with offer titles left out, and the request's content class, title status,
   * processing status and distribution status filters (as in SearchMessageDispatcher), on fields of the given type.
   */
  protected ExpList getTitleSearchCriteria(ExpNode searchFields, WorkflowMessage request, FieldType fieldType) {
    ExpList rootNode = getOfferTypeFilter(searchFields, true);
    String contentClassName = getMessageParameter(request, CONTENT_CLASS_NAME_VALUE);
    if (StringUtils.isNotEmpty(contentClassName)) {
      ContentClass cc = ContentClassUtil.getContentClassByName(contentClassName);
      if (cc == null) {
        throw new RuntimeException("Can not find content class by name " + contentClassName);
      }
      rootNode.addItem(getSearchField(CONTENT_CLASS, null, String.valueOf(cc.getId()),
          getMessageParameter(request, CONTENT_CLASS_NAME_OPERATOR), fieldType));
    }
    String[][] filters = {{TITLE_STATUS, TITLE_STATUS_VALUE, TITLE_STATUS_OPERATOR},
        {PROCESSING_STATUS, PROCESSING_STATUS_VALUE, PROCESSING_STATUS_OPERATOR},
        {DISTRIBUTION_STATUS, DISTRIBUTION_STATUS_VALUE, DISTRIBUTION_STATUS_OPERATOR}};
    for (String[] filter : filters) {
      String value = getMessageParameter(request, filter[1]);
      if (StringUtils.isNotEmpty(value)) {
        rootNode.addItem(getSearchField(filter[0], null, value, getMessageParameter(request, filter[2]), fieldType));
      }
    }
    return rootNode;
  }

  protected abstract void validateRequest(WorkflowMessage request) throws RuntimeException;

  protected abstract WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage request);

  /**
   * Builds the offer content class filter using ExpList & ExpValue, convenient to combine logical operators.
   * 
   * @param searchFields the actual search fields
   * @param exclude should we build exclude list
   * @return exclude ExpList
   */
  protected ExpList getOfferTypeFilter(ExpNode searchFields, boolean exclude) {
    // The search fields and the offer class filter are added as two items of one list so they are
    // combined together rather than folded into the multi-value predicate.
    ExpList rootNode = new ExpList();
    // Need to use the logical operator and to combine the 2 nodes since the
    // predicate contain a or meaning when you having multiple values.
    rootNode.addItem(searchFields);

    PredicateRightValue prv2 = new PredicateRightValue();
    // must use lhs field value to filter ON
    prv2.setFieldLeft(CONTENT_CLASS);
    prv2.setFieldTypeLhs(FieldType.PMM_TITLE);
    prv2.setDataType("integer");
    prv2.setOperator(LogicalOperator.IN);
    // Offer class ids are looked up on every call; with no offer classes the IN list is empty.
    List<String> offerContentClassIds = getOfferContentClassIds();
    prv2.setValue(offerContentClassIds);
    // With exclude true the filter keeps titles whose class is not an offer class; with false it
    // keeps only offer titles.
    prv2.setNot(exclude);
    ExpValue evOfferClassFilter = new ExpValue(prv2);
    rootNode.addItem(evOfferClassFilter);
    return rootNode;
  }
 
}
