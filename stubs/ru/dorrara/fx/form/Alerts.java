// Stand-in for the maker's framework (ru.dorrara.fx): a small working replacement, not the original.
package ru.dorrara.fx.form;

import javafx.scene.control.Alert;
import javafx.stage.Window;

/**
 * Message dialogs that wait for the user. The owner is a window, or anything else (the
 * application) for none.
 */
public class Alerts {

    public static void info(Object owner, String title, String text) {
        show(Alert.AlertType.INFORMATION, owner, title, text);
    }

    public static void info(Object owner, String text) {
        show(Alert.AlertType.INFORMATION, owner, null, text);
    }

    public static void error(Object owner, String text) {
        show(Alert.AlertType.ERROR, owner, null, text);
    }

    private static void show(Alert.AlertType type, Object owner, String title, String text) {
        Alert alert = new Alert(type, text);
        alert.setHeaderText(title);
        if (title != null)
            alert.setTitle(title);
        if (owner instanceof Window && ((Window) owner).isShowing())
            alert.initOwner((Window) owner);
        alert.showAndWait();
    }
}// class Alerts
