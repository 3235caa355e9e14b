/*
 * Tests the code generators by running each one on fixed columns and checking what it writes.
 * PojoWork writes entity source, ViewWork writes FXML and a properties bundle, ViewControllerWork
 * writes the browser controller, and EditWork with EditControllerWork write the edit form.
 * columns() covers each ColumnPlace. TABLE columns become table columns and GRIDPANE columns
 * become a label and a text field. The POJO and NONE columns get no control. The last test
 * compiles the generated edit controller into the test class path, opens the form and checks that
 * validation holds back the commit until every value passes.
 */
package ru.dorrara.jinvfc.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.dorrara.dataset.mark.MarkModeEnum;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.jinvfc.FxTest;
import ru.dorrara.jinvfc.entity.ColumnPlace;
import ru.dorrara.jinvfc.entity.PColumn;
import ru.dorrara.jinvfc.entity.PojoAnnotationMode;

class ViewGeneratorsTest extends FxTest {

    @TempDir
    Path tmp;

    /** A: TABLE, not null; B: GRIDPANE, regexp; C: GRIDPANE, Long in a range; D: POJO; E: NONE. */
    static List<PColumn> columns() {
        List<PColumn> l = new ArrayList<>();
        l.add(new PColumn("A", "VARCHAR2", "java.lang.String", true, true, null, null, null, true, ColumnPlace.TABLE, false, 0));
        l.add(new PColumn("B", "VARCHAR2", "java.lang.String", true, false, null, "[A-Z]+", null, false, ColumnPlace.GRIDPANE, false, 0));
        l.add(new PColumn("C", "NUMBER", "java.lang.Long", true, false, null, null, "1 - 10", false, ColumnPlace.GRIDPANE, false, 0));
        l.add(new PColumn("D", "VARCHAR2", "java.lang.String", true, false, null, null, null, false, ColumnPlace.POJO, false, 0));
        l.add(new PColumn("E", "VARCHAR2", "java.lang.String", true, false, null, null, null, false, ColumnPlace.NONE, false, 0));
        return l;
    }

