package com.ericsson.cms.me.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation used to annotated classes for Assets
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AssetType
{

	/**
	 * Defines the asset type (i.e Poster/Title)
	 * 
	 * @return the asset type (Poster/Title)
	 */
	AssetTypeEnum value() default AssetTypeEnum.TITLE;

	/**
	 * 
	 * @return true if this asset have multi fields shares this annotation
	 */
	boolean isMultipleField() default false;

	/**
	 * 
	 * @return true if this class coding contains multi assets
	 */
	boolean isMultipleAsset() default false;

}
