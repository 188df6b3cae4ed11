/*
 * Delivers named notifications through one shared instance. Listeners register under a name, each
 * name keeps its own list, and postNotification calls the listeners in that list. A name that
 * nobody registered is ignored, and an emptied list stays in the map.
 */
package bbs.actoys.android.notification;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide message bus: a posted notification reaches the listeners of its name at once, on the
 * poster's thread, in the order they were added.
 */
public class NotificationCenter {

	public interface NotificationListener {
		void notificationReceived(Notification notification);
	}

	private static final NotificationCenter instance = new NotificationCenter();

	/**
	 * Each list is copy-on-write, so a listener may add or remove itself while a post is running;
	 * the loop iterates a snapshot and is not disturbed.
	 */
	private final HashMap<String, CopyOnWriteArrayList<NotificationListener>> listeners = new HashMap<String, CopyOnWriteArrayList<NotificationListener>>();

	public static NotificationCenter getInstance() {
		return instance;
	}

	public void addNotificationListener(String name, NotificationListener listener) {
		CopyOnWriteArrayList<NotificationListener> list = listeners.get(name);
		if (list == null) {
			list = new CopyOnWriteArrayList<NotificationListener>();
			listeners.put(name, list);
		}
		// There is no duplicate check: a listener added twice receives each notification twice,
		// and one remove call takes away only one of the two.
		list.add(listener);
	}

	public void removeNotificationListener(String name, NotificationListener listener) {
		CopyOnWriteArrayList<NotificationListener> list = listeners.get(name);
		if (list != null) {
			list.remove(listener);
		}
	}

	public void postNotification(Notification notification) {
		CopyOnWriteArrayList<NotificationListener> list = listeners.get(notification.getName());
		if (list != null) {
			for (NotificationListener listener : list) {
				listener.notificationReceived(notification);
			}
		}
	}
}
