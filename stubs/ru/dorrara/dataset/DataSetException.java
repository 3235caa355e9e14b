// Stand-in for the maker's framework (ru.dorrara.dataset): a small working replacement, not the original.
package ru.dorrara.dataset;

/**
 * A data set could not be read.
 */
public class DataSetException extends Exception {

    public DataSetException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}// class DataSetException
