// Stand-in for the maker's framework (ru.dorrara.fx): a small working replacement, not the original.
package ru.dorrara.fx.form.controls;

import javafx.scene.control.Button;

public class JInvButton extends Button {
}// class JInvButton
