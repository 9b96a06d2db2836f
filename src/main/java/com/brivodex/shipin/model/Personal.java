package com.brivodex.shipin.model;

/**
 * Payload of PersonalModel; no caller reads a field of it.
 */
public class Personal {
}
