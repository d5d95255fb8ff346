/*
 * Handles the ad hoc message by appending one key and one value per asset to two lists, then
 * returning both lists in an acknowledgement. execute checks the UID and dispatches to the
 * handler. The handler reads the keylist and valuelist parameters as trimmed copies and splits the
 * comma-separated assetIds value. It then pairs each id with the single assetType. A list
 * parameter that cannot be read becomes an empty list rather than an error.
 */
package com.sysavio.workflow.device.adhoc.action;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

public class AdhocVariableFunctionsExecutor
{
	private static final String REGEX = ",";

	private AdhocVariableFunctionsExecutor() {}

	public static WorkflowMessage execute(WorkflowMessage message) {

		String UID = message.getMessageUID().getUID();
		// Only the exact ad hoc UID is accepted; any other UID throws instead of returning a
		// message.
		if (UID.equals(AdhocActionConstants.PUT_ASSET_ID_AND_ASSET_TYPE_INTO_LIST))
		{
			return putAssetIdAndAssetTypeIntoList(message);
		}
		else
		{
			throw new RuntimeException("Message UID \"" + UID + "\" cannot be processed.");
		}

	}

	private static WorkflowMessage putAssetIdAndAssetTypeIntoList(WorkflowMessage message)
	{
		List<String> keylist = getListParameter(message, "keylist");
		List<String> valuelist = getListParameter(message, "valuelist");
		String assetIds = message.getValue("assetIds");
		String assetType = message.getValue("assetType");
        // For assetIds " a, b" and assetType "T", keys a and b are appended with values T and T,
        // so both lists grow by the same count.
        for (String assetId : getList(assetIds))
        {
            keylist.add(assetId);
            valuelist.add(assetType);
        }
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
		responseMessage.putValue("newKeylist", keylist);
		responseMessage.putValue("newValuelist", valuelist);
		return responseMessage;
	}

	/**
	 * The result is a new list, so appending to it leaves the message's own parameter list
	 * unchanged.
	 */
	private static ArrayList<String> getList(List<String> list)
	{
		ArrayList<String> array = new ArrayList<String>(list.size());
		for (int i = 0; i < list.size(); i++)
		{
			array.add(list.get(i).trim());
		}
		return array;
	}

	private static ArrayList<String> getList(String string)
	{
		if (string == null || string.trim().isEmpty()) return new ArrayList<String>();
		String array[] = string.split(REGEX);
		// A string made only of commas, such as ",", splits to an empty array and ends here.
		if (array == null || array.length == 0) return new ArrayList<String>();
		ArrayList<String> arrayList = new ArrayList<String>(array.length);
		for (int i = 0; i < array.length; i++) arrayList.add(array[i].trim());
		return arrayList;
	}

	private static List<String> getListParameter(WorkflowMessage message, String name)
	{
		try
		{
			// A null value, a non-list value or a null or non-string element makes this throw, and
			// the catch turns that into an empty list.
			return getList((List<String>) message.getParameterValue(name));
		}
		catch (Exception e)
		{
			return new ArrayList<String>();
		}
	}

}
