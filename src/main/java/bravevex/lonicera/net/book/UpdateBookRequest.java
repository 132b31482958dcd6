/*
 * Request to book/update carrying a book's id and a JSON object with its name, description, week,
 * month and year starts and modify time.
 */
package bravevex.lonicera.net.book;

import org.json.JSONException;
import org.json.JSONObject;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.data.book.Book;
import bravevex.lonicera.net.Request;

/**
 * 修改账本的名称、说明与起始日
 */
public class UpdateBookRequest extends Request<Void> {

    public UpdateBookRequest() {
        super("book/update");
    }

    public void setBook(Book book) {
        setBookId(book.id);
        try {
            put("book", new JSONObject().put("name", book.name).put("description", book.description)
                    .put("weekStart", book.getWeekStart(LoniceraApplication.getInstance())).put("monthStart", book.getMonthStartDay())
                    .put("yearStart", book.getYearStart()).put("modifyTime", book.modifyTime));
        } catch (JSONException e) {
            // Any JSONException from building the book object is rethrown unchecked as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
