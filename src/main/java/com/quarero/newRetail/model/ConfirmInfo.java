/*
 * A mutable record shared by the certification steps. Each step fills its field from here and
 * stores its entry back, as ConfirmIDFragment does with id_card. Fields no step has set stay null.
 */
package com.quarero.newRetail.model;

/** The certification form: who fills it in and what they entered. */
public class ConfirmInfo {
    private String user_id;
    private String name;
    private String id_card;
    private String vin;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
