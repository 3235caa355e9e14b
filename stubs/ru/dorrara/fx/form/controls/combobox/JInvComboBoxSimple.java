// Stand-in for the maker's framework (ru.dorrara.fx): a small working replacement, not the original.
package ru.dorrara.fx.form.controls.combobox;

import javafx.scene.control.ComboBox;

/**
 * A combo box of plain values.
 */
public class JInvComboBoxSimple extends ComboBox<String> {
}// class JInvComboBoxSimple
