/*
 * Runs a task's work off the main thread through a support-library AsyncTaskLoader, so the work
 * and its result outlive recreation of the screen, while a retained progress dialog fragment shows
 * its state. The caller sets flags and then calls execute or executeForceReload, which hand a
 * TaskLoaderCallbacks to the loader manager under taskId. Its onCreateLoader builds a TaskLoader
 * that calls doInBackground on a worker thread, and onLoadFinished passes the result to
 * handleResult. The flags travel in the loader's argument Bundle and are copied back onto the task
 * when the loader is created. The dialog's cancel button calls cancel, which routes the outcome to
 * handleCancel; that dismisses the dialog, may pop the back stack and destroys the loader.
 */
package com.braritec.sharedprefseditor.tasks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.braritec.sharedprefseditor.Logger;
import com.braritec.sharedprefseditor.gui.dialogs.CompatProgressDialog;
import com.braritec.sharedprefseditor.pro.R;

public abstract class BackgroundTask<A, T> {
    /**
     * Loader id: the sum of the host class name hash, the task class name hash and idSalt,
     * wrapping on int overflow. The same host and task class give the same id, so a recreated host
     * finds the same loader. A different idSalt keeps two tasks of one class in one host apart.
     */
    protected int taskId;
    /**
     * When true, a successful handleResult destroys the loader, so its cached result is not
     * delivered again when the host restarts.
     */
    protected boolean destroyAfterComplete = false;
    protected boolean cancelable = true;
    /**
     * Set only by cancel and never cleared.
     */
    protected boolean canceled = false;
    /**
     * When true, handleCancel pops one back stack entry, if one exists.
     */
    protected boolean goBackOnCancel = true;
    /**
     * Set by execute and executeForceReload, and replaced in onLoadFinished by the delivering
     * loader. cancel, getContext and destroyLoader dereference it, so they need a prior execute.
     */
    protected Loader<T> loader;
    /**
     * Cached by getProgressDialog, which fills it on first use.
     */
    protected ProgressDialogFragment progressDialog;
    protected FragmentActivity activity;
    /**
     * Set only by the Fragment constructors; getLoaderManager prefers it over the activity.
     */
    protected Fragment fragment;

    public BackgroundTask(final Fragment fragment) {
        this(fragment, 0);
    }

    public BackgroundTask(final FragmentActivity activity) {
        this(activity, 0);
    }

    public BackgroundTask(final Fragment fragment, final int idSalt) {
        this(fragment.getActivity(), idSalt);
        // Replaces the id set by the delegated constructor, so it is keyed on the fragment class
        // rather than the activity class. The fragment must be attached, since the delegated
        // constructor calls getClass on its activity.
        this.taskId = fragment.getClass().getName().hashCode() + this.getClass().getName().hashCode() + idSalt;
        this.fragment = fragment;
    }

    public BackgroundTask(final FragmentActivity activity, final int idSalt) {
        this.taskId = activity.getClass().getName().hashCode() + this.getClass().getName().hashCode() + idSalt;
        this.activity = activity;
    }

    /**
     * Runs on every loader start, including after recreation; the isAdded check keeps the retained
     * dialog from being added twice.
     */
    protected void showProgressDialog() {
        if (!this.getProgressDialog().isAdded()) {
            this.getProgressDialog().show(this.getActivity().getSupportFragmentManager(), "progressDialogFragment");
        }
    }

    /**
     * Called from TaskLoader.loadInBackground on the loader's worker thread, with the params given
     * to execute or executeForceReload.
     */
    protected abstract T doInBackground(A... params);

    protected void handleResult(T result) {
        // isCanceled() is true once cancel() has set canceled, so a result that arrives after a
        // cancel goes to handleCancel.
        if (this.isCanceled()) {
            this.handleCancel(result);
        } else {
            new Logger("Task " + this.getClass().getName() + " finished with result=" + result).setLevel(Logger.LogLevel.VERBOSE).log();
            this.getProgressDialog().dismissSafely();
            // Only the success path honours the flag; handleCancel always destroys the loader.
            if (this.destroyAfterComplete) {
                this.destroyLoader();
            }
        }
    }

    /**
     * Reached from handleResult when the task is canceled, and from TaskLoader.onCanceled when the
     * loader drops a load.
     */
    protected void handleCancel(T result) {
        new Logger("Task " + this.getClass().getName() + " was canceled").setLevel(Logger.LogLevel.VERBOSE).log();
        this.getProgressDialog().dismissSafely();
        // popBackStack can throw, for example after the activity's state is saved; the exception
        // is swallowed so that the loader is still destroyed.
        if (this.goBackOnCancel && this.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            try {
                this.getActivity().getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
            }
        }
        this.destroyLoader();
    }

