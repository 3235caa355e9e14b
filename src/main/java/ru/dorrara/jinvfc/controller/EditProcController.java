/*
 * Controller for the form that edits a Pproc: NAME and LANG are injected from FXML, init fills
 * LANG after the base setup, and onOK commits the entity.
 */
package ru.dorrara.jinvfc.controller;

import javafx.fxml.FXML;

import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.jinvfc.entity.Pproc;

/** 
Генерация формы для редактирования процедур
*/
public class EditProcController extends JInvFXEntityController<Pproc> {
    
    @FXML JInvTextField NAME;
    @FXML JInvComboBoxSimple LANG;
    
    @Override
    protected void init() throws Exception {
        super.init();
        LANG.getItems().setAll("SQL", "PL/SQL");
    }
    
    /**
     * Commits the edited entity and always returns true.
     */
    protected boolean onOK() {
        getFXEntity().commit();
        return true;
    }
    
    
}// class EditProcController
