/*
 * Pairs a LoadTableTask with one TableData so finishLoad can be posted as a Runnable. run calls
 * finishLoad with the stored data, on whichever thread executes it.
 */
package com.braritec.sharedprefseditor.fragments;

/**
 * Binds a loaded item to the task so finishLoad can be queued as a Runnable; nothing happens until
 * run is called.
 */
final class FinishLoadRunnable implements Runnable {

	private final EditDatabaseFragment.LoadTableTask owner;
	private final EditDatabaseFragment.LoadTableTask.TableData item;

	private FinishLoadRunnable(EditDatabaseFragment.LoadTableTask task, EditDatabaseFragment.LoadTableTask.TableData item) {
		owner = task;
		this.item = item;
	}

	public static Runnable create(EditDatabaseFragment.LoadTableTask task, EditDatabaseFragment.LoadTableTask.TableData item) {
		return new FinishLoadRunnable(task, item);
	}

	@Override
	public void run() {
		owner.finishLoad(item);
	}
}
