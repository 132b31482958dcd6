/*
 * Account request posted to the path that links a QQ sign-in.
 */
package bravevex.lonicera.net.account;

/**
 * 绑定QQ
 */
public class BindQqRequest extends AccountRequest {

    public BindQqRequest() {
        super("account/bind/qq");
    }
}
