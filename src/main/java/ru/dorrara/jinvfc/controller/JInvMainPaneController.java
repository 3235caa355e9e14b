/*
 * Turns an SQL query into a list of column descriptions and writes source files and FXML forms
 * from that list. F8 or the metadata action reads the query's result metadata and table keys into
 * columnList and shows it in an editable table, whose cells write edits straight back into the
 * same PColumn objects. Each generate action runs checkParameters first, which throws unless
 * columnList exists and the form is complete, and which saves the query, package and folder to the
 * local user settings that init restores. loadClass works the other way: it fills the query,
 * package and mode from the annotations of a compiled class.
 */
package ru.dorrara.jinvfc.controller;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.util.Callback;

import javax.persistence.Column;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import ru.dorrara.dataset.DataSetException;
import ru.dorrara.dataset.mark.MarkModeEnum;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.fx.app.property.LOCAL_AppProperties;
import ru.dorrara.fx.app.property.PropertiesTypeEnum;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.jinvfc.entity.ColumnPlace;
import ru.dorrara.jinvfc.entity.PAllConsColumns;
import ru.dorrara.jinvfc.entity.PColumn;
import ru.dorrara.jinvfc.entity.PojoAnnotationMode;
import ru.dorrara.jinvfc.impl.EditControllerWork;
import ru.dorrara.jinvfc.impl.EditWork;
import ru.dorrara.jinvfc.impl.MainWork;
import ru.dorrara.jinvfc.impl.PojoPropWork;
import ru.dorrara.jinvfc.impl.PojoWork;
import ru.dorrara.jinvfc.impl.ViewControllerWork;
import ru.dorrara.jinvfc.impl.ViewWork;
import ru.dorrara.jinvfc.impl.util;
import ru.dorrara.utils.U;

/**
 * Преобразование входного sql запроса в java класс, view, edit,
 * заготовки контроллеров и главного класса.
 */
public class JInvMainPaneController extends JInvFXBrowserController {

    /**
     * Defaults passed into every PColumn built in handleQueryMetaData: DEF_ON for the flag after
     * the Java type, DEF_OFF for the flag after the column place.
     */
    private final Boolean DEF_ON = true;
    private final Boolean DEF_OFF = false;

    /**
     * Texts for labels, titles and error messages; getString throws MissingResourceException for a
     * key the bundle lacks.
     */
    private final ResourceBundle bndl = ResourceBundle.getBundle("bndl");

    /**
     * Dragboard format that carries the dragged row's Integer index from the drag-detected handler
     * to the drag-over and drop handlers.
     */
    private static final DataFormat SERIALIZED_MIME_TYPE = new DataFormat("application/x-java-serialized-object");


    /**
     * Null until the first metadata read, so every generate action fails in checkParameters with
     * ERROR_NO_DATA before that. Cells and drag handlers address it by row index, and the
     * generators receive it. The table's items are a separate list holding the same objects,
     * refilled from it after each read and each reorder.
     */
    private List<PColumn> columnList;

    @FXML
    private TextArea edQuery;
    @FXML
    private Button btMetadata;
    @FXML
    private Button btFileChoose;
    @FXML
    private TableView<PColumn> tbl;
    @FXML
    private TableColumn<PColumn, String> columnName;
    @FXML
    private TableColumn<PColumn, String> sqlType;
    @FXML
    private TableColumn<PColumn, String> javaType;
    @FXML
    private TableColumn<PColumn, Boolean> checkOn;
    @FXML
    private TableColumn<PColumn, Boolean> primaryKey;
    @FXML
    private TableColumn<PColumn, String> length;
    @FXML
    private TableColumn<PColumn, String> regexp;
    @FXML
    private TableColumn<PColumn, String> checkColumn;
    @FXML
    private TableColumn<PColumn, Boolean> isNotNull;
    @FXML
    private TableColumn<PColumn, Boolean> isLov;
    @FXML
    private TableColumn<PColumn, ColumnPlace> columnPlace;
    @FXML
    private Label lPackage;
    @FXML
    private Label lClass;
    @FXML
    private Label lDir;
    @FXML
    private Label lECode;
    @FXML
    private Label lEDesc;
    /**
     * Root output folder: Java files go under its "java" folder and forms and properties under its
     * "resources" folder.
     */
    @FXML
    private TextField edFileChoose;
    /**
     * Class name; view and edit forms drop its first character, so "PEmp" gives "ViewEmp.fxml".
     */
    @FXML
    private TextField edClass;
    /**
     * Table name taken from the query or from a loaded class; only the view and edit forms require
     * it.
     */
    @FXML
    private TextField edTable;
    @FXML
    private TextField edPackage;

    @FXML
    private ComboBox<MarkModeEnum> edMarkMode;

    @FXML
    private ComboBox<PojoAnnotationMode> edPojoAnnotationMode;


