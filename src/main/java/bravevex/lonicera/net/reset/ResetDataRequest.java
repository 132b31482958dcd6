/*
 * Request to reset/data; it parses no data from the reply.
 */
package bravevex.lonicera.net.reset;

import bravevex.lonicera.net.Request;

/**
 * 清空账本在服务器上的数据
 */
public class ResetDataRequest extends Request<Void> {

    public ResetDataRequest() {
        super("reset/data");
    }
}
