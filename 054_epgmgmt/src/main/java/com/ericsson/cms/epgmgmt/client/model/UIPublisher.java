package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;

import java.util.List;
import java.util.Map;

public class UIPublisher extends UIPartner {

    private Map<String, List<String>> exportValue; // {[ExportProtocol; FTPS, FILE], [CMB; for cmb, []], [TMS;
                                                   // for TMS, [SERVER_IP,ROOT_DIR,PASSWORD]]}

    private long subscribedTaskId;

    /**
     * A publisher is a partner of type Receiver, which this constructor sets.
     */
    public UIPublisher() {
        setPartnerType(PartnerType.Receiver);
    }

    /**
     * @return the exportValue
     */
    public Map<String, List<String>> getExportValue() {
        return exportValue;
    }

    /**
     * @param exportValue
     *            the exportValue to set
     */
    public void setExportValue(Map<String, List<String>> exportValue) {
        // The map is stored without copying, so later changes to the caller's map show here.
        this.exportValue = exportValue;
    }

    /**
     * @return the subscribedTaskId
     */
    public long getSubscribedTaskId() {
        return subscribedTaskId;
    }

    /**
     * @param subscribedTaskId
     *            the subscribedTaskId to set
     */
    public void setSubscribedTaskId(long subscribedTaskId) {
        this.subscribedTaskId = subscribedTaskId;
    }

}
