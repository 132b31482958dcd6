/*
 * Request to member/updateRole naming a member by user id and the new role.
 */
package bravevex.lonicera.net.member;

import bravevex.lonicera.data.member.MemberRole;
import bravevex.lonicera.net.Request;

/**
 * 修改成员的角色
 */
public class UpdateMemberRoleRequest extends Request<Void> {

    public UpdateMemberRoleRequest() {
        super("member/updateRole");
    }

    public void setMemberUserId(String userId) {
        put("memberUserId", userId);
    }

    public void setRole(MemberRole role) {
        // The role is sent as its enum constant name.
        put("role", role.name());
    }
}
