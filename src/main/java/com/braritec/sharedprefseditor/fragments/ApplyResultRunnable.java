/*
 * Pairs a LoadTableTask with one TableData so the pair can be posted as a Runnable. run calls
 * applyResult on that task with the stored data, on whichever thread executes it.
 */
package com.braritec.sharedprefseditor.fragments;

/**
 * Binds a loaded item to the task so applyResult can be queued as a Runnable; the call happens
 * only when run.
 */
final class ApplyResultRunnable implements Runnable {

	private final EditDatabaseFragment.LoadTableTask owner;
	private final EditDatabaseFragment.LoadTableTask.TableData item;

	private ApplyResultRunnable(EditDatabaseFragment.LoadTableTask task, EditDatabaseFragment.LoadTableTask.TableData item) {
		owner = task;
		this.item = item;
	}

	public static Runnable create(EditDatabaseFragment.LoadTableTask task, EditDatabaseFragment.LoadTableTask.TableData item) {
		return new ApplyResultRunnable(task, item);
	}

	@Override
	public void run() {
		owner.applyResult(item);
	}
}
