package com.lanretro.ncwproxy.util;

import android.content.Context;

interface CheckPatchInterface {
	boolean checkFile(Context context, String strFilePath);
}
