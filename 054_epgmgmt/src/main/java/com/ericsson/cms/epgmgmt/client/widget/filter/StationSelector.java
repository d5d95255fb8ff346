/*
 * Loads the station list for a provider, optionally narrowed to a set of headends, through an RPC
 * action and turns it into the selector's filter entries. The buildData overloads store the
 * provider, the preselected IDs and the headend IDs, then call loadData, whose callback converts
 * stations to UIFilterEntity objects, marks those whose IDs were preselected, and passes both
 * lists to buildFilterData. The received list is cached in allStation so later calls can return
 * selected stations, all station IDs or a filter-value map.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;
import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.shared.GetStationsAction;
import com.ericsson.cms.epgmgmt.shared.StationsResult;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationSelector extends DataSelector {
    
    /**
     * Provider ID that setProviderId stores in place of null.
     */
    private static final long NULL_PROVIDER = -1L;
    
    private Long providerId;
    private List<UiStation> allStation;
    private List<String> headEndIds;
    private String stationFilterType;
    
    public void buildData (Long providerId){
        this.providerId = providerId;
        loadData();
    }
    
    /**
     * The selection is stored before loading so the callback can mark the matching entries.
     */
    public void buildData (long providerId, List<String> selectedIds){
        setSelectedItem(selectedIds);
        buildData(Long.valueOf(providerId));
    }
    
    public void buildData (long providerId, Map<String,List<String>> selectedHeadendMap,
            Map<String,List<String>> selectedStationMap){
        setProviderId(providerId);
        List<String> curheadEndIds = new ArrayList<>();
        if(selectedHeadendMap != null){
            // Headend IDs are read from the map key "Headend-" plus the filter type found in that
            // map; with no map the list stays empty and no headend filter is sent.
            curheadEndIds = selectedHeadendMap.get("Headend-"+FilterMapper.getFilterTypeKeyFromDB(selectedHeadendMap, "Headend")) ;
        }
        
        if(selectedStationMap != null){
            // The station filter type is kept so getFilterValues can write the selection back
            // under the same key.
            stationFilterType = FilterMapper.getFilterTypeKeyFromDB(selectedStationMap, "Station");
            setSelectedItem(selectedStationMap.get("Station-"+stationFilterType));            
        }
        buildDataWithHeadEnd(curheadEndIds);
    }
    
    public void buildDataWithHeadEnd (List<String> headEndIds){
        this.headEndIds = headEndIds;
        loadData();
    }
    
    @Override
    protected void loadData() {
        final String providerIdStr = String.valueOf(providerId);
        String errorTip = constantMsg.stationFilterFailToGetStationList();
        // The callback reads getSelectedItem when the result arrives, so it uses the selection
        // current at that moment.
        UIHandler<StationsResult> handler = new UIHandler<StationsResult>(errorTip){
            @Override
            public void onSuccess(StationsResult result) {
                buildPopupSelectorData(result.getStations(), getSelectedItem());
            }
        };
        GetStationsAction action = new GetStationsAction(providerIdStr);
        if (CollectionUtils.isNotEmpty(headEndIds)) {
            // IDs are sent as one comma-joined string, for example h1 and h2 become "h1,h2", and
            // only when the result is not empty.
            String headendIdStrWithComma = StringUtils.join(headEndIds, ",");
            if (StringUtils.isNotEmpty(headendIdStrWithComma)) {
                action.setHeadendIds(headendIdStrWithComma);
            }
        }
        rpc.executeImmediate(action, handler);
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId == null ? NULL_PROVIDER : providerId;
        
    }

    @Override
    protected PopupComplexDataSelector createPopupSelector() {
        return new PopupStationSelector();
    }
    
	private void buildPopupSelectorData(List<UiStation> result, List<String> selectedIds) {
		// Cached for getSelectedStations and getAllStationIds, which return empty results until a
		// response has been received.
		allStation = result;
		
		List<UIFilterEntity> dataFromDb = convertToUiObjects(result);
		List<UIFilterEntity> selectedFilterEntityList = UIFilterEntity.findEntitiesById(dataFromDb, selectedIds);
		buildFilterData(dataFromDb, selectedFilterEntityList);
	}

	private List<UIFilterEntity> convertToUiObjects(List<UiStation> dbStations) {
	    List<UIFilterEntity> fes = new ArrayList<>();
	    for(UiStation s:dbStations){
	        UIFilterEntity fe = new UIFilterEntity();
	        fe.setFilterId(s.getStationId());
	        fe.setFilterName(s.getStationName());
	        // Missing city or call sign becomes an empty string so the secondary and third columns
	        // always hold text.
	        fe.setTheSecondaryFilter(s.getCity()==null? "":s.getCity());
	        fe.setTheThirdFilter(s.getCallSign()==null? "":s.getCallSign());
            fes.add(fe);
	    }
        return fes;
    }
    
    public List<UiStation> getSelectedStations(){
        if(allStation == null){
            return Collections.emptyList();
        }
        List<String> ids = popupDataSelector.getSelectedItemsId();
        // No selection is treated as all stations selected.
        if(ids.isEmpty()){
            return allStation;
        }
        return UiStation.filterById(allStation, ids);
    }
    
    public String getAllStationIds(){
        if(allStation != null){
            List<String> ids = new ArrayList<>();
            for(UiStation s : allStation){
                ids.add(s.getStationId());
            }
            return Joiner.on(',').join(ids);
        }
        return "";
    }

    public Map<String, Object> getFilterValues(){
        Map<String, Object> mapFilterValues = new HashMap<>();
        // The selection is always written under "Station-Include"; an empty selection yields an
        // empty map.
        mapFilterValues.putAll(getSelectedFilterValuesMap(popupDataSelector, "Station"));
        // When the stored filter was an exclude filter, the entry is moved to "Station-Exclude" so
        // the type round-trips.
        if ("Exclude".equals(stationFilterType) && mapFilterValues.containsKey("Station-Include")) {
            mapFilterValues.put("Station-Exclude", mapFilterValues.remove("Station-Include"));
        }
        return mapFilterValues;
    }

    private Map<String, List<String>> getSelectedFilterValuesMap(PopupComplexDataSelector selector, String filterKey){
        Map<String, List<String>> mapListValues = new HashMap<>();

        List<String>  selectedValueList = selector.getSelectedItemsId();
        if(!CollectionUtils.isEmpty(selectedValueList)){
            String key = filterKey +"-" + "Include";
            mapListValues.put(key, selectedValueList);
        }
        return mapListValues;
    }

    /**
     * Counts the stored selection from getSelectedItem, whereas getFilterValues reads the popup
     * selector's current IDs.
     */
    public int getSelectionCount() {
        return getSelectedItem().size();
    }

    public int getAllItemCount() {
        return popupDataSelector.getAllItemCount();
    }

}
