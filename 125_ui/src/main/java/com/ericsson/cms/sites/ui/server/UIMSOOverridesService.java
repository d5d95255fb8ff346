/*
 * Remote service behind the MSO overrides screens. It lists, saves and deletes the MSOs of a site,
 * and each MSO's overrides, which hold a field XPath, a search value and a replacement value. Each
 * call converts UI objects to core entities, passes them to the injected IMSOOverridesManager and
 * converts the results back. Write calls first invoke the Sites_Modify authorization check. When
 * the client sorts by field display name, sorting and paging happen here, because that name is
 * only looked up from the XPath during conversion.
 */
package com.ericsson.cms.sites.ui.server;

import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverride;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesRequest;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesResponse;
import com.ericsson.cms.sites.core.mediapath.IMSOOverridesManager;
import com.ericsson.cms.sites.ui.client.entities.UiMetadataTree;
import com.ericsson.cms.sites.ui.client.entities.msooverrides.UIMSOOverridesRequest;
import com.ericsson.cms.sites.ui.client.entities.msooverrides.UIMSOOverridesResponse;
import com.ericsson.cms.sites.ui.client.msooverrides.IUIMSOOverridesService;
import com.ericsson.cms.sites.ui.server.util.MetadataTreeConverter;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSO;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSOOverride;
import com.sysavio.cms.portal.ui.title.server.msooverrides.DisplayNameLookup;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class UIMSOOverridesService implements IUIMSOOverridesService, NeptuneRemoteService {
	
	private static final String FIELD_DISPLAY_NAME_COLUMN = "fieldDisplayName";
	
	/**
	 * Resolved once when the service is created; every method shares this manager.
	 */
	private IMSOOverridesManager msoOverridesManager = InjectionUtil.injectInstance(
			"cms/MSOOverridesManager/local", IMSOOverridesManager.class);
	/**
	 * Used only to read the package specification for the metadata fields tree.
	 */
	private ISpecificationManager specMgr = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);

	/**
	 * Path under which the service is registered, as returned by getRelativePath.
	 */
	private static final String RELATIVE_PATH = "service/sites/IUIMSOOverridesService";

	/** {@inheritDoc} */
	@Override
	public String getRelativePath() {
		return RELATIVE_PATH;
	}

	/** {@inheritDoc} */
	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}
	
	@Override
	public List<UIMSO> getMSOs(int siteId) {
		// The manager's list is iterated directly by convertMSOs, so it must not be null.
		List<MSO> msos = msoOverridesManager.getMSOs(siteId);
		return convertMSOs(msos);
	}
	
	@Override
	public UIMSO saveMSO(int siteId, UIMSO uiMSO) throws NeptuneException {
		// Stays null when no MSO is sent, so nothing is saved and the client gets null back.
		UIMSO savedUIMSO = null;
		NeptuneAuthorizationManager.isAuthorized(new String[] { "Sites_Modify" });
		if (uiMSO != null) {
			MSO mso = convertUIMSO(uiMSO);
			MSO savedMSO = msoOverridesManager.saveMSO(siteId, mso);
			savedUIMSO = convertMSO(savedMSO);
		}
		return savedUIMSO;
	}
	
	@Override
	public Boolean isMSONameAlreadyUsed(int siteId, String msoName) throws NeptuneException {
		return msoOverridesManager.isMSONameAlreadyUsed(siteId, msoName);
	}
	
	@Override
	public void deleteMSO(int msoId) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "Sites_Modify" });
		try {
			msoOverridesManager.deleteMSO(msoId);
		} catch (Exception e) {
			// Only the localized message of the original exception is kept; its type and stack
			// trace are not passed on.
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}
	
	@Override
	public UIMSOOverridesResponse getMSOOverrides(UIMSOOverridesRequest uiMSOOverridesRequest) throws NeptuneException {
		UIMSOOverridesResponse uiMSOOverridesResponse = null;
		// A null request skips the manager and returns null.
		if (uiMSOOverridesRequest != null) {
			MSOOverridesRequest msoOverridesRequest = convert(uiMSOOverridesRequest);
			MSOOverridesResponse msoOverridesResponse = msoOverridesManager.getMSOOverrides(msoOverridesRequest);
			uiMSOOverridesResponse = convert(msoOverridesResponse);
			String sortColumnName = uiMSOOverridesRequest.getSortColumnName();
			boolean isAscending = uiMSOOverridesRequest.isAscending();
			// Only this column is sorted in memory; for any other column the list is returned as
			// converted from the manager.
			if (FIELD_DISPLAY_NAME_COLUMN.equals(sortColumnName)) {
				List<UIMSOOverride> uiMSOOverrides = uiMSOOverridesResponse.getUiMSOOverrides();
				Comparator<UIMSOOverride> comparatorUIMSOOverride = FIELD_NAME_COMPARATOR;
				// The comparator sorts descending, so reversing it gives ascending order; a
				// descending request keeps the sorted list as is.
				Collections.sort(uiMSOOverrides, comparatorUIMSOOverride);
				if(isAscending) {
					Collections.reverse(uiMSOOverrides);
				}
				// Paging example: startIndex 20, numRecords 10 and 25 overrides give toIndex 30,
				// capped to 25, so items 20 to 24 are returned. With startIndex 30, Math.min makes
				// it subList(25, 25), an empty page instead of an index error. The total count
				// from the manager is left unchanged.
				int fromIndex = msoOverridesRequest.getStartIndex();
				int toIndex = fromIndex + msoOverridesRequest.getNumRecords();
				int numMSOOverrides = uiMSOOverrides.size();
				if (toIndex > numMSOOverrides) {
					toIndex = numMSOOverrides;
				}
				// Copied into a new ArrayList because subList is only a view backed by the full
				// list.
				List<UIMSOOverride> paginatedUIMSOOverrides = new ArrayList<UIMSOOverride>(uiMSOOverrides.subList(Math.min(fromIndex, toIndex), toIndex));
				uiMSOOverridesResponse.setUiMSOOverrides(paginatedUIMSOOverrides);
			}
		}
		return uiMSOOverridesResponse;
	}
	
	@Override
	public void saveMSOOverrides(int msoId, List<UIMSOOverride> uiMSOOverrides) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "Sites_Modify" });
		// A null or empty list skips the manager call, after the authorization check has already
		// run.
		if (uiMSOOverrides != null && !uiMSOOverrides.isEmpty()) {
			List<MSOOverride> msoOverrides = new ArrayList<MSOOverride>();
			for (UIMSOOverride uiMSOOverride : uiMSOOverrides) {
				MSOOverride msoOverride = convertUIMSOOverride(uiMSOOverride);
				msoOverrides.add(msoOverride);
			}
			msoOverridesManager.saveMSOOverrides(msoId, msoOverrides);
		}
	}

	@Override
	public void deleteMSOOverrides(Set<Long> overrideIds) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "Sites_Modify" });
		msoOverridesManager.deleteMSOOverrides(overrideIds);
	}
	
	/**
	 * Builds the metadata fields tree from the package specification and the
	 * fields that can be overridden per MSO.
	 */
	@Override
	public UiMetadataTree getMetadataFieldsTree() throws NeptuneException {
		UISpecification uiSpecification = specMgr.getUISpecification(UISpecification.Type.PACKAGE);
		Set<String> msoOverridableFields = msoOverridesManager.getMSOOverridableFields();
		MetadataTreeConverter metadataTreeConverter = new MetadataTreeConverter();
		return metadataTreeConverter.convert(uiSpecification, msoOverridableFields);
	}
	
	/**
	 * Keeps the order and size of the input, and a null entry becomes a null element.
	 */
	private List<UIMSO> convertMSOs(List<MSO> msos) {
		List<UIMSO> uiMsos = new ArrayList<UIMSO>();
		for (MSO mso : msos) {
			UIMSO uiMSO = convertMSO(mso);
			uiMsos.add(uiMSO);
		}
		return uiMsos;
	}

	private UIMSO convertMSO(MSO mso) {
		UIMSO uiMSO = null;
		if (mso != null) {
			uiMSO = new UIMSO();
			uiMSO.setMsoId(mso.getId());
			uiMSO.setMsoName(mso.getMsoName());
		}
		return uiMSO;
	}
	
	private UIMSOOverride convertMSOOverride(MSOOverride msoOverride) {
		UIMSOOverride uiMSOOverride = null;
		if (msoOverride != null) {
			uiMSOOverride = new UIMSOOverride();
			uiMSOOverride.setOverrideId(msoOverride.getId());
			uiMSOOverride.setFieldXPath(msoOverride.getFieldXPath());
			uiMSOOverride.setSearchValue(msoOverride.getSearchValue());
			uiMSOOverride.setReplacementValue(msoOverride.getReplacementValue());
			// The field name is not stored with the override; it is looked up from the XPath each
			// time an override is read, and it is the value the in-memory sort compares.
			uiMSOOverride.setFieldName(DisplayNameLookup.getFieldDisplayName(msoOverride.getFieldXPath()));
		}
		return uiMSOOverride;
	}
	
	private MSO convertUIMSO(UIMSO uiMSO) {
		MSO mso = null;
		if (uiMSO != null) {
			mso = new MSO();
			mso.setId(uiMSO.getMsoId());
			mso.setMsoName(uiMSO.getMsoName());
		}
		return mso;
	}
	
	private MSOOverride convertUIMSOOverride(UIMSOOverride uiMSOOverride) {
		MSOOverride msoOverride = null;
		if (uiMSOOverride != null) {
			msoOverride = new MSOOverride();
			// The display name is not copied back, since core overrides carry only the id, XPath,
			// search value and replacement value.
			msoOverride.setId(uiMSOOverride.getOverrideId());
			msoOverride.setFieldXPath(uiMSOOverride.getFieldXPath());
			msoOverride.setReplacementValue(uiMSOOverride.getReplacementValue());
			msoOverride.setSearchValue(uiMSOOverride.getSearchValue());
		}
		return msoOverride;
	}	
	
	private MSOOverridesRequest convert(UIMSOOverridesRequest uiMSOOverridesRequest) {
		MSOOverridesRequest msoOverridesRequest = null;
		if (uiMSOOverridesRequest != null) {
			msoOverridesRequest = new MSOOverridesRequest();
			// All paging and sort fields are copied so the manager sees the request exactly as the
			// client made it.
			msoOverridesRequest.setMsoId(uiMSOOverridesRequest.getMsoId());
			msoOverridesRequest.setStartIndex(uiMSOOverridesRequest.getStartIndex());
			msoOverridesRequest.setNumRecords(uiMSOOverridesRequest.getNumRecords());
			msoOverridesRequest.setSortColumnName(uiMSOOverridesRequest.getSortColumnName());
			msoOverridesRequest.setAscending(uiMSOOverridesRequest.isAscending());
		}
		return msoOverridesRequest;
	}
	
	private UIMSOOverridesResponse convert(MSOOverridesResponse msoOverridesResponse) {
		UIMSOOverridesResponse uiMSOOverridesResponse = null;
		if (msoOverridesResponse != null) {
			uiMSOOverridesResponse = new UIMSOOverridesResponse();
			// The count comes from the manager and is kept apart from the list, which
			// getMSOOverrides may cut down to one page.
			uiMSOOverridesResponse.setCount(msoOverridesResponse.getCount());
			List<MSOOverride> msoOverrides = msoOverridesResponse.getMSOOverrides();
			// If the manager returns no list, the UI list is left unset.
			if (msoOverrides != null) {
				List<UIMSOOverride> uiMSOOverrides = new ArrayList<UIMSOOverride>();
				for (MSOOverride msoOverride : msoOverrides) {
					UIMSOOverride uiMSOOverride = convertMSOOverride(msoOverride);
					uiMSOOverrides.add(uiMSOOverride);
				}
				uiMSOOverridesResponse.setUiMSOOverrides(uiMSOOverrides);
			}
		}
		return uiMSOOverridesResponse;
	}

	// sorts by field name in descending order
	static final Comparator<UIMSOOverride> FIELD_NAME_COMPARATOR = (ovrd1, ovrd2) -> {
		// Compares the second name with the first, so names run from Z to A. Each override needs a
		// non-null field name, or compareTo throws.
		return ovrd2.getFieldName().compareTo(ovrd1.getFieldName());
	};
}