    //Локальный файл свойств пользователя
    private final LOCAL_AppProperties localProp =
            (LOCAL_AppProperties) BaseApp.APP().getProperties(PropertiesTypeEnum.LOCAL_USER);

    //ПУТЬ к компилированным классам, с разделителем системы
    private final String TARGET_CLASSES = "target" + File.separator + "classes" + File.separator;

    /**
     * Sets the window texts, restores the three saved fields and fills the two mode lists. The
     * settings keys are prefixed with the application ID; checkParameters writes the same keys
     * back.
     */
    @Override
    protected void init() throws Exception {
        setTitle(bndl.getString("APPTITLE"));
        lPackage.setText(bndl.getString("LABEL_PACKAGE"));
        lClass.setText(bndl.getString("LABEL_CLASS"));
        lDir.setText(bndl.getString("LABEL_DIR"));
        // The output folder can change only through the directory chooser or the restored setting.
        edFileChoose.setEditable(false);

        //инициализация переменных из локального файла настроек
        edQuery.setText(localProp.getStringProperty(localProp.getApp().getAppID() + "edQuery"));
        edPackage.setText(localProp.getStringProperty(localProp.getApp().getAppID() + "edPackage"));
        edFileChoose.setText(localProp.getStringProperty(localProp.getApp().getAppID() + "edFileChoose"));

        // Both lists offer every enum constant but start with no value; handleQueryMetaData or
        // loadClass picks one.
        edMarkMode.setItems(FXCollections.observableArrayList(MarkModeEnum.values()));
        edPojoAnnotationMode.setItems(FXCollections.observableArrayList(PojoAnnotationMode.values()));

        // F8 in the query area runs the same metadata read as the button.
        edQuery.setOnKeyReleased(event -> onQueryKeyReleased(event));

    }

    /**
     * Обработчик кнопки отмена
     */
    @FXML
    public void onCancel(ActionEvent ae) {
    }

    /**
     * Обработчик кнопки Вставить
     */
    @FXML
    protected void onInsert(ActionEvent event) {
    }

    /**
     * Only F8 acts; consuming the event keeps it from reaching other handlers.
     */
    @FXML
    private void onQueryKeyReleased(KeyEvent event) {
        if (event.getCode() == KeyCode.F8) {
            event.consume();
            handleQueryMetaData();
        }
    }

    @FXML
    protected void handleFileChoose(ActionEvent event) {
        DirectoryChooser dir = new DirectoryChooser();
        dir.setTitle("Open");
        // A cancelled dialog returns null and leaves the current folder text as it was.
        File f = dir.showDialog(getStage());
        if (f != null) {
            edFileChoose.setText(f.getAbsolutePath());
        }
    }

    @FXML
    protected void handleLoadClass(ActionEvent event) {
        FileChooser fc = new FileChooser();
        fc.setTitle("Load");
        if (edFileChoose.getText() != null) {
            // Takes two levels up from the output folder as the project root, e.g.
            // "/prj/src/main" gives "/prj". With a package set, the chooser then opens in
            // "/prj/target/classes/ru/x" (with the system's separator). A folder too shallow for
            // a root, or a start folder that does not exist, leaves the chooser's own start.
            File fi = new File(edFileChoose.getText()).getParentFile();
            fi = fi == null ? null : fi.getParentFile();
            if (fi != null && edPackage.getText() != null) {
                fi = new File(fi.getAbsolutePath(), TARGET_CLASSES + edPackage.getText().replace(".", File.separator));
            }
            if (fi != null && fi.isDirectory()) {
                fc.setInitialDirectory(fi);
            }
        }
        // A cancelled dialog passes null, which loadClass ignores.
        loadClass(fc.showOpenDialog(getStage()));
    }

