/*
 * Looks up a system service binder by name through reflection on the hidden
 * android.os.ServiceManager class, using ReflectionHelper.findMethod to resolve getService and
 * returning null whenever the lookup cannot be made.
 */
package com.lanretro.batterystats.proxy;

import android.os.IBinder;
import android.util.Log;

import com.lanretro.reflect.ReflectionHelper;

import java.lang.reflect.Method;

public final class ServiceManagerHelper {

  public static IBinder getServiceBinder(String serviceName) {

    IBinder binder = null;

    try {
      Class<?> serviceManager = Class.forName("android.os.ServiceManager");
      Method getServiceMethod = ReflectionHelper.findMethod(serviceManager, "getService", String.class);
      if (getServiceMethod == null) {
        Log.e("ServiceManager", "service not found:" + serviceName);
      } else {
        // getService is static, so invoke gets a null receiver and only the service name as its
        // argument.
        binder = (IBinder) getServiceMethod.invoke(null, serviceName);
      }
    } catch (Throwable e) {
      Log.e("ServiceManager", "getService fail:" + serviceName, e);
    }

    return binder;
  }

}
