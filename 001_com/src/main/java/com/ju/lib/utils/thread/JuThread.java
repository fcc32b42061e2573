/*
 * Thread subclass that prefixes every name with "ju-" and applies an Android thread priority when
 * run starts. A per-thread priority takes precedence over a process-wide default, and each can be
 * set only once; later attempts are logged and ignored. Priorities must be set before start, since
 * run reads them once on entry.
 */
package com.ju.lib.utils.thread;

import com.ju.lib.utils.log.LogUtil;

public class JuThread extends Thread
{

    public JuThread(String name)
    {
        // For example, a name of "io" gives the thread name "ju-io".
        super("ju-" + name);
    }

    public JuThread(Runnable target, String name)
    {
        super(target, "ju-" + name);
    }

    public JuThread(ThreadGroup group, String name)
    {
        super(group, "ju-" + name);
    }

    public JuThread(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, "ju-" + name);
    }

    public JuThread(ThreadGroup group, Runnable target, String name, long stackSize)
    {
        super(group, target, "ju-" + name, stackSize);
    }

    private Integer threadPriority = null;
    private static Integer sDefaultThreadPriority = null;

    /**
     * Passing null leaves the default unset, so a later call can still set it; once a non-null
     * value is stored it cannot be changed.
     */
    public static void setDefaultThreadPriority(Integer threadPriority)
    {
        if (sDefaultThreadPriority == null)
        {
            synchronized (JuThread.class)
            {
                if (sDefaultThreadPriority == null)
                {
                    sDefaultThreadPriority = threadPriority;
                    LogUtil.w("JuThread", "setDefaultThreadPriority(),  sDefaultThreadPriority = ", threadPriority);
                    return;
                }
            }
        }
        LogUtil.e("JuThread", "setDefaultThreadPriority(),  has set default thread priority. sDefaultThreadPriority = ", sDefaultThreadPriority, ", sThreadPriority = ",
                threadPriority);
    }

    public JuThread setThreadPriority(Integer threadPriority)
    {
        if (threadPriority == null) return this;
        if (this.threadPriority == null)
        {
            synchronized (this)
            {
                if (this.threadPriority == null)
                {
                    this.threadPriority = threadPriority;
                    LogUtil.w("JuThread", "setThreadPriority(),  threadPriority = ", threadPriority);
                    return this;
                }
            }
        }
        LogUtil.e("JuThread", "setThreadPriority(),  has set thread priority. this.threadPriority = ", this.threadPriority, ", threadPriority = ", threadPriority);
        return this;
    }

    @Override
    public void run()
    {
        if (threadPriority != null)
        {
            // This runs on the new thread itself, so android.os.Process.setThreadPriority changes
            // the priority of the thread about to run the target.
            android.os.Process.setThreadPriority(threadPriority);
        }
        else if (sDefaultThreadPriority != null)
        {
            android.os.Process.setThreadPriority(sDefaultThreadPriority);
        }
        super.run();
    }
}
