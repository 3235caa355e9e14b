// Stand-in for the maker's framework (ru.dorrara.fx): a small working replacement, not the original.
package ru.dorrara.fx.form;

import java.lang.reflect.Method;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextInputControl;

/**
 * Form for one entity, handed in the params under ENTITY: the fields whose fx:id names a property
 * of the entity show its values on open; OK (btOK) calls onOK() and closes when that returns
 * true; Cancel (btCancel) closes with no change.
 */
public abstract class JInvFXEntityController<T> extends JInvFXBrowserController {

    public static final String ENTITY = "ENTITY";

    @FXML
    private Button btOK;
    @FXML
    private Button btCancel;
    private FXEntity fxEntity;

    @Override
    protected void init() throws Exception {
        fxEntity = new FXEntity((T) params.get(ENTITY));
        for (Map.Entry<String, Object> e : namespace.entrySet()) {
            Method getter = fxEntity.accessor("get", e.getKey());
            if (getter == null)
                continue;
            Object value = getter.invoke(fxEntity.entity);
            if (e.getValue() instanceof TextInputControl)
                ((TextInputControl) e.getValue()).setText(value == null ? null : value.toString());
            else if (e.getValue() instanceof ComboBox)
                ((ComboBox<Object>) e.getValue()).setValue(value);
        }
        btOK.setOnAction(ev -> {
            if (onOK())
                getStage().close();
        });
        btCancel.setOnAction(ev -> getStage().close());
    }

    protected abstract boolean onOK();

    public FXEntity getFXEntity() {
        return fxEntity;
    }

    /**
     * The form's entity and the writing back of the form's values into it.
     */
    public class FXEntity {
        private final T entity;
        private boolean committed;

        FXEntity(T entity) {
            this.entity = entity;
        }

        /**
         * Writes each field's value into the entity through its setter; a text goes to a setter
         * that takes another type through that type's valueOf, an empty text as null.
         */
        public void commit() {
            try {
                for (Map.Entry<String, Object> e : namespace.entrySet()) {
                    Method setter = accessor("set", e.getKey());
                    if (setter == null)
                        continue;
                    Class<?> type = setter.getParameterTypes()[0];
                    Object value = null;
                    if (e.getValue() instanceof TextInputControl) {
                        String text = ((TextInputControl) e.getValue()).getText();
                        if (type == String.class)
                            value = text;
                        else if (text != null && !text.isEmpty())
                            value = type.getMethod("valueOf", String.class).invoke(null, text);
                    } else if (e.getValue() instanceof ComboBox)
                        value = ((ComboBox<?>) e.getValue()).getValue();
                    else
                        continue;
                    setter.invoke(entity, value);
                }
                committed = true;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }

        /** True once commit() has written the form into the entity. */
        public boolean isCommitted() {
            return committed;
        }

        private Method accessor(String prefix, String property) {
            for (Method m : entity.getClass().getMethods())
                if (m.getName().equals(prefix + property) && m.getParameterCount() == (prefix.equals("set") ? 1 : 0))
                    return m;
            return null;
        }
    }
}// class JInvFXEntityController
