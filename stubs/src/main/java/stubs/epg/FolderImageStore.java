// Stands in for a deployed EPG image-store plug-in (the JPF extension "imagestoreProvider" of com.ericsson.cms.epgmgmt.imagestore).
package stubs.epg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

import com.ericsson.cms.epgmgmt.graphic.ImageFile;
import com.ericsson.cms.epgmgmt.graphic.ImageFileMetadata;
import com.ericsson.cms.epgmgmt.graphic.ImageStore;
import com.ericsson.cms.epgmgmt.graphic.file.ImageFileImp;

/** Keeps the image files in a folder per provider under the setting image.store.location ("storageFolder"). */
public class FolderImageStore implements ImageStore {

    private File folder;

    public void initialize(Properties props) {
        folder = new File(props.getProperty("storageFolder"));
    }

    public boolean isReady() {
        return folder != null;
    }

    public ImageFile getImageFile(String partnerId, String fileId) {
        File file = new File(new File(folder, partnerId), fileId);
        return file.exists() ? new ImageFileImp(new ImageFileMetadata(), file) : null;
    }

    public String saveImageFile(String partnerId, String type, ImageFileMetadata meta, byte[] data) throws IOException {
        String id = getImageFileId(partnerId, type, meta);
        FileUtils.writeByteArrayToFile(new File(new File(folder, partnerId), id), data);
        return id;
    }

    public String saveImageFile(String partnerId, String type, ImageFileMetadata meta, InputStream is) throws IOException {
        String id = getImageFileId(partnerId, type, meta);
        FileUtils.copyInputStreamToFile(is, new File(new File(folder, partnerId), id));
        return id;
    }

    public void removeImageFile(String partnerId, String fileId) throws IOException {
        FileUtils.deleteQuietly(new File(new File(folder, partnerId), fileId));
    }

    public void removeProviderImageFiles(String partnerId) throws IOException {
        FileUtils.deleteDirectory(new File(folder, partnerId));
    }

    public String getImageFileId(String partnerId, String type, ImageFileMetadata meta) {
        return type + "-" + meta.getFileId() + "." + meta.getFormat();
    }
}
