/*
 * Records per-title report data for a workorder in wfs.Prepack_Report_TitleInfo. performOperation
 * first reloads the asset-type list from a properties file and loads the title. It then either
 * changes final_workorder_id on an existing row keyed by workorder and title, or gathers fields
 * from the package and TITLE assets and inserts a new row. SQL runs on Hibernate sessions opened
 * per call in doWork and checkIfRecordExists. The asset-type list is instance state that
 * readAssetTypesFile overwrites on each request.
 */
package com.ericsson.cms.remote.action.dispatcher;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;

public class SaveReportInfoMessageDispatcher extends AbstractMessageHandler {

	private static final Logger logger = Logger.getLogger(SaveReportInfoMessageDispatcher.class);

	/**
	 * Only the first line of this file is read, and it replaces the whole asset-type list.
	 */
	private static final String ASSET_TYPES_FILE_PATH = "/opt/sysavio/cms/workflow/preferences/AssetTypes.properties";

	/**
	 * This default list is used when the file is missing or empty. Tokens go to getAssets exactly
	 * as split on commas, with no trimming.
	 */
	private String assetTypesStr = "TITLE,MOVIE,PREVIEW,POSTER,BOXCOVER,TRICK,ENCRYPTED,BARKER";

	// XPaths
	private static final String TITLE_BRIEF_XPATH = "/Fields/Title/ShortTitle/Value";
	private static final String ASSET_ID_XPATH = "/Fields/Identifier/Id";
	private static final String LICENSE_START_DATE_XPATH = "/Fields/Rights/LicensingWindowStart";
	private static final String LICENSE_END_DATE_XPATH = "/Fields/Rights/LicensingWindowEnd";
	private static final String PROVIDER_ID_XPATH = "/Fields/ProviderInfo/Identifier/Id";
	private static final String PROVIDER_NAME_XPATH = "/Fields/ProviderInfo/Name";
    private static final String APP_TYPE_XPATH = "/Fields/ApplicationInfo/Name";
	
	private static final String DISPLAY_TITLE_XPATH = "/Fields/Title/DisplayTitle/Value";
	private static final String PRICE_XPATH = "/Fields/BillingInfo/SuggestedPrice/Value";
	
	/**
	 * The column order here must match the parameter indices 1 to 16 bound in insertRecord.
	 */
	private static final String REPORT_INSERT_SQL = ( 
			  "INSERT INTO wfs.Prepack_Report_TitleInfo "
			+ "( workorder_id, title_id, final_workorder_id, title_brief, pkg_asset_id, asset_count, license_start_date, license_end_date, provider_id, provider_name, document_id, site_name, title_asset_Id, title_display, app_type, price) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )"
			);
	
	/**
	 * COUNT(*) is aliased as count so that checkIfRecordExists can read it with
	 * addScalar("count").
	 */
	private static final String REPORT_QUERY_SQL = (
			"SELECT COUNT(*) as count FROM wfs.Prepack_Report_TitleInfo WHERE workorder_id = ? AND title_id = ?"
			); 
	
