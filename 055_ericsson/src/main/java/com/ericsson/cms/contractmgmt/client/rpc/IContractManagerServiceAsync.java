/*
 * Callback form of IContractManagerService, used by the GWT client. Every service method appears
 * here with the same name and parameters plus a trailing AsyncCallback. That callback's type
 * argument is the boxed return type. A result comes back through onSuccess, and a failure or
 * declared NeptuneException comes back through onFailure. GWT checks this pairing when it builds
 * the proxy, so adding, removing or retyping a method on one side alone breaks the client build.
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
import java.util.List;
import java.util.Map;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Asynchronous form of {@link IContractManagerService}.
 */
public interface IContractManagerServiceAsync {

	/**
	 * A String return becomes AsyncCallback<String>. The call returns at once, and the value
	 * arrives later in onSuccess.
	 */
	void getRelativePath(AsyncCallback<String> callback);

	@GwtIncompatible
	void getServiceImplementation(AsyncCallback<Class<?>> callback);

	void getUserDefinedFields(String screen, AsyncCallback<List<UiUserDefinedField>> callback);

	void getLicenseUserDefinedFields(AsyncCallback<List<UiUserDefinedField>> callback);

	/**
	 * A void service method becomes AsyncCallback<Void>, and its onSuccess receives null.
	 */
	void saveUserDefinedField(UiUserDefinedField userDefinedField, AsyncCallback<Void> callback);

	void deleteUserDefinedFields(List<UiUserDefinedField> userDefinedFields, AsyncCallback<Void> callback);

	/**
	 * This overload mirrors the three-argument service method, with the same parameter types in
	 * the same order, before the callback.
	 */
	void getUserDefinedFields(String sortByProperty, boolean isAscending, String screen, AsyncCallback<List<UiUserDefinedField>> callback);

	/**
	 * Paged as in the service: start and length pick the page, and the LicenseSearchResult comes
	 * back in onSuccess.
	 */
	void getLicenseList(int start, int length, String sortProperty, boolean isAscending, AsyncCallback<LicenseSearchResult> callback);

	void getLicense(Long key, AsyncCallback<UiLicense> callback);

	void getFullLicense(Long key, AsyncCallback<UiLicense> callback);

	void saveLicense(UiLicenseRecord uiLicenseRecord, AsyncCallback<Void> callback);

	void deleteLicense(Long licenseId, AsyncCallback<Void> callback);

	void deleteLicenses(List<UiLicenseRecord> records, AsyncCallback<Void> callback);

	/**
	 * The Boolean result arrives in onSuccess. A NeptuneException thrown by the server arrives in
	 * onFailure instead.
	 */
	void saveContact(UiContact contact, UiContactType contactType, Long parentId, AsyncCallback<Boolean> callback);

	void getCopyrightHolderContactList(Long copyrightHolderKey, String sortProperty, boolean isAscending, AsyncCallback<ContactSearchResult> callback);

	void saveContract(UiContract uiContract, AsyncCallback<Boolean> callback);

	void saveCopyrightHolder(UiCopyrightHolder copyrightHolder, AsyncCallback<Boolean> callback);

	void deleteCopyrightHolders(List<UiCopyrightHolder> list, AsyncCallback<Boolean> callback);

	void getCopyrightHolderList(int start, int length, String sortProperty, boolean isAscending, AsyncCallback<CopyrightHolderSearchResult> callback);

	void getContractList(int start, int length, String sortProperty, boolean isAscending, AsyncCallback<ContractSearchResult> callback);

	void getCopyrightHolderContractList(Long copyrightHolderId, AsyncCallback<List<UiContract>> callback);

	void deleteContracts(List<UiContract> list, AsyncCallback<Boolean> callback);

	void deleteDeals(List<UiDeal> list, AsyncCallback<Boolean> callback);

	void getContractDealsList(Long key, AsyncCallback<List<UiDeal>> callback);

	void getDealsLicenseList(Long key, AsyncCallback<List<UiLicense>> callback);

	void getContract(Long key, AsyncCallback<UiContract> callback);

	void getDealsList(int start, int length, String sortProperty, boolean isAscending, AsyncCallback<DealSearchResult> callback);

	void saveDeal(UiDeal uiDeal, AsyncCallback<Boolean> callback);

	void getDeal(Long key, AsyncCallback<UiDeal> callback);

	void deleteContacts(List<UiContact> contactList, UiContactType contactType, Long parentId, AsyncCallback<Boolean> callback);

	/**
	 * The long parameter stays primitive as in the service. Boxing it on only one side breaks the
	 * pairing check.
	 */
	void getContact(long contactKey, AsyncCallback<UiContact> callback);

	void getCopyrightHolder(long copyrightHolderKey, AsyncCallback<UiCopyrightHolder> callback);

	void getContractContactList(Long contractKey, String sortProperty, boolean isAscending, AsyncCallback<ContactSearchResult> callback);

	void getDealContactList(Long dealKey, String sortProperty, boolean isAscending, AsyncCallback<ContactSearchResult> callback);

	void addAssetsToLicense(long licenseId, List<Long> titleIds, AsyncCallback<Void> callback);

	void removeAssetsFromLicense(long licenseId, List<Long> titleIds, AsyncCallback<Void> callback);

	void getAssets(List<Long> assetIds, AsyncCallback<List<UiAsset>> callback);

	/**
	 * The Map result arrives in onSuccess, and each of its values must have been serializable on
	 * the server for the reply to be sent.
	 */
	void getLicenseErrorsFromHttpSession(long licenseId, AsyncCallback<Map<String, Object>> callback);

	/**
	 * HttpSession cannot exist in browser code, so this member is kept out of the client compile.
	 */
	@GwtIncompatible
	void setHttpSession(javax.servlet.http.HttpSession httpSession, AsyncCallback<Void> callback);

	/**
	 * The paging arguments and uiAudit pass through unchanged, and the AuditReportResult arrives
	 * in onSuccess.
	 */
	void findAuditsByFilter(int start, int length, String sortProperty, boolean isAscending, UiAudit uiAudit, AsyncCallback<AuditReportResult> callback);

	void saveSchedule(ScheduleInfo scheduleInfo, AsyncCallback<Void> callback);

	/**
	 * The saved schedule arrives in onSuccess as a ScheduleInfo.
	 */
	void getSchedule(AsyncCallback<ScheduleInfo> callback);
}
