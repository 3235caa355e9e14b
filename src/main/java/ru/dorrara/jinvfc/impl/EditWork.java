/*
 * Generates the FXML of an edit form for one entity class and the properties file that holds its
 * texts. doWork loads the existing properties and builds a VBox with a GridPane holding one label
 * and one input per visible column, followed by an OK/Cancel button bar. It writes the shared
 * header and the body to the target file, then stores the properties back. Keys already present
 * keep their values, and missing ones are added with the key itself as the value.
 */
package ru.dorrara.jinvfc.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Formatter;
import java.util.List;
import java.util.Properties;

import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.jinvfc.entity.ColumnPlace;
import ru.dorrara.jinvfc.entity.PColumn;

public class EditWork {
    private final List<PColumn> columnList;
    private final String pkgName;
    private final String className;
    private final String tableName;
    private final String tab = "    ";
    // Заголовок FXML, общий с ViewWork
    static final String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n" 
                + "<?import javafx.geometry.*?>\n" +
                "<?import ru.dorrara.fx.form.controls.*?>\n" +
                "<?import ru.dorrara.fx.form.lov.*?>\n" +
                "<?import java.lang.*?>\n" +
                "<?import java.util.*?>\n" +
                "<?import javafx.scene.*?>\n" +
                "<?import javafx.scene.control.*?>\n" +
                "<?import javafx.scene.layout.*?>\n\n";
    
    public EditWork(List<PColumn> columnList, String pkgName, String className, String tableName) {
        this.columnList = columnList;
        this.pkgName = pkgName;
        this.className = className;
        this.tableName = tableName;
    }
    
    public void doWork(File fi) {
        // The properties live in a res folder beside the target's parent folder: for target
        // gen/view/EditFoo.fxml and className Foo this gives gen/res/EditFoo.properties.
        File propFile = new File (fi.getParentFile().getParentFile(), "res/Edit"+this.className+".properties");
        propFile.getParentFile().mkdirs();
        Properties prop = new Properties();
        // A missing file just leaves prop empty on the first run; other read errors are reported
        // and generation goes on.
        try (InputStream in = new FileInputStream(propFile)) {
            prop.load(in);
        } catch (FileNotFoundException ignore) {
        } catch (IOException ex) {
            JInvErrorService.handleException(null, ex);
        }

        if (prop.getProperty("EDIT.TITLE") == null)
            prop.setProperty("EDIT.TITLE", "EDIT.TITLE");
        
        fi.getParentFile().mkdirs();
        
        try (Formatter frm = new Formatter (fi)) {    
            // Основной контейнер
            String vBoxH = "<VBox spacing=\"5.0\" xmlns=\"http://javafx.com/javafx/8.0.40\" xmlns:fx=\"http://javafx.com/fxml/1\" fx:controller=\""+pkgName+".Edit"+className+"Controller\">\n";
            vBoxH += "<children>\n";
            // r is the GridPane row of the current column and, after the loop, the number of rows
            // written.
            int r = 0;
            for (PColumn p : columnList) {
                if (p.getPlace() == ColumnPlace.NONE)
                    continue;

                // The GridPane opens only at the first visible column, so when no column is
                // visible the form holds just the button bar.
                if (r == 0)
                    vBoxH += "<GridPane hgap=\"5.0\" vgap=\"5.0\" VBox.vgrow=\"ALWAYS\">\n<children>\n";

                // The whole body later passes through Formatter.format as a pattern, so %% here
                // comes out as a single %, the FXML prefix that looks the label text up in the
                // resource bundle.
                vBoxH += "<JInvLabel fx:id=\"lbl"+p.getColumnName()+"\" text=\"%%"+p.getColumnName()+"\" GridPane.columnIndex=\"0\" GridPane.rowIndex=\""+r+"\" />\n";
                        
                // A length over 50 caps prefColumnCount at 50, and a length under 30 fixes the
                // field to that length. An empty length is treated as no length, and any other
                // must parse as an integer.
                boolean hasLength = p.getLength()!=null && !p.getLength().equals("");
                // For length 20 the field gets maxWidth -Infinity and prefColumnCount 20, for 80
                // it gets prefColumnCount 50, and for 40 it gets neither.
                String tf = "<"+p.getJInvFieldClassName()+" fx:id=\""+p.getColumnName() + "\" "+ (hasLength&&Integer.parseInt(p.getLength())>50?"prefColumnCount=\"50\" ":"") + (hasLength&&Integer.parseInt(p.getLength())<30?"maxWidth=\"-Infinity\" prefColumnCount=\""+p.getLength()+"\" ":"") + "fieldName=\""+p.getColumnName()+"\"";
                // A LOV column puts the field and a JInvLOVButton, tied to it by idTextField, into
                // an HBox that occupies the grid cell.
                if (p.getIsLov())
                    vBoxH += "<HBox GridPane.columnIndex=\"1\" GridPane.rowIndex=\"" + r + "\">\n<children>\n"+tf+"/>\n<JInvLOVButton fx:id=\"F9_"+p.getColumnName()+"\" idTextField=\"" + p.getColumnName() +"\" />\n</children>\n</HBox>\n";
                else 
                    vBoxH += tf + " GridPane.columnIndex=\"1\" GridPane.rowIndex=\"" + r + "\" />\n";

                if (prop.getProperty(p.getColumnName()) == null)
                    prop.setProperty(p.getColumnName(), p.getColumnName());
                
                r++;
            }

            if (r > 0) {
                vBoxH += "</children>\n" + 
                    "<columnConstraints>\n" + 
                    "<ColumnConstraints />\n" + 
                    "<ColumnConstraints hgrow=\"ALWAYS\" />\n" + 
                    "</columnConstraints>\n" + 
                    "<VBox.margin>\n" + 
                    "<Insets />\n" + 
                    "</VBox.margin>\n";


                vBoxH += "<rowConstraints>\n";
                // Writes r+1 entries: one empty RowConstraints per row and a last one with
                // minHeight 1.0, so three rows give four entries.
                for (int i = 0; i<=r; i++)
                    vBoxH += String.format("<RowConstraints %1$s/>\n", (i==r?"minHeight=\"1.0\"":""));
                vBoxH += "</rowConstraints>\n</GridPane>\n";
            }
            
            vBoxH += "<ButtonBar buttonMinWidth=\"80.0\">\n" +
                     "<buttons>\n" +
                     "<JInvButton fx:id=\"btOK\" text=\"%%EDIT.OK\" />\n" + 
                     "<JInvButton fx:id=\"btCancel\" text=\"%%EDIT.CANCEL\" />\n" +
                     "</buttons>\n" +
                     "</ButtonBar>\n" +
                     "</children>\n";
            
            if(prop.getProperty("EDIT.OK") == null)
                prop.setProperty("EDIT.OK", "EDIT.OK");
            if(prop.getProperty("EDIT.CANCEL") == null)
                prop.setProperty("EDIT.CANCEL", "EDIT.CANCEL");
            
            vBoxH += "<padding>\n"+
                       "<Insets bottom=\"5.0\" left=\"5.0\" right=\"5.0\" top=\"5.0\" />\n"+
                     "</padding>\n"+
                     "</VBox>";
                    
            frm.format (header);
            frm.format (vBoxH);
            
            // Reached only if opening and formatting the FXML did not throw; otherwise the
            // properties are not stored and the error goes to the error service.
            OutputStream os = new FileOutputStream(propFile);
            prop.store(os, "");
            os.close();
        }
        catch (Throwable ex) {
            JInvErrorService.handleException(null, ex);
        }
    }

}
