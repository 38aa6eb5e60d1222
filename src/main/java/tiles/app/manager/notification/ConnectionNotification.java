/*
 * Holds just one constant: the tag string for connection notifications.
 */
package tiles.app.manager.notification;

public class ConnectionNotification {
    public static final String Tag = "connection_notification";
}