    /**
     * Loads the chosen class file and takes its query.
     */
    void loadClass(File clf) {
        // Null comes from a cancelled file dialog and does nothing.
        if (clf != null) {
            Class<?> cl = null;
            String fp = clf.getAbsolutePath();
            int i = fp.indexOf(TARGET_CLASSES);
            if (i < 0) {
                // Outside target/classes there is no loader root to take the class name from.
                JInvErrorService.handleException(getStage(), new ClassNotFoundException(fp));
                return;
            }
            // Everything after target/classes/ becomes the class name, e.g.
            // "/prj/target/classes/ru/x/PEmp.class" gives "ru.x.PEmp".
            String clname = fp.substring(i + TARGET_CLASSES.length()).replace(".class", "").replace(File.separator, ".");
            try {
                // The loader root is the path up to and including target/classes/, so package
                // folders below it resolve the class.
                URLClassLoader ldr = new URLClassLoader(new URL[]{new File(fp.substring(0, i + TARGET_CLASSES.length())).toURI().toURL()});
                // A load failure, such as a missing class or dependency, is reported and cl stays
                // null, so the method returns below.
                cl = ldr.loadClass(clname);
            } catch (Exception ex) {
                JInvErrorService.handleException(getStage(), ex);
            }
            if (cl == null) {
                return;
            }
            // getMethods also includes inherited public methods. The public static ones are listed
            // in an info alert before the annotations are read; if there are none, no alert
            // appears.
            StringBuilder sb = new StringBuilder();
            for (Method method : cl.getMethods()) {
                if ((method.getModifiers() & Modifier.STATIC) != 0) {
                    sb.append(method.toString()).append("\n");
                }
            }
            if (sb.length() != 0) {
                Alerts.info(getStage(), cl.getCanonicalName(), sb.toString());
            }
            if (cl != null) {
                String sql = null;
                String tab = null;
                // NamedNativeQuery wins: its query text is used unchanged and the table field is
                // blanked. Otherwise Table builds a SELECT from the @Column names on public
                // methods, skipping @Transient and empty names. For example, getters marked ID and
                // NAME on table EMP give "SELECT ID,NAME FROM EMP". If no getter matches, the
                // joined text is only the prefix and suffix, so sql is still set.
                NamedNativeQuery nnq = cl.getAnnotation(NamedNativeQuery.class);
                if (nnq != null) {
                    sql = nnq.query();
                } else {
                    Table table = cl.getAnnotation(Table.class);
                    if (table != null) {
                        tab = table.name();
                        sql = Arrays.asList(cl.getMethods())
                                .stream()
                                .filter(method -> !method.isAnnotationPresent(Transient.class))
                                .filter(method -> {
                                    Column c = method.getAnnotation(Column.class);
                                    return c != null && !c.name().isEmpty();
                                })
                                .map(method -> method.getAnnotation(Column.class).name())
                                .collect(Collectors.joining(",", "SELECT ", " FROM " + table.name()));
                    }
                }
                // sql stays null only when the class has neither annotation, and then no field
                // changes.
                if (sql == null) {
                    Alerts.error(getStage(), bundle.getString("NO_CLASS_ANNOTATIONS") + " " + cl.getName());
                } else {
                    Alerts.info(getStage(), bundle.getString("SUCCESS_CLASS_LOAD") + " " + cl.getName());
                    edPackage.setText(cl.getPackage().getName());
                    edQuery.setText(sql);
                    // The annotation mode is set to match the annotation that supplied the query.
                    edTable.setText(nnq == null ? tab : "");
                    edPojoAnnotationMode.setValue(nnq == null ? PojoAnnotationMode.TABLE : PojoAnnotationMode.NAMEDNATIVEQUERY);
                }
            }
        }
    }

    @FXML
    private void handleRefresh() {
    }


    /**
     * Opens the PL/SQL form for the chosen output folder and returns at once when no folder is
     * set.
     */
    @FXML
    private void onPlsql() {
        if (U.in(edFileChoose.getText(), null, "")) {
            return;
        }

        //Папка plsql пакета, возможно, еще не созданная
        Map params = new HashMap();
        // Target is resources/<package as folders>/plsql under the output folder, or
        // resources/plsql while no package is given. It is created here if missing, so the file
        // chooser below has a folder to open.
        File dir = new File(edFileChoose.getText(), "resources/" + (edPackage.getText() == null ? "" : edPackage.getText()).replace(".", "/") + "/plsql");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing def.xml in the target folder is used without asking.
        File def = new File(dir, "def.xml");
        if (!def.exists()) {
            FileChooser fc = new FileChooser();
            fc.setTitle("Load PL/SQL def file");
            fc.setInitialDirectory(dir);
            def = fc.showOpenDialog(getStage());
            // A file picked elsewhere moves PLSQL_DIR to that file's folder. On cancel, PLSQL_FILE
            // is null and PLSQL_DIR stays the created folder.
            if (def != null) {
                dir = def.getParentFile();
            }
        }

        params.put("PLSQL_DIR", dir);
        params.put("PLSQL_FILE", def);

        try {
            // Any Throwable from opening the form is reported with no owner stage.
            show(getTaskContext(), getViewContext(), "fxml/JInvPlsqlPane.fxml", true, ResourceBundle.getBundle("JInvPlsqlPane"), params, null);
        } catch (Throwable ex) {
            JInvErrorService.handleException(null, ex);
        }
    }


