package com.valneza.telecaller.quotation;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * For all tests (robolectric.properties): as on a device, selecting a spinner's current item again tells its listener nothing; Robolectric's
 * shadow tells it every time, which sends the quotation's apply-on spinners, whose listeners select
 * again, round for ever.
 */
@Implements(AbsSpinner.class)
public class SpinnerSelectionShadow extends ShadowAbsSpinner {
    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        // Compared before the real call, since afterwards the position is already the new one.
        boolean changed = spinner.getSelectedItemPosition() != position;
        // The @Direct reflector calls the framework's setSelection, skipping this shadow, so the
        // call does not recurse.
        reflector(Real.class, spinner).setSelection(position);
        // Fires only on a real change and with a listener and adapter set; the view argument is
        // always null.
        if (changed && spinner.getOnItemSelectedListener() != null && spinner.getAdapter() != null) {
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, spinner.getAdapter().getItemId(position));
        }
    }

    /**
     * Handle on AbsSpinner's own setSelection for the direct call.
     */
    @ForType(AbsSpinner.class)
    interface Real {
        @Direct
        void setSelection(int position);
    }
}
