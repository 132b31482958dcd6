/*
 * Whether an account is shown in lists or kept hidden.
 */
package bravevex.lonicera.model;

/**
 * 账户在列表中是否显示
 */
public enum Visibility {
    VISIBLE,
    HIDDEN
}
