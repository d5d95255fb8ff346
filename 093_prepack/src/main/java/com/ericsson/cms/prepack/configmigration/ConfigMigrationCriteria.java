/*
 * Holds the options for one migration run and expands the input into the list of files to process.
 * A single input file is returned as is, without applying the filters; a directory is walked
 * recursively, and when filter patterns are set only files whose path matches one of them are
 * kept. The input file must be set before getAllFiles is called.
 */
package com.ericsson.cms.prepack.configmigration;

import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ConfigMigrationCriteria {
    
    private File inputfile;
    private List<String> fileFilters;

    private String outputFilePath;
    private ConfigurationType specificConfigType;
    /**
     * When true, a specified type is used for every file without being confirmed.
     */
    private boolean skipConfigTypeChecking;
    
    private boolean isDirectory() {
        return inputfile.isDirectory();
    }
    
    public List<File> getAllFiles() {
        List<File> allFiles = new ArrayList<File>();
        if (isDirectory()) {
            
            // A null filter makes listFiles return every entry.
            if (fileFilters == null || fileFilters.isEmpty()) {
                return retrieveFilesForDirectory(inputfile, null);
            } else {
                FileFilter filter = new RegexFileFilter(fileFilters);
                return retrieveFilesForDirectory(inputfile, filter);
            }
        } else {
            allFiles.add(inputfile);
        }

        return allFiles;
    }
    
    private List<File> retrieveFilesForDirectory(File dir, FileFilter filter) {
        List<File> files = new ArrayList<File>();
        // The filter accepts all directories, so recursion reaches every level while only files
        // are tested against the patterns; empty directories add nothing.
        for (File fileOrDir : dir.listFiles(filter)) {
            if (fileOrDir.isDirectory()) {
               files.addAll(retrieveFilesForDirectory(fileOrDir, filter));
            } else {
               files.add(fileOrDir); 
            }
        }
        return files;
    }

    public boolean isConfigTypeSpecified() {
        // A null type means the type is decided separately for each file.
        return specificConfigType != null;
    }
    
    public File getInputfile() {
        return inputfile;
    }

    public void setInputfile(File inputfile) {
        this.inputfile = inputfile;
    }

    public List<String> getFileFilters() {
        return fileFilters;
    }

    public void setFileFilters(List<String> fileFilters) {
        this.fileFilters = fileFilters;
    }


    public ConfigurationType getSpecificConfigType() {
        return specificConfigType;
    }

    public void setSpecificConfigType(ConfigurationType specificConfigType) {
        this.specificConfigType = specificConfigType;
    }

    public String getOutputFilePath() {
        return outputFilePath;
    }

    public void setOutputFilePath(String outputFilePath) {
        this.outputFilePath = outputFilePath;
    }

    public boolean isSkipConfigTypeChecking() {
        return skipConfigTypeChecking;
    }

    public void setSkipConfigTypeChecking(boolean skipConfigTypeChecking) {
        this.skipConfigTypeChecking = skipConfigTypeChecking;
    }

}
