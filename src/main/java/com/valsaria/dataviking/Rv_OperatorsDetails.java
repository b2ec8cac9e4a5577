/*
 * Mutable holder for one operator row used by Rv_OperatorsAdapter, with ID, name, phone, email,
 * status and role all kept as strings. The adapter reads status for the switch and name for
 * filtering, and passes the rest to EditOperatorActivity as extras; the setters are plain
 * assignments with no checks.
 */
package com.valsaria.dataviking;

public class Rv_OperatorsDetails {

    String OperatorsID;
    String OperatorsName;
    String OperatorsTel;
    String OperatorsEmail;
    /**
     * The adapter compares this with activated; any other value, including deactivate, shows the
     * switch off.
     */
    String OperatorsStatus;
    String OperatorsRole;

    public Rv_OperatorsDetails(String operatorsID, String operatorsName, String operatorsTel, String operatorsEmail, String operatorsStatus, String operatorsRole) {
        OperatorsID = operatorsID;
        OperatorsName = operatorsName;
        OperatorsTel = operatorsTel;
        OperatorsEmail = operatorsEmail;
        OperatorsStatus = operatorsStatus;
        OperatorsRole = operatorsRole;
    }

    public String getOperatorsID() {
        return OperatorsID;
    }

    public void setOperatorsID(String operatorsID) {
        OperatorsID = operatorsID;
    }

    public String getOperatorsName() {
        return OperatorsName;
    }

    public void setOperatorsName(String operatorsName) {
        OperatorsName = operatorsName;
    }

    public String getOperatorsTel() {
        return OperatorsTel;
    }

    public void setOperatorsTel(String operatorsTel) {
        OperatorsTel = operatorsTel;
    }

    public String getOperatorsEmail() {
        return OperatorsEmail;
    }

    public void setOperatorsEmail(String operatorsEmail) {
        OperatorsEmail = operatorsEmail;
    }

    public String getOperatorsStatus() {
        return OperatorsStatus;
    }

    public void setOperatorsStatus(String operatorsStatus) {
        OperatorsStatus = operatorsStatus;
    }

    public String getOperatorsRole() {
        return OperatorsRole;
    }

    public void setOperatorsRole(String operatorsRole) {
        OperatorsRole = operatorsRole;
    }
}
