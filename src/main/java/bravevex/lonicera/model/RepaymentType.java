/*
 * Lists the entries of the More page, each with a name resource that getName reads in the caller's
 * context, and so in that context's language.
 */
package bravevex.lonicera.model;

import android.content.Context;

import bravevex.lonicera.globe.R;

/**
 * “更多”页的入口：借入、借出、报销、往来、周期与分期
 */
public enum RepaymentType {
    BORROWING(R.string.repayment_borrowing),
    LENDING(R.string.repayment_lending),
    REIMBURSEMENT(R.string.repayment_reimbursement),
    CONTACT(R.string.repayment_contact),
    CYCLE(R.string.repayment_cycle),
    INSTALLMENT(R.string.repayment_installment);
    private final int nameResId;

    RepaymentType(int nameResId) {
        this.nameResId = nameResId;
    }

    public String getName(Context context) {
        return context.getString(nameResId);
    }
}
