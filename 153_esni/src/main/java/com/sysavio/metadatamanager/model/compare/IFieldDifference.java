package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.IField;

/** A field whose value differs between two assets, or that only one of them has. */
public interface IFieldDifference {

    boolean isField1Defined();

    IField getField1();

    boolean isField2Defined();

    IField getField2();
}