    public void execute(final A... params) {
        // Calls are ignored once canceled. Because canceled is never reset, a canceled task object
        // can never run again.
        if (!this.isCanceled()) {
            final Loader<T> kept = this.getLoaderManager().getLoader(this.taskId);
            // A loader kept across recreation holds the destroyed fragment's task, whose views and
            // data are gone, so this task runs anew.
            if (kept instanceof TaskLoader && ((TaskLoader<A, T>) kept).task != this) {
                this.executeForceReload(params);
                return;
            }
            // initLoader reuses a loader already held under taskId, and with it any cached result.
            // Only when no loader exists is onCreateLoader called with the flags Bundle, so flags
            // changed after the first run are not picked up here.
            this.loader = this.getLoaderManager().initLoader(this.taskId, this.buildArguments(), new TaskLoaderCallbacks<A, T>(this, params));
        }
    }

    /**
     * restartLoader discards any loader under taskId and builds a fresh one, so doInBackground
     * runs again even when a result is cached.
     */
    public void executeForceReload(final A... params) {
        if (!this.isCanceled()) {
            this.loader = this.getLoaderManager().restartLoader(this.taskId, this.buildArguments(), new TaskLoaderCallbacks<A, T>(this, params));
        }
    }

    /**
     * Setting canceled first makes isCanceled true at once, so output that is still arriving is
     * dropped.
     */
    public void cancel() {
        new Logger("canceling " + this).setLevel(Logger.LogLevel.VERBOSE).log();
        this.canceled = true;
        this.loader.cancelLoad();
    }

    /**
     * Any exception, such as a null loader when execute was never called, is swallowed.
     */
    private void destroyLoader() {
        try {
            if (this.getLoaderManager() != null) {
                new Logger("Destroying loader of task " + this.getClass().getName()).setLevel(Logger.LogLevel.VERBOSE).log();
                this.getLoaderManager().destroyLoader(this.loader.getId());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Can be called from the worker thread, as SaveFileTask does. Off the main thread the update
     * is posted to the activity, and it is dropped if there is no activity.
     */
    public void showMessage(final String msg) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            this.showMessageNow(msg);
        } else if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(() -> BackgroundTask.this.showMessageNow(msg));
        }
    }

    private void showMessageNow(final String msg) {
        this.getProgressDialog().setMessage(msg);
    }

    /**
     * The keys here must match those read in restoreFlags.
     */
    private Bundle buildArguments() {
        final Bundle data = new Bundle();
        data.putBoolean("destroyAfterComplete", this.destroyAfterComplete);
        data.putBoolean("isCancelable", this.cancelable);
        data.putBoolean("goBackOnCancel", this.goBackOnCancel);
        return data;
    }

    /**
     * The task's current values are the defaults, so a null Bundle or a missing key leaves a flag
     * unchanged.
     */
    private void restoreFlags(final Bundle data) {
        if (data != null) {
            this.destroyAfterComplete = data.getBoolean("destroyAfterComplete", this.destroyAfterComplete);
            this.cancelable = data.getBoolean("isCancelable", this.cancelable);
            this.goBackOnCancel = data.getBoolean("goBackOnCancel", this.goBackOnCancel);
        }
    }

