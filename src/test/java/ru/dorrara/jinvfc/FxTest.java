package ru.dorrara.jinvfc;

import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.jinvfc.facade.Main;

/**
 * Runs the program's windows on the headless JavaFX toolkit and answers its dialogs.
 */
public abstract class FxTest {

    protected static Main app;
    protected static final ResourceBundle BNDL = ResourceBundle.getBundle("bndl");

    public interface FxAction {
        void run() throws Exception;
    }

    @BeforeAll
    static void startFx() throws Exception {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
        }
        Platform.setImplicitExit(false);
        if (app == null)
            app = fx(Main::new);
    }

    @AfterEach
    void closeWindows() throws Exception {
        fx(() -> List.copyOf(Window.getWindows()).forEach(Window::hide));
    }

    /** Runs on the FX thread and waits for the result. */
    protected static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    protected static void fx(FxAction action) throws Exception {
        fx(() -> { action.run(); return null; });
    }

    /** Starts an action that may wait for the user (a dialog or a modal window). */
    protected static void later(FxAction action) {
        Platform.runLater(() -> {
            try {
                action.run();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    /** Opens the main window as Main does, without waiting for it to close. */
    protected static JInvFXBrowserController openMain() throws Exception {
        return fx(() -> JInvFXBrowserController.show(app.getCommonTaskContext(), null, "fxml/JInvMainPane.fxml", false, app.getCommonResourceBundle(), null, null));
    }

    protected static Stage waitStage(Predicate<Stage> test) throws Exception {
        for (int i = 0; i < 200; i++) {
            Stage found = fx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing()).map(w -> (Stage) w)
                    .filter(test).findFirst().orElse(null));
            if (found != null)
                return found;
            Thread.sleep(50);
        }
        throw new AssertionError("no such window");
    }

    /** The shown dialog whose header or content text holds the given text. */
    protected static DialogPane dialog(String text) throws Exception {
        Stage s = waitStage(w -> w.getScene().getRoot() instanceof DialogPane
                && (((DialogPane) w.getScene().getRoot()).getHeaderText() + " " + ((DialogPane) w.getScene().getRoot()).getContentText()).contains(text));
        return (DialogPane) s.getScene().getRoot();
    }

    protected static void answer(String text, ButtonType button) throws Exception {
        DialogPane d = dialog(text);
        fx(() -> ((Button) d.lookupButton(button)).fire());
    }

    /** Fires the button with this fx:id and does not wait. */
    protected static void fire(Stage s, String id) {
        later(() -> ((Button) node(s, id)).fire());
    }

    /** The shown window whose scene holds a node with this fx:id. */
    protected static Stage windowWith(String id) throws Exception {
        return waitStage(w -> w.getScene().lookup("#" + id) != null);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T node(Stage s, String id) {
        return (T) s.getScene().lookup("#" + id);
    }

    /** Fires the button with the text of this bundle key and does not wait. */
    protected static void press(Stage s, ResourceBundle bundle, String key) {
        later(() -> s.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> bundle.getString(key).equals(b.getText())).findFirst().orElseThrow().fire());
    }
}// class FxTest
