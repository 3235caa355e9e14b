/*
 * Drives the main pane through its controls on the headless toolkit. The tests cover reading query
 * metadata, editing the columns table, the checks that block generation, and writing POJO, edit
 * form and main class files into a temporary folder. open() gives each test a fresh main window.
 * Helpers either act on the FX thread and wait, or start an action that raises a dialog with press
 * or later and then wait for the dialog's text. Results are checked in the PColumn objects, in the
 * text fields and in the written files.
 */
package ru.dorrara.jinvfc.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.fx.app.TaskContext;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.jinvfc.FxTest;
import ru.dorrara.jinvfc.entity.ColumnPlace;
import ru.dorrara.jinvfc.entity.PColumn;
import ru.dorrara.jinvfc.entity.PojoAnnotationMode;

class MainJobsTest extends FxTest {

    /**
     * JUnit makes a new empty folder for each test, so generated files do not carry over between
     * tests.
     */
    @TempDir
    Path tmp;
    JInvMainPaneController ctl;
    Stage main;
    TableView<PColumn> tbl;

    @BeforeEach
    void open() throws Exception {
        // openMain does not wait for the window to close, so its controller and stage are usable
        // at once.
        ctl = (JInvMainPaneController) openMain();
        main = ctl.getStage();
        tbl = node(main, "tbl");
    }

    TextField field(String id) {
        return node(main, id);
    }

    void set(String id, String text) throws Exception {
        fx(() -> field(id).setText(text));
    }

    /**
     * Fires btMetadata on the FX thread; applyCss and layout then build the table's cells so
     * cellGraphic can find them.
     */
    void read(String sql) throws Exception {
        fx(() -> {
            ((TextArea) node(main, "edQuery")).setText(sql);
            ((Button) node(main, "btMetadata")).fire();
            tbl.applyCss();
            tbl.layout();
        });
    }

    void fill(Path folder) throws Exception {
        set("edPackage", "ru.demo");
        set("edFileChoose", folder.toString());
    }

    <T> TableColumn<PColumn, T> column(String id) {
        // Matches on the TableColumn id, such as length or javaType, and an unknown id throws.
        return (TableColumn<PColumn, T>) tbl.getColumns().stream().filter(c -> id.equals(c.getId())).findFirst().orElseThrow();
    }

    /**
     * Calls the column's edit commit handler directly with a built CellEditEvent, so the handler's
     * checks run without typing into a cell.
     */
    void commit(String id, int row, String value) throws Exception {
        TableColumn<PColumn, String> col = column(id);
        fx(() -> col.getOnEditCommit().handle(new TableColumn.CellEditEvent<>(tbl, new TablePosition<>(tbl, row, col), TableColumn.editCommitEvent(), value)));
    }

    <T> T cellGraphic(String id, int row) throws Exception {
        // Picks the laid-out cell for this column and row and returns its graphic, such as a
        // CheckBox or ComboBox; it throws if that row has no cell yet.
        return fx(() -> (T) tbl.lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
                .filter(c -> c.getTableColumn() == column(id) && c.getIndex() == row).findFirst().orElseThrow().getGraphic());
    }