    /**
     * Requires a non-empty query. Derives the table name and a class name from it, runs the query
     * to read its result metadata, and replaces columnList with one PColumn per result column. All
     * failures go to the error service, and the table is refilled only when every column has been
     * read.
     */
    @FXML
    private void handleQueryMetaData() {
        List<PAllConsColumns> listPK = null;
        PreparedStatement ps = null;
        try {
            String sql = edQuery.getText();
            // The thrown RuntimeException is caught below and shown as REQUEST_ERROR.
            if (sql == null || sql.length() == 0) {
                throw new RuntimeException(bndl.getString("REQUEST_ERROR"));
            }
            // Greedy .* cuts up to the last "from" followed by whitespace; the WHERE and ORDER BY
            // tails are then dropped and non-word characters removed. For example, "select * from
            // emp_dept where id = 1 order by id" becomes "emp_dept" and then "EMP_DEPT". The
            // underscore survives because it is a word character.
            String tab = sql.replaceFirst("(?si-).*from\\s+", "").replaceFirst("(?si-)\\s+where\\s+.*", "").replaceFirst("(?si-)\\s+order\\s+by\\s+.*", "").replaceAll("\\W", "").toUpperCase();
            edTable.setText(tab);

            // Reads key-column rows with the table name as the only parameter value. Their
            // COLUMN_NAME values decide which result columns start marked as primary key.
            listPK = populateDataSet(PAllConsColumns.class, "", "", "1, 2", Arrays.asList(tab), 2).getRows();

            // Builds "P", then the first letter, then the rest in lower case. Each underscore that
            // is not last is then removed and the letter after it upper-cased. EMP_DEPT gives
            // "PEmp_dept" and then "PEmpDept". An empty table name makes substring throw, and the
            // error is reported through the catch below.
            StringBuilder cl = new StringBuilder("P").append(tab.substring(0, 1)).append(tab.substring(1).toLowerCase());
            for (int l = 0; (l = cl.indexOf("_", l + 1)) >= 0; ) {
                if (l < cl.length() - 1) {
                    cl.deleteCharAt(l).replace(l, l + 1, cl.substring(l, l + 1).toUpperCase());
                }
            }
            edClass.setText(cl.toString());
            // Each read resets both modes, overriding what loadClass set.
            edMarkMode.setValue(MarkModeEnum.NONE);
            edPojoAnnotationMode.setValue(PojoAnnotationMode.TABLE);
            // The query runs on the task's connection, but only its metadata is used; no row is
            // fetched.
            ps = getTaskContext().getConnection().prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            int columnCount = rs.getMetaData().getColumnCount();
            ResultSetMetaData metaData = rs.getMetaData();
            columnList = new ArrayList<>();
            // JDBC column indexes start at 1.
            for (int i = 1; i <= columnCount; i++) {

                String length = null;
                // Length is filled from precision only for these type names; VARCHAR2(30) gives
                // "30". Other types keep null, which checkParameters skips.
                if ("NUMBER".equals(metaData.getColumnTypeName(i)) || "VARCHAR2".equals(metaData.getColumnTypeName(i)) || "CHAR".equals(metaData.getColumnTypeName(i)) || "NVARCHAR2".equals(metaData.getColumnTypeName(i))) {
                    length = Integer.toString(metaData.getPrecision(i));
                }
                String javaClassName = metaData.getColumnClassName(i);
                // NUMBER with scale 0 becomes Long, DATE becomes LocalDate and ROWID becomes
                // String. Any other type, such as NUMBER(10,2), keeps the driver's class name.
                if ("NUMBER".equals(metaData.getColumnTypeName(i)) && metaData.getScale(i) == 0) {
                    javaClassName = "java.lang.Long";
                }
                if ("DATE".equals(metaData.getColumnTypeName(i))) {
                    javaClassName = "java.time.LocalDate";
                }
                if ("ROWID".equals(metaData.getColumnTypeName(i))) {
                    javaClassName = "java.lang.String";
                }
                String cn = metaData.getColumnName(i);
                Optional<PAllConsColumns> p = Optional.empty();
                if (listPK != null) {
                    // Key columns are matched by exact, case-sensitive column name.
                    p = listPK.stream().filter(it -> it.getCOLUMN_NAME().equals(cn)).findFirst();
                }
                columnList.add(new PColumn(
                        metaData.getColumnName(i),
                        metaData.getColumnTypeName(i),
                        javaClassName,
                        DEF_ON,
                        p.isPresent(),
                        length,
                        null,
                        null,
                        metaData.isNullable(i) == 0,
                        ColumnPlace.TABLE, DEF_OFF,
                        metaData.getScale(i)

                ));
            }
            // initTable clears the items and reinstalls the cell factories before the new list is
            // added.
            initTable();
            tbl.getItems().addAll(columnList);

        } catch (RuntimeException | SQLException | DataSetException ex) {
            JInvErrorService.handleException(null, ex);
        } finally {
            // Closing the statement closes its result set too, on success and on failure.
            try {
                if (ps != null) ps.close();
            } catch (SQLException ex) {
                JInvErrorService.handleException(null, ex);
            }
        }
    }

    /**
     * Confirmation text: FILE_EXISTS plus the last-modified time for an existing file, or empty
     * for a new one.
     */
    private String getAlertContent(File fi) {
        return fi.exists() ? bndl.getString("FILE_EXISTS") + new Date(fi.lastModified()).toString() : "";
    }

