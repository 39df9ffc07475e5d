package org.app.bundle.builder;

import android.os.Bundle;

public abstract class BundleBuilder<I extends BundleBuilder<I, F>, F> extends Base {
    /**
     * Each instance starts with its own empty Bundle.
     */
    protected Bundle bundle = new Bundle();
}
