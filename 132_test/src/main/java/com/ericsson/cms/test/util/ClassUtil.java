/*
 * Finds the JUnit 4 test classes of a package on the context class loader's classpath. getClasses
 * turns the package name into a resource path and passes each location found to findClasses.
 * findClasses walks plain directories recursively, and hands locations inside an archive to
 * ClassesFinder to list class names. Each candidate is loaded through loadClass without
 * initialization and kept only if hasJunitAnnotation finds a method declared with @Test. A class
 * that fails to load is logged and skipped rather than ending the search.
 */
package com.ericsson.cms.test.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Test;

public class ClassUtil {

    private static final Logger logger = Logger.getLogger(ClassUtil.class);

    /**
     * Finds the JUnit test classes in the given package.
     *
     * @param packageName e.g. dapa.test.suites
     */
    public static List<Class<?>> getClasses(String packageName) throws ClassNotFoundException, IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        assert classLoader != null;
        // For example "dapa.test.suites" becomes "dapa/test/suites", the form getResources
        // expects.
        String path = packageName.replace('.', '/');
        // One URL comes back per classpath root holding this path, so a package spread over
        // several directories or archives is searched in each.
        Enumeration<URL> resources = classLoader.getResources(path);
        List<File> dirs = new ArrayList<File>();
        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            String resourceFile = resource.getFile();
            // URL file parts are percent-encoded, a space as "%20" for instance; decoding turns
            // them back into a usable file path.
            String resourceFileDecoded = URLDecoder.decode(resourceFile, "UTF-8");
            logger.info("resourceFile in classloader=" + resourceFileDecoded + "    path=" + resource.getPath());
            // A location inside an archive still becomes a File here; no such file exists on disk,
            // and findClasses uses that to switch to archive search.
            dirs.add(new File(resourceFileDecoded));
        }
        ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
        // With no location found the returned list is empty.
        if (dirs.isEmpty()) {
            logger.info("No resource found by classloader for " + path);
        } else {
            for (File directory : dirs) {
                classes.addAll(findClasses(directory, packageName));
            }
        }

        return classes;
    }

    private static List<Class<?>> findClasses(File directory, String packageName) throws ClassNotFoundException {
        List<String> classNames = new ArrayList<String>();
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // A missing path is taken as a location inside an archive rather than as a directory.
        if (!directory.exists()) {
            logger.debug("Need to open jar/ear/zip to look for classes,  path=" + directory.getPath());
            ClassesFinder finder = new ClassesFinder(); // navigate the jar
            // For "file:/opt/t/Tests.jar!/dapa/test" and "jar" this yields "tests.jar"
            // (lowercased), or "" when the extension is absent; ClassesFinder only enters archives
            // whose names were registered this way.
            String jarResource = ClassesFinder.getPackageFileFromResource(directory.getPath(), "jar");
            if (!jarResource.isEmpty()) {
                finder.addJar(jarResource);//must set jar file name
            }
            String warResource = ClassesFinder.getPackageFileFromResource(directory.getPath(), "war");
            if (!warResource.isEmpty()) {
                finder.addJar(warResource);//must set jar file name
            }
            String earResource = ClassesFinder.getPackageFileFromResource(directory.getPath(), "ear");
            if (!earResource.isEmpty()) {
                finder.addJar(earResource);//must set jar file name
            }

            try {
                // For the same resource this cuts after the first ".ear", ".war" or ".jar" and
                // drops everything before the first '/', giving "/opt/t/Tests.jar".
                String path = ClassesFinder.getFullPathOfRootPackageFileFromResource(directory.getPath());
                logger.debug("Path of package File = " + path);
                classNames = finder.getClasses(path, packageName, true);
                logger.debug("Classes found in " + jarResource + " = " + classNames.toString());
                for (String cName : classNames) {
                    Class c = null;
                    try {
                        c = loadClass(cName);
                    } catch (Exception e) {
                        logger.error(e);
                    }
                    if (c != null && hasJunitAnnotation(c)) {
                        classes.add(c);// include only junit tests
                    }
                }

            } catch (Exception e) {
                logger.error(e);
            }
            return classes;
        }

        File[] files = directory.listFiles();
        for (File file : files) {
            String fileName = file.getName();
            // Each subdirectory adds one segment to the package name, so "c" under "a.b" is
            // searched as "a.b.c".
            if (file.isDirectory()) {
                assert !fileName.contains(".");
                classes.addAll(findClasses(file, packageName + "." + fileName));
            } else if (fileName.endsWith(".class") && !fileName.contains("$")) {
                Class clazz = null;
                try {
                    // Dropping the last 6 characters removes ".class", so "FooTest.class" gives
                    // the name "FooTest".
                    clazz = loadClass(packageName + '.' + fileName.substring(0, fileName.length() - 6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (clazz != null && hasJunitAnnotation(clazz)) {
                    classes.add(clazz);// include only junit tests
                }
            }
        }
        return classes;

    }

    /**
     * Passing false for initialization means that loading does not run the class's static
     * initializers.
     */
    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        // No need to log since this method throws a ClassNotFoundException
        // and can be logged later if ones so desires
        Class<?> clazz = Class.forName(className, false,
                Thread.currentThread().getContextClassLoader());

        return clazz;
    }

    /**
     * Walks up the superclass chain. It returns true at the first ancestor named
     * junit.framework.TestCase, and false at a class whose direct superclass is Object.
     */
    public static boolean isOldJUnitTest(Class<?> c){
        if(c.getSuperclass().getName().equals("java.lang.Object")) return false;
        if(c.getSuperclass().getName().equals("junit.framework.TestCase")) return true;

        return isOldJUnitTest(c.getSuperclass());

    }
    public static boolean hasJunitAnnotation(Class<?> c){
        Method[] mets =c.getDeclaredMethods();
        for(Method m:mets){
            if(m.isAnnotationPresent(Test.class)){
                return true;
            }
        }
        logger.info("No JUnit Test found in class "+ c.getName());
        return false;

    }

}
