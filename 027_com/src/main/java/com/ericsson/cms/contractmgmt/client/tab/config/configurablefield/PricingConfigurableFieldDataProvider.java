/*
 * Supplies the pricing configurable-field list, which holds one record for the Currency field
 * type. It delivers the list at once through onSuccess, without any remote call.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class PricingConfigurableFieldDataProvider extends ConfigurableFieldDataProvider {

    @Override
    public void getRecords(AsyncCallback<List<UiKeyNameRecord>> callback) {
        List<UiKeyNameRecord> records = new ArrayList<UiKeyNameRecord>();
        UiKeyName uiKeyName = new UiKeyName();
        // The key is the enum ordinal, so reordering ConfigurableFieldTypeEnum changes the key
        // this record carries.
        uiKeyName.setKey((long)ConfigurableFieldTypeEnum.Currency.ordinal());
        uiKeyName.setName(ConfigurableFieldTypeEnum.Currency.getDisplayName());
        records.add(new UiKeyNameRecord(uiKeyName));
                
        callback.onSuccess(records);        
    }
}
