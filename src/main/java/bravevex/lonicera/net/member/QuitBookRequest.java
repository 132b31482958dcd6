/*
 * Request to member/quit; it parses no data from the reply.
 */
package bravevex.lonicera.net.member;

import bravevex.lonicera.net.Request;

/**
 * 退出账本
 */
public class QuitBookRequest extends Request<Void> {

    public QuitBookRequest() {
        super("member/quit");
    }
}
