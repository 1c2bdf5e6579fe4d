package net.vallara.ads.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the role ("title", "icon", ...) a ViewHolder field plays in a native ad view. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewBinding {
    /**
     * Kept at run time, so the role can be read from the field by reflection.
     */
    String value();
}
