package com.sysavio.workflow.message.util;

/**
 * Element and attribute names of the XML form of a workflow message:
 * <pre>
 * &lt;WFSMessage UID=".." RequestKey=".." Origin=".." Type="control|ack|nack|notification"&gt;
 *   &lt;Source ConnectionString=".." Name=".."/&gt;
 *   &lt;ResponseDestination ConnectionString=".." Name=".."/&gt;
 *   &lt;Command Name="create"&gt;&lt;Parameter DataType="String" Name=".."&gt;&lt;Value&gt;..&lt;/Value&gt;&lt;/Parameter&gt;&lt;/Command&gt;
 *   &lt;MessageBody&gt;&lt;ParameterList&gt;
 *     &lt;Parameter DataType="String" Name=".."&gt;&lt;Value&gt;..&lt;/Value&gt;&lt;/Parameter&gt;
 *     &lt;Parameter DataType="List" Name=".."&gt;&lt;Parameter DataType="String" Name="item"&gt;..&lt;/Parameter&gt;&lt;/Parameter&gt;
 *   &lt;/ParameterList&gt;&lt;/MessageBody&gt;
 * &lt;/WFSMessage&gt;
 * </pre>
 */
final class MessageXml {

	static final String MESSAGE = "WFSMessage";
	static final String UID = "UID";
	static final String KEY = "RequestKey";
	static final String ORIGIN = "Origin";
	static final String TYPE = "Type";
	static final String SOURCE = "Source";
	static final String RESPONSE_DESTINATION = "ResponseDestination";
	static final String CONNECTION_STRING = "ConnectionString";
	static final String NAME = "Name";
	static final String COMMAND = "Command";
	static final String BODY = "MessageBody";
	static final String PARAMETER_LIST = "ParameterList";
	static final String PARAMETER = "Parameter";
	static final String DATA_TYPE = "DataType";
	static final String VALUE = "Value";
	static final String STRING = "String";
	static final String LIST = "List";
	static final String ITEM = "item";

	private MessageXml() {
	}
}
