/*
 * Text area with the epg-textarea style. It adds a read-only style, error-state marking through
 * ErrorStateWrapper, and two features placed in the parent element on attach: a help tip and an
 * import button. setHelpInfo and setUploadFileInfo only record settings. onAttach binds the tip
 * first and then the button, which reuses an existing "epg-space" element when one is found.
 * Clicking the button opens a file import dialog, and the imported text replaces the area's value
 * when it is not empty.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.ErrorStateWrapper;
import com.ericsson.cms.epgmgmt.client.widget.html5.file.TextFileImporterDialog;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.DOM;

public class TextAreaWidget extends
		com.sysavio.neptune.widgettoolkit.client.widget.basic.TextAreaWidget
		implements ErrorState {
	
	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	
	private boolean attachHelpInfo;
	private String infoMsg;
	private boolean showUploadButton;
	private FileInfo fileInfo;

	public TextAreaWidget() {
		super();
		
		setStyleName("epg-textarea");
	}

	public TextAreaWidget(String text) {
		super(text);
		
		setStyleName("epg-textarea");
	}

	protected TextAreaWidget(Element element) {
		super(element);
		
		setStyleName("epg-textarea");
	}
	
	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		
		if(readOnly) {
			addStyleName("epg-textarea-readonly");
		} else {
			removeStyleName("epg-textarea-readonly");
		}
	}

	public void setHelpInfo(String infoMsg) {
		attachHelpInfo = true;
		this.infoMsg = infoMsg;
	}
	
	/**
	 * Stored as type, size and message in FileInfo; the button appears only at the next attach.
	 */
	public void setUploadFileInfo(int maxFileSize,String fileType,String message) {
		showUploadButton = true;
		fileInfo = new FileInfo(fileType, maxFileSize, message);
	}
	
	public void setHelpInfoVisible(boolean visible) {
		// The tip is bound into the parent element in onAttach, not into the text area.
		Element parentElement = getElement().getParentElement();
		if (parentElement != null) {
			new TipWidgetBinder().setVisible(parentElement, visible);
		}
	}

	@Override
	public void setErrorState() {
		ErrorStateWrapper.setErrorState(this, "");
	}

	@Override
	public void setErrorState(String tip) {
		ErrorStateWrapper.setErrorState(this, tip);
	}

	@Override
	public void clearErrorState() {
		ErrorStateWrapper.clearErrorState(this);
	}

	@Override
	protected void onAttach() {
		super.onAttach();
		Element parentElement = getElement().getParentElement();
		// The help tip is bound before the button so that bindUploadFileFeature can find its
		// epg-space element.
		if (attachHelpInfo) {
			new TipWidgetBinder().bind(parentElement, infoMsg, true);
		}
		if(showUploadButton) {
			bindUploadFileFeature(parentElement);
		}
	}
	
	private void bindUploadFileFeature(Element parentElement) {
		ElementSelector selector = new ElementSelector();
		Element epgSpaceSpanElement;
		if(attachHelpInfo) {
			// With help info, the space element is looked up among the parent's children,
			// expecting the tip binding to have created it.
			epgSpaceSpanElement = selector.findFirstChildElementByClassName(parentElement, "epg-space");
		} else {
			// An earlier attach may have added the space already; reusing it keeps a single button.
			epgSpaceSpanElement = selector.findFirstChildElementByClassName(parentElement, "epg-space");
			if (epgSpaceSpanElement == null) {
				epgSpaceSpanElement = ElementBuilder.createSmallSpaceElement();
				parentElement.appendChild(epgSpaceSpanElement);
			}
		}
		// An existing import button means the feature is already bound, so no second button or
		// handler is added.
		Element buttonElement = selector.findFirstChildElementByClassName(epgSpaceSpanElement, "toolbar_import_button");
		if (epgSpaceSpanElement!=null && buttonElement==null) {
			com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget uploadBtn = ButtonFactory.createImportSmallImageButton(fileInfo.getTipMessage(), null);
			if(attachHelpInfo) {
				// Inserted first and then pushed down by the button inserted next, giving the
				// order button, line break, then the span's existing content.
				epgSpaceSpanElement.insertFirst(DOM.createElement("br"));
			}
			epgSpaceSpanElement.insertFirst(uploadBtn.getElement());
			// The factory received no handler; the click is bound on the button's element
			// directly, because only that element, not the widget, goes into the span.
			ElementBuilder.bindClickHandlerWithElement(uploadBtn.getElement(), new ClickHandler(){

				@Override
				public void onClick(ClickEvent event) {
					handleKeyUploadEvent();
				}
				
			});
		}
	}
	
	private void handleKeyUploadEvent() {
		// The tip message serves as both dialog arguments, and the size and type limits come from
		// setUploadFileInfo.
		final TextFileImporterDialog dialog = new TextFileImporterDialog(fileInfo.getTipMessage(),fileInfo.getTipMessage());
		dialog.setMaxFileSize(fileInfo.getMaxFileSize());
		dialog.setFileType(fileInfo.getFileType());
		dialog.setShowFileLines(false);
		dialog.ok(new CallbackAction(){

			@Override
			public void doAction() {
				String keyTxt = dialog.getImportedFileAsText();
				// Empty text counts as a failed import and leaves the area's value as it was.
				if(keyTxt.length()>0) {
					setValue(keyTxt);
					PopupBuilder.inform(constants.authkeyImportKeySucess());
				} else {
					PopupBuilder.alert(constants.authkeyImportKeyFailure());
				}
			}
			
		});
		dialog.center();
	}
	
	/**
	 * Upload settings recorded by setUploadFileInfo and read when the button is clicked.
	 */
	class FileInfo {
		private String fileType;
		private int maxFileSize;
		private String message;
		public FileInfo(String fileType, int maxFileSize, String message) {
			super();
			this.fileType = fileType;
			this.maxFileSize = maxFileSize;
			this.message = message;
		}
		public String getFileType() {
			return fileType;
		}
		public int getMaxFileSize() {
			return maxFileSize;
		}
		public String getTipMessage() {
			return message;
		}
	}

}
