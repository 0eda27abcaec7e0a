package ixnozo.org.evaluationsystem.plapp.view;

import android.app.Activity;
import android.view.View;

/**
 * Placeholder view made by the home screen (ChooseModeActivity); it is created but never shown.
 */
public class LogoutView extends View {

    public LogoutView(Activity activity) {
        super(activity);
    }
}
