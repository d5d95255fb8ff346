/*
 * Looks up the internal file id of a station's image for a provider and returns it in a
 * StringResult. The image files manager comes from GetFileIdActionHandlerBase, and a
 * Spring-injected ImageFileFilterCondition is passed unchanged to every lookup.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.graphic.ImageFileFilterCondition;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.GetFileIdActionHandlerBase;
import com.ericsson.cms.epgmgmt.service.IImageFilesManger;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetStationFileIdAction;
import com.ericsson.cms.epgmgmt.shared.StringResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetStationFileIdActionHandler extends GetFileIdActionHandlerBase implements ActionHandler<GetStationFileIdAction, StringResult> {

    /**
     * Injected once and shared by all requests, so every station image lookup uses this same
     * condition object.
     */
    private ImageFileFilterCondition imageFileFilterCondition;

    @Override
    public Class<GetStationFileIdAction> getActionType() {
        return GetStationFileIdAction.class;
    }

    @Override
    public StringResult execute(GetStationFileIdAction action) throws DispatchException {
        IImageFilesManger imageFilesManager = getImageFilesManger();
        long providerId = Long.valueOf(action.getProviderId());
        String internalFileId = imageFilesManager.findStationImageInternalFileId(providerId, action.getStationId(), imageFileFilterCondition);
        
        return new StringResult(internalFileId);
    }

    @Autowired
    public void setImageFileFilterCondition(ImageFileFilterCondition imageFileFilterCondition) {
        this.imageFileFilterCondition = imageFileFilterCondition;
    }
    
}
