package bbs.actoys.android.notification;

/**
 * A named message for NotificationCenter, with an optional payload.
 */
public class Notification {

	private String name;

	private Object object;

	public Notification(String name) {
		this.name = name;
	}

	/**
	 * object may be null; the one-argument constructor leaves it null.
	 */
	public Notification(String name, Object object) {
		this.name = name;
		this.object = object;
	}

	public String getName() {
		return name;
	}

	public Object getObject() {
		return object;
	}
}
