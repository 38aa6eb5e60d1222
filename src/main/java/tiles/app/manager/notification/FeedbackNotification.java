/*
 * Holds just one constant: the tag string for feedback notifications.
 */
package tiles.app.manager.notification;

public class FeedbackNotification {
    public static final String Tag = "feedback_notification";
}
