/*
 * Carries the UploaderThread whose name doInBackground logs; the reference is fixed when the
 * object is constructed.
 */
package com.lanretro.starmobile.apksubmit;

/**
 * Parameter passed to UploaderThread
 * 
 */
class UploaderThreadParam
{
    private UploaderThread m_thread;

    public UploaderThreadParam(UploaderThread loader)
    {
        m_thread = loader;
    }

    public UploaderThread getThread()
    {
        return m_thread;
    }
}
