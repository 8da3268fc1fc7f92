package com.lanretro.ncwproxy.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

class LoaderSetting implements CheckPatchInterface {
	@Override
	public boolean checkFile(Context context, String strInternalFileName) {
		InputStream isConfig = null;
		try {
			isConfig = new FileInputStream(
					strInternalFileName);
		} catch (FileNotFoundException e) {
			return false;
		}
		if (LoaderUtil.m_collector != null) {
		    return LoaderUtil.m_collector.onSettingsUpdate(context,
		            isConfig);
		}
		return true;
	}
}
