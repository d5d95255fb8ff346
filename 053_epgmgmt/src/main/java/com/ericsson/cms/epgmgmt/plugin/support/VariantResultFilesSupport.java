package com.ericsson.cms.epgmgmt.plugin.support;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.camel.Exchange;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class VariantResultFilesSupport {

    private static Logger logger = LoggerFactory.getLogger(VariantResultFilesSupport.class);
    private static final String EXTENSION_SEPARATOR = "\\.";
    /**
     * currently only comma is allowed.
     */
    private static final Character MULTIPLE_FILES_SPLITTER = Character.valueOf(',');
    /**
     * Determines whether variant produced result files for the given original file.
     */
    public static boolean generatedResultFiles(final String originalFilePath) {
        // Propagates the IllegalArgumentException from listResultFiles when the parent folder is
        // missing.
        List<File> resultFiles = listResultFiles(originalFilePath);
        return !CollectionUtils.isEmpty(resultFiles);
    }
    
    /**
     * Lists the files in the parent folder of the given path whose names match the pattern from
     * getRegularPatternOfGeneratedFiles. Throws IllegalArgumentException when the parent folder
     * does not exist.
     */
    public static List<File> listResultFiles(final String originalFilePath) {
        final String parentFolderPath = FilenameUtils.getFullPath(originalFilePath);
        File parentFolder = new File(parentFolderPath);
        if (!parentFolder.exists()) {
            throw new IllegalArgumentException("File path may not be right: " + originalFilePath);
        }
        File[] finds = parentFolder.listFiles(new FilenameFilter() {
            
            @Override
            public boolean accept(File dir, String name) {
                String regex = getRegularPatternOfGeneratedFiles(originalFilePath);
                Matcher matcher = Pattern.compile(regex).matcher(name);
                return matcher.matches();
            }
        });
        List<File> result = Lists.newArrayList();
        
        // when more than one file matches, the original file itself is not a result
        boolean multipartFileMode = (finds.length > 1);
        for (File file : finds) {
            // Compares against both the full path and the bare name, so callers may pass either
            // form.
            boolean isOriginalFile = multipartFileMode
                    && (file.getPath().equals(originalFilePath) || file.getName().equals(originalFilePath));
            if (!isOriginalFile) {
                result.add(file);
                logger.debug("find generated file:[" + file.getName() + "-" + file.getTotalSpace() + "] ");
            }
        }
        return result;
    }

    /**
     * the name of the results of variant will take a form like following: <br>
     * [original file base name] + '*' + '.' [extension without leading dot][EOF]
     */
    public static String getRegularPatternOfGeneratedFiles(final String originalFilePath) {
        String basename = FilenameUtils.getBaseName(originalFilePath);
        String extension = FilenameUtils.getExtension(originalFilePath);
        return new StringBuilder().append(Pattern.quote(basename)).append("(.*)").append(EXTENSION_SEPARATOR)
                .append(Pattern.quote(extension)).toString();
    }


    /**
     * Normalizes the exchange body (a file, a semicolon-separated list of names or a list of files) into a list
     * of files.
     */
    public static List<File> populateFilesFromExchange(Exchange exchange) {
        // A null body, or a body of any other type, yields an empty list. Empty tokens between
        // semicolons are dropped by StringUtils.split.
        List<File> originalExportedFiles = new ArrayList<File>();
         Object in = exchange.getIn().getBody();
         if (in == null) {
             return originalExportedFiles;
         }
         if(in instanceof File) {
             originalExportedFiles.add((File)in);
         }
         if (in instanceof String) {
             String[] names = StringUtils.split((String)in, ";");
             for (String name : names) {
                 originalExportedFiles.add(new File(name));
             }
         }
         if (in instanceof List) {
             // List elements are added without a type check.
             originalExportedFiles.addAll((List) in);
         }
         return originalExportedFiles;
    }

    /**
     * <ol>
     * <li>Scan all of the files with same name prefix.
     * <li>Put the result files into the exchange body and their absolute paths, joined by the splitter character,
     * into the file name header; the original path goes into its own header.
     * </ol>
     */
    public static void populateResultToExchange(String originalFilePath, Exchange exchange) {
        List<File> resultFiles = listResultFiles(originalFilePath);
        // The paths are joined by the splitter and the trailing splitter is removed, giving
        // "/d/epg_1.xml,/d/epg_2.xml". No result files leave an empty header.
        StringBuilder filenames = new StringBuilder();
        for (File file : resultFiles) {
            filenames.append(file.getAbsolutePath());
            filenames.append(MULTIPLE_FILES_SPLITTER);
        }
        if (filenames.toString().endsWith(MULTIPLE_FILES_SPLITTER.toString())) {
            filenames.deleteCharAt(filenames.length() - 1);
        }
        exchange.getIn().setBody(resultFiles);
        exchange.getIn().setHeader(Exchange.FILE_NAME, filenames.toString());
        exchange.getIn().setHeader("ORIGINAL_TARGET_FILE_NAME", originalFilePath);
    }

    /**
     * variant might produce a file with actual name like this pattern: <br>
     * [不带后缀名的文件名称][varity part].[后缀名] <br>
     * this returns the variety part.
     */
    public static String extractVarietyPart(String originalFilePath, String singleResultFileName) {
        // Only the name part is matched. find() returns the first match, so the pattern may also
        // match inside a longer name.
        String fileNameWithNoPath = FilenameUtils.getName(singleResultFileName);

        String regex = getRegularPatternOfGeneratedFiles(originalFilePath);
        Matcher matcher = Pattern.compile(regex).matcher(fileNameWithNoPath);
        if (!matcher.find()) {// no variety appendix, find the original one
            return "";
        } else {// actual variety part
            // For original "epg.xml" and result "/out/epg_v2.xml" this returns "_v2".
            return matcher.group(1);
        }
    }
}
