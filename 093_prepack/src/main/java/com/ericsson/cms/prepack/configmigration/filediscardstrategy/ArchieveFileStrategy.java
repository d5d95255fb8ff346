/*
 * Moves a discarded file into an archive tree instead of deleting it, and can then remove any
 * source directories left empty by the move. The destination is built from four parts: the
 * configured archive root, a per-thread migration folder, the configured file-type folder, and the
 * file's own path with colons stripped. The migration folder is held in a static ThreadLocal, so
 * all instances on one thread share it while each thread keeps its own. The first call on a thread
 * creates it lazily from TimestampGenerator unless it was set or forced beforehand.
 */
package com.ericsson.cms.prepack.configmigration.filediscardstrategy;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.util.TimestampGenerator;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ArchieveFileStrategy implements IFileDiscardStrategy {
    private static final Logger LOGGER = Logger.getLogger(ArchieveFileStrategy.class);
    private String archieveLocation;
    /**
     * Static, so every instance shares it, but each thread sees only its own value; it names the
     * folder that groups all files archived by that thread.
     */
    private static ThreadLocal<String> directoryForCurrentMigration = new ThreadLocal<String>();
    private String archiveFileType;
    /**
     * Off by default, so source directories are kept unless a caller opts in.
     */
    private boolean removeEmptyParentDir = false;
    @Override
    public void discardFile(File fileToDiscard) throws ConfigMigrationException {
        // Example on Windows: root "D:\arch", migration folder "123", type "cfg" and file
        // "C:\conf\a.properties" give "D:\arch\123\cfg\C\conf\a.properties". The source path is
        // mirrored under the archive, so files with the same name in different folders do not
        // collide.
        String archieveFilePath = archieveLocation+File.separator+getDirectoryForCurrentMigration() +File.separator+archiveFileType+File.separator+generateArchievedFilePath(fileToDiscard);                    
        try {
            // FileUtils.moveFile fails with an IOException if the destination already exists, so
            // archiving the same path twice in one migration folder throws.
            FileUtils.moveFile(fileToDiscard, new File(archieveFilePath));
            // Cleanup runs only after a successful move, and starts from the source file's parent.
            if(removeEmptyParentDir)
                removeDirIfEmpty(fileToDiscard.getParentFile());
            LOGGER.info("Moved file: "+fileToDiscard+" to "+archieveFilePath);
        } catch (IOException e) {                     
            // Wraps the IOException, keeping both paths in the message for diagnosis.
            throw new ConfigMigrationException("Error Achieve file: "+fileToDiscard+" to path: "+archieveFilePath,e);
        }        
    }    
    /**
     * Deletes dir if it has no children, then repeats on its parent, climbing until a non-empty
     * directory or the filesystem root is reached. If a delete fails, the child still exists, so
     * the parent is not empty and the climb stops there.
     */
    private void removeDirIfEmpty(File dir)
    {
        if(dir == null)
        {
            return;
        }
        File[] childFiles = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; that case is treated
        // like an empty one.
        if(childFiles == null || childFiles.length == 0)
        {
            //empty directory found
            dir.delete();
            removeDirIfEmpty(dir.getParentFile());
        }
    }
    private String generateArchievedFilePath(File fileToDiscard) {
        // Stripping colons turns a drive prefix such as "C:" into a plain folder name, so the
        // absolute source path can be nested under the archive root.
        return fileToDiscard.getPath().replace(":", "");
    }
    public String getArchieveLocation() {
        return archieveLocation;
    }
    public void setArchieveLocation(String archieveLocation) {
        this.archieveLocation = archieveLocation;
    }
    /**
     * The first call on a thread fixes the folder, so every later discard on that thread lands in
     * the same folder until it is set again.
     */
    public String getDirectoryForCurrentMigration() {
        if(directoryForCurrentMigration.get()==null)
        {
            synchronized (directoryForCurrentMigration) {
                directoryForCurrentMigration.set(TimestampGenerator.generateTimeStampInMilSecond());
            }        
        }
        return directoryForCurrentMigration.get();
    }
    /**
     * Affects only the calling thread. The parameter shadows the static field, which is why the
     * assignment below qualifies the field with the class name.
     */
    public void setDirectoryForCurrentMigration(String directoryForCurrentMigration) {
        synchronized (directoryForCurrentMigration) {
            ArchieveFileStrategy.directoryForCurrentMigration.set(directoryForCurrentMigration);
        }        
    }  
    /**
     * Static variant that lets a caller choose the calling thread's migration folder without
     * holding an instance.
     */
    public static void forceCurrentMigrationDirectory(String directory)
    {
        synchronized (directoryForCurrentMigration) {
            directoryForCurrentMigration.set(directory);
        }
    }
    public String getArchiveFileType() {        
        return archiveFileType;
    }
    public void setArchiveFileType(String archiveFileType) {
        this.archiveFileType = archiveFileType;
    }
    public boolean isRemoveEmptyParentDir() {
        return removeEmptyParentDir;
    }
    public void setRemoveEmptyParentDir(boolean removeEmptyParentDir) {
        this.removeEmptyParentDir = removeEmptyParentDir;
    }
}
