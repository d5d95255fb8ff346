package com.sysavio.watchpoint.pmm.title.compare;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.IAssetCompareService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.sysavio.watchpoint.pmm.title.ITitleCompareService;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * This service is used to do a compare between any two given titles.
 * @see TitleComparator
 */
public class TitleCompareService implements ITitleCompareService {

	/**
	 * This is fixed at construction, and every comparator created here shares it.
	 */
	private final IAssetCompareService assetCompareService;
	
	/**
	 * These two are null until start() runs. Every id-based method dereferences them and fails
	 * with a NullPointerException before start().
	 */
	private ITitleManager titleManager;
	private ITitleCopyService titleCopyService;
	
	/**
	 * This constructor takes an instance of IAssetCompareService which
	 * is used to perform compare operations on the various assets of
	 * the titles.
	 * @param assetCompareService The asset compare service to use.
	 */
	public TitleCompareService(IAssetCompareService assetCompareService) {
		this.assetCompareService = assetCompareService;
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleCompareService#compareTitles(com.sysavio.watchpoint.pmm.entities.Title, com.sysavio.watchpoint.pmm.entities.Title)
	 */
	@Override
	public ITitleCompareReport compareTitles(Title title1, Title title2) {
		// A new comparator is created per call, so no state carries over between comparisons.
		TitleComparator titleComparator = new TitleComparator(assetCompareService);
		return titleComparator.compare(title1, title2);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleCompareService#compareTitleWithVersion(long, java.lang.String)
	 */
	@Transactional
	@Override
	public ITitleCompareReport compareTitleWithVersion(long titleId,
			String version) {
		// The current title is passed first and the stored version second. Swapping them reverses
		// the direction of the report.
		Title title1 = titleManager.get(titleId);
		Title title2 = titleManager.get(titleId, version);
		return compareTitles(title1, title2);
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleCompareService#compareTitleVersions(long, java.lang.String, java.lang.String)
	 */
	@Transactional
	@Override
	public ITitleCompareReport compareTitleVersions(long titleId,
			String version1, String version2) {
		Title title1 = titleManager.get(titleId, version1);
		Title title2 = titleManager.get(titleId, version2);
		return compareTitles(title1, title2);
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleCompareService#compareTitleWithCopy(long)
	 */
	@Transactional
	@Override
	public ITitleCompareReport compareTitleWithCopy(long copiedTitleId) {
		Title copiedTitle = titleManager.get(copiedTitleId);
		// The original is fetched through the copy service with the copy's id. It is passed first,
		// so the report reads from the original to the copy.
		Title originalTitle = titleCopyService.getOriginalTitle(copiedTitleId);
		return compareTitles(originalTitle, copiedTitle);
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleCompareService#areTitlesDifferent(com.sysavio.watchpoint.pmm.entities.Title, com.sysavio.watchpoint.pmm.entities.Title)
	 */
	@Override
	public boolean areTitlesDifferent(Title title1, Title title2) {
		TitleComparator titleComparator = new TitleComparator(assetCompareService);
		return titleComparator.isDifferent(title1, title2);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleCompareService#isTitleDifferentFromVersion(long, java.lang.String)
	 */
	@Transactional
	@Override
	public boolean isTitleDifferentFromVersion(long titleId,
			String version) {
		Title title1 = titleManager.get(titleId);
		Title title2 = titleManager.get(titleId, version);
		return areTitlesDifferent(title1, title2);
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleCompareService#areTitleVersionsDifferent(long, java.lang.String, java.lang.String)
	 */
	@Transactional
	@Override
	public boolean areTitleVersionsDifferent(long titleId,
			String version1, String version2) {
		Title title1 = titleManager.get(titleId, version1);
		Title title2 = titleManager.get(titleId, version2);
		return areTitlesDifferent(title1, title2);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleCompareService#isTitleDifferentFromCopy(long)
	 */
	@Transactional
	@Override
	public boolean isTitleDifferentFromCopy(long copiedTitleId) {
		Title copiedTitle = titleManager.get(copiedTitleId);
		Title originalTitle = titleCopyService.getOriginalTitle(copiedTitleId);
		return areTitlesDifferent(originalTitle, copiedTitle);
	}

	private static final String SERVICE_NAME = "Title Compare Service";

	
	/**
	 * Returns the name under which this service is registered.
	 * @return returns the name of this service.
	 * @see com.sysavio.watchpoint.pmm.title.ITitleCompareService#getServiceName()
	 */
	@Override
	public String getServiceName() {
		return TitleCompareService.SERVICE_NAME;
	}

	/**
	 * Starts the service by looking up the title manager and the
	 * title copy service in the service registry.
	 * @see com.sysavio.watchpoint.pmm.title.ITitleCompareService#start()
	 */
	@Override
	public void start() {
		// This lookup needs the registry to already hold both services when this service starts.
		titleManager = getService(ITitleManager.class);
		titleCopyService = getService(ITitleCopyService.class);
	}

	/**
	 * Stops the service. Nothing to shut down.
	 * @see com.sysavio.watchpoint.pmm.title.ITitleCompareService#stop()
	 */
	@Override
	public void stop() {
	}

	/**
	 * A local wrapper to invoke the registry lookup() method, in which
	 * the unchecked cast warning can be suppressed.
	 * @param <T> Defines the type for the service to be returned, as defined by the service argument.
	 * @param service The service to locate in the registry.
	 * @return An object of type T that is the requested service.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Service> T getService(Class<T> service) {
		
		// Get the services registry.
		ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
		
		// Return the service of the specified type.
		return serviceRegistry.lookup(service);
	}
	
}
