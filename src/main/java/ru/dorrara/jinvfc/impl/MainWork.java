/*
 * Writes the application's main class by filling the Main.template resource through Formatter;
 * with a null template nothing is written.
 */
package ru.dorrara.jinvfc.impl;

import java.io.File;
import java.util.Date;
import java.util.Formatter;

import ru.dorrara.fx.app.es.JInvErrorService;

public class MainWork {
    
    private final String pkgName;
    private final String className;
    private final String tableName;
    
    public MainWork(String pkgName, String className, String tableName) {
        this.pkgName = pkgName;
        this.className = className;
        this.tableName = tableName;
    }
    
    public void doWork(File fi) {
        // Формирование главного класса по шаблону
        fi.getParentFile().mkdirs();

        String templ = util.getResourceAsString (getClass(), "Main.template");
        if (templ != null)
        {
            try (Formatter frm = new Formatter (fi))    
            {
                // The arguments by position are the package, the class name, the class name
                // without its first character, the OS user name, the current date, and the package
                // as a path, so a.b becomes a/b; an empty className makes substring(1) throw into
                // the error service.
                frm.format (templ, this.pkgName, this.className, this.className.substring(1), System.getProperty("user.name"), new Date(), this.pkgName.replace(".", "/"));
            }
            catch (Throwable ex) {
                JInvErrorService.handleException(null, ex);
            }
        }

    }
}
