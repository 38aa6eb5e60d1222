/*
 * Holds just one constant: the tag string for shared notifications.
 */
package tiles.app.manager.notification;

public class SharedNotification {
    public static final String Tag = "shared_notification";
}
