/*
 * Unchecked asset list failure that carries an AssetListErrorCode beside either a message or a
 * cause; the code is fixed at construction and read back through getErrorCode.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.cms.contentmgmt.titlelist.service.AssetListErrorCode;

/** An asset list operation failed; the error code says why. */
public class AssetListRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final AssetListErrorCode errorCode;

    public AssetListRuntimeException(String message, AssetListErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * With only a cause, the message is taken from the cause's toString.
     */
    public AssetListRuntimeException(Throwable cause, AssetListErrorCode errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public AssetListErrorCode getErrorCode() {
        return errorCode;
    }
}
