package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.util.DBTypeEnum;

/**
 * Builds title search conditions, handling the missing content operators
 * itself and delegating all other predicates to the condition builder factory.
 */
public class TitleMetaDataConditionBuilder {

	protected ConditionBuilderFactory conditionBuilderFactory;
	
	/**
	 * Given a predicate object build the specific sql criteria.
	 *
	 * @param predicate a Predicate object.
	 * @return the sql query condition.
	 */
	public String getCondition(Predicate predicate) {
		// Only the two content operators are built here. Every other operator is delegated with
		// the database type fixed to the one the metadata is kept in (PostgreSQL here).
		switch (predicate.getSearchComplientOperator()) {
			case MISSINGCONTENT:
				return missingContent(predicate);
			case NOTMISSINGCONTENT :
				return notMissingContent(predicate);
			default:
				return conditionBuilderFactory.getCondition(DBTypeEnum.POSTGRESQL, predicate);
		}
	}
	
	/**
	 * A method that calls another method to and returns a XML query
	 * that will return results where asset is missing.
	 * 
	 * @param predicate predicate object.
	 * @return the sql query condition.
	 */
	protected String missingContent(Predicate predicate) {
		String rootAssetType = predicate.getFieldLeftSectionType();
		// Refers to the title table through alias t, so the enclosing query must alias PMM_TITLE
		// as t.
		return ("t.id_ in (" + buildContentCheck(rootAssetType) + ")");
	}
	
	/**
	 * A method that calls another method to and returns a XML query
	 * that will return results where asset is not missing.
	 * 
	 * @param predicate predicate object.
	 * @return the sql query condition.
	 */
	protected String notMissingContent(Predicate predicate) {
		String rootAssetType = predicate.getFieldLeftSectionType();
		// The same subquery as missingContent, negated, so for a given asset type a title matches
		// exactly one of the two operators.
		return ("t.id_ not in (" + buildContentCheck(rootAssetType) + ")");
	}
	
	/**
	 * A method that builds a SQL query
	 * 
	 * @param assetType the asset type.
	 * @return the SQL query for missing or not missing content.
	 */
	private String buildContentCheck(String assetType) {
		// Selects titles whose content class has a visible, file-requiring asset (other than
		// PACKAGE) whose path starts with assetType. The asset must exist in the title's metadata
		// document but have no File locator described as ORIGINAL.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT pt.id_ ");
		sb.append("FROM (SELECT ID,XMLTYPE(DATA) AS A FROM PMM_CONTENT_CLASS) PCC, ");
		sb.append("XMLTABLE('/metadata/asset' PASSING PCC.A COLUMNS  \"path\" VARCHAR2(1000) PATH '@path', ");
		sb.append("\"requiresFile\" VARCHAR2(1000) PATH '@requiresFile', \"isHidden\" varchar2(1000) PATH '@isHidden') XMLPCC, ");
		sb.append("PMM_TITLE PT, ");
		sb.append("mdm_metadata mm ");
		sb.append("WHERE XMLPCC.\"requiresFile\"='true' ");
		sb.append("AND XMLPCC.\"isHidden\" IS NULL ");
		sb.append("AND xmlpcc.\"path\"!='PACKAGE' ");
		// The path is matched by prefix, so one assetType also covers deeper asset paths beneath
		// it.
		sb.append("AND XMLPCC.\"path\" LIKE '");
		// escape quotes so the value cannot leave the SQL string literal
		sb.append(String.valueOf(assetType).replace("'", "''"));
		sb.append("%' ");
		sb.append("AND PT.CONTENT_CLASS_ID= PCC.ID ");
		sb.append("AND XMLCAST(XMLQUERY('/ECMFSpec/@documentId' PASSING MM.OBJECT_VALUE RETURNING CONTENT) AS NUMBER) = PT.MDMDOCID ");
		// The asset path is recased with INITCAP, and 'clip' and 'segmentgroup' are rewritten, so
		// it matches the element names inside the ECMFSpec document.
		sb.append("AND extract(MM.OBJECT_VALUE,'/ECMFSpec/'||REPLACE(REPLACE(INITCAP(XMLPCC.\"path\"), 'clip', 'Clip'),'segmentgroup','SegmentGroup')||'/File/Fields/Locator/Description[Text=\"ORIGINAL\"]') IS NULL ");
		sb.append("and extract(MM.OBJECT_VALUE,'/ECMFSpec/'||REPLACE(REPLACE(INITCAP(XMLPCC.\"path\"), 'clip', 'Clip'),'segmentgroup','SegmentGroup')) is not null");
		
		return sb.toString();
	}
	
	/**
	 * Sets the condition builder factory.
	 *
	 * @param conditionBuilderFactory a ConditionBuilderFactory object.
	 */
	public void setConditionBuilderFactory(ConditionBuilderFactory conditionBuilderFactory) {
		this.conditionBuilderFactory = conditionBuilderFactory;
	}
}
