/*
 * Lists headends for remote clients, either all of them or those of one provider. Both methods
 * fetch entities from the headend manager and hand them to convertToUIObject, which copies the id,
 * name and zip code into client views. They differ on failure: getHeadends logs the error and
 * still returns a list, while getHeadendsByProviderId logs with the stack trace and rethrows as a
 * NeptuneException.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.UiHeadend;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerHeadendService;
import com.ericsson.cms.epgmgmt.entity.Headend;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.IHeadendManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class HeadendService implements IEPGManagerHeadendService, NeptuneRemoteService {
    /**
     * Static, and reassigned on every construction.
     */
    private static IHeadendManager headendManager;
    private static Logger logger = Logger.getLogger(HeadendService.class);

    public HeadendService() {
        headendManager = ApplicationContextUtil.getBean("headendManager",
                IHeadendManager.class);
    }

    @Override
    public List<UiHeadend> getHeadends() {
        List<UiHeadend> hes = new ArrayList<UiHeadend>();
        try {
            List<Headend> dbHeadends = headendManager.getAllHeadends();
            // A null or empty result gives an empty list rather than null.
            if (dbHeadends == null || dbHeadends.size() == 0) {
                return hes;
            }
            convertToUIObject(hes, dbHeadends);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return hes;
    }

    @Override
    public String getRelativePath() {
        return "service/epgmgmt/IEPGManagerHeadendService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    @Override
    public List<UiHeadend> getHeadendsByProviderId(String providerId) throws NeptuneException {
        List<UiHeadend> hes = new ArrayList<UiHeadend>();
        try {
            List<Headend> dbHeadends = headendManager.getHeadendsByProviderId(providerId);
            if (dbHeadends == null || dbHeadends.size() == 0) {
                return hes;
            }
            convertToUIObject(hes, dbHeadends);
        } catch (Exception e) {
            // Unlike getHeadends, this method reports the failure to the client.
            logger.error(e.getMessage(), e);
            throw new NeptuneException(e.getMessage());
        }
        return hes;
    }

    /**
     * Appends to the caller's list, so entries added before an exception stay in it. The headend
     * id is unwrapped from the entity's nested id object.
     */
    private void convertToUIObject(List<UiHeadend> hes, List<Headend> dbHeadends) {
        for (Headend he : dbHeadends) {
            UiHeadend uihe = new UiHeadend();
            uihe.setHeadendId(he.getHeadendId().getHeadendId());
            uihe.setHeadendName(he.getHeadendName());
            uihe.setZipCode(he.getZipcode());
            hes.add(uihe);
        }
    }

}
