/*
 * Confirm dialog that lets the user pick one local text file and reads it in the browser. Each
 * change of the file input reruns handleFileUploadEvent, which disables OK, checks the extension
 * and size, and then starts an asynchronous FileReader read. The onload callback stores the text,
 * shows a line or character summary, and re-enables OK only for non-empty content. Callers fetch
 * the result through getImportedFileAsText.
 */
package com.ericsson.cms.epgmgmt.client.widget.html5.file;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.widget.popups.ConfirmPopup;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.FileUpload;

public class TextFileImporterDialog extends ConfirmPopup {

    private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

    private FileUpload fileUpload;

    private String importedData;

    /**
     * Reader for the latest selection; onload callbacks from older readers compare themselves
     * against it and do nothing.
     */
    private FileReader currentReader;

    /**
     * Multiplier that turns maxFileSize, given in KB, into bytes; because it is a long, the
     * product is computed in long arithmetic.
     */
    private final static long KB = 1024;

    // defaul max file size is 1MB
    private int maxFileSize = 1024;

    /**
     * Pipe-separated suffix list; null means only .csv, .txt and .xml are accepted.
     */
    private String fileType;

    private boolean showFileLines = true;

    public TextFileImporterDialog(String title, String tips) {
        super(tips);
        this.primaryText(title);
    }

    /**
     * Sets the maxFileSize of the file which can be imported.
     * 
     * @param maxFileSize
     *            KByte
     */
    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    @Override
    protected void initDetailFormContainer() {
        // shows a file upload widget under the tips label
        this.fileUpload = new FileUpload();
        this.fileUpload.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                handleFileUploadEvent();
            }
        });
        this.getContentPanel().add(fileUpload);
    }

    /**
     * Null until a read completes, and reset to null every time a new file is chosen.
     */
    public String getImportedFileAsText() {
        return importedData;
    }

    private void handleFileUploadEvent() {
        // disable OK button if the user is uplaoding a new file.
        this.getOkButton().setEnabled(false);

        // The previous result and reader are cleared first, so a rejected file leaves nothing
        // importable and any read still pending is ignored.
        importedData = null;
        currentReader = null;
        boolean supportedFile = false;
        if (fileType == null)
            supportedFile = FileUtils.isTextFile(fileUpload.getFilename());
        else
            supportedFile = FileUtils.isSupportedFile(fileUpload.getFilename(), fileType);
        if (!supportedFile) {
            setTextContent(messages.importFileInvalidFileType(getBeautifyFileName(fileUpload)));
            return;
        }

        final FileReader fileReader = FileReader.createFileReader();
        currentReader = fileReader;

        JsArray<File> files = FileUtils.toFile(fileUpload.getElement());

        if (files.length() > 0) {
            File file = files.get(0);

            // With the default of 1024 KB, this rejects files larger than 1048576 bytes, and OK
            // stays disabled.
            if (file.getFileSize() > maxFileSize * KB) {
                PopupBuilder.alert(messages.importFileDialogFileSizeIsLimited(maxFileSize));
                return;
            }

            fileReader.setOnLoad(new FileHandler() {

                @Override
                public void onLoad() {
                    // Guards against a slow earlier read finishing after the user has already
                    // picked another file.
                    if (fileReader != currentReader) {
                        return;
                    }
                    boolean enableOkButton = true;
                    importedData = fileReader.getResultAsString();
                    String[] data = FileUtils.converToLines(importedData);

                    String msg = getFileInfo(data);

                    // A blank file yields zero lines, so OK stays disabled and the empty-file tip
                    // replaces the summary.
                    if (data.length <= 0) {
                        msg = messages.importFileEmptyFileTip(getBeautifyFileName(fileUpload));
                        enableOkButton = false;
                    }

                    setTextContent(msg);
                    getOkButton().setEnabled(enableOkButton);
                }
            });
            fileReader.readAsText(file);
        }
    }

    private String getBeautifyFileName(FileUpload fileUpload) {
        return FileUtils.getSimpleFileName(fileUpload.getFilename());
    }

    /**
     * @param fileType
     *            the fileType to set; types separated by '|', e.g. .txt|.xml;
     *            defaultValue: null
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * @param showFileLines
     *            the showFileLines to set
     */
    public void setShowFileLines(boolean showFileLines) {
        this.showFileLines = showFileLines;
    }

    private String getFileInfo(String[] lines) {
        String fileName = getBeautifyFileName(fileUpload);
        String msg;
        if (showFileLines) {
            msg = messages.importFileRecordsSummary(lines.length, fileName);
        } else {
            // Counts the characters of the decoded text, not the bytes on disk.
            msg = messages.importFileSizeSummary(importedData.length(), fileName);
        }
        return msg;
    }

}
