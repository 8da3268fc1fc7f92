package com.lanretro.ncwproxy.util;

import android.content.Context;
import android.util.Log;

import com.lanretro.ncwproxy.wrapper.DynCollectorLoader;

import java.io.File;

class LoaderCoreJar implements CheckPatchInterface {
	@Override
	public boolean checkFile(Context context, String strInternalJarFileName) {
    	File jarfile = new File(strInternalJarFileName);
	    if (!jarfile.exists()) {
	    	return false;
	    }
	    try {
	        if (jarfile.getName().equals(LoaderUtil.COLLECTOR_JAR_NAME)) {
	    	    LoaderUtil.m_collector = DynCollectorLoader.loadNcwFactory(jarfile, context).createInstance();
	    	    if (LoaderUtil.m_collector == null) {
	    	        return false;
	    	    }
	        } else {
	        	Log.e("Smrs", "unrecognized jar file:" + jarfile.getName());
	        }
		} catch (Exception e) {
	        Log.e("Smrs", "get exception when producing collector:" + e);
	        return false;
		}
		return true;
	}
}
