package bravevex.lonicera.model;

/**
 * 账户在列表中是否显示
 */
public enum Visibility {
    VISIBLE(0),
    HIDDEN(1);
    public final int code;

    Visibility(int code) {
        this.code = code;
    }
}