    @Test
    void readsQueryColumnsByButtonAndF8() throws Exception {
        // An empty query must produce the REQUEST_ERROR dialog.
        read("");
        dialog(BNDL.getString("REQUEST_ERROR"));

        fx(() -> {
            TextArea q = node(main, "edQuery");
            q.setText("select * from emp");
            // Releasing F8 in the query area reads the columns like the button does; the
            // assertions follow with no wait, so the read must finish within this FX call.
            q.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.F8, false, false, false, false));
        });
        // The emp query is expected to yield these four columns, with only ID in the primary key
        // and NAME not null.
        assertEquals(List.of("ID", "NAME", "HIRED", "SALARY"), tbl.getItems().stream().map(PColumn::getColumnName).collect(Collectors.toList()));
        assertEquals(List.of(true, false, false, false), tbl.getItems().stream().map(PColumn::getPrimaryKey).collect(Collectors.toList()));
        assertTrue(tbl.getItems().get(1).getIsNotNull());
        // The table name is taken from the query as EMP, and the class name is built as P plus
        // Emp.
        assertEquals("EMP", field("edTable").getText());
        assertEquals("PEmp", field("edClass").getText());
    }

    @Test
    void editsColumnsTableAndRefusesBadValues() throws Exception {
        read("select * from emp");
        PColumn name = tbl.getItems().get(1);

        // A length that is not a number is shown back in an error dialog and left unset; the valid
        // 20 is then kept.
        commit("length", 1, "abc");
        dialog("abc");
        assertNull(name.getLength());
        commit("length", 1, "20");
        assertEquals("20", name.getLength());

        // "5" has no two bounds, so it is refused, while "1 - 10" is accepted.
        commit("checkColumn", 1, "5");
        dialog(BNDL.getString("ERROR_BAD_RANGE"));
        assertNull(name.getCheckColumn());
        commit("checkColumn", 1, "1 - 10");
        assertEquals("1 - 10", name.getCheckColumn());

        // An unclosed bracket is not a valid pattern, so REGEXP_ERROR appears and the regexp stays
        // null.
        commit("regexp", 1, "[");
        dialog(BNDL.getString("REGEXP_ERROR"));
        assertNull(name.getRegexp());
        commit("regexp", 1, "[A-Z]+");
        assertEquals("[A-Z]+", name.getRegexp());

        // These cell graphics write to the PColumn as soon as their value changes, with no commit
        // step.
        CheckBox pk = cellGraphic("primaryKey", 1);
        fx(pk::fire);
        assertTrue(name.getPrimaryKey());
        ComboBox<String> type = cellGraphic("javaType", 1);
        fx(() -> type.setValue("java.lang.Long"));
        assertEquals("java.lang.Long", name.getJavaType());
        ComboBox<ColumnPlace> place = cellGraphic("columnPlace", 1);
        fx(() -> place.setValue(ColumnPlace.GRIDPANE));
        assertEquals(ColumnPlace.GRIDPANE, name.getPlace());
    }

    @Test
    void checksStopGenerating() throws Exception {
        // With no columns read yet, the POJO button reports ERROR_NO_DATA.
        press(main, BNDL, "BT_POJO");
        dialog(BNDL.getString("ERROR_NO_DATA"));
        read("select * from emp");
        PColumn id = tbl.getItems().get(0);
        // Each pair is the expected error key and the button that triggers it, listed in the order
        // the checks are expected to fire, since each press shows only the first failing check.
        String[][] steps = {
            {"PK_ERROR", "BT_POJO"}, {"PACKAGE_ERROR", "BT_POJO"}, {"CLASS_ERROR", "BT_POJO"}, {"FOLDER_ERROR", "BT_POJO"},
            {"TABLE_ERROR", "BT_VIEW"}, {"ERROR_BAD_LENGTH", "BT_POJO"}, {"ERROR_BAD_RANGE", "BT_POJO"}, {"REGEXP_ERROR", "BT_POJO"}};
        // Every check is made to fail before the loop, and the switch repairs one setting per step
        // so the next press reaches the next check.
        fx(() -> id.setPrimaryKey(false));
        set("edPackage", "");
        set("edClass", "");
        set("edFileChoose", "");
        set("edTable", "");
        fx(() -> id.setLength("-1"));
        fx(() -> id.setCheckColumn("x"));
        fx(() -> id.setRegexp("("));
        for (String[] step : steps) {
            press(main, BNDL, step[1]);
            dialog(BNDL.getString(step[0]));
            switch (step[0]) {
                case "PK_ERROR": fx(() -> id.setPrimaryKey(true)); break;
                case "PACKAGE_ERROR": set("edPackage", "ru.demo"); break;
                case "CLASS_ERROR": set("edClass", "PEmp"); break;
                case "FOLDER_ERROR": set("edFileChoose", tmp.toString()); break;
                case "TABLE_ERROR": set("edTable", "EMP"); break;
                case "ERROR_BAD_LENGTH": fx(() -> id.setLength(null)); break;
                case "ERROR_BAD_RANGE": fx(() -> id.setCheckColumn(null)); break;
                // The bad regexp is never repaired, so the last press still fails and no file can
                // be written.
                default: break;
            }
        }
        // No java folder means generation stopped at every step.
        assertTrue(Files.notExists(tmp.resolve("java")));
    }

    /**
     * Polls up to 200 times at 50 ms for the file, then runs an empty FX task so anything queued
     * earlier has finished before the text is read.
     */
    static String waitText(Path file) throws Exception {
        for (int i = 0; i < 200 && !Files.exists(file); i++)
            Thread.sleep(50);
        fx(() -> null);
        return Files.readString(file);
    }

    @Test
    void closesMetadataStatementsOnSuccessAndFailure() throws Exception {
        List<Statement> made = new ArrayList<>();
        // Only getConnection is overridden; it wraps the shared connection in a proxy that records
        // each Statement it returns.
        TaskContext counting = new TaskContext() {
            @Override
            public Connection getConnection() throws SQLException {
                Connection c = app.getCommonTaskContext().getConnection();
                return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class}, (proxy, m, args) -> {
                    try {
                        Object r = m.invoke(c, args);
                        if (r instanceof Statement)
                            made.add((Statement) r);
                        return r;
                    } catch (InvocationTargetException ex) {
                        // Rethrowing the cause gives callers the real SQLException instead of the
                        // reflection wrapper.
                        throw ex.getCause();
                    }
                });
            }
        };
        // A separate main window runs on this context, so its metadata reads go through the
        // recording proxy.
        main = fx(() -> JInvFXBrowserController.show(counting, null, "fxml/JInvMainPane.fxml", false, app.getCommonResourceBundle(), null, null)).getStage();
        tbl = node(main, "tbl");
        read("select * from emp");
        // id - id is zero, so the query fails with division by zero, whose SQLState 22012 must
        // appear in the error dialog.
        read("select 1 / (id - id) from emp");
        dialog("22012");
        // The good read and the failing read together made at least four statements, and each one
        // must be closed afterwards.
        assertTrue(made.size() >= 4, made.toString());
        for (Statement st : made)
            assertTrue(st.isClosed(), st.toString());
    }

    @Test
    void loadClassChooserStartsWithoutAProjectFolder() throws Exception {
        set("edPackage", "ru.demo");
        for (String folder : new String[] {"/", tmp.toString()}) {
            set("edFileChoose", folder);
            // Monocle has no file chooser: reaching it means the start folder was accepted.
            ExecutionException ex = assertThrows(ExecutionException.class, () -> fx(() -> ctl.handleLoadClass(null)));
            assertTrue(ex.getCause() instanceof UnsupportedOperationException, ex.getCause().toString());
        }
    }

    @Test
    void writesPojoEditFormAndMainClassAndKeepsSettings() throws Exception {
        read("select * from emp");
        fill(tmp);
        // NAMEDNATIVEQUERY mode puts the query into a @NamedNativeQuery annotation on the POJO,
        // which is checked below.
        fx(() -> ((ComboBox<PojoAnnotationMode>) node(main, "edPojoAnnotationMode")).setValue(PojoAnnotationMode.NAMEDNATIVEQUERY));

        press(main, BNDL, "BT_POJO");
        // Three confirmations come in order: create the POJO, a dialog listing
        // ID,NAME,HIRED,SALARY, and create its properties file.
        answer(BNDL.getString("CREATE_POJO"), ButtonType.YES);
        answer("ID,NAME,HIRED,SALARY", ButtonType.YES);
        answer(BNDL.getString("CREATE_POJO_PROP"), ButtonType.YES);
        String pojo = waitText(tmp.resolve("java/ru/demo/PEmp.java"));
        assertTrue(pojo.contains("@NamedNativeQuery (name=\"ru.demo.PEmp\", query=\"select ID,NAME,HIRED,SALARY from emp\")"), pojo);
        // ID is the key and is not null, so its getter gets @Id and nullable = false.
        assertTrue(pojo.contains("    @Id \n    @Column(name=\"ID\",nullable = false)\n    public BigDecimal getID()"), pojo);
        assertTrue(waitText(tmp.resolve("resources/ru/demo/res/PEmp.properties")).contains("SALARY=SALARY"));

        // An empty commit is accepted and clears NAME's length before the edit form is generated.
        commit("length", 1, "");
        press(main, BNDL, "BT_EDIT");
        answer(BNDL.getString("CREATE_EDIT"), ButtonType.YES);
        // The form names its controller by dropping the leading P of PEmp.
        assertTrue(waitText(tmp.resolve("resources/ru/demo/fxml/EditEmp.fxml")).contains("fx:controller=\"ru.demo.EditEmpController\""));
        assertTrue(waitText(tmp.resolve("resources/ru/demo/res/EditEmp.properties")).contains("NAME=NAME"));

        press(main, BNDL, "BT_MAIN");
        answer(BNDL.getString("CREATE_MAIN"), ButtonType.YES);
        String mainClass = waitText(tmp.resolve("java/ru/demo/PEmpMain.java"));
        assertTrue(mainClass.startsWith("package ru.demo;"), mainClass);
        assertTrue(mainClass.contains("public class PEmpMain extends BaseApp"), mainClass);
        // The main class is named after the POJO plus Main and refers to the view form
        // ViewEmp.fxml.
        assertTrue(mainClass.contains("\"ru/demo/fxml/ViewEmp.fxml\""), mainClass);

        // A second main window shows the same query, package and folder, which proves the settings
        // were kept.
        Stage next = ((JInvMainPaneController) openMain()).getStage();
        assertEquals("select * from emp", ((TextArea) node(next, "edQuery")).getText());
        assertEquals("ru.demo", ((TextField) node(next, "edPackage")).getText());
        assertEquals(tmp.toString(), ((TextField) node(next, "edFileChoose")).getText());
    }

    @Test
    void loadsQueryFromCompiledClass() throws Exception {
        // The compiled entity carries a NamedNativeQuery, so loading it fills the query and the
        // class's package; it has no @Table, so the table field stays empty.
        later(() -> ctl.loadClass(new File("target/classes/ru/dorrara/jinvfc/entity/PAllConsColumns.class").getAbsoluteFile()));
        answer(BNDL.getString("SUCCESS_CLASS_LOAD"), ButtonType.OK);
        fx(() -> null);
        assertTrue(((TextArea) node(main, "edQuery")).getText().startsWith("SELECT c.COLUMN_NAME, c.POSITION FROM ALL_CONS_COLUMNS c"));
        assertEquals("ru.dorrara.jinvfc.entity", field("edPackage").getText());
        assertEquals("", field("edTable").getText());

        // The source has @Table and two @Column getters, one of them @Transient; it is compiled at
        // runtime into a project-style target/classes folder.
        Path src = Files.createDirectories(tmp.resolve("prj/src/main/java/ru/x")).resolve("PT.java");
        Files.writeString(src, "package ru.x;\nimport javax.persistence.*;\n@Table(name=\"T\")\npublic class PT {\n"
                + "    @Column(name=\"ID\") public Long getID() { return null; }\n"
                + "    @Transient @Column(name=\"ID_LD\") public Long getID_LD() { return null; }\n}\n");
        Path classes = Files.createDirectories(tmp.resolve("prj/target/classes"));
        // The classpath is the location javax.persistence.Table was loaded from, so the
        // annotations resolve.
        String cp = javax.persistence.Table.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        // The system compiler returns 0 only when compilation succeeds.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", classes.toString(), src.toString()));
        later(() -> ctl.loadClass(classes.resolve("ru/x/PT.class").toFile()));
        answer(BNDL.getString("SUCCESS_CLASS_LOAD"), ButtonType.OK);
        fx(() -> null);
        // The query is built from the @Column names without the @Transient one, and the table name
        // comes from @Table.
        assertEquals("SELECT ID FROM T", ((TextArea) node(main, "edQuery")).getText());
        assertEquals("T", field("edTable").getText());

        // An enum carries no persistence annotations, so loading it shows a message mentioning
        // valueOf and then NO_CLASS_ANNOTATIONS.
        later(() -> ctl.loadClass(new File("target/classes/ru/dorrara/jinvfc/entity/ColumnPlace.class").getAbsoluteFile()));
        answer("valueOf", ButtonType.OK);
        answer(BNDL.getString("NO_CLASS_ANNOTATIONS"), ButtonType.OK);
    }
}// class MainJobsTest
