/*
 * Loads the ME field list over RPC and fills the popup selector with it, marking which fields
 * start selected. loadData first sends a LoadMEFieldSettingAction with the type code and
 * availableFields. If there is no current selection, it then sends a second action with type + 1
 * and defaultFields, and the values of the returned map become the default selection. Either way
 * the first map is turned into UI entities, keyed by id and given localized names, then passed on
 * with the matching selected entities. Callers set availableFields and defaultFields before
 * calling buildData.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.shared.LoadMEFieldSettingAction;
import com.ericsson.cms.epgmgmt.shared.MapResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MEFieldSelector extends DataSelector {

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    /**
     * Request code for the field list; the default-selection request uses type + 1.
     */
    private final int type;

    /**
     * Holds the full list from the latest successful load; each load replaces it.
     */
    private List<UIFilterEntity> allFields;

    private Set<String> availableFields;

    private Set<String> defaultFields;

    public MEFieldSelector(int type, String tipInfo) {
        super(tipInfo);
        this.type = type;
    }

    public void buildData() {
        loadData();
    }

    public void buildData(List<String> selectedIds) {
        // Set the previous selection first
        setSelectedItem(selectedIds);
        buildData();
    }

    @Override
    protected void loadData() {
        final String errorTip = constantMsg.meFilterFailToGetMeFieldList();

        final UIHandler<MapResult> handler = new UIHandler<MapResult>(errorTip) {
            @Override
            public void onSuccess(final MapResult resultOut) {
                // The default-selection request is sent only when nothing is selected yet; it is
                // nested so both result maps are known before building.
                if (getSelectedItem().isEmpty()) {
                    LoadMEFieldSettingAction action = new LoadMEFieldSettingAction();
                    action.setAction(type + 1, defaultFields);
                    rpc.executeImmediate(action, new UIHandler<MapResult>(errorTip) {
                        @Override
                        public void onSuccess(MapResult result) {
                            List<String> defaultSelected = new ArrayList<String>();
                            Map<String, Object> selectedMap = result.getMap();
                            // Only the map's values are used, each cast to String as a field id;
                            // the keys are ignored.
                            for (Object value : selectedMap.values()) {
                                defaultSelected.add((String) value);
                            }
                            // The defaults become the current selection before the popup data is
                            // built.
                            setSelectedItem(defaultSelected);
                            buildPopupSelectorData(resultOut.getMap(),
                                    defaultSelected);
                        }
                    });
                }
                else {
                    buildPopupSelectorData(resultOut.getMap(), getSelectedItem());
                }
            }
        };

        LoadMEFieldSettingAction action = new LoadMEFieldSettingAction();
        action.setAction(type, availableFields);
        rpc.executeImmediate(action, handler);
    }

    @Override
    protected PopupComplexDataSelector createPopupSelector() {
        return new MEFieldPopupSelector();
    }

    private void buildPopupSelectorData(Map<String, Object> result, List<String> selectedIds) {
        // Convert the db object to ui object
        List<UIFilterEntity> dataFromDb = convertToUiObjects(result);
        // Keeps the converted list before matching the selected entities.
        allFields = dataFromDb;
        List<UIFilterEntity> selectedFilterEntityList = findEntitiesByColName(dataFromDb, selectedIds);
        buildFilterData(dataFromDb, selectedFilterEntityList);
    }

    /**
     * Convert the DB object to the ui object
     * @param dbfield
     * @return the ui object
     */
    private List<UIFilterEntity> convertToUiObjects(Map<String, Object> dbfield) {
        List<UIFilterEntity> fes = new ArrayList<UIFilterEntity>();
        for (Map.Entry<String, Object> s : dbfield.entrySet()) {
            // The map key is looked up as a localized constant for the display name; the map value
            // becomes the filter id.
            String localizedFieldName = constants.getString(s.getKey());
            UIFilterEntity fe = new UIFilterEntity();
            fe.setFilterId((String) s.getValue());
            fe.setFilterName(localizedFieldName);
            fes.add(fe);
        }
        return fes;
    }

    /**
     * Matches by filter id, not by name, and keeps source order. Returns an immutable empty list
     * when either input is null or empty. Example: ids [a, b, c] and colName [c, a, a] give [a,
     * c].
     */
    public static List<UIFilterEntity> findEntitiesByColName(List<UIFilterEntity> source, List<String> colName) {
        if (CollectionUtils.isEmpty(colName) || CollectionUtils.isEmpty(source)) {
            return Collections.emptyList();
        }

        List<UIFilterEntity> matchedEntities = new ArrayList<UIFilterEntity>();
        // A HashSet folds duplicate ids and makes each membership check a constant-time lookup.
        Set<String> keys = new HashSet<String>(colName);

        for (UIFilterEntity entity : source) {
            if (keys.contains(entity.getFilterId())) {
                matchedEntities.add(entity);
            }
        }

        return matchedEntities;
    }

    public int getSelectionCount() {
        return getSelectedItem().size();
    }

    public int getAllItemCount() {
        // Delegates to the popup, which holds the full data set.
        return popupDataSelector.getAllItemCount();
    }

    public Set<String> getAvailableFields() {
        return availableFields;
    }

    public void setAvailableFields(Set<String> availableFields) {
        this.availableFields = availableFields;
    }

    public Set<String> getDefaultFields() {
        return defaultFields;
    }

    public void setDefaultFields(Set<String> defaultFields) {
        this.defaultFields = defaultFields;
    }

}