    /**
     * Writes the entity class. For folder "/out", package "ru.x" and class "PEmp", the file is
     * "/out/java/ru/x/PEmp.java". The table is not required here.
     */
    @FXML
    private void onPojo() {
        try {
            if (checkParameters(false)) {
                File fi = new File(edFileChoose.getText(), "java/" + edPackage.getText().replaceAll("\\.", "/"));
                fi = new File(fi, edClass.getText() + ".java");
                if (util.alertYesNo(fi.getAbsolutePath(), getAlertContent(fi), bndl.getString("CREATE_POJO"))) {
                    // The worker gets the query text and both modes besides the columns.
                    PojoWork w = new PojoWork(columnList, edPackage.getText(), edClass.getText(), edTable.getText(), edMarkMode.getValue(), edPojoAnnotationMode.getValue(), edQuery.getText());
                    w.doWork(fi);
                }

                // The properties file is asked for separately, so it is still offered when the
                // class file was declined. Its path is "/out/resources/ru/x/res/PEmp.properties".
                if (edPojoAnnotationMode.getValue() == PojoAnnotationMode.NAMEDNATIVEQUERY) {
                    fi = new File(edFileChoose.getText(), "resources/" + edPackage.getText().replace(".", "/") + "/res");
                    fi = new File(fi, edClass.getText() + ".properties");
                    if (util.alertYesNo(fi.getAbsolutePath(), getAlertContent(fi), bndl.getString("CREATE_POJO_PROP"))) {
                        PojoPropWork w = new PojoPropWork(columnList);
                        w.doWork(fi);
                    }

                }
            }
        } catch (RuntimeException ex) {
            JInvErrorService.handleException(null, ex);
        }
    }


    /**
     * Writes the view form and needs a table name. "PEmp" in package "ru.x" gives
     * "/out/resources/ru/x/fxml/ViewEmp.fxml", and the worker receives the shortened name "Emp".
     */
    @FXML
    private void onViewScene() {
        try {
            if (checkParameters(true)) {

                String clName = edClass.getText().substring(1);
                File fi = new File(edFileChoose.getText(), "resources/" + edPackage.getText().replace(".", "/") + "/fxml");
                fi = new File(fi, "View" + clName + ".fxml");

                if (util.alertYesNo(fi.getAbsolutePath(), getAlertContent(fi), bndl.getString("CREATE_VIEW"))) {

                    ViewWork w = new ViewWork(columnList, edPackage.getText(), clName, edTable.getText(), edMarkMode.getValue());
                    w.doWork(fi);
                }

            }
        } catch (RuntimeException ex) {
            JInvErrorService.handleException(null, ex);
        }
    }

    /**
     * Same path rule as the view form, giving "EditEmp.fxml". The edit worker takes no marking
     * mode.
     */
    @FXML
    private void onEditScene() {
        try {
            if (checkParameters(true)) {

                String clName = edClass.getText().substring(1);
                File fi = new File(edFileChoose.getText(), "resources/" + edPackage.getText().replace(".", "/") + "/fxml");
                fi = new File(fi, "Edit" + clName + ".fxml");

                if (util.alertYesNo(fi.getAbsolutePath(), getAlertContent(fi), bndl.getString("CREATE_EDIT"))) {

                    EditWork w = new EditWork(columnList, edPackage.getText(), clName, edTable.getText());
                    w.doWork(fi);

                }

            }
        } catch (RuntimeException ex) {
            JInvErrorService.handleException(null, ex);
        }
    }

    /**
     * The file name uses the shortened name, as in "ViewEmpController.java", but the worker
     * receives the full class name "PEmp". The table is not required.
     */
    @FXML
    private void onViewController() {
        try {
            if (checkParameters(false)) {

                String clName = edClass.getText().substring(1);
                File fi = new File(edFileChoose.getText(), "java/" + edPackage.getText().replaceAll("\\.", "/"));
                fi = new File(fi, "View" + clName + "Controller.java");

                if (util.alertYesNo(fi.getAbsolutePath(), getAlertContent(fi), bndl.getString("CREATE_VIEWCONTROLLER"))) {

                    ViewControllerWork w = new ViewControllerWork(columnList, edPackage.getText(), edClass.getText(), edTable.getText(), edMarkMode.getValue());
                    w.doWork(fi);
                }

            }
        } catch (RuntimeException ex) {
            JInvErrorService.handleException(null, ex);
        }
    }

    /**
     * Writes "EditEmpController.java" for class "PEmp", again passing the full class name to the
     * worker.
     */
    @FXML
    private void onEditController() {
        try {
            if (checkParameters(false)) {

                String clName = edClass.getText().substring(1);
                File fi = new File(edFileChoose.getText(), "java/" + edPackage.getText().replaceAll("\\.", "/"));
                fi = new File(fi, "Edit" + clName + "Controller.java");

                if (util.alertYesNo(fi.getAbsolutePath(), getAlertContent(fi), bndl.getString("CREATE_EDITCONTROLLER"))) {

                    EditControllerWork w = new EditControllerWork(columnList, edPackage.getText(), edClass.getText(), edTable.getText());
                    w.doWork(fi);
                }

            }
        } catch (RuntimeException ex) {
            JInvErrorService.handleException(null, ex);
        }
    }

