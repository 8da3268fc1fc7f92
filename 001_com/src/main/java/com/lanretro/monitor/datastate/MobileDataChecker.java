/*
 * Reports whether mobile data is switched on by calling ConnectivityManager's getMobileDataEnabled
 * through reflection; any failure, or a missing service, gives false.
 */
package com.lanretro.monitor.datastate;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

public final class MobileDataChecker {
  
  public static boolean isMobileDataEnabled(Context context) {
    boolean mobileDataEnabled = false;
    
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if(cm != null) {
      try {
        // getDeclaredMethod searches only the runtime class itself, not its superclasses.
        Class<?> cmClass = cm.getClass();
        
        // Hidden API, reached through reflection
        Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
        if(method != null) {
          mobileDataEnabled = (Boolean) method.invoke(cm);
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    
    return mobileDataEnabled;
  }
}
