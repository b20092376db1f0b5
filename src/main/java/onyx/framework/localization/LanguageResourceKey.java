package onyx.framework.localization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the resource folder (under "res/") that holds the localized strings of the annotated
 * class, for example {@code @LanguageResourceKey("cutserver")} for "res/cutserver/strings.xml".
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LanguageResourceKey {

	/**
	 * The resource folder key.
	 */
	String value();
}
