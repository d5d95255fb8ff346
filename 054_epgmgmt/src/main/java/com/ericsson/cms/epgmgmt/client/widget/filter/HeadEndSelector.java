/*
 * Loads the headends of a provider over RPC and shows them as id, name and zip-code rows in a
 * popup selector, restoring and reporting the selected headend ids as filter values. buildData
 * sets the provider and the remembered selection, then loadData fetches the headends. The success
 * callback converts them and passes them, together with the matching preselected entities, to
 * buildFilterData. The Include or Exclude mode read in buildData is kept in headendFilterType and
 * reused by getFilterValues.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;
import com.ericsson.cms.epgmgmt.client.model.UiHeadend;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.shared.GetHeadendsByProviderIdAction;
import com.ericsson.cms.epgmgmt.shared.HeadendsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadEndSelector extends DataSelector {
	private static final long NULL_PROVIDER = -1L;
	private Long providerId;
	private String headendFilterType;

	public void setProviderId(Long providerId) {
		// A null id is stored as -1, so loadData sends "-1" rather than "null".
		this.providerId = providerId == null ? NULL_PROVIDER : providerId;
	}
	
	public void buildData(Long providerId) {
		this.providerId = providerId;
		loadData();
	}
	
	public void buildData(Long providerId, Map<String, List<String>> selectedHeadendMap) {
		this.providerId = providerId;
		if (selectedHeadendMap != null) {
			// Only a non-null map updates the mode; otherwise the value from an earlier call is
			// kept. String.valueOf returns the key unchanged.
			headendFilterType = String.valueOf(FilterMapper.getFilterTypeKeyFromDB(selectedHeadendMap, "Headend"));
			setSelectedItem(selectedHeadendMap.get("Headend" + "-" + headendFilterType));
		}
		loadData();
	}
	
	@Override
	protected void loadData() {
		String providerIdStr = String.valueOf(providerId);
		String errorTip = constantMsg.headendFilterFailToGetHeadendList();
		UIHandler<HeadendsResult> handler = new UIHandler<HeadendsResult>(errorTip) {
			@Override
			public void onSuccess(HeadendsResult result) {
				buildPopupSelectorData(result.getHeadends());
			}
		};
		// The provider id is sent as text. The popup data is only rebuilt in onSuccess, which runs
		// asynchronously after this method returns.
		rpc.executeImmediate(new GetHeadendsByProviderIdAction(providerIdStr), handler);
	}
	
	private void buildPopupSelectorData(List<UiHeadend> result) {

		List<UIFilterEntity> dataFromDb = convertToUiObjects(result);
		
		List<UIFilterEntity> selectedFilterEntityList = UIFilterEntity.findEntitiesById(dataFromDb, getSelectedItem());
		buildFilterData(dataFromDb, selectedFilterEntityList);	
	}
	
	private List<UIFilterEntity> convertToUiObjects(List<UiHeadend> headends) 
	{
		List<UIFilterEntity> fes = new ArrayList<UIFilterEntity>();
		for(UiHeadend s :headends)
		{
			UIFilterEntity fe = new UIFilterEntity();
			fe.setFilterId(s.getHeadendId());
			fe.setFilterName(s.getHeadendName());
			// A missing zip code becomes an empty string, so the zip column shows a blank and its
			// compareTo-based sort never sees null.
			fe.setTheSecondaryFilter(s.getZipCode()==null ? "" :s.getZipCode());
			fes.add(fe);
		}
		return fes;
	}

	@Override
	protected PopupComplexDataSelector createPopupSelector() {
		// Only three names are given, so the table builder adds no third-filter column.
		List<String> columnName = new ArrayList<String>(3);
		columnName.add(constantMsg.headendFilterColumnId());
		columnName.add(constantMsg.headendFilterColumnHeadendName());
		columnName.add(constantMsg.headendFilterColumnZipCode());
		return new PopupComplexDataSelector(constantMsg.headendFilterTitle(), columnName, 
				constantMsg.headendPrimarySearchTip(), constantMsg.headendSecondarySearchTip());
	}
	
	/**
	 * Selected ids are written under "Headend-Exclude" when the selection was loaded from an Exclude
	 * key, otherwise under "Headend-Include".
	 */
	public Map<String, Object> getFilterValues() {
		Map<String, Object> mapFilterValues = new HashMap<String, Object>();
		//Put headend filter id list to the map
		mapFilterValues.putAll(FilterMapper.getSelectedFilterValuesMap(popupDataSelector, "Headend"));
		// The Include entry is moved rather than copied, so the result holds only one of the two
		// keys.
		if ("Exclude".equals(headendFilterType) && mapFilterValues.containsKey("Headend-Include")) {
			mapFilterValues.put("Headend-Exclude", mapFilterValues.remove("Headend-Include"));
		}
		return mapFilterValues;
	}
}
