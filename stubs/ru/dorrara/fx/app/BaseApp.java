// Stand-in for the maker's framework (ru.dorrara.fx): a small working replacement, not the original.
package ru.dorrara.fx.app;

import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.stage.Stage;

import ru.dorrara.fx.app.property.LOCAL_AppProperties;
import ru.dorrara.fx.app.property.PropertiesTypeEnum;

/**
 * Base of the application: remembers the running instance, holds its task context and its local
 * settings, and shows the main window on start.
 */
public abstract class BaseApp extends Application {

    private static BaseApp app;
    private TaskContext taskContext;
    private LOCAL_AppProperties localProperties;

    public BaseApp() {
        app = this;
    }

    public static BaseApp APP() {
        return app;
    }

    public abstract String getAppID();

    public abstract void showMainWindow();

    public abstract ResourceBundle getCommonResourceBundle();

    public TaskContext getCommonTaskContext() {
        if (taskContext == null)
            taskContext = new TaskContext();
        return taskContext;
    }

    /**
     * The settings of the given kind; LOCAL_USER is the one kind there is.
     */
    public LOCAL_AppProperties getProperties(PropertiesTypeEnum type) {
        if (localProperties == null)
            localProperties = new LOCAL_AppProperties(this);
        return localProperties;
    }

    @Override
    public void start(Stage primaryStage) {
        showMainWindow();
    }
}// class BaseApp
