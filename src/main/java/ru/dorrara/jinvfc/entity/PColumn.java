/*
 * Holds one result column of a query together with the settings the generators read: Java type,
 * key and not-null flags, length, regexp, range, LOV flag and the column's place on a form. The
 * name and SQL type are fixed at construction, as are checkOn and scale. The other settings change
 * through setters, which the columns table in the main pane calls.
 */
package ru.dorrara.jinvfc.entity;

/** 
Колонка запроса и её настройки для генерации POJO и форм
*/
public class PColumn {
    private final String columnName;
    private final String sqlType;
    private String javaType;
    private final boolean checkOn;
    private boolean primaryKey;
    /**
     * Kept as text and not parsed here, so any string can be stored.
     */
    private String length;
    /**
     * EditControllerWork treats an empty string like null: no pattern check is generated.
     */
    private String regexp;
    /**
     * EditControllerWork splits this at '-' and writes both trimmed parts as long literals, so "1
     * - 10" becomes the bounds 1 and 10.
     */
    private String checkColumn;
    private boolean isNotNull;
    /**
     * NONE keeps the column off the edit form and the view; TABLE and GRIDPANE choose where
     * ViewWork puts it.
     */
    private ColumnPlace place;
    /**
     * When set, the generated edit controller also declares an F9_ LOV button for this column.
     */
    private boolean isLov;
    private final int scale;

    /**
     * Every argument is stored as given, with no checks or defaults.
     */
    public PColumn(String columnName, String sqlType, String javaType, boolean checkOn, boolean primaryKey, String length, String regexp, String checkColumn, boolean isNotNull, ColumnPlace place, boolean isLov, int scale) {
        this.columnName = columnName;
        this.sqlType = sqlType;
        this.javaType = javaType;
        this.checkOn = checkOn;
        this.primaryKey = primaryKey;
        this.length = length;
        this.regexp = regexp;
        this.checkColumn = checkColumn;
        this.isNotNull = isNotNull;
        this.place = place;
        this.isLov = isLov;
        this.scale = scale;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getSqlType() {
        return sqlType;
    }

    public String getJavaType() {
        return javaType;
    }

    public void setJavaType(String javaType) {
        this.javaType = javaType;
    }

    public boolean getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getRegexp() {
        return regexp;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    /** Диапазон значений в виде "a - b" */
    public String getCheckColumn() {
        return checkColumn;
    }

    public void setCheckColumn(String checkColumn) {
        this.checkColumn = checkColumn;
    }

    public boolean getIsNotNull() {
        return isNotNull;
    }

    public void setIsNotNull(boolean isNotNull) {
        this.isNotNull = isNotNull;
    }

    public ColumnPlace getPlace() {
        return place;
    }

    public void setPlace(ColumnPlace place) {
        this.place = place;
    }

    public boolean getIsLov() {
        return isLov;
    }

    public void setIsLov(boolean isLov) {
        this.isLov = isLov;
    }

    /**
     * Класс поля формы для Java типа колонки. Все типы, что предлагает таблица колонок
     * (строки, числа, даты, LOB), вводятся как текст, поэтому поле одно: JInvTextField.
     */
    public String getJInvFieldClassName() {
        return "JInvTextField";
    }
}// class PColumn
