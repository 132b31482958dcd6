/*
 * Account request posted to the path that unlinks a QQ sign-in.
 */
package bravevex.lonicera.net.account;

/**
 * 解绑QQ
 */
public class UnbindQqRequest extends AccountRequest {

    public UnbindQqRequest() {
        super("account/unbind/qq");
    }
}
