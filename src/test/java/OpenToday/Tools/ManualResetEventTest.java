/*
 * Tests the manual reset event. A timed wait returns false when the event is never set, and Set
 * from another thread ends a wait. Once set, the event lets every wait through until Reset. An
 * untimed wait keeps waiting after a notify that came without Set.
 */
package OpenToday.Tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class ManualResetEventTest {

    @Test
    public void waitTimesOutWhenNothingSetsTheEvent() throws Exception {
        ManualResetEvent event = new ManualResetEvent(false);
        long start = System.currentTimeMillis();
        assertFalse(event.WaitOne(200));
        // 10 ms of slack allows for clock granularity.
        assertTrue(System.currentTimeMillis() - start >= 190);
    }

    @Test
    public void setFromAnotherThreadEndsTheWait() throws Exception {
        final ManualResetEvent event = new ManualResetEvent(false);
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            event.Set();
        }).start();
        long start = System.currentTimeMillis();
        assertTrue(event.WaitOne(10000));
        // Well under the 10000 ms limit, so the wait ended through Set, not the timeout.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void aSetEventReturnsAtOnceUntilReset() throws Exception {
        ManualResetEvent event = new ManualResetEvent(false);
        event.Set();
        long start = System.currentTimeMillis();
        assertTrue(event.WaitOne(10000));
        // A second wait also passes at once: waiting does not clear the event.
        assertTrue(event.WaitOne(10000));
        assertTrue(System.currentTimeMillis() - start < 5000);
        event.Reset();
        assertFalse(event.WaitOne(50));
    }

    @Test
    public void anUntimedWaitGoesOnWaitingAfterAWakeUpWithoutSet() throws Exception {
        ManualResetEvent event = new ManualResetEvent(false);
        Thread waiter = new Thread(() -> {
            try {
                event.WaitOne();
            } catch (InterruptedException e) {
                return;
            }
        });
        waiter.start();
        // Loops until the waiter has left NEW and RUNNABLE, meaning it is blocked inside WaitOne.
        while (waiter.getState() == Thread.State.NEW || waiter.getState() == Thread.State.RUNNABLE) {
            Thread.sleep(10);
        }
        // Notifies the event's private monitor directly to wake the waiter without Set.
        Field monitor = ManualResetEvent.class.getDeclaredField("m_monitor");
        monitor.setAccessible(true);
        Object lock = monitor.get(event);
        synchronized (lock) {
            lock.notifyAll();
        }
        waiter.join(300);
        // The waiter outlives a 300 ms join, so it went back to waiting.
        assertTrue(waiter.isAlive());
        event.Set();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }
}
