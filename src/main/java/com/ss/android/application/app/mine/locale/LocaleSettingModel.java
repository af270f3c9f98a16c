package com.ss.android.application.app.mine.locale;

import com.airbnb.epoxy.ac;
import com.airbnb.epoxy.h;
import com.airbnb.epoxy.k;
import com.airbnb.epoxy.l;
import com.airbnb.epoxy.n;
import com.airbnb.epoxy.o;
import com.airbnb.epoxy.t;
import com.airbnb.epoxy.u;
import com.airbnb.epoxy.w;
import com.ss.android.article.pagenewark.R;

/**
 * Row model for one language: title text, a selected flag and an optional click listener.
 */
public class LocaleSettingModel extends LocaleSettingViewModel
        implements o<LocaleSettingViewModel.Holder> {
    private t<LocaleSettingModel, LocaleSettingViewModel.Holder> boundListener;
    private w<LocaleSettingModel, LocaleSettingViewModel.Holder> unboundListener;


    public LocaleSettingModel() {
        super();
    }

    @Override
    public l a(long id) {
        return setId(id);
    }

    @Override
    public l a(CharSequence id) {
        return setIdText(id);
    }

    /**
     * Create a new ViewHolder when needed.
     */
    @Override
    protected k j() {
        return createHolder();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void a(h controller) {
        super.a(controller);
        b(controller);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void a(n diff,
            LocaleSettingViewModel.Holder object, int position) {
        a("The model was changed between being added to the controller and being bound.", position);
        // setClickListener stores listener as an ac wrapping this model; a listener of any other
        // type is not handed the diff.
        if ((listener instanceof ac)) {
            ((ac) listener).a(diff, object);
        }
    }

    @Override
    public void a(LocaleSettingViewModel.Holder object, int position) {
        // The bound listener runs first, so the check below comes after any change that listener
        // makes to this model.
        if (boundListener != null) {
            boundListener.a(this, object, position);
        }
        a("The model was changed during the bind call.", position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void b(LocaleSettingViewModel.Holder object) {
        super.b(object);
        if (unboundListener != null) {
            unboundListener.a(this, object);
        }
    }

    /**
     * the title text
     */
    public LocaleSettingModel setText(String text) {
        g();
        this.text = text;
        return this;
    }

    public LocaleSettingModel setSelected(boolean selected) {
        g();
        this.selected = selected;
        return this;
    }

    /**
     * Register a listener that will be called when an item is clicked
     */
    public LocaleSettingModel setClickListener(u<LocaleSettingModel, LocaleSettingViewModel.Holder> clickListener) {
        g();
        // A null listener clears the click handler; otherwise the handler is wrapped together with
        // this model.
        if (clickListener == null) {
            this.listener = null;
        } else {
            this.listener = new ac<>(this, clickListener);
        }
        return this;
    }

    public LocaleSettingModel setId(long id) {
        super.a(id);
        return this;
    }

    public LocaleSettingModel setIdText(CharSequence idText) {
        super.a(idText);
        return this;
    }

    /**
     * Returns a new holder on every call.
     */
    protected LocaleSettingViewModel.Holder createHolder() {
        return new LocaleSettingViewModel.Holder();
    }

    @Override
    protected int d() {
        return R.layout.locale_setting_view;
    }

    /**
     * Listeners are compared only by whether they are set, so two rows that differ only in their
     * click listener are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof LocaleSettingModel)) return false;
        if (!super.equals(o)) return false;
        LocaleSettingModel that = (LocaleSettingModel) o;
        if ((boundListener == null) != (that.boundListener == null)) return false;
        if ((unboundListener == null) != (that.unboundListener == null)) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (selected != that.selected) return false;
        if ((listener == null) != (that.listener == null)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, with each listener counted as 1 or 0 by presence, so
        // equal models hash alike.
        int result = super.hashCode();
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (selected ? 1 : 0);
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
