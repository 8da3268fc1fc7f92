package com.lanretro.ncwproxy.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.ncwproxy.smrs.collector.Collector;
import com.lanretro.ncwproxy.smrs.collector.CollectorSettings;
import com.lanretro.starmobile.ncw_if.CollectorInterface;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtil {

    private static Context mContext = null;

    /**
     * Generate the sha1 hash
     * 
     * @param inputString the text to hash
     * @return hash string
     * @throws NoSuchAlgorithmException
     */
    public static String getSHA(String inputString) throws NoSuchAlgorithmException {
    return getSHA(inputString, true);
    }

        public static String getSHA(String inputString, boolean addColon) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        try {
        digest.update(inputString.getBytes("UTF-8"));
        } catch (Exception e) {
        Log.i("Smrs", "get exception when getSHA.");
        return null;
        }
        return byte2hex(digest.digest(), addColon);
    }

    public static String byte2hex(byte[] bytes, boolean addColon) {
        if (bytes == null) {
            return null;
        }
        String hash = "";
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hash += "0" + hex;
            } else {
                hash += hex;
            }
            if (addColon) {
                if (i < bytes.length - 1) {
                    hash += ":";
                }
            }
        }
        return hash.toUpperCase();
    }

    public static void checkReplaceApp(Context context, Intent intent) {
        if (null == intent
                || null == intent.getAction())
            return;
        
    	// handle the replacement
    	if (!intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)
    			&& !intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
    		return;

		String msg = intent.getDataString();
		if (msg == null) {
			return;
		} 
		int nStartPos = msg.indexOf(":");
		if (nStartPos < 0)
			return;
		String pkgName = msg.substring(nStartPos + 1);
		
		logw("received replaced.");
		if (CollectorSettings.isCollectorRunningOnPackage(pkgName, context)) {
			Log.i("Smrs","Current collector host app:'"+pkgName+"' removed! Set running NCW to null.");
			CollectorInterface collector = Collector.getInterface();
			if (collector != null && !collector.isEnable(context)) {
				CollectorSettings.removeRunningSmrsd(context);
				CollectorSettings.removeRunningCollector(context);
			}
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) 
				&& pkgName.equals(context.getPackageName())) {
			Log.i("Smrs",
					"Current collector replaced.");
			synchronized(Collector.class) {
				deleteLoaderDir(context);
				boolean bEnable = Collector.isEnable(context);
				Collector.setEnable(context, false);
				Collector.setInterface(null, context);
				Collector.setEnable(context, bEnable);
			} 
		}
    }
    
    static public void deleteLoaderDir(Context context) {
        File loaderDir = context.getDir("loader", 0);
        String strLoaderDir = loaderDir.getPath();
        File dir=new File(strLoaderDir);
        File[] files=dir.listFiles();
        if (files == null) {
        	return;
        }
        for (File file : files) {
            if(!file.isFile())
                continue;
            try {
            	Log.i("Smrs","deleting file:" + file.getName());
                file.delete();
            } catch (Exception e) {
            	Log.i("Smrs","Error when deleting file:"+file.getName());
            }
        }
    }


	public static void setAppContext(Context context) {
		CommonUtil.mContext = context;
	}
	
	public static Context getAppContext() {
		return CommonUtil.mContext;
	}

	public static void loge(String msg) {
		Context ctx = getAppContext();
		if(ctx == null) {
			return;
		}
		boolean isDebug = CollectorSettings.isDebug(ctx);
		if(!isDebug) {
			return;
		}
		Log.e("Smrs", msg);

	}
	public static void loge(String msg, Throwable tr) {
		Context ctx = getAppContext();
		if(ctx == null) {
			return;
		}
		boolean isDebug = CollectorSettings.isDebug(ctx);
		if(!isDebug) {
			return;
		}
		Log.e("Smrs", msg, tr);
	}
	public static void logw(String msg) {
		Context ctx = getAppContext();
		if(ctx == null) {
			return;
		}
		boolean isDebug = CollectorSettings.isDebug(ctx);
		if(!isDebug) {
			return;
		}
		Log.w("Smrs", msg);
	}
	public static void logw(String msg, Throwable tr) {
		Context ctx = getAppContext();
		if(ctx == null) {
			return;
		}
		boolean isDebug = CollectorSettings.isDebug(ctx);
		if(!isDebug) {
			return;
		}
		Log.w("Smrs", msg, tr);
	}
	public static void logi(String msg) {
		Context ctx = getAppContext();
		if(ctx == null) {
			return;
		}
		boolean isDebug = CollectorSettings.isDebug(ctx);
		if(!isDebug) {
			return;
		}
		Log.i("Smrs", msg);
	}
	public static void logi(String msg, Throwable tr) {
		Context ctx = getAppContext();
		if(ctx == null) {
			return;
		}
		boolean isDebug = CollectorSettings.isDebug(ctx);
		if(!isDebug) {
			return;
		}
		Log.i("Smrs", msg, tr);
	}
	public static void logd(String msg) {
		Context ctx = getAppContext();
		if(ctx == null) {
			return;
		}
		boolean isDebug = CollectorSettings.isDebug(ctx);
		if(!isDebug) {
			return;
		}
		Log.d("Smrs", msg);
	}
	public static void logd(String msg, Throwable tr) {
		Context ctx = getAppContext();
		if(ctx == null) {
			return;
		}
		boolean isDebug = CollectorSettings.isDebug(ctx);
		if(!isDebug) {
			return;
		}
		Log.d("Smrs", msg, tr);
	}
}
