/*
 * Drives the PL/SQL definitions pane through its JavaFX windows. Procedures and their parameters
 * are added and edited through pop-up forms, saved to def.xml, and then reopened from the main
 * window. The helpers form, rows and select wrap the FxTest calls so that each change to the UI
 * runs on the FX thread before the next read. Order matters: the test expects a new parameter to
 * go to the procedure added or selected last. It also saves before closing, so that the reopened
 * pane can read the file.
 */
package ru.dorrara.jinvfc.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.jinvfc.FxTest;
import ru.dorrara.jinvfc.entity.Pparam;
import ru.dorrara.jinvfc.entity.Pproc;

class PlsqlPaneTest extends FxTest {

    @TempDir
    Path tmp;

    /**
     * Fires the pane's button, fills the form that it opens and closes it with the button given.
     *
     * @return what the form showed on open
     */
    static String form(Stage pane, String button, String combo, String name, String value, String close) throws Exception {
        fire(pane, button);
        Stage form = windowWith(combo);
        // Both values are read before anything is typed, so an edit form returns its prefilled
        // values, such as "P_ONE PL/SQL".
        String shown = fx(() -> ((TextField) node(form, "NAME")).getText() + " " + ((ComboBox<String>) node(form, combo)).getValue());
        fx(() -> {
            ((TextField) node(form, "NAME")).setText(name);
            ((ComboBox<String>) node(form, combo)).setValue(value);
        });
        // The closing button decides whether the typed values reach the tables: btOK keeps them
        // and btCancel drops them.
        fire(form, close);
        // An empty task through fx lets the events queued by the close run first, so callers read
        // the updated tables.
        fx(() -> null);
        return shown;
    }

    static List<String> rows(Stage pane, String id) {
        TableView<?> t = node(pane, id);
        // A procedure row becomes "NAME LANG" and a parameter row "NAME MODE", so one helper
        // serves both tables.
        return t.getItems().stream().map(o -> o instanceof Pproc ? ((Pproc) o).getNAME() + " " + ((Pproc) o).getLANG()
                : ((Pparam) o).getNAME() + " " + ((Pparam) o).getMODE()).collect(Collectors.toList());
    }

    static void select(Stage pane, String id, int row) throws Exception {
        // Selecting a procedure row is what switches tbParam to that procedure's parameters.
        fx(() -> ((TableView<?>) node(pane, id)).getSelectionModel().select(row));
    }

    @Test
    void proceduresAddedAndEditedThroughFormsAreSavedAndReopened() throws Exception {
        // As onPlsql opens the pane on a new folder, the pick of a def file cancelled
        File dir = tmp.resolve("resources/ru/demo/plsql").toFile();
        // HashMap is used because Map.of rejects the null value given for PLSQL_FILE.
        Map<String, Object> params = new HashMap<>();
        params.put("PLSQL_DIR", dir);
        params.put("PLSQL_FILE", null);
        assertTrue(dir.mkdirs());
        later(() -> JInvFXBrowserController.show(app.getCommonTaskContext(), null, "fxml/JInvPlsqlPane.fxml", true, ResourceBundle.getBundle("JInvPlsqlPane"), params, null));
        Stage pane = windowWith("tbProc");

        form(pane, "btAddProc", "LANG", "P_ONE", "PL/SQL", "btOK");
        form(pane, "btAddParam", "MODE", "A", "IN", "btOK");
        form(pane, "btAddParam", "MODE", "B", "OUT", "btOK");
        form(pane, "btAddProc", "LANG", "P_TWO", "SQL", "btOK");
        form(pane, "btAddParam", "MODE", "C", "INOUT", "btOK");
        // The cancelled add must leave P_CANCELLED out of tbProc, as the later row check shows.
        form(pane, "btAddProc", "LANG", "P_CANCELLED", "SQL", "btCancel");
        select(pane, "tbProc", 0);
        // Editing row 0 returns its old values and renames it to P_FIRST with language SQL.
        assertEquals("P_ONE PL/SQL", form(pane, "btEditProc", "LANG", "P_FIRST", "SQL", "btOK"));
        select(pane, "tbParam", 1);
        // With P_FIRST selected, row 1 of tbParam is B, and the cancelled edit must leave it
        // unchanged.
        assertEquals("B OUT", form(pane, "btEditParam", "MODE", "B_CANCELLED", "IN", "btCancel"));
        assertEquals(List.of("P_FIRST SQL", "P_TWO SQL"), rows(pane, "tbProc"));
        assertEquals(List.of("A IN", "B OUT"), rows(pane, "tbParam"));

        fire(pane, "btSave");
        fx(() -> pane.close());
        // C belongs to P_TWO, which is not selected at save time, so this proves that every
        // procedure's parameters are written.
        assertTrue(Files.readString(dir.toPath().resolve("def.xml")).contains("<param MODE=\"INOUT\" NAME=\"C\"/>"));

        Stage main = openMain().getStage();
        fx(() -> {
            ((TextField) node(main, "edPackage")).setText("ru.demo");
            ((TextField) node(main, "edFileChoose")).setText(tmp.toString());
        });
        // With package ru.demo and the temp folder as target, the pane is expected to open
        // resources/ru/demo/plsql, the folder saved above.
        press(main, BNDL, "BT_PLSQL");
        Stage again = windowWith("tbProc");
        assertEquals(List.of("P_FIRST SQL", "P_TWO SQL"), rows(again, "tbProc"));
        select(again, "tbProc", 1);
        assertEquals(List.of("C INOUT"), rows(again, "tbParam"));

        // No package yet, as on a first start: the definitions are read from resources/plsql.
        fx(() -> again.close());
        Files.copy(dir.toPath().resolve("def.xml"), Files.createDirectories(tmp.resolve("resources/plsql")).resolve("def.xml"));
        fx(() -> ((TextField) node(main, "edPackage")).setText(null));
        press(main, BNDL, "BT_PLSQL");
        assertEquals(List.of("P_FIRST SQL", "P_TWO SQL"), rows(windowWith("tbProc"), "tbProc"));
    }
}// class PlsqlPaneTest
