/*
 * Finds the internal file ids of the images attached to one program of a given provider. The
 * provider id from the action is converted to a long before the image files manager is queried,
 * and the list it returns is wrapped unchanged in a ListResult.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.GetFileIdActionHandlerBase;
import com.ericsson.cms.epgmgmt.service.IImageFilesManger;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetProgramFileIdAction;
import com.ericsson.cms.epgmgmt.shared.ListResult;

import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @see GetProgramFileIdAction
 * 
 */
@Component
@Lazy
public class GetProgramFileIdActionHandler extends GetFileIdActionHandlerBase implements
        ActionHandler<GetProgramFileIdAction, ListResult<String>>
{
    @Override
    public Class<GetProgramFileIdAction> getActionType()
    {
        return GetProgramFileIdAction.class;
    }

    @Override
    public ListResult<String> execute(final GetProgramFileIdAction action) throws DispatchException
    {
        // The image files manager comes from the base class accessor rather than from a field of
        // this handler.
        IImageFilesManger imageFilesManager = getImageFilesManger();
        long providerId = Long.valueOf(action.getProviderId());
        List<String> internalFileId = imageFilesManager.findProgramImageInternalFileId(providerId, action
                .getProgramId());
        return new ListResult<String>(internalFileId);
    }
}
