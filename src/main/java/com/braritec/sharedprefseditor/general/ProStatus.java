/*
 * One mutable static flag, readable and writable from anywhere; it starts false.
 */
package com.braritec.sharedprefseditor.general;

/**
 * Whether this build is the Pro edition; the application sets it at start.
 */
public class ProStatus {

    public static boolean isPro;
}
