/*
 * Extends GroupItem with a checked flag that a list can read and set.
 */
package bravevex.lonicera.model;

/**
 * 勾选列表中可勾选的一项
 */
public interface CheckableItem extends GroupItem {

    boolean isChecked();

    void setChecked(boolean checked);
}
