/*
 * Wraps an image file on disk with its metadata. getData reads the whole file into memory, and
 * openInputStream opens a new stream that the caller must close.
 */
package com.ericsson.cms.epgmgmt.graphic.file;

import com.ericsson.cms.epgmgmt.graphic.ImageFile;
import com.ericsson.cms.epgmgmt.graphic.ImageFileMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class ImageFileImp extends ImageFile {
    private File file;
    
    public File getFile() {
        return this.file;
    }

    public ImageFileImp(ImageFileMetadata metadata, File file) {
        super(metadata);
        this.file = file;
    }

    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }
    
    

    @Override
    public byte[] getData() throws IOException {
        return FileUtils.readFileToByteArray(file);
    }
}
