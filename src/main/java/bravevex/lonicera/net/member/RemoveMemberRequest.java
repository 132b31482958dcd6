/*
 * Request to member/remove naming, by user id, the member to take out.
 */
package bravevex.lonicera.net.member;

import bravevex.lonicera.net.Request;

/**
 * 把成员移出账本
 */
public class RemoveMemberRequest extends Request<Void> {

    public RemoveMemberRequest() {
        super("member/remove");
    }

    public void setMemberUserId(String userId) {
        put("memberUserId", userId);
    }
}
