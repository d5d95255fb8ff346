/*
 * Fetches partner entities from the partner manager according to the requested partner type and
 * converts them for the client. A Receiver request returns publishers, a Provider request returns
 * providers, a null type returns all partners, and any other type returns an empty list. Each
 * manager call passes false. Any exception during lookup or conversion is logged and rethrown as a
 * DispatchException with a fixed message, without the original exception attached.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PartnerActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.PartnerUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetPartnersResult;
import com.ericsson.cms.epgmgmt.shared.GetPartnersWithoutTasksAction;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @see GetPartnersWithoutTasksAction
 * 
 */
@Component
@Lazy
public class GetPartnersWithoutTasksActionHandler extends PartnerActionHandlerBase
        implements ActionHandler<GetPartnersWithoutTasksAction, GetPartnersResult>
{
    /**
     * Static logger shared by all instances, used only in the catch block of execute.
     */
    private static Logger logger = LoggerFactory.getLogger(GetPartnersWithoutTasksActionHandler.class);

    @Override
    public Class<GetPartnersWithoutTasksAction> getActionType()
    {
        return GetPartnersWithoutTasksAction.class;
    }

    @Override
    public GetPartnersResult execute(final GetPartnersWithoutTasksAction action) throws DispatchException
    {
        try
        {
            // Starts empty so that a type matching none of the branches yields an empty result
            // instead of null.
            List<Partner> partners = new ArrayList<Partner>();

            if (action.getType() == PartnerType.Receiver)
            {
                partners.addAll(getPartnerManager().getAllPublishers(false));
            }
            else if (action.getType() == PartnerType.Provider)
            {
                partners.addAll(getPartnerManager().getAllProviders(false));
            }
            else if (null == action.getType())
            {
                // This branch replaces the list with the one the manager returns rather than
                // adding to the empty one.
                partners = getPartnerManager().getAllPartners(false);
            }

            return new GetPartnersResult(PartnerUtil.convertEntityList(partners));
        }
        catch (Exception e)
        {
            logger.error("error", e);
            throw new DispatchException("Get partners list fail");
        }
    }
}
