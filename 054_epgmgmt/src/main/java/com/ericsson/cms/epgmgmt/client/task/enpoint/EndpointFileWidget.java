/*
 * Builds and edits the file settings of an endpoint as a GWT form whose rows depend on the
 * endpoint category. Ingest endpoints get several folder/file rows with add and remove buttons, a
 * done-file box, a name matcher and a clean-source option. Other categories get one path row, and
 * export and backup also get append-datetime and error-tolerance check boxes. FTP types add a
 * binary check box. The constructor only wires handlers: the rows are built when createDetailTab
 * runs init, validate checks them, and populateValues writes them back into an endpoint.
 */
package com.ericsson.cms.epgmgmt.client.task.enpoint;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.ericsson.cms.epgmgmt.client.task.IEndPointWidget;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.TextBoxFactory;
import com.ericsson.cms.epgmgmt.client.widget.ToggleImage;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.RequiredLabelWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TipWidget;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.LinkedList;
import java.util.List;

	public class EndpointFileWidget extends Composite
	        implements IEndPointWidget {
        /**
         * Date token that is inserted before the file extension when append-datetime is on. It is
         * kept in the stored path but stripped from the text shown to the user.
         */
        private static final String CAMEL_DATETIME_REGULAR = "-${date:now:yyyyMMddHHmmss}"; //$NON-NLS-1$
        /**
         * Values longer than 26 characters also get a hover title through showTitle, so text cut
         * off by the box can still be read.
         */
        private static final int SHOW_TITLE_LENGTH = 26;
        private static final String LABEL_WIDTH = "140px"; //$NON-NLS-1$
					
        private static final String STYLE_CONTAINER_TABLE = "nwt-FormContainer-table"; //$NON-NLS-1$
		
	    /**
	     * Ingest names reject whitespace, '&', ';' and backslash. The export pattern below rejects
	     * the same characters plus '*', and it is also used for the done-file name.
	     */
	    private static RegExp ingestFileNameReg = RegExp.compile("\\s|&|;|\\\\");
	    private static RegExp exportFileNameReg = RegExp.compile("\\*|\\s|&|;|\\\\");


		private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
		private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();
		 
		/**
		 * Upper bound on ingest rows: once the row count reaches it, the add buttons are hidden.
		 */
		private int maxFileNumber = 10;

		private final ButtonWidget addImageButon = ButtonFactory.createAddRowSmallImageButton(
                                                        constants.addMoreFileTip(),
                                                        null);

		/**
		 * Set by checkBinary whenever a row is edited. It is shown only for FTP types, but
		 * populateValues always writes its value back.
		 */
		private final CheckBoxWidget isBinary = new CheckBoxWidget();
	         
		private final CheckBoxWidget isCleanSourceFile = new CheckBoxWidget();

        private ToggleImage<Object> warnImage = new ToggleImage<Object>(
                 "cms_epgmgmt_ui/images/warning.png", ""); //$NON-NLS-1$

        private final TextBoxWidget fileNameMatcherWidget = TextBoxFactory.buildLongText();

		private final TextBoxWidget doneFileWidget = TextBoxFactory.buildLongText();

		private final VerticalPanel fileNameContainer = new VerticalPanel();
		
		private final MultiColumnForm form = new MultiColumnForm(1);
		
		private final CheckBoxWidget appendDatetimeToFileNameWidget = new CheckBoxWidget(constants.appendToExportFileName());
		
		private final CheckBoxWidget tolerantErrorWidget = new CheckBoxWidget(constants.errorTolerantForExport());
		
		/**
		 *  hiddenAppendDatetimeFileName: backing file name that carries the runtime date code
		 *  when the append-datetime check box is checked.
		 */
		private String hiddenAppendDatetimeFileName = "";
		
		/**
		 * record the current status of isAppendDateTimeToFileName
		 */
		private boolean isAppendFileName = false;
		
		
		/**
		 * Registered on every row's text box, so each edit re-derives the binary flag from all
		 * rows.
		 */
		private ValueChangeHandler<String> handler;
		private final UIEndPoint endpoint;
		/**
		 * Registered on row text boxes and on the matcher box; the widget it sets a title on is
		 * taken from the event source.
		 */
		private ValueChangeHandler<String> showTitleHandler;
        private EndpointCategory endpointCategory;
		/**
		 * Its text switches between the folder and file-name captions through
		 * setFileNameOrFolderLabel.
		 */
		private LabelWidget fileNameOrFolderLabel = new RequiredLabelWidget();
		/**
		 * the default filename to show the tip , for export
		 */
		private FileNameWidget fileNameWidget;
		/**
		 * Set only by refreshExportToFolder. It switches validateSingleFile and populateValues
		 * between file-path and folder-path handling.
		 */
		private boolean isExportToFolder;
		
        /**
         * bindEvent must run before any row is created, because each FileNameWidget registers
         * handler and showTitleHandler when it is built. No rows exist yet; they are added in
         * init.
         */
        public EndpointFileWidget(UIEndPoint uiEndPoint, EndpointCategory type){
		    this.endpointCategory = type;
			this.endpoint = uiEndPoint;
			fileNameContainer.addStyleName(STYLE_CONTAINER_TABLE);
            bindEvent();
			initWidget(this.form);
		}
			
		/**
		 * Rebuilds the form from the endpoint's values each time it runs. The call order fixes the
		 * row order, and the path rows must be built before the append-datetime box, whose value
		 * addFileNameAppendDatetimeWidget then overwrites. It ends in file mode: append row
		 * visible, tolerance row hidden.
		 */
		private EndpointFileWidget init() {
            form.clear();
			addFileNameWidgets();
			showImageButton();
			addDoneFileWidget();
			addFileNameMatcher();
			addFileNameAppendDatetimeWidget();
            addExportToFolderWidget();
			addBinaryWidget();
			addCleanSourcFileWidget();

			showWidgetsForExportToFolder(false);
			return this;
		}


		private void bindEvent() {
			handler = new ValueChangeHandler<String>() {
				@Override
				public void onValueChange(ValueChangeEvent<String> event) {
				    checkBinary();
				}
			};

			showTitleHandler = new ValueChangeHandler<String>() {

				@Override
				public void onValueChange(ValueChangeEvent<String> event) {
				    showTitle((Widget) event.getSource(), event.getValue());
				}
			};
			
			// Copies the current text of the first row into the hidden name, then inserts or
			// removes the date token to match the new check-box state. It returns early while no
			// rows have been built yet.
			appendDatetimeToFileNameWidget.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

				@Override
                public void onValueChange(ValueChangeEvent<Boolean> event) {
                    if (fileNameContainer.getWidgetCount() == 0) return;
                    //for export
                    FileNameWidget nameWidget = (FileNameWidget)fileNameContainer.getWidget(0);
					hiddenAppendDatetimeFileName = nameWidget.getValue();
					appendDatetimeToFileName(event.getValue());
				}
			});
		}

		/**
		 * updates the visibility of the add and remove buttons of the ingest file rows
		 */
		protected void showImageButton(){
			// Only ingest rows carry buttons: column 1 is remove and column 2 is add. Remove shows
			// when there is more than one row, and add shows only on the last row while below the
			// cap. For example, 3 rows with a cap of 10: all show remove and only row 2 shows add;
			// with 10 rows no add button shows.
			if(endpointCategory != EndpointCategory.Ingest){
				return;
			}
			int count = fileNameContainer.getWidgetCount();
			for (int i = 0; i < count; i++) {
			    ((FileNameWidget) fileNameContainer.getWidget(i))
			            .showWidget(count - 1 == i && count < maxFileNumber, 2);
			    ((FileNameWidget) fileNameContainer.getWidget(i))
			    .showWidget(count > 1, 1);
            }
		}
		
		/**
		 * When appending, the token goes before the last '.': "/out/guide.xml" becomes
		 * "/out/guide" + token + ".xml". A name with no '.' is left unchanged, and a name that
		 * already holds the token is not changed again, so the token is never doubled. Turning the
		 * option off removes every occurrence. The flag is recorded even when no change is made.
		 */
		private void appendDatetimeToFileName(boolean isAppend) {
			isAppendFileName = isAppend;
			if(isAppend){
				int lastIndex = hiddenAppendDatetimeFileName.lastIndexOf('.');
				if(lastIndex < 0){ return;}
				//if already has, don't insert
				if(hiddenAppendDatetimeFileName.indexOf(CAMEL_DATETIME_REGULAR) >= 0){ return;}
				hiddenAppendDatetimeFileName = hiddenAppendDatetimeFileName.substring(0, lastIndex)+CAMEL_DATETIME_REGULAR+
						hiddenAppendDatetimeFileName.substring(lastIndex);
			}else{
				hiddenAppendDatetimeFileName = hiddenAppendDatetimeFileName.replace(CAMEL_DATETIME_REGULAR, "");
			}
		}

		private void addFileNameAppendDatetimeWidget() {
			// Only export and backup show this box. Its value comes from the endpoint's flag,
			// which replaces the value addExportFileNameWidget set earlier from the presence of
			// the token.
			if (endpointCategory == EndpointCategory.Export || endpointCategory == EndpointCategory.Backup){
		        appendDatetimeToFileNameWidget.setHelpInfo(constants.appendToExportFileNameTip());
		        appendDatetimeToFileNameWidget.setValue(endpoint.isAppendTimestamp());
				LabelWidget labelWidget = new LabelWidget();
				labelWidget.addStyleName("epg-form-2-lines"); //$NON-NLS-1$
                form.addField(labelWidget, appendDatetimeToFileNameWidget);
			}
		}

        /**
         * The tolerance row is added only for export and backup, and showWidgetsForExportToFolder
         * keeps it hidden until folder mode is chosen.
         */
        private void addExportToFolderWidget() {
            if (endpointCategory == EndpointCategory.Export || endpointCategory == EndpointCategory.Backup){
                tolerantErrorWidget.setValue(endpoint.isToleranceErrorForExport());
                tolerantErrorWidget.setHelpInfo(constants.errorTolerantForExportTips());
                form.addField(new LabelWidget(), tolerantErrorWidget);
            }
        }

		private void addBinaryWidget() {
		  // Only FTP-type endpoints show the binary option.
		  if(!UIEndPointEnum.isFtpType(endpoint.getEndpointType())){
              return;
          }
          isBinary.setHelpInfo(constants.isBinaryTip());
          isBinary.setValue(endpoint.isBinary());
          isBinary.setText(constants.isBinaryLabel());
          form.addField(new LabelWidget(), isBinary);
        }

        /**
         * Ingest only. The warning image starts hidden, and the handler added by
         * addEnabledChangeHandler shows or hides it as the box's value changes.
         */
        private void addCleanSourcFileWidget() {
            if(endpointCategory != EndpointCategory.Ingest){
                return;
			}
			warnImage.setTitle(constants.isCleanSourceFileTip());
			warnImage.setVisible(false);
			isCleanSourceFile.setValue(endpoint.isCleanSourceFile());
			isCleanSourceFile.setText(constants.isCleanSourceFile());
			addEnabledChangeHandler();
			HorizontalContainer isCleanSourceFileContainer = new HorizontalContainer();
			isCleanSourceFileContainer.add(isCleanSourceFile);
			isCleanSourceFileContainer.add(warnImage);
			form.addField(new LabelWidget(), isCleanSourceFileContainer);
        }

		private void addEnabledChangeHandler() {
			isCleanSourceFile.addValueChangeHandler(new ValueChangeHandler<Boolean>(){
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				warnImage.setVisible(event.getValue());
			}
			});
		}

		private void addFileNameWidgets() {
			// Backup endpoints label the path as a folder; every other category starts with the
			// file-name caption.
			setFileNameOrFolderLabel(endpointCategory == EndpointCategory.Backup ? true: false);
		    form.addField(fileNameOrFolderLabel, fileNameContainer, true);
			// The container is emptied after being placed in the form so that a second init does
			// not stack old rows.
			fileNameContainer.clear();
			if(endpointCategory == EndpointCategory.Ingest){
				// Files and folders are paired by position; entries beyond the shorter list are
				// dropped. For example, folders "/in;/data/" with files "a.xml;b.xml" give rows
				// "/in/a.xml" and "/data/b.xml". An empty endpoint yields one row holding "/",
				// because splitting "" gives one empty entry.
				String[] files = Strings.nullToEmpty(endpoint.getFileName()).split(";"); //$NON-NLS-1$
				String[] folders = Strings.nullToEmpty(endpoint.getFolder()).split(";"); //$NON-NLS-1$
				for (int i = 0; i < files.length && i < folders.length; i++) {
				    String folder = folders[i].trim();
				    String file = files[i].trim();
                    addFileNameWidget(folder + (folder.endsWith("/") ? "" : "/") + file);
                }
			}else {
				addExportFileNameWidget();
			}
		}

		/**
		 * Ingest only. The done-file name is limited to 50 characters, and label column 0 is
		 * widened to fit its caption.
		 */
		private void addDoneFileWidget() {
		    if(endpointCategory != EndpointCategory.Ingest){
				return;
			}
			doneFileWidget.setHelpInfo(constants.doneFileTip());
			doneFileWidget.setMaxLength(50);
			doneFileWidget.setText(endpoint.getFileCheck());
            form.addField(new LabelWidget(constants.doneFileCheck()), doneFileWidget, false);
            form.setLabelWidth(0, LABEL_WIDTH);
		}

		/**
		 * The title handler is attached before setValue with events fired, so a matcher loaded
		 * from the endpoint that is longer than 26 characters gets its hover title straight away.
		 */
		private void addFileNameMatcher() {
		    if(endpointCategory != EndpointCategory.Ingest){
				return;
			}
			fileNameMatcherWidget.setHelpInfo(constants.fileNameMatcherTip());
			fileNameMatcherWidget.addValueChangeHandler(showTitleHandler);
			fileNameMatcherWidget.setMaxLength(400);
			fileNameMatcherWidget.setValue(endpoint.getFileNameMatcher(), true);
            form.addField(new LabelWidget(constants.fileNameMatcherLabel()),
                    fileNameMatcherWidget);
		}

		/**
		 * Rows left empty are skipped. Any other row whose generic type is not ASCII makes the
		 * flag true; otherwise it becomes false. This overwrites a manual choice each time any row
		 * changes.
		 */
		private void checkBinary() {
			boolean isBinaryNow = false;
			for (int i=0; i < fileNameContainer.getWidgetCount(); i++) {
			    FileNameWidget nameWidget = (FileNameWidget) fileNameContainer.getWidget(i);
				if (nameWidget.getValue().isEmpty()){ continue;}
				if(EndPointFileGenericTypes.getFileGenericType(nameWidget.getValue())
				        != EndPointFileGenericTypes.ASCII){
					isBinaryNow = true;
				};
			}

			isBinary.setValue(isBinaryNow);
		}

		/**
		 * Only values longer than the limit set a title, so a shorter value leaves any earlier
		 * title in place.
		 */
		private void showTitle(Widget w, String title) {
			if (Strings.nullToEmpty(title).length() > SHOW_TITLE_LENGTH) {
				w.setTitle(title);
			}
		}

		//export and backup use a single file name row
        private void addExportFileNameWidget() {
            // The full stored path, token included, is kept in the hidden name, while the row
            // shows it without the token. For example, folder "/out" with file "epg" + token +
            // ".xml" shows "/out/epg.xml" and checks the box. Export rows get a tip icon in column
            // 1, backup rows get no icons, and any other category gets add and remove buttons.
            String value = endpoint.getFolder() + (endpoint.getFolder().endsWith("/") ? "" : "/") //$NON-NLS-1$ //$NON-NLS-2$
                    + endpoint.getFileName();
            hiddenAppendDatetimeFileName = value;
            value = value.replace(CAMEL_DATETIME_REGULAR, "");
            if (endpointCategory == EndpointCategory.Export) {
                fileNameWidget = new FileNameWidget(value, constants.fileNameTip());
            } else if (endpointCategory == EndpointCategory.Backup) {
                fileNameWidget = new FileNameWidget(value, false);
            } else {
                fileNameWidget = new FileNameWidget(value, true);
            }
            fileNameContainer.add(fileNameWidget);
            isAppendFileName = hiddenAppendDatetimeFileName
                    .contains(CAMEL_DATETIME_REGULAR);
            appendDatetimeToFileName(isAppendFileName);
            appendDatetimeToFileNameWidget.setValue(isAppendFileName);
        }

        /**
         * Appends one row. addImageButon is kept visible only while more rows may still be added
         * under the cap.
         */
        private void addFileNameWidget(final String value) {
            fileNameContainer.add(new FileNameWidget(value, true));
			addImageButon.setVisible(maxFileNumber > 1 && fileNameContainer.getWidgetCount() < maxFileNumber);
		}

		@Override
        public List<String> validate() {
			List<String> validationMessages = new LinkedList<String>();
			for (int i = 0; i < fileNameContainer.getWidgetCount(); i++) {
			    FileNameWidget widget = (FileNameWidget) fileNameContainer.getWidget(i);
			    validateSingleFile(validationMessages, widget);
				checkDuplicate(validationMessages, i);
			}
			String doneFileName = doneFileWidget.getText().trim();
			if(!doneFileName.isEmpty() && exportFileNameReg.test(doneFileName)){
			    String errorMessage = constantsMsg.fileCheckNotValid();
			    validationMessages.add(errorMessage);
				form.setErrorMessage(doneFileWidget, errorMessage);
			}
			return validationMessages;
		}

		/**
		 * Compares trimmed values exactly, against earlier rows only, adding one message per match
		 * and marking both rows. Three identical rows therefore produce 0 + 1 + 2 = 3 messages.
		 * Rows left empty also count as duplicates of each other.
		 */
		private void checkDuplicate(List<String> validationMessages, int index) {
			String fileName = ((FileNameWidget) fileNameContainer.getWidget(index)).getValue();
			for(int i=0; i < index; i++){
				if(fileName.equals(((FileNameWidget) fileNameContainer.getWidget(i)).getValue())){
				    validationMessages.add(constantsMsg.duplicateFiles());
					((FileNameWidget) fileNameContainer.getWidget(index)).setErrorState(constantsMsg.duplicateFiles());
					((FileNameWidget) fileNameContainer.getWidget(i)).setErrorState(constantsMsg.duplicateFiles());
				}
			}
		}
		

		/**
		 * Backup only requires a non-empty value. Other categories also reject a path ending in
		 * '/' when in file mode. Those checks return early, but the later checks do not, so a row
		 * can collect more than one error.
		 */
		private void validateSingleFile(List<String> validationMessages, FileNameWidget fileNameWidget) {
			fileNameWidget.clearErrorState();
			String value = fileNameWidget.getValue();
			if(endpointCategory == EndpointCategory.Backup){
                if(value.isEmpty()){
                    fileNameWidget.setErrorState(constantsMsg.folderNameNotValid());
                    validationMessages.add(constantsMsg.folderNameNotValid());
                    return;
                }
			}else{
			    String msg = isExportToFolder ? constantsMsg.folderNameNotValid() : constantsMsg.requiredFileName();
			    if(value.isEmpty() || (!isExportToFolder && value.endsWith("/"))){
			        fileNameWidget.setErrorState(msg);
			        validationMessages.add(msg);
			        return;
			    }
			}
			checkWhetherContainIllegalChars(endpointCategory, validationMessages, fileNameWidget);
			// For non-FTP ingest, the folder must be more than the root: "/a.xml" (last '/' at 0)
			// and "a.xml" (none) fail, while "in/a.xml" passes.
			if (endpointCategory == EndpointCategory.Ingest
					&& !UIEndPointEnum.isFtpType(endpoint.getEndpointType())
					&& value.lastIndexOf('/') <= 0) {
			    validationMessages.add(constantsMsg.folderIsRootOrInvalid());
				fileNameWidget.setErrorState(constantsMsg.folderIsRootOrInvalid());
			}
            // In export file mode, the final segment needs a '.' that is not the last character:
            // "/out/guide" and "/out/guide." fail, while "/out/guide.xml" passes.
            if (endpointCategory == EndpointCategory.Export && !isExportToFolder) {
                int index = value.substring(value.lastIndexOf("/") + 1)
                        .indexOf(".");
                if (index == -1 || value.endsWith(".")) {
                    validationMessages.add(constantsMsg.fileNameSuffixRequired());
                    fileNameWidget.setErrorState(constantsMsg
                            .fileNameSuffixRequired());
                }
			}
		}

		/**
		 * The pattern and the message both depend on the category: ingest gets its own pattern,
		 * and every other category uses the export pattern.
		 */
		private void checkWhetherContainIllegalChars(EndpointCategory endpointType,
				List<String> validationMsgs, FileNameWidget fileNameWidget) {
			RegExp fileNameRegExp = endpointType == EndpointCategory.Ingest 
					? ingestFileNameReg : exportFileNameReg;
			String value = fileNameWidget.getValue();
			if(fileNameRegExp.test(value)){
			    String errMsg = endpointType == EndpointCategory.Ingest ? constantsMsg.ingestFileNameNotValid()
									: constantsMsg.exportFileNameNotValid();
				validationMsgs.add(errMsg);
				fileNameWidget.setErrorState(errMsg);
			}
		}

		@Override
        public void clearVaildationError() {
			for (int i = 0; i < fileNameContainer.getWidgetCount(); i++) {
                FileNameWidget widget = (FileNameWidget) fileNameContainer.getWidget(i);
				widget.clearErrorState();
			}
			form.clearErrorMessage();
		}

		@Override
        public void populateValues(UIEndPoint endpoint) {
			List<String> fileName = new LinkedList<String>();
			List<String> folderName = new LinkedList<String>();
			if(endpointCategory == EndpointCategory.Ingest){
				for (int i = 0; i < fileNameContainer.getWidgetCount(); i++) {
                    FileNameWidget widget = (FileNameWidget) fileNameContainer.getWidget(i);
					String value = widget.getValue();
					value = value.startsWith("/") ? value : "/" + value;// add  a /, prevent error to split //$NON-NLS-1$ //$NON-NLS-2$
					int index = value.lastIndexOf('/');
					fileName.add(value.substring(index+1));
                    String folder = value.substring(0, index);
                    folderName.add(folder.isEmpty() ? "/" : folder); //$NON-NLS-1$
				}
				endpoint.setFileName(Joiner.on(';').join(fileName));
				endpoint.setFolder(Joiner.on(';').join(folderName));
            } else if (isExportToFolder) {
                endpoint.setFolder(getFileNameValue());
                endpoint.setToleranceErrorForExport(tolerantErrorWidget.getValue());
					}else {
				// add or strip the datetime suffix according to the check box
				hiddenAppendDatetimeFileName = getFileNameValue();
				appendDatetimeToFileName(appendDatetimeToFileNameWidget
						.getValue());
				endpoint.setFolderAndFileName(hiddenAppendDatetimeFileName);
                endpoint.setAppendTimestamp(appendDatetimeToFileNameWidget.getValue());
				}
			endpoint.setFileNameMatcher(fileNameMatcherWidget.getText());
			endpoint.setFileCheck(doneFileWidget.getText());
			endpoint.setBinary(isBinary.getValue());
			endpoint.setCleanSourceFile(isCleanSourceFile.getValue());
		}

        /**
         * Reads the first row and expects at least one row to exist; export and backup build
         * exactly one.
         */
        private String getFileNameValue() {
            return ((FileNameWidget) fileNameContainer.getWidget(0)).getValue();
		}

        private void setFileNameOrFolderLabel(boolean isFolder){
            fileNameOrFolderLabel.setText(isFolder ? constants.folder()
                    : constants.filename());
		}

		@Override
        public void setEndPointValues() {
			//not need
		}

        /**
         * One path row: a trimmed text box in column 0 followed by optional icons. Ingest rows
         * have remove and add buttons in columns 1 and 2, and export rows have a tip icon in
         * column 1.
         */
        class FileNameWidget extends Composite implements ErrorState {

			private final HorizontalContainer hContainer = new HorizontalContainer();
			private final TextBoxWidget fileName = TextBoxFactory.buildLongText();
            private Widget tipWidget;

			/**
			 * used by ingest and backup files
			 * @param value initial value
			 * @param showButton whether to add the remove and add buttons
			 */
			public FileNameWidget(final String value, boolean showButton) {
				// The remove handler detaches this row and then recomputes button visibility, and
				// the add handler appends an empty row. Both rely on the outer container and its
				// cap.
				ButtonWidget removeButton = null;
				ButtonWidget addButton = null;
				if(showButton){
                    removeButton = ButtonFactory.createDeleteRowSmallImageButton(constants.removeFileTip(), new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
                            fileNameContainer.remove(FileNameWidget.this);
                            showImageButton();
							}
						});
                    addButton = ButtonFactory.createAddRowSmallImageButton(constants.addMoreFileTip(), new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
                            addFileNameWidget(""); //$NON-NLS-1$
                            showImageButton();
							}
						});
				}
				init(value, removeButton, addButton);
			}

			/**
			 * used by export file
			 * @param value initial value
			 * @param tip to describe what is the field
			 */
			public FileNameWidget(String value, String tip){
                  init(value, new TipWidget(tip), null);
			}



			/**
			 * The first icon is remembered as tipWidget whatever it is; setTipWidgetVisible is
			 * called only on the single export or backup row. setValue does not fire events here,
			 * so showTitle is called directly to title long initial values.
			 */
			private void init(final String value, Widget firstIcon, Widget secondIcon) {
				hContainer.add(fileName);
				if(firstIcon != null){
                    addIconToContainer(hContainer, firstIcon);
                    tipWidget = firstIcon;
				}
				if(secondIcon != null){
                    addIconToContainer(hContainer, secondIcon);
				}
				fileName.addValueChangeHandler(handler);
				fileName.addValueChangeHandler(showTitleHandler);
				fileName.setMaxLength(200);
				fileName.setValue(value, false);
				showTitle(fileName, value);
				initWidget(hContainer);
			}

			public String getValue(){
				return fileName.getText().trim();
			}

			@Override
            public void setErrorState() {
				fileName.setErrorState();
			}

			@Override
            public void setErrorState(String msg) {
				fileName.setErrorState(msg);
			}

			@Override
            public void clearErrorState() {
				fileName.clearErrorState();
			}

			public TextBoxWidget getTextBox() {
			    return  this.fileName;
			}
			
            /**
             * Column indexes past the row's widget count are ignored. A hidden cell shrinks to 1px
             * so the row stays aligned.
             */
            public void showWidget(boolean visible, int column){
                if (column < hContainer.getWidgetCount()) {
                    Widget widget = hContainer.getWidget(column);
                    widget.setVisible(visible);
                    hContainer.setCellWidth(widget, visible ? "30px" : "1px");
				}
			}
			
			public void setTipWidgetVisible(boolean visible) {
			    if (tipWidget != null) {
                    tipWidget.setVisible(visible);
			    }
			}
			
			private void addIconToContainer(HorizontalContainer container, Widget w){
				container.add(w);
				container.setCellVerticalAlignment(w, HasVerticalAlignment.ALIGN_MIDDLE);
				container.setCellWidth(w, "20px");
				container.setCellHorizontalAlignment(w, HasHorizontalAlignment.ALIGN_CENTER);
			}

		}

        /**
         * The append-datetime row and the error-tolerance row are shown as alternatives: folder
         * mode shows tolerance, and file mode shows append.
         */
        public void showWidgetsForExportToFolder(boolean enable) {
            form.setRowVisible(appendDatetimeToFileNameWidget, !enable);
            form.setRowVisible(tolerantErrorWidget, enable);
		}

        @Override
        public void refreshExportToFolder(boolean isExportToFolder) {
            this.isExportToFolder = isExportToFolder;
            setFileNameOrFolderLabel(isExportToFolder);
            showWidgetsForExportToFolder(isExportToFolder);
            if (fileNameWidget != null) {
                fileNameWidget.setTipWidgetVisible(!isExportToFolder);
            }
        }

        @Override
        public Widget createDetailTab() {
            return init();
        }

}
