/*
 * Single callback through which a host opens the Instagram login dialog.
 */
package tiles.app.fragment;

public interface LoginAction {
    public void instagramLoginDialog();
}
