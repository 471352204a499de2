/*
 * A method marker whose value is a request code; PermissionChecker finds it by reflection, which
 * works only because it is retained at runtime.
 */
package cc.dranevan.basemoudle.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a PermissionCallback that PermissionChecker.handleResult runs once every
 * permission asked for with the request code value is granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Scheduled {
    int value();
}
