/*
 * Edits a list of PL/SQL procedure descriptions with their parameters and stores the list as XML.
 * init loads the file passed as PLSQL_FILE into Pproc objects for tbProc. A selection listener
 * copies the chosen procedure's parameters into tbParam. The add and edit handlers open modal
 * entity forms through edit() and change the tables only when the form was committed. onSave
 * rebuilds the whole document from tbProc's items, writes it, and stores the target file back into
 * params so later saves reuse it.
 */
package ru.dorrara.jinvfc.controller;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.TableView;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.fx.form.JInvFXBrowserController;
import ru.dorrara.fx.form.JInvFXEntityController;
import ru.dorrara.jinvfc.entity.Pparam;
import ru.dorrara.jinvfc.entity.Pproc;

/** 
Редактирование описаний процедур PL/SQL в def.xml:
&lt;def&gt;&lt;proc NAME LANG&gt;&lt;param NAME MODE/&gt;...&lt;/proc&gt;...&lt;/def&gt;
*/
public class JInvPlsqlPaneController extends JInvFXBrowserController {

    @FXML
    private TableView<Pproc> tbProc;
    @FXML
    private TableView<Pparam> tbParam;

    @Override
    protected void init() throws Exception {
        setTitle(bundle.getString("TITLE"));
        // Параметры выбранной процедуры
        tbProc.getSelectionModel().selectedItemProperty().addListener((o, old, p) -> tbParam.getItems().setAll(p == null ? List.of() : p.getParams()));
        // Without PLSQL_FILE the pane starts with an empty list, and the file is created only by
        // onSave.
        File def = (File) params.get("PLSQL_FILE");
        if (def != null) {
            // getElementsByTagName searches the whole tree, so proc elements are read in document
            // order at any depth.
            NodeList procs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(def).getElementsByTagName("proc");
            for (int i = 0; i < procs.getLength(); i++) {
                Element ep = (Element) procs.item(i);
                Pproc p = new Pproc();
                p.setNAME(attr(ep, "NAME"));
                p.setLANG(attr(ep, "LANG"));
                // Called on ep, so only param elements inside this proc are collected.
                NodeList pars = ep.getElementsByTagName("param");
                for (int j = 0; j < pars.getLength(); j++) {
                    Pparam pp = new Pparam();
                    pp.setNAME(attr((Element) pars.item(j), "NAME"));
                    pp.setMODE(attr((Element) pars.item(j), "MODE"));
                    p.getParams().add(pp);
                }
                tbProc.getItems().add(p);
            }
        }
    }

    /**
     * Returns null for a missing attribute rather than the empty string getAttribute gives, so an
     * absent NAME, LANG or MODE stays null after loading.
     */
    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /**
     * Skips null values, so a field that was never set writes no attribute, and a loaded file
     * round-trips without gaining empty attributes.
     */
    private static void attr(Element e, String name, String value) {
        if (value != null)
            e.setAttribute(name, value);
    }

    /**
     * Форма редактирования сущности; true, если она закрыта по OK
     */
    private boolean edit(String fxml, Object entity) {
        // The form finds the object to edit under JInvFXEntityController.ENTITY and changes that
        // same object.
        Map params = new HashMap();
        params.put(JInvFXEntityController.ENTITY, entity);
        try {
            return ((JInvFXEntityController) show(getTaskContext(), getViewContext(), fxml, true, bundle, params, null)).getFXEntity().isCommitted();
        } catch (Throwable ex) {
            // A failure while opening the form is reported and counts as not committed, so callers
            // leave their lists unchanged.
            JInvErrorService.handleException(getStage(), ex);
            return false;
        }
    }

    @FXML
    private void onAddProc() {
        Pproc p = new Pproc();
        if (edit("fxml/EditProc.fxml", p)) {
            // The new procedure is added only after OK; selecting it fires the listener, which
            // shows its still empty parameter list.
            tbProc.getItems().add(p);
            tbProc.getSelectionModel().select(p);
        }
    }

    @FXML
    private void onEditProc() {
        Pproc p = tbProc.getSelectionModel().getSelectedItem();
        // The entity was edited in place, so refresh only redraws its row.
        if (p != null && edit("fxml/EditProc.fxml", p))
            tbProc.refresh();
    }

    @FXML
    private void onAddParam() {
        Pproc p = tbProc.getSelectionModel().getSelectedItem();
        Pparam pp = new Pparam();
        // Without a selected procedure the parameter is neither edited nor stored.
        if (p != null && edit("fxml/EditParam.fxml", pp)) {
            p.getParams().add(pp);
            // tbParam holds a copy made by setAll, so the parameter goes into both the procedure's
            // own list and the visible table.
            tbParam.getItems().add(pp);
        }
    }

    @FXML
    private void onEditParam() {
        Pparam pp = tbParam.getSelectionModel().getSelectedItem();
        if (pp != null && edit("fxml/EditParam.fxml", pp))
            tbParam.refresh();
    }

    /**
     * Сохранение в PLSQL_FILE, а если файла не было - в def.xml папки PLSQL_DIR
     */
    @FXML
    private void onSave() {
        File def = (File) params.get("PLSQL_FILE");
        if (def == null)
            def = new File((File) params.get("PLSQL_DIR"), "def.xml");
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // The document is built from scratch each time, so the file is replaced by exactly
            // what tbProc holds, in table order.
            Element root = (Element) doc.appendChild(doc.createElement("def"));
            for (Pproc p : tbProc.getItems()) {
                Element ep = (Element) root.appendChild(doc.createElement("proc"));
                attr(ep, "NAME", p.getNAME());
                attr(ep, "LANG", p.getLANG());
                for (Pparam pp : p.getParams()) {
                    Element epp = (Element) ep.appendChild(doc.createElement("param"));
                    attr(epp, "NAME", pp.getNAME());
                    attr(epp, "MODE", pp.getMODE());
                }
            }
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.transform(new DOMSource(doc), new StreamResult(def));
            // The next save then writes the same file instead of building a path from PLSQL_DIR.
            params.put("PLSQL_FILE", def);
        } catch (Exception ex) {
            // Parser, transformer and I/O errors are only reported; the put above is skipped, so
            // params keeps its earlier value.
            JInvErrorService.handleException(getStage(), ex);
        }
    }
}// class JInvPlsqlPaneController
