package bravevex.lonicera.data.sync;

/**
 * 同步的动作
 */
public class SyncAction {

    /**
     * Where a book's sync stands for a user.
     */
    public enum Stage {
        /**
         * The book's data was (re)initialized on this device.
         */
        INIT
    }
}
