/*
 * Row model for one locale that adds title text, a selected flag and a click listener to
 * LocaleSettingViewModel, and inflates locale_setting_view for its row. Every setter first calls
 * onMutation, so Epoxy can reject edits made after the model was added. The bind hooks check that
 * the state did not change between addTo and the end of binding. equals and hashCode cover text
 * and selected, but only the presence of listeners; Epoxy's diffing uses them to decide whether a
 * row must be rebound.
 */
package com.ss.android.application.app.mine.locale;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.ss.android.article.pagenewark.R;

public class LocaleSettingModel extends LocaleSettingViewModel
        implements GeneratedModel<LocaleSettingViewModel.Holder> {
    private OnModelBoundListener<LocaleSettingModel, LocaleSettingViewModel.Holder> boundListener;
    private OnModelUnboundListener<LocaleSettingModel, LocaleSettingViewModel.Holder> unboundListener;


    public LocaleSettingModel() {
        super();
    }

    @Override
    public LocaleSettingModel id(long id) {
        return setId(id);
    }

    @Override
    public LocaleSettingModel id(CharSequence id) {
        return setIdText(id);
    }

    /**
     * Create a new ViewHolder when needed.
     */
    @Override
    protected LocaleSettingViewModel.Holder createNewHolder() {
        return createHolder();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Records the model's state at the moment it joins the controller; the bind checks below
        // compare against that record.
        addWithDebugValidation(controller);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handlePreBind(EpoxyViewHolder holder,
            LocaleSettingViewModel.Holder object, int position) {
        // Throws if any field feeding hashCode changed after addTo, for example a setter called on
        // a model already in the list.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(LocaleSettingViewModel.Holder object, int position) {
        if (boundListener != null) {
            boundListener.onModelBound(this, object, position);
        }
        // Checked after the bound listener runs, so a listener that mutates the model is caught as
        // well.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void unbind(LocaleSettingViewModel.Holder object) {
        super.unbind(object);
        if (unboundListener != null) {
            unboundListener.onModelUnbound(this, object);
        }
    }

    /**
     * the title text
     */
    public LocaleSettingModel setText(String text) {
        onMutation();
        this.text = text;
        return this;
    }

    public LocaleSettingModel setSelected(boolean selected) {
        onMutation();
        this.selected = selected;
        return this;
    }

    /**
     * Register a listener that will be called when an item is clicked
     */
    public LocaleSettingModel setClickListener(OnModelClickListener<LocaleSettingModel, LocaleSettingViewModel.Holder> clickListener) {
        onMutation();
        // A null listener clears the click handler; otherwise the handler is wrapped so that a
        // click reaches it with the bound model and holder.
        if (clickListener == null) {
            this.listener = null;
        } else {
            this.listener = new WrappedEpoxyModelClickListener<>(clickListener);
        }
        return this;
    }

    public LocaleSettingModel setId(long id) {
        super.id(id);
        return this;
    }

    public LocaleSettingModel setIdText(CharSequence idText) {
        // LocaleSettingController passes the locale tag here, so the tag becomes the row's stable
        // id.
        super.id(idText);
        return this;
    }

    protected LocaleSettingViewModel.Holder createHolder() {
        return new LocaleSettingViewModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.locale_setting_view;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof LocaleSettingModel)) return false;
        if (!super.equals(o)) return false;
        LocaleSettingModel that = (LocaleSettingModel) o;
        // Listeners count only by presence, so a fresh click listener made on every build still
        // leaves two models with the same text and selected flag equal, and the row is not rebound
        // just for a new listener instance.
        if ((boundListener == null) != (that.boundListener == null)) return false;
        if ((unboundListener == null) != (that.unboundListener == null)) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (selected != that.selected) return false;
        if ((listener == null) != (that.listener == null)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (selected ? 1 : 0);
        // Mirrors equals field by field, so equal models hash alike; for example, two models with
        // text "English", selected true and a listener each give the same value.
        result = 31 * result + (listener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LocaleSettingViewModel_{" +
                "text=" + text +
                ", selected=" + selected +
                ", listener=" + listener +
                "}" + super.toString();
    }
}
