package com.lanretro.ncwproxy.wrapper;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

/**
 * Class loader factories for the collector jar: the built-in dex class loader, and a local one
 * that needs no optimized dex directory (Honeycomb hangs in the built-in one).
 */
public class AndroidHangWorkaround {

    public interface ClassLoaderFactory {
        ClassLoader create(String dexPath, String optDir, String libPath, ClassLoader parent);
    }

    public static class DexClassLoaderFactory implements ClassLoaderFactory {
        @Override
        public ClassLoader create(String dexPath, String optDir, String libPath, ClassLoader parent) {
            return new DexClassLoader(dexPath, optDir, libPath, parent);
        }
    }

    public static class LocalDexClassLoaderFactory implements ClassLoaderFactory {
        @Override
        public ClassLoader create(String dexPath, String optDir, String libPath, ClassLoader parent) {
            return new PathClassLoader(dexPath, libPath, parent);
        }
    }
}
