package bravevex.lonicera.auth;

/**
 * 第三方授权成功的回调
 */
public interface AuthorizeListener {

    /**
     * @param id          the account's id at the provider
     * @param nickname    the account's name at the provider
     * @param accessToken the provider's token for this sign-in
     */
    void onAuthorized(String id, String nickname, String accessToken);
}
