package ru.dorrara.jinvfc.entity;

/** 
Вариант место расположение поля таблицы в форме
*/
public enum ColumnPlace {
    POJO,
    TABLE,
    GRIDPANE,
    NONE;
    
    @Override
    public String toString() {
        // These are the texts shown to the user, and NONE is shown as an empty string.
        if (this==POJO)
            return "Pojo";
        else if (this==TABLE)
            return "Pojo+JInvTable";
        else if (this==GRIDPANE)
            return "Pojo+GridPane";
        else if (this==NONE)
            return "";
        return null;
    }
}// enum ColumnPlace