    /**
     * Dereferences loader, so this works only after execute or executeForceReload.
     */
    public Context getContext() {
        return this.loader.getContext();
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    /**
     * Resolves in this order: the cached activity, the fragment's activity, then the loader's
     * context.
     */
    public FragmentActivity getActivity() {
        if (this.activity != null) {
            return this.activity;
        } else if (this.getFragment() != null) {
            return this.activity = this.getFragment().getActivity();
        } else {
            try {
                // Needs a loader, and returns null when its context is not a FragmentActivity.
                this.activity = (FragmentActivity) this.getContext();
                return this.activity;
            } catch (ClassCastException e) {
                return null;
            }

        }
    }

    private LoaderManager getLoaderManager() {
        // The fragment's loader manager is preferred, so task ids are scoped to the fragment. A
        // dialog's loaders are cancelled when it closes, so a dialog's task runs on the activity's.
        if (this.getFragment() != null && !(this.getFragment() instanceof DialogFragment)) {
            return this.getFragment().getLoaderManager();
        } else if (this.getActivity() != null) {
            return this.getActivity().getSupportLoaderManager();
        } else {
            return null;
        }
    }

    public ProgressDialogFragment getProgressDialog() {
        // A retained dialog left under this tag by an earlier instance is reused, so a recreated
        // task takes over the dialog that is already on screen.
        this.progressDialog = ((this.progressDialog != null) ? this.progressDialog : ((ProgressDialogFragment) this.getActivity().getSupportFragmentManager()
                .findFragmentByTag("progressDialogFragment")));
        this.progressDialog = ((this.progressDialog != null) ? this.progressDialog : new ProgressDialogFragment());
        // Rebinds the dialog to this task on every call, so its cancel button acts on the current
        // task object.
        this.progressDialog.task = this;
        return this.progressDialog;
    }

    /**
     * Flags are packed into the loader arguments at execute, so they must be set before it.
     */
    public BackgroundTask setDestroyAfterComplete(final boolean b) {
        this.destroyAfterComplete = b;
        return this;
    }

    public BackgroundTask setCancelable(final boolean b) {
        this.cancelable = b;
        return this;
    }

    public boolean isCancelable() {
        return this.cancelable;
    }

    public boolean isCanceled() {
        // A cancel, or a load the loader has cancelled, blocks re-execution and diverts results
        // to handleCancel.
        return this.canceled || this.loader != null && ((AsyncTaskLoader<?>) this.loader).isLoadInBackgroundCanceled();
    }

    /**
     * Retained across recreation and closed only by dismissSafely. The cancel button is the only
     * way to cancel from the dialog.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        private BackgroundTask task;
        private CharSequence message;

        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Blocks dismissal by back press or outside touch, so the dialog and the task stay in
            // step.
            this.setCancelable(false);
            // Keeps the instance, including its message and task fields, across activity
            // recreation.
            this.setRetainInstance(true);
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final CompatProgressDialog dialog = new CompatProgressDialog(this.getContext());
            dialog.setIndeterminate(true);
            dialog.setTitle(R.string.dialog_progress_title);
            CharSequence message = this.getContext().getString(R.string.dialog_progress_defaultMessage);
            // Message precedence: the field set by setMessage, then the saved state, then the
            // arguments, then the default string.
            Bundle bundle = savedInstanceState;
            if (bundle == null) {
                bundle = this.getArguments();
            }
            if (this.message != null) {
                message = this.message;
            } else if (bundle != null && bundle.containsKey("message")) {
                message = bundle.getCharSequence("message");
            }
            dialog.setMessage(message);
            // The cancel button exists only when the task is known and cancelable. Its real click
            // handler is attached on show through getButton(BUTTON_NEUTRAL).
            if (this.task != null && this.task.isCancelable()) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.getContext().getString(R.string.action_cancel), (dialogInterface, which) -> BackgroundTask.ProgressDialogFragment.ignoreClick(dialogInterface, which));
                dialog.setOnShowListener(dialogInterface -> BackgroundTask.ProgressDialogFragment.this.setupCancelButton(dialog, dialogInterface));
            }
            dialog.setCancelable(false);
            return dialog;
        }

        private static void ignoreClick(final DialogInterface dialogInterface, final int which) {
        }

        /**
         * Sets the listener on the button view itself, so a click runs onCancelButtonClicked
         * rather than the placeholder.
         */
        private void setupCancelButton(final CompatProgressDialog dialog, final DialogInterface dialogInterface) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> BackgroundTask.ProgressDialogFragment.this.onCancelButtonClicked(v));
        }

        /**
         * task is non-null here, because the button is added only when task was set.
         */
        private void onCancelButtonClicked(final View v) {
            this.setMessage(this.getString(R.string.tasks_canceling));
            this.task.cancel();
            // Disabling the button stops a second click from cancelling again.
            v.setEnabled(false);
        }

        public void setMessage(final CharSequence message) {
            this.message = message;
            // When the dialog is live, the text changes at once. Before the fragment is added, the
            // text goes into the arguments for onCreateDialog. In between, only the field holds
            // it, and onCreateDialog reads the field first.
            if (this.isResumed() && this.getDialog() != null) {
                ((CompatProgressDialog) this.getDialog()).setMessage(message);
            } else if (!this.isAdded()) {
                // setArguments throws IllegalStateException once the fragment's state is saved.
                // The exception is swallowed, and the field still carries the message.
                final Bundle args = new Bundle();
                args.putCharSequence("message", message);
                try {
                    this.setArguments(args);
                } catch (IllegalStateException ise) {
                }
            }
        }

        @Override
        public void onSaveInstanceState(final Bundle outState) {
            super.onSaveInstanceState(outState);
            // Read back from savedInstanceState in onCreateDialog.
            outState.putCharSequence("message", ((CompatProgressDialog) this.getDialog()).getMessage());
        }

        @Override
        public void onDestroyView() {
            // Clearing the listener and the dismiss message keeps the dialog's teardown during
            // recreation from dismissing the retained fragment.
            if (this.getDialog() != null && this.getRetainInstance()) {
                this.getDialog().setOnDismissListener(null);
                this.getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        @Override
        public void show(final FragmentManager manager, final String tag) {
            // An IllegalStateException, for example when the activity's state is already saved, is
            // swallowed, and the dialog is then not shown.
            try {
                super.show(manager, tag);
            } catch (IllegalStateException e) {
            }
        }

        /**
         * Swallows the exceptions dismiss can raise when the fragment is not attached or its state
         * is saved.
         */
        public void dismissSafely() {
            try {
                this.dismiss();
            } catch (NullPointerException | IllegalStateException ise) {
            }
        }
    }

    /**
     * Caches the last result, so a restart after recreation delivers it again without running
     * doInBackground again.
     */
    private static class TaskLoader<A, T> extends AsyncTaskLoader<T> {
        protected BackgroundTask<A, T> task;
        protected A[] params;
        private T result;
        private boolean hasResult;

        {
            this.hasResult = false;
        }

        public TaskLoader(final Context context) {
            super(context);
            // Marks the content as changed, so the first onStartLoading sees takeContentChanged as
            // true and starts the load.
            this.onContentChanged();
        }

        @Override
        protected void onStartLoading() {
            this.task.showProgressDialog();
            if (this.takeContentChanged()) {
                this.forceLoad();
            } else if (this.hasResult) {
                // Handing over a cached result again also calls handleResult again, through
                // onLoadFinished.
                this.deliverResult(this.result);
            }
        }

        @Override
        public void deliverResult(final T data) {
            this.result = data;
            this.hasResult = true;
            // The result reaches the task once, through onLoadFinished.
            super.deliverResult(data);
        }

        @Override
        protected void onReset() {
            super.onReset();
            this.onStopLoading();
            // Releases the cached result through the onResultDelivered hook, then clears it, so a
            // later start runs the work anew.
            if (this.hasResult) {
                this.onResultDelivered(this.result);
                this.result = null;
                this.hasResult = false;
            }
        }

        /**
         * The loader discards the result of a cancelled load; it is handed to handleCancel
         * instead.
         */
        @Override
        public void onCanceled(final T data) {
            this.task.handleCancel(data);
        }

        protected void onResultDelivered(final T result) {
        }

        @Override
        public T loadInBackground() {
            return this.task.doInBackground(this.params);
        }
    }

    /**
     * Ties one task and its params to the loader that onCreateLoader builds.
     */
    @SuppressWarnings({"TypeParameterHidesVisibleType", "ProtectedField"})
    private static class TaskLoaderCallbacks<A, T> implements LoaderManager.LoaderCallbacks<T> {
        A[] params;
        BackgroundTask<A, T> task;

        @SafeVarargs
        public TaskLoaderCallbacks(final BackgroundTask<A, T> task, final A... params) {
            this.task = task;
            this.params = params;
        }

        @Override
        public Loader<T> onCreateLoader(final int id, final Bundle args) {
            new Logger("creating loader of task " + this.task.getClass().getName()).log();
            // The task's activity becomes the loader context, which getContext and the
            // getActivity fallback rely on.
            final TaskLoader<A, T> loader = new TaskLoader<>(this.task.getActivity());
            // task and params are set before the loader can start, because onStartLoading and
            // loadInBackground dereference them.
            loader.task = this.task;
            loader.params = this.params;
            // Copies the flags from the Bundle that buildArguments made onto the task that will
            // receive the result.
            loader.task.restoreFlags(args);
            return loader;
        }

        @Override
        public void onLoadFinished(final Loader<T> loader, final T data) {
            // Runs on the main thread. The task is pointed at the delivering loader before
            // handleResult, which may destroy that loader by its id.
            this.task.loader = loader;
            this.task.handleResult(data);
        }

        // No cached data is held here, so there is nothing to release.
        @Override
        public void onLoaderReset(final Loader<T> loader) {
        }
    }
}
