/*
 * Holds one sale record: nine text fields and six boxed numbers, set once in the constructor and
 * exposed through getters. The fields are package-private, so other classes in this package can
 * still write them directly. The sales adapter reads the contact, user, status, date, volume and
 * amount from it.
 */
package com.valsaria.dataviking;

public class Rv_SalesDetails {

    String ID,customerID,userID,customer,user,saleIdentity,paymentStatus,paymentDate,Contact;
    /**
     * Boxed Doubles can hold null. The adapters format volume and amount without a null check.
     */
    Double DataVolume,amountPaid,TotalData,debit,credit,balance;

    /**
     * Arguments are positional, and many are neighbouring Strings or Doubles. Passing them in the
     * wrong order still compiles and stores values in the wrong fields without any error.
     */
    public Rv_SalesDetails(String ID, String customerID, String userID, String customer,String user, String saleIdentity, String paymentStatus, String paymentDate, String contact, Double dataVolume, Double amountPaid, Double totalData,Double debit,Double credit,Double balance) {
        this.ID = ID;
        this.customerID = customerID;
        this.userID = userID;
        this.customer = customer;
        this.user = user;
        this.saleIdentity = saleIdentity;
        this.paymentStatus = paymentStatus;
        this.paymentDate = paymentDate;
        Contact = contact;
        DataVolume = dataVolume;
        this.amountPaid = amountPaid;
        TotalData = totalData;
        this.debit = debit;
        this.credit = credit;
        this.balance = balance;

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
    public String getCustomer() {
        return customer;
    }
    public String getUser() {
        return user;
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
    public Double getDebit() {
        return debit;
    }
    public Double getCredit() {
        return credit;
    }
    public Double getBalance() {
        return balance;
    }

}
