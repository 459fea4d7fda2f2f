/*
 * Connects three variables to the personal-info layout through a dirty-bit mask. Each setter, and
 * each observed field that changes, sets its bit and requests a rebind. executeBindings takes and
 * clears the mask under the lock, reads only the values whose bits are set, re-registers observers
 * on the observable fields it reads, and writes the matching views. Text typed into the five
 * inputs flows back into userinfo through five InverseBindingListeners, and the two buttons reach
 * the presenter through numbered callbacks. Each mask used below combines a field's bit with its
 * parent variable's bit and bit 12, the full-rebind bit named in the flag mapping.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalDataManager;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;

/**
 * The binding of layout pb_personal_info, in the form the data-binding compiler writes it.
 * Variables: presenter (8), isEditable (4), userinfo (10).
 */
public class PbPersonalInfoBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings gets null for includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tv_public_head_middle_name, 9);
    }

    @NonNull
    public final Button btnModify;
    @NonNull
    public final Button btnSave;
    @NonNull
    public final EditText etAddress;
    @NonNull
    public final EditText etCellphoneNumber;
    @NonNull
    public final EditText etEmail;
    @NonNull
    public final EditText etPostCode;
    @NonNull
    public final EditText etTel;
    /**
     * Root LinearLayout at index 0. The unnamed TextView at index 1 shows userinfo.name and is
     * never editable.
     */
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    public final TextView tvPublicHeadMiddleName;
    @Nullable
    private Presenter mPresenter;
    @Nullable
    private PersonalDataManager.EditableState mIsEditable;
    @Nullable
    private PersonalDataManager.PersonalData mUserinfo;
    /**
     * Click callbacks carry source ids 1 and 2, which _internalCallbackOnClick switches on.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;

    /**
     * Pushes what the user types into userinfo.address; with no userinfo or no field the text is not
     * recorded.
     */
    private InverseBindingListener etAddressandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etAddress);
            // Reads mUserinfo at the moment of the change, so after setUserinfo later edits go
            // into the new object.
            PersonalDataManager.PersonalData userinfo = mUserinfo;
            if (userinfo != null) {
                ObservableField<String> userinfoAddress = userinfo.address;
                if (userinfoAddress != null) {
                    // Setting the field notifies this binding through local slot 4, which sets bit
                    // 0x10 and rebinds etAddress. TextViewBindingAdapter.setText skips text equal
                    // to what is shown, which ends the loop.
                    userinfoAddress.set(callbackArg_0);
                }
            }
        }
    };
    /**
     * Pushes what the user types into userinfo.cellphoneNumber; with no userinfo or no field the text is not
     * recorded.
     */
    private InverseBindingListener etCellphoneNumberandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etCellphoneNumber);
            // Same pattern as the address listener, for slot 5 and bit 0x20.
            PersonalDataManager.PersonalData userinfo = mUserinfo;
            if (userinfo != null) {
                ObservableField<String> userinfoCellphoneNumber = userinfo.cellphoneNumber;
                if (userinfoCellphoneNumber != null) {
                    userinfoCellphoneNumber.set(callbackArg_0);
                }
            }
        }
    };
    /**
     * Pushes what the user types into userinfo.postCode; with no userinfo or no field the text is not
     * recorded.
     */
    private InverseBindingListener etPostCodeandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etPostCode);
            // Same pattern, for slot 6 and bit 0x40.
            PersonalDataManager.PersonalData userinfo = mUserinfo;
            if (userinfo != null) {
                ObservableField<String> userinfoPostCode = userinfo.postCode;
                if (userinfoPostCode != null) {
                    userinfoPostCode.set(callbackArg_0);
                }
            }
        }
    };
    /**
     * Pushes what the user types into userinfo.email; with no userinfo or no field the text is not
     * recorded.
     */
    private InverseBindingListener etEmailandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etEmail);
            // Same pattern, for slot 7 and bit 0x80.
            PersonalDataManager.PersonalData userinfo = mUserinfo;
            if (userinfo != null) {
                ObservableField<String> userinfoEmail = userinfo.email;
                if (userinfoEmail != null) {
                    userinfoEmail.set(callbackArg_0);
                }
            }
        }
    };
    /**
     * Pushes what the user types into userinfo.tel; with no userinfo or no field the text is not
     * recorded.
     */
    private InverseBindingListener etTelandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etTel);
            // Same pattern, for slot 8 and bit 0x100.
            PersonalDataManager.PersonalData userinfo = mUserinfo;
            if (userinfo != null) {
                ObservableField<String> userinfoTel = userinfo.tel;
                if (userinfoTel != null) {
                    userinfoTel.set(callbackArg_0);
                }
            }
        }
    };

    /**
     * Starts with every bit set until the constructor's invalidateAll narrows it to bit 12 alone.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PbPersonalInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the number of observable slots this binding can watch: local ids 0–8 in
        // onFieldChange.
        super(bindingComponent, root, 9);
        // 10 is the number of views to locate. Indexes 0–8 come from the layout's binding tags,
        // and index 9 comes from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.btnModify = (Button) bindings[7];
        // The tags that let mapBindings find each bound view are cleared once the view is found.
        // The view at index 9 was found by id, so it has no tag to clear.
        this.btnModify.setTag(null);
        this.btnSave = (Button) bindings[8];
        this.btnSave.setTag(null);
        this.etAddress = (EditText) bindings[2];
        this.etAddress.setTag(null);
        this.etCellphoneNumber = (EditText) bindings[3];
        this.etCellphoneNumber.setTag(null);
        this.etEmail = (EditText) bindings[5];
        this.etEmail.setTag(null);
        this.etPostCode = (EditText) bindings[4];
        this.etPostCode.setTag(null);
        this.etTel = (EditText) bindings[6];
        this.etTel.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.tvPublicHeadMiddleName = (TextView) bindings[9];
        // Links the root view to this binding, so the binding can be found later from the view.
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        // Leaves only bit 12 pending. Bit 12 is inside every mask in executeBindings, so the first
        // pass binds every view and also installs click listeners and text watchers, which happen
        // only under bit 12.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigns rather than ORs, because bit 12 already covers every other bit.
                mDirtyFlags = 0x1000L;
        }
        // Schedules executeBindings instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including bit 12 alone, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an unknown id, so a caller can tell that the variable is not part of
        // this layout. For example, setVariable(4, state) routes to setIsEditable.
        boolean variableSet = true;
        if (8 == variableId) {
            setPresenter((Presenter) variable);
        }
        else if (4 == variableId) {
            setIsEditable((PersonalDataManager.EditableState) variable);
        }
        else if (10 == variableId) {
            setUserinfo((PersonalDataManager.PersonalData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable Presenter Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            // Bit 9 is outside the 0x1dff read mask, and no view depends on the presenter. It is
            // read from mPresenter at click time, so changing it triggers a pass that writes
            // nothing.
            mDirtyFlags |= 0x200L;
        }
        // Tells anyone observing this binding that variable 8 changed.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Nullable
    public Presenter getPresenter() {
        return mPresenter;
    }

    public void setIsEditable(@Nullable PersonalDataManager.EditableState IsEditable) {
        this.mIsEditable = IsEditable;
        synchronized (this) {
            // Bit 10 appears in masks 0x1401, 0x1402 and 0x1404, so all three booleans are read
            // again from the new object and their observers are moved to it.
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Nullable
    public PersonalDataManager.EditableState getIsEditable() {
        return mIsEditable;
    }

    public void setUserinfo(@Nullable PersonalDataManager.PersonalData Userinfo) {
        this.mUserinfo = Userinfo;
        synchronized (this) {
            // Bit 11 appears in all six userinfo masks, 0x1808 through 0x1900, so every text view
            // is rebound from the new object.
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Nullable
    public PersonalDataManager.PersonalData getUserinfo() {
        return mUserinfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings. Slots 0–2
        // watch isEditable's booleans and slots 3–8 watch userinfo's strings. Returning true makes
        // the base class schedule a rebind, and an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onIsEditableIsEditable((ObservableBoolean) object, fieldId);
            case 1 :
                return onIsEditableIsModifyBtnClickable((ObservableBoolean) object, fieldId);
            case 2 :
                return onIsEditableIsInEditingMode((ObservableBoolean) object, fieldId);
            case 3 :
                return onUserinfoName((ObservableField<String>) object, fieldId);
            case 4 :
                return onUserinfoAddress((ObservableField<String>) object, fieldId);
            case 5 :
                return onUserinfoCellphoneNumber((ObservableField<String>) object, fieldId);
            case 6 :
                return onUserinfoPostCode((ObservableField<String>) object, fieldId);
            case 7 :
                return onUserinfoEmail((ObservableField<String>) object, fieldId);
            case 8 :
                return onUserinfoTel((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onIsEditableIsEditable(ObservableBoolean isEditableIsEditable, int fieldId) {
        // fieldId 0 stands for the observable's whole value. Any other property id causes no
        // rebind.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onIsEditableIsModifyBtnClickable(ObservableBoolean isEditableIsModifyBtnClickable, int fieldId) {
        // Slot 1 sets bit 0x2, which only the 0x1402 group reads, so only btnModify's enabled
        // state is rewritten.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onIsEditableIsInEditingMode(ObservableBoolean isEditableIsInEditingMode, int fieldId) {
        // Slot 2 sets bit 0x4, which drives both buttons' visibility through the 0x1404 group.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onUserinfoName(ObservableField<String> userinfoName, int fieldId) {
        // Slot 3 sets bit 0x8, which rebinds only the name TextView.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onUserinfoAddress(ObservableField<String> userinfoAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onUserinfoCellphoneNumber(ObservableField<String> userinfoCellphoneNumber, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onUserinfoPostCode(ObservableField<String> userinfoPostCode, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onUserinfoEmail(ObservableField<String> userinfoEmail, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onUserinfoTel(ObservableField<String> userinfoTel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and cleared under the lock. A change that arrives during the pass sets fresh
            // bits and causes another pass, instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A snapshot of the variables. A setter that runs during the pass only affects the next
        // pass.
        PersonalDataManager.EditableState isEditable = mIsEditable;
        PersonalDataManager.PersonalData userinfo = mUserinfo;
        ObservableBoolean isEditableIsEditable = null;
        boolean isEditableIsEditableGet = false;
        ObservableBoolean isEditableIsModifyBtnClickable = null;
        boolean isEditableIsModifyBtnClickableGet = false;
        ObservableBoolean isEditableIsInEditingMode = null;
        boolean isEditableIsInEditingModeGet = false;
        int isEditableIsInEditingModeViewGONEViewVISIBLE = 0;
        int isEditableIsInEditingModeViewVISIBLEViewGONE = 0;
        ObservableField<String> userinfoName = null;
        String userinfoNameGet = null;
        ObservableField<String> userinfoAddress = null;
        String userinfoAddressGet = null;
        ObservableField<String> userinfoCellphoneNumber = null;
        String userinfoCellphoneNumberGet = null;
        ObservableField<String> userinfoPostCode = null;
        String userinfoPostCodeGet = null;
        ObservableField<String> userinfoEmail = null;
        String userinfoEmailGet = null;
        ObservableField<String> userinfoTel = null;
        String userinfoTelGet = null;

        // 0x1dff covers bits 0–8, 10, 11 and 12, everything except presenter. A setPresenter call
        // alone leaves dirtyFlags at 0x200, so nothing is read or written.
        if ((dirtyFlags & 0x1dffL) != 0) {
            // 0x1401 is bit 0 (isEditable.isEditable), bit 10 (isEditable) and bit 12.
            if ((dirtyFlags & 0x1401L) != 0) {
                    if (isEditable != null) {
                        // read isEditable.isEditable
                        isEditableIsEditable = isEditable.isEditable;
                    }
                    // Runs even when the value is null. Registering null drops the observer on the
                    // replaced observable, so an old object stops triggering rebinds.
                    updateRegistration(0, isEditableIsEditable);

                    // With no isEditable or no field, the value stays false and all five inputs
                    // are disabled.
                    if (isEditableIsEditable != null) {
                        // read isEditable.isEditable.get()
                        isEditableIsEditableGet = isEditableIsEditable.get();
                    }
            }
            // 0x1402 is bit 1 (isModifyBtnClickable), bit 10 and bit 12.
            if ((dirtyFlags & 0x1402L) != 0) {
                    if (isEditable != null) {
                        // read isEditable.isModifyBtnClickable
                        isEditableIsModifyBtnClickable = isEditable.isModifyBtnClickable;
                    }
                    updateRegistration(1, isEditableIsModifyBtnClickable);

                    if (isEditableIsModifyBtnClickable != null) {
                        // read isEditable.isModifyBtnClickable.get()
                        isEditableIsModifyBtnClickableGet = isEditableIsModifyBtnClickable.get();
                    }
            }
            // 0x1404 is bit 2 (isInEditingMode), bit 10 and bit 12.
            if ((dirtyFlags & 0x1404L) != 0) {
                    if (isEditable != null) {
                        // read isEditable.isInEditingMode
                        isEditableIsInEditingMode = isEditable.isInEditingMode;
                    }
                    updateRegistration(2, isEditableIsInEditingMode);

                    if (isEditableIsInEditingMode != null) {
                        // read isEditable.isInEditingMode.get()
                        isEditableIsInEditingModeGet = isEditableIsInEditingMode.get();
                    }
                    if (isEditableIsInEditingModeGet) {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x8000L;
                    }

                    // read isEditable.isInEditingMode.get() ? View.GONE : View.VISIBLE
                    isEditableIsInEditingModeViewGONEViewVISIBLE = ((isEditableIsInEditingModeGet) ? (View.GONE) : (View.VISIBLE));
                    // read isEditable.isInEditingMode.get() ? View.VISIBLE : View.GONE
                    isEditableIsInEditingModeViewVISIBLEViewGONE = ((isEditableIsInEditingModeGet) ? (View.VISIBLE) : (View.GONE));
            }
            // 0x1808 is bit 3 (name), bit 11 (userinfo) and bit 12. The five masks that follow
            // shift the low bit the same way, from 0x10 through 0x100.
            if ((dirtyFlags & 0x1808L) != 0) {
                    if (userinfo != null) {
                        // read userinfo.name
                        userinfoName = userinfo.name;
                    }
                    updateRegistration(3, userinfoName);

                    // With no userinfo the value stays null, and the view is given null text,
                    // which shows as empty.
                    if (userinfoName != null) {
                        // read userinfo.name.get()
                        userinfoNameGet = userinfoName.get();
                    }
            }
            if ((dirtyFlags & 0x1810L) != 0) {
                    if (userinfo != null) {
                        // read userinfo.address
                        userinfoAddress = userinfo.address;
                    }
                    updateRegistration(4, userinfoAddress);

                    if (userinfoAddress != null) {
                        // read userinfo.address.get()
                        userinfoAddressGet = userinfoAddress.get();
                    }
            }
            if ((dirtyFlags & 0x1820L) != 0) {
                    if (userinfo != null) {
                        // read userinfo.cellphoneNumber
                        userinfoCellphoneNumber = userinfo.cellphoneNumber;
                    }
                    updateRegistration(5, userinfoCellphoneNumber);

                    if (userinfoCellphoneNumber != null) {
                        // read userinfo.cellphoneNumber.get()
                        userinfoCellphoneNumberGet = userinfoCellphoneNumber.get();
                    }
            }
            if ((dirtyFlags & 0x1840L) != 0) {
                    if (userinfo != null) {
                        // read userinfo.postCode
                        userinfoPostCode = userinfo.postCode;
                    }
                    updateRegistration(6, userinfoPostCode);

                    if (userinfoPostCode != null) {
                        // read userinfo.postCode.get()
                        userinfoPostCodeGet = userinfoPostCode.get();
                    }
            }
            if ((dirtyFlags & 0x1880L) != 0) {
                    if (userinfo != null) {
                        // read userinfo.email
                        userinfoEmail = userinfo.email;
                    }
                    updateRegistration(7, userinfoEmail);

                    if (userinfoEmail != null) {
                        // read userinfo.email.get()
                        userinfoEmailGet = userinfoEmail.get();
                    }
            }
            if ((dirtyFlags & 0x1900L) != 0) {
                    if (userinfo != null) {
                        // read userinfo.tel
                        userinfoTel = userinfo.tel;
                    }
                    updateRegistration(8, userinfoTel);

                    if (userinfoTel != null) {
                        // read userinfo.tel.get()
                        userinfoTelGet = userinfoTel.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x1402L) != 0) {
                // Writes are made only after all reads, grouped under the same masks as the reads,
                // so each view is touched only when its input changed.
                this.btnModify.setEnabled(isEditableIsModifyBtnClickableGet);
        }
        if ((dirtyFlags & 0x1404L) != 0) {
                // Both visibilities come from the same flag, so exactly one of the two buttons
                // shows.
                this.btnModify.setVisibility(isEditableIsInEditingModeViewGONEViewVISIBLE);
                this.btnSave.setVisibility(isEditableIsInEditingModeViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1000L) != 0) {
                // Listeners and watchers are attached only on a full rebind. That happens once
                // from the constructor, and again only if invalidateAll is called.
                this.btnModify.setOnClickListener(mCallback1);
                this.btnSave.setOnClickListener(mCallback2);
                // The before, on and after callbacks are null, so only the inverse listener is
                // installed, pushing every change of text into userinfo.
                TextViewBindingAdapter.setTextWatcher(this.etAddress, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etAddressandroidTextAttrChanged);
                TextViewBindingAdapter.setTextWatcher(this.etCellphoneNumber, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etCellphoneNumberandroidTextAttrChanged);
                TextViewBindingAdapter.setTextWatcher(this.etPostCode, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etPostCodeandroidTextAttrChanged);
                TextViewBindingAdapter.setTextWatcher(this.etEmail, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etEmailandroidTextAttrChanged);
                TextViewBindingAdapter.setTextWatcher(this.etTel, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etTelandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x1401L) != 0) {
                // One flag enables all five inputs together. The name view, mboundView1, is not
                // affected.
                this.etAddress.setEnabled(isEditableIsEditableGet);
                this.etCellphoneNumber.setEnabled(isEditableIsEditableGet);
                this.etPostCode.setEnabled(isEditableIsEditableGet);
                this.etEmail.setEnabled(isEditableIsEditableGet);
                this.etTel.setEnabled(isEditableIsEditableGet);
        }
        if ((dirtyFlags & 0x1808L) != 0) {
                TextViewBindingAdapter.setText(this.mboundView1, userinfoNameGet);
        }
        if ((dirtyFlags & 0x1810L) != 0) {
                // The setText adapter leaves the view alone when the text equals what is shown, so
                // the user's cursor is kept on echoes from the inverse listener.
                TextViewBindingAdapter.setText(this.etAddress, userinfoAddressGet);
        }
        if ((dirtyFlags & 0x1820L) != 0) {
                TextViewBindingAdapter.setText(this.etCellphoneNumber, userinfoCellphoneNumberGet);
        }
        if ((dirtyFlags & 0x1840L) != 0) {
                TextViewBindingAdapter.setText(this.etPostCode, userinfoPostCodeGet);
        }
        if ((dirtyFlags & 0x1880L) != 0) {
                TextViewBindingAdapter.setText(this.etEmail, userinfoEmailGet);
        }
        if ((dirtyFlags & 0x1900L) != 0) {
                TextViewBindingAdapter.setText(this.etTel, userinfoTelGet);
        }
    }
    // Listener Stub Implementations
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // sourceId 1 comes from btnModify through mCallback1, and 2 from btnSave through
        // mCallback2. A null presenter turns the click into a no-op.
        switch (sourceId) {
            case 1: {
                // presenter
                Presenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onModifyClicked(callbackArg_0);
                }
                break;
            }
            case 2: {
                // presenter
                Presenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onSaveClicked(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    @NonNull
    public static PbPersonalInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent; the overload below inflates through
        // DataBindingUtil with the layout id.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbPersonalInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<PbPersonalInfoBinding>inflate(inflater, R.layout.pb_personal_info, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PbPersonalInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbPersonalInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then hands the root to bind, which checks its tag.
        return bind(inflater.inflate(R.layout.pb_personal_info, null, false), bindingComponent);
    }
    @NonNull
    public static PbPersonalInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbPersonalInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag the layout gives this binding. A view from any other layout
        // throws before a binding is built.
        if (!"layout/pb_personal_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // The constructor maps the views and leaves a full rebind pending.
        return new PbPersonalInfoBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): isEditable.isEditable
        flag 1 (0x2L): isEditable.isModifyBtnClickable
        flag 2 (0x4L): isEditable.isInEditingMode
        flag 3 (0x8L): userinfo.name
        flag 4 (0x10L): userinfo.address
        flag 5 (0x20L): userinfo.cellphoneNumber
        flag 6 (0x40L): userinfo.postCode
        flag 7 (0x80L): userinfo.email
        flag 8 (0x100L): userinfo.tel
        flag 9 (0x200L): presenter
        flag 10 (0x400L): isEditable
        flag 11 (0x800L): userinfo
        flag 12 (0x1000L): null
        flag 13 (0x2000L): isEditable.isInEditingMode.get() ? View.GONE : View.VISIBLE
        flag 14 (0x4000L): isEditable.isInEditingMode.get() ? View.GONE : View.VISIBLE
        flag 15 (0x8000L): isEditable.isInEditingMode.get() ? View.VISIBLE : View.GONE
        flag 16 (0x10000L): isEditable.isInEditingMode.get() ? View.VISIBLE : View.GONE
    flag mapping end*/
    //end
}
