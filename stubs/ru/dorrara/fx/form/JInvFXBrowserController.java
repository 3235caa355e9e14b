// Stand-in for the maker's framework (ru.dorrara.fx): a small working replacement, not the original.
package ru.dorrara.fx.form;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;

import ru.dorrara.dataset.DataSet;
import ru.dorrara.dataset.DataSetException;
import ru.dorrara.fx.app.TaskContext;

/**
 * Controller of a window loaded from FXML: it gets the task and view contexts, the bundle, the
 * params and its stage before its init().
 */
public class JInvFXBrowserController {

    protected ResourceBundle bundle;
    protected Map params;
    Map<String, Object> namespace;
    private TaskContext taskContext;
    private Object viewContext;
    private Stage stage;

    /**
     * Loads the FXML from the class path with the bundle, hands its controller the contexts, the
     * bundle, the params and a new stage, calls init() and shows the stage, waiting while it is
     * open when modal. The stand-in has no use for the last argument.
     *
     * @return the window's controller
     */
    public static JInvFXBrowserController show(TaskContext taskContext, Object viewContext, String fxml, boolean modal, ResourceBundle bundle, Map params, Object last) throws Exception {
        FXMLLoader loader = new FXMLLoader(JInvFXBrowserController.class.getClassLoader().getResource(fxml), bundle);
        Parent root = loader.load();
        JInvFXBrowserController controller = loader.getController();
        controller.taskContext = taskContext;
        controller.viewContext = viewContext;
        controller.bundle = bundle;
        controller.params = params;
        controller.namespace = loader.getNamespace();
        controller.stage = new Stage();
        controller.stage.setScene(new Scene(root));
        if (modal)
            controller.stage.initModality(Modality.APPLICATION_MODAL);
        controller.init();
        if (modal)
            controller.stage.showAndWait();
        else
            controller.stage.show();
        return controller;
    }

    /**
     * Called once the controller has its contexts, bundle, params and stage.
     */
    protected void init() throws Exception {
    }

    public void setTitle(String title) {
        stage.setTitle(title);
    }

    public Stage getStage() {
        return stage;
    }

    public TaskContext getTaskContext() {
        return taskContext;
    }

    public Object getViewContext() {
        return viewContext;
    }

    /**
     * Reads the rows of an entity class on the task context's connection: the entity's own
     * NamedNativeQuery, or else all of its Table, ordered by orderBy when it is given, with the
     * paramValues bound in order. Each row is a new entity filled through its setters named set
     * plus the column name. The stand-in has no use for unusedText1, unusedText2 and unusedNumber.
     */
    public <T> DataSet<T> populateDataSet(Class<T> entityClass, String unusedText1, String unusedText2, String orderBy, List<?> paramValues, int unusedNumber) throws DataSetException {
        try {
            NamedNativeQuery nnq = entityClass.getAnnotation(NamedNativeQuery.class);
            String sql = nnq != null ? nnq.query() : "SELECT * FROM " + entityClass.getAnnotation(Table.class).name();
            if (orderBy != null && !orderBy.isEmpty())
                sql += " ORDER BY " + orderBy;
            List<T> rows = new ArrayList<>();
            try (PreparedStatement ps = taskContext.getConnection().prepareStatement(sql)) {
                for (int i = 0; paramValues != null && i < paramValues.size(); i++)
                    ps.setObject(i + 1, paramValues.get(i));
                try (ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        T row = entityClass.getDeclaredConstructor().newInstance();
                        for (int i = 1; i <= md.getColumnCount(); i++)
                            for (Method m : entityClass.getMethods())
                                if (m.getName().equals("set" + md.getColumnLabel(i)) && m.getParameterCount() == 1)
                                    m.invoke(row, rs.getObject(i, m.getParameterTypes()[0]));
                        rows.add(row);
                    }
                }
            }
            return new DataSet<>(rows);
        } catch (Exception ex) {
            throw new DataSetException(ex);
        }
    }
}// class JInvFXBrowserController
