/*
 * Binds a risk prompt dialog layout (title, body text, an agreement checkbox and two buttons) to a
 * RiskPromptDialog that serves as the content source and, separately, as the click presenter.
 * Setters and observable field callbacks set bits in dirtyFlags and request a rebind.
 * executeBindings later snapshots those bits and refreshes only the views whose inputs changed.
 * The checkbox is bound both ways: content.isAgreeChecked drives the check state and the confirm
 * button's enabled state and color, while checkedListener writes user toggles back into that
 * field. Clicks on the two buttons go through _internalCallbackOnClick to whatever presenter is
 * set at click time.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caidaqihuo.mhdxh.R;
import com.galrero.pbmobile.trade.eligibility.RiskPromptDialog;

public class PbEligibilityRiskPromptDialogBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps the two divider ids to binding slots 6 and 7, which mapBindings then fills by looking
     * the views up by id.
     */
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.divider, 6);
        viewIndexMap.put(R.id.divider_v, 7);
    }

    @NonNull
    public final CheckBox cbRiskConfirm;
    @NonNull
    public final View divider;
    @NonNull
    public final View dividerV;
    @NonNull
    public final LinearLayout pbRiskDialog;
    @NonNull
    public final TextView tvCancle;
    @NonNull
    public final TextView tvConfirm;
    @NonNull
    public final TextView tvContent;
    @NonNull
    public final TextView tvTitle;
    /**
     * Built with source id 2, so clicks on tvConfirm reach _internalCallbackOnClick as case 2;
     * negClickListener uses id 1 for tvCancle.
     */
    @Nullable
    private final View.OnClickListener posClickListener;
    @Nullable
    private final View.OnClickListener negClickListener;
    /**
     * Inverse half of the two-way checkbox binding: on each check change it copies the checkbox
     * state into content.isAgreeChecked, and does nothing when content or that field is null. That
     * set then reaches onAgreeCheckedChanged, which schedules a rebind of the checkbox and confirm
     * button.
     */
    private InverseBindingListener checkedListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = cbRiskConfirm.isChecked();
            RiskPromptDialog contentDialog = content;
            if ((contentDialog != null ? true : false)) {
                ObservableField<Boolean> isAgreeChecked = contentDialog.isAgreeChecked;
                if ((isAgreeChecked != null ? true : false)) {
                    isAgreeChecked.set(Boolean.valueOf(checked));
                }
            }
        }
    };
    /**
     * Bit set of pending changes, with bits named in the flag mapping at the end; every read and
     * write of it happens under synchronized(this).
     */
    private long dirtyFlags = -1;

    @Nullable
    private RiskPromptDialog presenter;
    @Nullable
    private RiskPromptDialog content;

    /**
     * Marks flag 0x8 and requests a rebind, but no mask in executeBindings tests that bit alone.
     * The presenter is looked up only when a button is clicked, so a new presenter takes effect on
     * the next click.
     */
    public void setPresenter(@Nullable RiskPromptDialog presenter) {
        this.presenter = presenter;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Nullable
    public RiskPromptDialog getPresenter() {
        return this.presenter;
    }

    /**
     * Sets flag 0x10, which the masks 0x31, 0x32 and 0x34 all include. The next pass therefore
     * re-reads the title, body and checked state from the new object and moves the three field
     * registrations onto its fields.
     */
    public void setContent(@Nullable RiskPromptDialog content) {
        this.content = content;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Nullable
    public RiskPromptDialog getContent() {
        return this.content;
    }

    public PbEligibilityRiskPromptDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of observable registration slots, matching local field ids 0 to 2
        // used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 3);
        // Collects the root and its children into 8 slots: indices 0 to 5 are tagged views, and 6
        // and 7 come from viewIndexMap.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, includedLayouts, viewIndexMap);
        this.cbRiskConfirm = (CheckBox) bindings[3];
        this.cbRiskConfirm.setTag(null);
        this.divider = (View) bindings[6];
        this.dividerV = (View) bindings[7];
        this.pbRiskDialog = (LinearLayout) bindings[0];
        this.pbRiskDialog.setTag(null);
        this.tvCancle = (TextView) bindings[4];
        this.tvCancle.setTag(null);
        this.tvConfirm = (TextView) bindings[5];
        this.tvConfirm.setTag(null);
        this.tvContent = (TextView) bindings[2];
        this.tvContent.setTag(null);
        this.tvTitle = (TextView) bindings[1];
        this.tvTitle.setTag(null);
        setRootTag(root);
        // listeners
        posClickListener = new OnClickListener(this, 2);
        negClickListener = new OnClickListener(this, 1);
        // Sets flag 0x20 so the first executeBindings pass fills every view and attaches the
        // checkbox and click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * True while any flag is set, that is, until executeBindings has consumed the latest changes.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 8 goes to setPresenter and id 2 to setContent; any other id returns false with no state
     * change, and a value of the wrong type fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (8 == variableId) {
            setPresenter((RiskPromptDialog) variable);
        }
        else if (2 == variableId) {
            setContent((RiskPromptDialog) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * localFieldId is the slot given to updateRegistration: 0 for the agreement flag, 1 for the
     * body text, 2 for the title. Returning true tells the base class a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onAgreeCheckedChanged((ObservableField<Boolean>) object, fieldId);
            case 1 :
                return onDialogContentChanged((ObservableField<CharSequence>) object, fieldId);
            case 2 :
                return onDialogTitleChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, the id reported for a whole-value change such as ObservableField.set, marks
     * flag 0x1; any other id is ignored.
     */
    private boolean onAgreeCheckedChanged(ObservableField<Boolean> isAgreeChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onDialogContentChanged(ObservableField<CharSequence> dialogContent, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onDialogTitleChanged(ObservableField<String> dialogTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags in one locked step, so a change that arrives while views
            // are being updated sets a fresh bit and gets its own pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean contentIsAgreeChecked = false;
        ObservableField<Boolean> contentAgreeCheckedField = null;
        int confirmTextColor = 0;
        CharSequence contentDialogContentValue = null;
        RiskPromptDialog presenter = this.presenter;
        ObservableField<String> contentDialogTitle = null;
        ObservableField<CharSequence> contentDialogContent = null;
        RiskPromptDialog content = this.content;
        String contentDialogTitleValue = null;

        // 0x37 covers the agreement, body, title, content and full refresh bits; a presenter
        // change alone (0x8) skips every read.
        if ((dirtyFlags & 0x37L) != 0) {
                // For example, after content.dialogTitle.set(...) the flags are 0x4, so this block
                // and the 0x32 block are skipped and only the 0x34 block runs. After setContent
                // the flags are 0x10 and all three blocks run.
                if ((dirtyFlags & 0x31L) != 0) {
                        if (content != null) {
                            // read content.isAgreeChecked
                            contentAgreeCheckedField = content.isAgreeChecked;
                        }
                        // Registers slot 0 on the current field, or clears it when the field is
                        // null, so a replaced content's field no longer triggers rebinds.
                        updateRegistration(0, contentAgreeCheckedField);

                        // read content.isAgreeChecked.get()
                        contentIsAgreeChecked = ViewDataBinding.safeUnbox(contentAgreeCheckedField != null ? contentAgreeCheckedField.get() : null);
                        if(contentIsAgreeChecked) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }

                    // The color is resolved against tvConfirm: pb_color1 when the box is agreed,
                    // pb_color47 otherwise.
                    confirmTextColor = getColorFromResource(this.tvConfirm, contentIsAgreeChecked ? R.color.pb_color1 : R.color.pb_color47);
                }
            if ((dirtyFlags & 0x32L) != 0) {
                    if (content != null) {
                        // read content.dialogContent
                        contentDialogContent = content.dialogContent;
                    }
                updateRegistration(1, contentDialogContent);

                    if (contentDialogContent != null) {
                        // read content.dialogContent.get()
                        contentDialogContentValue = contentDialogContent.get();
                    }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                    if (content != null) {
                        // read content.dialogTitle
                        contentDialogTitle = content.dialogTitle;
                    }
                updateRegistration(2, contentDialogTitle);

                    if (contentDialogTitle != null) {
                        // read content.dialogTitle.get()
                        contentDialogTitleValue = contentDialogTitle.get();
                    }
            }
        }
        // Check state, confirm enabled state and confirm color change together, so the confirm
        // button can be used only while the box is checked.
        if ((dirtyFlags & 0x31L) != 0) {
                CompoundButtonBindingAdapter.setChecked(this.cbRiskConfirm, contentIsAgreeChecked);
                this.tvConfirm.setEnabled(contentIsAgreeChecked);
                this.tvConfirm.setTextColor(confirmTextColor);
        }
        // Listeners are attached only on a full refresh. They read presenter and content when an
        // event fires, so later setter calls need no reattachment.
        if ((dirtyFlags & 0x20L) != 0) {
                CompoundButtonBindingAdapter.setListeners(this.cbRiskConfirm, (CompoundButton.OnCheckedChangeListener)null, checkedListener);
                this.tvCancle.setOnClickListener(negClickListener);
            this.tvConfirm.setOnClickListener(posClickListener);
        }
        if ((dirtyFlags & 0x32L) != 0) {
                TextViewBindingAdapter.setText(this.tvContent, contentDialogContentValue);
        }
        if ((dirtyFlags & 0x34L) != 0) {
                TextViewBindingAdapter.setText(this.tvTitle, contentDialogTitleValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Case 1 comes from tvCancle and case 2 from tvConfirm; a click while no presenter is set
        // does nothing.
        switch (sourceId) {
            case 1: {
                // presenter
                RiskPromptDialog presenter = this.presenter;
                if (presenter != null) {
                    presenter.onNegBtnClicked(callbackArg_0);
                }
                break;
            }
            case 2: {
                // presenter
                RiskPromptDialog presenter = this.presenter;
                if (presenter != null) {
                    presenter.onPosBtnClicked(callbackArg_0);
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * Inflates the layout through DataBindingUtil with the default component; the next overload
     * accepts a custom component.
     */
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<PbEligibilityRiskPromptDialogBinding>inflate(inflater, R.layout.pb_eligibility_risk_prompt_dialog, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent, then binds the detached root view.
     */
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.pb_eligibility_risk_prompt_dialog, null, false), bindingComponent);
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws RuntimeException for any view whose tag differs from this layout's tag string, so
        // only a root carrying that tag can be bound.
        if (!"layout/pb_eligibility_risk_prompt_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.galrero.pbmobile.databinding.PbEligibilityRiskPromptDialogBinding(bindingComponent, view);
    }
/* flag mapping
    flag 0 (0x1L): content.isAgreeChecked
    flag 1 (0x2L): content.dialogContent
    flag 2 (0x4L): content.dialogTitle
    flag 3 (0x8L): presenter
    flag 4 (0x10L): content
    flag 5 (0x20L): null
    flag 6 (0x40L): content.isAgreeChecked.get() is false (@color/pb_color47)
    flag 7 (0x80L): content.isAgreeChecked.get() is true (@color/pb_color1)
flag mapping end*/
}
