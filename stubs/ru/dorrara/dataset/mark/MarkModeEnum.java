// Stand-in for the maker's framework (ru.dorrara.dataset): a small working replacement, not the original.
package ru.dorrara.dataset.mark;

/**
 * How the rows of an entity are marked: not at all, by one or two numeric keys, by a string key,
 * or by ROWID.
 */
public enum MarkModeEnum {
    NONE,
    MRK_ID,
    MRK_ID2,
    MRK_U,
    MRK
}// enum MarkModeEnum
