package com.ericsson.cms.contractmgmt.client.tab.contract;

import com.ericsson.cms.contractmgmt.client.model.UiContract;
import com.ericsson.cms.contractmgmt.client.model.UiCopyrightHolder;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

/**
 * Listens for anchor changes of the contract tab. An anchor with a contract id shows the detail view
 * of that contract, an anchor with a copyright holder id shows a new contract for that copyright holder,
 * any other anchor is passed on to the contract table.
 */
public class ContractAnchorChangeListener implements  WidgetMenuItem.AnchorChangeListener {

   
	private static final String CONTRACT_ID = "contractId";
	private static final String COPYRIGHT_HOLDER_ID = "copyrightId";
	private final static String PARAMETER_DELIMITER = "&";
	private final static String VALUE_DELIMITER =  "=";
	
	private final ContractListPanel widget;
	
	/**
	 * Instantiates a new contract anchor change listener.
	 * 
	 * @param pListPanel
	 *            the contract list panel
	 */
	public ContractAnchorChangeListener(final ContractListPanel pListPanel)
	{
	    widget = pListPanel;
	}
	
	/**
	 * Anchor changed.
	 * 
	 * @param anchor
	 *            the anchor
	 */
	@Override
	public void anchorChanged(String anchor)
	{
		long contractId = 0;
		long copyrightHolderId = 0;
		
		if (anchor != null && anchor.contains(CONTRACT_ID))
		{
			widget.getContractTable().reset();
			// The first five characters are dropped before splitting; for "abcdecontractId=42&x=1"
			// this leaves "contractId=42" and "x=1", and the case-insensitive key check yields 42.
			anchor = anchor.substring(5);
			String[] params = anchor.split(PARAMETER_DELIMITER);
			for (String p : params)
			{
				String paramValue[] = p.split(VALUE_DELIMITER);
				
				if (paramValue[0].equalsIgnoreCase(CONTRACT_ID))
				{
					// If several parameters carry the key the last wins; if none does, contractId
					// stays 0 and contract 0 is still requested. A non-numeric value makes
					// parseLong throw out of this method.
					contractId = Long.parseLong(paramValue[1]);
				}
			}

			final IContractManagerServiceAsync cmService = (IContractManagerServiceAsync) GWT.create(IContractManagerService.class);
			
			cmService.getContract(contractId, new NeptuneAsyncCallback<UiContract>() 
			{
		
				@Override
				public void onNeptuneFailure(Throwable caught)
				{
					// Failure only alerts; the table stays reset.
					Window.alert(caught.getLocalizedMessage());
				}
		
				@Override
				public void onNeptuneSuccess(UiContract result)
				{
					widget.getContractTable().showDetailView(new UiContractRecord(result));
				}
		
			});			

		}
		else if (anchor != null && !anchor.contains(CONTRACT_ID) && anchor.contains(COPYRIGHT_HOLDER_ID))
		{
			widget.getContractTable().reset();
			// Seven characters are dropped here instead of five; parsing then follows the contract
			// branch.
			anchor = anchor.substring(7);
			String[] params = anchor.split(PARAMETER_DELIMITER);
			for (String p : params)
			{
				String paramValue[] = p.split(VALUE_DELIMITER);
				
				if (paramValue[0].equalsIgnoreCase(COPYRIGHT_HOLDER_ID))
				{
					copyrightHolderId = Long.parseLong(paramValue[1]);		
				}
			}
			// The contract is filled only in the success callback, with the fetched holder and an
			// empty name.
			final UiContract uiContract = new UiContract();
			final IContractManagerServiceAsync cmService = (IContractManagerServiceAsync) GWT.create(IContractManagerService.class);
			cmService.getCopyrightHolder(copyrightHolderId, new NeptuneAsyncCallback<UiCopyrightHolder>() 
			{

				@Override
				public void onNeptuneFailure(Throwable caught)
				{
					Window.alert(caught.getLocalizedMessage());
				}

				@Override
				public void onNeptuneSuccess(UiCopyrightHolder result)
				{
					uiContract.setCopyrightHolder(result);
					uiContract.setName("");
					widget.getContractTable().showDetailView(new UiContractRecord(uiContract));
				}

			});			
		}
		else
		{
		    widget.clearMessages();
			widget.getContractTable().setAnchor(anchor);

		}

	}

}
