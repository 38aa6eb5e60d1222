/*
 * Callbacks a fragment host supplies for feeds, settings and the Instagram auth object, plus the
 * inherited login dialog.
 */
package tiles.app.fragment;

import tiles.app.instagram.InstagramAuthApp;
import tiles.app.model.Feed;

public interface AppAction extends LoginAction {
    void getFeedDialog(Feed feed);
    InstagramAuthApp getInstagramApp();
    void likeFeed(Feed feed);
    void startSettings();
}
