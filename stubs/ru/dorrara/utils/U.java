// Stand-in for the maker's framework (ru.dorrara.utils): a small working replacement, not the original.
package ru.dorrara.utils;

import java.util.Objects;

public class U {

    /**
     * True when the value equals one of the candidates (null equals null).
     */
    public static boolean in(Object value, Object... candidates) {
        for (Object c : candidates)
            if (Objects.equals(value, c))
                return true;
        return false;
    }
}// class U
