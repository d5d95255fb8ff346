/*
 * Adds named participants to the "/Fields/Sources/Source" rows of one asset of a title. The
 * current rows are read into maps from XPath to value and rebuilt as "First Middle Last" strings.
 * An incoming name is dropped if it matches one of those strings exactly or contains "Unknown".
 * Each remaining name is split into first, middle and last name fields, which are appended as new
 * rows after the existing ones before the title is saved. Existing participants are never changed
 * or removed. A missing personList, title or asset returns an ACK without saving, and a validation
 * failure on save returns a NACK carrying "error-message".
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Set Personnel field
 *
 */
public class SetTitleParticipantsMessageDispatcher extends ContentMessageDispatcher {
	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(SetTitleParticipantsMessageDispatcher.class));

	public static final String TITLE_ID = "titleId";
	public static final String ASSET_ID = "assetId";
	public static final String PERSON_LIST = "personList";

	private static final String PARTICIPANTS_XPATH = "/Fields/Sources/Source";
	private static final String FIRST_NAME_XPATH = "/Fields/Sources/Source/Contact/FirstName";
	private static final String MIDDLE_NAME_XPATH = "/Fields/Sources/Source/Contact/MiddleName";
	private static final String LAST_NAME_XPATH = "/Fields/Sources/Source/Contact/LastName";

	public static final int INDICATOR = 1;

	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage)
			throws Exception {

		Util.validateRequired(requestMessage, TITLE_ID, ASSET_ID);
		// The ACK is built up front so the early exits for a missing person list, title or asset
		// can all return it.
		WorkflowMessage m = WorkflowMessageFactory.createAckMessage(requestMessage);

		long titleId = Util.getLongValue(requestMessage, TITLE_ID);
		long assetId = Util.getLongValue(requestMessage, ASSET_ID);

		// personList is optional; without it nothing is read or saved.
		if (requestMessage.getParameterValue(PERSON_LIST) != null) {
			List<String> personList = (List<String>) requestMessage.getParameterValue(PERSON_LIST);

			Title title = getTitle(titleId);

			// A title that is not found is not an error: the ACK is returned without any save.
			if (title != null) {
				Asset asset = title.getAsset(assetId);

				if (asset == null) {
					logger.info(String.format("The asset for title %s doesn't exist.", titleId));
					return m;
				}

				// The existing rows serve two purposes: they filter out duplicates, and their
				// count sets where the new rows start.
				List<Map<String, String>> participantMapList = getParticipantMaps(asset);

				List<String> newPersonList = getNewPersonList(personList, participantMapList);

				handleNewPerson(asset, participantMapList, newPersonList);

				logger.debug("titleAsset" + asset);

				try {
					EjbServicesProvider.getTitleManager().save(title, getActionSource(requestMessage));
				} catch (TitleValidationException ve) {
					logger.error(ve.getMessage(), ve);
					WorkflowMessage nackMessage = WorkflowMessageFactory.createNackMessage(requestMessage);
					nackMessage.putValue("error-message", ve.getMessage());
					return nackMessage;
				}
			}
		} else {
			logger.info(String.format("The personList for title %s is empty.", titleId));
		}

		return m;
	}

	/**
	 * Handle new person
	 * 
	 * @param asset
	 * @param participantMapList
	 * @param newPersonList
	 */
	private void handleNewPerson(Asset asset, List<Map<String, String>> participantMapList, List<String> newPersonList) {
		// Numbering starts after the existing rows: with 2 rows already present, the first new
		// person gets row index 3 (INDICATOR + 2).
		int i = participantMapList.size();
		for (String person : newPersonList) {
			logger.debug("Person: " + person);
			// A limit of 3 keeps any extra words in the last part: "Mary Ann Lee Smith" gives
			// first "Mary", middle "Ann", last "Lee Smith". "John Smith" gives an empty middle
			// name, and "Cher" gives empty middle and last names. All three fields are always
			// written, even when they are empty.
			String[] split = person.split(" ", 3);
			addField(asset, i, FIRST_NAME_XPATH, split.length > 0 ? split[0] : "");
			addField(asset, i, MIDDLE_NAME_XPATH, split.length > 2 ? split[1] : "");
			addField(asset, i, LAST_NAME_XPATH, split.length == 2 ? split[1] : (split.length == 3 ? split[2] : ""));
			i++;
		}
	}

	/**
	 * Get new person list
	 * 
	 * @param personList
	 * @param participantMapList
	 * @return
	 */
	private List<String> getNewPersonList(List<String> personList, List<Map<String, String>> participantMapList) {
		// Rebuilds each stored participant as "First Middle Last" so it can be compared with the
		// incoming strings; a missing or empty middle name adds no extra space, and trailing
		// spaces are dropped. A missing first name becomes the text "null".
		List<String> tableData = participantMapList.stream().map(m -> (m.get(FIRST_NAME_XPATH) + " "
				+ (m.get(MIDDLE_NAME_XPATH) == null || m.get(MIDDLE_NAME_XPATH).isEmpty() ? "" : m.get(MIDDLE_NAME_XPATH) + " ")
				+ (m.get(LAST_NAME_XPATH) == null ? "" : m.get(LAST_NAME_XPATH))).trim()).collect(Collectors.toList());
		logger.debug("get table data: " + Arrays.toString(tableData.toArray()));
		// Matching is an exact, case-sensitive comparison against the existing rows only, so a
		// name repeated in the request is added once for each occurrence.
		List<String> newPersonList = personList.stream()
				.filter(p -> (!tableData.contains(p) && !p.contains("Unknown"))).collect(Collectors.toList());

		return newPersonList;
	}

	/**
	 * Get participant maps
	 * 
	 * @param asset
	 * @return
	 */
	private List<Map<String, String>> getParticipantMaps(Asset asset) {
		// Takes the first field tree for the asset's type and the participants XPath, then its
		// root's children, then the first child's children; each of these is one participant row.
		// A missing step at any level gives an empty list.
		List<FieldTreeNode> participantRowList = asset
				.getFieldTreeForXpath(Collections.singletonList(asset.getType()), PARTICIPANTS_XPATH).stream()
				.findFirst().map(FieldTree::getRootElement).map(FieldTreeNode::getChildren)
				.flatMap(c -> c.stream().findFirst().map(FieldTreeNode::getChildren)).orElse(Collections.emptyList());
		List<Map<String, String>> participantMapList = new ArrayList<>();
		// Each row's descendant fields are flattened into one map keyed by XPath.
		for (FieldTreeNode p : participantRowList) {
			List<FieldTreeNode> participantCellList = p.getChildren();
			Map<String, String> participantMap = new HashMap<>();
			changeFieldTreeNodeListToMap(participantCellList, participantMap);

			participantMapList.add(participantMap);
		}
		return participantMapList;
	}

	/**
	 * Appends one name field to the given zero-based row i. The third of the five indices selects
	 * the row, and every other index is fixed at 1.
	 */
	private void addField(Asset asset, int i, String xPath, String value) {
		Field f = new Field();
		List<Integer> indexes = new ArrayList<Integer>();
		indexes.add(INDICATOR);
		indexes.add(INDICATOR);
		indexes.add(INDICATOR + i);
		indexes.add(INDICATOR);
		indexes.add(INDICATOR);
		f.setIndices(indexes);
		f.setTtvXPath(xPath);
		f.setParentAsset(asset);
		// An asset with no root acts as its own root.
		Asset root = asset.getRoot() == null ? asset : asset.getRoot();
		f.setRoot(root);
		f.setValue(value);
		logger.debug("Add Field: " + f);
		asset.addField(f);
	}

	/**
	 * Change the list of FieldTreeNodes to a map
	 * 
	 * @param nodes The list of FieldTreeNodes
	 * @param categoryMap The map contains xPath as key and value as value
	 */
	private void changeFieldTreeNodeListToMap(List<FieldTreeNode> nodes, Map<String, String> categoryMap) {
		// Walks the subtree depth-first; nodes without a field are only descended into, and a
		// later field with the same XPath overwrites an earlier one in the map.
		for (FieldTreeNode node : nodes) {
			Field field = node.getField();
			if (field != null) {
				logger.debug("get field: " + field.getTtvXPath() + ", value: " + field.getValue());
				categoryMap.put(field.getTtvXPath(), field.getValue());
			}
			List<FieldTreeNode> childrenNodes = node.getChildren();
			if (childrenNodes != null) {
				changeFieldTreeNodeListToMap(childrenNodes, categoryMap);
			}

		}
	}

}
