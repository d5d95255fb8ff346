package com.sysavio.content.contentclass.entities;

public class ContentClass implements java.io.Serializable {
}
