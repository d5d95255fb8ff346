/*
 * For each additional program id mapped to a primary program id, the additional records keyed
 * under it are re-keyed and re-labelled with the primary id, and the remaining additional records
 * then go through the parent's generic copy.
 */
package com.ericsson.cms.epgmgmt.camel.processor.merger;

import java.util.Map;

public class AdditionalProgramGenericDataMerger extends AdditionalGenericDataMerger {

    private Map<String, String> refProgramIdMap;

    public AdditionalProgramGenericDataMerger(Map<String, String> refProgramIdMap) {
        this.refProgramIdMap = refProgramIdMap;
    }

    @Override
    protected void mergeDetails() {
        for (Map.Entry<String, String> entry : this.refProgramIdMap.entrySet()) {
            String additionalProgramId = entry.getKey();
            Map<String, Object[]> additionalGenerics = getIdMatchedRecords(additionalProgramId, this.additionalRecords);

            mergeAdditionalGenerics(entry.getValue(), additionalGenerics);

            // Removing them stops the parent loop from copying them a second time under the old
            // id.
            removeFromAddtional(additionalGenerics);
        }

        super.mergeDetails();
    }

    private void removeFromAddtional(Map<String, Object[]> additionalGenerics) {
        for (Map.Entry<String, Object[]> entry : additionalGenerics.entrySet())
            this.additionalRecords.remove(entry.getKey());
    }
}
