/*
 * Drives live updates for the registered components through one shared manager that holds the
 * component list, listener, callbacks and session state. runUpdate checks device conditions with
 * checkSchedule and picks a temp folder with more than 20 MB free, external storage first and
 * internal storage otherwise. It then marks the manager busy under writeLock and starts an
 * UpdateThread, which calls runSession. runSession downloads each enabled component through an
 * UpdateSession, applies patches, and reports progress from 0 to 100 to the listener. When it
 * finishes or is cancelled it deletes the temp folder and sets idle back to true, so the next
 * session may start.
 */
package com.lanretro.liveupdate;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanretro.liveupdate.util.LiveUpdateDeviceUtils;
import com.lanretro.liveupdate.service.ConnectivityReceiver;
import com.lanretro.util.JobRunningSignal;
import com.lanretro.util.SymUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LiveupdateManager extends LiveUpdatePowerSensitiveAlarm {
  private static LiveupdateManager INSTANCE = new LiveupdateManager();

  String serverAddress = null;
  Context context = null;
  UpdateListener listener = null;
  UpdateCallbacks callback = new UpdateCallbacks();
  /**
   * Set false when a session starts; runSession and UpdateThread poll it between steps and hand
   * control to cancelUpdate once it is true.
   */
  boolean cancelled = false;

  UpdateSession session = null;
  /**
   * True while no session runs. It is read and written under writeLock so that runUpdate's
   * check-then-start cannot overlap another start.
   */
  boolean idle = true;

  private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  Lock writeLock = lock.writeLock();

  /**
   * Folder chosen by runUpdate and passed to every download and patch; null when no folder with
   * enough space could be created.
   */
  String workingFolder;
  private String tempFolder;
  /**
   * True for a session started by runUpdate, which makes runSession send warnings and a completion
   * note; cleared in runSession's finally block.
   */
  boolean scheduled = false;
  private boolean roamingAllowed = false;

  boolean allowMobile = true;

  JobRunningSignal checker = null;
  /**
   * Summary of the last session (result counts, up-to-date text or an error title); reset at the
   * start of each session.
   */
  static String lastMessage = null;
  
  List<ManagedComponent> components = null;

  // Runs one update session over all registered components.
  static void runSession(LiveupdateManager manager) {
    lastMessage = null;
    int updatedCount = 0;
    int installedCount = 0;
    Context context = manager.context;
    String serverAddress;
    if (manager.serverAddress != null) {
      serverAddress = manager.serverAddress;
    } else {
      // Falls back to the liveupdate setting, with a built-in default, when no address was set on
      // the manager.
      serverAddress = SymUtil.readSettingFromFile("liveupdate", "http://updates.northwind.example/");
    }

    if (serverAddress == null) {
      LiveUpdateDeviceUtils.logDebug("LiveUpdate server address is null");
      return;
    }

    manager.session = new UpdateSession(manager.context, manager.allowMobile);
    manager.session.setProgressListener(manager.listener);
    if (!serverAddress.endsWith("/")) {
      serverAddress = serverAddress + "/";
    }

    LiveUpdateDeviceUtils.logDebug("LiveUpdate session starts, server address:" + serverAddress);
    manager.callback.onStart();
    UpdateStatus status = UpdateStatus.UNDEFINED;

    try {
      int size = manager.components.size();
      LiveUpdateDeviceUtils.logDebug(size + " items found from installed Northwind products");
      if (manager.cancelled) {
        manager.cancelUpdate();
        return;
      }

      manager.setProgress(10);
      // Splits the remaining 90 percent evenly by list position. Example with 2 components: step
      // is 45, so component 0 runs from 10 to 55 and component 1 from 55 to 100.
      int step = 90 / size;
      Iterator<ManagedComponent> iterator = manager.components.iterator();
      int failedCount = 0;
      int index = -1;

      while (iterator.hasNext()) {
        ManagedComponent component = iterator.next();
        index++;
        String productName = component.getProductName();
        if (!component.isEnabled()) {
          continue;
        }

        String patchFolder = component.getPatchFolder();
        int offset = step * index + 10;
        manager.session.setProgressOffset(offset);
        // The download gets four fifths of the component's share: with step 45 that is 36, so
        // progress is set to 46 after component 0's download and to 55 after its patch.
        manager.session.setProgressScale(step * 4 / 5);
        status = manager.session.applyUpdate(component, serverAddress, manager.workingFolder);
        if (manager.cancelled) {
          manager.cancelUpdate();
          return;
        }

        // index also counts disabled components, so onConnect2 fires only when the first listed
        // component is enabled.
        if (index == 0) {
          UpdateStatus connectFailure = UpdateStatus.EES_CONNECT_FAILURE;
          manager.callback.onConnect2();
        }

        manager.callback.onComponentExecuted(component.getClass().getName(), status.toString());
        Long sequenceNumber = manager.session.getSequenceNumber();
        manager.setProgress(offset + step * 4 / 5);
        // Only OK, EES_NO_UPDATE and the tri, content, unzip and trust errors keep the loop going;
        // those errors reach the default branch below. Any other status, including
        // EES_CONNECT_FAILURE, throws and skips the remaining components.
        if (status != UpdateStatus.OK && status != UpdateStatus.EES_NO_UPDATE && status != UpdateStatus.EES_TRI_FILE_NOT_FOUND && status != UpdateStatus.EES_INVALID_TRI_FILE && status != UpdateStatus.EES_CONTENT_FILE_NOT_FOUND && status != UpdateStatus.EES_UNZIP_READ_FAILURE && status != UpdateStatus.EES_UNABLE_TO_UNZIP_TRI_FILE && status != UpdateStatus.EES_UNTRUSTED_TRI && status != UpdateStatus.EES_UNTRUSTED_GUARD && status != UpdateStatus.EES_UNTRUSTED_PACKAGE) {
          throw new LiveUpdateException(manager.session.getErrorMessage());
        }

        switch (status) {
          case EES_CONNECT_FAILURE:
            manager.setProgressMessage(0, manager.context.getString(ResourceIds.liveupdate_unable_to_connect));
            lastMessage = manager.getStringResource(ResourceIds.liveupdate_log_connect_failure);
            manager.warn(lastMessage);
            manager.notifyFinished(true);
            manager.writeLock.lock();
            manager.idle = true;
            manager.writeLock.unlock();
            Log.i("LiveUpdate", "Failed to connect to server.");
            return;
          case EES_NO_UPDATE:
            Log.i("LiveUpdate", productName + " is already up to date!");
            manager.notifyInfo(manager.getFormattedString(ResourceIds.liveupdate_log_already_latest_version, new Object[]{component.getVersion()}));
            break;
          case OK:
            updatedCount++;
            try {
              Log.d("LiveUpdate", "download component " + component.getClass().getName() + " OK !");
              // A false return or an exception counts as a failed patch but does not stop the
              // loop; later components still run.
              if (!component.applyPatch(manager.context, productName, sequenceNumber.longValue(), manager.workingFolder)) {
                Log.i("LiveUpdate", "Failed to apply path for " + productName);
                manager.warn(manager.getFormattedString(ResourceIds.liveupdate_log_install_failed, new Object[]{patchFolder}));
                failedCount++;
                break;
              }
              Log.i("LiveUpdate", productName + " apply patch successfully. New sequence No: " + sequenceNumber);
              installedCount++;
              manager.notifyInfo(manager.getFormattedString(ResourceIds.liveupdate_log_install_success, patchFolder, sequenceNumber));
            } catch (Exception e) {
              Log.e("LiveUpdate", "Exception occurs duaring applying patch for " + productName);
              failedCount++;
              e.printStackTrace();
              manager.warn(manager.getFormattedString(ResourceIds.liveupdate_log_exception, patchFolder, e.getMessage()));
            }
            break;
          default:
            manager.callback.onComponentError(component.getClass().getName(), status.toString());
            Log.i("LiveUpdate", "Error while processing " + productName + ":" + status);
            break;
        }

        manager.setProgress(offset + step);
        if (manager.cancelled) {
          manager.cancelUpdate();
          return;
        }
      }

      String completeMessage = manager.context.getString(ResourceIds.liveupdate_session_complete);
      String results = manager.context.getString(ResourceIds.liveupdate_results, Integer.valueOf(updatedCount), Integer.valueOf(installedCount));
      // The success time is stored only when no patch failed, so a partial run keeps the earlier
      // time.
      if (failedCount == 0) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = manager.context.getSharedPreferences("LiveUpdate", Context.MODE_PRIVATE).edit();
        editor.putLong("success_update_time", now);
        editor.commit();
        LiveUpdateDeviceUtils.logDebug("Success Date is set to current time.");
      } else {
        LiveUpdateDeviceUtils.logDebug("Success Date is not set because some of items failed to be updated");
      }

      if (updatedCount == 0) {
        lastMessage = manager.getStringResource(ResourceIds.liveupdate_up_to_date);
      } else {
        lastMessage = results;
      }

      manager.setProgressMessage(100, completeMessage);
    } catch (Exception e) {
      // The first stack frame's method name stands in for the component name. A connect failure
      // gets the network message; any other error gets the space-error title.
      manager.callback.onComponentError(e.getStackTrace()[0].getMethodName(), e.getMessage());
      String message = e.getLocalizedMessage();
      if (message == null || message.equals("")) {
        message = manager.context.getString(ResourceIds.liveupdate_unknown_error) + "(" + e.getClass().getName() + ")";
      }

      if (status == UpdateStatus.EES_CONNECT_FAILURE) {
        lastMessage = manager.context.getString(ResourceIds.liveupdate_log_network_issue);
      } else {
        lastMessage = manager.context.getString(ResourceIds.liveupdate_space_error_dialog_title);
      }

      if (manager.listener != null) {
        manager.listener.onProgress(0, lastMessage);
      }

      if (manager.scheduled) {
        manager.warn(lastMessage);
      }

      e.printStackTrace();
    } finally {
      // Runs on the early returns as well, so session and scheduled are reset in every case. The
      // cleanup after this block runs only without an early return, because cancelUpdate and the
      // connect-failure branch set idle themselves.
      if (manager.scheduled) {
        manager.notifyInfo(manager.getStringResource(ResourceIds.liveupdate_schedule_sesson_completes));
      }

      manager.session = null;
      manager.scheduled = false;
    }

    // Removes the downloaded files, then frees the manager under the lock so runUpdate can start
    // the next session.
    deleteFiles(manager.workingFolder);
    LiveUpdateDeviceUtils.logDebug("Liveupdate session finishes!");
    manager.notifyFinished(true);
    manager.writeLock.lock();
    manager.idle = true;
    manager.writeLock.unlock();
  }

  public LiveupdateManager() {
    components = new ArrayList<ManagedComponent>();
  }

  /**
   * Equality is by product name, language and id. An equal entry is removed and the new one
   * appended, and the method returns at once so the loop never advances after changing the list.
   * The replaced component moves to the end, which shifts the progress offsets in runSession.
   */
  public final void addComponent(ManagedComponent component) {
  	for ( ManagedComponent c : components) {
  		//component does exist, replace it
  		if ( c.equals(component)) {
  			components.remove(c);
  			components.add(component);
  			return;
  		}
  	}
  	
  	//component does not exist, add it
  	components.add(component);
  }

  public final void setListener(UpdateListener listener) {
    this.listener = listener;
  }

  public final void setCallback(UpdateCallbacks callback) {
    this.callback = callback;
  }

  public static LiveupdateManager getInstance() {
    return INSTANCE;
  }

  /**
   * Keeps the application context for resource lookups. checker is cleared, so UpdateThread runs
   * each session without waiting on a job signal.
   */
  public static void init(Context context, JobRunningSignal checker) {
    INSTANCE.checker = null;
    INSTANCE.context = context.getApplicationContext();
    INSTANCE.initialize(context);
  }

  /**
   * Schedules the alarm and registers a new ConnectivityReceiver for connectivity changes on each
   * call.
   */
  public static void start2(Context context) {
    INSTANCE.scheduleAlarm();
    IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    ConnectivityReceiver receiver = new ConnectivityReceiver();
    context.registerReceiver(receiver, mFilter);
  }

  public static void saveServerTime(Context context, String time) {
    SharedPreferences settings = context.getSharedPreferences("LiveUpdate", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("storage_server_time", time);
    editor.commit();
  }

  public static void enableRoaming(Context context, boolean status) {
    SharedPreferences settings = context.getSharedPreferences("LiveUpdate", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    // checkSchedule reads this key with a default of true.
    editor.putBoolean("schedule_roaming_setting", status);
    editor.commit();
  }

  public final void runUpdate(boolean flag) {
    long total = 0L;
    String root = null;

    Log.i("LiveUpdate", "runUpdate()...");
    // A nonzero checkSchedule code ends the attempt with onFinished(true), unless roamingAllowed
    // is set.
    if ((checkSchedule(context, false) != 0) && !roamingAllowed) {
      notifyFinished(true);
    } else {
      // The lock is held from the idle check until idle is set or the attempt is given up, and it
      // is released on each branch.
      writeLock.lock();
      if (idle) {

        tempFolder = Environment.getExternalStorageDirectory() + File.separator + "northwind_update_temp" + File.separator
            + context.getPackageName() + File.separator;

        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
          Log.w("LiveUpdate", "SD card have not been mounted!");
        }
        else if (state.endsWith(Environment.MEDIA_MOUNTED_READ_ONLY)) {
          Log.w("LiveUpdate", "SD card read only!");
        }
        else {
          File path = Environment.getExternalStorageDirectory();

          StatFs stat = new StatFs(path.getPath());
          long blockSize = stat.getBlockSize();
          long availableBlocks = stat.getAvailableBlocks();
          // Free space in whole megabytes. Example: 10000 blocks of 4096 bytes is 40960000 bytes,
          // which gives 39 MB, above the 20 MB limit.
          total = availableBlocks * blockSize / 1024 / 1024;
        }

        if (total > 20) {
          File f = new File(tempFolder);

          // An existing external folder holds files from an earlier session, so both the external
          // and the internal temp folders are cleared first.
          if (f.exists()) {
            deleteFiles(Environment.getExternalStorageDirectory() + File.separator + "northwind_update_temp" + File.separator
                + context.getPackageName() + File.separator);

            deleteFiles(context.getFilesDir().getAbsoluteFile() + File.separator + "northwind_update_temp" + File.separator);

          }

          f.mkdirs();

          // mkdirs may fail without throwing, so the folder is checked again before use.
          if (f.exists()) {
            root = tempFolder;
          }
        }

        // fall back to the private files folder when the external folder is not usable
        if (root == null) {
          Log.i("LiveUpdate", "External SD-Card not have enough space !");

          File path = Environment.getDataDirectory();

          StatFs stat = new StatFs(path.getPath());
          long blockSize = stat.getBlockSize();
          long availableBlocks = stat.getAvailableBlocks();

          // Same 20 MB threshold as the external check; below it the user is warned and no folder
          // is chosen.
          if (availableBlocks * blockSize / 1024 / 1024 < 20) {
            Log.w("LiveUpdate", "Device not have enough internal space !");
            warn(context.getString(ResourceIds.liveupdate_no_enough_space));
          }
          else {
            String internalFolder = context.getFilesDir().getAbsoluteFile() + File.separator + "northwind_update_temp" + File.separator;
            File f = new File(internalFolder);
            if (!f.exists()) {
              f.mkdirs();
            }

            if (!f.exists()) {
              Log.e("LiveUpdate", "create private LiveUpdate temp folder failed!");
              warn(context.getString(ResourceIds.liveupdate_failed_mkdir));
            }
            else {
              root = internalFolder;
            }

          }

        }

        workingFolder = root;

        // With no usable folder the attempt ends with onFinished(true) and idle stays true.
        if (workingFolder == null) {
          notifyFinished(true);
          writeLock.unlock();
        }
        else {
          scheduled = true;
          // The worker thread reads context, so it is switched to the application context before
          // the thread starts.
          context = context.getApplicationContext();
          cancelled = false;
          idle = false;
          writeLock.unlock();
          Log.i("LiveUpdate", "Starting scheduled LiveUpdate session at " + new Date());
          new UpdateThread(this, (byte) 0).start();
        }
      }
      else {
        // Another session is running; this attempt stops and only the info note is sent.
        cancelled = false;
        writeLock.unlock();
        Log.i("LiveUpdate", "Schedule update aborted:another LiveUpdate instance is running...");
        notifyInfo(getStringResource(ResourceIds.liveupdate_schedule_cancel));
      }
    }
  }

  /**
   * Runs on the worker thread inside runSession. It deletes the working folder and the path
   * returned by session.getStatusText, reports onFinished(false) and marks the manager idle.
   * callback.onCancel runs after the lock is released.
   */
  final void cancelUpdate() {
    writeLock.lock();
    deleteFiles(workingFolder);
    if (session != null) {
      deleteFiles(session.getStatusText());
    }
    notifyFinished(false);
    idle = true;

    writeLock.unlock();
    callback.onCancel();
  }

  public final boolean isCancelled() {
    return cancelled;
  }

  /**
   * Returns 0 when an update may run; otherwise 1 schedule disabled, 2 no components, 3 call
   * active, 4 no connected network, 5 roaming not permitted off Wi-Fi, 6 Wi-Fi only.
   * checkForUpdate sends warnings to the listener for codes 1, 2, 4 and 5.
   */
  public final int checkSchedule(Context context, boolean checkForUpdate) {
    if (!isScheduleEnabled() && (!roamingAllowed)) {
      Log.i("LiveUpdate", "Disable LiveUpdate schedule update");
      if (checkForUpdate) {
        warn(getStringResource(ResourceIds.liveupdate_disabled));
      }
      return 1;
    }

    // Get components from subscriber list
    if (components.size() == 0) {
      Log.i("LiveUpdate", "no LU subscriber register");
      if (checkForUpdate) {
        String msg = getStringResource(ResourceIds.Liveupdate_log_empty_subscribe_list);
        warn(msg);
      }
      return 2;
    }

    TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

    if (!(telManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)) {
      Log.v("LiveUpdate", "Phone is busy. Quit schedule update.");
      return 3;
    }

    ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo network = connManager.getActiveNetworkInfo();
    boolean networkIsListening;

    // A null active network counts as disconnected and gives code 4.
    if (network == null) {
      networkIsListening = false;
    }
    else {
      int nNetworkType = network.getType();
      networkIsListening = network.isConnected();
    }

    if (!networkIsListening) {

      if (checkForUpdate) {
        String msg = getStringResource(ResourceIds.liveupdate_log_schedule_no_network);        
        warn(msg);
      }
      return 4;
    }
    else {

      SharedPreferences settings = context.getSharedPreferences("LiveUpdate", Context.MODE_PRIVATE);
      // Defaults to true, so roaming blocks updates only after enableRoaming(false), and never on
      // Wi-Fi.
      boolean scheduleRoamingPermitted = settings.getBoolean("schedule_roaming_setting", true);

      // un-permit update in roaming mode
      if (!scheduleRoamingPermitted && LiveUpdateDeviceUtils.isRoaming(context) && (!roamingAllowed)
          && (LiveUpdateDeviceUtils.getNetworkType(context) != ConnectivityManager.TYPE_WIFI)) {

        Log.i("LiveUpdate", "Network is roaming and LiveUpdate under roaming is disabled");
        if (checkForUpdate) {
          String msg = getStringResource(ResourceIds.liveupdate_schedule_roaming_disabled);        
          warn(msg);
        }
        return 5;
      }

      // permit update with WIFI only
      boolean updateUnderWifiOnly = settings.getBoolean("update_wifi_only", true);

      // un-permit update in non-WIFI network
      if (updateUnderWifiOnly && (LiveUpdateDeviceUtils.getNetworkType(context) != ConnectivityManager.TYPE_WIFI)) {
        Log.i("LiveUpdate", "Network is not WIFI and LiveUpdate on WIFI only is enabled.");
        return 6;
      }

    }

    return 0;
  }

  /**
   * Deletes depth first because File.delete fails on a non-empty directory; a null path does
   * nothing.
   */
  private static void deleteFiles(String path) {
    if (path != null) {

      File temp = new File(path);
      if (temp.exists()) {
        if (temp.isDirectory()) {
          File[] files = temp.listFiles();
          // If the directory cannot be listed, it is left in place.
          if (files == null) {
            return;
          }
          for (int i = 0; i < files.length; i++) {
            deleteFiles(files[i].getAbsolutePath());
          }
        }
        temp.delete();
      }

    }
  }

  private void setProgress(int result) {
    if (listener != null) {
      listener.onProgress(result, null);
    }
  }

  private void setProgressMessage(int result, String message) {
    if (listener != null) {
      listener.onProgress(result, message);
    }
  }

  private void notifyFinished(boolean completed) {
    if (listener != null) {
      listener.onFinished(completed);
    }
  }

  private void warn(String s) {
    if (listener != null) {
      listener.onWarning(s);
    }
  }

  private void notifyInfo(String s) {
    if (listener != null) {
      listener.onInfo(s);
    }
  }
  
  /**
   * Returns null until init has set the context.
   */
  private String getStringResource(int id) {
    return context == null ? null : context.getString(id);
  }
  
  private String getFormattedString(int id, Object... args) {
    return context == null ? null : context.getString(id, args);
  }

  /**
   * Uses the superclass's alarmContext because the postponement is reported from the alarm path.
   */
  @Override
  public final void onPostpone() {
    String message = alarmContext.getString(ResourceIds.liveupdate_log_postpone);
    notifyInfo(message);
  }
}
