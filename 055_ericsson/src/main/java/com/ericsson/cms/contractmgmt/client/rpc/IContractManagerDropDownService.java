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
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Remote service for drop-down values
 * 
 * 
 */
@RemoteServiceRelativePath("service/contract/contractManagerDropDownService")
public interface IContractManagerDropDownService extends RemoteService {

	/**
	 * Get the list of available copy right holders as a KeyName list
	 * 
	 * @return
	 * @throws NeptuneException
	 */
	List<UiKeyName> getCopyrightHolderKeyNameList() throws NeptuneException;

	/**
	 * Return the list of Contract KeyName from a specific CopyrightHolder
	 * 
	 * @param copyrightHolderKey
	 * @return
	 * @throws NeptuneException
	 */

	List<UiKeyName> getContractKeyNameList(Long copyrightHolderKey) throws NeptuneException;

	/**
	 * Return the list of deal KeyName of a specific contract
	 * 
	 * @param contractKey
	 * @return
	 */

	List<UiKeyName> getDealKeyNameList(Long contractKey) throws NeptuneException;

	/**
	 * A declared NeptuneException thrown on the server is sent back to the client and reaches the
	 * async callback's onFailure.
	 */
	UiDistributionListValues getDistributionListValues() throws NeptuneException;

	List<UiKeyName> getFieldTypeKeyNameList() throws NeptuneException;
	
	List<UiKeyName> getDropDownKeyNameList(Long fieldDefinitionKey) throws NeptuneException;

	void saveCustomDropDownKeyName(UiKeyName uiKeyName, Long fieldDefinitionKey) throws NeptuneException;

	void deleteCustomDropDownKeyNames(List<UiKeyName> uiKeyNames) throws NeptuneException;

	List<UiDeliveryLocation> getDeliveryLocationList() throws NeptuneException;

	List<UiPlatform> getPlatformList() throws NeptuneException;
	
	/**
	 * Unlike getPlatformList, this takes a start row index, a maximum result count, an order-by
	 * string and an ascending flag, and it returns a UiPlatforms object rather than a list.
	 * getDevices and getGenericDropDownKeyNameList take the same four arguments.
	 */
	UiPlatforms getPlatforms(int iStartRowIndex, int iMaxResult, String strOrderBy, boolean bAscending) throws NeptuneException;
	
	UiDevices getDevices(int iStartRowIndex, int iMaxResult, String strOrderBy, boolean bAscending) throws NeptuneException;
	
	void saveDevice(UiDevice uiDevice) throws NeptuneException;
	
	void deleteDevices(List<UiDevice> uiDevices) throws NeptuneException;
	
	List<UiDevice> getDeviceList(List<UiPlatform> platformList) throws NeptuneException;
	/**
	 * The enum argument selects which configurable list is read. The save and delete methods below
	 * take the same enum to pick their list.
	 */
	UiKeyNames getGenericDropDownKeyNameList(int iStartRowIndex, int iMaxResult, String strOrderBy, boolean bAscending, ConfigurableFieldTypeEnum configurableFieldTypeEnum) throws NeptuneException;

	void saveGenericDropDownKeyName(UiKeyName uiKeyName, ConfigurableFieldTypeEnum configurableFieldTypeEnum) throws NeptuneException;

	void deleteGenericDropDownKeyNames(List<UiKeyName> uiKeyNames, ConfigurableFieldTypeEnum configurableFieldTypeEnum) throws NeptuneException;

	List<UiCurrency> getCurrencies() throws NeptuneException;

	void saveCurrency(UiCurrency uiCurrency) throws NeptuneException;

	void deleteCurrencies(List<UiCurrency> uiCurrencies) throws NeptuneException;

	List<UiKeyName> getContractTypeKeyNameList() throws NeptuneException;

	/**
	 * This method and getContentProvidersList declare no NeptuneException, so a server failure
	 * cannot reach the client as that type.
	 */
	List<UiKeyName> getDealTypeKeyNameList();

	List<UiContentProvider> getContentProvidersList();

	/** Saves a whole list at once (the list panels' save). */
	void saveCustomDropDownKeyList(List<UiKeyName> keyList, Long userDefinedFieldId) throws NeptuneException;

	/**
	 * Like saveCustomDropDownKeyList, these send a whole list in one call, where saveDevice and
	 * saveCurrency send one item per call.
	 */
	void saveDeviceList(List<UiDevice> devices) throws NeptuneException;

	void saveCurrencyList(List<UiCurrency> currencyList) throws NeptuneException;

	void saveGenericDropDownKeyList(List<UiKeyName> keyList, ConfigurableFieldTypeEnum fieldType) throws NeptuneException;
}
