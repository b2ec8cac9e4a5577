/*
 * Immutable holder for one customer's ID, name, contact and address, set once in the constructor
 * and read only through getters.
 */
package com.valsaria.dataviking;

public class CustomerDetail {
    private String ID;
    private String Customer;
    private String Contact;
    private String Address;

    public CustomerDetail(String ID, String customer, String contact, String address) {
        this.ID = ID;
        Customer = customer;
        Contact = contact;
        Address = address;
    }

    public String getID() {
        return ID;
    }


    public String getCustomer() {
        return Customer;
    }


    public String getContact() {
        return Contact;
    }


    public String getAddress() {
        return Address;
    }

}
