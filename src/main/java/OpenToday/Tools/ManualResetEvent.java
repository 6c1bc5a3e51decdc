/*
 * Lets threads block until another thread raises a flag that stays raised until Reset clears it,
 * so every waiter and any later caller passes through. Set and both WaitOne forms coordinate
 * through one private monitor.
 */
package OpenToday.Tools;

//*****************************************************************
public class ManualResetEvent
//*****************************************************************
{
    private final Object m_monitor;
    private volatile boolean m_signalled;

    public ManualResetEvent(boolean initialSignalledState)
    //-----------------------------------------------------------------
    {
        m_signalled = initialSignalledState;
        m_monitor = new Object();
    }

    public boolean isSignalled()
    //--------------------------
    {
        return m_signalled;
    }

    public void Set()
    //------------------
    {
        synchronized (m_monitor)
        {
            m_signalled = true;
            // Wakes all waiting threads, not just one, since a raised flag is meant to release
            // every waiter.
            m_monitor.notifyAll();
        }
    }

    public void Reset()
    //-------------------
    {  // non-blocking - no need to lock
        m_signalled = false;
    }

    public void WaitOne() throws InterruptedException
    //-----------------------------------------------
    {
        synchronized (m_monitor)
        {
            // Waits again after a wake-up without Set.
            while (!m_signalled)
            {
                m_monitor.wait();
            }
        }
    }

    /**
     * Returns the flag after at most waitTime milliseconds, so false means the wait timed out
     * unsignalled; a waitTime of zero waits without limit, as Object.wait does.
     */
    public boolean WaitOne(long waitTime) throws InterruptedException
    //---------------------------------------------------------------
    {
        synchronized (m_monitor)
        {
            if (m_signalled)
            {
                return true;
            }
            else
            {
                m_monitor.wait(waitTime);
                m_monitor.notifyAll();
            }

            return m_signalled;
        }
    }
}
