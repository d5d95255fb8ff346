package com.ericsson.cms.common.action.message;

/**
 * Message ids for the workflow action request messages, each constant wrapping its own id string.
 */
public enum MessageIDConstants {
	 MSG_UID_SAVE_REPORT("01AH01")
	,MSG_UID_UA_ASSOCIATION_TITLE_CHECKER("01AH02")
	,MSG_UID_PRIORITIZED_TITLE("01AH03")
	,MSG_UID_ME_PROFILE_RESULT_CHECKER("01AH04")
	,MSG_UID_SET_MASTER_PUBLIC_ID("01AH05")
	,MSG_UID_OFFER_ASSOCIATION_TITLE_CHECKER("01AH06")
	,MSG_UID_SET_CATEGORY_ID_BY_CATEGORY_NAME("01AH07")
	,MSG_UID_GET_HIGHEST_QUALITY_MEDIA_FILE("01AH08")
	,MSG_UID_SAVE_MULTIPLE_VALUE_FILED("01MA24");
	
	private final String msgId;
	
	private MessageIDConstants(final String msgUid){
		msgId = msgUid;
	}
	
	/**
	 * Returns the raw id, which the message classes pass to MessageUIDImpl, so changing a value
	 * here changes the id those messages carry.
	 */
	@Override
	public String toString() {
		return msgId;
	}

}
