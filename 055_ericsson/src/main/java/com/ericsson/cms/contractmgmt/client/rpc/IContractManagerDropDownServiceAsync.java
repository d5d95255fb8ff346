/*
 * Client-side twin of IContractManagerDropDownService that GWT uses to make the same drop-down
 * calls without blocking. Each method mirrors the server method of the same name, with the same
 * leading parameters and one AsyncCallback added last. It returns at once, and the result or error
 * later reaches the callback's onSuccess or onFailure. Names, parameter order and types must stay
 * in step with the synchronous interface.
 */
package com.ericsson.cms.contractmgmt.client.rpc;

import com.ericsson.cms.contractmgmt.client.model.UiContentProvider;
import com.ericsson.cms.contractmgmt.client.model.UiCurrency;
import com.ericsson.cms.contractmgmt.client.model.UiDeliveryLocation;
import com.ericsson.cms.contractmgmt.client.model.UiDevice;
import com.ericsson.cms.contractmgmt.client.model.UiDevices;
import com.ericsson.cms.contractmgmt.client.model.UiDistributionListValues;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNames;
import com.ericsson.cms.contractmgmt.client.model.UiPlatform;
import com.ericsson.cms.contractmgmt.client.model.UiPlatforms;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldTypeEnum;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * Provide a remote service to list Copyright Holder KeyNames and default fields
 * information.
 * 
 * 
 */
public interface IContractManagerDropDownServiceAsync {

	/**
	 * Get the list of available copy right holders as a KeyName list
	 * 
	 * @param callback
	 */
	void getCopyrightHolderKeyNameList(AsyncCallback<List<UiKeyName>> callback);

	/**
	 * Return the list of Contract KeyName from a specific CopyrightHolder
	 * 
	 * @param copyrightHolderKey
	 * @param callback
	 */
	void getContractKeyNameList(Long copyrightHolderKey, AsyncCallback<List<UiKeyName>> callback);

	/**
	 * Return the list of deal KeyName of a specific contract
	 * 
	 * @param contractKey
	 * @param callback
	 */

	void getDealKeyNameList(Long contractKey, AsyncCallback<List<UiKeyName>> callback);

	/**
	 * The callback's type parameter is the server method's return type. A NeptuneException thrown
	 * on the server arrives as the Throwable passed to onFailure.
	 */
	void getDistributionListValues(AsyncCallback<UiDistributionListValues> callback);

	void getFieldTypeKeyNameList(AsyncCallback<List<UiKeyName>> callback);

	void getDropDownKeyNameList(Long fieldDefinitionKey, AsyncCallback<List<UiKeyName>> callback);

	/**
	 * The server method returns void, so the callback is typed Void and onSuccess receives null.
	 */
	void saveCustomDropDownKeyName(UiKeyName uiKeyName, Long fieldDefinitionKey, AsyncCallback<Void> callback);

	void deleteCustomDropDownKeyNames(List<UiKeyName> uiKeyNames, AsyncCallback<Void> callback);

	void getDeliveryLocationList(AsyncCallback<List<UiDeliveryLocation>> callback);

	void getPlatformList(AsyncCallback<List<UiPlatform>> callback);

	/**
	 * The start row, maximum result, order-by and ascending arguments keep the server interface's
	 * order, with the callback added after them.
	 */
	void getPlatforms(int iStartRowIndex, int iMaxResult, String strOrderBy, boolean bAscending, AsyncCallback<UiPlatforms> callback);

	void getDevices(int iStartRowIndex, int iMaxResult, String strOrderBy, boolean bAscending, AsyncCallback<UiDevices> callback);

	void saveDevice(UiDevice uiDevice, AsyncCallback<Void> callback);

	void deleteDevices(List<UiDevice> uiDevices, AsyncCallback<Void> callback);

	void getDeviceList(List<UiPlatform> platformList, AsyncCallback<List<UiDevice>> callback);

	/**
	 * The callback follows the enum argument; moving it breaks the pairing that GWT checks between
	 * the two interfaces.
	 */
	void getGenericDropDownKeyNameList(int iStartRowIndex, int iMaxResult, String strOrderBy, boolean bAscending, ConfigurableFieldTypeEnum configurableFieldTypeEnum,
			AsyncCallback<UiKeyNames> callback);

	void saveGenericDropDownKeyName(UiKeyName uiKeyName, ConfigurableFieldTypeEnum configurableFieldTypeEnum, AsyncCallback<Void> callback);

	void deleteGenericDropDownKeyNames(List<UiKeyName> uiKeyNames, ConfigurableFieldTypeEnum configurableFieldTypeEnum, AsyncCallback<Void> callback);

	void getCurrencies(AsyncCallback<List<UiCurrency>> callback);

	void saveCurrency(UiCurrency uiCurrency, AsyncCallback<Void> callback);

	void deleteCurrencies(List<UiCurrency> uiCurrencies, AsyncCallback<Void> callback);

	void getContractTypeKeyNameList(AsyncCallback<List<UiKeyName>> callback);

	/**
	 * Its server counterpart declares no NeptuneException, so onFailure cannot expect that type
	 * from this call or from getContentProvidersList.
	 */
	void getDealTypeKeyNameList(AsyncCallback<List<UiKeyName>> callback);

	void getContentProvidersList(AsyncCallback<List<UiContentProvider>> callback);

	/** Saves a whole list at once (the list panels' save). */
	void saveCustomDropDownKeyList(List<UiKeyName> keyList, Long userDefinedFieldId, AsyncCallback<Void> callback);

	/**
	 * Each of these list saves gets one callback for the whole list sent; there is no per-item
	 * result.
	 */
	void saveDeviceList(List<UiDevice> devices, AsyncCallback<Void> callback);

	void saveCurrencyList(List<UiCurrency> currencyList, AsyncCallback<Void> callback);

	void saveGenericDropDownKeyList(List<UiKeyName> keyList, ConfigurableFieldTypeEnum fieldType, AsyncCallback<Void> callback);
}
