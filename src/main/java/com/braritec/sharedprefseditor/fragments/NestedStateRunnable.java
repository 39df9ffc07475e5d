package com.braritec.sharedprefseditor.fragments;

/**
 * Binds a loaded item to the task so applyResult can be queued as a Runnable; the call happens
 * only when run.
 */
final class NestedStateRunnable implements Runnable {

	private final EditDatabaseFragment.LoadTableTask owner;
	private final EditDatabaseFragment.LoadTableTask.TableData item;

	private NestedStateRunnable(EditDatabaseFragment.LoadTableTask task, EditDatabaseFragment.LoadTableTask.TableData item) {
		owner = task;
		this.item = item;
	}

	public static Runnable create(EditDatabaseFragment.LoadTableTask task, EditDatabaseFragment.LoadTableTask.TableData item) {
		return new NestedStateRunnable(task, item);
	}

	@Override
	public void run() {
		owner.applyResult(item);
	}
}
