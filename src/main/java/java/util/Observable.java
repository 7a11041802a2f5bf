/*
 * Tracks a set of observers and a changed flag. notifyObservers calls update on each observer only
 * if setChanged has been called since the last notification. The observer list is created lazily
 * on the first addObserver.
 */
package java.util;

public class Observable {
	private boolean changed;
	private Vector observers;
	private static final int OPTIMUM_REFERENCE_ARRAY_SIZE = 5;
	/**
	 * Reused buffer for copying observers out of the Vector. It grows only when more observers are
	 * registered than it can hold. A notification holds it until it is done, so one that starts
	 * meanwhile, from another thread or from an update, copies into an array of its own.
	 */
	private Observer observerSnapshot[] = new Observer[OPTIMUM_REFERENCE_ARRAY_SIZE];
	
	public synchronized void addObserver(Observer o) {
		if (observers == null) {
			observers = new Vector();
		}
		// Duplicates are ignored, so an observer is updated at most once per notification.
		if (!observers.contains(o)) {
			observers.addElement(o);
		}
	}
	
	protected synchronized void clearChanged() {
		changed = false;
	}
	
	public synchronized int countObservers() {
		if (observers != null) {
			return observers.size();
		}
		return 0;
	}
	
	public synchronized void deleteObserver(Observer o) {
		if (observers != null) {
			observers.removeElement(o);
		}
	}
	
	public synchronized void deleteObservers() {
		if (observers != null) {
			observers.removeAllElements();
		}
	}
	
	public synchronized boolean hasChanged() {
		return changed;
	}
	
	public void notifyObservers() {
		notifyObservers(null);
	}
	
	public void notifyObservers(Object obj) {
		int n;
		Observer snapshot[];
		synchronized (this) {
			if (!changed) {
				return;
			}
			if (observers == null) {
				return;
			}
			n = observers.size();
			if (observerSnapshot == null || n > observerSnapshot.length) {
				observerSnapshot = new Observer[n];
			}
			// Observers are copied and the flag is cleared under the lock, then notified outside
			// it. update can therefore add or remove observers without changing who receives this
			// round.
			snapshot = observerSnapshot;
			observerSnapshot = null;
			observers.copyInto(snapshot);
			changed = false;
		}
		for (int i = 0; i < n; i++) {
			snapshot[i].update(this, obj);
		}
		synchronized (this) {
			observerSnapshot = snapshot;
		}
	}
	
	protected synchronized void setChanged() {
		changed = true;
	}
	
}