	private static final String REPORT_UPDATE_SQL = (
			  "UPDATE wfs.Prepack_Report_TitleInfo "
			+ "SET final_workorder_id = ? WHERE workorder_id = ? AND title_id = ?"
			);
	
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage response) throws Exception {

		Util.validateRequired(request, new String[] { 
				"finalWorkorderId",
				"rootWOId",
				"titleId"});

		response = WorkflowMessageFactory.createAckMessage(request);

		// read asset types file.
		readAssetTypesFile();

		Long workorderId = Util.getLongValue(request, "rootWOId");
		Long titleId = Util.getLongValue(request, "titleId");
		Long finaWorkorderId = Util.getLongValue(request, "finalWorkorderId");
		
		// getTitle as defined in this class throws instead of returning null.
		Title title = getTitle(titleId);
		
		if (title == null) {
			// fail workorder log data saving.
			throw new RuntimeException("Title does not exist for the Id" + titleId);
		}
		
		// An existing row keeps its original title data, and only final_workorder_id is changed.
		if (checkIfRecordExists(workorderId, titleId)) {
			//update the final workorder Id for existing record.
			updateRecord(workorderId, titleId, finaWorkorderId);
		} else {
			// persist a new record
			Asset pkgAsset  = title.getAsset();
			// Title-level fields come from the first TITLE asset only, while package-level fields
			// come from the title's own asset.
			Asset titleAsset = title.getAssets("TITLE").get(0);
			
			// Each missing field is stored as an empty string rather than NULL.
			String titleBriefValue = getFieldValue(titleAsset, TITLE_BRIEF_XPATH);
			String pkgAssetIdValue = getFieldValue(pkgAsset, ASSET_ID_XPATH);
			String licStartDateValue = getFieldValue(titleAsset, LICENSE_START_DATE_XPATH);
			String licEndDateValue = getFieldValue(titleAsset, LICENSE_END_DATE_XPATH);

			String providerIdValue = getFieldValue(pkgAsset, PROVIDER_ID_XPATH);
			String providerNameValue = getFieldValue(pkgAsset, PROVIDER_NAME_XPATH);
			String titleAssetIdValue = getFieldValue(titleAsset, ASSET_ID_XPATH);
			String displayTitle = getFieldValue(titleAsset, DISPLAY_TITLE_XPATH);
			String appType = getFieldValue(titleAsset, APP_TYPE_XPATH);
			String price = getFieldValue(titleAsset, PRICE_XPATH);
			
			// insertRecord binds this value with setLong, which needs a non-null value.
			Long documentIdValue = title.getDocumentId();
			
			// Asset count
			List<Asset> allAssets = new ArrayList<Asset>();
			// collect the assets of every configured asset type.
			for (String assetType : assetTypesStr.split(",")) {
				// Each configured type adds its assets once per entry. With "TITLE,MOVIE", one
				// TITLE asset and two MOVIE assets give a count of 3, and a type listed twice is
				// counted twice.
				allAssets.addAll(title.getAssets(assetType));
			}
			Integer assetCnt = allAssets.size();
			
			// Null when no distribution site is associated with the title.
			String siteName = getDistributionSiteName(titleId);
	
			insertRecord(
					workorderId, 
					titleId, 
					finaWorkorderId, 
					titleBriefValue, 
					pkgAssetIdValue, 
					assetCnt, 
					licStartDateValue, 
					licEndDateValue, 
					providerIdValue, 
					providerNameValue, 
					documentIdValue, 
					siteName, 
					titleAssetIdValue, 
					displayTitle,
					appType,
					price);
		}
		return response;
	}
	
	private void insertRecord(
			final Long workorderId,
			final Long titleId,
			final Long finaWorkorderId,
			final String titleBrief,
			final String pkgAssetId,
			final Integer assetCnt,
			final String licenseStartDate,
			final String licneseEndDate,
			final String providerId,
			final String providerName,
			final Long documentId,
			final String siteName,
			final String titleAssetIdValue,
			final String displayTitle,
			final String appType,
			final String price) {
		logger.debug("insertRecord(" + workorderId + ", " + titleId + ", " + finaWorkorderId + ")");
		
		// Hibernate's Work hands over a raw JDBC connection, so the insert runs as plain SQL.
		Work work = new Work() {
			@Override
			public void execute(Connection conn) throws SQLException {
				// The statement is closed in the finally block even when binding or execution
				// throws.
				PreparedStatement statement = conn.prepareStatement(REPORT_INSERT_SQL);
				try {
				
				statement.setLong(1, workorderId);
				statement.setLong(2, titleId);
				statement.setLong(3, finaWorkorderId);
				statement.setString(4, titleBrief);
				statement.setString(5, pkgAssetId);
				statement.setInt(6, assetCnt);
				
				statement.setString(7, licenseStartDate);
				statement.setString(8, licneseEndDate);

				statement.setString(9, providerId);
				statement.setString(10, providerName);
				statement.setLong(11, documentId);
				statement.setString(12, siteName);
				statement.setString(13, titleAssetIdValue);
				statement.setString(14, displayTitle);
				statement.setString(15, appType);
				
				// store NULL when the price is not a number
				try {
					// A price of "9.99" is bound as a float. A value like "" or "free" makes
					// parseFloat throw, and the catch binds SQL NULL instead.
					Float priceFloat = Float.parseFloat(price);
					statement.setFloat(16, priceFloat);
				} catch(Exception e) {
					statement.setNull(16, java.sql.Types.FLOAT);
				}
				
				statement.executeUpdate();
				} finally {
					statement.close();
				}
			}
		};
		doWork(work);
	}
	
	private void updateRecord(final Long workorderId, final Long titleId, final Long finaWorkorderId) {
		logger.debug("updateRecord(" + workorderId + ", " + titleId + ", " + finaWorkorderId + ")");
		
		Work work = new Work() {
			@Override
			public void execute(Connection conn) throws SQLException {
				PreparedStatement statement = conn.prepareStatement(REPORT_UPDATE_SQL);
				try {

				statement.setLong(1, finaWorkorderId);
				statement.setLong(2, workorderId);
				statement.setLong(3, titleId);
				
				statement.executeUpdate();
				} finally {
					statement.close();
				}
			}
		};
		doWork(work);
	}
	
	/**
	 * Opens a fresh session for each unit of work. On a runtime failure it tries cancelQuery, logs
	 * any error from that, and rethrows the original exception. The session is closed in every
	 * case.
	 */
	private void doWork(Work work) {
		Session session = HibernateContext.getContext()
				.getSessionFactory().openSession();
		try {
			session.doWork(work);
		} catch (RuntimeException e) {
			try {
				session.cancelQuery();
			} catch (Exception e1) {
				logger.error("Error while cancelling query: ", e1);
			}
			throw e;
		} finally {
			session.close();
		}
	}

	/**
	 * Wraps both a lookup exception and a null result in a RuntimeException naming the id, so
	 * callers never receive null.
	 */
	protected Title getTitle(long titleId) {
		Title title = null;

		try {
			title = EjbServicesProvider.getTitleManager().get(titleId);
		} catch (RuntimeException e) {
			throw new RuntimeException("The title[" + titleId + "] does not exist.", e);
		}

		if (title == null) {
			throw new RuntimeException("The title[" + titleId + "] does not exist.");
		}
		
		return title;
	}

	protected String getDistributionSiteName(long titleId) {
		DistributionSite distributionSite = EjbServicesProvider.getSiteManager()
				.getAssociatedDistributionSite(titleId);

		if (distributionSite != null) {
			return distributionSite.getName();
		}

		return null;
	}

	/**
	 * Both a missing field and a field with a null value yield an empty string.
	 */
	protected String getFieldValue(Asset asset, String fieldXPath) {
		Field field = getFirstField(asset, fieldXPath);
		String value = (field != null) ? field.getValue() : null;

		return (value != null) ? value : "";
	}

	/**
	 * Returns the first field, in iteration order, whose getTtvXPath equals the XPath exactly and
	 * which passes isFirstField, or null if none does.
	 */
	protected Field getFirstField(Asset asset, String fieldXPath) {
		for (Field field : asset.getFields()) {
			if (fieldXPath.equals(field.getTtvXPath()) && isFirstField(field)) {
				return field;
			}
		}

		return null;
	}

	// a field is the first occurrence when all its indices are 1 or unset
	private boolean isFirstField(Field field) {
		// For example, indices [1, null, 1] pass, [1, 2] fail, and an empty list passes.
		List<Integer> indices = field.getIndices();
		// Indices are compared with equals, so the check is by value and not by identity.
		Integer expectedIndex = new Integer(1);
		for(Integer index : indices) {
			if(index != null && !index.equals(expectedIndex)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * A missing file, an empty file or a read error leaves assetTypesStr unchanged, holding either
	 * the default or the last value read, and only logs.
	 */
	private void readAssetTypesFile() {
		try {
			File file = new File(ASSET_TYPES_FILE_PATH);

			if (file.isFile() && file.exists()) { 
				FileInputStream fis = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);

				if (br != null) {
					String line = br.readLine();
					if (line != null) {
						assetTypesStr = line;
					}
				}

				// Closing the outer reader also closes the wrapped stream.
				isr.close();
			} else {
				logger.info("Cannot find the Asset Types file.");
			}
		} catch (Exception e) {
			logger.info("There is something wrong while reading the Asset Types file.");
			e.printStackTrace();
		}
	}

	private boolean checkIfRecordExists(Long workorderId, Long titleId) {
		boolean exists = false;
		// Uses its own session for the count, closed in finally.
		Session session = HibernateContext.getContext().getSessionFactory().openSession();
		try {
		SQLQuery statement = session.createSQLQuery(REPORT_QUERY_SQL);
		statement.setParameter(0, workorderId);
		statement.setParameter(1, titleId);
		logger.debug("checkIfRecordExists:statement = " + statement.getQueryString());
		
		statement.addScalar("count");
		// The cast assumes the driver returns COUNT(*) as a BigInteger.
		long count = ((BigInteger) statement.uniqueResult()).longValue();
		logger.info("count of record is " + count);
		// Any count above zero counts as existing. If duplicate rows exist, the UPDATE changes all
		// of them, since it matches on workorder_id and title_id only.
		if (count > 0) {
			logger.debug("workorder already exists("
					+ workorderId + ", "
					+ titleId + ")");
			exists = true;
		}
		} finally {
			session.close();
		}
		
		return exists;
	}

}
