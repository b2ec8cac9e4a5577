/*
 * Holds one payment record: identifiers, sale identity, status, date and contact as strings, plus
 * data volume, amount paid and total data as boxed Doubles. Values are set through the
 * constructor, and the class has getters but no setters.
 */
package com.valsaria.dataviking;

public class Rv_PayDetails {

    String ID,customerID,userID,saleIdentity,paymentStatus,paymentDate,Contact;
    /**
     * Boxed Double, so each can hold null, and unboxing a null one into a double throws.
     */
    Double DataVolume,amountPaid,TotalData;

    public Rv_PayDetails(String ID, String customerID, String userID, String saleIdentity, String paymentStatus, String paymentDate, String contact, Double dataVolume, Double amountPaid, Double totalData) {
        this.ID = ID;
        this.customerID = customerID;
        this.userID = userID;
        this.saleIdentity = saleIdentity;
        this.paymentStatus = paymentStatus;
        this.paymentDate = paymentDate;
        Contact = contact;
        DataVolume = dataVolume;
        this.amountPaid = amountPaid;
        TotalData = totalData;
    }

    public String getID() {
        return ID;
    }

    public String getCustomerID() {
        return customerID;
    }

    public String getUserID() {
        return userID;
    }

    public String getSaleIdentity() {
        return saleIdentity;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getContact() {
        return Contact;
    }

    public Double getDataVolume() {
        return DataVolume;
    }

    public Double getAmountPaid() {
        return amountPaid;
    }

    public Double getTotalData() {
        return TotalData;
    }
}
