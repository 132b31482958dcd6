/*
 * Settings for reading transactions out of a CSV file, which Importer consults for each row: the
 * column of each field, how a row's type is decided, and an optional fixed account. toJson and
 * fromJson turn a config into a JSONObject and back, so a saved template keeps the same fields.
 */
package bravevex.lonicera.transfer.importing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导入设置：各项在第几列（从 1 起，0 为忽略，负数为未选）与类型的识别方式；保存后即为导入模板
 */
public class ImportConfig {
    /**
     * 0 or less until saved as a template.
     */
    public long id;
    public String name;
    public boolean lastUsed;
    public ImportColumn typePolicy = ImportColumn.COLUMN_LABEL;
    /**
     * Under COLUMN_LABEL a row's trimmed type cell must equal one of these exactly, case included,
     * or the row is dropped.
     */
    public String expenseLabel;
    public String incomeLabel;
    /**
     * The defaults read the app's own CSV export: time, type, category, account, amount,
     * merchant, note.
     */
    public int dateColumn = 1;
    public int typeColumn = 2;
    public int categoryColumn = 3;
    public int accountColumn = 4;
    public int amountColumn = 5;
    public int merchantColumn = 6;
    public int noteColumn = 7;
    public int parentCategoryColumn = 0;
    public int projectColumn = 0;
    /**
     * When set, every row goes to this account and the account column is not read.
     */
    public String accountName;

    /**
     * Null strings drop out, since JSONObject.put removes a key given null; fromJson then reads
     * them back as null.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject().put("id", id).put("name", name).put("lastUsed", lastUsed)
                    .put("typePolicy", typePolicy.value).put("expenseLabel", expenseLabel).put("incomeLabel", incomeLabel)
                    .put("date", dateColumn).put("type", typeColumn).put("category", categoryColumn)
                    .put("account", accountColumn).put("amount", amountColumn).put("merchant", merchantColumn)
                    .put("note", noteColumn).put("parentCategory", parentCategoryColumn).put("project", projectColumn)
                    .put("accountName", accountName);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and these calls pass neither.
            throw new IllegalStateException(e);
        }
    }

    public static ImportConfig fromJson(JSONObject json) {
        ImportConfig config = new ImportConfig();
        config.id = json.optLong("id");
        config.name = json.optString("name", null);
        config.lastUsed = json.optBoolean("lastUsed");
        // A missing policy falls back to COLUMN_LABEL; an unknown number makes fromValue throw.
        config.typePolicy = ImportColumn.fromValue(json.optInt("typePolicy", ImportColumn.COLUMN_LABEL.value));
        config.expenseLabel = json.optString("expenseLabel", null);
        config.incomeLabel = json.optString("incomeLabel", null);
        // A missing column key reads as 0 (ignored), not as the field default: JSON without "note"
        // gives noteColumn 0.
        config.dateColumn = json.optInt("date");
        config.typeColumn = json.optInt("type");
        config.categoryColumn = json.optInt("category");
        config.accountColumn = json.optInt("account");
        config.amountColumn = json.optInt("amount");
        config.merchantColumn = json.optInt("merchant");
        config.noteColumn = json.optInt("note");
        config.parentCategoryColumn = json.optInt("parentCategory");
        config.projectColumn = json.optInt("project");
        config.accountName = json.optString("accountName", null);
        return config;
    }
}
