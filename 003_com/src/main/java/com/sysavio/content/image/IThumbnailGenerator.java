package com.sysavio.content.image;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a thumbnail image of an image.
 */
public interface IThumbnailGenerator {

    /** Reads the image and writes its thumbnail. */
    void generateThumbnail(InputStream image, OutputStream thumbnail) throws IOException;
}
