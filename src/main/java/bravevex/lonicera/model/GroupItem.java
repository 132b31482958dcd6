/*
 * Describes an entry in a grouping dialog, which needs only a name in the given context's
 * language.
 */
package bravevex.lonicera.model;

import android.content.Context;

/**
 * 分组选择对话框中的一项
 */
public interface GroupItem {

    String getName(Context context);
}
