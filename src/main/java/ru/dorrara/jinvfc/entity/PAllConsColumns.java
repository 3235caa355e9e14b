/*
 * Maps the result of a native query that lists a table's primary key columns, joining each key
 * column to its constraint of type 'P'; the single parameter is the table name.
 */
package ru.dorrara.jinvfc.entity;

import javax.persistence.Entity;
import javax.persistence.NamedNativeQuery;

/** 
Колонки первичного ключа таблицы (параметр - имя таблицы)
*/
@Entity
@NamedNativeQuery(name = "ru.dorrara.jinvfc.entity.PAllConsColumns", query = "SELECT c.COLUMN_NAME, c.POSITION FROM ALL_CONS_COLUMNS c"
        + " JOIN ALL_CONSTRAINTS k ON k.OWNER = c.OWNER AND k.CONSTRAINT_NAME = c.CONSTRAINT_NAME"
        + " WHERE k.CONSTRAINT_TYPE = 'P' AND c.TABLE_NAME = ?")
public class PAllConsColumns {
    private String COLUMN_NAME;

    public String getCOLUMN_NAME() {
        return COLUMN_NAME;
    }

    public void setCOLUMN_NAME(String val) {
        COLUMN_NAME = val;
    }
}// class PAllConsColumns
