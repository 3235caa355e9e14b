/*
 * Describes a procedure by NAME and LANG and owns its ordered list of parameters.
 */
package ru.dorrara.jinvfc.entity;

import java.util.ArrayList;
import java.util.List;

/** 
Описание процедуры PL/SQL
*/
public class Pproc {
    private String NAME;
    private String LANG;
    /**
     * Created once and returned live by getParams, so callers add parameters to it directly.
     */
    private final List<Pparam> params = new ArrayList<>();

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String val) {
        NAME = val;
    }

    public String getLANG() {
        return LANG;
    }

    public void setLANG(String val) {
        LANG = val;
    }

    public List<Pparam> getParams() {
        return params;
    }
}// class Pproc
