/*
 * GWT RPC contract of the contract screens. The client proxy calls it at the module base URL plus
 * the relative path. Each call's arguments and result are serialized across the wire, so every
 * parameter and return type must be GWT-serializable. IContractManagerServiceAsync must mirror
 * these methods one for one. Members marked @GwtIncompatible are left out of the client compile
 * and exist only for server code.
 */
package com.ericsson.cms.contractmgmt.client.rpc;

import com.google.common.annotations.GwtIncompatible;

import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.ericsson.cms.contractmgmt.client.model.AuditReportResult;
import com.ericsson.cms.contractmgmt.client.model.ContactSearchResult;
import com.ericsson.cms.contractmgmt.client.model.ContractSearchResult;
import com.ericsson.cms.contractmgmt.client.model.CopyrightHolderSearchResult;
import com.ericsson.cms.contractmgmt.client.model.DealSearchResult;
import com.ericsson.cms.contractmgmt.client.model.LicenseSearchResult;
import com.ericsson.cms.contractmgmt.client.model.UiAsset;
import com.ericsson.cms.contractmgmt.client.model.UiAudit;
import com.ericsson.cms.contractmgmt.client.model.UiContact;
import com.ericsson.cms.contractmgmt.client.model.UiContactType;
import com.ericsson.cms.contractmgmt.client.model.UiContract;
import com.ericsson.cms.contractmgmt.client.model.UiCopyrightHolder;
import com.ericsson.cms.contractmgmt.client.model.UiDeal;
import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.ericsson.cms.contractmgmt.client.tab.license.UiLicenseRecord;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import java.util.List;
import java.util.Map;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The contract screen's service: copyright holders, contracts, deals, licences, contacts, assets, user-defined fields, audit and the e-mail schedule.
 */
@RemoteServiceRelativePath("service/contract/contractManagerService")
public interface IContractManagerService extends RemoteService {

	String getRelativePath();

	@GwtIncompatible
	Class<?> getServiceImplementation();

	/**
	 * This is an overload of the three-argument form below. RPC tells the two apart by their
	 * parameter types, so both must also appear in the async interface.
	 */
	List<UiUserDefinedField> getUserDefinedFields(String screen) throws NeptuneException;

	List<UiUserDefinedField> getLicenseUserDefinedFields() throws NeptuneException;

	void saveUserDefinedField(UiUserDefinedField userDefinedField) throws NeptuneException;

	void deleteUserDefinedFields(List<UiUserDefinedField> userDefinedFields) throws NeptuneException;

	List<UiUserDefinedField> getUserDefinedFields(String sortByProperty, boolean isAscending, String screen) throws NeptuneException;

	/**
	 * This is a paged read: start and length pick the page, and sortProperty with isAscending
	 * order it. The other list methods that take start and length follow the same form.
	 */
	LicenseSearchResult getLicenseList(int start, int length, String sortProperty, boolean isAscending) throws NeptuneException;

	UiLicense getLicense(Long key) throws NeptuneException;

	UiLicense getFullLicense(Long key) throws NeptuneException;

	void saveLicense(UiLicenseRecord uiLicenseRecord) throws NeptuneException;

	void deleteLicense(Long licenseId) throws NeptuneException;

	void deleteLicenses(List<UiLicenseRecord> records) throws NeptuneException;

	Boolean saveContact(UiContact contact, UiContactType contactType, Long parentId) throws NeptuneException;

	ContactSearchResult getCopyrightHolderContactList(Long copyrightHolderKey, String sortProperty, boolean isAscending) throws NeptuneException;

	Boolean saveContract(UiContract uiContract) throws NeptuneException;

	Boolean saveCopyrightHolder(UiCopyrightHolder copyrightHolder) throws NeptuneException;

	/**
	 * This method and the others without a throws clause declare no NeptuneException. The async
	 * caller therefore cannot expect a declared exception from them in onFailure.
	 */
	Boolean deleteCopyrightHolders(List<UiCopyrightHolder> list);

	CopyrightHolderSearchResult getCopyrightHolderList(int start, int length, String sortProperty, boolean isAscending) throws NeptuneException;

	ContractSearchResult getContractList(int start, int length, String sortProperty, boolean isAscending);

	List<UiContract> getCopyrightHolderContractList(Long copyrightHolderId);

	Boolean deleteContracts(List<UiContract> list);

	Boolean deleteDeals(List<UiDeal> list);

	List<UiDeal> getContractDealsList(Long key);

	List<UiLicense> getDealsLicenseList(Long key);

	UiContract getContract(Long key);

	DealSearchResult getDealsList(int start, int length, String sortProperty, boolean isAscending);

	Boolean saveDeal(UiDeal uiDeal) throws NeptuneException;

	UiDeal getDeal(Long key);

	Boolean deleteContacts(List<UiContact> contactList, UiContactType contactType, Long parentId);

	/**
	 * The key is a primitive long, so the client cannot send null here. The Long-keyed getters can
	 * carry null over the wire.
	 */
	UiContact getContact(long contactKey);

	UiCopyrightHolder getCopyrightHolder(long copyrightHolderKey);

	ContactSearchResult getContractContactList(Long contractKey, String sortProperty, boolean isAscending) throws NeptuneException;

	ContactSearchResult getDealContactList(Long dealKey, String sortProperty, boolean isAscending);

	/**
	 * The licence is a primitive long and the titles are a list of Long. The async form must keep
	 * exactly these types.
	 */
	void addAssetsToLicense(long licenseId, List<Long> titleIds) throws NeptuneException;

	void removeAssetsFromLicense(long licenseId, List<Long> titleIds) throws NeptuneException;

	List<UiAsset> getAssets(List<Long> assetIds) throws NeptuneException;

	/**
	 * The values are typed as Object, so each value placed in the map must be GWT-serializable or
	 * the reply cannot be sent. Declaring Object also makes the RPC generator consider every
	 * serializable type.
	 */
	Map<String, Object> getLicenseErrorsFromHttpSession(long licenseId) throws NeptuneException;

	@GwtIncompatible
	void setHttpSession(javax.servlet.http.HttpSession httpSession);

	/**
	 * This uses the same paging and sort arguments as the list methods, with uiAudit carrying the
	 * filter values.
	 */
	AuditReportResult findAuditsByFilter(int start, int length, String sortProperty, boolean isAscending, UiAudit uiAudit) throws NeptuneException;

	/**
	 * The schedule is saved and read whole through ScheduleInfo, so the class must stay
	 * serializable for both calls.
	 */
	void saveSchedule(ScheduleInfo scheduleInfo) throws NeptuneException;

	ScheduleInfo getSchedule() throws NeptuneException;
}
