/*
 * Checks watchdogs: a watchdog activated with a duration runs its action unless refresh is called
 * within that time, and the action is a listener callback, a message posted to the pump, or the
 * application default. The listener runs on its own thread, which removeEventListener stops, and
 * each test deletes its watchdog at the end.
 */
package tests.bus;

import static org.junit.Assert.*;

import com.dallelor.system.MessagePump;
import com.dallelor.system.Watchdog;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class WatchdogTest {

    @Test
    public void eventWatchdogNotRefreshedFiresItsListener() throws Exception {
        Watchdog w = new Watchdog("late");
        CountDownLatch fired = new CountDownLatch(1);
        w.setEventListener(fired::countDown);
        w.activate(200);
        // The latch is counted down from the listener's thread, so await allows up to two seconds
        // for the 200 ms duration to run out.
        assertTrue(fired.await(2, TimeUnit.SECONDS));
        assertTrue(w.triggered());
        w.removeEventListener();
        w.delete();
    }

    @Test
    public void refreshedWatchdogDoesNotFire() throws Exception {
        Watchdog w = new Watchdog();
        AtomicInteger calls = new AtomicInteger();
        w.setEventListener(calls::incrementAndGet);
        w.activate(200);
        // A refresh every 50 ms, well inside the 200 ms duration, keeps it from triggering over
        // the 400 ms loop.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(50);
            w.refresh();
        }
        assertFalse(w.triggered());
        w.deactivate();
        // Waiting past the duration after deactivate shows that a deactivated watchdog does not
        // trigger.
        Thread.sleep(250);
        assertFalse(w.triggered());
        assertEquals(0, calls.get());
        w.removeEventListener();
        w.delete();
    }

    @Test
    public void aStopReachesOnlyTheListenerThreadItIsAskedOf() throws Exception {
        Watchdog w = new Watchdog();
        AtomicInteger calls = new AtomicInteger();
        // Sets a listener and removes it at once, then sets another; the second must see no calls
        // during the one-second wait, since the watchdog is never activated.
        w.setEventListener(() -> { });
        w.removeEventListener();
        w.setEventListener(calls::incrementAndGet);
        Thread.sleep(1000);
        assertEquals(0, calls.get());
        w.removeEventListener();
        w.delete();
    }

    @Test(timeout = 5000)
    public void messageActionPostsAWatchdogMessageWithTheText() {
        MessagePump pump = new MessagePump();
        assertTrue(pump.open());
        Watchdog w = new Watchdog("stalled");
        w.setAction(Watchdog.WDT_MESSAGE);
        // With the message action, expiry posts an SM_WATCHDOG message whose payload is the
        // watchdog's text; getMessage blocks until it arrives, bounded by the test timeout.
        w.activate(50);
        assertEquals("stalled", pump.getMessage(MessagePump.SM_WATCHDOG).toString());
        assertTrue(w.triggered());
        w.delete();
        pump.close();
    }

    @Test
    public void settingsTextAndListenerActions() {
        Watchdog w = new Watchdog();
        // With no text set, toString gives the default Object form; once text is set, toString
        // returns the text.
        assertTrue(w.toString().startsWith("com.dallelor.system.Watchdog@"));
        w.setText("pump");
        assertEquals("pump", w.getText());
        assertEquals("pump", w.toString());
        w.activate(5000);
        assertEquals(5000, w.getDuration());
        w.deactivate();
        w.setEventListener(() -> { });
        // setEventListener switches the action to event, and removing the listener puts back the
        // application action, unless the action was changed in between: the message action set
        // below survives the removal.
        assertEquals(Watchdog.WDT_EVENT, w.getAction());
        w.removeEventListener();
        assertEquals(Watchdog.WDT_APPLICATION, w.getAction());
        w.setEventListener(() -> { });
        w.setAction(Watchdog.WDT_MESSAGE);
        w.removeEventListener();
        assertEquals(Watchdog.WDT_MESSAGE, w.getAction());
        w.delete();
    }
}
