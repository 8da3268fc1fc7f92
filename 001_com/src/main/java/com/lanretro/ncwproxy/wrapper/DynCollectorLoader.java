package com.lanretro.ncwproxy.wrapper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lanretro.ncwproxy.util.CommonUtil;
import com.lanretro.ncwproxy.wrapper.AndroidHangWorkaround.ClassLoaderFactory;
import com.lanretro.starmobile.ncw_if.CollectorException;
import com.lanretro.starmobile.ncw_if.CollectorFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Loads external NCW collectors from JAR/APK/ZIP archives and creates
 * collector factory objects.
 */
public class DynCollectorLoader {

    private static final String LOG_TAG = "Smrs";

    // Needed to call the NCW entry point()
    private static final String ENTRY_POINT_CLASS = "com.lanretro.smrs.collector.CollectorEntryPoint";
    private static final String ENTRY_POINT_METHOD = "getEngineFactory";

    // Directory name for optimized dex files
    private static final String DEX_DIR = "optimizedDex";

    /**
     * Loads a collector from the specified dex file and creates an
     * {@link CollectorFactory} object. The collector must be in the same
     * directory as the specified dex file.
     *
     * @param dexFile
     *          The dex file to load (e.g. class.dex).
     * @return An {@link CollectorFactory} object that can be used to instantiate
     *          the collector.
     * @throws CollectorException
     *           If the class could not be loaded for any reason.
     */
    public static CollectorFactory loadNcwFactory(File dexFile, Context context)
            throws CollectorException {
        // Get the collector directory (directory containing the dex file)
        Log.d(LOG_TAG, "Loading collector dex file from directory: "
                + dexFile.getParent());
        // A bare file name has no parent, and new File(null) then throws NullPointerException.
        File ncwDir = new File(dexFile.getParent());
        // getClassPath only feeds this log line, but it throws CollectorException when the
        // directory is missing or holds no readable jar, apk or zip. So it acts as a check before
        // any class loader is built.
        Log.d(LOG_TAG, "Creating class loader with classpath: "
                + getClassPath(ncwDir));

        // Create class loader.
        ClassLoader loader = getClassLoaderFactory().create(dexFile.toString(),
                dexFile.getParent(), null, context.getClassLoader());

        // Create collector factory. If the default methods fail, fall back on
        // the local dex class loader.
        CollectorFactory factory;
        try {
            factory = createFactory(context, loader, ncwDir);
        } catch (CollectorException e) {
            // Try again using the local DexClassLoader
            ClassLoaderFactory factoryFactory = getFallbackClassLoaderFactory();
            // On API 11 the default factory already is the local loader, so there is no second
            // attempt and the first error is rethrown.
            if (factoryFactory != null) {
                // The fallback loader uses the system class loader as parent.
                loader = factoryFactory.create(dexFile.toString(),
                        dexFile.getParent(), null,
                        ClassLoader.getSystemClassLoader());
                // A failure here is not caught; the second CollectorException replaces the first
                // one.
                factory = createFactory(context, loader, ncwDir);
            } else {
                throw e;
            }
        }

        return factory;
    }

