/*
 * Choices for the annotation on a generated POJO; toString gives Table, NamedNativeQuery, or an
 * empty string for NONE.
 */
package ru.dorrara.jinvfc.entity;

/** 
Вариант создания аннотации класса POJO
*/
public enum PojoAnnotationMode {
    TABLE,
    NAMEDNATIVEQUERY,
    NONE;
    
    @Override
    public String toString() {
        if (this==TABLE)
            return "Table";
        else if (this==NAMEDNATIVEQUERY)
            return "NamedNativeQuery";
        else if (this==NONE)
            return "";
        return null;
    }
}// enum PojoAnnotationMode
