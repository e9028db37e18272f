/*
 * Constant strings naming the app's custom permissions, kept in a nested class so code can
 * reference them without literals.
 */
package com.rendanex.EnterpriseZhoudaoDriver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.rendanex.EnterpriseZhoudaoDriver.permission.JPUSH_MESSAGE";
        public static final java.lang.String permission="com.rendanex.EnterpriseZhoudaoDriver.uexdevice.permission";
    }
}
