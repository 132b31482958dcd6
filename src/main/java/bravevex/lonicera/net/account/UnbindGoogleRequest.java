/*
 * Account request posted to the path that unlinks a Google sign-in.
 */
package bravevex.lonicera.net.account;

/**
 * 解绑Google
 */
public class UnbindGoogleRequest extends AccountRequest {

    public UnbindGoogleRequest() {
        super("account/unbind/google");
    }
}
