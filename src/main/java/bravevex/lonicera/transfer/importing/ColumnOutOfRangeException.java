package bravevex.lonicera.transfer.importing;

/**
 * 某一行没有设置的列
 */
public class ColumnOutOfRangeException extends Exception {
    private final int row;
    private final int column;
    private final int columnCount;

    /**
     * @param row         the row's index in the file, from 0
     * @param column      the configured column, from 1
     * @param columnCount the number of columns the row has
     */
    public ColumnOutOfRangeException(int row, int column, int columnCount) {
        super("row " + row + " has " + columnCount + " columns, not column " + column);
        this.row = row;
        this.column = column;
        this.columnCount = columnCount;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getColumnCount() {
        return columnCount;
    }
}
