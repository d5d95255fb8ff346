package com.ericsson.cms.test.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class ClassesFinder {
    private final Logger logger = Logger.getLogger(ClassesFinder.class);
    private static final int BUFFER_SIZE = 4096;
    private static final String[] JAR_EXTENSIONS = {".zip", ".jar", ".war", ".ear", ".rar"};
    private String classToLookFor = ".class";
    private List<String> jarsToFind = new ArrayList<String>();
    private String packageName;
    private String directory;
    private List<String> classes = new ArrayList<String>();

    /**
     * Adds the file name of a jar/war/ear archive that may be searched.
     *
     * @param jarName
     */
    public void addJar(String jarName) {
        jarsToFind.add(jarName.toLowerCase());
    }

    /**
     * The text a file name must contain to be taken as a class file.
     *
     * @param className
     */
    public void setClassToLookFor(String className) {
        classToLookFor = className;
    }

    /**
     * Returns the names of the classes found under the given path that belong to the given package.
     *
     * @param path        a directory, an archive or a single class file
     * @param packageName This is used to check correct package in Jar file has been located. There may be same packages in different jar files,
     *                    so specifying jar file name is not enough
     * @param recursive   <code>true</code> if sub directories and nested archives are to be searched, <code>false</code> otherwise.
     * @return List<String>
     * @throws Exception
     */
    public List<String> getClasses(String path, final String packageName, boolean recursive) throws Exception {
        // The result list is a field that is cleared and returned on every call, so a later call
        // changes the list an earlier caller holds.
        classes.clear();
        if (path == null) {
            return classes;
        }
        this.packageName = packageName.replace('.', '/');
        // Paths use '/' from here on, so the package name, also '/'-separated, can be matched as a
        // substring.
        path = path.replace(File.separatorChar, '/');
        File f = new File(path);
        directory = path;
        if (f.isDirectory()) {
            findClassInDirectory(path, classToLookFor, recursive);
        } else if (f.isFile() && hasJarExtension(path)) {
            ZipInputStream in = new ZipInputStream(new FileInputStream(path));
            findClassInJar(in, classToLookFor, path, recursive);
            in.close();
        } else if (f.isFile() && path.contains(classToLookFor)) {
            addClass("", path);
        }
        return classes;
    }

    /**
     * Find all classes in jar file that stores class for the given JUnit tests.
     */
    private void findClassInJar(ZipInputStream in, String classToLookFor, String path, boolean recursive) throws Exception {
        ZipEntry jarEntry = in.getNextEntry();
        while (jarEntry != null) {
            if (!jarEntry.isDirectory()) {
                if (jarEntry.getName().contains(classToLookFor)) {
                    String entryName = jarEntry.getName();
                    // War files keep classes under "WEB-INF/classes/"; 16 characters, including
                    // the trailing slash, are removed so the entry name starts at the package.
                    if (entryName.startsWith("WEB-INF/classes")) {
                        entryName = entryName.substring(16);
                    }
                    if (!packageName.isEmpty()) {
                        // Matching by package prefix skips same-named classes from other packages
                        // in the same archive.
                        if (entryName.startsWith(packageName)) {
                            addClass(path, entryName);
                        }
                    } else {
                        addClass(path, entryName);
                    }
                } else if (recursive && hasJarExtension(jarEntry.getName())) {
                    // Need to create a new stream with the latest Jar entry
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] byteArray = new byte[BUFFER_SIZE];
                    // After getNextEntry the stream reads just the current entry's data, so this
                    // loop copies the nested archive until read returns -1.
                    int count = in.read(byteArray, 0, BUFFER_SIZE);
                    while (count >= 0) {
                        out.write(byteArray, 0, count);
                        count = in.read(byteArray, 0, BUFFER_SIZE);
                    }

                    ZipInputStream in2 = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
                    findClassInJar(in2, classToLookFor, path + "/" + jarEntry.getName(), recursive);
                    in2.close();
                }
            }
            jarEntry = in.getNextEntry();
        }
    }

    /**
     * Find all classes in a directory that stores class for the given JUnit tests.
     */
    private void findClassInDirectory(String dir, String classToLookFor, boolean recursive) throws Exception {
        File d = new File(dir);
        // list returns null if the directory cannot be read, which would throw here.
        String files[] = d.list();

        for (int i = 0; i < files.length; i++) {
            String filePath = dir + "/" + files[i];
            File file = new File(filePath);

            if (file.isFile() && filePath.contains(classToLookFor)) {
                int idx = directory.length() + 1;
                if (!packageName.isEmpty()) {
                    if (!filePath.contains(packageName)) {
                        continue;
                    } else {
                        // The class name starts where the package path starts; with an empty
                        // package it starts below the searched directory.
                        idx = filePath.indexOf(packageName);
                    }
                }
                addClass(filePath.substring(0, idx), filePath.substring(idx));

            } else if (recursive) {
                if (file.isDirectory()) {
                    findClassInDirectory(filePath, classToLookFor, recursive);
                } else if (hasJarExtension(filePath)) {
                    ZipInputStream in = new ZipInputStream(new FileInputStream(file));
                    findClassInJar(in, classToLookFor, filePath, recursive);
                    in.close();
                }
            }
        }
    }

    /**
     * Determines if the filename has a recognized jar file extension and is one of the added jars.
     *
     * @param fileName the name to test
     */
    private boolean hasJarExtension(String fileName) {
        fileName = fileName.toLowerCase();
        for (int i = 0; i < JAR_EXTENSIONS.length; i++) {
            // The decision is made on the first matching extension; the name must then appear in
            // jarsToFind as a lower-case file name without a directory.
            if (fileName.endsWith(JAR_EXTENSIONS[i])) {
                int ndx = fileName.lastIndexOf('/');
                String jarFile = fileName.substring(ndx + 1);
                if (jarsToFind.contains(jarFile)) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Adds the class name derived from the given file name to the result list.
     */
    private void addClass(String path, String fileName) {
        // replace the slash with a dot and strip off the .class part to have a class name
        String className = fileName.replace('/', '.');
        // This strips the last six characters, assuming the name ends in ".class"; "a/B.class"
        // becomes "a.B".
        className = className.substring(0, className.length() - 6);
        logger.info("FOUND CLASS -> " + path + "::" + className);
        classes.add(className);
    }

    public static String getPackageFileFromResource(String resource, String extension) {
        String jarFile = "";
        resource = resource.toLowerCase();
        resource = resource.replace(File.separatorChar, '/');
        // The last occurrence is used and the name reaches back to the preceding '/'. For example
        // "/x/lib/app.jar!/pkg" with "jar" gives "app.jar". An empty string means no match.
        int endIndex = resource.lastIndexOf("." + extension);
        if (endIndex > 0) {
            int startIndex = resource.lastIndexOf("/", endIndex);
            jarFile = resource.substring(startIndex + 1, endIndex + new String("." + extension).length());
        }
        return jarFile;
    }

    public static String getFullPathOfRootPackageFileFromResource(String resource) {
        resource = resource.replace(File.separatorChar, '/');
        // The outermost archive is looked for in ear, war, jar order, and the path is cut after
        // its four-character extension. For example "file:/x/app.jar!/pkg" gives "/x/app.jar", the
        // text from the first '/' on; a null return means none was found.
        int endIndex = resource.indexOf(".ear");
        if(endIndex<0) endIndex = resource.indexOf(".war");
        if(endIndex<0) endIndex = resource.indexOf(".jar");
        if(endIndex<0) return null;
        resource = resource.substring(0, endIndex + 4);
        int beginIndex = resource.indexOf('/');
        if (beginIndex < 0) beginIndex = 0;
        return resource.substring(beginIndex);
    }
}
