package com.sysavio.marvin.udt;

/** The data types of the metadata fields rules compare. */
public enum DataTypes {
    STRING, LONG, FLOAT, BOOLEAN, DATE, TIME, COMPLEX
}
