/*
 * Holds the tool's version string as a constant.
 */
package com.cylalix.qhjl.impl;

public class ToolVersion {
	public static final String TOOL_VERSION = "V1.00.00.R3053";
}
