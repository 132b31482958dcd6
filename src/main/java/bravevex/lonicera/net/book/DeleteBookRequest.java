/*
 * Request to book/delete; it parses no data from the reply.
 */
package bravevex.lonicera.net.book;

import bravevex.lonicera.net.Request;

/**
 * 删除账本及其成员
 */
public class DeleteBookRequest extends Request<Void> {

    public DeleteBookRequest() {
        super("book/delete");
    }
}
