/*
 * Writes the FXML of a view form and keeps a properties file of its label keys. Existing keys are
 * loaded first, and only missing keys are added, each with the key itself as its text, so captions
 * edited earlier survive regeneration. The form is a VBox that holds an optional JInvTable, with
 * the mark column first, and an optional two-column GridPane of labels and fields. hasTable and
 * hasMark are shared with ViewControllerWork so that its fields match these fx:ids. The FXML is
 * written first and the properties are stored after it.
 */
package ru.dorrara.jinvfc.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Formatter;
import java.util.List;
import java.util.Properties;

import ru.dorrara.dataset.mark.MarkModeEnum;
import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.jinvfc.entity.ColumnPlace;
import ru.dorrara.jinvfc.entity.PColumn;

/**
 * Writes the view form FXML: the TABLE columns as columns of a JInvTable, the GRIDPANE columns as
 * label and field rows of a GridPane, and adds their label keys to a properties file.
 */
public class ViewWork {
    private final List<PColumn> columnList;
    private final String pkgName;
    private final String className;
    private final String tableName;
    private final MarkModeEnum markMode;

    public ViewWork(List<PColumn> columnList, String pkgName, String className, String tableName, MarkModeEnum markMode) {
        this.columnList = columnList;
        this.pkgName = pkgName;
        this.className = className;
        this.tableName = tableName;
        this.markMode = markMode;
    }

    /** Есть ли колонки в таблице формы */
    static boolean hasTable(List<PColumn> columnList) {
        return columnList.stream().anyMatch(p -> p.getPlace() == ColumnPlace.TABLE);
    }

    /** Нужна ли колонка отметки */
    static boolean hasMark(MarkModeEnum markMode) {
        return markMode != null && markMode != MarkModeEnum.NONE;
    }

    public void doWork(File fi) {
        // Свойства лежат в res рядом с папкой fxml, как у EditWork
        File propFile = new File (fi.getParentFile().getParentFile(), "res/View"+this.className+".properties");
        propFile.getParentFile().mkdirs();
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(propFile)) {
            prop.load(in);
        } catch (FileNotFoundException ignore) {
        } catch (IOException ex) {
            // Other read errors are reported, and generation goes on with whatever was loaded.
            JInvErrorService.handleException(null, ex);
        }

        // putIfAbsent keeps any caption already in the file.
        prop.putIfAbsent("VIEW.TITLE", "VIEW.TITLE");

        fi.getParentFile().mkdirs();

        try (Formatter frm = new Formatter (fi)) {
            // Основной контейнер
            String vBoxH = "<VBox spacing=\"5.0\" xmlns=\"http://javafx.com/javafx/8.0.40\" xmlns:fx=\"http://javafx.com/fxml/1\" fx:controller=\""+pkgName+".View"+className+"Controller\">\n";
            vBoxH += "<children>\n";

            // Таблица: колонка отметки первой, затем колонки TABLE
            if (hasTable(columnList)) {
                vBoxH += "<JInvTable fx:id=\"tbl\" VBox.vgrow=\"ALWAYS\">\n<columns>\n";
                if (hasMark(markMode)) {
                    // The doubled percent becomes a single one after Formatter.format, which gives
                    // FXML's %key form that looks the text up in the resource bundle.
                    vBoxH += "<JInvTableColumn fx:id=\"MARK\" text=\"%%MARK\" fieldName=\"mark\" />\n";
                    prop.putIfAbsent("MARK", "MARK");
                }
                for (PColumn p : columnList) {
                    if (p.getPlace() != ColumnPlace.TABLE)
                        continue;
                    vBoxH += "<JInvTableColumn fx:id=\""+p.getColumnName()+"\" text=\"%%"+p.getColumnName()+"\" fieldName=\""+p.getColumnName()+"\" />\n";
                    prop.putIfAbsent(p.getColumnName(), p.getColumnName());
                }
                vBoxH += "</columns>\n</JInvTable>\n";
            }

            // Строки GridPane: метка и поле
            int r = 0;
            for (PColumn p : columnList) {
                if (p.getPlace() != ColumnPlace.GRIDPANE)
                    continue;
                // The grid opens at the first GRIDPANE column, so a form with none has no
                // GridPane; GRIDPANE columns ID and NAME would land in rows 0 and 1.
                if (r == 0)
                    vBoxH += "<GridPane hgap=\"5.0\" vgap=\"5.0\">\n<children>\n";
                vBoxH += "<JInvLabel fx:id=\"lbl"+p.getColumnName()+"\" text=\"%%"+p.getColumnName()+"\" GridPane.columnIndex=\"0\" GridPane.rowIndex=\""+r+"\" />\n";
                vBoxH += "<"+p.getJInvFieldClassName()+" fx:id=\""+p.getColumnName()+"\" fieldName=\""+p.getColumnName()+"\" GridPane.columnIndex=\"1\" GridPane.rowIndex=\""+r+"\" />\n";
                prop.putIfAbsent(p.getColumnName(), p.getColumnName());
                r++;
            }
            // The second grid column grows with the window, while the label column keeps its
            // natural width.
            if (r > 0)
                vBoxH += "</children>\n" +
                    "<columnConstraints>\n" +
                    "<ColumnConstraints />\n" +
                    "<ColumnConstraints hgrow=\"ALWAYS\" />\n" +
                    "</columnConstraints>\n" +
                    "</GridPane>\n";

            vBoxH += "</children>\n" +
                     "<padding>\n"+
                     "<Insets bottom=\"5.0\" left=\"5.0\" right=\"5.0\" top=\"5.0\" />\n"+
                     "</padding>\n"+
                     "</VBox>";

            // EditWork.header is written first, then the VBox.
            frm.format (EditWork.header);
            frm.format (vBoxH);

            // The properties are stored only when the FXML was formatted without error, because
            // any failure above jumps past this step.
            try (OutputStream os = new FileOutputStream(propFile)) {
                prop.store(os, "");
            }
        }
        catch (Throwable ex) {
            // Reported with no owner window, and not rethrown.
            JInvErrorService.handleException(null, ex);
        }
    }

}// class ViewWork
