package bravevex.lonicera.model;

/**
 * 会员信息：是否为会员与到期时间
 */
public class MemberInfo {
    public boolean vip;
    /**
     * Milliseconds since the epoch.
     */
    public long expireTime;
}
