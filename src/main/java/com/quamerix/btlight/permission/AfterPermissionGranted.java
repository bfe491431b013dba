package com.quamerix.btlight.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation on methods that require one or more permissions.
 *
 * <pre>
 *     {@literal @}AfterPermissionGranted(123)
 *     void requiresTwoPermission() {
 *         // Will be called after permissions Manifest.permission.CAMERA and Manifest.permission.WRITE_EXTERNAL_STORAGE are granted.
 *     }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    /**
     * Request code for permission.
     */
    int value();
}
