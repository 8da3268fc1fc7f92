/*
 * Base for license checks that hold a Context: subclasses must report a status string and whether
 * the license is valid. The other hooks have defaults: the product name is empty, the server check
 * does nothing, server validity is false and the dialog throws UnsupportedOperationException.
 */
package com.lanretro.licensemanager;

import android.app.Activity;
import android.content.Context;

public abstract class BaseLicenseChecker {

  protected static final String LICENSE_STATUS_ACTIVE = "ACTIVE";
  
  protected static final String LICENSE_STATUS_INACTIVE = "INACTIVE";
  
  protected static final String LICENSE_STATUS_UNKNOWN = "UNKNOWN";
  
  protected Context mCtx;
  
  public BaseLicenseChecker(Context context) {
    mCtx = context;
  }

  public String getProductName() {
    return "";
  }
  
  public abstract String getLicenseStatus();
  
  public void showLicenseDialog(Activity activity, Runnable onCancel) {
    throw new UnsupportedOperationException();
  }
  
  public void nextServerCheck(Activity activity) {
  }
  
  public boolean isServerLicenseValid(Activity activity) {
    return false;
  }
  
  public abstract boolean isLicenseValid();  
}
