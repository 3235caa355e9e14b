package ru.dorrara.jinvfc.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/** 
Вспомогательные функции генераторов
*/
public class util {

    /**
     * Вопрос пользователю Да/Нет
     *
     * @return true при ответе Да
     */
    public static boolean alertYesNo(String title, String content, String header) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, content, ButtonType.YES, ButtonType.NO);
        alert.setTitle(title);
        alert.setHeaderText(header);
        return alert.showAndWait().orElse(ButtonType.NO) == ButtonType.YES;
    }

    /**
     * Описание класса: @author - пользователь ОС, @since - время создания
     */
    public static String authorDescr() {
        return "/**\n@author  " + System.getProperty("user.name") + "\n"
            + "@since   " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime()) + "\n*/\n";
    }

    /**
     * Текст ресурса, лежащего рядом с классом (UTF-8)
     *
     * @return текст или null, если ресурса нет
     */
    public static String getResourceAsString(Class<?> cls, String name) {
        try (InputStream in = cls.getResourceAsStream(name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}// class util
