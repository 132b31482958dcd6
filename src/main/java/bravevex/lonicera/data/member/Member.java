package bravevex.lonicera.data.member;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 账本成员
 */
public class Member {
    public long memberId;
    public String bookId;
    public String userId;
    /**
     * The name the member signs in with.
     */
    public String account;
    public String avatarUrl;
    public MemberRole role;
    /**
     * The member's last sync of the book in milliseconds, 0 for none.
     */
    public long syncTime;

    /**
     * Reads a member as the server sends it.
     */
    public static Member fromJson(JSONObject json) {
        Member member = new Member();
        member.memberId = json.optLong("memberId");
        member.bookId = json.optString("bookId");
        member.userId = json.optString("userId");
        member.account = json.isNull("account") ? null : json.optString("account");
        member.avatarUrl = json.isNull("avatarUrl") ? null : json.optString("avatarUrl");
        member.role = MemberRole.valueOf(json.optString("role"));
        return member;
    }

    /**
     * The account name, or the user id for a user without one.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(account) ? userId : account;
    }
}
