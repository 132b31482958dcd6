/*
 * Defines the roles a book member can hold, each with a string resource for its label, and stored
 * elsewhere by constant name.
 */
package bravevex.lonicera.data.member;

import android.content.Context;

import bravevex.lonicera.globe.R;

/**
 * 账本成员的角色，权限从高到低
 */
public enum MemberRole {
    MANAGER(R.string.accountbook_role_manager),
    MEMBER(R.string.accountbook_role_member),
    OBSERVER(R.string.accountbook_role_observer);
    /**
     * getLabel resolves this resource through the caller's context, so the label follows that
     * context's language.
     */
    private final int labelResId;

    MemberRole(int labelResId) {
        this.labelResId = labelResId;
    }

    public String getLabel(Context context) {
        return context.getString(labelResId);
    }
}
