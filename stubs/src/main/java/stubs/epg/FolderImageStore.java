// Stands in for a deployed EPG image-store plug-in (the JPF extension "imagestoreProvider" of com.ericsson.cms.epgmgmt.imagestore).
package stubs.epg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

import com.ericsson.cms.epgmgmt.graphic.Dimension;
import com.ericsson.cms.epgmgmt.graphic.ImageFile;
import com.ericsson.cms.epgmgmt.graphic.ImageFileMetadata;
import com.ericsson.cms.epgmgmt.graphic.ImageStore;
import com.ericsson.cms.epgmgmt.graphic.file.ImageFileImp;

/**
 * Keeps the image files in a folder per provider under the setting image.store.location ("storageFolder"), each
 * with the metadata it was saved with beside it (&lt;id&gt;.properties); an image's id starts with its provider.
 */
public class FolderImageStore implements ImageStore {

    private static final String[] KEYS = { "fileId", "imageType", "width", "height", "updateDate", "format", "originalUrl" };

    private File folder;

    public void initialize(Properties props) {
        folder = new File(props.getProperty("storageFolder"));
    }

    public boolean isReady() {
        return folder != null;
    }

    public ImageFile getImageFile(String partnerId, String fileId) throws IOException {
        File file = new File(new File(folder, partnerId), fileId);
        if (!file.exists()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file.getPath() + ".properties")) {
            p.load(in);
        }
        String date = p.getProperty("updateDate");
        return new ImageFileImp(new ImageFileMetadata(p.getProperty("fileId"), p.getProperty("imageType"),
                new Dimension(Integer.parseInt(p.getProperty("width")), Integer.parseInt(p.getProperty("height"))),
                date == null ? null : new Date(Long.parseLong(date)), p.getProperty("format"), p.getProperty("originalUrl")), file);
    }

    public String saveImageFile(String partnerId, String type, ImageFileMetadata meta, byte[] data) throws IOException {
        String id = getImageFileId(partnerId, type, meta);
        File file = new File(new File(folder, partnerId), id);
        FileUtils.writeByteArrayToFile(file, data);
        saveMetadata(file, meta);
        return id;
    }

    public String saveImageFile(String partnerId, String type, ImageFileMetadata meta, InputStream is) throws IOException {
        String id = getImageFileId(partnerId, type, meta);
        File file = new File(new File(folder, partnerId), id);
        FileUtils.copyInputStreamToFile(is, file);
        saveMetadata(file, meta);
        return id;
    }

    /** The metadata beside the image file (its path + ".properties"), as getImageFile reads it. */
    private static void saveMetadata(File image, ImageFileMetadata meta) throws IOException {
        Dimension size = meta.getDimension() == null ? new Dimension(0, 0) : meta.getDimension();
        Object[] values = { meta.getFileId(), meta.getImageType(), size.getWidth(), size.getHeight(),
                meta.getUpdateDate() == null ? null : meta.getUpdateDate().getTime(), meta.getFormat(), meta.getOriginalUrl() };
        Properties p = new Properties();
        for (int i = 0; i < KEYS.length; i++) {
            if (values[i] != null) {
                p.setProperty(KEYS[i], values[i].toString());
            }
        }
        try (OutputStream out = FileUtils.openOutputStream(new File(image.getPath() + ".properties"))) {
            p.store(out, null);
        }
    }

    public void removeImageFile(String partnerId, String fileId) throws IOException {
        FileUtils.deleteQuietly(new File(new File(folder, partnerId), fileId));
        FileUtils.deleteQuietly(new File(new File(folder, partnerId), fileId + ".properties"));
    }

    public void removeProviderImageFiles(String partnerId) throws IOException {
        FileUtils.deleteDirectory(new File(folder, partnerId));
    }

    public String getImageFileId(String partnerId, String type, ImageFileMetadata meta) {
        return partnerId + "-" + type + "-" + meta.getFileId() + "." + meta.getFormat();
    }
}
