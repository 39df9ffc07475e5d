package org.app.bundle.builder;

/**
 * Has no members; abstract, so it can only be instantiated through a subclass.
 */
public abstract class Base {
}
