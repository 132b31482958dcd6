package bravevex.lonicera.event;

/**
 * 数据变化的监听
 */
public interface LifecycleListener {

    /**
     * A batch of changes has begun; refreshes wait until it finishes.
     */
    void onChangeStarted();

    void onDataChanged();

    void onChangeFinished();
}
