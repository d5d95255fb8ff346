package com.ericsson.cms.sites.ui.client.mso.rcp;

import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.mso.model.UiMso;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * RPC service of the MSO screen: MSO list, create/edit, delete, and the media path sites an MSO can
 * be associated with.
 */
@RemoteServiceRelativePath("service/sites/IMSOViewService")
public interface IMsoViewService extends RemoteService {

	List<UISite> getAllMediaDistibutionSites() throws NeptuneException;

	List<UiMso> getAllMsos() throws NeptuneException;

	void deleteMso(UiMso mso) throws NeptuneException;

	void saveMso(UiMso mso) throws NeptuneException;

	void deleteMsos(List<Integer> selectedIds) throws NeptuneException;

	UiMso getMsoById(Integer msoId) throws NeptuneException;

	List<UISite> getAllSites() throws NeptuneException;

	List<UiMso> getMsoPresentInRules(List<Integer> msoIds) throws NeptuneException;
}
