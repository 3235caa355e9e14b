// Stand-in for the maker's framework (ru.dorrara.dataset): a small working replacement, not the original.
package ru.dorrara.dataset;

import java.util.List;

/**
 * The rows read for one entity class.
 */
public class DataSet<T> {

    private final List<T> rows;

    public DataSet(List<T> rows) {
        this.rows = rows;
    }

    public List<T> getRows() {
        return rows;
    }
}// class DataSet
