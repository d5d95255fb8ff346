/*
 * Compresses a file to zip or gzip, choosing the format by the extension of a target name, and
 * answers whether names carry those extensions. compressFile writes its result next to the source
 * as the source path plus "." plus the format, and can delete the source afterwards.
 */
package com.ericsson.cms.epgmgmt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

public final class CompressorUtil {

    private CompressorUtil() {
    }

    /**
     * Matching ignores case; the result is "zip", "gz", or "" for any other name.
     */
    public static String getEndpointCompressionFormat(final String fileName) {
        String lowerCaseFileName = fileName.toLowerCase();
        String format = "";
        if (lowerCaseFileName.endsWith(".zip")) {
            format = "zip";
        } else if (lowerCaseFileName.endsWith(".gz")) {
            format = "gz";
        }
        return format;
    }

    /** The text in the given charset, gzip-compressed. */
    public static byte[] compressStringToByte(String text, java.nio.charset.Charset charset) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // The try-with-resources block closes the gzip stream before toByteArray, and that close
        // writes the gzip trailer that completes the data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(charset));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to compress text", e);
        }
        return bytes.toByteArray();
    }

    /**
     * Null or empty names give false.
     */
    public static boolean isCompresssFormat(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }
        final String lowerCaseFileName = fileName.toLowerCase();
        return lowerCaseFileName.endsWith(".zip") || lowerCaseFileName.endsWith(".gz");
    }

    public static File compressFile(File file, boolean deleteSrcFile) throws IOException {
        return compressFile(file, file.getName(), deleteSrcFile);
    }

    /**
     * Returns null when targetFileName does not end in .zip or .gz. Example: source /tmp/out.xml
     * with target "feed.ZIP" gives /tmp/out.xml.zip holding one entry named epg.xml.
     */
    public static File compressFile(File exportFileName, String targetFileName, boolean deleteSrcFile)
            throws IOException {
        Assert.notNull(exportFileName);
        if (!isCompresssFormat(targetFileName)) {
            return null;
        }
        String compressedFileName = exportFileName.getPath() + "." + getEndpointCompressionFormat(targetFileName);
        OutputStream stream = null;
        // Opened before the try block, so a missing source throws before any output file is
        // created.
        InputStream instream = new FileInputStream(exportFileName);
        ZipOutputStream zipStream = null;
        boolean compressed = false;
        try {
            // The earlier extension check means the target ends in .zip or .gz, so this test picks
            // zip exactly for .zip names.
            if (targetFileName.toLowerCase().endsWith("zip")) {
                zipStream = new ZipOutputStream(new FileOutputStream(compressedFileName));
                zipStream.putNextEntry(new ZipEntry("epg.xml"));
                stream = zipStream;
            } else {
                stream = new GZIPOutputStream(new FileOutputStream(compressedFileName));
            }

            IOUtils.copy(instream, stream);
            // The explicit close finishes the compressed data before the flag is set; the
            // closeQuietly calls in finally then act on streams that are already closed.
            stream.close();
            compressed = true;
            return new File(compressedFileName);

        } finally {
            IOUtils.closeQuietly(stream);
            IOUtils.closeQuietly(instream);
            IOUtils.closeQuietly(zipStream);
            // With deleteSrcFile set, the source is deleted only once the compressed file is complete.
            if (deleteSrcFile && compressed) {
                FileUtils.deleteQuietly(exportFileName);
            }
        }
    }
}
