package com.ericsson.cms.epgmgmt.export.distribution;

import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.entity.Endpoint;

import java.io.File;

/**
 * Interface used to handle data distribution
 */
public interface Deliverer {

    /**
     * Distribution method
     * 
     * @return TransferStatus
     */
    TransferStatus transfer(Endpoint endpoint, File... file);

}
