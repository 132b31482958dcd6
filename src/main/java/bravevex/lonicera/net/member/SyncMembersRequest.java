/*
 * Request to member/sync whose reply data holds a "members" array, parsed into Member objects in
 * array order.
 */
package bravevex.lonicera.net.member;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.data.member.Member;
import bravevex.lonicera.net.Request;

/**
 * 取得账本的成员
 */
public class SyncMembersRequest extends Request<List<Member>> {

    public SyncMembersRequest() {
        super("member/sync");
    }

    @Override
    protected List<Member> parse(JSONObject data) throws JSONException {
        // A missing "members" key or a non-object element throws JSONException, which the base
        // request turns into an unknown-error failure.
        JSONArray array = data.getJSONArray("members");
        List<Member> members = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            members.add(Member.fromJson(array.getJSONObject(i)));
        }
        return members;
    }
}