    /**
     * fx:id values are collected in document order, so the assertions also check the order in
     * which controls are placed.
     */
    static List<String> ids(Document doc, String tag) {
        NodeList nl = doc.getElementsByTagName(tag);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < nl.getLength(); i++)
            ids.add(((Element) nl.item(i)).getAttribute("fx:id"));
        return ids;
    }

    static Properties props(Path file) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file.toFile())) {
            p.load(in);
        }
        return p;
    }

    @Test
    void pojoMarkCallsTheUpperCasedKeyGetter() throws Exception {
        Path java = tmp.resolve("PGen.java");
        List<PColumn> cols = List.of(new PColumn("id", "NUMBER", "java.lang.Long", true, true, null, null, null, true, ColumnPlace.TABLE, false, 0));
        // The key column is id in MRK_ID mode, so the test expects the getter name upper-cased to
        // getID and the mark accessor to delegate to it.
        new PojoWork(cols, "gen", "PGen", "GEN", MarkModeEnum.MRK_ID, PojoAnnotationMode.TABLE, "select id from gen").doWork(java.toFile());
        String src = Files.readString(java);
        assertTrue(src.contains("public Long getID()") && src.contains("return getID();"), src);
        // A leading zero would make the literal octal, which fails to compile on digits 8 and 9.
        assertTrue(src.matches("(?s).*serialVersionUID = [1-9].*"), src);
    }

    @Test
    void viewFormPlacesColumnsAndMark() throws Exception {
        Path fxml = tmp.resolve("fxml/ViewGen.fxml");
        // The bundle is prefilled with VIEW.TITLE to check that the generator keeps an existing
        // value while adding its own keys.
        Files.createDirectories(tmp.resolve("res"));
        Files.writeString(tmp.resolve("res/ViewGen.properties"), "VIEW.TITLE=Staff\n");
        new ViewWork(columns(), "gen", "Gen", "GEN", MarkModeEnum.MRK_ID).doWork(fxml.toFile());

        // The factory is not namespace aware by default, so fx:id is matched as a literal
        // attribute name.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fxml.toFile());
        assertEquals("gen.ViewGenController", doc.getDocumentElement().getAttribute("fx:controller"));
        assertEquals(List.of("tbl"), ids(doc, "JInvTable"));
        // MRK_ID puts MARK first among the table columns, followed only by A, the single TABLE
        // column.
        assertEquals(List.of("MARK", "A"), ids(doc, "JInvTableColumn"));
        assertEquals(List.of("lblB", "lblC"), ids(doc, "JInvLabel"));
        assertEquals(List.of("B", "C"), ids(doc, "JInvTextField"));
        // In FXML a leading % makes the text a bundle key, which is why A is also expected among
        // the keys below.
        assertEquals("%A", ((Element) doc.getElementsByTagName("JInvTableColumn").item(1)).getAttribute("text"));
        Properties p = props(tmp.resolve("res/ViewGen.properties"));
        assertEquals("Staff", p.getProperty("VIEW.TITLE"));
        // One key is written for each form column A, B and C, plus MARK, beside the kept
        // VIEW.TITLE; D and E get none.
        assertEquals(List.of("A", "B", "C", "MARK", "VIEW.TITLE"), p.stringPropertyNames().stream().sorted().collect(Collectors.toList()));

        // Regenerating over the same file with NONE drops MARK, so the output is rewritten, not
        // merged.
        new ViewWork(columns(), "gen", "Gen", "GEN", MarkModeEnum.NONE).doWork(fxml.toFile());
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fxml.toFile());
        assertEquals(List.of("A"), ids(doc, "JInvTableColumn"));
        // subList(1, 5) keeps B to E and so leaves no TABLE column; the form then gets no
        // JInvTable even with MRK_ID.
        List<PColumn> noTable = columns().subList(1, 5);
        new ViewWork(noTable, "gen", "Gen", "GEN", MarkModeEnum.MRK_ID).doWork(fxml.toFile());
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fxml.toFile());
        assertEquals(List.of(), ids(doc, "JInvTable"));
    }

    @Test
    void viewControllerDeclaresTheFormsFieldsAndFillsTheTable() throws Exception {
        File fi = tmp.resolve("ViewGenController.java").toFile();
        // The entity name PGen reaches the generated code as PGen.class in the populateDataSet
        // call.
        new ViewControllerWork(columns(), "gen", "PGen", "GEN", MarkModeEnum.MRK_ID).doWork(fi);
        String src = Files.readString(fi.toPath());
        assertTrue(src.contains("public class ViewGenController extends JInvFXBrowserController {"), src);
        for (String f : new String[]{"JInvTable tbl;", "JInvTableColumn MARK;", "JInvTableColumn A;", "JInvLabel lblB;", "JInvTextField B;", "JInvTextField C;"})
            assertTrue(src.contains("@FXML " + f), f);
        // A leading space and a semicolon match only field declarations named D or E.
        assertFalse(src.contains(" D;") || src.contains(" E;"), src);
        assertTrue(src.contains("setTitle(bundle.getString(\"VIEW.TITLE\"));"), src);
        assertTrue(src.contains("tbl.getItems().setAll(populateDataSet(PGen.class, "), src);

        new ViewControllerWork(columns(), "gen", "PGen", "GEN", MarkModeEnum.NONE).doWork(fi);
        assertFalse(Files.readString(fi.toPath()).contains("MARK"));
    }

    /** Generates the edit form and its controller into the test class path, compiles and opens them. */
    @Test
    void editControllerRefusesNotNullRegexpAndRangeThenCommits() throws Exception {
        // root is the folder of the test classes; generated FXML and classes written there can be
        // found by Class.forName and getBundle.
        Path root = Path.of(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        Path src = Files.createDirectories(tmp.resolve("gen"));
        // The entity is written by hand with a getter and a setter for each of A to D; E has
        // neither.
        Files.writeString(src.resolve("PGen.java"), "package gen;\npublic class PGen {\n"
                + "    private String A, B, D; private Long C;\n"
                + "    public String getA() { return A; } public void setA(String v) { A = v; }\n"
                + "    public String getB() { return B; } public void setB(String v) { B = v; }\n"
                + "    public Long getC() { return C; } public void setC(Long v) { C = v; }\n"
                + "    public String getD() { return D; } public void setD(String v) { D = v; }\n}\n");
        // The bundle gen.res.EditGen read later is expected next to this form, under gen/res in
        // root.
        new EditWork(columns(), "gen", "Gen", "GEN").doWork(root.resolve("gen/fxml/EditGen.fxml").toFile());
        new EditControllerWork(columns(), "gen", "PGen", "GEN").doWork(src.resolve("EditGenController.java").toFile());
        // The code source of one class from each library the generated controller uses:
        // javafx.fxml, javafx.controls, javafx.graphics, javafx.base and the form framework.
        String cp = Stream.of(FXML.class, TextField.class, Node.class, javafx.beans.Observable.class, JInvFXEntityController.class)
                .map(c -> c.getProtectionDomain().getCodeSource().getLocation().getPath()).collect(Collectors.joining(File.pathSeparator));
        // run returns 0 on success; the null streams send compiler messages to System.out and
        // System.err.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", root.toString(),
                src.resolve("PGen.java").toString(), src.resolve("EditGenController.java").toString()));

        // D has no control on the form, so the value set here must survive the commit unchanged.
        Object entity = Class.forName("gen.PGen").getDeclaredConstructor().newInstance();
        entity.getClass().getMethod("setD", String.class).invoke(entity, "kept");
        JInvFXEntityController<?> form = (JInvFXEntityController<?>) fx(() -> JInvFXBrowserController.show(null, null, "gen/fxml/EditGen.fxml", false,
                ResourceBundle.getBundle("gen.res.EditGen"), Map.of(JInvFXEntityController.ENTITY, entity), null));
        Stage stage = form.getStage();
        // Each step gives the texts for A, B and C and the expected alert. The checks fire in the
        // order not null, pattern, range. A non-number such as "q" is reported like 11, as out of
        // range.
        String[][] steps = {{"", "", "", "A: значение обязательно"}, {"x", "abc", "", "B: значение не соответствует шаблону [A-Z]+"},
            {"x", "ABC", "11", "C: значение вне диапазона 1 - 10"}, {"x", "ABC", "q", "C: значение вне диапазона 1 - 10"}};
        for (String[] step : steps) {
            fx(() -> {
                ((TextField) node(stage, "A")).setText(step[0]);
                ((TextField) node(stage, "B")).setText(step[1]);
                ((TextField) node(stage, "C")).setText(step[2]);
            });
            fire(stage, "btOK");
            // Each refused OK shows an alert with that message, which is closed before the form
            // state is checked.
            answer(step[3], ButtonType.OK);
            fx(() -> null);
            assertTrue(stage.isShowing());
            assertFalse(form.getFXEntity().isCommitted());
        }
        // 7 lies within 1 - 10, so every check passes and OK commits the entity and closes the
        // form.
        fx(() -> ((TextField) node(stage, "C")).setText("7"));
        fire(stage, "btOK");
        fx(() -> null);
        assertFalse(stage.isShowing());
        assertEquals("x", entity.getClass().getMethod("getA").invoke(entity));
        assertEquals("ABC", entity.getClass().getMethod("getB").invoke(entity));
        // The text "7" is converted to a Long before setC is called.
        assertEquals(7L, entity.getClass().getMethod("getC").invoke(entity));
        assertEquals("kept", entity.getClass().getMethod("getD").invoke(entity));
    }
}// class ViewGeneratorsTest
