/*
 * Declares the four splash views as public final fields and offers static inflate helpers that
 * build the binding from the activity_splash layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

public abstract class SplashActivityBinding extends ViewDataBinding {
    @NonNull
    public final ImageView splashBg;

    @NonNull
    public final ImageView splashLogo;

    @NonNull
    public final ImageView splashSloganSecond;

    @NonNull
    public final TextView splashSlogan;

    protected SplashActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView splashBg, ImageView splashLogo, ImageView splashSloganSecond, TextView splashSlogan) {
        super(_bindingComponent, _root, _localFieldCount);
        this.splashBg = splashBg;
        this.splashLogo = splashLogo;
        this.splashSloganSecond = splashSloganSecond;
        this.splashSlogan = splashSlogan;
    }

    @NonNull
    @Deprecated
    public static SplashActivityBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attachToParent false returns a detached tree, so the caller must
        // attach getRoot() itself, for example through setContentView. The cast holds only if that
        // layout's binding class extends SplashActivityBinding.
        return (SplashActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_splash, null, false, component);
    }

    @NonNull
    public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes DataBindingUtil's default component, so callers need not supply one.
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }
}
