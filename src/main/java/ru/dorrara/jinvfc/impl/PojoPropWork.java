/*
 * Merges a LOV_TITLE key and one key per column into a properties file and writes it back. Every
 * value already present is kept and each new key is set to its own name, so repeated runs never
 * overwrite edited texts.
 */
package ru.dorrara.jinvfc.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.jinvfc.entity.PColumn;

public class PojoPropWork {

    private final List<PColumn> columnList;
    public  static final String LOV_TITLE = "LOV_TITLE";
    
    public PojoPropWork(List<PColumn> columnList) {
        this.columnList = columnList;
    }
    
    public void doWork(File propFile) {

        propFile.getParentFile().mkdirs();
        Properties prop = new Properties();
        // A missing file leaves prop empty; other read errors are reported and the merge
        // continues.
        try (InputStream in = new FileInputStream(propFile)) {
            prop.load(in);
        } catch (FileNotFoundException ignore) {
        } catch (IOException ex) {
            JInvErrorService.handleException(null, ex);
        }

        try {
            if (prop.getProperty(LOV_TITLE) == null)
                prop.setProperty(LOV_TITLE, LOV_TITLE);

            // Every column gets a key here, including columns placed NONE, which EditWork skips.
            for (PColumn p : columnList) {
                if (prop.getProperty(p.getColumnName()) == null)
                    prop.setProperty(p.getColumnName(), p.getColumnName());
            }

            OutputStream os = new FileOutputStream(propFile);
            prop.store(os, "");
            os.close();
        
        } catch (Throwable ex) {
            JInvErrorService.handleException(null, ex);
        }
        
    }
}
