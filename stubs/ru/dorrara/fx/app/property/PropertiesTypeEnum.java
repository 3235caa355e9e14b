// Stand-in for the maker's framework (ru.dorrara.fx): a small working replacement, not the original.
package ru.dorrara.fx.app.property;

/**
 * Kinds of application settings.
 */
public enum PropertiesTypeEnum {
    LOCAL_USER
}// enum PropertiesTypeEnum
