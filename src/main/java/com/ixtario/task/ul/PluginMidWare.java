package com.ixtario.task.ul;

/**
 * Held by each TaskFragment; no member of it is called.
 */
public class PluginMidWare {
}
