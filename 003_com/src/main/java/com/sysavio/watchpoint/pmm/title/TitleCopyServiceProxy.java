package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.copy.TitleCopyService;

import javax.ejb.Stateless;

/**
 * The title copy bean (cms/TitleCopyService/local, the @EJB of the site managers): hands each call
 * to the title copy service that TitleActivator registered in the service registry when the title
 * services started. Starting and stopping that service stays with the activator.
 */
@Stateless(name = "TitleCopyService")
public class TitleCopyServiceProxy implements ITitleCopyService {

    private static ITitleCopyService target() {
        return TitleServices.registered(TitleCopyService.class, "title copy service");
    }

    public String getServiceName() {
        return target().getServiceName();
    }

    public void start() {
    }

    public void stop() {
    }

    public Title createTitleCopy(long titleId, boolean save) throws TitleCopyException {
        return target().createTitleCopy(titleId, save);
    }

    public Title overwriteTitleCopy(long copiedTitleId) throws TitleCopyException {
        return target().overwriteTitleCopy(copiedTitleId);
    }

    public Title getOriginalTitle(long copiedTitleId) {
        return target().getOriginalTitle(copiedTitleId);
    }
}
