/*
 * Callbacks for the lock, unlock, camera-start and options actions.
 */
package tiles.app.component.lock.out;

public interface I_LockAction {

    public void onUnlock();

    public void onLock();

    public void onUnlockDivace();

    public void cameraStart();

    public void openOptions();

}
