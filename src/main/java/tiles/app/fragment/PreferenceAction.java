/*
 * Callbacks a host gives preference screens for the follow list, clearing feeds, connection state
 * and disabling tiles.
 */
package tiles.app.fragment;

public interface PreferenceAction {
    public boolean updateFollowList();
    public void clearFeed();
    public boolean isInstagramUserConnected();
    public void onTilesDisable();
}
