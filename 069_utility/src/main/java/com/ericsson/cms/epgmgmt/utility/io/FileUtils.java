/*
 * Static helpers for file housekeeping: reading disk usage through the df command, choosing and
 * deleting old files by modification time, by age in days or by a date in the file name, summing
 * folder sizes in kilobytes, and reading a file's change time. Some of them are meant to be
 * combined. getAscOrderSet yields a set of files ordered oldest first, which
 * deleteFilesExcludeLastOne then prunes down to the newest one. keepRecentDaysFile relies on
 * getFileSuffix to match file types. The deleting methods report their results as file names or
 * paths rather than through exceptions.
 */
package com.ericsson.cms.epgmgmt.utility.io;

import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public final class FileUtils {

    private static Logger logger = LoggerFactory.getLogger(FileUtils.class);

    private FileUtils() {
        // hide constructor
    }

    /**
     * check available disk. os command <code>df</code>, linux/unix recommend.
     *
     * @param path
     *            folder to check
     * @return the whitespace separated fields of the df output line, or null
     * @throws IOException
     * @throws InterruptedException
     */
    public static String[] getFolderSpaceInfoByCommand(String path) throws IOException,
            InterruptedException {
        String[] infos = null;
        // path is passed as a single argument so it cannot add further options
        String[] commands = new String[] { "df", "-kP", path };
        Process process = Runtime.getRuntime().exec(commands);
        // The process is waited on before its output is read; the first line read is the df header
        // and is discarded, and the second is the data line for the file system holding path.
        process.waitFor();
        String line = null;
        BufferedReader input = null;
        try {
            input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            logger.debug("Ignoring line: " + input.readLine());
            line = input.readLine();
        } catch (IOException e) {
            logger.debug(e.getMessage());
            throw e;
        } finally {
            IOUtils.closeQuietly(input);
        }
        if (StringUtils.isNotBlank(line)) {
            // With -P, df prints the data on one line of whitespace-separated fields: file system,
            // 1024-blocks, used, available, capacity, mount point. A blank or missing line gives
            // null.
            infos = line.split("\\s+");
        }
        return infos;
    }

    public static String getFileName(String name) {
        int lastDot = name.lastIndexOf('.');
        // Strips the last two dot-separated extensions: in "a.b.gz" the last dot is at 3, "a.b"
        // then has a dot at 1, so "a" is returned. A name with fewer than two dots, such as
        // "a.log", returns null.
        int index = lastDot < 0 ? -1 : name.substring(0, lastDot).lastIndexOf('.');
        if (index < 0) {
            return null;
        }
        return name.substring(0, index);
    }

    public static Set<File> getAscOrderSet() {
        // Orders files by last-modified time, oldest first. Files with equal times compare as 0,
        // so the TreeSet keeps only the first of them that was added.
        return new TreeSet<File>(new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long t1 = f1.lastModified();
                long t2 = f2.lastModified();
                if (t1 > t2) {
                    return 1;
                } else if (t1 == t2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Deletes files in iteration order until all but one are gone, so with a set from
     * getAscOrderSet the newest file survives. num starts at 1 and rises only on a successful
     * delete: with three files, two deletes bring it to 3, the loop stops and 2 is returned. A
     * failed delete is not counted and iteration moves on to later files. Null or empty input
     * returns 0.
     */
    public static int deleteFilesExcludeLastOne(Set<File> orderfiles) {
        if (CollectionUtils.isEmpty(orderfiles)) {
            return 0;
        }
        int length = orderfiles.size();
        Iterator<File> it = orderfiles.iterator();
        int num = 1;
        while (it.hasNext() && num != length) {
            File file = it.next();
            if (file.delete()) {
                num++;
            }
        }
        num = num - 1;
        return num;
    }

    /**
     * @param path
     *            folder path
     * @param fileTypes
     *            file types.
     *            example: log gz...
     * @param days
     *            keep recent file for days
     * @return 返回删除文件名称
     */
    public static List<String> keepRecentDaysFile(String path, final String fileTypes,
            final int days) {
        File dirFile = new File(path);
        // A file qualifies when it was modified before the time returned by
        // CalendarUtil.getPastDaysBeginning(days) and its suffix appears in fileTypes.
        final Calendar pastDays = CalendarUtil.getPastDaysBeginning(days);
        File[] files = dirFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathName) {
                boolean acceptTimeFile = (pathName.lastModified() < pastDays.getTimeInMillis());
                // fileTypes is matched as a substring, so "log gz" accepts the suffixes "log" and
                // "gz" and any other substring of that text; a name without a dot uses the whole
                // name as its suffix.
                boolean acceptTypeFile = fileTypes.contains(getFileSuffix(pathName.getName()));
                return (acceptTypeFile && acceptTimeFile);
            }

        });
        // listFiles returns null when path is not a directory or cannot be read; both that case
        // and no matching files give an empty list.
        if (files == null || files.length == 0) {
            return Collections.emptyList();
        }
        List<String> deletedFiles = new ArrayList<String>();
        for (File file : files) {
            // Only files that were actually deleted are reported, by name without the folder.
            if (file.delete()) {
                deletedFiles.add(file.getName());// save deleted file name
            }
        }
        return deletedFiles;
    }

    /**
     * 从集合中查找包含有formatName字符的文件
     *
     * @param files
     *            the files collection
     * @param formatName
     *            filed format
     * @return find files
     */
    public static List<File> findFilesWithContainsFormatName(List<File> files, String formatName) {
        List<File> findFiles = new ArrayList<File>();
        for (File f : files) {
            String name = f.getName();
            if (name.contains(formatName)) {
                findFiles.add(f);
            }
        }
        return findFiles;
    }

    /**
     * 通过文件名称，匹配包含的日期数组来排序
     *
     * @param findFiles
     *            needed finding files
     * @param containDateRegex
     *            contain date regular expression
     * @return Integer[]
     */
    public static Integer[] getFilesNameDateSortArray(List<File> findFiles, String containDateRegex) {
        String localcontainDateRegex = containDateRegex;
        if (StringUtils.isBlank(localcontainDateRegex)) {
            localcontainDateRegex = "\\d{4}\\d{2}\\d{2}"; // default set yyyyMMdd
        }

        List<Integer> dateArray = new ArrayList<Integer>(findFiles.size());
        for (File f : findFiles) {
            // Only the first match in each name is used, and names with no match are skipped, so
            // the array can be shorter than findFiles. A match too large for an int becomes -1
            // through parseToInt.
            Pattern p = Pattern.compile(localcontainDateRegex);
            Matcher m = p.matcher(f.getName());
            String date = "";// 日期信息
            if (m.find()) {
                date = m.group(0);
            }
            if (!"".equals(date)) {
                dateArray.add(parseToInt(date));
            }
        }

        Integer[] intArray = new Integer[dateArray.size()];
        for (int i = 0; i < dateArray.size(); i++) {
            intArray[i] = dateArray.get(i);
        }
        // Sorted ascending, so for yyyyMMdd numbers the earliest date ends up at index 0.
        Arrays.sort(intArray);
        return intArray;

    }

    public static void writeFile(InputStream inStream, File dstFile) throws IOException {
        // The caller keeps ownership of inStream; only the output stream is closed here.
        FileOutputStream out = new FileOutputStream(dstFile);
        try {
            IOUtils.copy(inStream, out);
        } finally {
            out.close();
        }

    }

    /**
     * 删除文件夹中最早的file，以最后修改时间为基准
     *
     * @param path
     *            文件夹路径
     * @return 被删除的文件路径
     */
    public static String deleteFolderOldestFile(String path) {
        File folderFile = new File(path);
        if (!folderFile.exists()) {
            return null;
        }

        // A path that names a plain file is deleted itself, and that path is returned.
        if (folderFile.isFile()) { // 如果是个文件，那么直接删除就好
            folderFile.delete();
            return path;
        }
        String deleteFilePathName = null;
        File[] files = folderFile.listFiles();
        if (files == null || files.length <= 0) {
            return deleteFilePathName;
        }
        // A tmp of -1 marks that no file has been seen yet. The first file seeds the minimum, and
        // later files replace it only when strictly older, so on a tie the file listed first is
        // chosen.
        long tmp = -1;
        File findFile = null;
        for (File file : files) {
            long lastModified = file.lastModified();
            if (tmp == -1) {
                tmp = lastModified;
                findFile = file;
            }
            if (lastModified < tmp) {
                tmp = lastModified;
                findFile = file;
            }
        }
        if (findFile != null) {
            // The returned absolute path is taken before delete is called.
            deleteFilePathName = findFile.getAbsolutePath();
            findFile.delete();
        }
        return deleteFilePathName;
    }

    /**
     * 获取文件夹中所有文件的大小 <br>
     * 如果是文件，就直接获取，如果是文件夹，递归得到所有文件的大小, 并且返回
     *
     * @param path
     *            文件路径
     * @return 总大小
     */
    public static long getFolderFilesSize(String path) {
        File folderFile = new File(path);
        if (!folderFile.exists()) {
            return 0;
        }
        File[] files = folderFile.listFiles();
        if (folderFile.isFile()) { // 如果是个文件，就只计算它自己
            // listFiles gives null for a plain file, so the array is replaced by the file itself.
            files = new File[] { folderFile };
        }
        if (files == null || files.length == 0) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                size += getFolderFilesSize(file.getAbsolutePath());
            } else {
                // Sizes are summed per file in whole kilobytes, so each file under 1024 bytes adds
                // 0, and two files of 1500 bytes add 2 rather than about 2.9.
                size += getFileSize(file); // get file size
            }
        }
        return size;
    }

    public static long getFileSize(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Size in kilobytes, rounded down by integer division: 2047 bytes gives 1. A file that
            // cannot be opened is logged at debug level and counts as 0.
            return fis.getChannel().size() / 1024;
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return 0;
    }

    /**
     * 通过文件名称得到相应的文件后缀名
     *
     * @param filename
     *            文件名称
     * @return 后缀名称
     */
    private static String getFileSuffix(String filename) {
        // Returns the text after the last dot; with no dot, lastIndexOf gives -1, so the whole
        // name is returned.
        return filename.substring((filename.lastIndexOf('.') + 1));
    }

    /**
     * string to int. 如果报错，返回-1
     *
     * @param str
     *            转化字符串
     * @return 转化int值
     */
    public static int parseToInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            // Null, non-numeric and out-of-range text all end up here.
            logger.debug(e.getMessage(), e);
        }
        return -1;
    }

    /**
     * The time the file last changed, in milliseconds: its status change time where the file
     * system keeps one (a file copied with its old modification time still shows when it
     * arrived), else its modification time.
     */
    public static long getChangeTime(File file) {
        try {
            // The unix attribute view exists only on some file systems; elsewhere this throws and
            // the modification time is used. When both times are available the later one is
            // returned, so a modification time newer than the ctime still wins.
            Object ctime = java.nio.file.Files.getAttribute(file.toPath(), "unix:ctime");
            if (ctime instanceof java.nio.file.attribute.FileTime) {
                return Math.max(((java.nio.file.attribute.FileTime) ctime).toMillis(), file.lastModified());
            }
        } catch (UnsupportedOperationException | IllegalArgumentException | IOException e) {
            // no status change time on this file system
        }
        return file.lastModified();
    }
}
