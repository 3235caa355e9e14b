// Stand-in for the maker's framework (ru.dorrara.fx): a small working replacement, not the original.
package ru.dorrara.fx.app.es;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.stage.Window;

/**
 * Reports an error: prints its stack trace and shows its message in a dialog that does not wait
 * for the user.
 */
public class JInvErrorService {

    public static void handleException(Window owner, Throwable ex) {
        ex.printStackTrace();
        String text = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        try {
            Platform.runLater(() -> {
                Alert alert = new Alert(Alert.AlertType.ERROR, text);
                if (owner != null && owner.isShowing())
                    alert.initOwner(owner);
                alert.show();
            });
        } catch (IllegalStateException noToolkit) {
            // No JavaFX toolkit is running: the printed stack trace is the report.
        }
    }
}// class JInvErrorService
