/*
 * Account request posted to the path that links a Google sign-in.
 */
package bravevex.lonicera.net.account;

/**
 * 绑定Google
 */
public class BindGoogleRequest extends AccountRequest {

    public BindGoogleRequest() {
        super("account/bind/google");
    }
}
