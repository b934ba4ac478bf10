package a.d.d;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for androidx.core's ContextCompat under its minified name: hands on to ContextCompat.
 */
public class a_2 {
    public static Drawable c(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
