/*
 * Wires annotated dialogs by reflection in three passes. It sets the layout first, so the later
 * lookups find their views in it; then it fills the annotated fields; then it attaches click
 * listeners that call the annotated methods on the same dialog. Every name goes through
 * ResourceUtil to an id, and an id of 0 is treated as missing.
 */
package com.cs.csgamesdk.util.annotations;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cs.csgamesdk.util.ResourceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds a dialog by its annotations, all names resolved in the app package: the @Content layout
 * becomes the content view, each @ViewField field gets the view of its id, and each @Click method
 * (taking the View) becomes the click handler of the views of its ids. A click id missing from the
 * layout is skipped; a missing field id leaves the field null.
 */
public class DialogKnife {

    public static void inject(final Dialog dialog) {
        Context context = dialog.getContext();
        Class<?> cls = dialog.getClass();
        Content content = cls.getAnnotation(Content.class);
        if (content != null) {
            // The layout has to be set before the two lookups below, or the views they look for do
            // not exist yet.
            dialog.setContentView(ResourceUtil.getLayoutId(context, content.value()));
        }
        // getDeclaredFields and getDeclaredMethods cover only the dialog's own class, so annotated
        // members of a superclass are not bound.
        for (Field field : cls.getDeclaredFields()) {
            ViewField viewField = field.getAnnotation(ViewField.class);
            if (viewField == null) {
                continue;
            }
            // Needed because the annotated fields and methods may be private.
            field.setAccessible(true);
            try {
                field.set(dialog, findView(dialog, viewField.value()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        for (final Method method : cls.getDeclaredMethods()) {
            Click click = method.getAnnotation(Click.class);
            if (click == null) {
                continue;
            }
            method.setAccessible(true);
            for (String name : click.value()) {
                View view = findView(dialog, name);
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The method must take exactly one View. Any other signature throws
                            // IllegalArgumentException here on the first click, not during inject.
                            method.invoke(dialog, v);
                        } catch (InvocationTargetException e) {
                            // Unwrapping rethrows the handler's own unchecked exception or error
                            // as it is; a checked one is wrapped in RuntimeException.
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            }
                            throw new RuntimeException(cause);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }
    }

    private static View findView(Dialog dialog, String idName) {
        int id = ResourceUtil.getId(dialog.getContext(), idName);
        // An id of 0 means the name did not resolve, and the view is reported as absent.
        return id == 0 ? null : dialog.findViewById(id);
    }
}