    /**
     * Appends "Main" to the full class name, as in "PEmpMain.java". The worker gets no column
     * list.
     */
    @FXML
    private void onMainClass() {
        try {
            if (checkParameters(false)) {

                String clName = edClass.getText();
                File fi = new File(edFileChoose.getText(), "java/" + edPackage.getText().replaceAll("\\.", "/"));
                fi = new File(fi, edClass.getText() + "Main.java");

                if (util.alertYesNo(fi.getAbsolutePath(), getAlertContent(fi), bndl.getString("CREATE_MAIN"))) {

                    MainWork mw = new MainWork(edPackage.getText(), clName, edTable.getText());
                    mw.doWork(fi);

                }

            }
        } catch (RuntimeException ex) {
            JInvErrorService.handleException(null, ex);
        }
    }


    /**
     * Проверка параметров на правильность ввода
     */
    private boolean checkParameters(boolean checkTable) throws RuntimeException {
        // Never returns false: each failed rule throws a message from bndl, and most also move
        // focus to the field at fault. The order is data, key, package, class, folder, then table
        // when asked.
        if (columnList == null) {
            throw new RuntimeException(bndl.getString("ERROR_NO_DATA"));
        }
        if (!checkPK()) {
            tbl.requestFocus();
            throw new RuntimeException(bndl.getString("PK_ERROR"));
        }

        if (edPackage.getText() == null || edPackage.getText().length() == 0) {
            edPackage.requestFocus();
            throw new RuntimeException(bndl.getString("PACKAGE_ERROR"));
        }

        if (edClass.getText() == null || edClass.getText().length() == 0) {
            edClass.requestFocus();
            throw new RuntimeException(bndl.getString("CLASS_ERROR"));
        }

        if (edFileChoose.getText() == null || edFileChoose.getText().length() == 0) {
            edFileChoose.requestFocus();
            throw new RuntimeException(bndl.getString("FOLDER_ERROR"));
        }


        if (checkTable && (edTable.getText() == null || edTable.getText().length() == 0)) {
            edTable.requestFocus();
            throw new RuntimeException(bndl.getString("TABLE_ERROR"));
        }

        //сохранить переменные
        localProp.setProperty(localProp.getApp().getAppID() + "edQuery", edQuery.getText());
        localProp.setProperty(localProp.getApp().getAppID() + "edPackage", edPackage.getText());
        localProp.setProperty(localProp.getApp().getAppID() + "edFileChoose", edFileChoose.getText());

        for (PColumn p : columnList) {
            if (p.getLength() != null && p.getLength().length() > 0) {
                // A length that is not a number makes parseInt throw NumberFormatException, which
                // reaches the caller with its own message rather than ERROR_BAD_LENGTH.
                int value = Integer.parseInt(p.getLength());
                if (value < 0) {
                    throw new RuntimeException(bndl.getString("ERROR_BAD_LENGTH") + "  " + p.getColumnName() + ": длинна = " + p.getLength());
                }
            }

            if (p.getCheckColumn() != null && !p.getCheckColumn().equals("")) {
                // The anchors make find match the whole text: "1-99" and "1 - 99" pass, while "1-"
                // and "a-9" fail.
                Pattern pattern = Pattern.compile("^\\d+\\s*-\\s*\\d+$");
                Matcher matcher = pattern.matcher(p.getCheckColumn());
                if (!matcher.find()) {
                    throw new RuntimeException(bndl.getString("ERROR_BAD_RANGE") + "  " + p.getColumnName() + ": диапазон = " + p.getCheckColumn());
                }
            }

            if (p.getRegexp() != null && !p.getRegexp().equals("")) {
                try {
                    // Only compilability is checked; the compiled pattern is discarded.
                    Pattern.compile(p.getRegexp());
                } catch (PatternSyntaxException ex) {
                    throw new RuntimeException(bndl.getString("REGEXP_ERROR") + "  " + p.getColumnName() + ": regExp = " + p.getRegexp());
                }
            }
        }
        return true;
    }

