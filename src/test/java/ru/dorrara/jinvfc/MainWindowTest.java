/*
 * Checks that starting the application shows the FILEWARN notice and then a main window whose
 * query, package and folder fields come from the stored local user settings.
 */
package ru.dorrara.jinvfc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import ru.dorrara.fx.app.property.LOCAL_AppProperties;
import ru.dorrara.fx.app.property.PropertiesTypeEnum;

class MainWindowTest extends FxTest {

    @Test
    void startShowsNoticeThenMainWindowWithRestoredSettings() throws Exception {
        // The values are stored before the window opens, so finding them in the fields shows they
        // were read at start.
        LOCAL_AppProperties prop = app.getProperties(PropertiesTypeEnum.LOCAL_USER);
        prop.setProperty("XXI.JInvFCedQuery", "select * from emp");
        prop.setProperty("XXI.JInvFCedPackage", "ru.demo");
        prop.setProperty("XXI.JInvFCedFileChoose", "/tmp/out");

        // showMainWindow may wait on the notice, so it is started with later and the test answers
        // the dialog itself.
        later(app::showMainWindow);
        answer(BNDL.getString("FILEWARN"), ButtonType.OK);
        Stage main = windowWith("edQuery");

        assertEquals(BNDL.getString("APPTITLE"), main.getTitle());
        assertEquals("select * from emp", ((TextArea) node(main, "edQuery")).getText());
        assertEquals("ru.demo", ((TextField) node(main, "edPackage")).getText());
        assertEquals("/tmp/out", ((TextField) node(main, "edFileChoose")).getText());
        // The columns table is expected to have exactly 11 columns.
        assertEquals(11, ((TableView<?>) node(main, "tbl")).getColumns().size());
        for (String id : new String[]{"btMetadata", "btFileChoose", "edClass", "edTable", "edMarkMode", "edPojoAnnotationMode", "lECode", "lEDesc"})
            assertNotNull(node(main, id), id);
    }
}// class MainWindowTest
