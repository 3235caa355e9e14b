/*
 * Entry point of the JavaFX application built on BaseApp. A static block loads a bundled TrueType
 * font at size 10 when the class is initialised, before main runs. showMainWindow opens the main
 * browser form from its FXML with the shared task context and the bndl bundle. When that FXML is
 * loaded through the file protocol, it first shows an informational alert, and any failure while
 * opening the form goes to the error service.
 */
package ru.dorrara.jinvfc.facade;

import java.util.ResourceBundle;

import javafx.scene.text.Font;

import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXBrowserController;

/**
 * Главный класс приложения.
 *
 */
public class Main extends BaseApp {
    static {
        Font.loadFont(Main.class.getResource("/font/fontawesome-webfont.ttf").toExternalForm(), 10);
    }

    /**
     * Сообщаем мнемонику системы
     *
     * @return Мнемоника
     */
    public String getAppID() {
        return "XXI.JInvFC";
    }

    /**
     * Показ главного окна приложения
     */
    public void showMainWindow() {
        final String fxml = "fxml/JInvMainPane.fxml";

        if("file".equals(Main.class.getClassLoader().getResource(fxml).getProtocol())) {
            Alerts.info(this, getCommonResourceBundle().getString("FILEWARN_TITLE"), getCommonResourceBundle().getString("FILEWARN"));
        }

        try {
            JInvFXBrowserController.show(getCommonTaskContext(), null, fxml, true, getCommonResourceBundle(), null, null);
        } catch (Throwable ex) {
            JInvErrorService.handleException(null, ex);
        }
    }

    public ResourceBundle getCommonResourceBundle() {
        return ResourceBundle.getBundle("bndl");
    }

    public static void main(String[] args) {
        try {
            launch(args);
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

}//Main
