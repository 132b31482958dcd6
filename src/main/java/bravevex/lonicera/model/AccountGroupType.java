package bravevex.lonicera.model;

import bravevex.lonicera.globe.R;

/**
 * 账户组的类型：净资产、资产、负债、某类账户或某个账户
 */
public enum AccountGroupType {
    NET_ASSETS(R.string.account_group_net_assets),
    ASSETS(R.string.account_group_assets),
    DEBT(R.string.account_group_debt),
    SOME_TYPE(0),
    SOME_ACCOUNT(0);
    /**
     * 0 where the account type or account names the group.
     */
    public final int nameResId;

    AccountGroupType(int nameResId) {
        this.nameResId = nameResId;
    }
}
