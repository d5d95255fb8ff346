/*
 * Abstract base that supplies subclasses with an image files manager. Spring injects it through
 * the autowired setter, and subclasses read it through the getter.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler.base;

import com.ericsson.cms.epgmgmt.service.IImageFilesManger;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class GetFileIdActionHandlerBase {
    private IImageFilesManger imageFilesManger;

    public IImageFilesManger getImageFilesManger() {
        return imageFilesManger;
    }

    @Autowired
    public void setImageFilesManger(IImageFilesManger imageFilesManger) {
        this.imageFilesManger = imageFilesManger;
    }
}
