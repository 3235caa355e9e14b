// Stand-in for the maker's framework (ru.dorrara.fx): a small working replacement, not the original.
package ru.dorrara.fx.form.controls;

import javafx.scene.control.TextField;

/**
 * A text field bound by name to a property of the form's entity.
 */
public class JInvTextField extends TextField {

    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}// class JInvTextField
