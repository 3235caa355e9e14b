/*
 * Controller for the form that edits a Pparam: NAME and MODE are injected from FXML, init fills
 * MODE after the base setup, and onOK commits the entity.
 */
package ru.dorrara.jinvfc.controller;

import javafx.fxml.FXML;

import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fx.form.controls.combobox.JInvComboBoxSimple;
import ru.dorrara.jinvfc.entity.Pparam;

/** 
Генерация формы для редактирования параметров процедур
*/
public class EditParamController extends JInvFXEntityController<Pparam> {
    
    @FXML JInvTextField NAME;
    @FXML JInvComboBoxSimple MODE;
    
    @Override
    protected void init() throws Exception {
        super.init();
        // setAll replaces the items, so MODE offers exactly these three choices.
        MODE.getItems().setAll("IN", "OUT", "INOUT");
    }
    
    protected boolean onOK() {
        getFXEntity().commit();
        return true;
    }
    
    
}// class EditParamController
