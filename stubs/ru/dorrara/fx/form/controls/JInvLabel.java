// Stand-in for the maker's framework (ru.dorrara.fx): a small working replacement, not the original.
package ru.dorrara.fx.form.controls;

import javafx.scene.control.Label;

public class JInvLabel extends Label {
}// class JInvLabel
