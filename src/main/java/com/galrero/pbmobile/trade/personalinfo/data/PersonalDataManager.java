/*
 * Holds the personal info page's observable state: one object for the edit flags and one for the
 * customer's fields, so the bound layout updates whenever either changes. setPersonalData copies a
 * query answer into the fields, and the user edits them through the binding. getModifiedData reads
 * them back out for the modify request, using the same keys in both directions.
 */
package com.galrero.pbmobile.trade.personalinfo.data;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;

import net.minidev.json.JSONObject;

/**
 * The data of the personal info page (bound to layout pb_personal_info): the customer's details
 * from the 6032 query, and whether the page may be / is being edited.
 * Fields: "74" name, "420" address, "421" mobile number, "422" post code,
 * "423" e-mail, "424" telephone.
 */
public class PersonalDataManager {

    public static final String KEY_NAME = "74";
    public static final String KEY_ADDRESS = "420";
    public static final String KEY_CELLPHONE = "421";
    public static final String KEY_POST_CODE = "422";
    public static final String KEY_EMAIL = "423";
    public static final String KEY_TEL = "424";

    /**
     * Both fields are final, so the layout's binding always keeps the same objects; changes go
     * through the observables' set methods.
     */
    public final EditableState editeable = new EditableState();
    public final PersonalData personalData = new PersonalData();

    public void setEditable(boolean editable) {
        // Only isEditable changes here; the other two flags are set by the callers.
        editeable.isEditable.set(editable);
    }

    public void setPersonalData(JSONObject data) {
        // data must not be null. A missing key sets the field to null, which clears it on screen.
        personalData.name.set(data.getAsString(KEY_NAME));
        personalData.address.set(data.getAsString(KEY_ADDRESS));
        personalData.cellphoneNumber.set(data.getAsString(KEY_CELLPHONE));
        personalData.postCode.set(data.getAsString(KEY_POST_CODE));
        personalData.email.set(data.getAsString(KEY_EMAIL));
        personalData.tel.set(data.getAsString(KEY_TEL));
    }

    /** The editable fields as they stand, in the form the 6033 modify request takes. */
    public JSONObject getModifiedData() {
        // The name ("74") is left out; only the five other fields are sent, holding whatever the
        // bound fields contain, null included.
        JSONObject data = new JSONObject();
        data.put(KEY_ADDRESS, personalData.address.get());
        data.put(KEY_CELLPHONE, personalData.cellphoneNumber.get());
        data.put(KEY_POST_CODE, personalData.postCode.get());
        data.put(KEY_EMAIL, personalData.email.get());
        data.put(KEY_TEL, personalData.tel.get());
        return data;
    }

    /**
     * All three flags start false, since a new ObservableBoolean is false.
     */
    public static class EditableState {
        /** The fields take input. */
        public final ObservableBoolean isEditable = new ObservableBoolean();
        /** 修改 can be pressed (the details have arrived). */
        public final ObservableBoolean isModifyBtnClickable = new ObservableBoolean();
        /** 保存 shows instead of 修改. */
        public final ObservableBoolean isInEditingMode = new ObservableBoolean();
    }

    /**
     * All fields hold null until setPersonalData runs.
     */
    public static class PersonalData {
        public final ObservableField<String> name = new ObservableField<String>();
        public final ObservableField<String> address = new ObservableField<String>();
        public final ObservableField<String> cellphoneNumber = new ObservableField<String>();
        public final ObservableField<String> postCode = new ObservableField<String>();
        public final ObservableField<String> email = new ObservableField<String>();
        public final ObservableField<String> tel = new ObservableField<String>();
    }
}