    /**
     * Установка значений на таблицу
     */
    void initTable() {
        tbl.getItems().clear();
        tbl.setEditable(true);

        columnName.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getColumnName()));
        sqlType.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSqlType()));
        javaType.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getJavaType()));
        javaType.setCellFactory(new Callback<TableColumn<PColumn, String>, TableCell<PColumn, String>>() {
            @Override
            public TableCell<PColumn, String> call(TableColumn<PColumn, String> param) {
                return new JavaTypeComboBoxCell();
            }
        });

        primaryKey.setCellValueFactory(cellData -> new SimpleBooleanProperty(cellData.getValue().getPrimaryKey()));
        // The box writes through setPrimaryKey, and checkPK reads that flag.
        primaryKey.setCellFactory(param -> new CheckboxCell(param, (o, v) -> o.setPrimaryKey(v)));

        isLov.setCellValueFactory(cellData -> new SimpleBooleanProperty(cellData.getValue().getIsLov()));
        isLov.setCellFactory(param -> new CheckboxCell(param, (o, v) -> o.setIsLov(v)));

        length.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getLength()));
        length.setCellFactory(TextFieldTableCell.forTableColumn());
        length.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<PColumn, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<PColumn, String> event) {
                        PColumn p = event.getTableView().getItems().get(event.getTablePosition().getRow());
                        try {
                            // Empty or null text is stored as "no length", and text that is not a
                            // number is rejected. "-5" parses and is stored here; checkParameters
                            // rejects it later.
                            if (event.getNewValue() != null && event.getNewValue().length() > 0) {
                                Integer.parseInt(event.getNewValue());
                            }
                            p.setLength(event.getNewValue());
                        } catch (NumberFormatException ex) {
                            p.setLength(event.getOldValue());
                            JInvErrorService.handleException(null, ex);
                            // Hiding and showing the column redraws its cells, so the restored old
                            // value appears instead of the rejected text.
                            length.setVisible(false);
                            length.setVisible(true);
                        }
                    }
                }
        );
        regexp.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getRegexp()));
        regexp.setCellFactory(TextFieldTableCell.forTableColumn());
        regexp.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<PColumn, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<PColumn, String> event) {

                        PColumn p = event.getTableView().getItems().get(event.getTablePosition().getRow());
                        try {
                            Pattern.compile(event.getNewValue());
                            p.setRegexp(event.getNewValue());
                        } catch (PatternSyntaxException ex) {
                            // Reported, not stored, and the cell redrawn with the old value.
                            JInvErrorService.handleException(null, new RuntimeException(bndl.getString("REGEXP_ERROR") + "  " + p.getColumnName() + ": regExp = " + event.getNewValue()));
                            regexp.setVisible(false);
                            regexp.setVisible(true);
                        }

                    }
                }
        );
        checkColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getCheckColumn()));
        checkColumn.setCellFactory(TextFieldTableCell.forTableColumn());
        checkColumn.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<PColumn, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<PColumn, String> event) {

                        PColumn p = event.getTableView().getItems().get(event.getTablePosition().getRow());
                        try {
                            // Same digits-dash-digits rule as checkParameters, where empty text
                            // means no range. A value that fails it is reported and the cell
                            // redrawn with the old value.
                            Pattern pattern = Pattern.compile("^\\d+\\s*-\\s*\\d+$");
                            Matcher matcher = pattern.matcher(event.getNewValue());
                            if (event.getNewValue().length() > 0 && !matcher.find()) {
                                throw new RuntimeException(bndl.getString("ERROR_BAD_RANGE") + "  " + p.getColumnName() + ": диапазон = " + event.getNewValue());
                            }
                            p.setCheckColumn(event.getNewValue());
                        } catch (RuntimeException ex) {
                            JInvErrorService.handleException(null, ex);
                            checkColumn.setVisible(false);
                            checkColumn.setVisible(true);
                        }
                    }
                }
        );

        isNotNull.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<PColumn, Boolean>, ObservableValue<Boolean>>() {
            public ObservableValue<Boolean> call(TableColumn.CellDataFeatures<PColumn, Boolean> param) {
                return new SimpleBooleanProperty(param.getValue().getIsNotNull());
            }
        });
        isNotNull.setCellFactory(new Callback<TableColumn<PColumn, Boolean>, TableCell<PColumn, Boolean>>() {
            public TableCell<PColumn, Boolean> call(TableColumn<PColumn, Boolean> param) {
                return new CheckboxCell(param, (o, v) -> o.setIsNotNull(v));
            }
        });
        // The place combo offers every ColumnPlace constant.
        columnPlace.setCellValueFactory(cellData -> new SimpleObjectProperty(cellData.getValue().getPlace()));
        columnPlace.setCellFactory(new Callback<TableColumn<PColumn, ColumnPlace>, TableCell<PColumn, ColumnPlace>>() {
            @Override
            public TableCell<PColumn, ColumnPlace> call(TableColumn<PColumn, ColumnPlace> param) {
                return new PlaceComboBoxCell<ColumnPlace>(FXCollections.observableArrayList(ColumnPlace.values()), (o, v) -> o.setPlace(v));
            }
        });

        // Each row supports drag-and-drop reordering of columnList; the dragboard carries the
        // source index.
        tbl.setRowFactory(tv -> {
            TableRow<PColumn> row = new TableRow<PColumn>();
            row.setOnDragDetected(event -> {
                if (!row.isEmpty()) {
                    Integer index = row.getIndex();
                    Dragboard db = row.startDragAndDrop(TransferMode.MOVE);
                    // A snapshot of the row is used as the drag image.
                    db.setDragView(row.snapshot(null, null));
                    ClipboardContent cc = new ClipboardContent();
                    cc.put(SERIALIZED_MIME_TYPE, index);
                    db.setContent(cc);
                }
                event.consume();
            });
            row.setOnDragOver(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE)) {
                    // A row does not accept a drop of itself.
                    if (row.getIndex() != (Integer) db.getContent(SERIALIZED_MIME_TYPE)) {
                        event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                    }
                }
                event.consume();
            });
            row.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE)) {
                    int draggedIndex = (Integer) db.getContent(SERIALIZED_MIME_TYPE);
                    // The item is removed first and then inserted at the drop row's index, which
                    // shifts results by one. Dragging 0 onto row 2 of [A,B,C,D] gives [B,C,A,D].
                    // Dragging 3 onto row 1 gives [A,D,B,C].
                    tbl.getItems().clear();
                    PColumn draggedColumn = columnList.remove(draggedIndex);

                    int dropIndex;

                    if (row.isEmpty()) {
                        // A drop on an empty row past the data appends the column at the end.
                        dropIndex = columnList.size();
                    } else {
                        dropIndex = row.getIndex();
                    }

                    columnList.add(dropIndex, draggedColumn);
                    tbl.getItems().addAll(columnList);
                    // The moved column is selected at its new position.
                    tbl.getSelectionModel().select(dropIndex);

                    event.setDropCompleted(true);
                }
                event.consume();
            });
            return row;
        });
    } // void initTable()

    /**
     * Проверка признака первичности
     */
    boolean checkPK() {
        for (PColumn p : columnList) {
            if (p.getPrimaryKey()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check box cell that writes the ticked state into the columnList entry at its row's index,
     * through the setter given by its column.
     */
    class CheckboxCell extends TableCell<PColumn, Boolean> {

        private final CheckBox checkBox;

        private CheckboxCell(TableColumn<PColumn, Boolean> param, BiConsumer<PColumn, Boolean> setter) {
            checkBox = new CheckBox();
            checkBox.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    // Empty rows have index -1 or lie past the data, and the guard keeps those
                    // from writing.
                    if (getTableRow() != null && getTableRow().getIndex() != -1 && getTableRow().getIndex() < columnList.size()) {
                        PColumn p = columnList.get(getTableRow().getIndex());
                        setter.accept(p, checkBox.isSelected());
                    }
                }
            });
        }

        @Override
        protected void updateItem(Boolean item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setGraphic(null);
            } else {
                setGraphic(checkBox);
                setAlignment(Pos.CENTER);
                // The value comes from a SimpleBooleanProperty, so it is never null here.
                checkBox.setSelected(item);
            }
        }
    }


    /**
     * Combo cell offering a fixed set of Java type names; a choice is written to the columnList
     * entry at the row's index. setValue also shows a name outside the list, such as a driver
     * class name taken from metadata.
     */
    class JavaTypeComboBoxCell extends TableCell<PColumn, String> {

        private ComboBox<String> comboBox;

        private JavaTypeComboBoxCell() {
            this.comboBox = new ComboBox<String>();
            comboBox.getItems().addAll(
                    "java.lang.String",
                    "java.lang.Long",
                    "java.math.BigDecimal",
                    "java.time.LocalDate",
                    "java.time.LocalDateTime",
                    "java.sql.Blob",
                    "java.sql.Clob"
            );
            comboBox.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    if (getTableRow() != null && getTableRow().getIndex() != -1 && getTableRow().getIndex() < columnList.size()) {
                        PColumn p = columnList.get(getTableRow().getIndex());
                        p.setJavaType(comboBox.getSelectionModel().getSelectedItem());
                    }
                }
            });
        }

        @Override
        public void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                if (comboBox != null) {
                    comboBox.setValue(item);
                }
                setGraphic(comboBox);
            }
        }
    }

    /**
     * Список колонок, расположение ComboBox
     */
    class PlaceComboBoxCell<T> extends TableCell<PColumn, T> {
        private final ComboBox<T> comboBox;

        private PlaceComboBoxCell(ObservableList<T> list, BiConsumer<PColumn, T> setter) {
            comboBox = new ComboBox<T>();
            comboBox.setItems(list);
            comboBox.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    // The same row guard as the other cells keeps empty rows from writing.
                    if (getTableRow() != null && getTableRow().getIndex() != -1 && getTableRow().getIndex() < columnList.size()) {
                        PColumn p = columnList.get(getTableRow().getIndex());
                        setter.accept(p, comboBox.getSelectionModel().getSelectedItem());
                    }
                }
            });
        }

        @Override
        public void updateItem(T item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                comboBox.setValue(item);
                setGraphic(comboBox);
            }
        }
    }


}
