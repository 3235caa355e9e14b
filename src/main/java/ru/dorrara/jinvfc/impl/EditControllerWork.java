/*
 * Writes the Java source of an edit form controller into the given file. A single pass over
 * columnList skips NONE columns and builds both the @FXML field declarations and the onOK()
 * checks. The header, class line, fields and methods are then emitted in that order through a
 * Formatter. The generated onOK() runs its checks in order; each failing check returns through
 * refuse(), which shows an error alert. The entity is committed only when no check fails. Failures
 * while writing are reported, and doWork then returns normally.
 */
package ru.dorrara.jinvfc.impl;

import java.io.File;
import java.util.Formatter;
import java.util.List;

import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.jinvfc.entity.ColumnPlace;
import ru.dorrara.jinvfc.entity.PColumn;

/**
 * Generates the controller of the edit form that EditWork writes: a field for each of its fx:id
 * and an onOK() that refuses an empty not-null column, a value against the column's regexp or
 * outside its range, and otherwise commits.
 */
public class EditControllerWork {
    private final String tab = "    ";
    private final List<PColumn> columnList;
    private final String pkgName;
    private final String className;
    private final String tableName;

    public EditControllerWork(List<PColumn> columnList, String pkgName, String className, String tableName) {
        this.columnList = columnList;
        this.pkgName = pkgName;
        this.className = className;
        this.tableName = tableName;
    }

    public void doWork(File fi) {
        // Creates any missing parent folders so the Formatter can create the file.
        fi.getParentFile().mkdirs();
        // className needs at least one character because the first one is dropped, so PEmp gives
        // EditEmpController.
        String ctrlName = "Edit" + className.substring(1) + "Controller";
        try (Formatter frm = new Formatter (fi)) {
            // Поля по fx:id формы EditWork, проверки onOK
            String classField = "";
            String checks = "";
            // Set when any column has an LOV, so the lov package is imported only then.
            boolean lov = false;
            for (PColumn p : columnList) {
                if (p.getPlace() == ColumnPlace.NONE)
                    continue;
                String col = p.getColumnName();
                // The regexp and range checks let null or empty text through, so only the not-null
                // check refuses a blank field.
                String text = col + ".getText()";
                classField += tab + "@FXML JInvLabel lbl" + col + ";\n";
                classField += tab + "@FXML " + p.getJInvFieldClassName() + " " + col + ";\n";
                if (p.getIsLov()) {
                    classField += tab + "@FXML JInvLOVButton F9_" + col + ";\n";
                    lov = true;
                }
                if (p.getIsNotNull())
                    checks += tab + tab + "if (" + text + " == null || " + text + ".isEmpty())\n"
                        + tab + tab + tab + "return refuse(\"" + col + ": значение обязательно\");\n";
                if (p.getRegexp() != null && !p.getRegexp().isEmpty()) {
                    // Шаблон как литерал Java; '%%' - т.к. текст выводится через Formatter.format
                    String re = p.getRegexp().replace("\\", "\\\\").replace("\"", "\\\"").replace("%", "%%");
                    checks += tab + tab + "if (" + text + " != null && !" + text + ".isEmpty() && !" + text + ".matches(\"" + re + "\"))\n"
                        + tab + tab + tab + "return refuse(\"" + col + ": значение не соответствует шаблону " + re + "\");\n";
                }
                if (p.getCheckColumn() != null && !p.getCheckColumn().isEmpty()) {
                    // Диапазон "a - b"
                    String[] range = p.getCheckColumn().split("-");
                    String a = range[0].trim(), b = range[1].trim();
                    checks += tab + tab + "if (" + text + " != null && !" + text + ".isEmpty() && !inRange(" + text + ", " + a + "L, " + b + "L))\n"
                        + tab + tab + tab + "return refuse(\"" + col + ": значение вне диапазона " + a + " - " + b + "\");\n";
                }
            }
            // The OK and Cancel buttons are declared after the column fields, whatever the columns
            // are.
            classField += tab + "@FXML JInvButton btOK;\n";
            classField += tab + "@FXML JInvButton btCancel;\n";

            // Заголовок
            String header = "package "+pkgName+";\n\n" +
                "import java.math.BigDecimal;\n\n" +
                "import javafx.fxml.FXML;\n\n" +
                "import ru.dorrara.fx.form.Alerts;\n" +
                "import ru.dorrara.fx.form.JInvFXEntityController;\n" +
                "import ru.dorrara.fx.form.controls.*;\n" +
                (lov ? "import ru.dorrara.fx.form.lov.*;\n" : "") + "\n";
            // Описание класса
            String classDescr = util.authorDescr();
            classDescr += "public class " + ctrlName + " extends JInvFXEntityController<" + className + "> {\n\n";

            String classMethod = "\n" + tab + "@Override\n" + tab + "protected void init() throws Exception {\n"
                + tab + tab + "super.init();\n" + tab + "}\n\n";
            // The checks keep column order, and the first failing one returns, so the user sees
            // one message at a time.
            classMethod += tab + "protected boolean onOK() {\n" + checks
                + tab + tab + "getFXEntity().commit();\n" + tab + tab + "return true;\n" + tab + "}\n\n";
            classMethod += tab + "private boolean refuse(String text) {\n"
                + tab + tab + "Alerts.error(getStage(), text);\n" + tab + tab + "return false;\n" + tab + "}\n\n";
            // Числовое значение поля в границах a..b; не число - вне диапазона
            classMethod += tab + "private static boolean inRange(String text, long a, long b) {\n"
                + tab + tab + "try {\n"
                + tab + tab + tab + "BigDecimal v = new BigDecimal(text.trim());\n"
                + tab + tab + tab + "return v.compareTo(BigDecimal.valueOf(a)) >= 0 && v.compareTo(BigDecimal.valueOf(b)) <= 0;\n"
                + tab + tab + "} catch (NumberFormatException ex) {\n"
                + tab + tab + tab + "return false;\n"
                + tab + tab + "}\n" + tab + "}\n";

            // Each piece goes through format, so a lone percent sign in it would be read as a
            // format specifier; this is why the pattern text doubles it.
            frm.format (header);
            frm.format (classDescr);
            frm.format (classField);
            frm.format (classMethod);
            frm.format ("}// class " + ctrlName + "\n");
        }
        catch (Throwable ex) {
            // Errors are reported with no owner window and are not rethrown.
            JInvErrorService.handleException(null, ex);
        }
    }
}// class EditControllerWork
