/*
 * Builds an AlertDialog entirely from values stored in the fragment's arguments Bundle, so Android
 * can rebuild it after recreation. withActivity starts a fresh Bundle, the with* methods add keys,
 * and showDialog applies the Bundle and adds the fragment. onCreateDialog then calls
 * configureBuilder, which reads each optional key and attaches button listeners. Those listeners
 * call back into the fragment's on*Click methods, which pass the click to the listener stored
 * under the matching key. Click and dismiss listeners are kept as ResultReceiver subclasses so
 * they can live in the Bundle.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.os.ResultReceiver;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braritec.sharedprefseditor.Logger;
import com.google.firebase.crash.FirebaseCrash;

import java.lang.reflect.Field;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Fragment manager tag used by showDialog. It defaults to the simple class name and withTag
     * replaces it.
     */
    protected String tag = AlertDialogFragment.class.getSimpleName();
    /**
     * Both fields are filled by the builder before showing. onCreate and configureBuilder reload
     * them from the fragment, because after recreation only getArguments survives.
     */
    protected FragmentActivity activity;
    protected Bundle arguments;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        arguments = getArguments();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog alertDialog = configureBuilder(new AlertDialog.Builder(getActivity())).create();
        // Optional key: the window gravity changes only when it is present.
        if (arguments.containsKey("gravity")) {
            alertDialog.getWindow().getAttributes().gravity = arguments.getInt("gravity");
        }
        // Link handling waits for the show event, once the dialog's message view exists.
        alertDialog.setOnShowListener(ShowListener.create(alertDialog));
        return alertDialog;
    }

    /**
     * Makes links in the message text clickable. Dialogs without a message view, such as item
     * lists, are left untouched.
     */
    static void enableMessageLinks(final Dialog dialog, DialogInterface dialogInterface) {
        if (dialog != null && dialog.findViewById(android.R.id.message) != null)
            ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Calls a dismiss listener only if one is stored and still has its subclass type;
        // otherwise dismissing has no extra effect.
        if (arguments.containsKey("onDismissListener")) {
            final Parcelable parcelable = arguments.getParcelable("onDismissListener");
            if (parcelable != null && parcelable instanceof ParcelableOnDismissListener)
                ((ParcelableOnDismissListener)parcelable).onDismissed(this);
        }
    }

    /**
     * Each key is optional, and missing keys leave the builder's defaults. For example,
     * withPositiveButton(text, null) stores text but no listener, so the button appears and a
     * click only closes the dialog.
     */
    protected AlertDialog.Builder configureBuilder(AlertDialog.Builder builder) {
        arguments = getArguments();
        activity = getActivity();
        if (arguments.containsKey("title"))
            builder.setTitle(arguments.getCharSequence("title"));
        if (arguments.containsKey("message"))
            builder.setMessage(arguments.getCharSequence("message"));
        if (arguments.containsKey("viewId"))
            builder.setView(getActivity().getLayoutInflater().inflate(arguments.getInt("viewId"), null));
        if (arguments.containsKey("positiveButtonText"))
            builder.setPositiveButton(arguments.getCharSequence("positiveButtonText"), PositiveClickListener.create(this));
        if (arguments.containsKey("negativeButtonText"))
            builder.setNegativeButton(arguments.getCharSequence("negativeButtonText"), NegativeClickListener.create(this));
        if (arguments.containsKey("neutralButtonText"))
            builder.setNeutralButton(arguments.getCharSequence("neutralButtonText"), NeutralClickListener.create(this));
        if (arguments.containsKey("items"))
            builder.setItems(arguments.getStringArray("items"), ItemClickListener.create(this));
        // listeners that did not survive as ParcelableOnClickListener cannot be called, so the dialog is dropped
        if ((arguments.getParcelable("positiveButtonListener") != null && !(arguments.getParcelable("positiveButtonListener") instanceof ParcelableOnClickListener))
                || (arguments.getParcelable("negativeButtonListener") != null && !(arguments.getParcelable("negativeButtonListener") instanceof ParcelableOnClickListener))
                || (arguments.getParcelable("neutralButtonListener") != null && !(arguments.getParcelable("neutralButtonListener") instanceof ParcelableOnClickListener))
                || (arguments.getParcelable("itemClickListener") != null && !(arguments.getParcelable("itemClickListener") instanceof ParcelableOnClickListener))) {
            new Logger("Forgot onClickListener. Needs to be dismissed.")
                    .setLevel(Logger.LogLevel.VERBOSE)
                    .log();
            try {
                // Exceptions of these two types from dismiss are swallowed, so the builder is
                // still returned and the dialog created.
                dismiss();
            } catch (final NullPointerException | IllegalStateException ignored) {}
        }
        return builder;
    }

    /**
     * Each button maps to its own argument key. "which" is passed through unchanged: the button
     * constant, or the item index for lists.
     */
    void onPositiveClick(DialogInterface dialogInterface, int which) {
        dispatchClick("positiveButtonListener", which);
    }
    void onNegativeClick(DialogInterface dialogInterface, int which) {
        dispatchClick("negativeButtonListener", which);
    }
    void onNeutralClick(DialogInterface dialogInterface, int which) {
        dispatchClick("neutralButtonListener", which);
    }
    void onItemClick(DialogInterface dialogInterface, int which) {
        dispatchClick("itemClickListener", which);
    }

    /**
     * Reads from getArguments() rather than the field, so clicks work after recreation. With no
     * listener stored, or one that came back from a process restore as a plain ResultReceiver, the
     * click does nothing beyond the dialog's own default handling.
     */
    protected void dispatchClick(final String key, int which) {
        final Parcelable callback = getArguments().getParcelable(key);
        if (callback instanceof ParcelableOnClickListener)
            ((ParcelableOnClickListener) callback).onClick(this, which);
    }

    /**
     * Must be called before any other with* method. It sets the activity the int overloads use for
     * getString, and it starts a new Bundle, dropping any values added earlier.
     */
    public AlertDialogFragment withActivity(final FragmentActivity activity) {
        this.activity = activity;
        this.arguments = new Bundle();
        return this;
    }

    /**
     * The string resource is resolved now through the activity and stored as text.
     */
    public AlertDialogFragment withTitle(final int stringId) {
        return withTitle(activity.getString(stringId));
    }
    public AlertDialogFragment withTitle(final CharSequence title) {
        arguments.putCharSequence("title", title);
        return this;
    }

    public AlertDialogFragment withMessage(final int stringId) {
        return withMessage(activity.getString(stringId));
    }
    public AlertDialogFragment withMessage(final CharSequence message) {
        arguments.putCharSequence("message", message);
        return this;
    }

    public AlertDialogFragment withPositiveButton(final int stringId, final OnButtonClickListener onClickListener) {
        return withPositiveButton(activity.getString(stringId), onClickListener);
    }
    /**
     * Text and listener are stored side by side. A null listener is stored as null, and
     * dispatchClick then does nothing.
     */
    public AlertDialogFragment withPositiveButton(final CharSequence text, final OnButtonClickListener onClickListener) {
        arguments.putCharSequence("positiveButtonText", text);
        arguments.putParcelable("positiveButtonListener", toParcelable(onClickListener));
        return this;
    }
    public AlertDialogFragment withNegativeButton(final int stringId, final OnButtonClickListener onClickListener) {
        return withNegativeButton(activity.getString(stringId), onClickListener);
    }
    public AlertDialogFragment withNegativeButton(final CharSequence text, final OnButtonClickListener onClickListener) {
        arguments.putCharSequence("negativeButtonText", text);
        arguments.putParcelable("negativeButtonListener", toParcelable(onClickListener));
        return this;
    }
    public AlertDialogFragment withNeutralButton(final int stringId, final OnButtonClickListener onClickListener) {
        return withNeutralButton(activity.getString(stringId), onClickListener);
    }
    public AlertDialogFragment withNeutralButton(final CharSequence text, final OnButtonClickListener onClickListener) {
        arguments.putCharSequence("neutralButtonText", text);
        arguments.putParcelable("neutralButtonListener", toParcelable(onClickListener));
        return this;
    }

    /**
     * The listener receives the index of the tapped entry in items as "which".
     */
    public AlertDialogFragment withItems(final String[] items, OnButtonClickListener onClickListener) {
        arguments.putStringArray("items", items);
        arguments.putParcelable("itemClickListener", toParcelable(onClickListener));
        return this;
    }

    /**
     * Layout resource that configureBuilder inflates without a parent and sets as the dialog's
     * view.
     */
    public AlertDialogFragment withViewId(final int viewId) {
        arguments.putInt("viewId", viewId);
        return this;
    }

    public AlertDialogFragment withTag(final String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Copies the Bundle built so far onto the fragment. showDialog calls this before adding it.
     */
    public AlertDialogFragment applyArguments() {
        setArguments(arguments);
        return this;
    }
    
    /**
     * Applies the arguments, then shows through the superclass, because the public show override
     * throws.
     */
    public AlertDialogFragment showDialog() {
        applyArguments();
        try {
            super.show(activity.getSupportFragmentManager(), tag);
        } catch (final IllegalStateException e) {
            new Logger("got IllegalStateException attempting to show dialog. trying to hack around.")
                    .setLevel(Logger.LogLevel.WARN)
                    .setThrowable(e)
                    .log();
            // set the fragment's private shown/dismissed flags by reflection, then add it allowing state loss
            try {
                // If the fields cannot be set, the error is logged and reported, and the fragment
                // is still added below.
                final Field showField = DialogFragment.class.getDeclaredField("mShownByMe");
                showField.setAccessible(true);
                showField.set(this, true);

                final Field dismissField = DialogFragment.class.getDeclaredField("mDismissed");
                dismissField.setAccessible(true);
                dismissField.set(this, false);
            } catch (final Exception exception) {
                new Logger("error while showing dialog")
                        .setThrowable(exception)
                        .setLevel(Logger.LogLevel.ERROR)
                        .log();
                FirebaseCrash.report(new Throwable("Error attempting to do hacky AlertDialogFragment showing", exception));
            }
            // commitAllowingStateLoss accepts a commit after state is saved. The dialog may then
            // not be restored if the activity is recreated.
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
        return this;
    }

    @Override
    public void show(final FragmentManager fragmentManager, final String tag) {
        // Blocks the standard entry point so every show goes through showDialog and its arguments
        // are applied first.
        throw new NoSuchMethodError("use AlertDialogFragment.show()!");
    }

    /**
     * Wraps a plain listener in a parcelable subclass that forwards to it, so it can be put in the
     * Bundle.
     */
    protected ParcelableOnClickListener toParcelable(final OnButtonClickListener onClickListener) {
        return onClickListener == null ? null : new ParcelableOnClickListener() {
            @Override
            public void onClick(final AlertDialogFragment alertDialog, final int which) {
                onClickListener.onClick(alertDialog, which);
            }
        };
    }

    public interface OnButtonClickListener {
        void onClick(AlertDialogFragment alertDialog, int which);
    }

    /**
     * A ResultReceiver with no Handler, used only to make the listener parcelable. CREATOR is
     * ResultReceiver's own, so an unparceled copy is a plain ResultReceiver and fails the
     * instanceof check in onDismiss.
     */
    public static abstract class ParcelableOnDismissListener extends ResultReceiver {
        @SuppressWarnings("unused")
        public final static Parcelable.Creator<ResultReceiver> CREATOR = ResultReceiver.CREATOR;

        public ParcelableOnDismissListener() {
            super(null);
        }

        public abstract void onDismissed(AlertDialogFragment alertDialog);
    }

    /**
     * Same parcelable wrapping for clicks. After unparceling, the object is a plain
     * ResultReceiver, which configureBuilder and dispatchClick both detect through instanceof.
     */
    public static abstract class ParcelableOnClickListener extends ResultReceiver implements OnButtonClickListener {
        @SuppressWarnings("unused")
        public final static Parcelable.Creator<ResultReceiver> CREATOR = ResultReceiver.CREATOR;

        public ParcelableOnClickListener() {
            super(null);
        }

        @Override
        public abstract void onClick(AlertDialogFragment alertDialog, int which);
    }
}
