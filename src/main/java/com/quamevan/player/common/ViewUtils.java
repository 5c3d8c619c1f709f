package com.quamevan.player.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import java.lang.reflect.Field;

/**
 * View helpers: the activity behind a context, and @BindView fields.
 */
public class ViewUtils {

    /** The activity the context is or wraps, or null. */
    public static Activity getActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void bindViews(Activity source, Object target) {
        bindViews(source.getWindow().getDecorView(), target);
    }

    /** Sets each @BindView field of the target to the view of its id under the source. */
    public static void bindViews(View source, Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) continue;
                field.setAccessible(true);
                try {
                    field.set(target, source.findViewById(bind.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
