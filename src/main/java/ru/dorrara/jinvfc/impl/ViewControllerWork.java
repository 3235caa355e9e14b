/*
 * Writes the Java source of a view form controller. Its @FXML fields follow the same rules
 * ViewWork uses for the form's fx:ids: tbl and the optional MARK column only when some column is
 * placed in TABLE, one table column for each TABLE column, and a label and a field for each
 * GRIDPANE column. The fields and the generated init() are built as strings and written through a
 * Formatter after the header and class line. Failures are reported and not rethrown.
 */
package ru.dorrara.jinvfc.impl;

import java.io.File;
import java.util.Formatter;
import java.util.List;

import ru.dorrara.dataset.mark.MarkModeEnum;
import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.jinvfc.entity.ColumnPlace;
import ru.dorrara.jinvfc.entity.PColumn;

/**
 * Generates the controller of the view form that ViewWork writes: a field for each of its fx:id
 * and an init() that sets the title and fills the table with the POJO's rows.
 */
public class ViewControllerWork {
    private final String tab = "    ";
    private final List<PColumn> columnList;
    private final String pkgName;
    private final String className;
    private final String tableName;
    private final MarkModeEnum markMode;

    public ViewControllerWork(List<PColumn> columnList, String pkgName, String className, String tableName, MarkModeEnum markMode) {
        this.columnList = columnList;
        this.pkgName = pkgName;
        this.className = className;
        this.tableName = tableName;
        this.markMode = markMode;
    }

    public void doWork(File fi) {
        // Creates missing folders so the Formatter can create the file.
        fi.getParentFile().mkdirs();
        // Имя контроллера без первой буквы класса POJO, как у файла формы
        String ctrlName = "View" + className.substring(1) + "Controller";
        try (Formatter frm = new Formatter (fi)) {
            // Заголовок
            String header = "package "+pkgName+";\n\n" +
                "import javafx.fxml.FXML;\n\n" +
                "import ru.dorrara.fx.form.JInvFXBrowserController;\n" +
                "import ru.dorrara.fx.form.controls.*;\n\n";
            // Описание класса
            String classDescr = util.authorDescr();
            classDescr += "public class " + ctrlName + " extends JInvFXBrowserController {\n\n";
            // Поля по fx:id формы ViewWork
            String classField = "";
            // Uses ViewWork's own tests, so tbl and MARK are declared exactly when ViewWork writes
            // those nodes.
            if (ViewWork.hasTable(columnList)) {
                classField += tab + "@FXML JInvTable tbl;\n";
                if (ViewWork.hasMark(markMode))
                    classField += tab + "@FXML JInvTableColumn MARK;\n";
            }
            // NONE columns get no field; a TABLE column gets a table column only, and a GRIDPANE
            // column gets a label named lbl plus the column name and a field.
            for (PColumn p : columnList) {
                if (p.getPlace() == ColumnPlace.TABLE)
                    classField += tab + "@FXML JInvTableColumn " + p.getColumnName() + ";\n";
                if (p.getPlace() == ColumnPlace.GRIDPANE) {
                    classField += tab + "@FXML JInvLabel lbl" + p.getColumnName() + ";\n";
                    classField += tab + "@FXML " + p.getJInvFieldClassName() + " " + p.getColumnName() + ";\n";
                }
            }
            // Инициализация: заголовок и строки POJO в таблицу
            String classMethod = "\n" + tab + "@Override\n" + tab + "protected void init() throws Exception {\n";
            // VIEW.TITLE is the key ViewWork adds to the form's properties file.
            classMethod += tab + tab + "setTitle(bundle.getString(\"VIEW.TITLE\"));\n";
            // Rows are loaded only when the form has a table, and the class literal names the POJO
            // the dataset is built from.
            if (ViewWork.hasTable(columnList))
                classMethod += tab + tab + "tbl.getItems().setAll(populateDataSet(" + className + ".class, \"\", \"\", \"\", null, 2).getRows());\n";
            classMethod += tab + "}\n";

            frm.format (header);
            frm.format (classDescr);
            frm.format (classField);
            frm.format (classMethod);
            frm.format ("}// class " + ctrlName + "\n");
        }
        catch (Throwable ex) {
            // Reported with no owner window; the caller is not told of the failure.
            JInvErrorService.handleException(null, ex);
        }
    }
}// class ViewControllerWork