    /**
     * Returns the class path needed to load classes from the specified
     * collector directory.
     */
    private static String getClassPath(File ncwDir) throws CollectorException {
        if (!ncwDir.exists() || !ncwDir.isDirectory()) {
            throw new CollectorException(
                    "collector directory does not exist or is not a directory: "
                            + ncwDir.getAbsolutePath(),
                    CollectorLoadSetting.TOTAL_LOAD_TIME);
        }

        // Find all APK, JAR, and ZIP files
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Unreadable entries are skipped, so a directory holding only unreadable archives
                // counts as having none.
                if (pathname.isDirectory() || !pathname.canRead()) {
                    return false;
                }
                // The suffix match ignores case, e.g. COLLECTOR.JAR is accepted.
                String name = pathname.getName().toLowerCase();
                return (name.endsWith(".jar") || name.endsWith(".apk") ||
                        name.endsWith(".zip"));
            }
        };

        // Build the class path
        File[] files = ncwDir.listFiles(filter);
        if (files.length == 0) {
            throw new CollectorException(
                    "No valid JAR files found in collector directory: " +
                            ncwDir.getAbsolutePath(), CollectorLoadSetting.TOTAL_LOAD_TIME);
        }
        // Entries are joined with File.pathSeparatorChar, e.g. /d/a.jar:/d/b.apk, in the order
        // listFiles returns them.
        StringBuffer buffer = new StringBuffer();
        for (File file : files) {
            if (buffer.length() > 0) {
                buffer.append(File.pathSeparatorChar);
            }
            buffer.append(file.getAbsolutePath());
        }
        return buffer.toString();
    }

    /**
     * Gets the directory for optimized dex files in the specified collector
     * directory.
     *
     * @throws IOException
     *           If the dex directory could not be created.
     */
    private static File getDexDir(File ncwDir) throws IOException {
        // Look for writable, empty optimizedDex directory
        File dexDir;
        // Tries optimizedDex, optimizedDex1 through optimizedDex9, at most ten names, and uses the
        // first one it can empty or create.
        int count = 0;
        do {
            String name = DEX_DIR + (count > 0 ? String.valueOf(count) : "");
            dexDir = new File(ncwDir, name);
            if (dexDir.exists()) {
                // If files were left behind in the directory, delete them
                if (!dexDir.isDirectory() || !deleteDirectoryContents(dexDir)) {
                    // continue in a do-while jumps to the loop condition, so count still advances.
                    continue;
                }
            } else {
                if (!dexDir.mkdir()) {
                    Log.w(LOG_TAG, "Failed to create directory: "
                            + dexDir.getAbsolutePath());
                    continue;
                }
            }
            break;
        } while (++count < 10);
        // count reaches 10 only if every name failed; a break always leaves it below 10.
        if (count == 10) {
            throw new IOException(
                    "Unable to find usable optimizedDex directory in collector directory "
                            + ncwDir.getAbsolutePath());
        }
        return dexDir;
    }

    /**
     * Returns the default class loader factory for this Android version.
     */
    private static ClassLoaderFactory getClassLoaderFactory() {
        ClassLoaderFactory factory;
        // API 11 uses the local loader as its default, and every other level uses the built-in
        // one.
        if (Build.VERSION.SDK_INT == 11) {
            // Workaround for Honeycomb.
            Log.d(LOG_TAG, "Using local dex class loader");
            factory = new AndroidHangWorkaround.LocalDexClassLoaderFactory();
        } else {
            Log.d(LOG_TAG, "Using built-in dex class loader");
            factory = new AndroidHangWorkaround.DexClassLoaderFactory();
        }
        return factory;
    }

    /**
     * Returns a fallback class loader factory to try if the default one hangs or
     * fails, or null if there is no fallback.
     */
    private static ClassLoaderFactory getFallbackClassLoaderFactory() {
        // Mirrors getClassLoaderFactory. On API 11 the local loader was already the default, so
        // null means there is no fallback.
        ClassLoaderFactory factory;
        // Always use local dex class loader as the fallback
        if (Build.VERSION.SDK_INT == 11) {
            Log.d(LOG_TAG, "Already tried local dex class loader, nothing to fall back to");
            factory = null;
        } else {
            Log.d(LOG_TAG, "Falling back to local dex class loader");
            factory = new AndroidHangWorkaround.LocalDexClassLoaderFactory();
        }
        return factory;
    }

    /**
     * Calls a public static method found by the runtime classes of the arguments; any failure
     * inside the try is logged and yields null.
     */
    public Object invokeStaticMethod(Object className, String methodName, Object... parameters) {
        Method method = null;
        // The cast runs before the try, so an argument that is not a Class throws
        // ClassCastException to the caller.
        Class<?> c = (Class<?>) className;
        Object result = null;
        try {
            if (parameters != null) {
                Class<?>[] classArray = new Class[parameters.length];
                // dynamic find the class of the parameters
                for (int i = 0; i < parameters.length; ++i) {
                    // Lookup uses exact runtime classes, so a method declared with int or a
                    // supertype will not match a boxed or subclass argument. A null element
                    // throws, and that is caught below.
                    classArray[i] = parameters[i].getClass();
                }

                method = c.getMethod(methodName, classArray);
                result = method.invoke(null, parameters);
            } else {
                method = c.getMethod(methodName);
                result = method.invoke(null);
            }
        } catch (Exception e) {
            CommonUtil.logw("get exception:" + e);
        }

        return result;
    }

    /**
     * Loads the entry class, calls its static getEngineFactory(Context), then createInstance on
     * the result. Any failure is wrapped so loadNcwFactory can try the fallback loader.
     */
    private static CollectorFactory createFactory(Context context, ClassLoader loader, File ncwDir)
            throws CollectorException {
        CollectorFactory factory;
        try {

            // Get the entry-point class
            Log.d(LOG_TAG, "Loading external class: " + ENTRY_POINT_CLASS);
            Class<?> entryClazz = loader.loadClass(ENTRY_POINT_CLASS);

            // Get the entry-point method
            Log.d(LOG_TAG, "Getting method: " + ENTRY_POINT_METHOD);
            Method entryMethod = entryClazz.getMethod(ENTRY_POINT_METHOD, Context.class);

            // Call the entry-point method
            Log.d(LOG_TAG, "Calling method");
            // The method is static, so the receiver is null; a null result makes the next line
            // throw, and that is wrapped below.
            factory = (CollectorFactory) entryMethod.invoke(null, context);
            // Creating an instance here means a failing instance also triggers the fallback
            // loader, not just a failing lookup.
            factory.createInstance();
        } catch (ClassNotFoundException e) {
            throw wrapReflectionException(e, ncwDir);
        } catch (SecurityException e) {
            throw wrapReflectionException(e, ncwDir);
        } catch (ClassCastException e) {
            throw wrapReflectionException(e, ncwDir);
        } catch (LinkageError e) {
            // LinkageError is an Error, so the Exception catch would miss it; other Errors still
            // propagate unwrapped.
            throw wrapReflectionException(e, ncwDir);
        } catch (Exception e) {
            // Also covers InvocationTargetException thrown by the entry point itself.
            throw wrapReflectionException(e, ncwDir);
        }
        return factory;
    }

    /**
     * Wraps exceptions resulting from calling
     * {@link #loadNcwFactory(File, Context)} in a
     * {@link CollectorException}.
     */
    private static CollectorException wrapReflectionException(Throwable cause,
                                                              File ncwDir) {
        return new CollectorException(
                "Error loading or creating collector from directory "
                        + ncwDir.getAbsolutePath(), cause, CollectorLoadSetting.TOTAL_LOAD_TIME);
    }

    /**
     * Deletes the files in the specified directory, recursing into
     * sub-directories (does not delete the directory itself).
     */
    private static boolean deleteDirectoryContents(File dir) {
        // listFiles returns null for an unreadable path, and that is treated as already empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are emptied first because File.delete fails on a non-empty
                // directory.
                if (file.isDirectory() && !deleteDirectoryContents(file)) {
                    return false;
                }
                if (!file.delete()) {
                    Log.w(LOG_TAG, "Failed to delete file: "
                            + file.getAbsolutePath());
                    // Stops at the first failure, so some files may already be gone when false is
                    // returned.
                    return false;
                }
            }
        }
        return true;
    }
}
