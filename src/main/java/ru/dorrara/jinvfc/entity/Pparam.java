/*
 * Carries a PL/SQL parameter's NAME and MODE as plain strings, and either may be null.
 */
package ru.dorrara.jinvfc.entity;

/** 
Параметр процедуры PL/SQL
*/
public class Pparam {
    private String NAME;
    private String MODE;

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String val) {
        NAME = val;
    }

    public String getMODE() {
        return MODE;
    }

    public void setMODE(String val) {
        MODE = val;
    }
}// class Pparam
