package bravevex.lonicera.db.model;

/**
 * 数据操作
 */
public class Operation {

    /**
     * How a change was made.
     */
    public enum Mode {
        /**
         * By the user on this device.
         */
        NORMAL
    }
}
