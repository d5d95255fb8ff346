package com.sysavio.watchpoint.pmm.core;

import java.io.Serializable;

/**
 * One message of a title validation: its severity, where it applies (asset and field) and text.
 */
public class TitleValidationMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Type {
		Error, Warning, Info
	}

	private Type type;
	private String asset;
	private String field;
	private String message;
	private boolean isEmailNotify;

	public TitleValidationMessage() {
	}

	public TitleValidationMessage(Type type, String asset, String field, String message) {
		this.type = type;
		this.asset = asset;
		this.field = field;
		this.message = message;
	}

	/**
	 * A message about a field of the title.
	 */
	public static TitleValidationMessage createMessage(Type type, String field, String message) {
		return new TitleValidationMessage(type, null, field, message);
	}

	/**
	 * An error about a field of an asset of the title.
	 */
	public static TitleValidationMessage createErrorAssetMessage(String asset, String field, String message) {
		return new TitleValidationMessage(Type.Error, asset, field, message);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getAsset() {
		return asset;
	}

	public void setAsset(String asset) {
		this.asset = asset;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean getIsEmailNotify() {
		return isEmailNotify;
	}

	public void setIsEmailNotify(boolean isEmailNotify) {
		this.isEmailNotify = isEmailNotify;
	}

	@Override
	public String toString() {
		return type + ":" + message;
	}
}
