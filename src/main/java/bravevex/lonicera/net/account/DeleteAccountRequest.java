/*
 * Account request to account/delete; any reply data is read as a user.
 */
package bravevex.lonicera.net.account;

/**
 * 注销账户
 */
public class DeleteAccountRequest extends AccountRequest {

    public DeleteAccountRequest() {
        super("account/delete");
    }
}
