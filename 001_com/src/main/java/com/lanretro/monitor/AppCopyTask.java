/*
 * Copies an app's file off the UI thread and reports the outcome with a toast. onPreExecute shows
 * a waiting dialog, doInBackground runs copyApk with the string parameters, and onPostExecute
 * closes the dialog and maps the integer result to a message. packageName and errorMessage are
 * written in copyApk on the worker thread and read later in onPostExecute, so they carry the
 * copy's details from one step to the next.
 */
package com.lanretro.monitor;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanretro.monitor.utils.MonitorUtils;

import java.io.IOException;

final class AppCopyTask extends AsyncTask
{
    private final AppListView listView;
    private String packageName;
    private String errorMessage;
    private ProgressDialog progressDialog;

    AppCopyTask(final AppListView listView)
    {
        this.listView = listView;
        packageName = null;
        errorMessage = null;
        progressDialog = null;
    }

    @Override
    protected final Object doInBackground(final Object[] params)
    {
        // The cast holds only when the task was started with String arguments, so the runtime
        // array is a String array.
        return copyApk((String[]) params);
    }

    @Override
    protected final void onPostExecute(final Object result) 
    {
        super.onPostExecute((Integer) result);

        // The dialog is closed only if it is still showing; the reference is then dropped.
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
        String text;
        int duration;
        // 1 means copied, 0 means copyFile returned false without an exception, and -1 means an
        // IOException; copyApk produces no other value.
        switch ((Integer) result) 
        {
            case 1:
                text = listView.getString(R.string.app_copied_notice,
                                          packageName);
                duration = Toast.LENGTH_SHORT;
                Toast.makeText(listView, text, duration).show();
                break;
            case 0:
                text = listView.getString(R.string.copy_protected_notice);
                duration = Toast.LENGTH_SHORT;
                Toast.makeText(listView, text, duration).show();
                break;
            case -1:
                text = listView.getString(R.string.app_copy_failure,
                                     errorMessage);
                duration = Toast.LENGTH_SHORT;
                Toast.makeText(listView, text, duration).show();
                break;
        }
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        progressDialog = new ProgressDialog(listView);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(this.listView.
                getString(R.string.progress_dialog_msg_waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * params needs at least four entries: [0], [1] and [2] go to MonitorUtils.copyFile, [1] is
     * also kept as the package name for the notice, and [3] is passed to getExcludedState only
     * after a successful copy.
     */
    private Integer copyApk(final String... params)
    {
        boolean copied = false;
        boolean failed = false;
        packageName = params[1];
        int retVal = 0;
        try 
        {
            copied = MonitorUtils.copyFile(params[0],
                    params[1], params[2]);
        } catch (IOException e)
        {
            errorMessage = e.getLocalizedMessage();
            failed = true;
        }
        // failed stays false when copyFile returns false without throwing, which is the branch
        // that yields 0.
        if (copied)
        {
            retVal = 1;
            listView.getExcludedState(params[3]);
        } else if (failed)
        {
            // Copy failed with an error.
            retVal = -1;
        } else
        {
            // If copy protected.
            retVal = 0;
        }
        return retVal;
    }
}
