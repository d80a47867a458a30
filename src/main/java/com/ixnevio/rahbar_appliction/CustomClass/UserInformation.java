/*
 * Carries one user's profile as a plain bean: eight text fields, an approval flag and a
 * registration type, each with its own getter and setter. The no-argument constructor leaves every
 * text field null and the flag false; the full constructor fills all ten at once.
 */
package com.ixnevio.rahbar_appliction.CustomClass;

public class UserInformation {

    /**
     * The register date and timestamp are kept as text, so nothing here parses, orders or checks
     * them.
     */
    private String email,name,phone,register_date,timestamp, mr_number, caregiver_name, caregiver_cnic;
    /**
     * A primitive, so it is never null; an instance built without it reads false.
     */
    private boolean req_approval;
    private String register_as;

    public UserInformation() {
    }

    /**
     * Parameter order differs from declaration order: the flag comes ninth, just before
     * register_as, and the eight strings ahead of it share one type, so a swapped pair compiles
     * silently.
     */
    public UserInformation(String email, String name, String phone, String register_date, String timestamp, String mr_number, String caregiver_name, String caregiver_cnic, boolean req_approval, String register_as) {
        this.email = email;
        this.name = name;
        this.phone = phone;
        this.register_date = register_date;
        this.timestamp = timestamp;
        this.mr_number = mr_number;
        this.caregiver_name = caregiver_name;
        this.caregiver_cnic = caregiver_cnic;
        this.req_approval = req_approval;
        this.register_as = register_as;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegister_date() {
        return register_date;
    }

    public void setRegister_date(String register_date) {
        this.register_date = register_date;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMr_number() {
        return mr_number;
    }

    public void setMr_number(String mr_number) {
        this.mr_number = mr_number;
    }

    public String getCaregiver_name() {
        return caregiver_name;
    }

    public void setCaregiver_name(String caregiver_name) {
        this.caregiver_name = caregiver_name;
    }

    public String getCaregiver_cnic() {
        return caregiver_cnic;
    }

    public void setCaregiver_cnic(String caregiver_cnic) {
        this.caregiver_cnic = caregiver_cnic;
    }

    public boolean isReq_approval() {
        return req_approval;
    }

    public void setReq_approval(boolean req_approval) {
        this.req_approval = req_approval;
    }

    public String getRegister_as() {
        return register_as;
    }

    public void setRegister_as(String register_as) {
        this.register_as = register_as;
    }
}
