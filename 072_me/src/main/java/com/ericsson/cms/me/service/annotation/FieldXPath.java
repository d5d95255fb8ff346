package com.ericsson.cms.me.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation uses the value as an xpath expression and represents the path of the field inside the asset
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldXPath
{
	/**
	 * defines the xpath expression
	 */
	String value();

	/**
	 * if this option flaged with true then this field is included in the fields to check when it has a value
	 * 
	 * @return false as default
	 */
	boolean checkExist() default false;

	/**
	 * to defines the type of this xpath expression
	 * 
	 * @return @see FieldXPathType for more details
	 */
	FieldXPathType type() default FieldXPathType.FIELD;

	/**
	 * this option used to define the index position of this attribute when constructing xml
	 * 
	 * @return 0 as default
	 */
	int indexPosition() default 0;

	/**
	 * This option used to define whether we will update it if its blank or not
	 * 
	 * @return false as default
	 */
	boolean updateIfBlank() default false;

}
