/*
 * Receives each Feed handed over while loading; MainActivity's TilesLoader implements it.
 */
package tiles.app;

import tiles.app.model.Feed;

public interface I_Callback_Loading {
    void doLoad(Feed feed);
}
