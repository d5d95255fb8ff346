/*
 * Static helpers for plain-text files: sort a File array by name, read a file into a list of
 * lines, and write objects one per line. Read and write failures are swallowed, not thrown, so
 * callers get an empty or partial list, or a missing or partial file, instead of an exception.
 */
package com.ericsson.cms.sites.monitoring.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

    /**
     * Sorts the array in place by String.compareTo of the bare names, so "B.txt" precedes "a.txt"
     * because uppercase letters sort first; asc false reverses the order by negating each result.
     */
    public static void sortByFileName(File[] files, final boolean asc) {
        Comparator<File> comparator = new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                String filename1 = file1.getName();
                String filename2 = file2.getName();
                int result = filename1.compareTo(filename2);
                return asc ? result : -result;
            };
        };
        Arrays.sort(files, comparator);
    }

    public static List<String> fileToLines(String filename) {
        File file = new File(filename);
        return fileToLines(file);
    }
    
    public static List<String> fileToLines(File file) {
        List<String> lines = new ArrayList<String>();
    
        if(file.exists() == false) return lines;
        if(file.canRead() == false) return lines;
    
        BufferedReader reader = null;
    
        try {
            // FileReader decodes with the platform default charset, and readLine drops the line
            // terminators.
            reader = new BufferedReader(new FileReader(file));
    
            String      line = null;
            while( (line = reader.readLine()) != null ) {
                lines.add(line);
            }
    
            return lines;
        } 
        catch (Exception e) {
            //the caller does not care
        } 
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    //nothing to do here
                }
            }
        }
    
        // Reached only after a read error, and returns whatever lines were read before it.
        return lines;
    }

    public static void linesToFile(Collection<Object> lines, File file) {
        // An existing read-only file is left untouched; otherwise PrintWriter creates the file or
        // truncates it.
        if(file.exists() && file.canWrite() == false) return;
    
        PrintWriter pw = null;
    
        try {
            pw = new PrintWriter(file);
            
            for(Object line : lines) {
                // println writes String.valueOf of each element, so a null element becomes the
                // text "null".
                pw.println(line);
            }
        } 
        catch (FileNotFoundException e) {
            //the caller does not care
        } 
        finally {
            if (pw != null) {
                try {
                    pw.flush();
                } catch (Exception e) {
                    //nothing to do here
                }
                try {
                    pw.close();
                } catch (Exception e) {
                    //nothing to do here
                }
            }
        }
    }
}
