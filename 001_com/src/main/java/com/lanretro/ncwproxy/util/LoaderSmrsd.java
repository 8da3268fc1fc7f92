package com.lanretro.ncwproxy.util;

import android.content.Context;

import java.io.File;

class LoaderSmrsd implements CheckPatchInterface {
	@Override
	public boolean checkFile(Context context, String strInternalFileName) {
		return (new File(strInternalFileName)).exists();
	}
}
