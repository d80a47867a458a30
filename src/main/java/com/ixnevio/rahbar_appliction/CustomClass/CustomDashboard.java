/*
 * Holds six numbered yes/no flags, each paired with a long value, as a plain bean with a
 * no-argument constructor and a get or is method plus a set method for every field. Nothing here
 * links a flag to its value or checks either one; callers read and write each field on its own.
 */
package com.ixnevio.rahbar_appliction.CustomClass;

public class CustomDashboard {
    /**
     * With the no-argument constructor every flag starts false and every value starts at 0.
     */
    private boolean set_1, set_2, set_3, set_4, set_5, set_6;
    private long set_1_date,set_2_date,set_3_date,set_4_date,set_5_date,set_6_date;

    public CustomDashboard() {
    }

    /**
     * Arguments alternate flag then value for each number from 1 to 6; two values swapped across
     * numbers still compile, so callers must keep exactly this order.
     */
    public CustomDashboard(boolean set_1, long set_1_date, boolean set_2, long set_2_date, boolean set_3, long set_3_date, boolean set_4, long set_4_date, boolean set_5, long set_5_date, boolean set_6, long set_6_date) {
        this.set_1 = set_1;
        this.set_1_date = set_1_date;
        this.set_2 = set_2;
        this.set_2_date = set_2_date;
        this.set_3 = set_3;
        this.set_3_date = set_3_date;
        this.set_4 = set_4;
        this.set_4_date = set_4_date;
        this.set_5 = set_5;
        this.set_5_date = set_5_date;
        this.set_6 = set_6;
        this.set_6_date = set_6_date;
    }

    /**
     * Boolean getters use the is prefix and value getters the get prefix, following JavaBean
     * naming.
     */
    public boolean isSet_1() {
        return set_1;
    }

    public void setSet_1(boolean set_1) {
        this.set_1 = set_1;
    }

    public long getSet_1_date() {
        return set_1_date;
    }

    public void setSet_1_date(long set_1_date) {
        this.set_1_date = set_1_date;
    }

    public boolean isSet_2() {
        return set_2;
    }

    public void setSet_2(boolean set_2) {
        this.set_2 = set_2;
    }

    public long getSet_2_date() {
        return set_2_date;
    }

    public void setSet_2_date(long set_2_date) {
        this.set_2_date = set_2_date;
    }

    public boolean isSet_3() {
        return set_3;
    }

    public void setSet_3(boolean set_3) {
        this.set_3 = set_3;
    }

    public long getSet_3_date() {
        return set_3_date;
    }

    public void setSet_3_date(long set_3_date) {
        this.set_3_date = set_3_date;
    }

    public boolean isSet_4() {
        return set_4;
    }

    public void setSet_4(boolean set_4) {
        this.set_4 = set_4;
    }

    public long getSet_4_date() {
        return set_4_date;
    }

    public void setSet_4_date(long set_4_date) {
        this.set_4_date = set_4_date;
    }

    public boolean isSet_5() {
        return set_5;
    }

    public void setSet_5(boolean set_5) {
        this.set_5 = set_5;
    }

    public long getSet_5_date() {
        return set_5_date;
    }

    public void setSet_5_date(long set_5_date) {
        this.set_5_date = set_5_date;
    }

    public boolean isSet_6() {
        return set_6;
    }

    public void setSet_6(boolean set_6) {
        this.set_6 = set_6;
    }

    public long getSet_6_date() {
        return set_6_date;
    }

    public void setSet_6_date(long set_6_date) {
        this.set_6_date = set_6_date;
    }
}
